/*
 * Lets the user set one point, held internally as latitude, longitude and ellipsoidal height, and
 * edit it in one of three views: geodetic angles, local north/east/height, or earth-centred XYZ.
 * Text in the visible view is parsed and converted back into pointCoords, and refreshFields then
 * rewrites all three views from pointCoords, so the views stay in step. The point can also arrive
 * from the starting intent, a point library, a GPS measurement or an angle converter, each result
 * routed by request code through onActivityResult. OK returns the geodetic values and the mode
 * code; Back cancels.
 */
package com.bratania.device.rtk_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.License;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import com.bratania.base.ActivityAngleInputOrConverter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.record.GpsRecordLauncher;
import com.bratania.survey.record.LandformRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;
import gnss.solution.SolutionManager;
import geodesy.CoordinateConverter;
import text.StringFormat;
import math.GeodeticMath;
import util.NumberParser;

import java.util.List;
import java.util.Locale;

public class BaseCoordinateSetActivity extends GeoBaseActivity {

    /**
     * Its checked button is set from code only when refreshFields is asked to; otherwise it shows
     * the user's last click.
     */
    @BindView(R.id.rg_coordsmode)
    RadioGroup rg_coordsmode;

    /**
     * Containers for the three input views; refreshFields makes only the one matching coordsMode
     * visible.
     */
    @BindView(R.id.layoutllh)
    LinearLayout layoutLLH;
    @BindView(R.id.layoutenz)
    LinearLayout layoutENZ;
    @BindView(R.id.layoutecef)
    LinearLayout layoutECEF;

    /**
     * 点名称编辑框
     */
    @BindView(R.id.editText1)
    EditText_new et_PointName;

    /**
     * 纬度编辑框
     */
    @BindView(R.id.editText2)
    EditText_new et_llh_lat;

    /**
     * 经度编辑框
     */
    @BindView(R.id.editText3)
    EditText_new et_llh_lon;

    /**
     * 高度编辑框
     */
    @BindView(R.id.editText4)
    EditText_new et_llh_height;

    /**
     * 北坐标 编辑框
     */
    @BindView(R.id.edit_north)
    EditText_new et_enz_north;

    /**
     * 东坐标 编辑框
     */
    @BindView(R.id.edit_east)
    EditText_new et_enz_east;

    /**
     * 高程 编辑框
     */
    @BindView(R.id.edit_height)
    EditText_new et_enz_height;

    /**
     * ecef x编辑框
     */
    @BindView(R.id.edit_ecef_x)
    EditText_new et_ecef_x;

    /**
     * ecef Y编辑框
     */
    @BindView(R.id.edit_ecef_y)
    EditText_new et_ecef_y;

    /**
     * ecef Z编辑框
     */
    @BindView(R.id.edit_ecef_z)
    EditText_new et_ecef_z;

    /**
     * Single store of the point, angles in degrees (refreshFields converts them to radians); every
     * input path writes here and every field refresh reads from here.
     */
    private final GeodeticPoint pointCoords = new GeodeticPoint();

    /**
     * Chooses the visible view and which fields readCoordsFromFields parses; replaced in onCreate
     * from the intent's int_coordsmode and on each radio click.
     */
    private CoordinateFormat coordsMode = CoordinateFormat.LLH;

    /**
     * 刷新展示中, 防止重入
     */
    private volatile boolean updating = false;

    /**
     * 从意图中取得指点的点
     *
     * @param fetchName 是否要展示名字
     * @param refresh   是否要刷新单选按钮组
     */
    private void applyIntentPoint(Intent data, boolean fetchName, boolean refresh, int requestCode) {

        // onCreate passes false, so the starting intent never fills the name field; results from
        // the library and GPS screens do.
        if (fetchName) {
            et_PointName.setText(data.getStringExtra("str_point_name"));
        }
        // Missing extras read as 0, giving an all-zero point, for which refreshFields leaves the
        // text fields as they are.
        pointCoords.latitude = data.getDoubleExtra("dbl_point_lat", 0);
        pointCoords.longitude = data.getDoubleExtra("dbl_point_lon", 0);
        pointCoords.altitude = data.getDoubleExtra("dbl_point_hell", 0);

        //如果是从【点库】中回来, 当前坐标模式为"北坐标、东坐标、高程"且点坐标近似为零, 则由"北坐标、东坐标、高程"换算
        if ((requestCode == 2)
                && (coordsMode == CoordinateFormat.ENZ)
                && pointCoords.isNearZero(0.0001)) {
            // The NaN defaults mark an absent extra, so the local-to-geodetic conversion runs only
            // when all three local extras were supplied.
            double dbl_point_north = data.getDoubleExtra("dbl_point_north", Double.NaN);
            double dbl_point_east = data.getDoubleExtra("dbl_point_east", Double.NaN);
            double dbl_point_orthoelev = data.getDoubleExtra("dbl_point_orthoelev", Double.NaN);

            if (!Double.isNaN(dbl_point_north)
                    && !Double.isNaN(dbl_point_east)
                    && !Double.isNaN(dbl_point_orthoelev)) {
                //Blh
                PooledBlhCoord blhPt = BlhCoordPool.getInstance().obtain();
                // The converted values are written into a pooled object, copied into pointCoords,
                // and the object is then handed back with recycle.
                CoordinateSystemManager.getInstance()
                        .convertXyhToBlh(dbl_point_north, dbl_point_east, dbl_point_orthoelev, blhPt, null);
                pointCoords.latitude = blhPt.getLatitude();
                pointCoords.longitude = blhPt.getLongitude();
                pointCoords.altitude = blhPt.getAltitude();

                blhPt.recycle();
            }
        }

        // The refresh flag is true only on the call from onCreate, so results from other screens
        // leave the radio group as the user set it.
        refreshFields(refresh);
    }

    /**
     * Reads coordinates directly from text fields, coordsMode determines which check is being done.
     *
     * @return false if filled fields contain invalid values.
     */
    private boolean readCoordsFromFields() {
        // Every branch of the switch assigns valid before the check at the end.
        boolean valid;
        switch (coordsMode) {
            case ENZ:
                // Empty or unparsable text becomes NaN, which fails the check below.
                double northval = UnitUtils.parseUnitInputOr(et_enz_north.getTextString(), Double.NaN);
                double eastval = UnitUtils.parseUnitInputOr(et_enz_east.getTextString(), Double.NaN);
                double heightval = UnitUtils.parseUnitInputOr(et_enz_height.getTextString(), Double.NaN);

                // Check values validity
                valid = !(Double.isNaN(northval) || Double.isNaN(eastval) || Double.isNaN(heightval));

                if (valid) {
                    PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
                    // Local north/east/height are converted to geodetic through the project's
                    // coordinate system; the pooled object is recycled after its values are
                    // copied.
                    CoordinateSystemManager.getInstance().convertXyhToBlh(northval, eastval, heightval, blh, null);

                    pointCoords.latitude = blh.getLatitude();
                    pointCoords.longitude = blh.getLongitude();
                    pointCoords.altitude = blh.getAltitude();

                    blh.recycle();
                }
                break;
            case ECEF:

                double ecefX = UnitUtils.parseUnitInputOr(et_ecef_x.getTextString(), Double.NaN);
                double ecefY = UnitUtils.parseUnitInputOr(et_ecef_y.getTextString(), Double.NaN);
                double ecefZ = UnitUtils.parseUnitInputOr(et_ecef_z.getTextString(), Double.NaN);
                // Unparsable fields are NaN here, which isFinite3D is relied on to reject.
                Point3D ecefPt = new Point3D(ecefX, ecefY, ecefZ);

                // Check values validity
                valid = ecefPt.isFinite3D();

                // Points too close to the earth's centre are rejected
                if (valid) {
                    // Rejects points whose three coordinates all lie within 10000 of the origin:
                    // (5000, -8000, 9000) fails, while (6378137, 0, 0) passes on its X value
                    // alone.
                    valid = Math.abs(ecefPt.xCoord) > 10000
                            || Math.abs(ecefPt.yCoord) > 10000
                            || Math.abs(ecefPt.zCoord) > 10000;
                }

                // Conversion and range checks
                if (valid) {
                    GeodeticPoint blh = new GeodeticPoint();
                    // The result goes into a fresh object, so pointCoords stays unchanged if a
                    // later check fails.
                    CoordinateConverter.ecefToGeodetic(ecefPt, false, blh);

                    // The converted point must be valid and not (nearly) zero
                    if (!blh.isValid()) {
                        valid = false;
                    }
                    if (valid) {
                        // Also rejects a converted point whose geodetic values are all within 1e-5
                        // of zero.
                        valid = !blh.isNearZero(1.0e-5);
                    }
                    if (valid) {
                        pointCoords.latitude = blh.latitude;
                        pointCoords.longitude = blh.longitude;
                        pointCoords.altitude = blh.altitude;
                    }
                }
                break;
            case LLH:
                default:
                    // Both angles are read in DMS form; unparsable text becomes NaN.
                    double latval = AngleConverter.parseAngleOr(et_llh_lat.getTextString(), AngleConverter.AngleFormat.DMS, Double.NaN);
                    double lonval = AngleConverter.parseAngleOr(et_llh_lon.getTextString(), AngleConverter.AngleFormat.DMS, Double.NaN);
                    // The height text is parsed, then passed through UnitUtils.fromMeters before
                    // the checks below.
                    double heightM = UnitUtils.fromMeters(NumberParser.parseOr(et_llh_height.getTextString(), Double.NaN));

                    // Check values validity
                    valid = !(Double.isNaN(latval) || Double.isNaN(lonval) || Double.isNaN(heightM));

                    if (valid) {
                        // An all-zero triple counts as unset and is rejected, the same rule
                        // refreshFields uses to skip filling the fields.
                        valid = !(latval == 0 && lonval == 0 && heightM == 0);
                    }
                    if (valid) {
                        pointCoords.latitude = latval;
                        pointCoords.longitude = lonval;
                        pointCoords.altitude = heightM;
                    }
                    break;
        }
        // After a good read all three views are rewritten from the new point, so the visible text
        // is replaced by its reformatted value and the hidden views match it; the radio group is
        // left alone.
        if (valid) {
            refreshFields(false);
        }
        // On false, pointCoords keeps its previous value.
        return valid;
    }

    private void refreshFields(boolean refreshRadioGroup) {
        // A call made while a refresh is already under way returns at once, so nested calls do
        // nothing.
        if (updating) {
            return;
        }
        updating = true;

        boolean isNaN = Double.isNaN(pointCoords.latitude) || Double.isNaN(pointCoords.longitude) || Double.isNaN(pointCoords.altitude);
        boolean isZero = pointCoords.latitude == 0 && pointCoords.longitude == 0 && pointCoords.altitude == 0;
        // For a NaN or all-zero point, every text field keeps its text; only layout visibility and
        // the radio group are updated.
        if (!isNaN && !isZero) {
            // Refreshing text fields
            et_llh_lat.setText(AngleConverter.formatAngle(pointCoords.latitude, AngleFormat.DMS, 6));
            et_llh_lon.setText(AngleConverter.formatAngle(pointCoords.longitude, AngleFormat.DMS, 6));

            double h = UnitUtils.toDisplayLength(pointCoords.altitude);
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; with
            // three decimals, 12.3456 shows as 12.346.
            et_llh_height.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", h));

            // Local north, east and height come from the project's coordinate system.
            CoordHolder enz = CoordinateSystemManager.getInstance()
                    .blhToXyhResult(pointCoords.latitude, pointCoords.longitude, pointCoords.altitude, null);

            et_enz_north.setText(UnitUtils.formatLength(enz.getX()));
            et_enz_east.setText(UnitUtils.formatLength(enz.getY()));
            et_enz_height.setText(UnitUtils.formatLength(enz.getH()));


            // Standard geodetic-to-ECEF formulas with an equatorial radius of 6378137 m, where n
            // is the prime vertical radius; at latitude 0 and longitude 0, sinLat is 0 and cosLat
            // is 1, so X = n + h, Y = 0 and Z = 0.
            double latRad = pointCoords.latitude * Math.PI / 180,
                    lonRad = pointCoords.longitude * Math.PI / 180,
                    sinLat = Math.sin(latRad),
                    cosLat = Math.cos(latRad),

                    e2 = CoordinateConverter.Constants.eccentricitySquared,
                    n = GeodeticMath.primeVerticalRadius(e2, sinLat, sinLat, 1.0, 6.378137E06),
                    ecefX = (n + pointCoords.altitude) * cosLat * Math.cos(lonRad),
                    ecefY = (n + pointCoords.altitude) * cosLat * Math.sin(lonRad),
                    ecefZ = (n * (1 - e2) + pointCoords.altitude) * sinLat;

            et_ecef_x.setText(UnitUtils.formatLength(ecefX));
            et_ecef_y.setText(UnitUtils.formatLength(ecefY));
            et_ecef_z.setText(UnitUtils.formatLength(ecefZ));
        }

        // Chosing the correct layout
        this.layoutLLH.setVisibility(coordsMode == CoordinateFormat.LLH ? View.VISIBLE : View.GONE);
        // Exactly one of the three layouts is left visible, the one matching coordsMode.
        this.layoutENZ.setVisibility(coordsMode == CoordinateFormat.ENZ ? View.VISIBLE : View.GONE);
        this.layoutECEF.setVisibility(coordsMode == CoordinateFormat.ECEF ? View.VISIBLE : View.GONE);

        // Checking the correct radio button
        if (refreshRadioGroup) {
            // Reached only when refreshRadioGroup is true, which happens only through the
            // applyIntentPoint call in onCreate.
            switch (coordsMode) {
                case ENZ:
                    rg_coordsmode.check(R.id.radio_cm_enz);
                    break;
                case ECEF:
                    rg_coordsmode.check(R.id.radio_cm_ecef);
                    break;
                case LLH:
                default:
                    rg_coordsmode.check(R.id.radio_cm_llh);
                    break;
            }
        }

        // Cleared so that later refreshes run again.
        updating = false;
    }

    /**
     * 返回按钮
     */
    @OnClick
    void OnBtnBack() {
        // Cancels with no result data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnCvtAngleLat() {
        String latPtStr = et_llh_lat.getTextString();
        // Blank text shows a toast, and the converter is not opened.
        if (latPtStr.trim().isEmpty()) {
            showToastResource(R.string.toast_point_latitude_null,
                    Gravity.CENTER, false);
            return;
        }

        Intent intent = new Intent(this, ActivityAngleInputOrConverter.class);
        // Text that cannot be parsed as DMS is sent as 0.
        intent.putExtra("AngleValue", AngleConverter.parseAngleOr(et_llh_lat.getTextString(), AngleFormat.DMS, 0D));
        // Request code 4: onActivityResult writes the returned angle into the latitude field only;
        // pointCoords takes it on the next read of the fields.
        startActivityForResult(intent, 4);
    }

    @OnClick
    void OnBtnCvtAngleLon() {
        String str = et_llh_lon.getTextString();
        if (str.trim().isEmpty()) {
            showToastResource(R.string.toast_point_longitude_null,
                    Gravity.CENTER, false);
            return;
        }

        Intent intent = new Intent(this, ActivityAngleInputOrConverter.class);
        intent.putExtra("AngleValue",
                AngleConverter.parseAngleOr(et_llh_lon.getTextString(), AngleFormat.DMS, 0D));
        // Request code 5 is handled the same way, for the longitude field.
        startActivityForResult(intent, 5);
    }

    /**
     * 获取当前GPS位置按钮
     */
    @OnClick
    void OnBtnGetCurrGPSPos() {
        // License.isVersionBelow(5) picks one of two paths: the first opens a separate recording
        // screen and returns through onActivityResult with code 3; the second records through
        // GpsRecordLauncher and delivers the point straight to the listener below.
        if (License.isVersionBelow(5)) {
            // Without a valid solution, only a not-connected toast is shown.
            if (SolutionManager.getInstance().isSolutionValidLocked()) {
                RecordStrategyRegistry mgr = RecordStrategyRegistry.getInstance2();
                PointRecordBase strategy =
                        mgr.createStrategy(WorkMode.WORK_MODE_SURVEY,
                                PointRecordMode.POINT_RECORD_MODE_LANDFORM);
                // The work mode is set to survey and the landform strategy reset before the
                // recording screen starts.
                WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY);
                strategy.reset();
                Intent intent = new Intent(BaseCoordinateSetActivity.this, RecordPointActivityGPS.class);
                intent.putExtra("GetGpsPoint", true);
                intent.putExtra("WGS84Coord", true);
                startActivityForResult(intent, 3);
            } else {
                showToastResource(R.string.toast_communication_not_connected_checked,
                        Gravity.CENTER, false);
            }
        } else {
            new GpsRecordLauncher(this,
                    6, new PointRecordBase.RecordListener() {
                @Override
                public void onPointRecorded(PointRecordBase record) {
                    // Only landform records are applied; any other record type is ignored.
                    if (record instanceof LandformRecord) {
                        // The name is copied only when the recorded point has a positive id.
                        if (record.recordedPoint.id > 0) {
                            et_PointName.setText(record.recordedPoint.name);
                        }
                        pointCoords.latitude = record.recordedPoint.latitude;
                        pointCoords.longitude = record.recordedPoint.longitude;
                        pointCoords.altitude = record.recordedPoint.altitude;
                        // The radio group is not touched, since the mode did not change.
                        refreshFields(false);
                    }
                }

                @Override
                public List<String> getInfoList(PointRecordBase record) {
                    return null;
                }
            }).startRecording();
        }
    }

    /**
     * <p> Okay button</p>
     * 确定按钮
     */
    @OnClick
    void OnBtnOk() {
        // Parses and stores the visible view's values; invalid input shows a toast and keeps the
        // screen open.
        if (!readCoordsFromFields()) {
            showToastResource(R.string.promptinvalidcoords, Gravity.NO_GRAVITY, false);
            return;
        }

        Intent intent = new Intent();
        // The result always carries geodetic latitude, longitude and height, whichever view was
        // used, plus the mode code that onCreate reads back as int_coordsmode.
        intent.putExtra("dbl_point_lat", pointCoords.latitude);
        intent.putExtra("dbl_point_lon", pointCoords.longitude);
        intent.putExtra("dbl_point_hell", pointCoords.altitude);
        intent.putExtra("int_coordsmode", coordsMode.getCode());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 从坐标库中选择点按钮
     */
    @OnClick
    void OnBtnSelPtFromList() {
        // In this mode the active project controller is registered in GlobalObjRefsMgr under a
        // UUID key, and only that key goes into the intent; the same key tags any logged
        // exception.
        if (AppHelper.isModeAlt()) {//选点的同时，自动转换东北高和经纬度坐标
            PointSelectMode psm = PointSelectMode.SelectPtRetENZAndLLHAutoCvt;
            MainController pc = MainController.getInstance();
            String pcRef = GlobalObjRefsMgr.requireInstance().addWithUuid(pc);
            try {
                Intent newPointListActivity = new Intent(this, NewPointListActivity.class);
                newPointListActivity.putExtra("GlobalObjRefOfActivePrj", pcRef);
                newPointListActivity.putExtra("PointLibraryFlag", psm.getCode());
                newPointListActivity.putExtra("HideSelFromCAD", false);
                newPointListActivity.putExtra("ExtraParam", "");
                startActivityForResult(newPointListActivity, 2);
            } catch (Exception ex) {
                ExceptionLogger.logError(ex, pcRef);
            }
        } else {//仅选择点
            // Otherwise the older point library opens; both paths use request code 2, whose result
            // goes through applyIntentPoint.
            Intent newPointListActivity = new Intent(this, Old_PointLibraryActivity.class);
            newPointListActivity.putExtra("PointLibraryFlag",
                    PointSelectMode.SelectPtRetENZAndLLH.getCode());
            startActivityForResult(newPointListActivity, 2);
        }
    }

    /**
     * 切换三种不同的坐标模式
     */
    @OnClick
    void OnCoordsModeChange(RadioButton button) {
        // Reading fields and trying to client-side validate them before changing coordsMode
        readCoordsFromFields();
        // The fields were read in the old mode first, so values typed into the view being left
        // carry over; if they are invalid, pointCoords keeps its last good value and the new view
        // shows that.
        switch (rg_coordsmode.getCheckedRadioButtonId()) {
            case R.id.radio_cm_enz:
                coordsMode = CoordinateFormat.ENZ;
                break;
            case R.id.radio_cm_ecef:
                coordsMode = CoordinateFormat.ECEF;
                break;
            case R.id.radio_cm_llh:
            default:
                coordsMode = CoordinateFormat.LLH;
                break;
        }
        // false because the radio group already shows the user's choice.
        refreshFields(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and null data are ignored.
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {
            switch (requestCode) {
                case 2: {
                    // The request code is passed on because only library results may need the
                    // local-to-geodetic conversion inside applyIntentPoint.
                    this.applyIntentPoint(data, true, false, requestCode);
                }
                break;
                case 4:
                    et_llh_lat.setText(AngleConverter.formatAngle(
                            data.getDoubleExtra("AngleValue", 0.0), AngleFormat.DMS, 6));
                    break;
                case 5:
                    et_llh_lon.setText(AngleConverter.formatAngle(
                            data.getDoubleExtra("AngleValue", 0.0), AngleFormat.DMS, 6));
                    break;
                case 3: //GPS量点
                    // GPS results use the same keys, and code 3 never triggers the
                    // local-coordinate conversion.
                    this.applyIntentPoint(data, true, false, requestCode);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key behaves like the Back button and cancels.
        this.OnBtnBack();
    }

    /**
     * 加载界面，初始化控件
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_coordinate_set);
        // Binds the annotated fields and click handlers against the window's decor view.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        Intent intent = getIntent();
        // The mode is set before applyIntentPoint, so refreshFields shows the right layout and
        // checks the matching radio button.
        this.coordsMode = CoordinateFormat.fromCode(intent.getIntExtra("int_coordsmode", CoordinateFormat.LLH.getCode()));
        // -1 never matches code 2, so the starting intent skips the local-coordinate conversion.
        this.applyIntentPoint(intent, false, true, -1);
    }
}
