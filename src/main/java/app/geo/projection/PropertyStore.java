package app.geo.projection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The projection settings shared by all projections of the session: the ".properties" files of the
 * session's reference-system folder.
 */
public final class PropertyStore {
    private static final Properties PROPERTIES = new Properties();

    private PropertyStore() {
    }

    public static synchronized String getProperty(String key, String defaultValue) {
        return PROPERTIES.getProperty(key, defaultValue);
    }

    public static synchronized void clear() {
        PROPERTIES.clear();
    }

    /** Adds the ".properties" files of a folder (or the one file named); unreadable files are skipped. */
    public static synchronized void load(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File f = new File(path);
        File[] files = f.isDirectory() ? f.listFiles((dir, name) -> name.endsWith(".properties")) : new File[]{f};
        if (files == null) {
            return;
        }
        for (File file : files) {
            try (InputStream in = new FileInputStream(file)) {
                PROPERTIES.load(in);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
