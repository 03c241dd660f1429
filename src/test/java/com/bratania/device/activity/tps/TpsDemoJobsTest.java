/*
 * Runs total-station jobs against the R80 demo instrument. connectDemo sets the model, switches
 * the controller to demo, starts measuring, and waits until the link is up. The tests then drive
 * three screens: the control panel's turn-face command, checked by the vertical angle in
 * StationSettings moving past π; the raw I/O screen's command list, checked by the instrument's
 * reply; and the TS data log box, checked by the day's TS log file. tearDown stops the shared
 * controller after each test.
 */
package com.bratania.device.activity.tps;

import static com.bratania.device.DeviceTestLink.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.bratania.device.DeviceTestLink;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.instrument.InstrumentModel;
import app.io.DisconnectReason;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.StationSettings;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.config.TpsConfig;
import com.bratania.project.ProjectManager;
import com.bratania.cube.v5.R;
import com.bratania.survey.TSControlPanelActivity;
import menu.ActionItemAdapter;

/**
 * Total-station jobs on the R80 demo instrument, connected as the connect screen does it.
 * The robotic commands of the total-station control panel (TpsCommands through
 * CommandExecutor and the R80 command queue) reach the demo instrument: "change face" turns the
 * telescope over, so the vertical angle read back moves to the second face (above 200 gon).
 * A command typed on the raw I/O screen reaches the instrument and its reply is listed.
 * With "log TS data" ticked there, the instrument's traffic goes to the day's TS log file.
 */
@RunWith(RobolectricTestRunner.class)
public class TpsDemoJobsTest {

    @After
    public void tearDown() {
        // Stops the singleton controller so the demo link does not stay open into the next test.
        BluetoothController.getInstance().stopMeasuring(DisconnectReason.Programmatic);
    }

    private static double verticalAngle() {
        // NaN when no angle has been stored yet; every comparison with NaN is false, so the waits
        // below keep polling until a real angle is there.
        return StationSettings.getInstance().getDouble("dbl.va", Double.NaN);
    }

    /**
     * Sets the model both in TpsConfig and on the controller; switchMode has to come before
     * startMeasuring so the demo link, not Bluetooth, is started.
     */
    private static void connectDemo() throws Exception {
        DeviceTestLink.startProgram();
        TpsConfig.getInstance().setInstrumentModel(InstrumentModel.BrataniaR80);
        BluetoothController controller = BluetoothController.getInstance();
        controller.setInstrumentModel(InstrumentModel.BrataniaR80);
        controller.switchMode(InstrumentModel.BrataniaR80, ConnectionType.DEMO);
        controller.startMeasuring();
        assertTrue("connected", waitFor(controller::isConnected));
    }

    @Test
    public void changeFaceTurnsTheDemoInstrumentOver() throws Exception {
        connectDemo();
        // The angle is compared in radians: π rad is 200 gon, so below π means face one and above
        // π means face two.
        assertTrue("face one", waitFor(() -> verticalAngle() < Math.PI));

        TSControlPanelActivity panel = DeviceTestLink.open(TSControlPanelActivity.class);
        // The turn-face command is on the rotation page, so that page is shown before the grid is
        // read.
        panel.selectPage(MenuItemType.pg_Rotation);
        GridView grid = panel.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        // Steps through the grid items until it finds the position of the turn-face command.
        int position = 0;
        while (items.getItemType(position) != MenuItemType.cm_Rotation_TurnFace)
            position++;
        // The grid's item click runs the command through the panel, just as tapping it would.
        grid.performItemClick(null, position, 0);

        assertTrue("face two", waitFor(() -> verticalAngle() > Math.PI));
        // The panel shows a completion toast once the command has finished.
        assertTrue("completion shown", waitFor(() -> panel.getString(R.string.tsprompt_commandcompleted)
                .equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void typedCommandIsAnsweredOnTheRawIoScreen() throws Exception {
        connectDemo();
        TPSDebugIODataActivity screen = DeviceTestLink.open(TPSDebugIODataActivity.class);
        ((Spinner) screen.findViewById(R.id.spinner_commands)).setSelection(1);  // read instrument name
        // Lets the spinner's selection callback run so the chosen command is set before send is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button_send).performClick();
        ListView rows = screen.findViewById(R.id.listView_data);
        assertTrue("reply listed", waitFor(() -> {
            // Rows are compared as text, and any row with the demo instrument's name in it counts
            // as the reply.
            for (int i = 0; i < rows.getCount(); i++)
                if (String.valueOf(rows.getItemAtPosition(i)).contains("R80DEMO"))
                    return true;
            return false;
        }));
    }

    @Test
    public void loggedInstrumentTrafficReachesTheDayLog() throws Exception {
        connectDemo();
        TPSDebugIODataActivity screen = DeviceTestLink.open(TPSDebugIODataActivity.class);
        CheckBox log = screen.findViewById(R.id.checkBox_LogTPSData);
        // Clicking toggles the box, so it is clicked only when unchecked; this leaves logging on
        // whatever the saved state was.
        if (!log.isChecked())
            log.performClick();
        // The log box's state is stored in SystemConfig.
        assertTrue(SystemConfig.getInstance().isLogTsData());
        // The name is the log path, then the date as year-month-day (%tF), then "-TS.txt".
        File file = new File(String.format(Locale.ENGLISH, "%s%tF-TS.txt", ProjectManager.getInstance().getLogPath(), new Date()));
        assertTrue("replies logged", waitFor(() -> file.exists() && file.length() > 0));
        // Checks that the file holds the text found in the demo instrument's replies, not just
        // some other output.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).contains("%R1P,0,"));
    }
}
