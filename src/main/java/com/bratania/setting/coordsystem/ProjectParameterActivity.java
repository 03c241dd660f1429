/*
 * Edits the map projection parameters of the coordinate system. onCreate decides where the
 * parameters come from: when the intent asks for RTCM 1021-1027 input and the new-RTCM extra is
 * false, they come from the RTK processor and a toggle enables or disables the inputs; otherwise
 * they come from CoordinateSystemManager. populateViews then fills the projection-type spinner and
 * every text field from that object, and each spinner choice shows only the rows of inputs that
 * type uses. The OK button parses every field into the manager's parameter object and stores it.
 * In central-meridian adjusting mode it then hands off to a progress task instead of finishing.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectType;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import gnss.receiver.DeviceManager;
import app.activity.License;
import coordsystem.type.ProjectionType;
import gnss.solution.SolutionManager;
import gnss.solution.SessionHandle;
import text.StringFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the projection-type spinner's selection listener, so onItemSelected2
 * receives the code string that populateViews attached to each item.
 */
public class ProjectParameterActivity extends GeoBaseActivity implements com.bratania.base.widget.GeoDropDownSpinner.SimpleSelectionListener {

  /**
   * Read once from the AdjustingCentralMeridian extra. It decides whether the DeviceManager
   * editing flag is raised and later lowered, and whether OK runs the progress task or finishes.
   */
  private boolean adjustingCentralMeridian = false;
  /**
   * Source of the values shown when the screen opens. Nothing reads it after populateViews,
   * because OK writes into the object returned by the manager's getProjectParameter instead.
   */
  private CoordinateSystem_ProjectParameter projectParameter = null;
  /**
   * Non-null only on the RTCM 1021-1027 path, and that nullness later picks which store OK writes
   * to.
   */
  private CoordConvertRtcm31 projectParSettings = null;

  /**
   * Locks or unlocks all projection inputs together for the use-input toggle. The
   * pick-from-position button is hidden rather than disabled, so no live longitude can be written
   * into a locked field.
   */
  private void setProjectParamsEnabled(boolean enable) {
    setViewEnabledIfFound(R.id.geo_spinner_project_type, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_CentralMeridian, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_Tx, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_Ty, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_TK, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_ProjectionHeight, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_ReferenceLongitude, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_ReferenceLatitude, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_Parallel1, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_Parallel2, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_Azimuth, enable);
    setViewEnabledIfFound(R.id.et_ProjectParameter_GridAngle, enable);
    setViewVisibility(R.id.CentralMeridian, enable ? View.VISIBLE : View.GONE);
  }

  /**
   * Must run after onCreate has set projectParameter, because it dereferences it to preselect the
   * type and to fill each field.
   */
  private void populateViews() {
    bindClickListener(R.id.CentralMeridian);
    bindClickListener(R.id.btn_l);
    bindClickListener(R.id.btn_r);
    GeoDropDownSpinner spinner =
        (GeoDropDownSpinner) findViewById(R.id.geo_spinner_project_type);
    spinner.setListener(this);
    // Candidate projection types in spinner order, held as native enum integer codes.
    List<Integer> items = new ArrayList<>();
    items.add(CoordinateSystem_ProjectType.ProjectType_GAUSS.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_UTM.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_STEREA.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_CASSINI.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_SOMERC.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_OMERC.swigValue());
    items.add(CoordinateSystem_ProjectType.PRJ_KROVAK.swigValue());

    for (int i = 0; i < items.size(); i++) {
      int code = items.get(i).intValue();
      ProjectionType projType = ProjectionType.fromCode(code);
      // A type the ProjectionType table knows takes its caption from CoordSystemNames and is
      // dropped when that caption is empty. Any other type falls back to the resource strings
      // below, and an enum value with no case is skipped through continue.
      if (!projType.isInRange()) {
        CoordinateSystem_ProjectType csDatumType = CoordinateSystem_ProjectType.swigToEnum(code);
        String name = "";
        switch (csDatumType) {
          case ProjectType_GAUSS:
            name = getString(R.string.spinner_item_projection_type_gaussian);
            break;
          case PRJ_UTM:
            name = getString(R.string.spinner_item_projection_type_utm);
            break;
          case PRJ_TRANSVERSE_MERCATOR:
            name = getString(R.string.spinner_item_projection_type_tm);
            break;
          case PRJ_TRANSVERSE_MERCATOR_SOUTH:
            name = getString(R.string.spinner_item_projection_type_tm_south);
            break;
          case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
            name = getString(R.string.spinner_item_projection_type_Lambert_1);
            break;
          case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
            name = getString(R.string.spinner_item_projection_type_Lambert_2);
            break;
          case PRJ_STERE:
            name = getString(R.string.spinner_item_projection_type_stereo);
            break;
          case PRJ_STEREA:
            name = getString(R.string.spinner_item_projection_type_stereoa);
            break;
          case PRJ_CASSINI:
            name = getString(R.string.spinner_item_projection_type_cassini_soldner);
            break;
          case PRJ_SOMERC:
            name = getString(R.string.spinner_item_projection_type_oblique_mercator);
            break;
          case PRJ_OMERC:
            name = getString(R.string.spinner_item_projection_type_hotine_oblique_mercator);
            break;
          case PRJ_KROVAK:
            name = getString(R.string.spinner_item_projection_type_krovak_oblique_conic_conformal);
            break;
          default:
            continue;
        }

        // The item code is the decimal form of the enum value, which onItemSelected2 parses back
        // with parseInt and the OK handler reads with getSelectedCodeInt.
        spinner.addItemWithCode(name, String.valueOf(csDatumType.swigValue()));
      } else {
        String name = CoordSystemNames.getName(this, projType);
        if (!name.isEmpty()) {
          spinner.addItemWithCode(name, String.valueOf(code));
        }
      }
    }

    // Preselects the stored type by matching its code string against the codes just added.
    spinner.selectByCode(String.valueOf(projectParameter.getNType()));

    double dCentralMeridian = projectParameter.getDCentralMeridian();
    // One DMS string fills both the central meridian field and the reference longitude field, so
    // whichever of the two OK later reads starts from the same stored value.
    String strText = AngleConverter.formatAngle(dCentralMeridian, AngleFormat.DMS, 6);
    setTextOrButtonText(R.id.et_ProjectParameter_CentralMeridian, strText);
    setTextOrButtonText(R.id.et_ProjectParameter_ReferenceLongitude, strText);

    // Tx, Ty and projection height are converted to the display length unit and printed with
    // Locale.ENGLISH, so the decimal separator is always a dot. TK is written without length
    // conversion and keeps eight decimals.
    setTextOrButtonText(R.id.et_ProjectParameter_Tx, StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f",
        UnitUtils.toDisplayLength((projectParameter.getDTx()))));
    setTextOrButtonText(R.id.et_ProjectParameter_Ty, StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f",
        UnitUtils.toDisplayLength(projectParameter.getDTy())));
    setTextOrButtonText(R.id.et_ProjectParameter_TK, StringFormat.formatWithLocale(Locale.ENGLISH, "%.8f",
        (projectParameter.getDTK())));
    setTextOrButtonText(R.id.et_ProjectParameter_ProjectionHeight, StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f",
        UnitUtils.toDisplayLength(projectParameter.getDProjectionHeight())));


    strText = AngleConverter.formatAngle(projectParameter.getDReferenceLatitude(), AngleFormat.DMS, 6);
    setTextOrButtonText(R.id.et_ProjectParameter_ReferenceLatitude, strText);

    strText = AngleConverter.formatAngle(projectParameter.getDParallel1(), AngleFormat.DMS, 6);
    setTextOrButtonText(R.id.et_ProjectParameter_Parallel1, strText);

    strText = AngleConverter.formatAngle(projectParameter.getDParallel2(), AngleFormat.DMS, 6);
    setTextOrButtonText(R.id.et_ProjectParameter_Parallel2, strText);

    strText = AngleConverter.formatAngle(projectParameter.getDAzimuth(), AngleFormat.DMS, 6);
    setTextOrButtonText(R.id.et_ProjectParameter_Azimuth, strText);

    strText = AngleConverter.formatAngle(projectParameter.getDGridAngle(), AngleFormat.DMS, 6);
    setTextOrButtonText(R.id.et_ProjectParameter_GridAngle, strText);
    // Below license level 5 the height pick button is hidden and gets no listener, so the
    // ivProjectionHeight case in onClick cannot fire.
    if (!License.isVersionAtLeast(5)) {
      setViewVisibility(R.id.ivProjectionHeight, View.GONE);
    } else {
      bindClickListener(R.id.ivProjectionHeight);
    }
  }

  /**
   * Shows only the input rows the chosen projection uses. Every case sets all eleven rows, so
   * switching from one type to another never leaves a row visible from the previous choice.
   */
  @Override
  public void onItemSelected2(View widget, String item, String code) {
    // The code string comes from String.valueOf of an int in populateViews, so parseInt does not
    // fail here.
    int nType = Integer.parseInt(code);
    switch (CoordinateSystem_ProjectType.swigToEnum(nType)) {
      case PRJ_UTM: {
        setViewVisibility(R.id.linearLayout_Value1, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value3, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value4, View.GONE);
        setViewVisibility(R.id.linearLayout_Value5, View.GONE);
        setViewVisibility(R.id.linearLayout_Value1_2, View.GONE);
        setViewVisibility(R.id.linearLayout_Value6, View.GONE);
        setViewVisibility(R.id.linearLayout_Value7, View.GONE);
        setViewVisibility(R.id.linearLayout_Value8, View.GONE);
        setViewVisibility(R.id.linearLayout_Value9, View.GONE);
        setViewVisibility(R.id.linearLayout_Value10, View.GONE);
      }
      break;
      case PRJ_TRANSVERSE_MERCATOR:
      case PRJ_TRANSVERSE_MERCATOR_SOUTH:
      case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
      case PRJ_STERE:
      case PRJ_STEREA: {
        setViewVisibility(R.id.linearLayout_Value1, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value3, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value4, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value5, View.GONE);
        setViewVisibility(R.id.linearLayout_Value1_2, View.GONE);
        setViewVisibility(R.id.linearLayout_Value6, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value7, View.GONE);
        setViewVisibility(R.id.linearLayout_Value8, View.GONE);
        setViewVisibility(R.id.linearLayout_Value9, View.GONE);
        setViewVisibility(R.id.linearLayout_Value10, View.GONE);
      }
      break;
      case PRJ_LAMBERT_CONFORMAL_CONIC_2SP: {
        setViewVisibility(R.id.linearLayout_Value1, View.GONE);
        setViewVisibility(R.id.linearLayout_Value2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value3, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value4, View.GONE);
        setViewVisibility(R.id.linearLayout_Value5, View.GONE);
        setViewVisibility(R.id.linearLayout_Value1_2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value6, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value7, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value8, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value9, View.GONE);
        setViewVisibility(R.id.linearLayout_Value10, View.GONE);
      }
      break;
      case PRJ_CASSINI: {
        setViewVisibility(R.id.linearLayout_Value1, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value3, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value4, View.GONE);
        setViewVisibility(R.id.linearLayout_Value5, View.GONE);
        setViewVisibility(R.id.linearLayout_Value1_2, View.GONE);
        setViewVisibility(R.id.linearLayout_Value6, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value7, View.GONE);
        setViewVisibility(R.id.linearLayout_Value8, View.GONE);
        setViewVisibility(R.id.linearLayout_Value9, View.GONE);
        setViewVisibility(R.id.linearLayout_Value10, View.GONE);
      }
      break;
      case PRJ_SOMERC: {
        setViewVisibility(R.id.linearLayout_Value1, View.GONE);
        setViewVisibility(R.id.linearLayout_Value2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value3, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value4, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value5, View.GONE);
        setViewVisibility(R.id.linearLayout_Value1_2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value6, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value7, View.GONE);
        setViewVisibility(R.id.linearLayout_Value8, View.GONE);
        setViewVisibility(R.id.linearLayout_Value9, View.GONE);
        setViewVisibility(R.id.linearLayout_Value10, View.GONE);
      }
      break;
      case PRJ_OMERC: {
        setViewVisibility(R.id.linearLayout_Value1, View.GONE);
        setViewVisibility(R.id.linearLayout_Value2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value3, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value4, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value5, View.GONE);
        setViewVisibility(R.id.linearLayout_Value1_2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value6, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value7, View.GONE);
        setViewVisibility(R.id.linearLayout_Value8, View.GONE);
        setViewVisibility(R.id.linearLayout_Value9, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value10, View.VISIBLE);
      }
      break;
      case PRJ_KROVAK: {
        setViewVisibility(R.id.linearLayout_Value1, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value3, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value4, View.GONE);
        setViewVisibility(R.id.linearLayout_Value5, View.GONE);
        setViewVisibility(R.id.linearLayout_Value1_2, View.GONE);
        setViewVisibility(R.id.linearLayout_Value6, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value7, View.GONE);
        setViewVisibility(R.id.linearLayout_Value8, View.GONE);
        setViewVisibility(R.id.linearLayout_Value9, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value10, View.GONE);
      }
      break;
      // Gauss, and any code without its own case, shows rows 1 to 6 but hides row 1_2 and rows 7
      // to 10.
      default: {
        setViewVisibility(R.id.linearLayout_Value1, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value2, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value3, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value4, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value5, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value1_2, View.GONE);
        setViewVisibility(R.id.linearLayout_Value6, View.VISIBLE);
        setViewVisibility(R.id.linearLayout_Value7, View.GONE);
        setViewVisibility(R.id.linearLayout_Value8, View.GONE);
        setViewVisibility(R.id.linearLayout_Value9, View.GONE);
        setViewVisibility(R.id.linearLayout_Value10, View.GONE);
      }
      break;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.CentralMeridian: {
        SessionHandle provider = SolutionManager.getSharedInstance();
        boolean valid;
        double curLongitude;
        // Validity and longitude are copied into locals while the solution lock is held, and the
        // lock is released in finally. The snapping and UI work below therefore run unlocked.
        try {
          SolutionManager solution = ((SolutionManager) provider).lockWithTrace("OnButtonCentralMeridian()");
          valid = solution.isSolutionValid();
          curLongitude = solution.getLongitudeValue();
        } finally {
          ((SolutionManager) provider).traceLock.unlockWithTrace("OnButtonCentralMeridian()");
        }
        // A longitude within 1e-8 of zero is treated as no fix and gets the data-error toast, just
        // like an invalid solution.
        if (valid && Math.abs(curLongitude) > 1e-8) {
          double temp = curLongitude;
          int selType =
              ((GeoDropDownSpinner) findViewById(R.id.geo_spinner_project_type)).getSelectedCodeInt();

          // Snap the current longitude to a zone central meridian: 6-degree zones for UTM, 3-degree otherwise
          if (selType == CoordinateSystem_ProjectType.PRJ_UTM.swigValue()) {
            // The int cast truncates toward zero, so the half-zone offset is applied by sign.
            // 117.3 gives (int)19.55 = 19, plus 0.5 is 19.5, times 6 is 117; -75.2 gives
            // (int)-12.53 = -12, minus 0.5 is -12.5, times 6 is -75.
            if (curLongitude < 0.0) {
              temp = (int) (temp / 6);
              temp -= 0.5;
            } else {
              temp = (int) (temp / 6);
              temp += 0.5;
            }

            temp = temp * 6;
          } else {
            // Moving 1.5 away from zero before truncating rounds to the nearest multiple of 3.
            // 118.6 becomes 120.1, which divided by 3 truncates to 40, giving 120; -75.2 becomes
            // -76.7, which truncates to -25, giving -75.
            if (temp < 0.0) {
              temp -= 1.5;
            } else {
              temp += 1.5;
            }
            temp = (int) (temp / 3);
            temp = temp * 3;
          }
          String text = AngleConverter.formatAngle(temp, AngleFormat.DMS, 6);
          // Only the central meridian field is updated; the reference longitude field keeps its
          // value.
          setTextOrButtonText(R.id.et_ProjectParameter_CentralMeridian, text);
        } else {
          showToastResourceAutoLength(R.string.toast_data_error, Toast.LENGTH_SHORT, false, false);
        }
      }
      break;
      case R.id.ivProjectionHeight: {
        SessionHandle provider = SolutionManager.getSharedInstance();
        boolean valid;
        double latitude;
        double longitude;
        double dRadius;
        // Uses the same copy-under-lock pattern as the central meridian button, and reads all
        // three position values in one locked section.
        try {
          SolutionManager solution = ((SolutionManager) provider).lockWithTrace("OnBtnProjectionHeight()");
          valid = solution.isSolutionValid();
          latitude = solution.getLatitudeValue();
          longitude = solution.getLongitudeValue();
          dRadius = solution.getHeight();
        } finally {
          ((SolutionManager) provider).traceLock.unlockWithTrace("OnBtnProjectionHeight()");
        }
        // Unlike the meridian check, this rejects a fix only when latitude and longitude are both
        // exactly zero.
        if (valid && (longitude != 0.0 || latitude != 0.0)) {
          // The solution's height is shown as the projection height through
          // UnitUtils.formatLength.
          setTextOrButtonText(R.id.et_ProjectParameter_ProjectionHeight, UnitUtils.formatLength(dRadius));
        } else {
          showToastResourceAutoLength(R.string.toast_data_error, Toast.LENGTH_SHORT, false, false);
        }
      }
      break;
      case R.id.btn_l: {
        CoordinateSystemManager csm = CoordinateSystemManager.getInstance();
        // Writes into the object returned by the manager's getProjectParameter, not into
        // projectParameter. It is stored below.
        CoordinateSystem_ProjectParameter temp = csm.getProjectParameter();
        GeoDropDownSpinner projTypeSpinner =
            (GeoDropDownSpinner) findViewById(R.id.geo_spinner_project_type);
        int selType = projTypeSpinner.getSelectedCodeInt();
        temp.setNType(selType);

        String text = readText(R.id.et_ProjectParameter_CentralMeridian);
        // For Lambert 2SP, both oblique Mercator kinds and Krovak, the central meridian value is
        // read from the reference longitude field instead.
        if (CoordinateSystem_ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.swigValue() == temp.getNType()
            || CoordinateSystem_ProjectType.PRJ_OMERC.swigValue() == temp.getNType()
            || CoordinateSystem_ProjectType.PRJ_SOMERC.swigValue() == temp.getNType()
            || CoordinateSystem_ProjectType.PRJ_KROVAK.swigValue() == temp.getNType()) {
          text = readText(R.id.et_ProjectParameter_ReferenceLongitude);
        }
        // Angle text that does not parse as DMS is stored as 0.0. Tx, Ty and height go through
        // parseUnitInput while TK is parsed as a plain number, matching how populateViews
        // formatted them.
        temp.setDCentralMeridian(AngleConverter.parseAngleOr(text, AngleFormat.DMS, 0.0));
        temp.setDTx(UnitUtils.parseUnitInput(readText(R.id.et_ProjectParameter_Tx)));
        temp.setDTy(UnitUtils.parseUnitInput(readText(R.id.et_ProjectParameter_Ty)));
        temp.setDTK(UnitUtils.parseDouble(readText(R.id.et_ProjectParameter_TK)));
        temp.setDProjectionHeight(UnitUtils.parseUnitInput(readText(R.id.et_ProjectParameter_ProjectionHeight)));

        text = readText(R.id.et_ProjectParameter_ReferenceLatitude);
        temp.setDReferenceLatitude(AngleConverter.parseAngleOr(text, AngleFormat.DMS, 0.0));

        text = readText(R.id.et_ProjectParameter_Parallel1);
        temp.setDParallel1(AngleConverter.parseAngleOr(text, AngleFormat.DMS, 0.0));

        text = readText(R.id.et_ProjectParameter_Parallel2);
        temp.setDParallel2(AngleConverter.parseAngleOr(text, AngleFormat.DMS, 0.0));

        text = readText(R.id.et_ProjectParameter_Azimuth);
        temp.setDAzimuth(AngleConverter.parseAngleOr(text, AngleFormat.DMS, 0.0));

        text = readText(R.id.et_ProjectParameter_GridAngle);
        temp.setDGridAngle(AngleConverter.parseAngleOr(text, AngleFormat.DMS, 0.0));

        // The south flag is derived from the type and is never read from the form. It is true only
        // for south-oriented transverse Mercator and Krovak.
        if (CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH.swigValue() == temp.getNType()
            || CoordinateSystem_ProjectType.PRJ_KROVAK.swigValue() == temp.getNType()) {
          temp.setBSouth(true);
        } else {
          temp.setBSouth(false);
        }

        // The toggle state matters only on the RTK processor path. With projectParSettings null,
        // the parameters go straight to the manager and the toggle is ignored.
        boolean checked = isToggleChecked(R.id.mTogUseInputBtn);
        if (projectParSettings == null) {
          csm.setProjectParameter(temp);
        } else {
          // On the RTCM path the toggle state and the parameters go to the RTK processor, followed
          // by the manager's saveParameters.
          projectParSettings.setProjectPar(checked, temp);
          csm.saveParameters();
        }

        // In adjusting mode a wait dialog runs ProjectParameterProgressTask, and this handler
        // neither sets a result nor finishes. Otherwise OK returns RESULT_OK with an empty intent.
        if (adjustingCentralMeridian) {
          ProjectParameterProgressTask parTask = new ProjectParameterProgressTask(this);
          LongOpDialog.showMessage(
              this, this.getString(R.string.longop_waitdlg_wait), parTask, false, true);
        } else {
          Intent data = new Intent();
          setResult(Activity.RESULT_OK, data);
          finish();
        }
      }
      break;
      case R.id.btn_r:
        // Closes without setResult, so the caller gets the default RESULT_CANCELED.
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(final Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.coor_sys_common_project);

    Intent intent = getIntent();
    // The editing flag is raised only in adjusting mode, and onDestroy lowers it under the same
    // condition, so the two calls pair.
    adjustingCentralMeridian = intent.getBooleanExtra("AdjustingCentralMeridian", false);
    if (adjustingCentralMeridian) {
      DeviceManager.getInstance().setEditingCoordSystem(true);
    }

    boolean newRtcm = intent.getBooleanExtra("UsingNewRTCM", false);
    boolean rtcm = intent.getBooleanExtra("UseRtem1021_1027", false);
    // The toggle and the RTK processor source apply only when RTCM 1021-1027 is requested and the
    // new-RTCM extra is false. A missing extra counts as false.
    boolean bUseTime = rtcm && !newRtcm;
    if (bUseTime) {
      setViewVisibility(R.id.linearLayout_UseInput, View.VISIBLE);
      ToggleButton toggle = (ToggleButton) findViewById(R.id.mTogUseInputBtn);
      // The listener is attached before setChecked, so restoring the saved state also runs
      // setProjectParamsEnabled. The explicit call after it covers the case where setChecked
      // leaves the state unchanged and fires no callback.
      toggle.setOnCheckedChangeListener(
          new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              setProjectParamsEnabled(isChecked);
            }
          });
      projectParSettings = CoordinateSystemManager.getInstance().getRtkProcessor();
      toggle.setChecked(projectParSettings.isUseInputProjectPar());
      setProjectParamsEnabled(projectParSettings.isUseInputProjectPar());

      // Display values then come from the RTK processor's projection parameters rather than the
      // manager's.
      projectParameter = projectParSettings.getProjectionPar();
    } else {
      setViewVisibility(R.id.linearLayout_UseInput, View.GONE);
      projectParSettings = null;
      projectParameter = CoordinateSystemManager.getInstance().getProjectParameter();
    }

    // Both branches above set projectParameter, which populateViews dereferences.
    populateViews();
  }

  @Override
  public void onDestroy() {
    // Lowers the editing flag raised in onCreate before the base class tears down.
    if (adjustingCentralMeridian) {
      DeviceManager.getInstance().setEditingCoordSystem(false);
    }
    super.onDestroy();
  }
}
