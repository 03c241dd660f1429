/*
 * Runnable that dismisses the fragment's connectingDialog if one is set, reading the field when it
 * runs rather than when it is built.
 */
package com.bratania.survey.disto;

import android.app.AlertDialog;

class DismissDialogTask implements Runnable
 {
    final LeicaDistoSearchFragment fragment;

    DismissDialogTask(LeicaDistoSearchFragment fragment)
     {
        super();
        this.fragment = fragment;
    }

    public void run()
     {
        AlertDialog dialog = fragment.connectingDialog;
        if (dialog != null) dialog.dismiss();
    }
}
