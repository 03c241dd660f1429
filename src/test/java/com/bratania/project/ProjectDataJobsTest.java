/*
 * Robolectric tests that drive the project's data screens end to end and check the database rows,
 * written files or result intents they leave behind. Each test creates a project, then seeds
 * points through PointLayer or plain SQL on MainController's database. It opens a screen from a
 * menu item or an intent and clicks its buttons. Where a screen would start a file browser or a
 * parameter screen, the test answers with shadowOf(...).receiveResult or runs that screen itself.
 * ProgramStart.idle, waitFor and waitForBackgroundJobs let queued and background work finish
 * before anything is asserted. The helpers share the singletons ProjectManager, PathManager and
 * MainController, so points must be added after createProject, because they go into the current
 * project's database.
 */
package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.dataexport.mcProjectFileExportActivity;
import com.bratania.project.points_ui.CalibrationOffsetListActivity;
import com.bratania.project.points_ui.SaveBasePointActivity;
import com.bratania.project.points_ui.ScreenPointSaveActivity;
import com.bratania.project.points_ui.StakedPointListActivity;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.tps.OnPointState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.files.Point3D;
import app.files.SqliteHelper;
import app.project.MainController;
import app.ralvelix.RalveLixConfig;
import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;
import app.survey.db.TpsJournal;
import paths.PathKey;
import paths.PathManager;
import project.store.ExportFormat;
import project.store.FormatFileStore;
import teltanex.TeltanexRecord;

/**
 * The project category's data jobs not in ProjectJobsTest, each from the screen its menu (or the
 * calling screen) starts: RTK backup import, custom formats, transect export, code library, staked
 * points, base/screen point save, dual-head calibration, and the export writers with their
 * parameter screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectDataJobsTest {

    @Test
    public void rtkBackupImportRunsItsStatementsInANewDataFile() throws Exception {
        ProjectJobsTest.createProject("JobRtk");
        Activity screen = importRtk("Restored");
        // The typed name names a data file the project does not have yet, so the screen finishes
        // without asking. The ".PD" extension is added to the typed name: "Restored" becomes
        // "Restored.PD".
        assertTrue(screen.isFinishing());
        assertEquals("Restored.PD", ProjectManager.getInstance().getDataFileName());
        // A count of 3 shows that every statement was run, including the ones split over two and
        // three lines.
        assertEquals(3, count("select count(*) from Point where NAME in ('R1','R2','R3')"));
    }

    @Test
    public void rtkBackupImportIntoAnExistingDataFileAsksFirst() throws Exception {
        ProjectJobsTest.createProject("JobRtkOld");
        addPoint("OLD", 1.0, 2.0, 3.0);
        // The typed name is the project's own name, and the point added above makes that data file
        // non-empty. The screen must therefore stay open and show a confirmation dialog instead of
        // finishing.
        Activity screen = importRtk("JobRtkOld");
        assertTrue(!screen.isFinishing());
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        assertTrue(screen.isFinishing());
        // Four rows (R1 to R3 plus OLD) show that the import adds to the existing data rather than
        // replacing it.
        assertEquals(4, count("select count(*) from Point where NAME in ('R1','R2','R3','OLD')"));
    }

    /** A statement broken between two words: the words stay apart. */
    @Test
    public void rtkBackupImportKeepsTheWordsOfABrokenLine() throws Exception {
        ProjectJobsTest.createProject("JobRtkWords");
        // The only newline falls between INTO and Point. If the line join dropped the separator,
        // the statement would read INTOPoint and fail, leaving the count at 0.
        importRtk("Words", "INSERT INTO\nPoint (NAME, North, East, Height) VALUES ('W1', 100.5, 200.5, 1.0);\n");
        assertEquals(1, count("select count(*) from Point where NAME = 'W1'"));
    }

    /** Picks Input/backup.RTK (three INSERT statements, over one, two and three lines) into the named data file. */
    static Activity importRtk(String dataFile) throws Exception {
        return importRtk(dataFile, "INSERT INTO Point (NAME, North, East, Height) VALUES ('R1', 100.5, 200.5, 1.0);\n"
                + "INSERT INTO Point (NAME, North, East, Height)\nVALUES ('R2', 101.5, 201.5, 2.0);\n"
                + "INSERT INTO Point (NAME, North, East, Height)\nVALUES ('R3',\n 102.5, 202.5, 3.0);\n");
    }

    /**
     * Writes the given SQL text as backup.RTK, runs the import screen on it and returns the
     * screen, so callers can check isFinishing or a pending dialog.
     */
    static Activity importRtk(String dataFile, String statements) throws Exception {
        File rtk = new File(ProjectManager.getInstance().getInputPath(), "backup.RTK");
        // The || only calls mkdirs when the input folder is missing, and the assert fails if the
        // folder can still not be created.
        assertTrue(rtk.getParentFile().isDirectory() || rtk.getParentFile().mkdirs());
        Files.write(rtk.toPath(), statements.getBytes(StandardCharsets.UTF_8));
        Activity screen = ProjectJobsTest.openMenuItem(MenuItemType.MENU_TYPE_PROJECT_IMPORTRTKBACKUP);
        screen.findViewById(R.id.btn_Open_RTKFile).performClick();
        // nextScreen gives the file browser's intent. The browser is never run: the reply below,
        // RESULT_OK with the file path in "RootPath", stands for its choice, the same reply the
        // other browse steps in this file use.
        Intent browse = ProjectJobsTest.nextScreen(screen);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", rtk.getPath()));
        // Lets the screen handle the picked file before the data file name is typed and OK is
        // tapped.
        ProgramStart.idle();
        ((EditText) screen.findViewById(R.id.editText_DatafileName)).setText(dataFile);
        screen.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        return screen;
    }

    @Test
    public void customFormatDefinedOnTheExportScreenWritesThePoints() throws Exception {
        ProjectJobsTest.createProject("JobCustom");
        addPoint("EXP1", 1000.0, 2000.0, 12.5);
        addPoint("EXP2", 1001.0, 2001.0, 13.5);
        Activity export = exportScreen("Custom format (*.*)");

        // New: Name, North, East picked from the field list, named, OK.
        export.findViewById(R.id.btn_format_define_new).performClick();
        // next returns the intent the export screen started, and start brings up the format editor
        // from it, so the editor's result can later be handed back against that same intent.
        Intent define = ProgramStart.next(export);
        Activity format = ProgramStart.start(define);
        ListView fields = format.findViewById(R.id.listView_DataList);
        // The first Add with no row clicked adds the list's first field.
        format.findViewById(R.id.button_Add).performClick();
        for (int i = 0; i < 2; i++) {
            // North, then East, stand at row 7 once the fields before them are picked.
            fields.performItemClick(null, 7, 7);
            format.findViewById(R.id.button_Add).performClick();
        }
        ((EditText) format.findViewById(R.id.editText_Name)).setText("MyFormat");
        format.findViewById(R.id.button_ok).performClick();
        assertTrue(format.isFinishing());
        // Hands the editor's own result code and intent back to the export screen, which then
        // stores the new format.
        shadowOf(export).receiveResult(define, shadowOf(format).getResultCode(), shadowOf(format).getResultIntent());
        ProgramStart.idle();
        // The definitions are saved in Config.ded in the shared Config folder, so the new name
        // must appear there.
        String ded = read(new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "Config.ded")));
        assertTrue(ded, ded.contains("MyFormat"));

        ListView formats = export.findViewById(R.id.format_define_list);
        // The last row is the format just defined, because new definitions are appended at the end
        // of the list.
        formats.performItemClick(null, formats.getCount() - 1, formats.getCount() - 1);
        String text = runExport(export);
        // The north value passed as addPoint's third argument (2000) follows the name. Only its
        // leading digits are checked, so the decimal places are not fixed here.
        assertTrue(text, text.contains("EXP1,2000.") && text.contains("EXP2,2001."));
    }

    @Test
    public void customFormatsImportedFromADedFileJoinTheList() throws Exception {
        ProjectJobsTest.createProject("JobDed");
        addPoint("EXP1", 1000.0, 2000.0, 12.5);
        addPoint("EXP2", 1001.0, 2001.0, 13.5);
        File ded = new File(ProjectManager.getInstance().getInputPath(), "formats.ded");
        assertTrue(ded.getParentFile().isDirectory() || ded.getParentFile().mkdirs());
        // Builds a .ded file with the same store class the app reads. Both formats use the same
        // field list, ';' as separator and a txt extension, and differ only in name.
        FormatFileStore store = new FormatFileStore(ded.getPath());
        ArrayList<ExportFormat> formats = new ArrayList<>();
        for (String name : new String[] {"FromOffice", "FromField"}) {
            ExportFormat format = new ExportFormat(name);
            format.tableName = name;
            format.defineFormat = "0,6,5";
            format.listSeparator = ";";
            format.extension = "txt";
            formats.add(format);
        }
        store.setFormats(formats);
        assertTrue(store.save());

        Activity export = exportScreen("Custom format (*.*)");
        ListView list = export.findViewById(R.id.format_define_list);
        // Taken before the import, so the check below proves exactly two rows were added.
        int before = list.getAdapter().getCount();
        export.findViewById(R.id.btn_format_define_import).performClick();
        Intent browse = ProjectJobsTest.nextScreen(export);
        shadowOf(export).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", ded.getPath()));
        ProgramStart.idle();

        assertEquals(before + 2, list.getAdapter().getCount());
        String saved = read(new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "Config.ded")));
        // Imported formats are also written into the project's Config.ded, not only shown in the
        // list.
        assertTrue(saved, saved.contains("FromOffice") && saved.contains("FromField"));
        // The imported format (name, east, north; ';') exports the points.
        list.performItemClick(null, before + 1, before + 1);
        String text = runExport(export);
        // 1000 is addPoint's east argument and 2000 its north, each written with three decimals
        // and separated by ';'.
        assertTrue(text, text.contains("EXP1;1000.000;2000.000") && text.contains("EXP2;1001.000;2001.000"));
    }

    /** Transect export from its Project-menu item, listed with the phone in Chinese: space, offset-pairs and BEGIN-block files. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh")
    public void transectExportWritesTheSurveyPointsHeights() throws Exception {
        ProjectJobsTest.createProject("JobTransect");
        addPoint("T1", 1000.0, 2000.0, 10.0);
        addPoint("T2", 996.5, 2000.0, 9.5);
        addPoint("T3", 1002.25, 2000.0, 10.75);
        addPoint("T4", 1000.4, 2010.0, 12.0);
        addPoint("T5", 999.0, 2010.0, 11.0);
        // Each point's stake-out record: station 120 at offsets 0, -3.5 and +2.25, station 130 at 0.4 and -1.
        stake("T1", 120.0, 0.0);
        // T2 lies 3.5 to the left of T1's centre line, with a height 0.5 lower.
        stake("T2", 120.0, -3.5);
        stake("T3", 120.0, 2.25);
        stake("T4", 130.0, 0.4);
        stake("T5", 130.0, -1.0);
        // Space format: each station, its left then its right side (count, then offset and dh from the centre point).
        File out = transectExport(0, "road.txt");
        assertEquals("120.000\r\n1 3.500 -0.500 \r\n1 2.250 0.750 \r\n130.000\r\n1 1.400 -1.000 \r\n\r\n",
                read(new File(out.getParent(), "road.hdm")));
        // The .dmx file lists each station with its centre point's height: T1 10.000 and T4
        // 12.000.
        assertEquals("120.000 10.000\r\n130.000 12.000\r\n", read(new File(out.getParent(), "road.dmx")));
        // Offset pairs: each station, its left line, then its right line (offset and dh from the centre point).
        Thread.sleep(1300); // past the menu's double-click guard
        out = transectExport(3, "pairs.txt");
        assertEquals("120.000\r\n3.500 -0.500 \r\n2.250 0.750 \r\n130.000\r\n1.400 -1.000 \r\n\r\n",
                read(new File(out.getParent(), "pairs.hdm")));
        // BEGIN blocks: the left rows with their sign, the centre, the right rows.
        Thread.sleep(1300); // past the menu's double-click guard
        // Position 2 writes BEGIN blocks. The counter after the colon numbers the blocks (1, then
        // 2), and rows carry the stored signed offset with the absolute height. At station 130
        // this gives −1.000,11.000, not the 1.400 distance from the centre used by the space
        // format.
        out = transectExport(2, "cross.txt");
        assertEquals("BEGIN,120.000:1\r\n-3.500,9.500\r\n0.000,10.000\r\n2.250,10.750\r\nBEGIN,130.000:2\r\n-1.000,11.000\r\n0.000,12.000\r\n\r\n",
                read(new File(out.getParent(), "cross.hdm")));
        // The export settings are kept in the project's Config/Export.cfg.
        String cfg = read(new File(ProjectManager.getInstance().getConfigPath(), "Export.cfg"));
        // FileType 2 is the last type used, so the stored settings follow the most recent export.
        assertTrue(cfg, cfg.contains("<FileType>2</FileType>") && cfg.contains("<Survey>1</Survey>"));
    }

    /** Project > Transect export, the file type picked, Export into the named file. */
    private static File transectExport(int fileType, String name) {
        // Opens the screen anew for each call, so every export starts from the settings that were
        // stored.
        Activity screen = ProjectJobsTest.openMenuItem(MenuItemType.MENU_TYPE_PROJECT_TRANSECT_EXPORT);
        ((Spinner) screen.findViewById(R.id.spn_file_type)).setSelection(fileType);
        // Lets the selection listener apply the new file type before Export is tapped.
        ProgramStart.idle();
        screen.findViewById(R.id.btn_export).performClick();
        Intent browse = ProjectJobsTest.nextScreen(screen);
        // The target lies in the project's export folder, and the caller reads sibling files next
        // to it.
        File out = new File(ProjectManager.getInstance().getExportPath(), name);
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("RootPath", out.getPath()));
        ProgramStart.idle();
        // The screen closes itself once the export has been written.
        assertTrue(screen.isFinishing());
        return out;
    }

    @Test
    public void codeLibraryIsCreatedFilledAndChosen() throws Exception {
        ProjectJobsTest.createProject("JobCodes");
        ProjectCodeActivity libraries = ProjectJobsTest.openMenuItem(MenuItemType.MENU_TYPE_PROJECT_CODE);
        // Create opens a dialog asking for the library's name, and its positive button opens the
        // code editor for that library.
        libraries.findViewById(R.id.btn_Create).performClick();
        android.app.AlertDialog name = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.editText1)).setText("Roads");
        name.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Activity codes = ProgramStart.start(ProgramStart.next(libraries));
        // Each row gives code, name and layer, in the order of the dialog's three fields.
        for (String[] code : new String[][] {{"T1", "Tree", "Veg"}, {"W1", "Wall", ""}}) {
            codes.findViewById(R.id.btn_Add).performClick();
            android.app.AlertDialog entry = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) entry.findViewById(R.id.editText1)).setText(code[0]);
            ((EditText) entry.findViewById(R.id.editText2)).setText(code[1]);
            ((EditText) entry.findViewById(R.id.editText3)).setText(code[2]);
            entry.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets each entry be added before the next Add opens a new dialog.
            ProgramStart.idle();
        }
        codes.findViewById(R.id.button_ok).performClick();
        assertTrue(codes.isFinishing());
        // A blank layer is written as layer "0".
        assertEquals("Tree,T1,Veg\r\nWall,W1,0\r\n",
                read(new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "Roads.fcl"))));

        // The new library chosen with OK becomes the one in use.
        ListView list = libraries.findViewById(R.id.listView_selected);
        // The row is found by name through the screen's libraryNames, since the test does not
        // assume where "Roads" is listed.
        int row = java.util.Arrays.asList(libraries.libraryNames).indexOf("Roads");
        list.performItemClick(null, row, row);
        libraries.findViewById(R.id.button_ok).performClick();
        assertEquals("Roads", CodeLibraryManager.getInstance().getCurrentLibrary().name);
    }

    /** The dual-head calibration list's Calibrate, with no point chosen, opens the point library: it lists the project's points; Details shows the picked one. */
    @Test
    public void calibrationPicksFromThePointLibrary() {
        ProjectJobsTest.createProject("JobLibrary");
        addPoint("L1", 1000.0, 2000.0, 10.0);
        addPoint("L2", 1001.0, 2001.0, 11.0);
        // The first MachineSide constant is the same one the dual-head test below pairs with the
        // RightOfMachine calibration file.
        Activity calibration = ProgramStart.start(new Intent(ProjectJobsTest.main, CalibrationOffsetListActivity.class)
                .putExtra("ENUM_DUALHEADSETUP", RalveLixConfig.MachineSide.values()[0]));
        // Tapping Calibrate with nothing chosen starts the point library screen.
        calibration.findViewById(R.id.btn_cr).performClick();
        Activity library = ProgramStart.start(ProgramStart.next(calibration));
        ListView rows = library.findViewById(R.id.listViewData);
        // Polls the adapter for up to 10 s until both points are listed.
        assertTrue(ProgramStart.waitFor(() -> rows.getAdapter().getCount() == 2, 10_000));
        // texts ends every text with "|", so "L1|" matches a whole field rather than a longer name
        // that starts with L1.
        String shown = texts(rows.getAdapter().getView(0, null, rows)) + texts(rows.getAdapter().getView(1, null, rows));
        assertTrue(shown, shown.contains("L1|") && shown.contains("L2|"));
        // Clicks position 1 with that row's view. After this, the detail screen's first row is
        // expected to show L1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        library.findViewById(R.id.btn_tcr).performClick();
        Activity detail = ProgramStart.start(ProgramStart.next(library));
        ListView values = detail.findViewById(R.id.lv_test);
        String first = texts(values.getAdapter().getView(0, null, values));
        assertTrue(first, first.contains("L1|"));
    }

    @Test
    public void stakedPointListShowsTheStoredStakeouts() {
        ProjectJobsTest.createProject("JobStaked");
        addPoint("K1", 1000.0, 2000.0, 10.0);
        addPoint("K2", 1001.0, 2001.0, 11.0);
        // Station 0 and offset 0, so only the stored records matter to this list.
        stake("K1");
        stake("K2");

        // The intent of the survey screen's staked-point button (StakedPointListListener).
        Activity list = ProgramStart.start(new Intent(ProjectJobsTest.main, StakedPointListActivity.class));
        ListView rows = list.findViewById(R.id.listViewData);
        // Waits up to 10 s for both stake-outs to be listed.
        assertTrue(ProgramStart.waitFor(() -> rows.getAdapter().getCount() == 2, 10_000));
        String shown = texts(rows.getAdapter().getView(0, null, rows)) + texts(rows.getAdapter().getView(1, null, rows));
        assertTrue(shown, shown.contains("K1") && shown.contains("K2"));
    }

    @Test
    public void baseAndScreenPointsAreSavedAsPoints() {
        ProjectJobsTest.createProject("JobSave");
        // The extras of SaveBasePointClickListener (base station position, ground height).
        Activity base = ProgramStart.start(new Intent(ProjectJobsTest.main, SaveBasePointActivity.class)
                .putExtra("Base_B", 45.5).putExtra("Base_L", 9.25).putExtra("Base_H", 120.0).putExtra("Base_Name", "BASE1"));
        // btn_l saves the point and closes the screen, on both save screens.
        base.findViewById(R.id.btn_l).performClick();
        assertTrue(base.isFinishing());
        // The extras of ScreenRecordPointActivity's Save (a point tapped on the map).
        Activity screen = ProgramStart.start(new Intent(ProjectJobsTest.main, ScreenPointSaveActivity.class)
                .putExtra("str_point_name", "SCR1").putExtra("dbl_point_north", 2000.25).putExtra("dbl_point_east", 1000.5));
        screen.findViewById(R.id.btn_l).performClick();
        assertTrue(screen.isFinishing());

        // Tolerances keep the check independent of floating-point rounding in what is stored.
        assertEquals(1, count("select count(*) from Point where NAME='BASE1' and abs(Latitude-45.5)<1e-7 and abs(Longitude-9.25)<1e-7"));
        // The north and east extras (2000.25 and 1000.5) must land in the North and East columns.
        assertEquals(1, count("select count(*) from Point where NAME='SCR1' and abs(North-2000.25)<1e-6 and abs(East-1000.5)<1e-6"));
    }

    @Test
    public void dualHeadCalibrationReturnsTheMeanOfItsPoints() throws Exception {
        ProjectJobsTest.createProject("JobCalib");
        // Two calibration points stored by an earlier run for the right side of the machine.
        Files.write(new File(PathManager.getInstance().getPath(PathKey.Folder_Config), "CubeSP_CalibPointSet_RightOfMachine.csv").toPath(),
                "0;A;1.0;2.0;3.0\n0;B;3.0;4.0;5.0\n".getBytes(StandardCharsets.UTF_8));
        // The intent of CubeSP_EditRalveLixSetupActivity's Calibrate button.
        Activity list = ProgramStart.start(new Intent(ProjectJobsTest.main, CalibrationOffsetListActivity.class)
                .putExtra("ENUM_DUALHEADSETUP", RalveLixConfig.MachineSide.values()[0]));
        ListView rows = list.findViewById(R.id.listViewData);
        // Two points and the Average row.
        assertEquals(3, rows.getAdapter().getCount());
        // Builds every row's view, the Average row included, before Return is tapped.
        for (int i = 0; i < 3; i++)
            rows.getAdapter().getView(i, null, rows);
        // btn_r ends the screen with RESULT_OK and the mean as a Point3D in the CALIB extra.
        list.findViewById(R.id.btn_r).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Point3D mean = (Point3D) shadowOf(list).getResultIntent().getSerializableExtra("CALIB");
        assertEquals(2.0, mean.xCoord, 1e-9);
        assertEquals(3.0, mean.yCoord, 1e-9);
        assertEquals(4.0, mean.zCoord, 1e-9);
    }

    @Test
    public void exportWritesGpx() throws Exception {
        // GNSS survey points: each has its GPS record.
        String text = exportTwoPoints("GPX (*.gpx)", ProjectDataJobsTest::gnssRecords);
        // Splitting on "<trkpt" gives one more piece than there are matches, so subtracting 1
        // counts the track points: 2 for two points.
        assertEquals(text, 2, text.split("<trkpt").length - 1);
        // With ID 1 and 2, 45.0 + ID / 1000.0 gives 45.001 and 45.002.
        assertTrue(text, text.contains("lat=\"45.001") && text.contains("lat=\"45.002"));
    }

    /** Gives each point its GPS record (lat 45.001, 45.002; lon 9.5), as a GNSS survey stores it. */
    static void gnssRecords() {
        SqliteHelper db = MainController.getInstance().getDatabase();
        // GPSID 'G'||ID links each point to the GPSCoordinate row inserted below, whose ID comes
        // from that same GPSID.
        db.execute("update Point set GPSID='G'||ID, Latitude=45.0+ID/1000.0, Longitude=9.5");
        // One GPSCoordinate row is inserted per Point row. The columns not checked here are filled
        // with fixed values or blank strings.
        db.execute("insert into GPSCoordinate (ID, Pos_State, LocalDate, LocalTime, UTCDate, UTCTime, InstrumentID, Base_ID, HostIMEI)"
                + " select GPSID, '', '2026-01-01', '12:00:00', '2026-01-01', '11:00:00', '', '', '' from Point");
    }

    /** The point writers not tested above, each from the Export screen on the same two GNSS points. */
    @Test
    public void exportWritesBothPointsInEveryPointLayout() throws Exception {
        ProjectJobsTest.createProject("JobLayouts");
        addPoint("EXP1", 1000.0, 2000.0, 12.5);
        addPoint("EXP2", 1001.0, 2001.0, 13.5);
        gnssRecords();
        // Each case is the file type's label and two fragments the written text must contain, one
        // per point.
        String[][] cases = {{"Points E,N,H (*.csv)", "EXP1,1000.000,2000.000,12.500", "EXP2,1001.000,2001.000,13.500"},
                {"Points lat,lon,h (*.csv)", "EXP1,45.0010000000,9.5000000000,", "EXP2,45.0020000000,9.5000000000,"},
                {"CASS (*.dat)", "EXP1,,1000.000,2000.000,12.500", "EXP2,,1001.000,2001.000,13.500"},
                {"Survey point report (*.csv)", "\nEXP1,,", ",2001.000,1001.000,13.500,ST_"},
                {"DOL (*.csv)", "1,EXP1,,Survey,2000.0000,1000.0000,12.5000,", "2,EXP2,,Survey,2001.0000,1001.0000,13.5000,"},
                {"ALRO (*.csv)", "Description\r\nEXP1,2000.000,1000.000,12.500,", "EXP2,2001.000,1001.000,13.500,"},
                {"ALRO 1 (*.csv)", "EXP1,2000.0000,1000.0000,12.5000,,Survey,", "EXP2,2001.0000,1001.0000,13.5000,,Survey,"},
                {"Cubefly (*.fly)", "EXP1,45.0010000000,9.5000000000,", "EXP2,45.0020000000,9.5000000000,"},
                {"DOL (*.html)", "<td>EXP1</td>", "<td>EXP2</td>"},
                {"DXF with heights (*.dxf)", "30\r\n12.500\r\n", "1\r\n13.500()\r\n"}, {"DXF with height labels (*.dxf)", "EXP1(12.500,)", "EXP2(13.500,)"},
                // Each survey point's texts, then a cell placed at E,N.
                {"MUC (*.muc)", " EXP1\r\nxy=1000.000,2000.000", "place cell\r\nxy=1001.000,2001.000\r\n"}};
        for (int i = 0; i < cases.length; i++) {
            // Only the first case taps the menu item. The others start the export activity by
            // intent, so the menu is not tapped again.
            Activity screen = i == 0 ? ProjectJobsTest.openMenuItem(MenuItemType.MENU_TYPE_PROJECT_EXPORT)
                    : ProgramStart.start(new Intent(ProjectJobsTest.main, mcProjectFileExportActivity.class));
            // A different file name for each case means exported(folder, name) cannot pick up an
            // earlier case's file, since it matches files by name prefix.
            String text = runExport(chooseType(screen, cases[i][0]), "Layout" + i);
            assertTrue(cases[i][0] + ": " + text, text.contains(cases[i][1]) && text.contains(cases[i][2]));
        }
    }

    @Test
    public void exportWritesNetCad() throws Exception {
        String text = exportTwoPoints("NetCAD (*.ncn)", null);
        // (?s) lets the final .* run across line breaks. The columns are split by one or more
        // spaces, and \r? accepts either line ending.
        assertTrue(text, text.matches("(?s)EXP1 +1000\\.00 +2000\\.00 +12\\.500 *\r?\nEXP2 +1001\\.00 +2001\\.00 +13\\.500.*"));
    }

    @Test
    public void exportWritesPointsWithMileage() throws Exception {
        String text = exportTwoPoints("Points with mileage N,E,H (*.csv)", ProjectDataJobsTest::stakeBoth);
        // Name, N, E, H, then the stake-out deltas north and east.
        assertTrue(text, text.contains("EXP1,2000.000,1000.000,12.500,0.012,-0.034\r\nEXP2,2001.000,1001.000,13.500,0.012,-0.034"));
    }

    @Test
    public void exportWritesTheStakeoutReport() throws Exception {
        String text = exportTwoPoints("Stake-out report (*.csv)", ProjectDataJobsTest::stakeBoth);
        assertTrue(text, text.contains("EXP1") && text.contains("EXP2"));
    }

    @Test
    public void rw5ParametersScreenNamesTheJobOfTheExport() throws Exception {
        // Typed-in points: the RW5 writer adds them as SP records when asked to.
        String text = exportTwoPoints("RW5 (*.rw5)", () -> MainController.getInstance().getDatabase()
                .execute("update Point set PointType=" + PointType.POINT_TYPE_INPUT.getCode()), params -> {
            ((EditText) params.findViewById(R.id.editText_JobName)).setText("Job5");
            ((android.widget.CheckBox) params.findViewById(R.id.cb_opt_expnonsurveyedpts)).setChecked(true);
        });
        // The file must open with the job record naming Job5, the name typed on the parameter
        // screen.
        assertTrue(text, text.startsWith("JB,NMJob5,") && text.contains("SP,PNEXP1,N 2000.000,E 1000.000,EL12.500")
                && text.contains("SP,PNEXP2,"));
    }

    /** A station on EXP1 oriented by a typed azimuth, as the station screen stores it: the BK record names the station. */
    @Test
    public void rw5ExportWritesTheBacksightOfAStationOrientedByAzimuth() throws Exception {
        String text = exportTwoPoints("RW5 (*.rw5)", () -> {
            OnPointState station = new OnPointState();
            station.method = OnPointState.Orientation.ByAzimuth;
            station.ptId = PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "EXP1");
            station.ptName = "EXP1";
            station.ptHeight = 1.6;
            // refDistance carries the typed azimuth, here π/2.
            station.refDistance = Math.PI / 2; // the azimuth typed on the orientation page
            // A negative return means the measurement was not stored.
            assertTrue(TpsJournal.addTpsMeasurement(station, null) >= 0);
        }, params -> ((EditText) params.findViewById(R.id.editText_JobName)).setText("Job5"));
        assertTrue(text, text.contains("OC,OPEXP1,") && text.contains("BK,OPEXP1,BP0,"));
    }

    @Test
    public void dxfDrawingExportWritesThePointsAfterItsParametersScreen() throws Exception {
        // An empty consumer is not the same as null: it sends the export through the DXF parameter
        // screen, which is then confirmed unchanged.
        String text = exportTwoPoints("DXF drawing (*.dxf)", null, params -> { });
        assertTrue(text, text.contains("EXP1") && text.contains("EXP2") && text.trim().endsWith("EOF"));
    }

    /** In feet the line types' dashes and gaps are converted like their total length (HIDDEN: 0.375 m of 0.25 m dash, 0.125 m gap). */
    @Test
    public void dxfDrawingExportInFeetConvertsTheLineTypeDashes() throws Exception {
        String text = exportTwoPoints("DXF drawing (*.dxf)", null, params ->
                ((com.bratania.base.widget.GeoDropDownSpinner) params.findViewById(R.id.geo_spinner_LinearUnit)).selectPosition(0));
        // Using 0.3048 m per foot: 0.375 m is 1.230315 ft, the 0.25 m dash 0.820210 ft and the
        // 0.125 m gap 0.410105 ft. DXF group code 49 precedes each dash length, and gaps are
        // written negative.
        assertTrue(text, text.contains("\r\n1.230315\r\n") && text.contains("49\r\n0.820210\r\n") && text.contains("49\r\n-0.410105\r\n"));
    }

    /** A text size confirmed in feet opens the next DXF export in feet again, not shrunk to metres. */
    @Test
    public void dxfDrawingExportKeepsTheTextSizeInFeetForTheNextExport() throws Exception {
        exportTwoPoints("DXF drawing (*.dxf)", null, params -> {
            ((com.bratania.base.widget.GeoDropDownSpinner) params.findViewById(R.id.geo_spinner_LinearUnit)).selectPosition(0);
            ((com.bratania.base.widget.GeoEditDropdownSpinner) params.findViewById(R.id.sp_pttextssize)).setText("2.0");
        });
        // Opens a second export with the same type, so its parameter screen loads the stored
        // settings.
        Activity export = chooseType(ProgramStart.start(new Intent(ProjectJobsTest.main, mcProjectFileExportActivity.class)), "DXF drawing (*.dxf)");
        ((EditText) export.findViewById(R.id.editText_project_exportname)).setText("JobOut2");
        export.findViewById(R.id.button_export).performClick();
        Activity params = ProgramStart.start(ProjectJobsTest.nextScreen(export));
        // The value reads back as 2.0. Had it been kept in metres, 2.0 ft would appear as 0.6096.
        assertEquals("2.0", ((com.bratania.base.widget.GeoEditDropdownSpinner) params.findViewById(R.id.sp_pttextssize)).getValue());
    }

    @Test
    public void pregeoParametersAreKeptForTheNextExport() throws Exception {
        // GNSS points measured from base B1 (45N 9.5E), each with its journal record as the survey stores it.
        String dat = exportTwoPoints("Pregeo (*.DAT)", () -> {
            gnssRecords();
            SqliteHelper db = MainController.getInstance().getDatabase();
            // Sets the coordinate type and the initial longitude and altitude values on both
            // points for the Pregeo writer.
            db.execute("update Point set CoordinateType=1, InitialLongitude=0.01, InitialAltitude=0.02");
            db.execute("update GPSCoordinate set Base_ID='B1', Base_Latitude=45.0, Base_Longitude=9.5, Base_Altitude=0");
            // Writes each point's journal record from the point as loaded, after its GPS data was
            // set above.
            for (String name : new String[] {"EXP1", "EXP2"})
                app.survey.db.GpsPointRecorder.recordGpsPoint(PointQueries.loadPoint(db, PointQueries.findPointIdByName(db, name), null));
        }, params -> {
                ((EditText) params.findViewById(R.id.editText_Protocol)).setText("123");
                ((EditText) params.findViewById(R.id.editText_Technician)).setText("Mario Rossi");
                ((EditText) params.findViewById(R.id.editText_Sheet)).setText("12");
                ((EditText) params.findViewById(R.id.editText_Maps)).setText("34");
            });
        // The header record (protocol, maps, technician), the base, each point's vector from it.
        assertTrue(dat, dat.startsWith("0|") && dat.contains("|123|") && dat.contains("|34|Mario Rossi|"));
        // (EXP1 lies 0.001 deg, 111.1 m, north of the base; EXP2 twice as far.)
        assertTrue(dat, dat.contains("\n1|B1|4455634.837,745617.559,4487348.409|") && dat.contains("\n2|EXP1|-77.50501,-12.96989,78.58135|")
                && dat.contains("\n2|EXP2|-155.01139,-25.94001,157.16135|"));
        // The parameters are stored in Pregeo.cfg in the shared Config folder.
        String cfg = read(new File(PathManager.getInstance().getFilePath(PathKey.Folder_Config, "Pregeo.cfg")));
        assertTrue(cfg, cfg.contains("<technician>Mario Rossi</technician>"));
        // The next Pregeo export opens its screen with the stored technician.
        Activity export = chooseType(ProgramStart.start(new Intent(ProjectJobsTest.main, mcProjectFileExportActivity.class)), "Pregeo (*.DAT)");
        ((EditText) export.findViewById(R.id.editText_project_exportname)).setText("JobOut2");
        export.findViewById(R.id.button_export).performClick();
        Activity params = ProgramStart.start(ProjectJobsTest.nextScreen(export));
        // The second export's parameter screen must open with the technician typed in the first
        // one.
        assertEquals("Mario Rossi", ((EditText) params.findViewById(R.id.editText_Technician)).getText().toString());
    }

    /** The Pregeo parameters screen opens with the survey points' mean north as Avg X and mean height as Avg Z, and takes them. */
    @Test
    public void pregeoParametersTakeTheMeanHeight() throws Exception {
        ProjectJobsTest.createProject("JobPregeoZ");
        addPoint("Z1", 612371.0, 4987654.0, 120.5);
        addPoint("Z2", 612373.0, 4987656.0, 122.5);
        Activity export = exportScreen("Pregeo (*.DAT)");
        ((EditText) export.findViewById(R.id.editText_project_exportname)).setText("JobOut");
        export.findViewById(R.id.button_export).performClick();
        Activity params = ProgramStart.start(ProjectJobsTest.nextScreen(export));
        // The north values 4987654 and 4987656 average to 4987655.
        assertEquals("4987655", ((EditText) params.findViewById(R.id.editText_AvgX)).getText().toString());
        // Heights 120.5 and 122.5 average to 121.5, shown as 121, so the fraction is dropped
        // rather than rounded up.
        assertEquals("121", ((EditText) params.findViewById(R.id.editText_AvgZ)).getText().toString());
        ((EditText) params.findViewById(R.id.editText_Protocol)).setText("7");
        ((EditText) params.findViewById(R.id.editText_Technician)).setText("Anna Bianchi");
        ((EditText) params.findViewById(R.id.editText_Sheet)).setText("3");
        ((EditText) params.findViewById(R.id.editText_Maps)).setText("5");
        params.findViewById(R.id.button_ok).performClick();
        // OK closes the parameter screen once the typed values are accepted.
        assertTrue(params.isFinishing());
    }

    /**
     * A null fillParams means the file type is exported straight away, with no parameter screen.
     */
    static String exportTwoPoints(String fileType, Runnable prepare) throws Exception {
        return exportTwoPoints(fileType, prepare, null);
    }

    /** A project with two survey points, exported in the file type of that name. */
    static String exportTwoPoints(String fileType, Runnable prepare, java.util.function.Consumer<Activity> fillParams) throws Exception {
        ProjectJobsTest.createProject("JobExport");
        addPoint("EXP1", 1000.0, 2000.0, 12.5);
        addPoint("EXP2", 1001.0, 2001.0, 13.5);
        // Runs after the two points exist and before the export screen opens, so the screen and
        // writer see the prepared data.
        if (prepare != null)
            prepare.run();
        Activity screen = exportScreen(fileType);
        // Types that need a parameter screen go the long way below.
        if (fillParams == null)
            return runExport(screen);
        // The format's parameter screen (request 1000/1001): filled, OK, its result handed back.
        ((EditText) screen.findViewById(R.id.editText_project_exportname)).setText("JobOut");
        screen.findViewById(R.id.button_export).performClick();
        // The parameter screen is started from the intent the export screen sent, so its result
        // can be handed back against that same intent.
        Intent sent = ProjectJobsTest.nextScreen(screen);
        Activity params = ProgramStart.start(sent);
        fillParams.accept(params);
        params.findViewById(R.id.button_ok).performClick();
        assertTrue(params.isFinishing());
        // Giving back the parameter screen's own result code and intent lets the export screen
        // start writing.
        shadowOf(screen).receiveResult(sent, shadowOf(params).getResultCode(), shadowOf(params).getResultIntent());
        // The output folder is the path shown on the export screen.
        File folder = new File(((TextView) screen.findViewById(R.id.route_exportpath)).getText().toString());
        assertTrue("nothing exported", ProgramStart.waitFor(() -> exported(folder) != null, 10_000));
        // exported only waits for a non-empty file, so the background jobs must finish before the
        // whole text is read.
        ProgramStart.waitForBackgroundJobs();
        return read(exported(folder));
    }

    static void stakeBoth() {
        stake("EXP1");
        stake("EXP2");
    }

    /** Stores a stake-out of the named point as the stake screen does (a Teltanex row). */
    static void stake(String name) {
        stake(name, 0.0, 0.0);
    }

    /** A stake-out of the named point at the line's station (mileage) and offset. */
    static void stake(String name, double station, double offset) {
        SqliteHelper db = MainController.getInstance().getDatabase();
        TeltanexRecord record = new TeltanexRecord();
        // The stake record and the stored point share the GNSS record id.
        record.gpsId = "S_" + name;
        // The name is pasted into the SQL literal, so it must not contain a single quote. This
        // line gives the point the same GPSID as the stake record.
        db.execute("update Point set GPSID='S_" + name + "' where NAME='" + name + "'");
        record.target.index = 2;
        record.target.name = name;
        // These deltas are what the mileage export writes as its last two columns.
        record.target.north = 0.012;
        record.target.east = -0.034;
        // The point's id is stored in createTime.
        record.target.createTime = PointQueries.findPointIdByName(db, name);
        // startNorth carries the station and startEast the offset, which the transect export
        // groups and measures by.
        record.target.startNorth = station;
        record.target.startEast = offset;
        // A null result means the row was not inserted.
        assertTrue(TeltanexTable.insertTeltanex(db, record) != null);
    }

    /** The texts of a row's TextViews. */
    static String texts(android.view.View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /**
     * The arguments are name, east, north, height: east goes to setEasting and north to
     * setCoordEastingValue, and the exports above read them in that arrangement.
     */
    static void addPoint(String name, double east, double north, double height) {
        SurveyPoint point = new SurveyPoint();
        point.setPointName(name);
        point.setEasting(east);
        point.setCoordEastingValue(north);
        point.setCoordElevation(height);
        point.setPointType(PointType.POINT_TYPE_SURVEY);
        // The point is added through the point layer, so it lands in the current project's
        // database.
        PointLayer.getInstance().addPoint(point, false, true);
    }

    /** The Export screen with the file type of that name chosen. */
    static Activity exportScreen(String fileType) {
        return chooseType(ProjectJobsTest.openMenuItem(MenuItemType.MENU_TYPE_PROJECT_EXPORT), fileType);
    }

    static Activity chooseType(Activity screen, String fileType) {
        Spinner types = screen.findViewById(R.id.spinner_filetype);
        // Compares each item's string form with the label. If two items matched, the last one
        // would stay selected.
        for (int i = 0; i < types.getCount(); i++)
            if (fileType.equals(String.valueOf(types.getItemAtPosition(i))))
                types.setSelection(i);
        // Lets the selection listener update the screen for the chosen type.
        ProgramStart.idle();
        // Fails when no item carries the label, since the selection would then be unchanged.
        assertEquals(fileType, String.valueOf(types.getSelectedItem()));
        return screen;
    }

    /** Names the file JobOut, taps Export and returns the text written. */
    static String runExport(Activity screen) throws Exception {
        return runExport(screen, "JobOut");
    }

    static String runExport(Activity screen, String name) throws Exception {
        // Reads the folder before Export is tapped, from the path the screen shows.
        File folder = new File(((TextView) screen.findViewById(R.id.route_exportpath)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText_project_exportname)).setText(name);
        screen.findViewById(R.id.button_export).performClick();
        // Waits up to 30 s for a non-empty file with that name.
        assertTrue("nothing exported", ProgramStart.waitFor(() -> exported(folder, name) != null, 30_000));
        ProgramStart.waitForBackgroundJobs();
        return read(exported(folder, name));
    }

    private static File exported(File folder) {
        return exported(folder, "JobOut");
    }

    /**
     * Returns the first file named name plus "." in the folder. It returns null if the folder
     * cannot be listed, nothing matches, or the first match is still empty. With several matches,
     * the order listFiles gives decides which one is read.
     */
    private static File exported(File folder, String name) {
        File[] files = folder.listFiles((dir, file) -> file.startsWith(name + "."));
        return files == null || files.length == 0 || files[0].length() == 0 ? null : files[0];
    }

    static String read(File file) throws Exception {
        // The whole file is decoded as UTF-8, so its line endings stay as written and the callers'
        // \r\n checks can see them.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static int count(String sql) {
        // Returns the first column of the first row. The assert fails on an empty result, and the
        // try-with-resources block closes the cursor either way.
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }
}
