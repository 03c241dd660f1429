package tracking;

import android.app.Activity;

import app.survey.measure.TpsMeasureRunner;
import link.CommandQueue;
import worker.TaskConfig;
import worker.Worker;

/**
 * Runs one request of the R20 link (link.CommandQueue) with a wait dialog, as TpsMeasureRunner
 * does for the R35: the worker hears "*end*", stopped or paused on the UI thread.
 */
public final class LockOnRunner {

    private LockOnRunner() {
    }

    public static void execute(Activity activity, TaskConfig request, Worker worker, boolean cancelable) {
        execute(activity, request, worker, cancelable, false);
    }

    /** inFront queues the request ahead of those still waiting. */
    public static void execute(Activity activity, TaskConfig request, Worker worker, boolean cancelable, final boolean inFront) {
        TpsMeasureRunner.run(activity, request, worker, cancelable, new TpsMeasureRunner.RequestQueue() {
            @Override
            public void enqueue(TaskConfig r) {
                CommandQueue.enqueue(r, inFront);
            }
        });
    }
}
