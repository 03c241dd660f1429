/*
 * Edits rover settings: antenna measure type and height, a time interval, and the correction data
 * source. onCreate points config at GpsConfigManager's own Settings2 and gives it a Config2 built
 * from the receiver's, then fills the spinners and fields. button_ok reads them back, saves the
 * antenna values to AntennaConfig and queues receiver commands built from config. It then installs
 * config globally, gives the receiver a copyFrom duplicate and launches GPSCommandSendActivity.
 * btn_set opens the network or radio screen for the selected link.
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
import app.gnss2.AntennaHeight;
import app.gnss2.Config2;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import app.command.Command;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import unnamed.AntennaCodes;

import java.util.ArrayList;

//设置移动站，主要是天线高与数据连接模式，如果需要数据连接模式，需要跳转
public class SouthRoverSetActivity extends GeoBaseActivity implements AdapterView.OnItemSelectedListener {

	private Spinner dataLinkSpinner;
	private Spinner antennaSpinner;
	Settings2 config = null;
	EditText_new measuringHeightEdit;
	EditText_new offsetEdit;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Link spinner: labels btn_set with the same data_link_south entry, and disables it at
		// position 2, the external serial port, for which btn_set opens nothing.
		if (parent.getId() == R.id.spinner1) {
			// spinner1中的选项被选中
			setTextOrButtonText(R.id.btn_set, getResources().getStringArray(R.array.data_link_south)[position]);
			setButtonClickable(R.id.btn_set, position != 2);// 外部模式不可点击
		} else if (parent.getId() == R.id.spinner_2) {
			// 天线类型
			settings.setMeasureType(AntennaCodes.measureTypeAt(antennaSpinner.getSelectedItemPosition()));
			// Antenna spinner: the position maps through AntennaCodes to a measure type, and the
			// offset field is refreshed with that type's phase centre.
			String offset = UnitUtils.formatLengthDigits(settings.getPhaseCenter(), 3);
			offsetEdit.setText(offset);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Antenna values edited here; loaded from AntennaConfig in onCreate and saved back only by
	 * button_ok.
	 */
	AntennaHeight settings = new AntennaHeight();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			config.version = 3;
			config.time.intervalMs = UnitUtils.parseInt(readText(R.id.edittext4));
			// 保存天线参数
			AntennaConfig.getInstance().setMeasureType(settings.getMeasureType());
			AntennaConfig.getInstance().setDefaultHeight(settings.getDefaultHeight());
			AntennaConfig.getInstance().save();

			// Positions map to modes as 0 internal network, 1 UHF radio and 2 external serial
			// port; anything else falls back to UHF radio, as in onCreate.
			if (dataLinkSpinner.getSelectedItemPosition() == 0) {
				config.config.setMode(DataSourceType.DeviceInternalNetwork_1);
			} else if (dataLinkSpinner.getSelectedItemPosition() == 1) {
				config.config.setMode(DataSourceType.UHFRadio_2);
			} else if (dataLinkSpinner.getSelectedItemPosition() == 2) {
				config.config.setMode(DataSourceType.ExternalSerialPort_3);
			}else {
				config.config.setMode(DataSourceType.UHFRadio_2);
			}

			GpsDeviceType model = GpsConfig.getInstance().getDeviceModel();
			ConnectionType type = GpsConfig.getInstance().getConnectionType();
			DeviceHandler handler = DeviceHandler.getInstance();
			// Commands are built from config before it is installed; a null list leaves the
			// command queue unchanged.
			ArrayList<Command> commands = handler.buildExtendedRequest(model, true, type, config.time, config.config, config.algorithm);
			if (commands != null) {
				CommandSendManager.getInstance().setCommandList(commands);
			}
			GpsConfigManager.getInstance().setConfig(config);
			GpsConfigManager.getInstance().loadGpsConfig();
			// 更新到收音机的配置中
			ReceiverBase receiver = ReceiverBase.ensureInstance();
			Settings2 resetConfig = config;
			// The receiver gets its own duplicate, so later changes to the manager's object do not
			// reach it.
			Settings2 settings2 = new Settings2();
			settings2.copyFrom(resetConfig);
			receiver.config = settings2;

			// 更改解始化锁死
			SolutionManager.getInstance().resetLocked();
			// The solution lock is reset before the command screen opens and this one finishes.
			GPSCommandSendActivity.launchAfterGeoidWait(this);
			// 完成
			finish();
			break;
		case R.id.button_Cannel:
			finish();
			break;
		// 数据模式的设置
		case R.id.btn_set:
			Intent intent = null;
			// Case 2, the external serial port, opens nothing, matching the disabled button.
			switch (dataLinkSpinner.getSelectedItemPosition()) {
			case 0:
				intent = new Intent();
				intent.setClass(this, SouthNetworkSetActivity.class);
				break;
			case 1:
				intent = new Intent();
				intent.setClass(this, SouthRadioSetActivity.class);
				break;
			case 2:
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.south_rover_set);
		// 确定
		Button okButton = (Button) findViewById(R.id.button_ok);
		if (okButton != null) {
			okButton.setOnClickListener(this);
		}
		// 取消
		Button cancelButton = (Button) findViewById(R.id.button_Cannel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}
		// 数据设定
		Button setButton = (Button) findViewById(R.id.btn_set);
		if (setButton != null) {
			setButton.setOnClickListener(this);
		}

		dataLinkSpinner = (Spinner) findViewById(R.id.spinner1);
		if (dataLinkSpinner!=null) {
			dataLinkSpinner.setOnItemSelectedListener(this);
			
		}
		antennaSpinner = (Spinner) findViewById(R.id.spinner_2);
		if (antennaSpinner!=null) {
			antennaSpinner.setOnItemSelectedListener(this);
			
		}
		measuringHeightEdit = (EditText_new) findViewById(R.id.editText_Measuringheight);
		offsetEdit = (EditText_new) findViewById(R.id.edittext7);
		measuringHeightEdit.addTextChangedListener(new SouthRoverHeightWatcher(this));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.planets, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		antennaSpinner.setAdapter(adapter);

		ArrayAdapter<CharSequence> dataLinkAdapter = ArrayAdapter.createFromResource(this, R.array.data_link_south, android.R.layout.simple_spinner_item);
		dataLinkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataLinkSpinner.setAdapter(dataLinkAdapter);
		
		// config is the manager's own Settings2, so the version and Config2 set here change the
		// global object even if Cancel is pressed.
		Settings2 gpsSettings = GpsConfigManager.getInstance().getConfig();
		Config2 receiverConfig = ReceiverBase.ensureInstance().config.config;
		config = gpsSettings;
		config.version = 3;
		// The data mode starts from the receiver's Config2, not from the stored settings.
		config.config = new Config2(receiverConfig);// 收音机的配置

		// Unknown modes show UHF radio; the link spinner's listener then labels btn_set from this
		// selection.
		if (config.config.getMode() == DataSourceType.DeviceInternalNetwork_1) {
			//这个是内置4G模块
			dataLinkSpinner.setSelection(0);
		}else if (config.config.getMode() == DataSourceType.UHFRadio_2) {

			dataLinkSpinner.setSelection(1);
		}else if (config.config.getMode() == DataSourceType.ExternalSerialPort_3) {
			//外部模式
			dataLinkSpinner.setSelection(2);
		}else {
			dataLinkSpinner.setSelection(1);
		}
	
		// The interval is shown as the raw integer that button_ok parses back.
		setTextOrButtonText(R.id.edittext4, String.valueOf((config.time.intervalMs)));
		settings.setMeasureType(AntennaConfig.getInstance().getMeasureType());
		settings.setDefaultHeight(AntennaConfig.getInstance().getDefaultHeight());
		// The stored measure type chooses the antenna spinner entry through AntennaCodes.
		antennaSpinner.setSelection(AntennaCodes.indexOfMeasureType(settings.getMeasureType()));
		// 测量高
		String hoight = UnitUtils.formatLengthDigits(settings.getDefaultHeight(), 3);
		measuringHeightEdit.setText(hoight);
		// 相位中心偏差
		String offset = UnitUtils.formatLengthDigits(settings.getPhaseCenter(), 3);
		offsetEdit.setText(offset);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only drops this screen's reference; the object stays in GpsConfigManager.
		this.config = null;
	}

}
