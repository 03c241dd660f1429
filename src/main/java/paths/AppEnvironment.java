/*
 * Abstract base for app-wide settings (name, storage path), registered in a static slot that holds
 * only a weak reference to the registered object.
 */
package paths;

import java.lang.ref.WeakReference;

public abstract class AppEnvironment {

    /**
     * getInstance returns null before setInstance is called and after the registered object has
     * been garbage collected.
     */
    private static WeakReference<AppEnvironment> instance;

    public static AppEnvironment getInstance() {
        return (instance != null) ? instance.get() : null;
    }

    public static void setInstance(AppEnvironment aInstance) {
        instance = new WeakReference( aInstance );
    }

    public abstract String getAppName();
    public abstract void setStoragePath(String storeID);
    public abstract String getStoragePath(boolean inBytes);

    public PathManager getPathManager() {
        return PathManager.getInstance();
    }
    
}
