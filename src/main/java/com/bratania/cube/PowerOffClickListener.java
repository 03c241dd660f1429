/*
 * Handles confirming a power-off dialog. If the checkbox is shown and ticked, it sends the device
 * power-off command ten times. It then closes the project and, 800 ms later on the main thread,
 * dismisses the dialog, finishes the activity and exits the process.
 */
package com.bratania.cube;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;

import com.bratania.project.ProjectManager;

import gnss.receiver.DeviceManager;

class PowerOffClickListener implements DialogInterface.OnClickListener {
    final AppMainActivityBase activity;
    final CheckBox checkBox;

    class DialogDismissRunnable implements Runnable {
        final DialogInterface dialog;

        DialogDismissRunnable(DialogInterface dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // A failed dismiss is only logged, so finish and exit still run.
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            PowerOffClickListener.this.activity.finish();
            System.exit(0);
        }
    }

    PowerOffClickListener(AppMainActivityBase appMainActivityBase, CheckBox checkBox) {
        this.activity = appMainActivityBase;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String cmd = "SET,DEVICE.POWEROFF\r\n";
        // 8 is View.GONE, so a hidden checkbox never triggers the command, whatever its checked
        // state.
        if (!(this.checkBox.getVisibility() == 8 || !this.checkBox.isChecked())) {
            for (int i = 0; i < 10; i++) {
                DeviceManager.getInstance().sendCommand(cmd);
            }
        }
        ProjectManager.getInstance().closeProject();
        new Handler(Looper.getMainLooper()).postDelayed(new DialogDismissRunnable(dialog), 800);
    }
}
