package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import app.gis.util.GisFeatureSets;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import values.LabeledText;
import app.survey.db.PointQueries;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs in its own JVM: the program keeps its state in singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public class GisAttributesJobTest {
    /**
     * After a point is recorded in a GIS project the record screen hands the point to the
     * attribute screen (RecordPointActivityGPS's GIS branch, behind the Pro licence gate); the
     * typed value is stored as the point's GISAttributes row.
     */
    @Test
    public void attributesTypedForARecordedPointAreStored() throws Exception {
        GisJobSetup.newProject("GisAttr");
        // The project upgrade makes this table under the Pro licence (BaseSurveyController).
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        File gis = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(gis.isDirectory() || gis.mkdirs());
        Files.write(new File(gis, "Roads.gfs.xml").toPath(), GisJobSetup.REPOSITORY.getBytes(StandardCharsets.UTF_8));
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
        GisJobSetup.firstEditText(screen.getWindow().getDecorView()).setText("Asphalt");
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
     * The repository takes the Material choices from a two-line list file beside it, with no
     * format header; the attribute screen offers both and stores the one picked.
     */
    @Test
    public void choicesFromATwoLineListFileAreOfferedAndStored() throws Exception {
        GisJobSetup.newProject("GisList");
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        File gis = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(gis.isDirectory() || gis.mkdirs());
        Files.write(new File(gis, "materials.txt").toPath(), "Iron\r\nConcrete\r\n".getBytes(StandardCharsets.UTF_8));
        String repository = GisJobSetup.REPOSITORY.replace("</AutoIncrement>",
                "</AutoIncrement><LookupListSource>={$ExternalTextFile:materials.txt}</LookupListSource>");
        File gfs = new File(gis, "Roads.gfs.xml");
        Files.write(gfs.toPath(), repository.getBytes(StandardCharsets.UTF_8));
        // The repositories are cached per process: read this project's afresh.
        GisFeatureSets.loadFeatureSets(ProgramStart.main, true);
        ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename = "Roads";
        SurveyPoint point = new SurveyPoint();
        point.setPointName("G2");
        PointLayer.getInstance().addPoint(point, false, true);
        long id = PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "G2");

        int[] repo = new int[1];
        assertEquals(3, EnterGISAttributesActivity.resolveRepository(ProgramStart.main, ShapeType.Point, repo));
        EnterGISAttributesActivity.AttributesOptions options = new EnterGISAttributesActivity.AttributesOptions();
        options.entityType = ShapeType.Point;
        options.repoIndex = repo[0];
        options.entityId = id;
        options.entityName = "G2";
        GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec", options);
        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, EnterGISAttributesActivity.class));
        ProgramStart.waitFor(() -> false, 600);
        Spinner choices = (Spinner) firstView(screen.getWindow().getDecorView(), v -> v instanceof Spinner);
        assertNotNull("Material is offered as a list", choices);
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("Concrete", ((LabeledText) choices.getAdapter().getItem(1)).getValue());
        choices.setSelection(1);
        ProgramStart.idle();
        screen.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        assertTrue(screen.isFinishing());

        try (Cursor c = MainController.getInstance().getDatabase().rawQuery(
                "select FIELDVALUE from GISAttributes where TGTENTITYID=? and FIELDNAME=?", new String[] {String.valueOf(id), "Material"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Concrete", c.getString(0));
        }
        // An empty cache is scanned again, so the other case reads its own project's repository.
        assertTrue(gfs.delete());
        GisFeatureSets.loadFeatureSets(ProgramStart.main, true);
    }

    /**
     * A table file of the desktop program (.gis) beside the project is made into a repository;
     * its date field keeps the stored time (seconds since 1970) and the attribute screen shows
     * that day.
     */
    @Test
    public void dateOfATableFileIsShownAsItsDay() throws Exception {
        GisJobSetup.newProject("GisDate");
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        File gis = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(gis.isDirectory() || gis.mkdirs());
        java.nio.ByteBuffer file = java.nio.ByteBuffer.allocate(128).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        file.put((byte) ':').put((byte) 1).put((byte) 0).putShort((short) 0);
        file.putInt(3).put("FCP".getBytes(StandardCharsets.US_ASCII)).putShort((short) 830);
        file.putShort((short) 1).putShort((short) 0);
        file.putInt(8).put("Manholes".getBytes(StandardCharsets.US_ASCII)).putInt(1);
        file.putInt(4).put("Laid".getBytes(StandardCharsets.US_ASCII)).putInt(5);
        // code, -, editable, -, the time (2021-03-07 12:00 UTC), three more, then the date flag
        file.putInt(0).putInt(0).putInt(1).putInt(0).putInt(1615118400).putInt(0).putInt(0).putInt(0).putInt(2);
        Files.write(new File(gis, "Dates.gis").toPath(), java.util.Arrays.copyOf(file.array(), file.position()));
        GisFeatureSets.loadFeatureSets(ProgramStart.main, true);
        ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename = "Dates.gis";
        SurveyPoint point = new SurveyPoint();
        point.setPointName("G3");
        PointLayer.getInstance().addPoint(point, false, true);

        int[] repo = new int[1];
        assertEquals(3, EnterGISAttributesActivity.resolveRepository(ProgramStart.main, ShapeType.Point, repo));
        EnterGISAttributesActivity.AttributesOptions options = new EnterGISAttributesActivity.AttributesOptions();
        options.entityType = ShapeType.Point;
        options.repoIndex = repo[0];
        options.entityId = PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "G3");
        options.entityName = "G3";
        GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec", options);
        Activity screen = ProgramStart.start(new Intent(ProgramStart.main, EnterGISAttributesActivity.class));
        ProgramStart.waitFor(() -> false, 600);
        assertEquals("2021/03/07", GisJobSetup.firstEditText(screen.getWindow().getDecorView()).getText().toString());
        // An empty cache is scanned again, so the other cases read their own project's repository.
        assertTrue(new File(gis, "Dates.gis").delete() && new File(gis, "Dates.gfs.xml").delete());
        GisFeatureSets.loadFeatureSets(ProgramStart.main, true);
    }

    /**
     * The data view's point editor, GIS data, the attribute screen's photo field: the sketch gets the
     * point's east and north (the point lies 2000 m north of the origin).
     */
    @Test
    public void sketchFromThePointEditorsAttributesKeepsEastAndNorth() throws Exception {
        GisJobSetup.newProject("GisSketch");
        ProjectJobsTest.main = ProgramStart.main;
        Activity edit = CollectedPointEditJobTest.openEditor("G4");
        app.util.SupportUtils.ensureGisAttributesTable(MainController.getInstance().getDatabase());
        File gis = new File(ProjectManager.getInstance().getGisPath());
        assertTrue(gis.isDirectory() || gis.mkdirs());
        String photos = GisJobSetup.REPOSITORY.replace("Roads", "Photos").replace("generic", "photo1");
        Files.write(new File(gis, "Photos.gfs.xml").toPath(), photos.getBytes(StandardCharsets.UTF_8));
        GisFeatureSets.loadFeatureSets(ProgramStart.main, true);
        ProjectManager.getInstance().getFeatureSets(false).activeFeatureSetRepoFilename = "Photos";
        edit.findViewById(R.id.l_gis).performClick();
        Activity screen = ProgramStart.start(ProgramStart.nextTo(edit, EnterGISAttributesActivity.class));
        ProgramStart.waitFor(() -> false, 600);
        // the photo field's image button carries the field (the screen's own buttons carry nothing)
        firstView(screen.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && v.getTag() != null).performClick();
        Activity sketch = ProgramStart.start(ProgramStart.nextTo(screen, com.bratania.photoandsketch.SketchActivity.class));
        sketch.findViewById(R.id.btn_AddArrow).performClick();
        sketch.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();

        String saved = new String(Files.readAllBytes(new File(ProjectManager.getInstance().getPhotosPath(), "G4_1.sketch").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("pointx=\"0.0\"") && saved.contains("pointy=\"2000.0\""));
        assertTrue(new File(gis, "Photos.gfs.xml").delete());
        GisFeatureSets.loadFeatureSets(ProgramStart.main, true);
    }

    private static View firstView(View view, java.util.function.Predicate<View> wanted) {
        if (wanted.test(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstView(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null)
                return found;
        }
        return null;
    }
}
