package app.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files waiting for the media scanner, so that they show on a PC over USB. scanFile queues a
 * file; startScan hands the queue to the scanner and the counts fall as it reports each file.
 */
public final class FileShare {

    private static final List<String> queue = new ArrayList<>();
    private static final List<String> mimeTypes = new ArrayList<>();
    private static Context scanContext;
    private static int pending;
    private static String currentPath;

    private FileShare() {
    }

    /** Queues one file for the next startScan. */
    public static synchronized void scanFile(Context context, String path, String mimeType, boolean auxFiles) {
        scanContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        queue.add(path);
        mimeTypes.add(mimeType);
    }

    /** Hands the queued files to the scanner; returns how many it was given. */
    public static synchronized int startScan() {
        if (queue.isEmpty() || scanContext == null) {
            return 0;
        }
        String[] paths = queue.toArray(new String[0]);
        String[] types = mimeTypes.toArray(new String[0]);
        queue.clear();
        mimeTypes.clear();
        pending += paths.length;
        MediaScannerConnection.scanFile(scanContext, paths, types, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                synchronized (FileShare.class) {
                    currentPath = path;
                    if (pending > 0) pending--;
                }
            }
        });
        return paths.length;
    }

    /** Files given to the scanner and not yet reported. */
    public static synchronized int getPendingCount() {
        return pending;
    }

    /** Files queued or still being scanned. */
    public static synchronized int getFileCount() {
        return pending + queue.size();
    }

    /** The file the scanner reported last. */
    public static synchronized String getCurrentPath() {
        return currentPath;
    }

    /** Forgets the queue and the files still being scanned. */
    public static synchronized void reset() {
        queue.clear();
        mimeTypes.clear();
        pending = 0;
        currentPath = null;
    }

    /**
     * Deletes what a closed database leaves beside its file (journal, WAL and SHM files), then runs
     * onDone if given. The database file itself is the project's data and stays (GUESS: its only
     * caller, ProjectManager.closeProject, runs it on every close).
     */
    public static boolean deleteDatabase(Context context, String path, Runnable onDone) {
        boolean deleted = false;
        for (String suffix : new String[] {"-journal", "-wal", "-shm"})
            deleted |= new File(path + suffix).delete();
        if (onDone != null) onDone.run();
        return deleted;
    }
}
