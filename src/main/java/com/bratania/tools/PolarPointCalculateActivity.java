/*
 * Computes a new survey point by a polar offset from two known points, A and B, and saves it to
 * the project. A and B can be filled from the point library, from GPS recording or by typing. The
 * distance and the new point's height can also come from a Disto reading, and radio buttons choose
 * how the height is derived. OnBtnOkClicked validates the inputs, writes them into the shared
 * TriangleState, computes the new north, east and height, and shows them in a confirmation dialog.
 * saveCalculatedPoint later reads those results and the stored name back from the activity,
 * converts them to latitude, longitude and altitude, inserts the record and closes the screen.
 */
package com.bratania.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.IntentExtras;
import com.bratania.survey.disto.DistoDriver;
import com.bratania.survey.disto.DistoManager;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.GpsRecordLauncher;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.RecordPointSharedData;

import app.activity.AppHelper;
import app.activity.License;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.SqliteHelper;
import app.geometry2.TriangleState;
import util.CoordOriginWriter;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.survey.db.GpsPointRecorder;
import app.survey.db.PointQueries;
import geodesy2.SettingsStore;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.Locale;

public class PolarPointCalculateActivity extends ActivityWithTopDeviceBar
{

    /**
     * As a request code, this makes the alt-mode branch of pickPointFromLibrary start the picker
     * without waiting for a result; passed to setResult on Back, it equals Android's
     * RESULT_CANCELED value of 0.
     */
    public static final int NO_RESULT = 0x0;

    /**
     * Working state shared across methods: updateHeightSourceMode sets its type, OnBtnOkClicked
     * fills its inputs and results, and saveCalculatedPoint reads offset, resultY and resultX as
     * the new point's north, east and height.
     */
    private final TriangleState triangle = new TriangleState();

    /**
     * Database ids of the library points picked for A and B, set in onActivityResult from
     * "lng_point_id", or -1 when that extra is absent.
     */
    long aux1PointId;
    long aux2PointId;

    /**
     * Trimmed name validated in OnBtnOkClicked and kept in a field because saveCalculatedPoint
     * reads it from the activity afterwards.
     */
    private String pointName;


    @Override
    protected void initContent() {
        finish();
    }

    /**
     * Starts a Disto distance reading whose result onActivityResult handles under request code 12,
     * reading the mode back from "IntParam": mode 1 fills the distance field and mode 3 the new
     * point's height field. Any other flag, or a licence version below 4, makes this a no-op.
     */
    private void startDistoMeasure(int distoModeFlag) {
        if (!License.isVersionAtLeast(4)) {
            return;
        }

        if (distoModeFlag != 1 && distoModeFlag != 3) {
            return;
        }

        DistoManager manager = DistoManager.getInstance();
        DistoDriver disto = manager.getDriver();
        // With a connected driver the setup runs on the driver with request code 12; otherwise the
        // manager's setup is started with request code 11.
        if (disto != null && disto.isConnected()) {
            disto.startSetup(this, 12, "", distoModeFlag);
        } else {
            manager.startSetup(this, 11, "", distoModeFlag);
        }
    }

    /**
     * Maps the checked height radio button to triangle.type: from A gives 2, from B gives 3, given
     * value gives 4, and anything else, including the average button or no button checked, gives
     * 1. If several were checked, the first in this order would win.
     */
    private void updateHeightSourceMode() {
        if (isRadioButtonChecked(R.id.rb_height_froma)) {
            triangle.type = 2;
        } else if (isRadioButtonChecked(R.id.rb_height_fromb)) {
            triangle.type = 3;
        } else if (isRadioButtonChecked(R.id.rb_height_givenvalue)) {
            triangle.type = 4;
        } else {
            triangle.type = 1;
        }
    }

    /**
     * Opens a point picker whose selection comes back through onActivityResult under the same
     * request code, 1 filling A and 2 filling B. In alt mode the active project controller is
     * registered in GlobalObjRefsMgr and its key is passed as an extra, and any exception while
     * launching is logged with that key. The other branch opens the older library and always waits
     * for a result, even for NO_RESULT.
     */
    private void pickPointFromLibrary(final int requestCode) {
        if (AppHelper.isModeAlt()) {
            final PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
            MainController mgr = MainController.getInstance();
            GlobalObjRefsMgr refMgr = GlobalObjRefsMgr.requireInstance();
            String data_ref = refMgr.addWithUuid(mgr);

            try {
                Intent intent = new Intent(PolarPointCalculateActivity.this, NewPointListActivity.class);
                intent.putExtra("GlobalObjRefOfActivePrj", data_ref);
                intent.putExtra("PointLibraryFlag", selectMode.getCode());
                intent.putExtra("HideSelFromCAD", false); // hideSelFromCAD
                intent.putExtra("ExtraParam", "");
                if (requestCode != NO_RESULT) {
                    startActivityForResult(intent, requestCode);
                } else {
                    startActivity(intent);
                }
            } catch (Exception e) {
                ExceptionLogger.logError(e, data_ref);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
            intent.setClass(this, Old_PointLibraryActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Builds and stores the computed point from activity.triangle and activity.pointName, so
     * OnBtnOkClicked must have filled both first. The local offsets dx, dy and dh take the new
     * north, east and height and are converted to latitude, longitude and altitude. Both the
     * failure and the success path finish the activity.
     */
    static void saveCalculatedPoint(final PolarPointCalculateActivity activity) {
        SqliteHelper dbMgr = MainController.getInstance().getDatabase();
        PointRecord point = new PointRecord();
        point.localOffset.setDx(activity.triangle.offset);
        point.localOffset.setDy(activity.triangle.resultY);
        point.localOffset.setDh(activity.triangle.resultX);
        point.coordinateType = LocationSource.Local;
        point.pointType = PointType.POINT_TYPE_CALCULATE;
        point.name = activity.pointName;

        // Every point saved here gets this fixed code, the calculated point type and a local
        // coordinate type.
        point.code = "2PtDistAngle";
        point.codeMode = FeatureCodeType.Unknown;

        SettingsStore prefs = new SettingsStore();
        PooledBlhCoord coord = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(
                point.localOffset.getDx(),
                point.localOffset.getDy(),
                point.localOffset.getDh(),
                coord, prefs);
        point.latitude  = coord.getLatitude();
        point.longitude  = coord.getLongitude();
        point.altitude  = coord.getAltitude();
        // The pooled coordinate is recycled only after its three values have been copied into the
        // record.
        coord.recycle();

        // A negative row id means the insert failed; then only the failure toast is shown and
        // nothing else is written.
        long rowId = PointQueries.insertRecord(dbMgr, point);
        if (rowId < 0) {
            activity.showToastResource(
                    R.string.toast_failed_save_to_library,
                    Gravity.CENTER, false);
            activity.finish();
        } else {
            // On success the point is also added to the point layer and recorded through
            // GpsPointRecorder, and CoordOriginWriter links point.id with the id that recorder
            // returned.
            PointLayer.getInstance().addPoint(point.toProjectPoint(), true, false);

            MainController.getInstance().getDatabase();
            long pointId = GpsPointRecorder.recordGpsPoint(point);
            CoordOriginWriter.write(
                    dbMgr,
                    0, point.id, pointId);
            activity.finish();
        }
    }

    /**
     * Enables the height label, height input and height Disto button only when the height mode is
     * not the A/B average (type 1), since only the other modes read ed_heightvalfornewpt. When
     * disabled, the input also loses focusability and clickability; focusHeightInput moves focus
     * to it only when it is enabled. Views that are not found are skipped.
     */
    void updateHeightControls(boolean focusHeightInput) {
        updateHeightSourceMode();
        boolean requiresScale = triangle.type != 1;

        TextView tvHeight = (TextView) findViewById(R.id.tv_heightvalfornewpt);
        if (tvHeight != null) {
            tvHeight.setEnabled(requiresScale);
        }

        EditText_new edHeight = (EditText_new) findViewById(R.id.ed_heightvalfornewpt);
        if (edHeight != null) {
            if (requiresScale) {
                edHeight.setEnabled(true);
                edHeight.setFocusable(true);
                edHeight.setFocusableInTouchMode(true);
                edHeight.setClickable(true);
                if (focusHeightInput) {
                    edHeight.requestFocus();
                }
            } else {
                edHeight.setEnabled(false);
                edHeight.setFocusable(false);
                edHeight.setFocusableInTouchMode(false);
                edHeight.setClickable(false);
            }
        }

        ImageButton distoButton = (ImageButton) findViewById(R.id.btn_hgtvalfornewpt_fromdisto);
        if (distoButton != null) {
            distoButton.setEnabled(requiresScale);
            distoButton.setClickable(requiresScale);
        }
    }

    /**
     * Handles two kinds of results: library picks under request 1 for A or 2 for B, and Disto
     * readings under request 12.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 || requestCode == 2) {
            GlobalObjRefsMgr refMgr = GlobalObjRefsMgr.requireInstance();
            // The picked point object is taken from GlobalObjRefsMgr before the result code is
            // checked. Fields are filled only when the result is OK, data is present and that
            // object is non-null, but the coordinates themselves come from the intent extras.
            SurveyPoint selectedPoint = (SurveyPoint) refMgr.take("PtListAct_IOPtNode");
            if (resultCode == RESULT_OK && data != null && selectedPoint != null) {
                // The English locale forces a dot as the decimal separator with three decimals, so
                // 1234.5 becomes "1234.500" and a missing extra shows as "0.000".
                String north = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                        IntentExtras.getDoubleExtra(data, "dbl_point_north", 0.0));
                String east = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                        IntentExtras.getDoubleExtra(data, "dbl_point_east", 0.0));
                String height = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                        IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0.0));
                String name = data.getStringExtra("str_point_name");
                long pointId = data.getLongExtra("lng_point_id", -1);

                if (requestCode == 1) {
                    setTextOrButtonText(R.id.editText_North1, north);
                    setTextOrButtonText(R.id.editText_East1, east);
                    setTextOrButtonText(R.id.editText_Height1, height);
                    setTextOrButtonText(R.id.editText_Aux1Name, name);
                    aux1PointId = pointId;
                } else {
                    setTextOrButtonText(R.id.editText_North2, north);
                    setTextOrButtonText(R.id.editText_East2, east);
                    setTextOrButtonText(R.id.editText_Height2, height);
                    setTextOrButtonText(R.id.editText_Aux2Name, name);
                    aux2PointId = pointId;
                }
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK && data != null) {
            // A reading whose MsType maps to 2 through AntennaCodes.msTypeOrdinal is ignored.
            // Otherwise the distance goes to the field chosen by the "IntParam" flag: 1 for the
            // distance input, 3 for the new height.
            int msTypeCode = data.getIntExtra("MsType", 1);
            int mode = AntennaCodes.msTypeOrdinal(msTypeCode);
            if (mode != 2) {
                int distoModeFlag = data.getIntExtra("IntParam", -1);
                if (distoModeFlag == 1 || distoModeFlag == 3) {
                    double meter = IntentExtras.getDoubleExtra(data, "Dist", 0.0);
                    String m2 = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", meter);
                    if (distoModeFlag == 1) {
                        setTextOrButtonText(R.id.editText_L1, m2);
                    } else {
                        setTextOrButtonText(R.id.ed_heightvalfornewpt, m2);
                    }
                }
            }
        }
    }

    /**
     * layoutResId, readOnly and showPopup are assigned before super.onCreate so they are already
     * set while the superclass's onCreate runs. After that the point name is unlocked in the
     * shared record data, the angle unit label is shown, and the height controls get their initial
     * state without taking focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.tool_twopoint_angle_line_calculate;

        readOnly = false;
        showPopup = true;

        super.onCreate(savedInstanceState);
        RecordPointSharedData.getInstance().setNameLocked(false);
        UnitUtils.showAngleUnit(this, R.id.ang_a_unit);
        updateHeightControls(false);
    }

    /**
     * Each radio handler runs on both check and uncheck and ignores the flag, because
     * updateHeightControls re-reads every button. The average mode passes false since the height
     * input is disabled there; the other three pass true to focus it.
     */
    @OnCheckedChanged(R.id.rb_height_avgab)
    void OnRBHeightAvgAB(boolean checked) {
        updateHeightControls(false);
    }

    @OnCheckedChanged(R.id.rb_height_froma)
    void OnRBHeightFromA(boolean checked) {
        updateHeightControls(true);
    }

    @OnCheckedChanged(R.id.rb_height_fromb)
    void OnRBHeightFromB(boolean checked) {
        updateHeightControls(true);
    }

    @OnCheckedChanged(R.id.rb_height_givenvalue)
    void OnRBHeightGivenValue(boolean checked) {
        updateHeightControls(true);
    }

    /**
     * Request code 1 makes onActivityResult fill the A fields; OnPtFromLib2 uses 2 for the B
     * fields.
     */
    @OnClick(R.id.btn_from_lib1)
    void OnPtFromLib1() {
        pickPointFromLibrary(1);
    }

    @OnClick(R.id.btn_from_lib2)
    void OnPtFromLib2() {
        pickPointFromLibrary(2);
    }

    @OnClick(R.id.btn_dst1_fromdisto)
    void OnDstFromDisto1() {
        startDistoMeasure(1);
    }

    /**
     * The listener gets 1 here and 2 for the second GPS button, the same numbering as the library
     * request codes.
     */
    @OnClick(R.id.btn_from_gps1)
    void OnPtFromGPS1() {
        new GpsRecordLauncher(
                this,
                6,
                new PolarPointRecordListener(this, 1)).startRecording();
    }

    @OnClick(R.id.btn_from_gps2)
    void OnPtFromGPS2() {
        new GpsRecordLauncher(
                this,
                6,
                new PolarPointRecordListener(this, 2)).startRecording();
    }

    @OnClick(R.id.button_back)
    void OnBtnBackClicked() {
        setResult(NO_RESULT);
        finish();
    }

    /**
     * 解算
     */
    @OnClick(R.id.button_ok)
    void OnBtnOkClicked() {
        // Validation runs in two stages. The first checks, in order: a non-empty name not already
        // in the database, non-empty north and east for A and then B, a non-empty distance and
        // angle, and, for any height mode other than the average, a parseable height value. The
        // second stage parses the numbers. Each stage stops at the first failing check and shows
        // its toast.
        boolean inputsValid = false;
        pointName = readText(R.id.editText_NewPtName).trim();
        if (pointName.isEmpty()) {
            showToastResource(R.string.toast_enternewpointname, 0, false);
        } else if (PointQueries.hasPointNamed(MainController.getInstance().getDatabase(), pointName)) {
            String format = getString(R.string.toast_apointwithsamenameexists);
            showToastText(StringFormat.format(format, pointName), false);
        } else if (readText(R.id.editText_North1).isEmpty() || readText(R.id.editText_East1).isEmpty()) {
            showToastResource(R.string.toast_not_set_the_coordinate_points_a, 0, false);
        } else if (readText(R.id.editText_North2).isEmpty() || readText(R.id.editText_East2).isEmpty()) {
            showToastResource(R.string.toast_not_set_the_coordinate_points_b, 0, false);
        } else if (readText(R.id.editText_L1).isEmpty()) {
            showToastResource(R.string.toast_input_length, 0, false);
        } else if (readText(R.id.editText_L2).isEmpty()) {
            showToastResource(R.string.toast_input_offset_angle, 0, false);
        } else {
            updateHeightSourceMode();
            if (triangle.type == 1) {
                triangle.scale = 0.0;
                inputsValid = true;
            } else {
                // A height that fails to parse becomes NaN and is rejected here; in the average
                // mode, scale is just set to 0 and the field is not read.
                triangle.scale = UnitUtils.parseUnitInputOr(getEditTextOrDefault(R.id.ed_heightvalfornewpt, "0.0"), Double.NaN);
                if (Double.isNaN(triangle.scale)) {
                    showToastResource(R.string.toast_input_finalptheightvalue, 0, false);
                } else {
                    inputsValid = true;
                }
            }
        }

        if (inputsValid) {
            // Results are reset to NaN so a rejected or skipped computation leaves no values from
            // an earlier run.
            triangle.offset = Double.NaN;
            triangle.resultY = Double.NaN;
            triangle.resultX = Double.NaN;

            // sideH holds the entered distance; NaN, or a magnitude under 0.1, is rejected.
            triangle.sideH = UnitUtils.parseUnitInput(readText(R.id.editText_L1));
            if (Double.isNaN(triangle.sideH) || Math.abs(triangle.sideH) < 0.1) {
                showToastResource(R.string.toast_input_length1, 0, false);
                inputsValid = false;
            } else {
                // heightEnd holds the entered angle in radians, or 0 if it does not parse. startY,
                // startX and heightStart hold A's north, east and height, and sideD, endY and endX
                // below hold B's north, east and height.
                triangle.heightEnd = UnitUtils.parseAngleToRadians(readText(R.id.editText_L2), 0.0);
                triangle.startY = UnitUtils.parseUnitInput(readText(R.id.editText_North1));
                triangle.startX = UnitUtils.parseUnitInput(readText(R.id.editText_East1));
                triangle.heightStart = UnitUtils.parseUnitInput(readText(R.id.editText_Height1));
                if (Double.isNaN(triangle.startY) || Double.isNaN(triangle.startX) || Double.isNaN(triangle.heightStart)) {
                    showToastResource(R.string.toast_not_set_the_coordinate_points_a, 0, false);
                    inputsValid = false;
                } else {
                    triangle.sideD = UnitUtils.parseUnitInput(readText(R.id.editText_North2));
                    triangle.endY = UnitUtils.parseUnitInput(readText(R.id.editText_East2));
                    triangle.endX = UnitUtils.parseUnitInput(readText(R.id.editText_Height2));
                    if (Double.isNaN(triangle.sideD) || Double.isNaN(triangle.endY) || Double.isNaN(triangle.endX)) {
                        showToastResource(R.string.toast_not_set_the_coordinate_points_b, 0, false);
                        inputsValid = false;
                    } else {
                        // dy and dx are B minus A in east and north. Points closer than 0.1 give
                        // status 2 and skip the computation, leaving the results NaN.
                        double dy = triangle.endY - triangle.startX;
                        double dx = triangle.sideD - triangle.startY;
                        int status = Math.abs(Math.sqrt(dx * dx + dy * dy)) < 0.1 ? 2 : 1;
                        if (status == 1) {
                            // heading is the azimuth from A to B, measured from north toward east.
                            // The new point lies at the entered distance from B, in the direction
                            // of heading plus the entered angle. Example: A at N0 E0 and B at N100
                            // E0 give heading 0; with an angle of 90° and a distance of 10, cos
                            // gives 0 and sin gives 1, so the new point is N100 E10.
                            double heading = Math.atan2(triangle.endY - triangle.startX, triangle.sideD - triangle.startY);
                            triangle.offset = triangle.sideD + triangle.sideH * Math.cos(triangle.heightEnd + heading);
                            triangle.resultY = triangle.endY + triangle.sideH * Math.sin(triangle.heightEnd + heading);
                            // Height by the case that AntennaCodes.ordinal returns for the height
                            // mode: 0 averages A's and B's heights (10 and 14 give 12), 1 adds the
                            // entered value to A's height, 2 adds it to B's, and 3 uses the
                            // entered value as is.
                            switch (AntennaCodes.ordinal(triangle.type)) {
                                case 0:
                                    triangle.resultX = (triangle.heightStart + triangle.endX) * 0.5;
                                    break;
                                case 1:
                                    triangle.resultX = triangle.heightStart + triangle.scale;
                                    break;
                                case 2:
                                    triangle.resultX = triangle.endX + triangle.scale;
                                    break;
                                case 3:
                                    triangle.resultX = triangle.scale;
                                    break;
                            }
                        }

                        // The too-close toast shows when AntennaCodes.ordinal(status) is 1; any
                        // other value accepts the inputs.
                        if (AntennaCodes.ordinal(status) != 1) {
                            inputsValid = true;
                        } else {
                            showToastResource(R.string.err_ptsabaretooclose, 0, false);
                            inputsValid = false;
                        }
                    }
                }
            }
        }

        // The dialog shows the computed north, east and height in display units; both the OK and
        // the cancel listener receive this activity.
        if (inputsValid) {
            String message = StringFormat.formatWithLocale(Locale.ENGLISH,
                    getString(R.string.dialog_message_prompt_cal4pt),
                    UnitUtils.toDisplayLength(triangle.offset),
                    UnitUtils.toDisplayLength(triangle.resultY),
                    UnitUtils.toDisplayLength(triangle.resultX));

            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.menu_icon_3_pressed)
                    .setTitle(R.string.dialog_prompt)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, new PolarPointConfirmListener(this))
                    .setNegativeButton(R.string.button_cancel, new PolarPointCancelListener(this))
                    .show();
        }
    }

    /**
     * The enabled check repeats the gate that updateHeightControls sets, so a reading into the
     * height field starts only in modes that use it; mode 3 routes the result to
     * ed_heightvalfornewpt.
     */
    @OnClick(R.id.btn_hgtvalfornewpt_fromdisto)
    void OnBtnHgtValForNewPtFromDisto() {
        ImageView button = (ImageView) findViewById(R.id.btn_hgtvalfornewpt_fromdisto);
        if (button.isEnabled()) {
            startDistoMeasure(3);
        }
    }
}
