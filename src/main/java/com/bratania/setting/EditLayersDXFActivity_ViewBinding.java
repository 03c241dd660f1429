/*
 * Binds the DXF layer editor's six controls to the activity's fields by id. Each view is fetched
 * with findRequiredView, which throws if the id is missing, and then checked with castView, which
 * throws if the view has the wrong type. Three buttons get debounced click listeners: back and
 * cancel both call OnBtnCancelClicked, and ok calls OnButtonOkClicked. unbind leaves the fields
 * and listeners as they are.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;

public class EditLayersDXFActivity_ViewBinding implements Unbinder {

  public EditLayersDXFActivity_ViewBinding ( final EditLayersDXFActivity target, View source )
  {
    View view;
    // The description string names the field so a missing or wrongly typed view can be traced to
    // it.
    target.edLayerName = Utils.castView( Utils.findRequiredView( source,
      R.id.editText_layername, "field 'edLayerName'" ), R.id.editText_layername, "field 'edLayerName'", EditText_new.class );
    target.tvPath = Utils.castView( Utils.findRequiredView( source,
      R.id.tvFilePath, "field 'tvPath'" ), R.id.tvFilePath, "field 'tvPath'", TextView.class );
    target.tbDisplay = Utils.castView( Utils.findRequiredView( source,
      R.id.CheckBox_Display, "field 'tbDisplay'" ), R.id.CheckBox_Display, "field 'tbDisplay'", ToggleButton.class );
    target.tbSelect = Utils.castView( Utils.findRequiredView( source,
      R.id.CheckBox_Select, "field 'tbSelect'" ), R.id.CheckBox_Select, "field 'tbSelect'", ToggleButton.class );
    target.ctrl_LinearUnit = Utils.castView( Utils.findRequiredView( source,
      R.id.geo_spinner_LinearUnit, "field 'ctrl_LinearUnit'" ), R.id.geo_spinner_LinearUnit, "field 'ctrl_LinearUnit'", Spinner.class );
    target.ctrl_LinearScaleFactor = Utils.castView( Utils.findRequiredView( source,
      R.id.sp_distscalefactor, "field 'ctrl_LinearScaleFactor'" ), R.id.sp_distscalefactor, "field 'ctrl_LinearScaleFactor'", GeoEditDropdownSpinner.class );
    // Back and Cancel both go to the same cancel handler.
    view = Utils.findRequiredView( source, R.id.button_back, "method 'OnBtnCancelClicked'" );
    backButton = view;
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick ( View p0 )
      {
        target.OnBtnCancelClicked ();
      }
    });
    view = Utils.findRequiredView( source, R.id.button_cancel, "method 'OnBtnCancelClicked'" );
    cancelButton = view;
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick ( View p0 )
      {
        target.OnBtnCancelClicked ();
      }
    });
    view = Utils.findRequiredView( source, R.id.button_ok, "method 'OnButtonOkClicked'" );
    okButton = view;
    view.setOnClickListener( new DebouncingOnClickListener() {
      @Override
      public void doClick ( View p0 )
      {
        target.OnButtonOkClicked ();
      }
    });
  }


  /**
   * Clears nothing: the target's fields and the click listeners stay set.
   */
  @Override
  public void unbind () {}

  /**
   * Kept only as references to the clickable views.
   */
  private android.view.View backButton;
  private android.view.View cancelButton;
  private android.view.View okButton;
}
