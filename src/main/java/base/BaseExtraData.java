package base;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the shared data holders: one re-entrant lock, taken by begin/lock and released by
 * end/unlock. The labels name the caller's section.
 */
public class BaseExtraData {
    private final ReentrantLock mutex = new ReentrantLock();
    protected final String name;

    public BaseExtraData(String name) {
        this.name = name;
    }

    public void begin(String label) {
        mutex.lock();
    }

    public void end(String label) {
        if (mutex.isHeldByCurrentThread()) {
            mutex.unlock();
        }
    }

    public void lock(String label) {
        begin(label);
    }

    public void unlock(String label) {
        end(label);
    }
}
