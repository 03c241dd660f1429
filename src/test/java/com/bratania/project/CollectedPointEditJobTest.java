package com.bratania.project;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.bratania.cube.MenuItemType;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.ProgramStart;
import com.bratania.survey.record.LocationSource;
import app.project.MainController;
import app.survey.db.PointQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editing a collected point, in its own JVM: the program does not start again after it in the same one. */
@RunWith(RobolectricTestRunner.class)
public class CollectedPointEditJobTest {

    @Test
    public void dataViewEditsACollectedPoint() {
        Activity edit = openEditor("JobEditPoint", "G1");
        ((EditText) edit.findViewById(R.id.point_name)).setText("G2");
        edit.findViewById(R.id.btn_l).performClick();
        assertTrue(edit.isFinishing());
        assertTrue(PointQueries.findPointIdByName(MainController.getInstance().getDatabase(), "G2") >= 0);
    }

    /** A new project holding one GPS survey point, its Data-view row picked and Edit pressed: the editor. */
    static Activity openEditor(String project, String pointName) {
        ProjectJobsTest.createProject(project);
        return openEditor(pointName);
    }

    /** Adds a point 2000 m north of the origin, 100 m high, and opens it from the data view's Edit. */
    static Activity openEditor(String pointName) {
        SurveyPoint point = new SurveyPoint();
        point.setPointName(pointName);
        point.setCoordEastingValue(2000.0);
        point.setCoordElevation(100.0);
        point.setPointType(PointType.POINT_TYPE_SURVEY);
        point.setRecordSource(LocationSource.GPS);
        PointLayer.getInstance().addPoint(point, false, true);
        Activity list = ProjectJobsTest.openMenuItem(MenuItemType.MENU_TYPE_PROJECT_DATA_VIEW);
        ListView rows = list.findViewById(R.id.listViewData);
        ProgramStart.waitFor(() -> rows.getAdapter().getCount() == 1, 10_000);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.findViewById(R.id.btn_edit).performClick();
        return ProgramStart.start(ProgramStart.next(list));
    }
}
