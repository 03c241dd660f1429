/*
 * Lets the user choose the receiver's data-link source (internal network, UHF radio, external
 * serial port or field controller app) and open the matching setup screen. onCreate queues an info
 * request and starts the command-sending screen for result. It then copies the receiver's link
 * config and work mode and mirrors both into GpsConfigManager, and onActivityResult repeats that
 * read when request 1 returns. The spinner edits linkSettings, and btn_set opens the screen for
 * the chosen mode. OK queues setup commands, writes the mode into the receiver config and starts
 * the sender again.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;

import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import app.gnss2.Config2;
import app.gnss2.DataSourceType;

import java.util.ArrayList;

import unnamed.AntennaCodes;
import app.command.Command;

public class South_DataLink_Set_Activity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener
{
	
	private Spinner  linkSpinner;								//连接方式下拉框
	private ArrayAdapter<?> linkAdapter = null;					//连接方式适配器
	int linkMode = 3;		//当前工作模式
	
	Config2 linkSettings= null;					//拷贝一份配置，用于保存数据链路信息。
	
	/**
	 * Maps the link mode to spinner rows 0 to 3, in the same order onItemSelected uses. Any other
	 * mode falls back to row 1, UHF radio.
	 */
	private void updateLinkSpinner(){
		
		if(linkSettings.getMode()==DataSourceType.DeviceInternalNetwork_1){
			linkSpinner.setSelection(0);
		}else if(linkSettings.getMode()==DataSourceType.UHFRadio_2){
			linkSpinner.setSelection(1);
		}else if(linkSettings.getMode()==DataSourceType.ExternalSerialPort_3){
			linkSpinner.setSelection(2);
		}else if(linkSettings.getMode()==DataSourceType.SentByFieldControllerApp_4){
			linkSpinner.setSelection(3);
		}else{
			linkSpinner.setSelection(1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the command screen started in onCreate. The result code is not
		// checked, so the receiver's config is copied again and the spinner resynced whenever that
		// screen returns.
		if(requestCode == 1) {			
			
			Config2 oldSetting = ReceiverBase.ensureInstance().config.config;
			
			// linkSettings is a new Config2 built from the receiver's, so spinner edits do not
			// reach the receiver's object until OK writes the mode back.
			linkSettings =new Config2(oldSetting);
			
			linkMode = ReceiverBase.ensureInstance().config.version;
            
			// The manager's config now holds linkSettings itself, so later spinner edits are
			// visible through it too.
			GpsConfigManager.getInstance().getConfig().config=linkSettings;			
			GpsConfigManager.getInstance().getConfig().version=linkMode;
			updateLinkSpinner();
        }
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		Intent intent = null;
		
		switch(viewId) {
			case R.id.btn_set:										//启动相应的连接界面进行设置；
				// In work mode 1, the value the static screens store as version, the button
				// returns without opening any screen.
				if(linkMode == 1) { return; }

                switch(linkSettings.getMode()) {
                    case DeviceInternalNetwork_1: intent = new Intent(); intent.setClass(this, SouthNetworkSetActivity.class); break;
                    // For UHF radio the device model picks the screen: isSouthOrS9v1 devices get
                    // SouthRadioSetActivity, and all others get FoifRadioSetActivity.
                    case UHFRadio_2: intent = new Intent(); if(GpsConfig.getInstance().getDeviceModel().isSouthOrS9v1()){
                    							intent.setClass(this, SouthRadioSetActivity.class);		
                    						}
                    						else{
                    							intent.setClass(this, FoifRadioSetActivity.class);
                    						}
                    						break;
                    case ExternalSerialPort_3: intent = new Intent(); intent.setClass(this, ExternalRadioSetActivity.class); break;
                    case SentByFieldControllerApp_4: intent = new Intent(); intent.setClass(this, Datalink_BlueTooth_Activity.class); break;
                }

				// A mode not listed in the switch leaves intent null, so nothing is started.
				if(intent != null) startActivity(intent);
				break;
			case R.id.button_Cannel:  finish(); break;
			case R.id.button_ok:
			    GpsDeviceType type = GpsConfig.getInstance().getDeviceModel();
                ConnectionType conn = GpsConfig.getInstance().getConnectionType();
                // The last argument is true only in work mode 2, the same mode for which onCreate
                // loads the base list of links.
                ArrayList<Command> cmdList = DeviceHandler.getInstance().buildSetup(type, conn, linkSettings, true, linkMode == 2);
                if (cmdList != null) CommandSendManager.getInstance().setCommandList(cmdList);
				
                ReceiverBase receiver = ReceiverBase.ensureInstance();
				// Only the mode is written back into the receiver's config. The manager's config
				// already holds linkSettings itself.
				receiver.config.config.setMode(linkSettings.getMode());
				
				((SolutionManager) SolutionManager.getSharedInstance()).resetLocked();
				GPSCommandSendActivity.launchAfterGeoidWait(this);
			    finish();

				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.datalink_set );
		
		GpsDeviceType type = GpsConfig.getInstance().getDeviceModel();
        ConnectionType conn = GpsConfig.getInstance().getConnectionType();
        // The values read below are read again in onActivityResult when request 1 returns from
        // this command screen.
        ArrayList<Command> cmdList = DeviceHandler.getInstance().buildInfoRequest(type, conn, true);
        if (cmdList != null) CommandSendManager.getInstance().setCommandList(cmdList);
        GPSCommandSendActivity.startForResultAfterGeoidWait(this, 1);

        Config2 oldSetting = ReceiverBase.ensureInstance().config.config;
	    linkSettings =new Config2(oldSetting);
        linkMode = ReceiverBase.ensureInstance().config.version;
		
		GpsConfigManager.getInstance().getConfig().config=linkSettings;			
		GpsConfigManager.getInstance().getConfig().version=linkMode;
		
		
		View btn = this.findViewById( R.id.btn_set );
		if( btn != null ) btn.setOnClickListener( this );
		
		btn = this.findViewById( R.id.button_Cannel );
		if( btn != null ) btn.setOnClickListener( this );
		
		btn = this.findViewById(R.id.button_ok);
		if(btn != null) btn.setOnClickListener(this);
		
		//设置数据链路下拉框
		linkSpinner = (Spinner) findViewById(R.id.spinner1);
		// Work mode 2 gets the data_link_south_base list. onItemSelected must pick the same array
		// so the button text matches the row.
		linkAdapter = ArrayAdapter.createFromResource(this, (linkMode == 2)?R.array.data_link_south_base:R.array.data_link_south, android.R.layout.simple_spinner_item);
		
		linkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		linkSpinner.setAdapter(linkAdapter);
		linkSpinner.setOnItemSelectedListener(this);	
		
		// Going by the strings shown, index 0 is static, 1 is base and 2 is rover. Any other index
		// leaves the field empty.
		switch(AntennaCodes.workModeIndex(linkMode)) {
			case 0: 	setTextOrButtonText(R.id.edittext_WorkMode, getString(R.string.string_work_mode_static)); break;
			case 1: setTextOrButtonText(R.id.edittext_WorkMode, getString(R.string.string_work_mode_base)); break;
			case 2: 	setTextOrButtonText(R.id.edittext_WorkMode, getString(R.string.string_work_mode_rover)); break;
			default: setTextOrButtonText(R.id.edittext_WorkMode, "");
		}
		
		setViewVisibility(R.id.Layout_FixedLife, View.GONE);
		updateLinkSpinner();		
	}
	
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id)
	{
		// Button text comes from the same array the adapter was built from, chosen by the same
		// linkMode test.
		if(linkMode != 2) {
			setTextOrButtonText(R.id.btn_set, getResources().getStringArray(R.array.data_link_south)[pos]);			
		} else {
			setTextOrButtonText(R.id.btn_set, getResources().getStringArray(R.array.data_link_south_base)[pos]);
		}
		
		
		switch(pos) {
            case 0: linkSettings.setMode(DataSourceType.DeviceInternalNetwork_1); setButtonClickable(R.id.btn_set, true); break;
            case 1: linkSettings.setMode(DataSourceType.UHFRadio_2); setButtonClickable(R.id.btn_set, true); break;
            // External serial port can be picked on any device, but its setup button is enabled
            // only on isFoifa30 models. Row numbers here must stay in step with updateLinkSpinner.
            case 2: linkSettings.setMode(DataSourceType.ExternalSerialPort_3); setButtonClickable(R.id.btn_set, GpsConfig.getInstance().getDeviceModel().isFoifa30()?true:false); break;
            case 3: linkSettings.setMode(DataSourceType.SentByFieldControllerApp_4); setButtonClickable(R.id.btn_set, true); break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{	
	}

}
