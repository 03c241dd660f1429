/*
 * Connects SetBaseAntennaActivity's views: edittext1 and edittext2 are looked up in the source
 * view and stored in et_MeasureHeight and et_AntennaHeight, the back button calls OnBtn3Clicked
 * and the OK button calls OnBtn4Clicked.
 */
package com.bratania.device.rtk_setting;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class SetBaseAntennaActivity_ViewBinding implements Unbinder {
	public SetBaseAntennaActivity_ViewBinding(final SetBaseAntennaActivity target, View source) {
		// Each lookup passes a description of the target field or method along with the view id.
		target.et_MeasureHeight = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source, R.id.edittext1, "field 'et_MeasureHeight'"), R.id.edittext1, "field 'et_MeasureHeight'", EditText.class);
		target.et_AntennaHeight = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source, R.id.edittext2, "field 'et_AntennaHeight'"), R.id.edittext2, "field 'et_AntennaHeight'", EditText.class);
		View view1 = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtn3Clicked'");
		// This binding object keeps references to both buttons alongside their click listeners.
		this.backButton = view1;
		view1.setOnClickListener(new ClickListener() {@Override public void doClick(View v) {target.OnBtn3Clicked();}});
		View view2 = ViewFinder. findRequiredView(source, R.id.buttonOK, "method 'OnBtn4Clicked'");
		this.okButton = view2;
		view2.setOnClickListener(new ClickListener() {@Override public void doClick(View v) {target.OnBtn4Clicked();}});
	}

	public void unbind() {

	}

	private View backButton;
	private View okButton;
}
