package com.bratania.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.cubecore.ts.r20.BluetoothLEService;
import com.bratania.device.DeviceTestLink;
import com.bratania.device.GpsDeviceType;
import com.bratania.custom.SearchableListDialogFragment;
import com.bratania.device.activity.tps.TPSDebugIODataActivity;
import com.bratania.custom.SubPageGridMenu;
import com.bratania.project.ProjectManager;
import com.bratania.project.dataimport.mcProjectDataImportActivity;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.TSControlPanelActivity;
import com.bratania.survey.record.PointRecord;
import com.bratania.tools.ToolsFourKnownPointCalculateActivity;
import com.bratania.wms.WMSServersActivity;
import com.bratania.wmslib.WmsServerRec;
import com.bratania.wms.WmsServerStore;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.instrument.InstrumentModel;
import app.io.DisconnectReason;
import app.instrument.MeasureMode;
import app.project.MainController;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.StationSettings;
import app.survey.db.PointQueries;
import cad.model.OpenEntityStore;
import gnss.receiver.DeviceManager;
import menu.ActionItemAdapter;
import standin.GnssReceiverStandIn;

/**
 * The shell's pages opened from other screens: each from the program's start (ProgramStart) and the
 * screen that opens it, as a new user with no licence.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellPagesJobsTest {

    /**
     * Runs after every test, pass or fail, giving whatever that test left queued the same idle
     * step the tests take after each tap.
     */
    @After
    public void idle() {
        ProgramStart.idle();
    }

    /** Taps the grid item of the given type on a grid page. */
    static void tapItem(Activity page, MenuItemType type) {
        // Expects a page whose grid is backed by an ActionItemAdapter; the cast fails on any other
        // adapter.
        GridView grid = page.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        int pos = 0;
        // Linear scan for the first item of the type; if the type sits at position 3 of 8 items
        // the loop stops at 3, and if it is absent pos ends at 8, equal to the count.
        while (pos < items.getCount() && items.getItemType(pos) != type)
            pos++;
        // Fails with the type's name rather than tapping past the end of the adapter.
        assertTrue(type + " is not on the page", pos < items.getCount());
        // Builds a fresh view for the row and passes the position as both position and id, which
        // is what the grid's item listener receives.
        grid.performItemClick(items.getView(pos, null, grid), pos, pos);
        // Lets the tap's posted work run so a started screen or opened dialog is there for the
        // caller to check.
        ProgramStart.idle();
    }

    /** The last screen of the given class that the activity started for the given request code. */
    static Intent startedForResult(Activity from, Class<?> screen, int requestCode) {
        // found keeps the last matching intent; the loop drains the whole queue, so every intent
        // read here is consumed and a later call on the same activity sees only intents sent after
        // it.
        ShadowActivity.IntentForResult sent, found = null;
        while ((sent = shadowOf(from).getNextStartedActivityForResult()) != null)
            if (sent.intent.getComponent() != null && sent.intent.getComponent().getClassName().equals(screen.getName()))
                found = sent;
        assertNotNull(screen.getSimpleName() + " was not started", found);
        // A wrong request code would send the result to the wrong branch of the caller's
        // onActivityResult, so it is checked along with the class.
        assertEquals(requestCode, found.requestCode);
        return found.intent;
    }

    /** Opens the survey tools page from the survey toolbar, taps an item and hands its result back. */
    private static int surveyTool(MainSurveyActivity survey, MenuItemType item) {
        // The survey screen opens the tools page for result with request code 100, which
        // startedForResult checks.
        survey.findViewById(R.id.btn_surveytools).performClick();
        ProgramStart.idle();
        Intent sent = startedForResult(survey, SurveyTools.class, 100);
        SurveyTools tools = ProgramStart.start(sent);
        tapItem(tools, item);
        // Each item used with this helper must close the tools page; otherwise no result was set.
        assertTrue(tools.isFinishing());
        // Delivers the tools page's result code and intent to the survey screen, as Android would
        // when the page finished.
        shadowOf(survey).receiveResult(sent, shadowOf(tools).getResultCode(), shadowOf(tools).getResultIntent());
        ProgramStart.idle();
        // The code is read after the tap, so it is the one the tapped item set (1, 2 or 3 in the
        // test below).
        return shadowOf(tools).getResultCode();
    }

    @Test
    public void surveyToolsAddTheLastPointToTheLinePauseAndResumeIt() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Tools");
        PointRecord stored = new PointRecord();
        stored.name = "T1";
        stored.localOffset.setDx(100);
        stored.localOffset.setDy(200);
        // The point is written straight into the project database so the tools' last-point item
        // has something to return.
        PointQueries.insertRecord(MainController.getInstance().getDatabase(), stored);

        main.findViewById(R.id.measure).performClick();
        ProgramStart.idle();
        tapItem(main, MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY);
        MainSurveyActivity survey = ProgramStart.start(ProgramStart.nextTo(main, MainSurveyActivity.class));
        // Starts collecting a line, which the three tool results below act on.
        survey.findViewById(R.id.btn_acq_pline).performClick();
        ProgramStart.idle();

        // Result 1: the last point comes back as JSON and the survey screen adds it to the new line.
        assertEquals(1, surveyTool(survey, MenuItemType.id_btn_uselastpt));
        OpenEntityStore.OpenState open = MainController.getInstance().getCurrentEntityRef();
        // The open entity must hold exactly one vertex, the stored point.
        assertEquals(2, open.entity.get().getType());
        assertEquals(1, open.entity.get().getVertexCount());
        assertEquals(stored.id, open.entity.get().firstVertex().getPointId());
        // The stored dx of 100 comes back as the vertex's northing of 100.
        assertEquals(100, open.entity.get().firstVertex().getNorthing(), 1e-9);

        // Result 2: the line is paused.
        assertEquals(2, surveyTool(survey, MenuItemType.id_btn_pauseentandsurveypt));
        assertTrue(MainController.getInstance().getCurrentEntityRef().paused);
        // Result 3: the paused line is resumed.
        assertEquals(3, surveyTool(survey, MenuItemType.id_btn_resumepausedentity));
        assertFalse(MainController.getInstance().getCurrentEntityRef().paused);
    }

    @Test
    public void exitWithPowerOffSwitchesTheReceiverOff() throws Exception {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        try (GnssReceiverStandIn receiver = GnssReceiverStandIn.start()) {
            DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
            // Back on the main menu asks to exit through an AlertDialog, read as the latest dialog
            // shown.
            main.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The power-off box is found by searching the dialog's views, as it has no id used
            // here.
            CheckBox powerOff = findCheckBox(dialog.getWindow().getDecorView());
            assertEquals(View.VISIBLE, powerOff.getVisibility());
            powerOff.setChecked(true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the click; the finish and process exit follow 800 ms later, which the test leaves unrun.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // The command travels on another thread, so the test polls up to 100 times every 50
            // ms, about 5 s, before checking.
            for (int i = 0; i < 100 && !receiver.receivedCommands().contains("SET,DEVICE.POWEROFF"); i++)
                Thread.sleep(50);
            assertTrue(receiver.receivedCommands().toString(), receiver.receivedCommands().contains("SET,DEVICE.POWEROFF"));
            // Drops the device link so the next test starts without a connected receiver.
            DeviceTestLink.disconnect(null);
        }
    }

    @Test
    public void subMenuPageSetsTheMeasureModeOfTheTotalStation() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.connectDemoTotalStation();
        // The TPS bar's control-panel button sends this intent.
        TSControlPanelActivity panel = ProgramStart.start(new Intent(main, TSControlPanelActivity.class));
        tapItem(panel, MenuItemType.sp_MeasureMode);
        // The measure-mode item opens a SubPageGridMenu of modes, started here from the panel's
        // intent.
        SubPageGridMenu modes = ProgramStart.start(ProgramStart.nextTo(panel, SubPageGridMenu.class));
        tapItem(modes, TSControlPanelActivity.loopFineItem);
        // Choosing a mode closes the sub page.
        assertTrue(modes.isFinishing());
        // A poll's mode reply queued before the tap may land first; the station's reply to the set follows.
        assertTrue("the station reports loop fine", ProgramStart.waitFor(() ->
                StationSettings.getInstance().getInt("int.measmode", -1) == MeasureMode.LoopFine.getCode(), 10_000));
        // Ends the measuring the demo station connection started, so it does not carry into later
        // tests.
        BluetoothController.getInstance().stopMeasuring(DisconnectReason.Programmatic);
    }

    @Test
    public void searchablePickerFiltersTheWmsServersByTheChosenCountry() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        // Two servers give the country picker two entries, Italia and France.
        for (String country : new String[]{"Italia", "France"}) {
            WmsServerRec rec = new WmsServerRec();
            rec.title = country;
            rec.description = "WMS " + country;
            WmsServerStore.getInstance().add(rec);
        }
        // The intent the Tools menu's WMS servers item (ordinal 99) sends.
        WMSServersActivity servers = ProgramStart.start(new Intent(main, WMSServersActivity.class));
        servers.findViewById(R.id.countrylist).performClick();
        ProgramStart.idle();
        // The country spinner's click shows a SearchableListDialogFragment under the tag "TAG".
        SearchableListDialogFragment picker = (SearchableListDialogFragment) servers.getSupportFragmentManager().findFragmentByTag("TAG");
        ListView list = picker.getDialog().findViewById(R.id.listItems);
        // getPosition matches by equals, so the row holding the string "France" is tapped.
        int pos = ((ArrayAdapter<Object>) list.getAdapter()).getPosition("France");
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // The pick closes the picker; the spinner is read only once the fragment is gone.
        ProgramStart.waitFor(() -> !picker.isAdded(), 5_000);
        assertEquals("France", ((Spinner) servers.findViewById(R.id.countrylist)).getSelectedItem());
        RecyclerView rows = servers.findViewById(R.id.wmsserverlist);
        // Of the two servers, only the French one is listed after the filter.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void filePickerListsTheImportFormatsFilesAndReturnsThePickedOne() throws Exception {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Pick");
        File input = new File(ProjectManager.getInstance().getInputPath());
        // mkdirs returns false if the folder already exists, so the project's input folder must
        // start without "sub".
        assertTrue(new File(input, "sub").mkdirs());
        for (String name : new String[]{"points.csv", "plan.dxf"})
            Files.write(new File(input, name).toPath(), "P1,1,2,3\r\n".getBytes());
        main.findViewById(R.id.project).performClick();
        ProgramStart.idle();
        tapItem(main, MenuItemType.MENU_TYPE_PROJECT_IMPORT);
        mcProjectDataImportActivity importer = ProgramStart.start(ProgramStart.nextTo(main, mcProjectDataImportActivity.class));
        importer.findViewById(R.id.btn_Open).performClick();
        // The importer's Open button starts the file picker with request code 1.
        Intent sent = startedForResult(importer, BrowseForFileActivity.class, 1);
        BrowseForFileActivity picker = ProgramStart.start(sent);

        // Folders first, then the files of the format's masks (*.csv;*.txt): no DXF.
        ListView rows = picker.findViewById(R.id.listview);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.add(String.valueOf(rows.getAdapter().getItem(i)));
        assertTrue(names.toString(), names.indexOf("sub") >= 0 && names.indexOf("sub") < names.indexOf("points.csv"));
        assertFalse(names.toString(), names.contains("plan.dxf"));

        int pos = names.indexOf("points.csv");
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
        // Confirms the tapped file; the picker sets RESULT_OK with the picked path in its result
        // intent.
        picker.findViewById(R.id.btn_lt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The importer gets the result under the same request as sent, then shows the full path of
        // the picked file.
        shadowOf(importer).receiveResult(sent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ProgramStart.idle();
        assertEquals(new File(input, "points.csv").getPath(), ((TextView) importer.findViewById(R.id.textView_FilePath)).getText().toString());
    }

    /**
     * The R20 over Bluetooth LE: the connect screen's calls (model, Bluetooth, "name|address", connect) bind
     * BluetoothLEService, which opens the GATT link; once the instrument's FFE0 service is found the link
     * counts as connected; bytes go out on characteristic FFE1 and come back by its notifications.
     */
    @Test
    public void bleTotalStationServiceConnectsAndWritesTheCommands() {
        ProgramStart.toMainMenu();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // What Android does on bindService: create the service and hand its binder to the caller.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class),
                Robolectric.buildService(BluetoothLEService.class).create().get().onBind(null));
        String address = "00:11:22:33:44:55";
        BluetoothController controller = BluetoothController.getInstance();
        TpsConfig.getInstance().setInstrumentModel(InstrumentModel.BrataniaR20);
        controller.setInstrumentModel(InstrumentModel.BrataniaR20);
        controller.switchMode(InstrumentModel.BrataniaR20, ConnectionType.BLUETOOTH);
        // The "R20|address" string names the device the link will use, in the "name|address" form
        // the class comment gives.
        controller.hasFeature("R20|" + address);
        controller.startMeasuring();
        ProgramStart.idle();

        BluetoothDevice r20 = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The first GATT link opened to the device; startMeasuring must have opened it by now.
        BluetoothGatt gatt = shadowOf(r20).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), 0);
        // Both characteristics allow write and notify and carry a descriptor, so enabling
        // notifications on them can be written.
        for (String id : new String[]{"0000ffe1", "0000ffe2"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(id + "-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the connection; service discovery then finds FFE0 and the controller counts as
        // connected.
        shadowOf(gatt).notifyConnection(address);
        assertTrue("the link never counted as connected", ProgramStart.waitFor(controller::isConnected, 10_000));

        // A command typed on the raw I/O screen goes out on FFE1 in 20-byte pieces; a notification comes back to it.
        TPSDebugIODataActivity io = ProgramStart.start(new Intent(app, TPSDebugIODataActivity.class));
        // The command is 23 characters, 25 bytes with "\r\n", so it goes out as one 20-byte piece
        // and one of 5.
        String command = "%R1Q,2008:1,1,0,0,0,0,0";
        ((EditText) io.findViewById(R.id.editText_command)).setText(command);
        io.findViewById(R.id.button_send).performClick();
        BluetoothGattCharacteristic tx = service.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
        // The characteristic keeps only the last write: characters 20 to 22 are "0,0", so it holds
        // "0,0\r\n".
        assertEquals(command.substring(20) + "\r\n", new String(tx.getValue()));
        tx.setValue("%R1P,0,0:0\r\n");
        // Calls the link's callback as a notification from the instrument would, with the reply
        // set as the characteristic's value.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        ListView rows = io.findViewById(R.id.listView_data);
        // The reply must show as the last row of the I/O screen's data list within 10 s.
        assertTrue("reply not listed", ProgramStart.waitFor(() -> rows.getCount() > 0
                && String.valueOf(rows.getItemAtPosition(rows.getCount() - 1)).contains("%R1P,0,0:0"), 10_000));
        controller.stopMeasuring(DisconnectReason.Programmatic);
        // Stops measuring before disconnecting, so the link is torn down in the same order as a
        // user's stop.
        controller.disconnect();
    }

    /** The survey tools refuse a point or a pause with no line being collected (a toast, no result, the page stays); COGO items open their tool. */
    @Test
    public void surveyToolsRefuseWithoutALineAndOpenTheCogoTools() throws Exception {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "NoLine");
        main.findViewById(R.id.measure).performClick();
        ProgramStart.idle();
        tapItem(main, MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY);
        MainSurveyActivity survey = ProgramStart.start(ProgramStart.nextTo(main, MainSurveyActivity.class));
        // Only a point is being collected here, not a line, which is what the tools refuse.
        survey.findViewById(R.id.btn_acq_point).performClick();
        ProgramStart.idle();
        survey.findViewById(R.id.btn_surveytools).performClick();
        SurveyTools tools = ProgramStart.start(startedForResult(survey, SurveyTools.class, 100));
        tapItem(tools, MenuItemType.id_btn_uselastpt);
        assertEquals(tools.getString(R.string.survey_startcollectinganentityfirst), ShadowToast.getTextOfLatestToast());
        Thread.sleep(1300); // the page drops a second tap within 1.2 s
        tapItem(tools, MenuItemType.id_btn_pauseentandsurveypt);
        assertEquals(tools.getString(R.string.cad_nocurrentopenentitytopause), ShadowToast.getTextOfLatestToast());
        assertFalse(tools.isFinishing());
        // The refused taps leave RESULT_CANCELED, so the survey screen would get no result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tools).getResultCode());
        // The hidden-point items open their calculators: two-alignment intersection = the four known points.
        Thread.sleep(1300);
        tapItem(tools, MenuItemType.id_btn_cogo_hiddenpt2alignint);
        // The calculator opens as a new screen and the tools page closes behind it.
        assertNotNull(ProgramStart.nextTo(tools, ToolsFourKnownPointCalculateActivity.class));
        assertTrue(tools.isFinishing());
    }

    /** Without the box ticked, exiting leaves the receiver on. */
    @Test
    public void exitWithoutPowerOffLeavesTheReceiverOn() throws Exception {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        try (GnssReceiverStandIn receiver = GnssReceiverStandIn.start()) {
            DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
            main.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            DeviceManager.getInstance().sendCommand("GET,TEST.MARK\r\n"); // sent after the click's sends
            // Polls up to about 5 s, as the command arrives on another thread.
            for (int i = 0; i < 100 && !receiver.receivedCommands().contains("GET,TEST.MARK"); i++)
                Thread.sleep(50);
            assertTrue(receiver.receivedCommands().contains("GET,TEST.MARK"));
            // The test relies on the link keeping send order: once the mark has arrived, any
            // power-off sent by the click would have arrived too, so its absence means none was
            // sent.
            assertFalse(receiver.receivedCommands().toString(), receiver.receivedCommands().contains("SET,DEVICE.POWEROFF"));
            DeviceTestLink.disconnect(null);
        }
    }

    /** Edit of a user WMS server: the country picked there is the one the stored server list has again. */
    @Test
    public void editedWmsServerKeepsItsNewCountry() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        WmsServerRec rec = new WmsServerRec();
        rec.url = "ITA"; // the stored file keeps the country code; load names it
        rec.title = "Italy";
        rec.description = "Parcels";
        rec.copyright = "http://127.0.0.1/wms";
        WmsServerStore.getInstance().add(rec);
        // the intent WMSServersActivity's Edit button sends
        com.bratania.wms.WMSServerAddOrEditActivity edit = ProgramStart.start(new Intent(main, com.bratania.wms.WMSServerAddOrEditActivity.class)
                .putExtra("bln_isnew", false).putExtra("int_runtimeid", rec.serialNumber));
        Spinner country = edit.findViewById(R.id.sp_country);
        // The editor shows the country name, Italy, for the record's stored code.
        assertEquals("Italy", country.getSelectedItem());
        // getPosition matches by equals; the OK click then saves the record with France.
        country.setSelection(((ArrayAdapter<Object>) country.getAdapter()).getPosition("France"));
        edit.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        // Reloads the store from the user server file, so the title checked is the one read back
        // from disk.
        WmsServerStore.getInstance().load(true, paths.PathManager.getInstance().getFilePath(
                paths.PathKey.Folder_Config, "userwmsservers_v2.txt"), false, false);
        // The description "Parcels" finds the edited record, the only one with it.
        WmsServerRec stored = WmsServerStore.getInstance().filter(null, "Parcels", true, null).get(0);
        assertEquals("France", stored.title);
    }

    /** Turning the phone while the picker is open re-creates the screen and its picker. */
    @Test
    public void searchablePickerSurvivesTheScreenBeingRecreated() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        WmsServerRec rec = new WmsServerRec();
        rec.title = "Italia";
        WmsServerStore.getInstance().add(rec);
        org.robolectric.android.controller.ActivityController<WMSServersActivity> servers =
                Robolectric.buildActivity(WMSServersActivity.class, new Intent(main, WMSServersActivity.class)).setup();
        servers.get().findViewById(R.id.countrylist).performClick();
        ProgramStart.idle();
        // Destroys and rebuilds the screen as a rotation does; the fragment manager restores the
        // picker under its tag.
        servers.recreate();
        ProgramStart.idle();
        assertNotNull(servers.get().getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    /** A pick in a filtered list selects that item of the full list, not the one at its filtered position. */
    @Test
    public void searchablePickerPicksTheFilteredItemOfTheFullList() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        // In the full list Czechia is at position 2 and Austria at 0.
        for (String country : new String[]{"Austria", "Belgium", "Czechia"}) {
            WmsServerRec rec = new WmsServerRec();
            rec.title = country;
            WmsServerStore.getInstance().add(rec);
        }
        WMSServersActivity servers = ProgramStart.start(new Intent(main, WMSServersActivity.class));
        servers.findViewById(R.id.countrylist).performClick();
        ProgramStart.idle();
        SearchableListDialogFragment picker = (SearchableListDialogFragment) servers.getSupportFragmentManager().findFragmentByTag("TAG");
        ((android.widget.SearchView) picker.getDialog().findViewById(R.id.search)).setQuery("Czech", false);
        ListView list = picker.getDialog().findViewById(R.id.listItems);
        assertTrue(ProgramStart.waitFor(() -> list.getAdapter().getCount() == 1, 5_000));
        // Taps row 0 of the filtered list; the spinner must show Czechia, full-list position 2,
        // not Austria at full-list position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ProgramStart.waitFor(() -> !picker.isAdded(), 5_000);
        assertEquals("Czechia", ((Spinner) servers.findViewById(R.id.countrylist)).getSelectedItem());
    }

    /** Opening needs an existing file: a typed name that is not there is refused and the picker stays. */
    @Test
    public void filePickerRefusesAFileThatIsNotThere() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "PickNone");
        main.findViewById(R.id.project).performClick();
        ProgramStart.idle();
        tapItem(main, MenuItemType.MENU_TYPE_PROJECT_IMPORT);
        mcProjectDataImportActivity importer = ProgramStart.start(ProgramStart.nextTo(main, mcProjectDataImportActivity.class));
        importer.findViewById(R.id.btn_Open).performClick();
        BrowseForFileActivity picker = ProgramStart.start(startedForResult(importer, BrowseForFileActivity.class, 1));
        ((EditText) picker.findViewById(R.id.editText_name)).setText("missing.csv");
        picker.findViewById(R.id.btn_lt).performClick();
        assertEquals(picker.getString(R.string.toast_input_file_failed), ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the picker open with no result.
        assertFalse(picker.isFinishing());
    }

    /**
     * Depth-first search that returns the first CheckBox under the view, or null when there is
     * none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox)
            return (CheckBox) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
