/*
 * Contract for a device driver: its type, its connection state and launching its setup.
 */
package com.bratania.survey.disto;

import android.app.Activity;

public interface DistoDriver
 {
    DistoType getType();
    boolean isConnected();
    boolean startSetup(Activity parent, int reqcode, String cmdname, int sessionid);
}
