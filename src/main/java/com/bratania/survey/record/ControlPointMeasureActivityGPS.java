/*
 * Screen shown while a control point is being recorded. It reads the current PointRecordBase
 * strategy from RecordStrategyRegistry and, on each RecordEntry event delivered on the main
 * thread, updates the progress bar, the status text, the coordinate lines and the
 * DrawControlPointView. Both the stop button and finish call stopRecord on that strategy. An entry
 * with id 2 opens RecordPointActivityGPS and closes this screen, and an entry with id 3 shows its
 * name as a toast.
 */
package com.bratania.survey.record;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.OnClick;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SyncPointList;

import events2.RecordEntry;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import text.StringFormat;

public class ControlPointMeasureActivityGPS extends ActivityWithTopDeviceBar {

    /**
     * Only leaves if stopRecord actually stopped the controller. super.finish skips the stop in
     * the overridden finish.
     */
    @OnClick void OnBtnStopClicked() {
        PointRecordBase measureController = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        measureController.stopRecord();
        if (!measureController.isStarted()) {
            super.finish();
        }
    }

    @Override
    public void finish()
    {
        // Every exit through finish stops the recording, including the id 2 hand-off and
        // initContent, while the stop button uses super.finish to avoid a second stop.
        PointRecordBase measureController = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        measureController.stopRecord();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class fields are set before super.onCreate runs.
        layoutResId = R.layout.activity_control_point_measure;
        readOnly = false;
        showPopup = true;
        super.onCreate(savedInstanceState);

        // Clicks from the stop and back buttons are routed to this activity as listener.
        findViewById (R.id.activity_control_point_button_stop).setOnClickListener(this);
        findViewById (R.id.button_back).setOnClickListener(this);
    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordEntry recordEntry) {
        // A null event is ignored.
        if (recordEntry == null) {
            return;
        }
        // An id 3 entry only shows its name as a toast and returns before any view is updated.
        if (recordEntry.getId() == 3) {
            Toast.makeText(this, recordEntry.getName(), Toast.LENGTH_SHORT).show();
            return;
        }

        // The view may be missing from the layout. invalidate schedules a redraw, and that redraw
        // reads the qualified points from the same strategy.
        DrawControlPointView pointsView = (DrawControlPointView) findViewById(R.id.view3d);
        if (pointsView != null){
            pointsView.invalidate();
        }
        // Update progressbar
        PointRecordBase measureController = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        // The progress counts stored epochs against the epochs the record needs.
        double elapsedTime = measureController.getCollectedCount();
        double totalTime = measureController.getRequiredCount();
        // Progress is a percentage, for example 3 of 12 epochs gives 25. A totalTime of zero gives
        // NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        int progress = (int) (elapsedTime / totalTime * 100.0);

        // ProgressBar.setProgress clamps to the bar's range, so an Integer.MAX_VALUE result shows
        // as a full bar.
        ProgressBar pb = (ProgressBar)findViewById(R.id.activity_control_point_measure_progress);
        pb.setProgress(progress);

        // Update info text
        setTextOrButtonText(R.id.activity_control_point_text_state, recordEntry.getName());

        // Coordinates and point name are shown only when the entry carries a record.
        GpsPosData gpsPosData = recordEntry.getRecord();
            if (gpsPosData != null) {
                String pointName = RecordPointSharedData.getInstance().getPointName();
                if (pointName.isEmpty()) {
                    // Fall back to the name of the last stored point
                    SyncPointList syncPointList = PointLayer.getInstance().snapshot();
                    // Lock and unlock use the same tag, and the unlock sits in finally so the list
                    // is released even if the lookup throws. An empty list leaves pointName empty.
                    try {
                        syncPointList.lock("updateLocationToUIGPS");
                        if (syncPointList.size() > 0) {
                            pointName = syncPointList.getPoint(syncPointList.size() - 1).getPointName();
                        }
                    } finally {
                        syncPointList.unlock("updateLocationToUIGPS");
                    }
                }
                // Locale.ENGLISH keeps a decimal point whatever the device locale. X is labelled
                // north and Y east, each converted to display units and shown with three decimals.
                setTextOrButtonText(R.id.activity_control_point_text_info_1, StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%s", getString(R.string.string_display_bar_name), pointName));
                setTextOrButtonText(R.id.activity_control_point_text_info_2, StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%.3f", getString(R.string.project_file_export_define_north), UnitUtils.toDisplayLength(gpsPosData.getPosition().getX())));
                setTextOrButtonText(R.id.activity_control_point_text_info_3, StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%.3f", getString(R.string.project_file_export_define_east), UnitUtils.toDisplayLength(gpsPosData.getPosition().getY())));
                setTextOrButtonText(R.id.activity_control_point_text_info_4, StringFormat.formatWithLocale(Locale.ENGLISH, "%s:%.3f", getString(R.string.string_display_bar_height), UnitUtils.toDisplayLength(gpsPosData.getPosition().getH())));
            }

        // Hands over to RecordPointActivityGPS, and the overridden finish stops the recording
        // first.
        if (recordEntry.getId() == 2) {
            Intent intent = new Intent(this, RecordPointActivityGPS.class);
            startActivity(intent);
            finish();
        }
        else if (recordEntry.getId() == 3) {
            // Go back
            finish();
        }
    }
    @Override
    public void onResume(){
        super.onResume(); 
    }
    @Override
    protected void initContent() {
        // Closing here goes through the overridden finish, which also stops the recording.
        finish();
    }
}
