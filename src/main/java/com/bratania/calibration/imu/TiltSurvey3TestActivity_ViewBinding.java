/*
 * Binds TiltSurvey3TestActivity's views: twenty-five TextViews are looked up as required views and
 * stored in the activity's fields, and the start/stop and OK buttons are looked up as optional
 * views and given debouncing click listeners that call the activity's handlers. unbind reverses
 * all of this and may run only once.
 */
package com.bratania.calibration.imu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class TiltSurvey3TestActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private TiltSurvey3TestActivity target;

  /**
   * Stays null when the layout has no start/stop button, which unbind checks.
   */
  private View startStopTvpView;

  /**
   * Stays null when the layout has no OK button.
   */
  private View okButtonView;

  /**
   * Each required lookup throws if the view is missing or is not a TextView, so the layout must
   * contain all twenty-five ids.
   */
  public TiltSurvey3TestActivity_ViewBinding(final TiltSurvey3TestActivity target, View source) {
    // Kept for unbind; the click listeners use the final target parameter instead.
    this.target = target;

    View view;
    // The description string names the field in the exception message when the lookup or cast
    // fails.
    target.mIMUFlgFInit = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_finit, "field 'mIMUFlgFInit'"), R.id.imu_flg_finit, "field 'mIMUFlgFInit'", TextView.class);
    target.mIMUFlgReady = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_ready, "field 'mIMUFlgReady'"), R.id.imu_flg_ready, "field 'mIMUFlgReady'", TextView.class);
    target.mIMUFlgInaccurate = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_inaccurate, "field 'mIMUFlgInaccurate'"), R.id.imu_flg_inaccurate, "field 'mIMUFlgInaccurate'", TextView.class);
    target.mIMUFlgTiltReject = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_tiltreject, "field 'mIMUFlgTiltReject'"), R.id.imu_flg_tiltreject, "field 'mIMUFlgTiltReject'", TextView.class);
    target.mIMUFlgGNSSReject = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_gnssreject, "field 'mIMUFlgGNSSReject'"), R.id.imu_flg_gnssreject, "field 'mIMUFlgGNSSReject'", TextView.class);
    target.mIMUFlgGyrOverRange = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_gyroverrange, "field 'mIMUFlgGyrOverRange'"), R.id.imu_flg_gyroverrange, "field 'mIMUFlgGyrOverRange'", TextView.class);
    target.mIMUFlgNeedMoving = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_needmoving, "field 'mIMUFlgNeedMoving'"), R.id.imu_flg_needmoving, "field 'mIMUFlgNeedMoving'", TextView.class);
    target.mIMUFlgGNSSLost = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_gnsslost, "field 'mIMUFlgGNSSLost'"), R.id.imu_flg_gnsslost, "field 'mIMUFlgGNSSLost'", TextView.class);
    target.mIMUFlgAccOverRange = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_accoverrange, "field 'mIMUFlgAccOverRange'"), R.id.imu_flg_accoverrange, "field 'mIMUFlgAccOverRange'", TextView.class);
    target.mIMUFlgMemsOnly = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_memsonly, "field 'mIMUFlgMemsOnly'"), R.id.imu_flg_memsonly, "field 'mIMUFlgMemsOnly'", TextView.class);
    target.mIMUFlgMagEnvChange = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_magenvchange, "field 'mIMUFlgMagEnvChange'"), R.id.imu_flg_magenvchange, "field 'mIMUFlgMagEnvChange'", TextView.class);
    target.mIMUFlgReserved1 = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_reserved1, "field 'mIMUFlgReserved1'"), R.id.imu_flg_reserved1, "field 'mIMUFlgReserved1'", TextView.class);
    target.mIMUFlgReserved2 = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_reserved2, "field 'mIMUFlgReserved2'"), R.id.imu_flg_reserved2, "field 'mIMUFlgReserved2'", TextView.class);
    target.mIMUFlgReserved3 = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_reserved3, "field 'mIMUFlgReserved3'"), R.id.imu_flg_reserved3, "field 'mIMUFlgReserved3'", TextView.class);
    target.mIMUFlgReserved4 = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_reserved4, "field 'mIMUFlgReserved4'"), R.id.imu_flg_reserved4, "field 'mIMUFlgReserved4'", TextView.class);
    target.mIMUFlgReserved5 = Utils.castView(Utils.findRequiredView(source, R.id.imu_flg_reserved5, "field 'mIMUFlgReserved5'"), R.id.imu_flg_reserved5, "field 'mIMUFlgReserved5'", TextView.class);
    // Pitch, roll and yaw labels, refilled by the activity on every CleanupStub event.
    target.mIMUPitch = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_imu_pitch, "field 'mIMUPitch'"), R.id.newtilt_imu_pitch, "field 'mIMUPitch'", TextView.class);
    target.mIMURoll = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_imu_roll, "field 'mIMURoll'"), R.id.newtilt_imu_roll, "field 'mIMURoll'", TextView.class);
    target.mIMUYaw = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_imu_yaw, "field 'mIMUYaw'"), R.id.newtilt_imu_yaw, "field 'mIMUYaw'", TextView.class);
    target.mIMUAPCLat = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_apc_lat, "field 'mIMUAPCLat'"), R.id.newtilt_apc_lat, "field 'mIMUAPCLat'", TextView.class);
    target.mIMUAPCLon = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_apc_lon, "field 'mIMUAPCLon'"), R.id.newtilt_apc_lon, "field 'mIMUAPCLon'", TextView.class);
    target.mIMUAPCHgt = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_apc_hgt, "field 'mIMUAPCHgt'"), R.id.newtilt_apc_hgt, "field 'mIMUAPCHgt'", TextView.class);
    target.mIMUGNDLat = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_gnd_lat, "field 'mIMUGNDLat'"), R.id.newtilt_gnd_lat, "field 'mIMUGNDLat'", TextView.class);
    target.mIMUGNDLon = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_gnd_lon, "field 'mIMUGNDLon'"), R.id.newtilt_gnd_lon, "field 'mIMUGNDLon'", TextView.class);
    target.mIMUGNDHgt = Utils.castView(Utils.findRequiredView(source, R.id.newtilt_gnd_hgt, "field 'mIMUGNDHgt'"), R.id.newtilt_gnd_hgt, "field 'mIMUGNDHgt'", TextView.class);
    // findViewById is used here rather than findRequiredView, matching @Optional on the handler: a
    // layout without the button is accepted and no listener is set.
    view = source.findViewById(R.id.newtilt_btn_startstoptvp);
    if (view != null) {
      startStopTvpView = view;
      // ButterKnife's debouncing listener drops near-simultaneous repeat clicks, so a quick repeat
      // does not send a second calibration command.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnStartStopTVPBtnClick();
        }
      });
    }
    // The OK button is optional in the same way; pressing it finishes the activity.
    view = source.findViewById(R.id.button_ok);
    if (view != null) {
      okButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClickOK();
        }
      });
    }
  }

  @Override
  public void unbind() {
    TiltSurvey3TestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field, so the activity keeps none of these views after unbind.
    target.mIMUFlgFInit = null;
    target.mIMUFlgReady = null;
    target.mIMUFlgInaccurate = null;
    target.mIMUFlgTiltReject = null;
    target.mIMUFlgGNSSReject = null;
    target.mIMUFlgGyrOverRange = null;
    target.mIMUFlgNeedMoving = null;
    target.mIMUFlgGNSSLost = null;
    target.mIMUFlgAccOverRange = null;
    target.mIMUFlgMemsOnly = null;
    target.mIMUFlgMagEnvChange = null;
    target.mIMUFlgReserved1 = null;
    target.mIMUFlgReserved2 = null;
    target.mIMUFlgReserved3 = null;
    target.mIMUFlgReserved4 = null;
    target.mIMUFlgReserved5 = null;
    target.mIMUPitch = null;
    target.mIMURoll = null;
    target.mIMUYaw = null;
    target.mIMUAPCLat = null;
    target.mIMUAPCLon = null;
    target.mIMUAPCHgt = null;
    target.mIMUGNDLat = null;
    target.mIMUGNDLon = null;
    target.mIMUGNDHgt = null;

    // The button references are null when the buttons were absent at bind time, hence the checks;
    // each listener is detached before its reference is dropped.
    if (startStopTvpView != null) {
      startStopTvpView.setOnClickListener(null);
      startStopTvpView = null;
    }
    if (okButtonView != null) {
      okButtonView.setOnClickListener(null);
      okButtonView = null;
    }
  }
}
