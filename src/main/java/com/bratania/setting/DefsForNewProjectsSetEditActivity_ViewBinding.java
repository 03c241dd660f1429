/*
 * Connects five buttons in the set editor layout to the activity's click handlers, using
 * ButterKnife's debouncing listener so a burst of taps runs a handler once. The back button and
 * the cancel button both call OnBtnCancel, so both show the confirmation dialog. findRequiredView
 * throws if an id is missing from the layout, and the description string names the handler in that
 * error. unbind only clears the stored view references; the listeners stay on the views.
 */
package com.bratania.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class DefsForNewProjectsSetEditActivity_ViewBinding implements Unbinder {
  

  /**
   * Binds the views in a fixed order, one per button, each stored in a field so unbind can release
   * it.
   */
  public DefsForNewProjectsSetEditActivity_ViewBinding ( final DefsForNewProjectsSetEditActivity target, View source )
  {
    View view;
    view = Utils.findRequiredView( source, R.id.btn_change_symblib, "method 'OnBtnChangeSymbLib'" );
    btnChangeSymbLib = view;
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick ( View p0 )
      {
        target.OnBtnChangeSymbLib ();
      }
    });
    view = Utils.findRequiredView( source, R.id.btn_editlayers, "method 'OnBtnEditLayers'" );
    btnEditLayers = view;
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick ( View p0 )
      {
        target.OnBtnEditLayers ();
      }
    });
    // Back and Cancel share one handler.
    view = Utils.findRequiredView( source, R.id.button_back, "method 'OnBtnCancel'" );
    buttonBack = view;
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick ( View p0 )
      {
        target.OnBtnCancel ();
      }
    });
    view = Utils.findRequiredView( source, R.id.button_cancel, "method 'OnBtnCancel'" );
    buttonCancel = view;
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick ( View p0 )
      {
        target.OnBtnCancel ();
      }
    });
    view = Utils.findRequiredView( source, R.id.button_ok, "method 'OnBtnOk'" );
    buttonOk = view;
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick ( View p0 )
      {
        target.OnBtnOk ();
      }
    });
  }


  /**
   * Drops the references only; it does not detach the click listeners.
   */
  @Override
  public void unbind ()
  {
    btnChangeSymbLib = null;
    btnEditLayers = null;
    buttonBack = null;
    buttonCancel = null;
    buttonOk = null;
  }

  /**
   * Held only so that unbind has something to clear.
   */
  private android.view.View btnChangeSymbLib;
  private android.view.View btnEditLayers;
  private android.view.View buttonBack;
  private android.view.View buttonCancel;
  private android.view.View buttonOk;
}
