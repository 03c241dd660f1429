/*
 * Drives a line-based total station exchange over one connection. readValues is called repeatedly:
 * it sends the queued request whose send time is negative, after a minimum gap, and handles
 * replies that arrive late or time out. When the queue is empty it refills it with a parameter
 * query and an angle request, and on some refills adds measurement-mode and target-type commands.
 * readResponse takes one ACK/NAK byte or one terminated line off the stream and hands it to
 * processPacket. processPacket matches it to the pending request, parses unit settings or
 * measurements into a fresh StationSettings, merges successful results into the shared
 * StationSettings instance, and runs the request's owner task. Measurements are accepted only
 * after a parameter reply has stored the instrument's unit codes under the "int.dev.*" keys, and
 * convertDistance and convertAngle then turn raw numbers into meters and radians.
 */
package device.queue;

import android.util.Log;

import angle.ExtendedAngleUnit;

import connection.DeviceConnection;

import device.protocol2.MessageDevice;
import device.protocol2.RecordingDevice;

import encoding.Charsets;

import app.instrument.AngleMode;
import app.instrument.DriverProperty;
import app.instrument.InstrumentModel;
import app.instrument.LengthUnit;
import app.instrument.MeasureMode;
import app.instrument.TargetType;
import app.instrument.TotalStationDriver;

import util.NumberParser;

import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.DataStore;
import app.store.StationMath;
import app.store.StationSettings;

import app.text.NativeString;
import app.text.NativeStringPool;

import app.files.GeoMath;

import worker.TaskConfig;

import java.io.InputStream;
import java.util.List;

/**
 * Driver for the BrataniaR25 using a line-based protocol. Commands are queued in CommandQueue and
 * sent by readValues. Replies are read by readResponse and dispatched by processPacket into
 * StationSettings.
 */
public class BrataniaR25Driver extends TotalStationDriver {

    /**
     * Counts queue refills in readValues and stays in 0..19. The mode and target-type commands are
     * queued only on ticks 1 and 11. setLaser resets it to 0.
     */
    private int commandTick;


    /**
     * Starts with a fixed set of capability flags for every model, then overrides the driver
     * options by model ordinal. Later code reads these flags from supportedProperties, so changing
     * them changes parsing behaviour.
     */
    public BrataniaR25Driver(InstrumentModel model) {
        super(model);

        //--- load properties of instrument - Default values
        supportedProperties.put(DriverProperty.Motor, false);
        supportedProperties.put(DriverProperty.BatteryLevel, false);
        supportedProperties.put(DriverProperty.LaserPointer, false);
        supportedProperties.put(DriverProperty.GuideLight, false);
        supportedProperties.put(DriverProperty.LaserPlummet, false);
        supportedProperties.put(DriverProperty.CanStop, true);
        supportedProperties.put(DriverProperty.MeasModeSingleCoarse, true);
        supportedProperties.put(DriverProperty.MeasModeSingleFine, true);
        supportedProperties.put(DriverProperty.MeasModeLoopCoarse, true);
        supportedProperties.put(DriverProperty.MeasModeLoopFine, false);
        supportedProperties.put(DriverProperty.MeasModeAverageFine, false);
        supportedProperties.put(DriverProperty.TargetTypeNoPrism, true);
        supportedProperties.put(DriverProperty.TargetTypeReflectorTape, true);
        supportedProperties.put(DriverProperty.TargetTypePrism, true);
        supportedProperties.put(DriverProperty.TargetTypeRemotePrism, false);
        supportedProperties.put(DriverProperty.ATR, false);
        supportedProperties.put(DriverProperty.LockIn, false);
        supportedProperties.put(DriverProperty.MotorChangeFace, false);
        supportedProperties.put(DriverProperty.MotorRotateOf, false);
        supportedProperties.put(DriverProperty.MotorRotateTo, false);
        supportedProperties.put(DriverProperty.PrismSearchLeftRight, false);
        supportedProperties.put(DriverProperty.PrismSearchUpDown, false);
        supportedProperties.put(DriverProperty.PrismSearchInWindow, false);

        //--- load properties of instrument - Specific values (by model ordinal)
        switch (getModel().ordinal()) {
            // Ordinals 3 and 5 set AlwaysSendsMeters, so convertDistance treats every raw distance
            // as meters whatever unit the parameter reply reported. Ordinal 3 also makes
            // convertAngle divide decimal-degree values by 1000 instead of 10000.
            case 3:
                supportedProperties.put(DriverProperty.DriverOption_AlwaysSendsMeters, true);
                supportedProperties.put(DriverProperty.DriverOption_DecDegDividerIs10000, false);
                supportedProperties.put(DriverProperty.DriverOption_DecDegDividerIs1000, true);
                break;

            case 5:
                supportedProperties.put(DriverProperty.DriverOption_AlwaysSendsMeters, true);
                supportedProperties.put(DriverProperty.DriverOption_DecDegDividerIs10000, true);
                supportedProperties.put(DriverProperty.DriverOption_DecDegDividerIs1000, false);
                break;

            // The default case leaves AlwaysSendsMeters untouched. convertDistance treats an
            // absent entry as false.
            default:
                supportedProperties.put(DriverProperty.DriverOption_DecDegDividerIs10000, true);
                supportedProperties.put(DriverProperty.DriverOption_DecDegDividerIs1000, false);
                break;
        }//switch

        // With the tick at 0, the first refill queues only the parameter and angle requests. The
        // mode and target commands first go out on the second refill, when the tick is 1.
        this.commandTick = 0;
    }//BrataniaR25Driver


    /**
     * Builds a separate StationSettings that a reply is parsed into. The shared instance is
     * updated only through mergeFrom once parsing succeeds, so a half-parsed reply never reaches
     * it. The target type is copied from the shared instance so the merge does not replace it with
     * a default.
     */
    private StationSettings newSettings() {
        StationSettings result = new StationSettings(false);

        result.applyGroundScale();
        result.loadStationFromActiveModel();
        result.setTrueHeight();
        result.putInt("int.tgttype", StationSettings.getInstance().getTargetType().getCode());
        result.applyActivePsm();

        return result;
    }//newSettings


    /**
     * Only the BrataniaR25 model is accepted; no other InstrumentModel value matches.
     */
    @Override
    public boolean supportsModel(InstrumentModel model) {
        return (model == InstrumentModel.BrataniaR25);
    }//supportsModel


    @Override
    public void open() {
    }//open


    @Override
    public String getName() {
        // Returns the same constant string for every model.
        return "1234";
    }//getPinCode


    @Override
    public int getVersion() {
        return 2;
    }//getProtocolVersion


    /**
     * Consumes at most one message per call. Returns true only when no terminator, ACK or NAK was
     * found within fewer than 256 buffered bytes. That covers an empty stream and an incomplete
     * line, which stays buffered for the next call. Every other outcome returns false, including a
     * fully handled message and an error.
     */
    @Override
    public boolean readResponse(DeviceConnection connection) {
        boolean result = false;

        // The mark, scan and reset below must see the same bytes. Locking the connection object
        // keeps other code that synchronizes on it from reading in between.
        synchronized (connection) {
            boolean gotACK = false;
            boolean gotNAK = false;
            boolean gotCR = false;
            boolean gotLF = false;
            int termCount = 0;
            int index = 0;

            InputStream str = connection.getInputStream();

            try {
                //-------------------------------------------------------------- FIND TERMINATOR OR END OF DATA
                str.mark(Math.min(str.available(), 256));
                // The scan looks at no more than 256 bytes, matching the mark limit, so the reset
                // after it stays valid.
                while ((index < 256) && (str.available() > 0)) {
                    int data = str.read();
                    index++;

                    switch (data) {
                        case 6:     // ACK
                            gotACK = true;
                            break;

                        case 21:    // NAK
                            gotNAK = true;
                            break;

                        // A CR followed by LF, two CRs in a row, or two LFs in a row each complete
                        // a line. termCount records how many terminator bytes to subtract from the
                        // byte count.
                        case 13:    // CARRIAGE RETURN (= \r)
                            if (gotCR) {
                                gotLF = true;
                            } else {
                                gotCR = true;
                            }//if else
                            termCount++;
                            break;

                        case 10:    // LINE FEED (= \n)
                            if (gotLF) {
                                gotCR = true;
                            } else {
                                gotLF = true;
                            }//if else
                            termCount++;
                            break;

                        // A lone CR or LF followed by an ordinary byte also ends the line, and
                        // index is decremented so that byte stays unread. For "12 3\rX" the scan
                        // stops with index 5 and termCount 1, giving 4 text bytes.
                        default:
                            if (gotCR || gotLF) {
                                index--;
                                gotCR = true;
                                gotLF = true;
                            }//if
                            break;
                    }//switch

                    // The loop stops as soon as a line is complete or an ACK/NAK byte has been
                    // seen. Any later bytes stay in the stream for the next call.
                    if ((gotCR && gotLF) || gotNAK || gotACK) {
                        break;  // a line has been received so break
                    }//if
                }//while

                //-------------------------------------------------------------- PROCESS LINE OR READ OUT STREAM; RESET STREAM IS AT START OF DATA
                str.reset();

                // After the reset, only the first buffered byte is consumed. processPacket
                // receives a one-character string holding byte 6 or 21.
                if (gotACK || gotNAK) {
                    byte[] line = new byte[1]; // get ACK / NAK out of queue
                    str.read(line);

                    // The pooled string is recycled in finally, so it returns to the pool even
                    // when processPacket throws.
                    NativeString response = NativeStringPool.getInstance().obtain();
                    try {
                        response.append((gotACK) ? (char) 6 : (char) 21);
                        processPacket(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        NativeStringPool.getInstance().recycle(response, "BrataniaR25Driver.ProcessData() #1");
                    }
                } else {
                    // If 256 bytes held no terminator, those bytes are skipped so the next call
                    // scans fresh data. With fewer bytes the data is left in place to wait for the
                    // rest of the line.
                    if (!gotCR && !gotLF) { // not found so clear
                        if (index >= 256) {
                            str.skip(256);
                        } else {
                            result = true;
                        }//if
                    } else {
                        // index counts text plus terminators, so the difference is the text
                        // length. For "AB\r\n", index is 4, termCount is 2 and the text is 2
                        // bytes.
                        int textLength = index - termCount;
                        // A line made only of terminators, such as a bare "\r\n", has no text.
                        // Those bytes are discarded without calling processPacket.
                        if (textLength > 0) {
                            byte[] line = new byte[textLength]; // get text out of queue
                            str.read(line);
                            str.skip(termCount);  // remove terminator characters from Stream
                            NativeString response = NativeStringPool.getInstance().obtain();
                            try {
                                response.setBytes(line, 0, line.length);
                                processPacket(response);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                NativeStringPool.getInstance().recycle(response, "BrataniaR25Driver.ProcessData() #2");
                            }
                        } else {
                            str.skip(termCount);  // remove terminator characters from Stream
                        }//if
                    }//if
                }//if
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception while reading or skipping disconnects the connection and reports
                // false. Exceptions inside processPacket are caught by the inner handlers and do
                // not reach here.
                connection.disconnect();
                result = false;
            }//try
        }//synchronized

        return result;
    }//readResponse


    /**
     * Returns true without looking at the input. Replies are parsed through
     * CommandQueue.parseResponse inside processPacket instead.
     */
    @Override
    public boolean parseResponse(String line, List<String> splitLine) {
        return true;
    }//parseResponse


    /**
     * Runs entirely under the CommandQueue.class lock, the same lock readValues takes when marking
     * a timed-out request for resend, so the pending request cannot change while a reply is
     * matched to it. A reply that parseResponse marks as not valid is answered against the request
     * CommandQueue.peek returns. A valid reply is stored as a measurement without a request.
     */
    @Override
    public void processPacket(NativeString line) {
        synchronized (CommandQueue.class) {
            CommandQueue.ParsedResponse response = CommandQueue.parseResponse(line.getValue());

            if (!response.valid) {
                //--- set response request
                response.request = CommandQueue.peek();

                //--- check if response is ACK or NAK
                boolean isAckNak = (response.message.equals("ACK") || response.message.equals("NAK"));

                // For ACK/NAK, the owner's flags depend on the request's flag. If the flag is
                // false, the owner runs with cancelled true and the raw line assigned. If it is
                // true, the owner runs with stopped true and the parsed message set. When no
                // request is pending, nothing runs.
                if (isAckNak) {
                    //--- remove request from queue - if exist
                    if (response.request != null) {
                        response.removeRequest();
                    }//if

                    //--- process command response (ACK / NAK)
                    if ((response.request == null) || (!response.request.flag)) {
                        if ((response.request != null) && (response.request.owner != null)) {
                            response.request.owner.cancelled = true;
                            response.request.owner.stopped = false;
                            response.request.owner.config.assign(line);
                            response.request.owner.name = response.request.title;
                            response.request.owner.run();
                        }//if
                    } else {
                        if ((response.request != null) && (response.request.owner != null)) {
                            response.request.owner.cancelled = false;
                            response.request.owner.stopped = true;
                            response.request.owner.config.set(response.message);
                            response.request.owner.name = response.request.title;
                            response.request.owner.run();
                        }//if
                    }//if else
                } else {
                    //--- remove request from queue - and send result string to task who started the request (response)
                    if (response.request != null) {
                        response.removeRequest();
                    }//if

                    // A data reply that arrives while no request is pending is dropped.
                    if (response.request == null) {
                        return;
                    }//if

                    try {
                        //--- set default response attributes
                        boolean valuesProcessed = false;

                        StationSettings settings = newSettings();

                        //--- check what command has been executed and process the data
                        CommandCode command = CommandCode.fromCode(response.request.id);

                        // Distance-and-angle and angle-only replies both go through
                        // parseMeasurement with no distance required. parseMeasurement itself uses
                        // the request id to decide whether field 0 must be a distance. Other
                        // command codes parse nothing, and only their owner is run.
                        switch (command) {
                            case BAP_MeasDistanceAngle:
                                valuesProcessed = parseMeasurement(false, line, response, settings);
                                break;

                            case TMC_GetAngle:
                                valuesProcessed = parseMeasurement(false, line, response, settings);
                                break;

                            case TMC_GetCurrParameterSettings:
                                // The parameter reply is "B " followed by at least 12
                                // comma-separated values. Only fields 0, 4 and 6 are stored, but
                                // all 12 are parsed, so a non-numeric field throws. The catch
                                // below then skips both the merge and the owner run.
                                if (line.startsWith("B ")) {
                                    String data = line.getValue().substring(2).trim();
                                    String[] lineValues = data.split(",");
                                    if ((lineValues != null) && (lineValues.length >= 12)) {
                                        int distUnitVal = Integer.parseInt(lineValues[0]);
                                        int distDecimals = Integer.parseInt(lineValues[1]);
                                        double distResolutionMeters = Double.parseDouble(lineValues[2]);
                                        double distResolutionFeet = Double.parseDouble(lineValues[3]);
                                        int angUnitVal = Integer.parseInt(lineValues[4]);
                                        int angDecimals = Integer.parseInt(lineValues[5]);
                                        int angFormatValue = Integer.parseInt(lineValues[6]);
                                        int hzNorthDir = Integer.parseInt(lineValues[7]);
                                        int hzRotation = Integer.parseInt(lineValues[8]);
                                        int dayWeather = Integer.parseInt(lineValues[9]);
                                        int nightWeather = Integer.parseInt(lineValues[10]);
                                        int envCorrOn = Integer.parseInt(lineValues[11]);


                                        //--- distance unit
                                        LengthUnit distanceUnit = LengthUnit.Unknown;
                                        // Distance codes 0..2 map to a unit and anything else
                                        // stays Unknown. In that case parseMeasurement rejects
                                        // every later measurement until a valid parameter reply
                                        // arrives. The two switches below treat unmapped codes the
                                        // same way.
                                        switch (distUnitVal) {
                                            case 0:
                                                distanceUnit = LengthUnit.Meters;
                                                break;
                                            case 1:
                                                distanceUnit = LengthUnit.USFeet;
                                                break;
                                            case 2:
                                                distanceUnit = LengthUnit.IntFeet;
                                                break;
                                        }

                                        //--- angle unit
                                        ExtendedAngleUnit angleUnit = ExtendedAngleUnit.Invalid;
                                        switch (angUnitVal) {
                                            case 0:
                                                angleUnit = ExtendedAngleUnit.DMS;
                                                break;
                                            case 1:
                                                angleUnit = ExtendedAngleUnit.Gon;
                                                break;
                                            case 2:
                                                angleUnit = ExtendedAngleUnit.Mil;
                                                break;
                                            case 3:
                                                angleUnit = ExtendedAngleUnit.Deg;
                                                break;
                                        }

                                        //--- vertical angle format
                                        AngleMode angleFormat = AngleMode.Unknown;
                                        switch (angFormatValue) {
                                            case 0:
                                                angleFormat = AngleMode.Zenith_0;
                                                break;
                                            case 1:
                                                angleFormat = AngleMode.Horizontal_0;
                                                break;
                                            case 2:
                                                angleFormat = AngleMode.Horizontal_0_PlusLess90;
                                                break;
                                            case 3:
                                                angleFormat = AngleMode.Slope;
                                                break;
                                        }

                                        //--- save parameter settings
                                        settings.putInt("int.dev.distunit", distanceUnit.getCode());
                                        settings.putInt("int.dev.angunit", angleUnit.getCode());
                                        settings.putInt("int.dev.vertangfmt", angleFormat.getCode());

                                        // parseMeasurement reads these three keys back from the
                                        // shared instance, so they take effect only after the
                                        // merge below. For fields "0,…,3,…,0" the stored units are
                                        // Meters, Deg and Zenith_0.
                                        valuesProcessed = true;
                                    }//if
                                }//if
                                break;
                        }//switch

                        // The merge, the recalculation of derived values and the record flush
                        // happen only when a reply produced values. The owner below is run
                        // regardless.
                        if (valuesProcessed) {
                            //--- Merge settings to station
                            StationSettings.getInstance().mergeFrom(settings);

                            //--- recalculate derived values for station
                            StationMath.updateDerivedValues(StationSettings.getInstance());

                            //--- mark all records as changed (to force redraw or to force save to database)
                            BluetoothController.getInstance().flushRecords();
                        }//if

                        //--- process command response
                        if ((response.request.owner != null)) {
                            // A data reply always reports the owner as stopped, not cancelled, and
                            // hands over the parsed message.
                            response.request.owner.cancelled = false;
                            response.request.owner.stopped = true;
                            response.request.owner.config.set(response.message);
                            response.request.owner.name = response.request.title;
                            response.request.owner.run();
                        }//if
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }//try
                }//if else
            } else {
                // For this reply type, values 0 to 3 are the vertical angle, horizontal angle,
                // point name and distance. At least six values are still required. The angles are
                // stored as the raw strings, and the distance is stored without unit conversion.
                if (response.type.equalsIgnoreCase("industrialms")) {
                    String[] lineValues = response.values;
                    if ((lineValues != null) && (lineValues.length >= 6)) {
                        //--- check for target distance
                        double dist = NumberParser.parseDouble(lineValues[3], Double.NaN);
                        if ((Double.isNaN(dist)) || (dist <= 0.0)) {
                            return;
                        }//if

                        //--- create new values
                        StationSettings settings = newSettings();
                        settings.putString("dbl.va", lineValues[0]);
                        settings.putString("dbl.ha", lineValues[1]);
                        settings.putString("str.pointname", lineValues[2]);
                        settings.putDouble("dbl.sd.org", dist);

                        //--- Merge settings to station
                        StationSettings.getInstance().mergeFrom(settings);

                        //--- recalculate derived values for station
                        StationMath.updateDerivedValues(StationSettings.getInstance());

                        //--- mark all records as changed (to force redraw or to force save to database)
                        BluetoothController.getInstance().flushRecords();
                    }//if
                } else {
                    //--- create new values
                    StationSettings settings = newSettings();

                    //--- load measurement
                    boolean valuesProcessed = parseMeasurement(true, line, response, settings);

                    // The measurement is parsed with a distance required, so a reply without a
                    // positive, convertible distance leaves the shared settings untouched.
                    if (valuesProcessed) {
                        //--- Merge settings to station
                        StationSettings.getInstance().mergeFrom(settings);

                        //--- recalculate derived values for station
                        StationMath.updateDerivedValues(StationSettings.getInstance());

                        //--- mark all records as changed (to force redraw or to force save to database)
                        BluetoothController.getInstance().flushRecords();
                    }//if
                }//if else
            }//if else
        }//sync
    }//processPacket


    /**
     * Ignores enable and sends nothing to the instrument. It only empties the command queue and
     * resets the tick, so the next readValues refill starts a new cycle.
     */
    @Override
    public void setLaser(boolean enable) {
        commandTick = 0;
        CommandQueue.clear();
    }//setLaser


    /**
     * Ignores enable and sends an empty text. Returns true whenever a connection object is
     * available.
     */
    @Override
    public boolean setTracking(boolean enable) {
        boolean result = false;

        MessageDevice conn = getSettings();
        if (conn != null) {
            conn.sendText("");
            result = true;
        }//if

        return result;
    }//setTracking


    @Override
    public boolean setTargetPosition(double sd, double azimuth, double height, StationSettings settings) {
        return true;
    }//setTargetPosition


    /**
     * Does nothing; commands are sent from readValues.
     */
    @Override
    public void sendCommand(long timeoutBase, long[] lastTime) {
    }//sendCommand


    /**
     * Always returns a 100 ms pause. lastTime[0] holds the time of the last send and is shared
     * between calls. With no connection the queue is cleared so stale requests are not sent later.
     */
    @Override
    public int readValues(long curtime, long[] lastTime) {
        int result = 100;   // pause before the next call (in ms)

        RecordingDevice settings = getSettings();
        if (settings == null) {
            CommandQueue.clear();
        } else {
            boolean isDemoConn = (settings.getSettings() == ConnectionType.DEMO);

            //--- check first if there is a command in queue
            TaskConfig req = CommandQueue.peek();

            if (req != null) {
                //--- command in queue, check if it has been sent
                if (req.time < 0) {
                    // A new request waits for more than 100 ms (demo connection) or more than 200
                    // ms since the last send. With lastTime[0] at 1000 and curtime at 1150 on a
                    // normal connection the gap is 150, so nothing is sent yet.
                    if ((curtime - lastTime[0]) > (isDemoConn ? 100 : 200)) {
                        //--- update "send time" of command
                        req.time = System.currentTimeMillis();

                        //--- send command
                        settings.sendText(req.text);

                        lastTime[0] = req.time;
                    }//if
                } else {
                    //--- check if command response has been received
                    pendingLoop:
                    while (req != null) {
                        // Walks the queue while requests are finished or timed out. It re-reads
                        // the head after each one and stops at the first request that is still
                        // waiting.
                        int requestState = CommandQueue.getRequestStatus(req.id, req.timeout);
                        switch (requestState) {
                            case 1:  // Request has been processed successfully
                                break;

                            // Leaving the loop here keeps req non-null, which blocks the refill
                            // below while a reply is outstanding.
                            case 2:  // Request has to be processed later / not ready yet
                                break pendingLoop;

                            case 3:  // Request has timed-out. Mark it for resend for n-times
                                // Rechecks under the lock that the request is still at the head,
                                // because processPacket may have removed it in the meantime.
                                // Setting the time to -1 makes the next call resend it, and count
                                // limits how many resends happen.
                                synchronized (CommandQueue.class) {
                                    if ((req == CommandQueue.peek()) && (req.count > 0)) {
                                        Log.d("R25Drv", "Command has timed out - Marking command for resend...");

                                        req.time = -1;
                                        req.count--;
                                    }//if
                                }//sync
                                break;
                        }//switch

                        //--- refresh pending request
                        req = CommandQueue.peek();
                    }//while
                }//if
            }//if

            //-- if no command is pending, add new set of queries to command queue
            if (req == null) {
                //--- get parameter settings ("B\r\n")
                byte[] paramCommand = {66, 13, 10};
                String paramText = new String(paramCommand, Charsets.COMMAND);
                CommandQueue.append(CommandQueue.createRequest(CommandCode.TMC_GetCurrParameterSettings, paramText, false, 1, 2000));

                //--- add command for fetching horizontal angle (scheduled command!)
                CommandQueue.append(CommandQueue.createAngleRequest());

                //--- Postpone sending parameter updates to only be send once each n-times
                if ((commandTick % 10) == 1) {
                    // Reached when the tick is 1 or 11, that is twice in every 20 refills; the
                    // tick then advances modulo 20. The mode is read from the shared settings and
                    // defaults to SingleFine when no value is stored.
                    StationSettings stationSettings = StationSettings.getInstance();
                    MeasureMode measureMode = MeasureMode.fromCode(stationSettings.getInt("int.measmode", MeasureMode.SingleFine.getCode()));

                    //--- measurement mode (by mode ordinal)
                    String modeCommand = "";
                    // Mode ordinal 3 selects "Xe", ordinal 1 selects "Xc", and every other mode
                    // sends "Xa".
                    switch (measureMode.ordinal()) {
                        case 3:
                            modeCommand = "Xe\r\n";
                            break;

                        case 1:
                            modeCommand = "Xc\r\n";
                            break;

                        default:
                            modeCommand = "Xa\r\n";
                            break;
                    }//switch

                    CommandQueue.append(CommandQueue.createRequest(CommandCode.TMC_SetEdmMode, modeCommand, true, 1, 2000));

                    //--- prism type
                    TargetType prismType = TargetType.fromCode(stationSettings.getInt("int.tgttype", TargetType.NoPrism.getCode()));
                    // The target type comes from the shared settings and defaults to NoPrism when
                    // unset.
                    CommandQueue.append(CommandQueue.createModeRequest(prismType));
                }//if

                //--- roll over command tick
                commandTick = (commandTick + 1) % 20;

            }//if
        }//if

        //--- set pause time to be used before next 'readValues' call is made (in ms)
        return result;
    }//readValues


    @Override
    public void applySettings(DataStore ds) {
    }//applySettings


    /**
     * Each call queues a stop request before returning true, so polling isReady also sends stop
     * commands.
     */
    @Override
    public boolean isReady() {
        CommandQueue.enqueue(CommandQueue.createStopRequest(), true);
        return true;
    }//isReady


    @Override
    public void close() {
    }//close


    /**
     * Converts distValue[0] in place, taking the raw value in thousandths of the given unit and
     * returning meters. Raw 12345 gives 12.345 m as Meters, 3.762756 m as IntFeet, and about
     * 3.762763 m as USFeet. NaN or an unknown unit returns false and leaves the array unchanged.
     */
    public boolean convertDistance(LengthUnit instUnit, double[] distValue) {
        boolean result = !Double.isNaN(distValue[0]);
        if (result) {
            double dist = distValue[0];

            //--- check for specific driver settings
            Boolean genMeters = supportedProperties.get(DriverProperty.DriverOption_AlwaysSendsMeters);
            // When AlwaysSendsMeters is set, the unit reported by the instrument is ignored.
            if ((genMeters != null) && (boolean) (genMeters)) {
                instUnit = LengthUnit.Meters; // force conversion
            }//if

            switch (instUnit) {
                case IntFeet:
                    dist = (dist / 1000.0) * 0.3048;
                    break;

                case Meters:
                    dist = (dist / 1000.0);
                    break;

                case USFeet:
                    dist = (dist / 1000.0) * 0.3048006096012192;
                    break;

                default:
                    result = false;
                    break;
            }//switch

            //--- return modified values
            if (result) {
                distValue[0] = dist;
            }//if
        }//if

        return result;
    }//convertDistance


    /**
     * Converts angValue[0] in place to radians. It returns false for NaN input or an unknown unit.
     * For an unknown unit the value is written back unchanged.
     */
    protected boolean convertAngle(ExtendedAngleUnit instUnit, double[] angValue) {
        boolean result = !Double.isNaN(angValue[0]);
        if (result) {
            double angle = angValue[0];
            switch (instUnit) {
                case DMS:
                    // The DMS value is split by digit groups into degrees, minutes and seconds.
                    // Raw 1234530 gives 30 s, 45 min and 123 deg, which is 445530 s, or 123.7583
                    // deg, or about 2.1600 rad.
                    double sc = angle % 100;            // seconds + cents
                    double mi = (angle - sc) / 100;     // degrees + minutes
                    double di = mi % 100;               // minutes
                    double ms = (mi - di) / 100;        // degrees

                    ms = (di * 60) + (ms * 3600) + sc;  // = decimal seconds

                    angle = (ms * 2.0 * Math.PI) / (360.0 * 60.0 * 60.0);       // = decimal radians

                    if (angle < 0.0) {
                        angle += 2.0 * Math.PI;
                    }//if

                    if (angle > (2.0 * Math.PI)) {
                        angle -= 2.0 * Math.PI;
                    }//if

                    angValue[0] = angle;
                    break;

                case Deg:
                    //--- check for specific driver settings
                    Boolean genDiv = supportedProperties.get(DriverProperty.DriverOption_DecDegDividerIs1000);
                    // The divider follows the model option. Raw 1234567 with divider 10000 is
                    // 123.4567 degrees.
                    int divider = ((genDiv != null) && (boolean) (genDiv)) ? 1000 : 10000;

                    angle = angle / ((double) divider);  // = decimal degrees
                    angle = GeoMath.degreesToRadians(angle);  // = decimal radians
                    break;

                case Gon:
                    angle = angle / 10000.0;    // = decimal grads
                    angle = GeoMath.gradsToRadians(angle);  // = decimal radians
                    break;

                case Mil:
                    // A full turn is 6400 here, and the result is then divided by 1000. Raw
                    // 1600000 becomes about 1570.80 and then about 1.5708 rad.
                    angle = (angle * 2.0 * Math.PI) / 6400.0;     // = decimal radians
                    angle = angle / 1000.0;
                    break;

                default:
                    result = false;
                    break;
            }//switch

            // At most one full turn is added or subtracted, which brings values between -2π and 4π
            // into range.
            if (result) {
                //--- ensure angle is within boundaries and correct
                if (angle < 0.0) {
                    angle += 2. * Math.PI;
                }//if
                if (angle > (2. * Math.PI)) {
                    angle -= 2. * Math.PI;
                }//if
            }//if

            angValue[0] = angle;
        }//if

        return result;
    }//convertAngle


    /**
     * Splits the line on spaces into field 0 (distance or "E<n>"), field 1 (vertical angle) and
     * field 2 (horizontal angle). It returns true only when both angles convert. It writes
     * "dbl.va", "dbl.ha" and, when a distance is present, "dbl.sd.org" into settings.
     */
    protected boolean parseMeasurement(boolean isDistanceInfoExpected, NativeString line, CommandQueue.ParsedResponse response, StationSettings settings) {
        boolean result = false;
        try {
            boolean containsDistInfo = false;
            // Field 0 must be a distance only for distance-and-angle requests. For other replies
            // it is used as a distance when it parses to a positive, convertible number.
            if (response.request != null) {
                containsDistInfo = (CommandCode.fromCode(response.request.id) == CommandCode.BAP_MeasDistanceAngle);
            }//if
            String[] lineValues = line.split(" ");
            if ((lineValues != null) && (lineValues.length >= 3)) {
                //--- read instruments unit formats (in order to parse measurement information)
                LengthUnit distanceUnit = LengthUnit.fromCode(StationSettings.getInstance().getInt("int.dev.distunit", LengthUnit.Unknown.getCode()));
                ExtendedAngleUnit angUnit = ExtendedAngleUnit.fromCode(StationSettings.getInstance().getInt("int.dev.angunit", ExtendedAngleUnit.Invalid.getCode()));
                AngleMode angFormat = AngleMode.fromCode(StationSettings.getInstance().getInt("int.dev.vertangfmt", AngleMode.Unknown.getCode()));

                // All three unit codes must have come from an earlier parameter reply. Until then
                // every measurement is rejected.
                if ((distanceUnit != LengthUnit.Unknown) && (angUnit != ExtendedAngleUnit.Invalid) && (angFormat != AngleMode.Unknown)) {
                    int errorNr = -1;
                    double hAngle = Double.NaN, vAngle = Double.NaN, horizDist = Double.NaN;
                    boolean valuesProcessed = true;

                    //--- distance and horiz. distance
                    if (containsDistInfo) {
                        // An error code in the distance field leaves the distance NaN. The check
                        // after the angles then fails the whole measurement.
                        if (lineValues[0].startsWith("E")) {
                            errorNr = Integer.parseInt(lineValues[0].substring(1));
                        } else {
                            // A non-numeric distance throws here, and the catch at the end returns
                            // false.
                            double[] val = new double[]{Double.parseDouble(lineValues[0])};
                            if (convertDistance(distanceUnit, val)) {
                                horizDist = val[0];
                            } else {
                                valuesProcessed = false;
                            }//if else
                        }//if else
                    } else {
                        if (!lineValues[0].startsWith("E")) {
                            double[] val = new double[]{NumberParser.parseDouble(lineValues[0], Double.NaN)};
                            if ((!Double.isNaN(val[0])) && (val[0] > 0.0) && convertDistance(distanceUnit, val)) {
                                horizDist = val[0];
                                containsDistInfo = true;
                            }//if
                        }//if
                    }//if else

                    //--- a distance was expected but has not been received
                    if (isDistanceInfoExpected && (!containsDistInfo || Double.isNaN(horizDist))) {
                        // Replies that must carry a distance are rejected as soon as one is
                        // missing, before the angles are parsed.
                        return false;
                    }//if

                    //--- vertical angle - result value always is zenith angle in radians and within boundaries (>0 && < 2 Pi)
                    if (lineValues[1].startsWith("E")) {
                        // An "E" prefix must be followed by an integer, or the method throws.
                        // Either way the vertical angle stays NaN and the result is false.
                        Integer.parseInt(lineValues[1].substring(1));  // error number is only validated
                    } else {
                        double[] val = new double[]{NumberParser.parseDouble(lineValues[1], Double.NaN)};
                        if (!Double.isNaN(val[0])) {
                            if (!Double.isNaN(val[0])) {
                                val = new double[]{val[0]};
                                boolean convertedOk = true;
                                // Slope values skip unit conversion and are read as a percentage.
                                // Raw 10 gives atan(0.1), about 0.0997 rad.
                                if (angFormat != AngleMode.Slope) {
                                    convertedOk = convertAngle(angUnit, val);
                                }//if

                                if (convertedOk) {
                                    switch (angFormat) {
                                        case Horizontal_0:
                                            // The angle from the horizontal is turned into a
                                            // zenith angle. An elevation of 0.1 rad gives 1.4708.
                                            // An elevation of 2.0 gives -0.4292, which wraps to
                                            // 5.8540.
                                            val[0] = (Math.PI / 2.0) - val[0];
                                            if (val[0] < 0.0) {
                                                val[0] += 2.0 * Math.PI;
                                            }//if
                                            break;

                                        case Horizontal_0_PlusLess90:
                                            val[0] = (Math.PI / 2.0) - val[0];
                                            if (val[0] < 0.0) {
                                                val[0] += 2.0 * Math.PI;
                                            }//if
                                            break;

                                        case Slope:
                                            val[0] = Math.atan(val[0] / 100.0);
                                            break;

                                        case Zenith_0:  // nothing to do as angle is in zenith
                                            break;
                                    }//switch

                                    vAngle = val[0];  // set vertical angle
                                } else {
                                    valuesProcessed = false;
                                }//if else
                            } else {
                                valuesProcessed = false;
                            }//if else
                        } else {
                            valuesProcessed = false;
                        }//if else
                    }//if else

                    //--- horizontal angle - result always is in radians and within boundaries (> 0 && < 2 Pi)
                    if (lineValues[2].startsWith("E")) {
                        Integer.parseInt(lineValues[2].substring(1));  // error number is only validated
                    } else {
                        // The horizontal angle converts like the vertical one but has no format
                        // step, and any unit conversion failure rejects the measurement.
                        double[] val = new double[]{NumberParser.parseDouble(lineValues[2], Double.NaN)};
                        if ((!Double.isNaN(val[0]))) {
                            if (convertAngle(angUnit, val)) {
                                hAngle = val[0];  // set horizontal angle
                            } else {
                                valuesProcessed = false;
                            }//if else
                        } else {
                            valuesProcessed = false;
                        }//if else
                    }//if else

                    //--- check if distance has been received or parsed correctly
                    if (containsDistInfo && Double.isNaN(horizDist)) {
                        // A distance that was expected but not obtained, such as an error code in
                        // field 0 of a distance request, rejects the whole reply.
                        valuesProcessed = false;
                    }//if

                    //--- check if angle values are okay
                    if (Double.isNaN(vAngle) || Double.isNaN(hAngle)) {
                        // Both angles are required, so an error code in either angle field makes
                        // the result false.
                        valuesProcessed = false;
                    }//if


                    //--- save measurement values to settings
                    if (valuesProcessed) {
                        // The distance is stored only when one was parsed without an error code.
                        // Angle-only replies keep whatever distance the shared settings already
                        // hold.
                        if (containsDistInfo && (errorNr == -1)) {
                            settings.putDouble("dbl.sd.org", horizDist);
                        }//if

                        settings.putDouble("dbl.va", vAngle);
                        settings.putDouble("dbl.ha", hAngle);

                        //--- measurement values has been successfully retrieved and set
                        result = true;
                    }//if
                }//if
            }//if
        } catch (Exception ex) {
            // Every parse that can throw runs before the first write, so a malformed field returns
            // false and leaves settings as they were.
            ex.printStackTrace();
        }//try

        return result;
    }//parseMeasurement

}//BrataniaR25Driver
