/*
 * Owns a single shared Bluetooth radio link and turns its callbacks into state and main-thread
 * work. StateListener sets state and posts messages. MessageHandler then starts a fresh PollThread
 * and BtRadio on connect and drops them on disconnect. DataListener passes incoming bytes to the
 * current BtRadio, which feeds the DeviceManager text device. While disconnected with
 * auto-reconnect on, PollThread calls connect every few seconds.
 */
package app.bluetooth2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.activity.AppHelper;
import unnamed.AntennaCodes;
import app.io.DisconnectReason;
import app.text.NativeString;
import bluetooth.io.RadioBluetoothIo;
import device.protocol2.DataHandler2;
import device.protocol2.HexTextDevice;
import events2.SettingsHolder;
import events2.Toggle;
import gnss.receiver.DeviceManager;

import com.bratania.cube.v5.R;

import java.lang.ref.WeakReference;
import java.util.Date;

public class RadioController {

  private static RadioController instance = null;
  /**
   * Minimum gap in milliseconds between automatic reconnect attempts.
   */
  private static final int maxIdleIntervalSearch = 5000;
  
  private RadioBluetoothIo device = null;
  // 1 = connected, 2 = disconnected, 3 = connecting
  private int state = 2;
  private final StateListener stateListener = new StateListener();
  private final DataListener dataListener = new DataListener();
  /**
   * Set when a connect starts, and cleared by disconnect or by turning auto-reconnect off.
   */
  private Date connectedAt = null;
  private boolean autoReconnect = false;
  private Thread pollThread = null;
  /**
   * Created on each connected message and cleared on each disconnected one; while it is null,
   * incoming data is dropped.
   */
  private BtRadio btRadio = null;
  private Handler handler;
  
  /**
   * The default device uses channel 2, and the handler runs on the main looper.
   */
  private RadioController() {
    setDeviceType(2);
    handler = new MessageHandler(new WeakReference<>(this), Looper.getMainLooper());
  }
  
  public static RadioController getInstance() {
    synchronized (RadioController.class) {
      if (instance == null)
        instance = new RadioController();
      return instance;
    }
  }
  
  /**
   * Returns false with no device or when already connected, and true without restarting when a
   * connect is under way; the outcome arrives later through StateListener.onStatus.
   */
  public synchronized boolean connect() {
    if (device == null) 
      return false;
    else if (state == 1) 
      return false;
    else if (state == 3) 
      return true;
    
    state = 3;
    device.setHandler(stateListener);
    device.start3();
    connectedAt = new Date();
    return true;
  }
  
  /**
   * Only asks the device to close; the state changes when StateListener.onRecord reports the
   * disconnect.
   */
  public synchronized boolean disconnect(DisconnectReason reason) {
    connectedAt = null;
    if (device == null)
      return false;
    device.send(reason);;
    return true;
  }
  
  public double getConnectedSeconds() {
    synchronized (this) {
      double seconds = 0;
      if (isConnected()) {
        // If setAutoReconnect(false) cleared the stamp while connected, counting restarts from
        // now.
        if (connectedAt == null)
          connectedAt = new Date();
        long now = (new Date()).getTime();
        long cn = connectedAt.getTime();
        // Example: connected 12,500 ms ago gives 12.5; any state other than connected gives 0.
        seconds = (now - cn) / 1000.0;
      }
      return seconds;
    }
  }
  
  public synchronized int getState() {
    if (this.device == null)
      return 1;
    return device.getChannel();
  }
  
  public synchronized boolean isConnected() {
    return state == 1;
  }
  
  /**
   * Keeps the device if it already uses this channel; otherwise closes it programmatically and
   * builds a new one wired to both listeners.
   */
  public synchronized void setDeviceType(int deviceType) {
    if (this.device != null) {
      if (device.getChannel() == deviceType)
        return;
      this.device.send(DisconnectReason.Programmatic);
      this.device = null;
    }
    AntennaCodes.ordinalOf(deviceType);
    this.device = new RadioBluetoothIo(deviceType);
    this.device.setChannel(deviceType);
    this.device.setHandler(stateListener);
    this.device.setEventListener(dataListener);
  }
  
  public synchronized void setAutoReconnect(boolean enabled) {
    autoReconnect = enabled;
    if (!enabled)
      connectedAt = null;
  }
  
  public synchronized boolean sendCommand(String cmd) {
    if (this.device == null)
      return false;
    return device.parseConfig(cmd);
  }
  
  private class PollThread extends Thread {
    
    private final long[] lastActivity = new long[1];

    public PollThread() {
      super("SendCmdThread");
    }
    
    public void run() {
      try {
        // Starting one interval in the past lets the first reconnect happen within about a second
        // instead of after a full five-second wait.
        long tlastAttempt = System.currentTimeMillis() - maxIdleIntervalSearch;
        while (!isInterrupted()) {
          int state = RadioController.this.state;
          boolean connected = state == 1 && device != null;
          long tstart = System.currentTimeMillis();
          
          // While connected it only sleeps in 500 ms steps, and an interrupt ends the thread.
          if (connected) {
            boolean isInterrupted = false;
            try {
              Thread.sleep(500);
            } catch (InterruptedException ex) {
              isInterrupted = true;
            } catch (Exception ex) {}
            if (isInterrupted)
              return;
            continue;
          }
          
          lastActivity[0] = tstart;
          if (tstart - tlastAttempt > maxIdleIntervalSearch) {
            // Only the disconnected state retries, so an attempt in progress (state 3) is left
            // alone; the time is recorded only when connect is called.
            if (RadioController.this.state == 2) {
              if (autoReconnect && device != null) {
                connect();
                tlastAttempt = tstart;
              }
            }
          }
          if (isInterrupted()) 
            return;
          
          boolean isInterrupted = false;
          try {
            Thread.sleep(1000);
          } catch (InterruptedException ex) {
            isInterrupted = true;
          } catch (Exception ex) {}
          if (isInterrupted)
            return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
  }
  
  /**
   * Holds the controller weakly and ignores messages once it is gone.
   */
  private final class MessageHandler extends Handler {

    private final WeakReference<RadioController> owner;

    MessageHandler(WeakReference<RadioController> owner, Looper mainLooper) {
      super(mainLooper);
      this.owner = owner;
    }

    /**
     * what 1 starts a fresh poller and receiver, 2 stops both (the poller stays after a lost link
     * with auto-reconnect on), 3 shows the failure message.
     */
    @Override
    public void handleMessage(Message msg) {
      RadioController controller = owner.get();
      if (controller == null) 
        return;

      device.getClass();
      // 1 = connected, 2 = disconnected, 3 = connection failed
      switch (msg.what) {
        case 1: {
          // Interrupting the earlier poller keeps a single loop running after repeated connect
          // messages.
          if (pollThread != null) {
            pollThread.interrupt();
          }
          pollThread = new PollThread();
          pollThread.start();
          
          // The old receiver is detached first so it stops forwarding to the text device.
          if (btRadio != null) {
            btRadio.setListener(null);
            btRadio = null;
          }
          
          btRadio = new BtRadio();
          DeviceManager deviceManager = DeviceManager.getInstance();
          HexTextDevice textDevice = deviceManager.getTextDevice();

          btRadio.setListener(textDevice);
          break;
        }
        case 2: {
          // arg1 comes from StateListener.onRecord, where ConnectionFailed counts as well as
          // DatalinkLost.
          if (pollThread != null && !(autoReconnect && msg.arg1 == 1)) {
            pollThread.interrupt();
            pollThread = null;
          }
          
          if (btRadio != null) {
            btRadio.setListener(null);
            btRadio = null;
          }
          
          break;
        }
        case 3: {
          AppHelper.showMessageDetailed(R.string.toast_radiobt_connection_failed, false, true);
          break;
        }
      }
    }

  }
  
  private final class StateListener extends DataHandler2 {
    
    @Override
    public void onStatus(boolean connected) {
      Toggle event = new Toggle(connected);
      org.greenrobot.eventbus.EventBus.getDefault().post(event);
      // State is set before each message is posted, so MessageHandler and the poller already see
      // it.
      if (connected) {
        Message m = new Message();
        state = 1;
        m.what = 1;
        if (handler != null)
          handler.sendMessage(m);
      } else {
        // A false status returns to disconnected and posts message 3, the failure notice, not
        // message 2.
        Message m    = new Message();
        state   = 2;
        m.what  = 3;
        if (handler != null) {
          handler.sendMessage(m);
        }
      }
    }

    @Override
    public void onRecord(DisconnectReason reason) {
      SettingsHolder event = new SettingsHolder(reason);
      org.greenrobot.eventbus.EventBus.getDefault().post(event);
      Message m = new Message();
      state  = 2;
      m.what = 2;
      // Example: DatalinkLost gives 1 and Programmatic gives 0, so a programmatic disconnect
      // always stops the poller.
      m.arg1 = (reason == DisconnectReason.DatalinkLost || reason == DisconnectReason.ConnectionFailed) ? 1 : 0;
      if (handler != null)
        handler.sendMessage(m);
    }
      
  }
  
  /**
   * Exceptions are printed and swallowed so they do not reach the device's caller.
   */
  private final class DataListener extends device.protocol2.DataListener {

    @Override
    public void onBytes(int count, byte[] data) {
      try {
        if (btRadio != null)
          btRadio.onDataReceived(count, data);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onRecord(NativeString line) {
      try {
        byte[] data = line.toBytes();
        // Text lines go down the same path as raw bytes.
        onBytes(data.length, data);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
  }
  
}
