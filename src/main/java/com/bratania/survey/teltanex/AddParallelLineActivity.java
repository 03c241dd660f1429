/*
 * Collects the spacing and the left and right line counts for parallel lines, and returns them to
 * the caller as LineInterval, LineLeftNum and LineRightNum extras with RESULT_OK. The back and
 * cancel buttons close the screen without setting a result. The fields open at interval 10 with 5
 * lines on each side.
 */
package com.bratania.survey.teltanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

public class AddParallelLineActivity extends GeoBaseActivity{

	@Override
	public void onClick(View v) {
		if(R.id.button_back == v.getId())
		{
			finish();
		}
		else if(R.id.button_cancel == v.getId())
		{
			finish();
		}
		else if(R.id.button_ok == v.getId())
		{
			double dbl_interval = UnitUtils.parseDouble(readText(R.id.editText_Interval));
			// An interval below 0.0001, including zero or a negative value, makes OK do nothing:
			// no message is shown and the screen stays open for correction.
			if(dbl_interval < 0.0001) return;
			
			// The counts are not checked, so zero or negative values are passed back as entered.
			int int_left = UnitUtils.parseInt(readText(R.id.editText_Left));
			int int_right = UnitUtils.parseInt(readText(R.id.editText_Right));
			
			Intent intent = new Intent();
			intent.putExtra("LineInterval", dbl_interval);
			intent.putExtra("LineRightNum", int_right);
			intent.putExtra("LineLeftNum", int_left);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_parallel_line);
		setTextOrButtonText(R.id.editText_Interval, "10");
		setTextOrButtonText(R.id.editText_Right, "5");
		setTextOrButtonText(R.id.editText_Left, "5");
		setOnClickById(R.id.button_ok, this);
		setOnClickById(R.id.button_cancel, this);
		setOnClickById(R.id.button_back, this);
	}
}
