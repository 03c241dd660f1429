/*
 * Runnable that passes one command's description to its listener's executor through onCommand,
 * holding listener and command in final fields.
 */
package app.lockon.task;

import worker.TaskConfig;

class CommandNotifier implements Runnable
{
    final CommandExecutor.ExecutorListener listener;
    final TaskConfig command;
    CommandNotifier(CommandExecutor.ExecutorListener stat, TaskConfig cmd)
    {
        listener = stat;
        command = cmd;
    }

    @Override
    public void run()
    {
        this.listener.executor.onCommand(command.description);
    }
}
