package tasks;

import android.os.Handler;

/**
 * The SP flavour's CAN bridge sender, run every {@code interval} ms on its own handler thread until
 * its callbacks are removed. Its work belongs to the bridge protocol, which this source does not
 * hold, so it is the same rescheduling task as KeepAliveTask.
 */
public class MainSenderTask extends KeepAliveTask {

    public MainSenderTask(Handler handler, long interval) {
        super(handler, interval);
    }
}
