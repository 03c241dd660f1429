/*
 * Starts shell screens that the menus of this build never open, each from the running main screen
 * the way its caller elsewhere would, and checks what they show, store or return. Before every
 * test a fresh main screen is reached, and the service settings file is registered by hand so the
 * service pages have a path to read and write. Service pages are reached only through
 * servicePassword, which replays the password dialog and returns the request it started, or null
 * when the password is refused. The tests then open the page they need from the service grid and
 * start it with ProgramStart.
 */
package com.bratania.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.custom.SelectCalendarActivity;
import com.bratania.cube.config.AdvertisementConfig;
import com.bratania.cube.config.CubeSP_EditHydraulicFlows;
import com.bratania.cube.config.CubeSP_EditUIOptions;
import com.bratania.cube.config.CubeSP_ServiceActivity;
import com.bratania.cube.connectorservice.CubeConnectorService;
import com.bratania.cube.v5.R;
import com.bratania.survey.ProgramStart;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.survey2.ServiceSettings;
import menu.ActionItemAdapter;
import paths.PathKey;
import paths.PathManager;

/**
 * Shell screens that no menu of this Cube-a build opens (the flavour flags pick other products, or
 * the caller is missing): each started from the running program the way its hidden caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellGatedJobsTest {

    /**
     * The Robolectric application: the context for intents built outside any screen, and the place
     * to read which services were started and stopped.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set afresh before each test by start.
     */
    private MainNavigationActivityCube main;

    @Before
    public void start() {
        main = ProgramStart.toMainMenu();
        // The SP flavour registers the service settings file at start (AppFolderSetup, License.isExpired()); this build does not.
        PathManager.getInstance().registerFile(PathKey.File_CubeSP_ServiceSettingsConfig, PathKey.Folder_Config, "CubeSP_ServiceSettings.cfg");
    }

    @After
    public void idle() {
        // Lets work that a test posted run out before the next test starts.
        ProgramStart.idle();
    }

    /** Config > System > Service (SettingsSubmenuActivity) asks the password this way. */
    private ShadowActivity.IntentForResult servicePassword(String password) {
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the new-project wizard of the start
        // Request code 1 comes back on the started intent; the handler has no overrides, because
        // the test reads that intent instead of waiting for a callback. The loop above has already
        // emptied the queue, so whatever is queued next can only come from this dialog.
        CubeSP_ServiceActivity.showPasswordDialog(main, 1, new ActivityResultHandler() {
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_coordinate_password)).setText(password);
        // OK checks the typed password and either starts the service screen or shows the
        // password-error toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        // Null means nothing was started, that is, the password was refused.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void serviceUiOptionsAreSavedInTheServiceSettings() {
        // 1234 is refused with the password-error toast and starts nothing.
        assertNull(servicePassword("1234"));
        assertEquals(main.getString(R.string.string_password_error), ShadowToast.getTextOfLatestToast());
        // An empty password still opens the service screen, but with the readonly extra set.
        assertTrue(servicePassword("").intent.getBooleanExtra("readonly", false));

        // stx.service opens it with full access and the request code that was passed to
        // showPasswordDialog.
        ShadowActivity.IntentForResult sent = servicePassword("stx.service");
        assertEquals(1, sent.requestCode);
        CubeSP_ServiceActivity service = ProgramStart.start(sent.intent);
        ShellPagesJobsTest.tapItem(service, MenuItemType.id_cubesp_btn_uioptions);
        // The service grid starts the UI options page, which ProgramStart.next picks up from the
        // service screen.
        CubeSP_EditUIOptions options = ProgramStart.start(ProgramStart.next(service));
        ((CheckBox) options.findViewById(R.id.cb_hidecompass)).setChecked(true);
        ((RadioGroup) options.findViewById(R.id.rbmaxzoomonmove)).check(R.id.uifive);
        // OK writes both choices to the service settings file at the path registered in start.
        options.findViewById(R.id.button_ok).performClick();

        assertTrue(new File(PathManager.getInstance().getFilePath(PathKey.File_CubeSP_ServiceSettingsConfig)).isFile());
        // The values are checked through a ServiceSettings from createTemporary rather than
        // through getInstance.
        ServiceSettings saved = ServiceSettings.createTemporary();
        assertEquals("yes", saved.getString("hidecompass", ""));
        // The uifive choice reads back as 5.0 under minzoomonstakeout; the zero default would fail
        // the check if nothing was stored.
        assertEquals(5.0, saved.getDouble("minzoomonstakeout", 0), 0);
    }

    /** A password that only contains a service password, e.g. with a typo after it, is refused like any other. */
    @Test
    public void servicePasswordWithExtraCharactersIsRefused() {
        // stx.services holds the valid password as a prefix, so it passes only if the check allows
        // a partial match; an exact match refuses it.
        assertNull(servicePassword("stx.services"));
        assertEquals(main.getString(R.string.string_password_error), ShadowToast.getTextOfLatestToast());
    }

    /** Restore defaults shows the defaults on the page only: Cancel afterwards leaves the service settings as they were. */
    @Test
    public void serviceUiOptionsRestoredDefaultsAreDroppedOnCancel() {
        // Sets hidecompass in the shared settings before the page opens, so the checkbox starts
        // ticked.
        ServiceSettings.getInstance().putString("hidecompass", "yes");
        CubeSP_ServiceActivity service = ProgramStart.start(servicePassword("stx.service").intent);
        ShellPagesJobsTest.tapItem(service, MenuItemType.id_cubesp_btn_uioptions);
        CubeSP_EditUIOptions options = ProgramStart.start(ProgramStart.next(service));
        CheckBox hideCompass = options.findViewById(R.id.cb_hidecompass);
        assertTrue(hideCompass.isChecked());
        // Restore defaults unticks the box on the page only.
        options.findViewById(R.id.button_restoredefaults).performClick();
        ProgramStart.idle();
        assertTrue(!hideCompass.isChecked());
        // Cancel must finish the page and leave the shared value as it was before the page opened.
        options.findViewById(R.id.button_cancel).performClick();
        assertTrue(options.isFinishing());
        assertEquals("yes", ServiceSettings.getInstance().getString("hidecompass", ""));
    }

    /** The hydraulic flow values are whole numbers 0..255: the + and - buttons step them by one. */
    @Test
    public void serviceHydraulicFlowButtonsStepByWholeNumbers() {
        CubeSP_ServiceActivity service = ProgramStart.start(servicePassword("stx.service").intent);
        ShellPagesJobsTest.tapItem(service, MenuItemType.id_cubesp_btn_hydraulicflows);
        CubeSP_EditHydraulicFlows flows = ProgramStart.start(ProgramStart.next(service));
        EditText max = flows.findViewById(R.id.cubesp_xplus_max);
        // Worked steps: 5, then + gives 6, then - twice gives 4.
        max.setText("5");
        flows.findViewById(R.id.cubesp_xplus_max_inc).performClick();
        assertEquals("6", max.getText().toString());
        flows.findViewById(R.id.cubesp_xplus_max_dec).performClick();
        flows.findViewById(R.id.cubesp_xplus_max_dec).performClick();
        assertEquals("4", max.getText().toString());
    }

    @Test
    public void readOnlyServicePageListsTheHeadSetupOfItsGpsTypeAndRefusesChanges() throws Exception {
        // An older settings file: no GPS type, the dual-head support flag off (read as the single-head type).
        Files.write(Paths.get(PathManager.getInstance().getFilePath(PathKey.File_CubeSP_ServiceSettingsConfig)),
                "<CubeSPServiceSettings><enabledualheadsupport>no</enabledualheadsupport><hidecompass>no</hidecompass></CubeSPServiceSettings>".getBytes());
        // load(false, false) must accept the older file that has no GPS type entry.
        assertTrue(ServiceSettings.getInstance().load(false, false));
        // An empty password opens the page in read-only mode.
        CubeSP_ServiceActivity service = ProgramStart.start(servicePassword("").intent);
        assertTrue(((TextView) service.findViewById(R.id.textview_title)).getText().toString().contains(main.getString(R.string.readonly)));
        // Collects the item types the service grid lists, so the head setup shown can be checked.
        ActionItemAdapter items = (ActionItemAdapter) ((GridView) service.findViewById(R.id.grid)).getAdapter();
        List<MenuItemType> listed = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++)
            listed.add(items.getItemType(i));
        // With dual-head support off, only the single-head setup is listed.
        assertTrue(listed.contains(MenuItemType.id_cubesp_btn_singleheadsetup));
        assertTrue(!listed.contains(MenuItemType.id_cubesp_btn_dualheadsetup));

        ShellPagesJobsTest.tapItem(service, MenuItemType.id_cubesp_btn_uioptions);
        CubeSP_EditUIOptions options = ProgramStart.start(ProgramStart.next(service));
        ((CheckBox) options.findViewById(R.id.cb_hidecompass)).setChecked(true);
        // In read-only mode OK is refused with a toast, the page stays open, and the stored value
        // stays no.
        options.findViewById(R.id.button_ok).performClick();
        assertEquals(main.getString(R.string.msg_cannotdo_readonlyaccess), ShadowToast.getTextOfLatestToast());
        assertTrue(!options.isFinishing());
        assertEquals("no", ServiceSettings.getInstance().getString("hidecompass", ""));
    }

    @Test
    public void connectorMainRunsItsServiceWhoseNotificationReopensIt() {
        Intent trialMain = new Intent(app, MainNavigationActivityConnector.class); // AppHelper.getMainIntent, isTrial()
        // setup runs the connector main screen through create, start and resume, which starts its
        // service.
        ActivityController<MainNavigationActivityConnector> connector = Robolectric.buildActivity(MainNavigationActivityConnector.class, trialMain).setup();
        ProgramStart.idle();
        assertEquals(MenuItemType.MENU_TYPE_CONNECTOR_MAIN, connector.get().getCurrentMenuType());
        Intent started;
        // Other services may be started before it, so the loop takes them one by one until the
        // connector service turns up, failing if the queue runs out first.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("the connector service was not started", started);
        } while (!CubeConnectorService.class.getName().equals(started.getComponent().getClassName()));

        // Creates the service from the started intent and runs its start command with flags 0 and
        // start id 1, as the system would.
        CubeConnectorService service = Robolectric.buildService(CubeConnectorService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification must carry FLAG_ONGOING_EVENT, so the user cannot clear it.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification's tap intent must reopen the connector main screen.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainNavigationActivityConnector.class.getName(), reopen.getComponent().getClassName());

        // Finishing and destroying the screen must stop the connector service.
        connector.get().finish();
        connector.destroy();
        assertEquals(CubeConnectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void advertisementPageLoadsAndShownIdsAreKept() {
        AdvertisementActivity page = ProgramStart.start(new Intent(app, AdvertisementActivity.class)
                .putExtra("AdvURL", "http://127.0.0.1:8769/adv/{lang}/12.html"));
        WebView view = page.findViewById(R.id.infoView);
        assertEquals("http://127.0.0.1:8769/adv/eng/12.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        page.findViewById(R.id.btnClose).performClick();
        assertTrue(page.isFinishing());

        AdvertisementConfig shown = AdvertisementConfig.getInstance();
        // Adds ad 12, saves the list and loads it back from file, so the checks read what was
        // stored.
        shown.addAdvertisement(12);
        shown.saveAdvertisements();
        assertTrue(shown.loadAdvertisements());
        assertTrue(shown.hasAdvertisement(12));
        assertTrue(!shown.hasAdvertisement(13));
        // The shown-ads list lives in the version 5 config file.
        assertTrue(new File(PathManager.getInstance().getPath(PathKey.File_AdvertisementConfig_VX)).getName().equals("Advertisement_Config_v5.cfg"));
    }

    @Test
    public void datePickerReturnsThePickedDayOrNothing() {
        SelectCalendarActivity picker = ProgramStart.start(new Intent(main, SelectCalendarActivity.class));
        // The picker's month argument is zero-based, as in CalendarView, so 2 means March; the
        // result keeps that 2 unchanged.
        picker.onSelectedDayChange(picker.findViewById(R.id.calendarView1), 2026, 2, 15); // a tap on 15 March
        // btn_lt confirms the picked day and returns RESULT_OK.
        picker.findViewById(R.id.btn_lt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent date = shadowOf(picker).getResultIntent();
        // year, month and day come back as separate string extras.
        assertEquals("2026/2/15", date.getStringExtra("year") + "/" + date.getStringExtra("month") + "/" + date.getStringExtra("day"));

        SelectCalendarActivity cancelled = ProgramStart.start(new Intent(main, SelectCalendarActivity.class));
        cancelled.onSelectedDayChange((CalendarView) cancelled.findViewById(R.id.calendarView1), 2026, 2, 16);
        // btn_r cancels: RESULT_CANCELED and no result intent, whatever day was tapped before.
        cancelled.findViewById(R.id.btn_r).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
