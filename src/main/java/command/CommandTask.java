package command;

/**
 * A run of receiver text commands (com.bratania.survey.gps.GpsCommandRunner). Its callback is told
 * once how the run ended.
 */
public class CommandTask {

    /** Set before run(): cancelled or failed, else reply holds "*end*" once every command has succeeded. */
    public abstract static class CommandCallback implements Runnable {
        public boolean cancelled = false;
        public boolean failed = false;
        public String reply = "";
    }
}
