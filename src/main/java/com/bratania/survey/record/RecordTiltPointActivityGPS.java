/*
 * Records up to three tilted GNSS points and solves the pole-foot position from them. onCreate
 * loads antenna settings, wires the height field and measure-type spinner unless the
 * "hideantennaheight" extra hides them, saves the current sensor mode and switches to mode 2. A
 * record button or key 1 to 3 sets recordingIndex, raises pose output to 5Hz and starts the
 * current record strategy; a RecordEntry event with id 2 then turns the recorded position and tilt
 * into a RecordPoint circle stored for that slot. Save intersects the circles, picks the
 * consistent intersection, converts it to BLH and writes it into the strategy's record point, then
 * persists antenna settings, restores sensor mode and 1Hz output and opens RecordPointActivityGPS.
 * Cancel resets the strategy and restores the same mode and rate.
 */
package com.bratania.survey.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseFragmentActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.SpinnerItemHelper;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.setting.ShortcutKeysConfigActivity;

import app.activity.CoordHolder;
import events2.RecordEntry;
import geodesy2.SettingsStore;
import app.gnss2.AntennaHeight;
import app.gnss2.LevelSensorType;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import unnamed.AntennaCodes;
import util.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SimpleSelectionListener so measure-type spinner choices arrive in onItemSelected2.
 */
public class RecordTiltPointActivityGPS extends GeoBaseFragmentActivity implements GeoDropDownSpinner.SimpleSelectionListener {

    @BindView(R.id.view3d)
    DrawTiltPointView drawTiltPointView;

    @BindView(R.id.btn_record_tilt1)
    Button btnRecTilt1;
    @BindView(R.id.btn_record_tilt2)
    Button btnRecTilt2;
    @BindView(R.id.btn_record_tilt3)
    Button btnRecTilt3;
    @BindView(R.id.text_state1)
    TextView tvState1;
    @BindView(R.id.text_state2)
    TextView tvState2;
    @BindView(R.id.text_state3)
    TextView tvState3;

    private void onButtonSave() {
        PointRecordBase pr = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        // Bubble sensors need all three points, while incline sensors can solve from two. Other
        // sensor types need at least two.
        if (ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.E_Bubble) { // 气泡
            if (this.tiltPoints.size() < 3) {
                Toast.makeText(
                        RecordTiltPointActivityGPS.this,
                        this.getString(R.string.toast_tilt_point_is_not_enough),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (ReceiverBase.ensureInstance().deviceInfo.sensorType == LevelSensorType.Incline) {
            if (this.tiltPoints.size() < 2) {
                Toast.makeText(
                        RecordTiltPointActivityGPS.this,
                        this.getString(R.string.toast_tilt_point_is_not_enough),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (this.tiltPoints.size() < 2) {
            Toast.makeText(
                    RecordTiltPointActivityGPS.this,
                    this.getString(R.string.toast_tilt_point_is_not_enough),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The solved coordinate is written into this record point, so a null one stops the save
        // with the same not-enough toast.
        if (pr.getRecordPoint() == null) {
            Toast.makeText(
                    RecordTiltPointActivityGPS.this,
                    this.getString(R.string.toast_tilt_point_is_not_enough),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // intersectCircles fills two candidate intersections, C and D, into the arrays it is
        // given; a false return is reported as circles not intersecting.
        CircleIntersector calc = new CircleIntersector();
        CoordHolder coord = new CoordHolder();
        // Exactly three points use the three-circle average; any other count that passed the
        // checks above uses only the first two points.
        if (this.tiltPoints.size() == 3) {
            boolean isFound = false;
            RecordPoint pt1 = tiltPoints.get(0);
            RecordPoint pt2 = tiltPoints.get(1);
            RecordPoint pt3 = tiltPoints.get(2);
            // One C/D candidate pair per circle pair: AB, AC and BC.
            double xy_AB_C[] = new double[]{0, 0};
            double xy_AB_D[] = new double[]{0, 0};
            double xy_AC_C[] = new double[]{0, 0};
            double xy_AC_D[] = new double[]{0, 0};
            double xy_BC_C[] = new double[]{0, 0};
            double xy_BC_D[] = new double[]{0, 0};
            boolean bAB = calc.intersectCircles(pt1, pt2, xy_AB_C, xy_AB_D);
            boolean bAC = calc.intersectCircles(pt1, pt3, xy_AC_C, xy_AC_D);
            boolean bBC = calc.intersectCircles(pt2, pt3, xy_BC_C, xy_BC_D);

            // All three pairs must intersect; if any fails, isFound stays false and the
            // no-intersection toast is shown with the points kept.
            if (bAB && bAC && bBC) {
                isFound = true;
                // d1 to d4 measure from candidate AB_C, and d5 to d8 from AB_D, to each of the
                // four AC and BC candidates.
                double d1 = UnitUtils.planarDistance(xy_AB_C[0], xy_AB_C[1], xy_AC_C[0], xy_AC_C[1]);
                double d2 = UnitUtils.planarDistance(xy_AB_C[0], xy_AB_C[1], xy_AC_D[0], xy_AC_D[1]);
                double d3 = UnitUtils.planarDistance(xy_AB_C[0], xy_AB_C[1], xy_BC_C[0], xy_BC_C[1]);
                double d4 = UnitUtils.planarDistance(xy_AB_C[0], xy_AB_C[1], xy_BC_D[0], xy_BC_D[1]);
                double d5 = UnitUtils.planarDistance(xy_AB_D[0], xy_AB_D[1], xy_AC_C[0], xy_AC_C[1]);
                double d6 = UnitUtils.planarDistance(xy_AB_D[0], xy_AB_D[1], xy_AC_D[0], xy_AC_D[1]);
                double d7 = UnitUtils.planarDistance(xy_AB_D[0], xy_AB_D[1], xy_BC_C[0], xy_BC_C[1]);
                double d8 = UnitUtils.planarDistance(xy_AB_D[0], xy_AB_D[1], xy_BC_D[0], xy_BC_D[1]);
                // dd1 and dd2 are the nearest partner distances for AB_C and AB_D. The AB
                // candidate with the closer partner becomes the base; a tie goes to AB_D.
                double dd1 = Math.min(Math.min(Math.min(d1, d2), d3), d4);
                double dd2 = Math.min(Math.min(Math.min(d5, d6), d7), d8);
                double resX = 0;
                double resY = 0;
                if (dd1 < dd2) // 以xy_AB_C为基准
                {
                    double x = xy_AB_C[0];
                    double y = xy_AB_C[1];
                    // The nearer AC candidate and the nearer BC candidate are added to the base;
                    // on equal distances the D candidate is taken.
                    if (d1 < d2)
                        x += xy_AC_C[0];
                    else
                        x += xy_AC_D[0];

                    if (d1 < d2)
                        y += xy_AC_C[1];
                    else
                        y += xy_AC_D[1];

                    if (d3 < d4)
                        x += xy_BC_C[0];
                    else
                        x += xy_BC_D[0];

                    if (d3 < d4)
                        y += xy_BC_C[1];
                    else
                        y += xy_BC_D[1];

                    // Mean of three points, for example base (10, 20), AC pick (10.02, 20.01) and
                    // BC pick (9.98, 19.99) give (10, 20).
                    resX = x / 3;
                    resY = y / 3;
                } else {
                    double x = xy_AB_D[0];
                    double y = xy_AB_D[1];
                    if (d5 < d6)
                        x += xy_AC_C[0];
                    else
                        x += xy_AC_D[0];

                    if (d5 < d6)
                        y += xy_AC_C[1];
                    else
                        y += xy_AC_D[1];

                    if (d7 < d8)
                        x += xy_BC_C[0];
                    else
                        x += xy_BC_D[0];

                    if (d7 < d8)
                        y += xy_BC_C[1];
                    else
                        y += xy_BC_D[1];

                    resX = x / 3;
                    resY = y / 3;
                }

                // Height is the plain mean of the three circle elevations, whichever candidates
                // were picked for X and Y.
                double resH = (pt1.elevation + pt2.elevation + pt3.elevation) / 3;

                coord.setXCoord(resX);
                coord.setYCoord(resY);
                coord.setHCoord(resH);
            }

            if (!isFound) {
                Toast.makeText(
                        RecordTiltPointActivityGPS.this,
                        this.getString(R.string.toast_circles_do_not_intersect),
                        Toast.LENGTH_SHORT).show();
                return;
            }

        } else { // 两个倾斜点
            boolean isFound = false;
            RecordPoint pt1 = this.tiltPoints.get(0);
            RecordPoint pt2 = this.tiltPoints.get(1);
            double xy_AB_C[] = new double[]{0, 0};
            double xy_AB_D[] = new double[]{0, 0};
            boolean bAB = calc.intersectCircles(pt1, pt2, xy_AB_C, xy_AB_D);
            if (bAB) // 有交点
            {
                // 根据方位角偏差选择交点
                double az1 = UnitUtils.bearingDegrees(
                        xy_AB_C[0],
                        xy_AB_C[1],
                        pt1.easting,
                        pt1.northing);
                double _az1 = UnitUtils.bearingDegrees(
                        xy_AB_D[0],
                        xy_AB_D[1],
                        pt1.easting,
                        pt1.northing);
                double az2 = UnitUtils.bearingDegrees(
                        xy_AB_C[0],
                        xy_AB_C[1],
                        pt2.easting,
                        pt2.northing);
                double _az2 = UnitUtils.bearingDegrees(
                        xy_AB_D[0],
                        xy_AB_D[1],
                        pt2.easting,
                        pt2.northing);
                // angleDiff gives the smallest angle between the two bearings, so 350 and 10
                // differ by 20.
                double az11d = angleDiff(pt1.offset, az1);
                double _az1d = angleDiff(pt1.offset, _az1);
                double az2d = angleDiff(pt2.offset, az2);
                double _az2d = angleDiff(pt2.offset, _az2);
                // A candidate is taken only when both points agree it is closer in azimuth. If
                // they disagree, or either difference ties, isFound stays false and the
                // azimuth-deviation toast is shown.
                if (az11d < _az1d) {
                    if (az2d < _az2d) // 取xy_AB_C
                    {
                        isFound = true;
                        double resX = xy_AB_C[0];
                        double resY = xy_AB_C[1];
                        // Height is the mean of the two circle elevations.
                        double resH = (pt1.elevation + pt2.elevation) / 2;

                        coord.setXCoord(resX);
                        coord.setYCoord(resY);
                        coord.setHCoord(resH);
                    }
                } else if (az11d > _az1d) {
                    if (az2d > _az2d) // 取xy_AB_D
                    {
                        isFound = true;
                        double resX = xy_AB_D[0];
                        double resY = xy_AB_D[1];
                        double resH = (pt1.elevation + pt2.elevation) / 2;

                        coord.setXCoord(resX);
                        coord.setYCoord(resY);
                        coord.setHCoord(resH);
                    }
                }
            }

            // Unlike the three-point failure, no intersection here clears every recorded point and
            // status text, so all slots must be recorded again.
            if (!bAB) {
                this.tiltPoints.clear();
                tvState1.setText("");
                tvState2.setText("");
                tvState3.setText("");

                showToastResource(R.string.toast_circles_do_not_intersect, Toast.LENGTH_SHORT, false);
                return;
            }

            if (!isFound) {
                Toast.makeText(
                        RecordTiltPointActivityGPS.this,
                        this.getString(R.string.toast_circles_azimuth_deviation_too_large),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The XYH result is added to the record point, and its BLH conversion is stored as both
        // the coordinates and the geodetic position.
        GpsPosData gpsData = pr.getRecordPoint();
        SettingsStore projSetting = new SettingsStore();
        PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(coord.getX(), coord.getY(), coord.getH(), blh, projSetting);
        gpsData.addPosition(coord);
        gpsData.setCoordinates(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
        gpsData.setGeodeticPosition(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
        // The pooled coordinate goes back to the pool only after its latitude, longitude and
        // altitude have been read out.
        blh.recycle();

        //tilt_point相关变量保存
        AntennaConfig.getInstance().setMeasureType(antennaData.getMeasureType());
        AntennaConfig.getInstance().setDefaultHeight(antennaData.getDefaultHeight());
        AntennaConfig.getInstance().save();

        // Restores the sensor mode that onCreate saved before switching to tilt mode.
        SystemConfig.getInstance().setSensorMode(savedMode);

        // Sent on every successful save, whether or not a recording was started here.
        DeviceManager.getInstance().sendCommand("LOG,GEPOSE,ONTIME,1Hz\r\n");


        // Hands over to RecordPointActivityGPS and finishes this screen, so back does not return
        // here.
        Intent i = new Intent(RecordTiltPointActivityGPS.this, RecordPointActivityGPS.class);
        startActivity(i);

        finish();
    }

    /**
     * Both cancel button ids are bound to this one handler.
     */
    @OnClick({R.id.button_Cannel, R.id.button_cancel})
    void OnBtnCancelClicked() {
        // Resets the current strategy instead of writing a result, then restores mode and pose
        // rate as save does.
        RecordStrategyRegistry.getInstance2().getCurrentStrategy().reset();

        SystemConfig.getInstance().setSensorMode(savedMode);

        DeviceManager.getInstance().sendCommand("LOG,GEPOSE,ONTIME,1Hz\r\n");

        finish();
    }

    /**
     * Buttons 1 to 3 map to slots 0 to 2, the same slots as keys 1 to 3 in onKeyDown.
     */
    @OnClick(R.id.btn_record_tilt1)
    void OnBtnRecTilt1Clicked() {
        startTiltRecording(0);
    }

    @OnClick(R.id.btn_record_tilt2)
    void OnBtnRecTilt2Clicked() {
        startTiltRecording(1);
    }

    @OnClick(R.id.btn_record_tilt3)
    void OnBtnRecTilt3Clicked() {
        startTiltRecording(2);
    }

    @OnClick(R.id.btn_save)
    void OnBtnSaveClicked() {
        this.onButtonSave();
    }

    @BindView(R.id.button_Cannel)
    Button btnCancel1;
    @BindView(R.id.button_cancel)
    Button btnCancel2;

    @BindView(R.id.btn_save)
    Button btnSave;

    @BindView(R.id.layout_antenna)
    LinearLayout layAntenna;

    @BindView(R.id.editText_height)
    EditText_new et_MeasureHeight;

    @BindView(R.id.textview_antsettings)
    TextView tvAntSettings;

    /**
     * Allowed measure-type codes from getAllowedTypes, indexed by the spinner entry code.
     */
    protected ArrayList<Integer> spinnerValues;
    @BindView(R.id.activity_antenna_setting_spinner_type)
    GeoDropDownSpinner mSpinnerType;

    /**
     * Read from the "hideantennaheight" extra; when true the antenna widgets are hidden and no
     * watcher or listener is attached.
     */
    private boolean antennaHeightHidden = false;

    /**
     * Holds 1 only until onCreate reads the current sensor mode; save and cancel write it back.
     */
    protected int savedMode = 1;

    /**
     * Recorded circles. The same list object is handed to drawTiltPointView, so changes show after
     * an invalidate.
     */
    private ArrayList<RecordPoint> tiltPoints = new ArrayList<RecordPoint>();
    AntennaHeight antennaData = new AntennaHeight();
    /**
     * Slot being recorded (0 to 2), or -1 when no slot is pending.
     */
    private int recordingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tilt_point_record);
        // Binds through the decor view, filling the @BindView fields and click handlers before
        // they are used below.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        drawTiltPointView.setPoints(tiltPoints);

        Intent intent = getIntent();
        // Missing extra defaults to false, so the antenna widgets show.
        antennaHeightHidden = intent.getBooleanExtra("hideantennaheight", false);

        antennaData.setMeasureType(AntennaConfig.getInstance().getMeasureType());
        antennaData.setDefaultHeight(AntennaConfig.getInstance().getDefaultHeight());

        if (!antennaHeightHidden) {
            String height = UnitUtils.formatLengthDigits(antennaData.getDefaultHeight(), 3);
            et_MeasureHeight.setText(height);
            // Visitor is attached to the height field as its text watcher.
            Visitor watcher = new Visitor(this);
            et_MeasureHeight.addTextChangedListener(watcher);

            mSpinnerType.setListener(this);
            spinnerValues = antennaData.getAllowedTypes();
            // Names are added in order; each call's return value becomes the index for the next
            // entry.
            int index = 0;
            for (String type : antennaData.getMeasureTypeNames()) {
                index = SpinnerItemHelper.addSpinnerEntry(index, mSpinnerType, type, index, 1);
            }

            // Selects the spinner entry whose code matches the stored measure type's index.
            int count = antennaData.getSelectedIndex();
            mSpinnerType.selectByCode(String.valueOf(count));
        } else {
            tvAntSettings.setVisibility(View.GONE);
            et_MeasureHeight.setVisibility(View.GONE);
            mSpinnerType.setVisibility(View.GONE);
            layAntenna.setVisibility(View.GONE);
        }

        //记录当前的传感器模式并将当前模式设置为倾斜模式
        savedMode = SystemConfig.getInstance().getSensorMode();
        SystemConfig.getInstance().setSensorMode(2);
    }

    @Override
    public void onItemSelected2(android.view.View v, String text, String code) {
        // The code is parsed as a row index into spinnerValues; a non-numeric code throws.
        // Its entries are AntennaCodes.indexOf values (getAllowedTypes); measureTypeAt turns one back into the measure type.
        int value = spinnerValues.get(Integer.parseInt(code));
        antennaData.setMeasureType(AntennaCodes.measureTypeAt(value));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are normalized first, and the normalized code, not the raw one, is passed on to
        // super.
        int code = ShortcutKeysConfigActivity.normalizeKeyCode(keyCode, event);
        // The fixed codes 220 and 142 and the key configured for tilt points all trigger save.
        if (code == 220 || code == 142 || SystemConfig.getInstance().getKeyCodeTiltPoint() == code) {
            this.onButtonSave();
            return true;
        } else if (code == KeyEvent.KEYCODE_1) {
            startTiltRecording(0);
            return true;
        } else if (code == KeyEvent.KEYCODE_2) {
            startTiltRecording(1);
            return true;
        } else if (code == KeyEvent.KEYCODE_3) {
            startTiltRecording(2);
            return true;
        }

        return super.onKeyDown(code, event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordEntry event) {
        // A null drawTiltPointView means the views are unbound, so the event is dropped.
        if (event == null) {
            return;
        }

        if (this.drawTiltPointView == null) {
            return;
        }
        // Redrawn on every event so the view reflects any change to the shared points list.
        this.drawTiltPointView.invalidate();

        // Events 10 and 11 show the state text without the slot's colour label and stop there;
        // others add the label.
        if (event.getId() == 10 || event.getId() == 11) {
            this.showTiltStateText(event.getName(), false);
            return;
        } else {
            this.showTiltStateText(event.getName(), true);
        }

        if (event.getId() == 2) {
            GpsPosData tilt_data = event.getRecord();
            if (tilt_data != null) {
                CoordHolder coord = tilt_data.getPosition();

                // Tilt source: attitude data first (up speed as azimuth, spread in degrees to
                // radians), else the GeoPose pole azimuth and tilt angle, else zero tilt with zero
                // azimuth.
                AttitudeData attitudeData = tilt_data.copyTargetLine();
                double vOffset = 0;
                double vSpread = 0;
                if (attitudeData != null) {
                    vOffset = attitudeData.getUpSpeed();
                    vSpread = attitudeData.getSpread() * Math.PI / 180;
                } else {
                    GeoPose gfp = tilt_data.getTargetPoint();
                    if (gfp == null) {
                        vSpread = 0;
                    } else {
                        vOffset = gfp.getPoleAzimuth();
                        vSpread = gfp.getTiltAngle() * Math.PI / 180;
                    }
                }

                RecordPoint item = new RecordPoint();
                item.easting = coord.getX();
                item.northing = coord.getY();
                item.offset = vOffset;
                // With phase center 2.0 and tilt 30 degrees, radius is 2.0 × sin 30° = 1.0 and
                // elevation is H + 2.0 × (1 − cos 30°) ≈ H + 0.268.
                item.radius = antennaData.getPhaseCenter() * Math.sin(vSpread);
                item.elevation = coord.getH() + antennaData.getPhaseCenter() * (1 - Math.cos(vSpread));
                item.index = this.recordingIndex;

                // If a point for this slot already exists, recordingIndex is turned into that
                // point's list position and the point is overwritten; otherwise the new point is
                // appended. So each slot holds at most one point.
                boolean rsFlag = false;
                for (int i = 0; i < this.tiltPoints.size(); ++i) {
                    if (this.tiltPoints.get(i).index == this.recordingIndex) {
                        this.recordingIndex = i;
                        rsFlag = true;
                        break;
                    }
                }
                if (rsFlag) {
                    this.tiltPoints.set(this.recordingIndex, item);
                } else {
                    this.tiltPoints.add(item);
                }
                this.drawTiltPointView.setPoints(tiltPoints);

                // Clears the pending slot so later status text goes to no slot.
                this.recordingIndex = -1;
            }
        } else if (event.getId() == 3) {
            this.showToastText(event.getName(), false);
        }
    }

    /**
     * Writes the state into the text view for the pending slot, adding its colour label when show
     * is true; with recordingIndex -1 no view changes.
     */
    private void showTiltStateText(String state, boolean show) {
        switch (this.recordingIndex) {
            case 0:
                state = StringUtils.concat(state, show ? getString(R.string.tilt_pt1_red) : "");
                tvState1.setText(state);
                break;
            case 1:
                state = StringUtils.concat(state, show ? getString(R.string.tilt_pt2_green) : "");
                tvState2.setText(state);
                break;
            case 2:
                state = StringUtils.concat(state, show ? getString(R.string.tilt_pt3_blue) : "");
                tvState3.setText(state);
                break;
        }
    }

    /**
     * Raises pose output to 5Hz for recording; save and cancel set it back to 1Hz.
     */
    private void startTiltRecording(int index) {
        DeviceManager.getInstance().sendCommand("LOG,GEPOSE,ONTIME,5Hz\r\n");
        // The slot is set before the strategy starts so the RecordEntry events that follow are
        // routed to this slot.
        recordingIndex = index;
        PointRecordBase pr = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
        pr.start();
    }

    private static double angleDiff(double a, double b) {
        // abs first, so argument order and sign do not matter; the result is always between 0 and
        // 180.
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }
}
