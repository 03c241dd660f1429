/*
 * Lets the user pick two survey points, a correct one and an incorrect one, and computes a
 * two-value calibration offset between them. The offset is expressed along the direction of the
 * survey line whose start and end come from the project's survey configuration. The result goes
 * back to the caller as dblCalibDeltaX and dblCalibDeltaY. The order of use is: pick both points,
 * press Calculate, then press OK. Any new pick clears the computed state, so OK never confirms
 * values from an earlier pair.
 */
package com.bratania.cube.config;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.files.GeoMath;
import app.files.Point2D;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.survey2.ObservationStyle;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.PointSelectMode;
import numeric.MathUtil;

public class CubeSP_CalriBexCalibrateActivity extends GeoBaseActivity {

    @BindView(R.id.tv_correctpt_name)
    TextView tvCorrectPtName;
    @BindView(R.id.tv_incorrectpt_name)
    TextView tvIncorrectPtName;

    /**
     * The two points picked from the point list; the offset is the correct point's plane
     * coordinates minus the incorrect point's.
     */
    private SurveyPoint correctPoint = null;
    private SurveyPoint incorrectPoint = null;
    /**
     * True only after OnBtnCalculateClicked has finished with valid inputs; every new selection
     * and every new calculation clears it first.
     */
    private boolean calibrated = false;
    /**
     * Stay NaN until the first successful calculation.
     */
    private double calibDeltaX = Double.NaN;
    private double calibDeltaY = Double.NaN;

    /**
     * pointLabelNum 1 fills the correct point and any other value fills the incorrect one. The
     * project is registered in GlobalObjRefsMgr under a fresh key sent in the intent. The picked
     * point comes back through the same registry under "PtListAct_IOPtNode", not in the result
     * intent.
     */
    private void pickPoint(final int pointLabelNum){
        ActivityResultHandler handler = new ActivityResultHandler() {
            @Override
            public void dispatchResult(int resultCode, Intent data) {
                super.dispatchResult(resultCode, data);
                // The registry entry is taken before the result code is checked; a cancelled pick
                // or a null entry leaves the previous selection and its label unchanged.
                SurveyPoint point = (SurveyPoint) GlobalObjRefsMgr.requireInstance().take("PtListAct_IOPtNode");
                if (resultCode == RESULT_OK && point != null) {
                    if (pointLabelNum == 1) {
                        correctPoint = point;
                        if(correctPoint != null) tvCorrectPtName.setText(point.getPointName());
                        else tvCorrectPtName.setText("-----");
                    } else {
                        incorrectPoint = point;
                        if(incorrectPoint != null) tvIncorrectPtName.setText(point.getPointName());
                        else tvIncorrectPtName.setText("-----");
                    }
                }
            }
        };

        PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
        final MainController project = MainController.getInstance();
        String key = GlobalObjRefsMgr.requireInstance().addWithUuid(project);
        try {
            Intent intent = new Intent(this, NewPointListActivity.class);
            intent.putExtra("GlobalObjRefOfActivePrj", key);
            intent.putExtra("PointLibraryFlag", selectMode.getCode());
            intent.putExtra("HideSelFromCAD", false);
            intent.putExtra("ExtraParam", "");
            // Request code 100; the handler above runs when the point list returns.
            startTrackedActivity(intent, 100, handler);

        } catch (Exception e) {
            // The error is logged together with the registry key that was just added.
            ExceptionLogger.logError(e, key);
        }
    }

    /**
     * Checks only easting and northing, the only coordinates the calculation reads; for example, a
     * point with a NaN easting is rejected.
     */
    private boolean isPointUsable(SurveyPoint pt){
        if(pt == null) return false;
        if(Double.isNaN(pt.getCoordEasting())) return false;
        if(Double.isNaN(pt.getCoordNorthing())) return false;
        return true;
    }

    @OnClick void OnBackClicked(){ OnCancelClicked(); }
    @OnClick void OnBtnCalculateClicked(){
        // Cleared first so that any early return below leaves OK refusing to confirm.
        calibrated = false;
        if(!isPointUsable(correctPoint)) {
            // A missing point and a point without plane coordinates get different messages.
            showToastResource(correctPoint == null ?
                    R.string.cubesp_selectcorrectpt :
                    R.string.cubesp_selectedcorrectptisnotvalid
            , Toast.LENGTH_SHORT, false);
            return;
        }
        if(!isPointUsable(incorrectPoint)) {
            showToastResource(incorrectPoint == null ?
                    R.string.cubesp_selectincorrectpt :
                    R.string.cubesp_selectedincorrectptisnotvalid
            , Toast.LENGTH_SHORT, false);
            return;
        }

        // Offset from the incorrect point to the correct one; for example, correct (105, 203) and
        // incorrect (100, 200) give dE = 5 and dN = 3.
        double points_deltaE = correctPoint.getCoordEasting() - incorrectPoint.getCoordEasting();
        double points_deltaN = correctPoint.getCoordNorthing() - incorrectPoint.getCoordNorthing();

        //Calculate direction versor (uE, uN) of survey line AB
        ObservationStyle cfg = (ObservationStyle)ProjectManager.getInstance().getSurveyConfig(false);
        CoordinateProject coorSys = CoordinateSystemManager.getInstance();
        // Both ends of the line are geographic points from the survey configuration, converted to
        // plane coordinates at height 0.
        Point2D p1 = coorSys.blhToXyz(cfg.startPoint.latitude, cfg.startPoint.longitude, 0, null);
        Point2D p2 = CoordinateSystemManager.getInstance().blhToXyz(cfg.endPoint.latitude, cfg.endPoint.longitude, 0, null);

        double uN = p1.yCoord - p2.yCoord;
        double uE = p2.xCoord - p1.xCoord;
        double modUv = MathUtil.length(uE, uE, uN * uN);

        boolean calculateDirectionVersor = true;
        // A zero length leaves no direction to work with, so the calculation stops with the
        // points-too-close message and calibrated stays false.
        if (modUv == 0) {
            uE = 0.0;
            uN = 0.0;
            calculateDirectionVersor = false;
        } else {
            uE = uE / modUv;
            uN = uN / modUv;
        }

        if(!calculateDirectionVersor) {
            showToastResource(R.string.cubesp_calccalibrfail_abptstooclose, Toast.LENGTH_SHORT, false);
            return;
        }

        // When uE is zero, the azimuth is set to +π/2 or −π/2 by the sign of −uN; for example, uE
        // = 0 and uN = 1 give −π/2. Otherwise it is atan2(−uN, uE); for example, uE = 1 and uN = 0
        // give 0, so cos is 1 and sin is 0.
        double roverToRight_northing_azimuth = Math.PI/2.0;
        if(uE != 0) {
            roverToRight_northing_azimuth = Math.atan2(-uN, uE);
        } else {
            if(-uN < 0.0) roverToRight_northing_azimuth = -Math.PI/2.0;
        }

        double cosAz = Math.cos(roverToRight_northing_azimuth);
        double sinAz = Math.sin(roverToRight_northing_azimuth);

        // GeoMath combines the offset (dE, dN) with the unit direction (cosAz, sinAz) to give the
        // X and Y values that OK returns.
        calibDeltaX = GeoMath.cross(points_deltaE, points_deltaN, cosAz, sinAz);
        calibDeltaY  = GeoMath.mixedProduct(points_deltaE, points_deltaN, cosAz, sinAz);

        calibrated = true;
        showToastResource(R.string.cubesp_calccalibdone_pushoktoconfirm, Toast.LENGTH_SHORT, false);
    }

    @OnClick void OnCancelClicked(){
        setResult(RESULT_CANCELED );
        finish(); }

    /**
     * Sends the values with RESULT_OK; before a successful calculation it only shows a toast and
     * stays open.
     */
    @OnClick void OnOkClicked() {
        if(!calibrated) {
            showToastResource(R.string.cubesp_nocalibrationcalcperformedyet, Toast.LENGTH_SHORT, false);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("dblCalibDeltaX", calibDeltaX);
        intent.putExtra("dblCalibDeltaY", calibDeltaY);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick void OnSelectCorrectPtClicked() { calibrated = false; pickPoint(1); }
    @OnClick void OnSelectIncorrectPtClicked() { calibrated = false; pickPoint(2); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cubesp_singleheadcalibrate);
        // Bound after setContentView, because the annotated views must already exist in the
        // inflated layout.
        ButterKnife.bind(this, getWindow().getDecorView());
    }
}
