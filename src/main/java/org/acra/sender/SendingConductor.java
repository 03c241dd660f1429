package org.acra.sender;

import android.util.Log;

/** The crash-report sender run by the shared runnable: it only logs, nothing is sent anywhere. */
public final class SendingConductor {

    public static void a(SendingConductor conductor, String caller) {
        Log.i("SendingConductor", "no report sender configured (" + caller + ")");
    }
}
