/*
 * Dialog click handler that dismisses the dialog whichever button was pressed; it ignores the
 * DeviceManager passed to its constructor.
 */
package gnss.receiver;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(DeviceManager mgr) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
