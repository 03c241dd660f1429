/*
 * Edits one DXF layer, chosen by the "Index" extra, from LayerConfigManager: its description, its
 * display and select toggles, and the linear unit and multiplier in its scaleUnit. The unit
 * spinner lists feet, meter and US feet in that order. Under one License condition the spinner
 * follows the global UnitsConfig length setting; otherwise it follows the layer's stored unit
 * index. The scale control is an editable dropdown of powers of ten, matched against the stored
 * multiplier by trying several decimal places. OK parses the typed scale, writes all values and
 * calls updateLayer; Cancel and Back close without saving.
 */
package com.bratania.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.base.widget.SpinnerUtils;
import com.bratania.cube.v5.R;

import app.activity.License;
import util.NumberParser;
import app.settings.UnitsConfig;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.StyleSettings;
import text.StringFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditLayersDXFActivity extends GeoBaseActivity {
	
	private int layerIndex = -1;
	private StyleSettings layerConfig;
	
	/**
	 * Bound by EditLayersDXFActivity_ViewBinding when ButterKnife.bind runs in onCreate.
	 */
	@BindView(R.id.editText_layername) EditText_new edLayerName;
	@BindView(R.id.tvFilePath) TextView tvPath;
	@BindView(R.id.CheckBox_Display) ToggleButton tbDisplay;
	@BindView(R.id.CheckBox_Select) ToggleButton tbSelect;
	@BindView(R.id.geo_spinner_LinearUnit) Spinner ctrl_LinearUnit;
	@BindView(R.id.sp_distscalefactor) GeoEditDropdownSpinner ctrl_LinearScaleFactor;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.layer_dxf_set );
		ButterKnife.bind( this );
		
		// A missing index closes the activity at once with RESULT_OK and changes nothing.
		layerIndex = getIntent().getIntExtra( "Index", -1 );
		if (layerIndex < 0) {
			setResult( RESULT_OK );
			finish();
			return;
		}
		
    	layerConfig = LayerConfigManager.getInstance().getLayer( layerIndex );
    	
    	edLayerName.setText( layerConfig.description );
    	tvPath.setText( layerConfig.label );
    	tbDisplay.setChecked( layerConfig.visible );
    	tbSelect.setChecked( layerConfig.flagged );

    	final List<String> linearUnits = new ArrayList< String >();
    	linearUnits.add( getString( R.string.dxf_linearunit_feet ) );
    	linearUnits.add( getString( R.string.dxf_linearunit_meter ) );
    	linearUnits.add( getString( R.string.dxf_linearunit_usfeet ) );
		SpinnerUtils.setItems( this, ctrl_LinearUnit, linearUnits, null );

	    	// preselect the linear unit
		if ( !License.isModuleEnabled( 5 ) && !License.isUnrestricted() ) {
	    	// Maps the global length ordinal to a spinner position: 0 or 1 selects meter (1), 2
	    	// selects US feet (2), and 3 selects feet (0). Any other ordinal keeps the spinner's
	    	// default.
	    	final int config = UnitsConfig.getInstance().getLength().ordinal();
	    	switch (config) {
	    	case 0:
	    	case 1:
	    		SpinnerUtils.selectPosition( ctrl_LinearUnit, 1 );
	    		break;
	    	case 2:
	    		SpinnerUtils.selectPosition( ctrl_LinearUnit, 2 );
	    		break;
	    	case 3:
	    		SpinnerUtils.selectPosition( ctrl_LinearUnit, 0 );
	    		break;
	    	}
		}
		else {
			// If no item id matches the stored unit index, meter (position 1) is selected.
			if ( !SpinnerUtils.selectById( ctrl_LinearUnit, layerConfig.scaleUnit.getUnitIndex() ) ) {
				SpinnerUtils.selectPosition( ctrl_LinearUnit, 1 );
			}
		}
		
		List<String> scaleFactors = new ArrayList< String >();
		scaleFactors.add( "0.001" );
    	scaleFactors.add( "0.01" );
    	scaleFactors.add( "0.1" );
    	scaleFactors.add( "1.0" );
    	scaleFactors.add( "10.0" );
    	scaleFactors.add( "100.0" );
    	scaleFactors.add( "1000.0" );
    	ctrl_LinearScaleFactor.setItems( scaleFactors );
    	
		boolean selectSpin = false;
		
		// Formats the multiplier with 4 decimals down to 1 until the text matches a preset item.
		// For example, 0.01 gives "0.0100", then "0.010", then "0.01", which matches at 2; 1000
		// matches only at 1 decimal, as "1000.0". Locale.ENGLISH keeps the decimal point a period
		// so it matches the presets.
		for ( int i = 4; !selectSpin && i >= 1; --i ) {
			String fmt = "%." + i + "f";
			String scaleStr = StringFormat.formatWithLocale( Locale.ENGLISH, fmt, layerConfig.scaleUnit.getMultiplier() );
			selectSpin = ctrl_LinearScaleFactor.selectItemByText( scaleStr );
		}
		if ( !selectSpin ) {
			// A multiplier that matches no preset, such as 2.5, is shown as "1.0".
			ctrl_LinearScaleFactor.selectItemByText( "1.0" );
		}
		
		// Hides the unit row under this License condition.
		if ( License.isModuleRestricted( 5 ) && !License.isUnrestricted() ) {
			setViewVisibility( R.id.ll_unit, View.GONE );
		}
		
	}
	
    @OnClick 
    void OnButtonOkClicked ()
    {
    	layerConfig.description = edLayerName.getText().toString();
    	layerConfig.visible = tbDisplay.isChecked();
    	layerConfig.flagged = tbSelect.isChecked();
    	
    	// The selected item's id is stored as the unit index, the same value selectById matches
    	// when loading.
    	final int linearUnit = (int) ctrl_LinearUnit.getSelectedItemId();
    	
    	// Unparsable input becomes NaN, and NaN or any magnitude below 1e-6 becomes 1.0; for
    	// example, "0" and "abc" both save a multiplier of 1.0.
    	double cadUnitScale = NumberParser.parseDouble( ctrl_LinearScaleFactor.getInputText(), Double.NaN );
    	if ( Double.isNaN( cadUnitScale ) || Math.abs( cadUnitScale ) < 0.000001 ) {
    		cadUnitScale = 1.0;
		}
    	
    	layerConfig.scaleUnit.setUnitIndex( linearUnit );
    	layerConfig.scaleUnit.setMultiplier( cadUnitScale );
    	
    	// Settings are written back through the manager by index after scaleUnit is updated.
    	LayerConfigManager.getInstance().updateLayer( layerIndex, layerConfig );
    	
    	setResult( RESULT_OK );
		finish();	
    }
    
    @OnClick
    void OnBtnCancelClicked ()
    {
		// Nothing was written to layerConfig, so closing discards the edits.
		setResult( RESULT_CANCELED );
		finish();
    }
    
	@Override
	public void onBackPressed (){
		// Back acts as Cancel and shows no confirmation.
		OnBtnCancelClicked();
	};	

}
