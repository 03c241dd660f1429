package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_DrawPanelView;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.survey.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.activity.AppHelper;
import app.cytero.GpsDemoIo;
import app.files.GeodeticPoint;
import app.files.Point2D;
import com.bratania.device.GpsDeviceType;
import gnss.solution.SolutionManager;

@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsGeorefJobTest {

    static final double LAT = 45.0, LON = -15.0;
    /** Two lines apart: (0,0)-(20,0) and (0,20)-(0,40). */
    static final String DXF = "0\nSECTION\n2\nENTITIES\n"
            + "0\nLINE\n8\nWALLS\n10\n0.0\n20\n0.0\n30\n0.0\n11\n20.0\n21\n0.0\n31\n0.0\n"
            + "0\nLINE\n8\nWALLS\n10\n0.0\n20\n20.0\n30\n0.0\n11\n0.0\n21\n40.0\n31\n0.0\n0\nENDSEC\n0\nEOF\n";

    @After
    public void waitForBackgroundJobs() {
        ProgramStart.waitForBackgroundJobs();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void threePointGeoreference() throws Exception {
        ProgramStart.toMainMenu();
        GpsDemoIo.setPosition(new GeodeticPoint(LAT, LON, 100), true);
        ProgramStart.connectDemoReceiver(GpsDeviceType.BrataniaGenericRTKGNSS);
        File dxf = new File(ProjectManager.getInstance().getInputPath(), "roof.dxf");
        assertTrue(dxf.getParentFile().isDirectory() || dxf.getParentFile().mkdirs());
        Files.write(dxf.toPath(), DXF.getBytes(StandardCharsets.US_ASCII));
        CubeSP_SFS_MainActivity sfs = ProgramStart.start(new Intent(AppHelper.getAppContext(), CubeSP_SFS_MainActivity.class));
        sfs.findViewById(R.id.button_confirm).performClick();
        pickAction(sfs, 0);
        pickAction(sfs, 1);
        ((EditText_new) sfs.findViewById(R.id.editText_ProjectName)).setText("roof1");
        sfs.findViewById(R.id.button_confirm).performClick();
        assertTrue(ProgramStart.waitFor(() -> "FR_IMPORT_SELECT".equals(step(sfs)) && sfs.findViewById(R.id.listview) != null, 30_000));
        ListView files = sfs.findViewById(R.id.listview);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ProgramStart.waitFor(() -> "FR_PREPARE_INTRO_PROLOGUE".equals(step(sfs)), 30_000));

        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        System.out.println("DBG step " + step(sfs));
        sfs.findViewById(R.id.radioButton1).performClick();
        sfs.findViewById(R.id.button_confirm).performClick();
        layout(sfs);
        ProgramStart.idle();
        System.out.println("DBG step " + step(sfs));
        measure(sfs, 0, 0, 0, 0);
        System.out.println("DBG step " + step(sfs));
        measure(sfs, 20, 0, 20, 0);
        System.out.println("DBG step " + step(sfs));
        measure(sfs, 0, 20, 0, 20);
        System.out.println("DBG step " + step(sfs));
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        android.app.AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DBG step " + step(sfs) + " dlg " + org.robolectric.Shadows.shadowOf(end).getMessage());
        com.bratania.cube.CoordinatePointConverter cc = com.bratania.cube.CoordinatePointConverter.getInstance();
        System.out.println("DBG pts " + cc.getPointCount() + " mode " + com.bratania.cube.config.CoordinateConvertConfig.getInstance().getConvertMode());
        for (int i = 0; i < cc.getPointCount(); i++) { com.bratania.cube.ControlPointParams q = new com.bratania.cube.ControlPointParams(); cc.getPoint(i, q); System.out.println("DBG p " + q.getDKnownx() + " " + q.getDKnowny() + " " + q.getDSourceB() + " " + q.getDSourceL() + " res " + q.getDResidualPlane() + " use " + q.getBUsePlane()); }
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("DBG wait " + ProgramStart.waitFor(() -> "FR_PREPARE_EPILOGUE".equals(step(sfs)) && ProjectManager.getInstance().isOpened(), 30_000));
        ProgramStart.waitForBackgroundJobs();
        System.out.println("DBG prj " + ProjectManager.getInstance().getProjectPath() + " " + java.util.Arrays.toString(new File(ProjectManager.getInstance().getProjectPath()).list()));
        System.out.println("DBG settings " + com.bratania.project.CoordinateSystemManager.getInstance().getProjectParameter().getDCentralMeridian());
    }

    /** Taps the drawing at (x, y), confirms, moves the receiver to (east, north) metres from the start and measures. */
    private static void measure(CubeSP_SFS_MainActivity sfs, double x, double y, double east, double north) throws Exception {
        CubeSP_SFS_DrawPanelView panel = visiblePanel(sfs);
        layout(sfs);
        ((View) panel.getParent()).findViewById(R.id.btnZoomAll).performClick();
        ProgramStart.idle();
        layout(sfs);
        Point2D screen = new Point2D();
        panel.getScene().worldToScreen(x, y, screen);
        System.out.println("DBG tap " + screen.xCoord + "," + screen.yCoord + " panel " + panel.getWidth() + "x" + panel.getHeight());
        Thread.sleep(350);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) screen.xCoord, (float) screen.yCoord, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) screen.xCoord, (float) screen.yCoord, 0));
        ProgramStart.idle();
        System.out.println("DBG cache " + app.dxf.shapes.ResultCache.getInstance().resolveSelected() + " btn " + sfs.findViewById(R.id.button_confirm).isEnabled() + " action " + panel.getMode());
        sfs.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        System.out.println("DBG after tap confirm " + step(sfs));
        double mPerDegLat = 111_132.0, mPerDegLon = 111_320.0 * Math.cos(Math.toRadians(LAT));
        GpsDemoIo.setPosition(new GeodeticPoint(LAT + north / mPerDegLat, LON + east / mPerDegLon, 100), false);
        double lat = LAT + north / mPerDegLat, lon = LON + east / mPerDegLon;
        assertTrue(ProgramStart.waitFor(() -> Math.abs(SolutionManager.getInstance().getPositionLocked(null).getLatitude() - lat) < 1e-7
                && Math.abs(SolutionManager.getInstance().getPositionLocked(null).getLongitude() - lon) < 1e-7, 10_000));
        Dialog measure = ShadowDialog.getLatestDialog();
        assertNotNull(measure);
        measure.findViewById(R.id.button_cancel).performClick();
        ProgramStart.idle();
    }

    /**
     * The frame a click's page change asks for: on a device it runs before the messages queued
     * behind its sync barrier (the new page's state message), so the page's views exist then.
     */
    private static void layout(CubeSP_SFS_MainActivity sfs) {
        View decor = sfs.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private static CubeSP_SFS_DrawPanelView visiblePanel(CubeSP_SFS_MainActivity sfs) {
        View root = sfs.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, "", 0);
        CubeSP_SFS_DrawPanelView best = null;
        for (View v : all(root))
            if (v instanceof CubeSP_SFS_DrawPanelView && v.isShown())
                best = (CubeSP_SFS_DrawPanelView) v;
        return best;
    }

    private static java.util.List<View> all(View v) {
        java.util.List<View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(all(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static void pickAction(CubeSP_SFS_MainActivity wizard, int position) {
        ProgramStart.idle();
        GridView actions = wizard.findViewById(R.id.sfs_grid_action);
        actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
        ProgramStart.idle();
    }

    private static String step(CubeSP_SFS_MainActivity wizard) {
        return String.valueOf(wizard.getState());
    }
}
