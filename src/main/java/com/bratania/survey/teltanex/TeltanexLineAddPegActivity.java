/*
 * Adds a peg to the current teltanex line, taken from the GeologyLineTeltanex or LineTeltanex
 * singleton, in one of two modes chosen by a radio group. In mileage mode, onClick interpolates a
 * point along the line at the entered mileage and moves it sideways by the entered offset and
 * angle. It then builds pegRecord and shows a confirm dialog. In coordinate mode, it turns entered
 * or picked coordinates into a mileage and offset relative to the line start and shows them in a
 * dialog. savePegPoint stores pegRecord in the project database and can return it to the caller;
 * the point library and GPS screens fill the coordinate fields through onActivityResult.
 */
package com.bratania.survey.teltanex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.FormatHelper;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointType;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.setting.correct.CorrectBundleHelper;
import com.bratania.setting.correct.IntentExtras;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;

import java.util.Locale;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.activity.AppHelper;
import app.project.MainController;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.Polar;
import app.files.SqliteHelper;
import geometry.AngleMath;
import gnss.solution.SolutionManager;
import util.CoordOriginWriter;
import app.survey.db.PointImport;
import app.survey.db.PointQueries;
import app.refs.GlobalObjRefsMgr;
import geodesy2.SettingsStore;
import text.StringFormat;

/**
 * Adds a peg to the current teltanex line. The peg is given either by mileage plus offset and
 * angle, or by coordinates that are projected onto the line.
 */
public class TeltanexLineAddPegActivity extends GeoBaseActivity {
    private RadioButton mileageRadio;
    private RadioButton coordRadio;

    /**
     * Fields of the coordinate layout; onActivityResult writes a picked point into them, and
     * coordinate mode reads them back.
     */
    private EditText_new pointNameEdit;
    private EditText_new northEdit;
    private EditText_new eastEdit;
    private EditText_new orthoElevEdit;

    /**
     * Line start and end mileage, converted to display units and used only for the range label.
     */
    protected double rangeStartMileage;
    protected double rangeEndMileage;
    private LayoutInflater layoutInflater = null;
    private LinearLayout pegContainer = null;
    /**
     * Detached layouts inflated once in onCreate; modeChangeListener puts one of them into
     * pegContainer at a time.
     */
    LinearLayout mileageLayout;
    LinearLayout coordLayout;

    private TextView rangeLabel;
    /**
     * The line the peg is added to; onCreate finishes the activity when there is no current line,
     * so the click handlers run only with it set.
     */
    TeltanexPolyline teltanexLine = null;
    /**
     * The mileage that savePegPoint passes back; the mileage path sets it to the entered mileage,
     * and the coordinate path sets it to the line's start mileage.
     */
    double pegMileage = 0;
    /**
     * Mileage formatter, read from SystemConfig when the activity object is constructed.
     */
    MileageType distanceFormatter = SystemConfig.getInstance().getMileageType();

    /**
     * Swaps the visible input layout. removeAllViews comes first because a view that still has a
     * parent cannot be added again. The range label is shown only in mileage mode.
     */
    RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.radio0) {
                pegContainer.removeAllViews();
                pegContainer.addView(mileageLayout);
                rangeLabel.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.radio1) {
                pegContainer.removeAllViews();
                pegContainer.addView(coordLayout);
                rangeLabel.setVisibility(View.GONE);
            }
        }
    };

    // Converts the peg to BLH, stores it in the point library and closes, returning the peg if requested.
    static void savePegPoint(TeltanexLineAddPegActivity activity, boolean ret) {
        // Needs activity.pegRecord, which the mileage path of onClick sets. The local north, east
        // and height are converted to latitude, longitude and altitude in a pooled coordinate. The
        // values are copied into the record before recycle hands the coordinate back to the pool.
        SqliteHelper helper = MainController.getInstance().getDatabase();

        SettingsStore settings = new SettingsStore();
        PooledBlhCoord blhCoord = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(activity.pegRecord.localOffset.getDx(),
                activity.pegRecord.localOffset.getDy(), activity.pegRecord.localOffset.getDh(), blhCoord, settings);
        activity.pegRecord.latitude = blhCoord.getLatitude();
        activity.pegRecord.longitude = blhCoord.getLongitude();
        activity.pegRecord.altitude = blhCoord.getAltitude();
        blhCoord.recycle();

        // A negative result from insertRecord means the insert failed, and the screen then closes
        // with a toast and no result. On success, the record is also added as a recorded point,
        // and CoordOriginWriter links the record id to the id that call returns.
        if (PointQueries.insertRecord(helper, activity.pegRecord) >= 0) {
            long id = PointImport.addRecordedPoint("*calculated*", true,true, activity.pegRecord);
            CoordOriginWriter.write(helper, 10, activity.pegRecord.id, id);
        } else {
            activity.showToastResource(R.string.toast_failed_save_to_library, Gravity.CENTER, false);
            activity.finish();
            return;
        }

        // When ret is set, the caller gets result code 11 with the name, mileage and local
        // coordinates; otherwise the screen just finishes.
        if (ret) {
            Intent intent = new Intent();
            intent.putExtra("str_point_name", activity.pegRecord.name);
            intent.putExtra("point_mileage", activity.pegMileage);
            intent.putExtra("dbl_point_north", activity.pegRecord.localOffset.getDx());
            intent.putExtra("dbl_point_east", activity.pegRecord.localOffset.getDy());
            intent.putExtra("dbl_point_orthoelev", activity.pegRecord.localOffset.getDh());

            activity.setResult(11, intent);
            activity.finish();
        } else {
            activity.finish();
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every picker and the GPS screen are started with request code 1, so a result from any of
        // them fills the same coordinate fields. The values are formatted to three decimals with
        // the English locale.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                pointNameEdit.setText(data.getStringExtra("str_point_name"));
                double north = IntentExtras.getDoubleExtra(data, "dbl_point_north", 0);
                northEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", north));
                double east = IntentExtras.getDoubleExtra(data, "dbl_point_east", 0);
                eastEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", east));
                double ortho = IntentExtras.getDoubleExtra(data, "dbl_point_orthoelev", 0);
                orthoElevEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", ortho));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.button_ok == v.getId()) {
            if (mileageRadio.isChecked()) {
                // The mileage and offset are parsed and passed through UnitUtils.fromMeters; a
                // negative offset is rejected before the conversion.
                EditText editText = (EditText) mileageLayout.findViewById(R.id.editText_LiCheng);
                String pegMileageStr = editText.getText().toString();
                double mileage = UnitUtils.fromMeters(UnitUtils.parseDouble(pegMileageStr));

                editText = (EditText) mileageLayout.findViewById(R.id.editText_PianJu);
                double pianju = UnitUtils.parseDouble(editText.getText().toString());
                if (pianju < 0) {
                    this.showToastResource(R.string.toast_offset_can_not_be_negative, Gravity.CENTER, false);
                    return;
                }
                pianju = UnitUtils.fromMeters(pianju);

                editText = (EditText) mileageLayout.findViewById(R.id.editText_PianJiao);
                String offsetAngle = editText.getText().toString();
                // The angle text is read as degrees-minutes-seconds and becomes 0 when it cannot
                // be parsed; onCreate presets it to 90.
                double alfa = AngleConverter.parseAngleOr(offsetAngle,
                        AngleFormat.DMS, 0);

                // A line shorter than 1e-4 cannot be interpolated, and a mileage outside the line
                // range is rejected. Both cases show the out-of-range toast.
                double lineStartMileage = teltanexLine.getMileage();
                double lineEndMileage = lineStartMileage + teltanexLine.getLength();
                if (Math.abs(teltanexLine.getLength()) > 1e-4
                        && mileage >= Math.min(lineStartMileage, lineEndMileage)
                        && mileage <= Math.max(lineStartMileage, lineEndMileage)) {
                    // Line azimuth from start to end, measured from north toward east, because the
                    // east difference is the first argument to atan2.
                    double ac = Math.atan2(this.teltanexLine.getEndEast() - this.teltanexLine.getStartEast(),
                            this.teltanexLine.getEndNorth() - this.teltanexLine.getStartNorth());
                    // Linear interpolation by mileage. Example: line mileage 100, length 50, start
                    // north 0, end north 30, requested mileage 125 gives fraction 0.5 and north
                    // 15. The range check above keeps the fraction within 0..1.
                    double north = this.teltanexLine.getStartNorth() + (this.teltanexLine.getEndNorth() - this.teltanexLine.getStartNorth()) * (mileage - this.teltanexLine.getMileage()) / this.teltanexLine.getLength();
                    double east = this.teltanexLine.getStartEast() + (this.teltanexLine.getEndEast() - this.teltanexLine.getStartEast()) * (mileage - this.teltanexLine.getMileage()) / this.teltanexLine.getLength();
                    double ortho = this.teltanexLine.getStartHeight() + (this.teltanexLine.getEndHeight() - this.teltanexLine.getStartHeight()) * (mileage - this.teltanexLine.getMileage()) / this.teltanexLine.getLength();

                    // With an offset under 1e-6 in magnitude, the interpolated point stays on the
                    // line. Otherwise newA is built from the azimuth minus 1.5707963267948966 and
                    // the entered angle, and the helper calls update north and east from newA and
                    // the offset. The height always keeps its interpolated value.
                    if (!(Math.abs(pianju) < 1e-6)) {
                        double newA;
                        if (pianju < 1e-6) {
                            newA = ac - 1.5707963267948966;
                            alfa = -alfa - 180.0;
                        } else {
                            newA = ac - 1.5707963267948966;
                            alfa = alfa - 0.0;
                        }

                        newA = AngleMath.addDegrees(alfa, 3.141592653589793, 180.0, newA);
                        north = androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(newA, pianju, north);
                        east = Polar.cosineOffset(newA, pianju, east);
                    }

                    // The record is named after the formatted mileage and coded with the offset
                    // and the raw angle text; for example, offset 2.5 and angle text 90 give the
                    // code 2.500_90.
                    pegRecord = new PointRecord();
                    pegRecord.coordinateType = LocationSource.Local;
                    pegRecord.pointType = PointType.POINT_TYPE_CALCULATE;
                    pegRecord.name = distanceFormatter.format(UnitUtils.toDisplayLength(mileage));
                    pegRecord.code = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f_%s", pianju, offsetAngle);
                    pegRecord.codeMode = FeatureCodeType.Unknown;
                    pegRecord.localOffset.setDx(north);
                    pegRecord.localOffset.setDy(east);
                    pegRecord.localOffset.setDh(ortho);
                    pegMileage = mileage;

                    // The confirm dialog shows the computed north and east in display units. Its
                    // listeners receive this activity, through which pegRecord and pegMileage can
                    // be reached.
                    String message = StringFormat.formatWithLocale(Locale.ENGLISH, this.getString(R.string.dialog_message_prompt_peg), UnitUtils.toDisplayLength(pegRecord.localOffset.getDx()), UnitUtils.toDisplayLength(pegRecord.localOffset.getDy()));
                    (new AlertDialog.Builder(this)).setIcon(R.drawable.menu_icon_3_pressed).setTitle(R.string.dialog_prompt).setMessage(message).setPositiveButton(R.string.button_teltanex, new ConfirmAddListener(this)).setNegativeButton(R.string.button_cancel, new AddPegConfirmListener(this)).show();
                } else {
                    this.showToastResource(R.string.toast_teltanex_peg_not_in_mileage_range, Gravity.CENTER, false);
                }
            } else if (coordRadio.isChecked()) {
                String pointName = pointNameEdit.getTextString();
                String northStr = northEdit.getTextString();
                String eastStr = eastEdit.getTextString();
                String orthoStr = orthoElevEdit.getTextString();
                double north = UnitUtils.parseUnitInput(northStr);
                double east = UnitUtils.parseUnitInput(eastStr);
                double ortho = UnitUtils.parseUnitInput(orthoStr);

                // One-element arrays that hold the along-line and sideways distances computed
                // below.
                double[] delta = new double[1];
                double[] deltaY = new double[1];
                double startNorth = this.teltanexLine.getStartNorth();
                double startEast = this.teltanexLine.getStartEast();
                double endNorth = this.teltanexLine.getEndNorth();
                double dx = endNorth - startNorth;
                double dy = this.teltanexLine.getEndEast() - startEast;
                // Angle from the line direction to the direction from the start to the point, in
                // degrees, brought into the range above 0 up to 360.
                double angle = 180.0 * Math.atan2(dy, dx) / 3.141592653589793;
                dx = north - startNorth;
                dy = east - startEast;
                angle = 180.0 * Math.atan2(dy, dx) / 3.141592653589793 - angle;
                if (!(angle > 0.0)) {
                    angle += 360.0;
                }

                dx = startNorth - north;
                dy = startEast - east;
                // A point within 1e-4 of the line start has no defined direction, so the
                // calculation fails and shows a toast.
                double rawDist = Math.sqrt(dx * dx + dy * dy);
                boolean success = true;
                if (Math.abs(rawDist) < 1.0e-4) {
                    success = false;
                } else {
                    // Projects the start-to-point distance onto the line. Example: a line from
                    // north 0, east 0 to north 10, east 0 and a point at north 3, east 4 give an
                    // angle of about 53.13 degrees and a distance of 5. That makes 3 along the
                    // line and 4 sideways. A point at east -4 gives about 306.87 degrees and -4
                    // sideways.
                    double rad = 3.141592653589793 * angle / 180.0;
                    delta[0] = Math.cos(rad) * rawDist;
                    deltaY[0] = Math.sin(rad) * rawDist;
                }

                if (success) {
                    this.pegMileage = this.teltanexLine.getMileage();
                    // The prompt shows the line mileage plus the along-line distance, and the
                    // sideways distance to three decimals; the confirm listener gets the entered
                    // name and coordinates.
                    String tip = this.getString(R.string.string_prompt_peg_mileage) + this.distanceFormatter.format(UnitUtils.toDisplayLength(this.teltanexLine.getMileage() + delta[0])) + "," + this.getString(R.string.string_prompt_peg_offset);
                    tip = FormatHelper.appendFormatted(Locale.ENGLISH, "%.3f", new Object[]{UnitUtils.toDisplayLength(deltaY[0])}, new StringBuilder(tip), ".");
                    (new AlertDialog.Builder(this)).setIcon(R.drawable.menu_icon_3_pressed).setTitle(R.string.dialog_prompt).setMessage(tip).setPositiveButton(R.string.button_teltanex, new ReturnPegResultListener(this, pointName, north, east, ortho)).setNegativeButton(R.string.button_cancel, new NoOpClickListener(this)).show();
                } else {
                    this.showToastResource(R.string.string_calculation_error, Gravity.NO_GRAVITY, false);
                }
            }
        } else if (R.id.button_Cannel == v.getId()) {
            this.finish();
        } else if (R.id.button1 == v.getId()) {
            // AppHelper.isModeAlt picks the point list screen. The newer screen gets the active
            // project through a GlobalObjRefsMgr key, and the older one gets the selection mode
            // through CorrectBundleHelper. Both return through onActivityResult with request code
            // 1.
            if (AppHelper.isModeAlt()) {
                PointSelectMode selectMode = PointSelectMode.SelectPtRetENZAndLLH;
                MainController controller = MainController.getInstance();
                GlobalObjRefsMgr globalObjRefsMgr = GlobalObjRefsMgr.requireInstance();
                String refGuid = globalObjRefsMgr.getRefKey(controller);
                try {
                    Intent intent = new Intent(this, NewPointListActivity.class);
                    intent.putExtra("GlobalObjRefOfActivePrj", refGuid);
                    intent.putExtra("PointLibraryFlag", selectMode.getValue());
                    intent.putExtra("HideSelFromCAD", false);
                    intent.putExtra("ExtraParam", "");
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    // If the screen cannot be started, the failure is logged with the project
                    // reference key and the form is left as it was.
                    ExceptionLogger.logError(e, refGuid);
                }
            } else {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                CorrectBundleHelper.putIndexAndExtras(PointSelectMode.SelectPtRetENZAndLLH, extras, "PointLibraryFlag", intent, extras);
                intent.setClass(this, Old_PointLibraryActivity.class);
                startActivityForResult(intent, 1);
            }
        } else if (R.id.button2 == v.getId()) {
            SolutionManager solutionMgr = SolutionManager.getInstance();
            // Recording a GPS point needs a valid solution; without one, a toast asks the user to
            // check the connection.
            if (!solutionMgr.isSolutionValidLocked()) {
                this.showToastResource(R.string.toast_check_connection, Gravity.CENTER, false);
                return;
            }

            RecordStrategyRegistry strategyFactory = RecordStrategyRegistry.getInstance2();
            // Switches to survey work mode and resets a landform record strategy before opening
            // the GPS record screen with GetGpsPoint set.
            PointRecordBase strategy = strategyFactory.createStrategy(WorkMode.WORK_MODE_SURVEY, PointRecordMode.POINT_RECORD_MODE_LANDFORM);
            WorkModeManager.getInstance().setGpsMode(WorkMode.WORK_MODE_SURVEY);
            strategy.reset();
            Intent intent = new Intent();
            intent.putExtra("GetGpsPoint", true);
            intent.setClass(this, RecordPointActivityGPS.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The peg that the mileage path of onClick builds and savePegPoint stores; it is null until
     * that path computes a peg.
     */
    PointRecord pegRecord = null;


	public final static int DEFAULT_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceStae) {
        super.onCreate(savedInstanceStae);
        this.setContentView(R.layout.teltanex_peg_setting);
        // GeologyLineStake chooses which teltanex singleton supplies the current line. Without a
        // current line, the activity closes at once.
        if (this.getIntent().getBooleanExtra("GeologyLineStake", false)) {
            this.teltanexLine = GeologyLineTeltanex.getInstance().getCurrent();
        } else {
            this.teltanexLine = LineTeltanex.getInstance().getCurrentElement();
        }
        if (teltanexLine == null) {
            this.finish();
            return;
        }

        this.setViewVisibility(R.id.LinearLayout_Add_To_Library, View.GONE);

        rangeLabel = (TextView) this.findViewById(R.id.textView_LiChengfanwei);
        // The range label bounds are the line mileage and the mileage plus the length, converted
        // to display units.
        rangeStartMileage = UnitUtils.toDisplayLength(teltanexLine.getMileage());
        rangeEndMileage = UnitUtils.toDisplayLength(teltanexLine.getLength() + teltanexLine.getMileage());
        MileageType distanceFormatter = SystemConfig.getInstance().getMileageType();
        String rangeString = StringFormat.format(getString(R.string.prompt_now_teltanex_peg_range2), distanceFormatter.format(rangeStartMileage), distanceFormatter.format(rangeEndMileage));
        rangeLabel.setText(rangeString);

        layoutInflater = LayoutInflater.from(this);
        // Each layout is inflated without a parent, and only its inner LinearLayout is kept, so it
        // can be attached to pegContainer later.
        mileageLayout = (LinearLayout) layoutInflater.inflate(R.layout.teltanex_peg_set_licheng, null).findViewById(R.id.LichengToCoord);
        coordLayout = (LinearLayout) layoutInflater.inflate(R.layout.teltanex_peg_coord_set, null).findViewById(R.id.CoordToLicheng);
        EditText editText = (EditText) mileageLayout.findViewById(R.id.editText_PianJiao);
        // Default offset angle text, parsed as degrees-minutes-seconds in onClick.
        editText.setText("90");

        Button cancel = (Button) this.findViewById(R.id.button_Cannel);
        cancel.setOnClickListener(this);
        Button buttonOk = (Button) this.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(this);

        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup1);
        radioGroup.setOnCheckedChangeListener(modeChangeListener);

        // The pick and GPS buttons live in coordLayout, so they are looked up there rather than in
        // the activity layout.
        Button button1 = (Button) coordLayout.findViewById(R.id.button1);
        button1.setOnClickListener(this);
        Button button2 = (Button) coordLayout.findViewById(R.id.button2);
        button2.setOnClickListener(this);

        pointNameEdit = (EditText_new) coordLayout.findViewById(R.id.editText1);
        northEdit = (EditText_new) coordLayout.findViewById(R.id.editText2);
        eastEdit = (EditText_new) coordLayout.findViewById(R.id.editText3);
        orthoElevEdit = (EditText_new) coordLayout.findViewById(R.id.editText4);
        pegContainer = (LinearLayout) this.findViewById(R.id.Teltanex_Peg);
        mileageRadio = (RadioButton) this.findViewById(R.id.radio0);
        coordRadio = (RadioButton) this.findViewById(R.id.radio1);

        // setChecked can fire modeChangeListener, which already adds mileageLayout. Removing all
        // views first keeps the following addView from failing on a view that already has a
        // parent.
        mileageRadio.setChecked(true);
        pegContainer.removeAllViews();
        pegContainer.addView(mileageLayout);
    }
}
