/*
 * Computes and stores a new survey point from two known points and the distances from each of them
 * to it. Each known point comes from the point library (request codes 1 and 2), from a GPS record
 * (callback slot 1 or 2), or from typed name and coordinates; the two distances and the given
 * height can be typed or filled in from a Disto measurement (request code 12). Pressing OK runs
 * validateInput, then prepareCalcParams, which solves the shared calcParams, and then shows a
 * confirm dialog whose positive button calls saveCalculation. Saving inserts the new point,
 * inserts any known point that was typed rather than picked, and writes a CalcPtInfo row that
 * records the inputs. The aux id and SurveyPoint fields decide, everywhere in the class, whether a
 * known point is picked (read-only fields) or typed (editable fields).
 */
package com.bratania.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import calc.DistanceIntersectionParams;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.IntentExtras;
import com.bratania.survey.ShowDrawSchemaOnCADViewActivity;
import com.bratania.survey.disto.DistoDriver;
import com.bratania.survey.disto.DistoManager;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.GpsRecordLauncher;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.RecordPointSharedData;
import geodesy2.SettingsStore;
import app.files.SqliteHelper;
import app.files.Point2D;
import app.survey.db.GpsPointRecorder;
import app.survey.db.PointQueries;
import util.CoordOriginWriter;
import naming.NameGenerator;
import overlay.TriangleOverlay;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;
import app.activity.AppHelper;
import app.activity.License;

import java.lang.ref.WeakReference;
import java.util.Locale;

import unnamed.AntennaCodes;

/**
 * 从两已知点（已知坐标）、两个边长，得到另一点的坐标
 */
public class ToolsTwoPointCalculateActivity extends ActivityWithTopDeviceBar {

    /**
     * Record built for the computed point in saveCalculation; its id is written into the
     * CalcPtInfo row.
     */
    private PointRecord calcRecord = null;
    /**
     * Single parameter and result holder shared by validation, solving, preview,
     * refreshFieldStates and saving; each OK or preview run overwrites it.
     */
    private final DistanceIntersectionParams calcParams = new DistanceIntersectionParams();

    /**
     * Names of the two known points, taken from the picked SurveyPoint or from the typed name
     * field during validateInput.
     */
    private String aux1Name;
    private String aux2Name;
    /**
     * Ids of the picked known points; a value below 1 (the field default 0, or -1 when the library
     * result has no id) makes the point count as typed.
     */
    private long aux1PointId;
    private long aux2PointId;
    /**
     * Trimmed name for the computed point, set by validateInput and used by preview, saving and
     * the CalcPtInfo row.
     */
    private String newPointName;
    /**
     * Picked known points; null means the coordinate text fields are the source for that point.
     */
    private SurveyPoint aux1Point;
    private SurveyPoint aux2Point;

    /**
     * 输入验证
     */
    private boolean validateInput() {
        // The new name must be non-empty and must not match an existing point, so saving never
        // creates a duplicate name.
        newPointName = readText(R.id.editText_NewPtName).trim();
        if (newPointName.isEmpty()) {
            showToastResource(R.string.toast_enternewpointname, Toast.LENGTH_SHORT, false);
            return false;
        }
        SqliteHelper db = MainController.getInstance().getDatabase();
        if (PointQueries.hasPointNamed(db, newPointName)) {
            showToastText(StringFormat.format(getString(R.string.toast_apointwithsamenameexists), newPointName), false);
            return false;
        }
        // A point counts as picked only when both its id is at least 1 and its SurveyPoint is
        // set. Otherwise the typed name and coordinate fields are checked. prepareCalcParams and
        // refreshFieldStates use the same test.
        if (aux1PointId < 1L || aux1Point == null) {
            aux1Name = readText(R.id.editText_Aux1Name).trim();
            if (aux1Name.isEmpty()) {
                showToastResource(R.string.toast_enteraux1pointname, Toast.LENGTH_SHORT, false);
                return false;
            }
            // The duplicate check is skipped when the id is -1. With the field default id 0, a
            // typed name that matches a stored point with id 5 is rejected, because 5 differs from
            // 0.
            long foundId1 = PointQueries.findPointIdByName(db, aux1Name);
            if (foundId1 >= 0L && foundId1 != aux1PointId && aux1PointId != -1L) {
                showToastText(StringFormat.format(getString(R.string.toast_apointwithsamenameexists), aux1Name), false);
                return false;
            }
            // Only emptiness is checked here; whether the text parses as a number is checked in
            // prepareCalcParams.
            if (readText(R.id.editText_North1).isEmpty() || readText(R.id.editText_East1).isEmpty() || readText(R.id.editText_Height1).isEmpty()) {
                showToastResource(R.string.toast_not_set_the_coordinate_points_a, Toast.LENGTH_SHORT, false);
                return false;
            }
        } else {
            aux1Name = aux1Point.getPointName();
        }
        if (aux2PointId < 1L || aux2Point == null) {
            aux2Name = readText(R.id.editText_Aux2Name).trim();
            if (aux2Name.isEmpty()) {
                showToastResource(R.string.toast_enteraux2pointname, Toast.LENGTH_SHORT, false);
                return false;
            }
            long foundId2 = PointQueries.findPointIdByName(db, aux2Name);
            if (foundId2 >= 0L && foundId2 != aux2PointId && aux2PointId != -1L) {
                showToastText(StringFormat.format(getString(R.string.toast_apointwithsamenameexists), aux2Name), false);
                return false;
            }
            if (readText(R.id.editText_North2).isEmpty() || readText(R.id.editText_East2).isEmpty() || readText(R.id.editText_Height2).isEmpty()) {
                showToastResource(R.string.toast_not_set_the_coordinate_points_b, Toast.LENGTH_SHORT, false);
                return false;
            }
        } else {
            aux2Name = aux2Point.getPointName();
        }
        // Lengths are only checked for presence here; prepareCalcParams parses them and rejects
        // values below 0.1.
        if (readText(R.id.editText_L1).isEmpty()) {
            showToastResource(R.string.toast_input_length1, Toast.LENGTH_SHORT, false);
            return false;
        }
        if (readText(R.id.editText_L2).isEmpty()) {
            showToastResource(R.string.toast_input_length2, Toast.LENGTH_SHORT, false);
            return false;
        }
        // Mode 1 is the case where no height radio button is checked; for every other mode a
        // height value must parse. An empty field counts as "0.0", so only unparsable text gives
        // NaN and a toast.
        updateHeightSource();
        if (calcParams.heightMode != 1) {
            calcParams.heightValue = UnitUtils.parseUnitInputOr(getEditTextOrDefault(R.id.ed_heightvalfornewpt, "0.0"), Double.NaN);
            if (Double.isNaN(calcParams.heightValue)) {
                showToastResource(R.string.toast_input_finalptheightvalue, Toast.LENGTH_SHORT, false);
                return false;
            }
        } else {
            calcParams.heightValue = 0.0;
        }
        return true;
    }

    /**
     * 启动Disto测量
     */
    private void startDistoMeasure(int index) {
        // Disto measuring needs licence level 4 or higher, and the index must be 1 (length 1), 2
        // (length 2) or 3 (height value).
        if (!License.isVersionAtLeast(4)) {
            return;
        }
        if (index < 1 || index > 3) {
            return;
        }
        DistoManager mgr = DistoManager.getInstance();
        DistoDriver drv = mgr.getDriver();
        // A connected driver is set up under request code 12, the only Disto code onActivityResult
        // handles. Without a connection the manager's setup runs under code 11.
        if (drv != null && drv.isConnected()) {
            drv.startSetup(this, 12, "", index);
        } else {
            mgr.startSetup(this, 11, "", index);
        }
    }

    /**
     * 设置View启用状态
     */
    private void setViewEnabled2(int resId, boolean enabled, boolean focus) {
        // Views missing from the layout are ignored, so the same helper is safe to call with any
        // id.
        View v = findViewById(resId);
        if (v == null) {
            return;
        }
        v.setEnabled(enabled);
        // Any TextView, EditText included since it extends TextView, only gets setEnabled; the
        // focus and click flags and requestFocus apply to other view types, such as the ImageView
        // Disto button.
        if (v instanceof TextView) {
            return;
        }
        v.setFocusable(enabled);
        v.setFocusableInTouchMode(enabled);
        v.setClickable(enabled);
        if (enabled && focus) {
            v.requestFocus();
        }
    }

    /**
     * 更新高度来源模式
     */
    private void updateHeightSource() {
        // Checks A, then B, then the given value, so the first checked button wins. With none of
        // them checked the mode falls back to 1, which is the value the rest of the class tests
        // against.
        if (isRadioButtonChecked(R.id.rb_height_froma)) {
            calcParams.heightMode = 2;
        } else if (isRadioButtonChecked(R.id.rb_height_fromb)) {
            calcParams.heightMode = 3;
        } else if (isRadioButtonChecked(R.id.rb_height_givenvalue)) {
            calcParams.heightMode = 4;
        } else {
            calcParams.heightMode = 1;
        }
    }

    /**
     * 打开点库选点
     */
    private void pickPointFromLibrary(int resultCode) {
        // The request code passed in comes back to onActivityResult, which uses 1 and 2 to fill
        // the first or second known point.
        if (!AppHelper.isModeAlt()) {
            Intent intent = new Intent();
            intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
            intent.setClass(this, Old_PointLibraryActivity.class);
            startActivityForResult(intent, resultCode);
            return;
        }
        PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
        MainController mgr = MainController.getInstance();
        // The active MainController is handed to the list activity through the global reference
        // manager under a fresh key, because an Intent cannot carry the object itself.
        String refKey = GlobalObjRefsMgr.requireInstance().addWithUuid(mgr);
        try {
            Intent intent = new Intent(this, NewPointListActivity.class);
            intent.putExtra("GlobalObjRefOfActivePrj", refKey);
            intent.putExtra("PointLibraryFlag", selectMode.getCode());
            intent.putExtra("HideSelFromCAD", false);
            intent.putExtra("ExtraParam", "");
            // A zero code opens the list without waiting for a result.
            if (resultCode != 0) {
                startActivityForResult(intent, resultCode);
            } else {
                startActivity(intent);
            }
        } catch (Exception e) {
            // Failures while building or starting the intent are logged together with the
            // reference key rather than thrown.
            ExceptionLogger.logError(e, refKey);
        }
    }

    /**
     * 准备计算参数
     */
    private boolean prepareCalcParams() {
        // Results are reset to NaN first so that a failed run leaves no values from an earlier
        // solve.
        calcParams.resultNorth = Double.NaN;
        calcParams.resultEast = Double.NaN;
        calcParams.resultHeight = Double.NaN;
        calcParams.length1 = UnitUtils.parseUnitInputOr(readText(R.id.editText_L1), Double.NaN);
        // Lengths shorter than 0.1 in absolute value are rejected; for example 0.05 fails, as does
        // unparsable text, which becomes NaN.
        if (Double.isNaN(calcParams.length1) || Math.abs(calcParams.length1) < 0.1) {
            showToastResource(R.string.toast_input_length1, Toast.LENGTH_SHORT, false);
            return false;
        }
        calcParams.length2 = UnitUtils.parseUnitInputOr(readText(R.id.editText_L2), Double.NaN);
        if (Double.isNaN(calcParams.length2) || Math.abs(calcParams.length2) < 0.1) {
            showToastResource(R.string.toast_input_length2, Toast.LENGTH_SHORT, false);
            return false;
        }
        // Coordinates come from the typed fields unless a point is picked (id at least 1 and
        // SurveyPoint set), in which case the SurveyPoint's stored northing, easting and elevation
        // are used and the text fields are ignored.
        if (aux1PointId < 1L || aux1Point == null) {
            calcParams.aux1North = UnitUtils.parseUnitInput(readText(R.id.editText_North1));
            calcParams.aux1East = UnitUtils.parseUnitInput(readText(R.id.editText_East1));
            calcParams.aux1Height = UnitUtils.parseUnitInput(readText(R.id.editText_Height1));
        } else {
            calcParams.aux1North = aux1Point.getCoordNorthing();
            calcParams.aux1East = aux1Point.getCoordEasting();
            calcParams.aux1Height = aux1Point.getCoordElevation();
        }
        if (Double.isNaN(calcParams.aux1North) || Double.isNaN(calcParams.aux1East) || Double.isNaN(calcParams.aux1Height)) {
            showToastResource(R.string.toast_not_set_the_coordinate_points_a, Toast.LENGTH_SHORT, false);
            return false;
        }
        if (aux2PointId < 1L || aux2Point == null) {
            calcParams.aux2North = UnitUtils.parseUnitInput(readText(R.id.editText_North2));
            calcParams.aux2East = UnitUtils.parseUnitInput(readText(R.id.editText_East2));
            calcParams.aux2Height = UnitUtils.parseUnitInput(readText(R.id.editText_Height2));
        } else {
            calcParams.aux2North = aux2Point.getCoordNorthing();
            calcParams.aux2East = aux2Point.getCoordEasting();
            calcParams.aux2Height = aux2Point.getCoordElevation();
        }
        if (Double.isNaN(calcParams.aux2North) || Double.isNaN(calcParams.aux2East) || Double.isNaN(calcParams.aux2Height)) {
            showToastResource(R.string.toast_not_set_the_coordinate_points_b, Toast.LENGTH_SHORT, false);
            return false;
        }
        // solve fills the result fields. Its return value, mapped through
        // AntennaCodes.toStorageCode, is treated as a length error when it is 1 or 2, and as
        // success for any other value.
        switch (AntennaCodes.toStorageCode(calcParams.solve())) {
            case 1:
            case 2:
                showToastResource(R.string.toast_length_setting_error, Toast.LENGTH_SHORT, false);
                return false;
            default:
                return true;
        }
    }

    @Override
    protected void initContent() {
        finish();
    }

    /**
     * 记录点选择回调
     */
    void onRecordSelected(int index, LandformRecord record) {
        // GPS records without a recorded point leave the form unchanged.
        if (record.recordedPoint == null) {
            return;
        }
        PointRecord pr = record.recordedPoint;
        String name = pr.name;
        // Local offset dx, dy and dh are shown as north, east and height with three digits.
        String north = UnitUtils.formatLengthDigits(pr.localOffset.getDx(), 3);
        String east = UnitUtils.formatLengthDigits(record.recordedPoint.localOffset.getDy(), 3);
        String height = UnitUtils.formatLengthDigits(record.recordedPoint.localOffset.getDh(), 3);
        if (index == 1) {
            setTextOrButtonText(R.id.editText_Aux1Name, name);
            setTextOrButtonText(R.id.editText_North1, north);
            setTextOrButtonText(R.id.editText_East1, east);
            setTextOrButtonText(R.id.editText_Height1, height);
            PointRecord pr1 = record.recordedPoint;
            aux1PointId = pr1.id;
            // A record id below 1 clears the SurveyPoint, so refreshFieldStates keeps that point's
            // fields editable and it is later saved as a typed point.
            if (aux1PointId < 1L) {
                aux1Point = null;
            } else {
                aux1Point = pr1.toProjectPoint();
            }
            refreshFieldStates();
            return;
        }
        if (index == 2) {
            setTextOrButtonText(R.id.editText_Aux2Name, name);
            setTextOrButtonText(R.id.editText_North2, north);
            setTextOrButtonText(R.id.editText_East2, east);
            setTextOrButtonText(R.id.editText_Height2, height);
            PointRecord pr2 = record.recordedPoint;
            aux2PointId = pr2.id;
            if (aux2PointId < 1L) {
                aux2Point = null;
            } else {
                aux2Point = pr2.toProjectPoint();
            }
            refreshFieldStates();
        }
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String sqlQuote(String value) {
        // Doubles each single quote so a name can sit inside the quoted SQL literals of the
        // CalcPtInfo insert; for example A'1 becomes A''1. A null name stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 保存计算并返回
     */
    void saveCalculation() {
        SqliteHelper db = MainController.getInstance().getDatabase();
        calcRecord = new PointRecord();
        // The computed north, east and height go into the local offset, and the matching latitude,
        // longitude and altitude are derived from them through the active coordinate system.
        calcRecord.localOffset.setDx(calcParams.resultNorth);
        calcRecord.localOffset.setDy(calcParams.resultEast);
        calcRecord.localOffset.setDh(calcParams.resultHeight);
        calcRecord.coordinateType = LocationSource.Local;
        calcRecord.pointType = PointType.POINT_TYPE_CALCULATE;
        calcRecord.name = newPointName;
        calcRecord.code = "2Pt2Distance";
        calcRecord.codeMode = FeatureCodeType.Unknown;
        SettingsStore conversionInfo = new SettingsStore();
        // The pooled BLH object is read into the record before recycle so that no values are taken
        // from an object returned to the pool.
        PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(
                calcRecord.localOffset.getDx(),
                calcRecord.localOffset.getDy(),
                calcRecord.localOffset.getDh(),
                blh, conversionInfo);
        calcRecord.latitude = blh.getLatitude();
        calcRecord.longitude = blh.getLongitude();
        calcRecord.altitude = blh.getAltitude();
        blh.recycle();
        // A negative id from the insert means the save failed. In that case only the toast at the
        // end runs and the activity still closes.
        long newId = PointQueries.insertRecord(db, calcRecord);
        if (newId >= 0L) {
            PointLayer layer = PointLayer.getInstance();
            layer.addPoint(calcRecord.toProjectPoint(), true, false);
            SqliteHelper db2 = MainController.getInstance().getDatabase();
            SettingsStore conversionInfo2 = new SettingsStore();
            // Known points that were typed, meaning a negative id or no SurveyPoint, are stored as
            // input points named after the typed name. Their new ids then replace the field values
            // so the CalcPtInfo row refers to them.
            if (aux1PointId < 0L || aux1Point == null) {
                PointRecord aux1 = new PointRecord();
                aux1.localOffset.setDx(calcParams.aux1North);
                aux1.localOffset.setDy(calcParams.aux1East);
                aux1.localOffset.setDh(calcParams.aux1Height);
                aux1.coordinateType = LocationSource.Local;
                aux1.pointType = PointType.POINT_TYPE_INPUT;
                aux1.name = aux1Name;
                aux1.code = "Aux1";
                aux1.codeMode = FeatureCodeType.Unknown;
                PooledBlhCoord blh2 = BlhCoordPool.getInstance().obtain();
                CoordinateSystemManager.getInstance().convertXyhToBlh(
                        aux1.localOffset.getDx(),
                        aux1.localOffset.getDy(),
                        aux1.localOffset.getDh(),
                        blh2, conversionInfo2);
                aux1.latitude = blh2.getLatitude();
                aux1.longitude = blh2.getLongitude();
                aux1.altitude = blh2.getAltitude();
                blh2.recycle();
                PointQueries.insertRecord(db2, aux1);
                aux1PointId = aux1.id;
                // Each stored point also gets a GPS point record, and its id is linked to the
                // point through CoordOriginWriter.
                long sampleId = GpsPointRecorder.recordGpsPoint(aux1);
                CoordOriginWriter.write(db2, 0, aux1PointId, sampleId);
            }
            if (aux2PointId < 0L || aux2Point == null) {
                PointRecord aux2 = new PointRecord();
                aux2.localOffset.setDx(calcParams.aux2North);
                aux2.localOffset.setDy(calcParams.aux2East);
                aux2.localOffset.setDh(calcParams.aux2Height);
                aux2.coordinateType = LocationSource.Local;
                aux2.pointType = PointType.POINT_TYPE_INPUT;
                aux2.name = aux2Name;
                aux2.code = "Aux2";
                aux2.codeMode = FeatureCodeType.Unknown;
                PooledBlhCoord blh2 = BlhCoordPool.getInstance().obtain();
                CoordinateSystemManager.getInstance().convertXyhToBlh(
                        aux2.localOffset.getDx(),
                        aux2.localOffset.getDy(),
                        aux2.localOffset.getDh(),
                        blh2, conversionInfo2);
                aux2.latitude = blh2.getLatitude();
                aux2.longitude = blh2.getLongitude();
                aux2.altitude = blh2.getAltitude();
                blh2.recycle();
                PointQueries.insertRecord(db2, aux2);
                aux2PointId = aux2.id;
                long sampleId2 = GpsPointRecorder.recordGpsPoint(aux2);
                CoordOriginWriter.write(db2, 0, aux2PointId, sampleId2);
            }
            // Stores all inputs so the calculation can be traced later: S1 and S2 hold the names;
            // F1 to F6 hold east, north and height of both points, east first; F7 and F8 hold the
            // lengths; F9 holds the height value; I1 and I2 hold the point ids; I3 holds the
            // mapped height mode; I4 holds the right-solution flag. The English locale keeps '.'
            // as the decimal separator, and %f writes six decimals.
            String calcSql = StringFormat.formatWithLocale(Locale.ENGLISH, "insert into CalcPtInfo (%s) values (%s);",
                    "[PointID],[CalcMode],[ParamS1],[ParamS2],[ParamS3],[ParamS4],[ParamS5],[ParamS6],[ParamF1],[ParamF2],[ParamF3],[ParamF4],[ParamF5],[ParamF6],[ParamF7],[ParamF8],[ParamF9],[ParamF10],[ParamI1],[ParamI2],[ParamI3],[ParamI4],[ParamI5],[ParamI6]",
                    StringFormat.formatWithLocale(Locale.ENGLISH, "%d,%d,'%s','%s','%s','%s','%s','%s',%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%d,%d,%d,%d,%d,%d",
                            calcRecord.id,
                            AntennaCodes.toCalcModeCode(2),
                            sqlQuote(aux1Name), sqlQuote(aux2Name), "", "", "", "",
                            calcParams.aux1East, calcParams.aux1North, calcParams.aux1Height,
                            calcParams.aux2East, calcParams.aux2North, calcParams.aux2Height,
                            calcParams.length1, calcParams.length2,
                            calcParams.heightValue, 0.0,
                            aux1PointId, aux2PointId,
                            AntennaCodes.toStorageCode(calcParams.heightMode),
                            calcParams.rightSolution ? 1 : 0, 0, 0));
            MainController.getInstance().getDatabase().execute(calcSql);
            // The GPS record for the computed point is written after the CalcPtInfo row and is
            // linked to calcRecord.id.
            long gpsId = GpsPointRecorder.recordGpsPoint(calcRecord);
            CoordOriginWriter.write(db, 0, calcRecord.id, gpsId);
            finish();
            return;
        }
        showToastResource(R.string.toast_failed_save_to_library, Gravity.CENTER, false);
        finish();
    }

    /**
     * 刷新字段状态
     */
    void refreshFieldStates() {
        // The height mode is re-read first, because the height field and its Disto button depend
        // on it.
        updateHeightSource();
        boolean readOnlyMode = false;
        // A picked point locks its four fields so the shown values cannot drift from the
        // SurveyPoint used in the calculation.
        if (aux1PointId > 0L && aux1Point != null) {
            setViewEnabled2(R.id.editText_Aux1Name, false, false);
            setViewEnabled2(R.id.editText_North1, false, false);
            setViewEnabled2(R.id.editText_East1, false, false);
            setViewEnabled2(R.id.editText_Height1, false, false);
        } else {
            setViewEnabled2(R.id.editText_Aux1Name, true, false);
            setViewEnabled2(R.id.editText_North1, true, false);
            setViewEnabled2(R.id.editText_East1, true, false);
            setViewEnabled2(R.id.editText_Height1, true, false);
        }
        if (aux2PointId > 0L && aux2Point != null) {
            setViewEnabled2(R.id.editText_Aux2Name, false, false);
            setViewEnabled2(R.id.editText_North2, false, false);
            setViewEnabled2(R.id.editText_East2, false, false);
            setViewEnabled2(R.id.editText_Height2, false, false);
        } else {
            setViewEnabled2(R.id.editText_Aux2Name, true, false);
            setViewEnabled2(R.id.editText_North2, true, false);
            setViewEnabled2(R.id.editText_East2, true, false);
            setViewEnabled2(R.id.editText_Height2, true, false);
        }
        // Any height mode other than 1 enables the height value field and its Disto button; mode 1
        // disables both.
        if (calcParams.heightMode != 1) {
            readOnlyMode = true;
        }
        if (readOnlyMode) {
            setViewEnabled2(R.id.tv_heightvalfornewpt, true, false);
        } else {
            setViewEnabled2(R.id.tv_heightvalfornewpt, false, false);
        }
        if (readOnlyMode) {
            setViewEnabled2(R.id.btn_hgtvalfornewpt_fromdisto, true, false);
        } else {
            setViewEnabled2(R.id.btn_hgtvalfornewpt_fromdisto, false, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class fields are set before super.onCreate runs.
        layoutResId = R.layout.tool_twopoint_twoline_calculate;
        readOnly = false;
        showPopup = true;
        super.onCreate(savedInstanceState);
        RecordPointSharedData.getInstance().setNameLocked(false);
        // Below licence level 5 the preview button is hidden, matching the same check in
        // OnBtnPreviewClicked.
        if (!License.isVersionAtLeast(5)) {
            setViewVisibility(R.id.button_preview, View.GONE);
        }
        refreshFieldStates();
        SqliteHelper db = MainController.getInstance().getDatabase();
        // Suggests the next numbered name for the new point.
        String defaultName = NameGenerator.numberedName(db, "", true, 1);
        setEditTextValue(R.id.editText_NewPtName, defaultName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 || requestCode == 2) {
            // The picked SurveyPoint is taken from the global store before the result code is
            // checked, so it is fetched even when the pick was cancelled.
            SurveyPoint cpt = (SurveyPoint) GlobalObjRefsMgr.requireInstance().take("PtListAct_IOPtNode");
            if (resultCode == RESULT_OK && data != null && cpt != null) {
                // Missing coordinate extras default to 0.0 and are formatted with three decimals,
                // for example 1234.56789 becomes 1234.568.
                String north = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.0));
                String east = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.0));
                String elev = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.0));
                String name = data.getStringExtra("str_point_name");
                long pointId = data.getLongExtra("lng_point_id", -1L);
                if (requestCode == 1) {
                    setTextOrButtonText(R.id.editText_North1, north);
                    setTextOrButtonText(R.id.editText_East1, east);
                    setTextOrButtonText(R.id.editText_Height1, elev);
                    aux1Name = name;
                    setTextOrButtonText(R.id.editText_Aux1Name, name);
                    aux1PointId = pointId;
                    aux1Point = cpt;
                } else {
                    setTextOrButtonText(R.id.editText_North2, north);
                    setTextOrButtonText(R.id.editText_East2, east);
                    setTextOrButtonText(R.id.editText_Height2, elev);
                    aux2Name = name;
                    setTextOrButtonText(R.id.editText_Aux2Name, name);
                    aux2PointId = pointId;
                    aux2Point = cpt;
                }
                refreshFieldStates();
                return;
            }
            return;
        }
        if (requestCode == 12 && resultCode == RESULT_OK && data != null) {
            int msType = data.getIntExtra("MsType", 1);
            // A measurement type that maps to 2 only refreshes the form and fills no field.
            if (AntennaCodes.fromMsType(msType) == 2) {
                refreshFieldStates();
                return;
            }
            // IntParam 1 fills length 1, 2 fills length 2, and 0 or 3 fills the height value; any
            // value outside 0 to 3 is ignored.
            int param = data.getIntExtra("IntParam", -1);
            if (param < 0 || param > 3) {
                refreshFieldStates();
                return;
            }
            double dist = IntentExtras.getDoubleExtra(data, "Dist", 0.0);
            String dstStr = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", dist);
            if (param == 1) {
                setTextOrButtonText(R.id.editText_L1, dstStr);
            } else if (param == 2) {
                setTextOrButtonText(R.id.editText_L2, dstStr);
            } else {
                setTextOrButtonText(R.id.ed_heightvalfornewpt, dstStr);
            }
            refreshFieldStates();
        }
    }

    @OnClick
    void OnBtnFromLib1() {
        pickPointFromLibrary(1);
    }

    @OnClick
    void OnBtnFromLib2() {
        pickPointFromLibrary(2);
    }

    @OnClick
    void OnBtnPreviewClicked() {
        // Preview needs licence level 5 and runs the same validation and solve as OK, but it
        // stores nothing.
        if (!License.isVersionAtLeast(5)) {
            return;
        }
        if (!validateInput()) {
            return;
        }
        if (!prepareCalcParams()) {
            return;
        }
        TriangleOverlay overlay = new TriangleOverlay();
        // The overlay uses east as x and north as y.
        overlay.firstPoint = new Point2D(calcParams.aux1East, calcParams.aux1North);
        overlay.secondPoint = new Point2D(calcParams.aux2East, calcParams.aux2North);
        overlay.thirdPoint = new Point2D(calcParams.resultEast, calcParams.resultNorth);
        overlay.firstLabel = "";
        // Labels are set only for known points with a negative id, which here means typed points.
        if (aux1PointId < 0L) {
            overlay.firstLabel = aux1Name;
        }
        overlay.secondLabel = "";
        if (aux2PointId < 0L) {
            overlay.secondLabel = aux2Name;
        }
        overlay.thirdLabel = newPointName;
        ShowDrawSchemaOnCADViewActivity.ShowDrawExtraParams params = new ShowDrawSchemaOnCADViewActivity.ShowDrawExtraParams();
        params.title = getString(R.string.title_distdistintschema);
        params.drawSettings = overlay;
        // The drawing parameters reach the schema activity through the global reference manager
        // rather than the Intent; onActivityResult does not handle its request code 13.
        GlobalObjRefsMgr.requireInstance().put("ShowDrawSchemaExtraParams", params);
        Intent intent = new Intent();
        intent.setClass(this, ShowDrawSchemaOnCADViewActivity.class);
        startActivityForResult(intent, 13);
    }

    @OnClick
    void OnButtonBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnFromGPS1() {
        // The callback carries slot 1 or 2, matching the index that onRecordSelected uses to fill
        // the first or second known point.
        new GpsRecordLauncher(this, 5, new TwoPointRecordSelectorCallback(this, 1)).startRecording();
    }

    @OnClick
    void OnBtnFromGPS2() {
        new GpsRecordLauncher(this, 5, new TwoPointRecordSelectorCallback(this, 2)).startRecording();
    }

    /**
     * Each height radio change refreshes the form, which re-reads the height mode and toggles the
     * height value controls.
     */
    @OnCheckedChanged
    void OnRBHeightFromA(boolean checked) {
        refreshFieldStates();
    }

    @OnCheckedChanged
    void OnRBHeightFromB(boolean checked) {
        refreshFieldStates();
    }

    @OnCheckedChanged
    void OnRBHeightAvgAB(boolean checked) {
        refreshFieldStates();
    }

    @OnCheckedChanged
    void OnRBHeightGivenValue(boolean checked) {
        refreshFieldStates();
    }

    @OnCheckedChanged
    void OnCBChooseRightSol(boolean checked) {
        // The flag selects which of the two intersection solutions solve returns and is stored as
        // I4. The diagram switches to match.
        calcParams.rightSolution = checked;
        ImageView iv = (ImageView) findViewById(R.id.imageView1);
        if (iv != null) {
            Drawable resDraw = AppHelper.getResourceDrawable(this,
                    calcParams.rightSolution ? R.drawable.x_twopoint_twoline_rsol : R.drawable.x_twopoint_twoline);
            iv.setImageDrawable(resDraw);
        }
    }

    @OnClick
    void OnBtnDst1FromDisto() {
        startDistoMeasure(1);
    }

    @OnClick
    void OnBtnDst2FromDisto() {
        startDistoMeasure(2);
    }

    @OnClick
    void OnBtnHgtValForNewPtFromDisto() {
        ImageView btn = (ImageView) findViewById(R.id.btn_hgtvalfornewpt_fromdisto);
        // The enabled state set by refreshFieldStates decides whether this button can start a
        // height measurement, so in height mode 1 a click does nothing.
        if (btn.isEnabled()) {
            startDistoMeasure(3);
        }
    }

    @OnClick
    void OnBtnOkClicked() {
        // Nothing is saved here; the new point is written only after the user confirms the
        // computed coordinates in the dialog.
        if (!validateInput()) {
            return;
        }
        if (!prepareCalcParams()) {
            return;
        }
        // Shows the solved north, east and height in display units for confirmation.
        String msg = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.dialog_message_prompt_cal4pt),
                UnitUtils.toDisplayLength(calcParams.resultNorth),
                UnitUtils.toDisplayLength(calcParams.resultEast),
                UnitUtils.toDisplayLength(calcParams.resultHeight));
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.menu_icon_3_pressed)
                .setTitle(R.string.dialog_prompt)
                .setMessage(msg)
                .setPositiveButton(R.string.button_ok, new TwoPointConfirmListener(this))
                .setNegativeButton(R.string.button_cancel, new CovarianceCursor(this))
                .show();
    }

    /**
     * 点击"OK"后的确认对话框监听器
     */
    private static class TwoPointConfirmListener implements DialogInterface.OnClickListener {
        /**
         * Holds the activity weakly so the dialog does not keep it alive; if it is gone, the click
         * does nothing.
         */
        private final WeakReference<ToolsTwoPointCalculateActivity> ref;

        TwoPointConfirmListener(ToolsTwoPointCalculateActivity host) {
            this.ref = new WeakReference<>(host);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ToolsTwoPointCalculateActivity host = ref.get();
            if (host == null) {
                return;
            }
            // Saving runs only after the dialog is dismissed; saveCalculation then finishes the
            // activity.
            dialog.dismiss();
            host.saveCalculation();
        }
    }

    /**
     * 点击"OK"后的取消对话框监听器
     */
    private static class CovarianceCursor implements DialogInterface.OnClickListener {
        /**
         * Holds the activity weakly so that the dialog does not keep it alive.
         */
        private final WeakReference<ToolsTwoPointCalculateActivity> ref;

        CovarianceCursor(ToolsTwoPointCalculateActivity host) {
            this.ref = new WeakReference<>(host);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ToolsTwoPointCalculateActivity host = ref.get();
            if (host == null) {
                return;
            }
            // Cancel only closes the dialog, so the form keeps its inputs and calcParams keeps its
            // results until the next run.
            dialog.dismiss();
        }
    }
}
