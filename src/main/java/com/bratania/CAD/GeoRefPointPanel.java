/*
 * Provides a two-field keypad for entering the easting and northing of a new geo-reference point,
 * which is passed to the owning image activity as a screen point. The fields can also be filled
 * from a GPS recording, from a point picked on the CAD map, or from the point list. Picks from the
 * point list are checked by validate, so that a survey point is used at most once.
 */
package com.bratania.CAD;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.record.GpsRecordLauncher;
import com.bratania.survey.record.PointRecord;

import miveno.FloatMessage;
import app.files.Point2D;
import survey.keypad.MultiFieldKeypad;
import survey.keypad.ValueCallback;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;

public class GeoRefPointPanel extends MultiFieldKeypad implements NewPointListActivity.PointValidator {
    //////////////////////////////////////////////////////
    // CONSTRUCTOR
    //
    //////////
    public GeoRefPointPanel(final ActivityGeoRefImage activity) {
        super(activity, null);
        this.setFieldCount(2);
        setTitleFromResource(0, R.string.textview_easting);
        setTitleFromResource(1, R.string.textview_northing);
        setTextById(R.id.textViewTitle2, R.string.label_minicad_geo_ref_get_point);
        setTitle(R.string.title_minicad_geo_ref_new_point);

        // values[0] is the easting field and values[1] the northing field, giving Point2D(easting,
        // northing).
        this.setListener2(new ValueCallback() {
            @Override
            public void setValues(double[] values) {
                Point2D pt = new Point2D(values[0], values[1]);
                ActivityGeoRefImage activity = getGeoRefImage();
                activity.addScreenPoint(pt);
            }
        });
    }

    protected ActivityGeoRefImage getGeoRefImage(){
        return (ActivityGeoRefImage)getActivity();
    }

    ///////////////////////////////////////////////////////
    // OVERRIDES
    //
    //////////
    @Override
    public boolean validate(long rowId, SurveyPoint pt) {
        ActivityGeoRefImage activity = getGeoRefImage();
        // When the activity is gone or finishing, the check is skipped and every point is
        // accepted.
        if (activity != null && (!activity.isFinishing())) {
            for (GeoRefPoint refPoint : activity.residuals) {
                PointRecord pointRecord = (PointRecord)refPoint.extra;
                // A point is rejected when any existing geo-reference point carries a point record
                // with the same row id, and a toast explains why.
                if(pointRecord != null && (pointRecord.id == pt.getRowId())){
                    GeoBaseActivity geoActivity = getGeoActivity();
                    if(geoActivity != null){
                        geoActivity.showToastResourceAutoLength(R.string.msg_geo_ref_survey_point_used_already, 0, true, true);
                    }
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    protected FloatMessage inflateLayout(RelativeLayout rootView) {
        inflate2(rootView, R.layout.float_keyboard_extended);
        return this;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnGPS) {
            ActivityGeoRefImage activity = getGeoRefImage();
            // The GPS result is delivered to SurveyRecordCallback, which writes the recorded
            // offsets into the two fields.
            if (activity != null) {
                GpsRecordLauncher recorder = new GpsRecordLauncher(
                        activity,
                        5,
                        new SurveyRecordCallback(this));
                recorder.startRecording();
            }
        } else if (id == R.id.btnListPoints) {
            removeView2();
            GeoBaseActivity geoActivity = getGeoRefImage();
            PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
            MainController ctrl = MainController.getInstance();
            GlobalObjRefsMgr objRefs = GlobalObjRefsMgr.requireInstance();
            // Registers this panel under a fixed key so the point list can call validate. The
            // controller goes under a generated key, which is passed with the intent and also used
            // when logging a failed launch.
            objRefs.put("NewPointListCallBackValidateKey", this);
            final String objRefKey2 = objRefs.addWithUuid(ctrl);
            try {
                Intent data = new Intent(geoActivity, NewPointListActivity.class);
                data.putExtra("GlobalObjRefOfActivePrj", objRefKey2);
                data.putExtra("PointLibraryFlag", selectMode.getCode());
                data.putExtra("HideSelFromCAD", false);
                data.putExtra("ExtraParam", "");
                // Request code 100 identifies the point-list result when it returns to the
                // activity.
                geoActivity.startActivityForResult(data, 100);
            } catch (Exception ex) {
                ExceptionLogger.logError(ex, objRefKey2);
            }
        } else if (id == R.id.btnShowMap) {
            ActivityGeoRefImage activity2 = getGeoRefImage();
            SelectPtOnCADViewActivity.SelectOptions options = new SelectPtOnCADViewActivity.SelectOptions();
            options.hidePtList = true;
            // The picked coordinates come back through PointPickResultCallback, which fills the
            // two fields; the point list is hidden in the picker.
            SelectPtOnCADViewActivity.startWithOptions(activity2, 65532, options, new PointPickResultCallback(this));
        } else {
            super.onClick(v);
        }
    }
}
