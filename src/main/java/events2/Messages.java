package events2;

/** Events posted on the app's event bus for messages shown to the user. */
public final class Messages {

    private Messages() {
    }

    /** A message for the user; screens that show none just receive it. */
    public static class MessageEvent {
        public final String text;

        public MessageEvent(String text) {
            this.text = text;
        }
    }
}
