/*
 * Appends the given request to the list, then returns a new, separate CommandRequest rather than
 * the one added.
 */
package gnss.receiver;

import java.util.ArrayList;

import app.command.CommandRequest;

public final class AddingResultFactory {
    public static CommandRequest addAndCreateResult(ArrayList list, CommandRequest commandRequest) {
        list.add(commandRequest);
        return new CommandRequest();
    }
}
