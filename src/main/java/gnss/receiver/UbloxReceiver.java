/*
 * Reassembles binary receiver messages from incoming byte chunks, dispatches each complete message
 * by class and id, and appends raw messages to per-session log files. processFrame writes into a
 * circular buffer kept across calls and, holding the object lock, passes complete messages to
 * handleRawMessage. That method forwards acknowledgements to CommandSendManager, fills deviceInfo
 * and the constellation flags from version responses, and sends raw and navigation messages to
 * logRawMessage. An EventBus subscription watches confirmed commands that carry a
 * LegacyRawSetupMessage and turns raw logging on or off, restarting the log file and in one case
 * emptying the buffer. frameBuffer, logFileName and lastLogPrefix are changed under the object
 * lock.
 */
package gnss.receiver;

import com.bratania.device.rtk_setting.OperatorStore;
import android.os.Build;

import com.bratania.cube.config.ExtAntennaManager;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.PointList;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.ProjectManager;
import com.bratania.utils.PlugInControlReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import app.activity.AppHelper;
import app.gnss2.ConnectionConfig;
import app.gnss2.DeviceIdentity;
import app.gnss2.ReceiverConfig;
import app.gnss.ubx.CfgPrtResponse;
import app.gnss.ubx.LegacyRawSetupMessage;
import app.gnss.ubx.NavResponse;
import app.gnss.ubx.UbxMessage;
import app.gnss.ubx.UbxPacket;
import app.gnss.ubx.VersionResponse;
import app.text.CircularBuffer;
import app.util2.ThreadUtils;
import org.greenrobot.eventbus.EventBus;
import app.command.Command;
import device.DeviceFamily;
import events.FlaggedTarget;
import logging.LogUtils;
import util.NumberParser;
import unnamed.AntennaCodes;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UbloxReceiver extends ReceiverBase {

    /**
     * Keeps bytes between processFrame calls so a message split across two chunks is joined;
     * capacity is 32 * 1024 = 32768 bytes.
     */
    private final CircularBuffer frameBuffer;
    /**
     * Empty means no file is open for the session, and the next logged message starts a new file.
     */
    private String logFileName = "";
    /**
     * deviceCode that named the current file; null until the first file, which is harmless because
     * logRawMessage tests logFileName.isEmpty() first and short-circuits.
     */
    private String lastLogPrefix;
	
	/**
	 * Registration lets EventBus deliver FlaggedTarget events to onEventMainThread;
	 * updateAntennaFromConfig fills deviceInfo set up by the superclass.
	 */
	public UbloxReceiver(GpsDeviceType device) {
		super(device);
		frameBuffer = new CircularBuffer(32*1024);
		updateAntennaFromConfig();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}
	
	@Override
	public void resetPreservingDevice() {
		reset(true);
        synchronized (this) {
        	frameBuffer.reset();
			lastLogPrefix = "";
			logFileName = "";
        }
	}
	
	@Override
	public void updateAntennaFromConfig() {
		OperatorStore.Antenna antenna = ExtAntennaManager.getInstance().getAntennaEntry();
		// trim drops the separating space when either the brand or the model is empty.
		deviceInfo.antenna.name = (antenna.brand + " " + antenna.model).trim();
		// Offsets are added to ofsShmp; for example ofsShmp 0.05 with an L1 offset of 0.10 gives z
		// = 0.15, and the L2 offset is combined the same way into radius.
		deviceInfo.antenna.x = 0;
		deviceInfo.antenna.y = antenna.ofsShmp;
		deviceInfo.antenna.z = antenna.ofsL1FromShmp + antenna.ofsShmp;
		deviceInfo.antenna.radius = antenna.ofsL2FromShmp + antenna.ofsShmp;
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlaggedTarget flaggedTarget) {
        if (flaggedTarget.getFlag()) {
            Command command = flaggedTarget.getTarget();
            if ((command != null) && (command instanceof DeviceMessage)) {
                UbxPacket configMessage = ((DeviceMessage)command).getMessage();
                if (configMessage != null) {
                    if (configMessage instanceof LegacyRawSetupMessage) {
                    	LegacyRawSetupMessage setupMessage = (LegacyRawSetupMessage)configMessage;
                    	synchronized (this) {
                            ConnectionConfig connection = GpsConfigManager.getInstance().getConfig().time;
                            // Without autoReconnect, disabling also empties the frame buffer; with
                            // autoReconnect and proxy, disabling keeps buffered bytes; with
                            // autoReconnect and no proxy, the logging flag is left unchanged.
                            if (!connection.autoReconnect) {
                            	config.ephemeris.enabled = setupMessage.getLegacy();
                                if (!config.ephemeris.enabled) {
                                	resetLog(true);
                                }
                            } else if (connection.useProxy) {
                            	config.ephemeris.enabled = setupMessage.getLegacy();
                                if (!config.ephemeris.enabled) {
                                	resetLog(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
	
	@Override
	public ReceiverType getType() {
		return ReceiverType.Ublox;
	}

	@Override
	public boolean processFrame(int totalLength, byte[] message) {
        boolean result;
        try {
			boolean retry = false;
			synchronized (this) {
				frameBuffer.write(message, totalLength);
				int availableBytes = frameBuffer.available();
				int readPosition = frameBuffer.getReadPosition();
				UbxMessage.ParseResult parseResult = null;
				// A frame needs more than 8 bytes before parsing is tried; with 8 or fewer the
				// loop ends and the bytes wait for the next call. The previous parseResult is
				// passed back into parse.
				while ((availableBytes > 8) && !retry) {
					parseResult =
							UbxMessage.parse(readPosition, availableBytes,
									frameBuffer.toByteArray(), parseResult);
					switch (parseResult.status) {
						// A complete message: its bytes are skipped before handling, so
						// handleRawMessage runs while the lock is still held.
						case 1 :
							frameBuffer.skip(parseResult.length);
							handleRawMessage(parseResult);
							break;
						// Skips the bad data: by length, or up to the index the parser found; for
						// example readPosition 100 and index 130 skip 30 bytes.
						case 3 :
							totalLength = parseResult.length;
							if (parseResult.index > 0) {
								totalLength = parseResult.index - readPosition;
							}
							frameBuffer.skip(totalLength);
							break;
						default:
							// Other statuses are sorted by their AntennaCodes code: 1 stops and
							// waits for more data; 3 discards only once over 4096 bytes are
							// buffered; 4 skips by index or length. Any other code skips nothing.
							switch (AntennaCodes.ordinal(parseResult.status)) {
								case 1 :
									retry = true;
									break;
								case 3 :
									// Below 4096 buffered bytes the loop waits; above it, data is
									// skipped up to index, or the whole buffer is dropped when
									// index is 0 or less.
									if (availableBytes > 4 * 1024) {
										if (parseResult.index >= 1) {
											frameBuffer.skip(parseResult.index);
											break;
										} else {
											frameBuffer.reset();
											retry = true;
											break;
										}
									} else {
										retry = true;
										break;
									}
								case 4 :
									if (parseResult.index < 1) {
										frameBuffer.skip(parseResult.length);
										break;
									} else {
										frameBuffer.skip(parseResult.index);
										break;
									}
								default:
							}
					}
					availableBytes = frameBuffer.available();
					readPosition = frameBuffer.getReadPosition();
				}
			}
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	protected void handleRawMessage(UbxMessage.ParseResult roverMessage) {
		// Unlisted classes are ignored silently; unlisted ids within a listed class are logged
		// with the class label.
		byte messageClass = roverMessage.message.getMsgClass();
		byte messageId = roverMessage.message.getMsgId();
		switch (messageClass) {
            case 1 :
                switch (messageId) {
                    case 54 :
                        logRawMessage(roverMessage.message);
                        break;
                }
                break;
            case 2 :
                switch (messageId) {
                    case 19 :
                        logRawMessage(roverMessage.message);
                        break;
                    case 21 :
                        logRawMessage(roverMessage.message);
                        break;
                    default:
                        LogUtils.logValue("Unexpected RAW data type RXM : ", messageId, "Ubx");
                }
                break;
            // Both ids go to CommandSendManager with their own bytes, so the sender can match
            // replies to pending commands.
            case 5 :
                switch (messageId) {
                    case 0 :
                        UbxMessage nack = roverMessage.message;
                        CommandSendManager.getInstance().onDataReceived(nack.toBytes(), nack.getTotalLength());
                        break;
                    case 1 :
                        UbxMessage ack = roverMessage.message;
                        CommandSendManager.getInstance().onDataReceived(ack.toBytes(), ack.getTotalLength());
                        break;
                    default:
                        LogUtils.logValue("Unexpected RAW data type ACK : ", messageId, "Ubx");
                }
                break;
            case 6 :
                switch (messageId) {
                    case 0 :
                        CfgPrtResponse portResponse = (CfgPrtResponse) roverMessage.message.toResponse(false);
                        break;
                    default:
                        LogUtils.logValue("Unexpected RAW data type CFG : ", messageId, "Ubx");
                }
                break;
            case 10 :
                switch (messageId) {
                    case 4 :
                        VersionResponse versionResponse = (VersionResponse) roverMessage.message.toResponse(false);
                        // A null response skips the identity update but still sends the ack below.
                        if (versionResponse != null) {
                            ReceiverConfig deviceInfo = this.deviceInfo;
                            String productModel;
                            // Device-family checks pick a fixed model string; otherwise
                            // Build.MODEL is used, with a few case-insensitive matches normalised
                            // to a fixed name.
                            if (DeviceFamily.isS40() || DeviceFamily.isS40Variant()) {
                                productModel = "S40";
                            } else if (DeviceFamily.isS70()) {
                                productModel = "S70";
                            } else {
                                productModel = Build.MODEL;
                                if ((productModel != null) && productModel.equalsIgnoreCase("UT10")) {
                                    productModel = "UT10";
                                } else if (DeviceFamily.isUt30()) {
                                    productModel = "UT30";
                                } else if ((productModel != null) && (productModel.equalsIgnoreCase("P10")
                                        || productModel.equalsIgnoreCase("C5") || productModel.equalsIgnoreCase("SH5A"))) {
                                    productModel = "SH5A";
                                }
                            }
                            deviceInfo.model = productModel;
                            deviceInfo.gpsBoard = "";
                            deviceInfo.hardware = versionResponse.getHwVersion();
                            deviceInfo.extra = "";
                            DeviceIdentity firmwareInfo = deviceInfo.identity;
                            firmwareInfo.model = "";
                            firmwareInfo.firmware = versionResponse.getSwVersion();
                            deviceInfo.sysMode = "ROVER";
                            deviceInfo.powerSource = (PlugInControlReceiver.isCharging() ? "CHARGER" : "BATTERY");
                            // Flags start false so they reflect only the extensions in this
                            // response.
                            galileoEnabled = false;
                            qzssEnabled = false;
                            sbasEnabled = false;
                            firmwareInfo.functionality = "";
                            // Checks run in order, so an extension matching a prefix is never
                            // treated as a feature list even if it contains ';'. For rom and ext,
                            // the last matching extension wins.
                            for (String ex : versionResponse.getExtensions()) {
                                if (ex.toLowerCase().startsWith("rom ")) {
                                    deviceInfo.extra = ex;
                                } else if (ex.toLowerCase().startsWith("ext ")) {
                                    deviceInfo.extra = ex;
                                } else if (ex.toLowerCase().startsWith("mod=")) {
                                    deviceInfo.hardware += "/" + ex.substring(4);
                                    deviceInfo.gpsBoard = ex.substring(4);
                                    firmwareInfo.model = deviceInfo.gpsBoard;
                                } else if (ex.toLowerCase().startsWith("fwver=")) {
                                    firmwareInfo.firmware = ex.substring(6);
                                    // Characters from index 4 on are read as a number with default
                                    // 0; for example fwver=XXXX1.30 gives lastPart 1.30, which is
                                    // above 1.12 and sets sbasEnabled. Firmware of four characters
                                    // or fewer leaves sbasEnabled as it was.
                                    String lastPart = firmwareInfo.firmware.length() > 4 ? firmwareInfo.firmware.substring(4) : "";
                                    if ((!lastPart.isEmpty()) && (NumberParser.parseOrDefault(lastPart, 0d) > 1.12d)) {
                                        sbasEnabled = true;
                                    }
                                } else if (ex.contains(";")) {
                                    String[] rawFeatures = ex.toUpperCase().split(";");
                                    if (rawFeatures != null) {
                                        for (String feature : rawFeatures) {
                                            if (feature.equals("GAL")) {
                                                galileoEnabled = true;
                                            } else if (feature.equals("QZSS")) {
                                                qzssEnabled = true;
                                            } else if (feature.equals("SBAS")) {
                                                sbasEnabled = true;
                                            }
                                        }
                                    }
                                    // Feature lists are joined with ';'
                                    if (!firmwareInfo.functionality.isEmpty()) {
                                        firmwareInfo.functionality = firmwareInfo.functionality + ";";
                                    }
                                    firmwareInfo.functionality = firmwareInfo.functionality + ex;
                                }
                            }
                        }
                        // Builds an ack for this message's own class and id and feeds it to
                        // CommandSendManager along the same path real class 5 messages take; this
                        // happens even when the response failed to parse.
                        UbxMessage ack = UbxMessage.createAck(true, roverMessage.message.getMsgClass(), roverMessage.message.getMsgId());
                        CommandSendManager.getInstance().onDataReceived(ack.toBytes(), ack.getTotalLength());
                        break;
                    default:
                        LogUtils.logValue("Unexpected RAW data type MON : ", messageId, "Ubx");
                }
                break;
            case 13 :
                switch (messageId) {
                    case 3 :
                        logRawMessage(roverMessage.message);
                        break;
                    default:
                        LogUtils.logValue("Unexpected RAW data type TIM : ", messageId, "Ubx");
                }
                break;
		}
	}
	
	/**
	 * Appends a raw message to the log file of the current session when raw logging is enabled.
	 * A new log file is started whenever the session id changes.
	 * @param roverMessage raw message received from the device
	 */
    protected void logRawMessage(UbxMessage roverMessage) {
		// Nothing is written, processed or reported unless the version code is 2; inside, writing
		// to a file also needs ephemeris.enabled, but the navigation step below does not.
		if (AntennaCodes.ordinal(config.version) == 2) {
	    	if (config.ephemeris.enabled) {
	    		// Check for a new rover session
	    		if (logFileName.isEmpty() || (! lastLogPrefix.equalsIgnoreCase(config.ephemeris.deviceCode))) {
		    		// An empty or null deviceCode is replaced by "1" in the config itself, so
		    		// later checks compare against "1".
		    		if ((config.ephemeris.deviceCode == null) || (config.ephemeris.deviceCode.isEmpty() == true)) {
		    			config.ephemeris.deviceCode = "1";
		    		}
		    		String prefix = config.ephemeris.deviceCode + "_";
	    			lastLogPrefix = config.ephemeris.deviceCode;
                    Calendar now = Calendar.getInstance();
                    int currentYear = now.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, hence the +1; a code of 7 gives a name
                    // starting 7_, then zero-padded year, month, day, hour, minute and second
                    // joined by '-', ending .log.
                    int currentMonth = now.get(Calendar.MONTH) + 1;
                    int currentDay = now.get(Calendar.DAY_OF_MONTH);
                    int currentHour = now.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = now.get(Calendar.MINUTE);
                    int currentSecond = now.get(Calendar.SECOND);
                    logFileName = prefix
                            + String.format("%04d-%02d-%02d-%02d-%02d-%02d",
                                    new Object[]{Integer.valueOf(currentYear), Integer.valueOf(currentMonth), Integer.valueOf(currentDay),
                                            Integer.valueOf(currentHour), Integer.valueOf(currentMinute), Integer.valueOf(currentSecond)})
                            + ".log";
	    		}

	    		// The file lives under the project's raw data path; each message reopens it in
	    		// append mode, so the bytes of successive messages follow each other.
	    		String fullFileName = ThreadUtils.joinPath(ProjectManager.getInstance().getRawDataPath(), logFileName, false);
	    		try {
	    			File file = new File(fullFileName);
	        	    // copyDatabase runs when the file is created and again after every write in
	        	    // the finally block below.
	        	    if (!file.exists() && file.createNewFile()) {
	        	        AppHelper.copyDatabase(fullFileName);
	        	    }
	        		if (file.exists()) {
	        			byte[] data = roverMessage.toBytes();
                        FileOutputStream os = null;
	        			try {
			        	    os = new FileOutputStream(file, true);
							os.write(data);
					  	    os.flush();
						} catch (Exception e) {
				            e.printStackTrace();
						} finally {
	        	            if (os != null) {
	        	                os.close();
	        	            }
	        	            // Runs even when the write failed; an exception from close skips it
	        	            // and lands in the outer catch.
	        	            AppHelper.copyDatabase(fullFileName);
	        	       }
	        		}
	    		} catch (Exception e) {
		            e.printStackTrace();
				}
	    	}

			// Class 1 id 54 is also turned into a NavResponse and processed, whether or not it was
			// written to a file.
			if ((roverMessage.getMsgClass() == 1) && (roverMessage.getMsgId() == 54)) {
				NavResponse navResponse = (NavResponse) roverMessage.toResponse(false);
				if (navResponse != null) {
					navResponse.process();
				}
			}
			AppHelper.onRawMessageHandled();
		}
	}


    /**
     * true also drops buffered unparsed bytes; either way the cleared name makes the next logged
     * message start a new file.
     */
    public void resetLog(boolean reset) {
    	synchronized (this) {
    		logFileName = "";
            if (reset) {
            	frameBuffer.reset();
            }
        }
    }
    
	/**
	 * Gives an empty string for every status code.
	 */
	@Override
	public String toStatusText(int status) {
		return "";
	}

	@Override
	public void sendCommand(String command) {}

}
