/*
 * Wraps an id and a text in a MessageEvent and posts it on the default EventBus, where every
 * registered MessageEvent subscriber receives it.
 */
package events2;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {

    public static void post(int i, String str) {
        MessageEvent messageEvent = new MessageEvent(i, str);
        EventBus.getDefault().post(messageEvent);
    }

    public static class MessageEvent {
        public int id;
        public String message;

        public MessageEvent(int _id, String _message) {
            id = _id;
            message = _message;
        }
    }
}
