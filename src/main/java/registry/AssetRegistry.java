package registry;

import android.app.Application;

/**
 * Called by RefSysInstaller once the bundled data folders are copied. The copied files are found
 * through PathManager, so this build has nothing more to record.
 */
public final class AssetRegistry {
    private AssetRegistry() {
    }

    public static void register(Application application) {
    }
}
