package unnamed;

import android.app.Activity;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.UnavailableException;

/**
 * ARCore set-up for the AR view (com.welrelio.ar.Fragment.WelrelioArFragment): the session, once
 * ARCore is installed, and the install request.
 */
public final class LineObject {

    private LineObject() {}

    /**
     * A new ARCore session, or null while ARCore is not installed yet: the install is asked for
     * (with the user's prompt only when installRequested is false, i.e. not asked before) and the
     * caller retries on its next resume.
     */
    public static Session createSession(Activity activity, boolean installRequested) throws UnavailableException {
        if (ArCoreApk.getInstance().requestInstall(activity, !installRequested) == ArCoreApk.InstallStatus.INSTALL_REQUESTED) {
            return null;
        }
        return new Session(activity);
    }

    /** Asks for ARCore's install; true when the install was requested (the caller's installRequested flag). */
    public static boolean requestInstall(Activity activity) {
        try {
            return ArCoreApk.getInstance().requestInstall(activity, true) == ArCoreApk.InstallStatus.INSTALL_REQUESTED;
        } catch (UnavailableException e) {
            return false;
        }
    }
}
