/*
 * Edits the four-parameter plane transform: two shifts, a rotation angle, a scale factor, an
 * origin and a use flag. onCreate picks the source from two intent flags, either the RTK
 * processor's four parameters with a visible use-input toggle or the project's
 * CoordinateSystemManager, fills the fields and shows the rotation converter button only from
 * license version 5. The OK branch of onClick writes the fields back into that loaded object and
 * stores it through the same path, chosen by whether coordSystemSetting is null.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.bratania.base.ActivityAngleInputOrConverter;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

import angle.AngleConverter;
import angle.AngleConverter.AngleFormat;
import app.activity.License;
import text.StringFormat;

import java.util.Locale;

public class FourParameterActivity extends GeoBaseActivity {

	CoordinateSystem_FourParameter fourParameter = null;
	/**
	 * Non-null only on the RTK path; it decides where onClick stores the result.
	 */
	private CoordConvertRtcm31 coordSystemSetting = null;
	
	private void openAngleConverter() {
		// Text that does not parse as DMS starts the converter at 0.
		final double angleValue = AngleConverter.parseAngleOr(readText(R.id.et_FourParameter_Ca), AngleFormat.DMS, 0);

		Intent intent = new Intent(this, ActivityAngleInputOrConverter.class);
		intent.putExtra("AngleValue", angleValue);
		intent.putExtra("HideOkButton", false);
		// The handler runs only for an OK result; the returned value is shown again in DMS with 8
		// digits, the same format onCreate uses.
		startTrackedActivity(intent, 65532, new ActivityResultHandler() {
			@Override
			public void onOkResult(Intent data) {
				if (data != null) {
					double value = data.getDoubleExtra("AngleValue", 0.0);
					final String format = AngleConverter.formatAngle(value, AngleFormat.DMS, 8);
					setTextOrButtonText(R.id.et_FourParameter_Ca, format);
				}
			}
		});
	}
	
	/**
	 * Locks or unlocks every editable control, including the use flag toggle and the converter
	 * button, following the use-input toggle.
	 */
	private void setFieldsEnabled(boolean enabled) {
		setViewEnabledIfFound(R.id.mTogBtn, enabled);
		setViewEnabledIfFound(R.id.et_FourParameter_Cx, enabled);
		setViewEnabledIfFound(R.id.et_FourParameter_Cy, enabled);
		setViewEnabledIfFound(R.id.et_FourParameter_Ca, enabled);
		setViewEnabledIfFound(R.id.btn_cvtrotangle, enabled);
		setViewEnabledIfFound(R.id.et_FourParameter_K, enabled);
		setViewEnabledIfFound(R.id.et_FourParameter_CF_Orgx, enabled);
		setViewEnabledIfFound(R.id.et_FourParameter_CF_Orgy, enabled);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_l:
			{
				// Values are written into the object loaded in onCreate for the chosen path.
				CoordinateSystem_FourParameter fourParameter = this.fourParameter;
				// Shifts and origin go through parseUnitInput, the scale K through plain
				// parseDouble; an unparsable angle is stored as 0.
				fourParameter.setBUse(isToggleChecked(R.id.mTogBtn));
				fourParameter.setDCx(UnitUtils.parseUnitInput(readText(R.id.et_FourParameter_Cx)));
				fourParameter.setDCy(UnitUtils.parseUnitInput(readText(R.id.et_FourParameter_Cy)));

				fourParameter.setDCa(AngleConverter.parseAngleOr(readText(R.id.et_FourParameter_Ca), AngleFormat.DMS, 0));

				fourParameter.setDCk(UnitUtils.parseDouble(readText(R.id.et_FourParameter_K)));
				
				fourParameter.setDOrgx(UnitUtils.parseUnitInput(readText(R.id.et_FourParameter_CF_Orgx)));
				fourParameter.setDOrgy(UnitUtils.parseUnitInput(readText(R.id.et_FourParameter_CF_Orgy)));

				// Read on both paths but passed on only in the RTK branch, where the toggle is
				// shown.
				final boolean useInput = isToggleChecked(R.id.mTogUseInputBtn);
				if (coordSystemSetting == null) {
					CoordinateSystemManager.getInstance().setFourParameter(fourParameter);
				} else {
					coordSystemSetting.setFourPar(useInput, fourParameter);
					CoordinateSystemManager.getInstance().saveParameters();
				}

				final Intent data = new Intent();
				setResult(RESULT_OK, data);
				
				finish();
			}
			break;
			
		// Closing without setResult leaves the Activity's default RESULT_CANCELED.
		case R.id.btn_r:
			finish();
			break;
			
		case R.id.btn_cvtrotangle:
			openAngleConverter();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coor_sys_common_four);
		
		Intent intent = getIntent();
		final boolean UsingNewRTCM = intent.getBooleanExtra("UsingNewRTCM", false);
		final boolean show = intent.getBooleanExtra("UseRtem1021_1027", false) && !UsingNewRTCM;
		if (show) {
			setViewVisibility(R.id.linearLayout_UseInput, View.VISIBLE);
			ToggleButton useInput = (ToggleButton) findViewById(R.id.mTogUseInputBtn);
			useInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setFieldsEnabled(isChecked);
				}
			});
			coordSystemSetting = CoordinateSystemManager.getInstance().getRtkProcessor();
			// setChecked fires the listener only on a state change, so setFieldsEnabled is also
			// called directly.
			useInput.setChecked(coordSystemSetting.isUseInputFourPar());
			setFieldsEnabled(coordSystemSetting.isUseInputFourPar());

			fourParameter = coordSystemSetting.getFourPar();
		} else {
			setViewVisibility(R.id.linearLayout_UseInput, View.GONE);
			coordSystemSetting = null;
			fourParameter = CoordinateSystemManager.getInstance().getFourParameter();
		}

		bindClickListener(R.id.btn_l);
		bindClickListener(R.id.btn_r);
		setToggleChecked(R.id.mTogBtn, fourParameter.getBUse());
		
		// Below license version 5 the converter button is hidden and gets no click listener, so
		// only typed DMS text sets the angle.
		if (License.isVersionBelow(5)) {
			setViewVisibility(R.id.btn_cvtrotangle, View.GONE);
		} else {
			setViewVisibility(R.id.btn_cvtrotangle, View.VISIBLE);
			bindClickListener(R.id.btn_cvtrotangle);
		}

		// Lengths are shown in the display unit with six decimals and English formatting; onClick
		// reads them back with parseUnitInput.
		setTextOrButtonText(R.id.et_FourParameter_Cx, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(fourParameter.getDCx())));
		setTextOrButtonText(R.id.et_FourParameter_Cy, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(fourParameter.getDCy())));
		setTextOrButtonText(R.id.et_FourParameter_Ca, AngleConverter.formatAngle(fourParameter.getDCa(), AngleFormat.DMS, 8));

		// Sixteen decimals keep a scale factor readable to its last digits, for example 1.5 shows
		// as 1.5000000000000000.
		setTextOrButtonText(R.id.et_FourParameter_K, StringFormat.formatWithLocale(Locale.ENGLISH, "%.16f", fourParameter.getDCk()));

		setTextOrButtonText(R.id.et_FourParameter_CF_Orgx, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(fourParameter.getDOrgx())));
		setTextOrButtonText(R.id.et_FourParameter_CF_Orgy, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(fourParameter.getDOrgy())));		
		
	}
}
