package link;

import com.bratania.cubecore.ts.r20.TsCommand;

import java.util.ArrayList;
import java.util.Locale;

import app.util2.StringUtils;
import text.StringFormat;
import worker.TaskConfig;

/**
 * Request queue of the R20 total station's BLE link: requests in the "%R1Q,code,trnid:args" text
 * form, queued unsent (time -1) until the link sends them.
 */
public class CommandQueue {
    private static int lastTransactionId = 0;
    private static final ArrayList<TaskConfig> queue = new ArrayList<>(16);

    /** args may be null; count is how many sends remain after timeouts, timeout in milliseconds. */
    public static TaskConfig buildRequest(TsCommand cmd, String[] args, int count, int timeout) {
        TaskConfig request = new TaskConfig();
        request.id = cmd.getCode();
        request.index = -1;
        request.values = args;
        String argText = args != null ? StringUtils.joinWrapped(",", "", args) : "";
        request.text = StringFormat.formatWithLocale(Locale.ENGLISH, "%%R1Q,%1$d,%2$s:%3$s\r\n", request.id, "{$TRNID$}", argText);
        request.count = count;
        request.timeout = timeout;
        request.time = -1L;
        return request;
    }

    public static void enqueue(TaskConfig request) {
        enqueue(request, false);
    }

    /** inFront puts the request before those still waiting (a stop goes ahead of the rest). */
    public static void enqueue(TaskConfig request, boolean inFront) {
        synchronized (CommandQueue.class) {
            request.time = -1L;
            if (request.index < 0) {
                request.index = ++lastTransactionId;
                request.text = request.text.replace("{$TRNID$}", String.valueOf(request.index));
            }
            if (inFront) {
                queue.add(0, request);
            } else {
                queue.add(request);
            }
        }
    }

    public static void remove(TaskConfig request) {
        synchronized (CommandQueue.class) {
            queue.remove(request);
        }
    }

    public static TaskConfig createAngleRequest() {
        return buildRequest(TsCommand.TMC_GetAngle, null, 1, 2000);
    }

    public static TaskConfig createStopRequest() {
        return buildRequest(TsCommand.XXX_StopMeasure, null, 1, 2000);
    }
}
