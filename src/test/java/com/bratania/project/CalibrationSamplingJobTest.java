package com.bratania.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.points_ui.CalibrationOffsetListActivity;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.ralvelix.RalveLixConfig;
import app.refs.GlobalObjRefsMgr;
import gnss.solution.SolutionManager;

/**
 * Calibration sampling, live half: on CubeSP_EditRalveLixSetupActivity's Calibrate intent, Add picks a project point
 * (the point library's answer), the screen samples 30 valid fixes of the demo receiver and lists the
 * point's mean as "<project>(<point>)"; Apply writes the side's point file and returns CALIB (refused
 * while the list is empty).
 * In this build the dual-head correction (CubeSP flavour only) leaves each sample at the screen's
 * starting offset, 0/0/0.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationSamplingJobTest {

    @Test
    public void addSamplesThirtyFixesForThePickedPointAndApplyReturnsTheMean() throws Exception {
        ProgramStart.createProject("Calib");
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        SurveyPoint point = ((SolutionManager) SolutionManager.getInstance()).getSnapshotLocked().toProjectPoint();
        point.setPointName("K1");
        PointLayer.getInstance().addPoint(point, false, false);

        Activity list = ProgramStart.start(new Intent(ProgramStart.main, CalibrationOffsetListActivity.class)
                .putExtra("ENUM_DUALHEADSETUP", RalveLixConfig.MachineSide.values()[1]));
        // Apply with no point yet is refused.
        list.findViewById(R.id.btn_r).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing() && !list.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        list.findViewById(R.id.btn_cr).performClick();
        Intent pick = ProgramStart.next(list);
        GlobalObjRefsMgr.requireInstance().put("PtListAct_IOPtNode", point);
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("lng_point_id", point.getRowId()));
        ListView rows = list.findViewById(R.id.listViewData);
        assertTrue("sampled", ProgramStart.waitFor(() -> rows.getAdapter().getCount() == 2, 90_000));
        assertEquals("Calib(K1)", ((android.widget.TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.point_name_temp)).getText().toString());
        rows.getAdapter().getView(1, null, rows);

        list.findViewById(R.id.btn_r).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(0.0, ((app.files.Point3D) shadowOf(list).getResultIntent().getSerializableExtra("CALIB")).zCoord, 1e-9);
        File file = new File(paths.PathManager.getInstance().getPath(paths.PathKey.Folder_Config), "CubeSP_CalibPointSet_LeftOfMachine.csv");
        assertEquals("0;Calib(K1);0.0;0.0;0.0", new String(Files.readAllBytes(file.toPath())).trim());
    }
}
