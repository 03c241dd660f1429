/*
 * Computes a new point by forward intersection from two known points, A and B, and the angle at
 * each between the baseline and the unknown point, then stores it in the project's points.
 * Coordinates for A and B can be typed in, picked from a library that returns through
 * onActivityResult under request codes 1 and 2, or recorded by GPS. The disto buttons start a
 * setup whose code 12 result fills one of the angle fields. The OK handler validates the inputs,
 * solves the intersection into resultNorth, resultEast and resultHeight, and shows a confirmation
 * dialog. saveResultPoint reads those fields and pointName, converts the point to latitude,
 * longitude and altitude, inserts it and closes the activity on success.
 */
package com.bratania.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import app.activity.AppHelper;
import app.activity.License;
import app.coord.PooledBlhCoord;
import app.files.SqliteHelper;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import app.survey.db.GpsPointRecorder;
import app.survey.db.PointQueries;
import app.util.Interpolator2;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.CoordinateSystemManager;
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
import geodesy2.SettingsStore;
import java.util.Locale;
import util.CoordOriginWriter;
import text.StringFormat;
import unnamed.AntennaCodes;

public class HiddenPointForwardIntersectionActivity extends ActivityWithTopDeviceBar
{
    private String pointName;
    private double resultNorth;
    private double resultEast;
    private double resultHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and bar flags are assigned before super.onCreate, so any base setup that
        // reads them during creation sees these values.
        layoutResId = R.layout.tool_twopoint_twoangle_calculate;
        showPopup = false;
        useTopBar = true;
        super.onCreate(savedInstanceState);
        RecordPointSharedData.getInstance().setNameLocked(false);

        ImageButton btn;

        bindClickListener(R.id.button_back);
        bindClickListener(R.id.button_ok);
        bindClickListener(R.id.cb_chooserightsol);
        bindClickListener(R.id.btn_from_lib1);
        bindClickListener(R.id.btn_from_lib2);
        bindClickListener(R.id.btn_from_gps1);
        bindClickListener(R.id.btn_from_gps2);
        btn = null;
        // A disto button is wired only when the layout has a view with that id and it is an
        // ImageButton. A missing view leaves btn null, and a view of another type throws
        // ClassCastException, which is swallowed so the screen still opens without that button.
        try
        {
            btn = (ImageButton) findViewById(R.id.btn_dst1_fromdisto);
            if(btn != null)
                btn.setOnClickListener(this);
        }
        catch (ClassCastException _ex) { }
        btn = null;
        try
        {
            btn = (ImageButton) findViewById(R.id.btn_dst2_fromdisto);
            if(btn != null)
                btn.setOnClickListener(this);
        }
        catch (ClassCastException _ex) { }
        UnitUtils.showAngleUnit(this, R.id.ang_a_unit);
        UnitUtils.showAngleUnit(this, R.id.ang_b_unit);
    }

    @Override
    protected void initContent() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_dst1_fromdisto: {
                fillFromDisto(1);
                break;
            }
            // Both GPS buttons use the same launcher with mode 6; only the index passed to
            // HiddenPointRecordListener tells point A from point B.
            case R.id.btn_from_gps1: {
                (new GpsRecordLauncher(this, 6, new HiddenPointRecordListener(this, 1))).startRecording();
                break;
            }
            // Library picks use the point index as the request code, and onActivityResult maps
            // that code back to the A or B fields.
            case R.id.btn_from_lib1: {
                pickPointFromLibrary(1);
                break;
            }
            case R.id.btn_dst2_fromdisto: {
                fillFromDisto(2);
                break;
            }
            case R.id.btn_from_gps2: {
                (new GpsRecordLauncher(this, 6, new HiddenPointRecordListener(this, 2))).startRecording();
                break;
            }
            case R.id.btn_from_lib2: {
                pickPointFromLibrary(2);
                break;
            }
            case R.id.button_ok: {
                boolean isInputOK;

                // Checks run in this order: name given, name not already in the project database,
                // both coordinates of A, both of B, then both angles. The first failure shows a
                // toast and leaves the case without calculating.
                pointName = readText(R.id.editText_NewPtName).trim();
                if(pointName.isEmpty()) {
                    showToastResource(R.string.toast_enternewpointname, 0, false);
                    break;
                }
                SqliteHelper dbHelper = MainController.getInstance().getDatabase();
                if(PointQueries.hasPointNamed(dbHelper , pointName)) {
                    showToastText(StringFormat.format(getString(R.string.toast_apointwithsamenameexists), pointName), false);
                    break;
                }
                if(readText(R.id.editText_North1).isEmpty() || readText(R.id.editText_East1).isEmpty()) {
                    showToastResource(R.string.toast_not_set_the_coordinate_points_a, 0, false);
                    break;
                }
                if(readText(R.id.editText_North2).isEmpty() || readText(R.id.editText_East2).isEmpty()) {
                    showToastResource(R.string.toast_not_set_the_coordinate_points_b, 0, false);
                    break;
                }
                if(readText(R.id.editText_L1).isEmpty()) {
                    showToastResource(R.string.toast_input_angle1, 0, false);
                    isInputOK = false;
                }
                else if(readText(R.id.editText_L2).isEmpty()) {
                    showToastResource(R.string.toast_input_angle2, 0, false);
                    isInputOK = false;
                }
                else {
                    isInputOK = true;
                }
                if(!isInputOK) break;

                // Results are cleared before each attempt, so the fields never keep values from a
                // previous run.
                resultNorth = resultEast = resultHeight = 0.0;
                double angle1 = UnitUtils.parseAngleToRadians(readText(R.id.editText_L1), 0.0);
                double angle2 = UnitUtils.parseAngleToRadians(readText(R.id.editText_L2), 0.0);
                double aNorth = UnitUtils.parseUnitInput(readText(R.id.editText_North1));
                double aEast = UnitUtils.parseUnitInput(readText(R.id.editText_East1));
                double bNorth = UnitUtils.parseUnitInput(readText(R.id.editText_North2));
                double bEast = UnitUtils.parseUnitInput(readText(R.id.editText_East2));
                boolean canCalBA;
                // Each angle must exceed 1e-6 radians, and their sum must stay clearly below pi.
                // Otherwise the two rays from A and B cannot meet on the far side of the baseline.
                if(angle1 < 1E-006) {
                    showToastResource(R.string.toast_deflection_angle1_could_not_be_less_than0, 0, false);
                    canCalBA = false;
                }
                else if(angle2 < 1E-006) {
                    showToastResource(R.string.toast_deflection_angle2_could_not_be_less_than0, 0, false);
                    canCalBA = false;
                }
                else if(((angle1 + angle2) - 3.1415926535897931D) > 1E-006D || Math.abs((angle1 + angle2) - 3.1415926535897931D) < 1E-006D) {
                    showToastResource(R.string.toast_sum_of_angles_must_be_less_than_180_degrees, 0, false);
                    canCalBA = false;
                }
                else if(Math.abs(bEast - aEast) < 1E-004D && Math.abs(bNorth - aNorth) < 1E-004D) {
                    showToastResource(R.string.toast_Starting_and_ending_coordinates_coincide, 0, false);
                    canCalBA = false;
                }
                else if(angle1 < 1E-006D || angle2 < 1E-006D || ((angle1 + angle2) - 180.0D) > 1E-006D) {
                    showToastResource(R.string.toast_declination_input_error, 0, false);
                    canCalBA = false;
                }
                else {
                    // atan2(dEast, dNorth) gives the azimuth of the line from A to B, measured
                    // clockwise from north toward east. Any result at or below 1e-6, which
                    // includes the whole negative half, is lifted by 2 pi into the range just
                    // above 0 up to 2 pi.
                    double azimuth_a_b = Math.atan2(bEast - aEast, bNorth - aNorth);
                    if(azimuth_a_b < 1E-006D) azimuth_a_b += 6.2831853071795862D;
                    // Subtracting angle1 turns the baseline counterclockwise at A. Adding angle2
                    // to the back azimuth from B to A turns clockwise at B. Both rays therefore
                    // point to the left side of A to B. A single 2 pi correction is enough for
                    // each, because angle1 is below pi and B's azimuth stays under 4 pi.
                    double azimuth_a_p = azimuth_a_b - angle1;
                    if(azimuth_a_p > 6.2831853071795862D) azimuth_a_p -= 6.2831853071795862D;
                    if(azimuth_a_p < 1E-006D) azimuth_a_p += 6.2831853071795862D;
                    double azimuth_b_p = ((azimuth_a_b + 3.1415926535897931D) + angle2);
                    if(azimuth_b_p > 6.2831853071795862D) azimuth_b_p -= 6.2831853071795862D;
                    // A direction along the east axis has an undefined tangent crossing, so solve it directly
                    boolean isAParallel = ( Math.abs(azimuth_a_p - 1.5707963267948966D) < 1E-006D) || ( Math.abs(azimuth_a_p - 4.7123889803846897D) < 1E-006D);
                    boolean isBParallel = ( Math.abs(azimuth_b_p - 1.5707963267948966D) < 1E-006D) || ( Math.abs(azimuth_b_p - 4.7123889803846897D) < 1E-006D);
                    // When A's ray runs east or west, its line is north equals aNorth. P then
                    // takes A's north and the east on B's line, which is bEast plus (aNorth minus
                    // bNorth) times tan of B's azimuth. The next branch mirrors this for B.
                    if(isAParallel) {
                        double tanBP = Math.tan(azimuth_b_p);
                        resultNorth = aNorth;
                        resultEast = bEast - ((bNorth - aNorth) * tanBP);
                    }
                    else if(isBParallel) {
                        double tanAP = Math.tan(azimuth_a_p);
                        resultNorth = bNorth;
                        resultEast = aEast - ((aNorth - bNorth) * tanAP);
                    }
                    else {
                        // General case: each ray satisfies east minus pointEast equals (north
                        // minus pointNorth) times tan(azimuth), and equating the two lines gives
                        // north. Example: A at (0,0), B at north 0 and east 100, both angles pi/4.
                        // The baseline azimuth is pi/2, A's ray is pi/4 with tan 1, and B's ray is
                        // 7 pi/4 with tan -1. North is (0 + 100)/(1 + 1) = 50, and the point on
                        // both rays is north 50, east 50.
                        double tanAP = Math.tan(azimuth_a_p);
                        double tanBP = Math.tan(azimuth_b_p);
                        resultNorth = ((tanAP * aNorth + (bEast - aEast - bNorth * tanBP)) / (tanAP - tanBP));
                        // The east value comes from Interpolator2.interpolate, given the solved
                        // north, A's north, A's tangent and A's east.
                        resultEast = Interpolator2.interpolate(resultNorth, aNorth, tanAP, aEast);
                    }
                    // The height is the plain mean of the two entered heights and does not come
                    // from the angles; heights 10 and 14 give 12.
                    double aZ = UnitUtils.parseUnitInput(readText(R.id.editText_Height1));
                    double bZ = UnitUtils.parseUnitInput(readText(R.id.editText_Height2));
                    resultHeight = (bZ + aZ) * 0.5;
                    canCalBA = true;
                }
                // Only a successful calculation opens the confirmation dialog, which shows the
                // three results in display length units formatted with Locale.ENGLISH.
                if(canCalBA) {
                    String message = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.dialog_message_prompt_cal4pt),
                            UnitUtils.toDisplayLength(resultNorth), UnitUtils.toDisplayLength(resultEast), UnitUtils.toDisplayLength(resultHeight));
                    (new AlertDialog.Builder(this)).setIcon( R.drawable.menu_icon_3_pressed)
                            .setTitle(R.string.dialog_prompt).setMessage(message)
                            .setPositiveButton(R.string.button_ok, new HiddenPointConfirmListener(this))
                            .setNegativeButton(R.string.button_cancel, new HiddenPointCancelListener(this)).show();
                }
                break;
            }
            case R.id.button_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds and stores the computed point from the activity's result fields and pointName, so it
     * needs a prior successful OK calculation. North, east and height go into the local offset as
     * dx, dy and dh. The same values are converted to latitude, longitude and altitude using a
     * fresh SettingsStore.
     */
    static void saveResultPoint(HiddenPointForwardIntersectionActivity activity_hid) {
        SqliteHelper dbHelper = MainController.getInstance().getDatabase();
        PointRecord rawPt = new PointRecord();
        rawPt.localOffset.setDx(activity_hid.resultNorth);
        rawPt.localOffset.setDy(activity_hid.resultEast);
        rawPt.localOffset.setDh(activity_hid.resultHeight);
        rawPt.coordinateType = LocationSource.Local;
        rawPt.pointType = PointType.POINT_TYPE_CALCULATE;
        rawPt.name = activity_hid.pointName;
        rawPt.code = "2Pt2Angle";
        rawPt.codeMode = FeatureCodeType.Unknown;
        SettingsStore settings = new SettingsStore();
        PooledBlhCoord blh = new PooledBlhCoord();
        CoordinateSystemManager.getInstance().convertXyhToBlh(rawPt.localOffset.getDx(), rawPt.localOffset.getDy(), rawPt.localOffset.getDh(), blh, settings);
        rawPt.latitude = blh.getLatitude();
        rawPt.longitude = blh.getLongitude();
        rawPt.altitude = blh.getAltitude();
        // A negative row id from insertRecord means the insert failed; the activity then stays
        // open and shows a toast.
        if(PointQueries.insertRecord( dbHelper, rawPt) < 0L) {
            activity_hid.showToastResource(R.string.toast_failed_save_to_library, 17, false);
        }
        else {
            // On success the point is added to the point layer and recorded through
            // GpsPointRecorder. The origin entry then links the record id to the row that call
            // returned, and the activity closes.
            PointLayer.getInstance().addPoint(rawPt.toProjectPoint(), true, false);
            MainController.getInstance().getDatabase();
            long lastRowInserted = GpsPointRecorder.recordGpsPoint(rawPt);
            CoordOriginWriter.write(dbHelper, 0, rawPt.id, lastRowInserted);
            activity_hid.finish();
        }
    }

    private void fillFromDisto(int targetButtonIndex) {
        // Disto input needs license version 4 or later and a point index of 1 or 2. A connected
        // driver is set up with request code 12, whose result onActivityResult handles; otherwise
        // the manager's setup starts with code 11. The index is passed as the setup parameter and
        // comes back as IntParam.
        if(!License.isVersionAtLeast(4)) return;
        if(targetButtonIndex < 1 || targetButtonIndex > 2) return;
        DistoManager distoMgr = DistoManager.getInstance();
        DistoDriver driver = distoMgr.getDriver();
        boolean isConnected = driver != null && driver.isConnected();
        if(isConnected) {
            driver.startSetup(this, 12, "", targetButtonIndex);
        }
        else {
            distoMgr.startSetup(this, 11, "", targetButtonIndex);
        }
    }

    private void pickPointFromLibrary(int targetButtonIndex) {
        // In the alternate mode the controller is registered in GlobalObjRefsMgr under a UUID key,
        // and that key is passed to the new point list. Any launch failure is logged with the key.
        // An index of 0 would start the list without a result, but the buttons only pass 1 or 2.
        if (AppHelper.isModeAlt()) {

            PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
            MainController controller = MainController.getInstance();
            String globalRef = GlobalObjRefsMgr.requireInstance().addWithUuid(controller);
                try {
                    Intent libIntent = new Intent(this, NewPointListActivity.class);
                    libIntent.putExtra("GlobalObjRefOfActivePrj", globalRef);
                    libIntent.putExtra("PointLibraryFlag", mode.getCode());
                    libIntent.putExtra("HideSelFromCAD", false);
                    libIntent.putExtra("ExtraParam", "");
                    if (targetButtonIndex != 0) {
                        startActivityForResult(libIntent, targetButtonIndex);
                    } else {
                        startActivity(libIntent);
                    }
                } catch (Exception exc) {
                    ExceptionLogger.logError(exc, globalRef);
                }
        } else {
            Intent intent = new Intent();
            intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
            intent.setClass(this, Old_PointLibraryActivity.class);
            startActivityForResult(intent, targetButtonIndex);
        }
    }

    @Override
    protected void onActivityResult(int iRequestCode, int resultCode, Intent returnedData) {
        super.onActivityResult(iRequestCode, resultCode, returnedData);
        switch(iRequestCode) {
            case 1:
            case 2: {
                // The shared point node is taken before the result checks, so the take also runs
                // when the pick is cancelled. If the result is not RESULT_OK, the data is null or
                // no node was stored, the fields stay unchanged.
                SurveyPoint pointNode = (SurveyPoint)GlobalObjRefsMgr.requireInstance().take("PtListAct_IOPtNode");
                if(resultCode != Activity.RESULT_OK || returnedData == null || pointNode == null) {
                    return;
                }
                Locale locale = Locale.ENGLISH;
                // Returned coordinates are written back as text with three decimals and
                // Locale.ENGLISH, with 0.0 passed as the default for each double.
                String north = StringFormat.formatWithLocale(locale, "%.3f", IntentExtras.getDoubleExtra(returnedData, "dbl_point_north", 0.0D));
                String east = StringFormat.formatWithLocale(locale, "%.3f", IntentExtras.getDoubleExtra(returnedData, "dbl_point_east", 0.0D));
                String altitude = StringFormat.formatWithLocale(locale, "%.3f", IntentExtras.getDoubleExtra(returnedData, "dbl_point_orthoelev", 0.0D));
                String name = returnedData.getStringExtra("str_point_name");
                returnedData.getLongExtra("lng_point_id", -1L);
                // Request code 1 fills point A's fields and code 2 fills point B's, including the
                // point name.
                if(iRequestCode == 1) {
                    setTextOrButtonText(R.id.editText_North1, north);
                    setTextOrButtonText(R.id.editText_East1, east);
                    setTextOrButtonText(R.id.editText_Height1, altitude);
                    setTextOrButtonText(R.id.editText_Aux1Name, name);
                }
                else {
                    setTextOrButtonText(R.id.editText_North2, north);
                    setTextOrButtonText(R.id.editText_East2, east);
                    setTextOrButtonText(R.id.editText_Height2, altitude);
                    setTextOrButtonText(R.id.editText_Aux2Name, name);
                }
                break;
            }
            case 12: {
                if((resultCode != Activity.RESULT_OK) || (returnedData == null)) {
                    return;
                }
                // A measurement whose MsType maps to type 2 is ignored; code 1 is assumed when the
                // extra is absent.
                if(AntennaCodes.typeFromCode(returnedData.getIntExtra("MsType", 1)) == 2) {
                    return;
                }
                // IntParam carries the index given to the setup. Values outside 0 to 2 are
                // dropped, and any value but 1, including 0, writes the distance into the second
                // angle field.
                int whichBtn = returnedData.getIntExtra("IntParam", -1);
                if(whichBtn < 0 || whichBtn > 2) {
                    return;
                }
                double dist = IntentExtras.getDoubleExtra(returnedData, "Dist", 0.0D);
                if(whichBtn == 1) {
                    setTextOrButtonText(R.id.editText_L1, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", dist));
                }
                else {
                    setTextOrButtonText(R.id.editText_L2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", dist));
                }
                break;
            }
        }
    }
}
