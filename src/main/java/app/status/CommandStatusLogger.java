package app.status;

import org.greenrobot.eventbus.EventBus;

import events2.LayerInfo;

/**
 * Reports the progress of a queued receiver command to the screens that show it
 * (GPSCommandSendActivity): 2 sent and waiting, 3 done, 4 timed out, 5 queue finished, 6 refused.
 */
public final class CommandStatusLogger {
    private CommandStatusLogger() {
    }

    public static void log(int id, int level, String description, String command) {
        EventBus.getDefault().post(new LayerInfo(id, level, description, command));
    }
}
