/*
 * Static helpers that wrap a value in the matching event object and post it on the default
 * EventBus, which then hands it to that event type's subscribers. Each immediate helper posts on
 * the calling thread. postDelayedEvent instead schedules the work on the main looper, so the event
 * is created and posted there once the delay passes.
 */
package events;

import android.os.Handler;
import android.os.Looper;

public class EventPoster
{
    public static void postBooleanEvent(boolean value)
    {
        BooleanEvent event = new BooleanEvent(value);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Posts a {@link DelayedEvent} from the main thread after the given delay.
     *
     * @param millis time in milliseconds.
     */
    public static void postDelayedEvent(int millis)
    {
        // A fresh Handler bound to the main looper works from any caller thread, and the
        // DelayedEvent is constructed only when the runnable fires.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DelayedEvent event = new DelayedEvent();
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                    }
                },
                millis);
    }


    public static void postFlagEvent(boolean value)
    {
        FlagEvent event = new FlagEvent(value);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public static void postStringEvent(String value)
    {
        StringEvent event = new StringEvent(value);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
