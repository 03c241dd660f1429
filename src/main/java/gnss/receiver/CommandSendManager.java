/*
 * Runs a queue of receiver commands, either text lines (CommandRequest) or binary UBX packets
 * (DeviceMessage), one at a time. The head is always the command in flight. startSending sends the
 * head and starts sendRunnable on the main looper. On each tick that runnable counts down the
 * head's retries, resends text commands, and times out a head that got no answer. Replies come in
 * through onRtkCommandReceived (text lines) and onDataReceived (raw bytes); both match the reply
 * against currentCommand and call sendNextCommand, which drops the head and sends the next one.
 * Callers must fill the queue with setCommandList or sendSingleCommand before calling
 * startSending.
 */
package gnss.receiver;

import android.os.Handler;
import android.os.Looper;

import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;

import java.util.ArrayList;
import java.util.List;

import unnamed.AntennaCodes;

import app.activity.AppHelper;
import app.command.Command;
import app.command.CommandRequest;
import app.gnss.ubx.AckResponse;
import app.gnss.ubx.BaudDetect;
import app.gnss.ubx.LegacyPortConfig;
import app.gnss.ubx.UbxMessage;
import app.gnss.ubx.UbxPacket;
import app.log.Logger2;
import app.ntrip.SourceTableManager;
import app.status.CommandStatusLogger;
import app.text.CircularBuffer;
import app.text.NativeString;

import events.EventPoster;
import events.FlaggedTarget;
import events.LabeledString;
import events.StringArrayHolder;

import gnss.solution.MagneticInclineCalibration;

import org.greenrobot.eventbus.EventBus;

/**
 * Class to send/receive commands to/from GPS
 */
public class CommandSendManager {

    /**
     * sendCommand compares resendInterval against this value: an interval at or below zero means
     * no reply is awaited, and the queue moves on as soon as the text is written.
     */
    public static final int NONE = 0;

    private static final Logger2 LOGGER = new Logger2("GPSSendCommandManage");

    /**
     * Created lazily by getInstance; every caller shares this one queue, buffer and timer.
     */
    private static CommandSendManager instance = null;

    // header of UBX acknowledge messages (class and ids)
    private static final byte[] ACK_CLASS = new byte[]{5};
    /**
     * matchesHeader compares parsed UBX messages against these two arrays. Any message that does
     * not match is skipped while waiting for an acknowledge.
     */
    private static final byte[] ACK_IDS = new byte[]{0, 1};

    // circular buffer with data received from GPS
    private final CircularBuffer receiveBuffer = new CircularBuffer(32768);
    // command queue to send (CommandRequest or DeviceMessage)
    private List<Command> commandQueue = new ArrayList<>();
    // current command to process (CommandRequest or DeviceMessage)
    private Object currentCommand = null;

    /**
     * The handler is bound to the main looper, so every tick of sendRunnable runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The timer reposts itself after each tick. It stops rescheduling only when the queue is empty
     * or its head is null, or when removeCallbacks runs in one of the stop methods.
     */
    private final Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            boolean bGoFaster = false;
            Object cmd = null;
            try {
                LOGGER.begin("GPSCommandSendManage-mRunnable");
                // Returning here does not repost, so the tick chain ends until startSending posts
                // it again. The finally block still closes the log section.
                if (commandQueue == null || commandQueue.size() == 0){
                    return;
                }
                // The head is only read here; it is removed in sendNextCommand.
                cmd = commandQueue.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LOGGER.end("GPSCommandSendManage-mRunnable");
            }
            if (cmd == null){
                return;
            }
            if(cmd instanceof CommandRequest){
                CommandRequest toSend = (CommandRequest)cmd;
                currentCommand = toSend;
                // A negative retry count means the head has used up its ticks. The callback runs
                // with timedOut set, the status logged depends on successOnTimeout, and the queue
                // advances.
                if (toSend.retriesLeft < 0){
                    if (toSend.callback != null) {
                        toSend.callback.timedOut = true;
                        toSend.callback.run();
                    }
                    if(!toSend.description.isEmpty()) {
                        if (!toSend.successOnTimeout) {
                            CommandStatusLogger.log(toSend.getId(), 4, toSend.description, toSend.commandText);
                        } else {
                            CommandStatusLogger.log(toSend.getId(), 3, toSend.description, toSend.commandText);
                        }
                        // When a mount point or access point request times out, this posts false.
                        // handleResponse posts true when the list does arrive.
                        if(toSend.description.equalsIgnoreCase(AppHelper.getString(R.string.command_function_set_start_get_mount_point)) ||
                                toSend.description.equalsIgnoreCase("Get access point...")) {
                            EventPoster.postFlagEvent(false);
                        }
                    }
                    sendNextCommand();
                }else {
                    // An expected response of NAK (any case) means no reply is awaited, so the
                    // command is logged and dropped on its first tick.
                    if (toSend.expectedResponse.equalsIgnoreCase("NAK")) {
                        CommandStatusLogger.log(toSend.getId(), 3, toSend.description, toSend.commandText);
                        sendNextCommand();
                    }else {
                        // Retries go down on every tick, but the text is resent only when the new
                        // count is a multiple of the interval; an interval outside 1..1000 uses 3.
                        // Example: with retriesLeft 9 and interval 3, the count goes 8, 7, 6 and
                        // the text is resent at 6, again at 3 and at 0, and the command times out
                        // at -1.
                        if (--toSend.retriesLeft %
                                (toSend.resendInterval > 0 && toSend.resendInterval <= 1000 ? toSend.resendInterval : 3) == 0) {
                            sendCommand(toSend);
                        }
                    }
                }
                // Text commands tick once a second whichever branch ran. After sendNextCommand,
                // the next tick acts on the new head.
                handler.postDelayed(this, 1000);
            }else if(cmd instanceof DeviceMessage){
                DeviceMessage toSend = (DeviceMessage) cmd;
                currentCommand = toSend;
                // Retries count down below, one per tick while the packet waits for its reply.
                if (toSend.getRetriesLeft() < 0){
                    if (toSend.callback != null) {
                        toSend.callback.timedOut = true;
                        toSend.callback.run();
                    }
                    String msg = toSend.getDescription();
                    if(!msg.isEmpty()) {
                        // The status logged for a timed-out packet depends on whether the packet
                        // carries a checksum.
                        if (!toSend.getMessage().hasChecksum()) {
                            CommandStatusLogger.log(toSend.getId(), 3, msg, "");
                        } else {
                            CommandStatusLogger.log(toSend.getId(), 4, msg, "");
                        }
                    }
                    sendNextCommand();
                }else {
                    UbxPacket packet = toSend.getMessage();
                    // BaudDetect does not wait for an acknowledge; it waits on DeviceManager's
                    // detection. Nothing happens while detection runs. Once it stops, a failure is
                    // logged; otherwise a positive detected rate is stored in the packet. Either
                    // way the queue then advances.
                    if (packet instanceof BaudDetect) {
                        if (!DeviceManager.getInstance().isBaudDetecting()) {
                            if (DeviceManager.getInstance().isBaudDetectFailed()) {
                                String msg = toSend.getDescription();
                                CommandStatusLogger.log(toSend.getId(), 4, msg, "");
                            }else {
                                int baud = DeviceManager.getInstance().getDetectedBaudRate();
                                if (baud > 0)
                                    ((BaudDetect) packet).setDetectedBaud(baud);
                                String msg = toSend.getDescription();
                                CommandStatusLogger.log(toSend.getId(), 3, msg, "");
                            }
                            sendNextCommand();
                        }
                    } else if (packet instanceof LegacyPortConfig) {
                        // If the port's recorded baud is below the target, DeviceManager switches
                        // to the target and the packet records it. A later tick then finds them
                        // equal and does not switch again.
                        LegacyPortConfig portconfig = (LegacyPortConfig)packet;
                        int baudRate = portconfig.getBaudRate();
                        if(portconfig.getCurrentBaud() < baudRate){
                            DeviceManager.getInstance().setBaudRate(baudRate);
                            portconfig.setCurrentBaud(baudRate);
                        }
                    }
                    // An acknowledge that never comes times the packet out instead of holding the
                    // queue; BaudDetect ends with the detection.
                    if (!(packet instanceof BaudDetect)) {
                        // The count is decremented after the negative check. Example: a packet
                        // with retriesLeft 2 is decremented on three ticks and times out on the
                        // fourth.
                        toSend.retriesLeft--;
                    }
                }
                try {
                    LOGGER.begin("goFaster");
                    // Index 1 is checked because the head is still in flight. If the next packet
                    // needs no acknowledge, the next tick comes after 300 ms instead of 1000.
                    if (commandQueue != null && commandQueue.size() > 1) {
                        Object otherCmd = commandQueue.get(1);
                        if (otherCmd instanceof DeviceMessage) {
                            DeviceMessage otherUbxCommand = (DeviceMessage) otherCmd;
                            if (!otherUbxCommand.getMessage().hasChecksum())
                                bGoFaster = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    LOGGER.end("goFaster");
                }
                handler.postDelayed(this, bGoFaster ? 300 : 1000);
            } else {
                // A queue item of any other type is never removed; the timer just polls again
                // every 500 ms.
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized CommandSendManager getInstance() {
        if (instance == null
        ) {
            instance = new CommandSendManager();
        }
        return instance;
    }

    /**
     * Splits parameter string by character
     * @param str Parameter string
     * @param index Index of parameter to extract
     * @param splitBy Character used to split string
     * @return Null if there is no parameter with selected index or extracted parameter
     */
    public static String splitField(String str, int index, String splitBy) {
        // String.split treats splitBy as a regular expression and drops trailing empty fields.
        // Example: splitField("@GNSS,SET,SENSOR.PARAMETER,abc", 3, ",") returns "abc", and index 4
        // returns null.
        String[] array = str.trim().split(splitBy);
        if (array.length <= index)
            return null;
        return array[index];
    }

    /**
     * Starts command sending
     * @return boolean Returns false when the command queue is empty
     */
    public boolean startSending() {
        boolean bSuccess = false;
        try {
            LOGGER.begin("StartSendCommand");
            // Bytes left over from an earlier command are cleared so they cannot match the new
            // head.
            receiveBuffer.reset();
            // A null or empty queue is handled through stopSending, so no timer is posted.
            if (commandQueue == null || commandQueue.size() < 1) {
                stopSending();
                return false;
            }

            Object cmd = commandQueue.get(0);
            currentCommand = cmd;
            bSuccess = true;
            // The log section is closed before sending; bSuccess stops the finally block from
            // closing it a second time.
            LOGGER.end("StartSendCommand");
            if (cmd instanceof CommandRequest) {
                sendCommand((CommandRequest) cmd);
                handler.postDelayed(sendRunnable, 1000);
            } else if (cmd instanceof DeviceMessage) {
                sendUbxCommand((DeviceMessage) cmd);
                handler.postDelayed(sendRunnable, 1000);
            } else {
                handler.postDelayed(sendRunnable, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!bSuccess) {
                LOGGER.end("StartSendCommand");
            }
        }
        // Returns true even when an exception was caught after the empty-queue check.
        return true;
    }

    /**
     * Stops command sending
     * @return boolean Always true
     */
    public boolean stopSending() {
        try {
            LOGGER.begin("StopSendCommand");
            if (commandQueue != null) {
                // clear() empties the list object itself, which may be the list a caller passed to
                // setCommandList.
                commandQueue.clear();
            }
            // This placeholder is built with -1. onDataReceived resets the buffer and returns for
            // any current command whose id is negative, so late replies are thrown away.
            currentCommand = new CommandRequest(-1);
            handler.removeCallbacks(sendRunnable);
            receiveBuffer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOGGER.end("StopSendCommand");
        }
        return true;
    }

    /**
     * Same as stopSending, except the placeholder is a DeviceMessage, so later bytes go down the
     * packet branch of onDataReceived and are thrown away there.
     */
    public boolean stopSendingUbx() {
        try {
            LOGGER.begin("StopSendCommandUbx");
            if (commandQueue != null) {
                commandQueue.clear();
            }
            currentCommand = new DeviceMessage(-1, null);
            handler.removeCallbacks(sendRunnable);
            receiveBuffer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOGGER.end("StopSendCommandUbx");
        }
        return true;
    }

    /**
     * Get command queue size
     * @return Queue size
     */
    public int getQueueSize() {
        int iSize = 0;
        try {
            LOGGER.begin("getCommandSize");
            if (commandQueue != null) {
                iSize = commandQueue.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOGGER.end("getCommandSize");
        }
        return iSize;
    }

    /**
     * Handles a text response from GPS to the current command
     * @param response Response from GPS
     * @param command Sent command
     */
    private void handleResponse(String response, Command command) {
        // Only text requests are handled; a DeviceMessage head is answered through onDataReceived
        // instead.
        if(command instanceof CommandRequest) {
            CommandRequest toSend = (CommandRequest) command;
            String commandResponse = toSend.expectedResponse;
            // A line counts as the reply if it contains the expected text, or if the expected text
            // contains NAK, in which case any line is accepted. An empty expected response matches
            // every line.
            if (response.contains(commandResponse) || commandResponse.contains("NAK")) {
                // The sensor parameters are the fourth comma-separated field of the line.
                if (response.contains("@GNSS,SET,SENSOR.PARAMETER")) {
                    //get the parameter data command
                    String data = splitField(response, 3, ",");
                    MagneticInclineCalibration.getInstance().loadParameters(data);
                }else if (response.contains("@GNSS,GET,NETWORK.MOUNTPOINTLIST")) {
                    SourceTableManager.getInstance().parseGnssTable(response);
                    EventPoster.postFlagEvent(true);
                }else if(response.contains("@GNSS,GET,DEVICE.WIFI.SCANLIST")){
                    // The scan list is field 4. Everything from the first '*' on is cut off, and
                    // the rest is split on '|'. A list without a '|' posts nothing, even if it
                    // holds one entry.
                    String data = splitField(response, 4, ",");
                    if (data == null) data = "";
                    int index = data.indexOf("*");
                    if(index != -1){
                        data = data.substring(0, index);
                    }
                    String[] testA = null;
                    if(data.contains("|")){
                        testA = data.split("\\|");
                        StringArrayHolder sah = new StringArrayHolder(testA);
                        EventBus.getDefault().post(sah);
                    }
                }
                // The callback gets the reply and tag and runs before sendNextCommand, so this
                // command is still the queue head while the callback runs.
                CommandStatusLogger.log(toSend.getId(), 3, toSend.description ,toSend.commandText);
                if (toSend.callback != null) {
                    toSend.callback.success = true;
                    toSend.callback.timedOut = false;
                    toSend.callback.error = false;
                    toSend.callback.response = response;
                    toSend.callback.tag = toSend.tag;
                    toSend.callback.run();
                }
                sendNextCommand();
            }else if (response.contains("@GNSS,SET,DEVICE.REGI")	&& response.contains("ERROR")) {
                // stop send commands when cannot register
                CommandStatusLogger.log(toSend.getId(), 6, toSend.description ,toSend.commandText);
                // A failed registration clears the whole queue, not just this command.
                stopSending();
            }else if (response.contains("ENDSOURCETABLE")  && commandResponse.contains("@GNSS,GET,NETWORK.MOUNTPOINTLIST")) {
                // End of a mount point table: posts the flag and moves on without logging success
                // or running the callback.
                EventPoster.postFlagEvent(true);
                sendNextCommand();
            }
        }
    }
    /**
     * Sends predefined command to GPS
     * @param toSend CommandRequest containing the data to send
     */
    private void sendCommand(CommandRequest toSend) {
        // Nothing is sent and the queue is not advanced, so the timer counts the command down
        // until it times out.
        if(toSend == null)
            return;
        if(toSend.commandText.isEmpty()){
            return;
        }
        // true while the "SendCommand" log section is open
        boolean bStarted = false;
        try {
            // Each command is sent as one line ending in carriage return and line feed.
            String commandText = toSend.commandText + "\r\n";
            //send the command
            DeviceManager.getInstance().sendText(commandText);
            CommandStatusLogger.log(toSend.getId(), 2, toSend.description ,toSend.commandText);
            LOGGER.begin("SendCommand");
            bStarted = true;
            // The head is checked rather than toSend, though callers pass the head.
            // sendNextCommand calls back into sendCommand, so a run of no-reply commands is sent
            // back to back in one call chain. The log section is closed first so the sections do
            // not nest.
            if (commandQueue.size() > 0) {
                Object cmd = commandQueue.get(0);
                // If current command has no resend interval we don't have to wait for a reply
                if (cmd instanceof CommandRequest && ((CommandRequest) cmd).resendInterval <= NONE) {
                    bStarted = false;
                    LOGGER.end("SendCommand");
                    sendNextCommand();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bStarted) {
                LOGGER.end("SendCommand");
            }
        }
    }

    /**
     * Sends predefined UBX command to GPS
     * @param toSend DeviceMessage containing the command
     * @return Returns false when command has no data to send
     */
    private boolean sendUbxCommand(DeviceMessage toSend) {
        if(toSend == null)
            return false;

        byte[] toSendBytes = toSend.getPayload();
        // An empty payload sends nothing. The two AntennaCodes types are still logged as sent and
        // return true; any other type returns false without logging.
        if (toSendBytes == null || toSendBytes.length == 0) {
            if(toSend.getType() == AntennaCodes.fromIndex(2) || toSend.getType() == AntennaCodes.fromIndex(3)) {
                CommandStatusLogger.log(toSend.getId(), 2, toSend.getDescription(), "");
                return true;
            }else{
                return false;
            }
        }
        // The acknowledge for these bytes is matched later in onDataReceived.
        DeviceManager.getInstance().sendBytes(toSendBytes);
        CommandStatusLogger.log(toSend.getId(), 2, toSend.getDescription() ,"");
        return true;
    }

    /**
     * Processes next command in queue
     */
    private void sendNextCommand() {
        boolean bSuccess = false;
        try {
            LOGGER.begin("SendNextCommand");
            if (commandQueue == null || commandQueue.size() == 0) {
                return;
            }
            // The head is removed without any check, so this must only be called when the head is
            // the command that has just finished.
            commandQueue.remove(0);
            // When the last command is done, the stop depends on the device model. Three models
            // clear with the packet placeholder. One model's case only breaks, so currentCommand
            // still holds the finished command and the timer ends on its next tick. Every other
            // model uses stopSending. The final log call marks the whole queue as finished.
            if (commandQueue.size() == 0){
                bSuccess = true;
                LOGGER.end("SendNextCommand");
                // Stop sending when the queue is empty
                switch (GpsConfig.getInstance().getDeviceModel()) {
                    case BrataniaS40_UBloxM8T:
                    case BrataniaS70G_UBloxRTK:
                    case BrataniaS70_UBloxM8T:
                        stopSendingUbx();
                        break;

                    case BrataniaUT30_PlugInGPSRTK:
                        break;
                    default:
                        stopSending();
                }
                CommandStatusLogger.log(-1, 5, "", "");
                return;
            }
            // The new head becomes current before it is sent, so replies that arrive right away
            // are matched to it.
            Object nextCmd = commandQueue.get(0);
            currentCommand = nextCmd;
            bSuccess = true;
            LOGGER.end("SendNextCommand");
            if(nextCmd instanceof CommandRequest) {
                sendCommand((CommandRequest)nextCmd);
            }else if(nextCmd instanceof DeviceMessage) {
                sendUbxCommand((DeviceMessage)nextCmd);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (!bSuccess) {
                LOGGER.end("SendNextCommand");
            }
        }
    }

    /**
     * Processes a text line received from GPS
     * @param line Received data
     */
    public void onRtkCommandReceived(NativeString line) {
        // Every line goes to the source table parser first, whatever the device model.
        String lineText = line.getValue();
        // parse the  gnss table.
        SourceTableManager.getInstance().parseLine(lineText);
        try {
            GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
            // Lines with any of these markers are passed on to ReceiverBase and then matched
            // against the queue head.
            if (lineText.startsWith("@GNSS") ||  lineText.contains("@SIC") || lineText.contains("$GPXXX")
                    || lineText.contains("@GEBASE") || lineText.contains("SOUTH") || lineText.contains("CONNECT")) {
                //get the static instance of FileUtils
                ReceiverBase fu = ReceiverBase.ensureInstance();
                fu.sendCommand(lineText);
            } else if (lineText.contains("ENDSOURCETABLE") ) {
                // Send flag to notify when has finish the table...
                if(deviceType.isSouthOrS9v1() || deviceType.isFoifa30()) {
                    EventPoster.postFlagEvent(true);
                }
            }else if (!deviceType.isSokkiaGcx3()) {
                // This return skips both the head matching and the LabeledString post at the end.
                // It applies to lines that match no marker, unless deviceType.isSokkiaGcx3()
                // holds.
                return;
            }
            Command cmd = null;
            try {
                LOGGER.begin("processRtkBackCommand");
                if (commandQueue != null && commandQueue.size() > 0) {
                    cmd = commandQueue.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LOGGER.end("processRtkBackCommand");
            }
            // With no queued command the line is only posted, not matched.
            if (cmd != null)
                handleResponse(lineText, cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted for every line that gets past the early return, even if matching threw an
        // exception.
        LabeledString labeled = new LabeledString(lineText);
        EventBus.getDefault().post(labeled);
    }

    /**
     * Processes raw data received from GPS
     * @param data Received bytes
     * @param bytesTransferred Number of valid bytes in data
     */
    public void onDataReceived(byte[] data, int bytesTransferred) {
        // With no current command, incoming bytes are dropped without being buffered.
        if(currentCommand == null) {
            return;
        }
        if(currentCommand instanceof CommandRequest){
            CommandRequest currentCmd = (CommandRequest)currentCommand;
            if(currentCmd.getId() < 0){
                receiveBuffer.reset();
                return;
            }
            // Bytes build up across calls until a reply header is found.
            receiveBuffer.write(data, bytesTransferred);
            boolean bProcess = false;
            // This check is case-sensitive, unlike the one in sendRunnable. Any incoming data
            // completes such a command.
            if(currentCmd.expectedResponse.equals("NAK")){ // not interested in response - just send next command
                CommandStatusLogger.log(currentCmd.getId(), 3, currentCmd.description ,currentCmd.commandText);
                sendNextCommand();
            }else {
                // Scanning waits until at least one header length of bytes is buffered.
                if (receiveBuffer.available() >= currentCmd.responseHeaderLength) {
                    // find beginning of valid GPS reply with received text
                    int matched;
                    while (true) {
                        // Counts how many leading buffered bytes equal the expected header. A
                        // mismatch drops one byte and tries again, while at least a header's length
                        // (and two bytes) remain. A zero-length header never counts as a match.
                        for (matched = 0; matched < currentCmd.responseHeaderLength
                                && currentCmd.responseHeader[matched] == receiveBuffer.byteAt(matched); matched++) {
                        }
                        // response begins with the expected header
                        if (matched == currentCmd.responseHeaderLength && matched > 0) {
                            bProcess = true;
                            break;
                        }
                        receiveBuffer.skip(1);
                        if (receiveBuffer.available() < Math.max(currentCmd.responseHeaderLength, 2)) {
                            break;
                        }
                    }
                    // After a match, the read position is left on the header's last byte. Example:
                    // a 4-byte header found at the front skips 3 bytes. On a no-match exit, the
                    // partial match count from the last try decides the skip.
                    receiveBuffer.skip(matched > 1 ? matched - 1 : 0);
                }
                // Only the header is checked; the bytes after it are not inspected before the
                // queue moves on.
                if (bProcess) {
                    CommandStatusLogger.log(currentCmd.getId(), 3, currentCmd.description ,currentCmd.commandText);
                    sendNextCommand();
                }
            }
        }else if(currentCommand instanceof DeviceMessage){
            DeviceMessage currentCmd = (DeviceMessage)currentCommand;
            if(currentCmd.getId() < 0){
                receiveBuffer.reset();
                return;
            }
            receiveBuffer.write(data, bytesTransferred);
            UbxPacket sentPacket = currentCmd.getMessage();
            int testResult; // 1 = wait for more data, 2 = ack, 3 = nak
            if(sentPacket == null){
                testResult = 1;
            }else if(!sentPacket.hasChecksum()) { // if there's no need to look at response
                testResult = 2;
            }else{
                // One snapshot of the buffered bytes is parsed, using the buffer's current read
                // position as the start.
                byte[] responseBytes = receiveBuffer.toByteArray();
                int available = receiveBuffer.available();
                UbxMessage.ParseResult parseResult = null;
                boolean bDone = false;
                testResult = 1;
                // Eight bytes is the smallest UBX frame: two sync bytes, class, id, two length
                // bytes and two checksum bytes.
                for (; available >= 8 && !bDone; available = receiveBuffer.available()) {
                    // The previous result object is passed back in to parse.
                    parseResult = UbxMessage.parse(receiveBuffer.getReadPosition(), available, responseBytes, parseResult);
                    int status = parseResult.status;
                    if (status == 1) { // complete UBX message
                        UbxMessage rawMessage = parseResult.message;
                        // The whole message is consumed even when it is not an acknowledge.
                        receiveBuffer.skip(rawMessage.getTotalLength());
                        if (!rawMessage.matchesHeader(ACK_CLASS, ACK_IDS)) {
                            continue;
                        }
                        AckResponse parsed = (AckResponse) rawMessage.toResponse(false);
                        if (parsed == null) {
                            continue;
                        }
                        testResult = parsed.isAck() ? 2 : 3;
                    } else {
                        // Other statuses are mapped to an action. Action 1 falls through to bDone
                        // and waits for more data. So does action 3 at 4096 buffered bytes or
                        // fewer. Action 2 with no skip length resets the buffer and also stops.
                        int action = AntennaCodes.ordinalOf(status);
                        if (action == 2) {
                            // there is a new sync char at new offset
                            if (parseResult.length >= 1) {
                                receiveBuffer.skip(parseResult.length);
                                continue;
                            }
                            receiveBuffer.reset();
                        } else if (action == 3) {
                            // too much incomplete data waiting
                            if (available > 4096) {
                                if (parseResult.length >= 1) {
                                    receiveBuffer.skip(parseResult.length);
                                    continue;
                                }
                                receiveBuffer.reset();
                            }
                        } else if (action == 4) {
                            // skip this amount
                            if (parseResult.length < 1) {
                                receiveBuffer.skip(parseResult.length);
                            } else {
                                receiveBuffer.skip(parseResult.length);
                            }
                            continue;
                        } else if (action != 1) {
                            continue;
                        }
                    }
                    // Reached after an acknowledge or negative acknowledge, or when more data is
                    // needed. The loop stops so that later messages cannot overwrite the result.
                    bDone = true;
                }
            }

            // A result of 1 leaves the command current, so the timer keeps counting it down and
            // can still time it out.
            if (testResult == 2) {
                FlaggedTarget target = new FlaggedTarget(currentCmd, true);
                EventBus.getDefault().post(target);
                CommandStatusLogger.log(currentCmd.getId(), 3, currentCmd.getDescription(), "");
                sendNextCommand();
            } else if (testResult == 3) {
                // A negative acknowledge is posted with false and logged with a different status,
                // but the queue still advances.
                FlaggedTarget target = new FlaggedTarget(currentCmd, false);
                EventBus.getDefault().post(target);
                CommandStatusLogger.log(currentCmd.getId(), 6, currentCmd.getDescription(), "");
                sendNextCommand();
            }
        }else{
            // Any other current command type throws away everything buffered.
            receiveBuffer.reset();
        }
    }

    /**
     * Sends single command to GPS
     * @param command Command to send
     */
    public void sendSingleCommand(Command command) {
        try {
            LOGGER.begin("sendSingleCmd");
            // Replaces the queue with a new one-item list but does not start sending. If the timer
            // is already running, its next tick treats this command as the head.
            commandQueue = new ArrayList<>(1);
            commandQueue.add(command);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOGGER.end("sendSingleCmd");
        }
    }

    /**
     * Prepares sending of command queue
     */
    public void setCommandList(List<Command> commands) {
        try {
            LOGGER.begin("setSendCommandList");
            // The caller's list is stored as is. sendNextCommand removes items from it and the
            // stop methods clear it, so the caller sees those changes.
            commandQueue = commands;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LOGGER.end("setSendCommandList");
        }
    }

}
