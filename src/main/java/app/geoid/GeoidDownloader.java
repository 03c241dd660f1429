package app.geoid;

import android.app.Activity;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

import download.DownloadRequestFactory;
import paths.PathKey;
import paths.PathManager;

/**
 * Downloads geoid data from the data server (DownloadRequestFactory, KIND_DATA, folder "geoid/"):
 * the geoid list, saved as updated_geoids.xml where GeoidCatalog reads it first, or one geoid file of
 * the list. The download runs behind the progress dialog; then one of the three runnables runs:
 * done, cancelled or failed.
 */
public final class GeoidDownloader {
    private static final int FAILED = 0, DONE = 1, CANCELLED = 2;

    private GeoidDownloader() {
    }

    /** Fetches the current geoid list. */
    public static void checkOnline(Activity activity, Runnable onDone, Runnable onCancelled, Runnable onFailed) {
        String target = PathManager.getInstance().getFilePath(PathKey.Folder_Geoid, "updated_geoids.xml");
        start(activity, "geoids.xml", target, onDone, onCancelled, onFailed);
    }

    /** Fetches the file of one geoid of the list to targetPath. */
    public static void download(Activity activity, GeoidCatalog.GeoidEntry item, String targetPath,
                                Runnable onDone, Runnable onCancelled, Runnable onFailed) {
        start(activity, item.file, targetPath, onDone, onCancelled, onFailed);
    }

    private static void start(final Activity activity, String remoteFile, final String targetPath,
                              final Runnable onDone, final Runnable onCancelled, final Runnable onFailed) {
        final DownloadRequestFactory.DownloadRequest request = DownloadRequestFactory.create(DownloadRequestFactory.KIND_DATA);
        request.url = request.url + "geoid/" + remoteFile.replace('\\', '/');
        LongOpDialog.show(activity, R.string.longop_waitdlg_wait, new FileDownloader.DownloadCallback() {
            private int outcome = FAILED;

            @Override
            public void run() {
                new FileDownloader(activity, request, targetPath, this, 0, 100).start();
            }

            @Override
            public boolean isCancelled2() {
                return isCancelled();
            }

            @Override
            public void onError(FileDownloader.DownloadError error) {
                outcome = FAILED;
            }

            @Override
            public void onFinished(boolean cancelled) {
                outcome = cancelled ? CANCELLED : DONE;
            }

            @Override
            public void onComplete() {
                Runnable next = outcome == DONE ? onDone : outcome == CANCELLED ? onCancelled : onFailed;
                if (next != null) {
                    activity.runOnUiThread(next);
                }
            }

            @Override
            public void onError() {
                if (onCancelled != null) {
                    activity.runOnUiThread(onCancelled);
                }
            }
        }, true);
    }
}
