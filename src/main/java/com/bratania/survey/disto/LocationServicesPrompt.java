/*
 * Runnable that shows a dialog asking the user to turn on location services for Bluetooth. OK
 * opens the system location settings from the given activity, and Cancel only lets the dialog
 * close. The message and button texts come from the fragment's string resources, so the fragment
 * must be attached when this runs.
 */
package com.bratania.survey.disto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bratania.cube.v5.R;

class LocationServicesPrompt implements Runnable
 {
    final LeicaDistoSearchFragment fragment;
    final Activity activity;

    LocationServicesPrompt(LeicaDistoSearchFragment fragment, Activity activity)
     {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    public void run()
     {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(fragment.getString(R.string.please_enable_location_services_for_bt));
        builder.setPositiveButton(fragment.getString(R.string.button_ok), new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
             {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
        // Empty handler: the dialog closes on its own and no setting is changed.
        builder.setNegativeButton(fragment.getString(R.string.button_cancel), new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
             {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
