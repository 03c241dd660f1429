package app.log;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards a shared object and traces its sections: begin (or enter) takes the lock and end (or one
 * of its other names) releases it; the time each section held the lock is logged at verbose
 * level. Re-entrant, so a holder may nest sections.
 */
public class Logger2 {
    private final String name;
    private final ReentrantLock mutex = new ReentrantLock();
    private final ThreadLocal<Long> started = new ThreadLocal<>();

    public Logger2(String name) {
        this.name = name;
    }

    public void begin(String section) {
        mutex.lock();
        if (mutex.getHoldCount() == 1) {
            started.set(System.nanoTime());
        }
    }

    public void end(String section) {
        if (!mutex.isHeldByCurrentThread()) {
            return;
        }
        if (mutex.getHoldCount() == 1) {
            Long t = started.get();
            if (t != null && Log.isLoggable(name, Log.VERBOSE)) {
                Log.v(name, section + " " + (System.nanoTime() - t) / 1000 + " us");
            }
        }
        mutex.unlock();
    }

    public void enter(String section) {
        begin(section);
    }

    public void leave(String section) {
        end(section);
    }

    public void exit(String section) {
        end(section);
    }

    public void unlock(String section) {
        end(section);
    }

    public void unlockWithTrace(String section) {
        end(section);
    }

    public void unlockWithTimeSpan(String section) {
        end(section);
    }

    public void endTrace(String section) {
        end(section);
    }

    public void endSection(String section) {
        end(section);
    }

    public void release(String section) {
        end(section);
    }

    public void stop(String section) {
        end(section);
    }
}
