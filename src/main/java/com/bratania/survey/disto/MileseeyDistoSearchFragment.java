/*
 * Lets the user scan for Bluetooth distance meters through the DistoManager3 singleton, pick one
 * from a list and connect to it, then finishes the host activity with RESULT_OK once a connection
 * is reported. Two buttons drive the flow. Search toggles a scan. Connect either drops the current
 * link, or shows a blocking progress dialog, schedules a 16-second SearchTimeoutTask on the
 * fragment's Timer and asks the manager to connect. The manager answers through
 * onConnectionChanged and onSearchStopped, and onConnectionChanged posts its view work with
 * runOnUiThread. cancelConnection and onConnectionChanged read and write cancelledDevices under
 * the fragment's own monitor, so a connection the user cancelled is ignored if it later succeeds.
 */
package com.bratania.survey.disto;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.widget.Toast;

import app.util2.PermissionUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with DistoManager3 as both connection listener and search listener in onCreateView;
 * onDestroy clears the listeners so no callback reaches this fragment afterwards.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MileseeyDistoSearchFragment extends BaseDistoSearchFragment implements DistoManager3.ConnectionListener, DistoManager3.SearchListener
 {
    /**
     * Host activity cast to the marker interface in onAttach; the interface has no methods and the
     * reference is only stored.
     */
    private OnFragmentInteractionListener listener;

    /**
     * True while a scan is running. updateButtons reads it to choose labels, and stopSearch,
     * onSearchStopped and a refused or failed scan reset it.
     */
    boolean searching = false;

    @BindView(R.id.button_search)
    Button mBtnSearch;
    @BindView(R.id.button_connect)
    Button mBtnConnect;
    @BindView(R.id.LinearLayout_search)
    LinearLayout mSearchIcon;
    @BindView(R.id.disto_list)
    ListView mDeviceList;

    /**
     * List shown in the ListView. It is replaced wholesale from manager.getDevices() on each
     * search and in onResume, and refreshDeviceList hands it to the adapter, so
     * DeviceClickListener's position index points into the same list the rows were drawn from.
     */
    List<BluetoothDevice> devices;
    DeviceListAdapter deviceAdapter;
    /**
     * Device the Connect button acts on. It is set by a row tap, or to the already connected
     * device in onCreateView, and getView compares it by reference to highlight its row.
     */
    BluetoothDevice selectedDevice;
    DistoManager3 manager;
    /**
     * Created anew for each view in onCreateView and cancelled in onDestroy; a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    Timer timer;
    TimerTask timeoutTask;
    /**
     * Records, per device, whether the user cancelled its latest connect attempt. Connect stores
     * false, cancelConnection stores true, and onConnectionChanged removes a true entry when that
     * device reports connected.
     */
    Map<BluetoothDevice, Boolean> cancelledDevices;
    /**
     * Device with a connect attempt in flight, or null when there is none; cancelConnection uses
     * it to know which entry to mark.
     */
    BluetoothDevice connectingDevice;
    /**
     * Non-cancelable progress dialog shown while connecting. It is dismissed on cancel, on a
     * successful connection and in onDestroy.
     */
    AlertDialog connectDialog;

    public MileseeyDistoSearchFragment()
     {
        // Required empty public constructor
        cancelledDevices = new HashMap<>();
        connectingDevice = null;
        connectDialog = null;
    }

    /**
     * Sets labels and visibility for three states. Connected: Search is hidden and Connect reads
     * Disconnect. Not connected and searching: Search reads Stop, Connect is hidden and the
     * spinner shows. Not connected and idle: Search reads Search, the spinner is hidden, and
     * Connect shows only if devices has at least one entry, so with an empty list nothing can be
     * connected. It touches views, so it needs the UI thread and the manager and devices set in
     * onCreateView.
     */
    final void updateButtons()
     {
        if (!manager.isConnected())
         {
            mBtnSearch.setVisibility(View.VISIBLE);
            if (!searching)
             {
                mBtnSearch.setText(R.string.button_search);
                mBtnConnect.setVisibility(devices.size() > 0 ? View.VISIBLE : View.GONE);
                mBtnConnect.setText(R.string.button_connect);
                mSearchIcon.setVisibility(View.INVISIBLE);
            }
            else
             {
                mBtnSearch.setText(R.string.button_stop);
                mBtnConnect.setVisibility(View.GONE);
                mBtnConnect.setText(R.string.button_connect);
                mSearchIcon.setVisibility(View.VISIBLE);
            }
            mBtnConnect.setText(R.string.button_connect);
        }
        else
         {
            mSearchIcon.setVisibility(View.INVISIBLE);
            mBtnSearch.setText(R.string.button_search);
            mBtnSearch.setVisibility(View.GONE);
            mBtnConnect.setText(R.string.button_disconnect);
            mBtnConnect.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.button_search)
    void OnButtonSearchClicked()
     {
        // Nothing below runs unless the Bluetooth permission helper returns 2; the Connect button
        // applies the same gate.
        if (PermissionUtils.checkBluetoothPermissions(getActivity(), true, 10001) != 2)
            return;

        // The same button toggles: a tap while a scan is running stops it instead.
        if (!searching)
         {
            Log.d("MileseeyDistoSearchFragment", ".findAvailableDevices: called");
            searching = true;

            // Clears the selection and shows the manager's current list before scanning starts.
            selectedDevice = null;
            devices = manager.getDevices();
            refreshDeviceList();

            boolean hasLocationPermission = false;
            boolean hasBluetoothPermission = false;
            boolean hasBluetoothAdminPermission = false;

            Activity activity = getActivity();
            ArrayList<String> neededPermissions = new ArrayList<>();

            // From API 23 permissions are granted at run time. Missing ones are requested with
            // request code 1, but the answer arrives asynchronously, so this tap scans only if the
            // permissions were already held. Otherwise searching falls back to false and the user
            // taps again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
             {
                // Check permissions for Marshmallow
                hasLocationPermission = (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                hasBluetoothPermission = (activity.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED);
                hasBluetoothAdminPermission = (activity.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED);

                // Build permissions list
                if (!hasLocationPermission)
                    neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

                if (!hasBluetoothPermission)
                    neededPermissions.add(Manifest.permission.BLUETOOTH);

                if (!hasBluetoothAdminPermission)
                    neededPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);

                // Check for and ask for extra permissions
                String[] askPermissions = new String[neededPermissions.size()];
                int counter = 0;
                for (String val : neededPermissions)
                    askPermissions[counter++] = val;

                // An empty array means everything is already granted, and no request is made.
                if (askPermissions.length > 0)
                 {
                    try
                     {
                        // Open permission screen
                        requestPermissions(askPermissions, 1);
                    }
                    catch (Exception ex)
                     {
                        ex.printStackTrace();
                    }
                }
            }
            else
             {
                // Codice per versioni precedenti
                hasLocationPermission = true;
                // Before API 23 permissions come from the manifest, so location is taken as
                // granted. The Bluetooth flags instead record whether the hardware offers classic
                // Bluetooth and Bluetooth LE.
                hasBluetoothPermission = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
                hasBluetoothAdminPermission = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

            }

            // If startScan throws, searching is reset so updateButtons shows the idle state rather
            // than a Stop button for a scan that never began.
            if (hasLocationPermission && hasBluetoothPermission)
             {
                try
                 {
                    manager.startScan();
                }
                catch (Exception ex)
                 {
                    searching = false;
                    ex.printStackTrace();
                }
            }
            else
             {
                searching = false;
            }
            updateButtons();
        }
         else
         {
            stopSearch();
        }
    }

    /**
     * Chooses between connect and disconnect by comparing the button's label with the disconnect
     * string, ignoring case, so it acts on whatever state updateButtons last displayed. It does
     * nothing without a selected device. onCreateView preselects an existing connection, so
     * Disconnect works at once.
     */
    @OnClick(R.id.button_connect)
    void OnClickOnButtonConnect()
     {
        if (PermissionUtils.checkBluetoothPermissions(getActivity(), true, 10001) != 2)
            return;

        boolean disconnect = mBtnConnect.getText().toString().equalsIgnoreCase(getString(R.string.button_disconnect));

        if (selectedDevice == null)
         {
            Log.i(".OnClick", "device not found");
            return;
        }

        if (disconnect)
         {
            manager.disconnect();
            refreshDeviceList();
            updateButtons();
        }
         else
         {
            // Connect path: stop scanning, drop any current link, then show the progress dialog,
            // arm the timeout and start the new connection.
            stopSearch();
            manager.disconnect();
            if (selectedDevice != null)
             {
                final Activity activity = getActivity();

                activity.runOnUiThread(new Runnable()
                 {
                    @Override
                    public void run()
                     {

                        // The dialog is non-cancelable, so its Cancel button is the only way out,
                        // and it routes to cancelConnection.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.distosetup_connectingtodev)
                                .setTitle(R.string.distosetup_wait);
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                         {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                             {
                                cancelConnection();
                            }
                        });
                        connectDialog = builder.create();
                        connectDialog.setCancelable(false);
                        connectDialog.show();
                    }
                });

                Log.d("MileseeyDistoSearchFragment", "startConnectionTimeOutTimer: Connection timeout timer started at: " + System.currentTimeMillis());
                timeoutTask = new SearchTimeoutTask(this, getActivity());
                // 80000 / 5 = 16000 ms, so the SearchTimeoutTask fires 16 seconds after the tap
                // unless cancelConnection or onStop cancels it first.
                timer.schedule(timeoutTask, 80000 / 5);
                connectingDevice = selectedDevice;
                // Storing false clears any earlier cancel mark for the same device, so this
                // attempt's success is not thrown away.
                cancelledDevices.put(connectingDevice, false);
                manager.disconnect();
                manager.connect(connectingDevice);
                updateButtons();
            }
        }

    }

    /**
     * Marks the in-flight device as cancelled so that onConnectionChanged ignores it if it still
     * connects. It then removes the pending timeout from the timer queue, closes the dialog and
     * forgets the device. Holding the fragment's monitor keeps these steps together against the
     * callback's reads of cancelledDevices. It touches views through updateButtons. With nothing
     * in flight, it only refreshes the buttons.
     */
    @Override
    public void cancelConnection()
     {
        synchronized (this)
         {
            if (connectingDevice != null)
                cancelledDevices.put(connectingDevice, true);

            if (timeoutTask != null)
             {
                timeoutTask.cancel();
                timer.purge();
            }


            if (connectDialog != null && connectDialog.isShowing())
                connectDialog.dismiss();

            connectingDevice = null;
            updateButtons();
        }
    }

    /**
     * Posts to the UI thread because onConnectionChanged calls it from the manager's callback.
     * Setting the adapter on the ListView again rebuilds every row, including highlight and icons.
     * getActivity() supplies the thread, so the fragment must be attached.
     */
    void refreshDeviceList()
     {
        // if we need to refresh the ui from a background thread, we need to do this:
        getActivity().runOnUiThread(new Runnable()
         {
            public void run()
             {
                deviceAdapter.setDevices(devices);
                ((BaseAdapter) deviceAdapter).notifyDataSetChanged();
                mDeviceList.setAdapter(deviceAdapter);
            }
        });
    }

    /**
     * Manager callback. On a disconnect it just redraws. On a connect it closes the dialog and
     * then checks cancelledDevices. For example, tap Connect on device D (D maps to false), tap
     * Cancel (D maps to true), then D reports connected: the entry is removed and the screen stays
     * open. Without a true entry, the activity finishes with RESULT_OK.
     */
    public void onConnectionChanged(BluetoothDevice deviceConnected, boolean isConnected)
     {

        final Activity activity = getActivity();

        if (isConnected)
         {
            // dismiss the connection dialog
            activity.runOnUiThread(new Runnable()
             {
                @Override
                public void run()
                 {
                    synchronized (MileseeyDistoSearchFragment.this)
                     {
                        if (connectDialog != null && connectDialog.isShowing())
                            connectDialog.dismiss();
                    }
                }
            });

            // determine if we've cancelled or not
            Boolean cancelled;
            synchronized (this)
             {
                cancelled = cancelledDevices.get(deviceConnected);
            }

            // if it's cancelled now, refresh and drop out early.
            if (cancelled != null && cancelled == Boolean.TRUE)
             {
                // Removing the entry means a later, uncancelled connection to the same device is
                // handled normally.
                synchronized (this)
                 {
                    cancelledDevices.remove(deviceConnected);
                }
                refreshDeviceList();
                updateButtonsOnUiThread(activity);
                return;
            }

            // otherwise, continue on...

            final Intent intent = new Intent();
            // Copies the extras the host activity was started with into the result, so the caller
            // receives them back alongside RESULT_OK.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null)
                intent.putExtras(extras);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
         else
         {
            // refresh the screen and reset the buttons
            refreshDeviceList();
            updateButtonsOnUiThread(activity);
        }
    }

    private void updateButtonsOnUiThread(Activity activity)
     {
        activity.runOnUiThread(new Runnable()
         {
            @Override
            public void run()
             {
                updateButtons();
            }
        });
    }

    /**
     * Called by the manager when a scan ends; it calls updateButtons directly, without posting to
     * the UI thread.
     */
    public void onSearchStopped()
     {
        searching = false;
        updateButtons();
    }

    /**
     * Stops the scan through the singleton every time and resets the search state. It is used on
     * row taps, before connecting and in onStop and onDestroy, so it also runs when no scan is
     * active.
     */
    void stopSearch()
     {
        mSearchIcon.setVisibility(View.INVISIBLE);
        mBtnSearch.setText(R.string.button_search);
        DistoManager3.getInstance().stopScan();
        searching = false;
        updateButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
     {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 10000 is the Bluetooth activation request. If the adapter is still missing
        // or off afterwards, a failure toast is shown through the GeoBaseActivity host.
        if (requestCode == 10000)
         {   // Request Bluetooth activation
            BluetoothAdapter adapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (adapter == null || !adapter.isEnabled())
             {
                GeoBaseActivity activity = (GeoBaseActivity) getActivity();
                if (activity != null)
                    activity.showToastResource(R.string.Bluetooth_Connect_Failed, Toast.LENGTH_SHORT, false);
            }
        }
    }

    public interface OnFragmentInteractionListener
     {
    }

    /**
     * Throws a RuntimeException if the host activity does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context)
     {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
         {
            listener = (OnFragmentInteractionListener) context;
        }
        else
         {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
     {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
         {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    /**
     * Order matters. Views are bound first because updateButtons and the adapter touch them.
     * Listeners are registered before any manager callback can arrive. devices starts with only
     * the manager's connected device, preselected, so an existing link shows Disconnect straight
     * away.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mileseey_disto_search, container, false);
        ButterKnife.bind(this, view);

        mSearchIcon.setVisibility(View.INVISIBLE);

        manager = DistoManager3.getInstance();

        manager.setConnectionListener(this);
        manager.setSearchListener(this);

        deviceAdapter = new MileseeyDistoSearchFragment.DeviceListAdapter(getActivity().getApplicationContext(), new ArrayList<BluetoothDevice>());

        mDeviceList.setAdapter(deviceAdapter);
        mDeviceList.setOnItemClickListener(new DeviceClickListener());

        devices = new ArrayList<>();

        BluetoothDevice device = manager.getConnectedDevice();
        selectedDevice = device;

        if (device != null)
            devices.add(device);

        // A Timer left from an earlier view of this fragment is cancelled before a new one
        // replaces it.
        if (timer != null)
            timer.cancel();
        timer = new Timer();

        updateButtons();
        refreshDeviceList();

        return view;
    }

    /**
     * Tears down in order: stop the scan, close the dialog, unregister from the manager, then
     * cancel the timer so no timeout can fire afterwards.
     */
    @Override
    public void onDestroy()
     {
        super.onDestroy();
        stopSearch();
        if (connectDialog != null && connectDialog.isShowing())
            connectDialog.dismiss();
        if (manager != null)
            manager.clearListeners();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onDetach()
     {
        super.onDetach();
    }

    @Override
    public void onResume()
     {
        super.onResume();

        // Reloads the list from the manager so that returning to the screen shows its current
        // devices.
        devices = DistoManager3.getInstance().getDevices();
        refreshDeviceList();

        updateButtons();
    }

    @Override
    public void onStop()
     {
        // Removes a pending timeout so it does not fire while the fragment is stopped.
        if (timeoutTask != null)
         {
            timeoutTask.cancel();
            timer.purge();
        }
        super.onStop();
        stopSearch();
    }

    /**
     * A row tap stops any scan and selects the device at that index in devices, which is the list
     * last handed to the adapter.
     */
    private class DeviceClickListener implements AdapterView.OnItemClickListener
     {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            BluetoothDevice device = devices.get(position);
            stopSearch();
            selectedDevice = device;
            refreshDeviceList();
            updateButtons();
        }
    }

    /**
     * Adapter over a list held by reference; setDevices swaps the reference without copying.
     */
    public class DeviceListAdapter extends BaseAdapter
     {
        LayoutInflater inflater;
        private List<BluetoothDevice> devices;

        public DeviceListAdapter(Context context, List<BluetoothDevice> devices)
         {
            this.devices = devices;
            inflater = LayoutInflater.from(context);
        }

        public void setDevices(List<BluetoothDevice> devices)
         {
            this.devices = devices;
        }

        public int getCount()
         {
            return devices.size();
        }

        public Object getItem(int position)
         {
            return null;
        }

        @Override
        public long getItemId(int position)
         {
            return 0;
        }

        /**
         * Reuses convertView when one is given. A row is highlighted when its device is the
         * selected one by reference, and a null name shows as dashes. The connected icon appears
         * only for a bonded device that the manager reports as connected; any unbonded device gets
         * the disconnected icon. The icon view is looked up with an id from the ch.leica.sdk
         * resources, so the row layout must contain it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
         {
            View b = convertView;
            if (b == null)
             {
                b = inflater.inflate(R.layout.disto_listview_connectiontype, parent, false);
            }

            TextView t = (TextView) b.findViewById(R.id.distoDeviceID);
            if (devices == null || devices.size() <= 0)
             {
                t.setText("#no matches#");
            }
            else
             {
                ImageView icon = b.findViewById(ch.leica.sdk.R.id.icon);

                BluetoothDevice device = devices.get(position);

                if (device == selectedDevice)
                 {
                    b.setBackgroundColor(getResources().getColor(R.color.colorBrataniaBlueSelection));
                }
                 else
                 {
                    b.setBackgroundColor(Color.TRANSPARENT);
                }


                String name = device.getName();

                if (name == null)
                    name = "- - -";

                t.setText(name);

                if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                 {
                    if (manager.isConnectedTo(device))
                        icon.setImageResource(R.drawable.btle_connected);
                    else
                        icon.setImageResource(R.drawable.btle_not_connected);

                }
                 else {
                    icon.setImageResource(R.drawable.btle_not_connected);
                }
            }
            return b;
        }
    }

}
