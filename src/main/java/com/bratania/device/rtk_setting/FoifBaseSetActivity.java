/*
 * Configures a GNSS base station and sends the resulting setup to the receiver. onCreate takes the
 * shared Settings2 from GpsConfigManager and marks it version 2. It rebuilds its config part from
 * the receiver's current config, then fills the link, protocol, station code, PDOP, retries and
 * solution-mode controls. The spinner and radio-group callbacks update the link mode and enable or
 * disable buttons. Base coordinates make a round trip through BaseCoordinateSetActivity under
 * request code 2. OK validates PDOP and the station ID for the chosen protocol and picks the base
 * position. It then builds the receiver command list, stores the settings in GpsConfigManager and
 * ReceiverBase, resets the solution, and hands off to the command-sending screen.
 */
package com.bratania.device.rtk_setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;

import app.activity.AppHelper;
import com.geo.coordconvert.BLHCoord;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import app.command.Command;
import app.gnss2.Config2;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import java.util.ArrayList;

public class FoifBaseSetActivity extends GeoBaseActivity implements OnItemSelectedListener, OnCheckedChangeListener
{

	private RadioButton modeButton3;
	private RadioButton modeButton5;
	private Spinner protocolSpinner;
	private Spinner linkSpinner;
	private RadioGroup modeGroup;

    /**
     * Set in onCreate from GpsConfigManager.getConfig() and edited in place by the callbacks; it
     * is stored back through setConfig only when OK passes validation.
     */
    Settings2 baseConfig = null;
    /**
     * Holds the ground-point position. onCreate subtracts the antenna's measured height from the
     * stored altitude and OK adds it back. For example, a stored 105.0 with a 1.8 antenna shows as
     * 103.2 and is saved as 105.0 again.
     */
    BLHCoord baseCoord = new BLHCoord();
    
    /**
     * Matches a protocol name without regard to case. The name can come from the receiver-supplied
     * list or from the resource list. For example, "rtcm3.x" gives RTCM3 and "CMRPLUS" gives
     * CMRPlus. Any unrecognised name gives NONE, which the station-ID checks in onClick do not
     * restrict.
     */
    private CorrectionProtocol2 parseProtocolType(String protocolType)
    {
    	CorrectionProtocol2 protocol = CorrectionProtocol2.NONE;

    	if (protocolType.equalsIgnoreCase("RTCM30") || protocolType.equalsIgnoreCase("RTCM3") || protocolType.equalsIgnoreCase("RTCM3.x"))
		{
			protocol = CorrectionProtocol2.RTCM3;
		}
    	else if (protocolType.equalsIgnoreCase("CMR"))
		{
			protocol = CorrectionProtocol2.CMR;
		}
    	else if (protocolType.equalsIgnoreCase("RTCA"))
		{
			protocol = CorrectionProtocol2.RTCA;
		}
    	else if (protocolType.equalsIgnoreCase("RTCM(RTK)") || protocolType.equalsIgnoreCase("RTCM2") || protocolType.equalsIgnoreCase("RTCM2.x"))
		{
			protocol = CorrectionProtocol2.RTCM_RTK;
		}
    	else if (protocolType.equalsIgnoreCase("RTCM(RTD)") || protocolType.equalsIgnoreCase("DGPS"))
		{
			protocol = CorrectionProtocol2.RTCM_RTD;
		} 
    	else if (protocolType.equalsIgnoreCase("NOVATELX"))
    	{
    		protocol = CorrectionProtocol2.NOVATELX;
    	}
    	else if (protocolType.equalsIgnoreCase("RTCM32"))
    	{
    		protocol = CorrectionProtocol2.RTCM32;
    	}
    	else if (protocolType.equalsIgnoreCase("sCMRx"))
    	{
    		protocol = CorrectionProtocol2.sCMRx;
    	}
    	else if (protocolType.equalsIgnoreCase("ROX"))
    	{
    		protocol = CorrectionProtocol2.ROX;
    	}
    	else if (protocolType.equalsIgnoreCase("CMR+") || protocolType.equalsIgnoreCase("CMRPLUS"))
    	{
    		protocol = CorrectionProtocol2.CMRPlus;
    	}
    	return protocol;
    }
    
    /**
     * The dialog cannot be cancelled by back or outside touch; only its OK button dismisses it.
     */
    private void showAlert(final String msg)
    {
    	new AlertDialog.Builder(this)
		.setCancelable(false)
		.setIcon(R.drawable.menu_icon_3_pressed)
		.setTitle(R.string.dialog_prompt)
		.setMessage(msg)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		})
		.show();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A null result returns before super is called. For request code 2, any missing extra
		// reads as 0.0.
		if(data == null)
			return;
		if(resultCode == Activity.RESULT_OK)
		{
			if(requestCode == 2)
			{
				// Request code 2 matches the startActivityForResult call for the base-coordinate
				// button. The returned altitude is treated as a ground altitude, so OK adds the
				// antenna height to it.
				baseCoord.setDLatitude(data.getDoubleExtra("dbl_point_lat", 0.0));
				baseCoord.setDLongitude(data.getDoubleExtra("dbl_point_lon", 0.0));
				baseCoord.setDAltitude(data.getDoubleExtra("dbl_point_hell", 0.0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.south_base_set);

		baseConfig = GpsConfigManager.getInstance().getConfig();
		// Marks the shared settings as version 2. The next line replaces its config with a new
		// Config2 built from the receiver's current config, so link-mode edits on this screen act
		// on that Config2.
		baseConfig.version = 2;
		baseConfig.config = new Config2(ReceiverBase.ensureInstance().config.config);

		Button btOK = (Button) findViewById(R.id.button_ok);
		if (btOK != null)
			btOK.setOnClickListener( (OnClickListener) this );

		Button btCancel = (Button) findViewById(R.id.button_Cannel);
		if (btCancel != null)
			btCancel.setOnClickListener( (OnClickListener) this );

		Button btnSetlatlng = (Button) findViewById(R.id.btnsetbasecoords);
		if (btnSetlatlng != null)
			btnSetlatlng.setOnClickListener((OnClickListener) this);
		
		Button btnSetAnt = (Button) findViewById(R.id.button2);
		if (btnSetAnt != null)
			btnSetAnt.setOnClickListener((OnClickListener) this);
		
		Button btSet = (Button) findViewById(R.id.btn_set);
		if (null != btSet)
			btSet.setOnClickListener( (OnClickListener) this );

		modeGroup = (RadioGroup) findViewById(R.id.radiogroup1);
		if(modeGroup != null)
			modeGroup.setOnCheckedChangeListener((OnCheckedChangeListener) this);

		modeButton3 = (RadioButton) findViewById(R.id.radioButton1);
		modeButton5 = (RadioButton) findViewById(R.id.radioButton2);
	
		protocolSpinner = (Spinner) findViewById(R.id.spinner2);

		linkSpinner = (Spinner) findViewById(R.id.spinner1);
		if (linkSpinner != null)
			linkSpinner.setOnItemSelectedListener((OnItemSelectedListener) this);

		/* **********************************************************
		 * Set adapter for spinners.
		 ************************************************************/
        ArrayAdapter<?> adapterFoifDiffPatterns = null;
		// When the receiver reports its own protocol names, the spinner lists those and the
		// selection below is found by parsing them. Otherwise it uses the diff_pattern_foif
		// resource, and the selection is chosen by enum ordinal.
		if (ReceiverBase.ensureInstance().config.obs.names == null)
		{
		    adapterFoifDiffPatterns = ArrayAdapter.createFromResource(this, R.array.diff_pattern_foif, 
				    android.R.layout.simple_spinner_item);
		}
		else
		{
		    adapterFoifDiffPatterns = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,ReceiverBase.ensureInstance().config.obs.names);
		}
		ArrayAdapter<CharSequence> adapterDataLink = ArrayAdapter.createFromResource(this, R.array.data_link_south_base, 
			    android.R.layout.simple_spinner_item);
		
		adapterFoifDiffPatterns.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		protocolSpinner.setAdapter(adapterFoifDiffPatterns);

		adapterDataLink.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		linkSpinner.setAdapter(adapterDataLink);

		// Antenna height is removed here so that baseCoord and the coordinate screen work with
		// ground heights.
		baseCoord.setDLatitude(baseConfig.obs.settings.getLatitude());
		baseCoord.setDLongitude(baseConfig.obs.settings.getLongitude());
		baseCoord.setDAltitude(baseConfig.obs.settings.getAltitude()
				- GpsConfigManager.getInstance().getAntennaBase().getMeasuredHeight());
		
		// Link spinner positions 0, 1 and 2 map to network, UHF radio and external serial. Any
		// other mode shows position 1. onItemSelected and OK use the same mapping.
		if( baseConfig.config.getMode() == DataSourceType.DeviceInternalNetwork_1 )
		{
			linkSpinner.setSelection(0);
		}
		else if( baseConfig.config.getMode() == DataSourceType.UHFRadio_2 )
		{
			linkSpinner.setSelection(1);
		}
		else if( baseConfig.config.getMode() == DataSourceType.ExternalSerialPort_3 )
		{
			linkSpinner.setSelection(2);
		}
		else
		{
			linkSpinner.setSelection(1);
		}

		setTextOrButtonText(R.id.edittext4, String.valueOf(baseConfig.time.retries));
		
		if (ReceiverBase.ensureInstance().config.obs.names != null)
		{
			// Picks the first receiver name whose parsed protocol equals the stored one; when none
			// matches, position 0 is shown.
			int diffPatterns = 0;
			for(int i = 0; i < ReceiverBase.ensureInstance().config.obs.names.length; ++i)
			{
				if (parseProtocolType(ReceiverBase.ensureInstance().config.obs.names[i]) == baseConfig.time.protocol)
				{
					diffPatterns = i;
					break;
				}
			}
			if (diffPatterns >= ReceiverBase.ensureInstance().config.obs.names.length)
			{
				diffPatterns = 0;
			}
			protocolSpinner.setSelection(diffPatterns);
		}
		else
		{
			// spinner position by protocol ordinal
			switch(baseConfig.time.protocol.ordinal())
			{
			case 1:
			case 7:
				protocolSpinner.setSelection(1);
				break;
				
			case 2:
				protocolSpinner.setSelection(2);
				break;
				
			case 3:
			case 4:
				protocolSpinner.setSelection(0);
				break;
				
			case 10:
				protocolSpinner.setSelection(3);
				break;
			
			default:
				break;
			}
		}
		
		setTextOrButtonText(R.id.edittext1, baseConfig.obs.code);
		setTextOrButtonText(R.id.edittext2, String.valueOf(baseConfig.obs.threshold));
		
		// Solution 1 disables the coordinate and antenna buttons; any other value is shown as mode
		// 2. RadioGroup.check also fires onCheckedChanged, which sets the matching button colours.
		if (baseConfig.obs.solution == 1)
		{
			modeGroup.check(modeButton3.getId());
			modeButton3.setChecked(true);
			setButtonClickable(R.id.btnsetbasecoords, false);
			setButtonClickable(R.id.button2, false);
		}
		else 
		{
			modeGroup.check(modeButton5.getId());
			modeButton5.setChecked(true);
			setButtonClickable(R.id.btnsetbasecoords, true);
			setButtonClickable(R.id.button2, true);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Position indexes the same data_link_south_base array that backs the link spinner, so its
		// text becomes the label of the set button.
		final String link =getResources().getStringArray(R.array.data_link_south_base)[position];
		setTextOrButtonText(R.id.btn_set, link);
		
	    // Setting the mode right away lets the set button open the screen for the link just
	    // chosen, before OK is pressed.
	    switch (position) {
	    
		case 0:
		    baseConfig.config.setMode( DataSourceType.DeviceInternalNetwork_1 );
	    	setButtonClickable(R.id.btn_set, true);
			break;
		
		case 1:
			baseConfig.config.setMode( DataSourceType.UHFRadio_2 );
	    	setButtonClickable(R.id.btn_set, true);
			break;
	
		case 2:
			baseConfig.config.setMode( DataSourceType.ExternalSerialPort_3 );
      	    setButtonClickable(R.id.btn_set, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// The mode is chosen by the tag on each radio button ("tag1" or "tag2"). This callback
		// writes the solution onto the receiver's current config, while OK sets
		// baseConfig.obs.solution from whichever button is checked.
		RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());

		String radioTag = (String) radioButton.getTag();

		if (radioTag.equals("tag1"))
		{
			ReceiverBase.ensureInstance().config.obs.solution = 1;
			setButtonClickable(R.id.btnsetbasecoords, false);
			setButtonClickable(R.id.button2, false);
			setButtonTextColor(R.id.btnsetbasecoords, Color.GRAY);
			setButtonTextColor(R.id.button2, Color.GRAY);
		}
		else if (radioTag.equals("tag2"))
		{
			ReceiverBase.ensureInstance().config.obs.solution = 2;
			setButtonClickable(R.id.btnsetbasecoords, true);
			setButtonClickable(R.id.button2, true);
			setButtonTextColor(R.id.btnsetbasecoords, Color.BLACK);
			setButtonTextColor(R.id.button2, Color.BLACK);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.btnsetbasecoords:
		{
			Intent intent = new Intent();
			intent.setClass(FoifBaseSetActivity.this, BaseCoordinateSetActivity.class);

			// The current ground coordinates are sent to the editor; the edited values come back
			// through onActivityResult under request code 2.
			intent.putExtra("dbl_point_lat", baseCoord.getDLatitude());
			intent.putExtra("dbl_point_lon", baseCoord.getDLongitude());
			intent.putExtra("dbl_point_hell", baseCoord.getDAltitude());
			startActivityForResult(intent, 2);
			break;
		}
		case R.id.button2:
		{
			Intent intent = new Intent();
			// Opened without a result; OK reads the antenna height afterwards from
			// GpsConfigManager.
			intent.setClass(FoifBaseSetActivity.this, SetBaseAntennaActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.button_ok:
		{
			boolean validate = true;
			// PDOP must lie between 0.0 and 99.9 inclusive; for example, 100 is rejected with an
			// alert and nothing is saved.
			double pdop = UnitUtils.parseDouble(readText(R.id.edittext2));
			if ((pdop > 99.9) || (pdop < 0.0))
			{
				validate = false;
				showAlert(getString(R.string.prompt_pdop_limit));
			}
			else
			{
				// The raw text is stored as obs.code. Its parsed integer is used only for the
				// range check below.
				String netID = readText(R.id.edittext1);
				int stationID = UnitUtils.parseInt(netID);

				CorrectionProtocol2 proType = parseProtocolType(protocolSpinner.getSelectedItem().toString());					
				// Each nested level checks one protocol's ID range: CMR 0 to 31, RTCM_RTK and
				// RTCM_RTD 0 to 1023, RTCM3 and RTCM32 0 to 4095. For example, CMR with ID 40
				// fails at the first level, while RTCM3 with ID 40 passes every level. Other
				// protocols are not checked.
				if(!((proType == CorrectionProtocol2.CMR) && (stationID < 0  || stationID > 31 )))
				{
					if(!((proType == CorrectionProtocol2.RTCM_RTK) && (stationID < 0  || stationID > 1023 )))
					{
						if(!((proType == CorrectionProtocol2.RTCM_RTD) && (stationID < 0  || stationID > 1023 )))
						{
							if(!((proType == CorrectionProtocol2.RTCM3) && (stationID < 0  || stationID > 4095 )))
							{
								if(!((proType == CorrectionProtocol2.RTCM32) && (stationID < 0  || stationID > 4095 )))
								{
								}
								else
								{
									showAlert(AppHelper.getString(R.string.string_base_id_over_limit) + "\r\n\r\n" + AppHelper.getString(R.string.string_base_id_range) + "\r\n    RTCM23: 0-1023\r\n    RTCM3: 0-4095\r\n    RTCM3.2: 0-4095\r\n    CMR:0-31\r\n");
									validate = false;
								}
							}
							else
							{
								showAlert(AppHelper.getString(R.string.string_base_id_over_limit) + "\r\n\r\n" + AppHelper.getString(R.string.string_base_id_range) + "\r\n    RTCM23: 0-1023\r\n    RTCM3: 0-4095\r\n    RTCM3.2: 0-4095\r\n    CMR:0-31\r\n");
								validate = false;
							}
						}
						else
						{
							showAlert(AppHelper.getString(R.string.string_base_id_over_limit) + "\r\n\r\n" + AppHelper.getString(R.string.string_base_id_range) + "\r\n    RTCM23: 0-1023\r\n    RTCM3: 0-4095\r\n    RTCM3.2: 0-4095\r\n    CMR:0-31\r\n");
							validate = false;
						}
					}
					else 
					{
						showAlert(AppHelper.getString(R.string.string_base_id_over_limit) + "\r\n\r\n" + AppHelper.getString(R.string.string_base_id_range) + "\r\n    RTCM23: 0-1023\r\n    RTCM3: 0-4095\r\n    RTCM3.2: 0-4095\r\n    CMR:0-31\r\n");
						validate = false;
					}
				}
				else
				{
					showAlert(AppHelper.getString(R.string.string_base_id_over_limit) + "\r\n\r\n" + AppHelper.getString(R.string.string_base_id_range) + "\r\n    RTCM23: 0-1023\r\n    RTCM3: 0-4095\r\n    RTCM3.2: 0-4095\r\n    CMR:0-31\r\n");
					validate = false;
				}
				
				if (validate)
				{
					String str = readText(R.id.edittext4);
					baseConfig.time.protocol = proType;
					baseConfig.time.retries = UnitUtils.parseInt(str);
					
					baseConfig.obs.code = netID;
					baseConfig.obs.threshold = pdop;
					
					double latitude, longitude, altitude;
                    boolean gnssAvailable;
                    // The fix validity and position are read between lock and release with the
                    // same "updateParameter()" tag. The release is in finally, so the lock is
                    // freed even if a getter throws.
                    SessionHandle session = SolutionManager.getSharedInstance();
                    
					try
					{
                        SolutionManager solution = ((SolutionManager) session).lock("updateParameter()");
                        gnssAvailable = solution.isSolutionValid();
                        latitude = solution.getLatitudeValue();            
                        longitude = solution.getLongitudeValue();
                        altitude = solution.getHeight();
					}
                    finally
                    {
                        ((SolutionManager) session).profiler.release("updateParameter()");
                    }
					
					// Mode 1 bases the station on the receiver's current solution. Without a valid
					// fix it shows a toast and blocks the save.
					if (modeButton3.isChecked())
					{
						baseConfig.obs.solution = 1;
						if (gnssAvailable)
						{
							baseConfig.obs.settings.setLatitude(latitude);
							baseConfig.obs.settings.setLongitude(longitude);
							baseConfig.obs.settings.setAltitude(altitude);
						}
						else
						{
							showToastResource( R.string.toast_check_connection, Gravity.CENTER, false); 
							validate = false;
						}
					}
					else if (modeButton5.isChecked())
					{
						// Mode 2 uses the entered ground coordinates and adds the antenna's
						// measured height back to the altitude.
						baseConfig.obs.solution = 2;
						baseConfig.obs.settings.setLatitude(baseCoord.getDLatitude());
						baseConfig.obs.settings.setLongitude(baseCoord.getDLongitude());
						baseConfig.obs.settings.setAltitude(baseCoord.getDAltitude()
								+ GpsConfigManager.getInstance().getAntennaBase().getMeasuredHeight());
					}

					if (validate)
					{
						// The link mode is re-applied from the spinner position, with any unlisted
						// position treated as UHF radio, as in onCreate.
						if( linkSpinner.getSelectedItemPosition() == 0 )
						{
							baseConfig.config.setMode( DataSourceType.DeviceInternalNetwork_1 );
						}
						else if( linkSpinner.getSelectedItemPosition() == 1 )
						{
							baseConfig.config.setMode( DataSourceType.UHFRadio_2 );
						}
						else if( linkSpinner.getSelectedItemPosition() == 2 )
						{
							baseConfig.config.setMode( DataSourceType.ExternalSerialPort_3 );
						}
						else
						{
							baseConfig.config.setMode( DataSourceType.UHFRadio_2 );
						}
					}
				}
			}

			if (validate)
			{
			    // Build command sequence
	            DeviceHandler handler = DeviceHandler.getInstance();
	            
	            GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
	            ConnectionType connection = GpsConfig.getInstance().getConnectionType();
	            
	            // Builds the full command set for the configured device model and connection from
	            // every part of baseConfig.
	            ArrayList<Command> commands = handler.buildFullConfig (deviceType, connection, 
	            		baseConfig.obs, baseConfig.time, baseConfig.ephemeris, 
	            		baseConfig.config, baseConfig.algorithm);
	            
	            // A null result leaves whatever command list CommandSendManager already held.
	            if (commands != null)
	            {
	                // Set current command list for sending
	                CommandSendManager.getInstance().setCommandList(commands);
	            }
			    
				// set current settings to singleton
				GpsConfigManager.getInstance().setConfig(baseConfig);
				// Runs after setConfig so that the reload works from the settings just stored.
				GpsConfigManager.getInstance().loadGpsConfig();
				
                // set current settings to state
                Settings2 settings = new Settings2();
                // ReceiverBase gets its own Settings2 filled by copyFrom, not the baseConfig
                // object that GpsConfigManager now holds.
                settings.copyFrom(baseConfig);
				ReceiverBase.ensureInstance().config = settings;

				// reset solution
		        SolutionManager solutionManager = SolutionManager.getInstance();
		        // Clears the solution state so that readings taken under the old configuration are
		        // not reused.
		        solutionManager.resetLocked();
				
				// launch new activity
				GPSCommandSendActivity.launchAfterGeoidWait(this);
				// Finishes only after launching the command-sending screen, so this screen is
				// closed once the handoff starts.
				finish();
			}
			break;
		}
		case R.id.button_Cannel:
			finish();
			break;
			
		case R.id.btn_set:
		{
			Intent intent = null;
			
			// settings screen by data link ordinal
			switch( baseConfig.config.getMode().ordinal() )
			{
			case 1:
				intent = new Intent();
				intent.setClass(FoifBaseSetActivity.this, SouthBaseNetworkSetActivity.class);
			      break;
			case 2:
				intent = new Intent();
				intent.setClass(FoifBaseSetActivity.this, FoifRadioSetActivity.class);
			      break;
			case 3:
				intent = new Intent();
			    intent.setClass(FoifBaseSetActivity.this, ExternalRadioSetActivity.class);
			      break;
			}
			
			if( intent != null )
			{
			    startActivity(intent); 
			}
			break;
		}
			
		default:
			break;
		}
	}
}
