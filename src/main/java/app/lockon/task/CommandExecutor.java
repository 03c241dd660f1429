package app.lockon.task;

import android.app.Activity;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

import instrument.r80.BrataniaCommands;
import worker.TaskConfig;
import worker.Worker;

import java.util.List;

/**
 * Runs a list of instrument commands on the connected total station (GeoCOM queue of
 * BrataniaCommands) and reports the outcome to the caller's worker on the UI thread: name "*end*"
 * once every command was answered, stopped when one failed or timed out, paused when the user
 * cancelled the progress dialog.
 */
public final class CommandExecutor {

    private CommandExecutor() {
    }

    /**
     * Queues the commands. showProgress shows a wait dialog with the description of the command in
     * progress; cancelable adds a cancel button to it.
     */
    public static void execute(Activity activity, List<TaskConfig> commands, Worker worker, boolean showProgress, boolean cancelable) {
        final ExecutorListener listener = new ExecutorListener(activity, commands, worker, new Progress(activity, showProgress, cancelable));
        for (TaskConfig command : commands) {
            command.owner = new ReplyWorker(listener);
        }
        if (!commands.isEmpty()) {
            listener.executor.dialog.setCancelListener(new LongOpDialog.CancelListener() {
                @Override
                public void onCancel2() {
                    listener.cancel();
                }
            });
            activity.runOnUiThread(new CommandNotifier(listener, commands.get(0))); // the dialog is made on the UI thread; the caller may be a worker thread
        }
        if (commands.isEmpty()) {
            activity.runOnUiThread(new CompletionRunnable(listener));
            return;
        }
        BrataniaCommands.enqueueAll(commands);
    }

    /** The wait dialog of a running command list. */
    static final class Progress {
        final LongOpDialog dialog;
        private final boolean visible;
        private boolean shown = false;

        Progress(Activity activity, boolean visible, boolean cancelable) {
            this.visible = visible;
            dialog = new LongOpDialog(activity);
            dialog.setButton(cancelable, R.string.button_cancel);
        }

        void onCommand(String description) {
            if (!visible) {
                return;
            }
            if (!shown) {
                shown = true;
                dialog.showDialog(description);
            } else {
                dialog.setMessage(description);
            }
        }

        void onComplete() {
            dialog.dismiss();
        }
    }

    /** One command list in progress: counts the answers and ends the run once. */
    static final class ExecutorListener {
        final Activity activity;
        final List<TaskConfig> commands;
        final Worker worker;
        final Progress executor;
        /** Set when the run ended early: cancelled by the user or failed. */
        volatile boolean cancelled = false;
        private int answered = 0;

        ExecutorListener(Activity activity, List<TaskConfig> commands, Worker worker, Progress executor) {
            this.activity = activity;
            this.commands = commands;
            this.worker = worker;
            this.executor = executor;
        }

        /** Called by the instrument driver's thread for each answer or failure. */
        synchronized void onReply(boolean failed) {
            // A tracking request is queued again by the driver and keeps answering: only the
            // answers up to the last command count.
            if (cancelled || answered >= commands.size()) {
                return;
            }
            if (failed) {
                end(false);
                return;
            }
            answered++;
            if (answered < commands.size()) {
                activity.runOnUiThread(new CommandNotifier(this, commands.get(answered)));
            } else {
                activity.runOnUiThread(new CompletionRunnable(this));
            }
        }

        synchronized void cancel() {
            if (!cancelled) {
                end(true);
            }
        }

        /** Ends the run early: the dialog closes and the worker hears paused (user) or stopped. */
        private void end(final boolean byUser) {
            cancelled = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    executor.onComplete();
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

    /**
     * The owner of each queued command. The driver runs it with stopped set when the command
     * failed or timed out, and with stopped clear when its answer arrived.
     */
    private static final class ReplyWorker extends Worker {
        private final ExecutorListener listener;

        ReplyWorker(ExecutorListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onReply(stopped);
        }
    }
}
