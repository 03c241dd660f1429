package app.state;

import gnss.data.Measurement;

/**
 * Provide synchronized access to Measurement
 */
public class SharedSettingsHolder {
    private final static Measurement shared;

    static {
        shared = new Measurement();
    }

    /**
     * Returns the shared measurement instance
     */
    public synchronized static Measurement getShared() {
        // The lock covers only the return of the reference, not later use of the returned object.
        return shared;
    }

    /**
     * Sets.
     */
    public synchronized static void setShared(Measurement data) {
        // A null argument clears the instance; the reference itself never changes.
        if (data == null) shared.reset();
        else shared.copyFrom(data);
    }
}
