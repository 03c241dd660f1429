/*
 * Drives a total station over a line-based protocol by polling. readValues keeps the shared
 * CommandQueue stocked with parameter and angle requests, sends the head request when enough time
 * has passed, and resends or drops it on timeout. readResponse pulls one CR/LF line or one ACK/NAK
 * byte off the connection and hands it to processPacket. processPacket pairs the reply with the
 * queue head and removes that request, then parses angles, distance or unit settings into a fresh
 * StationSettings, merges them into the shared instance and runs the request's owning Worker. The
 * space-separated measurement replies can only be parsed once a parameter reply has stored the
 * instrument's units.
 */
package device.command;

import android.util.Log;

import app.instrument.AngleMode;
import command.Command;
import app.instrument.DriverProperty;
import app.instrument.InstrumentModel;
import app.instrument.LengthUnit;
import app.instrument.MeasureMode;
import app.instrument.TargetType;
import app.instrument.TotalStationDriver;

import angle.ExtendedAngleUnit;

import app.files.GeoMath;

import app.store.BluetoothController;
import app.store.ConnectionType;
import app.store.DataStore;
import app.store.StationMath;
import app.store.StationSettings;

import app.text.NativeString;
import app.text.NativeStringPool;

import connection.DeviceConnection;

import device.protocol2.MessageDevice;
import device.protocol2.RecordingDevice;

import worker.TaskConfig;
import worker.Worker;

import encoding.Charsets;

import java.io.InputStream;
import java.util.List;

/**
 * Capability flags are fixed in the constructor, and the only mutable per-instance state is
 * commandCounter. Pending requests live in the static CommandQueue.
 */
public class BrataniaR35Driver extends TotalStationDriver {
    /**
     * Counts polling cycles modulo 20. readValues uses it to add EDM and target mode requests on
     * cycles 1 and 11, and setLaser resets it to 0.
     */
    private int commandCounter;

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getName() {
        return "1234";
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void sendCommand(long now, long[] lastSendTime) {
    }

    @Override
    public void applySettings(DataStore dataStore) {
    }

    @Override
    public boolean parseResponse(String text, List<String> list) {
        return true;
    }

    @Override
    public boolean setTargetPosition(double x, double y, double z, StationSettings stationSettings) {
        return true;
    }

    @Override
    public int getVersion() {
        return 2;
    }

    /**
     * Advertises single and loop measurement modes and no-prism, tape and prism targets; motor,
     * ATR, lock-in, prism search, battery, laser, light and stop features are all marked
     * unsupported.
     */
    public BrataniaR35Driver(InstrumentModel instrumentModel) {
        super(instrumentModel);
        this.supportedProperties.put(DriverProperty.Motor, false);
        this.supportedProperties.put(DriverProperty.BatteryLevel, false);
        this.supportedProperties.put(DriverProperty.LaserPointer, false);
        this.supportedProperties.put(DriverProperty.GuideLight, false);
        this.supportedProperties.put(DriverProperty.LaserPlummet, false);
        this.supportedProperties.put(DriverProperty.CanStop, false);
        this.supportedProperties.put(DriverProperty.MeasModeSingleCoarse, true);
        this.supportedProperties.put(DriverProperty.MeasModeSingleFine, true);
        this.supportedProperties.put(DriverProperty.MeasModeLoopCoarse, true);
        this.supportedProperties.put(DriverProperty.MeasModeLoopFine, true);
        this.supportedProperties.put(DriverProperty.MeasModeAverageFine, false);
        this.supportedProperties.put(DriverProperty.TargetTypeNoPrism, true);
        this.supportedProperties.put(DriverProperty.TargetTypeReflectorTape, true);
        this.supportedProperties.put(DriverProperty.TargetTypePrism, true);
        this.supportedProperties.put(DriverProperty.TargetTypeRemotePrism, false);
        this.supportedProperties.put(DriverProperty.ATR, false);
        this.supportedProperties.put(DriverProperty.LockIn, false);
        this.supportedProperties.put(DriverProperty.MotorChangeFace, false);
        this.supportedProperties.put(DriverProperty.MotorRotateOf, false);
        this.supportedProperties.put(DriverProperty.MotorRotateTo, false);
        this.supportedProperties.put(DriverProperty.PrismSearchLeftRight, false);
        this.supportedProperties.put(DriverProperty.PrismSearchUpDown, false);
        this.supportedProperties.put(DriverProperty.PrismSearchInWindow, false);
        this.commandCounter = 0;
    }

    @Override
    public boolean supportsModel(InstrumentModel instrumentModel) {
        return instrumentModel == InstrumentModel.BrataniaR35;
    }

    /**
     * Reads at most one message per call while synchronized on the connection. It returns true
     * only when the available bytes hold no terminator, no ACK/NAK and fewer than 256 bytes, i.e.
     * a message is still incomplete; the stream is then reset so those bytes are read again next
     * call. Every other outcome consumes bytes and returns false.
     */
    @Override
    public boolean readResponse(DeviceConnection deviceConnection) {
        boolean result;
        synchronized (deviceConnection) {
            InputStream inputStream = deviceConnection.getInputStream();
            result = false;
            try {
                // Marking first lets the scan be undone with reset, so nothing is consumed until
                // the kind of message is known.
                inputStream.mark(Math.min(inputStream.available(), 256));
                int readCount = 0;
                boolean lineFeed = false;
                boolean carriageReturn = false;
                int terminatorCount = 0;
                boolean nak = false;
                boolean ack = false;
                // Scan for a CR/LF terminated line or a single ACK/NAK byte
                while (readCount < 256 && inputStream.available() > 0) {
                    int read = inputStream.read();
                    readCount++;
                    if (read == 6) {
                        ack = true;
                    } else if (read != 10) {
                        if (read != 13) {
                            if (read != 21) {
                                // A data byte after a CR or LF ends the line: it is uncounted so
                                // it stays in the stream for the next message, and both flags are
                                // set to stop the scan. For 'AB', CR, 'C' readCount goes 1, 2, 3,
                                // then 4 back to 3, with terminatorCount 1.
                                if (carriageReturn || lineFeed) {
                                    readCount--;
                                    lineFeed = true;
                                    carriageReturn = true;
                                }
                            } else {
                                nak = true;
                            }
                        } else {
                            // A second CR completes the terminator just as a LF after a CR does,
                            // and two LFs likewise; each terminator byte is counted so it can be
                            // skipped later.
                            if (carriageReturn) {
                                lineFeed = true;
                            } else {
                                carriageReturn = true;
                            }
                            terminatorCount++;
                        }
                    } else {
                        if (lineFeed) {
                            carriageReturn = true;
                        } else {
                            lineFeed = true;
                        }
                        terminatorCount++;
                    }
                    if ((carriageReturn && lineFeed) || nak || ack) {
                        break;
                    }
                }
                // Rewinds to the mark so the consuming reads below start from the first scanned
                // byte.
                inputStream.reset();
                if (nak || ack) {
                    byte[] single = new byte[1];
                    // Skips everything before the ACK/NAK byte and then consumes that byte, so any
                    // partial text before it is discarded and the packet holds only the handshake
                    // character.
                    inputStream.skip(readCount - 1);
                    inputStream.read(single);
                    NativeString packet = NativeStringPool.getInstance().obtain();
                    try {
                        packet.append(nak ? (char) 21 : (char) 6);
                        processPacket(packet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        NativeStringPool.getInstance().recycle(packet, "BrataniaR35Driver.ProcessData() #1");
                    }
                } else {
                    if (carriageReturn || lineFeed) {
                        // The scan stops at the first data byte after a terminator, so terminators
                        // are always the last counted bytes and the line is everything before
                        // them; 'AB' CR LF gives 4 - 2 = 2.
                        int length = readCount - terminatorCount;
                        if (length > 0) {
                            byte[] line = new byte[length];
                            inputStream.read(line);
                            inputStream.skip(terminatorCount);
                            // The pooled string is recycled in finally so a throwing processPacket
                            // still returns it to the pool.
                            NativeString packet = NativeStringPool.getInstance().obtain();
                            try {
                                packet.setBytes(line, 0, length);
                                processPacket(packet);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                NativeStringPool.getInstance().recycle(packet, "BrataniaR35Driver.ProcessData() #2");
                            }
                        } else {
                            // A line made only of terminators, such as a stray CR LF, is consumed
                            // without producing a packet.
                            inputStream.skip(terminatorCount);
                        }
                    } else if (readCount >= 256) {
                        // 256 bytes with no terminator are discarded wholesale so an unterminated
                        // stream cannot stall the reader forever.
                        inputStream.skip(256L);
                    } else {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On a read error the connection is cleared and false is returned.
                deviceConnection.clear();
            }
        }
        return result;
    }

    /**
     * Holds the CommandQueue lock throughout so the head it pairs the reply with cannot change
     * between peek and removal. Replies are matched purely by position: the queue head is taken as
     * the request answered, whatever its command.
     */
    @Override
    public void processPacket(NativeString nativeString) {
        synchronized (CommandQueue.class) {
            CommandQueue.CommandReply commandReply = CommandQueue.parseReply(nativeString);
            commandReply.request = CommandQueue.peekFirst();
            // ACK/NAK only confirm a command, so nothing is parsed; how the owner is notified
            // depends on request.flag.
            boolean handshake = commandReply.reply.equals("ACK") || commandReply.reply.equals("NAK");
            if (handshake) {
                if (commandReply.request != null) {
                    commandReply.removeFromQueue();
                }
                TaskConfig request = commandReply.request;
                // Unflagged requests, and handshakes arriving with an empty queue, end here; an
                // unflagged owner is run with stopped set and the raw packet assigned to its
                // config.
                if (request == null || !request.flag) {
                    if (request != null) {
                        Worker owner = request.owner;
                        if (owner != null) {
                            owner.stopped = true;
                            owner.cancelled = false;
                            owner.config.assign(nativeString);
                            owner = commandReply.request.owner;
                            owner.name = commandReply.request.title;
                            owner.run();
                        }
                    }
                    return;
                }
                // A flagged request runs its owner with cancelled set and config holding the reply
                // string 'ACK' or 'NAK'.
                Worker owner = request.owner;
                if (owner != null) {
                    owner.stopped = false;
                    owner.cancelled = true;
                    owner.config.set(commandReply.reply);
                    owner = commandReply.request.owner;
                    owner.name = commandReply.request.title;
                    owner.run();
                }
            } else {
                if (commandReply.request != null) {
                    commandReply.removeFromQueue();
                }
                // A data line that arrives with nothing queued is dropped unparsed.
                if (commandReply.request == null) {
                    return;
                }
                try {
                    // Values are gathered in a fresh StationSettings and merged into the shared
                    // instance only when a branch parses, so a rejected reply leaves shared values
                    // untouched.
                    StationSettings stationSettings = new StationSettings(false);
                    stationSettings.applyGroundScale();
                    stationSettings.loadStationFromActiveModel();
                    stationSettings.setTrueHeight();
                    stationSettings.applyActivePsm();
                    Command command = Command.fromCode(commandReply.request.id);
                    int ordinal = command.ordinal();
                    boolean updated;
                    // The branch is chosen by the request's command ordinal, not by the reply
                    // text; a reply of the wrong shape for its request yields updated = false.
                    if (ordinal == 6) {
                        // Angle reply "Ee ..." in DdotMS / zenith format
                        if (!nativeString.startsWith("Ee ")) {
                            updated = false;
                        } else {
                            // Here the stored unit settings are not consulted: field 4 is read as
                            // the horizontal angle and field 5 as the vertical, and fields 0 to 3
                            // are ignored.
                            String[] fields = nativeString.substringFrom(3).split(",");
                            if (fields == null || fields.length < 6) {
                                updated = false;
                            } else {
                                LengthUnit lengthUnit = LengthUnit.Meters;
                                ExtendedAngleUnit angleUnit = ExtendedAngleUnit.DdotMS;
                                AngleMode angleMode = AngleMode.Zenith_0;
                                double[] vertical = {Double.valueOf(fields[5]).doubleValue()};
                                // A failed conversion stores NaN rather than an unconverted raw
                                // value.
                                double verticalAngle = convertZenithAngle(angleUnit, angleMode, vertical) ? vertical[0] : Double.NaN;
                                double[] horizontal = {Double.valueOf(fields[4]).doubleValue()};
                                double horizontalAngle = convertAngle(angleUnit, horizontal) ? horizontal[0] : Double.NaN;
                                stationSettings.putDouble("dbl.va", verticalAngle);
                                stationSettings.putDouble("dbl.ha", horizontalAngle);
                                updated = true;
                            }
                        }
                    } else if (ordinal == 8) {
                        boolean withDistance = command == Command.BAP_MeasDistanceAngle;
                        // Fields are space separated: distance, vertical angle, horizontal angle;
                        // each may instead be 'E' followed by an error number.
                        String[] fields = nativeString.split(" ");
                        if (fields == null || fields.length < 3) {
                            updated = false;
                        } else {
                            LengthUnit unknownLength = LengthUnit.Unknown;
                            // Units come from the shared settings a parameter reply wrote. Until
                            // one has been merged, the codes fall back to Unknown or Invalid and
                            // the whole reply is rejected.
                            LengthUnit lengthUnit = LengthUnit.fromCode(StationSettings.getInstance().getInt("int.dev.distunit", unknownLength.getCode()));
                            ExtendedAngleUnit invalidAngle = ExtendedAngleUnit.Invalid;
                            ExtendedAngleUnit angleUnit = ExtendedAngleUnit.fromCode(StationSettings.getInstance().getInt("int.dev.angunit", invalidAngle.getCode()));
                            AngleMode unknownMode = AngleMode.Unknown;
                            AngleMode angleMode = AngleMode.fromCode(StationSettings.getInstance().getInt("int.dev.vertangfmt", unknownMode.getCode()));
                            if (lengthUnit == unknownLength || angleUnit == invalidAngle || angleMode == unknownMode) {
                                updated = false;
                            } else {
                                int errorCode;
                                double distance;
                                if (withDistance) {
                                    if (fields[0].startsWith("E")) {
                                        // An error in the distance field leaves distance NaN and
                                        // errorCode not -1, so the slope distance key is not
                                        // written.
                                        errorCode = Integer.valueOf(fields[0].substring(1)).intValue();
                                        distance = Double.NaN;
                                    } else {
                                        double[] values = {Double.valueOf(fields[0]).doubleValue()};
                                        double value = values[0];
                                        boolean converted;
                                        // The raw distance is divided by 1000 before the unit
                                        // factor: 12345 gives 12.345 in case 1, and 12.345 ×
                                        // 0.3048 ≈ 3.763 in case 3. Other unit ordinals leave
                                        // distance NaN with errorCode still -1, so that NaN is
                                        // stored.
                                        switch (lengthUnit.ordinal()) {
                                            case 1:
                                                value /= 1000.0;
                                                converted = true;
                                                break;
                                            case 2:
                                                value = value / 1000.0 * 0.3048006096012192;
                                                converted = true;
                                                break;
                                            case 3:
                                                value = value / 1000.0 * 0.3048;
                                                converted = true;
                                                break;
                                            default:
                                                converted = false;
                                                break;
                                        }
                                        values[0] = value;
                                        if (converted) {
                                            distance = values[0];
                                            errorCode = -1;
                                        } else {
                                            errorCode = -1;
                                            distance = Double.NaN;
                                        }
                                    }
                                } else {
                                    errorCode = -1;
                                    distance = Double.NaN;
                                }
                                double verticalAngle;
                                if (fields[1].startsWith("E")) {
                                    // The error number is only parsed, which still makes a
                                    // non-numeric code throw; the angle itself becomes NaN.
                                    Integer.valueOf(fields[1].substring(1)).intValue();
                                    verticalAngle = Double.NaN;
                                } else {
                                    double[] vertical = {Double.valueOf(fields[1]).doubleValue()};
                                    verticalAngle = convertZenithAngle(angleUnit, angleMode, vertical) ? vertical[0] : Double.NaN;
                                }
                                double horizontalAngle;
                                if (fields[2].startsWith("E")) {
                                    Integer.valueOf(fields[2].substring(1)).intValue();
                                    horizontalAngle = Double.NaN;
                                } else {
                                    double[] horizontal = {Double.valueOf(fields[2]).doubleValue()};
                                    horizontalAngle = convertAngle(angleUnit, horizontal) ? horizontal[0] : Double.NaN;
                                }
                                // Without a distance measurement the stored slope distance keeps
                                // its previous value, while both angles are rewritten here, NaN
                                // included.
                                if (withDistance && errorCode == -1) {
                                    stationSettings.putDouble("dbl.sd.org", distance);
                                }
                                stationSettings.putDouble("dbl.va", verticalAngle);
                                stationSettings.putDouble("dbl.ha", horizontalAngle);
                                updated = true;
                            }
                        }
                    } else if (ordinal == 9 && nativeString.startsWith("B ")) {
                        // Parameter reply: units used by the instrument
                        String[] fields = nativeString.getValue().substring(2).trim().split(",");
                        // All twelve comma-separated fields are parsed, so any non-numeric one
                        // throws and rejects the reply. Only fields 0, 4 and 6 are kept: distance
                        // unit, angle unit and vertical angle format.
                        if (fields == null || fields.length < 12) {
                            updated = false;
                        } else {
                            int distUnitCode = Integer.valueOf(fields[0]).intValue();
                            Integer.valueOf(fields[1]).intValue();
                            Double.valueOf(fields[2]).doubleValue();
                            Double.valueOf(fields[3]).doubleValue();
                            int angleUnitCode = Integer.valueOf(fields[4]).intValue();
                            Integer.valueOf(fields[5]).intValue();
                            int vertAngleCode = Integer.valueOf(fields[6]).intValue();
                            Integer.valueOf(fields[7]).intValue();
                            Integer.valueOf(fields[8]).intValue();
                            Integer.valueOf(fields[9]).intValue();
                            Integer.valueOf(fields[10]).intValue();
                            Integer.valueOf(fields[11]).intValue();
                            // Codes map 0 to Meters, 1 to USFeet and 2 to IntFeet. Any other value
                            // stores Unknown, which makes later measurement replies be rejected.
                            LengthUnit distUnit = distUnitCode != 0 ? distUnitCode != 1 ? distUnitCode != 2 ? LengthUnit.Unknown : LengthUnit.IntFeet : LengthUnit.USFeet : LengthUnit.Meters;
                            stationSettings.putInt("int.dev.distunit", distUnit.getCode());
                            // Angle unit codes 0 to 3 map to DMS, Gon, Mil and Deg; any other code
                            // stores Invalid.
                            ExtendedAngleUnit angleUnit = angleUnitCode != 0 ? angleUnitCode != 1 ? angleUnitCode != 2 ? angleUnitCode != 3 ? ExtendedAngleUnit.Invalid : ExtendedAngleUnit.Deg : ExtendedAngleUnit.Mil : ExtendedAngleUnit.Gon : ExtendedAngleUnit.DMS;
                            stationSettings.putInt("int.dev.angunit", angleUnit.getCode());
                            // Vertical format codes 0 to 3 map to Zenith_0, Horizontal_0,
                            // Horizontal_0_PlusLess90 and Slope; any other code stores Unknown.
                            AngleMode vertAngleMode = vertAngleCode != 0 ? vertAngleCode != 1 ? vertAngleCode != 2 ? vertAngleCode != 3 ? AngleMode.Unknown : AngleMode.Slope : AngleMode.Horizontal_0_PlusLess90 : AngleMode.Horizontal_0 : AngleMode.Zenith_0;
                            stationSettings.putInt("int.dev.vertangfmt", vertAngleMode.getCode());
                            updated = true;
                        }
                    } else {
                        updated = false;
                    }
                    if (updated) {
                        // Merging comes before recomputation so derived station values use the
                        // newly parsed readings.
                        StationSettings.getInstance().mergeFrom(stationSettings);
                        StationMath.updateDerivedValues(StationSettings.getInstance());
                        BluetoothController.getInstance().flushRecords();
                    }
                    // The owner runs even when parsing was rejected, but not when an exception was
                    // thrown above, since this sits inside the try.
                    Worker owner = commandReply.request.owner;
                    if (owner != null) {
                        owner.stopped = false;
                        owner.cancelled = true;
                        owner.config.set(commandReply.reply);
                        owner = commandReply.request.owner;
                        owner.name = commandReply.request.title;
                        owner.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called repeatedly to drive the queue. It sends the head request if unsent and checks its
     * timeout if sent, and it refills the queue with a new polling cycle once the queue is empty;
     * the return value is always 100.
     */
    @Override
    public int readValues(long now, long[] lastSendTime) {
        RecordingDevice settings = getSettings();
        // Without a connection object nothing can be sent, so queued requests are discarded.
        if (settings == null) {
            CommandQueue.clearQueue();
            return 100;
        }
        boolean demo = settings.getSettings() == ConnectionType.DEMO;
        TaskConfig request = CommandQueue.peekFirst();
        if (request != null) {
            // A negative time marks an unsent request, set by enqueue and by a resend. It goes out
            // only once more than 100 ms (demo) or 200 ms have passed since the previous send,
            // which is shared through lastSendTime[0].
            if (request.time < 0) {
                if (now - lastSendTime[0] > (demo ? 100L : 200L)) {
                    request.time = System.currentTimeMillis();
                    settings.sendText(request.text);
                    lastSendTime[0] = request.time;
                }
            } else {
                // Status 2 (still waiting) stops the loop. Status 3 marks the head for resend,
                // after which the next check sees an unsent head and returns 2. Status 4 has
                // already dropped the head, so the loop moves on to the new head.
                for (; request != null; request = CommandQueue.peekFirst()) {
                    int status = CommandQueue.checkRequestStatus(request.id, request.timeout);
                    if (status != 1) {
                        if (status == 2) {
                            break;
                        }
                        if (status == 3) {
                            synchronized (CommandQueue.class) {
                                // Re-checked under the lock because processPacket may have removed
                                // the head since it was read; count is the number of resends left.
                                if (request == CommandQueue.peekFirst() && request.count > 0) {
                                    Log.d("b", "Command has timed out - Marking command for resend...");
                                    request.time = -1L;
                                    request.count--;
                                }
                            }
                        }
                    }
                }
            }
        }
        // request is null only when the queue was empty or every timed-out head was dropped, so a
        // new cycle starts only after the previous one has finished.
        if (request == null) {
            byte[] bytes = {66, 13, 10};
            // The parameter request is queued ahead of the angle request, so units are refreshed
            // before the replies that depend on them are parsed.
            CommandQueue.enqueue(CommandQueue.createRequest(Command.TMC_GetCurrParameterSettings, new String(bytes, Charsets.CHARSET), false, 1, 2000));
            CommandQueue.enqueue(CommandQueue.createGetAngleRequest());
            // With the counter running 0 to 19, this holds at 1 and 11, so every tenth cycle also
            // re-sends EDM mode and target type from the stored settings.
            if (this.commandCounter % 10 == 1) {
                DataStore instance = StationSettings.getInstance();
                int ordinal = MeasureMode.fromCode(instance.getInt("int.measmode", MeasureMode.SingleFine.getCode())).ordinal();
                // Measure mode ordinal 1 selects 'Xc', 3 selects 'Xe' and any other 'Xa'; an unset
                // setting defaults to SingleFine.
                String edmCommand = ordinal != 1 ? ordinal != 3 ? "Xa\r\n" : "Xe\r\n" : "Xc\r\n";
                CommandQueue.enqueue(CommandQueue.createRequest(Command.TMC_SetEdmMode, edmCommand, true, 1, 2000));
                CommandQueue.enqueue(CommandQueue.createTargetModeRequest(TargetType.fromCode(instance.getInt("int.tgttype", TargetType.NoPrism.getCode()))));
            }
            this.commandCounter = (this.commandCounter + 1) % 20;
        }
        return 100;
    }

    /**
     * Empties the queue and resets the cycle counter, so the next readValues starts a fresh cycle,
     * with the EDM and target requests following on the cycle after.
     */
    @Override
    public void setLaser(boolean enabled) {
        this.commandCounter = 0;
        CommandQueue.clearQueue();
    }

    @Override
    public boolean setTracking(boolean enabled) {
        // The result tells only whether a connection object existed, not whether sending
        // succeeded.
        MessageDevice settings = getSettings();
        if (settings != null) {
            settings.sendText("");
            return true;
        }
        return false;
    }

    /**
     * Converts values[0] in place to radians for the unit's ordinal and wraps the result into 0 to
     * 2π. It returns false, leaving the value unchanged, for any unit without a case. In case 5,
     * 1600000 × 2π / 6400 / 1000 = π/2.
     */
    protected boolean convertAngle(ExtendedAngleUnit extendedAngleUnit, double[] values) {
        double angle = values[0];
        boolean converted = true;
        switch (extendedAngleUnit.ordinal()) {
            case 2:
                // Cases 2 and 4 take the value in ten-thousandths before the degree or grad
                // conversion, so 900000 becomes 90.
                angle = GeoMath.degreesToRadians(angle / 10000.0);
                break;
            case 3: {
                // Packed dddmmss value
                double seconds = angle % 100.0;
                double degreesMinutes = (angle - seconds) / 100.0;
                double minutes = degreesMinutes % 100.0;
                double radians = (minutes * 60.0 + (degreesMinutes - minutes) / 100.0 * 3600.0 + seconds) * 6.283185307179586 / 1.296E06;
                if (radians < 0.0) {
                    radians += 6.283185307179586;
                }
                angle = radians > 6.283185307179586 ? radians - 6.283185307179586 : radians;
                values[0] = angle;
                break;
            }
            case 4:
                angle = GeoMath.gradsToRadians(angle / 10000.0);
                break;
            case 5:
                angle = angle * 6.283185307179586 / 6400.0 / 1000.0;
                break;
            case 6: {
                // dd.mmss value
                double sign = angle < 0.0 ? -1.0 : 1.0;
                double abs = Math.abs(angle);
                double degrees = Math.floor(abs);
                double minutesPart = (abs - degrees) * 100.0;
                double minutes = Math.floor(minutesPart);
                double radians = (minutes * 60.0 + degrees * 3600.0 + (minutesPart - minutes) * 100.0)
                        * (sign * 2.0 * 3.141592653589793) / 1.296E06;
                if (radians < 0.0) {
                    radians += 6.283185307179586;
                }
                angle = radians > 6.283185307179586 ? radians - 6.283185307179586 : radians;
                values[0] = angle;
                break;
            }
            default:
                converted = false;
                break;
        }
        // This shared wrap is the only normalisation for cases 2, 4 and 5.
        if (converted) {
            if (angle < 0.0) {
                angle += 6.283185307179586;
            }
            if (angle > 6.283185307179586) {
                angle -= 6.283185307179586;
            }
        }
        values[0] = angle;
        return converted;
    }

    /**
     * Converts a vertical reading to radians, then adjusts it by mode ordinal: 2 and 3 give π/2
     * minus the value, wrapped positive (0.5236 becomes 1.0472), and 4 gives atan(value / 100), so
     * 100 becomes π/4. In Slope mode the raw value skips unit conversion. values[0] is written
     * only on success.
     */
    protected boolean convertZenithAngle(ExtendedAngleUnit extendedAngleUnit, AngleMode angleMode, double[] values) {
        boolean converted = true;
        double[] radians = {values[0]};
        if (angleMode != AngleMode.Slope) {
            converted = convertAngle(extendedAngleUnit, radians);
        }
        if (converted) {
            double angle = radians[0];
            switch (angleMode.ordinal()) {
                case 2:
                case 3:
                    angle = 1.5707963267948966 - angle;
                    if (angle < 0.0) {
                        angle += 6.283185307179586;
                    }
                    break;
                case 4:
                    angle = Math.atan(angle / 100.0);
                    break;
                default:
                    break;
            }
            values[0] = angle;
        }
        return converted;
    }
}
