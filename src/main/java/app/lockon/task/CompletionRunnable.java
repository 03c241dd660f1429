/*
 * Reports completion to the listener's executor unless the run was cancelled or its activity is
 * destroyed, then, in either case, renames the listener's worker "*end*" and runs it, printing any
 * exception instead of passing it on.
 */
package app.lockon.task;

import worker.Worker;

class CompletionRunnable implements Runnable
{
    final CommandExecutor.ExecutorListener owner;

    CompletionRunnable(CommandExecutor.ExecutorListener o)
    {
        owner = o;
    }

    @Override
    public void run()
    {
        // report completion unless cancelled or the activity is gone
        if (!owner.cancelled)
        {
            if (!owner.activity.isDestroyed())
            {
                owner.executor.onComplete();
            }
        }
        // notify the result handler
        try
        {
            Worker rw = owner.worker;
            rw.name = "*end*";
            rw.run();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
