/*
 * Base for work passed to ThreadUtils.runTask: run2 holds the work, and done becomes true once
 * TaskRunnable has finished it.
 */
package app.util2;

public abstract class ConditionalTask
{
    public volatile boolean done = false;

    public boolean shouldRunOnThread()
    {
        return false;
    }

    // override in sub-classes
    public abstract void run2();

    final class TaskRunnable implements Runnable
    {

        @Override
        public void run()
        {
            run2();
            done = true;
        }

    }
}
