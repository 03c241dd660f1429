/*
 * Empties the given list, then returns a new, separate CommandRequest.
 */
package gnss.receiver;

import java.util.ArrayList;

import app.command.CommandRequest;

public final class ClearingResultFactory {
    public static CommandRequest clearAndCreateResult(ArrayList list) {
        list.clear();
        return new CommandRequest();
    }
}
