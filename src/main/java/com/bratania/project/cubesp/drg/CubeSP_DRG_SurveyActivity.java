/*
 * Runs the DRG recording survey screen: on creation it fixes the draw panel, shows a title with
 * the project name and two counts from the project database, switches the work mode, and fills the
 * list with a fixed set of rows. Location updates pass the latest GNSS solution to the work mode
 * manager under a traced lock and then repaint the draw panel. The start and stop buttons only
 * change drgState, and only when the draw panel is the DRG type. Most other base-class hooks are
 * empty or return 0, null or false.
 */
package com.bratania.project.cubesp.drg;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.PtLabelMode;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.survey.BaseSurveyActivity;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;

import app.project.MainController;
import app.files.SqliteHelper;
import device.SurveyDeviceManager;
import events.DelayedEvent;
import events.DisposableStub;
import app.map.overlay.ScreenProjection;
import app.activity.PreferenceStore;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import project.store.PointRecord;
import app.survey.db.PointQueries;
import app.survey.db.TeltanexTable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Survey screen for DRG recording. It shows a draw panel, a title with teltanex and input-point
 * counts, a list, and start/stop buttons that set drgState.
 */
public class CubeSP_DRG_SurveyActivity extends BaseSurveyActivity {
    // 1 = recording started, 2 = recording stopped
    int drgState = 2;

    @BindView(R.id.btnStartDRG)
    Button mBtnStartDRG;

    @BindView(R.id.btnStopDRG)
    Button mBtnStopDRG;

    @BindView(R.id.tv_preview_title)
    protected TextView mTV_previewTitle;

    @BindView(R.id.listview)
    protected ListView mListView;
    
    @OnClick
    public void OnButtonBack() {
        finish();
    }
    
    @OnClick
    public synchronized void OnStartDRG() {
        if (drawPanel instanceof CubeSP_DRG_DrawPanelView) {
            drgState = 1;
        }
    }

    @OnClick
    public synchronized void OnStopDRG() {
        if (drawPanel instanceof CubeSP_DRG_DrawPanelView) {
            // A second stop while already stopped changes nothing.
            if (drgState != 2) {
                drgState = 2;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstances) {
        // Set before super.onCreate so the base class sees this layout and name during its own
        // setup.
        this.layoutId = R.layout.cubesp_drg_mainactivity;
        this.defaultName = "aaa";
        super.onCreate(savedInstances);
        getDrawPanel().setAction(DrawPanelViewBase.TouchAction.NoAction, null);
        getDrawPanel().zoomAll();
        // Point labels are switched off globally through the shared display config, not only for
        // this screen.
        DisplayConfig.getInstance().setPtLabelMode(PtLabelMode.PTLABEL_SHOWNOTHING);

        SqliteHelper database = MainController.getInstance().getDatabase();
        int teltanexCount = TeltanexTable.countStakeouts(database);
        int pointCount = PointQueries.countPointsByType(database, PointType.POINT_TYPE_INPUT);
        // For a project named "Bay" with 3 stakeouts and 12 input points the title reads "Bay -
        // 3/12".
        this.mTV_previewTitle.setText(String.format("%s - %d/%d", ProjectManager.getInstance()
                .getName(), teltanexCount, pointCount));
        WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_CUBESP_TELTANEX);

        // The list always shows 20 rows, "position 00" through "position 19"; observers are
        // ignored, so the list is never told of changes.
        mListView.setAdapter(new ListAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getCount() {
                return 20;
            }

            @Override
            public Object getItem(int position) {
                return String.format("position %02d", position);
            }

            @Override
            public long getItemId(int position) {
                // All rows share id 0, which fits hasStableIds returning false.
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // New rows get a new TextView and a recycled convertView is reused. Each row shows
                // the item for its position.
                TextView tv;
                if (convertView == null) {
                    tv = new TextView(CubeSP_DRG_SurveyActivity.this.getApplicationContext());
                } else {
                    tv = (TextView) convertView;
                }
                tv.setText((String) getItem(position));
                return tv;
            }

            @Override
            public int getItemViewType(int position) {
                return 1;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        });
    }

    @Override
    protected void attachSensorHub(ScreenProjection screenProjection) {
        // The draw panel comes from the view3d view; the DRG start/stop guards test this object's
        // type.
        drawPanel = (DrawPanelViewBase) findViewById(R.id.view3d);
        drawPanel.setScene(screenProjection);
    }

    @Override
    protected void applyHeadingDegrees(double heading) {

    }

    @Override
    protected void setupViews() {

    }

    @Override
    public int count(List paramList) {
        return 0;
    }

    @Override
    public void refresh() {

    }

    @Override
    public int updateViewBounds(BoundingBox paramBoundingBox) {
        return 0;
    }

    @Override
    protected void handleLocationUpdate() {
        super.handleLocationUpdate();
        try {
            SessionHandle session  = SolutionManager.getSharedInstance();

            try {
                // The traced lock is ended in finally under the same name, so it is released even
                // if forwarding throws.
                SolutionManager solution = ((SolutionManager) session).lockWithTrace("HandleLocationUpdate");
                // Solution data goes to the work mode only for a GPS device with a sensor hub
                // present.
                if( SurveyDeviceManager.getInstance().getDeviceType()== SurveyDeviceType.GPS &&
                        sensorHub != null)
                    WorkModeManager.getInstance().onDataReceived( sensorHub, solution );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ((SolutionManager) session).traceLock.end("HandleLocationUpdate");
            }

            // The repaint happens even when forwarding failed, since that exception is caught
            // above.
            DrawPanelViewBase drawPanelView = drawPanel;
            if (drawPanelView != null) {
                drawPanelView.onGpsUpdate();
                drawPanel.invalidate();
            }
        } catch (Exception e) {
            // Any failure here is printed and swallowed, so a location update never throws out of
            // this method.
            e.printStackTrace();
        }
    }

    @Override
    public void setStatusListener(PointRecord point) {

    }

    @Override
    public PreferenceStore getNavigationHelper() {
        return null;
    }
    
    @Override 
    public void onPostSetup() {
        
    }
    
    @Override 
    public float getPanelRatio() {
        return 0.0f;
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public void onDestroy() { 
        super.onDestroy();
    }
    
    /**
     * Re-declared with the main-thread subscription so the event bus delivers these events to this
     * class, which then defers to the base handling.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread( DelayedEvent event )
    {
        super.onEventMainThread(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread( DisposableStub stub )
    {
        super.onEventMainThread(stub);
    }
}
