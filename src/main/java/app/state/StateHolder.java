package app.state;

import gnss.data.AttitudeData;

/**
 * Holds the current AttitudeData instance
 */
public class StateHolder {
    /**
     * Our data
     */
    private final static AttitudeData shared;

    static {
        // One instance for the lifetime of the class. The reference never changes; only its
        // contents are copied in or cleared.
        shared = new AttitudeData();
    }

    /**
     * Copies the shared data into the given instance
     */
    public synchronized static void copyFromShared(AttitudeData into) {
        into.copyFrom(shared);
    }

    /**
     * Returns a _NEW_ instance containing a copy of the data
     */
    public synchronized static AttitudeData copyOfShared() {
        // Each call allocates a separate instance, so the caller never holds the shared object.
        AttitudeData ret = new AttitudeData();
        ret.copyFrom(shared);
        return ret;
    }

    /**
     * Sets the data
     */
    public synchronized static void setShared(AttitudeData data) {
        // A null argument clears the shared data instead of replacing the reference.
        if (data == null) shared.reset();
        else shared.copyFrom(data);
    }
}
