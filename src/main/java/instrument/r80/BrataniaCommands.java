/*
 * Builds the text requests sent to the instrument, keeps the shared queue of pending requests, and
 * parses the instrument's replies into ParseResult objects. Each factory method goes through
 * buildRequest, which formats a "%R1Q" line whose transaction id is usually a placeholder. The
 * enqueue methods replace that placeholder with an id from a counter that cycles 1..255. The queue
 * and counter are static state guarded by the BrataniaCommands.class lock. parseSlaveToHost
 * matches a reply to the queue head, or to a sent entry by transaction id, and
 * ParseResult.removeMatchedRequest then takes that entry off the queue.
 */
package instrument.r80;

import android.util.Log;

import app.files.GeoMath;
import app.instrument.MeasureMode;
import app.instrument.TargetType;
import app.text.NativeString;
import app.text.NativeStringPool;
import app.util2.StringUtils;

import parsing.SentenceParser;

import text.StringFormat;

import unnamed.AntennaCodes;

import worker.TaskConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class BrataniaCommands {

    /**
     * Used as the transaction id of manual-measurement replies and as the counter's value before
     * the first id is issued.
     */
    public static final int NO_TRANSACTION      = 0;
    /**
     * Passed as the indices of a request only by simpleMeasure.
     */
    private static final int[] DEFAULT_IDS = new int[] { 775 };
    ////////////////////////////////////////////////////////////////////////////
    // Private members
    ////////////////////////////////////////////////////////////////////////////
    private static int  transactionCounter  = NO_TRANSACTION;
    /**
     * Guarded by the BrataniaCommands.class lock. enqueueAt and enqueueAll insert after the leading
     * run of entries with time >= 0, treating time -1 as not yet sent.
     */
    private static final ArrayList<TaskConfig> pendingRequests = new ArrayList<>(16);

    /**
     * One argument "0", step count 2 and a 3000 ms timeout; the transaction id is filled in when
     * the request is enqueued.
     */
    public static final TaskConfig angleRequest() {

        return buildRequestWithArgs(
                BrataniaCommand.TMC_GetAngle,
                new String[] { "0" },
                2, 3000, null);
    }

    /**
     * A non-positive time becomes 1000. Traced for time 0: arguments "7000","2", timeout 1200 ms,
     * and step count 3 unless command is positive.
     */
    public static TaskConfig simpleMeasure(int command, int time) {
        if (time <= 0 ) time = 1000;
        return buildRequestWithArgs(
                BrataniaCommand.TMC_GetSimpleMea,
                new String[] { (time + 6000) + "", "2" },
                command <= 0 ? 3 : command,
                time + 200,
                DEFAULT_IDS
        );
    }


    /**
     * Only AverageFine sends a second argument "5" after the mode code; every mode uses step count
     * 2 and a 6000 ms timeout.
     */
    public static final TaskConfig setEdmMode(MeasureMode mode) {

        int code= BrataniaCommands.edmModeCode(mode);
        if (mode == MeasureMode.AverageFine)
            return buildRequestWithArgs(
                BrataniaCommand.TMC_SetEdmMode,
                new String[] { String.valueOf(code), "5" },
                2, 6000, null);
        else
            return buildRequestWithArgs(
                BrataniaCommand.TMC_SetEdmMode,
                new String[] { String.valueOf(code) },
                2, 6000, null);
    }

    // Codes follow the declaration order of MeasureMode.
    public static int edmModeCode(MeasureMode mode) {

        // Ordinals 3 and 6 both map to 7, and any ordinal not listed maps to 2, so toMeasureMode
        // returns one mode for each code and cannot tell the shared ordinals apart.
        switch (mode.ordinal()) {
            case 3:
            case 6:
                return 7;
            case 4:
                return 6;
            case 5:
                return 10;
            default:
                return 2;
        }
    }

    // Codes follow the declaration order of TargetType.
    public static final int prismTypeCode(TargetType type) {
        // Ordinals 0 and 1, and any past 4, map to 1; toPrismType maps the codes 0..3 back to a
        // TargetType.
        switch (type.ordinal()) {
            case 2:
                return 0;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Uses the fixed transaction id 256 instead of the placeholder, so enqueue leaves the text
     * unchanged; parseSlaveToHost also gives tracking replies id 256. "0" selects continuous and
     * "1" does not.
     */
    public static TaskConfig beginTracking(boolean continuous) {

        return buildRequest(
            BrataniaCommand.XXX_BeginContinuousTrackingMeas,
            256,
            new String[] { continuous ? "0" : "1" },
            1, 30000, null);
    }

    /**
     * The seconds value is only an argument for the instrument; the request's own timeout stays
     * fixed at 3000 ms.
     */
    public static TaskConfig getLightStatus(int timeoutInSeconds) {
        return buildRequestWithArgs(
                BrataniaCommand.XXX_GetLightStatus,
                new String[] { String.valueOf(timeoutInSeconds) },
                1, 3000, null);
    }

    /**
     * The angle is wrapped first, then written with eight decimals in the English locale so the
     * decimal separator is always a point. search=true sends "0".
     */
    public static TaskConfig prismSearchUpDown(double heightRad, boolean search) {
        heightRad = GeoMath.wrapRadians(heightRad);
        return buildRequestWithArgs(
                BrataniaCommand.XXX_PrismSearchUpDown,
                new String[] {
                        StringFormat.formatWithLocale(Locale.ENGLISH,"%.8f", heightRad),
                        (search ? "0" : "1")
                },
                1, 60000, null);
    }

    /**
     * Each true flag is sent as "0" and each false flag as "1". The speed follows, then four fixed
     * arguments.
     */
    public static TaskConfig joystickAction(boolean rotateLeft, boolean rotateDown, int speed) {
        return buildRequestWithArgs(
                BrataniaCommand.XXX_JoystickAction,
                new String[] {
                        (rotateLeft ? "0" : "1"),
                        (rotateDown ? "0" : "1"),
                        speed + "",
                        "0", "0", "1", "1"
                },
                1, 5000, null);
    }

    /**
     * Sends no arguments. Forced stop: step count 1, timeout 4000 ms; otherwise step count 10,
     * timeout 2000 ms.
     */
    public static TaskConfig stopTracking(boolean force) {
        return buildRequestWithArgs(
                BrataniaCommand.XXX_StopContinuousTrackingMeas,
                null, force ? 1 : 10,
                2000 * (force ? 2 : 1),
                null);
    }

    /**
     * Returns a one-element list with fixed joystick arguments, suitable for enqueueAll.
     */
    public static List<TaskConfig> joystickActionList() {
            ArrayList<TaskConfig> list = new ArrayList<>(4);

            list.add(buildRequestWithArgs(
                    BrataniaCommand.XXX_JoystickAction,
                    new String[]{"1", "0", "1", "2", "0", "1", "1"},
                    1, 5000, null));

        return list;
    }

    /**
     * No arguments, step count 3 and a 90000 ms timeout.
     */
    public static TaskConfig lockIn() {
        return buildCommand(
                BrataniaCommand.AUS_LockIn, 3, 90000, null);
    }

    public static TaskConfig setUserLockState(boolean state) {

        return buildRequestWithArgs(
                BrataniaCommand.AUS_SetUserLockState,
                new String[] { state ? "1" : "0" },
                3, 3000, null);
    }

    /**
     * A non-positive timeout becomes 90000 ms. The angles are written with Double's default string
     * form, which does not depend on the locale.
     */
    public static TaskConfig fineAdjust(double hz, double vl, int timeout) {

        if (timeout <= 0) timeout = 90000;
        return buildRequestWithArgs(
                BrataniaCommand.AUT_FineAdjust,
                new String[] { hz + "", vl + "", "1" },
                1, timeout, null);
    }

    /**
     * The caller's value becomes the step count; the timeout is always 90000 ms.
     */
    public static TaskConfig makePositioning(double hz, double vl, int command) {

        return buildRequestWithArgs(
                BrataniaCommand.AUT_MakePositioning,
                new String[] { hz + "", vl + "", "0", "0", "0" },
                 command, 90000, null);
    }

    /**
     * Same timeout defaulting as fineAdjust, with a trailing "0" argument in place of "1".
     */
    public static TaskConfig search(double hz, double vl, int timeout) {

        if (timeout <= 0) timeout = 90000;
        return buildRequestWithArgs(
                BrataniaCommand.AUT_Search,
                new String[] { hz + "", vl + "", "0" },
                1, timeout, null);
    }

    /**
     * A request whose time is still -1 (not sent) or 0 always yields 2. Once sent and past its
     * timeout, it yields 4 when its count is 0 and 3 otherwise. Example: time 1000 ms ago with a
     * 500 ms timeout gives 3 or 4.
     */
    public static int getRequestState(TaskConfig req) {

        synchronized (BrataniaCommands.class) {
            if (req.time > 0L &&
                    (System.currentTimeMillis() - req.time) > req.timeout )
                return (req.count == 0 ? 4 : 3);
            else
                return 2;
        }
    }

    public static void clearPending() {

        synchronized (BrataniaCommands.class) {
            pendingRequests.clear();
        }
    }

    public static void enqueueAt(TaskConfig req) {

        synchronized (BrataniaCommands.class) {
            // Marking the request unsent places it after the sent prefix and keeps
            // findByTransactionId from matching it before it goes out.
            req.time = -1L; //not send
            // Finds the end of the leading run of sent entries. For [sent, sent, unsent], index
            // becomes 2, so the new request goes ahead of every unsent one.
            int index   = 0;
            for (int i = 0; i < pendingRequests.size(); i++) {
                if (pendingRequests.get(i).time >= 0L) index++;
                else break;
            }
            // An id is assigned only once, so re-enqueuing a request keeps its id and its already
            // substituted text.
            if (req.index < 0) {
                req.index = nextTransactionId();
                req.text = req.text.replace("{$TRNID$}", String.valueOf(req.index));
            }
            pendingRequests.add(index, req);
        }
    }

    /**
     * Inserts the whole list at the same point as enqueueAt, keeping the list's own order. Every
     * request is marked unsent and given an id if it has none.
     */
    public static void enqueueAll(List<TaskConfig> reqs) {

        synchronized (BrataniaCommands.class) {
            int index   = 0;
            for (int i = 0; i < pendingRequests.size(); i++) {
                if (pendingRequests.get(i).time >= 0L) index++;
                else break;
            }
            final int count = reqs.size();
            for (int i =0; i < count; i++) {
                TaskConfig req = reqs.get(i);

                req.time = -1L; //not send
                if (req.index < 0) {
                    req.index = nextTransactionId();
                    req.text = req.text.replace("{$TRNID$}", String.valueOf(req.index));
                }
                pendingRequests.add(index, req);
                // Advancing the insertion point makes the next request follow this one rather than
                // go in front of it.
                index++;
            }
        }
    }

    /**
     * Unlike enqueueAt, this appends behind every pending entry, sent or not.
     */
    public static void enqueue(TaskConfig req) {

        synchronized (BrataniaCommands.class) {
            req.time = -1L; //not send
            if (req.index < 0) {
                req.index = nextTransactionId();
                req.text = req.text.replace("{$TRNID$}", String.valueOf(req.index));
            }
            pendingRequests.add(req);
        }
    }

    /**
     * ArrayList.remove(Object) removes only the first entry that equals req and does nothing if
     * none does.
     */
    public static void removePending(TaskConfig req) {

        synchronized (BrataniaCommands.class) {
            pendingRequests.remove(req);
        }
    }

    public static void removeAllPending(List<TaskConfig> reqs) {

        synchronized (BrataniaCommands.class) {
            for (TaskConfig req : reqs)
                pendingRequests.remove(req);
        }
    }

    /**
     * A command without arguments. The fixed id of -1 always yields the placeholder form of the
     * text.
     */
    public static TaskConfig buildCommand(
        BrataniaCommand command, int step, int time, int[] indices) {

        return buildRequest(command, -1, null, step, time, null);
    }

    /**
     * A non-negative rpyIndex is written into the text directly; a negative one leaves "{$TRNID$}"
     * for the enqueue methods to replace. values may be null, which sends an empty argument part.
     */
    public static TaskConfig buildRequest(
        BrataniaCommand command, int rpyIndex, String[] values, int step, int time, int[] indices) {

        TaskConfig request  = new TaskConfig();
        String  params  = "";

        if (null != values) {

            // Arguments are joined with commas after the colon of the request line.
            params = StringUtils.joinWrapped(",", "", values);
        }
        request.id      = command.getCode();
        request.index   = rpyIndex;
        request.values    = values;
        // Produces "%R1Q,<command code>,<id>:<arguments>" followed by CR LF; %% yields the literal
        // percent sign. English locale keeps the numbers in ASCII digits.
        if (request.index >= 0)
            request.text      = StringFormat.formatWithLocale(Locale.ENGLISH,"%%R1Q,%1$d,%2$d:%3$s\r\n",
                    command.getCode(), request.index, params);
        else
            request.text      = StringFormat.formatWithLocale(Locale.ENGLISH,"%%R1Q,%1$d,%2$s:%3$s\r\n",
                    command.getCode(), "{$TRNID$}", params);
        request.indices  = indices;
        request.count    = step;
        request.timeout  = time;
        // -1 means not sent. The queue ordering and getRequestState both depend on this value.
        request.time     = -1L;
        request.owner    = null;
        return request;
    }

    public static TaskConfig buildRequestWithArgs(
            BrataniaCommand command, String[] values, int step, int time, int[] indices) {
        return buildRequest(command, -1, values, step, time, indices);
    }

    /**
     * Same as a plain buildCommand request, but with active set to true.
     */
    public static final TaskConfig readLockStatus() {
        TaskConfig req = buildCommand(
                BrataniaCommand.MOT_ReadLockStatus,
                2, 3000, null);
        req.active = true;
        return req;
    }

    public static final TaskConfig stopMotor() {
        return buildRequestWithArgs(
                BrataniaCommand.MOT_Stop,
                new String[] { "0" },
                3, 3000, null);
    }

    public static TaskConfig setAverageCounts(int averageCount) {
        return buildRequestWithArgs(
            BrataniaCommand.NAD_SetAverageCounts,
            new String[] { averageCount + "" },
            1, 3000, null);
    }

    /**
     * Wraps within 1..255 and never returns 0. Traced: 254 gives 255, then 255 % 255 + 1 gives 1.
     */
    public static int nextTransactionId() {

        synchronized (BrataniaCommands.class) {
            transactionCounter = transactionCounter % 255 + 0x01;
            return transactionCounter;
        }
    }

    public static TaskConfig peekFirst() {

        return getPendingAt(0);
    }

    /**
     * Returns null for an empty queue or an out-of-range index rather than throwing.
     */
    public static TaskConfig getPendingAt(int index) {
        synchronized (BrataniaCommands.class) {
            TaskConfig result = null;
            ArrayList<TaskConfig> pendings = pendingRequests;
            final int len = pendings.size();
            if (index >= 0 && index < len)
                result = pendings.get(index);
            return result;
        }
    }

    /**
     * Only the first maxDepth entries are checked, and only those with time > 0, so an unsent
     * request with the same id is never matched. Returns null when nothing matches.
     */
    public static TaskConfig findByTransactionId(int rpyIndex, final int maxDepth) {
        synchronized (BrataniaCommands.class) {
            TaskConfig req = null;
            int count = pendingRequests.size();

            for (int i = 0; (i < count) && (i < maxDepth); i++) {
                TaskConfig ir = pendingRequests.get(i);

                if (ir.time > 0L && ir.index == rpyIndex) {
                    req = ir;
                    break;
                }
            }
            return req;
        }
    }

    /**
     * Inverse of edmModeCode; any unknown code falls back to SingleFine.
     */
    public static final MeasureMode toMeasureMode(int edmModeCode) {

        switch(edmModeCode) {
            case 2:
                return MeasureMode.SingleFine;
            case 6:
                return MeasureMode.LoopFine;
            case 7:
                return MeasureMode.LoopCoarse;
            case 10:
                return MeasureMode.AverageFine;
            default:
                return MeasureMode.SingleFine;
        }
    }

    /**
     * Inverse of prismTypeCode for codes 0..3; any other status falls back to Prism.
     */
    public static final TargetType toPrismType(int prismStatus) {

        switch (prismStatus) {
            case 0: return TargetType.Prism;
            case 1: return TargetType.NoPrism;
            case 2: return TargetType.Reflector;
            case 3: return TargetType.RemotePrism;
            default: return TargetType.Prism;
        }
    }

    /**
     * One parsed reply: its header and body fields, the pending request it answers and the code
     * that request was built with. Field values of -1 mean not parsed.
     */
    public static class ParseResult {

        public boolean          valid;
        public NativeString     channel;
        public int              commandCode;
        public int              transactionId;
        public int              replyCode;
        public String[]         params;
        public int              expectedCode;
        public TaskConfig       matchedRequest;
        public boolean          isMeasurement;

        public ParseResult() {

            // Each instance takes a buffer from the pool; reset only clears it, so the instance
            // keeps the same buffer for its whole life.
            channel = NativeStringPool.getInstance().obtain();
            reset();
        }

        public final void reset() {

            valid           = false;
            channel.clear();
            commandCode     = -1;
            transactionId   = -1;
            replyCode       = -1;
            params          = null;
            expectedCode    = -1;
            matchedRequest = null;
            isMeasurement   = false;
        }

        /**
         * Removes the matched request under the same lock as the queue, so the removal does not
         * race with enqueue or lookup. Returns false and logs when nothing was matched.
         */
        public boolean removeMatchedRequest() {

            synchronized (BrataniaCommands.class) {

                if (matchedRequest != null)
                    return pendingRequests.remove(matchedRequest);

                else {
                    Log.d(
                            ParseResult.class.getSimpleName(),
                            "Trying to pop a null possibleReq!"
                    );
                    return false;
                }
            }
        }
    }

    /**
     * Recognises two line types: "%R1P," replies and lines beginning "11....". Any other input,
     * including an empty buffer, returns with valid false. Any exception outside the inner parse
     * resets the result.
     */
    public static ParseResult parseSlaveToHost(NativeString slaveToHostBuffer) {

        ParseResult result  = new ParseResult();
        TaskConfig possibleReq = null;

        try {

            result.valid = false;
            result.channel.assign(slaveToHostBuffer);

            // An empty buffer returns with valid still false.
            if (slaveToHostBuffer.isEmpty2())
                return result;

            else if (slaveToHostBuffer.startsWith("%R1P,")) {

                // A reply without the colon between header and body is rejected before valid is
                // set.
                if (!slaveToHostBuffer.contains(":"))
                    return result;

                result.valid    = true;
                int index       = slaveToHostBuffer.indexOf(":");
                NativeString rpyIndex   = slaveToHostBuffer.substring(0, index);
                NativeString slaveRPY   = slaveToHostBuffer.substringFrom(index + 1);

                // Parse errors keep the partial result; the substrings are always recycled
                try {
                    // values[0] is the "%R1P" prefix, values[1] the command code and values[2] the
                    // optional transaction id. The body after the colon is split separately.
                    String[] values = rpyIndex.split("\\,");
                    String[] replies = slaveRPY.split("\\,");
                    index = 1;

                    //Parse the command code and the isMeasurement flag
                    result.commandCode = Integer.parseInt(values[index++]);
                    boolean isTracking
                            = (result.commandCode ==
                                 BrataniaCommand.XXX_BeginContinuousTrackingMeas.getCode());

                    // Tracking data is pushed without a reply code, so every body field becomes a
                    // parameter, with surrounding double quotes removed. No queued request is
                    // matched.
                    if (isTracking) {

                        result.transactionId = 256;
                        result.replyCode = 0;
                        result.params = new String[replies.length];
                        for (int i = 0; i < replies.length; i++) {
                            String v = replies[i];
                            if (v.startsWith("\"") && v.endsWith("\"")) {
                                v = v.substring(1, v.length() - 1);
                            }
                            result.params[i] = v;
                        }
                        result.expectedCode = BrataniaCommand.XXX_BeginContinuousTrackingMeas.getCode();
                        result.matchedRequest = null;
                        // The command code is cleared after use; the tracking command survives
                        // only in expectedCode.
                        result.commandCode = 0;
                    } else {
                        //Parse the optional transactionId and the reply code
                        result.transactionId = 0;
                        // A header with only the prefix and command code leaves transactionId at
                        // 0, which is then matched against the queue head.
                        if (values.length > 2)
                            result.transactionId = Integer.parseInt(values[index]);
                        // The first body field is the reply code; the rest become params with
                        // surrounding quotes removed. Example: body fields 0, 1.5 and "A" give
                        // replyCode 0 and params 1.5 and A.
                        result.replyCode = Integer.parseInt(replies[0]);
                        result.params = new String[replies.length - 1];
                        for (int i = 1; i < replies.length; i++) {
                            result.params[i - 1] = replies[i];
                            if (result.params[i - 1].startsWith("\"") && result.params[i - 1].endsWith("\""))
                                result.params[i - 1] = result.params[i - 1].substring(1, result.params[i - 1].length() - 1);
                        }
                        result.expectedCode = -1;
                        result.matchedRequest = null;
                    }
                    result.isMeasurement = isTracking;

                    if (!isTracking) {
                        // Without a usable transaction id the reply is assumed to answer the
                        // oldest queued request. With one, the id is looked up among the sent
                        // entries.
                        if (result.transactionId < 1) {
                            possibleReq = peekFirst();

                            if (null != possibleReq
                                    && (result.expectedCode < 0 || possibleReq.id == result.expectedCode)) {
                                result.matchedRequest = possibleReq;
                                result.expectedCode = result.expectedCode > 0 ? result.expectedCode : possibleReq.id;
                            } else
                                Log.d("a", "Unable to match received data with sent data!");
                        } else {
                            // Only the first two queue entries are searched. A reply to a request
                            // sent further down is reported as unmatched.
                            possibleReq = findByTransactionId(result.transactionId, 2);
                            if (null != possibleReq) {
                                result.matchedRequest = possibleReq;
                                result.expectedCode = result.expectedCode > 0 ? result.expectedCode : possibleReq.id;
                            } else
                                Log.d("a", "Unable to match received data with sent data!");
                        }
                    }
                } catch (Exception e) {
                    // A malformed number or missing field is only printed; the result keeps valid
                    // true and whatever fields were parsed before the failure.
                    e.printStackTrace();
                } finally {
                    // Both substrings come from the pool and are returned on every path, including
                    // after a parse failure.
                    NativeStringPool.getInstance().recycle(rpyIndex, "BrataniaR80Cmds.SlaveToHost() #1");
                    NativeStringPool.getInstance().recycle(slaveRPY, "BrataniaR80Cmds.SlaveToHost() #2");
                }

            } else if (slaveToHostBuffer.startsWith("11....")) {

                // A line of this type is always reported as a valid measurement with no
                // transaction and no matched request, tagged with the manual-measure code.
                result.valid            = true;
                result.transactionId    = NO_TRANSACTION;
                result.replyCode        = 0;
                result.commandCode      = 0;
                result.expectedCode     = BrataniaCommand.SPC_ManualMeasure.getCode();
                result.matchedRequest  = null;
                result.isMeasurement    = true;

                SentenceParser.ParseState state = new SentenceParser.ParseState();
                // Parses the whole sentence into numbered fields that findField looks up below.
                SentenceParser.parseSentence(-1, slaveToHostBuffer.getValue(), state);
                if (state.valid) {
                    SentenceParser.ParsedField     hzField = SentenceParser.findField(11, state);
                    SentenceParser.ParsedField     horzField = SentenceParser.findField(21, state);
                    SentenceParser.ParsedField     vertField = SentenceParser.findField(22, state);
                    SentenceParser.ParsedField     distField = SentenceParser.findField(31, state);
                    SentenceParser.ParsedField     slopeField = SentenceParser.findField(58, state);
                    SentenceParser.ParsedField     horzSlopeField = SentenceParser.findField(59, state);

                    // All six fields must be present. If any is missing, params stays null even
                    // though valid is true.
                    if (null != hzField && null != horzField && null != vertField
                        && null != distField && null != slopeField && null != horzSlopeField) {
                        // Output order: field 22 and field 21 values with ten decimals, field 11's
                        // raw text, then fields 31, 58 and 59 with four decimals, and a constant
                        // "2".
                        result.params = new String[]{
                                StringFormat.formatWithLocale(Locale.ENGLISH,"%.10f", vertField.value),
                                StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f", horzField.value),
                                hzField.text,
                                StringFormat.formatWithLocale(Locale.ENGLISH,"%.4f", distField.value),
                                StringFormat.formatWithLocale(Locale.ENGLISH,"%.4f", slopeField.value),
                                StringFormat.formatWithLocale(Locale.ENGLISH,"%.4f", horzSlopeField.value),
                                "2"
                        };
                    }
                    return result;
                } else {
                    // A sentence that fails to parse still returns valid, with a single empty
                    // parameter.
                    result.params = new String[]{ "" };
                    return result;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            // reset clears every field, including valid, so callers see an unparsed result rather
            // than a partial one.
            result.reset();

        }

        // Reached for lines that match neither prefix, with valid still false.
        return result;
    }

    /**
     * The code from AntennaCodes selects the argument and timeout. 1 gives "1" and 80000 ms, 2
     * gives "3" and 3000 ms, 3 gives "4" and 9000 ms, and any other code gives "0" and 3000 ms.
     */
    public static TaskConfig doMeasure(int mode) {

        int m = AntennaCodes.toMeasureCode(mode);
        int timeout = 3000;
        String param = "0";

        switch (m) {
            case 1:
                param = "1";
                timeout = 80000;
                break;
            case 2:
                param = "3";
                break;
            case 3:
                param = "4";
                timeout = 9000;
                break;
        }
        return buildRequestWithArgs(
                BrataniaCommand.TMC_DoMeasure,
                new String[] { param, "0" },
                2, timeout, null);
    }
}
