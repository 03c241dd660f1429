/*
 * Shows the current project read-only in a draw panel. onCreate sets the layout and default name
 * before the base setup, turns off touch actions, zooms to fit, hides point labels, writes a title
 * with the project name and the stakeout and input-point counts, and switches the work mode.
 * Leaving by either button ends in onDestroy, which closes the current project.
 */
package com.bratania.project.cubesp.sfs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.activity.PreferenceStore;
import app.files.SqliteHelper;
import app.map.overlay.ScreenProjection;
import app.project.MainController;
import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;
import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.PtLabelMode;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import project.store.PointRecord;

import java.util.List;
import java.util.Locale;

/**
 * Preview of the current project in the draw panel. Back returns RESULT_CANCELED and Continue
 * returns RESULT_OK. Most BaseSurveyActivity hooks are stubs: no heading offset, no teltanex mode,
 * zero counts.
 */
public class CubeSP_SFS_ProjectPreview extends BaseSurveyActivity {
    @BindView(R.id.tv_preview_title)
    protected TextView mTV_previewTitle;;

    @OnClick
    public void OnButtonBack()
    {
        // setResult comes before finish so the result is attached when the activity ends.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick
    public void OnButtonContinue()
    {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public float getPanelRatio()
    {
        return 0.0f;
    }

    /**
     * Replaces drawPanel with the view3d view and gives it the supplied projection.
     */
    @Override
    protected void attachSensorHub(ScreenProjection screenProjection)
    {
        drawPanel = findViewById(R.id.view3d);
        drawPanel.setScene(screenProjection);
    }

    @Override
    public boolean isFeatureEnabled()
    {
        return false;
    }

    @Override
    public int count(List points) {
        return 0;
    }

    @Override
    public void setStatusListener(PointRecord point) {
    }

    @Override
    public int updateViewBounds(BoundingBox boundingBox) {
        return 0;
    }

    /**
     * Returns null, so callers receive no store.
     */
    @Override
    public PreferenceStore getNavigationHelper()
    {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void applyHeadingDegrees(double headingDegree) {
    }

    @Override
    public void onPostSetup()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both are assigned before super.onCreate, so anything the base class reads from them
        // there sees these values.
        layoutId = R.layout.cubesp_sfs_activity_project_preview;
        defaultName = "aaa";

        super.onCreate(savedInstanceState);

        getDrawPanel().setAction(DrawPanelViewBase.TouchAction.NoAction, null);

        getDrawPanel().zoomAll();

        // The label mode is written to the shared DisplayConfig and is not restored by this class.
        DisplayConfig.getInstance().setPtLabelMode(PtLabelMode.PTLABEL_SHOWNOTHING);

        SqliteHelper sqliteHelper = MainController.getInstance().getDatabase();

        int totalstakeouts = TeltanexTable.countStakeouts(sqliteHelper);
        int totalpoints = PointQueries.countPointsByType(sqliteHelper, PointType.POINT_TYPE_INPUT);

        // Locale.ENGLISH keeps the digits ASCII. For example, title Preview, name Site1, 3
        // stakeouts and 40 points give "Preview:\n[Site1] - 3/40".
        mTV_previewTitle.setText(String.format(Locale.ENGLISH,
                "%s:\n[%s] - %d/%d",
                        this.getString(R.string.cubesp_sfs_prjpreview_title),
                        ProjectManager.getInstance().getName(),
                        totalstakeouts,
                        totalpoints
                        )
                );

        WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_CUBESP_TELTANEX);
    }


    @Override
    public void onDestroy() {
        // Runs on every destroy, including after Continue, so the project is closed on that path
        // as well.
        super.onDestroy();

        ProjectManager.getInstance().closeProject();
    }
}
