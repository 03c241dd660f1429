/*
 * Lets the user derive a mark-point correction from a known point's local north, east and height
 * (baseRecord) and a measured point's WGS84 latitude, longitude and ellipsoid height (markRecord).
 * The fields are typed in or filled by point lists and GNSS recording through onActivityResult,
 * where request code 1 feeds the known point and code 2 the measured one. On OK both points are
 * projected with the measured longitude. Their difference goes to correctionResult and a result
 * dialog, unless a range check opens an error dialog instead. The static calculateCorrection
 * instead writes offsets into the coordinate system's correction parameter and then runs
 * MarkOpenParamsTask.
 */
package com.bratania.setting.correct;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.xyhCoord;
import com.bratania.CAD.ExceptionLogger;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.RotationMatrix;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.points_ui.NewPointListActivity;
import com.bratania.project.points_ui.Old_PointLibraryActivity;
import com.bratania.project.points_ui.PointSelectMode;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordPointActivityGPS;
import com.bratania.survey.record.RecordStrategyRegistry;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import geodesy2.SettingsStore;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.Locale;

public class CorrectForMarkPointActivity
  extends ActivityWithTopDeviceBar
{

  private EditText_new eastEdit;
  /**
   * Offsets from the last OK press: dx, dy and dh hold the grid difference and the angular fields
   * are zeroed; package-private, unlike the other fields.
   */
  RotationMatrix correctionResult;
  /**
   * Name of the point last picked; copied into baseRecord or markRecord depending on the request
   * code.
   */
  private String pointName;
  /**
   * Known point; its local north, east and height live in localOffset as Dx, Dy and Dh.
   */
  private PointRecord baseRecord;
  /**
   * Measured point in WGS84: latitude, longitude, and ellipsoid height in altitude.
   */
  private PointRecord markRecord;

  private EditText_new heightEdit;
  private EditText_new latitudeEdit;
  private EditText_new longitudeEdit;
  private EditText_new ellipsoidHeightEdit;

  private EditText_new northEdit;

  public CorrectForMarkPointActivity()
  {
    // Placeholders only; onCreate replaces both records with the ones held by BaseChangeConfig.
    baseRecord = new PointRecord();
    markRecord = new PointRecord();
    correctionResult = new RotationMatrix(0);
  }

  static void calculateCorrection(CorrectForMarkPointActivity activity)
  {//计算校正参数
    CoordinateSystem_CorrectParameter cp = CoordinateSystemManager.getInstance().getCorrectParameter();
    // The parameter is marked unused and stored before the measured point is converted, so the
    // stored offsets are left out of c; it is marked in use again once the new offsets are set.
    cp.setBUse(false);
    CoordinateSystemManager.getInstance().setCorrectParameter(cp);
    SettingsStore params = new SettingsStore();
    CoordinateProject project = CoordinateSystemManager.getInstance();
    PointRecord r = activity.markRecord;
    CoordHolder c = project.blhToXyhResult(r.latitude, r.longitude, r.altitude, params);
    cp.setBUse(true);
    // Each offset is the known local value minus the converted measured value, e.g. known north
    // 5000.000 and converted 4999.880 give Ddx 0.120.
    double dx = activity.baseRecord.localOffset.getDx() - c.getX();//北方向差值
    cp.setDdx(dx);
    double dy = activity.baseRecord.localOffset.getDy() - c.getY();//东方向差值
    cp.setDdy(dy);
    double dh = activity.baseRecord.localOffset.getDh() - c.getH();//正常高差值
    cp.setDdh(dh);
    CoordinateSystemManager.getInstance().setCorrectParameter(cp);

    // The follow-up work runs as MarkOpenParamsTask behind a wait dialog built from this activity.
    MarkOpenParamsTask actionWithParam = new MarkOpenParamsTask(activity);
    LongOpDialog.showMessage(activity, activity.getString(R.string.longop_waitdlg_wait), actionWithParam, false, true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick or a missing Intent leaves every field as it is; an absent extra defaults
    // to 0 and shows as 0.000.
    if (resultCode == RESULT_OK && data != null) {
      // Code 1 comes from the known-point list and fills north, east and height in display units
      // with three decimals; the English locale keeps a dot as the decimal separator.
      if(requestCode == 1){
        pointName = data.getStringExtra("str_point_name");
        northEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH,
                "%.3f", UnitUtils.toDisplayLength(data.getDoubleExtra("dbl_point_north", 0d))));
        eastEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH,
                "%.3f", UnitUtils.toDisplayLength(data.getDoubleExtra("dbl_point_east", 0d))));
        heightEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH,
                "%.3f", UnitUtils.toDisplayLength(data.getDoubleExtra("dbl_point_orthoelev", 0d))));
        // Only the name goes into the record here; the coordinates are read back from the text
        // fields on OK.
        baseRecord.name = pointName;
      }else if(requestCode == 2){
        // Code 2 comes from the current-point list or from GNSS recording and fills the WGS84
        // fields, angles as DMS with 6 digits.
        pointName = data.getStringExtra("str_point_name");
        latitudeEdit.setText(AngleConverter.formatAngle(data.getDoubleExtra(
                "dbl_point_lat", 0d), AngleFormat.DMS, 6));
        longitudeEdit.setText(AngleConverter.formatAngle(data.getDoubleExtra(
                "dbl_point_lon", 0d), AngleFormat.DMS, 6));
        ellipsoidHeightEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH,
                "%.3f", UnitUtils.toDisplayLength(data.getDoubleExtra("dbl_point_hell", 0d))));
        markRecord.name = pointName;
      }
    }
  }


  @Override
  public void onClick(View view){
    // button_currentPoint and button_getGPS both use request code 2 and so fill the measured-point
    // fields; button_knownPoint uses code 1.
    if(view.getId() == R.id.button_currentPoint){
      if (AppHelper.useNewPointList()) {
        PointSelectMode mode = PointSelectMode.SelectPtRetWGS84LLH;
        MainController controller = MainController.getInstance();
        // The project controller is registered under a fresh UUID key and the key, not the object,
        // is passed as an extra; the same key tags any logged error.
        String prjRef = GlobalObjRefsMgr.getInstance().addWithUuid(controller);
        try {
          Intent intent = new Intent(this, NewPointListActivity.class);
          intent.putExtra("GlobalObjRefOfActivePrj", prjRef);
          intent.putExtra("PointLibraryFlag", mode.getValue());
          intent.putExtra("HideSelFromCAD", false);
          intent.putExtra("ExtraParam", "");
          startActivityForResult(intent, 2);
        } catch (Exception e) {
          ExceptionLogger.logError(e, prjRef);
        }
      } else {
        // Legacy point library path, taken when AppHelper.useNewPointList() is false; it passes
        // the mode's code rather than its value.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetWGS84LLH.getCode());
        intent.setClass(this, Old_PointLibraryActivity.class);
        startActivityForResult(intent, 2);
      }
    }else if(view.getId() == R.id.button_getGPS) {
      // Recording needs a valid GNSS solution; otherwise a toast reports no connection and nothing
      // is launched.
      if (SolutionManager.getInstance().isSolutionValidLocked()) {
        RecordStrategyRegistry registry = RecordStrategyRegistry.getInstance2();
        WorkMode mode = WorkMode.WORK_MODE_SURVEY;
        // A survey-mode landform record strategy is taken from the registry and reset before the
        // recording screen opens.
        PointRecordBase pointRecordMode = registry.createStrategy(mode, PointRecordMode
                .POINT_RECORD_MODE_LANDFORM);
        // The GPS mode is set before reset() so the strategy resets under survey mode.
        WorkModeManager.getInstance().setGpsMode(mode);
        pointRecordMode.reset();
        Intent intent = new Intent();
        intent.putExtra("GetGpsPoint", true);
        intent.putExtra("WGS84Coord", true);
        intent.setClass(this, RecordPointActivityGPS.class);
        startActivityForResult(intent, 2);
      } else {
        showToastResource(R.string.toast_communication_not_connected_checked, Gravity.CENTER, false);
      }
    }else if(view.getId() == R.id.button_knownPoint){
      if (AppHelper.useNewPointList()) {
        // Same launch as the current-point branch, but with SelectPtRetENZAndLLH and request code
        // 1.
        PointSelectMode mode = PointSelectMode.SelectPtRetENZAndLLH;
        MainController controller = MainController.getInstance();
        String prjRef = GlobalObjRefsMgr.getInstance().addWithUuid(controller);
        try {
          Intent intent = new Intent(this, NewPointListActivity.class);
          intent.putExtra("GlobalObjRefOfActivePrj", prjRef);
          intent.putExtra("PointLibraryFlag", mode.getValue());
          intent.putExtra("HideSelFromCAD", false);
          intent.putExtra("ExtraParam", "");
          startActivityForResult(intent, 1);
        } catch (Exception e) {
          ExceptionLogger.logError(e, prjRef);
        }
      } else {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getCode());
        intent.setClass(this, Old_PointLibraryActivity.class);
        startActivityForResult(intent, 1);
      }
    }else if(view.getId() == R.id.button_jiaozhun_OK){

      // All six fields must be non-empty; otherwise a toast is shown and nothing is computed or
      // stored.
      if (northEdit.getTextString().isEmpty() || eastEdit.getTextString().isEmpty() ||
              heightEdit.getTextString().isEmpty()||latitudeEdit.getTextString().isEmpty()
              || longitudeEdit.getTextString().isEmpty() || ellipsoidHeightEdit.getTextString().isEmpty())
      {
        showToastResourceAutoLength(R.string.toast_point_set_error, 0, false, false);
        return;
      }

      // Values are read back from the text fields, so typed edits override whatever a picker
      // filled in.
      baseRecord.localOffset.setDx(UnitUtils.parseUnitInput(northEdit.getTextString()));
      baseRecord.localOffset.setDy(UnitUtils.parseUnitInput(eastEdit.getTextString()));
      baseRecord.localOffset.setDh(UnitUtils.parseUnitInput(heightEdit.getTextString()));
      // A latitude or longitude that fails to parse becomes 0.0 instead of aborting.
      markRecord.latitude = AngleConverter.parseAngleOr
              (latitudeEdit.getTextString(), AngleFormat.DMS, 0.0D) ;
      markRecord.longitude = AngleConverter.parseAngleOr
              (longitudeEdit.getTextString(), AngleFormat.DMS, 0.0D);
      markRecord.altitude = UnitUtils.parseUnitInput(ellipsoidHeightEdit.getTextString());
      //动态校正参数 已知点的站心到坐标系以下功能实现
      SettingsStore params = new SettingsStore();
      // Pooled coordinate that receives the known point converted from local north, east and
      // height to latitude, longitude and height; it is recycled at the end of this branch.
      PooledBlhCoord markCoord = BlhCoordPool.getInstance().obtain();
      CoordinateSystemManager.getInstance().convertXyhToBlh(baseRecord.localOffset.getDx(),
        baseRecord.localOffset.getDy(),
        baseRecord.localOffset.getDh(),
        markCoord,
        params);
      double dbLon = markRecord.longitude;
      // The known point is projected and the measured point converted with the same longitude
      // dbLon, so both grid coordinates come from one projection setting.
      CoordHolder markXY =
        CoordinateSystemManager.getInstance().projectCoordinate(markCoord, dbLon);
      //采集校正点WGS坐标系换算到坐标系
      CoordinateSystemManager project =  CoordinateSystemManager.getInstance();
      xyhCoord tmp = project.toXyh(markRecord.latitude, markRecord.longitude, markRecord.altitude, dbLon);
      // The known point is saved to BaseChangeConfig here, before either dialog opens and
      // whichever button is pressed.
      BaseChangeConfig.getInstance().setOriginalPoint(baseRecord);
      // Only the linear offsets are used; the angular parts are reset to zero.
      correctionResult.dLatitude =
        correctionResult.dLongitude =
        correctionResult.dAltitude = 0.0D;
      // Each offset is known-point grid minus measured-point grid, e.g. 3000.250 minus 3000.100
      // gives dx 0.150.
      correctionResult.dx = markXY.getX() - tmp.getDx();
      correctionResult.dy = markXY.getY() - tmp.getDy();
      correctionResult.dh = markXY.getH() - tmp.getDh();
      // All three below 1e-6 means the two points coincide; the toast only warns and a dialog
      // below still opens.
      if((Math.abs(correctionResult.dx) < 1.0E-06) &&
              (Math.abs(correctionResult.dy) < 1.0E-06) &&
              (Math.abs(correctionResult.dh) < 1.0E-06)) {
        showToastResource(R.string.toast_knownpoint_setting_error, 0, false);
      }
      // Compares the known point's converted coordinate with the measured one: more than 1.0 apart
      // in latitude or longitude, or more than 1000.0 in height, selects the error dialog; e.g.
      // heights 1250.0 and 40.0 differ by 1210.0 and trip it.
      boolean isResSenseible =
              (Math.abs(markCoord.getLatitude() - markRecord.latitude) > 1.0D) ||
              (Math.abs(markCoord.getLongitude() - markRecord.longitude) > 1.0D) ||
              (Math.abs(markCoord.getAltitude() - markRecord.altitude) > 1000.0D);
      if(isResSenseible){
        String title = getString(R.string.button_result);
        String msg = getString(R.string.dialog_message_base_correct_result_error);
        AlertDialog.Builder adlog = new AlertDialog.Builder(this);
        adlog.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.button_ok, new ResetMarkAndFinishListener(this))
                .setNegativeButton(R.string.button_cancel, new SaveMarkAndFinishListener(this));
        adlog.create().show();
      }else{
        String title = getString(R.string.button_result);
        // The message lists dx, dy and dz with three digits each, one per CRLF-terminated line.
        String msg = getString(R.string.dialog_message_adjustment_value_dx) +
                UnitUtils.formatLengthDigits(correctionResult.dx, 3) + "\r\n"
                + getString(R.string.dialog_message_adjustment_value_dy) + UnitUtils.formatLengthDigits(correctionResult.dy,
                3) + "\r\n"
                + getString(R.string.dialog_message_adjustment_value_dz) + UnitUtils.formatLengthDigits(correctionResult.dh,
                3) + "\r\n";
        AlertDialog.Builder adlog = new AlertDialog.Builder(this);
        adlog.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.button_ok, new SaveAndFinishMarkListener(this))
                .setNegativeButton(R.string.button_cancel, new DismissMarkDialogListener(this));
        adlog.create().show();
      }
      // Returns the pooled coordinate; markCoord must not be used after this point.
      markCoord.recycle();
    }else if(view.getId() == R.id.button_jiaozhun_close){
      finish();
    }
  }

  @Override
  protected void initContent() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Layout and base-class flags are assigned before super.onCreate is called.
    layoutResId = R.layout.jiaozhun_jisuan;
    readOnly = false;
    showPopup = true;
    super.onCreate(savedInstanceState);

    northEdit = (EditText_new)findViewById(R.id.editText_correct_x);
    eastEdit = (EditText_new)findViewById(R.id.editText_correct_y);
    heightEdit = (EditText_new)
            findViewById(R.id.editText_correct_z);
    latitudeEdit = (EditText_new)findViewById(R.id.editText_correct_B);
    longitudeEdit = (EditText_new)findViewById(R.id.editText_correct_L);
    ellipsoidHeightEdit = (EditText_new)
            findViewById(R.id.editText_correct_H);

    bindClickListener(R.id.button_jiaozhun_OK);
    bindClickListener(R.id.button_jiaozhun_close);
    bindClickListener(R.id.button_knownPoint);
    bindClickListener(R.id.button_currentPoint);
    bindClickListener(R.id.button_getGPS);

    // Records come from BaseChangeConfig, replacing the constructor's placeholders.
    baseRecord = BaseChangeConfig.getInstance().getOriginalPoint();
    markRecord = BaseChangeConfig.getInstance().getCurrentPoint();

    // A stored value of exactly 0 counts as unset and leaves its field empty, so a real zero must
    // be typed in; north, east and height are shown unrounded through String.valueOf, unlike the
    // ellipsoid height.
    if (baseRecord.localOffset.getDx() != 0.0D) {
      northEdit.setText(
              String.valueOf(UnitUtils.toDisplayLength(baseRecord.localOffset.getDx())));
    }
    if (baseRecord.localOffset.getDy() != 0.0D) {
      eastEdit.setText(
              String.valueOf(UnitUtils.toDisplayLength(baseRecord.localOffset.getDy())));
    }
    if (baseRecord.localOffset.getDh() != 0.0D) {
      heightEdit.setText(
              String.valueOf(UnitUtils.toDisplayLength(baseRecord.localOffset.getDh())));
    }
    if (markRecord.latitude != 0.0D) {
      latitudeEdit.setText(AngleConverter.formatAngle(markRecord.latitude, AngleFormat.DMS, 6));
    }
    if (markRecord.longitude != 0.0D) {
      longitudeEdit.setText(AngleConverter.formatAngle(markRecord.longitude, AngleFormat.DMS, 6));
    }
    if (markRecord.altitude != 0.0D) {
      ellipsoidHeightEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH,
              "%.3f", UnitUtils.toDisplayLength(markRecord.altitude)));
    }
  }
}
