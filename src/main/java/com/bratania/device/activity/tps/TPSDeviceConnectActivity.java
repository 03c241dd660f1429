/*
 * Lets the user pick a total-station model and connection type, then search for Bluetooth devices
 * or choose a serial port, and connect or disconnect through the shared BluetoothController
 * singleton. Choosing a model in the type spinner rebuilds the connection-mode radio group.
 * Checking a mode switches the controller mode, stores it in TpsConfig and rebuilds the
 * communication panel: a device list for Bluetooth, port and baud spinners for COM. Models whose
 * isR20() is false search with classic discovery through a broadcast receiver; the others use an
 * LE scan tracked by leScanCallback, and the search button toggles either one on and off. Connect
 * writes the chosen device or port into TpsConfig, saves it and starts measuring; a Toggle event
 * on the main thread then closes the screen on success or shows a failure toast, while a 500 ms
 * ticker shows the connection duration during resume.
 */
package com.bratania.device.activity.tps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.base.GeoEventBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.base.widget.RadioButtonController;
import com.bratania.cube.config.GpsMode;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;

import app.activity.License;
import app.devices.DeviceListAdapter;
import app.devices3.ActiveDevices;
import app.instrument.InstrumentModel;
import app.io.DisconnectReason;
import app.model.Toggle;
import app.store.BluetoothController;
import app.store.ConnectionType;
import app.util2.PermissionUtils;
import ble.Device2;
import ble.FixedDevice;
import text.StringFormat;
import util.NumberParser;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TPSDeviceConnectActivity extends GeoEventBaseActivity implements AdapterView.OnItemClickListener, GeoDropDownSpinner.SimpleSelectionListener, CompoundButton.OnCheckedChangeListener, LongOpDialog.CancelListener {

	@BindView(R.id.button_set)
	Button    btnSet;
	@BindView(R.id.button_connect)
	Button    btnConnect;
	@BindView(R.id.btn_debug)
	Button    btnDebug;
	@BindView(R.id.button_exit)
	Button    btnExit;

	/**
	 * Communication panel currently shown, replaced on every refreshCommunicationPanel call; it
	 * stays null until the first refresh, so updateConnectionState checks it before use.
	 */
	private LinearLayout  infoPanel        = null;
	/**
	 * Created only in the Bluetooth branch of refreshCommunicationPanel over deviceList; a
	 * selected position of -1 means no row is chosen.
	 */
	DeviceListAdapter     deviceAdapter    = null;
	/**
	 * Non-null while a classic-discovery receiver is registered; onDestroy unregisters it if it is
	 * still set.
	 */
	private BroadcastReceiver discoveryReceiver = null;
	/**
	 * Backing list for deviceAdapter; it is cleared and reseeded whenever a search starts or the
	 * panel is rebuilt.
	 */
	final ArrayList<Device2> deviceList       = new ArrayList<>();

	private TextView      titleView        = null;  // 蓝牙搜索title
	private LongOpDialog  progressDialog   = null;   // 等待对话框

	/**
	 * Bound to the main looper so durationTicker runs on the UI thread and may touch views.
	 */
	private final Handler 	mainHandler      = new Handler(Looper.getMainLooper());
	/**
	 * Recreated in each onResume and removed in onPause, so the ticker only runs while the screen
	 * is in front.
	 */
	private Runnable 		durationTicker   = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Marked active before super.onCreate and cleared in onDestroy, so the flag brackets the
		// activity's whole lifetime.
		ActiveDevices.setActive(ActiveDevices.DeviceType.TPSDeviceConnectActivity, true);

		// set layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tps_communication_set);

		// bind views
		ButterKnife.bind(this, getWindow().getDecorView());

		// hide connection duration view
		setViewVisibility(R.id.llconnectionduration, View.GONE);

		// create progressDialog
		progressDialog = new LongOpDialog(this);
		// Cancelling the connecting dialog reaches onCancel2, which stops measuring and leaves
		// demo mode.
		progressDialog.setCancelListener(this);

		// set button listeners
		btnSet.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		btnDebug.setOnClickListener(this);
		btnExit.setOnClickListener(this);

		// device type
		GeoDropDownSpinner spinner = findViewById(R.id.activity_device_connect_spinner_type);
		// Selections reach onItemSelected2, which rebuilds the connection-mode radio buttons for
		// the chosen model.
		spinner.setListener(this);
		spinner.clearItems();
		spinner.addItemWithCode(getString(R.string.tsmodel_stonexr15), InstrumentModel.BrataniaR15.getTdtName());
		// The R20 entry is offered only when the license reports version 5 or higher.
		if(License.isVersionAtLeast(5))
			spinner.addItemWithCode(getString(R.string.tsmodel_stonexr20), InstrumentModel.BrataniaR20.getTdtName());
		spinner.addItemWithCode(getString(R.string.tsmodel_stonexr25), InstrumentModel.BrataniaR25.getTdtName());
		spinner.addItemWithCode(getString(R.string.tsmodel_stonexr80), InstrumentModel.BrataniaR80.getTdtName());
		// Restores the model last stored in TpsConfig.
		spinner.selectByCode(TpsConfig.getInstance().getInstrumentModel().getTdtName());

		// Runs before any panel exists, so titleView and infoPanel are still null and only the
		// buttons, mode group and type spinner are updated here.
		updateConnectionState(BluetoothController.getInstance().isConnected());
	}

	@Override
	protected void onDestroy() {
		ActiveDevices.setActive(ActiveDevices.DeviceType.TPSDeviceConnectActivity, false);

		// unregisterReceiver throws if the receiver is not registered; the exception is caught so
		// super.onDestroy still runs.
		if(discoveryReceiver != null) try {
			unregisterReceiver(discoveryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/*=============================== BT Classic =======================*/

	// Whether location permission is obtained
	private boolean checkLocationPermission()
	{
		GeoDropDownSpinner spinner = findViewById(R.id.activity_device_connect_spinner_type);
		// Only the Bluetooth connection type on API 23 or later needs fine location; COM and demo
		// always pass. When the permission is missing it is requested with code 1, whose grant
		// starts a classic scan in onRequestPermissionsResult, and false is returned meanwhile.
		final String code = TpsConfig.getInstance().getConnectionType().getTag();
		if(code.equals(ConnectionType.BLUETOOTH.getTag()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, 1);
			return false;
		}
		return true;
	}

	/**
	 * Synchronized on the activity, the same monitor the LE start, stop and finish blocks use.
	 */
	private synchronized void startClassicScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) return;

		// Drops any earlier receiver so only one receiver feeds deviceList at a time.
		if (discoveryReceiver != null)
			unregisterReceiver(discoveryReceiver);
		discoveryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Device2 device = new FixedDevice(dev.getName(), dev.getAddress());

					boolean exists = false;
					// Devices are matched by address, ignoring case: if a device at index 3 is
					// reported again, index 3 is overwritten with the new name, so list order and
					// the current selection index stay stable.
					for (int i = (deviceList.size() - 1); i >= 0; i--) {
						if (device.getAddress().equalsIgnoreCase(deviceList.get(i).getAddress())) {
							deviceList.set(i, device);
							exists = true;
							break;
						}
					}
					if(!exists) deviceList.add(device);
					deviceAdapter.notifyDataSetChanged();
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					// discovery finished, stop scan
					stopClassicScan();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Only ACTION_FOUND and ACTION_DISCOVERY_FINISHED are acted on; the other registered
		// actions pass through onReceive without effect.
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(discoveryReceiver, filter);
		// startDiscovery returns at once; results arrive later through the receiver above.
		adapter.startDiscovery();
		btnSet.setText(getString(R.string.button_stop));

		setViewVisibility(R.id.LinearLayout_search, View.VISIBLE);
		setDeviceTypeEnabled(false);
		setModeGroupEnabled(false);

		// Connect stays disabled during the scan and is re-enabled by stopClassicScan.
		btnConnect.setEnabled(false);
	}

	private void setModeGroupEnabled(boolean enable) {
		RadioGroup modeTab = findViewById(R.id.activity_device_connect_geo_radiogroup_mode);
		modeTab.setEnabled(enable);
	}

	private void setDeviceTypeEnabled(boolean enable) {
		GeoDropDownSpinner spinner = findViewById(R.id.activity_device_connect_spinner_type);
		spinner.setEnabled(enable);
	}

	private synchronized void stopClassicScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) return;

		// cancelDiscovery is called only when a discovery is running.
		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		btnSet.setText(getString(R.string.button_search));
		setViewVisibility(R.id.LinearLayout_search, View.GONE);

		// While connected, the mode, type and connect controls keep the disabled state
		// updateConnectionState gave them; returning here also leaves the receiver registered
		// until a later stop or onDestroy.
		if (BluetoothController.getInstance().isConnected())
			return;

		setModeGroupEnabled(true);
		setDeviceTypeEnabled(true);

		btnConnect.setEnabled(true);

		if (discoveryReceiver != null) {
			unregisterReceiver(discoveryReceiver);
			discoveryReceiver = null;
		}
	}

	/*=============================== Bluetooth LE =======================*/
	private BluetoothAdapter.LeScanCallback leScanCallback = null;

	/**
	 * Locks search, mode and type selection and the device list while connected, and enables the
	 * debug button only then; the connect button doubles as disconnect.
	 */
	private void updateConnectionState(boolean connected) {
		btnSet.setEnabled(!connected);
		btnDebug.setEnabled(connected);

		setModeGroupEnabled(!connected);
		if(connected)
			btnConnect.setText(getString(R.string.button_disconnect));
		else
			btnConnect.setText(getString(R.string.button_connect));

		setDeviceTypeEnabled(!connected);

		// The device list exists only while the Bluetooth panel is shown, hence the lookup that
		// tolerates a missing view.
		setViewEnabledIfFound(R.id.btdevicelist, !connected);

		if(titleView!=null)
		{
			if(connected)
				titleView.setText(R.string.textview_connect_device_current_bluetooth);
			else
				titleView.setText(R.string.textview_bluetooth_device_list_search);
		}

		// These spinners exist only in the COM panel; in the Bluetooth panel both lookups return
		// null and are skipped.
		if(infoPanel!=null)
		{
			GeoDropDownSpinner spinner;
			GeoEditDropdownSpinner spinnerBaudRate;

			spinner = infoPanel.findViewById(R.id.layout_com_info_spinner_name);
			spinnerBaudRate = infoPanel.findViewById(R.id.layout_com_info_spinner_baud);
			if(spinner!=null) spinner.setEnabled(!connected);
			if(spinnerBaudRate!=null) spinnerBaudRate.setEnabled(!connected);
		}
	}

	private void OnButtonSearch() {
		if(BluetoothAdapter.getDefaultAdapter() == null)
			return;

		// check Build version and location permissions
		if(!checkLocationPermission())
		{
			showToastText(getString(R.string.toast_location_permission_check), false);
			return;
		}

		// Check permissions and whether the bluetooth function is turned on
		if (PermissionUtils.checkBluetoothPermissions(this, true, 3) != 2)
			return;
		// enable() may throw on newer platforms, so it is wrapped; it also starts asynchronously,
		// which is why the adapter is checked again below and a toast is shown if it is still off.
		try {
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
				BluetoothAdapter.getDefaultAdapter().enable();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			showToastResource(R.string.err_bluetoothnotenabled, 0, false);
			return;
		}

		// device type
		GeoDropDownSpinner spinner = findViewById(R.id.activity_device_connect_spinner_type);
		// The model chosen in the spinner, not the saved config, decides between classic discovery
		// and an LE scan.
		final InstrumentModel instrumentModel = InstrumentModel.fromName(spinner.getSelectedCode());

		if (!instrumentModel.isR20()) {  // BT Classic
			// For classic models the button toggles: stop when discovery is running, otherwise
			// start a new search.
			if(BluetoothAdapter.getDefaultAdapter().isDiscovering())
				stopClassicScan();
			else
				startDeviceSearch();
		} else {  // BLE
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// leScanCallback doubles as the LE scanning flag: null means idle, so the button
				// starts a scan, and non-null means scanning, so it stops one.
				if (leScanCallback == null) {  // start
					synchronized (TPSDeviceConnectActivity.this) {
						if (!checkBluetoothLeSupported(false))
							return;

						// Clears earlier results and selection so a stale index cannot point into
						// the new list.
						deviceList.clear();
						deviceAdapter.setSelectedPosition(-1);
						leScanCallback = new LeScanResultHandler(TPSDeviceConnectActivity.this);
						BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback);
						setDeviceTypeEnabled(false);
						setModeGroupEnabled(false);
						btnConnect.setEnabled(false);

						setViewVisibility(R.id.LinearLayout_search, View.VISIBLE);
						btnSet.setText(getString(R.string.button_stop));
					}
				} else {  // stop
					synchronized (TPSDeviceConnectActivity.this) {
						if (!checkBluetoothLeSupported(false))
							return;

						// stopLeScan needs the same callback instance passed to startLeScan, which
						// is why it is kept in the field until here.
						BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
						leScanCallback = null;
						setDeviceTypeEnabled(true);
						setModeGroupEnabled(true);
						btnConnect.setEnabled(true);

						setViewVisibility(R.id.LinearLayout_search, View.GONE);
						btnSet.setText(getString(R.string.button_search));
					}
				}
			} else {
				showToastResource(R.string.err_btlenosupported, 0, false);
			}

		}
	}

	private synchronized void startDeviceSearch() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter == null)
			return;

		if (!adapter.isEnabled()) {
			// if bluetooth is not enabled, an attempt is made to turn on bluetooth
			try {
				// If the adapter comes up within the one-second sleep, the method calls itself
				// once to start the search; the outer call then falls through to the isDiscovering
				// check below.
				adapter.enable();
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			} catch (Exception e) {
				e.printStackTrace();
			}

			// restart search once bluetooth is on
			if (adapter.isEnabled())
				startDeviceSearch();
		}

		// If bluetooth is scanning, you need to determine whether you need to jump out at this time
		if (adapter.isDiscovering())
			return;

		// A fresh search empties the list and clears the selection before results arrive.
		deviceList.clear();
		deviceAdapter.setSelectedPosition(-1);
		titleView.setText(R.string.textview_bluetooth_device_list_search);

		// On API 23 or later without fine location, the scan starts only after the user grants
		// request code 1 in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
					== PackageManager.PERMISSION_GRANTED) {
				startClassicScan();
			} else {
				ActivityCompat.requestPermissions(this, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, 1);
			}
		} else {
			startClassicScan();
		}
	}

	/*=============================== Panel =======================*/

	private void refreshCommunicationPanel() {
		// Rebuilds the panel for the controller's current mode and replaces whatever Cors_Layout1
		// held before.
		setViewVisibility(R.id.LinearLayout_search, View.GONE);

		LinearLayout panel = findViewById(R.id.Cors_Layout1);
		switch (BluetoothController.getInstance().getCurrentMode()) {
		case BLUETOOTH:
			infoPanel = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bluetooth_layout, null).findViewById(R.id.bt_dev_search_panel);

			// Stops any classic discovery so the receiver is not adding to the list while it is
			// reseeded.
			stopClassicScan();

			titleView = infoPanel.findViewById(R.id.text_title);
			titleView.setText(R.string.textview_bluetooth_device_list_search);

			BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
			if (bta != null) {
				final String btName = TpsConfig.getInstance().getBluetoothName();
				final String btAddr = TpsConfig.getInstance().getBluetoothAddress();
				final GeoDropDownSpinner spinner = findViewById(R.id.activity_device_connect_spinner_type);
				final InstrumentModel model = InstrumentModel.fromName(spinner.getSelectedCode());

				// The saved device, when an address is stored, goes first and is preselected at
				// index 0; for classic models bonded devices follow, skipping the saved address.
				// Example: saved AA and bonded AA and BB give [AA, BB] with AA selected; LE models
				// list only the saved device.
				deviceList.clear();
				int selectedPos = -1;
				if(!model.isR20()) {
					if(!btAddr.isEmpty()) {
						deviceList.add(new FixedDevice(btName, btAddr));
						selectedPos = 0;
					}

					Set<BluetoothDevice> bondedDeviceList = bta.getBondedDevices();
					for (BluetoothDevice dev : bondedDeviceList) {
						Device2 device = new FixedDevice(dev.getName(), dev.getAddress());
						if(btAddr.equalsIgnoreCase(device.getAddress()))
							continue;

						deviceList.add(device);
					}

					deviceAdapter = new DeviceListAdapter(this, deviceList, R.layout.doublelistitem_centeredvalues, new int[] {
							R.id.l_text,
							R.id.r_text
					});
				} else {
					if(!btAddr.isEmpty()) {
						deviceList.add(new FixedDevice(btName, btAddr));
						selectedPos = 0;
					}
					deviceAdapter = new DeviceListAdapter(this, deviceList, R.layout.doublelistitem_centeredvalues, new int[] {
							R.id.l_text,
							R.id.r_text
					});
				}
				deviceAdapter.setSelectedPosition(selectedPos);

				ListView list = infoPanel.findViewById(R.id.btdevicelist);
				list.setAdapter(deviceAdapter);
				list.setOnItemClickListener(this);
			}

			// The new panel replaces the old one, and the search button is shown only for the
			// Bluetooth layout.
			panel.removeAllViews();
			panel.addView(infoPanel);
			btnSet.setVisibility(View.VISIBLE);
			break;

		case COM:
			LinearLayout panelView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_com_info, null).findViewById(R.id.layout_com_info_layout);
			infoPanel = panelView;

			GeoDropDownSpinner spinner = infoPanel.findViewById(R.id.layout_com_info_spinner_name);

			spinner.addItemWithCode("ttyHSL0", "ttyHSL0");
			spinner.addItemWithCode("ttyHSL1", "ttyHSL1");
			spinner.addItemWithCode("ttyHSL2", "ttyHSL2");
			spinner.addItemWithCode("ttyHSL3", "ttyHSL3");
			spinner.addItemWithCode("ttyHSL4", "ttyHSL4");
			spinner.addItemWithCode("ttyHSL5", "ttyHSL5");
			spinner.addItemWithCode("ttyHSL6", "ttyHSL6");
			spinner.addItemWithCode("ttyHSL7", "ttyHSL7");
			spinner.addItemWithCode("ttyHSL8", "ttyHSL8");
			spinner.addItemWithCode("ttyHSL9", "ttyHSL9");

			// A saved port name not among these entries yields an empty code, so the first port,
			// ttyHSL0, is selected instead.
			String portCode = spinner.getCodeByName(TpsConfig.getInstance().getComName());
			if(portCode.isEmpty())
				portCode = spinner.getCodeAt(0);
			spinner.selectByCode(portCode);

			GeoEditDropdownSpinner spinnerBaudRate = infoPanel.findViewById(R.id.layout_com_info_spinner_baud);
			// The baud spinner is editable; onClick reads its typed text, so a value outside this
			// list can still be used.
			spinnerBaudRate.addItem("9600", 9600);
			spinnerBaudRate.addItem("19200", 19200);
			spinnerBaudRate.addItem("38400", 38400);
			spinnerBaudRate.addItem("57600", 57600);
			spinnerBaudRate.addItem("115200", 115200);
			spinnerBaudRate.selectValue(TpsConfig.getInstance().getComBaud());

			// Port and baud stay locked while a connection is active, matching
			// updateConnectionState.
			spinner.setEnabled(!BluetoothController.getInstance().isConnected());
			spinnerBaudRate.setEnabled(!BluetoothController.getInstance().isConnected());

			panel.removeAllViews();
			panel.addView(panelView);
			btnSet.setVisibility(View.GONE);
			break;

		// Any other mode, such as demo, shows no panel and hides the search button.
		default:
			panel.removeAllViews();
			btnSet.setVisibility(View.GONE);
			break;
		}
	}

	// 用来更新连接持续时间
	static void updateConnectionDuration(TPSDeviceConnectActivity activity) {
		try {
			// Shows the duration row only while the connection state equals 1 and hides it
			// otherwise.
			if(BluetoothController.getInstance().getConnectionState() == 1)
			{
				// Seconds become minutes with one decimal: 150 elapsed seconds give 2.5.
				final double totalMinute = BluetoothController.getInstance().getElapsedSeconds() / 60.0;
				final String minuteText = StringFormat.format("%.1f", totalMinute);

				activity.setViewVisibility(R.id.llconnectionduration, View.VISIBLE);
				activity.setTextOrButtonText(R.id.tvconnectionduration, StringFormat.format(activity.getString(R.string.connectiontime), minuteText));
			}
			else
			{
				activity.setViewVisibility(R.id.llconnectionduration, View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the connection-mode radio group whenever a model is selected, then stores that
	 * model in both TpsConfig and the controller.
	 */
	@Override
	public void onItemSelected2(View spinner, String title, String code) {
		RadioGroup modeTab = findViewById(R.id.activity_device_connect_geo_radiogroup_mode);
		modeTab.removeAllViews();
		RadioButtonController controller = new RadioButtonController(this, modeTab, this);
		setViewVisibility(R.id.Communication_mode_layout, View.VISIBLE);

		final InstrumentModel model = InstrumentModel.fromName(code);
		// Options depend on the model's ordinal: 3 through 7 offer Bluetooth and Demo, 8 offers
		// Bluetooth only, and any other ordinal gets no options.
		switch(model.ordinal()) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			controller.addOption(getString(R.string.device_connect_type_bluetooth), ConnectionType.BLUETOOTH.getTag());
			controller.addOption(getString(R.string.radiobutton_device_connect_type_demo), ConnectionType.DEMO.getTag());
			break;
		case 8:
			controller.addOption(getString(R.string.device_connect_type_bluetooth), ConnectionType.BLUETOOTH.getTag());
			break;
		default:
			break;
		}

		TpsConfig.getInstance().setInstrumentModel(model);
		BluetoothController.getInstance().setInstrumentModel(model);

		// Re-checks the saved connection type when the new model offers it, and otherwise lets the
		// controller choose an available button.
		if (!controller.selectByTag(TpsConfig.getInstance().getConnectionType().getTag())) {
			controller.checkAvailableButton();
		}
	}

	/*=============================== Callback =======================*/

	@Override
	public void finish() {
		// 若正在蓝牙搜索则先停止搜索
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Both kinds of scan are stopped before finishing; the LE stop runs under the activity
		// lock, like the LE start and stop in OnButtonSearch.
		if (adapter != null && adapter.isDiscovering())
			stopClassicScan();

		synchronized (TPSDeviceConnectActivity.this) {
			if (adapter != null && leScanCallback != null) {
				adapter.stopLeScan(leScanCallback);
				leScanCallback = null;
			}
		}

		super.finish();
	}

	@Override
	public void onCancel2() {
		// Abandoning a connection attempt is treated as a user disconnect and also leaves demo
		// mode.
		BluetoothController.getInstance().stopMeasuring(DisconnectReason.UserRequest);
		BluetoothController.getInstance().setDemoMode(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A radio switch also reports the old button being unchecked; only the newly checked
		// button is handled.
		if(!isChecked)
			return;

		GeoDropDownSpinner spinner = findViewById(R.id.activity_device_connect_spinner_type);
		InstrumentModel model = InstrumentModel.fromName(spinner.getSelectedCode());
		// Each radio button carries its ConnectionType tag string, as added in onItemSelected2.
		ConnectionType connectionType = ConnectionType.fromTag((String) buttonView.getTag());
		BluetoothController.getInstance().switchMode(model, connectionType);
		TpsConfig.getInstance().setConnectionType(connectionType);
		refreshCommunicationPanel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_set:
			// Search applies only to the two Bluetooth modes; other modes ignore the button.
			switch (BluetoothController.getInstance().getCurrentMode()) {
			case BLUETOOTH:
			case BLUETOOTH_LE:
				OnButtonSearch();
				break;

			default:
				break;
			}
			break;

		case R.id.button_connect:
			boolean searching;
			// A classic discovery or an active LE callback counts as searching; OnButtonSearch
			// then toggles that search off before connecting.
			synchronized (TPSDeviceConnectActivity.this) {
				searching = BluetoothAdapter.getDefaultAdapter().isDiscovering();
				if (!searching)
					searching = leScanCallback != null;
			}
			if (searching)
				OnButtonSearch();

			GeoDropDownSpinner deviceSpinner = findViewById(R.id.activity_device_connect_spinner_type);
			// Demo connection is allowed only with the R80 model; for any other model an existing
			// connection is stopped and a limit toast is shown.
			if(TpsConfig.getInstance().getConnectionType() == ConnectionType.DEMO &&
					InstrumentModel.fromName(deviceSpinner.getSelectedCode()) != InstrumentModel.BrataniaR80
				)
			{
				if(BluetoothController.getInstance().isConnected())
					BluetoothController.getInstance().stopMeasuring(DisconnectReason.Programmatic);

				showToastResource(R.string.tsdemomode_limit, 0, false);

				break;
			}

			// When already connected, the button disconnects instead of connecting.
			if(BluetoothController.getInstance().isConnected())
			{
				// DISCONNECT
				DisconnectReason reason = DisconnectReason.UserRequest;

				BluetoothController.getInstance().stopMeasuring(reason);
				BluetoothController.getInstance().setDemoMode(false);
				updateConnectionState(BluetoothController.getInstance().isConnected());

				break;
			}

			// Connecting requires deviceAdapter, which only the Bluetooth panel creates.
			if(null == deviceAdapter)
				break;

			// CONNECT
			TpsConfig tpsConfig = TpsConfig.getInstance();
			BluetoothController bluetoothController = BluetoothController.getInstance();

			if(tpsConfig.getConnectionType() == ConnectionType.BLUETOOTH)
			{
				int pos = deviceAdapter.getSelectedPosition();

				// Check whether permission is obtained
				if(!checkLocationPermission())
				{
					showToastText(getString(R.string.toast_location_permission_check), false);
					break;
				}

				// A selection of -1 or an index beyond the list stops here without connecting.
				if (pos < 0 || pos >= deviceList.size())
					break;

				if(!BluetoothAdapter.getDefaultAdapter().isEnabled())
					BluetoothAdapter.getDefaultAdapter().enable();

				progressDialog.showMessageRes(R.string.prompt_bluetooth_connecting);
				final Device2 device = deviceList.get(pos);
				bluetoothController.hasFeature(StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", device.getName(), device.getAddress()));
				tpsConfig.setBluetoothName(device.getName());
				tpsConfig.setBluetoothAddress(device.getAddress());
				// The stored Bluetooth mode follows the saved model: classic unless isR20() is
				// true, in which case low energy.
				if(!TpsConfig.getInstance().getInstrumentModel().isR20())
					tpsConfig.setBluetoothMode(GpsMode.Classic);
				else
					tpsConfig.setBluetoothMode(GpsMode.LowEnergy);
			}
			else if(TpsConfig.getInstance().getConnectionType() == ConnectionType.COM)
			{
				if(infoPanel != null) {
					GeoDropDownSpinner spinner = infoPanel.findViewById(R.id.layout_com_info_spinner_name);
					GeoEditDropdownSpinner spinnerBaudRate = infoPanel.findViewById(R.id.layout_com_info_spinner_baud);
					if (spinner != null && spinnerBaudRate != null) {
						String name = spinner.getSelectedText();
						// The baud is parsed from the typed text, with 115200 passed as the
						// fallback value.
						int baud = NumberParser.parseInt(spinnerBaudRate.getInputText(), 115200);
						bluetoothController.hasFeature(StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", name, baud));
						tpsConfig.setComName(name);
						tpsConfig.setComBaud(baud);
					}
				}
			}

			if(!checkLocationPermission())
			{
				showToastText(getString(R.string.toast_location_permission_check), false);  // location permission check
				break;
			}

			// Settings are saved before measuring starts; success or failure is reported later by
			// the Toggle event.
			tpsConfig.save();
			bluetoothController.startMeasuring();
			bluetoothController.setDemoMode(tpsConfig.getConnectionType() == ConnectionType.DEMO);
			updateConnectionState(bluetoothController.isConnected());
			break;

		case R.id.btn_debug:
			// The debug screen opens only while the connection state equals 1; otherwise a toast
			// explains it is not allowed.
			if(BluetoothController.getInstance().getConnectionState() == 1) {
				Intent intent = new Intent();
				intent.setClass(TPSDeviceConnectActivity.this, TPSDebugIODataActivity.class);
				startActivity(intent);
			}
			else
				showToastResourceAutoLength(R.string.toast_not_allowed_debug, Gravity.CENTER, false, false);
			break;

		case R.id.button_exit:
			finish();
			break;

		default:
			break;
		}
	}

	/*============================ Bluetooth ===========================*/

	protected boolean checkBluetoothLeSupported(boolean silent) {
		// LE needs API 18 or later and the system Bluetooth LE feature; silent suppresses the
		// toast on failure.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if (!silent)
				showToastResource(R.string.err_needandroidjellybeanmr2_atleast, 0, false);
			return false;
		}

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			if (!silent)
				showToastResource(R.string.err_bluetoothlenotsupported_ts, 0, false);
			return false;
		}

		return true;
	}

	@Override @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Toggle toggle) {
		// The dialog shown during connecting is dismissed either way; a successful connection
		// closes this screen.
		progressDialog.dismiss();

		if(toggle.getEnabled())
			finish();
		else
			showToastResource(R.string.toast_ts_connection_failed, Gravity.CENTER, false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		final BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
		// Taps are ignored while classic discovery runs. Tapping the selected row clears it: with
		// row 2 selected, tapping row 2 sets -1, while tapping row 4 selects 4.
		if(bta.isDiscovering())
			return;

		if (null == deviceAdapter)
			return;

		if (deviceAdapter.getSelectedPosition() == pos)
			deviceAdapter.setSelectedPosition(-1);
		else
			deviceAdapter.setSelectedPosition(pos);
	}

	@Override
	protected void onPause() {
		// Stops the duration ticker; onResume creates and posts a new one.
		mainHandler.removeCallbacks(durationTicker);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 1:
				{
					// Request code 1 carries the single fine-location permission; a grant starts
					// the classic scan directly, and a denial stops any scan and restores the
					// controls.
					boolean success = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
					if(success)
						startClassicScan();
					else {
						showToastResourceAutoLength(R.string.bluetooth_permission_failure, 0, true, false);
						synchronized (TPSDeviceConnectActivity.this) {
							stopClassicScan();
						}
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		// The runnable reposts itself every 500 ms until onPause removes it.
		durationTicker = new Runnable() {
			@Override
			public void run() {
				updateConnectionDuration(TPSDeviceConnectActivity.this);
				mainHandler.postDelayed(durationTicker, 500);
			}
		};
		mainHandler.postDelayed(durationTicker, 500);

		super.onResume();

		// The panel is rebuilt on every resume, so it always follows the controller's current
		// mode.
		refreshCommunicationPanel();
	}
}
