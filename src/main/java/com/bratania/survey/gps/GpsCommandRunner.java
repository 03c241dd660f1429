package com.bratania.survey.gps;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bratania.device.activity.gps.GPSCommandSendActivity;

import java.util.ArrayList;
import java.util.List;

import app.command.Command;
import app.command.CommandRequest;
import command.CommandTask;
import gnss.receiver.CommandSendManager;

/**
 * Sends a list of receiver text commands through CommandSendManager, one after another, and tells
 * the end callback once: failed when a command is answered with an error or times out (unless it
 * counts a timeout as success), else with the reply "*end*" after the last one succeeded. With
 * showProgress and an activity as context, the commands run behind the command progress screen.
 */
public final class GpsCommandRunner {

    /** Progress display of a run: each command's text, then the end. */
    public interface Listener {
        void onMessage(String text);

        void onFinished();
    }

    /** One run of commands. */
    static class Session {
        final Activity activity;
        final CommandTask.CommandCallback endCallback;
        Listener listener;
        volatile boolean running = true;

        Session(Activity activity, CommandTask.CommandCallback endCallback) {
            this.activity = activity;
            this.endCallback = endCallback;
        }
    }

    private GpsCommandRunner() {
    }

    public static void runCommands(Context context, List<CommandRequest> commands,
                                   final CommandTask.CommandCallback callback, boolean showProgress) {
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        final Session session = new Session(activity, callback);
        final Handler handler = new Handler(Looper.getMainLooper());
        List<Command> queue = new ArrayList<Command>(commands.size());
        for (int i = 0; i < commands.size(); i++) {
            final CommandRequest request = commands.get(i);
            final boolean last = (i == commands.size() - 1);
            request.callback = new CommandRequest.Callback() {
                @Override
                public void run() {
                    if (!session.running) {
                        return;
                    }
                    handler.post(new StationResultNotifier(session, request));
                    boolean ok = success || (timedOut && request.successOnTimeout);
                    if (!ok) {
                        session.running = false;
                        if (session.endCallback != null) {
                            session.endCallback.failed = true;
                            session.endCallback.reply = request.tag;
                            handler.post(session.endCallback);
                        }
                    } else if (last) {
                        if (session.endCallback != null) {
                            handler.post(new ProgressEndNotifier(session));
                        }
                    }
                }
            };
            queue.add(request);
        }
        CommandSendManager manager = CommandSendManager.getInstance();
        manager.setCommandList(queue);
        if (showProgress && activity != null) {
            // the progress screen starts the sending once the geoid cache is ready
            GPSCommandSendActivity.launchAfterGeoidWait(activity);
        } else {
            manager.startSending();
        }
    }
}
