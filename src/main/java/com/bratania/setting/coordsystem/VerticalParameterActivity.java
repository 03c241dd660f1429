/*
 * Edits the vertical balancing parameters: the height offset, the north and east slopes, and an
 * origin. onCreate reads two intent extras to choose the source. In RTCM input mode the values
 * come from the RTK converter, and otherwise from the coordinate system manager. The form is
 * filled from that source. OK writes the form back to that source, saving after a converter
 * update, and finishes with RESULT_OK, while the other button only finishes.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import text.StringFormat;

import java.util.Locale;

public class VerticalParameterActivity extends GeoBaseActivity{
	/**
	 * The object shown in the form. In input mode it is the converter's own parameter object, not
	 * a separate holder.
	 */
	private CoordinateSystem_VerticalBalancingParameter verticalPar=null;
	/**
	 * Non-null only in input mode; OK branches on it.
	 */
	private CoordConvertRtcm31 converter=null;
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id == R.id.btn_l){
				
				// Outside input mode a fresh getVerticalBalancingParameter result is edited, not
				// the object loaded in onCreate.
				CoordinateSystem_VerticalBalancingParameter p=(converter == null) ? CoordinateSystemManager.getInstance().getVerticalBalancingParameter() : verticalPar;
				p.setBUse(isToggleChecked(R.id.mTogBtn));
				p.setDdH(UnitUtils.parseUnitInput(readText(R.id.et_VerticalParameter_DH)));
				// The slopes are plain numbers with no unit conversion, while the height offset
				// and the origin go through parseUnitInput.
				p.setDNorthSlope(UnitUtils.parseDouble(readText(R.id.et_VerticalParameter_NorthSlope)));
				p.setDEastSlope(UnitUtils.parseDouble(readText(R.id.et_VerticalParameter_EastSlope)));
				p.setDOrgx(UnitUtils.parseUnitInput(readText(R.id.et_CF_Orgx)));
				p.setDOrgy(UnitUtils.parseUnitInput(readText(R.id.et_CF_Orgy)));

				// Read whether or not the toggle row is visible; only the converter branch uses
				// it.
				boolean useInputVerticalParameters = isToggleChecked(R.id.mTogUseInputBtn);
				
				if (converter == null) {
					CoordinateSystemManager.getInstance().setVerticalBalancingParameter(p);
				} else {
                    converter.setVerticalBalancingPar(useInputVerticalParameters,p);
					// A converter update is saved explicitly. The manager branch only calls the
					// setter.
					CoordinateSystemManager.getInstance().saveParameters();
				}

				setResult( RESULT_OK , new android.content.Intent());
				finish();
			}else if(id == R.id.btn_r){
				finish();
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.coor_sys_common_vertical);
			
			Intent intent = getIntent();
			boolean useRtem1021_1027 = intent.getBooleanExtra("UseRtem1021_1027", false);
			boolean usingNewRTCM = intent.getBooleanExtra("UsingNewRTCM", false);
			// Same rule as the seven-parameter screen: true only if the 1021–1027 extra is true
			// and the new-RTCM extra is false.
			final boolean useInputVerticalParameters = useRtem1021_1027 && !usingNewRTCM;
			if(useInputVerticalParameters){
				setViewVisibility(R.id.linearLayout_UseInput, View.VISIBLE);
				ToggleButton useInput = (ToggleButton) findViewById(R.id.mTogUseInputBtn);
				useInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					                                    @Override
					                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						                                    setInputFieldsEnabled(isChecked);
					                                    }
				                                    }
				);
				converter = CoordinateSystemManager.getInstance().getRtkProcessor();
				// Setting the state after the listener is attached lets a change of state enable
				// or disable the fields. The next line covers the case where the state does not
				// change.
				useInput.setChecked(converter.isUseInputVerticalBalancingPar());
				setInputFieldsEnabled(converter.isUseInputVerticalBalancingPar());
				verticalPar = converter.getVerticalBalancingPar();
			} else {
				setViewVisibility(R.id.linearLayout_UseInput, View.GONE);			
				converter = null;
				verticalPar = CoordinateSystemManager.getInstance().getVerticalBalancingParameter();
			}
		
			bindClickListener(R.id.btn_l);
			bindClickListener(R.id.btn_r);
			
			setToggleChecked(R.id.mTogBtn, verticalPar.getBUse());
			// Lengths go through toDisplayLength before printing, which mirrors parseUnitInput on
			// OK. All values use six decimals with a dot separator.
			setTextOrButtonText(R.id.et_VerticalParameter_DH, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(verticalPar.getDdH())));
			setTextOrButtonText(R.id.et_VerticalParameter_NorthSlope, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", verticalPar.getDNorthSlope() ));
			setTextOrButtonText(R.id.et_VerticalParameter_EastSlope, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", verticalPar.getDEastSlope() ));
			setTextOrButtonText(R.id.et_CF_Orgx, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(verticalPar.getDOrgx()) ));
			setTextOrButtonText(R.id.et_CF_Orgy, StringFormat.formatWithLocale(Locale.ENGLISH, "%.6f", UnitUtils.toDisplayLength(verticalPar.getDOrgy()) ));

			
			
		}	
		
		/**
		 * Enables or disables every editable field, including the use toggle, but not the "use
		 * input" toggle itself.
		 */
		private void setInputFieldsEnabled(boolean enabled) {
			setViewEnabledIfFound(R.id.mTogBtn, enabled);
			setViewEnabledIfFound(R.id.et_VerticalParameter_DH, enabled);
			setViewEnabledIfFound(R.id.et_VerticalParameter_NorthSlope, enabled);
			setViewEnabledIfFound(R.id.et_VerticalParameter_EastSlope, enabled);
			setViewEnabledIfFound(R.id.et_CF_Orgx, enabled);
			setViewEnabledIfFound(R.id.et_CF_Orgy, enabled);
		}
}
