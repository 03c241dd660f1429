package tasks;

import android.os.Handler;

/**
 * A worker task of the SP flavour's CAN bridge, run every {@code interval} ms on its own handler thread
 * until its callbacks are removed. KeepAlive work belongs to the SP flavour's bridge protocol, which this
 * source does not hold, so each run only reschedules the task.
 */
public class KeepAliveTask implements Runnable {

    private final Handler handler;
    private final long interval;

    public KeepAliveTask(Handler handler, long interval) {
        this.handler = handler;
        this.interval = interval;
    }

    public void start() {
        handler.postDelayed(this, interval);
    }

    @Override
    public void run() {
        handler.postDelayed(this, interval);
    }
}
