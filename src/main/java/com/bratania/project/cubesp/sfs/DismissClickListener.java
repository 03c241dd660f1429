/*
 * Negative-button handler of the language prompt; it does nothing, so the dialog only closes.
 */
package com.bratania.project.cubesp.sfs;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    DismissClickListener(CubeSP_SFS_LoginFragment outer)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
