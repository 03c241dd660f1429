package com.bratania.project.cubesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.AbbyWalkHeadingEstimator;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_ScrewActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_TopBarFragment;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

import app.survey2.ServiceSettings;
import app.tracking.TrackFilterManager;
import com.bratania.base.custom.EditText_new;

/**
 * The SFS wizard's screw step, in its own JVM. The flavour flag (License.isExpired(), hard-coded off)
 * gates the heading filter TrackFilterManager makes and the screw screen's top bar: the test makes both as
 * the gated branches do, then the screen's own code runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeSpSfsScrewJobTest {

    /**
     * New project, free layout, a name, Continue: the screw screen opens; Add point, Confirm stores the
     * receiver's fix as a point; finalize draws the layout into the project's reportstatus.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w600dp-h960dp")
    public void freeLayoutScrewStepStoresThePointAndWritesTheStatusReport() throws Exception {
        CubeSP_SFS_MainActivity sfs = CubeSpSfsWizardJobTest.openWizard();
        CubeSP_SFS_ScrewActivity screw = openFreeLayoutScrew(sfs, "layout1", new Intent[1]);

        int before = PointLayer.getInstance().snapshot().size();
        screw.findViewById(R.id.btn_cubesp_addpt).performClick();
        ProgramStart.idle();
        screw.findViewById(R.id.button_confirm).performClick();
        ProgramStart.idle();
        assertEquals(before + 1, PointLayer.getInstance().snapshot().size());

        finalizeScrew(screw);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screw).getResultCode());
        assertTrue(new File(ProjectManager.getInstance().getProjectPath(), "reportstatus.png").length() > 0);
    }

    /** The heading filter (TrackFilterManager's gated branch), free layout, a name, Continue: the screw screen it starts (its intent in started[0]) with its gated top bar. */
    static CubeSP_SFS_ScrewActivity openFreeLayoutScrew(CubeSP_SFS_MainActivity sfs, String name, Intent[] started) throws Exception {
        useHeadingFilter();
        CubeSpSfsWizardJobTest.pickAction(sfs, 2);
        ((EditText_new) sfs.findViewById(R.id.editText_ProjectName)).setText(name);
        sfs.findViewById(R.id.button_confirm).performClick();
        assertTrue(ProgramStart.waitFor(() -> (started[0] = ProgramStart.nextTo(sfs, CubeSP_SFS_ScrewActivity.class)) != null, 30_000));
        return openScrew(started[0]);
    }

    /** TrackFilterManager's gated branch: the roof-trolley heading filter, observing the settings. */
    static void useHeadingFilter() throws Exception {
        AbbyWalkHeadingEstimator heading = new AbbyWalkHeadingEstimator();
        set(TrackFilterManager.getInstance(), "filter", heading);
        ServiceSettings.getInstance().addObserver(heading);
    }

    /** The screw screen from its intent, with the top bar initController's gated branch makes. */
    static CubeSP_SFS_ScrewActivity openScrew(Intent intent) throws Exception {
        ActivityController<CubeSP_SFS_ScrewActivity> screen = Robolectric.buildActivity(CubeSP_SFS_ScrewActivity.class, intent).create();
        CubeSP_SFS_ScrewActivity screw = screen.get();
        CubeSP_SFS_TopBarFragment bar = new CubeSP_SFS_TopBarFragment();
        bar.setArguments(new Bundle());
        bar.setCallback(screw);
        set(screw, "topBarFragment", bar);
        screw.getSupportFragmentManager().beginTransaction().add(R.id.gnss_top_bar_container, bar, "TAGGNSSTopBar").commitNow();
        screen.start().postCreate(null).resume().visible();
        ProgramStart.idle();
        assertEquals("FR_SCREW", String.valueOf(screw.getState()));
        return screw;
    }

    /** Taps the header's third tab (finalize). */
    static void finalizeScrew(CubeSP_SFS_ScrewActivity screw) {
        View header = screw.findViewById(R.id.wizardheader_sp_sfs2);
        float x = header.getWidth() * 5 / 6f, y = header.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
