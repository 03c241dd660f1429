/*
 * Shows each GNSS fix in the survey record bar: satellite status, projected coordinates, error
 * estimates, speed, planar distance to the last stored point, geodetic coordinates, epoch time and
 * date, base distance and network-conversion values. setPointName and showRecord only store their
 * arguments while rootView is null, and onCreateView replays both after inflation, so callers need
 * not wait for the view. Every showRecord call looks up its TextViews again and reads shared
 * singletons for the point layer, reference station, receiver config and coordinate system.
 */
package com.bratania.survey.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gnss.receiver.BaseStation;

import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointLayer;
import com.bratania.base.UnitUtils;
import com.bratania.survey.record.GpsPosData;

import angle.AngleConverter;

import app.gnss2.GnssTime;

import gnss.receiver.ReceiverBase;

import gnss.solution.SolutionManager;

import java.util.Locale;

import text.StringFormat;

public class SurveyRecordPointFragment extends AbstractRecordPointFragment {

    /**
     * Holds a name only from a call made before inflation; later calls write the TextView and
     * leave this field unchanged.
     */
    private String pointName = "";
    /**
     * Latest record passed while rootView was null; onCreateView replays it, and a null here makes
     * that replay do nothing.
     */
    private GpsPosData pendingRecord = null;

    @Override
    public void setPointName(String pt) {
        if (null == rootView) {
            pointName = pt;
            return;
        }

        TextView textView_pointbar_ptname = (TextView) rootView.findViewById(R.id.textView_recordpoint1);

        textView_pointbar_ptname.setText(pt);
    }

    @Override
    public void showRecord(GpsPosData position) {
        // Before inflation only the most recent record is kept, since each call overwrites the
        // previous one.
        if (null == rootView) {
            pendingRecord = position;
            return;
        }

        // A null record after inflation leaves every field showing its previous value.
        if (null == position)
            return;

        TextView textView_recordpoint2 = (TextView) rootView.findViewById(R.id.textView_recordpoint2);

        // Tracked over total satellites, then the status mark, e.g. 8 of 12 gives "(8/12) "
        // followed by the mark.
        textView_recordpoint2.setText("(" + position.getTrackedCount() + "/" + position.getSatelliteCount() + ") " + position.getStatusMark());

        // Values are converted to display units and then printed with five decimals, and
        // Locale.ENGLISH keeps a point as the decimal separator.
        String templateXY = "%1$.5f";
        TextView textView_recordpoint3 = (TextView) rootView.findViewById(R.id.textView_recordpoint3);
        textView_recordpoint3.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(position.getPosition().getX())));
        TextView textView_recordpoint4 = (TextView) rootView.findViewById(R.id.textView_recordpoint4);
        textView_recordpoint4.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(position.getPosition().getY())));
        TextView textView_recordpoint5 = (TextView) rootView.findViewById(R.id.textView_recordpoint5);
        textView_recordpoint5.setText(StringFormat.formatWithLocale(Locale.ENGLISH, templateXY, UnitUtils.toDisplayLength(position.getPosition().getH())));

        TextView textView_vStdDev = (TextView) rootView.findViewById(R.id.textView_recordpoint6);
        textView_vStdDev.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(position.getVerticalError())));

        TextView textView_hStdDev = (TextView) rootView.findViewById(R.id.textView_recordpoint7);
        textView_hStdDev.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(position.getHorizontalError())));

        TextView textView_speed = (TextView) rootView.findViewById(R.id.textView_recordpoint8);
        textView_speed.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", position.getSpeed()));

        //planarDistance
        TextView textView_planarDistance = (TextView) rootView.findViewById(R.id.textView_recordpoint9);
        // Stays "?" when the point layer is empty or its last entry is null.
        String planarDistanceValue= "?";
        // The snapshot stays locked while size and last point are read, so both see the same list,
        // and the finally block releases the lock even if a read or format throws.
        var syncList = PointLayer.getInstance().snapshot();
        try {
            syncList.lock("updateUI");
            if (syncList.size()>0){
                var pointLast=syncList.getPoint(syncList.size()-1);
                if (pointLast!=null){
                    var thisPoint= position.getPosition();
                    // Horizontal distance from the fix's X and Y to the last point's northing and
                    // easting, converted and printed with four decimals, e.g. 12.34567 shows as
                    // "12.3457".
                    var sv= UnitUtils.planarDistance(thisPoint.getX(),thisPoint.getY(), pointLast.getCoordNorthing(),pointLast.getCoordEasting());
                    planarDistanceValue=StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f", UnitUtils.toDisplayLength(sv));
                }
            }

        } finally {
            syncList.unlock("updateUI");
        }

        textView_planarDistance.setText(planarDistanceValue);

        TextView textView_longitude = (TextView) rootView.findViewById(R.id.textView_recordpoint10);
        textView_longitude.setText(AngleConverter.formatAngle(position.getEasting(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));

        TextView textView_latitude = (TextView) rootView.findViewById(R.id.textView_recordpoint11);
        textView_latitude.setText(AngleConverter.formatAngle(position.getNorthing(), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));

        TextView textView_altitude = (TextView) rootView.findViewById(R.id.textView_recordpoint12);
        textView_altitude.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.5f", UnitUtils.toDisplayLength(position.getAltitude())));

        GnssTime gpsTime = position.getRawEpochs();
        TextView textView_time = (TextView) rootView.findViewById(R.id.textView_recordpoint13);
        // Each field is padded to two digits, e.g. hour 9, minute 5, second 3 give "09:05:03".
        textView_time.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%02d:%02d:%02d", gpsTime.getHour(), gpsTime.getMinute(), gpsTime.getSecond()));

        TextView textView_date = (TextView) rootView.findViewById(R.id.textView_recordpoint14);
        textView_date.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%d-%02d-%02d", gpsTime.getYear(), gpsTime.getMonth(), gpsTime.getDay()));

        // distance to the base station, shown only in link mode 3
        TextView textView_distanceToBase = (TextView) rootView.findViewById(R.id.textView_recordpoint15);

        // Both a reference station and receiver config version 3 are needed, and otherwise the
        // value_none string replaces the distance.
        BaseStation refStation = SolutionManager.getInstance().getReferenceStationLocked();
        if (refStation != null && ReceiverBase.ensureInstance().config.version == 3) {
            textView_distanceToBase.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%1$.4f", UnitUtils.toDisplayLength(UnitUtils.distance3d(position.getNorthing(), position.getEasting(), position.getAltitude(),
                    refStation.getBaseLatitude(), refStation.getBaseLongitude(), refStation.getBaseAltitude()))));
        } else {
            textView_distanceToBase.setText(R.string.value_none);
        }

        // These two fields are written only for the network conversion type, and for any other
        // type onCreateView hides their container so they keep their layout text.
        if (ProjectManager.getInstance().getCoordSystemType() == CoordinateConversionType.unsupported_NetworkCoorinateConversion){
            TextView textView_transformation = (TextView)rootView.findViewById(R.id.textView_recordpoint_transformation);
            textView_transformation.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1fcm", position.getDefaultVerticalError()));
            TextView textView_differential = (TextView)rootView.findViewById(R.id.textView_recordpoint_delayed);
            textView_differential.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2fs", position.getDefaultHorizontalError()));

        }

        TextView textView_hdop = (TextView) rootView.findViewById(R.id.textView_recordpoint_pdop);
        // findViewById returns null when the layout lacks the id, so these two views are optional
        // in the layout.
        if (null != textView_hdop )
            textView_hdop.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", position.getHdop() ));

        TextView textView_gdop = (TextView) rootView.findViewById(R.id.textView_recordpoint_gdop);
        if (null != textView_gdop )
            textView_gdop.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", position.getDataAge() ));

    }

    /**
     * Inflates without attaching to the container, because the fragment host attaches the returned
     * view, hides the network-conversion row unless the project uses that type, and replays the
     * stored name and record.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_recordpoint_survry, container, false);

        CoordinateConversionType convectionType= ProjectManager.getInstance().getCoordSystemType();
        if (convectionType!=CoordinateConversionType.unsupported_NetworkCoorinateConversion)
            rootView.findViewById(R.id.linearLayout_NetConvert).setVisibility(View.GONE);

        // rootView is set by now, so both calls write the views instead of storing again.
        setPointName(pointName);
        showRecord(pendingRecord);
        return rootView;
    }

}
