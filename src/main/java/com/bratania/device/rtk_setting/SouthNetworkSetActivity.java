/*
 * Edits a working copy of GpsConfigManager's ntrip ConnectionSettings. onCreate copies and shows
 * it, and button_ok writes the fields back and installs the copy as the global settings, so Cancel
 * discards edits. Two GeoDropDownSpinners list stored CORS servers and APN operators, each
 * followed by a custom entry; choosing a stored entry fills and locks its fields, and choosing
 * custom unlocks them. The get-mount-point button asks NtripClient, or the receiver through queued
 * commands, for a source table and starts countdownTask. The FlagEvent reply, or the false one the
 * countdown posts at 60 ticks, ends the wait.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import app.gnss2.ConnectionSettings;
import app.gnss2.CentroidAccumulator;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DualSlot;
import app.ntrip.CorsConnectMode;
import app.ntrip.NtripClient;
import app.ntrip.SourceTableManager;
import org.greenrobot.eventbus.EventBus;
import app.command.Command;
import events.EventPoster;
import events.FlagEvent;
import gnss.receiver.CommandSendManager;
import gnss.receiver.ConnectionType;
import gnss.receiver.DeviceHandler;
import network.ApnInfo;
import text.StringFormat;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SouthNetworkSetActivity extends GeoBaseActivity implements android.widget.CompoundButton.OnCheckedChangeListener, GeoDropDownSpinner.SimpleSelectionListener {

	private EditText portEdit;
	private GeoDropDownSpinner nameSpinner;
	private EditText ipEdit;
	private GeoDropDownSpinner operatorSpinner;
	/**
	 * Mount point names for the btn_select_MountPoint dialog; loaded in onCreate and replaced
	 * after a successful fetch, and may be null or empty.
	 */
	String[] mountPoints;
	/**
	 * Working copy edited by this screen; it is null until onCreate, and loadOperatorSpinner and
	 * button_ok both read it.
	 */
	private ConnectionSettings config = null;

	@Override
	public void onItemSelected2(View view, String displayText, String value) {
		switch (view.getId()) {
		case R.id.activity_south_network_set_geo_spinner_operator:
			// Any value other than "custom" is parsed as a decimal index into OperatorStore's
			// entries; that entry fills the three APN fields, which are then made non-focusable so
			// it is not edited by hand.
			if (!value.equals("custom")) {
				OperatorStore.ApnEntry entry = OperatorStore.getInstance().getEntry(Integer.parseInt(value));
				setTextOrButtonText(R.id.edittext_APN_Name, entry.server);
				setTextOrButtonText(R.id.edittext_APN_User, entry.user);
				setTextOrButtonText(R.id.edittext_APN_Password, entry.password);
				setApnFieldsEnabled(false);
			} else {
				setApnFieldsEnabled(true);
			}
			break;

		default:
			break;
		}
		// The CORS server spinner is handled the same way, with values indexing CorsStore's
		// servers and filling the IP and port fields.
		switch (view.getId()) {
		case R.id.geo_spinner_name:
			if (value.equals("custom")) {
				setServerFieldsEditable(true);
			} else {
				CorsStore.CorsNode server = CorsStore.getInstance().getServer(Integer.parseInt(value));
				ipEdit.setText(server.ip);
				portEdit.setText(String.valueOf(server.port));
				setServerFieldsEditable(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.CheckBox_RoverUsePhoneNetwork:
			// Only relabels the get button; the toggle's state itself is read again when the
			// button is clicked.
			setTextOrButtonText(R.id.btn_GetMountPoint, getString(isChecked ? R.string.string_get_mountpoint : R.string.button_get_mount_point));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// APN
			config.userInfo.first = readText(R.id.edittext_APN_Name);// apn
			config.userInfo.second = readText(R.id.edittext_APN_User);
			config.userInfo.third = readText(R.id.edittext_APN_Password);
			// Protocol choice: models that force NTRIP always get NTRIP_3, and custom-network
			// models follow the radio buttons, with Tcp tested last so it wins. Other models keep
			// the type copied in onCreate.
			if (GpsConfig.getInstance().getDeviceModel().forcesNtrip()) {
				config.type = CorrectionProtocol.NTRIP_3;
			} else {
				if (GpsConfig.getInstance().getDeviceModel().usesCustomNetwork()) {
					if (isRadioButtonChecked(R.id.radioButton_Custom)) {
						config.type = CorrectionProtocol.Custom_4;
					} else if (isRadioButtonChecked(R.id.radioButton_Ntrip)) {
						config.type = CorrectionProtocol.NTRIP_3;
					}
					if (isRadioButtonChecked(R.id.radioButton_Tcp)) {
						config.type = CorrectionProtocol.PPP_2;
					}
				}
			}

			((CentroidAccumulator) config.clientInfo.second).sum = readText(R.id.edittext_IP);
			((CentroidAccumulator) config.clientInfo.second).count = UnitUtils.parseInt(readText(R.id.edittext_Port));
			// clientInfo holds the mount point in first, the server IP and port in the
			// CentroidAccumulator's sum and count, and user and password in the DualSlot;
			// UnitUtils.parseInt turns the port text into a number.
			config.clientInfo.first = readText(R.id.edittext_MountPoint);
			// 用户
			((DualSlot) config.clientInfo.third).first = readText(R.id.edittext_User);
			// 密码
			((DualSlot) config.clientInfo.third).second = readText(R.id.edittext_Password);
			// This is the only place in this class that installs the edited copy as the global
			// ntrip settings.
			GpsConfigManager.getInstance().getConfig().config.ntrip = config;
			finish();
			break;
		case R.id.button_Cannel:
			finish();
			break;
		// 获得手机网络挂载点按钮
		case R.id.btn_GetMountPoint:
			// ApnInfo(2) carries the caster request in the same layout as clientInfo: IP and port
			// in a CentroidAccumulator, user and password in a DualSlot, and the mount point in
			// first.
			ApnInfo apnInfo = new ApnInfo(2);
			((CentroidAccumulator) apnInfo.second).sum = readText(R.id.edittext_IP);
			((CentroidAccumulator) apnInfo.second).count = UnitUtils.parseInt(readText(R.id.edittext_Port));
			((DualSlot) apnInfo.third).first = readText(R.id.edittext_User);
			((DualSlot) apnInfo.third).second = readText(R.id.edittext_Password);
			apnInfo.first = readText(R.id.edittext_MountPoint);
			// Resetting to 0 and removing any pending run first keeps a single countdown chain per
			// click; the first tick comes one second later.
			countdown = 0;
			handler.removeCallbacks(countdownTask);
			handler.postDelayed(countdownTask, 1000);

			// 使用手机网络
			if (isToggleChecked(R.id.CheckBox_RoverUsePhoneNetwork))
			{
				// Phone network: NtripClient connects from this device to the typed server and
				// port in NTRIP mode.
				CentroidAccumulator server = (CentroidAccumulator) apnInfo.second;
				NtripClient.getInstance().setServer(CorsConnectMode.CORS_CONNECT_MODE_NTRIP, (String) server.sum, server.count);
				NtripClient.getInstance().connect();

			} else {
				// 否则使用外接设备的网络
				ApnInfo apnInfo2 = new ApnInfo(3);
				// External network: ApnInfo(3) carries the APN name, user and password, and
				// DeviceHandler turns both infos into commands for the current model and
				// connection type. A null list leaves the command queue as it was, but
				// GPSCommandSendActivity still launches.
				apnInfo2.first = readText(R.id.edittext_APN_Name);
				apnInfo2.second = readText(R.id.edittext_APN_User);
				apnInfo2.third = readText(R.id.edittext_APN_Password);

				GpsDeviceType model = GpsConfig.getInstance().getDeviceModel();
				ConnectionType type = GpsConfig.getInstance().getConnectionType();
				ArrayList<Command> commands = DeviceHandler.getInstance().buildRangeRequest(model, type, apnInfo, apnInfo2);
				if (commands != null) {
					CommandSendManager.getInstance().setCommandList(commands);
				}
				GPSCommandSendActivity.launchAfterGeoidWait(this);
			}

			break;
		// 选择挂载点按钮
		case R.id.btn_select_MountPoint:
			// A null or empty list only shows a toast; no dialog opens.
			if (mountPoints == null || mountPoints.length == 0) {
				showToastResource(R.string.toast_not_mount_point, Gravity.CENTER, false);
				break;
			}
			// -1 preselects no item; the chosen item goes to SouthNetworkMountPointListener.
			AlertDialog alertit = new android.app.AlertDialog.Builder(this).setSingleChoiceItems(mountPoints, -1, new SouthNetworkMountPointListener(this)).create();
			alertit.setCanceledOnTouchOutside(true);
			alertit.getWindow().setGravity(Gravity.CENTER);
			Display display = this.getWindowManager().getDefaultDisplay();
			alertit.show();
			// Set after show() so the dialog fills the display's full width and height.
			alertit.getWindow().setLayout(display.getWidth(), display.getHeight());// 设置窗体大小

			break;
		// APN管理
		case R.id.image_button_operator_manage:
			Intent apnIntent = new Intent(this, OperatorManageActivity.class);
			startActivity(apnIntent);
			break;
		// 服务器IP维护
		case R.id.image_button_ip_manage:
			Intent ntripIntent = new Intent(this, ServerIPManageActivity.class);
			// "NTRIP" is the same server-list key that the CorsStore lookups in this class
			// use.
			ntripIntent.putExtra("ELEMENTTYPE", "NTRIP");
			startActivity(ntripIntent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first and unregistered in onDestroy, so FlagEvent results reach this screen
		// for its whole lifetime.
		EventBus.getDefault().register(this);
		setContentView(R.layout.south_network_set);
		Button okButton = (Button) findViewById(R.id.button_ok);
		if (okButton != null) {
			okButton.setOnClickListener(this);
		}
		Button cancelButton = (Button) findViewById(R.id.button_Cannel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}
		Button getMountpointButton = (Button) findViewById(R.id.btn_GetMountPoint);
		if (getMountpointButton != null) {
			getMountpointButton.setOnClickListener(this);
		}
		// 挂载点选择按钮
		ImageView selectMountpointButton = (ImageView) findViewById(R.id.btn_select_MountPoint);
		if (selectMountpointButton != null) {
			selectMountpointButton.setOnClickListener(this);
		}
		View operatorManage = findViewById(R.id.image_button_operator_manage);
		operatorManage.setOnClickListener(this);

		View ipManage = findViewById(R.id.image_button_ip_manage);
		ipManage.setOnClickListener(this);

		// Runs before ipEdit and portEdit are assigned; it only fills the list, and
		// showNtripServer, which uses those fields, runs later.
		loadNtripSpinner();
		ipEdit = (EditText) findViewById(R.id.edittext_IP);
		portEdit = (EditText) findViewById(R.id.edittext_Port);
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.CheckBox_RoverUsePhoneNetwork);
		toggleButton.setOnCheckedChangeListener(this);
		setTextOrButtonText(R.id.btn_GetMountPoint, getString((toggleButton.isChecked()) ? R.string.string_get_mountpoint : R.string.button_get_mount_point));

		// Edits go to a fresh copy made with copyFrom, so leaving without button_ok keeps the
		// global settings unchanged.
		ConnectionSettings ntripSettings = GpsConfigManager.getInstance().getConfig().config.ntrip;
		ConnectionSettings localNtripConfig = new ConnectionSettings();
		localNtripConfig.copyFrom(ntripSettings);
		config = localNtripConfig;
		if (GpsConfig.getInstance().getDeviceModel().forcesNtrip()) {
			config.type = CorrectionProtocol.NTRIP_3;
		} else {
			// 外部NTRIP,TCP网络可以切换
			if (GpsConfig.getInstance().getDeviceModel().usesCustomNetwork()) {

				// Custom-network models hide LinearLayout3, enable all three protocol radio
				// buttons and relabel the custom one.
				setViewVisibility(R.id.LinearLayout3, View.GONE);
				setViewEnabledIfFound(R.id.radioButton_Custom, true);
				setViewEnabledIfFound(R.id.radioButton_Ntrip, true);
				setViewEnabledIfFound(R.id.radioButton_Tcp, true);
				setTextOrButtonText(R.id.radioButton_Custom, "PartnerNet");
			}
		}

		// Loads the saved source table, so mount points fetched earlier can be chosen without a
		// new request.
		SourceTableManager.getInstance().load();
		mountPoints = SourceTableManager.getInstance().getSourceNames();
		// Custom_4 checks Custom, PPP_2 checks Tcp, and every other type, NTRIP_3 included, checks
		// Ntrip.
		if (config.type == CorrectionProtocol.Custom_4)// 使用自定义协议
		{
			setRadioButtonChecked(R.id.radioButton_Custom, true);
		} else {
			if (config.type == CorrectionProtocol.PPP_2) {
				setRadioButtonChecked(R.id.radioButton_Tcp, true);
			} else {
				setRadioButtonChecked(R.id.radioButton_Ntrip, true);

			}

		}
		// Must follow the assignment of config, because it fills the APN fields from
		// config.userInfo.
		loadOperatorSpinner();
		CentroidAccumulator ntripServer = (CentroidAccumulator) config.clientInfo.second;
		// The stored IP and port are matched against the CORS list to pick the spinner entry.
		showNtripServer((String) ntripServer.sum, ntripServer.count);
		setTextOrButtonText(R.id.edittext_User, (String) ((DualSlot) config.clientInfo.third).first);
		setTextOrButtonText(R.id.edittext_Password, (String) ((DualSlot) config.clientInfo.third).second);
		setTextOrButtonText(R.id.edittext_MountPoint, (String) config.clientInfo.first);
	}

	/**
	 * Called by onCreate and onRestart; clearItems runs first so repeated calls do not duplicate
	 * entries.
	 */
	private void loadNtripSpinner() {
		nameSpinner = (GeoDropDownSpinner) findViewById(R.id.geo_spinner_name);
		if (nameSpinner != null) {
			nameSpinner.clearItems();
			ArrayList<CorsStore.CorsNode> ntripServers = CorsStore.getInstance().getServers("NTRIP");

			// The loop has no increment of its own; the index advances only through the value
			// addSpinnerEntry returns.
			for (int index = 0; index < ntripServers.size();) {
				CorsStore.CorsNode server = ntripServers.get(index);
				String displayText = StringFormat.format("%s: %s", server.countryCode, server.name);
				index = SpinnerItemHelper.addSpinnerEntry(index, nameSpinner, displayText, index, 1);
			}

			String customText = this.getString(R.string.activity_rover_network_set_cors_custom);
			// The custom entry always comes last, after all stored servers.
			nameSpinner.addItemWithCode(customText, "custom");
			nameSpinner.setListener(this);
		}
	}

	private void loadOperatorSpinner() {
		operatorSpinner = (GeoDropDownSpinner) findViewById(R.id.activity_south_network_set_geo_spinner_operator);
		if (operatorSpinner != null) {
			operatorSpinner.clearItems();

			ArrayList<OperatorStore.ApnEntry> operators = OperatorStore.getInstance().getEntries();
			for (int index = 0; index < operators.size();) {
				OperatorStore.ApnEntry entry = operators.get(index);
				String displayText = StringFormat.format("%s: %s", entry.region, entry.operatorName);
				index = SpinnerItemHelper.addSpinnerEntry(index, operatorSpinner, displayText, index, 1);
			}

			String customText = this.getString(R.string.activity_rover_network_set_cors_custom);
			operatorSpinner.addItemWithCode(customText, "custom");
			operatorSpinner.setListener(this);
		}
		// Shows the saved APN values, then looks for an identical stored operator. A match at
		// index 2 selects code "2" and locks the fields, while -1 selects custom and unlocks them.
		ApnInfo apnInfo = config.userInfo;
		String apnName = (String) apnInfo.first;
		String apnUser = (String) apnInfo.second;
		String apnPassword = (String) apnInfo.third;
		setTextOrButtonText(R.id.edittext_APN_Name, apnName);
		setTextOrButtonText(R.id.edittext_APN_User, apnUser);
		setTextOrButtonText(R.id.edittext_APN_Password, apnPassword);

		OperatorStore apnData = OperatorStore.getInstance();
		int operatorIndex = apnData.indexOfEntry(apnName, apnUser, apnPassword);
		if (operatorIndex != -1) {
			operatorSpinner.selectByCode(String.valueOf(operatorIndex));
			setApnFieldsEnabled(false);
		} else {
			operatorSpinner.selectByCode("custom");
			setApnFieldsEnabled(true);
		}
	}

	/**
	 * Both focus flags are toggled, so a locked field cannot be focused by key or by touch; code
	 * can still set its text.
	 */
	private void setApnFieldsEnabled(boolean enabled) {
		setViewFocusable(R.id.edittext_APN_Name, enabled);
		setViewFocusableInTouchMode(R.id.edittext_APN_Name, enabled);

		setViewFocusable(R.id.edittext_APN_User, enabled);
		setViewFocusableInTouchMode(R.id.edittext_APN_User, enabled);

		setViewFocusable(R.id.edittext_APN_Password, enabled);
		setViewFocusableInTouchMode(R.id.edittext_APN_Password, enabled);
	}

	private void showNtripServer(String ipAddress, int port) {
		ipEdit.setText(ipAddress);
		portEdit.setText(String.valueOf(port));

		// Same lookup as the operator list: a stored server with exactly this IP and port selects
		// its index code and locks the fields, and otherwise custom unlocks them.
		int foundIndex = CorsStore.getInstance().findServerIndex("NTRIP", ipAddress, port);

		if (foundIndex != -1) {
			if (nameSpinner != null) {
				nameSpinner.selectByCode(String.valueOf(foundIndex));
			}
			setServerFieldsEditable(false);
		} else {
			if (nameSpinner != null)
				nameSpinner.selectByCode("custom");
			setServerFieldsEditable(true);
		}
	}

	private void setServerFieldsEditable(boolean editable) {
		ipEdit.setFocusable(editable);
		ipEdit.setFocusableInTouchMode(editable);
		portEdit.setFocusable(editable);
		portEdit.setFocusableInTouchMode(editable);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the countdown cannot post a timeout after the screen is gone.
		handler.removeCallbacks(countdownTask);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 获得挂载点成功失败接收
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final FlagEvent event) {
		// A true value means the source table arrived; it is saved and mountPoints is refreshed
		// from it.
		if (event == null) {
			return;
		}
		if (event.getValue()) {
			SourceTableManager.getInstance().save();
			showToastResource(R.string.toast_get_mount_point_list_succeeded, Gravity.CENTER, false);
			mountPoints = SourceTableManager.getInstance().getSourceNames();
		} else {
			showToastResource(R.string.toast_mountpoint_get_failed, Gravity.CENTER, false);
		}
		// 61 is past the timeout, so the next tick increments to 62 and returns without reposting,
		// and no false result follows a real one.
		countdown = 61;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusEvent(SouthNetworkSetActivity.BusEvent event) {
	}

	int countdown = 0;
	/**
	 * Main-looper handler: countdownTask runs on the UI thread, like the MAIN-mode subscribers, so
	 * both share countdown without locking.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Example: a click sets 0, and ticks 1 to 59 each repost one second later. Tick 60 posts
	 * FlagEvent(false), which onEventMainThread reports as a failure, and stops.
	 */
	private final Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			countdown++;
			if (countdown > 60) {
				// 已收到结果，停止计时
				return;
			}
			if (countdown == 60) {
				EventPoster.postFlagEvent(false);
				return;
			} else {
				// loop
				handler.postDelayed(this, 1000);
			}
		}

	};

	public static class BusEvent {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		loadNtripSpinner();
		// Rebuilds both lists from their stores, then reselects the server from the current IP and
		// port text, which keeps typed edits. The APN fields are instead reset from
		// config.userInfo.
		showNtripServer(ipEdit.getText().toString(), EditTextParser.parseIntText(portEdit));
		loadOperatorSpinner();
	}

}
