package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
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
     * Job 25: after a point is recorded in a GIS project the record screen hands the point to the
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
}
