package app.state;

import gnss.data.GeoPose;

/**
 * Access to the shared GeoPose instance
 */
@SuppressWarnings("UnusedDeclaration")
public class SharedDataAccess {

    private final static GeoPose shared = new GeoPose();

    /**
     * Getter
     */
    public static GeoPose getCopy() {
        // The returned object belongs to the caller, and changing it does not affect the shared
        // instance.
        GeoPose ret = new GeoPose();
        synchronized (shared) {
            try {
                // Access is synchronized on the shared instance. end() is in finally, so it runs
                // even if copyFrom throws.
                shared.getProfiler().begin("getCopy");
                ret.copyFrom(shared);
            } finally {
                shared.getProfiler().end("getCopy");
            }
        }
        return ret;
    }

    /**
     * Getter for a shared instance
     */
    public static GeoPose getShared() {
        // This is the live shared instance, so changes made through it are seen by every reader.
        return shared;
    }

    /**
     * Setter
     */
    public static void setData(GeoPose data) {
        synchronized (shared) {
            try {
                shared.getProfiler().begin("setData");
                if (data == null) shared.reset();
                else shared.copyFrom(data);
            } finally {
                shared.getProfiler().end("setData");
            }
        }
    }
}
