/*
 * Runnable that shows a message with a single OK button on the given activity. It does nothing if
 * AppHelper reports the activity destroyed, and any error while building or showing the dialog is
 * printed and swallowed.
 */
package app.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.bratania.cube.v5.R;

class MessageDialogTask implements Runnable
{
    final Activity activity;
    final String message;

    MessageDialogTask(Activity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run()
    {
        if (!AppHelper.isActivityDestroyed(activity))
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                // A null click listener means OK only closes the dialog.
                builder.setPositiveButton(DialogUtils.getString2(R.string.button_ok), null);
                builder.create().show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
