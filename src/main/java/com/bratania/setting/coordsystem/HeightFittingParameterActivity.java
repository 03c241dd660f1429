/*
 * Edits height fitting parameters (a use flag, coefficients A0 to A5 and origin X0 and Y0) and
 * stores them in the coordinate system manager or the RTCM converter. onCreate chooses the target
 * from the "UseRtem1021_1027" and "UsingNewRTCM" extras. A non-null project means the converter
 * path, which also shows a use-input toggle. onCreate formats the chosen object's values into the
 * fields. The confirm button parses them back into an object and stores it on whichever path
 * project selects.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import text.StringFormat;

import java.util.Locale;

public class HeightFittingParameterActivity extends GeoBaseActivity {

	CoordinateSystem_HeightFittingParameter heightFittingPar = null;
	CoordConvertRtcm31 project = null;
	
	/**
	 * Called with the use-input toggle state. The use toggle and all eight fields can be edited
	 * only while converter input parameters are in use.
	 */
	private void updateInputEnabled(boolean enabled)
	{
		setViewEnabledIfFound(R.id.mTogBtn, enabled);
		setViewEnabledIfFound(R.id.et_HeightFittingParameter_A0, enabled);
		setViewEnabledIfFound(R.id.et_HeightFittingParameter_A1, enabled);
		setViewEnabledIfFound(R.id.et_HeightFittingParameter_A2, enabled);
		setViewEnabledIfFound(R.id.et_HeightFittingParameter_A3, enabled);
		setViewEnabledIfFound(R.id.et_HeightFittingParameter_A4, enabled);
		setViewEnabledIfFound(R.id.et_HeightFittingParameter_A5, enabled);
		setViewEnabledIfFound(R.id.et_HeightFittingParameter_X0, enabled);
		setViewEnabledIfFound(R.id.et_HeightFittingParameter_Y0, enabled);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_l:
				// Values are written into the object the coordinate system manager returns, or on the
				// RTCM path into the converter's copy, which is then handed to the project together
				// with the use-input flag.
				CoordinateSystem_HeightFittingParameter heightFittingPar = (project == null) ? CoordinateSystemManager.getInstance().getHeightFittingParameter() : this.heightFittingPar;
				heightFittingPar.setBUse(isToggleChecked(R.id.mTogBtn));
				heightFittingPar.setA0(UnitUtils.parseDouble(readText(R.id.et_HeightFittingParameter_A0)));
				heightFittingPar.setA1(UnitUtils.parseDouble(readText(R.id.et_HeightFittingParameter_A1)));
				heightFittingPar.setA2(UnitUtils.parseDouble(readText(R.id.et_HeightFittingParameter_A2)));
				heightFittingPar.setA3(UnitUtils.parseDouble(readText(R.id.et_HeightFittingParameter_A3)));
				heightFittingPar.setA4(UnitUtils.parseDouble(readText(R.id.et_HeightFittingParameter_A4)));
				heightFittingPar.setA5(UnitUtils.parseDouble(readText(R.id.et_HeightFittingParameter_A5)));

				// X0 and Y0 are parsed as unit input, reversing the toDisplayLength conversion
				// done in onCreate. A0 to A5 are parsed as plain numbers.
				heightFittingPar.setX0(UnitUtils.parseUnitInput(readText(R.id.et_HeightFittingParameter_X0)));
				heightFittingPar.setY0(UnitUtils.parseUnitInput(readText(R.id.et_HeightFittingParameter_Y0)));

				// Read only on the converter path. On the manager path the use-input toggle is
				// hidden and this value is not used.
				boolean useInput = isToggleChecked(R.id.mTogUseInputBtn);
				if (project == null)
				{
					// The manager path passes back the same object that getHeightFittingParameter
					// returned after it has been filled in.
					CoordinateSystemManager.getInstance().setHeightFittingParameter(heightFittingPar);
				}
				else
				{
					// The converter takes the use-input flag with the parameters, then the manager
					// saves all parameters.
					project.setHeightFittingPar(useInput, heightFittingPar);
					CoordinateSystemManager.getInstance().saveParameters();
					CoordinateSystemManager.getInstance();
				}

				// RESULT_OK reports a saved change, while btn_r finishes without setting a result.
				setResult(Activity.RESULT_OK, new Intent());
				this.finish();
				break;
			case R.id.btn_r:
				this.finish();
				break;
			default:
				break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coor_sys_common_hightfit);
		Intent intent = getIntent();
		boolean newRTCM = intent.getBooleanExtra("UsingNewRTCM",false);

		boolean canselect = getIntent().getBooleanExtra("UseRtem1021_1027", false);
		// For example, "UseRtem1021_1027" true with "UsingNewRTCM" true takes the else branch, so
		// the manager's parameters are edited and the use-input toggle stays hidden.
		if (canselect && !newRTCM)
		{
			setViewVisibility(R.id.linearLayout_UseInput, View.VISIBLE);

			// Use input parameters
			ToggleButton togUseModelBtn = findViewById(R.id.mTogUseInputBtn);
			togUseModelBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1)
				{
					updateInputEnabled(arg1);
				}
			});

			this.project = CoordinateSystemManager.getInstance().getRtkProcessor();
			// setChecked runs the listener only when the state changes, so updateInputEnabled is
			// also called directly to apply the state when the toggle already matches.
			togUseModelBtn.setChecked(project.isUseInputHeightFittingPar());
			updateInputEnabled(project.isUseInputHeightFittingPar());

			heightFittingPar = this.project.getHeightFittingPar();
		}else{
			setViewVisibility(R.id.linearLayout_UseInput, View.GONE);
			this.project = null;
			heightFittingPar = CoordinateSystemManager.getInstance().getHeightFittingParameter();
		}

		bindClickListener(R.id.btn_l);
		bindClickListener(R.id.btn_r);
		
		setToggleChecked(R.id.mTogBtn, heightFittingPar.getBUse());
		// Precision grows with coefficient order: six decimals for A0, ten for A1 and A2, fourteen
		// for A3 to A5. For example, A3 = 1.5e-12 shows as "0.00000000000150" instead of rounding
		// to zero. Locale.ENGLISH keeps a dot separator.
		setTextOrButtonText(R.id.et_HeightFittingParameter_A0, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", heightFittingPar.getA0()));
		setTextOrButtonText(R.id.et_HeightFittingParameter_A1, StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", heightFittingPar.getA1()));
		setTextOrButtonText(R.id.et_HeightFittingParameter_A2, StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", heightFittingPar.getA2()));
		setTextOrButtonText(R.id.et_HeightFittingParameter_A3, StringFormat.formatWithLocale(Locale.ENGLISH, "%.14f", heightFittingPar.getA3()));
		setTextOrButtonText(R.id.et_HeightFittingParameter_A4, StringFormat.formatWithLocale(Locale.ENGLISH, "%.14f", heightFittingPar.getA4()));
		setTextOrButtonText(R.id.et_HeightFittingParameter_A5, StringFormat.formatWithLocale(Locale.ENGLISH, "%.14f", heightFittingPar.getA5()));

		// Stored X0 and Y0 are converted to the display length unit before being formatted to six
		// decimals.
		setTextOrButtonText(R.id.et_HeightFittingParameter_X0, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(heightFittingPar.getX0())));
		setTextOrButtonText(R.id.et_HeightFittingParameter_Y0, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(heightFittingPar.getY0())));

	}

}
