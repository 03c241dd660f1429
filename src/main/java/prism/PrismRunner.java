package prism;

import android.app.Activity;

import app.survey.measure.TpsMeasureRunner;
import device.queue.CommandQueue;
import worker.TaskConfig;
import worker.Worker;

/**
 * Runs one request of the R25-family driver (device.queue.CommandQueue) with a wait dialog, as
 * TpsMeasureRunner does for the R35: the worker hears "*end*", stopped or paused on the UI thread.
 */
public final class PrismRunner {

    private PrismRunner() {
    }

    public static void execute(Activity activity, TaskConfig request, Worker worker, boolean cancelable) {
        TpsMeasureRunner.run(activity, request, worker, cancelable, new TpsMeasureRunner.RequestQueue() {
            @Override
            public void enqueue(TaskConfig r) {
                // Ahead of the driver's own polling requests, behind those already sent.
                CommandQueue.enqueue(r, false);
            }
        });
    }
}
