package com.bratania.survey;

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
import com.bratania.device.GpsDeviceType;
import com.bratania.project.data.PointType;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.project.MainController;
import app.survey.db.PointQueries;
import gnss.solution.SolutionManager;
import menu.ActionItemAdapter;

/**
 * Job 1, record a GNSS point: from the main menu's "Point survey", with the simulated receiver
 * connected, the measure button stores a point at the receiver's position in the project.
 */
@RunWith(RobolectricTestRunner.class)
public class GnssPointRecordJobTest {

    @Test
    public void measureButtonStoresThePointAtTheReceiversPosition() {
        MainNavigationActivityCube main = ProgramStart.toMainMenu();
        ProgramStart.createProject(main, "Gnss");
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);

        main.findViewById(R.id.measure).performClick();
        ProgramStart.idle();
        GridView grid = main.findViewById(R.id.grid);
        ActionItemAdapter items = (ActionItemAdapter) grid.getAdapter();
        int pos = 0;
        while (items.getItemType(pos) != MenuItemType.MENU_TYPE_SURVEY_POINT_SURVEY)
            pos++;
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        Intent started = ProgramStart.next(main);
        assertNotNull("point survey opens no screen", started);
        MainSurveyActivity survey = ProgramStart.start(started);

        // a new project has no point name yet: the measure button asks for one first
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        Intent query = ProgramStart.nextTo(survey, QueryPointNameActivity.class);
        assertNotNull("no point name asked", query);
        QueryPointNameActivity name = ProgramStart.start(query);
        ((EditText) name.findViewById(R.id.editText_name)).setText("P1");
        name.findViewById(R.id.button_ok).performClick();
        ProgramStart.idle();
        shadowOf(survey).receiveResult(query, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        ProgramStart.idle();
        survey.findViewById(R.id.btn_StartMeasure).performClick();
        // the record screen collects the receiver's epochs; OK stores the point
        Intent recordIntent = ProgramStart.nextTo(survey, RecordPointActivityGPS.class);
        RecordPointActivityGPS record = ProgramStart.start(recordIntent);
        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        assertTrue("epochs not collected", ProgramStart.waitFor(() -> strategy.getStatus() == 1, 20_000));
        if (!record.isFinishing())
            record.findViewById(R.id.button_ok).performClick();
        assertTrue("record screen still open", record.isFinishing());
        assertEquals(-1, shadowOf(record).getResultCode());

        // the point row in the project: its name and the receiver's position converted to the
        // project's grid (the demo receiver stands still)
        PointRecord point = PointQueries.loadLastPoint(MainController.getInstance().getDatabase(), PointType.POINT_TYPE_SURVEY);
        assertNotNull("no point stored", point);
        assertEquals("P1", point.name);
        GpsPosData fix = ((SolutionManager) SolutionManager.getInstance()).fillRecordLocked(new GpsPosData(), "test");
        assertEquals(fix.getPosition().getX(), point.localOffset.getDx(), 0.01);
        assertEquals(fix.getPosition().getY(), point.localOffset.getDy(), 0.01);
        // and its epoch row (GPSID -> GPSCoordinate), where the base-station job finds its base
        assertEquals(1, app.survey.db.GpsCoordinateTable.getDistinctBases(MainController.getInstance().getDatabase()).size());
    }
}

