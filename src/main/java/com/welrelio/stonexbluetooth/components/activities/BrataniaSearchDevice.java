/*
 * Lets the user pick a nearby Bluetooth device and returns it to the calling activity. Setup in
 * onCreate gets the adapter, then either requests location permission (above API 22) or goes
 * straight to bstart, which asks the system to enable Bluetooth if needed; every path that
 * succeeds ends in proceedDiscovery. proceedDiscovery registers mReceiver, which fills the list
 * adapter with found devices and hides the scanning indicator when discovery ends. Tapping a
 * device puts it in the result intent and finishes, while mReceiver answers a pairing request from
 * that same device with a fixed PIN. The scan flags are shared by the refresh button, the receiver
 * and onPause/onResume, and a static helper builds a dialog that validates a non-negative number.
 */
package com.welrelio.stonexbluetooth.components.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrelio.stonexbluetooth.adapter.BrataniaBtDeviceAdapter;
import com.welrelio.stonexbluetooth.components.services.BrataniaService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bratania.cube.v5.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bratania search device activity
 */
@Keep
public class BrataniaSearchDevice extends AppCompatActivity {

    /**
     * Request code sent with the enable-Bluetooth intent; onActivityResult matches it to choose
     * between starting discovery and finishing.
     */
    private static final int REQUEST_ENABLE_BT = 700;
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult handles only
     * this value.
     */
    private static final int REQUEST_PERMISSION = 701;
    /**
     * PIN that the receiver converts to bytes and sets on the picked device when that device sends
     * a pairing request.
     */
    private static final String DEFAULT_PAIRING_2 = "1234";
    /**
     * Action of the system pairing-request broadcast, added to the receiver's filter in
     * proceedDiscovery.
     */
    private static final String REQUEST_PAIRING = "android.bluetooth.device.action.PAIRING_REQUEST";
    /**
     * Checked before scanning on API levels above 22; any of these not yet granted are requested
     * together in one call.
     */
    private static final String[] DANGEROUS_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Assigned in onCreate; when it is null the activity finishes, so the methods that scan assume
     * it is non-null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private Context mCtx;
    /**
     * Emptied at the start of every scan; no code in this class adds to it.
     */
    private Set<BluetoothDevice> mParDevices = new HashSet<>();
    private BrataniaBtDeviceAdapter adapter;
    private RecyclerView recyclerView;
    private TextView scanningTextView;
    private ImageView scanningImageView;
    private AnimationDrawable scanningAnim;
    /**
     * True when the refresh button cancelled a running discovery, so the DISCOVERY_FINISHED
     * broadcast caused by that cancel is skipped once and does not hide the indicator of the new
     * scan.
     */
    private boolean isRefreshing = false;
    /**
     * Becomes true once any discovery has started; onPause copies it into mRescanOnResume.
     */
    private boolean mScanReady = false;
    /**
     * Tells onResume to restart discovery; proceedDiscovery resets it to false.
     */
    private boolean mRescanOnResume = false;
    /**
     * Device chosen in the list; the receiver answers pairing requests only for a device with this
     * address.
     */
    private BluetoothDevice mPickedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bratania_search_device);
        setSupportActionBar((Toolbar) findViewById(R.id.bratania_toolbar));

        try {
            adapter = new BrataniaBtDeviceAdapter(this);

            adapter.setOnClickBtDeviceListener(new BrataniaBtDeviceAdapter.OnDeviceClickListener() {
                @Override
                public void onDeviceClick(BluetoothDevice device) {
                    // A click hides the indicator, returns the device as the "BT_DEVICE"
                    // Parcelable extra with RESULT_OK and closes the activity.
                    scanningTextView.setVisibility(View.GONE);
                    scanningImageView.setVisibility(View.GONE);
                    // Kept so the receiver can still match a pairing request from this device
                    // while the activity is finishing.
                    mPickedDevice = device;
                    Intent intent = new Intent();
                    intent.putExtra("BT_DEVICE", device);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            // These views are assigned before any discovery can start below, because the receiver
            // and the click listener use them.
            scanningTextView = findViewById(R.id.tv_bt_scan);
            scanningTextView.setVisibility(View.GONE);

            scanningImageView = findViewById(R.id.iv_bt_scan);
            scanningImageView.setVisibility(View.GONE);

            // One animation instance shared by all scans: proceedDiscovery starts it and the
            // refresh button stops it.
            scanningAnim = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.anim_bt_scanning);

            recyclerView = findViewById(R.id.bt_bratania_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(BrataniaSearchDevice.this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);

            // setup Bluetooth adapter
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Path for API 18 and above, where the adapter comes from the BluetoothManager
                // system service.
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
            else {
                // On devices running SDK lower than 18, use deprecated methods
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // Without a Bluetooth adapter the activity shows a message and finishes, but execution
            // still goes on to wire the refresh button below.
            if (mBluetoothAdapter == null) {
                Toast.makeText(BrataniaSearchDevice.this, R.string.bratania_bt_not_supported, Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                // Above API 22 location must be granted at runtime before scanning;
                // checkLocationPermission calls bstart itself when everything is already granted.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    checkLocationPermission();
                }
                else {
                    bstart();
                }
            }

            // Bt devices refresh button
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh empties the visible list first, so only devices found by the new
                    // scan appear.
                    adapter.clear();
                    adapter.notifyDataSetChanged();

                    // Cancelling a running discovery later delivers DISCOVERY_FINISHED; setting
                    // isRefreshing marks that event so the receiver keeps the new scan's indicator
                    // visible.
                    if (mBluetoothAdapter.isDiscovering()) {
                        isRefreshing = true;
                        mBluetoothAdapter.cancelDiscovery();
                    }
                    else {
                        isRefreshing = false;
                    }

                    // Stopping and hiding the indicator here lets proceedDiscovery restart it from
                    // its first frame.
                    if (scanningAnim.isRunning()) {
                        scanningAnim.stop();
                        scanningImageView.setVisibility(View.GONE);
                        scanningTextView.setVisibility(View.GONE);
                    }

                    // Registers the receiver again and starts a fresh discovery.
                    proceedDiscovery();
                }
            });
        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }

    // if Bluetooth is not enabled then start activity which requests to enable it
    private void bstart() {
        // When Bluetooth is off, discovery waits for the user's answer in onActivityResult;
        // otherwise it starts at once.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            proceedDiscovery();
        }
    }

    /**
     * Dialog to request Z correction
     *
     * @param ctx                       Context (for callback methods)
     * @param title                     Dialog title
     * @param msg                       Dialog message
     * @param positiveText              Positive button text
     * @param negativeText              Negative button text
     * @param callbackConfirmListener   Callback on confirm
     * @param callbackCancelListener    Callback on cancel
     */
    public static void dialogZCorretion(final Context ctx,
                                        String title,
                                        String msg,
                                        String positiveText,
                                        String negativeText,
                                        final OnZCorrectionConfirmListener callbackConfirmListener,
                                        final OnZCorrectionCancelListener callbackCancelListener) {

        // The dialog uses only the given context, so any activity can call it; it cannot be
        // dismissed by back or by touching outside.
        AlertDialog.Builder corrBuilder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View dialogView = inflater.inflate(R.layout.dialog_bratania_z_corr, null);
        corrBuilder.setView(dialogView);
        corrBuilder.setTitle(title);
        corrBuilder.setCancelable(false);
        corrBuilder.setMessage(msg);

        final EditText dataText = dialogView.findViewById(R.id.et_dialog_bratania_z_corr);
        final TextView errorText = dialogView.findViewById(R.id.tv_dialog_bratania_z_corr);
        // The key listener accepts digits and a decimal point but no sign, so a minus cannot be
        // typed even though the input type allows signed numbers.
        dataText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        dataText.setKeyListener(DigitsKeyListener.getInstance(false, true));

        // Placeholder listeners are needed so the builder creates the buttons; the real handlers
        // are attached after show().
        corrBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // replaced after show() so the dialog stays open on invalid input
            }
        });

        corrBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // replaced after show()
            }
        });

        final AlertDialog dialog = corrBuilder.create();
        dialog.show();

        // getButton returns the buttons only after show(); setting a View listener replaces the
        // builder's handler and its automatic dismiss, so the dialog stays open until the input is
        // valid.
        Button bPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = dataText.getText().toString();
                // Blank or whitespace-only input shows the error text and leaves the dialog open.
                if (input.trim().isEmpty()) {
                    errorText.setText(ctx.getString(R.string.bratania_z_corr_err1));
                }
                else {
                    double out;
                    try {
                        // For example "2.5" parses to 2.5, while a lone "." throws and becomes
                        // NaN.
                        out = Double.valueOf(input);
                    }
                    catch (NumberFormatException ex) {
                        // e.g. a lone decimal point
                        out = Double.NaN;
                    }
                    // NaN fails the >= 0 test, so unparsable text gets the same error as a
                    // negative value; 0 is accepted.
                    if (out >= 0) {
                        // The callback gets the value before the dialog closes.
                        callbackConfirmListener.onZCorrectionConfirmed(ctx, out);
                        dialog.dismiss();
                    }
                    else {
                        errorText.setText(ctx.getString(R.string.bratania_z_corr_err1));
                    }
                }
            }
        });

        Button bNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        bNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel callback receives the dialog itself, then the dialog is dismissed
                // here whatever the callback did.
                callbackCancelListener.onZCorrectionCancelled(ctx, dialog);
                dialog.dismiss();
            }
        });
    }

    // register the receiver and start discovery
    private void proceedDiscovery() {
        // register the BroadcastReceiver
        IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver handles found devices, pairing requests and the end of discovery.
        intent.addAction(REQUEST_PAIRING);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered on every call; onResume unregisters it before calling this again, and
        // onDestroy unregisters it at the end.
        registerReceiver(mReceiver, intent);
        // clean old paired devices
        if (!mParDevices.isEmpty())
            mParDevices.clear();
        // search for the devices
        mBluetoothAdapter.startDiscovery();
        // Recorded so onPause/onResume can restart the scan after the activity comes back.
        mScanReady = true;
        mRescanOnResume = false;

        // The indicator stays visible until DISCOVERY_FINISHED arrives or the refresh button stops
        // it.
        scanningTextView.setVisibility(View.VISIBLE);
        scanningImageView.setImageDrawable(scanningAnim);
        scanningImageView.setVisibility(View.VISIBLE);
        scanningAnim.start();
    }

    // the BroadcastReceiver that listens for discovered devices, hides the
    // scanning indicator when discovery is finished and answers the picked device's pairing request
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each ACTION_FOUND broadcast hands one device to the list adapter.
                adapter.add(device);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // A normal end of discovery hides the indicator; an end caused by a refresh cancel
                // only clears the flag.
                if (!isRefreshing) {
                    scanningTextView.setVisibility(View.GONE);
                    scanningImageView.setVisibility(View.GONE);
                } else {
                    isRefreshing = false;
                }
            }
            else if (intent.getAction().equals(REQUEST_PAIRING)) {
                try {
                    // automatic pairing with given PIN
                    Method m = BluetoothDevice.class.getMethod("convertPinToBytes", String.class);
                    byte[] pinBytes = (byte[]) m.invoke(BluetoothDevice.class, DEFAULT_PAIRING_2);
                    BluetoothDevice mDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Requests from any other device, or arriving before a device is picked, are
                    // left to the system.
                    if (mDev == null || mPickedDevice == null || !mPickedDevice.getAddress().equals(mDev.getAddress()))
                        return;
                    // Setting the PIN and confirming answers the pairing prompt without the user
                    // typing the PIN.
                    mDev.setPin(pinBytes);
                    mDev.setPairingConfirmation(true);
                }
                catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }
    };

    protected void checkLocationPermission() {
        // Collects only the permissions not yet granted.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p: DANGEROUS_PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            String[] permissionsNeeds = new String[listPermissionsNeeded.size()];
            listPermissionsNeeded.toArray(permissionsNeeds);
            // The answer arrives in onRequestPermissionsResult, which decides whether bstart runs.
            ActivityCompat.requestPermissions(this, permissionsNeeds, REQUEST_PERMISSION);
        }
        else
            bstart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request is handled here.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // RESULT_OK means the user turned Bluetooth on, so discovery can start.
                if (resultCode == Activity.RESULT_OK) {
                    proceedDiscovery();
                }
                else {
                    // user did not enable Bluetooth or an error occurred
                    Toast.makeText(this, "Permessi Bluetooth negati", Toast.LENGTH_SHORT).show();
                    // A refusal or any other result closes the activity after the toast.
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Matches the registration in proceedDiscovery.
            unregisterReceiver(mReceiver);
        }
        catch (IllegalArgumentException ex) {
            // receiver was never registered (e.g. no Bluetooth support)
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // ok starts true, so a cancelled request with empty result arrays still reaches
                // bstart.
                boolean ok = true;
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Each permission's grant result is read at the same index; any denial clears
                    // ok.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            ok = false;
                    }
                }

                // all permissions granted
                if (ok) {
                    // All permissions granted: go on to the Bluetooth enable check and discovery.
                    bstart();
                }
                else {
                    // permission denied
                    Toast.makeText(this, "Impossibile avviare app senza accettare permessi", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A scan that had begun before the pause is restarted on resume.
        mRescanOnResume = mScanReady;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list is emptied each time the screen
        // becomes visible.
        adapter.clear();
        adapter.notifyDataSetChanged();
        // BrataniaService is stopped every time this screen comes to the foreground.
        stopService(new Intent(this, BrataniaService.class));
        // Restarts only if a scan had begun before the pause and Bluetooth is still on;
        // unregistering first avoids a second registration, since proceedDiscovery registers
        // again.
        if (mRescanOnResume && mBluetoothAdapter.isEnabled()) {
            try {
                unregisterReceiver(mReceiver);
            }
            catch (IllegalArgumentException ex) {
                // receiver not registered yet
            }
            proceedDiscovery();
        }
    }

    /**
     * Fired when Z correction for parameters is confirmed
     */
    public interface OnZCorrectionConfirmListener {
        /**
         * Receives the parsed non-negative value together with the dialog's context.
         */
        void onZCorrectionConfirmed(Context ctx, double value);
    }

    /**
     * Fired when Z correction for parameters is cancelled
     */
    public interface OnZCorrectionCancelListener {
        /**
         * Receives the context and the dialog, which is dismissed right after the callback
         * returns.
         */
        void onZCorrectionCancelled(Context ctx, DialogInterface dialog);
    }
}
