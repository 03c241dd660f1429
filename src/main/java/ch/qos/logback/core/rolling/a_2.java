package ch.qos.logback.core.rolling;

import java.io.File;

/** Tells whether a file or folder exists at a path. */
public final class a_2 {
    private a_2() {
    }

    public static boolean a(String path) {
        return path != null && new File(path).exists();
    }
}
