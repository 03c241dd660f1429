package app.geoid;

import android.app.Activity;
import android.app.AlertDialog;

import app.activity.AppHelper;
import com.bratania.cube.v5.R;
import text.StringFormat;

/**
 * The about screen's version dialog (its version row): the program's name and full version.
 * What the first commit's dialog showed beyond that is not known; this is the plain reading of its
 * one caller, AboutProgramActivity ({@code new DialogBuilder(this, false).show(true)}).
 */
public class DialogBuilder {
    private final Activity activity;
    /** When true, OK also closes the screen that opened the dialog. */
    private final boolean finishOnClose;

    public DialogBuilder(Activity activity, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

    /** Shows the dialog; cancelable lets Back and a touch outside close it. */
    public void show(boolean cancelable) {
        if (AppHelper.isActivityDestroyed(activity)) {
            return;
        }
        String version = StringFormat.format(activity.getString(R.string.string_version_app), AppHelper.getAppSuffix())
                + AppHelper.VERSION_NAME;
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.title_about_software).replace("%s", AppHelper.getAppSuffix()))
                .setMessage(version)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (finishOnClose) {
                        activity.finish();
                    }
                })
                .show();
    }
}
