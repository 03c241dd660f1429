package com.bratania.cube;

import app.activity.TaskCallbacks;
import app.util2.ConditionalTask;

/**
 * Task that calls the listener's onStart(), running on the thread chosen by the inner task.
 */
class WrappedTaskOnStart extends ConditionalTask {

    private final ConditionalTask inner;
    private final TaskCallbacks listener;

    WrappedTaskOnStart(ConditionalTask inner, TaskCallbacks listener) {
        super();
        this.inner = inner;
        this.listener = listener;
    }

    @Override
    public boolean shouldRunOnThread() {
        // A null inner task makes this return false. Otherwise the inner task decides the thread.
        return inner != null ? inner.shouldRunOnThread() : false;
    }

    @Override
    public void run2() {
        // listener must be non-null, since it is called without a check.
        listener.onStart();
    }
}
