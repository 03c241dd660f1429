/*
 * Keeps pending device requests in one static FIFO list guarded by the CommandQueue class lock,
 * which callers also take when a peek and a change must happen together. Requests are built with
 * ids from a shared counter and sent from the head. Replies are matched to them in order, and
 * checkRequestStatus times them out or marks them for resend.
 */
package device.command;

import android.util.Log;

import app.instrument.TargetType;

import app.text.NativeString;
import command.Command;

import encoding.Charsets;

import worker.TaskConfig;

import java.util.ArrayList;

public class CommandQueue {
    public static final int IDLE_STATE = 0;
    private static int lastTransactionId = 0;
    /**
     * The head is the request awaiting a reply; list order is send order.
     */
    private static ArrayList<TaskConfig> queue = new ArrayList<>(16);

    public static void clearQueue() {
        synchronized (CommandQueue.class) {
            queue.clear();
        }
    }

    /**
     * Resets time to -1 so the request counts as unsent. Only a negative index gets a new id and
     * has the '{$TRNID$}' placeholder replaced; createRequest already sets an index, so that text
     * goes out as given.
     */
    public static void enqueue(TaskConfig taskConfig) {
        synchronized (CommandQueue.class) {
            taskConfig.time = -1L;
            if (taskConfig.index < 0) {
                taskConfig.index = nextTransactionId();
                taskConfig.text = taskConfig.text.replace("{$TRNID$}", String.valueOf(taskConfig.index));
            }
            queue.add(taskConfig);
        }
    }

    public static void dequeue(TaskConfig taskConfig) {
        synchronized (CommandQueue.class) {
            queue.remove(taskConfig);
        }
    }

    /**
     * Every call consumes a fresh transaction id. count is the number of resends allowed after a
     * timeout, timeout is in milliseconds as compared in checkRequestStatus, and owner starts
     * null.
     */
    public static TaskConfig createRequest(Command command, String text, boolean flag, int count, int timeout) {
        int nextTransactionId = nextTransactionId();
        TaskConfig taskConfig = new TaskConfig();
        taskConfig.id = command.getCode();
        taskConfig.index = nextTransactionId;
        taskConfig.values = null;
        taskConfig.text = text;
        taskConfig.indices = null;
        taskConfig.flag = flag;
        taskConfig.count = count;
        taskConfig.timeout = timeout;
        taskConfig.time = -1L;
        taskConfig.owner = null;
        return taskConfig;
    }

    public static final TaskConfig createTargetModeRequest(TargetType targetType) {
        String text;
        int ordinal = targetType.ordinal();
        // Target type ordinal 3 gives '/C1', ordinal 2 gives '/C0' and every other type '/C2'.
        if (ordinal == 3) {
            text = "/C1\r";
        } else if (ordinal != 2) {
            text = "/C2\r";
        } else {
            text = "/C0\r";
        }
        return createRequest(Command.NAD_SetTargetMode, text, true, 1, 2000);
    }

    // Transaction ids cycle through 1..65536
    public static int nextTransactionId() {
        synchronized (CommandQueue.class) {
            // After 65536 the modulo yields 0, so the next id is 1; 0 is never returned.
            lastTransactionId = lastTransactionId % 65536 + 1;
            return lastTransactionId;
        }
    }

    public static TaskConfig peekFirst() {
        synchronized (CommandQueue.class) {
            if (queue.size() > 0) {
                return queue.get(0);
            }
            return null;
        }
    }

    // Returns 1 if no request with the id is queued, 2 while it is pending, 3 once it timed out
    // with retries left and 4 after a timed out request without retries was dropped.
    public static int checkRequestStatus(int id, int timeout) {
        // Matches the first queued request with the same command id, not the object itself. A time
        // of 0 or less means not yet sent and counts as pending, a timed-out request with count 0
        // is removed here, and a negative id always reports 1.
        synchronized (CommandQueue.class) {
            if (id >= 0) {
                long currentTimeMillis = System.currentTimeMillis();
                int size = queue.size();
                for (int index = 0; index < size; index++) {
                    TaskConfig taskConfig = queue.get(index);
                    if (taskConfig.id == id) {
                        long sentTime = taskConfig.time;
                        if (sentTime > 0 && currentTimeMillis - sentTime > timeout) {
                            if (taskConfig.count == 0) {
                                queue.remove(index);
                                return 4;
                            }
                            return 3;
                        }
                        return 2;
                    }
                }
                return 1;
            }
            return 1;
        }
    }

    public static final CommandReply parseReply(NativeString nativeString) {
        CommandReply commandReply = new CommandReply();
        try {
            // The text is kept as is except for single characters, where codes 6 and 21 become the
            // 'ACK' and 'NAK' strings processPacket compares against; request stays null for the
            // caller to fill.
            if (!nativeString.isEmpty2()) {
                if (nativeString.getLength() == 1) {
                    char first = nativeString.charAt(0);
                    if (first == 6) {
                        commandReply.reply = "ACK";
                    } else if (first == 21) {
                        commandReply.reply = "NAK";
                    } else {
                        commandReply.reply = "" + nativeString.charAt(0);
                    }
                } else {
                    commandReply.reply = nativeString.getValue();
                }
            } else {
                commandReply.reply = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            commandReply.reply = "";
            commandReply.request = null;
        }
        return commandReply;
    }

    public static final TaskConfig createGetAngleRequest() {
        byte[] bytes = {69, 101, 13, 10};
        return createRequest(Command.TMC_GetAngle, new String(bytes, Charsets.CHARSET), false, 1, 2000);
    }

    public static class CommandReply {
        public String reply = "";
        public TaskConfig request = null;

        /**
         * Removes by equals and returns whether the request was still queued; a null request only
         * logs.
         */
        public boolean removeFromQueue() {
            synchronized (CommandQueue.class) {
                if (this.request != null) {
                    return CommandQueue.queue.remove(this.request);
                }
                Log.d(CommandReply.class.getSimpleName(), "Trying to pop a null possibleReq!");
                return false;
            }
        }
    }
}
