/*
 * Fills the record labels with satellite counts and status, projected X, Y and H, the station,
 * mileage and offset from LineTeltanex, the vertical and horizontal errors, speed, easting and
 * northing as angles, altitude, epoch time and date, and the 3D distance to a reference station.
 * Views are looked up by id in rootView on each call rather than bound once. A name or record
 * given before inflation is held and applied by onCreateView.
 */
package com.bratania.survey.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.gnss2.GnssTime;
import text.StringFormat;

import gnss.receiver.BaseStation;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;

import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.TeltaNexResult;

import angle.AngleConverter;

import java.util.Locale;

/**
 * Shows one stored GNSS record together with the current line-teltanex result; values that arrive
 * before the view exists are replayed by onCreateView.
 */
public class TeltanexRecordFragment extends AbstractRecordPointFragment {

    /**
     * Holders for the name and record when they arrive before the view is inflated.
     */
    String pendingText ="";
    GpsPosData pendingRecord = null;

    @Override
    public void setPointName(String text) {
        // Before inflation the text is only stored; afterwards it goes straight to the first
        // record label.
        if(rootView == null)
            pendingText = text;
        else {
            TextView tv = (TextView) rootView.findViewById(R.id.textView_recordpoint1);
            tv.setText(text);
        }
    }

    @Override
    public void showRecord(GpsPosData ds) {
        // A record given before inflation, null included, is held for onCreateView to replay.
        if(rootView ==null) {
            pendingRecord = ds;
            return ;
        }

        if( ds ==null)return ;

        // Read on every call, so a change to the configured mileage type shows with the next
        // record.
        MileageType type = SystemConfig.getInstance().getMileageType();

        TextView tv = (TextView) rootView.findViewById(R.id.textView_recordpoint2);
        // Tracked count and satellite count appear in parentheses, followed by the status mark,
        // for example (14/18) then the mark.
        tv.setText("("+ds.getTrackedCount()+ "/" + ds.getSatelliteCount() + ")"+ds.getStatusMark());

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint3);
        // Locale.ENGLISH keeps a dot as the decimal separator on any device locale; for example
        // 12.3456789 becomes 12.34568.
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f",UnitUtils.toDisplayLength( ds.getPosition().getX())));

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint4);
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f",UnitUtils.toDisplayLength( ds.getPosition().getY())));

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint5);
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f",UnitUtils.toDisplayLength( ds.getPosition().getH())));

        String station="?";
        String mileage="?";
        String offset="?";
        // With no stake result, station, mileage and offset all stay "?".
        TeltaNexResult result = LineTeltanex.getInstance().getStakeResult();
        if(result !=null) {
            station = LineTeltanex.getInstance().getStakeResult().getName();

            mileage = type.format(UnitUtils.toDisplayLength( LineTeltanex.getInstance().getStakeResult().getMileage()));

            offset = StringFormat.formatWithLocale(Locale.ENGLISH,"%.3f",UnitUtils.toDisplayLength(LineTeltanex.getInstance().getStakeResult().getOffset()));
        }

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint6);
        tv.setText(station);
        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint7);
        tv.setText(mileage);
        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint8);
        tv.setText(offset);

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint10);
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f",UnitUtils.toDisplayLength( ds.getVerticalError())));

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint11);
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f",UnitUtils.toDisplayLength( ds.getHorizontalError())));

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint12);
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f",ds.getSpeed()));

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint13);
        // Easting and northing go to the angle formatter with the DMS format, not to the length
        // formatter used for X, Y and H.
        tv.setText(AngleConverter.formatAngle(ds.getEasting(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));
        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint14);
        tv.setText(AngleConverter.formatAngle(ds.getNorthing(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));

        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint15);
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f",UnitUtils.toDisplayLength( ds.getAltitude())));

        // Zero padding shows hour 7, minute 5 and second 3 as 07:05:03, and writes month 4 and day
        // 9 as 04 and 09.
        GnssTime iTime = ds.getRawEpochs();
        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint16);
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%02d:%02d:%02d",iTime.getHour(),iTime.getMinute(),iTime.getSecond()));
        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint17);
        tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%d-%02d-%02d",iTime.getYear(),iTime.getMonth(),iTime.getDay()));
        tv = (TextView) rootView.findViewById(R.id.textView_recordpoint18);
        BaseStation referenceStation = SolutionManager.getInstance().getReferenceStationLocked();
        // The distance is shown only when a reference station exists and the receiver config
        // reports version 3; otherwise the label shows the value_none string.
        if (referenceStation != null && ReceiverBase.ensureInstance().config.version == 3)
            tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f",UnitUtils.toDisplayLength(UnitUtils.distance3d(ds.getNorthing(), ds.getEasting(), ds.getAltitude(),
                    referenceStation.getBaseLatitude(), referenceStation.getBaseLongitude(), referenceStation.getBaseAltitude()))));
        else
            tv.setText(R.string.value_none);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No binding library is used here; showRecord finds its views by id each time, so rootView
        // must be set before the replay below.
        rootView = inflater.inflate(R.layout.activity_recordpoint_teltanex_line, container, false);


        setPointName( pendingText) ;
        showRecord( pendingRecord ) ;

        return rootView;
    }


}
