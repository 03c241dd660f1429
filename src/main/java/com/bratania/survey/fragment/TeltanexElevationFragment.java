/*
 * Fills the slope elevation record bar from each GNSS fix: projected coordinates, the slope stake
 * name, design height and cut or fill, error estimates, speed, geodetic coordinates, epoch time
 * and date, and base distance. The stake is recomputed from the fix's X, Y and H on every
 * showRecord call. rootView being null decides whether a call is stored or applied.
 */
package com.bratania.survey.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gnss.receiver.BaseStation;

import com.geo.roadlib.tagStakeResult;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.GpsPosData;

import survey.teltanex.StakeSlopeStaker;

import angle.AngleConverter;

import app.activity.AppHelper;
import app.gnss2.GnssTime;

import gnss.receiver.ReceiverBase;

import gnss.solution.SolutionManager;

import java.util.Locale;

import text.StringFormat;

/**
 * Record bar for slope elevation teltanex: shows the current fix plus the design height and cut or
 * fill from StakeSlopeStaker. Calls made before the view exists are kept and replayed in
 * onCreateView.
 */
public class TeltanexElevationFragment extends AbstractRecordPointFragment {

    /**
     * Name from a call made before inflation; calls after inflation go straight to the TextView
     * and leave this unchanged.
     */
    String pointName = "";
    /**
     * Latest record received before inflation, replayed by onCreateView, and a null here makes the
     * replay do nothing.
     */
    GpsPosData pendingRecord = null;

    @Override
    public void setPointName(String pt) {
        if (rootView == null) {
            pointName = pt;
            return;
        }

        TextView textView_pointbar_ptname = (TextView) rootView.findViewById(R.id.textView_recordpoint1);

        textView_pointbar_ptname.setText(pt);

    }

    @Override
    public void showRecord(GpsPosData Position) {
        if (rootView == null) {
            pendingRecord = Position;
            return;
        }
        // A null record after inflation leaves all fields as they were.
        if (Position == null)
            return;

        TextView textView_recordpoint2 = (TextView) rootView.findViewById(R.id.textView_recordpoint2);
        // No space separates the bracket from the status mark, e.g. "(8/12)" followed directly by
        // the mark.
        textView_recordpoint2.setText("(" + Position.getTrackedCount() + "/" + Position.getSatelliteCount() + ")" + Position.getStatusMark());
        String templateXY = "%1$.5f";
        TextView textView_recordpoint3 = (TextView) rootView.findViewById(R.id.textView_recordpoint3);
        textView_recordpoint3.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(Position.getPosition().getX())));
        TextView textView_recordpoint4 = (TextView) rootView.findViewById(R.id.textView_recordpoint4);
        textView_recordpoint4.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(Position.getPosition().getY())));
        TextView textView_recordpoint5 = (TextView) rootView.findViewById(R.id.textView_recordpoint5);
        textView_recordpoint5.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(Position.getPosition().getH())));

        // The staker receives raw projected coordinates, and only the shown results are passed
        // through toDisplayLength.
        tagStakeResult res = StakeSlopeStaker.getInstance().stake(Position.getPosition().getX(), Position.getPosition().getY(), Position.getPosition().getH());
        // These three stay "?" when the staker returns null.
        String name = "?";
        String designHgt = "?";
        String detalH = "?";
        if (res != null) {
            name = res.getName();
            designHgt = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(res.getDesignHgt()));
            detalH = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(res.getDetalH()));
        }

        TextView textView_recordpoint6 = (TextView) rootView.findViewById(R.id.textView_recordpoint6);
        textView_recordpoint6.setText(name);
        TextView textView_recordpoint7 = (TextView) rootView.findViewById(R.id.textView_recordpoint7);
        textView_recordpoint7.setText(designHgt);

        TextView textView_Title8 = (TextView) rootView.findViewById(R.id.textView8);
        TextView textView_recordpoint8 = (TextView) rootView.findViewById(R.id.textView_recordpoint8);

        // Cut or fill follows the sign of the formatted text rather than the number: -0.125
        // formats as "-0.125", so the title becomes the cut string and the value shows "0.125". A
        // positive value or "?" keeps the fill title and the text unchanged.
        if (detalH.contains("-")) {
            String newStr = detalH.replace("-", "");
            textView_Title8.setText(AppHelper.getString(R.string.string_display_bar_to_cut));
            textView_recordpoint8.setText(newStr);
        } else {
            textView_Title8.setText(AppHelper.getString(R.string.string_display_bar_to_fill));
            textView_recordpoint8.setText(detalH);
        }

        TextView textView_recordpoint9 = (TextView) rootView.findViewById(R.id.textView_recordpoint9);
        // Vertical then horizontal error, each converted to display units and printed with five
        // decimals.
        textView_recordpoint9.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(Position.getVerticalError())));

        TextView textView_recordpoint10 = (TextView) rootView.findViewById(R.id.textView_recordpoint10);
        textView_recordpoint10.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(Position.getHorizontalError())));

        TextView textView_recordpoint11 = (TextView) rootView.findViewById(R.id.textView_recordpoint11);
        textView_recordpoint11.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", Position.getSpeed()));

        TextView textView_recordpoint12 = (TextView) rootView.findViewById(R.id.textView_recordpoint12);
        textView_recordpoint12.setText(AngleConverter.formatAngle(Position.getEasting(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));

        TextView textView_recordpoint13 = (TextView) rootView.findViewById(R.id.textView_recordpoint13);
        textView_recordpoint13.setText(AngleConverter.formatAngle(Position.getNorthing(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));

        TextView textView_recordpoint14 = (TextView) rootView.findViewById(R.id.textView_recordpoint14);
        textView_recordpoint14.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(Position.getAltitude())));

        GnssTime gpsTime = Position.getRawEpochs();
        TextView textView_recordpoint15 = (TextView) rootView.findViewById(R.id.textView_recordpoint15);
        // Each part is padded to two digits, e.g. 9, 5, 3 give "09:05:03".
        textView_recordpoint15.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%02d:%02d:%02d", gpsTime.getHour(), gpsTime.getMinute(), gpsTime.getSecond()));

        TextView textView_recordpoint16 = (TextView) rootView.findViewById(R.id.textView_recordpoint16);
        textView_recordpoint16.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%d-%02d-%02d", gpsTime.getYear(), gpsTime.getMonth(), gpsTime.getDay()));


        // distance to the base station, shown only in link mode 3
        TextView textView_recordpoint17 = (TextView) rootView.findViewById(R.id.textView_recordpoint17);
        // A null reference station or any config version other than 3 shows the value_none string
        // instead of a distance.
        BaseStation refStation = SolutionManager.getInstance().getReferenceStationLocked();
        if (refStation != null && ReceiverBase.ensureInstance().config.version == 3) {
            textView_recordpoint17.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f", UnitUtils.toDisplayLength(UnitUtils.distance3d(Position.getNorthing(), Position.getEasting(), Position.getAltitude(),
                    refStation.getBaseLatitude(), refStation.getBaseLongitude(), refStation.getBaseAltitude()))));
        } else {
            textView_recordpoint17.setText(R.string.value_none);
        }
    }

    /**
     * Inflates the slope elevation layout unattached, then replays the stored name and record now
     * that rootView is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_recordpoint_teltanex_elevation_control, container, false);
        setPointName(pointName);
        showRecord(pendingRecord);
        return rootView;
    }

}
