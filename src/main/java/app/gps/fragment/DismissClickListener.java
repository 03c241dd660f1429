/*
 * Cancel handler for the antenna dialog; it only dismisses the dialog.
 */
package app.gps.fragment;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(BasePointFragment fragment){}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
