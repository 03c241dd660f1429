/*
 * Packs the given files into a zip archive and, when compression succeeds, hands the archive to
 * the platform share mechanism. If compression fails, it shows an error toast instead.
 * shareGISData builds and fills the archiver and registers a listener before starting it. It then
 * runs the archiver under a long-operation dialog, and the listener reacts to the outcome.
 */
package com.bratania.gis.exp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.activity.AppHelper;
import app.archive.ZipArchiver;
import app.archive.ZipArchiver.ZipStatus;
import app.files.FileUtils;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import share.ShareFiles;
import text.StringFormat;
import util.StringUtils;

import java.util.List;
import java.util.Locale;

public class GISDataShareHelper {

    public static void shareGISData(final GeoBaseActivity activity,
                                    String basePath, List<String> filesToShare,
                                    String prjName, String rootName, String format) {

        // With rootName "site" and format "shp" this gives "site_shp_GISData", which
        // ensureExtension then gives the ".zip" extension.
        String zipFileName = rootName + "_" + format + "_GISData";
        zipFileName = StringUtils.ensureExtension(zipFileName, ".zip");
        ZipArchiver archiver = new ZipArchiver("com.bratania.cube.v5", zipFileName, null, true);
        archiver.setBasePath(basePath);

        // The "Contents.id" entry carries the project name and is set before any file is added.
        archiver.setEntry("Contents.id", prjName);
        for (String filePath : filesToShare) {
            // Paths that are not existing files are silently skipped, so the archive can end up
            // holding only the id entry.
            if (FileUtils.isExistingFile(filePath)) {
                archiver.addFile(filePath);
            }
        }

        archiver.setListener(new ZipArchiver.ZipListener() {
            @Override
            public void onFinished(ZipStatus status, String zipFilePath) {
                // Sharing needs both a Succeeded status and a non-null path; any other combination
                // falls through to the error toast.
                if (status == ZipStatus.Succeeded && zipFilePath != null) {
                    ShareFiles.share(new ShareFiles.ShareParams((Context) activity,
                            "com.bratania.cube.v5.provider", StringFormat.formatWithLocale(Locale.ENGLISH,
                            activity.getString(R.string.subject_sharingacubeaexpfile),
                            AppHelper.getAppSuffix()), zipFilePath, false));
                } else {
                    // Posting through a Handler on the main Looper puts the toast on the UI
                    // thread, whichever thread calls onFinished.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            activity.showToastResource(R.string.err_couldnotcreatezip,
                                    0, false);
                        }
                    });
                }
            }

            @Override
            public boolean onProgress(int percentage) {
                // Returning true for every progress report means nothing here ever asks the
                // archiver to stop.
                return true;
            }
        });

        LongOpDialog.runWithDialog(activity, activity.getString(R.string.wait_compressingdata),
                archiver, false);
    }
}
