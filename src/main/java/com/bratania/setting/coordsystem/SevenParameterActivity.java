/*
 * Edits the seven-parameter datum transformation (three shifts, three rotations, one scale) and
 * its mode. onCreate picks one of two sources from the intent extras and loads its values into the
 * form. The OK button writes the form back to the same kind of source and finishes with RESULT_OK.
 * In RTCM input mode the values go to the RTK converter and are then saved. Otherwise they go to
 * the coordinate system manager.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import app.geodesy.TransformType;
import text.StringFormat;

import java.util.Locale;

public class SevenParameterActivity extends GeoBaseActivity{
	/**
	 * Source of the values shown in the form: the converter's holder in input mode, otherwise the
	 * manager's transformation.
	 */
	private DatumTransformSettings datumSettings=null;

	/**
	 * Set only in input mode; whether it is null decides where OK writes the values.
	 */
	private CoordConvertRtcm31 converter=null;
	
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id == R.id.btn_l){	
                // Outside input mode the manager's transformation is fetched again here instead of
                // reusing datumSettings.
                DatumTransformSettings p=(converter == null) ? CoordinateSystemManager.getInstance().getTransformation() : datumSettings;

                p.setUse(isToggleChecked(R.id.mTogBtn));
				p.setMode(TransformType.fromCode(((GeoDropDownSpinner)findViewById(R.id.geo_spinner_mode)).getSelectedCodeInt()));
				p.setDX(UnitUtils.parseUnitInput(readText(R.id.et_SevenParameter_DX)));
				p.setDY(UnitUtils.parseUnitInput(readText(R.id.et_SevenParameter_DY)));
				p.setDZ(UnitUtils.parseUnitInput(readText(R.id.et_SevenParameter_DZ)));		
				// rotations are entered in arc seconds, scale in ppm
				p.setRX(UnitUtils.parseDouble(readText(R.id.et_SevenParameter_RX))/3600.0);
				p.setRY(UnitUtils.parseDouble(readText(R.id.et_SevenParameter_RY))/3600.0);
				p.setRZ(UnitUtils.parseDouble(readText(R.id.et_SevenParameter_RZ))/3600.0);				
				
				
					// For example, an entry of 2 is stored as 0.000002, and onCreate multiplies by
					// 1e6 when it shows the value.
					p.setScale(UnitUtils.parseDouble(readText(R.id.et_SevenParameter_K))/1000000.0);
					
					// This toggle is read even when its row is hidden, but the value is used only
					// in the converter branch.
					boolean useInputSevenParameters = isToggleChecked(R.id.mTogUseInputBtn);
					
					if (converter == null) {
						CoordinateSystemManager.getInstance().setTransformation(p);
					} else {
                        converter.applySevenPar(useInputSevenParameters ,p);
						// The converter branch saves explicitly after applying the values; the
						// manager branch relies on setTransformation alone.
						CoordinateSystemManager.getInstance().saveParameters();
					}
				// RESULT_OK tells the caller that the settings were applied.
				// The cancel button finishes without setting a result.
				setResult( RESULT_OK , new android.content.Intent());
				finish();
			}else if(id == R.id.btn_r){
				finish();
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.coor_sys_common_seven);
			Intent intent = getIntent();
			boolean useRtem1021_1027 = intent.getBooleanExtra("UseRtem1021_1027", false);
			boolean usingNewRTCM = intent.getBooleanExtra("UsingNewRTCM", false);
			// Input mode holds only when the 1021–1027 flag is true and the new-RTCM flag is
			// false; a missing extra counts as false.
			final boolean useInputSevenParameters = useRtem1021_1027 && !usingNewRTCM;
			if(useInputSevenParameters){
				setViewVisibility(R.id.linearLayout_UseInput, View.VISIBLE);
				ToggleButton useInput = (ToggleButton) findViewById(R.id.mTogUseInputBtn);
				// The listener is attached before setChecked, so a change of state during setup
				// also toggles the fields.
				useInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					                                    @Override
					                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						                                    setInputFieldsEnabled(isChecked);
					                                    }
				                                    }
				);
				converter = CoordinateSystemManager.getInstance().getRtkProcessor();
				useInput.setChecked(converter.isUseInputSevenPar());
				// Called directly because setChecked does not fire the listener when the state is
				// already the same.
				setInputFieldsEnabled(converter.isUseInputSevenPar());
				datumSettings = converter.createSevenParHolder();
			} else {
				setViewVisibility(R.id.linearLayout_UseInput, View.GONE);
				converter = null;
				datumSettings = CoordinateSystemManager.getInstance().getTransformation();
			}
		
			bindClickListener(R.id.btn_l);
			bindClickListener(R.id.btn_r);
			GeoDropDownSpinner geo_spinner_mode=(GeoDropDownSpinner)findViewById(R.id.geo_spinner_mode);
			// The codes 0, 1 and 2 are the values passed to TransformType.fromCode on OK and
			// matched against getCode below.
			geo_spinner_mode.addItemWithCode(getString(R.string.spinner_item_7parameter_mode_bursa), "0");
            geo_spinner_mode.addItemWithCode(getString(R.string.spinner_item_7parameter_mode_bursa_strict), "1");
            geo_spinner_mode.addItemWithCode(getString(R.string.spinner_item_7parameter_mode_helmert), "2");

			setToggleChecked(R.id.mTogBtn, datumSettings.getUse());
		
			geo_spinner_mode.selectByIntCode(datumSettings.getMode().getCode());
			
			// Shifts are shown with 10 digits through the unit formatter and are parsed back with
			// parseUnitInput on OK.
			setTextOrButtonText(R.id.et_SevenParameter_DX, UnitUtils.formatLengthDigits(datumSettings.getDX(),10));
			setTextOrButtonText(R.id.et_SevenParameter_DY, UnitUtils.formatLengthDigits(datumSettings.getDY(),10));
			setTextOrButtonText(R.id.et_SevenParameter_DZ, UnitUtils.formatLengthDigits(datumSettings.getDZ(),10));
			// Locale.ENGLISH gives a dot as the decimal separator whatever the device locale.
			setTextOrButtonText(R.id.et_SevenParameter_RX, StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", datumSettings.getRX()*3600.0));
			setTextOrButtonText(R.id.et_SevenParameter_RY, StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", datumSettings.getRY()*3600.0));
			setTextOrButtonText(R.id.et_SevenParameter_RZ, StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", datumSettings.getRZ()*3600.0));
			setTextOrButtonText(R.id.et_SevenParameter_K, StringFormat.formatWithLocale(Locale.ENGLISH, "%.13f", datumSettings.getScale()*1000000.0));		
		}
	
		/**
		 * Turns the whole form on or off with the "use input" toggle, so the values can be edited
		 * only while the converter's input parameters are in use.
		 */
		private void setInputFieldsEnabled(boolean enabled) {
			setViewEnabledIfFound(R.id.mTogBtn, enabled);
			setViewEnabledIfFound(R.id.geo_spinner_mode, enabled);
			setViewEnabledIfFound(R.id.et_SevenParameter_DX, enabled);
			setViewEnabledIfFound(R.id.et_SevenParameter_DY, enabled);
			setViewEnabledIfFound(R.id.et_SevenParameter_DZ, enabled);
			setViewEnabledIfFound(R.id.et_SevenParameter_RX, enabled);
			setViewEnabledIfFound(R.id.et_SevenParameter_RY, enabled);
			setViewEnabledIfFound(R.id.et_SevenParameter_RZ, enabled);
			setViewEnabledIfFound(R.id.et_SevenParameter_K, enabled);
		}
	
}
