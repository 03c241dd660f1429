/*
 * Fills the point record bar from each GNSS fix: projected coordinates, a stake result with name,
 * distance, cut or fill and north and east offsets, error estimates, speed, geodetic coordinates,
 * epoch time and date, and base distance. The component that computes the stake result is chosen
 * on each call from the ordinal of the current GPS mode, so one fragment serves several work
 * modes. setPointName and showRecord are stored while rootView is null, and onCreateView replays
 * them after inflation.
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
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.TeltanexManager;

import angle.AngleConverter;

import app.activity.AppHelper;
import app.gnss2.GnssTime;
import app.map.overlay.ScreenProjection;
import app.refs.GlobalObjRefsMgr;

import gnss.receiver.ReceiverBase;

import gnss.solution.SolutionManager;

import java.util.Locale;

import teltanex.draw.BasicStakeDrawer;

import text.StringFormat;

/**
 * Record bar for point, line and drawing teltanex. The stake result source follows the current
 * work mode. Calls made before the view exists are kept and replayed in onCreateView.
 */
public class TeltanexPointFragment extends AbstractRecordPointFragment {

    /**
     * Holds a name only from a call made before inflation; later calls write the TextView
     * directly.
     */
    private String pointName = "";
    /**
     * Latest record received before inflation, replayed by onCreateView, and a null here makes the
     * replay do nothing.
     */
    private GpsPosData pendingRecord = null;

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
        // Before inflation each call overwrites the stored record, so only the last one is
        // replayed.
        if (null == rootView) {
            pendingRecord = Position;
            return;
        }
        // A null record after inflation leaves every field showing its previous value.
        if (null == Position)
            return;

        TextView textView_recordpoint2 = (TextView) rootView.findViewById(R.id.textView_recordpoint2);
        // Satellite counts in brackets, then the status mark with no space between them.
        textView_recordpoint2.setText("(" + Position.getTrackedCount() + "/" + Position.getSatelliteCount() + ")" + Position.getStatusMark());
        String templateXY = "%1$.5f";
        TextView textView_recordpoint3 = (TextView) rootView.findViewById(R.id.textView_recordpoint3);
        textView_recordpoint3.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(Position.getPosition().getX())));
        TextView textView_recordpoint4 = (TextView) rootView.findViewById(R.id.textView_recordpoint4);
        textView_recordpoint4.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(Position.getPosition().getY())));
        TextView textView_recordpoint5 = (TextView) rootView.findViewById(R.id.textView_recordpoint5);
        textView_recordpoint5.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(Position.getPosition().getH())));

        ScreenProjection referrntObj = (ScreenProjection) GlobalObjRefsMgr.requireInstance().get("srvsmc");
        tagStakeResult res = null;
        String name = "?";
        // the stake result source depends on the current work mode
        int gpsMode = WorkModeManager.getInstance().getGpsMode().ordinal();
        switch (gpsMode) {
            case 3: {
                // In this branch the name comes from the target point rather than the result, and
                // stays "?" when there is no target even if a result is returned.
                if (TeltanexManager.getInstance().getTargetPoint() != null) {
                    name = TeltanexManager.getInstance().getTargetPoint().getName();
                }
                // setReferenceRecord takes the fix and returns the stake result used for the
                // fields below.
                res = TeltanexManager.getInstance().setReferenceRecord(Position);
                break;
            }
            case 8: {
                // Here and in the next branch the name comes from the result and stays "?" when it
                // is null.
                res = BasicStakeDrawer.getInstance().computeStakeResult(Position);
                if (res != null) {
                    name = res.getName();
                }
                break;
            }
            case 10: {
                res = LineTeltanexMaker.getInstance().setReferenceRecord(Position);
                if (res != null) {
                    name = res.getName();
                }
                break;
            }
            default:
                break;
        }

        String distance= "?";
        String detalN= "?";
        String detalE= "?";
        String detalH= "?";
        // All four stake values are converted to display units and printed with three decimals.
        if (res != null) {
            distance= StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(res.getDistance()));
            detalN= StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(res.getDetalN()));
            detalE= StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(res.getDetalE()));
            detalH= StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(res.getDetalH()));
        }
        TextView textView_recordpoint6 = (TextView) rootView.findViewById(R.id.textView_recordpoint6);
        textView_recordpoint6.setText(name);

        TextView textView_recordpoint7 = (TextView) rootView.findViewById(R.id.textView_recordpoint7);
        textView_recordpoint7.setText(distance);

        TextView textView_Title8 = (TextView) rootView.findViewById(R.id.textView8);
        TextView textView_Detalh = (TextView) rootView.findViewById(R.id.textView_recordpoint8);

        // The sign is read from the formatted text, so "-0.250" shows the cut title with "0.250",
        // while a positive value or "?" shows the fill title with the text unchanged.
        if (detalH.contains("-"))
        {
            String newStr = detalH.replace("-", "");
            textView_Title8.setText(AppHelper.getString(R.string.string_display_bar_to_cut));
            textView_Detalh.setText(newStr);
        }
        else {
            textView_Title8.setText(AppHelper.getString(R.string.string_display_bar_to_fill));
            textView_Detalh.setText(detalH);
        }

        // North and east offsets take rows 9 and 10, so in this layout the error, speed, position
        // and time rows use ids 11 to 19.
        TextView textView_detaln = (TextView) rootView.findViewById(R.id.textView_recordpoint9);
        textView_detaln.setText(detalN);

        TextView textView_detale = (TextView) rootView.findViewById(R.id.textView_recordpoint10);
        textView_detale.setText(detalE);

        TextView textView_vStdDev = (TextView) rootView.findViewById(R.id.textView_recordpoint11);
        textView_vStdDev.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(Position.getVerticalError())));

        TextView textView_hStdDev = (TextView) rootView.findViewById(R.id.textView_recordpoint12);
        textView_hStdDev.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(Position.getHorizontalError())));

        TextView textView_speed = (TextView) rootView.findViewById(R.id.textView_recordpoint13);
        textView_speed.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", Position.getSpeed()));

        TextView textView_longitude = (TextView) rootView.findViewById(R.id.textView_recordpoint14);
        textView_longitude.setText(AngleConverter.formatAngle(Position.getEasting(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));

        TextView textView_latitude = (TextView) rootView.findViewById(R.id.textView_recordpoint15);
        textView_latitude.setText(AngleConverter.formatAngle(Position.getNorthing(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));

        TextView textView_altitude = (TextView) rootView.findViewById(R.id.textView_recordpoint16);
        textView_altitude.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(Position.getAltitude())));

        GnssTime gpsTime = Position.getRawEpochs();
        TextView textView_time = (TextView) rootView.findViewById(R.id.textView_recordpoint17);
        // Each part is padded to two digits, e.g. 9, 5, 3 give "09:05:03".
        textView_time.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%02d:%02d:%02d", gpsTime.getHour(), gpsTime.getMinute(), gpsTime.getSecond()));

        TextView textView_date = (TextView) rootView.findViewById(R.id.textView_recordpoint18);
        textView_date.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%d-%02d-%02d", gpsTime.getYear(), gpsTime.getMonth(), gpsTime.getDay()));

        // distance to the base station, shown only in link mode 3
        TextView textView_distanceToBase = (TextView) rootView.findViewById(R.id.textView_recordpoint19);
        // A null reference station or any config version other than 3 shows the value_none string
        // instead of a distance.
        BaseStation refStation =  SolutionManager.getInstance().getReferenceStationLocked();
        if (refStation != null && ReceiverBase.ensureInstance().config.version == 3) {
            textView_distanceToBase.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f", UnitUtils.toDisplayLength(UnitUtils.distance3d(Position.getNorthing(), Position.getEasting(), Position.getAltitude(),
                    refStation.getBaseLatitude(), refStation.getBaseLongitude(), refStation.getBaseAltitude()))));
        } else {
            textView_distanceToBase.setText(R.string.value_none);
        }
    }

    /**
     * Inflates the point layout unattached, then replays the stored name and record now that
     * rootView is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_recordpoint_teltanex_point, container, false);
        setPointName(pointName);
        showRecord(pendingRecord);
        return rootView;
    }
}
