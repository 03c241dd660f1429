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
        synchronized (CommandQueue.class) {
            request.time = -1L;
            if (request.index < 0) {
                request.index = ++lastTransactionId;
                request.text = request.text.replace("{$TRNID$}", String.valueOf(request.index));
            }
            queue.add(request);
        }
    }
}
