/*
 * Wires the views of a base-station settings layout into the fields of BaseSetActivity. Each view
 * is looked up by resource id in the given root view and cast to its widget type. The constructor
 * does all the work in one pass, and unbind leaves every field assigned.
 */
package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ViewFinder;

public class BaseSetActivity_ViewBinding implements Unbinder {
  /**
   * Expects source to hold every listed id. The radiogroup1 group and its two radio buttons fill
   * the start-mode fields, spinner2 fills the difference-type field and spinner1 fills the
   * data-link field.
   */
  public BaseSetActivity_ViewBinding(BaseSetActivity target, View source) {
    target.RadioGroup_StartMode = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.radiogroup1, "field 'RadioGroup_StartMode'"), R.id.radiogroup1, "field 'RadioGroup_StartMode'", RadioGroup.class);
    target.radioButton_Single = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.radioButton1, "field 'radioButton_Single'"), R.id.radioButton1, "field 'radioButton_Single'", RadioButton.class);
    target.radioButton_Repeat = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.radioButton2, "field 'radioButton_Repeat'"), R.id.radioButton2, "field 'radioButton_Repeat'", RadioButton.class);
    target.DifType_Spinner = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spinner2, "field 'DifType_Spinner'"), R.id.spinner2, "field 'DifType_Spinner'", Spinner.class);
    target.DataLink_Spinner = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spinner1, "field 'DataLink_Spinner'"), R.id.spinner1, "field 'DataLink_Spinner'", Spinner.class);
    // Two toggle buttons follow: one for auto-starting the base and one for recording raw data.
    // The raw recording also gets a sample-rate spinner and text inputs for a point name and a
    // PDOP value.
    target.cbAutoStartBase = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.autostartbase, "field 'cbAutoStartBase'"), R.id.autostartbase, "field 'cbAutoStartBase'", ToggleButton.class);
    target.cbRecordRAWData = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.CheckBox_BaseRecordRaw, "field 'cbRecordRAWData'"), R.id.CheckBox_BaseRecordRaw, "field 'cbRecordRAWData'", ToggleButton.class);
    target.Spinner_RawDataNSampleRate = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.spinner_Collection_interval, "field 'Spinner_RawDataNSampleRate'"), R.id.spinner_Collection_interval, "field 'Spinner_RawDataNSampleRate'", Spinner.class);
    target.edRawDataPointName = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edrawpointname, "field 'edRawDataPointName'"), R.id.edrawpointname, "field 'edRawDataPointName'", EditText_new.class);
    target.edPDOPForRawRec = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edpdopforraw, "field 'edPDOPForRawRec'"), R.id.edpdopforraw, "field 'edPDOPForRawRec'", EditText_new.class);
  }

  /**
   * The body is empty, so the fields are not cleared and keep their view references after
   * unbinding.
   */
  @Override
  public void unbind() {
  }
}
