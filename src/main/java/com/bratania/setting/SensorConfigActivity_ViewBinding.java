/*
 * Wires SensorConfigActivity to its layout in the form ButterKnife.bind expects. The constructor
 * looks each bound view up in source by id, casts it to its field's type and stores it on the
 * target. It then attaches click listeners that forward the OK, Cancel and Back buttons to the
 * activity's handler methods. ButterKnife.bind(this, decorView) in the activity's onCreate creates
 * it after the layout is set, and each description string names the field or method that lookup
 * serves.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class SensorConfigActivity_ViewBinding implements Unbinder {
  /**
   * All fields are assigned before any click listener is attached, so every handler finds the
   * bound views set when a click arrives.
   */
  public SensorConfigActivity_ViewBinding(final SensorConfigActivity target, View source) {
    // castView takes the id and the same description as the lookup, plus the expected class, which
    // is RadioButton here.
    target.rbSensorOff = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.rb_sensoroff, "field 'rbSensorOff'"), R.id.rb_sensoroff, "field 'rbSensorOff'", RadioButton.class);
    target.rbEBubbleOn = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.rb_ebubbleon, "field 'rbEBubbleOn'"), R.id.rb_ebubbleon, "field 'rbEBubbleOn'", RadioButton.class);
    target.rbTiltOn = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.rb_tilton, "field 'rbTiltOn'"), R.id.rb_tilton, "field 'rbTiltOn'", RadioButton.class);
    target.cb_ShowTiltAngleOnScreen = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_showtiltangleonscreen, "field 'cb_ShowTiltAngleOnScreen'"), R.id.cb_showtiltangleonscreen, "field 'cb_ShowTiltAngleOnScreen'", CheckBox.class);
    target.edMaxVertTiltAngle = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tps_edit_maxverttiltangle, "field 'edMaxVertTiltAngle'"), R.id.tps_edit_maxverttiltangle, "field 'edMaxVertTiltAngle'", EditText_new.class);
    target.cb_AutoCollectByEBubblePos = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_autocollectbyebubblepos, "field 'cb_AutoCollectByEBubblePos'"), R.id.cb_autocollectbyebubblepos, "field 'cb_AutoCollectByEBubblePos'", CheckBox.class);
    target.cb_ShowSensorCalibrationAnimations = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.cb_showsensorcalibanims, "field 'cb_ShowSensorCalibrationAnimations'"), R.id.cb_showsensorcalibanims, "field 'cb_ShowSensorCalibrationAnimations'", CheckBox.class);
    target.ll_CompassSrc = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ll_compasssrc, "field 'll_CompassSrc'"), R.id.ll_compasssrc, "field 'll_CompassSrc'", LinearLayout.class);
    target.spn_CompassSrc = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spn_compasssrc, "field 'spn_CompassSrc'"), R.id.spn_compasssrc, "field 'spn_CompassSrc'", GeoDropDownSpinner.class);
    target.ll_YawAdjustmentAngle = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ll_yawadjustmentangle, "field 'll_YawAdjustmentAngle'"), R.id.ll_yawadjustmentangle, "field 'll_YawAdjustmentAngle'", LinearLayout.class);
    target.edYawAdjustAngleDeg = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edit_yawadjustdeg, "field 'edYawAdjustAngleDeg'"), R.id.edit_yawadjustdeg, "field 'edYawAdjustAngleDeg'", EditText_new.class);
    target.edMaxSpikeIMU = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edit_maxspikeimu, "field 'edMaxSpikeIMU'"), R.id.edit_maxspikeimu, "field 'edMaxSpikeIMU'", EditText_new.class);
    // One local is reused for the three button lookups. The buttons are only given listeners and
    // are not stored on the target.
    View view;
    view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
    // Each listener ignores the clicked view and calls the handler on the captured target.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnOkClicked();
      }
    });
    // Cancel gets its own listener, although its handler does the same as Back's.
    view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnCancelClicked();
      }
    });
    // Back is looked up under button_Back, the only id here with an upper-case letter.
    view = ViewFinder.findRequiredView(source, R.id.button_Back, "method 'OnBtnBackClicked'");
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnBackClicked();
      }
    });
  }

    /** Sets no listeners to remove; the bound fields stay. */
    @Override
    public void unbind() {
    }
}
