/*
 * Stop-and-go point recording built on PointRecordBase and driven by the integer field mode.
 * beginCollect checks the fix and the receiver's ephemeris status and opens collection only on
 * status 502. Most device models first run antenna-height and marker-start commands through
 * GpsCommandRunner in mode 5, which makes processGpsData ignore data, and open
 * RecordPointActivityGPS once the runner replies "*end*". The listed u-blox models open it
 * directly. startSurvey enters mode 2, where each processGpsData call stores one position until
 * the required count is reached and stopCollect computes the result and ends the receiver's
 * marker. In mode 3 processGpsData instead polls the receiver until status 502 resumes collection.
 */
package com.bratania.survey.record;

import android.content.Context;
import android.content.Intent;

import com.bratania.calibration.imu.ImuCalibrationMessages;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.survey.PointRecordMode;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.gps.GpsCommandRunner;

import app.activity.AppHelper;
import app.command.CommandRequest;
import command.CommandTask;
import gnss.receiver.DeviceManager;
import gnss.receiver.ReceiverBase;
import gnss.solution.SolutionManager;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class StopAndGoRecordMode extends PointRecordBase {
    /**
     * Counts mode-3 processGpsData calls between receiver status queries; set back to 0 after each
     * query and by reset().
     */
    private int pollCount = 0;

    public StopAndGoRecordMode () {
		// Settings come from the stop-and-go configuration and are reloaded in reset and
		// beginCollect, so configuration changes take effect there.
		settings = RecordConfig.getInstance().getStopAndGoPt();
	}

	@Override
	public void suspend () {
		// In mode 3 processGpsData polls the receiver and calls startSurvey once the status
		// reaches 502.
		mode = 3;
    }

	@Override
	public synchronized void reset () {
		// The base state is reset first, then settings are reloaded and the poll counter is
		// cleared.
		super.reset();
        settings = RecordConfig.getInstance().getStopAndGoPt();
        pollCount = 0;
	}

	@Override
	public long collect () {
        //当前设备是否为M8T模块
        GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();
        boolean isUBloxM8Module = gpsDeviceType.isBrataniaS40UBloxM8t() || gpsDeviceType.isBrataniaS70UBloxM8t() ;
        boolean isUBloxRTKModule = gpsDeviceType.isBrataniaS70GUBloxRtk();
        boolean isS500Rtk = gpsDeviceType.isBrataniaS500Rtk();
        // Heights are sent only when none of the three model checks match. Metres become whole
        // millimetres, so an antenna height of 1.5 m sends "SET,DEVICE.ANT_HEIGHT,1500";
        // Locale.ENGLISH keeps the digits ASCII.
        if (!isUBloxM8Module && !isUBloxRTKModule && !isS500Rtk) {
            //天线高
            double antennaHeight = AntennaConfig.getInstance().getAntennaHeight();
            String secondCommand = StringFormat.formatWithLocale(Locale.ENGLISH,
                    "SET,DEVICE.ANT_HEIGHT,%d\r\n", (int)(antennaHeight * 1000));
            DeviceManager.getReceiver().sendCommand(secondCommand);
            //测高
            double hd = AntennaConfig.getInstance().getMeasuredHeight();
            String command = StringFormat.formatWithLocale(Locale.ENGLISH,
                    "SET,DEVICE.ANT_MEASURE,4|%d\r\n",(int)(hd * 1000));
            DeviceManager.getReceiver().sendCommand(command);
        }
        // Unlike the heights, the marker info is also sent to the S500, carrying the point name
        // and the layer's target name separated by '|'.
        if(!isUBloxM8Module && !isUBloxRTKModule) {
            //设置默认点名|点码
            String designName = RecordPointSharedData.getInstance().getPointName();
            String designCode = RecordPointSharedData.getInstance().getLayerCache().getTargetName();
            String command = StringFormat.formatWithLocale(Locale.ENGLISH,
                    "SET,DEVICE.RECORD.MARKER_INFO,%s|%s\r\n", designName, designCode);
            DeviceManager.getReceiver().sendCommand(command);
        }
            // The saved result is returned whether or not any receiver command was sent.
            return saveRecordTimed(false);
	}

	@Override
	public void startSurvey () {
        //当前设备是否为M8T模块
        GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();
        boolean isUBloxM8Module = gpsDeviceType.isBrataniaS40UBloxM8t() || gpsDeviceType.isBrataniaS70UBloxM8t();
        boolean isUBloxRTKModule = gpsDeviceType.isBrataniaS70GUBloxRtk();
        // Both branches enter mode 2, the state in which processGpsData stores positions.
        if(isUBloxM8Module || isUBloxRTKModule) {
            mode = 2;
        } else {
            mode = 2;
        }
	}

	@Override
	public void openCollectActivity () {

		try {
            //当前设备是否为M8T模块
            GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();
            boolean isUBloxM8Module = gpsDeviceType.isBrataniaS40UBloxM8t() || gpsDeviceType.isBrataniaS70UBloxM8t();
            boolean isUBloxRTKModule = gpsDeviceType.isBrataniaS70GUBloxRtk();
            // These models get the setup commands and open the activity only from the runner
            // callback; the u-blox models open it here and start surveying at once.
            if(!isUBloxM8Module && !isUBloxRTKModule) {
                //other
                startStopAndGoCommands();
            } else {
                //M8
                Context context = AppHelper.getContextOrApp();
                if (context != null) {
                    Intent intent = new Intent(context, RecordPointActivityGPS.class);
                    // While a recording is already running, the activity is asked to hide the
                    // point name/code and antenna-height inputs.
                    if (RecordPointSharedData.getInstance().getRecording()){
                        intent.putExtra("hideptnameandcode", true);
                        intent.putExtra("hideantennaheight", true);
                    }
                    context.startActivity(intent);
                    // Entering mode 2 after starting the activity lets the next processGpsData
                    // call begin storing positions.
                    startSurvey();
                }
            }
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void stopCollect () {
		// Once mode is 1, further calls return early, so the two stop checks in processGpsData
		// cannot finish the same point twice.
		if (1 == mode)
			return;

        //当前设备是否为M8T模块
        GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();
        boolean isUBloxM8Module = gpsDeviceType.isBrataniaS40UBloxM8t() || gpsDeviceType.isBrataniaS70UBloxM8t();
        boolean isUBloxRTKModule = gpsDeviceType.isBrataniaS70GUBloxRtk();

        // Mode is set to 1 before the result is computed, so calls made while it runs return
        // early.
        mode = 1;
		// Success stops the marker, posts code 2 with the final count and sends notification 12;
		// failure cancels the marker and posts code 3 with the failure message.
		if (calculateCorners()) {
			// now stop
            if(!isUBloxM8Module && !isUBloxRTKModule) {
                DeviceManager.getReceiver().sendCommand("SET,DEVICE.RECORD.MARKER_STOP\r\n");
            }
			ImuCalibrationMessages.postResult(2,
					"<" + getCollectedCount() + "/" + getRequiredCount() + "> "
							+ AppHelper.getString(R.string.string_collected),
					currentPoint);
            SurveyNotifier.getInstance().notifyTeltanexMode6(12);
		}
		else {
            if(!isUBloxM8Module && !isUBloxRTKModule ) {
                // now stop
                DeviceManager.getReceiver().sendCommand("SET,DEVICE.RECORD.MARKER_CANCEL\r\n");
            }
			ImuCalibrationMessages.postResult(3,
					AppHelper.getString(R.string.dialog_message_collect_data_failed),
					currentPoint);
        }
	}
    /**
     * 执行动静设置流程需要发送的命令集
     */
    protected void startStopAndGoCommands () {
        // Mode 5 makes processGpsData return at once while the commands run.
        mode = 5;
        //天线杆高
        double hd = AntennaConfig.getInstance().getMeasuredHeight();
        ArrayList<CommandRequest> commands = new ArrayList<>();
        GpsDeviceType gpsDeviceType = GpsConfig.getInstance().getDeviceModel();
        // The S500 and the model at ordinal 10 skip the pole-height command.
        boolean isC30 = gpsDeviceType.isBrataniaS500Rtk() || gpsDeviceType.ordinal() == 10;
        if(!isC30){
            //设置杆高
            CommandRequest command = new CommandRequest();
            // For 1.5 m this is "SET,DEVICE.ANT_MEASURE,4|1500", and the runner waits for the same
            // text prefixed with "@GNSS," and followed by ",OK".
            String commandPre = StringFormat.formatWithLocale(Locale.ENGLISH,
                    "SET,DEVICE.ANT_MEASURE,%d|%d", 4, (int) (hd * 1000));
            command.commandText = commandPre;
            command.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandPre);
            command.description = AppHelper.getString(R.string.command_function_set_ant_height);
            command.tag = "*anthgt1*";
            commands.add(command);
        }

		String commandPre1 = "SET,DEVICE.RECORD.MARKER_START";
		CommandRequest command = new CommandRequest();
		command.commandText = commandPre1;
        command.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandPre1);
    	command.description = AppHelper.getString(R.string.command_function_rawstartmarker);
		command.tag = "*markerstart*";
		commands.add(command);

        GpsCommandRunner.runCommands(AppHelper.getContextOrApp(), commands, new CommandTask.CommandCallback() {
        	@Override
        	public void run () {
                // A cancelled or failed run returns to mode 1, cancels the marker and shows a
                // message for whichever of the two happened.
                if(cancelled || failed) {
					mode = 1;
					DeviceManager.getReceiver().sendCommand("SET,DEVICE.RECORD.MARKER_CANCEL\r\n");
					if (cancelled) {
                        AppHelper.showMessageDetailed(R.string.toast_record_stop_and_go_cancelled, false, false);
					}
					else {
                        AppHelper.showMessageDetailed(R.string.toast_record_stop_and_go_failed, false, false);
				}
			}
				else if (reply.equalsIgnoreCase("*end*")) {
                    Context context = AppHelper.getContextOrApp();
                    if (context != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, RecordPointActivityGPS.class);
                        if (RecordPointSharedData.getInstance().getRecording()){
                            intent.putExtra("hideptnameandcode", true);
                            intent.putExtra("hideantennaheight", true);
                        }
                        context.startActivity(intent);
                        startSurvey();
					}
				}
			}
		}, true);
	}

	@Override
	public void processGpsData () {
		// Position data is ignored while the setup commands are running.
		if (5 == mode) {
			return;
		}
        SolutionManager service = SolutionManager.getInstance();
        // A null result means no position could be filled, so the call does nothing.
        GpsPosData gpsData = service.fillRecordLocked(new GpsPosData(), "ProcessGpsData");
		if (null == gpsData)
			return;

		switch (mode) {
			case 3 :
                int status = ReceiverBase.ensureInstance().config.ephemeris.status;
                // 502 is the same status beginCollect needs before it opens collection; here it
                // resumes surveying.
                if(status == 502){
                    startSurvey();
                } else {
                    // The receiver is queried on every fourth call without 502: calls 1 to 3 only
                    // count, call 4 sends a query and resets the counter.
                    ++pollCount;
                    if (pollCount > 3) {
                        pollCount = 0;
                        // 按设备型号查询接收机状态
                        GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
                        // Chosen by model ordinal: the first five listed ordinals send nothing, 9
                        // asks for observations and every other model asks for the record status.
                        switch (deviceType.ordinal()) {
                            case 12:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                break;
                            case 9:
                                String sCMD = "GET,GPS.OBSERVE\r\n";
                                DeviceManager.getReceiver().sendCommand(sCMD);
                                break;
                            default:
                                sCMD = "GET,DEVICE.RECORD.STATUS\r\n";    // 查询记录状态
                                DeviceManager.getReceiver().sendCommand(sCMD);
                        }
                    }
                    // Any positive status is shown with code 1 together with the receiver's status
                    // text.
                    if(status > 0){
                        ImuCalibrationMessages.postResult(1,
                                ReceiverBase.ensureInstance().config.ephemeris.statusText, gpsData);
                    }
                }
                break;

			case 2 :
                // With enough points already stored and no result point yet, the point is finished
                // instead of storing another position.
                if ((getCollectedCount() >= getRequiredCount()) && (null == currentPoint)) {
                    stopCollect();
                    break;
                }
				// The collecting notification is sent only when more than one epoch is required.
				if (getRequiredCount() > 1) {
                    SurveyNotifier.getInstance().notifyTeltanexMode6(11);
                }
				// some data
				collectedPoints.add(gpsData);

				// update ui display
				ImuCalibrationMessages.postResult(0,
						"<" + getCollectedCount() + "/" + getRequiredCount() + "> " + AppHelper.getString(R.string.string_collecting),
						gpsData);

				// notify if finished
				if (getCollectedCount() >= getRequiredCount()) {
					// Example: with 3 required, the third call stores the third position, the
					// count reaches 3 and collection stops in the same call.
					stopCollect();
				}
		}
	}

	@Override
	protected void beginCollect () {
        // Settings, point code, result point and stored positions are all reset before the fix is
        // checked.
        settings = RecordConfig.getInstance().getStopAndGoPt();
		// make a new request for collection
		setPointCode(null);
		currentPoint = null;
		collectedPoints.clear();

		GpsPosData gpsData = SolutionManager.getInstance().fillRecordLocked(null,"beginRecord2");
        String errorStr = checkStatus(gpsData);
		// A non-empty checkStatus message is shown and collection does not start, leaving mode
		// unchanged.
		if (!errorStr.isEmpty ()) {
            AppHelper.showText(errorStr, false,false);
			return;
		} else {
            // Only a fix that passed the check gets this status notification.
            gpsData.notifyStatus("GPSPositionData.recycle()");
        }
        int status = ReceiverBase.ensureInstance().config.ephemeris.status;
        // Status 500 shows the PDOP-limit message with 36.0 filled in, 502 opens collection, and
        // any other value shows the not-started message.
        switch (status) {
            case 500:
                AppHelper.showText(StringFormat.formatWithLocale(Locale.ENGLISH,
                        AppHelper.getString(R.string.string_pdop_over_limit), 36.0), false, false);
                break;
            case 502:
                openCollectActivity();
                break;
            default:
                AppHelper.showMessageDetailed(R.string.toast_rawdatarecordnostartedyet, false, false);
                break;
        }
    }

	@Override
	public PointRecordMode getRecordMode () {
		// Identifies this recorder as the stop-and-go mode.
		return PointRecordMode.POINT_RECORD_MODE_STOP_AND_GO;
	}
}
