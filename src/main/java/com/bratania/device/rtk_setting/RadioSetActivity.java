/*
 * Edits the receiver's radio link settings (transmit power, protocol code, channel slot and that
 * slot's frequency) on a private copy of the shared rtcm TrackingParams held by GpsConfigManager.
 * onCreate makes the copy, wires the three buttons and fills the power spinner. onResume fills the
 * channel spinner and builds the protocol list, either from the copy's '|'-separated tag of codes
 * or from a fixed array chosen by the radio model name. onItemSelected shows the stored frequency
 * for the picked slot. Only the OK branch of onClick turns the spinner positions back into codes
 * and assigns the copy to the shared config, so cancel or back leaves the shared settings
 * untouched.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.gnss2.RateOption;
import app.gnss2.TrackingParams;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.tools.ToolsRadioDefaultActivity;
import gnss.receiver.ReceiverBase;

public class RadioSetActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Working copy made in onCreate. Every spinner reads from it, onClick writes into it, and it
	 * replaces the shared rtcm object only on OK.
	 */
	TrackingParams radioConfig = null;

    /**
     * Picks a channel slot. Its position indexes radioConfig.frequencies and is stored as
     * retryCount minus one.
     */
    private Spinner channelSpinner; 
    /**
     * Shows the frequency of the selected slot; onItemSelected leaves only slot position 7
     * editable.
     */
    private EditText_new channelEdit;
	/**
	 * Lists protocol names whose set depends on the radio; onClick turns the chosen name back into
	 * a numeric code.
	 */
	private Spinner protocolSpinner;
    /**
     * Its list and the meaning of each position depend on isHighPower.
     */
    private Spinner powerSpinner;
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_Cannel) {
            finish();
        } else if (id == R.id.button_Default) {
			startActivity(new Intent(RadioSetActivity.this, ToolsRadioDefaultActivity.class));
	    } else if (id == R.id.button_ok) {
			// 电台功率
			switch (this.powerSpinner.getSelectedItemPosition()) {
				// Positions 0 and 1 become Low and High on a normal radio and Hemisphere_100 and
				// 200 on a high-power one. Positions 2 and 3 set a value only on a high-power
				// radio; otherwise priority keeps what it had. These positions must match the
				// order onCreate uses when it selects from priority.
				case 0:
					radioConfig.priority = RateOption.Low;
					if (ReceiverBase.ensureInstance().isHighPower()) {
						radioConfig.priority = RateOption.Hemisphere_100;
					}
					break;
				case 1:
					radioConfig.priority = RateOption.High;
					if (ReceiverBase.ensureInstance().isHighPower()) {
						radioConfig.priority = RateOption.Hemisphere_200;
					}
					break;
				case 2:
					if (ReceiverBase.ensureInstance().isHighPower()) {
						radioConfig.priority = RateOption.Hemisphere_500;
					}
					break;
				case 3:
					if (ReceiverBase.ensureInstance().isHighPower()) {
						radioConfig.priority = RateOption.Hemisphere_1000;
					}
					break;
			}
			
			// If the spinner has no list or no selection, the name stays empty and the stored code is
			// kept.
			String txtMta = "";
			if (protocolSpinner.getSelectedItem() != null) {
				txtMta = protocolSpinner.getSelectedItem().toString();
			}

			// Each name must match, ignoring case, a string onResume builds or an array resource
			// entry, and must map to the same code onResume maps from. These two tables are the
			// only link between a list entry and its code.
			if (txtMta.equalsIgnoreCase("SATEL")) {
				radioConfig.channel = 0;
			} else if (txtMta.equalsIgnoreCase("PCC-EOT(4FSK)")) {
				radioConfig.channel = 1;
			} else if (txtMta.equalsIgnoreCase("PCC-EOT")) {
				radioConfig.channel = 2;
			} else if (txtMta.equalsIgnoreCase("TrimTalk 450S(T)")) {
				radioConfig.channel = 3;
			} else if (txtMta.equalsIgnoreCase("South 9600")) {
				radioConfig.channel = 4;
			} else if (txtMta.equalsIgnoreCase("TrimTalk 450S(P)")) {
				radioConfig.channel = 5;
			} else if (txtMta.equalsIgnoreCase("HiTarget 9600")) {
				radioConfig.channel = 6;
			} else if (txtMta.equalsIgnoreCase("HiTarget 19200")) {
				radioConfig.channel = 7;
			} else if (txtMta.equalsIgnoreCase("TrimMark II")) {
				radioConfig.channel = 8;
			} else if (txtMta.equalsIgnoreCase("TrimMark III")) {
				radioConfig.channel = 9;
			} else if (txtMta.equalsIgnoreCase("SOUTH 19200")) {
				radioConfig.channel = 10;
			} else if (txtMta.equalsIgnoreCase("TrimTalk1")) {
				radioConfig.channel = 11;
			} else if (txtMta.equalsIgnoreCase("PC5")) {
				radioConfig.channel = 12;
			} else if (txtMta.equalsIgnoreCase("GETALK")) {
				radioConfig.channel = 13;
			} else if (txtMta.equalsIgnoreCase("GEMARK")) {
				radioConfig.channel = 14;
			} else if (txtMta.equalsIgnoreCase("900M HOPPing")) {
				radioConfig.channel = 15;
			} else if (txtMta.equalsIgnoreCase("HZSZ")) {
				radioConfig.channel = 16;
			} else if (txtMta.equalsIgnoreCase("GEO FHSS")) {
				radioConfig.channel = 17;
			} else if (txtMta.equalsIgnoreCase("SATEL ADL")) {
				radioConfig.channel = 18;
			} else if (txtMta.equalsIgnoreCase("PCC FST")) {
				radioConfig.channel = 19;
			} else if (txtMta.equalsIgnoreCase("PCC FST ADL")) {
				radioConfig.channel = 20;
			} else if (txtMta.equalsIgnoreCase("SATEL-8FSK")) {
				radioConfig.channel = 21;
			} else if (txtMta.equalsIgnoreCase("SATEL-16FSK")) {
				radioConfig.channel = 22;
			} else if (!txtMta.isEmpty()) {
				radioConfig.channel = 3;
			}

			// Slot position 2, for example, is saved as retryCount 3, which onResume turns back
			// into position 2.
			int indexChannel = channelSpinner.getSelectedItemPosition();
			radioConfig.retryCount = indexChannel + 1;
			// Only the selected slot's frequency is overwritten; other slots keep the values
			// copied in onCreate.
			radioConfig.frequencies[indexChannel] = UnitUtils.parseDouble(channelEdit.getText()
					.toString());
			
			// The working copy itself becomes the shared rtcm object. Nothing is sent to the
			// receiver here.
			GpsConfigManager.getInstance().getConfig().config.rtcm = radioConfig;
			finish();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_set);

        TrackingParams radioParams = GpsConfigManager.getInstance().getConfig().config.rtcm;
		// The copy keeps spinner edits away from the shared object until OK, so leaving by cancel
		// discards them.
		radioConfig = new TrackingParams();
		radioConfig.copyFrom(radioParams);
		
		Button mButton_Done = (Button) this.findViewById(R.id.button_ok);
        if(mButton_Done != null){
        	mButton_Done.setOnClickListener(this);
        }

        Button mButton_Default = (Button) this.findViewById(R.id.button_Default);
        if(mButton_Default != null){
        	mButton_Default.setOnClickListener(this);
        }
        
    	Button mButton_Cannel = (Button) this.findViewById(R.id.button_Cannel);
    	if(mButton_Cannel != null){
    		mButton_Cannel.setOnClickListener(this);
    	}
    	
		channelSpinner = (Spinner) this.findViewById(R.id.spinner1);
		// The adapter for this spinner is set in onResume, not here.
		channelSpinner.setOnItemSelectedListener(this);
		channelEdit = (EditText_new) this.findViewById(R.id.edittext_Channel);
		
		protocolSpinner = (Spinner) this.findViewById(R.id.spinner3);
        
    	// 电台功率
		powerSpinner=(Spinner) this.findViewById(R.id.spinner_power);

		// The priority-to-position mapping in each branch must mirror onClick's power switch. A
		// priority with no match leaves the spinner at position 0, where setAdapter puts it.
		if (ReceiverBase.ensureInstance().isHighPower()) {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					RadioSetActivity.this, R.array.radio_power_hemisphere, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			powerSpinner.setAdapter(adapter);
			if (radioConfig.priority==RateOption.Hemisphere_100){
				this.powerSpinner.setSelection(0);
			}else if (radioConfig.priority==RateOption.Hemisphere_200){
				this.powerSpinner.setSelection(1);
			}else if (radioConfig.priority==RateOption.Hemisphere_500){
				this.powerSpinner.setSelection(2);
			}else if (radioConfig.priority==RateOption.Hemisphere_1000){
				this.powerSpinner.setSelection(3);
			}
		} else {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					RadioSetActivity.this, R.array.radio_power, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			powerSpinner.setAdapter(adapter);
			if (radioConfig.priority == RateOption.Low) {
				this.powerSpinner.setSelection(0);
			} else if (radioConfig.priority == RateOption.High) {
				this.powerSpinner.setSelection(1);
			}
		}

		// 判断该界面是基准站还是流动站启动时显示电台信息不同
		boolean isWorkBase = getIntent().getBooleanExtra("WorkModeBase", false) ;
		// Outside base mode the power rows are hidden and the spinner disabled. onClick still
		// reads its position, so priority is derived again from whatever position was selected
		// above.
		if(!isWorkBase){
	    	setViewVisibility(R.id.LinearLayout_Power, View.GONE);
			setViewVisibility(R.id.LinearLayout_Line, View.GONE);
			setViewVisibility(R.id.LinearLayout_Notice, View.GONE);
			powerSpinner.setEnabled(false);
    	}
    }


	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check keeps a channel list longer than the frequencies array from indexing
		// past its end.
		if (position >= 0 && position < radioConfig.frequencies.length) {
			channelEdit.setText(String.valueOf(radioConfig.frequencies[position]));
			// Only position 7 can be typed into, since setFocusableInTouchMode also makes the view
			// focusable. Other positions clear focusability, so the edit only shows the stored
			// value.
			if (position == 7) {
				channelEdit.setFocusableInTouchMode(true);
				channelEdit.requestFocus();
			} else {
				channelEdit.setFocusable(false);
			}
			
		}
	}

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
    
    @Override   
    protected void onResume() {
    	super.onResume();
    	
    	// The channel list and its selection are rebuilt on every resume. An unsaved slot choice
    	// or typed frequency is therefore replaced by radioConfig's values, which only OK changes.
    	ArrayAdapter<CharSequence> adapterFrequence = ArrayAdapter.createFromResource(
				RadioSetActivity.this, R.array.radio_channel,
				android.R.layout.simple_spinner_item);
    	adapterFrequence.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	channelSpinner.setAdapter(adapterFrequence);
    	
    	// retryCount counts slots from 1. A value of 0, a negative value or one past the array
    	// falls back to position 0.
    	int position = radioConfig.retryCount - 1;	// 电台通道
		if (position < 0 || position >= radioConfig.frequencies.length) {
			position = 0;
		}
		channelSpinner.setSelection(position);
		
		channelEdit.setText(String.valueOf(radioConfig.frequencies[position]));
    	
    	// When enabled, the supported codes come from tag as '|'-separated numbers, and the entry
    	// whose code equals channel is selected. For example, "0|3|8" lists SATEL, TrimTalk
    	// 450S(T) and TrimMark II, and a channel of 8 selects position 2. If no code matches,
    	// position 0 stays selected.
    	if (radioConfig.enabled) {
            String[] supportedRadio = radioConfig.tag.split("\\|");
            String[] protocals = new String[supportedRadio.length];
            int selectIndex = 0;
            for (int loop = 0; loop < supportedRadio.length; loop++) {
            	int radioCode = UnitUtils.parseInt(supportedRadio[loop]);
            	
            	switch(radioCode){
                case 0:
                	protocals[loop] = "SATEL";
                	break;
            	case 1:
            		protocals[loop] = "PCC-EOT(4FSK)";
            		break;
                case 2:
                	protocals[loop] = "PCC-EOT";
                	break;
                case 3:
                	protocals[loop] = "TrimTalk 450S(T)";
                	break;
            	case 4:
            		protocals[loop] = "South 9600";
            		break;
                case 5:
                	protocals[loop] = "TrimTalk 450S(P)";
                	break;
                case 6:
                	protocals[loop] = "HiTarget 9600";
                	break;
            	case 7:
            		protocals[loop] = "HiTarget 19200";
            		break;
                case 8:
                	protocals[loop] = "TrimMark II";
                	break;
            	case 9:
            		protocals[loop] = "TrimMark III";
            		break;
            	case 10:
            		protocals[loop] = "SOUTH 19200";
            		break;
            	case 11:
            		protocals[loop] = "TrimTalk1";
            		break;
            	case 12:
            		protocals[loop] = "PC5";
            		break;
            	case 13:
            		protocals[loop] = "GETALK";
            		break;
            	case 14:
            		protocals[loop] = "GEMARK";
            		break;
            	case 15:
            		protocals[loop] = "900M HOPPing";
            		break;
            	case 16:
            		protocals[loop] = "HZSZ";
            		break;
            	case 17:
            		protocals[loop] = "GEO FHSS";
            		break;
				case 18:
					protocals[loop] = "SATEL ADL";
					break;
				case 19:
					protocals[loop] = "PCC FST";
					break;
				case 20:
					protocals[loop] = "PCC FST ADL";
					break;
				case 21:
					protocals[loop] = "SATEL-8FSK";
					break;
				case 22:
					protocals[loop] = "SATEL-16FSK";
					break;
				// An unknown code is shown as "Prot" plus the number. onClick cannot map that name
				// back, so it saves the code as 3.
				default:
					protocals[loop] = "Prot" + radioCode;
					break;
            	}

                if (radioCode == radioConfig.channel) {
                	selectIndex = loop; // 选择设备中已经选择的电台
				}
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1,
                    protocals);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            protocolSpinner.setAdapter(arrayAdapter);
            protocolSpinner.setSelection(selectIndex);
            protocolSpinner.setEnabled(true);
        } else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("XDL")) {
            // XDL
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    RadioSetActivity.this, R.array.XDL_protocal, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            protocolSpinner.setAdapter(adapter);
            switch (radioConfig.channel) {
                case 0:
                    protocolSpinner.setSelection(0);    //SATEL
                    break;
                case 1:
                    protocolSpinner.setSelection(1);    //PCC-EOT(4FSK)
                    break;
                case 2:
                    protocolSpinner.setSelection(2);    //PCC-EOT
                    break;
                case 3:
                    protocolSpinner.setSelection(3);    //TrimTalk 450S(T)
                    break;
                case 4:
                    protocolSpinner.setSelection(4);    //South 9600
                    break;
                // Codes 5 to 7 have no entry in this list, so code 8 takes position 5.
                case 8:
                    protocolSpinner.setSelection(5);    //TrimMark II
                    break;
                // Any other stored code shows position 3. On OK, onClick then saves that entry's
                // code unless the user picks another.
                default:
                    protocolSpinner.setSelection(3);    //TrimTalk 450S(T)
                    break;
            }
            protocolSpinner.setEnabled(true);
        } else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("SATEL")) {
            // SATEL
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    RadioSetActivity.this,
                    R.array.SATEL_protocal,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            protocolSpinner.setAdapter(adapter);
            switch (radioConfig.channel) {
                case 0:
                    protocolSpinner.setSelection(0);    //SATEL
                    break;
                case 1:
                    protocolSpinner.setSelection(1);    //PCC-EOT(4FSK)
                    break;
                case 2:
                    protocolSpinner.setSelection(2);    //PCC-EOT
                    break;
                case 3:
                    protocolSpinner.setSelection(3);
                    break;
                default:
                    protocolSpinner.setSelection(3);
                    break;
            }
            protocolSpinner.setEnabled(true);

        } else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("U1002")) {
            // U1002
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    RadioSetActivity.this, R.array.U1002_protocal, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            protocolSpinner.setAdapter(adapter);
            // Only codes 6 and 7 have entries; any other code shows position 0.
            switch (radioConfig.channel) {
            	case 6:
            		protocolSpinner.setSelection(0);  // HiTarget 9600
					break;
				case 7:
					protocolSpinner.setSelection(1);  // HiTarget 19200
					break;
				default:
					protocolSpinner.setSelection(0);
					break;
			}
            protocolSpinner.setEnabled(true);
        } else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("DU1003D")) {
            // DU1003D
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    RadioSetActivity.this,
                    R.array.DU1003D_protocal,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            protocolSpinner.setAdapter(adapter);
            switch (radioConfig.channel) {
                case 3:
                    protocolSpinner.setSelection(0);  //TrimTalk 450S(T)
                    break;
                case 4:
                    protocolSpinner.setSelection(1);  //South 9600
                    break;
                default:
                    protocolSpinner.setSelection(0);
                    break;
            }
            protocolSpinner.setEnabled(true);
        } else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("DU1006D") ||
               	ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("DU5001D")) {
            // DU1006D, DU5001D
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    RadioSetActivity.this,
                    R.array.DU1006D_protocal,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            protocolSpinner.setAdapter(adapter);
            // This switch has no default. An unmatched code leaves position 0 from setAdapter, and
            // OK then saves that entry's code in place of the old one.
            switch (radioConfig.channel) {
                case 2:
                    protocolSpinner.setSelection(0);  //PCC-EOT
                    break;
                case 3:
                    protocolSpinner.setSelection(1);  //TrimTalk 450S(T)
                    break;
                case 4:
                    protocolSpinner.setSelection(2);  //South 9600
                    break;
                case 9:
                    protocolSpinner.setSelection(3);  //TrimMark III
                    break;
                case 10:
                	protocolSpinner.setSelection(4);  //South 19200
                	break;
            }
            protocolSpinner.setEnabled(true);
        } else if (ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("U101")
        		|| ReceiverBase.ensureInstance().deviceInfo.radio.model.contains("U113")) {
			// U101, U113
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					RadioSetActivity.this,
					R.array.U101_protocal,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			protocolSpinner.setAdapter(adapter);
			// As above, codes other than 3 and 9 leave position 0 selected.
			switch (radioConfig.channel) {
				case 3:
					protocolSpinner.setSelection(0);  //TrimTalk 450S(T)
					break;
				case 9:
					protocolSpinner.setSelection(1);  //TrimMark III
					break;
			}
			protocolSpinner.setEnabled(true);

        } else {
        	// Other models cannot change the protocol. With no list ever set, onClick keeps the
        	// stored code.
        	protocolSpinner.setEnabled(false);
        }
    }  
}
