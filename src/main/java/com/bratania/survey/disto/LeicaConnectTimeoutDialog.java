/*
 * Shows the connection-timeout alert for a Leica search screen, then reloads that screen's device
 * list. The message is formatted with the selected device's ID. The dialog is stored as the
 * fragment's connectingDialog before it is shown. The fields are read and written directly, so
 * this needs the UI thread and a fragment with a selectedDevice.
 */
package com.bratania.survey.disto;

import android.app.Activity;
import android.app.AlertDialog;

import com.bratania.cube.v5.R;

import java.util.Locale;

class LeicaConnectTimeoutDialog implements Runnable
{
    final LeicaDistoSearchFragment fragment;
    final Activity activity;

    LeicaConnectTimeoutDialog(LeicaDistoSearchFragment fragment, Activity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The string resource must hold a format placeholder for the ID; Locale.ENGLISH fixes how
        // the format is applied.
        final String MsgID =
                String.format(Locale.ENGLISH,
                        fragment.getString(R.string.distosetup_couldnotconnecttodev),
                        fragment.selectedDevice.getDeviceID()) + "\n" +
                        fragment.getString(R.string.distosetup_pleaseretrytoconnect);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(MsgID).setTitle(fragment.getString(R.string.distosetup_connectiontimeout));
        // A null listener means the OK button only closes the dialog.
        builder.setNegativeButton(fragment.getString(R.string.button_ok), null);
        // Get the AlertDialog from create()
        fragment.connectingDialog = builder.create();
        fragment.connectingDialog.setCancelable(true);

        fragment.connectingDialog.show();
        // Refresh the device list
        fragment.devices = fragment.manager.getAvailableDevices();
        fragment.updateDeviceList();
        fragment.updateViews();
    }
}
