package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.bratania.cube.v5.R;
import com.bratania.cube.MenuItemType;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.cubedata.gis.datastruct.FieldType;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ValueType;
import com.bratania.gis.exp.GISExportActivity;
import com.bratania.gis.exp.GISNoDBFExportActivity;
import gis.attribute.PointAttributeStore;
import com.bratania.gis.imp.GISImportActivity;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.shpfileio.DbfFieldType;
import com.bratania.shpfileio.ShapefileHandle;
import com.bratania.gis.ui.SelectGISFeatureSetRepositoryActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.survey.db.PointQueries;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The GIS jobs of the project part, from the screens the program starts after a new project. */
@RunWith(RobolectricTestRunner.class)
public class GisJobsTest {

    /** Job 24: the repository pick queued after a new project; Add names a repository, Edit describes it, OK makes it active. */
    @Test
    public void newRepositoryIsSavedAndBecomesTheProjectsActiveOne() throws Exception {
        File folder = ProgramStart.createProject("GisRepo");
        Intent queued = ProgramStart.nextTo(ProgramStart.main, SelectGISFeatureSetRepositoryActivity.class);
        Activity pick = ProgramStart.start(queued);
        pick.findViewById(R.id.btn_add).performClick();
        Intent ask = ProgramStart.next(pick);
        Activity query = ProgramStart.start(ask);
        ((EditText) query.findViewById(R.id.editText)).setText("Streets");
        query.findViewById(R.id.button_ok).performClick();
        shadowOf(pick).receiveResult(ask, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        File gfs = new File(ProjectManager.getInstance().getGisPath(), "Streets.gfs.xml");
        String created = pick.getString(R.string.gisrepo_created);
        assertTrue(ProgramStart.waitFor(() -> created.equals(ShadowToast.getTextOfLatestToast()), 10_000));
        assertTrue(gfs.length() > 0);
        pick.findViewById(R.id.btn_edit).performClick();
        Activity edit = ProgramStart.start(ProgramStart.next(pick));
        ((EditText) edit.findViewById(R.id.et_descr)).setText("Street lights");
        edit.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ProgramStart.idle();
        assertTrue(edit.isFinishing());
        assertTrue(new String(Files.readAllBytes(gfs.toPath()), StandardCharsets.UTF_8).contains("Street lights"));
        pick.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue(pick.isFinishing());
        shadowOf(ProgramStart.main).receiveResult(queued, shadowOf(pick).getResultCode(), null);
        assertTrue(ProgramStart.waitFor(() -> !LaunchQueue.getInstance().isRunning(), 5_000));

        String gss = new String(Files.readAllBytes(new File(folder, "GisRepo.GSS").toPath()), StandardCharsets.UTF_8);
        assertTrue(gss, gss.contains("Streets"));
        assertEquals("Streets", ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename);
    }

    /**
     * Job 25: after a point is recorded in a GIS project the record screen hands the point to the
     * attribute screen (RecordPointActivityGPS's GIS branch, behind the Pro licence gate); the
     * typed value is stored as the point's GISAttributes row.
     */
    @Test
    public void attributesTypedForARecordedPointAreStored() throws Exception {
        newProject("GisAttr");
        // The project upgrade makes this table under the Pro licence (BaseSurveyController).
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        File gis = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(gis.isDirectory() || gis.mkdirs());
        Files.write(new File(gis, "Roads.gfs.xml").toPath(), REPOSITORY.getBytes(StandardCharsets.UTF_8));
        ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename = "Roads";
        SurveyPoint point = new SurveyPoint();
        point.setPointName("G1");
        PointLayer.getInstance().addPoint(point, false, true);
        long id = PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "G1");

        int[] repo = new int[1];
        assertEquals(3, EnterGISAttributesActivity.resolveRepository(ProgramStart.main, ShapeType.Point, repo));
        EnterGISAttributesActivity.AttributesOptions options = new EnterGISAttributesActivity.AttributesOptions();
        options.entityType = ShapeType.Point;
        options.repoIndex = repo[0];
        options.entityId = id;
        options.entityName = "G1";
        GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec", options);
        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, EnterGISAttributesActivity.class));
        ProgramStart.waitFor(() -> false, 600);
        firstEditText(screen.getWindow().getDecorView()).setText("Asphalt");
        screen.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle(); // lets ButterKnife take the next click (its debounce resets on the main looper)
        assertTrue(screen.isFinishing());

        try (Cursor c = MainController.getInstance().getDatabase().rawQuery(
                "select FIELDVALUE from GISAttributes where TGTENTITYID=? and FIELDNAME=?", new String[] {String.valueOf(id), "Material"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Asphalt", c.getString(0));
        }
    }

    /**
     * Job 11: a point shapefile with its DBF (written here through the shapefile library) picked in
     * the import screen (its GIS entry is offered under the Pro licence) -> preview, then Import:
     * the points join the project with their DBF values as GISAttributes rows.
     */
    @Test
    public void importedShapefilePointsAndAttributesJoinTheProject() {
        newProject("GisImport");
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        String base = writeManholes();
        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, GISImportActivity.class).putExtra("FilePath", base + ".shp"));
        TextView count = screen.findViewById(R.id.tv_gis_itemcount);
        assertTrue(ProgramStart.waitFor(() -> "2".equals(count.getText().toString()), 10_000));
        screen.findViewById(R.id.button_import).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 10_000));

        assertEquals(2, PointLayer.getInstance().getPointList().size());
        try (Cursor c = MainController.getInstance().getDatabase().rawQuery(
                "select FIELDVALUE from GISAttributes where FIELDNAME=? order by FIELDVALUE", new String[] {"MATERIAL"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Iron0", c.getString(0));
            assertTrue(c.moveToNext());
            assertEquals("Iron1", c.getString(0));
        }
    }

    /**
     * Job 26: Export menu, file type "CAD entities to shapefile" -> the shapefile export screen
     * (offered without the Pro licence) writes the project's points; the .shp is read back.
     */
    @Test
    public void shapefileExportWritesTheProjectPoints() {
        newProject("GisExport");
        for (int i = 0; i < 2; i++) {
            SurveyPoint point = new SurveyPoint();
            point.setPointName("E" + i);
            point.setEasting(1000.0 + i);
            point.setCoordEastingValue(2000.0 + i);
            PointLayer.getInstance().addPoint(point, false, true);
        }
        ProjectJobsTest.main = ProgramStart.main;
        Activity export = ProjectJobsTest.openMenuItem(MenuItemType.MENU_TYPE_PROJECT_EXPORT);
        Spinner types = export.findViewById(R.id.spinner_filetype);
        for (int i = 0; i < types.getCount(); i++)
            if ("CAD entities to shapefile (*.shp)".equals(String.valueOf(types.getItemAtPosition(i))))
                types.setSelection(i);
        ProgramStart.idle();
        File folder = new File(((TextView) export.findViewById(R.id.route_exportpath)).getText().toString());
        export.findViewById(R.id.button_export).performClick();
        Activity screen = ProgramStart.start(ProgramStart.nextTo(export, GISNoDBFExportActivity.class));
        TextView points = screen.findViewById(R.id.tv_point_count);
        assertTrue(ProgramStart.waitFor(() -> "2".equals(points.getText().toString()), 10_000));
        screen.findViewById(R.id.button_export).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 10_000));

        File[] written = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".shp"));
        assertEquals(1, written.length);
        ShapefileHandle shp = new ShapefileHandle(1);
        assertTrue(shp.open(written[0].getPath(), true));
        assertEquals(2, shp.getInfo().getEntityCount());
        ShapefileHandle vertex = shp.readObject(1).getVertex(0);
        assertEquals(1001.0, vertex.getVertexX(), 1e-6);
        assertEquals(2001.0, vertex.getVertexY(), 1e-6);
        shp.close();
    }

    /** Import into an existing feature set whose fields differ from the DBF's is refused: nothing imported. */
    @Test
    public void importIntoAFeatureSetWithOtherFieldsIsRefused() {
        newProject("GisImportRefused");
        GISDataFeature diameter = new GISDataFeature();
        diameter.setName("DIAMETER");
        GISDataFeatureCollection set = new GISDataFeatureCollection();
        set.setName("Valves");
        set.addFeature(diameter, false);
        com.bratania.cubedata.gis.datastruct.FeatureSetRepository repo = new com.bratania.cubedata.gis.datastruct.FeatureSetRepository();
        repo.setName("Water");
        repo.addEntry(set, ShapeType.Point);
        File gis = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(gis.isDirectory() || gis.mkdirs());
        assertTrue(repo.saveToXml(new File(gis, "Water.gfs.xml").getPath()));
        String base = writeManholes();

        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, GISImportActivity.class).putExtra("FilePath", base + ".shp"));
        TextView count = screen.findViewById(R.id.tv_gis_itemcount);
        assertTrue(ProgramStart.waitFor(() -> "2".equals(count.getText().toString()), 10_000));
        screen.findViewById(R.id.button_import).performClick();
        ProgramStart.idle();
        assertEquals(screen.getString(R.string.gis_err_datafields_notcompatible), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing() && PointLayer.getInstance().getPointList().size() == 0);
    }

    /**
     * Job 26, GIS data: a point's stored attributes, exported from the screen the Export menu's
     * "GIS data to shapefile" type starts under the Pro licence (the intent sent here), are read
     * back from the written .shp and .dbf.
     */
    @Test
    public void gisDataExportWritesThePointAndItsAttributes() {
        newProject("GisDataExport");
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        SurveyPoint point = new SurveyPoint();
        point.setPointName("V1");
        point.setEasting(1000.0);
        point.setCoordEastingValue(2000.0);
        PointLayer.getInstance().addPoint(point, false, true);
        GISDataFeature material = new GISDataFeature();
        material.setName("MATERIAL");
        material.setType(ValueType.String, FieldType.Generic, 12, 0);
        GISDataFeatureCollection set = new GISDataFeatureCollection();
        set.setName("Valves");
        set.addFeature(material, false);
        GISDataFeatureValueSet values = set.toValueSet();
        values.getValue(0, true).setValue("Iron");
        EnterGISAttributesActivity.AttributesOptions stored = new EnterGISAttributesActivity.AttributesOptions();
        stored.entityType = ShapeType.Point;
        stored.entityId = PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "V1");
        stored.repoKey = "Water";
        stored.featSetName = "Valves";
        stored.valueSets.add(values);
        assertTrue(PointAttributeStore.storeAttributes(stored, true));

        File out = new File(ProjectManager.getInstance().getExportPath(), "gis");
        assertTrue(out.mkdirs());
        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, GISExportActivity.class)
                .putExtra("destfolder", out.getPath() + File.separator));
        TextView points = screen.findViewById(R.id.tv_point_count);
        assertTrue(ProgramStart.waitFor(() -> "1".equals(points.getText().toString()), 10_000));
        screen.findViewById(R.id.button_export).performClick();
        assertTrue(ProgramStart.waitFor(screen::isFinishing, 10_000));

        File[] shp = out.listFiles((dir, name) -> name.toLowerCase().endsWith(".shp"));
        assertEquals(1, shp.length);
        ShapefileHandle read = new ShapefileHandle(1);
        assertTrue(read.open(shp[0].getPath(), true));
        assertEquals(1000.0, read.readObject(0).getVertex(0).getVertexX(), 1e-6);
        read.close();
        ShapefileHandle dbf = new ShapefileHandle(0);
        assertTrue(dbf.open(shp[0].getPath().replaceAll("\\.shp$", ".dbf"), true));
        assertEquals("MATERIAL", dbf.getFieldDescriptor(0).getName());
        assertEquals("Iron", dbf.readStringAttribute(0, 0).trim());
        dbf.closeDbf();
    }

    /** Two points (1000/2000, 1001/2001) with a MATERIAL text field, written through the shapefile library into Input/. */
    private static String writeManholes() {
        File input = new File(ProjectManager.getInstance().getInputPath());
        assertTrue(input.isDirectory() || input.mkdirs());
        String base = new File(input, "manholes").getPath();
        ShapefileHandle shp = new ShapefileHandle(1);
        ShapefileHandle dbf = new ShapefileHandle(0);
        shp.create(base + ".shp", com.bratania.shpfileio.ShapeType.POINT);
        assertTrue(dbf.createDbf(base + ".dbf"));
        dbf.addField("MATERIAL", DbfFieldType.String.getCode(), 12, 0);
        for (int i = 0; i < 2; i++) {
            ShapefileHandle vertex = new ShapefileHandle(2);
            vertex.setShapeTypeAndAllocVertices(com.bratania.shpfileio.ShapeType.POINT, 1);
            vertex.setVertexX(0, 1000.0 + i);
            vertex.setVertexY(0, 2000.0 + i);
            shp.writeObject(-1, shp.createSimpleObj(vertex));
            dbf.writeStringAttribute(i, 0, "Iron" + i);
        }
        shp.close();
        dbf.closeDbf();

        return base;
    }

    /** Creates a project; the GIS pick the program queues after it is left with Cancel, as a user may. */
    private static File newProject(String name) {
        File folder = ProgramStart.createProject(name);
        Intent pick = ProgramStart.nextTo(ProgramStart.main, SelectGISFeatureSetRepositoryActivity.class);
        shadowOf(ProgramStart.main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(ProgramStart.waitFor(() -> !LaunchQueue.getInstance().isRunning(), 5_000));
        return folder;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static final String REPOSITORY = "<?xml version='1.0' encoding='UTF-8'?>\n<Bratania><Info>"
            + "<Magic>{0777DAF3-0E72-4844-9224-713F587EB485}</Magic><Version>1.0.0</Version></Info>"
            + "<RepoInfo><Name>Roads</Name><IsPredefined>0</IsPredefined></RepoInfo>"
            + "<FeatureSet><Index>0</Index><Name>Manholes</Name><CompatibleGeometry>point</CompatibleGeometry><Features>"
            + "<Feature><Name>Material</Name><Prompt>Material</Prompt><DataType>text</DataType><DataInterpretation>generic</DataInterpretation>"
            + "<DefaultValue></DefaultValue><Width>20</Width><Decimals>0</Decimals><Visible>1</Visible><Mandatory>0</Mandatory>"
            + "<Editable>1</Editable><AllowCustomValue>0</AllowCustomValue><AutoIncrement>no</AutoIncrement></Feature>"
            + "</Features></FeatureSet></Bratania>";
}
