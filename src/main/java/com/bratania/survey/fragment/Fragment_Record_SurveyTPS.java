/*
 * Displays one survey record read from a DataStore: distance, angle, height and RMS values, the
 * target coordinates, the planar distance to the last stored point, and the record's time and
 * date. onCreateView binds the text views with ButterKnife and then replays any record handed to
 * showRecord before the view existed. Later showRecord calls fill the views directly and remember
 * the record for a rebuilt view.
 */
package com.bratania.survey.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.files.Point2D;
import app.files.Point3D;
import app.store.DataStore;
import app.survey.db.TimeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;

public class Fragment_Record_SurveyTPS extends AbstractPointFragment {

    /**
     * Fields are package-private so Fragment_Record_SurveyTPS_ViewBinding, in the same package,
     * can assign and clear them.
     */
    @BindView(R.id.tv_tps_sd_value)
    TextView tvSDValue;

    @BindView(R.id.tv_tps_hd_value)
    TextView tvHDValue;

    @BindView(R.id.tv_tps_ha_value)
    TextView tvHAValue;

    @BindView(R.id.tv_tps_va_value)
    TextView tvVAValue;

    @BindView(R.id.tv_tps_hp_value)
    TextView tvHPValue;

    @BindView(R.id.tv_hrms_value)
    TextView tvHRMSValue;

    @BindView(R.id.tv_vrms_value)
    TextView tvVRMSValue;

    @BindView(R.id.tv_northing_value)
    TextView tvPosNValue;

    @BindView(R.id.tv_easting_value)
    TextView tvPosEValue;

    @BindView(R.id.tv_elev_value)
    TextView tvPosZValue;

    @BindView(R.id.tv_distfromprev2d_value)
    TextView tvDistFromPrev2DValue;

    @BindView(R.id.tv_localtime_value)
    TextView tvLocalTimeValue;

    @BindView(R.id.tv_localdate_value)
    TextView tvLocalDateValue;

    /**
     * Values passed before the view is inflated, and the latest record shown, are stored here and
     * replayed by onCreateView.
     */
    String pendingText ="";
    DataStore pendingRecord = null;

    /**
     * The name is only kept while no view exists; once the view is inflated the call changes
     * nothing.
     */
    @Override
    public void setPointName(String text) {
        if(rootView == null)
            pendingText = text;
    }

    @Override
    public void showRecord(DataStore ds) {
        // Before inflation the record, even a null one, is held for onCreateView to replay.
        if(rootView ==null) {
            pendingRecord = ds;
            return ;
        }

        if( ds ==null)return ;
        // Stored so that a view created again later shows this latest record.
        pendingRecord = ds;

        // A missing key yields NaN, which is handed to the formatter unchanged.
        tvSDValue.setText( UnitUtils.formatLengthDigits( ds.getDouble("dbl.sd.cor",Double.NaN), 4));
        tvHDValue.setText( UnitUtils.formatLengthDigits( ds.getDouble("dbl.hd.scl",Double.NaN),4));
        tvHAValue.setText( UnitUtils.formatAngle( ds.getDouble("dbl.ha",Double.NaN),5));
        tvVAValue.setText( UnitUtils.formatAngle( ds.getDouble("dbl.va",Double.NaN),5));
        tvHPValue.setText( UnitUtils.formatLengthDigits( ds.getDouble("dbl.tgthgt",Double.NaN),3));

        tvHRMSValue.setText( UnitUtils.formatLengthDigits( ds.getDouble("dbl.tgt.hrms",Double.NaN),5));
        tvVRMSValue.setText( UnitUtils.formatLengthDigits( ds.getDouble("dbl.tgt.vrms",Double.NaN),5));

        // Northing comes from yCoord and easting from xCoord, here and in the distance below.
        Point3D tpoint = ds.getTarget(null);
        tvPosNValue.setText( UnitUtils.formatLength(tpoint.yCoord));
        tvPosEValue.setText( UnitUtils.formatLength( tpoint.xCoord));
        tvPosZValue.setText( UnitUtils.formatLength( tpoint.zCoord));

        String szDist ="----";

        // The snapshot is unlocked in finally with the same label it was locked with, so the lock
        // is released even if reading the last point throws.
        SyncPointList surveyPointList = PointLayer.getInstance().snapshot();
        try {
            surveyPointList.lock("updateUI");

            if(surveyPointList.size()>0) {
                try {
                    // Only the most recently stored point is compared; an empty list, a null point
                    // or any error leaves the placeholder "----".
                    SurveyPoint pt = surveyPointList.getPoint(surveyPointList.size() - 1);
                    if (pt != null) {
                        Point2D tgt = ds.getTarget(null);
                        // Both points are passed as northing first, then easting.
                        double dist2D = UnitUtils.planarDistance(tgt.yCoord, tgt.xCoord, pt.getCoordNorthing(), pt.getCoordEasting());
                        szDist = UnitUtils.formatLengthDigits(dist2D, 4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            surveyPointList.unlock("updateUI");
        }

        tvDistFromPrev2DValue.setText(szDist);

        // Long.MIN_VALUE marks a record without a timestamp and blanks both the time and the date
        // labels.
        long tlong =ds.getLong("lng.datetime", Long.MIN_VALUE);
        tvLocalTimeValue.setText( tlong==Long.MIN_VALUE?"":TimeUtil.formatTimeMillis(tlong) );

        tlong =ds.getLong("lng.datetime", Long.MIN_VALUE);
        tvLocalDateValue.setText( tlong==Long.MIN_VALUE?"":TimeUtil.formatDate(tlong) );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before the replay below, otherwise setPointName and showRecord
        // would only store their values again.
        rootView = inflater.inflate(R.layout.activity_recordpoint_survry_tps, container, false);
        // ButterKnife.bind finds Fragment_Record_SurveyTPS_ViewBinding by class name and fills the
        // @BindView fields, so the two class names must stay matched.
        ButterKnife.bind(this, rootView);

        setPointName( pendingText) ;
        showRecord( pendingRecord ) ;

        return rootView;
    }

}
