/*
 * Hands a PDF file to whichever installed app can view it, through a content URI, so that the
 * viewer can read a file it has no direct access to.
 */
package manual;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows a PDF (manual, preparation sheet or report) in the viewer app that the system picks.
 */
public final class ManualOpener {

    private ManualOpener() {
    }

    public static void open(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, "com.bratania.cube.v5.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // NEW_TASK lets a non-activity context start the viewer, and the read grant lets the
        // viewer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ManualOpener", "no PDF viewer for " + path);
        }
    }
}
