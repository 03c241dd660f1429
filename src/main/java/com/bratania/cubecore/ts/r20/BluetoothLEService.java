/*
 * Android service that holds one Bluetooth LE GATT connection to a device and reports its events
 * as broadcasts. A client binds, gets the instance through LocalBinder, calls initialize to obtain
 * the adapter and record its ServiceConnection, then calls connect with a device address. The GATT
 * callback turns connection changes, discovered services and characteristic values into intents
 * named by the ACTION_ constants, and it starts service discovery as soon as a connection is up.
 * Outgoing bytes go to characteristic 0xFFE1 of service 0xFFE0 through writeChunked, and
 * enableNotification subscribes to incoming values. The bluetoothGatt field is the shared state:
 * connect replaces it, and closeGatt or onUnbind release it.
 */
package com.bratania.cubecore.ts.r20;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import ke.GattUuids;
import app.activity.AppHelper;

public class BluetoothLEService extends Service {

  public static final int DEFAULT_STATUS;
  public static final String ACTION_GATT_CONNECTED = "com.bratania.cubecore.ts.r20.ACTION_GATT_CONNECTED";
  public static final String ACTION_GATT_DISCONNECTED = "com.bratania.cubecore.ts.r20.ACTION_GATT_DISCONNECTED";
  public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.bratania.cubecore.ts.r20.ACTION_GATT_SERVICES_DISCOVERED";
  public static final String ACTION_DATA_AVAILABLE = "com.bratania.cubecore.ts.r20.le.ACTION_DATA_AVAILABLE";
  public static final String EXTRA_DATA = "com.bratania.cubecore.ts.r20.EXTRA_DATA";
  private static final String TAG = "BluetoothLEService";

  static {
    // BluetoothGatt.GATT_SUCCESS is 0, the same value the callbacks below compare status against.
    DEFAULT_STATUS = BluetoothGatt.GATT_SUCCESS;
    UUID.fromString(GattUuids.DEFAULT_CHARACTERISTIC);
  }
  public ServiceConnection bindConnection;
  private BluetoothAdapter m_bluetoothAdapter;
  private BluetoothManager m_bluetoothManager;
  private String m_deviceAddress;
  private final BluetoothGattCallback m_gattCallback = new BluetoothGattCallback() {

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      // Notifications are broadcast with no status check, because this callback receives no
      // status.
      BluetoothLEService.this.broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if(status == 0) {
        BluetoothLEService.this.broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
      }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      // 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED; the status argument
      // is not consulted, and other states are ignored.
      if(newState == 2) {
        BluetoothLEService.this.broadcastUpdate(ACTION_GATT_CONNECTED);
        Log.i("BluetoothLEService", "Connected to GATT server.");
        // Uses the stored bluetoothGatt rather than the gatt argument, and the outcome arrives
        // later in onServicesDiscovered.
        Log.i("BluetoothLEService", "Attempting to start service discovery:" + BluetoothLEService.this.bluetoothGatt.discoverServices());
      } else if(newState == 0) {
        Log.i("BluetoothLEService", "Disconnected from GATT server.");
        BluetoothLEService.this.broadcastUpdate(ACTION_GATT_DISCONNECTED);
      }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      if(status == 0) {
        BluetoothLEService.this.broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
      } else {
        Log.w(TAG, "onServicesDiscovered received: " + status);
      }

    }
  };
  private BluetoothGatt bluetoothGatt;
  private final IBinder binder = new LocalBinder();

  private void broadcastUpdate(String action) {
    this.sendBroadcast(new Intent(action));
  }

  private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
    Intent intent = new Intent(action);
    byte[] data = characteristic.getValue();
    // The extra is attached only when the value holds at least one byte, so receivers must handle
    // an intent with no EXTRA_DATA.
    if(data != null && data.length > 0) {
      intent.putExtra(EXTRA_DATA, data);
    }

    this.sendBroadcast(intent);
  }

  public void sleep(int millis) {
    try {
      Thread.sleep((long) millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  // Writes the data to the TX characteristic in chunks of 20 bytes.
  public int writeChunked(int len, byte[] data) {
    // Example: len 45 gives chunks 2, sending bytes 0–19 and 20–39, then moreBytes 5 for bytes
    // 40–44, and the method returns 45. The count is added after each queued write whatever
    // writeCharacteristic returns. If an exception stops the loop, it is caught and the count
    // reached so far is returned.
    int written = 0;

    try {
      // 20 bytes is the payload that fits the default BLE ATT MTU of 23, after its 3 header bytes.
      int chunks = len / 20;
      int moreBytes = len % 20;
      int i;
      if(chunks > 0) {
        for (i = 0; i < chunks; i++) {
          byte[] buf = new byte[20];
          System.arraycopy(data, i * 20, buf, 0, 20);
          BluetoothGattCharacteristic tx = this.bluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
          tx.setValue(buf);
          this.bluetoothGatt.writeCharacteristic(tx);
          // Android allows one GATT operation at a time, and the callback has no
          // onCharacteristicWrite, so a fixed 23 ms pause spaces the writes instead of waiting for
          // each to complete.
          this.sleep(23);
          written += 20;
        }
      }

      if(moreBytes > 0) {
        byte[] buf = new byte[moreBytes];
        i = chunks;
        System.arraycopy(data, i * 20, buf, 0, moreBytes);
        BluetoothGattCharacteristic tx1 = this.bluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")).getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
        tx1.setValue(buf);
        this.bluetoothGatt.writeCharacteristic(tx1);
        written += moreBytes;
        this.sleep(23);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return written;
  }

  public void closeGatt() {
    // The ServiceConnection stored by initialize is unbound through the application context and
    // cleared, so a second call does not unbind again.
    if(this.bindConnection != null) {
      AppHelper.getAppContext().unbindService(this.bindConnection);
      this.bindConnection = null;
    }

    if(this.bluetoothGatt != null) {
      this.bluetoothGatt.close();
      // Setting the field to null makes the next connect create a fresh connection, even to the
      // same address.
      this.bluetoothGatt = null;
    }

  }

  public boolean connect(String address) {
    // m_bluetoothAdapter is set only by initialize, so connect returns false until initialize has
    // succeeded.
    if(m_bluetoothAdapter != null && address != null && !address.isEmpty()) {
      if(this.m_deviceAddress != null && address.equals(m_deviceAddress) && bluetoothGatt != null) {
        Log.d("BluetoothLEService", "Trying to use an existing mBluetoothGatt for connection.");
        // Same address with a live client: the existing object reconnects instead of creating a
        // second client.
        return bluetoothGatt.connect();
      } else {
        BluetoothDevice device = m_bluetoothAdapter.getRemoteDevice(address);
        if(device == null) {
          Log.w(TAG, "Device not found.  Unable to connect.");
          return false;
        } else {
          if(bluetoothGatt != null) {
            // The previous client is closed before it is replaced, so at most one client stays
            // open.
            bluetoothGatt.close();
          }
          bluetoothGatt = device.connectGatt(AppHelper.getAppContext(), false, m_gattCallback);
          Log.d("BluetoothLEService", "Trying to create a new connection.");
          this.m_deviceAddress = address;
          // true means the connection was started, not that it completed; completion is reported
          // by the ACTION_GATT_CONNECTED broadcast.
          return true;
        }
      }
    } else {
      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
      return false;
    }
  }

  public void disconnect() {
    if(this.m_bluetoothAdapter != null && this.bluetoothGatt != null) {
      this.bluetoothGatt.disconnect();
    } else {
      Log.w(TAG, "BluetoothAdapter not initialized");
    }
  }

  public void enableNotification(int notificationType) {
    try {
      final BluetoothGattService gattservice = this.bluetoothGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
      BluetoothGattCharacteristic notificationCharacteristic;
      // Type 1 selects characteristic 0xFFE2; any other value, including 0, selects 0xFFE1.
      if(notificationType != 0) {
        if(notificationType != 1) {
          notificationCharacteristic = gattservice.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
        } else {
          notificationCharacteristic = gattservice.getCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"));
        }
      } else {
        notificationCharacteristic = gattservice.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
      }

      this.bluetoothGatt.setCharacteristicNotification(notificationCharacteristic, true);
      BluetoothGattDescriptor descriptor = notificationCharacteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
      // {1, 0} is the little-endian value 0x0001 that enables notifications in the client
      // characteristic configuration descriptor. setCharacteristicNotification only turns on local
      // delivery, so this descriptor write is what asks the device to send.
      descriptor.setValue(new byte[]{1, 0});
      this.bluetoothGatt.writeDescriptor(descriptor);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

  }

  public List<BluetoothGattService> getSupportedServices() {
    // Returns null when there is no client; the list is filled only after service discovery has
    // finished.
    return this.bluetoothGatt == null ? null : this.bluetoothGatt.getServices();
  }

  public boolean initialize(ServiceConnection serviceConnection) {
    this.bindConnection = serviceConnection;
    if(this.m_bluetoothManager == null) {
      this.m_bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
      if(this.m_bluetoothManager == null) {
        Log.e("BluetoothLEService", "Unable to initialize BluetoothManager.");
        return false;
      }
    }

    this.m_bluetoothAdapter = this.m_bluetoothManager.getAdapter();
    if(this.m_bluetoothAdapter == null) {
      Log.e("BluetoothLEService", "Unable to obtain a BluetoothAdapter.");
      return false;
    } else {
      return true;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return this.binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // Dropping the last binding releases the stored ServiceConnection and the GATT client.
    this.closeGatt();
    return super.onUnbind(intent);
  }

  /**
   * Hands the service object itself to clients bound in the same process, so they call its methods
   * directly.
   */
  public class LocalBinder extends Binder {

    public BluetoothLEService getService() {
      return BluetoothLEService.this;
    }
  }
}
