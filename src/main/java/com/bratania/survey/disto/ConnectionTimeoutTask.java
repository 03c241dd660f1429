/*
 * Timer task for a connection attempt that ran too long. TimerTask.run executes on the Timer's own
 * thread, so it posts its work to the activity's UI thread. There it cancels the fragment's
 * connection, queues a LeicaConnectTimeoutDialog, then disconnects and clears any pending device.
 */
package com.bratania.survey.disto;

import android.app.Activity;

import ch.leica.sdk.Devices.Device;

import java.util.TimerTask;

class ConnectionTimeoutTask extends TimerTask
 {
    final LeicaDistoSearchFragment fragment;
    final Activity activity;

    ConnectionTimeoutTask(LeicaDistoSearchFragment fragment, Activity activity)
     {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }

    public void run()
     {
        final Runnable timeoutTask = new Runnable()
         {
            public void run()
             {
                fragment.cancelConnection();
                Activity fragmentActivity = fragment.getActivity();
                fragmentActivity.runOnUiThread(new LeicaConnectTimeoutDialog(fragment, fragmentActivity));
                // close the connection on timeout as well
                synchronized (fragment)
                 {
                    // Locking the fragment makes reading, disconnecting and clearing pendingDevice
                    // one step with respect to other code that locks the same fragment.
                    Device device = fragment.pendingDevice;
                    if (device != null)
                     {
                        device.disconnect();
                        fragment.pendingDevice = null;
                    }
                }
            }
        };

        activity.runOnUiThread(timeoutTask);
    }
}
