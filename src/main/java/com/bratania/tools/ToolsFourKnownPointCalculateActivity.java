/*
 * Finds where the line through known points 1 and 2 crosses the line through known points 3 and 4.
 * The result gets the mean height of points 2 and 4 and, after the user confirms, is stored under
 * a new name in the project database. Each of the four points is typed in or filled from the GNSS
 * solution or the point library, and the same number 1 to 4 serves as the GNSS index and as the
 * library request code. onClick validates the name and the coordinates, solves the intersection
 * into the intersectionNorth and intersectionEast out-arrays, and sets calculatedHeight.
 * saveCalculatedPoint reads those three fields, so they must hold a finished calculation before it
 * is called.
 */
package com.bratania.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.IntentExtras;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.RecordPointSharedData;
import app.project.MainController;
import app.activity.CoordHolder;
import app.activity.AppHelper;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.SqliteHelper;
import app.refs.GlobalObjRefsMgr;
import app.survey.db.PointImport;
import app.survey.db.PointQueries;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import geodesy2.SettingsStore;
import util.CoordOriginWriter;
import text.StringFormat;

import java.util.Locale;

import static com.bratania.cube.v5.R.id.*;

public class ToolsFourKnownPointCalculateActivity extends GeoBaseActivity {

    /**
     * Replaced on every save; it holds the last record written or attempted.
     */
    private PointRecord surveyRecord = null;

    /**
     * These one-element arrays serve as out-parameters for UnitUtils.solveIntersection, with index
     * 0 holding the result after a true return. They are package-private, and the static
     * saveCalculatedPoint reads them through the activity reference.
     */
    double[] intersectionNorth = new double[1];
    double[] intersectionEast = new double[1];
    /**
     * The mean of the heights of points 2 and 4, set in onClick just before the confirmation
     * dialog is built.
     */
    private double calculatedHeight;

    // 保存点
    static void saveCalculatedPoint(ToolsFourKnownPointCalculateActivity activity, String newPtName) {
        // The method is static, so the activity is passed in explicitly. It builds a
        // local-coordinate record from the activity's intersection and height, derives latitude,
        // longitude and altitude, and inserts the record. It then finishes the activity whether or
        // not the insert succeeded.
        long rowid;

        //连接数据库
        SqliteHelper dbHelper = MainController.getInstance().getDatabase();
        // A fresh record is created each time, so a second save never carries values over from the
        // first.
        activity.surveyRecord = new PointRecord();

        // North goes to dx, east to dy and height to dh, which is the order in which
        // convertXyhToBlh receives them below.
        activity.surveyRecord.localOffset.setDx(activity.intersectionNorth[0]);
        activity.surveyRecord.localOffset.setDy(activity.intersectionEast[0]);
        activity.surveyRecord.localOffset.setDh(activity.calculatedHeight);

        activity.surveyRecord.coordinateType = LocationSource.Local;
        activity.surveyRecord.pointType = PointType.POINT_TYPE_CALCULATE;
        /// 名称
        activity.surveyRecord.name = newPtName;
        // Every point saved here gets the fixed code "4Pt" along with the POINT_TYPE_CALCULATE
        // type set above.
        activity.surveyRecord.code = "4Pt";
        activity.surveyRecord.codeMode = FeatureCodeType.Unknown;

        // 计算经纬度
        SettingsStore curProjSettings = new SettingsStore();
        // The BLH holder comes from a pool and is recycled right after its three values are copied
        // into the record. It must not be read after recycle.
        PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(activity.surveyRecord.localOffset.getDx(), activity.surveyRecord.localOffset.getDy(), activity.surveyRecord.localOffset.getDh(), blh, curProjSettings);
        activity.surveyRecord.latitude = blh.getLatitude();
        activity.surveyRecord.longitude = blh.getLongitude();
        activity.surveyRecord.altitude = blh.getAltitude();
        blh.recycle();

        // A negative return from insertRecord counts as failure. On zero or more, the point is
        // added to the point layer, recorded under "*calculated*", and its origin is written with
        // the record id and the returned rowid, after which the screen closes.
        if (PointQueries.insertRecord(dbHelper, activity.surveyRecord) >= 0) {
            PointLayer.getInstance().addPoint(activity.surveyRecord.toProjectPoint(), true, false);

            rowid = PointImport.addRecordedPoint("*calculated*", true, true, activity.surveyRecord);

            CoordOriginWriter.write(dbHelper, 10, activity.surveyRecord.id, rowid);

            activity.finish();
        } else {
            // A failed insert shows a centered toast and still finishes the activity, so the form
            // and its inputs are closed either way.
            activity.showToastResource(R.string.toast_failed_save_to_library, Gravity.CENTER, false);
            activity.finish();
        }
    }

    // 从点库中获取点
    private void pickPointFromLibrary(int reqCode) {
        // In alternate mode, NewPointListActivity opens with the project controller passed as a
        // GlobalObjRefsMgr reference string. A reqCode of 0 would start it without a result, but
        // this screen only passes 1 to 4.
        if (AppHelper.isModeAlt()) {
            Intent intent;

            PointSelectMode ePntFlag = PointSelectMode.SelectPtRetENZAndLLH;

            MainController mainController = MainController.getInstance();
            String strGlobalObjRef = GlobalObjRefsMgr.requireInstance().addWithUuid(mainController);
            try {
                intent = new Intent(this, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", strGlobalObjRef);
                intent.putExtra("PointLibraryFlag", ePntFlag.getCode());
                intent.putExtra("HideSelFromCAD", false);
                intent.putExtra("ExtraParam", "");
                if (reqCode != 0) {
                    startActivityForResult(intent, reqCode);
                } else {
                    startActivity(intent);
                }
            } catch (Exception e) {
                ExceptionLogger.logError(e, strGlobalObjRef);
            }

        } else {
            // The legacy picker gets the selection flag code directly as an intent extra and is
            // always started for a result.
            Intent intent = new Intent();
            PointSelectMode ePntFlag = PointSelectMode.SelectPtRetENZAndLLH;
            intent.putExtra("PointLibraryFlag", ePntFlag.getCode());
            intent.setClass(this, Old_PointLibraryActivity.class);
            startActivityForResult(intent, reqCode);
        }
    }

    // 从GPS中获取点坐标
    private void fillPointFromGps(int index) {
        // Fills point 1, 2, 3 or 4 from the current GNSS coordinate. The solution manager is
        // locked only while validity and the coordinate are copied, and the finally block releases
        // it even if either call throws.
        boolean isValid = false;
        CoordHolder glow3D;

        SessionHandle sessionHandle = SolutionManager.getSharedInstance();
        try {
            SolutionManager manager = ((SolutionManager) sessionHandle).lockWithTrace("OnClickGetGPSPoint()");
            isValid = manager.isSolutionValid();
            glow3D = manager.copyXyzCoordinate(null);
        } finally {
            ((SolutionManager) sessionHandle).traceLock.unlockWithTrace("OnClickGetGPSPoint()");
        }

        // Without a valid solution, no field is written.
        if (!isValid) {
            showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
            return;
        }

        double nGlbX = glow3D.getX();
        double nGlbY = glow3D.getY();
        double nGlbH = glow3D.getH();

        // Values are converted with toDisplayLength and printed with three decimals under
        // Locale.ENGLISH, which is the same format onActivityResult uses for library picks.
        String sNorthGps = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(nGlbX));
        String sEastGps = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(nGlbY));
        String sHeightGps = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(nGlbH));
        if (index == 1) {
            setTextOrButtonText(editText_North1, sNorthGps);
            setTextOrButtonText(editText_East1, sEastGps);
            setTextOrButtonText(editText_Height1, sHeightGps);
        } else if (index == 2) {
            setTextOrButtonText(editText_North2, sNorthGps);
            setTextOrButtonText(editText_East2, sEastGps);
            setTextOrButtonText(editText_Height2, sHeightGps);
        } else if (index == 3) {
            setTextOrButtonText(editText_North3, sNorthGps);
            setTextOrButtonText(editText_East3, sEastGps);
            setTextOrButtonText(editText_Height3, sHeightGps);
        } else if (index == 4) {
            setTextOrButtonText(editText_North4, sNorthGps);
            setTextOrButtonText(editText_East4, sEastGps);
            setTextOrButtonText(editText_Height4, sHeightGps);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // A null intent is ignored before the result code is checked, and a result other than
        // RESULT_OK is skipped as well.
        if (data == null) {
            return;
        }

        if (resultCode == RESULT_OK) {
            // Missing extras read as 0 through IntentExtras. The request code set by the button in
            // onClick selects which of the four points receives the values, and codes outside 1 to
            // 4 change nothing.
            double nGlbX = IntentExtras.getDoubleExtra(data, "dbl_point_north", 0);
            double nGlbY = IntentExtras.getDoubleExtra(data, "dbl_point_east", 0);
            double nGlbH = IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0);

            String sNorthLib = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(nGlbX));
            String sEastLib = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(nGlbY));
            String sHeightLib = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(nGlbH));

            if (reqCode == 1) {
                setTextOrButtonText(editText_North1, sNorthLib);
                setTextOrButtonText(editText_East1, sEastLib);
                setTextOrButtonText(editText_Height1, sHeightLib);
            } else if (reqCode == 2) {
                setTextOrButtonText(editText_North2, sNorthLib);
                setTextOrButtonText(editText_East2, sEastLib);
                setTextOrButtonText(editText_Height2, sHeightLib);
            } else if (reqCode == 3) {
                setTextOrButtonText(editText_North3, sNorthLib);
                setTextOrButtonText(editText_East3, sEastLib);
                setTextOrButtonText(editText_Height3, sHeightLib);
            } else if (reqCode == 4) {
                setTextOrButtonText(editText_North4, sNorthLib);
                setTextOrButtonText(editText_East4, sEastLib);
                setTextOrButtonText(editText_Height4, sHeightLib);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case button_ok:        // 计算
                // The name is trimmed before the empty and duplicate checks, so " A1 " is both
                // checked and later saved as "A1".
                String newPtName = readText(editText_NewPtName).trim();
                if (newPtName.isEmpty() == true) {
                    showToastResource(R.string.toast_enternewpointname, 0, false);
                    return;
                }

                SqliteHelper dbHelper = MainController.getInstance().getDatabase();
                // A name that already exists in the point table stops the calculation before any
                // coordinate is parsed.
                if (PointQueries.hasPointNamed(dbHelper, newPtName) == true) {
                    String s = StringFormat.format(getString(R.string.toast_apointwithsamenameexists), newPtName);
                    showToastText(s, false);
                    return;
                }

                // Only north and east are required for each point, and they are checked in order 1
                // to 4, so the toast names the first incomplete point. The height fields are not
                // checked.
                if (readText(editText_North1).isEmpty() == true
                        || readText(editText_East1).isEmpty() == true) {
                    showToastResource(R.string.toast_not_set_the_coordinate_points_a, 0, false);
                    return;
                }

                if (readText(editText_North2).isEmpty() == true
                        || readText(editText_East2).isEmpty() == true) {
                    showToastResource(R.string.toast_not_set_the_coordinate_points_b, 0, false);
                    return;
                }

                if (readText(editText_North3).isEmpty() == true
                        || readText(editText_East3).isEmpty() == true) {
                    showToastResource(R.string.toast_not_set_the_coordinate_points_c, 0, false);
                    return;
                }

                if (readText(editText_North4).isEmpty() == true
                        || readText(editText_East4).isEmpty() == true) {
                    showToastResource(R.string.toast_not_set_the_coordinate_points_d, 0, false);
                    return;
                }

                // Field text is parsed with UnitUtils.parseUnitInput. The first line runs through
                // points 1 and 2, and the second through points 3 and 4.
                double nLine1X = UnitUtils.parseUnitInput(readText(editText_North1));
                double nLine1Y = UnitUtils.parseUnitInput(readText(editText_East1));
                double nLine2X = UnitUtils.parseUnitInput(readText(editText_North2));
                double nLine2Y = UnitUtils.parseUnitInput(readText(editText_East2));
                double nLine3X = UnitUtils.parseUnitInput(readText(editText_North3));
                double nLine3Y = UnitUtils.parseUnitInput(readText(editText_East3));
                double nLine4X = UnitUtils.parseUnitInput(readText(editText_North4));
                double nLine4Y = UnitUtils.parseUnitInput(readText(editText_East4));
                // intersection of line 1-2 with line 3-4
                boolean bRet = UnitUtils.solveIntersection(nLine1X, nLine1Y, nLine2X, nLine2Y, nLine3X, nLine3Y, nLine4X, nLine4Y, intersectionNorth, intersectionEast);
                // On a false return, only a toast is shown; calculatedHeight is not updated and no
                // dialog opens.
                if (!bRet) {
                    showToastResource(R.string.toast_these_two_lines_do_not_intersect, 0, false);
                    return;
                }

                // The height comes from points 2 and 4 only, so heights of 10.0 and 12.0 give
                // 11.0. The heights of points 1 and 3 are read nowhere in this calculation.
                double dHeight1 = UnitUtils.parseUnitInput(readText(editText_Height2));
                double dHeight2 = UnitUtils.parseUnitInput(readText(editText_Height4));
                calculatedHeight = (dHeight1 + dHeight2) * 0.5;

                // The prompt string resource supplies the format, and north, east and height are
                // passed to it in display units.
                String sCalPrompt = StringFormat.formatWithLocale(
                		Locale.ENGLISH,
                		getString(R.string.dialog_message_prompt_cal4pt),
                		UnitUtils.toDisplayLength(intersectionNorth[0]),
                		UnitUtils.toDisplayLength(intersectionEast[0]),
                		UnitUtils.toDisplayLength(calculatedHeight));
                // Saving is left to the OK listener, which receives this activity and the trimmed
                // name; Cancel has its own listener. onClick itself writes nothing to the
                // database.
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.menu_icon_3_pressed) 
						.setTitle(R.string.dialog_prompt) 
						.setMessage(sCalPrompt) 
                        .setPositiveButton(R.string.button_ok,
                                new FourPointConfirmListener(this, newPtName))
                        .setNegativeButton(R.string.button_cancel,
                                new FourPointNoOpListener(this)).show();
                break;

            // Finishes without setting a result code.
            case button_back:        // 退出
                finish();
                break;

            // The library and GNSS buttons share the numbers 1 to 4, which act as the point
            // indexes for both routes and as the request codes that onActivityResult matches.
            case btn_from_lib1:
                pickPointFromLibrary(1);
                break;

            case btn_from_lib2:
                pickPointFromLibrary(2);
                break;

            case btn_from_lib3:
                pickPointFromLibrary(3);
                break;

            case btn_from_lib4:
                pickPointFromLibrary(4);
                break;

            case btn_from_gps1:
                fillPointFromGps(1);
                break;

            case btn_from_gps2:
                fillPointFromGps(2);
                break;

            case btn_from_gps3:
                fillPointFromGps(3);
                break;

            case btn_from_gps4:
                fillPointFromGps(4);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_fourknownpoint_calculate);

        // Clears the shared record-point name lock each time this screen is created.
        RecordPointSharedData.getInstance().setNameLocked(false);

        // Registers every button id that onClick handles, the calculate and back buttons included.
        bindClickListener(button_back);
        bindClickListener(button_ok);
        bindClickListener(btn_from_lib1);
        bindClickListener(btn_from_lib2);
        bindClickListener(btn_from_lib3);
        bindClickListener(btn_from_lib4);
        bindClickListener(btn_from_gps1);
        bindClickListener(btn_from_gps2);
        bindClickListener(btn_from_gps3);
        bindClickListener(btn_from_gps4);
    }
}
