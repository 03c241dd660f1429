package storage;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

import paths.PathKey;
import paths.PathManager;

/**
 * Used and available space of the storage that holds the application data.
 */
public final class LocationFactory {
    private LocationFactory() {
    }

    /**
     * Fills texts with "usedLabel size" and "availableLabel size", and values with the used and
     * available bytes, in that order.
     */
    public static void getSpaceInfo(Context context, String usedLabel, String availableLabel, String[] texts, long[] values) {
        long used = 0, available = 0;
        try {
            String path = PathManager.getInstance().getFolderPath(PathKey.Folder_AppData);
            if (path == null || path.isEmpty() || !new java.io.File(path).exists())
                path = context.getFilesDir().getPath();
            StatFs stat = new StatFs(path);
            available = stat.getAvailableBytes();
            used = stat.getTotalBytes() - available;
        } catch (Exception e) {
            e.printStackTrace();
        }
        values[0] = used;
        values[1] = available;
        texts[0] = usedLabel + " " + Formatter.formatFileSize(context, used);
        texts[1] = availableLabel + " " + Formatter.formatFileSize(context, available);
    }
}
