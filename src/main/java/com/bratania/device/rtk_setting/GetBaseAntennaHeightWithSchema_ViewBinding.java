/*
 * Binds the views of GetBaseAntennaHeightWithSchema. Three required lookups fill its edit fields.
 * Then button3 is wired to OnBtn3Clicked, which cancels, and button4 to OnBtn4Clicked, which
 * returns the antenna data. unbind does nothing.
 */
package com.bratania.device.rtk_setting;

import android.view.View;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class GetBaseAntennaHeightWithSchema_ViewBinding implements Unbinder {
	private View btn3;
	private View btn4;

	public GetBaseAntennaHeightWithSchema_ViewBinding(final GetBaseAntennaHeightWithSchema target, View source)
	{
		target.et_L1Offset = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_l1ofs, "field 'et_L1Offset'"), R.id.ed_l1ofs, "field 'et_L1Offset'", EditText_new.class);
		target.et_MeasureHeight = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edittext1, "field 'et_MeasureHeight'"), R.id.edittext1, "field 'et_MeasureHeight'", EditText_new.class);
		target.et_AntennaHeight = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edittext2, "field 'et_AntennaHeight'"), R.id.edittext2, "field 'et_AntennaHeight'", EditText_new.class);
		
		// Both buttons are kept in fields after their click listeners are set. Each listener calls
		// straight into the target activity.
		View view = ViewFinder.findRequiredView(source, R.id.button3, "method 'OnBtn3Clicked'");
		btn3 = view;
		view.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnBtn3Clicked();
			}
		});
		view = ViewFinder.findRequiredView(source, R.id.button4, "method 'OnBtn4Clicked'");
		btn4 = view;
		view.setOnClickListener(new ClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnBtn4Clicked();
			}
		});
	}

  @Override
  public void unbind() {
  }
}
