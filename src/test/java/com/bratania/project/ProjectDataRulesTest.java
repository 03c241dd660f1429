/*
 * Checks, under Robolectric, the file and database rules that the project data screens rely on: a
 * code library text file read into CodeItem rows, transect height files written by SurveyExporter,
 * a point export in a user-picked column layout, and a point detail lookup. Each test builds its
 * input in a per-test temporary folder, either as files or as a fresh SQLite point table made
 * through PointQueries. It then runs one reader or writer. Finally it compares the returned
 * objects, or the written bytes read back as ASCII, with fixed expected values.
 */
package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.files.SqliteHelper;
import db.PointRecords;
import app.survey.db.PointQueries;
import com.bratania.project.dataexport.ExportFormatField;
import export.SurveyExporter;
import export3.PointExporter;
import angle.AngleConverter.AngleFormat;
import org.robolectric.RuntimeEnvironment;
import project.store.ExportFormat;
import project.store.FieldSettings;
import project.store.SettingsHolder;

/** Rules of the code-library reader and the transect writer that the project data jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDataRulesTest {

    /**
     * JUnit makes a new empty folder before each test and deletes it after, so tests that reuse
     * names such as t.PD never see each other's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void codeLibraryReaderDecodesUtf16AndSkipsShortLines() throws Exception {
        File file = folder.newFile("codes.txt");
        // Three lines: a full one with name, id and layer; "broken" with a single field, which the
        // reader drops; and "Wall,W1" with no layer.
        byte[] text = "Tree,T1,Veg\r\nbroken\r\nWall,W1\r\n".getBytes(StandardCharsets.UTF_16LE);
        // The text is encoded as UTF-16LE without a mark, then copied in two bytes behind FF FE,
        // the little-endian UTF-16 byte order mark, so the reader has to detect the encoding from
        // that mark.
        byte[] withBom = new byte[text.length + 2];
        withBom[0] = (byte) 0xFF;
        withBom[1] = (byte) 0xFE;
        System.arraycopy(text, 0, withBom, 2, text.length);
        Files.write(file.toPath(), withBom);

        ArrayList<CodeItem> items = new ArrayList<>();
        // readCodeItems fills the given list and returns true; a size of two shows the
        // single-field line added nothing.
        assertTrue(new CodeLibraryManager().readCodeItems(file.getPath(), items));
        assertEquals(2, items.size());
        assertEquals("Tree", items.get(0).codeName);
        assertEquals("T1", items.get(0).codeId);
        assertEquals("Veg", items.get(0).layerName);
        // The line without a layer takes layer "0" and the next index.
        assertEquals("Wall", items.get(1).codeName);
        // With only two fields, the third value is filled in rather than the line being rejected.
        assertEquals("0", items.get(1).layerName);
        assertEquals(1, items.get(1).itemIndex);

        // A path that does not exist makes the reader return false instead of throwing.
        assertFalse(new CodeLibraryManager().readCodeItems(new File(folder.getRoot(), "missing.fcl").getPath(), items));
    }

    /** A UTF-8 library with its byte order mark, as the default library is written: the mark is not part of the first name. */
    @Test
    public void codeLibraryReaderDropsTheUtf8Mark() throws Exception {
        File file = folder.newFile("default.fcl");
        // U+FEFF written as UTF-8 puts the three mark bytes ahead of "default1"; the check on the
        // first codeName shows they are stripped.
        Files.write(file.toPath(), "\uFEFFdefault1,A1,0\r\ndefault2,A2,0\r\n".getBytes(StandardCharsets.UTF_8));

        ArrayList<CodeItem> items = new ArrayList<>();
        assertTrue(new CodeLibraryManager().readCodeItems(file.getPath(), items));
        assertEquals(2, items.size());
        assertEquals("default1", items.get(0).codeName);
    }

    @Test
    public void transectHeightDifferencesFollowTheChosenMode() throws Exception {
        // DHMode 0: each dh from the previous point; 1: from the centre (the first point). The two points after
        // the centre (offset 0, not negative) are on its right; the left line is empty.
        assertEquals("0.000\r\n\r\n2 0.000 0.500 0.000 0.700 \r\n", transectLines(0));
        // With heights 10.0, 10.5, 11.2, mode 0 gives 10.5-10.0 = 0.500 and 11.2-10.5 = 0.700,
        // while mode 1 measures both from the centre: 0.500 and 11.2-10.0 = 1.200.
        assertEquals("0.000\r\n\r\n2 0.000 0.500 0.000 1.200 \r\n", transectLines(1));
        // t1.dmx comes from the mode 1 run, the last one, and holds 0.000 with the centre height
        // 10.000.
        assertEquals("0.000 10.000\r\n", read("t1.dmx"));
    }

    private String transectLines(int dhMode) throws Exception {
        // Only the setSeconds value depends on the argument: it carries the height-difference
        // mode; the degree and minute values are the same in both runs.
        FieldSettings settings = new FieldSettings();
        settings.setDegrees(0);
        settings.setMinutes(1);
        settings.setSeconds(dhMode);
        ArrayList<SettingsHolder> points = new ArrayList<>();
        // Only the height is set on each holder; the first of the three is the transect centre.
        for (double height : new double[] {10.0, 10.5, 11.2}) {
            SettingsHolder holder = new SettingsHolder();
            holder.getSettings().height = height;
            points.add(holder);
        }
        // The writer is given a .txt path and derives the .hdm and .dmx names from its base name,
        // which is why the helper reads back t<mode>.hdm.
        String path = new File(folder.getRoot(), "t" + dhMode + ".txt").getPath();
        // The instance initializer of this anonymous subclass runs during construction, so the
        // export happens right here, called from inside a SurveyExporter subclass.
        new SurveyExporter() {
            {
                setSettings(settings);
                assertTrue(exportSpaceFormat(points, path));
            }
        };
        return read("t" + dhMode + ".hdm");
    }

    @Test
    public void customFormatWriterWritesHeaderAndColumnsInPickOrderWithItsSeparator() throws Exception {
        SqliteHelper db = SqliteHelper.openWritable(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "t.PD").getPath());
        PointQueries.createOrUpgradeTable(db);
        // P1 is a live row; GONE carries DeleteSign 1 and must not reach the output file.
        db.execute("insert into Point (NAME, Latitude, North, East, PointType) values ('P1', 45.5, 2000.25, 1000.5, 1)");
        db.execute("insert into Point (NAME, Latitude, North, East, PointType, DeleteSign) values ('GONE', 1, 1, 1, 1, 1)");
        // ExportFormat is built with null and then set by hand: a semicolon separator, a header
        // line, and the DEG angle format.
        ExportFormat format = new ExportFormat(null);
        format.listSeparator = ";";
        format.writeHead = true;
        format.angleFormat = AngleFormat.DEG;
        PointExporter.ExportConfig config = new PointExporter.ExportConfig();
        // East, Name, Latitude is not the table's column order, so the output proves the pick
        // order is kept; North is not picked and never appears.
        config.columns = new ArrayList<>(java.util.Arrays.asList(ExportFormatField.FORMAT_FIELD_EAST,
                ExportFormatField.FORMAT_FIELD_NAME, ExportFormatField.FORMAT_FIELD_LATITUDE));
        String path = new File(folder.getRoot(), "out.txt").getPath();

        assertTrue(PointExporter.exportPoints(null, db, path, format, "UTF-8", config));
        // Lines end in CR LF; splitting on that gives the header plus one entry per written point.
        String[] lines = read("out.txt").split("\r\n");
        assertEquals(ExportFormatField.FORMAT_FIELD_EAST + ";" + ExportFormatField.FORMAT_FIELD_NAME + ";"
                + ExportFormatField.FORMAT_FIELD_LATITUDE, lines[0]);
        // The deleted point is left out.
        assertEquals(2, lines.length);
        // East 1000.5 comes out with three decimals as 1000.500; the latitude pattern accepts any
        // number of trailing zeros after 45.5, so only the value is pinned, not its decimal count.
        assertTrue(lines[1], lines[1].matches("1000\\.500;P1;45\\.50+"));
        // A path of a single space makes exportPoints return false.
        assertFalse(PointExporter.exportPoints(null, db, " ", format, "UTF-8", config));
    }

    @Test
    public void customFormatWriterNamesTheColumnsAfterTheGisColumn() throws Exception {
        SqliteHelper db = SqliteHelper.openWritable(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "t.PD").getPath());
        PointQueries.createOrUpgradeTable(db);
        db.execute("insert into Point (NAME, Latitude, North, East, PointType) values ('P1', 45.5, 2000.25, 1000.5, 1)");
        ExportFormat format = new ExportFormat(null);
        format.listSeparator = ";";
        format.writeHead = true;
        PointExporter.ExportConfig config = new PointExporter.ExportConfig();
        config.columns = new ArrayList<>(java.util.Arrays.asList(ExportFormatField.FORMAT_FIELD_NAME,
                ExportFormatField.FORMAT_FIELD_GISATTRIBUTES, ExportFormatField.FORMAT_FIELD_EAST));
        // no layer picked: the GIS column adds no cell to the header or the rows
        config.layerName = "";
        config.fieldName = "";
        String path = new File(folder.getRoot(), "gis.txt").getPath();

        assertTrue(PointExporter.exportPoints(null, db, path, format, "UTF-8", config));
        String[] lines = read("gis.txt").split("\r\n");
        // Header and row each hold two cells, Name then East, with the GIS column leaving no empty
        // cell between them.
        assertEquals(ExportFormatField.FORMAT_FIELD_NAME + ";" + ExportFormatField.FORMAT_FIELD_EAST, lines[0]);
        assertEquals("P1;1000.500", lines[1]);
    }

    @Test
    public void pointDetailByIdAndNameLeavesOutADeletedPoint() throws Exception {
        SqliteHelper db = SqliteHelper.openWritable(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "t.PD").getPath());
        PointQueries.createOrUpgradeTable(db);
        db.execute("insert into Point (NAME, Latitude, North, East, PointType) values ('P1', 45.5, 2000.25, 1000.5, 1)");
        db.execute("insert into Point (NAME, Latitude, North, East, PointType, DeleteSign) values ('GONE', 1, 1, 1, 1, 1)");
        // The deleted row's ID is read back by name so that the lookup uses its real key.
        android.database.Cursor cursor = db.rawQuery("select ID from Point where NAME = ?", new String[]{"GONE"});
        assertTrue(cursor.moveToFirst());
        long goneId = cursor.getLong(0);
        cursor.close();

        // P1 is the first row inserted into a fresh table, so it is looked up with ID 1.
        assertEquals("P1", PointRecords.loadDetail(RuntimeEnvironment.getApplication(), db, 1, "P1").name);
        // the detail screen passes the name too; a deleted point shows nothing
        assertEquals("", PointRecords.loadDetail(RuntimeEnvironment.getApplication(), db, goneId, "GONE").name);
    }

    private String read(String name) throws Exception {
        // Output is decoded as US-ASCII, which covers every expected string in these tests.
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.US_ASCII);
    }
}
