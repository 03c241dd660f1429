package app.command;

/**
 * One text command for the receiver with the reply that completes it. CommandSendManager writes
 * commandText with CR LF, resends it every resendInterval seconds while retriesLeft counts down,
 * and completes it when a received line contains expectedResponse (or, for binary protocols, when
 * the received bytes begin with responseHeader).
 */
public class CommandRequest extends Command {
    public String commandText = "";
    public String expectedResponse = "";
    public String description = "";
    /** Seconds between resends; 0 or less sends without waiting for a reply. */
    public int resendInterval = 3;
    /** A timeout counts as success (status 3) instead of a failure (status 4). */
    public boolean successOnTimeout = false;
    /** Handed to the callback with the reply. */
    public String tag = "";
    public byte[] responseHeader = new byte[0];
    public int responseHeaderLength = 0;

    public CommandRequest() {
        super();
    }

    public CommandRequest(int id) {
        super(id);
    }

    /**
     * Told the outcome of a command: the fields are set before run() is called.
     */
    public abstract static class Callback implements Runnable {
        public boolean success = false;
        public boolean timedOut = false;
        public boolean error = false;
        public String response = "";
        public String tag = "";
    }
}
