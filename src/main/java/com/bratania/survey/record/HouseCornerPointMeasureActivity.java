/*
 * Hosts a house-corner measuring screen driven by the current record strategy: onCreate starts it,
 * finish stops it. RecordEntry events arrive on the main thread and refresh the status text, point
 * name and north/east/height. Event ids then steer the flow: 0 clears the drawing's corner list, 1
 * appends the current position, 2 switches to RecordPointActivityGPS, and 3 shows a toast. Button
 * handlers are attached by the companion view binding.
 */
package com.bratania.survey.record;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.OnClick;
import app.activity.CoordHolder;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SyncPointList;

import events2.RecordEntry;
import text.StringFormat;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HouseCornerPointMeasureActivity extends ActivityWithTopDeviceBar {

    @OnClick
    void OnBtnBack() {
        this.finish();
    }

    @OnClick
    void OnBtnHelp() {
        // Help dialog with a single OK button, handled by HouseCornerDialogListener bound to this
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.head_title_help);
        builder.setIcon(R.drawable.menu_icon_3_pressed);
        String helpString = getString(R.string.activity_house_corner_point_measure_help);
        builder.setMessage(helpString);
        builder.setPositiveButton(
                getString(R.string.button_ok),
                new HouseCornerDialogListener(this));
        builder.show();
    }

    @OnClick
    void OnBtnStop() {
        PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        // Stop is requested, but the screen closes only if the strategy then reports it is no
        // longer started.
        strategy.stopRecord();
        if (!strategy.isStarted()) {
            // super.finish skips this class's finish override, so stopRecord is not called a
            // second time.
            super.finish();
        }
    }

    @Override
    public void finish() {
        // Every exit through finish, including the back button handler, stops recording before the
        // activity closes.
        RecordStrategyRegistry.getInstance2().getCurrentStrategy().stopRecord();
        super.finish();
    }

    @Override
    protected void initContent() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate so they are already set when the base
        // class's onCreate runs.
        this.layoutResId = R.layout.activity_house_corner_point_measure;
        this.readOnly = false;
        this.showPopup = true;
        super.onCreate(savedInstanceState);
        // Recording starts only after the base setup in super.onCreate has run.
        RecordStrategyRegistry.getInstance2().getCurrentStrategy().start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*采点信息更新到窗口中*/
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordEntry entry) {

        if (entry == null) return;
        // Id 3 only shows the entry's name as a short toast and returns, before the view, texts or
        // corner list are touched.
        if (entry.getId() == 3) {
            Toast.makeText(this, entry.getName(), Toast.LENGTH_SHORT).show();
            return;
        }

        // The view with id view3d is cast to DrawHouseCornerPointView; its cornerPoints list is
        // changed further down.
        DrawHouseCornerPointView myview = (DrawHouseCornerPointView) findViewById(R.id.view3d);

        myview.invalidate();
        RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        setTextOrButtonText(R.id.text_state, entry.getName());
        GpsPosData data = entry.getRecord();
        if (data != null) {
            String pointName = RecordPointSharedData.getInstance().getPointName();
            // With no shared name, the last point in a layer snapshot is used. The snapshot is
            // locked, and the unlock in finally runs even if reading fails. An empty layer leaves
            // the name empty.
            if (pointName.isEmpty()) {
                SyncPointList syncPointList = PointLayer.getInstance().snapshot();
                try {
                    syncPointList.lock("updateLocationToUIGPS");
                    if (syncPointList.size() > 0) {
                        pointName = syncPointList.getPoint(syncPointList.size() - 1).getPointName();
                    }
                } finally {
                    syncPointList.unlock("updateLocationToUIGPS");
                }
            }
            // English locale keeps a dot as the decimal separator. North is read from getX and
            // east from getY.
            Locale locale = Locale.ENGLISH;
            setTextOrButtonText(R.id.activity_control_point_text_info_1,
                    StringFormat.formatWithLocale(locale, "%s:%s",
                            this.getString(R.string.string_display_bar_name), pointName));
            setTextOrButtonText(R.id.activity_control_point_text_info_2,
                    StringFormat.formatWithLocale(locale, "%s:%.3f",
                            this.getString(R.string.project_file_export_define_north), data.getPosition().getX()));
            setTextOrButtonText(R.id.activity_control_point_text_info_3,
                    StringFormat.formatWithLocale(locale, "%s:%.3f",
                            this.getString(R.string.project_file_export_define_east), data.getPosition().getY()));
            setTextOrButtonText(R.id.activity_control_point_text_info_4,
                    StringFormat.formatWithLocale(locale, "%s:%.3f",
                            this.getString(R.string.string_display_bar_height), data.getPosition().getH()));

        }

        // An entry with an empty name updates the texts but never reaches the id handling below.
        if (entry.getName().equals("")) return;

        if (entry.getId() == 0) {
            myview.cornerPoints.clear();
        } else if (entry.getId() == 1) {
            if (data != null)
                myview.cornerPoints.add(new CoordHolder(data.getPosition().getY(),
                        data.getPosition().getX(), data.getPosition().getH()));
        } else if (entry.getId() == 2) {
            // The next activity is started before this one finishes; finishing also stops the
            // current strategy.
            startActivity(new Intent(this, RecordPointActivityGPS.class));
            this.finish();
        } else if (entry.getId() == 3) {
            this.finish();
        }
    }
}
