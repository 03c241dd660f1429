package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R.ViewIds;

import viewbinding.ViewFinder;

/**
 * Assigns each BaseSetActivity view field from the given root view by id, then casts it to the
 * field's declared widget class. The layout must hold a view of that class under each id. Ids are
 * not positional: DifType_Spinner reads spinner2 while DataLink_Spinner reads spinner1.
 */
public class BaseSetActivity_ViewBinding implements Unbinder {
  public BaseSetActivity_ViewBinding(BaseSetActivity target, View source) {
    target.RadioGroup_StartMode = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.radiogroup1, "field 'RadioGroup_StartMode'"), ViewIds.radiogroup1, "field 'RadioGroup_StartMode'", RadioGroup.class);
    target.radioButton_Single = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.radioButton1, "field 'radioButton_Single'"), ViewIds.radioButton1, "field 'radioButton_Single'", RadioButton.class);
    target.radioButton_Repeat = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.radioButton2, "field 'radioButton_Repeat'"), ViewIds.radioButton2, "field 'radioButton_Repeat'", RadioButton.class);
    target.DifType_Spinner = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.spinner2, "field 'DifType_Spinner'"), ViewIds.spinner2, "field 'DifType_Spinner'", Spinner.class);
    target.DataLink_Spinner = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.spinner1, "field 'DataLink_Spinner'"), ViewIds.spinner1, "field 'DataLink_Spinner'", Spinner.class);
    // Both "cb" fields are cast to ToggleButton, so the views under autostartbase and
    // CheckBox_BaseRecordRaw must be ToggleButtons whatever their names suggest.
    target.cbAutoStartBase = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.autostartbase, "field 'cbAutoStartBase'"), ViewIds.autostartbase, "field 'cbAutoStartBase'", ToggleButton.class);
    target.cbRecordRAWData = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.CheckBox_BaseRecordRaw, "field 'cbRecordRAWData'"), ViewIds.CheckBox_BaseRecordRaw, "field 'cbRecordRAWData'", ToggleButton.class);
    target.Spinner_RawDataNSampleRate = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.spinner_Collection_interval, "field 'Spinner_RawDataNSampleRate'"), ViewIds.spinner_Collection_interval, "field 'Spinner_RawDataNSampleRate'", Spinner.class);
    target.edRawDataPointName = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.edrawpointname, "field 'edRawDataPointName'"), ViewIds.edrawpointname, "field 'edRawDataPointName'", EditText_new.class);
    target.edPDOPForRawRec = ViewFinder.castView(ViewFinder.findRequiredView(source, ViewIds.edpdopforraw, "field 'edPDOPForRawRec'"), ViewIds.edpdopforraw, "field 'edPDOPForRawRec'", EditText_new.class);
  }
}
