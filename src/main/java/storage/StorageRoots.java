package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The roots of the storage volumes: the primary (internal) storage, a removable SD card and a USB
 * drive. A root that is not present is "".
 */
public class StorageRoots {
    public String primaryRoot = "";
    public String sdRoot = "";
    public String usbRoot = "";

    /**
     * Finds the volume roots from the application's external files folders (one per mounted
     * volume, "<root>/Android/data/<package>/files").
     */
    public void init(Context context) {
        primaryRoot = Environment.getExternalStorageDirectory().getPath();
        sdRoot = "";
        usbRoot = "";
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null)
                continue;
            String path = dirs[i].getPath();
            int cut = path.indexOf("/Android/");
            String root = (cut > 0) ? path.substring(0, cut) : path;
            if (root.toLowerCase().contains("usb")) {
                if (usbRoot.isEmpty()) usbRoot = root;
            } else if (sdRoot.isEmpty()) {
                sdRoot = root;
            }
        }
    }

    /**
     * 1 for a path on the primary storage, 2 on the SD card, 3 on the USB drive, 0 otherwise.
     */
    public int kindOf(String path) {
        if (path == null)
            return 0;
        if (!sdRoot.isEmpty() && path.startsWith(sdRoot))
            return 2;
        if (!usbRoot.isEmpty() && path.startsWith(usbRoot))
            return 3;
        if (!primaryRoot.isEmpty() && path.startsWith(primaryRoot))
            return 1;
        return 0;
    }
}
