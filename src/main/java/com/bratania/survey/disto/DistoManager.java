/*
 * Process-wide singleton that holds the currently chosen DistoDriver and launches
 * DistoSetupActivity for a result. selectDriver replaces the driver only when the requested type
 * differs from the current one, using DistoManager3 for dbMileseey and DistoManager2 for dbLeica.
 * getType reports dbInvalid while no driver is chosen. startSetup ignores the driver and passes
 * the request code, command name and session id as extras.
 */
package com.bratania.survey.disto;

import android.app.Activity;
import android.content.Intent;

public class DistoManager
 {
    private final static DistoManager instance = new DistoManager();
    private DistoDriver driver = null;

    public static DistoManager getInstance()
     {
        return instance;
    }

    public boolean startSetup(Activity parent, int reqcode, String cmdname, int sessionid)
     {
        Intent i = new Intent(parent, DistoSetupActivity.class);
        i.putExtra("IsForResult", true);
        i.putExtra("ReqCode", reqcode);
        i.putExtra("StrParam", cmdname);
        i.putExtra("IntParam", sessionid);
        parent.startActivityForResult(i, reqcode);
        return true;
    }

    public boolean selectDriver(DistoType t)
     {
        boolean ok = false, need;
        DistoType dt = DistoType.dbInvalid;
        // Verifica il precedente
        need = (driver == null) || (driver.getType() != t);
        // E' lo stesso?
        if ( !need ) return true;
        // Seleziona il nuovo
        switch (t)
         {
            case dbMileseey:
                driver = DistoManager3.getInstance();
                break;
            case dbLeica:
                driver = DistoManager2.getInstance();
                break;

        }
        // For dbInvalid no case matches, so an earlier driver is kept and true is returned; with
        // no earlier driver the result is false.
        ok = (driver != null);
        return ok;
    }

    public DistoType getType()
     {
        return driver == null ? DistoType.dbInvalid : driver.getType();
    }

    public DistoDriver getDriver()
     {
        return driver;
    }
}
