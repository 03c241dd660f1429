/*
 * Edits the radio part (config.rtcm) of the shared GPS settings on a working copy. onCreate copies
 * the stored values and hides rows by radio model: "PDL" shows the channel entry instead of
 * frequency, protocol and power, and "HX" or config version 3 also hide power. onResume rebuilds
 * the spinners from the copy. OK writes the controls back into the copy and puts it into the
 * shared config, while Cancel drops it.
 */
package com.bratania.device.rtk_setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import app.gnss2.RateOption;
import app.gnss2.TrackingParams;
import gnss.receiver.RadioProtocol;
import gnss.receiver.ReceiverBase;

public class FoifRadioSetActivity extends GeoBaseActivity
{
	private EditText_new channelEdit;
	private Spinner channelSpinner;
	private Spinner modulationSpinner;
	private Spinner powerSpinner;
	private ArrayAdapter<?> modulationAdapter;

	TrackingParams radioSettings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foif_radio_set);

		// Working on a copy means Cancel, or leaving the screen, leaves the shared rtcm settings
		// as they were.
		TrackingParams config = GpsConfigManager.getInstance().getConfig().config.rtcm;
		radioSettings = new TrackingParams();
		radioSettings.copyFrom(config);

		Button btOk = (Button) findViewById(R.id.button_ok);
		if (btOk != null)
			btOk.setOnClickListener( (OnClickListener) this);

		Button btCancel = (Button) findViewById(R.id.button_Cannel);
		if (btCancel != null)
			btCancel.setOnClickListener( (OnClickListener) this);

		channelSpinner = (Spinner) findViewById(R.id.spinner1);
		channelEdit = (EditText_new) findViewById(R.id.edittext_Channel);
		modulationSpinner = (Spinner) findViewById(R.id.spinner3);

		powerSpinner = (Spinner) findViewById(R.id.spinner_power);
		ArrayAdapter<CharSequence> powerAdapter = ArrayAdapter.createFromResource(this, R.array.radio_power_foif_satel,
				android.R.layout.simple_spinner_item);
		powerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		powerSpinner.setAdapter(powerAdapter);
		if(ReceiverBase.ensureInstance().deviceInfo.radio.model.equalsIgnoreCase("PDL"))
		{
			setViewVisibility(R.id.LinearLayout_Frequency, View.GONE);
			setViewVisibility(R.id.division_line1, View.GONE);
			setViewVisibility(R.id.LinearLayout_Protocol, View.GONE);
			setViewVisibility(R.id.division_line2, View.GONE);
			setViewVisibility(R.id.LinearLayout_Power, View.GONE);
			setViewVisibility(R.id.division_line3, View.GONE);

		}
		else
		{
			setViewVisibility(R.id.LinearLayout_Channel, View.GONE);
			setViewVisibility(R.id.division_line0, View.GONE);
			
			if( ReceiverBase.ensureInstance().deviceInfo.radio.model.equalsIgnoreCase( "HX" ) )
			{
				setViewVisibility(R.id.LinearLayout_Power, View.GONE);
				setViewVisibility(R.id.division_line3, View.GONE);
			}
		}

		// Version 3 hides the power row whatever the model. The version is read from
		// ReceiverBase's config, not from GpsConfigManager's.
		if( ReceiverBase.ensureInstance().config.version == 3)
		{
			setViewVisibility(R.id.LinearLayout_Power, View.GONE);
			setViewVisibility(R.id.division_line3, View.GONE);
		}
	}

	  @Override 	
      protected void onResume()
      { 
    	    super.onResume();
    	    
    		// Runs on every resume, so the selections are reset from radioSettings, which only OK
    		// changes.
    		ArrayAdapter<CharSequence> channelAdapter = ArrayAdapter.createFromResource(this, R.array.radio_channel, 
				    android.R.layout.simple_spinner_item);
			channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			channelSpinner.setAdapter(channelAdapter);
			
			// retryCount holds a 1-based channel that is converted to a 0-based position, bounded
			// by the length of frequencies. For example, retryCount 3 gives position 2, and 0
			// gives -1, which falls back to 0.
			int channelIndex = radioSettings.retryCount;
			channelIndex = ( (0 <= channelIndex - 1) && channelIndex - 1 < radioSettings.frequencies.length ) ? channelIndex - 1 : 0;;
			channelSpinner.setSelection(channelIndex);
			
			// Shows frequencies[0], the entry into which OK always stores the edited value.
			channelEdit.setText(String.valueOf(radioSettings.frequencies[0]));
			
	    	// Only SATEL and HX radios get a modulation adapter. For other models the spinner has
	    	// no items, so OK's modulation switch matches no case and leaves channel unchanged.
	    	if(ReceiverBase.ensureInstance().deviceInfo.radio.model.equalsIgnoreCase("SATEL") 
	    			|| ReceiverBase.ensureInstance().deviceInfo.radio.model.equalsIgnoreCase("HX") )
	    	{	    		
	    		// The position order must match the modulations array and OK's switch. A protocol
	    		// index not listed shows position 0.
	    		int modulationValue;
	    		if(radioSettings.channel == RadioProtocol.SATEL.getIndex())
	    			modulationValue = 0;
	    		else if(radioSettings.channel == RadioProtocol.PCC_4FSK.getIndex())
	    			modulationValue = 1;
	    		else if(radioSettings.channel == RadioProtocol.PCC_GMSK.getIndex())
	    			modulationValue = 2;
	    		else if(radioSettings.channel == RadioProtocol.TRIMTALK_450SP.getIndex())
	    			modulationValue = 3;
	    		else
	    			modulationValue = 0;
				String[] modulations = new String[] 
						{ 
				      "3AS",
					  "4FSK", 
					  "GMSK",
					  "TrimTalk450sP"
				};
				modulationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, modulations);

	    		modulationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				modulationSpinner.setAdapter(modulationAdapter);
	    		modulationSpinner.setSelection(modulationValue);
	    		modulationSpinner.setEnabled(true);
	    		
				if(!ReceiverBase.ensureInstance().deviceInfo.radio.model.equalsIgnoreCase( "HX" ))
				{
					// Power is preset only for non-HX radios. A priority other than FOIF_1250 or
					// FOIF_2500 leaves the adapter's default position.
					if(radioSettings.priority == RateOption.FOIF_1250)
						powerSpinner.setSelection(0);
		    		else if(radioSettings.priority == RateOption.FOIF_2500)
		    			powerSpinner.setSelection(1);
	    		}
    		}
      }
	    
	    
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_ok:
		{
			// The power spinner always has its adapter from onCreate, even when its row is hidden,
			// so this write happens for every model.
			switch(powerSpinner.getSelectedItemPosition())
			{
			case 0:
				radioSettings.priority = RateOption.FOIF_1250;
				break;
				
			case 1:
				radioSettings.priority = RateOption.FOIF_2500;
				break;
			}
			
			switch(modulationSpinner.getSelectedItemPosition())
			{
				case 0:
					radioSettings.channel = RadioProtocol.SATEL.getIndex();
					break;
					
				case 1:
					radioSettings.channel = RadioProtocol.PCC_4FSK.getIndex();
					break;
					
				case 2:
					radioSettings.channel = RadioProtocol.PCC_GMSK.getIndex();
					break;
					
				case 3:
					radioSettings.channel = RadioProtocol.TRIMTALK_450SP.getIndex();
					break;
			}
			
			// This is the inverse of onResume's conversion: position 2 is stored as retryCount 3.
			radioSettings.retryCount = channelSpinner.getSelectedItemPosition() + 1;
			radioSettings.frequencies[0] = UnitUtils.parseDouble(channelEdit.getText().toString());
			
			// The shared config now points at this activity's TrackingParams object rather than a
			// further copy.
			GpsConfigManager.getInstance().getConfig().config.rtcm = radioSettings;
			finish();
			break;
		}
		case R.id.button_Cannel:
			finish();
			break;
		default:
			break;
		}
	}
}
