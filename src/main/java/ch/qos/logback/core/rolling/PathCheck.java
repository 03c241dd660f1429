package ch.qos.logback.core.rolling;

import java.io.File;

/** Tells whether a file or folder exists at a path. */
public final class PathCheck {
    private PathCheck() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
