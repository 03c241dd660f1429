/*
 * Edits the receiver's rover settings: the record interval, antenna measure type and height, data
 * link and constellation toggles. onCreate loads Settings2 from GpsConfigManager, loads the
 * antenna values from AntennaConfig into sessionConfig, and loads the NTRIP settings. Choosing a
 * data link changes settings.config at once, and btn_set opens the setup screen for the chosen
 * link. OK saves the antenna config and queues extended-request commands. Unless long-distance
 * Bluetooth has no remote name, it then saves the config and opens the send screen for request
 * code 1. When that screen returns, onActivityResult may start NTRIP and then always finishes.
 */
package com.bratania.device.rtk_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.NtripSettings;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;

import java.util.ArrayList;

import unnamed.AntennaCodes;
import app.command.Command;
import app.gnss2.AntennaHeight;
import app.gnss2.DataSourceType;
import app.gnss2.Settings2;
import app.ntrip.NtripClient;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;

public class SokkiaRoverActivity extends GeoBaseActivity implements OnItemSelectedListener
{
	/**
	 * Stays null until onCreate. Every handler here reads it, so none can run before onCreate.
	 */
	protected Settings2 settings = null;
	/**
	 * Seeded in onCreate from AntennaConfig and written back to it on OK.
	 */
	AntennaHeight sessionConfig = new AntennaHeight();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// NTRIP starts only after request code 1 when the data link is SentByFieldControllerApp_4.
		// The result code is not checked, and the screen finishes after any result.
		if (requestCode == 1 && settings.config.getMode() == DataSourceType.SentByFieldControllerApp_4)
		{
			// 启动网络RTK接收
			NtripSettings ntripSettings = NtripConfig.getInstance();
			NtripClient.getInstance().configure(ntripSettings.getConnectMode(), ntripSettings.getIp(),
					ntripSettings.getPort(), ntripSettings.getUsername(), ntripSettings.getPassword(),
					ntripSettings.getMountpoint(), ntripSettings.getGgaDelay());
			NtripClient.getInstance().connect();
		}
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// The intent stays null for data sources other than the two handled cases, so nothing is
		// launched.
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.btn_set: // 数据链配置
			{
				switch (settings.config.getMode()) {
					case SentByFieldControllerApp_4: // 蓝牙通信配置
					{
						setButtonClickable(R.id.btn_set,true);
						intent = new Intent();
						intent.setClass(this, Datalink_BlueTooth_Activity.class);
					}
					break;
					case LongDistanceBluetooth_7: // 远距离蓝牙通信
					{
						// When the Connect_Last toggle is checked, long-distance Bluetooth opens
						// no setup screen.
						if(isToggleChecked(R.id.mTogBtn_Connect_Last))
						{
							return;
						}
						setButtonClickable(R.id.btn_set,true);
						intent = new Intent();
						intent.setClass(this, Datalink_LongLink_Activity.class);
					}
						break;
					default:
						break;
				}
				if (intent != null){
					startActivity(intent);
				}
			}
				break;
			case R.id.button_ok: // 确定
			{
				 // The rover writes version 3, while the base screen writes 2.
				 ReceiverBase.ensureInstance().config.version = 3;	
				settings.version = 3;
				settings.time.intervalMs = UnitUtils.parseInt(readText( R.id.edittext4));
				// The antenna values are saved here, before the remote-address check below, so
				// they are kept even when that check shows its toast.
				AntennaConfig.getInstance().setMeasureType(sessionConfig.getMeasureType());
				AntennaConfig.getInstance().setDefaultHeight(sessionConfig.getDefaultHeight());
				AntennaConfig.getInstance().save();
				// 获取算法配置
				settings.algorithm.gps = isToggleChecked( R.id.mTogBtn_Gps); // GPS
				settings.algorithm.glonass = isToggleChecked( R.id.mTogBtn_Glnass); // GLONass
				settings.algorithm.beidou = isToggleChecked( R.id.mTogBtn_BeiDou); // BeiDou
				settings.algorithm.sbas = isToggleChecked( R.id.mTogBtn_SBAS); // SBAS
				settings.algorithm.galileo = isToggleChecked( R.id.mTogBtn_Galileo); // Galileo
				settings.algorithm.navic = isToggleChecked( R.id.mTogBtn_Navic); // Navic
				// 获取数据链配置
				if (dataLinkSpinner.getSelectedItemPosition() == 0)
				{
					settings.config.setMode(DataSourceType.LongDistanceBluetooth_7); //远距离蓝牙
				}
				else if (dataLinkSpinner.getSelectedItemPosition() == 1)
				{
					settings.config.setMode(DataSourceType.SentByFieldControllerApp_4);
				}
				else
				{
					settings.config.setMode(DataSourceType.LongDistanceBluetooth_7);
				}
				
				GpsDeviceType deviceModel = GpsConfig.getInstance().getDeviceModel();
				ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
				
				// This list is built and queued whether or not the address check below passes.
				ArrayList<Command> list = DeviceHandler.getInstance().buildExtendedRequest(deviceModel, true, connectionType, settings.time, settings.config, settings.algorithm);
				if (list != null)
				{
					if (NtripClient.getInstance().isEnabled())
					{
						DeviceManager.getInstance().stop();
					}
					CommandSendManager.getInstance().setCommandList(list);
				}
				// name holds the remote Bluetooth address, going by the toast. When it is empty on
				// long distance, the config is not saved and the send screen is not opened.
				if (settings.config.getMode() == DataSourceType.LongDistanceBluetooth_7 && settings.config.name.isEmpty())
				{
					Toast.makeText(this,"Remote BT address cannot be empty.",Toast.LENGTH_SHORT).show();
				}
				else
				{
					GpsConfigManager.getInstance().setConfig(settings);
					GpsConfigManager.getInstance().loadGpsConfig();
					// Request code 1 is what onActivityResult checks before starting NTRIP.
					GPSCommandSendActivity.startForResultAfterGeoidWait(this,1);
				}
			}
				break;
			case R.id.button_Cannel: // 取消
				finish();
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) // 创建Activity
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rover_settings_sokkia);
		Button button1 = (Button) findViewById(R.id.button_ok);
		if (button1 != null){
			button1.setOnClickListener(this);
		}
		Button button = (Button) findViewById(R.id.button_Cannel);
		if (button != null){
			button.setOnClickListener(this);
		}
		Button btn_set = (Button) findViewById(R.id.btn_set);
		if (btn_set != null)
		{
			btn_set.setOnClickListener(this);
		}
		
		// Copies the stored measure type and height, so the spinner and fields start from the
		// saved antenna setup.
		sessionConfig.setMeasureType(AntennaConfig.getInstance().getMeasureType());
		sessionConfig.setDefaultHeight(AntennaConfig.getInstance().getDefaultHeight());
		
		dataLinkSpinner = (Spinner) findViewById(R.id.spinner1);
		if (dataLinkSpinner != null)
		{
			dataLinkSpinner.setOnItemSelectedListener(this);
		}
		EditText_new editTextRoverHeight = (EditText_new) findViewById(R.id.editText_Measuringheight);
		editTextRoverHeight.addTextChangedListener(new SokkiaHeightWatcher(this));
		 // modeCodes runs parallel to modeNames and is indexed by the spinner position in
		 // onItemSelected.
		 modeCodes = sessionConfig.getAllowedTypes();
		String[] modeNames = sessionConfig.getMeasureTypeNames();
		 int selIndex = sessionConfig.getSelectedIndex();
		Spinner spinner = (Spinner) findViewById(R.id.spinner_2);
		SokkiaRoverArrayAdapter adapter = new SokkiaRoverArrayAdapter(this,this, android.R.layout.simple_spinner_dropdown_item, modeNames);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		spinner.setSelection(selIndex); 
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
				R.array.data_link_rover_sokkia, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataLinkSpinner.setAdapter(adapter1);
		
		// Loaded here so that onActivityResult can read the NTRIP connection values later.
		NtripConfig.getInstance().loadConfig();
		
		settings = GpsConfigManager.getInstance().getConfig();
		settings.version = 3;
		setTextOrButtonText(R.id.edittext4,String.valueOf(settings.time.intervalMs));
		setTextOrButtonText(R.id.editText_Measuringheight,	UnitUtils.formatLength(sessionConfig.getDefaultHeight()));
		setTextOrButtonText(R.id.edittext7,UnitUtils.formatLength(sessionConfig.getPhaseCenter()));
		
		// 显示数据链
		if (settings.config.getMode() == DataSourceType.SentByFieldControllerApp_4)
		{
			setViewVisibility(R.id.Layout_Connect_Last,View.GONE);
			dataLinkSpinner.setSelection(1);
		}
		else if (settings.config.getMode() == DataSourceType.LongDistanceBluetooth_7)
		{
			setViewVisibility(R.id.Layout_Connect_Last,View.VISIBLE);
			dataLinkSpinner.setSelection(0);
		}
		else
		{
			setViewVisibility(R.id.Layout_Connect_Last,View.VISIBLE);
			dataLinkSpinner.setSelection(0);
		}
		
		// 显示星座

		setToggleChecked(R.id.mTogBtn_Gps, settings.algorithm.gps);
		setToggleChecked(R.id.mTogBtn_Glnass, settings.algorithm.glonass);
		setToggleChecked(R.id.mTogBtn_BeiDou, settings.algorithm.beidou);
		setToggleChecked(R.id.mTogBtn_SBAS, settings.algorithm.sbas);
		setToggleChecked(R.id.mTogBtn_Galileo, settings.algorithm.galileo);
		setToggleChecked(R.id.mTogBtn_Navic, settings.algorithm.navic);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.getId() == R.id.spinner1)
		{
			// Position indexes data_link_rover_sokkia, and the button text shows the chosen link.
			// The same array fills the spinner.
			String[] dataLinks = getResources().getStringArray(R.array.data_link_rover_sokkia);
			setTextOrButtonText(R.id.btn_set,dataLinks[position]);
			switch(position)
			{
				case 0:
					settings.config.setMode(DataSourceType.LongDistanceBluetooth_7);
					break;
				case 1:
					settings.config.setMode(DataSourceType.SentByFieldControllerApp_4);
					break;
				default:
					break;
			}
		}
		else if (parent.getId() == R.id.spinner_2)
		{
			// Maps the position to a measure type code, applies it, and shows the new phase center
			// with 3 decimals.
			int code = modeCodes.get(position);
			sessionConfig.setMeasureType(AntennaCodes.measureTypeAt(code)); 
			setTextOrButtonText(R.id.edittext7,UnitUtils.formatLengthDigits(sessionConfig.getPhaseCenter(),3));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Connect_Last shows only when both the remote name and the Bluetooth PIN are non-empty.
		// This runs again each time the screen resumes, for example after a data link setup
		// screen.
		if (settings.config.name.isEmpty() || GpsConfigManager.getInstance().getBluetoothPin().isEmpty())
		{
			setViewVisibility(R.id.Layout_Connect_Last,View.GONE);
		}
		else
		{
			setViewVisibility(R.id.Layout_Connect_Last,View.VISIBLE);
		}
	}

	/**
	 * Filled in onCreate from sessionConfig.getAllowedTypes().
	 */
	private ArrayList<Integer> modeCodes;
	private Spinner dataLinkSpinner;
}
