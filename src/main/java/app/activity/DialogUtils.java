/*
 * Builds yes/no confirmation dialogs on an activity's UI thread and reads button labels from the
 * app resources. When no activity is given, it falls back to the app's current activity.
 * showConfirmDialog turns a string resource into message text and passes it to showYesNoDialog,
 * which posts the dialog build to the UI thread.
 */
package app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;

import com.bratania.cube.v5.R;

public class DialogUtils
{
    /**
     * Returns an empty string when the app context or its resources are unavailable, so a button
     * label is blank instead of the call failing.
     */
    static String getString2(int resId)
    {
    	String str = "";
        Context ctx = AppHelper.getAppContext();
        if (ctx != null)
        {
            Resources res = ctx.getResources();
            if (res != null)
            {
                str = res.getString(resId);
            }
        }
        return str;
    }

    /**
     * The activity must be non-null here, because its resources are read before showYesNoDialog's
     * null fallback can apply.
     */
    public static void showConfirmDialog(int res, Activity a,
    		OnClickListener l, OnClickListener n)
    {
        Resources resources = a.getResources();
        String message = resources.getString(res);

        showYesNoDialog(message, a, l, n);
    }
    
    public static void showYesNoDialog(final String message, Activity a,
    		final OnClickListener l, final OnClickListener n)
    {
        if (a == null)
        {
            a = AppHelper.getCurrentActivity();
        }

        // If no activity was given and there is no current one, no dialog is shown and neither
        // listener is ever called.
        if (a == null)
        {
            return;
        }

        // A final copy is needed because the anonymous Runnable cannot capture the parameter,
        // which is reassigned above.
        final Activity activity = a;

        a.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // prepare a dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton(getString2(R.string.button_yes), new OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Each button dismisses the dialog before calling its listener; a null
                        // listener means the button only closes the dialog.
                        dialog.dismiss();
                        if (l != null)
                        {
                            l.onClick(dialog, whichButton);
                        }
                    }
                });
                
                builder.setNegativeButton(getString2(R.string.button_no), new OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                        if (n != null)
                        {
                            n.onClick(dialog, whichButton);
                        }
                    }
                });
                // show the dialog
                builder.create().show();
            }
        });

    }
}
