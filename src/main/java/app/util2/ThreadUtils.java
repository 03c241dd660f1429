/*
 * Moves work between the Android main thread and other threads while the caller blocks until the
 * work is done, and also joins file paths. runTask runs a ConditionalTask on the main thread or on
 * a worker thread depending on shouldRunOnThread, and polls the task's done flag.
 * runOnMainThreadAndWait does the same for a plain Runnable through a shared main-looper Handler.
 * While the main thread is blocked waiting for a worker, runTask queues main-thread work in
 * pendingTasks instead of posting it, because a posted task could not run until that wait ended.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadUtils
{
    public static final int NONE = 0;
    /**
     * Guarded by the ThreadUtils class lock and run in insertion order.
     */
    private static final ArrayList<Runnable> pendingTasks = new ArrayList<>(8);
    /**
     * True while the main thread is blocked inside runTask waiting for a worker.
     */
    private static volatile boolean threadStarting = false;

    public static String joinPath(String prefix, String postfix, boolean appendSlash)
    {
        // Null parts count as empty, and both parts are trimmed. One separator is placed at the
        // join, so /a/ + /b, /a + b and /a/ + b all give /a/b. An empty postfix leaves the prefix
        // alone, and appendSlash then adds a trailing separator only if one is missing.
        String retval = (prefix != null) ? prefix.trim() : "";
        postfix = (postfix != null) ? postfix.trim() : "";

        if (!postfix.isEmpty())
        {
            if (retval.endsWith(File.separator))
            {
                if (postfix.startsWith(File.separator))
                {
                    // skip one
                    retval += postfix.substring(1);
                }
                else
                {
                    // all of it
                    retval += postfix;
                }
            }
            else
            {
                if (!postfix.startsWith(File.separator))
                {
                    retval += File.separator;
                }
                retval += postfix;
            }
        }

        if (appendSlash && !retval.endsWith(File.separator)) retval += File.separator;

        return retval;
    }

    @SuppressLint("HandlerLeak")
    private final static Handler MainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
    {
        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            try
            {
                // Any exception from the task is printed and swallowed so it cannot end the main
                // looper, and the message is always reported as handled.
                Runnable r = (Runnable)msg.obj;
                if (r != null) r.run();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return true;
        }
    });
    private static int seq = 0;

    /**
     * Each task is taken under the class lock but run outside it, so a running task can queue more
     * work, and that work is picked up in the same call unless limitOne. The return value tells
     * whether at least one task ran.
     */
    private static boolean drainQueue(boolean limitOne)
    {
        boolean did = false;
        Runnable task;

        do
        {
            task = null;
            synchronized (ThreadUtils.class)
            {
                ArrayList<Runnable> pending = ThreadUtils.pendingTasks;

                if (pending.size() > 0)
                {
                    task = pending.remove(0);
                }
            }

            if (task != null)
            {
                did = true;
                task.run();
            }

        } while ((task != null) && !limitOne);

        return did;
    }

    public static void runOnMainThreadAndWait(Runnable task)
    {
        if (task == null) return;

        try
        {
            // On the main thread the task runs inline, since waiting for the looper from its own
            // thread would never return.
            if (Thread.currentThread() == Looper.getMainLooper().getThread())
            {
                task.run();
            }
            else
            {
                // The sequence number is used as the message's what code. The wait below lasts
                // until the task has run, not only until the message has left the queue.
                int localseq = ++seq;
                final Runnable inner = task;
                final AtomicBoolean finished = new AtomicBoolean(false);
                Runnable wrapped = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            inner.run();
                        }
                        finally
                        {
                            // Set in finally so the caller stops waiting even when the task
                            // throws.
                            finished.set(true);
                        }
                    }
                };
                // If the message cannot be queued, for example because the looper is quitting, the
                // caller returns at once without the task having run.
                if (ThreadUtils.MainHandler.sendMessageDelayed(Message.obtain(MainHandler, localseq, wrapped), 2))
                {
                    while (!finished.get())
                    {
                        try
                        {
                            Thread.sleep(5);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void runTask(ConditionalTask task)
    {
        if (task == null) return;
        try
        {
            // Inner-class instance bound to this task, so finishing it sets task.done.
            ConditionalTask.TaskRunnable runnable = task.new TaskRunnable();

            if (task.shouldRunOnThread())
            {
                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                {
                    runnable.run();
                }
                else
                {
                    boolean queued = false;
                    synchronized (ThreadUtils.class)
                    {
                        if (ThreadUtils.threadStarting)
                        {
                            // the main thread is waiting on a worker thread, so queue the runnable;
                            // the main thread runs the queue once the worker has finished
                            ThreadUtils.pendingTasks.add(runnable);
                            // Queued work is not waited for, and this caller returns at once.
                            queued = true;
                        }
                    }
                    if (!queued)
                    {
                        // Posted with a short delay, after which this thread polls done every 15
                        // ms until the main thread has run it.
                        new Handler(Looper.getMainLooper()).postDelayed(runnable, 20);

                        while (!task.done)
                        {
                            try
                            {
                                Thread.sleep(15);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            else
            {
                // 'not-thread' stuff
                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                {
                    try
                    {
                        ThreadUtils.threadStarting = true;
                        // The main thread blocks until the worker finishes; main-thread work that
                        // the worker requests through runTask is queued meanwhile.
                        new Thread(runnable, "TAsnWtbRnnbl").start();
                        while (!task.done)
                        {
                            Thread.sleep(15);
                        }

                        drainQueue(false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Clearing the flag under the lock and draining again picks up tasks
                        // queued after the first drain, and also runs the queue when the wait
                        // above ended with an exception.
                        synchronized (ThreadUtils.class)
                        {
                            ThreadUtils.threadStarting = false;
                        }
                        drainQueue(false);
                    }
                }
                else
                {
                    // Off the main thread the task runs inline on the caller's thread.
                    runnable.run();
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
