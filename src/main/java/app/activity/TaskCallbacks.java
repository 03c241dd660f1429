/*
 * Callbacks through which a task reports its start, completion and errors, plus its run step.
 */
package app.activity;

public interface TaskCallbacks
{
    void onStart();

    void onComplete();

    void onError();

    void run();
}
