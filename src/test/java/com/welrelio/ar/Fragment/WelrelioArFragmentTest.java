package com.welrelio.ar.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.welrelio.ar.JsonObject.ArObject;
import com.welrelio.ar.JsonObject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.StakeoutJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ArTarget;

/**
 * The AR view turns each object's WKT geometry into line targets (WelrelioArFragment.updatepoints):
 * a LineString gives a rising segment at its first vertex, one segment per edge and a falling one at
 * its last vertex; WKT order is longitude, latitude; a geometry that does not parse is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class WelrelioArFragmentTest {

    private static ArObject object(int id, String wkt) {
        ArObject o = new ArObject();
        o.id = id;
        o.geometry = wkt;
        o.drawobject = new DrawObject("", "", "", "", "#00FF00", "linea_tratteggiata");
        return o;
    }

    @After
    public void disconnect() {
        gnss.receiver.DeviceManager.getInstance().disconnect(app.io.DisconnectReason.Programmatic);
        WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_NULL);
    }

    /**
     * From a running point stake-out: the AR mode button (hidden by the first commit) runs
     * TeltanexToolbarListener, which switches to display mode 3 only where ARCore reports support.
     * This host has no ARCore camera: the tap is ignored, the navigation view stays, the AR view stays hidden.
     */
    @Test
    public void arModeTapInARunningStakeoutIsIgnoredWithoutArcore() {
        com.bratania.cube.MainNavigationActivityCube main = StakeoutJobsTest.startWithProjectAndFix();
        SurveyPoint target = new SurveyPoint();
        target.setPointName("T1");
        PointLayer.getInstance().addPoint(target, false, true);
        MainSurveyActivity survey = StakeoutJobsTest.stakeOutTheOnlyPoint(main);
        View arButton = survey.findViewById(R.id.btn_stkout_mode_augreality);
        assertNotEquals(View.VISIBLE, arButton.getVisibility());
        arButton.performClick();
        ProgramStart.idle();
        assertFalse(survey.isArSupported());
        assertEquals(1, survey.getViewMode());
        assertNotEquals(View.VISIBLE, survey.findViewById(R.id.arview).getVisibility());
    }

    @Test
    public void lineStringBecomesVerticalAndEdgeTargetsAndBadWktIsSkipped() {
        WelrelioArFragment fragment = new WelrelioArFragment();
        ArrayList<ArObject> objects = new ArrayList<>();
        objects.add(object(1, "LINESTRING (11.0 46.0, 11.001 46.0, 11.001 46.001)"));
        objects.add(object(2, "LINESTRING (not a line"));
        fragment.updatepoints(objects, 0);

        assertEquals(0, fragment.points.size());
        assertEquals(1, fragment.lines.size());
        List<ArTarget> targets = fragment.lines.get(0).getLines();
        assertEquals(4, targets.size());
        // dashed line in AR mode: base -1.1 m, segments at -3.6 m
        ArTarget first = targets.get(0);
        assertEquals(46.0, first.start.getLatitude(), 0.0);
        assertEquals(11.0, first.start.getLongitude(), 0.0);
        assertEquals(-1.1, first.start.getAltitude(), 1e-6);
        assertEquals(-3.6, first.end.getAltitude(), 1e-6);
        ArTarget edge = targets.get(2);
        assertEquals(3, edge.id);
        assertEquals(11.001, edge.start.getLongitude(), 0.0);
        assertEquals(46.001, edge.end.getLatitude(), 0.0);
        ArTarget last = targets.get(3);
        assertEquals(3, last.id);
        assertEquals(-1.1, last.end.getAltitude(), 1e-6);
        assertEquals("#00FF00", last.color);
    }
}
