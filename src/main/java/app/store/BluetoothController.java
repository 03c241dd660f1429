/*
 * Manages one instrument connection and the command traffic that runs over it. switchMode creates
 * a RecordingDevice for the chosen connection type and attaches dataCallback to it. startMeasuring
 * installs connectCallback and starts the device; its status callbacks set connectionState and
 * post CONNECTED or DISCONNECTED to a main-looper handler, which starts or stops the
 * CommandSenderThread polling loop. Incoming bytes go first to an optional external DataListener
 * and then into the DeviceStream for the current driver. A BLE path binds BluetoothLEService,
 * listens for GATT broadcasts, checks the discovered services for the FFE0/FFE1/FFE2 UUIDs and
 * feeds received data back into the device, while setter methods store values in StationSettings
 * and queue set/get command pairs chosen by the model's ordinal.
 */
package app.store;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.v5.R;
import com.bratania.cubecore.ts.r20.BluetoothLEService;
import com.bratania.cubecore.ts.r20.TsCommand;
import com.bratania.survey.record.RecordModeRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.activity.AppHelper;
import app.activity.DialogUtils;
import app.instrument.DriverProperty;
import app.instrument.GuideLightLevel;
import app.instrument.InstrumentModel;
import app.instrument.LaserPlummetLevel;
import app.instrument.MeasureMode;
import app.instrument.TargetType;
import app.instrument.TotalStationDriver;
import app.io.DisconnectReason;
import app.lockon.task.TpsCommands;
import app.model.CacheFlushEvent;
import app.model.ProfileHolder;
import app.model.Toggle;
import app.serial.TpsSerialIO;
import app.text.NativeString;
import app.cytero.TpsDemoIo;
import bluetooth.io.TpsBluetoothIo;
import static device.command.CommandQueue.createTargetModeRequest;
import device.protocol.Command;
import static device.protocol.CommandQueue.*;
import device.protocol2.DataHandler2;
import device.protocol2.DataListener;
import device.protocol2.RecordingDevice;
import static device.queue.CommandQueue.createModeRequest;
import static device.queue.CommandQueue.append;
import instrument.r80.BrataniaCommand;
import instrument.r80.BrataniaCommands;
import link.CommandQueue;
import ke.GattUuids;
import device.SurveyDeviceManager;
import worker.TaskConfig;

public class BluetoothController {
	public static final int ZERO = 0;
	
	/**
	 * Created lazily by getInstance, but the constructor is public, so further instances can still
	 * be made directly.
	 */
	private static BluetoothController instance = null;

	/**
	 * Bound to the application's main looper; it receives the CONNECTED/DISCONNECTED messages
	 * posted by connectCallback.
	 */
	private final Handler handler;

	/**
	 * Holds CONNECTED (1), DISCONNECTED (2) or UNKNOWN (3); UNKNOWN marks a start requested by
	 * startMeasuring whose result has not been reported yet.
	 */
	private int connectionState = DISCONNECTED;
	private Context context;
	/**
	 * Assigned only by switchMode; most setters return early while it is null.
	 */
	private RecordingDevice device = null;
	/**
	 * Set to a NullRecordSink in the constructor; flushRecords only checks it for null.
	 */
	private RecordSink recordSink;
	/**
	 * Buffers incoming bytes for the current driver and is reset on every connect or disconnect
	 * callback.
	 */
	private DeviceStream stateManager = null;
	/**
	 * Set by startMeasuring and cleared by stopMeasuring and setDemoMode(false); getElapsedSeconds
	 * starts it lazily if the connection is up while it is null.
	 */
	private Date connectTime = null;
	

	

	/**
	 * Disconnect device
	 * */
	public synchronized void disconnect() {
		// Teardown order: close the GATT link, drop the receiver if it was registered, then unbind
		// the service.
		if (bleService != null) {
			
			bleService.disconnect();
			bleService.closeGatt();
			
			// Clearing the reference lets a later connect run, since connect returns at once while
			// bleService is set.
			bleService = null;
		}

		// The flag keeps this at one unregister per registration, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		if (gattReceiverRegistered) {
			gattReceiverRegistered = false;
			AppHelper.getAppContext().unregisterReceiver(gattReceiver);
		}

		if (serviceConnection != null) {
			// Unbinds the same ServiceConnection that connect passed to bindService.
			AppHelper.getAppContext().unbindService(serviceConnection);
			serviceConnection = null;
		}
	}
	

	/**
	 * Send command to instrument
	 * */
	public synchronized boolean sendCommand(int requestId, byte[] command) {
		if (bleService != null) {
			// Success means writeChunked returned the same id that was passed in; for example,
			// request 5 succeeds only if 5 comes back. With no bound service nothing is sent and
			// the result is false.
			int sent = bleService.writeChunked(requestId, command);
			
			return sent==requestId;
		}
		
		return false;
	}

	
	// identifies if we are working in demo mode
	boolean demoMode = false;
	/**
	 * Current polling thread; the handler replaces it on CONNECTED and clears it on DISCONNECTED,
	 * and setContext also stops it.
	 */
	private Thread senderThread = null;
	/**
	 * Optional external tap that sees each incoming chunk before the DeviceStream does.
	 */
	private DataListener dataListener = null;

	/**
	 * Installed on the device by startMeasuring to report connection results and disconnect
	 * reasons.
	 */
	private final DataHandler2 connectCallback = new DataHandler2() {
		@Override
		public void onStatus(boolean isConnected) {
			// Resetting the stream first means bytes buffered in an earlier session are not parsed
			// in the new one.
			stateManager.reset();
			TotalStationDriver driver = SurveyDeviceManager.getInstance().getDriver();

			RecordingDevice mySettings = null;
			if (driver != null) {
				driver.setLaser(true);
				
				mySettings = driver.getSettings();

			}

			StationSettings.getInstance().reset(true, true, true);
			StationSettings.getInstance().applyActivePsm();

			// After a failed connection with driver settings present, the outcome is their
			// isConnected() value; with no settings it is true. After a success it is false, but
			// isConnected alone triggers the post below.
			boolean disconnected = (!isConnected && mySettings != null)
					? mySettings.isConnected()
					: !isConnected;

			if (isConnected || disconnected) {
				Toggle toggle = new Toggle(isConnected, "");
				org.greenrobot.eventbus.EventBus.getDefault().post(toggle);
			}

			// connectionState is set before the message is posted, so the sender thread that the
			// handler starts already sees CONNECTED.
			Message message = new Message();

			if (isConnected) {
				connectionState = CONNECTED;

				message.what = BluetoothController.CONNECTED;

				if (handler != null)
					handler.sendMessage(message);
			} else {
				connectionState = DISCONNECTED;

				message.what = BluetoothController.DISCONNECTED;

				if (handler != null)
					handler.sendMessage(message);
			}

		}

		@Override
		public void onRecord(DisconnectReason reason) {
			connectionState = DISCONNECTED;

			if (handler != null) {
				Message message = new Message();
				message.what = BluetoothController.DISCONNECTED;
				handler.sendMessage(message);
			}

			ProfileHolder profile = new ProfileHolder(reason);
			org.greenrobot.eventbus.EventBus.getDefault().post(profile);

			stateManager.reset();
			TotalStationDriver driver = SurveyDeviceManager.getInstance().getDriver();
			
			if (driver != null)
				driver.setLaser(false);

			StationSettings.getInstance().reset(true, true, true);
			StationSettings.getInstance().applyActivePsm();

		}

	};

	/**
	 * Attached by switchMode to every device it creates; it receives raw chunks and text records.
	 */
	private final DataListener dataCallback = new DataListener() {
		@Override
		public void onBytes(int requestId, byte[] bytes) {

			try {
				if (dataListener != null) {
					dataListener.onBytes(requestId, bytes);
				}

				TotalStationDriver driver = getCurrentSession();

				// Bytes are parsed only when a driver session exists; without one, the stream
				// buffer is cleared.
				if (driver != null) {
					stateManager.write2(driver, bytes, requestId);
				} else {
					stateManager.clearBuffer();// driver not detected, stop
												// buffering
				}

			} catch (Exception e) {
				// Errors are printed and swallowed so that one bad chunk does not break delivery
				// from the device.
				e.printStackTrace();
			}
		}

		@Override
		public void onRecord(NativeString text) {
			// Text is replayed through onBytes with its byte length as the request id; for
			// example, a 12-byte record arrives as request 12.
			byte[] bytes = text.toBytes();
			onBytes(bytes.length, bytes);
		}

	};

	// handler private class
	private final class ConnectionHandler extends Handler {
		private final WeakReference<BluetoothController> controller;

		ConnectionHandler(Looper looper,
				WeakReference<BluetoothController> wctrl) {
			super(looper);
			controller = wctrl;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored once the weak reference reads null.
			if (controller.get() == null)
				return;

			if (msg.what == CONNECTED) {
				// Any earlier thread is interrupted first so that only one polling loop runs after
				// a reconnect.
				if (senderThread != null) {
					senderThread.interrupt();
					senderThread = null;
				}

				senderThread = new CommandSenderThread();
				senderThread.start();

			} else if (msg.what == DISCONNECTED) {
				if (senderThread != null) {
					senderThread.interrupt();
					senderThread = null;
				}
			}

		}
	};

	public static BluetoothController getInstance() {
		// Creation happens under the class lock so that concurrent first calls share one instance.
		synchronized (BluetoothController.class) {
			if (instance == null)
				instance = new BluetoothController();
		}

		return instance;
	}

	/**
	 * Starts with an Undefined-model stream and a no-op record sink; setInstrumentModel changes
	 * the protocol later.
	 */
	public BluetoothController() {
		handler = new ConnectionHandler(CubeApplication.getInstance()
				.getMainLooper(), new WeakReference<BluetoothController>(this));

		InstrumentModel model = InstrumentModel.Undefined;

		stateManager = new DeviceStream(model);

		recordSink = new NullRecordSink();

		synchronized (stateManager) {
			// waits until the stream lock is free
		}

	}

	/**
	 * Get elapsed seconds of instrument active session
	 */
	public double getElapsedSeconds() {
		// Returns 0 when not connected; for example, a connectTime 2500 ms in the past gives 2.5.
		if (isConnected()) {
			if (connectTime == null)
				connectTime = new Date();

			return (new Date().getTime() - connectTime.getTime()) / 1000d;
		}

		return 0;
	}

	// connection type of the active device
	public ConnectionType getCurrentMode() {
		// Falls back to BLUETOOTH when no device has been created yet.
		if( device != null)
			return device.getSettings();
		
		return ConnectionType.BLUETOOTH;
	}

	/**
	 * Changing the context stops polling; only the next CONNECTED message starts a new thread.
	 */
	public void setContext(Context ctx) {
		this.context = ctx;
		if (senderThread != null) {
			senderThread.interrupt();
		}
		senderThread = null;
	}

	public boolean isConnected() {
		return connectionState == CONNECTED;
	}

	/** Atron **/
	public void setAtronEnabled(boolean isenabled) {
		if (device == null)
			return;

		// Only models with ordinal 7 react: the flag is stored as "1" or "0", a set request is
		// queued, and then a get request is queued to read the state back.
		if (device.getModel().ordinal() == 7) {
			StationSettings.getInstance().putString("bln.atron",
					isenabled ? "1" : "0");

			BrataniaCommands.enqueue(BrataniaCommands
					.buildRequestWithArgs(BrataniaCommand.AUS_SetUserAtrState,
							new String[] { isenabled ? "1" : "0" },
							2, 3000, null));

			BrataniaCommands.enqueue(BrataniaCommands.buildCommand(
					BrataniaCommand.AUS_GetUserAtrState,
					2, 3000, null));
		}
	}

	/**
	 * Changes instrument face, optionally asking the user first
	 */
	public void changeFace(boolean askFirst) {
		if (device == null)
			return;

		final InstrumentModel model = device.getModel();

		// Confirmation is offered only for ordinal-7 models, the only ones the runnable acts on;
		// for any other model the runnable runs and does nothing.
		boolean ask = askFirst;
		if (model.ordinal() != 7) {
			ask = false;
		}

		Runnable runner = new Runnable() {
			@Override
			public void run() {
				try {
					if (model.ordinal() == 7) {

						// change face using command
						TpsCommands.CommandContext ctx = new TpsCommands.CommandContext();
						// The current activity must be a GeoBaseActivity; any other type makes the
						// cast throw, which is caught and printed below.
						GeoBaseActivity _activity = (GeoBaseActivity) AppHelper
								.getCurrentActivity();
						ctx.activity = _activity;
						ctx.type = 12;// change face

						TpsCommands.runCommand(ctx);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		// Without confirmation the runnable goes straight to the UI thread; with confirmation only
		// the dialog's positive button runs it. With no current activity nothing happens in either
		// branch.
		if(!ask)

		{
			final Activity activity = AppHelper.getCurrentActivity();
			if (activity != null)
				activity.runOnUiThread(runner);

		}else{

			final Activity activity = AppHelper.getCurrentActivity();
			if (activity != null)
				DialogUtils.showConfirmDialog(R.string.prompt_changetsface,
						activity, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.runOnUiThread(runner);
							}
						}, null);
		}

	}

	public boolean isCommandSupported(String command_) {
		if (device == null)
			return false;

		// Returns the device's sendText result, or false when there is no device.
		return device.sendText(command_);
	}

	/** Laser pointer setup **/
	public void setLaserPointer(boolean show_) {
		if (device == null)
			return;

		DataStore e_ = StationSettings.getInstance();

		// With no driver session the caller's value is stored unchanged and nothing is sent.
		TotalStationDriver a_ = getCurrentSession();
		if (a_ != null) {

			// check laser pointer property support
			if (!a_.isPropertySupported(DriverProperty.LaserPointer)) {
				// A driver without LaserPointer support forces the stored flag to "0", whatever
				// the caller asked for.
				show_ = false;
			} else {
				a_.setTracking(show_);
			}
		}

		e_.putString("bln.lsrptron", show_ ? "1" : "0");
	}

	/** count average for distance measurement **/
	public void setAverageCounts(int count_) {
		if (device == null)
			return;

		int _model = device.getModel().ordinal();

		// Ordinal-7 and ordinal-4 models each use their own queue, sending the count followed by a
		// read-back; every other model is ignored. The count goes out as decimal text, so 3 is
		// sent as "3".
		if (_model == 7) {
			// send command to instrument
			BrataniaCommands.enqueue(BrataniaCommands.setAverageCounts(count_));
			// read confirmation
			BrataniaCommands
					.enqueue(BrataniaCommands.buildRequestWithArgs(
							BrataniaCommand.NAD_GetAverageCounts, null,
							1, 3000, null));
		} else if (_model == 4) {
			// send command to instrument
			CommandQueue.enqueue(CommandQueue.buildRequest(
					TsCommand.NAD_SetAverageCounts,
					new String[] { "" + count_ }, 1, 2000));
			// read confirmation
			CommandQueue.enqueue(CommandQueue.buildRequest(
					TsCommand.NAD_GetAverageCounts, new String[0], 1, 2000));
		}
	}

	/** Set measure mode **/
	public void setMeasureMode(MeasureMode newmode) {
		if (device == null)
			return;

		// Ordinals 3 through 7 store the mode code; only 4 and 7 also send it to the instrument,
		// and any other model stores nothing.
		switch (device.getModel().ordinal()) {
		case 4:
			StationSettings.getInstance().putInt("int.measmode",
					newmode.getCode());
			int mode_code;

			// Maps the MeasureMode ordinal to the value sent: 1→1, 3→2, 4→3, 5→4, 6→2, anything
			// else→0. For example, ordinal 6 sends the same code as ordinal 3.
			switch (newmode.ordinal()) {
			case 1:
				mode_code = 1;
				break;
			case 3:
				mode_code = 2;
				break;
			case 4:
				mode_code = 3;
				break;
			case 5:
				mode_code = 4;
				break;
			case 6:
				mode_code = 2;
				break;
			default:
				mode_code = 0;

			}

			// send command
			CommandQueue.enqueue(CommandQueue.buildRequest(
					TsCommand.TMC_SetEdmMode, new String[] { "" + mode_code }, 1,
					2000));
			// responds
			CommandQueue.enqueue(CommandQueue.buildRequest(
					TsCommand.TMC_GetEdmMode, null, 1, 2000));

			break;
		// These models only persist the choice; no command is queued for them.
		case 3:
		case 5:
		case 6:
			StationSettings.getInstance().putInt("int.measmode",
					newmode.getCode());
			break;
		case 7:
			// set measuring mode
			StationSettings.getInstance().putInt("int.measmode",
					newmode.getCode());

			// The set is followed by a get with a 5000 ms timeout, longer than the 2000 ms used
			// for ordinal 4.
			BrataniaCommands.enqueue(BrataniaCommands.setEdmMode(newmode));
			// get measuring mode
			BrataniaCommands.enqueue(BrataniaCommands.buildCommand(
					BrataniaCommand.TMC_GetEdmMode,
					1, 5000, null));

			break;
		default:
		}

	}

	/** Set guiding light intensity **/
	public void setGuideLightLevel(GuideLightLevel newlevel) {
		if (device == null)
			return;

		// Only ordinal-7 models react: the level is stored, sent, and then checked with
		// getLightStatus(2). setLaserPlummet follows the same pattern with getLightStatus(1).
		if (device.getModel().ordinal() == 7) {
			// save value to config
			StationSettings.getInstance().putInt("int.guidelight",
					newlevel.getCode());

			// send guiding light setting
			BrataniaCommands.enqueue(BrataniaCommands.buildRequestWithArgs(
					BrataniaCommand.EDM_SetEglIntensity,
					new String[] { "" + newlevel.getCode() },
					1, 3000, null));

			// check setting
			BrataniaCommands.enqueue(BrataniaCommands
					.getLightStatus(2));

		}
	}

	/** Set laser plummet intensity level **/
	public void setLaserPlummet(LaserPlummetLevel newlevel) {
		if (device == null)
			return;

		if (device.getModel().ordinal() == 7) {
			// save value to config
			StationSettings.getInstance().putInt("int.lsrplmt",
					newlevel.getCode());

			// send laser plummet setting
			BrataniaCommands.enqueue(BrataniaCommands.buildRequestWithArgs(
					BrataniaCommand.EDM_SetLaserPlummet,
					new String[] { "" + newlevel.getCode() },
					1, 3000, null));

			// check setting
			BrataniaCommands.enqueue(BrataniaCommands
					.getLightStatus(1));

		}
	}

	/** locks or unlocks instrument **/
	public void setUserLock(boolean locked) {
		if (device == null)
			return;

		if (device.getModel().ordinal() == 7) {
			// transact instruction
			BrataniaCommands.enqueue(BrataniaCommands.setUserLockState(locked));

			// The read-back is queued only under the same model check as the set, directly after
			// it.
			if (device != null
					&& device.getModel().ordinal() == 7) {
				// read lock state
				BrataniaCommands.enqueue(BrataniaCommands.buildCommand(
						BrataniaCommand.AUS_GetUserLockState,
						2, 3000, null));

			}
		}

	}

	// removes a pending face change command and queues a motor stop in front
	public boolean handlePendingFaceChange() {
		if (device == null)
			return false;

		if (device.getModel().ordinal() == 7) {

			// get next command
			TaskConfig config_ = BrataniaCommands.peekFirst();
			// peekFirst may return null on an empty queue, and any head whose id differs from the
			// change-face code also yields false. On a match the task is removed and a motor stop
			// goes in through enqueueAt.
			if (config_ != null
					&& config_.id == BrataniaCommand.AUT_ChangeFace.getCode()) {
				BrataniaCommands.removePending(config_);

				// put command to halt first
				BrataniaCommands.enqueueAt(BrataniaCommands.stopMotor());

				// instruction handled!
				return true;
			}
		}

		return false;
	}

	public void setTargetType(TargetType targettype) {
		if (device == null)
			return;

		// Every supported model stores the target code and then builds its own request. Ordinals 3
		// and 5 share createModeRequest, 6 uses createTargetModeRequest, and 7 and 8 convert the
		// target with prismTypeCode first.
		switch (device.getModel().ordinal()) {
		case 7:
			// set measuring mode
			StationSettings.getInstance().putInt("int.tgttype",
					targettype.getCode());
			int code = BrataniaCommands.prismTypeCode(targettype);

			// set target mode - send
			BrataniaCommands.enqueue(BrataniaCommands.buildRequestWithArgs(
					BrataniaCommand.NAD_SetTargetMode,
					new String[] { "" + code }, 3, 3000, null));

			// read target mode confirmation
			BrataniaCommands.enqueue(BrataniaCommands.buildCommand(
					BrataniaCommand.NAD_GetTargetMode, 1, 3000, null));
			break;
		case 3:
		case 5:
			StationSettings.getInstance().putInt("int.tgttype",
					targettype.getCode());
			append(createModeRequest(targettype));

			break;
		case 6:
			StationSettings.getInstance().putInt("int.tgttype",
					targettype.getCode());
			append(createTargetModeRequest(targettype));
			break;
		case 4:
			StationSettings.getInstance().putInt("int.tgttype",
					targettype.getCode());
			int target_code;

			// Maps the TargetType ordinal to the value sent: 2→0, 3→1, anything else→2. For
			// example, ordinal 0 sends "2".
			switch (targettype.ordinal()) {
			case 2:
				target_code = 0;
				break;
			case 3:
				target_code = 1;
				break;
			default:
				target_code = 2;
			}

			CommandQueue.enqueue(CommandQueue.buildRequest(
					TsCommand.NAD_SetTargetMode,
					new String[] { "" + target_code }, 1, 2000));
			CommandQueue.enqueue(CommandQueue.buildRequest(
					TsCommand.NAD_GetTargetMode, null, 1, 2000));
			break;
		case 8:
			StationSettings.getInstance().putInt("int.tgttype",
					targettype.getCode());

			int prism = prismTypeCode(targettype);

			// Uses the statically imported protocol CommandQueue helpers rather than the link
			// CommandQueue class used for ordinal 4.
			enqueue(buildUnnumbered(
									Command.NAD_SetTargetMode,
									new String[] { "" + prism },
									3, 3000, null));

			enqueue(buildRequest(
									Command.NAD_GetTargetMode,
									-1,
									null,
									1, 3000,
									null));
			break;
		default:
		}
	}

	/**
	 * Implements RecordSink with no members of its own; it keeps recordSink non-null after
	 * construction.
	 */
	private static class NullRecordSink implements RecordSink {

	}

	// switch to a different model or connection type
	public void switchMode(InstrumentModel model, ConnectionType mode) {
		if (mode == null) {
			return;
		}

		if (device != null) {
			// A matching model and connection type leaves the existing device and its connection
			// untouched.
			if (device.getModel() == model && device.getSettings() == mode)
				return;

			try {

				// The old device is stopped with a Programmatic reason, and a Bluetooth device
				// also has its receiver released. Failures are printed so that the switch still
				// goes ahead.
				device.send(DisconnectReason.Programmatic);

				// release bluetooth
				if (device instanceof TpsBluetoothIo) {
					((TpsBluetoothIo) device).unregisterReceiver();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Only connection-type ordinals 1, 4 and 5 create a new device; any other value leaves the
		// device field unchanged.
		switch (mode.ordinal()) {
		case 1:
			device = new TpsBluetoothIo(model);
			break;
		case 4:
			device = new TpsDemoIo(model);
			break;
		case 5:
			device = new TpsSerialIO(model);
			break;
		default:
			break;
		}

		// Each new device gets dataCallback so that its bytes reach the stream and the external
		// listener.
		if (this.device != null)
			this.device.setEventListener(dataCallback);
	}

	public synchronized void setInstrumentModel(InstrumentModel model) {
		// InstrumentHandler is told first, then the stream switches its parser to the same model.
		InstrumentHandler.getInstance().onModelChanged(model);
		stateManager.setProtocol(model);
	}

	// toggles the demo mode flag; switching it off clears the session start time
	public void setDemoMode(boolean demo) {
		demoMode = demo;

		if (!demo) {
			connectTime = null;
		}
	}

	/**
	 * supported commands for the active device
	 */
	public boolean hasFeature(String command) {
		if (device == null)
			return false;

		// Returns the device's validate result, or false when there is no device.
		return device.validate(command);
	}

	public TotalStationDriver getCurrentSession() {
		// Reads the driver from SurveyDeviceManager on every call; the result may be null.
		return SurveyDeviceManager.getInstance().getDriver();
	}

	public RecordingDevice getDevice() {
		return device;
	}

	/**
	 * Flush waiting records
	 */
	public void flushRecords() {
		if (recordSink != null) {
			StationSettings settings = StationSettings.getInstance();

			try {
				// Clears the current recorder and then broadcasts a CacheFlushEvent; if the clear
				// throws, the exception is printed and the event is not posted.
				RecordModeRegistry.getCurrentRecorder().onClear();

				// flush event to be broadcasted within the application
				CacheFlushEvent flushEvent = new CacheFlushEvent();
				org.greenrobot.eventbus.EventBus.getDefault().post(flushEvent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// separate thread to send commands
	private class CommandSenderThread extends Thread {

		// time of the last read request
		private final long[] lastSendTime = new long[1];

		public CommandSenderThread() {
			// Named so the thread can be told apart in thread dumps.
			super("SendCmdThread");
		}


		/**
		 * Returns false only when interrupted during the sleep, and the loop treats that as a stop
		 * signal. Any other exception is ignored and counts as a completed sleep.
		 */
		private boolean sleepFor(int interval) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// Catching InterruptedException clears the interrupt flag, so the loop depends on
				// this return value rather than on isInterrupted().
				return false;
			} catch (Exception e2) {
			}

			return true;
		}

		@Override
		public void run() {
			try {
				long time = System.currentTimeMillis() - 5000;

				while (true) {

					if (isInterrupted()) {
						return;
					}

					TotalStationDriver currentSession = getCurrentSession();
					// With no driver session the loop idles in 500 ms steps.
					if (currentSession == null) {

						if (!isInterrupted()) {
							if (!sleepFor(500)) {
								return;
							}
						} else {
							return;
						}
					} else {

						// Polling needs both a CONNECTED state and a device.
						boolean canSendCommands = connectionState == CONNECTED
								&& device != null;

						long currtime = System.currentTimeMillis();

						if (!canSendCommands) {
							// While idle, the read timestamp keeps following the clock, so the
							// value passed to readValues when polling resumes is recent.
							lastSendTime[0] = currtime;

							if ((currtime - time) > 5000
									&& connectionState == DISCONNECTED
									&& demoMode && device != null) {
								// nothing to do
							}

							if (!isInterrupted()) {
								// Idles in 1000 ms steps until the connection is up.
								if (!sleepFor(1000)) {
									return;
								}
							} else {
								return;
							}
						} else {
							boolean isDemoMode = device != null
									&& device.getSettings() == ConnectionType.DEMO;
							// The default pause is 100 ms for DEMO connections and 500 ms
							// otherwise. It applies only if readValues throws, because otherwise
							// readValues' return value replaces it.
							int sleepTime = isDemoMode ? 100 : 500;

							try {
								sleepTime = currentSession.readValues(currtime, lastSendTime);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (!isInterrupted()) {

								// The pause never drops below 20 ms; for example, a returned 0 or
								// a negative value still sleeps 20 ms.
								if (!sleepFor(Math.max(20, sleepTime))) {
									return;
								}
							} else {
								return;
							}
						}
					}

				}
			} catch (Exception e) {
				// An unexpected exception ends the thread after printing; the next CONNECTED
				// message starts a new one.
				e.printStackTrace();
			}

		}

	}

	/**
	 * 
	 * BLE Functions
	 */

	private BluetoothLEService bleService = null;
	
	/**
	 * Set by the GATT broadcasts; onServicesDiscovered enables notifications only while it is
	 * true.
	 */
	private boolean gattConnected = false;

	/**
	 * Set to 1 on the first GATT disconnect and back to 0 once the required services are found.
	 */
	private int reconnectCount = 0;

	private boolean gattReceiverRegistered = false;

	/**
	 * Kept so that disconnect can unbind exactly the connection that connect bound.
	 */
	private ServiceConnection serviceConnection = null;

	/**
	 * Dispatches the BLE service's broadcasts by their action string.
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.bratania.cubecore.ts.r20.ACTION_GATT_CONNECTED".equals(action)) {
				gattConnected = true;

			} else if ("com.bratania.cubecore.ts.r20.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				gattConnected = false;
				
				if (reconnectCount == 0) {
					reconnectCount = 1;
				}
				
				// notify recorder
				if( device != null)
					device.notifyRecord(DisconnectReason.Programmatic);

				// A GATT disconnect tears down the whole BLE binding, so another connect call is
				// needed to reconnect.
				disconnect();

			} else if ("com.bratania.cubecore.ts.r20.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {

				// Services come from the bound service; a null list is skipped.
				List<BluetoothGattService> gattServices = bleService
						.getSupportedServices();

				
				if (gattServices != null) {
					onServicesDiscovered(gattServices);
				}

			} else if ("com.bratania.cubecore.ts.r20.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// data ready to be read
				byte[] data = intent
						.getByteArrayExtra("com.bratania.cubecore.ts.r20.EXTRA_DATA");

				// Empty or missing payloads are dropped; otherwise the device gets the data with
				// its length as the first argument.
				if (data != null && data.length > 0 && device != null) {
					device.receiveBytes(data.length, data);
				}
			}

		}
	};
	
	/**
	 * Matches the four actions handled by gattReceiver.
	 */
	private IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.bratania.cubecore.ts.r20.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.bratania.cubecore.ts.r20.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.bratania.cubecore.ts.r20.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.bratania.cubecore.ts.r20.le.ACTION_DATA_AVAILABLE");

		intentFilter.addAction("com.bratania.cubecore.ts.r20.EXTRA_DATA");
		return intentFilter;
	}

	/**
	 * Handling onServicesDiscovered event
	 * */
	
	void onServicesDiscovered(List<BluetoothGattService> gattServices) {

		// An empty service list is reported to the device as a failed connection.
		if (gattServices.size() > 0) {
			// collect service data
			ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
			ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();

			// Loops through available GATT Services and identifies specific UUIDs for this device
			boolean hasFFE1 = false;
			boolean hasFFE2 = false;
			boolean hasFFE0 = false;
			
			for (BluetoothGattService gattService : gattServices) {
				HashMap<String, String> currentServiceData = new HashMap<String, String>();
				String uuid = gattService.getUuid().toString();

				// Each name comes from GattUuids, with a fallback label for unknown UUIDs.
				currentServiceData.put("NAME",
						GattUuids.nameOf(uuid,
								"Unknown service"));

				currentServiceData.put("UUID", uuid);
				gattServiceData.add(currentServiceData);

				ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();

				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

				// Loops through available Characteristics
				
				String FFE0Services = "0000ffe0-0000-1000-8000-00805f9b34fb";

				// hasFFE0 is never reset, so FFE1/FFE2 characteristics count both in the FFE0
				// service and in any service listed after it.
				if( FFE0Services.equals(uuid)){
					hasFFE0 = true;
				}
				
				String FFE1Services = "0000ffe1-0000-1000-8000-00805f9b34fb";

				String FFE2Services = "0000ffe2-0000-1000-8000-00805f9b34fb";
				

				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					charas.add(gattCharacteristic);
					HashMap<String, String> currentCharaData = new HashMap<String, String>();
					uuid = gattCharacteristic.getUuid().toString();
					currentCharaData.put("NAME",
							GattUuids.nameOf(uuid,
									"Unknown characteristic"));
					currentCharaData.put("UUID", uuid);
					gattCharacteristicGroupData.add(currentCharaData);

					if( hasFFE0 == true){
						if( FFE1Services.equals(uuid)){
							hasFFE1 = true;
						}else if(FFE2Services.equals(uuid)){
							hasFFE2 = true;
						}
					}
				}
				
				
				gattCharacteristicData.add(gattCharacteristicGroupData);
			}
			
			// verifies if required services were found
			int detected = 0;
			
			// detected is 2 when FFE1 and FFE2 are both present, 1 when only FFE1 is, and 0
			// otherwise. Only 2 counts as recognised, so FFE1 alone still shows "Device not
			// recognised!".
			if( hasFFE1 == true && hasFFE2 == true){
				detected = 2;
			}else if( hasFFE1 == true && hasFFE2 == false){
				detected = 1;
			}else{
				detected = 0;
			}
			
			if (detected == 2) {
				reconnectCount = 0;

				// set to connected
				if (gattConnected) {// get open channel here

					// Notification is enabled between two 100 ms pauses before a connected status
					// is reported to the device.
					bleService.sleep(100);

					bleService.enableNotification(0);
					bleService.sleep(100);

					// notify status true
					if (device != null)
						device.notifyStatus(true);

				} else {
					// The services matched but the GATT link is down, so the device is told the
					// connection failed.
					AppHelper.showText("device not connected", false, false);

					// notify status false
					if (device != null)
						device.notifyStatus(false);
				}
				
			} else {

				AppHelper.showText("Device not recognised!", false,
						false);

				// notify status false
				if (device != null)
					device.notifyStatus(false);

			}

		} else {

			AppHelper.showText("Device not recognised!", false,
					false);

			// notify status false
			if (device != null)
				device.notifyStatus(false);

		}
	}
	public synchronized void connect(final String mConnectDevice) {

		// Does nothing while a service is bound; disconnect clears bleService to allow the next
		// call.
		if( bleService != null ){
			return;
		}
		
		ServiceConnection mConnectionService = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				bleService = null;
			}

			@Override
			public void onServiceConnected(ComponentName cname, IBinder service) {
				bleService = ((BluetoothLEService.LocalBinder) service)
						.getService();

				if (!bleService.initialize(this)) {
					Log.e("g", "Unable to initialize Bluetooth");
					// If initialization fails, disconnect undoes the binding straight away.
					disconnect();
					return;
				}

				boolean gattOpen = bleService
						.connect(mConnectDevice);

				// The receiver is registered only when the GATT connect call succeeds; otherwise
				// no broadcasts are handled and the flag stays false.
				if (gattOpen) {
					// registers gatt receiver

					final IntentFilter gattFilter = makeGattUpdateIntentFilter();

					// From Android 13, registering a receiver needs an export flag;
					// RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						AppHelper.getAppContext().registerReceiver(
								gattReceiver, gattFilter,
								Context.RECEIVER_NOT_EXPORTED);
					} else {
						AppHelper.getAppContext().registerReceiver(
								gattReceiver, gattFilter);
					}
					gattReceiverRegistered = true;
				}

			}

			@Override
			public void onNullBinding(ComponentName name) {
			}

			@Override
			public void onBindingDied(ComponentName name) {
			}

		};

		Context context = AppHelper.getAppContext();
		
		// connects to service
		Intent bluetoothServiceIntent = new Intent(context,BluetoothLEService.class);
		
		// The binding uses flags 0, which does not create the service, so startService is what
		// brings it up.
		context.startService(bluetoothServiceIntent);
		
		// Stored before binding so that disconnect can unbind it even before onServiceConnected
		// arrives.
		serviceConnection = mConnectionService;
		context.bindService(bluetoothServiceIntent, mConnectionService, 0);
	}

	/**
	 * Connection states stored in connectionState and also used as Message.what values for the
	 * handler.
	 */
	private static final int DISCONNECTED = 2;
	private static final int CONNECTED = 1;
	private static final int UNKNOWN = 3;

	public void clearDataListener() {
		dataListener = null;
	}

	public void setDataListener(DataListener dataListener2) {
		dataListener = dataListener2;
	}

	/**
	 * Returns false with no device or when already connected. Returns true without restarting
	 * while a start is pending (UNKNOWN). Otherwise it marks UNKNOWN, installs connectCallback,
	 * starts the device and stamps connectTime.
	 */
	public synchronized boolean startMeasuring() {
		if (device == null)
			return false;
		
		if (connectionState == CONNECTED)
			return false;		
		

		if( connectionState == UNKNOWN){
			return true;
		}
		
		// Marking UNKNOWN before starting makes a second call during the pending start return
		// early.
		connectionState = UNKNOWN;
		
		// set handler for connect event
		// Start reading
		device.setHandler(connectCallback);
		device.start3();
		
		// start timestamp
		connectTime = new Date();
				
		return true;
	}

	public boolean stopMeasuring(DisconnectReason reason) {
		// The session start time is cleared in every case. With no device the state becomes
		// DISCONNECTED directly; otherwise connectionState is not changed here.
		connectTime = null;

		if (device == null) {
			connectionState = DISCONNECTED;
			return false;
		}

		device.send(reason);
		
		return true;
	}

	public int getConnectionState() {
		// Returns the raw state code: 1 connected, 2 disconnected, 3 pending start.
		return connectionState;
	}
}
