/*
 * Prints an exception's stack trace, then removes the entry keyed by errorID from the global
 * reference manager.
 */
package com.bratania.CAD;

import app.refs.GlobalObjRefsMgr;

public final class ExceptionLogger {
    public static void logError(Exception e, String errorID) {
        e.printStackTrace();
        GlobalObjRefsMgr.requireInstance().removeEntry(errorID);
    }
}
