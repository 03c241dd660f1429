/*
 * Wires RecordTiltPointActivityGPS to its layout. The constructor looks up each view by id with
 * findRequiredView, which throws if the view is missing. It casts each view into the activity's
 * field and gives the six clickable ones DebouncingOnClickListeners that call the matching
 * handler, dropping rapid repeat clicks. Those six views are kept here so unbind can detach their
 * listeners. unbind nulls every bound field and listener once; a second call throws
 * IllegalStateException.
 */
package com.bratania.survey.record;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class RecordTiltPointActivityGPS_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; unbind uses it to tell whether bindings are already cleared.
   */
  private RecordTiltPointActivityGPS target;

  /**
   * Clickable views are kept only so unbind can remove their listeners.
   */
  private View viewRecTilt1;

  private View viewRecTilt2;

  private View viewRecTilt3;

  private View viewCancel1;

  private View viewCancel2;

  private View viewSave;

  public RecordTiltPointActivityGPS_ViewBinding(final RecordTiltPointActivityGPS target, View source) {
    this.target = target;
    View view;
    // The description string names the field and method and is used only in the error if the view
    // is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.btn_record_tilt1, "field 'btnRecTilt1' and method 'OnBtnRecTilt1Clicked'");
    target.btnRecTilt1 = Utils.castView(view, R.id.btn_record_tilt1, "field 'btnRecTilt1'", Button.class);
    this.viewRecTilt1 = view;
    // The listener holds the final target, so the activity stays reachable from this view until
    // unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.OnBtnRecTilt1Clicked();
          }
        });
    view = Utils.findRequiredView(source, R.id.btn_record_tilt2, "field 'btnRecTilt2' and method 'OnBtnRecTilt2Clicked'");
    target.btnRecTilt2 = Utils.castView(view, R.id.btn_record_tilt2, "field 'btnRecTilt2'", Button.class);
    this.viewRecTilt2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.OnBtnRecTilt2Clicked();
          }
        });
    view = Utils.findRequiredView(source, R.id.btn_record_tilt3, "field 'btnRecTilt3' and method 'OnBtnRecTilt3Clicked'");
    target.btnRecTilt3 = Utils.castView(view, R.id.btn_record_tilt3, "field 'btnRecTilt3'", Button.class);
    this.viewRecTilt3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.OnBtnRecTilt3Clicked();
          }
        });
    // Both cancel views call OnBtnCancelClicked, so either id cancels the same way.
    view = Utils.findRequiredView(source, R.id.button_Cannel, "field 'btnCancel1' and method 'OnBtnCancelClicked'");
    target.btnCancel1 = Utils.castView(view, R.id.button_Cannel, "field 'btnCancel1'", Button.class);
    this.viewCancel1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.OnBtnCancelClicked();
          }
        });
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'btnCancel2' and method 'OnBtnCancelClicked'");
    target.btnCancel2 = Utils.castView(view, R.id.button_cancel, "field 'btnCancel2'", Button.class);
    this.viewCancel2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.OnBtnCancelClicked();
          }
        });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'OnBtnSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    this.viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.OnBtnSaveClicked();
          }
        });
    // Views with no click handler are only found and cast; no reference to them is kept here.
    target.drawTiltPointView = Utils.castView(Utils.findRequiredView(source, R.id.view3d, "field 'drawTiltPointView'"), R.id.view3d, "field 'drawTiltPointView'", DrawTiltPointView.class);
    target.layAntenna = Utils.castView(Utils.findRequiredView(source, R.id.layout_antenna, "field 'layAntenna'"), R.id.layout_antenna, "field 'layAntenna'", LinearLayout.class);
    target.tvAntSettings = Utils.castView(Utils.findRequiredView(source, R.id.textview_antsettings, "field 'tvAntSettings'"), R.id.textview_antsettings, "field 'tvAntSettings'", TextView.class);
    target.et_MeasureHeight = Utils.castView(Utils.findRequiredView(source, R.id.editText_height, "field 'et_MeasureHeight'"), R.id.editText_height, "field 'et_MeasureHeight'", EditText_new.class);
    target.mSpinnerType = Utils.castView(Utils.findRequiredView(source, R.id.activity_antenna_setting_spinner_type, "field 'mSpinnerType'"), R.id.activity_antenna_setting_spinner_type, "field 'mSpinnerType'", GeoDropDownSpinner.class);
    target.tvState1 = Utils.castView(Utils.findRequiredView(source, R.id.text_state1, "field 'tvState1'"), R.id.text_state1, "field 'tvState1'", TextView.class);
    target.tvState2 = Utils.castView(Utils.findRequiredView(source, R.id.text_state2, "field 'tvState2'"), R.id.text_state2, "field 'tvState2'", TextView.class);
    target.tvState3 = Utils.castView(Utils.findRequiredView(source, R.id.text_state3, "field 'tvState3'"), R.id.text_state3, "field 'tvState3'", TextView.class);
  }

  /**
   * Clears the target reference before touching fields, so any later unbind call reaches the
   * throw.
   */
  public void unbind() {
    RecordTiltPointActivityGPS target = this.target;
    if (target != null) {
      this.target = null;
      // Nulls every bound field; the activity's null check on drawTiltPointView relies on this to
      // ignore late events.
      target.btnRecTilt1 = null;
      target.btnRecTilt2 = null;
      target.btnRecTilt3 = null;
      target.btnCancel1 = null;
      target.btnCancel2 = null;
      target.btnSave = null;
      target.drawTiltPointView = null;
      target.layAntenna = null;
      target.tvAntSettings = null;
      target.et_MeasureHeight = null;
      target.mSpinnerType = null;
      target.tvState1 = null;
      target.tvState2 = null;
      target.tvState3 = null;
      // Listeners are removed before each view reference is dropped, so the views no longer call
      // into the activity.
      this.viewRecTilt1.setOnClickListener(null);
      this.viewRecTilt1 = null;
      this.viewRecTilt2.setOnClickListener(null);
      this.viewRecTilt2 = null;
      this.viewRecTilt3.setOnClickListener(null);
      this.viewRecTilt3 = null;
      this.viewCancel1.setOnClickListener(null);
      this.viewCancel1 = null;
      this.viewCancel2.setOnClickListener(null);
      this.viewCancel2 = null;
      this.viewSave.setOnClickListener(null);
      this.viewSave = null;
      return;
    } 
    // Reached only when the target is already null, that is on a second unbind.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
