/*
 * Connects the CubeSP_EditHydraulicFlows screen to its layout. The constructor looks up twenty
 * EditText_new inputs by resource id and assigns them straight into the target's fields, then
 * attaches click listeners to four buttons that call the target's handler methods. The four button
 * views are kept so that unbind can detach their listeners later. The constructor must run after
 * the target's layout exists, and unbind must come after the constructor.
 */
package com.bratania.cube.config;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

/**
 * Implements ButterKnife's Unbinder, so the owner can release every binding with one unbind call.
 */
public class CubeSP_EditHydraulicFlows_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can clear it. The click listeners capture the constructor's target
   * parameter, not this field.
   */
  private CubeSP_EditHydraulicFlows target;

  /**
   * Stored only so that unbind can remove this button's listener; the three fields below serve the
   * same purpose for their buttons.
   */
  private View viewRequestFromEcu;

  private View viewBack;

  private View viewCancel;

  private View viewApply;

  /**
   * findRequiredView throws if the id is missing from source, and castView throws if the view is
   * not an EditText_new. The quoted string names the field in that error. A layout that lacks any
   * of these ids therefore fails here at bind time, instead of leaving a null field to fail later.
   */
  public CubeSP_EditHydraulicFlows_ViewBinding(CubeSP_EditHydraulicFlows target, View source){
    this.target = target;

    View view;
    // The same lookup-and-cast pair repeats for all twenty inputs: a max field and a minspeed
    // field for each of the ten id prefixes, from xplus through dless. The fields are assigned
    // directly, so they must be visible to this class.
    view = Utils.findRequiredView(source, R.id.cubesp_xplus_max, "field 'edXPlusMax'");
    target.edXPlusMax = Utils.castView(view, R.id.cubesp_xplus_max, "field 'edXPlusMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_xplus_minspeed, "field 'edXPlusMinSpeed'");
    target.edXPlusMinSpeed = Utils.castView(view, R.id.cubesp_xplus_minspeed, "field 'edXPlusMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_xless_max, "field 'edXLessMax'");
    target.edXLessMax = Utils.castView(view, R.id.cubesp_xless_max, "field 'edXLessMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_xless_minspeed, "field 'edXLessMinSpeed'");
    target.edXLessMinSpeed = Utils.castView(view, R.id.cubesp_xless_minspeed, "field 'edXLessMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_yplus_max, "field 'edYPlusMax'");
    target.edYPlusMax = Utils.castView(view, R.id.cubesp_yplus_max, "field 'edYPlusMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_yplus_minspeed, "field 'edYPlusMinSpeed'");
    target.edYPlusMinSpeed = Utils.castView(view, R.id.cubesp_yplus_minspeed, "field 'edYPlusMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_yless_max, "field 'edYLessMax'");
    target.edYLessMax = Utils.castView(view, R.id.cubesp_yless_max, "field 'edYLessMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_yless_minspeed, "field 'edYLessMinSpeed'");
    target.edYLessMinSpeed = Utils.castView(view, R.id.cubesp_yless_minspeed, "field 'edYLessMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_lplus_max, "field 'edLPlusMax'");
    target.edLPlusMax = Utils.castView(view, R.id.cubesp_lplus_max, "field 'edLPlusMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_lplus_minspeed, "field 'edLPlusMinSpeed'");
    target.edLPlusMinSpeed = Utils.castView(view, R.id.cubesp_lplus_minspeed, "field 'edLPlusMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_lless_max, "field 'edLLessMax'");
    target.edLLessMax = Utils.castView(view, R.id.cubesp_lless_max, "field 'edLLessMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_lless_minspeed, "field 'edLLessMinSpeed'");
    target.edLLessMinSpeed = Utils.castView(view, R.id.cubesp_lless_minspeed, "field 'edLLessMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_tplus_max, "field 'edTPlusMax'");
    target.edTPlusMax = Utils.castView(view, R.id.cubesp_tplus_max, "field 'edTPlusMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_tplus_minspeed, "field 'edTPlusMinSpeed'");
    target.edTPlusMinSpeed = Utils.castView(view, R.id.cubesp_tplus_minspeed, "field 'edTPlusMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_tless_max, "field 'edTLessMax'");
    target.edTLessMax = Utils.castView(view, R.id.cubesp_tless_max, "field 'edTLessMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_tless_minspeed, "field 'edTLessMinSpeed'");
    target.edTLessMinSpeed = Utils.castView(view, R.id.cubesp_tless_minspeed, "field 'edTLessMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_uplus_max, "field 'edUPlusMax'");
    target.edUPlusMax = Utils.castView(view, R.id.cubesp_uplus_max, "field 'edUPlusMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_uplus_minspeed, "field 'edUPlusMinSpeed'");
    target.edUPlusMinSpeed = Utils.castView(view, R.id.cubesp_uplus_minspeed, "field 'edUPlusMinSpeed'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_dless_max, "field 'edDLessMax'");
    target.edDLessMax = Utils.castView(view, R.id.cubesp_dless_max, "field 'edDLessMax'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.cubesp_dless_minspeed, "field 'edDLessMinSpeed'");
    target.edDLessMinSpeed = Utils.castView(view, R.id.cubesp_dless_minspeed, "field 'edDLessMinSpeed'", EditText_new.class);
    // Buttons are only looked up, not cast, because setOnClickListener from View is all they need.
    // Each view is saved for unbind before its listener is set.
    view = Utils.findRequiredView(source, R.id.button_requestfromecu, "method 'OnReadFromECUClicked'");
    viewRequestFromEcu = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables on the next
    // main-thread pass, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnReadFromECUClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_apply, "method 'OnBtnApplyClicked'");
    viewApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnApplyClicked();
      }
    });
  }

  
  /**
   * Drops the target and detaches all four click listeners, so the buttons no longer call into the
   * screen. The view fields are null afterwards, so a second call would throw NullPointerException
   * at the first setOnClickListener.
   */
  public void unbind(){
    target = null;

    viewRequestFromEcu.setOnClickListener(null);
    viewRequestFromEcu = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewApply.setOnClickListener(null);
    viewApply = null;
  }
}
