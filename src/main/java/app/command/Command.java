package app.command;

/**
 * Base of the entries queued to the GNSS receiver by CommandSendManager: a text CommandRequest or
 * a UBX DeviceMessage. Each gets its own id, which the status log reports; a negative id marks the
 * stop sentinel.
 */
public class Command {
    private static int nextId = 0;

    private final int id;
    /** Counts down once a second while the command waits for its reply; below 0 it has timed out. */
    public int retriesLeft = 9;
    /** Run when the command is answered or times out. */
    public CommandRequest.Callback callback = null;

    public Command() {
        this(nextId());
    }

    public Command(int id) {
        this.id = id;
    }

    private static synchronized int nextId() {
        return nextId++;
    }

    public int getId() {
        return id;
    }

    public int getRetriesLeft() {
        return retriesLeft;
    }
}
