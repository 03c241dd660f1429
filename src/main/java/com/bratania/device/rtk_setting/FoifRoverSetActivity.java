/*
 * Edits rover settings for the receiver. onCreate loads a working Settings2 and the stored antenna
 * parameters into the fields and the two spinners. onClick then takes one of three paths: the data
 * link button opens a setup screen for the chosen link, and Cancel only finishes. OK writes the
 * fields back, saves the antenna config and builds a command list for CommandSendManager. It then
 * stores the settings in GpsConfigManager, gives the receiver a separate copy and starts the
 * command send screen.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;

import java.util.ArrayList;

import app.command.Command;
import app.gnss2.AntennaHeight;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import unnamed.AntennaCodes;

public class FoifRoverSetActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener{

	private Spinner planetSpinner;
	private Spinner linkSpinner;
	
	EditText_new measuringHeightEdit ;//量高
	EditText_new offsetEdit ;//偏移
	/**
	 * Working settings. onCreate first fills this with a copy of the receiver config, then
	 * replaces it with what GpsConfigManager.getConfig returns, and the OK path writes into that
	 * object.
	 */
	Settings2 setting = null;
	/**
	 * Local antenna parameters loaded from AntennaConfig in onCreate. The measure type follows
	 * spinner_2, and the values reach AntennaConfig again only on OK.
	 */
	AntennaHeight antennaParams = new AntennaHeight();

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_set) {//数据链配置
			Intent intent;
			int selectedItemPosition = linkSpinner.getSelectedItemPosition();
			// Position 0 opens the network setup and 2 the external radio setup. Position 1 and
			// any other position fall to default and open the radio setup.
			switch (selectedItemPosition) {
			default:
				intent = new Intent();
				intent.setClass(FoifRoverSetActivity.this, FoifRadioSetActivity.class);
				break;
			case 0:
				intent = new Intent();
				intent.setClass(FoifRoverSetActivity.this, SouthNetworkSetActivity.class);
				break;
			case 2:
				intent = new Intent();
				intent.setClass(FoifRoverSetActivity.this, ExternalRadioSetActivity.class);
				break;
			}
			FoifRoverSetActivity.this.startActivity(intent);
		} else if (id == R.id.button_Cannel) {
			FoifRoverSetActivity.this.finish();
		} else if (id == R.id.button_ok) {
			// OK path order: fill setting, save the antenna config, pick the link mode, build
			// commands, store setting, hand a copy to the receiver, then start the send screen and
			// finish.
			setting.version = 3;
			setting.time.intervalMs = UnitUtils.parseInt(readText(R.id.edittext4));
			
			//保存天线参数配置
			AntennaConfig.getInstance().setMeasureType(antennaParams.getMeasureType());
			AntennaConfig.getInstance().setDefaultHeight(antennaParams.getDefaultHeight());
			AntennaConfig.getInstance().save();

			
			// Inverse of the mapping in onCreate: position 0 is the internal network, 1 UHF radio,
			// 2 the external serial port, and any other position is treated as UHF radio.
			if(linkSpinner.getSelectedItemPosition() == 0){
				setting.config.setMode(DataSourceType.DeviceInternalNetwork_1);
			}else if(linkSpinner.getSelectedItemPosition() == 1){
				setting.config.setMode(DataSourceType.UHFRadio_2);
			}else if(linkSpinner.getSelectedItemPosition() == 2){
				setting.config.setMode(DataSourceType.ExternalSerialPort_3);
			}else {
				setting.config.setMode(DataSourceType.UHFRadio_2);
			}
			
			GpsDeviceType gpsModel = GpsConfig.getInstance().getDeviceModel();
			ConnectionType conType= GpsConfig.getInstance().getConnectionType();
			// The commands are built from the time, config and algorithm parts of setting, so the
			// mode has to be set first. A null list leaves CommandSendManager's list untouched.
			ArrayList<Command> commandList = DeviceHandler.getInstance().buildExtendedRequest(gpsModel, true,conType, setting.time,setting.config,setting.algorithm);
			if(commandList != null){
				CommandSendManager.getInstance().setCommandList(commandList);
			}
			GpsConfigManager.getInstance().setConfig(setting);
			GpsConfigManager.getInstance().loadGpsConfig();
			
			// The receiver gets its own Settings2 filled by copyFrom, an object distinct from
			// setting.
			ReceiverBase instance = ReceiverBase.ensureInstance();
			Settings2 setting2 = new Settings2();
			setting2.copyFrom(setting);
			instance.config = setting2;
			
			// The solution lock is reset before the send screen starts, and this screen finishes
			// right after.
			SolutionManager.getInstance().resetLocked();
			GPSCommandSendActivity.launchAfterGeoidWait(this);
			FoifRoverSetActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.south_rover_set);

		Button  btn_ok		= (Button) findViewById(R.id.button_ok);
		if (btn_ok !=null){
			btn_ok.setOnClickListener(this);
		}
		Button btn_cannel = (Button) findViewById(R.id.button_Cannel);
		if (btn_cannel !=null){
			btn_cannel.setOnClickListener(this);
		}
		Button btn_set 	= (Button) findViewById(R.id.btn_set);
		if (btn_set!=null){
			btn_set.setOnClickListener(this);
		}
		linkSpinner		= (Spinner)  findViewById(R.id.spinner1);
		if (linkSpinner!=null){
			linkSpinner.setOnItemSelectedListener(this);
		}
		planetSpinner	= (Spinner)  findViewById(R.id.spinner_2);
		if (planetSpinner!=null){
			planetSpinner.setOnItemSelectedListener(this);
		}
		
		measuringHeightEdit = (EditText_new)findViewById(R.id.editText_Measuringheight);
		offsetEdit = (EditText_new)findViewById(R.id.edittext7);
		
		measuringHeightEdit.addTextChangedListener(new RoverHeightWatcher(this));
		
	    //为量高方式Spinner设置适配器..
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.planets, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        planetSpinner.setAdapter(adapter);   
        
        //为数据链Spinner设置适配器..
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.data_link_south, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        linkSpinner.setAdapter(adapter2);    
        
        
        //start from a copy of the receiver settings
      	Settings2  setting3 = ReceiverBase.ensureInstance().config;
      	// Starts from a fresh Settings2 filled from the receiver's config rather than editing the
      	// receiver's object directly. version is set to 3 here and again on OK.
      	setting = new Settings2 ();
      	setting.copyFrom(setting3);
        setting.version = 3;
        GpsConfigManager.getInstance().setConfig(setting);
        
    	// From here on, setting is whatever object the manager returns, and all later reads and
    	// writes use it.
    	setting = GpsConfigManager.getInstance().getConfig();
    	// Mode to position: internal network 0, UHF radio 1, external serial port 2. Any other
    	// mode shows position 1.
    	if(setting.config.getMode() == DataSourceType.DeviceInternalNetwork_1){
    		linkSpinner.setSelection(0);
    	}else if(setting.config.getMode() == DataSourceType.UHFRadio_2){
    		linkSpinner.setSelection(1);
    	}else if(setting.config.getMode() == DataSourceType.ExternalSerialPort_3){
    		linkSpinner.setSelection(2);
    	}else {
			linkSpinner.setSelection(1);
		}
		//解算间隔
		setTextOrButtonText(R.id.edittext4, String.valueOf(setting.time.intervalMs));
		antennaParams.setMeasureType(AntennaConfig.getInstance().getMeasureType());
		antennaParams.setDefaultHeight(AntennaConfig.getInstance().getDefaultHeight());
		// The spinner position comes from the stored measure type through AntennaCodes. The offset
		// field shows getPhaseCenter for that type, with 3 digits.
		planetSpinner.setSelection(AntennaCodes.measureTypeToIndex(antennaParams.getMeasureType()));
		String Measuringheight = UnitUtils.formatLengthDigits(antennaParams.getDefaultHeight(), 3);
		measuringHeightEdit.setText(Measuringheight);
		String offset = UnitUtils.formatLengthDigits(antennaParams.getPhaseCenter(), 3);//计算天线偏移量
		offsetEdit.setText(offset);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The button label is the entry of data_link_south at the selected position. This array
		// also feeds the link spinner's adapter, so the indexes line up.
		if(parent.getId() == R.id.spinner1){
			String[] strings = getResources().getStringArray(R.array.data_link_south);
			setTextOrButtonText(R.id.btn_set, strings[position]);
			setButtonClickable(R.id.btn_set, true);
		}else if(parent.getId() == R.id.spinner_2){
			// The measure type follows the selected position, and the offset field is recomputed
			// on every change.
			antennaParams.setMeasureType(AntennaCodes.indexToMeasureType(planetSpinner.getSelectedItemPosition()));
			String offset = UnitUtils.formatLengthDigits(antennaParams.getPhaseCenter(), 3);
			offsetEdit.setText(offset);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> paramAdapterView) {
		
	}
}
