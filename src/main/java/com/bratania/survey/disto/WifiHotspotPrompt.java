/*
 * Runnable that shows a dialog asking the user to join the device's Wi-Fi hotspot. The dialog
 * cannot be dismissed with Back. Its only button closes the fragment's connecting dialog if it is
 * still showing, then opens the system Wi-Fi settings.
 */
package com.bratania.survey.disto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class WifiHotspotPrompt implements Runnable
 {
    final LeicaDistoSearchFragment fragment;
    final Activity activity;

    WifiHotspotPrompt(LeicaDistoSearchFragment fragment, Activity activity)
     {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    public void run()
     {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Please connect to the WIFI HOTSPOT from the device.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
             {
                // Reads connectingDialog at click time, so it acts on whichever dialog is current
                // then.
                if (fragment.connectingDialog.isShowing()) fragment.connectingDialog.dismiss();

                // Switch to Wifi configuration Screen
                fragment.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                Log.d("LeicaDistoSearchFragment", ".launchWifiPanel: Wifi Panel launched");
            }


        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
