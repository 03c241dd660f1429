/*
 * Drives the receiver settings screens end to end under Robolectric. Each test starts a receiver
 * and links to it through connect, opens a screen, fills its fields and clicks through. It then
 * polls with waitFor until the receiver has the command or value, because sending happens off the
 * click. Most screens do not send on OK: they start GPSCommandSendActivity, and the test must
 * build that activity itself before anything reaches the receiver. Screens and assertions share
 * state through singletons such as NtripConfig, GpsConfigManager, ReceiverBase and
 * CommandSendManager.
 */
package com.bratania.device.rtk_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.open;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.bratania.device.DeviceTestLink;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import gnss.receiver.CommandSendManager;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import paths.PathKey;
import paths.PathManager;
import standin.GnssReceiverStandIn;

/**
 * Receiver settings screens of the main menu, each started with the intent the menu sends
 * (com.bratania.cube.MainMenuController), against the "@GNSS" receiver stand-in reached through
 * the app's own Wi-Fi link: the receiver's registration (and a refused code), NTRIP through the receiver's
 * modem, the remote upload server and a saved work-mode profile applied.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverSettingsJobsTest {

    /**
     * Set by connect rather than at construction, so each test starts its own receiver for the
     * device model it needs; tearDown reads it afterwards.
     */
    private GnssReceiverStandIn receiver;

    /**
     * JUnit runs this after every test, failed ones included, so the link opened by connect is
     * closed before the next test starts a receiver.
     */
    @After
    public void tearDown() {
        DeviceTestLink.disconnect(receiver);
    }


    /**
     * Must run before a screen is opened. It returns only when the manager reports an OK status
     * and the shared command queue is empty; otherwise the assertion fails.
     */
    private void connect(GpsDeviceType model) throws Exception {
        receiver = GnssReceiverStandIn.start();
        DeviceManager manager = DeviceTestLink.connect(model, receiver);
        // The link is up before the GETALL queue ends; its "queue ran empty" (5) would reach a screen's own queue.
        assertTrue("settings read", waitFor(() -> manager.isStatusOk() && CommandSendManager.getInstance().getQueueSize() == 0));
    }


    /**
     * Strips the dashes from the typed code: "ABCD-1234-EF" must arrive as
     * SET,DEVICE.REGI,ABCD1234EF, and success means both the success toast and the screen
     * finishing.
     */
    @Test
    public void registrationCodeIsSentWithoutItsDashes() throws Exception {
        connect(GpsDeviceType.BrataniaGenericRTKGNSS);
        InstrumentRegisterSetActivity screen = open(InstrumentRegisterSetActivity.class);

        ((EditText) screen.findViewById(R.id.edittext_register_Result)).setText("ABCD-1234-EF");
        // The click only starts the send, so the following checks poll instead of asserting at
        // once.
        screen.findViewById(R.id.btn_Register).performClick();

        assertTrue("SET,DEVICE.REGI sent",
                waitFor(() -> receiver.receivedCommands().contains("SET,DEVICE.REGI,ABCD1234EF")));
        // Read from resources outside the lambda so the poll compares against the app's own text.
        String done = screen.getString(R.string.toast_device_register_success);
        assertTrue("registered", waitFor(() -> ShadowToast.showedToast(done) && screen.isFinishing()));
    }

    @Test
    public void refusedRegistrationCodeIsReportedAndTheScreenStays() throws Exception {
        connect(GpsDeviceType.BrataniaGenericRTKGNSS);
        // Set before the screen opens so that the very first DEVICE.REGI the screen sends is
        // rejected.
        receiver.refuse("DEVICE.REGI");
        InstrumentRegisterSetActivity screen = open(InstrumentRegisterSetActivity.class);

        ((EditText) screen.findViewById(R.id.edittext_register_Result)).setText("0000");
        screen.findViewById(R.id.btn_Register).performClick();

        String failed = screen.getString(R.string.toast_device_register_failed);
        assertTrue("refusal shown", waitFor(() -> ShadowToast.showedToast(failed)));
        // Checked only after the failure toast appeared, when the screen already has its answer:
        // it must neither finish nor show the success text.
        assertTrue(!screen.isFinishing() && !ShadowToast.showedToast(screen.getString(R.string.toast_device_register_success)));
    }

    @Test
    public void remoteServerSettingsReachTheReceiverAndAreReadBack() throws Exception {
        connect(GpsDeviceType.BrataniaS5RTK);
        RemoteBackSettingActivity screen = open(RemoteBackSettingActivity.class);

        ((CompoundButton) screen.findViewById(R.id.mTogBtn)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edittext_IP)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.edittext_Port)).setText("9901");
        ((EditText) screen.findViewById(R.id.edittext_User)).setText("surveyor");
        ((EditText) screen.findViewById(R.id.edittext_Password)).setText("secret");
        ((EditText) screen.findViewById(R.id.edittext_Upload)).setText("10");
        screen.findViewById(R.id.button_ok).performClick();

        // The screen hands the queue to the command-send screen, which sends it.
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent it returns, so the first non-null one must be captured.
        assertTrue("send screen started",
                waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(GPSCommandSendActivity.class.getName(), next[0].getComponent().getClassName());
        // Building and setting up the send screen with that intent is what sends the queue;
        // without it the receiver never sees the settings.
        assertNotNull(Robolectric.buildActivity(GPSCommandSendActivity.class, next[0]).setup().get());

        assertTrue("address set on the receiver",
                waitFor(() -> "127.0.0.1".equals(receiver.getValue("PORTS.REMOTE.ADDR"))));
        // The user typed on the screen is expected in config.remote.mountPoint of ReceiverBase.
        // Port and upload are asserted only after this wait has passed.
        assertTrue("read back", waitFor(() -> "surveyor".equals(ReceiverBase.ensureInstance().config.remote.mountPoint)));
        assertEquals(9901, ReceiverBase.ensureInstance().config.remote.port);
        // The receiver keeps the upload value as the text "10", not a number.
        assertEquals("10", receiver.getValue("PORTS.REMOTE.UPLOAD"));
    }

    @Test
    public void savedRoverProfileIsSentToTheReceiverAndRestoresItsCaster() throws Exception {
        connect(GpsDeviceType.BrataniaGenericRTKGNSS);
        // A rover profile saved the way the rover screen saves it, with the phone's caster.
        NtripConfig caster = NtripConfig.getInstance();
        caster.setIp("127.0.0.1");
        caster.setPort(2101);
        caster.setMountpoint("MOUNT1");
        caster.setUsername("rover");
        GpsConfigManager saved = GpsConfigManager.getInstance();
        // Profile version set on the shared config before it is written.
        saved.getConfig().version = 3;
        saved.setBluetooth(caster.copy());
        // Written as rover1.set in the config folder, where the apply screen looks for profiles to
        // list.
        saved.writeConfig(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "rover1.set"));
        // Changed after saving, so the check at the end can only pass if applying the profile puts
        // MOUNT1 back.
        caster.setMountpoint("OTHER");

        RtkWorkModeConfigApplyActivity screen = open(RtkWorkModeConfigApplyActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listView_parm);
        // -1 means the profile is not listed; if several rows match, the loop keeps the last one.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains("rover1.set")) {
                row = i;
            }
        }
        assertTrue("profile listed", row >= 0);
        // The row view is built fresh for the click so the list's item listener gets a real view;
        // OK then applies the selection.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        screen.findViewById(R.id.button_ok).performClick();

        // Asserted straight after OK, before the send screen runs, so restoring the caster must
        // happen on the click itself.
        assertEquals("caster of the profile restored", "MOUNT1", NtripConfig.getInstance().getMountpoint());
        Intent[] next = new Intent[1];
        assertTrue("send screen started",
                waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(GPSCommandSendActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(GPSCommandSendActivity.class, next[0]).setup();
        // Applying a rover profile must switch the receiver to rover mode.
        assertTrue("rover mode sent",
                waitFor(() -> receiver.receivedCommands().contains("SET,DEVICE.SYS_MODE,ROVER")));
    }

    @Test
    public void roverNetworkSettingsReachTheReceiverModem() throws Exception {
        connect(GpsDeviceType.BrataniaS5RTK);
        RoverNetworkSetActivity screen = open(RoverNetworkSetActivity.class);
        // GPRS picks the modem link and Ntrip the mode; idling the main looper runs the tasks
        // those clicks posted before the fields are filled.
        screen.findViewById(R.id.radioButton_GPRS).performClick();
        screen.findViewById(R.id.radioButton_Ntrip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.edittext_APN_Name)).setText("internet");
        ((EditText) screen.findViewById(R.id.edittext_IP)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.edittext_Port)).setText("2101");
        ((EditText) screen.findViewById(R.id.edittext_MountPoint)).setText("MOUNT1");
        ((EditText) screen.findViewById(R.id.edittext_User)).setText("rover");
        ((EditText) screen.findViewById(R.id.edittext_Password)).setText("pw");
        screen.findViewById(R.id.button_ok).performClick();

        Intent[] next = new Intent[1];
        assertTrue("send screen started",
                waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(GPSCommandSendActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(GPSCommandSendActivity.class, next[0]).setup();
        assertTrue("mount point set on the receiver",
                waitFor(() -> "MOUNT1".equals(receiver.getValue("NETWORK.MOUNTPOINT"))));
        // Address and APN are read only after the mount point arrived, since the three are sent in
        // the same queue.
        assertEquals("127.0.0.1", receiver.getValue("NETWORK.ADDR"));
        assertEquals("internet", receiver.getValue("NETWORK.APN"));
    }

    /** The operator manager of the modem's APN list: emptied with Delete (nothing picked), Back asks to save. */
    @Test
    public void emptiedOperatorListAsksToSaveOnBack() throws Exception {
        // Delete is pressed with no operator picked, and the confirming positive button is
        // expected to empty the list.
        connect(GpsDeviceType.BrataniaS5RTK);
        RoverNetworkSetActivity network = open(RoverNetworkSetActivity.class);
        network.findViewById(R.id.radioButton_GPRS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the APN operator manager through the application's started-activity list, built
        // here with that intent.
        network.findViewById(R.id.image_button_operator_manage).performClick();
        Intent[] next = new Intent[1];
        assertTrue("operator manager started",
                waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(OperatorManageActivity.class.getName(), next[0].getComponent().getClassName());
        OperatorManageActivity screen = Robolectric.buildActivity(OperatorManageActivity.class, next[0]).setup().get();
        screen.findViewById(R.id.activity_operator_manage_button_delete).performClick();
        // Confirms the delete dialog; the idle that follows runs what the confirmation posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.activity_operator_manage_title_button_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A changed list must make Back ask first, so the screen stays open and the latest dialog
        // carries the ask-to-save title.
        assertFalse("Back closed the screen without asking to save", screen.isFinishing());
        assertEquals(screen.getString(R.string.dialog_title_datamodified_asksave),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
