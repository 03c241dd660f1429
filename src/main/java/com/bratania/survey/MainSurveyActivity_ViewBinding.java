/*
 * Binds MainSurveyActivity's view fields to views in the given source hierarchy and routes the
 * exit button's clicks to onBtnSurverExit. The constructor looks each view up by id, casts it to
 * its field's type and stores it on the target. unbind clears those fields and the listener and
 * may be called only once.
 */
package com.bratania.survey;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;
import com.bratania.disp3d.ModelSurfaceView;
import com.bratania.project.cubesp.widgets.CubeSP_CustomLevelBar;

import binding.ClickListener;
import binding.ViewFinder;

public class MainSurveyActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null marks the binding as released.
     */
    private MainSurveyActivity target;

    /**
     * Kept so unbind can detach the click listener set on it.
     */
    private View exitButtonView;

    public MainSurveyActivity_ViewBinding(final MainSurveyActivity target, View source) {
        this.target = target;

        target.mCardViewExit = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.card_viewexit,
                "field 'mCardViewExit'"), R.id.card_viewexit, "field 'mCardViewExit'",
                CardView.class);
       
        View btnSurverExitView = ViewFinder.findRequiredView(source, R.id.btnSurveyExit,
                "field 'mBtnSurveyExit' and method 'onBtnSurverExit'");
        target.mBtnSurveyExit = ViewFinder.castView(btnSurverExitView, R.id.btnSurveyExit,
                "field 'mBtnSurveyExit'", ImageButton.class);
        exitButtonView = btnSurverExitView;
        // The listener calls onBtnSurverExit on the captured target, so it holds the activity
        // until unbind removes it.
        exitButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnSurverExit();
            }
        });
        
        target.mLevelBar = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.levelBar,
                "field 'mLevelBar'"), R.id.levelBar, "field 'mLevelBar'",
                CubeSP_CustomLevelBar.class);
        
        target.tvPrjName = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tv_prj_name,
                "field 'tvPrjName'"), R.id.tv_prj_name, "field 'tvPrjName'",
                TextView.class);
        
        target.mFrameLayout = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.framelayout,
                "field 'mFrameLayout'"), R.id.framelayout, "field 'mFrameLayout'",
                RelativeLayout.class);

        // Assigned without castView, so this field stays a plain View.
        target.mTopBarContainer = ViewFinder.findRequiredView(source, R.id.gnss_top_bar_container,
                "field 'mTopBarContainer'");

        target.llCompass = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ll_compass,
                "field 'llCompass'"), R.id.ll_compass, "field 'llCompass'",
                LinearLayout.class);

        target.mModelSurfaceView = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.gl3dview,"field 'mModelSurfaceView'"), R.id.gl3dview, "field 'mModelSurfaceView'", ModelSurfaceView.class);

    }

    @Override
    public void unbind() {
        MainSurveyActivity target = this.target;
        // A second unbind throws, since the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields are cleared; the local copy serves the rest of the
        // method.
        this.target = null;

        target.mCardViewExit = null;
        target.mBtnSurveyExit = null;
        target.mLevelBar = null;
        target.tvPrjName = null;
        target.mFrameLayout = null;
        target.mTopBarContainer = null;
        target.llCompass = null;
        target.mModelSurfaceView = null;

        // Detaches the listener so the exit button no longer reaches the activity through it.
        exitButtonView.setOnClickListener(null);
        exitButtonView = null;
    }
}
