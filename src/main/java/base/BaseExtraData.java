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

    /** The label of the section that last took the lock. */
    private volatile String holder;

    public void begin(String label) {
        mutex.lock();
        holder = label;
    }

    /** Takes the lock only when it is free; true when taken. */
    public boolean tryLock(String label) {
        if (!mutex.tryLock()) {
            return false;
        }
        holder = label;
        return true;
    }

    /** Whether another section holds the lock under this label. */
    public boolean isBusy(String label) {
        return mutex.isLocked() && label.equals(holder);
    }

    /** Waits up to ms milliseconds for the lock to be released, without taking it. */
    public void waitFor(int ms) {
        long end = System.currentTimeMillis() + ms;
        while (mutex.isLocked() && !mutex.isHeldByCurrentThread() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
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

    /** Whether the calling thread holds the lock. */
    public boolean isHeld() {
        return mutex.isHeldByCurrentThread();
    }
}
