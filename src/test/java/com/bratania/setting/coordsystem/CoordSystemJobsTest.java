/*
 * Drives the coordinate-system screens of a new project end to end and checks the outcome through
 * CoordinateSystemManager's conversions, often against proj4j computing the same projection.
 * Helpers create the project, click main-menu items, pass results between screens and build RTCM 3
 * frames, which are pushed into the NTRIP client as if received. Other tests save and recall
 * systems by file and QR code. Some download grid packages from a local HTTP server reached
 * through the cube.server.url property, and one checks that zip entries leaving the target folder
 * are refused. The project system is a singleton, so @After resets it to WGS84 after each test.
 */
package com.bratania.setting.coordsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectCreateActivity_v4;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;

import org.robolectric.shadows.ShadowAlertDialog;

/** The coordinate-system jobs from the main menu, on a project made with the new-project form (the geoid choice is stored, its grid is not applied). */
@RunWith(RobolectricTestRunner.class)
public class CoordSystemJobsTest {

    /** The project's system outlives a test in this JVM: a system set here is not offered to the next test's new project. */
    @org.junit.After
    public void backToWgs84() {
        CoordinateSystemManager.getInstance().resetToWgs84(false);
    }

    /** The main menu with a new project open. */
    public static MainNavigationActivityCube mainWithProject() {
        // Local conversion is the default; the RTCM tests pass RTCMCoordinateConversion instead.
        return mainWithProject(com.bratania.project.data.CoordinateConversionType.LocalCoordinateConversion);
    }

    /** The main menu with a new project open whose coordinates come from the given source. */
    public static MainNavigationActivityCube mainWithProject(com.bratania.project.data.CoordinateConversionType type) {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        // The form gets its root folder through the RootPath extra. mkdirs creates that folder
        // before the first project is made in it.
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Projects");
        root.mkdirs();
        ProjectCreateActivity_v4 form = ProgramStart.start(new Intent(main, ProjectCreateActivity_v4.class)
                .putExtra("RootPath", root.getPath()));
        ((com.bratania.base.widget.GeoDropDownSpinner) form.findViewById(R.id.spn_CoordSystemType)).selectByCode(String.valueOf(type.getCode()));
        ((EditText) form.findViewById(R.id.ed_PrjName)).setText("Maps");
        // The spinner is set by the conversion type's code and the project is named Maps.
        // switchProject later reopens it by that name.
        form.findViewById(R.id.button_ok).performClick();
        // Idling runs the form's OK work, so the project is open when main is returned.
        ProgramStart.idle();
        return main;
    }

    /** Clicks the item of the given type on a main-menu tab; returns the screen it starts. */
    public static Intent openItem(MainNavigationActivityCube main, int tab, MenuItemType item) {
        main.findViewById(tab).performClick();
        // Idling after the tab click lets the grid load that tab's items before the adapter is
        // read.
        ProgramStart.idle();
        GridView grid = main.findViewById(R.id.grid);
        menu.ActionItemAdapter adapter = (menu.ActionItemAdapter) grid.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++)
            if (adapter.getItemType(p) == item)
                grid.performItemClick(adapter.getView(p, null, grid), p, p);
        // Returns the intent the clicked item started without launching it; the caller passes it
        // to ProgramStart.start.
        return ProgramStart.next(main);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Returns a finished screen's result to the screen that started it. */
    public static void returnResult(Activity caller, Activity finished) {
        // Idling before and after lets the finished screen complete its finish and the caller
        // handle the result before the test reads anything.
        ProgramStart.idle();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ProgramStart.idle();
    }

    @Test
    public void editedProjectionIsAppliedToTheProject() {
        MainNavigationActivityCube main = mainWithProject();
        Intent edit = openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM);
        assertNotNull(edit);
        EditCoordinateSystemActivity screen = ProgramStart.start(edit);
        screen.findViewById(R.id.ll_projection).performClick();
        ProjectParameterActivity projection = ProgramStart.start(ProgramStart.next(screen));
        // "15.30000" is read as degrees, minutes and seconds, so 15° 30' 00" = 15 + 30/60 = 15.5°,
        // the meridian asserted below. Ty becomes proj4j's x_0, the false easting.
        type(projection, R.id.et_ProjectParameter_CentralMeridian, "15.30000");
        type(projection, R.id.et_ProjectParameter_Ty, "2520000");
        projection.findViewById(R.id.btn_l).performClick();
        returnResult(screen, projection);
        type(screen, R.id.edittext_SystemParaName, "Job1");
        screen.findViewById(R.id.button_ok).performClick();
        // Polls isFinishing for up to 10 000 ms rather than idling once, because the save may take
        // more than one looper pass.
        ProgramStart.waitFor(screen::isFinishing, 10_000);

        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        assertEquals("Job1", csm.getCoordinateSystemName());
        assertEquals(15.5, csm.getProjectParameter().getDCentralMeridian(), 1e-9);
        assertEquals(2520000.0, csm.getProjectParameter().getDTy(), 1e-6);
        // the edited system converts a WGS84 position as proj4j does
        app.activity.CoordHolder grid = csm.blhToXyhResult(45.5, 15.0, 100.0, null);
        CRSFactory f = new CRSFactory();
        ProjCoordinate expected = new ProjCoordinate();
        // proj4j uses the project's own scale factor DTK and takes DTx as y_0. Only the meridian
        // and Ty come from what was typed.
        new CoordinateTransformFactory().createTransform(f.createFromParameters("wgs", "+proj=longlat +datum=WGS84"),
                f.createFromParameters("grid", String.format(Locale.ROOT, "+proj=tmerc +lon_0=15.5 +k=%f +x_0=2520000 +y_0=%f +datum=WGS84",
                        csm.getProjectParameter().getDTK(), csm.getProjectParameter().getDTx()))).transform(new ProjCoordinate(15.0, 45.5), expected);
        // The app's grid X is the northing and Y the easting, the reverse of proj4j's x and y,
        // hence the crossed comparison within 1 mm.
        assertEquals(expected.y, grid.getX(), 1e-3);
        assertEquals(expected.x, grid.getY(), 1e-3);
    }

    /** Types a filter into a catalogue list and selects its first row. */
    static void pickFirst(CoordModelActivity list, String filter) {
        ListView rows = list.findViewById(R.id.listViewData);
        ProgramStart.waitForBackgroundJobs(); // a reload of the list may still run
        // Waits up to 20 s for a list that loads in the background. The filter then narrows it,
        // and row 0 is the first match.
        ProgramStart.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 20_000);
        type(list, R.id.edit_key, filter);
        ProgramStart.idle();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    }

    @Test
    public void standardSystemIsCopiedToTheUserListAndActivated() {
        MainNavigationActivityCube main = mainWithProject();
        CoordModelActivity user = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_USERCOORDSYSTEMS));
        user.findViewById(R.id.btn_selstd).performClick();
        CoordModelActivity std = ProgramStart.start(ProgramStart.next(user));
        // The first "33N" row of the standard catalogue is copied into the user list. The user
        // list's own first "33N" row is then activated once the dialog is confirmed.
        pickFirst(std, "33N");
        std.findViewById(R.id.button_select).performClick();
        returnResult(user, std);

        pickFirst(user, "33N");
        user.findViewById(R.id.btn_select).performClick();
        ProgramStart.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramStart.waitFor(user::isFinishing, 20_000);
        // A UTM zone's meridian is 6 × zone − 183, so zone 33 gives 198 − 183 = 15°.
        assertEquals(15.0, CoordinateSystemManager.getInstance().getProjectParameter().getDCentralMeridian(), 1e-9);
        // on the WGS84 ellipsoid: the northing of 45.5N on the zone's meridian is proj4j's (+proj=utm +zone=33)
        assertEquals(5038496.504, CoordinateSystemManager.getInstance().blhToXyhResult(45.5, 15.0, 0.0, null).getX(), 1e-3);
    }

    @Test
    public void conversionToolShowsTheGridCoordinatesOfATypedPosition() {
        MainNavigationActivityCube main = mainWithProject();
        Activity tool = ProgramStart.start(openItem(main, R.id.tools, MenuItemType.MENU_TYPE_TOOLS_COORD_CONVERSION));
        ((RadioButton) tool.findViewById(R.id.radio_BLHtoxyh)).setChecked(true);
        ((RadioButton) tool.findViewById(R.id.radio_deg)).setChecked(true);
        type(tool, R.id.editText_B, "45.5");
        type(tool, R.id.editText_L, "11.05");
        type(tool, R.id.editText_H, "100");
        tool.findViewById(R.id.button_jisuan).performClick();
        // The result is shown as an alert dialog's message. The test only needs both coordinates,
        // to three decimals, somewhere in that text.
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // the new project's system: transverse Mercator on WGS84 with its own meridian, scale and false origin
        com.geo.coordconvert.CoordinateSystem_ProjectParameter p = CoordinateSystemManager.getInstance().getProjectParameter();
        CRSFactory f = new CRSFactory();
        ProjCoordinate grid = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(f.createFromParameters("wgs", "+proj=longlat +datum=WGS84"),
                f.createFromParameters("grid", String.format(Locale.ROOT, "+proj=tmerc +lon_0=%f +k=%f +x_0=%f +y_0=%f +datum=WGS84",
                        p.getDCentralMeridian(), p.getDTK(), p.getDTy(), p.getDTx())))
                .transform(new ProjCoordinate(11.05, 45.5), grid);
        // Locale.ROOT formats with a '.' separator, so the app's text must use '.' too.
        assertTrue(shown, shown.contains(String.format(Locale.ROOT, "%.3f", grid.y)));
        assertTrue(shown, shown.contains(String.format(Locale.ROOT, "%.3f", grid.x)));
    }

    @Test
    public void chosenGeoidFileIsStoredWithTheProjectSystem() throws Exception {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ll_geoidmodel).performClick();
        GeoidFileActivity geoid = ProgramStart.start(ProgramStart.next(screen));
        ((android.widget.ToggleButton) geoid.findViewById(R.id.mTogBtn)).setChecked(true);
        // With the toggle on, the geoid is enabled before a file is chosen.
        geoid.findViewById(R.id.btn_Open).performClick();
        Intent browse = ProgramStart.next(geoid);
        // The grid file is written into the folder the browser intent names. Its full path is then
        // returned as the browser's result.
        File grid = new File(browse.getStringExtra("RootPath"), "local.asc");
        grid.getParentFile().mkdirs();
        java.nio.file.Files.write(grid.toPath(), "45 46 11 12 1 1\n40 41\n42 43\n".getBytes());
        shadowOf(geoid).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", grid.getPath()));
        // btn_l confirms the geoid screen. The stored path must equal the returned one, and the
        // use flag must be on.
        geoid.findViewById(R.id.btn_l).performClick();
        returnResult(screen, geoid);

        com.geo.coordconvert.CoordinateSystem_GeoidPar par = CoordinateSystemManager.getInstance().getGeoidParameter();
        assertTrue(par.getBUse());
        assertEquals(grid.getPath(), par.getSzGeoidFile());
    }

    @Test
    public void referenceFrameEpochIsSetOnTheProjectSystem() {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ITRF_parm).performClick();
        ITRFParameterActivity itrf = ProgramStart.start(ProgramStart.next(screen));
        ((android.widget.ToggleButton) itrf.findViewById(R.id.mTogBtn_UseITRF)).setChecked(true);
        type(itrf, R.id.editText_ItrfEph, "2010.5");
        itrf.findViewById(R.id.btn_l).performClick();
        returnResult(screen, itrf);

        com.geo.coordconvert.CoordinateSystem_ITRFParameter par = CoordinateSystemManager.getInstance().getItrfParameter();
        assertTrue(par.getBUse());
        assertEquals(2010.5, par.getDSrcEph(), 1e-9);
    }

    /** Picks a file from the browser that the given button opens; a recalled system is confirmed in its preview. */
    static void loadFromFile(android.app.Activity screen, int button, File file) {
        screen.findViewById(button).performClick();
        shadowOf(screen).receiveResult(ProgramStart.next(screen), Activity.RESULT_OK, new Intent().putExtra("RootPath", file.getPath()));
        ProgramStart.idle();
        // Only the coordinate-system editor opens a preview after reading a file. The preview is
        // confirmed with OK and its result handed back.
        if (screen instanceof EditCoordinateSystemActivity) {
            CoordModelDetailActivity_v5 preview = ProgramStart.start(ProgramStart.next(screen));
            preview.findViewById(R.id.button_ok).performClick();
            returnResult(screen, preview);
        }
    }

    /** A JobXML job file (Bessel ellipsoid, seven parameters, transverse Mercator) in the app's files. */
    static File jobXmlFile() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site.jxl");
        java.nio.file.Files.write(f.toPath(), ("<JOBFile jobName=\"Cantiere 7\"><Environment><CoordinateSystem>"
                + "<Ellipsoid><EarthRadius>6377397.155</EarthRadius><Flattening>0.00334277318</Flattening></Ellipsoid>"
                + "<Datum><Type>SevenParameter</Type><TranslationX>-582.0</TranslationX><TranslationY>-105.0</TranslationY>"
                + "<TranslationZ>-414.0</TranslationZ><Scale>1.0000083</Scale></Datum>"
                + "<Projection><Type>TransverseMercator</Type><CentralLongitude>9.0</CentralLongitude>"
                + "<FalseEasting>1500000</FalseEasting><Scale>0.9996</Scale></Projection>"
                + "</CoordinateSystem></Environment></JOBFile>").getBytes());
        return f;
    }

    @Test
    public void systemSavedToAFileReadsBack() {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ll_sevenparams).performClick();
        SevenParameterActivity seven = ProgramStart.start(ProgramStart.next(screen));
        ((android.widget.ToggleButton) seven.findViewById(R.id.mTogBtn)).setChecked(true);
        type(seven, R.id.et_SevenParameter_DX, "-87");
        type(seven, R.id.et_SevenParameter_DY, "-98");
        type(seven, R.id.et_SevenParameter_DZ, "-121");
        seven.findViewById(R.id.btn_l).performClick();
        returnResult(screen, seven);
        type(screen, R.id.edittext_SystemParaName, "Job2");
        screen.onTemplateSelected(1, 0, null); // Save › local disk in the save dialog
        EncryptParameterSaveActivity save = ProgramStart.start(ProgramStart.next(screen));
        type(save, R.id.editText_FileName, "job2");
        save.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle(); // lets ButterKnife take clicks again (its debounce flag is static)
        // The saved file is the typed name job2 plus .SP, in the folder the save screen displays.
        File saved = new File(((android.widget.TextView) save.findViewById(R.id.textView_FilePath)).getText().toString(), "job2.SP");

        // A separate manager reads the file, so the read-back does not touch the project's
        // singleton.
        com.bratania.cube.CoordinateSystemManager read = new com.bratania.cube.CoordinateSystemManager();
        assertEquals(1, read.loadFile(saved.getPath()));
        assertEquals("Job2", read.buildCoordinateSystem().getParameterName());
        assertEquals(CoordinateSystemManager.getInstance().getProjectParameter().getDCentralMeridian(),
                read.buildCoordinateSystem().getParameters().getProjectPar().getDCentralMeridian(), 1e-12);
        // recalled from the file: each shift on its own axis
        loadFromFile(screen, R.id.btn_fromfile, saved);
        // Recalling the file into the editor must set DX and DZ from the saved seven parameters,
        // −87 and −121.
        assertEquals(-87.0, CoordinateSystemManager.getInstance().getTransformation().getDX(), 1e-9);
        assertEquals(-121.0, CoordinateSystemManager.getInstance().getTransformation().getDZ(), 1e-9);
    }

    @Test
    public void systemShownAsAQrCodeKeepsItsReferenceFrameEpoch() throws Exception {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ITRF_parm).performClick();
        ITRFParameterActivity itrf = ProgramStart.start(ProgramStart.next(screen));
        ((android.widget.ToggleButton) itrf.findViewById(R.id.mTogBtn_UseITRF)).setChecked(true);
        type(itrf, R.id.editText_ItrfEph, "2010.5");
        itrf.findViewById(R.id.btn_l).performClick();
        returnResult(screen, itrf);
        type(screen, R.id.edittext_SystemParaName, "Job3");
        screen.onTemplateSelected(1, 1, null); // Save › QR code in the save dialog
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are passed to ZXing's reader to recover the text the code
        // holds.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        // read back as a scan of the code is read
        com.bratania.cube.CoordinateSystemManager read = new com.bratania.cube.CoordinateSystemManager();
        // CoordSystemParser fills a fresh manager from the decoded text; the reference frame epoch
        // must survive the round trip.
        assertTrue(code, new com.bratania.project.CoordSystemParser(read).parseCoordSystem(code));
        assertTrue(code, read.buildCoordinateSystem().getITRFPar2().getBUse());
        assertEquals(2010.5, read.buildCoordinateSystem().getITRFPar2().getDSrcEph(), 1e-9);
    }

    @Test
    public void ellipsoidPickedFromTheListIsSetOnTheProjectSystem() {
        MainNavigationActivityCube main = mainWithProject();
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ll_ellipsoid).performClick();
        EllipsoidActivity pick = ProgramStart.start(ProgramStart.next(screen));
        ((com.bratania.base.widget.GeoDropDownSpinner) pick.findViewById(R.id.geo_spinner_EllipsoidName)).selectByName("Bessel 1841");
        ProgramStart.idle();
        pick.findViewById(R.id.btn_l).performClick();
        returnResult(screen, pick);
        // These are the Bessel 1841 semi-major axis and inverse flattening. getDf returns 299.15…,
        // not the flattening itself.
        assertEquals(6377397.155, CoordinateSystemManager.getInstance().getEllipsoidParameter().getDa(), 1e-6);
        assertEquals(299.1528128, CoordinateSystemManager.getInstance().getEllipsoidParameter().getDf(), 1e-9);
    }
    /** An RTCM 3 frame of message 1025: transverse Mercator, origin latitude 0, scale 1 + 100 ppm, false northing 0. */
    static byte[] rtcm1025(double lon0, double falseEasting) {
        // The fields follow message 1025, with latitude and longitude in steps of 0.000000011° and
        // the false easting in mm. For lon0 = 16.5 the longitude field is 16.5 / 0.000000011 = 1
        // 500 000 000. The scale addition of 10 000 000 steps of 0.00001 ppm is 100 ppm, which
        // gives k = 1.0001. The whole message takes 196 bits.
        return rtcmFrame(new long[][]{{1025, 12}, {0, 8}, {1, 6}, {0, 34}, {Math.round(lon0 / 0.000000011), 35},
                {10_000_000, 30}, {Math.round(falseEasting / 0.001), 36}, {0, 35}});
    }

    @Test
    public void projectionSentInRtcm1025IsShownAndUsedInAnRtcmProject() {
        MainNavigationActivityCube main = mainWithProject(com.bratania.project.data.CoordinateConversionType.RTCMCoordinateConversion);
        byte[] frame = rtcm1025(16.5, 600000.0);
        // The frame goes to the NTRIP client's receive callback as if a caster had sent it.
        app.ntrip.NtripClient.getInstance().onDataReceived(frame.length, frame);

        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ll_projection).performClick();
        Intent edit = ProgramStart.next(screen);
        // In an RTCM project the projection screen is opened with the UseRtem1021_1027 extra set.
        assertTrue(edit.getBooleanExtra("UseRtem1021_1027", false));
        ProjectParameterActivity projection = ProgramStart.start(edit);
        // The meridian field shows DMS text. Read back as DMS it must give 16.5°, and it falls
        // back to 0 if the text cannot be parsed.
        assertEquals(16.5, angle.AngleConverter.parseAngleOr(((android.widget.TextView) projection.findViewById(
                R.id.et_ProjectParameter_CentralMeridian)).getText().toString(), angle.AngleConverter.AngleFormat.DMS, 0), 1e-8);

        app.activity.CoordHolder grid = CoordinateSystemManager.getInstance().blhToXyhResult(45.5, 16.0, 100.0, null);
        CRSFactory f = new CRSFactory();
        ProjCoordinate expected = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(f.createFromParameters("wgs", "+proj=longlat +datum=WGS84"),
                f.createFromParameters("grid", "+proj=tmerc +lon_0=16.5 +k=1.0001 +x_0=600000 +y_0=0 +datum=WGS84"))
                .transform(new ProjCoordinate(16.0, 45.5), expected);
        // 16.0° lies 0.5° off the sent meridian, so the off-meridian result depends on both the
        // sent scale 1.0001 and the false easting of 600 000 m.
        assertEquals(expected.y, grid.getX(), 1e-3);
        assertEquals(expected.x, grid.getY(), 1e-3);
    }
    @Test
    public void ownProjectionReplacesTheOneSentInRtcm() {
        MainNavigationActivityCube main = mainWithProject(com.bratania.project.data.CoordinateConversionType.RTCMCoordinateConversion);
        byte[] frame = rtcm1025(16.5, 600000.0);
        app.ntrip.NtripClient.getInstance().onDataReceived(frame.length, frame);
        EditCoordinateSystemActivity screen = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_COORD_SYSTEM));
        screen.findViewById(R.id.ll_projection).performClick();
        ProjectParameterActivity projection = ProgramStart.start(ProgramStart.next(screen));
        ((android.widget.ToggleButton) projection.findViewById(R.id.mTogUseInputBtn)).setChecked(true);
        // With the own-input toggle on, the typed meridian of 15° replaces the 16.5° sent in RTCM,
        // while the sent false easting stays.
        type(projection, R.id.et_ProjectParameter_CentralMeridian, "15.00000");
        projection.findViewById(R.id.btn_l).performClick();
        ProgramStart.idle();
        // on the typed meridian the easting is the false easting, also after reopening the project
        assertEquals(600000.0, CoordinateSystemManager.getInstance().blhToXyhResult(45.5, 15.0, 100.0, null).getY(), 1e-3);
        // switchProject returns 1 when it reopens Maps. The typed meridian must still be in force
        // after the project is loaded again.
        assertEquals(1, com.bratania.project.ProjectManager.getInstance().switchProject(main, "Maps", null));
        assertEquals(600000.0, CoordinateSystemManager.getInstance().blhToXyhResult(45.5, 15.0, 100.0, null).getY(), 1e-3);
    }

    /** An RTCM 3 frame of a message with the given fields (value, bits). */
    static byte[] rtcmFrame(long[][] fields) {
        // The payload length is the sum of the field widths rounded up to whole bytes; 196 bits
        // give 25 bytes.
        int bits = 0;
        for (long[] f : fields)
            bits += (int) f[1];
        int n = (bits + 7) / 8;
        byte[] b = new byte[n + 6];
        // Field bits start at bit 24, after the 3-byte header. Each field is written most
        // significant bit first, and the arithmetic shift keeps negative values in two's
        // complement.
        int pos = 24;
        for (long[] f : fields)
            for (int i = (int) f[1] - 1; i >= 0; i--, pos++)
                if (((f[0] >> i) & 1) != 0)
                    b[pos / 8] |= 0x80 >> (pos % 8);
        b[0] = (byte) 0xD3;
        // n must stay below 1024 to fit the 10-bit length, and the six reserved bits above it stay
        // zero.
        b[1] = (byte) (n >> 8);
        b[2] = (byte) n;
        int crc = 0; // CRC-24Q
        // The CRC-24Q covers the three header bytes and the payload; its three bytes then go at
        // n+3.
        for (int i = 0; i < n + 3; i++) {
            crc ^= (b[i] & 0xff) << 16;
            for (int j = 0; j < 8; j++)
                if (((crc <<= 1) & 0x1000000) != 0)
                    crc ^= 0x1864CFB;
        }
        b[n + 3] = (byte) (crc >> 16);
        b[n + 4] = (byte) (crc >> 8);
        b[n + 5] = (byte) crc;
        return b;
    }

    /**
     * Messages 1021 (geometric heights) and 1023 (a grid of 10' cells around 45° N 15° W shifting latitude by
     * 0.1" and longitude by 0.05" plus a residual of 0.006" at every node), sent by the caster of a connected
     * NTRIP source; the new 1021-1023 decoding takes them.
     */
    static void sendRtcmGrid() {
        app.ntrip.NtripClient caster = app.ntrip.NtripClient.getInstance();
        // The NTRIP client is added to DataHub's receivers before the frames are sent; the tests
        // remove it again in finally.
        hub.DataHub.getInstance().addReceiver(caster);
        // 1021 is sent with zero in every field after its message number, ahead of the 1023 grid.
        byte[] m1021 = rtcmFrame(new long[][]{{1021, 12}, {0, 5}, {0, 5}, {0, 27}, {0, 2}});
        long[][] fields = new long[11 + 48][];
        // In 0.5" steps, 324000 is 45° and −108000 is −15°, and a cell of 1200 is 600", or 10'.
        // The mean shifts 100 and 50 are in 0.001" steps, so 0.1" and 0.05". The one-bit flags
        // turn the horizontal shift on and the vertical off, and the mean height shift is 0.
        long[][] head = {{1023, 12}, {0, 8}, {1, 1}, {0, 1}, {324000, 21}, {-108000, 22}, {1200, 12}, {1200, 12}, {100, 8}, {50, 8}, {0, 15}};
        System.arraycopy(head, 0, fields, 0, 11);
        for (int i = 0; i < 16; i++) {
            // Each of the 16 nodes gets residuals of 0 for latitude, 200 × 0.00003" = 0.006" for
            // longitude and 0 for height, at 9 bits each. That makes 11 + 48 fields.
            fields[11 + 3 * i] = new long[]{0, 9};
            fields[12 + 3 * i] = new long[]{200, 9};
            fields[13 + 3 * i] = new long[]{0, 9};
        }
        byte[] m1023 = rtcmFrame(fields);
        caster.onDataReceived(m1021.length, m1021);
        caster.onDataReceived(m1023.length, m1023);
    }

    @Test
    public void gridSentInRtcm1023ShiftsTheLongitudeByItsLongitudeResiduals() {
        mainWithProject(com.bratania.project.data.CoordinateConversionType.RTCMCoordinateConversion);
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        // Only the new decoding takes the grid, so it is switched on here. The finally block
        // resets it together with the receiver and the approximate coordinates, which are shared
        // with later tests.
        com.bratania.cube.config.SystemConfig.getInstance().setUseNewRtcmDecoding(true);
        try {
            // The expected shift is 0.1" in latitude (mean only, residual 0) and 0.05" + 0.006" =
            // 0.056" in longitude. This shifted position is converted before the grid exists; once
            // the grid is in force, the unshifted position must give the same grid coordinates.
            app.activity.CoordHolder shifted = csm.blhToXyhResult(45.1 + 0.1 / 3600, -14.9 + 0.056 / 3600, 100.0, null);
            sendRtcmGrid();
            app.activity.CoordHolder grid = csm.blhToXyhResult(45.1, -14.9, 100.0, null);
            assertEquals(shifted.getX(), grid.getX(), 1e-3);
            assertEquals(shifted.getY(), grid.getY(), 1e-3);
        } finally {
            com.bratania.cube.config.SystemConfig.getInstance().setUseNewRtcmDecoding(false);
            hub.DataHub.getInstance().removeReceiver(app.ntrip.NtripClient.getInstance());
            csm.getApproxCoords().reset();
        }
    }

    @Test
    public void gridShiftIsTakenOffWhenAGridPositionConvertsBack() {
        mainWithProject(com.bratania.project.data.CoordinateConversionType.RTCMCoordinateConversion);
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        com.bratania.cube.config.SystemConfig.getInstance().setUseNewRtcmDecoding(true);
        try {
            app.activity.CoordHolder plain = csm.blhToXyhResult(45.1, -14.9, 100.0, null);
            app.coord.PooledBlhCoord expected = new app.coord.PooledBlhCoord();
            // The reference is the round trip taken before any grid is sent.
            csm.convertXyhToBlh(plain.getX(), plain.getY(), plain.getH(), expected, null);
            sendRtcmGrid();
            // the measured position goes to the grid with the shift and comes back as it does without one
            app.activity.CoordHolder grid = csm.blhToXyhResult(45.1, -14.9, 100.0, null);
            app.coord.PooledBlhCoord back = new app.coord.PooledBlhCoord();
            csm.convertXyhToBlh(grid.getX(), grid.getY(), grid.getH(), back, null);
            assertEquals(expected.getLatitude(), back.getLatitude(), 1e-8);
            assertEquals(expected.getLongitude(), back.getLongitude(), 1e-8);
            assertEquals(expected.getAltitude(), back.getAltitude(), 1e-4);
        } finally {
            com.bratania.cube.config.SystemConfig.getInstance().setUseNewRtcmDecoding(false);
            hub.DataHub.getInstance().removeReceiver(app.ntrip.NtripClient.getInstance());
            csm.getApproxCoords().reset();
        }
    }

    @Test
    public void localProjectIgnoresTheSystemSentInRtcm() {
        mainWithProject();
        byte[] frame = rtcm1025(16.5, 600000.0);
        app.ntrip.NtripClient.getInstance().onDataReceived(frame.length, frame);
        // In a local project the RTK processor must hold no valid projection after the 1025 frame.
        assertTrue(!CoordinateSystemManager.getInstance().getRtkProcessor().isValidProjectPar());
    }

    @Test
    public void nadconGridPackagesAreDownloadedFromTheDataServerAndUnpacked() throws Exception {
        MainNavigationActivityCube main = mainWithProject();
        // a loopback stand-in of the data server, reached through the server setting
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/ncat/", x -> {
            // The package name is the last path segment without .zip. The reply is a zip holding
            // <name>/grid.b whose content is that name, so the unpacked file can be checked by its
            // content.
            String name = x.getRequestURI().getPath().replaceAll(".*/|\\.zip", "");
            java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
                z.putNextEntry(new java.util.zip.ZipEntry(name + "/grid.b"));
                z.write(name.getBytes());
            }
            x.sendResponseHeaders(200, zip.size());
            x.getResponseBody().write(zip.toByteArray());
            x.close();
        });
        server.start();
        // The download code reaches the server through the cube.server.url property. It is cleared
        // in finally so later tests do not point at a stopped server.
        System.setProperty("cube.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // the standard catalogue, opened from the user list: pick the NAD27 zone, Select, download
            CoordModelActivity user = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_USERCOORDSYSTEMS));
            user.findViewById(R.id.btn_selstd).performClick();
            CoordModelActivity std = ProgramStart.start(ProgramStart.next(user));
            pickFirst(std, "FIPS0101");
            std.findViewById(R.id.button_select).performClick();
            ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Selecting the NAD27 zone offers a download. Its positive button fetches the
            // packages, and the catalogue finishes once they are installed.
            assertTrue(ProgramStart.waitFor(std::isFinishing, 20_000));
            returnResult(user, std);
            pickFirst(user, "FIPS0101"); // the copy in the user list, activated with the grids in place
            user.findViewById(R.id.btn_select).performClick();
            ProgramStart.idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(ProgramStart.waitFor(user::isFinishing, 20_000));
        } finally {
            server.stop(0);
            System.clearProperty("cube.server.url");
        }
        // the zone is proj4j's Alabama East (EPSG:26729, US feet); the grid shift is not applied (the stand-in has no NADCON5 reader)
        assertEquals(coordsystem.type.ProjectionType.hrsUSANAD27NADCON_TM.getCode(), CoordinateSystemManager.getInstance().getProjectParameter().getNType());
        org.locationtech.proj4j.CoordinateReferenceSystem zone = new CRSFactory().createFromName("EPSG:26729");
        ProjCoordinate expected = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(zone.createGeographic(), zone).transform(new ProjCoordinate(-85.5, 32.0), expected);
        app.activity.CoordHolder grid = CoordinateSystemManager.getInstance().blhToXyhResult(32.0, -85.5, 0.0, null);
        // EPSG:26729 is in US survey feet, and one US survey foot is 1200/3937 m, so the proj4j
        // values times 1200/3937 are metres.
        assertEquals(expected.y * 1200 / 3937, grid.getX(), 1e-3);
        assertEquals(expected.x * 1200 / 3937, grid.getY(), 1e-3);
        File data = new File(app.session.SessionState.getSessionId(), "ngslib/data");
        // The Nadcon5 package was unpacked into ngslib/data under the session folder with the
        // content the server wrote, and the Vertcon3 package was installed too.
        assertEquals("Nadcon5", new String(java.nio.file.Files.readAllBytes(new File(data, "Nadcon5/grid.b").toPath())));
        assertTrue(new File(data, "Vertcon3/grid.b").isFile());
    }
    @Test
    public void failedGridDownloadAsksAgainActivatesNothingAndLeavesNoFiles() throws Exception {
        MainNavigationActivityCube main = mainWithProject();
        File grids = new File(app.session.SessionState.getSessionId(), "ngslib");
        if (grids.exists()) // no grid data yet (another test of this JVM may have installed it)
            try (java.util.stream.Stream<java.nio.file.Path> w = java.nio.file.Files.walk(grids.toPath())) {
                // Paths are deleted in reverse order, so each file goes before the folder that
                // holds it.
                w.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            // Closing the bound socket leaves a port nobody listens on, so the download must fail.
            port = free.getLocalPort(); // nothing listens there once closed
        }
        System.setProperty("cube.server.url", "http://127.0.0.1:" + port + "/");
        boolean[] activated = {false};
        try {
            CoordModelActivity list = ProgramStart.start(openItem(main, R.id.config, MenuItemType.MENU_TYPE_SETTING_USERCOORDSYSTEMS));
            GridDataInstaller.ensureDataAvailable(list, () -> activated[0] = true);
            android.app.AlertDialog question = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
            question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The failure must bring up an AlertDialog other than the first question, so the
            // download is offered again.
            assertTrue(ProgramStart.waitFor(() -> ShadowAlertDialog.getLatestDialog() != question
                    && ShadowAlertDialog.getLatestDialog() instanceof android.app.AlertDialog, 20_000));
        } finally {
            System.clearProperty("cube.server.url");
        }
        // The activation callback must not have run, and no Nadcon5.zip may be left behind.
        assertTrue(!activated[0]);
        assertTrue(!new File(app.session.SessionState.getSessionId(), "ngslib/data/Nadcon5.zip").exists());
    }

    @Test
    public void gridPackageEntriesOutsideTheDataFolderAreRefused() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "grid");
        File zip = new File(dir, "p.zip");
        dir.mkdirs();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("Nadcon5/a.b"));
            z.write(1);
            z.putNextEntry(new java.util.zip.ZipEntry("../evil.b"));
            z.write(2);
        }
        // Entries are extracted under dir/data, and "../evil.b" would land in dir itself. unzip
        // returns false for the package. The earlier entry is still written, while the escaping
        // entry is not.
        assertTrue(!GridDataInstaller.unzip(zip, new File(dir, "data"), null, 0, 0));
        assertTrue(new File(dir, "data/Nadcon5/a.b").isFile());
        assertTrue(!new File(dir, "evil.b").exists());
    }
}
