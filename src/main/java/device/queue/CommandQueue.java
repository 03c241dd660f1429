package device.queue;

import android.util.Log;

import app.instrument.TargetType;
import encoding.Charsets;
import parsing.SentenceParser;
import text.StringFormat;
import worker.TaskConfig;

import java.util.ArrayList;
import java.util.Locale;

public class CommandQueue {

    public static final int NONE = 0;

    private static int lastTrnId = 0;

    private static final ArrayList<TaskConfig> queue = new ArrayList<TaskConfig>(16);

    public static void clear() {
        synchronized (CommandQueue.class) {
            queue.clear();
        }
    }

    public static void enqueue(TaskConfig request, boolean inFront) {
        synchronized (CommandQueue.class) {
            request.time = -1L;
            int pos = 0;
            if (!inFront) {
                // Skip the leading requests that already have a send time.
                while (pos < queue.size()) {
                    if (queue.get(pos).time >= 0L) {
                        pos++;
                    } else {
                        break;
                    }
                }
            }
            if (request.index < 0) {
                request.index = CommandQueue.nextTrnId();
                request.text = request.text.replace("{$TRNID$}",
                        String.valueOf(request.index));
            }
            queue.add(pos, request);
        }
    }

    public static void append(TaskConfig request) {
        synchronized (CommandQueue.class) {
            request.time = -1L;
            if (request.index < 0) {
                request.index = CommandQueue.nextTrnId();
                request.text = request.text.replace("{$TRNID$}",
                        String.valueOf(request.index));
            }
            queue.add(request);
        }
    }

    public static void remove(TaskConfig request) {
        synchronized (CommandQueue.class) {
            queue.remove(request);
        }
    }

    /**
     * Creates a new TaskConfig object and returns it to the caller.
     *
     * @param id      command code. {@link device.queue.CommandCode}
     * @param text    the actual command text or a template containing the trn id macro.
     * @param withAck the acknowledgment flag of the request.
     * @param count   the remaining dispatch count of the request.
     * @param timeOut the timeout of the request.
     * @return a TaskConfig object containing the relevant data.
     */
    public static TaskConfig createRequest(CommandCode id, String text, boolean withAck, int count, int timeOut) {
        int index = CommandQueue.nextTrnId();
        TaskConfig request = new TaskConfig();
        request.id = id.getCode();
        request.index = index;
        request.values = null;
        request.text = text;
        request.indices = null;
        request.flag = withAck;
        request.count = count;
        request.timeout = timeOut;
        request.time = -1L;
        request.owner = null;
        return request;
    }

    public static TaskConfig createModeRequest(TargetType targetType) {
        String command;
        // The mode command is chosen by the position of the target type in its enum.
        switch (targetType.ordinal()) {
            case 2:
                command = "/C0\r\n";
                break;
            case 3:
                command = "/C1\r\n";
                break;
            default:
                command = "/C2\r\n";
                break;
        }
        return createRequest(CommandCode.NAD_SetTargetMode, command, true, 1, 2000);
    }

    public static int nextTrnId() {
        synchronized (CommandQueue.class) {
            int min = 1;
            int max = 65536;
            return lastTrnId = (lastTrnId - min + 1) % max + min;
        }
    }

    public static TaskConfig peek() {
        synchronized (CommandQueue.class) {
            return (queue.size() > 0) ? queue.get(0) : null;
        }
    }

    /**
     * Returns the operation status of the matched request command from the Command Queue.
     *
     * @param id       the ID of the command to match.
     * @param timeSpan the time after which a sent request counts as timed-out.
     * @return the status code of the following field:
     * <ul>
     * <li>1, the id is negative or no matching request command exists.
     * <li>2, it means a matching request command exist.
     * <li>3, it means the previous command with "id" has timed-out but will be kept in the
     * queue for next retry.
     * <li>4, it means the request has timeout and has no remaining dispatch count. It is
     * removed from the queue.
     * </ul>
     */
    public static int getRequestStatus(int id, int timeSpan) {
        synchronized (CommandQueue.class) {
            if (id < 0) return 1;
            long now = System.currentTimeMillis();
            for (int i = 0, size = queue.size(); i < size; i++) {
                TaskConfig task = queue.get(i);
                if (task.id == id) {
                    if ((task.time > 0L) && ((now - task.time) > timeSpan)) {
                        if (task.count == 0) {
                            CommandQueue.queue.remove(i);
                            return 4;
                        } else {
                            return 3;
                        }
                    }
                    return 2;
                }
            }
            return 1;
        }
    }

    /**
     * Parses a received response message and returns the extracted response data.
     *
     * @param inData the received response message.
     * @return a new ParsedResponse object containing the fields associated with the
     * received response.
     */
    public static ParsedResponse parseResponse(String inData) {

        ParsedResponse pr = new ParsedResponse();

        try {
            int inLen = inData.length();
            if (inLen > 0) {
                if (inLen == 1) {
                    switch (inData.charAt(0)) {
                        case '\u0006':
                            pr.message = "ACK";
                            break;
                        case '\u0015':
                            pr.message = "NAK";
                            break;
                        default:
                            pr.message = "" + inData.charAt(0);
                            break;
                    }
                } else if ((inLen < 85) || !inData.startsWith("*11")) {

                    pr.message = inData;

                } else {

                    pr.request = null;
                    pr.valid = true;
                    pr.type = "";

                    String sentence = inData.substring(1);

                    SentenceParser.ParseState state = new SentenceParser.ParseState();

                    SentenceParser.parseSentence(1000, sentence, state);

                    if (state.valid) {

                        SentenceParser.ParsedField field11 =
                                SentenceParser.findField(11, state);

                        SentenceParser.ParsedField field21 =
                                SentenceParser.findField(21, state);

                        SentenceParser.ParsedField field22 =
                                SentenceParser.findField(22, state);

                        SentenceParser.ParsedField field31 =
                                SentenceParser.findField(31, state);

                        if ((field11 != null) && (field21 != null)
                                && (field22 != null) && (field31 != null)) {
                            pr.type = "industrialms";
                            pr.values = new String[]{
                                    StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f",
                                            field22.value),
                                    StringFormat.formatWithLocale(Locale.ENGLISH, "%.10f",
                                            field21.value),
                                    field11.text,
                                    StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f",
                                            field31.value),
                                    "",
                                    "",
                                    "2"
                            };
                        }
                    }
                }
            } else {
                pr.message = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            pr.message = "";
            pr.values = null;
            pr.type = "";
            pr.request = null;
            pr.valid = false;
        }
        return pr;
    }

    public static TaskConfig createAngleRequest() {
        byte[] data = new byte[1];
        data[0] = 0x0000;
        String command = new String(data, Charsets.COMMAND);
        return createRequest(CommandCode.TMC_GetAngle, command, false, 1, 2000);
    }

    public static TaskConfig createStopRequest() {
        byte[] data = new byte[1];
        data[0] = 0x0012;
        String command = new String(data, Charsets.COMMAND);
        return createRequest(CommandCode.XXX_StopMeasure, command, false, 1, 2000);
    }

    public static class ParsedResponse {
        public String message = "";
        public String[] values = null;
        public String type = "";
        public TaskConfig request = null;
        public boolean valid = false;

        public boolean removeRequest() {
            synchronized (CommandQueue.class) {
                if (this.request != null) {
                    return queue.remove(this.request);
                }
                Log.d(ParsedResponse.class.getSimpleName(),
                        "Trying to pop a null possibleReq!");
            }
            return false;
        }
    }
}
