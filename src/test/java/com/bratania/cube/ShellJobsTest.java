/*
 * Runs the shell's jobs under Robolectric as a new user with no licence: each test starts the
 * program through ProgramStart, taps a main-menu category and item, and plays the screens that
 * follow by hand. Screens started for a result are picked from the caller's queue with
 * startedForResult, clicked through, and their results fed back with receiveResult. Local loopback
 * servers answer as the licence server and the GNSS receiver, and a raw FTP client talks to the
 * program's FTP server. The checks read what reached those servers, or what ended up in config
 * files and the project database. Process-wide state that a test changes, such as the server URL
 * property or the survey device type, is put back at the test's end.
 */
package com.bratania.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.base.ActivityAngleInputOrConverter;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.config.AdminConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.device.activity.tps.TPSDeviceConnectActivity;
import device.SurveyDeviceManager;
import com.bratania.device.activity.gps.GPSStateActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.DeviceTestLink;
import com.bratania.device.GpsDeviceType;
import com.bratania.ftpserver.FTPManagerActivity;
import com.bratania.project.ProjectManager;
import com.bratania.software.register.StxSoftDeployAuthRequest;
import com.bratania.survey.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.activity.AppHelper;
import app.activity.License;
import app.project.MainController;
import cad.model.Entity;
import menu.ActionItemAdapter;
import paths.PathKey;
import paths.PathManager;
import standin.GnssReceiverStandIn;
import standin.LicenceServerStandIn;

/**
 * The shell's jobs, each from the program's start (ProgramStart: launcher, agreement, permissions,
 * data initialisation) and the main menu item that opens it, as a new user with no licence.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Null at the start of every test, since JUnit builds a new instance per test; tapMenuItem
     * starts the program when no earlier step has.
     */
    private MainNavigationActivityCube main;

    /** Starts the program (unless a test did), taps the category button, then the item of the given type. */
    private void tapMenuItem(int category, MenuItemType type) {
        if (main == null)
            main = ProgramStart.toMainMenu();
        // Drops what the main screen started so far, so the screen started by this tap is the next
        // one queued.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(category).performClick();
        ProgramStart.idle();
        GridView grid = main.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        boolean found = false;
        // The if below assigns found, so a single test both clicks the wanted row and stops the
        // loop after that click.
        for (int i = 0; i < items.getCount() && !found; i++)
            if (found = items.getItemType(i) == type)
                grid.performItemClick(items.getView(i, null, grid), i, i);
        // An item missing from the category fails here with its type in the message.
        assertTrue(type + " is not in the menu", found);
        ProgramStart.idle();
    }

    /** Lets the posted work run, such as ButterKnife's re-enabling of clicks, before the next test. */
    @After
    public void idle() {
        ProgramStart.idle();
    }

    /** The last screen of this class that the activity started for a result. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> screen) {
        // Drains every intent the screen started for a result and keeps the last one whose
        // component is the wanted class, skipping intents with no component; the queue is empty
        // afterwards.
        ShadowActivity.IntentForResult sent, found = null;
        while ((sent = shadowOf(from).getNextStartedActivityForResult()) != null)
            if (sent.intent.getComponent() != null && sent.intent.getComponent().getClassName().equals(screen.getName()))
                found = sent;
        assertNotNull(screen.getSimpleName() + " was not started", found);
        return found;
    }

    /** The screen the menu item sent, started for result 2000 with the item's name. */
    private <T extends Activity> T openMenuItem(int category, MenuItemType type, Class<T> screen) {
        tapMenuItem(category, type);
        ShadowActivity.IntentForResult sent = startedForResult(main, screen);
        // 2000 is the request code the menu uses for every item it opens.
        assertEquals(2000, sent.requestCode);
        // The menu passes the item's name in the Name extra, and it must not be empty.
        assertFalse(sent.intent.getStringExtra("Name").isEmpty());
        return ProgramStart.start(sent.intent);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // The next screen started from the given activity, which must exist and be of the expected
        // class before it is started.
        Intent next = ProgramStart.next(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return ProgramStart.start(next);
    }

    @Test
    public void aboutShowsTheVersionAndStoresTheUpdateCheckChoice() {
        AboutProgramActivity about = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_PROJECT_VERSION, AboutProgramActivity.class);
        String version = ((TextView) about.findViewById(R.id.textView_version)).getText().toString();
        // The version text must show both the version name and the version number.
        assertTrue(version, version.contains("5.2.0.20211201") && version.contains("200"));

        // Unticks the automatic update check, which must be saved at once.
        about.findViewById(R.id.cb_autocheckforupdates).performClick();
        SystemConfig stored = SystemConfig.getInstance();
        // Reloads from storage, so the check sees the saved value and not just the one in memory.
        stored.load(false);
        assertFalse("the unticked update check was not saved", stored.isAutoCheck());
    }

    @Test
    public void updateNotesShowTheNotesOfThisVersion() throws Exception {
        AboutProgramActivity about = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_PROJECT_VERSION, AboutProgramActivity.class);
        about.findViewById(R.id.btn_updinfo).performClick();
        UpdInfoActivity notes = startNext(about, UpdInfoActivity.class);
        String url = shadowOf((WebView) notes.findViewById(R.id.infoView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/cubea_updateinfo_v5_eng.html", url);
        notes.getAssets().open(url.substring("file:///android_asset/".length())).close();
        SystemConfig.getInstance().load(false);
        // Showing the notes stores that they were seen.
        assertTrue(SystemConfig.getInstance().isUpdateLogShown());
    }

    /**
     * A device code as the user types it: "A05" (version 5), 12 digits and its 3-hex-digit typing check (the
     * low 12 bits of a CRC-16/CCITT), which is all the screen checks before asking the server.
     */
    static String productCode(String digits) {
        // 15 characters: "A05" and the 12 digits; the check covers all of them.
        String body = "A05" + digits;
        // A CRC-16 with start value 0xFFFF and polynomial 0x1021, fed most significant bit first.
        int crc = 0xFFFF;
        for (byte b : body.getBytes()) {
            // Each byte enters at the top of the 16-bit register; crc is never masked, but bits
            // shifted above bit 15 never flow back down, so the low bits match the masked CRC.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        // Keeps the low 12 bits as three uppercase, zero-padded hex digits, for example 0x0A5
        // becomes "0A5", giving 18 characters in all.
        return body + String.format("%03X", crc & 0xFFF);
    }

    @Test
    public void refusedActivationLeavesTheLicenceUnactivated() throws Exception {
        AboutProgramActivity about = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_PROJECT_VERSION, AboutProgramActivity.class);
        about.findViewById(R.id.btn_actinfo).performClick();
        ActivationInfoActivity activation = startNext(about, ActivationInfoActivity.class);
        ((EditText) activation.findViewById(R.id.editTextPC1)).setText(productCode("123456789012"));

        try (LicenceServerStandIn server = LicenceServerStandIn.start()) {
            // Points the licence request at the local server; the finally block clears it, so no
            // later test reaches a closed port.
            System.setProperty("cube.server.url", server.url());
            activation.findViewById(R.id.btn_pc1_action).performClick();
            // The slot's action button starts the licence request for a result.
            ShadowActivity.IntentForResult sent = startedForResult(activation, StxSoftDeployAuthRequest.class);
            StxSoftDeployAuthRequest request = ProgramStart.start(sent.intent);
            // The request ends by itself once the server answers, polled for up to 20 seconds.
            assertTrue("no reply from the licence server", ProgramStart.waitFor(request::isFinishing, 20_000));
            // The server must see a GET to /auth with the typed code in the pc parameter.
            assertTrue(server.lastRequest(), server.lastRequest().startsWith("GET /auth?") && server.lastRequest().contains("pc=A05123456789012"));
            // A refusal finishes the request with RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(request).getResultCode());
            shadowOf(activation).receiveResult(sent.intent, shadowOf(request).getResultCode(), shadowOf(request).getResultIntent());
            ProgramStart.idle();
        } finally {
            System.clearProperty("cube.server.url");
        }
        // 1: no valid licence stored.
        assertEquals(1, License.checkLicense(activation, new com.bratania.software.register.LicenseCodec.StatusFlags(), null));
        // The refusal leaves no full licence.
        assertFalse(License.isFullLicense());
        // With no slot active the screen closes and the main screen is asked to exit.
        assertTrue(activation.isFinishing());
        // The main screen gets a new intent with EXIT set to true.
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
    }

    @Test
    public void adminPasswordIsStoredAndThenAsked() throws Exception {
        tapMenuItem(R.id.config, MenuItemType.MENU_TYPE_SETTING_ADMIN);
        // With no admin password stored yet, the item opens the admin screen straight away.
        AdminActivity admin = startNext(main, AdminActivity.class);
        ((EditText) admin.findViewById(R.id.adminopt_adminpassword)).setText("4321");
        // This button sets the password level to Hide.
        admin.findViewById(R.id.adminopt_passwords_hide).performClick();
        admin.findViewById(R.id.button_ok).performClick();
        assertTrue(admin.isFinishing());
        AdminConfig stored = AdminConfig.getInstance();
        // Loads the admin config from storage and checks the password and level that were saved.
        assertTrue(stored.load());
        assertEquals("4321", stored.getPassword());
        assertEquals(AdminConfig.PasswordLevel.Hide, stored.getPasswordLevel());

        // Now the menu item asks for the password: a wrong one opens nothing.
        Thread.sleep(1300); // the menu drops a second tap within 1.2 s
        // Taps the admin item again on the main screen's grid, now that a password is stored.
        GridView grid = main.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemType(i) == MenuItemType.MENU_TYPE_SETTING_ADMIN)
                grid.performItemClick(items.getView(i, null, grid), i, i);
        // The tap now shows the password dialog instead of opening the screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_coordinate_password)).setText("1111");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        // 1111 is not the stored 4321, so only the password-error toast appears and no screen is
        // started.
        assertEquals(main.getString(R.string.string_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void ftpServerSharesTheFilesOfTheDevice() throws Exception {
        // Makes Robolectric report a connected Wi-Fi network to the FTP screen.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FTPManagerActivity ftp = openMenuItem(R.id.project, MenuItemType.MENU_TYPE_PROJECT_FTPSERVER, FTPManagerActivity.class);
        // Puts one file in the media storage root, which the FTP listing must show.
        File root = new File(PathManager.getInstance().getPath(PathKey.Folder_MediaStorageRoot));
        root.mkdirs();
        Files.write(new File(root, "shared.txt").toPath(), "x".getBytes());
        int port;
        // Binds port 0 to get a free port, then releases it for the FTP server to use.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ((EditText) ftp.findViewById(R.id.edittext_ftpPort)).setText(String.valueOf(port));
        ((EditText) ftp.findViewById(R.id.edittext_ftpPassword)).setText("secret");
        // Starts the server on that port with that password.
        ftp.findViewById(R.id.activity_button_startstopftp).performClick();
        try (Socket control = new Socket(InetAddress.getLoopbackAddress(), port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream()));
            PrintWriter out = new PrintWriter(control.getOutputStream(), true);
            // FTP reply codes: 220 greets, 331 asks for the password, 230 confirms the login; any
            // user name works with the password set on the screen.
            assertTrue(reply(in).startsWith("220"));
            out.print("USER guest\r\n"); out.flush();
            assertTrue(reply(in).startsWith("331"));
            out.print("PASS secret\r\n"); out.flush();
            assertTrue(reply(in).startsWith("230"));
            out.print("PASV\r\n"); out.flush();
            // The PASV reply ends "(h1,h2,h3,h4,p1,p2)", and the pattern takes the last two
            // numbers before the closing bracket.
            Matcher m = Pattern.compile("(\\d+),(\\d+)\\)").matcher(reply(in));
            assertTrue(m.find());
            // The data port is p1*256+p2, for example ",195,80)" gives 195*256+80 = 50000; the
            // data connection is opened before NLST so the listing arrives on it.
            try (Socket data = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(m.group(1)) * 256 + Integer.parseInt(m.group(2)))) {
                out.print("NLST\r\n"); out.flush();
                // Reads until the server closes the data connection after the listing.
                String listing = new String(data.getInputStream().readAllBytes());
                assertTrue(listing, listing.contains("shared.txt"));
            }
        } finally {
            // A second click stops the server, even when an assertion above failed.
            ftp.findViewById(R.id.activity_button_startstopftp).performClick();
        }
    }

    private static String reply(BufferedReader in) throws Exception {
        // A line whose fourth character is '-' is part of a multi-line reply, for example
        // "220-Welcome" before "220 Ready"; the loop returns the final line, or null at the end of
        // the stream.
        String line = in.readLine();
        while (line != null && line.length() > 3 && line.charAt(3) == '-')
            line = in.readLine();
        return line;
    }

    @Test
    public void angleConverterRedrawsTheAngleInTheChosenFormat() {
        ActivityAngleInputOrConverter converter = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_TOOLS_ANGLE_CONVERSION,
                ActivityAngleInputOrConverter.class);
        EditText field = converter.findViewById(R.id.editText_Angle);
        // "45.3000" in the starting format becomes 45.5 after radioButton4: 30 minutes are 0.5
        // degrees.
        field.setText("45.3000");
        converter.findViewById(R.id.radioButton4).performClick();
        assertEquals(45.5, Double.parseDouble(field.getText().toString()), 1e-9);
    }

    /** A negative angle drawn as -12:30:36 or -012°30'36" reads back as -12.51, not -11.49. */
    @Test
    public void angleConverterReadsBackANegativeAngleInDegreesMinutesSeconds() {
        ActivityAngleInputOrConverter converter = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_TOOLS_ANGLE_CONVERSION,
                ActivityAngleInputOrConverter.class);
        EditText field = converter.findViewById(R.id.editText_Angle);
        converter.findViewById(R.id.radioButton4).performClick();
        // Sets -12.51 in radioButton4's format, then goes out to radioButton2 and back, and later
        // to radioButton3 and back; each round trip must give -12.51 within 1e-6. 0.51 degrees is
        // 30.6 minutes, that is 30'36", so the sign belongs to the whole angle: -(12 + 0.51), not
        // -12 + 0.51 = -11.49.
        field.setText("-12.51");
        converter.findViewById(R.id.radioButton2).performClick();
        converter.findViewById(R.id.radioButton4).performClick();
        assertEquals(-12.51, Double.parseDouble(field.getText().toString()), 1e-6);
        converter.findViewById(R.id.radioButton3).performClick();
        converter.findViewById(R.id.radioButton4).performClick();
        assertEquals(-12.51, Double.parseDouble(field.getText().toString()), 1e-6);
    }

    /**
     * The polyline set by openEntityEditor; storedLine finds its row by its entity id.
     */
    private Entity line;

    /** The program started by a new user, who creates and opens a project with the new-project wizard. */
    private void newProject(String name) {
        // A fresh program start, and the project the wizard creates and opens, for each test that
        // calls this.
        main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, name);
    }

    /** A new project with one polyline, listed by Tools, CAD entity list, and opened with Edit. */
    private CADEntityEditActivity openEntityEditor(String project) {
        newProject(project);
        // Takes the new project's polyline named L1 before the list opens.
        line = MainController.getInstance().getSession().findEntity(2, 0, "L1");
        CADEntityListActivity list = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_TOOLS_CAD_ENTITYLIST, CADEntityListActivity.class);
        ListView rows = list.findViewById(R.id.listViewData);
        // Selects the first row, and Edit starts the editor for that entity for a result.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.findViewById(R.id.btn_Edit).performClick();
        return ProgramStart.start(startedForResult(list, CADEntityEditActivity.class).intent);
    }

    /** The stored row of the polyline: the given columns of CADEntities. */
    private Cursor storedLine(String columns) {
        // The project's database file: its data folder and its name plus getPdName(true).
        File db = new File(ProjectManager.getInstance().getDataPath(), ProjectManager.getInstance().getName() + AppHelper.getPdName(true));
        // Opened read-only, so the check cannot change the project.
        SQLiteDatabase stored = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The columns are pasted into the SQL and the entity id is bound as a parameter.
        Cursor c = stored.rawQuery("SELECT " + columns + " FROM CADEntities WHERE ID = ?", new String[]{String.valueOf(line.getEntityId())});
        // The row must exist; the cursor is returned already on it.
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void cadEntityEditStoresNameAndColourInTheProject() {
        CADEntityEditActivity editor = openEntityEditor("ShellCad");
        editor.findViewById(R.id.textViewColor).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(editor, ChooseCADColorActivity.class);
        ChooseCADColorActivity colours = ProgramStart.start(pick.intent);
        // A tap in the third column of the second row of the table (indexes 10..249, ten a row) picks index 22.
        View table = colours.findViewById(R.id.colorTableOtherColors);
        // x at a quarter of the width falls in the third of ten columns (0.25 × 10 = 2.5, column
        // index 2); y at 1.5/24 of the height is the middle of the second of 24 rows (240 indexes,
        // ten a row). Index 10 starts the first row and 20 the second, so the tap picks 20 + 2 =
        // 22.
        float x = table.getWidth() * 0.25f, y = table.getHeight() * 1.5f / 24;
        // A single ACTION_DOWN at that point is enough to pick the colour.
        table.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        colours.findViewById(R.id.button_ok).performClick();
        // Feeds the picker's result back to the editor as Android would on return.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
        assertEquals("the colour swatch shows no text", "", ((TextView) editor.findViewById(R.id.textViewColor)).getText().toString());
        ((EditText) editor.findViewById(R.id.editText_Name)).setText("Fence");
        // OK finishes the editor with RESULT_OK and writes the name and colour to the project
        // database.
        editor.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        Cursor c = storedLine("Name, ColorID");
        assertEquals("Fence", c.getString(0));
        assertEquals(22, c.getInt(1));
    }

    /** A name typed before the colour is picked is still the one stored: the colour's result does not reload it. */
    @Test
    public void cadEntityEditKeepsANameTypedBeforeTheColourIsPicked() {
        CADEntityEditActivity editor = openEntityEditor("ShellCadName");
        ((EditText) editor.findViewById(R.id.editText_Name)).setText("Fence");
        editor.findViewById(R.id.textViewColor).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(editor, ChooseCADColorActivity.class);
        ChooseCADColorActivity colours = ProgramStart.start(pick.intent);
        View table = colours.findViewById(R.id.colorTableOtherColors);
        float x = table.getWidth() * 0.25f, y = table.getHeight() * 1.5f / 24;
        table.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        colours.findViewById(R.id.button_ok).performClick();
        // Applying the picker's result must keep the typed name in the field.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
        editor.findViewById(R.id.button_ok).performClick();

        Cursor c = storedLine("Name, ColorID");
        assertEquals("Fence", c.getString(0));
        assertEquals(22, c.getInt(1));
    }

    @Test
    public void cadLayerAndLineTypePickersSetThoseOfTheEntity() {
        CADEntityEditActivity editor = openEntityEditor("ShellLayers");
        editor.findViewById(R.id.textViewLayer).performClick();
        ShadowActivity.IntentForResult pickLayer = startedForResult(editor, CADLayersActivity.class);
        CADLayersActivity layers = ProgramStart.start(pickLayer.intent);
        ListView layerRows = layers.findViewById(R.id.layerList);
        View row = layerRows.getAdapter().getView(0, null, layerRows);
        // The first layer row shows "Visible" on its radio button and no text on its colour
        // swatch.
        assertEquals("Visible", ((TextView) row.findViewById(R.id.radioButtonVisible)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.textViewLayerColor)).getText().toString());
        // Add asks for the new layer's name through QueryUserForOneValue, whose result is fed back
        // to the layers screen to create Walls.
        layers.findViewById(R.id.btn_Add).performClick();
        ShadowActivity.IntentForResult ask = startedForResult(layers, QueryUserForOneValue.class);
        QueryUserForOneValue query = ProgramStart.start(ask.intent);
        ((EditText) query.findViewById(R.id.editText)).setText("Walls");
        query.findViewById(R.id.button_ok).performClick();
        shadowOf(layers).receiveResult(ask.intent, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        ProgramStart.idle();
        // OK on the layers screen returns the new layer, and the editor shows its name.
        layers.findViewById(R.id.button_ok).performClick();
        shadowOf(editor).receiveResult(pickLayer.intent, shadowOf(layers).getResultCode(), shadowOf(layers).getResultIntent());
        ProgramStart.idle();
        assertEquals("Walls", ((TextView) editor.findViewById(R.id.textViewLayer)).getText().toString());

        editor.findViewById(R.id.textViewLineType).performClick();
        ShadowActivity.IntentForResult pickType = startedForResult(editor, ChooseCADLineTypeActivity.class);
        ChooseCADLineTypeActivity types = ProgramStart.start(pickType.intent);
        ListView typeRows = types.findViewById(R.id.ltypeList);
        // The second line type row; its tag holds the id the click picks, kept to compare with the
        // stored value.
        View second = typeRows.getAdapter().getView(1, null, typeRows);
        second.performClick();
        int chosen = (Integer) second.getTag();
        types.findViewById(R.id.button_ok).performClick();
        shadowOf(editor).receiveResult(pickType.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        ProgramStart.idle();
        editor.findViewById(R.id.button_ok).performClick();

        Cursor c = storedLine("LayerID, LineTypeID");
        // LayerID must be the id of the Walls layer in the session's root lookup.
        assertEquals(MainController.getInstance().getSession().getRootLookup().findByName("Walls").id, c.getLong(0));
        assertEquals(chosen, c.getInt(1));
    }

    @Test
    public void rescanHandsTheProjectFilesToTheMediaScanner() throws Exception {
        newProject("ShellRescan");
        // A file in the project folder for the rescan to find.
        File file = new File(ProjectManager.getInstance().getProjectPath(), "notes.txt");
        Files.write(file.toPath(), "x".getBytes());
        tapMenuItem(R.id.tools, MenuItemType.MENU_TYPE_TOOLS_RESCANFOLDERS);
        FolderRescanActivity rescan = startNext(main, FolderRescanActivity.class);
        // The scan starts by itself; Robolectric's media scanner keeps the paths and reports none back.
        assertTrue(ProgramStart.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()), 10_000));
        // OK, then wait for the rescan to end so it does not run on into the next test.
        rescan.findViewById(R.id.button_ok).performClick();
        assertTrue(ProgramStart.waitFor(() -> !com.bratania.project.FolderRescanHelper.isRescanning(), 10_000));
    }

    @Test
    public void exportKeysWritesTheKeyFileWherePicked() throws Exception {
        AboutProgramActivity about = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_PROJECT_VERSION, AboutProgramActivity.class);
        about.findViewById(R.id.btn_actinfo).performClick();
        ActivationInfoActivity activation = startNext(about, ActivationInfoActivity.class);
        activation.findViewById(R.id.button_export).performClick();
        ShadowActivity.IntentForResult sent = startedForResult(activation, BrowseForFileActivity.class);
        BrowseForFileActivity picker = ProgramStart.start(sent.intent);
        // The picker opens with this default name, and the file is written with .txt added, in the
        // app data folder.
        assertEquals("cube-a-keys-v5", ((EditText) picker.findViewById(R.id.editText_name)).getText().toString());
        picker.findViewById(R.id.btn_lt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Feeds the picker's result back so the export writes the file.
        shadowOf(activation).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ProgramStart.idle();
        File keys = new File(PathManager.getInstance().getPath(PathKey.Folder_AppData), "cube-a-keys-v5.txt");
        java.util.List<String> lines = Files.readAllLines(keys.toPath());
        // The keys file starts with the app and version lines, the same lines the registration
        // form's file load checks.
        assertEquals("APP=CUBE-A", lines.get(0));
        assertEquals("VERSION=5", lines.get(1));
    }

    @Test
    public void topBarShortcutsOpenTheDeviceScreens() {
        main = ProgramStart.toMainMenu();
        shadowOf(main).clearNextStartedActivities();
        // The fix panel opens the GNSS state screen.
        main.findViewById(R.id.gnssbox_fix_panel).performClick();
        assertEquals(GPSStateActivity.class.getName(), ProgramStart.next(main).getComponent().getClassName());
        // Switch to TPS: with no total station connected it opens the instrument's connect screen.
        main.findViewById(R.id.gnssbox_switchtotps_panel).performClick();
        // After the switch the survey device type is TPS, and with no total station connected the
        // connect screen opens.
        assertEquals(SurveyDeviceType.TPS, SurveyDeviceManager.getInstance().getDeviceType());
        assertEquals(TPSDeviceConnectActivity.class.getName(), ProgramStart.next(main).getComponent().getClassName());
        SurveyDeviceManager.getInstance().setDeviceType(SurveyDeviceType.GPS); // the process-wide setting, back for later tests
    }

    @Test
    public void receiverResetPromptSaysWhatTheFactoryResetDoes() throws Exception {
        main = ProgramStart.toMainMenu();
        GnssReceiverStandIn receiver = GnssReceiverStandIn.start();
        // An all-zero lever arm is what leads the program to ask for a receiver reset once
        // connected.
        receiver.setValue("SENSOR.LEVER_ARM", "0|0|0"); // the tilt sensor's lever arm is not set
        try {
            DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
            String title = main.getString(R.string.alert_title_gpsresetreq);
            // Other alerts may come first, so the wait lasts until the latest one has the reset
            // title.
            assertTrue("reset asked", DeviceTestLink.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            String message = shadowOf(ask).getMessage().toString();
            assertTrue(message, message.contains("factory reset") && message.contains("clears all its settings"));
            // Yes must send the factory reset command to the receiver.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(DeviceTestLink.waitFor(() -> receiver.receivedCommands().contains("SET,DEVICE.FRESET")));
            // A new dialog then replaces the prompt and tells the user to wait.
            assertTrue(DeviceTestLink.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask));
            String done = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(done, done.contains("Wait about a minute"));
        } finally {
            // Disconnects the receiver even when an assertion failed, so later tests start without
            // it.
            DeviceTestLink.disconnect(receiver);
        }
    }

    @Test
    public void exitClosesTheProject() {
        newProject("ShellExit");
        // The project's data file, taken before the exit.
        File data = new File(ProjectManager.getInstance().getDataPath(), "ShellExit" + AppHelper.getPdName(true));
        // Back asks for confirmation, and the positive button exits.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click; the finish and process exit follow 800 ms later, which the test leaves unrun.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The click has closed the project before the delayed finish.
        assertFalse(ProjectManager.getInstance().isOpened());
        assertTrue("the project's data file is gone", data.exists());
    }

    @Test
    public void ftpRefusesAPortOutsideTheUserRange() {
        FTPManagerActivity ftp = openMenuItem(R.id.project, MenuItemType.MENU_TYPE_PROJECT_FTPSERVER, FTPManagerActivity.class);
        // The port stored before the attempt.
        int stored = SystemConfig.getInstance().getFtpPort();
        ((EditText) ftp.findViewById(R.id.edittext_ftpPort)).setText("21");
        ftp.findViewById(R.id.activity_button_startstopftp).performClick();
        assertEquals("Please enter a port in the range: 1025-65535.", ((TextView) ftp.findViewById(R.id.serviceStatus)).getText().toString());
        assertEquals(stored, SystemConfig.getInstance().getFtpPort());
    }

    @Test
    public void activationRefusesAMistypedOrMissingCodeWithoutAskingTheServer() {
        AboutProgramActivity about = openMenuItem(R.id.tools, MenuItemType.MENU_TYPE_PROJECT_VERSION, AboutProgramActivity.class);
        about.findViewById(R.id.btn_actinfo).performClick();
        ActivationInfoActivity activation = startNext(about, ActivationInfoActivity.class);
        String code = productCode("123456789012");
        ((EditText) activation.findViewById(R.id.editTextPC1)).setText(code.substring(0, 17) + (code.endsWith("0") ? "1" : "0"));
        // Clears the queue, so a null below means this click started nothing.
        shadowOf(activation).clearNextStartedActivities();
        activation.findViewById(R.id.btn_pc1_action).performClick();
        // A mistyped code gets msg_invalidpc and no request is started.
        assertEquals(activation.getString(R.string.msg_invalidpc), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activation).getNextStartedActivity());
        // The third slot, left as the screen shows it, is a missing code, not a mistyped one.
        ProgramStart.idle();
        // The empty third slot gets msg_missingpc instead, and again nothing is started.
        activation.findViewById(R.id.btn_pc3_action).performClick();
        assertEquals(activation.getString(R.string.msg_missingpc), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activation).getNextStartedActivity());
    }
}
