/*
 * Timer task that ends a connection attempt that took too long. From the timer thread it posts to
 * the UI thread, which cancels the connection, shows the timeout dialog, and then clears
 * connectingDevice under the fragment's lock.
 */
package com.bratania.survey.disto;

import android.app.Activity;

import java.util.TimerTask;

class SearchTimeoutTask extends TimerTask
{
    final MileseeyDistoSearchFragment fragment;
    final Activity activity;

    SearchTimeoutTask(MileseeyDistoSearchFragment fragment, Activity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Run on UI thread
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Cancel and roll back
                fragment.cancelConnection();
                // Show error dialog
                Activity fragmentActivity = fragment.getActivity();
                // Already on the UI thread, so the dialog runs at once, before connectingDevice is
                // cleared.
                fragmentActivity.runOnUiThread(new MileseeyConnectTimeoutDialog(fragment, fragmentActivity));
                // Unmark device as connecting
                synchronized (fragment)
                {
                    fragment.connectingDevice = null;
                }
            }
        });
    }
}
