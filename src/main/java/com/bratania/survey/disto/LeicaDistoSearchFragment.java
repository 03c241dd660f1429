/*
 * Drives the screen for finding a Leica DISTO device, choosing it and connecting to or
 * disconnecting from it through the DistoManager2 singleton. Button clicks check permissions and
 * start or stop scanning. Manager callbacks (onDeviceFound, onDeviceStateChanged) feed results
 * back, and list and button refreshes are posted to the UI thread with runOnUiThread. Much shared
 * state ties these paths together: the devices list, selectedDevice, isSearching, pendingDevice,
 * the cancelledDevices map and the connection timer. Views must be bound in onCreateView before
 * updateViews runs, because it writes to the bound buttons. Once the chosen device reports
 * connected, the host activity is finished with RESULT_OK.
 */
package com.bratania.survey.disto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util2.PermissionUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.leica.sdk.Devices.Device;
import ch.leica.sdk.ErrorHandling.PermissionException;
import ch.leica.sdk.LeicaSdk;
import ch.leica.sdk.Types;
import ch.leica.sdk.Utilities.WifiHelper;

import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onCreateView registers the fragment on the manager as scan, connection and device-state
 * listener, so manager events come back here.
 */
public class LeicaDistoSearchFragment extends BaseDistoSearchFragment implements
        DistoManager2.DeviceScanListener,
        DistoManager2.ConnectionListener,
        DistoManager2.DeviceStateListener {

    public static final int DEFAULT_CODE = 0;

    @BindView(R.id.LinearLayout_search) LinearLayout mSearchIcon;
    @BindView(R.id.disto_list) ListView mDeviceList;
    @BindView(R.id.button_search) Button mBtnSearch;
    @BindView(R.id.button_connect) Button mBtnConnect;


    /**
     * The list the adapter shows. Search and onResume replace it with the manager's
     * getAvailableDevices list, and onDeviceFound appends to whichever list is current.
     */
    DeviceAdapter<Device> adapter;
    List<Device> devices;
    DistoManager2 manager;
    /**
     * Chooses the Search/Stop labels in updateViews and whether a Search click starts or stops a
     * scan.
     */
    boolean isSearching = false;
    Device selectedDevice;

    // Connection timeout timer ***************************************************************/
    Timer connectionTimer;
    /**
     * Scheduled only for BLE connects, and cancelled in cancelConnection and onStop.
     */
    TimerTask connectionTimeoutTask;

    /**
     * TRUE marks a device whose connect the user cancelled; when that device later reports
     * connected, onDeviceStateChanged disconnects it instead of finishing the activity.
     */
    Map<Device, Boolean> cancelledDevices = new HashMap<>();
    /**
     * The device whose connect() is in flight; cancelConnection disconnects it and clears it.
     */
    Device pendingDevice = null;

    // Connecting dialog
    AlertDialog connectingDialog = null;

    /**
     * Toggles scanning. Starting clears the selection, reloads the list from the manager, checks
     * adapter permissions, then asks the manager to scan.
     */
    @OnClick(R.id.button_search) void OnButtonSearchClicked() {

        boolean[] adapterOn;

        // The method returns early unless the helper returns 2; 10001 is the request code passed
        // to it.
        int avail = PermissionUtils.checkBluetoothPermissions(getActivity(), true, 10001);
        if(avail != 2) return;

        if (!isSearching) {

            Log.d("LeicaDistoSearchFragment", ".findAvailableDevices: called");
            isSearching = true;
            selectedDevice = null;
            // Seeds the list with devices the manager already holds, so earlier results stay
            // visible while a new scan runs.
            devices = manager.getAvailableDevices();
            updateDeviceList();

            try {
                Activity activity = LeicaDistoSearchFragment.this.getActivity();
                // verifyPermissions may request permissions and show a location prompt; any
                // exception counts as both adapters off.
                adapterOn = (activity == null) ? new boolean[]{false, false} : verifyPermissions(activity);
            } catch (Exception e) {
                e.printStackTrace();
                adapterOn = new boolean[]{false, false};
            }

            // A scan starts only when both wifi and BLE are usable. For example, {true, false}
            // leaves isSearching false, so updateViews shows Search again.
            if (adapterOn[0] && adapterOn[1]) {
                try {
                    manager.findAvailableDevices(getActivity().getApplicationContext());
                } catch (PermissionException e) {
                    isSearching = false;
                    Log.e("LeicaDistoSearchFragment", ".findAvailableDevices: missing permission: " + e.getMessage());
                }
            } else {
                isSearching = false;
            }

            // Update views
            updateViews();
        } else {
            stopSearching();
        }
    }
    /**
     * The Connect button also serves as Disconnect. The mode comes from its current label, which
     * updateViews sets to the disconnect text only when the selected device is connected.
     */
    @OnClick void OnClickOnButtonConnect() {
        String buttonText = mBtnConnect.getText().toString();
        boolean isDisconnectButton = buttonText.equalsIgnoreCase(getString(R.string.button_disconnect));

        if(selectedDevice == null) {
            Log.i(".OnClick", "device not found");
        }
        // Disconnect button
        else if(isDisconnectButton) {
            selectedDevice.disconnect();
            updateDeviceList();
            updateViews();
        } else {
            int avail = PermissionUtils.checkBluetoothPermissions(getActivity(), true, 10001);
            if(avail != 2) return;

            stopSearching();
            // Clears the manager's current device first; it is set to pendingDevice just before
            // connect() below.
            manager.setCurrentDevice(null);

            if (selectedDevice != null) {

                final Activity currentActivity = getActivity();

                boolean isDeviceConnected = selectedDevice.getConnectionState() == Device.ConnectionState.connected;

                if(!isDeviceConnected) {
                    // The dialog is built on the UI thread, and its Cancel button routes to
                    // cancelConnection. Because it is not cancelable, Back cannot dismiss it
                    // without cancelling.
                    currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                            builder.setMessage(R.string.distosetup_connectingtodev)
                                    .setTitle(R.string.distosetup_wait);

                            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    cancelConnection();
                                }
                            });

                            connectingDialog = builder.create();
                            connectingDialog.setCancelable(false);
                            connectingDialog.show();
                        }
                    });

                    // A hotspot device needs the phone joined to a wifi network whose name matches
                    // the device name, ignoring case. Otherwise the method shows a prompt and
                    // returns without connecting.
                    if(selectedDevice.getConnectionType().equals(Types.ConnectionType.wifiHotspot)) {
                        String wifiName = WifiHelper.getWifiName(currentActivity.getApplicationContext());
                        if(wifiName == null) {
                            Activity activity = getActivity();
                            activity.runOnUiThread(new WifiHotspotPrompt(this, activity));
                            return;
                        }
                        if(!wifiName.equalsIgnoreCase(selectedDevice.getDeviceName())) {
                            Activity activity = getActivity();
                            activity.runOnUiThread(new WifiHotspotPrompt(this, activity));
                            return;
                        }
                    }

                    // Only BLE connects get a 16000 ms timeout, scheduled on the timer created in
                    // onCreateView.
                    if(selectedDevice.getConnectionType() == Types.ConnectionType.ble) {
                        Log.d("LeicaDistoSearchFragment", "startConnectionTimeOutTimer: Connection timeout timer started at: " + System.currentTimeMillis());
                        FragmentActivity activity = getActivity();
                        connectionTimeoutTask = new ConnectionTimeoutTask(this, activity);
                        connectionTimer.schedule(connectionTimeoutTask,16000);
                    }
                }
                pendingDevice = selectedDevice;
                // Marks the device as not cancelled before connect(), so a TRUE left by an earlier
                // cancel does not drop this new connection.
                cancelledDevices.put(pendingDevice, Boolean.FALSE);
                manager.setCurrentDevice(pendingDevice);
                pendingDevice.connect();

                // Update views
                updateViews();
            }
        }
    }

    /**
     * Locks on the fragment, the same lock the UI-thread dialog dismissal in onDeviceStateChanged
     * takes. The device is flagged as cancelled before it is disconnected, so a connected callback
     * that arrives anyway is disconnected there.
     */
    @Override
    public void cancelConnection() {
        synchronized (this) {

            if(pendingDevice != null) {
                cancelledDevices.put(pendingDevice, Boolean.TRUE);
            }

            if(connectionTimeoutTask != null) {
                connectionTimeoutTask.cancel();
                // purge drops the cancelled task from the timer's queue.
                connectionTimer.purge();
            }

            if((connectingDialog != null) && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }

            if(pendingDevice != null) {
                pendingDevice.disconnect();
                pendingDevice = null;
            }

            updateViews();
        }
    }

    /**
     * Posted to the UI thread because manager callbacks may arrive on other threads; it does
     * nothing once the fragment has no activity. setItems hands the adapter the current devices
     * reference, so a list replaced elsewhere is picked up.
     */
    void updateDeviceList() {

        // Refresh the list on the UI thread
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setItems(devices);
                        adapter.notifyDataSetChanged();
                        mDeviceList.setAdapter(adapter);
                    }
                }
            });
        }
    }

    /**
     * Ignores a device whose ID matches a listed one ignoring case; for example, "ABC" and "abc"
     * count as the same device. The loop and the add share a lock on the list.
     */
    public void onDeviceFound(Device device) {
        // Add devices if not already there
        synchronized (devices) {
            for(int i = 0; i < devices.size(); i++) {
                if(devices.get(i).getDeviceID().equalsIgnoreCase(device.getDeviceID()) == true) {
                    return;
                }
            }
            devices.add(device);
        }
        updateDeviceList();
    }

    /**
     * On connected, the method dismisses the dialog, then either undoes a cancelled connect or
     * finishes the activity. On disconnected, it clears the manager's current device and redraws.
     * Other states are ignored.
     */
    public void onDeviceStateChanged(Device device, Device.ConnectionState state) {

        final Activity activity = getActivity();

        switch(state) {
           case connected:

               activity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       synchronized (LeicaDistoSearchFragment.this) {

                           if ((connectingDialog != null) && connectingDialog.isShowing()) {
                               connectingDialog.dismiss();
                           }
                       }

                   }
               });

               // Check if connecting was cancelled by user
               Boolean deviceConnectionCancelled = cancelledDevices.get(device);
               // A user-cancelled connect that succeeded anyway is disconnected here and its flag
               // removed, so the activity stays open.
               if((deviceConnectionCancelled != null) && (deviceConnectionCancelled == Boolean.TRUE)) {
                   device.disconnect();
                   cancelledDevices.remove(device);
                   updateDeviceList();
                   updateViews();
                   return;
               }

               Intent returnIntent = new Intent();
               // Copies the launching intent's extras into the result, so the caller gets its own
               // extras back.
               Bundle returnValue = activity.getIntent().getExtras();
               if (returnValue != null)
                   returnIntent.putExtras(returnValue);
               activity.setResult(Activity.RESULT_OK, returnIntent);
               activity.finish();
               break;
           case disconnected:
               manager.setCurrentDevice(null);
               updateDeviceList();
               updateViews();
               break;
           default:
               break;
        }
    }

    // Updates the views and icons
    final void updateViews(){

        // Connection state is read from selectedDevice only. There are three layouts: connected
        // shows only Disconnect; searching shows Stop and the search icon and hides Connect; idle
        // shows Search, with Connect shown only when the list is non-empty.
        boolean connected = selectedDevice != null && selectedDevice.getConnectionState() == Device.ConnectionState.connected;

        if(!connected)  {
            mBtnSearch.setVisibility(View.VISIBLE);
            if(!isSearching) {
                mBtnSearch.setText(R.string.button_search);
                // With zero devices there is nothing to connect, so the button is removed from the
                // layout.
                boolean btnConnectVisible = (devices.size() > 0);
                mBtnConnect.setVisibility(btnConnectVisible ? View.VISIBLE : View.GONE);
                mBtnConnect.setText(R.string.button_connect );
                mSearchIcon.setVisibility(View.INVISIBLE);
            } else {
                mBtnSearch.setText(R.string.button_stop);
                mBtnConnect.setVisibility(View.GONE);
                mBtnConnect.setText(R.string.button_connect );
                mSearchIcon.setVisibility(View.VISIBLE);
            }

            // Connect Button text is the same for all cases
            mBtnConnect.setText(R.string.button_connect );
        } else {
            mSearchIcon.setVisibility(View.INVISIBLE);
            mBtnSearch.setText(R.string.button_search);
            mBtnSearch.setVisibility(View.GONE);
            mBtnConnect.setText(R.string.button_disconnect);
            mBtnConnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on every row selection and connect, and from onStop and onDestroy. It uses the
     * singleton directly and then redraws with isSearching false.
     */
    void stopSearching() {
        mSearchIcon.setVisibility(View.INVISIBLE);
        mBtnSearch.setText(R.string.button_search);
        DistoManager2.getInstance().stopFindingDevices();
        isSearching = false;
        updateViews();
    }

    // Requests missing permissions and returns which adapters may be used: { wifi, ble }
    private boolean[] verifyPermissions(Activity activity2) {

        // Returns {wifi, ble}. Below API level 23 permissions are granted at install, so wifi
        // counts as on, and BLE depends on the system feature from API level 18 on.
        boolean[] adapterOn = new boolean[] {false, false};
        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= 23) {
            List<String> permissions = new ArrayList<>();

            // -1 and 0 are the values checkSelfPermission returns for denied and granted. Each
            // missing permission is collected so that a single request asks for all of them.
            if (activity2.checkSelfPermission("android.permission.INTERNET") == -1) {
                permissions.add("android.permission.INTERNET");
            }
            if (activity2.checkSelfPermission("android.permission.ACCESS_NETWORK_STATE") == -1) {
                permissions.add("android.permission.ACCESS_NETWORK_STATE");
            }
            if (activity2.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == -1) {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (activity2.checkSelfPermission("android.permission.ACCESS_WIFI_STATE") == -1) {
                permissions.add("android.permission.ACCESS_WIFI_STATE");
            }
            if (activity2.checkSelfPermission("android.permission.CHANGE_WIFI_STATE") == -1) {
                permissions.add("android.permission.CHANGE_WIFI_STATE");
            }
            if (activity2.checkSelfPermission("android.permission.BLUETOOTH") == -1) {
                permissions.add("android.permission.BLUETOOTH");
            }
            if (activity2.checkSelfPermission("android.permission.BLUETOOTH_ADMIN") == -1) {
                permissions.add("android.permission.BLUETOOTH_ADMIN");
            }

            int permCount = permissions.size();
            String[] permNames = new String[permCount];
            int pos = 0;
            for (String perm : permissions) {
                permNames[pos++] = perm;
            }

            if (permCount > 0) {
                try {
                    // requestPermissions is asynchronous, so the checks just below still see the
                    // state from before the user answers. A permission requested now first counts
                    // as usable on a later call.
                    requestPermissions(permNames, 1);
                } catch (Exception e) {
                    Log.e("LeicaDistoSearchFragment.verifyPermissions", "Permissions error: ", e);
                }
            }

            if (activity2.checkSelfPermission("android.permission.ACCESS_WIFI_STATE") == 0
                    && activity2.checkSelfPermission("android.permission.CHANGE_WIFI_STATE") == 0) {
                adapterOn[0] = true;
                // Also turns the adapter on in LeicaSdk.scanConfig, so the SDK scan uses it.
                LeicaSdk.scanConfig.setWifiAdapterOn(true);
            }
            if (activity2.checkSelfPermission("android.permission.BLUETOOTH") == 0
                    && activity2.checkSelfPermission("android.permission.BLUETOOTH_ADMIN") == 0
                    && activity2.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                adapterOn[1] = true;
                LeicaSdk.scanConfig.setBleAdapterOn(true);
            }

            LocationManager locationManager = (LocationManager) activity2.getApplicationContext().getSystemService("location");
            // Without a LocationManager both adapters are reported off, even with permissions
            // granted.
            if(locationManager == null) return new boolean[] { false, false };
            boolean networkLocation;
            try {
                networkLocation = locationManager.isProviderEnabled("network");
            } catch(Exception ex) {
                networkLocation = false;
            }

            // With network location off the user is prompted, but the returned flags stay as they
            // are.
            if(!networkLocation) {
                activity2.runOnUiThread(new LocationServicesPrompt(this, activity2));
            }

        } else {
            adapterOn[0] = true;
            if(sdkVersion >= 18) {
                adapterOn[1] = activity2.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
            } else {
                adapterOn[1] = true;
            }
        }
        Log.i("LeicaDistoSearchFragment", "LeicaDistoSearchFragment.verifyPermissions: Permissions: WIFI: " + adapterOn[0] + ", BLE: " + adapterOn[1]);
        return adapterOn;
    }

    /**
     * Tapping a row stops the scan, selects the tapped device, and redraws the list so the
     * highlight moves.
     */
    private class DeviceItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Device d = devices.get(i);
            stopSearching();

            selectedDevice = d;
            updateDeviceList();
            updateViews();
        }
    }

    /**
     * Holds a list reference that setItems swaps without copying. Each row shows the device name,
     * highlights the row that is the same object as selectedDevice, and picks an icon from
     * connection type and state.
     */
    public class DeviceAdapter<T> extends BaseAdapter {

            private List<T> items;
            LayoutInflater inflater;

            public DeviceAdapter(Context context, List<T> items) {
                this.items = items;
                inflater = LayoutInflater.from(context);
            }

            public void setItems(List<T> deviceList) {
                items = deviceList;
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Reuses the recycled row view when the list passes one; otherwise it inflates a
                // new row.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.disto_listview_connectiontype, parent,false);

                TextView deviceName = (TextView) convertView.findViewById(R.id.distoDeviceID);

                if (items != null && items.size() > 0) {
                    ImageView distoConnectionType = (ImageView) convertView.findViewById(ch.leica.sdk.R.id.icon);

                    Object o = items.get(position);
                    if (o instanceof Device) {
                        Device device = (Device) o;

                        // An identity comparison, so only the exact object stored in
                        // selectedDevice is highlighted.
                        if (device == selectedDevice) {
                            convertView.setBackgroundColor(getResources().getColor(R.color.colorBrataniaBlueSelection));
                        } else {
                            convertView.setBackgroundColor(Color.TRANSPARENT);
                        }

                        deviceName.setText(device.getDeviceName());

                        if (device.getConnectionType() == Types.ConnectionType.ble) {
                            if(device.getConnectionState() == Device.ConnectionState.connected) {
                                distoConnectionType.setImageResource(R.drawable.btle_connected);
                            } else {
                                distoConnectionType.setImageResource(R.drawable.btle_not_connected);
                            }
                        } else if (device.getConnectionType() == Types.ConnectionType.wifiAP) {
                            if(device.getConnectionState() == Device.ConnectionState.connected) {
                                distoConnectionType.setImageResource(R.drawable.wifi_connected);
                            } else {
                                distoConnectionType.setImageResource(R.drawable.wifi_not_connected);
                            }
                        } else if (device.getConnectionType() == Types.ConnectionType.wifiHotspot) {
                            if(device.getConnectionState() == Device.ConnectionState.connected) {
                                distoConnectionType.setImageResource(R.drawable.hs_connected);
                            } else {
                                distoConnectionType.setImageResource(R.drawable.hs_not_connected);
                            }
                        }
                    }
                } else {
                    // Placeholder text for a row drawn while the item list is empty.
                    deviceName.setText("#no matches#");
                }
                return convertView;
            }
        }

    /**
     * Set in onAttach, which throws RuntimeException when the host context does not implement the
     * interface.
     */
    private OnFragmentInteractionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View recordView = inflater.inflate(R.layout.fragment_leica_disto_search, container, false);

        ButterKnife.bind(this, recordView);
        mSearchIcon.setVisibility(View.INVISIBLE);

        // Points all three manager listeners at this fragment, replacing any listeners set before.
        manager = DistoManager2.getInstance();
        manager.setDeviceScanListener(this);
        manager.setConnectionListener(this);
        manager.setDeviceStateListener(this);
        // The adapter starts with an empty list; updateDeviceList below hands it the devices list.
        adapter = new DeviceAdapter<Device>(getActivity().getApplicationContext(), new ArrayList<Device>());
        mDeviceList.setAdapter(adapter);
        mDeviceList.setOnItemClickListener(new DeviceItemClickListener());

        devices = new ArrayList<>() ;
        // A device the manager already holds as current is listed and selected, so a connected
        // device shows Disconnect straight away.
        selectedDevice = manager.getCurrentDevice();
        if(selectedDevice != null) {
            devices.add(selectedDevice);
        }

        // Timer for the connection timeout
        if(connectionTimer != null) {
            // A cancelled Timer cannot schedule again, so an old one is cancelled and a new one
            // made each time the view is created.
            connectionTimer.cancel();
        }
        connectionTimer = new Timer();

        updateViews();
        updateDeviceList();

        return recordView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops scanning and hides the dialog before cancelling the timer and releasing the
        // manager.
        stopSearching();

        // Hide the connecting dialog
        if((connectingDialog != null) && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }

        if(connectionTimer != null) {
            connectionTimer.cancel();
        }

        if(manager != null) {
            manager.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the list from the manager, redraws, and then lets the manager resume with the
        // current activity.
        devices = DistoManager2.getInstance().getAvailableDevices();
        updateDeviceList();
        updateViews();
        manager.resume(getActivity());
    }

    /**
     * This interface must be implemented.
     */
    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onStop() {

        // A pending BLE timeout is cancelled before the manager is stopped, and scanning is
        // stopped last.
        if(connectionTimeoutTask != null) {
            connectionTimeoutTask.cancel();
            connectionTimer.purge();
        }

        super.onStop();

        if(manager != null) {
            manager.stop();
        }

        stopSearching();
    }
}
