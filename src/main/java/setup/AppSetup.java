package setup;

import android.app.Application;

import com.bratania.project.AppFolderSetup;

/**
 * Application start: registers the application folders, so paths resolve before any screen runs.
 */
public final class AppSetup {
    private AppSetup() {
    }

    public static void init(Application application) {
        try {
            AppFolderSetup.registerAppFolders();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
