/*
 * Shows the RTK processor's destination ellipsoid read-only: its name, its semi-major axis in the
 * display unit with three digits and its flattening value with nine decimals; the back button just
 * closes the screen.
 */
package com.bratania.setting.coordsystem;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

import text.StringFormat;

public class EllipsoidViewActivity extends GeoBaseActivity {
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ellipsoid_view);
		((Button)findViewById(R.id.button_back)).setOnClickListener(this);
		
		// Read once in onCreate, so the screen does not follow later changes to the processor's
		// ellipsoid.
		CoordinateSystem_EllipsoidParameter currentEllipsoid = CoordinateSystemManager.getInstance().getRtkProcessor().getDestinationEllipsoid();

		setTextOrButtonText(R.id.et_EllipsoidParameter_DistName, currentEllipsoid.getStrName());
		setTextOrButtonText(R.id.et_EllipsoidParameter_Axis, UnitUtils.formatLengthDigits(currentEllipsoid.getDa(), 3));
		setTextOrButtonText(R.id.et_EllipsoidParameter_ReciprocalofFlatRate, StringFormat.format("%.9f", currentEllipsoid.getDf()));
	}
}
