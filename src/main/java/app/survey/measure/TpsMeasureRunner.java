package app.survey.measure;

import android.app.Activity;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

import device.command.CommandQueue;
import worker.TaskConfig;
import worker.Worker;

/**
 * Runs one instrument request with a wait dialog and reports the outcome to the caller's worker
 * on the UI thread: name "*end*" once the instrument answered, stopped when the request failed or
 * timed out, paused when the user cancelled the dialog. execute queues the request for the R35
 * driver (device.command.CommandQueue); the other drivers' runners hand their own queue to run.
 */
public final class TpsMeasureRunner {

    private TpsMeasureRunner() {
    }

    /** Puts a request into one driver's queue. */
    public interface RequestQueue {
        void enqueue(TaskConfig request);
    }

    public static void execute(Activity activity, TaskConfig request, Worker worker, boolean cancelable) {
        run(activity, request, worker, cancelable, new RequestQueue() {
            @Override
            public void enqueue(TaskConfig r) {
                CommandQueue.enqueue(r);
            }
        });
    }

    public static void run(Activity activity, TaskConfig request, Worker worker, boolean cancelable, RequestQueue queue) {
        final MeasureTask task = new MeasureTask(activity, worker, cancelable);
        request.owner = new Worker() {
            @Override
            public void run() {
                task.onReply(stopped);
            }
        };
        task.dialog.showDialog(request.description);
        queue.enqueue(request);
    }

    /** One request in progress; it ends once, by the answer, a failure or the user. */
    static final class MeasureTask {
        final Activity activity;
        final LongOpDialog dialog;
        final Worker worker;
        private boolean ended = false;

        MeasureTask(Activity activity, Worker worker, boolean cancelable) {
            this.activity = activity;
            this.worker = worker;
            this.dialog = new LongOpDialog(activity);
            dialog.setButton(cancelable, R.string.button_cancel);
            dialog.setCancelListener(new LongOpDialog.CancelListener() {
                @Override
                public void onCancel2() {
                    end(true);
                }
            });
        }

        synchronized void onReply(boolean failed) {
            if (failed) {
                end(false);
            } else if (!ended) {
                ended = true;
                activity.runOnUiThread(new CompletionRunner(this));
            }
        }

        private synchronized void end(final boolean byUser) {
            if (ended) {
                return;
            }
            ended = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    if (byUser) {
                        worker.paused = true;
                    } else {
                        worker.stopped = true;
                    }
                    worker.run();
                }
            });
        }
    }
}
