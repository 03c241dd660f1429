/*
 * Computes the plane distance, azimuth, elevation difference, grade and 3D distance from a start
 * point to an end point, each given as north, east and height text fields, and shows the results
 * in a dialog. A point's fields can be typed in, filled from the current GNSS solution, or filled
 * from a point picked in the point library. Library picks go out through pickPointFromLibrary with
 * request codes 1 (start) and 2 (end) and return through onActivityResult. GNSS fills are written
 * at once using indexes 3 and 4, so the two sets of numbers never overlap. The calculation reads
 * only the six fields, so it always uses whatever was last written into them.
 */
package com.bratania.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import app.project.MainController;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.refs.GlobalObjRefsMgr;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import text.StringFormat;
import numeric.MathUtil;

import java.util.Locale;

import static com.bratania.cube.v5.R.id.*;

public class ToolsAzimuthAngleActivity extends GeoBaseActivity {

    /**
     * Reads both points from the fields, takes each difference as end minus start, and shows five
     * results in a modal dialog. It keeps no state, so it can be run again after any field
     * changes.
     */
    private void computeAzimuthResult() {
        // All six fields must hold text, heights included, because the grade and the 3D distance
        // need dz. A single blank field stops the calculation with a toast, and no dialog opens.
        if (readText(editText_N1).isEmpty() == true
                || readText(editText_E1).isEmpty() == true
                || readText(editText_N2).isEmpty() == true
                || readText(editText_E2).isEmpty() == true
                || readText(editText_Z1).isEmpty() == true
                || readText(editText_Z2).isEmpty() == true) {
            showToastResource(R.string.toast_point_not_setting, 0, false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.button_result);
        // dy is the north difference and dx is the east difference, so atan2 below receives east
        // first and north second.
        double dy = UnitUtils.parseUnitInput(readText(editText_N2)) 
        		- UnitUtils.parseUnitInput(readText(editText_N1));
        double dx = UnitUtils.parseUnitInput(readText(editText_E2)) 
        		- UnitUtils.parseUnitInput(readText(editText_E1));
        double dz = UnitUtils.parseUnitInput(readText(editText_Z2)) 
        		- UnitUtils.parseUnitInput(readText(editText_Z1));
        // atan2(east, north) measures the angle from north, turning clockwise. For example, dN=0,
        // dE=10 gives 90 degrees; dN=-10, dE=0 gives 180; dN=0, dE=-10 gives -90.
        double angle = Math.atan2(dx, dy);
        angle = angle * 180.0 / Math.PI;
        // Shifts negative angles into the 0 to 360 range, so the -90 example becomes 270. Two
        // points with the same north and east give atan2(0,0), which is 0.
        if (angle < 0.0D) {
            angle = 360.0D + angle;
        }

        // Holds the same value as dz, read again from the fields. It feeds the elevation
        // difference and grade lines of the result.
        double temp = UnitUtils.parseUnitInput(readText(editText_Z2))
			- UnitUtils.parseUnitInput(readText(editText_Z1));
        // dh3 is the squared plane distance, kept so the 3D distance can be built from it. For
        // example, dN=3 and dE=4 give dh3=25 and dh1=5.
        double dh3 = dy * dy + dx * dx;
        double dh1 = Math.sqrt(dh3);
        // MathUtil.combineSquares receives dz twice plus the squared plane distance, and its
        // result is shown as the 3D distance.
        double dh2 = MathUtil.combineSquares(dz, dz, dh3);

        String tips = getResources().getString(R.string.textview_plane_distance);
        String scheme = getResources().getString(R.string.textview_azimuth);
        String gradient = getResources().getString(R.string.textview_elevation_difference);
        String slope = getResources().getString(R.string.textview_slope_distance);
        String distance3D = getResources().getString(R.string.str_distance3D);

		// Lines are joined with CRLF. Distances pass through toDisplayLength and print with three
		// decimals. The azimuth prints as a degree-minute-second string with 4 as the precision
		// argument. The grade is dz over the plane distance times 100, with two decimals: dz=1 and
		// dh1=5 give 20.00. When both points share north and east, dh1 is 0, and the double
		// division prints Infinity or NaN.
		String result = StringFormat.formatWithLocale(
        		Locale.ENGLISH,
        		"%s %.3f\r\n%s %s\r\n%s %.3f\r\n%s %.2f\r\n%s %.3f\r\n",
                tips,
                UnitUtils.toDisplayLength(dh1),
                scheme,
                AngleConverter.formatAngle(angle, AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 4),
                gradient,
                UnitUtils.toDisplayLength(temp),
                slope,
                (temp / dh1) * 100.0D,
            	distance3D,
            	UnitUtils.toDisplayLength(dh2));

        builder.setMessage(result);
        // OK only closes the dialog; nothing is written back to the fields.
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /// 从GPS获取点坐标
    private void fillPointFromGps(int index) {
        // Copies the current GNSS coordinate into the start fields for index 3 or the end fields
        // for index 4. Any other index still reads the receiver but changes nothing.
        boolean isValid = false;
        CoordHolder glow3D;

        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        // The lock is taken inside try and released in finally with the same trace label. It is
        // therefore freed even if the validity read or the coordinate copy throws. In that case
        // the exception propagates and glow3D is never read.
        try {
            SolutionManager manager = ((SolutionManager) sessionHandle).lockWithTrace("OnButtonGetGPS()");
            isValid = manager.isSolutionValid();
            glow3D = manager.copyXyzCoordinate(null);
        } finally {
            ((SolutionManager) sessionHandle).traceLock.unlockWithTrace("OnButtonGetGPS()");
        }

        // An invalid solution leaves every field untouched and only shows a centered toast.
        if (!isValid) {
            showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
            return;
        }

        double nGlbX = glow3D.getX();
        double nGlbY = glow3D.getY();
        double nGlbH = glow3D.getH();

        // Each value is formatted with three digits by UnitUtils.formatLengthDigits, the same call
        // onActivityResult uses, so GNSS fills and library fills look alike.
        String north = UnitUtils.formatLengthDigits(nGlbX, 3);
        String east = UnitUtils.formatLengthDigits(nGlbY, 3);
        String height = UnitUtils.formatLengthDigits(nGlbH, 3);
        
        if (index == 3) {
            setTextOrButtonText(editText_N1, north);
            setTextOrButtonText(editText_E1, east);
            setTextOrButtonText(editText_Z1, height);
        } else if (index == 4) {
            setTextOrButtonText(editText_N2, north);
            setTextOrButtonText(editText_E2, east);
            setTextOrButtonText(editText_Z2, height);
        }
    }

    /**
     * Opens a point picker in the select-and-return mode; the chosen point comes back in
     * onActivityResult under reqCode.
     */
    private void pickPointFromLibrary(int reqCode) {
        if (AppHelper.isModeAlt()) {
            Intent intent;

            PointSelectMode ePntFlag = PointSelectMode.SelectPtRetENZAndLLH;

            MainController mainController = MainController.getInstance();
            // The project controller is registered with GlobalObjRefsMgr, and only its reference
            // string goes into the intent. The same string is logged if starting the activity
            // throws.
            String strGlobalObjRef = GlobalObjRefsMgr.requireInstance().addWithUuid(mainController);
            try {
                intent = new Intent(this, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", strGlobalObjRef);
                intent.putExtra("PointLibraryFlag", ePntFlag.getCode());
                intent.putExtra("HideSelFromCAD", false);
                intent.putExtra("ExtraParam", "");
                // A reqCode of 0 starts the list without expecting a result; this screen only ever
                // passes 1 or 2.
                if (reqCode != 0) {
                    startActivityForResult(intent, reqCode);
                } else {
                    startActivity(intent);
                }
            } catch (Exception e) {
                ExceptionLogger.logError(e, strGlobalObjRef);
            }

        } else {
            // The legacy picker receives the selection flag through CorrectBundleHelper and is
            // always started for a result.
            Bundle bundleParams = new Bundle();
            Intent intent = new Intent();
            PointSelectMode ePntFlag = PointSelectMode.SelectPtRetENZAndLLH;
            CorrectBundleHelper.putIndexAndExtras(ePntFlag, bundleParams, "PointLibraryFlag", intent, bundleParams);
            intent.setClass(this, Old_PointLibraryActivity.class);
            startActivityForResult(intent, reqCode);

        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // A cancelled pick or a missing intent leaves the fields as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // Only the library request codes are handled here. Any extra missing from the returned
        // intent reads as 0 and is written to the field as 0.
        if (reqCode == 1 || reqCode == 2) {
            double nGlbX = data.getDoubleExtra("dbl_point_north", 0);
            double nGlbY = data.getDoubleExtra("dbl_point_east", 0);
            double nGlbH = data.getDoubleExtra("dbl_point_orthoelev", 0);

            String north = UnitUtils.formatLengthDigits(nGlbX, 3);
            String east = UnitUtils.formatLengthDigits(nGlbY, 3);
            String height = UnitUtils.formatLengthDigits(nGlbH, 3);

            if (reqCode == 1) {
                setTextOrButtonText(editText_N1, north);
                setTextOrButtonText(editText_E1, east);
                setTextOrButtonText(editText_Z1, height);

            } else {
                setTextOrButtonText(editText_N2, north);
                setTextOrButtonText(editText_E2, east);
                setTextOrButtonText(editText_Z2, height);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the exit button: it sets the result to cancelled, then
        // finishes.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The ids come from the static import of R.id. The library buttons pass request codes 1
        // and 2, and the GPS buttons pass indexes 3 and 4.
        switch (v.getId()) {
            case button_jisuan:        // 计算方位角
                computeAzimuthResult();
                break;

            case button_exit:        // 退出计算
                setResult(RESULT_CANCELED);
                finish();
                break;

            case btn_start_from_lib:
                pickPointFromLibrary(1);
                break;

            case btn_end_from_lib:
                pickPointFromLibrary(2);
                break;

            case btn_start_from_gps:
                fillPointFromGps(3);
                break;

            case btn_end_from_gps:
                fillPointFromGps(4);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_fangweijiao_new);

        // Registers the six buttons whose ids onClick dispatches on.
        bindClickListener(button_jisuan);
        bindClickListener(button_exit);
        bindClickListener(btn_start_from_lib);
        bindClickListener(btn_end_from_lib);
        bindClickListener(btn_start_from_gps);
        bindClickListener(btn_end_from_gps);
    }
}
