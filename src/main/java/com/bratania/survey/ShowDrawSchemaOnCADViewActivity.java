/*
 * View-only display of a drawing layer. onCreate takes its parameters from the global reference
 * manager under "ShowDrawSchemaExtraParams", shows the title and project name, and hands the layer
 * to the draw panel, which attachSensorHub looks up and links to the screen projection. Back and
 * OK close with a canceled or OK result, and finish() first saves the projection's center and
 * scale. Event handlers repaint the panel depending on the device type.
 */
package com.bratania.survey;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.model.CacheFlushEvent;

import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.MapConvertConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectFile;
import com.bratania.project.ProjectManager;
import com.bratania.survey.compass.SimpleCompass;

import app.activity.PreferenceStore;
import device.SurveyDeviceManager;
import events.DelayedEvent;
import text.StringFormat;
import app.survey.buttons.CompassButtonListener;
import app.map.overlay.MeasureTool;
import app.map.overlay.ScreenProjection;
import project.store.PointRecord;
import app.refs.GlobalObjRefsMgr;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Class ShowDrawSchemaOnCADViewActivity.
 */
public class ShowDrawSchemaOnCADViewActivity extends BaseSurveyActivity {

    /** The shared map settings. */
    protected static PreferenceStore sharedConfig;

    /** The default mode. */
    public static final int defaultMode;

    static {
        defaultMode = 0;
    }

    /** The btn back. */
    @BindView(R.id.button_back)
    Button btnBack;

    /** The btn ok. */
    @BindView(R.id.button_ok)
    Button btnOk;

    @BindView(R.id.title)
    TextView tvTitle;

    /** The extra params. */
    private ShowDrawExtraParams extraParams;

    @Override
    public int getViewMode() {
        return 1;
    }

    @Override
    public float getPanelRatio() {
        // The f suffix makes this float division, giving 12.5. Integer division 1250 / 100 would
        // give 12.
        return 1250 / 100f;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setStatusListener(PointRecord pointListener) {

    }

    @Override
    public void onTouchActionChanged(DrawPanelViewBase.TouchAction action) {

    }

    @Override
    public int count(List activeLayers) {
        return 2;
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    /**
     * extraParams must already be set, which onCreate ensures. With a layer, its updateBounds
     * result is returned. Without one, as in the "?" fallback, the box is zeroed and 2 is
     * returned.
     */
    @Override
    public int updateViewBounds(BoundingBox box) {

        DrawPanelViewBase.DrawLayer drawLayer = extraParams.drawSettings;
        if (drawLayer != null) {
            return drawLayer.updateBounds(box);
        } else {
            box.setZero();
            return 2;
        }
    }

    /**
     * On btn back clicked.
     */
    @OnClick
    void OnBtnBackClicked() {

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * On btn ok clicked.
     */
    @OnClick
    void OnBtnOkClicked() {

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public PreferenceStore getNavigationHelper() {

        return sharedConfig;
    }

    /**
     * Center and scale are persisted only when a screen projection is attached. The shared measure
     * tool is then reset before the activity actually finishes, on both the back and the OK path.
     */
    @Override
    public void finish() {
        if (sensorHub != null) {
            MapConvertConfig mapConfig = MapConvertConfig.getInstance();
            mapConfig.setStartCorrection(sensorHub.getCenter());
            mapConfig.setScale(sensorHub.getScale());
            mapConfig.save();
        }
        MeasureTool.getInstance().reset();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {

        // These are assigned before super.onCreate(), so any base setup that reads them sees this
        // screen's prefix, name and layout.
        defaultPrefix = "sdssmc";
        defaultName = "DrawSchemaActivity";
        layoutId = R.layout.activity_showdrawschemaoncadview;

        super.onCreate(bundle);

        GlobalObjRefsMgr refsMgr = GlobalObjRefsMgr.requireInstance();
        // If nothing was stored under the key, a placeholder is used instead. Its title is "?" and
        // it has no draw layer, so updateViewBounds takes its zero-box branch.
        extraParams = (ShowDrawExtraParams) refsMgr.take("ShowDrawSchemaExtraParams");
        if (extraParams == null) {
            extraParams = new ShowDrawExtraParams();
            extraParams.title = "?";
        }
        tvTitle.setText(extraParams.title);

        btnOk.setVisibility(View.VISIBLE);

        ProjectFile prjMgr = ProjectManager.getInstance();
        setTextOrButtonText(R.id.title_project, StringFormat.format("(%s - %s)", prjMgr.getName(), prjMgr.getDataFileName()));
        setFinishOnClick(R.id.button_back);

        setClickListener(R.id.simplecompass, new CompassButtonListener(this));

        initCompass();

        DrawPanelViewBase cadView = drawPanel;
        // NoAction keeps the schema view-only, matching isFeatureEnabled() returning false.
        cadView.setAction(DrawPanelViewBase.TouchAction.NoAction, null);
        // The layer is assigned before invalidate() and zoomAuto(), so both the redraw and the
        // automatic zoom work on the schema layer.
        cadView.drawLayer = extraParams.drawSettings;
        cadView.invalidate();
        cadView.zoomAuto();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DelayedEvent event) {

        super.onEventMainThread(event);
        if (event == null) {
            return;
        }
        SurveyDeviceManager deviceManager = SurveyDeviceManager.getInstance();
        // Delayed events repaint the panel only when the active device is GPS. The cache-flush
        // handler below repaints only for TPS devices.
        if (deviceManager.getDeviceType() == SurveyDeviceType.GPS) {
            drawPanel.invalidate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void applyHeadingDegrees(double angleDegs) {
        SimpleCompass compass = (SimpleCompass) findViewById(R.id.simplecompass);
        androidx.core.content.CompassHeadingRelay.showHeading(angleDegs, drawPanel, sensorHub, compass);
    }

    @Override
    public void onPostSetup() {

        updateMapButtons(new int[]{R.id.btnMapMode});
    }

    @Override
    protected void attachSensorHub(ScreenProjection oldSensorHub) {
        // The panel is looked up here rather than in onCreate. It receives the given projection as
        // its scene and is then told that the project changed.
        drawPanel = (DrawPanelViewBase) findViewById(R.id.view3d);
        drawPanel.scene = oldSensorHub;
        drawPanel.onProjectChanged();
    }

    @Override
    public void setupViews() {

        // the shared settings are created only once
        if (sharedConfig != null) {
            return;
        }
        // sharedConfig is static, so one AlternateMapSettings instance is shared by every instance
        // of this activity for the life of the process. getNavigationHelper returns null until
        // setupViews has run once.
        sharedConfig = new AlternateMapSettings();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CacheFlushEvent event) {
        super.onEventMainThread(event);
        if (event == null) {
            return;
        }

        SurveyDeviceManager deviceManager = SurveyDeviceManager.getInstance();
        if (deviceManager.getDeviceType() == SurveyDeviceType.TPS) {
            drawPanel.invalidate();
        }
    }

    /**
     * Carrier for the title and draw layer handed to this screen through the global reference
     * manager. Both fields start null.
     */
    public static final class ShowDrawExtraParams {
        public String title = null;
        public DrawPanelViewBase.DrawLayer drawSettings = null;

        public ShowDrawExtraParams() {
            super();
        }
    }
}
