package paths;

import java.io.File;

/** Path text helpers. */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * Joins a folder and a name with exactly one separator between them; with trailingSeparator the result
     * ends with a separator (a folder path).
     */
    public static String joinPath(String folder, String name, boolean trailingSeparator) {
        String path;
        if (folder == null || folder.isEmpty()) {
            path = name;
        } else if (folder.endsWith(File.separator)) {
            path = name.startsWith(File.separator) ? folder + name.substring(1) : folder + name;
        } else {
            path = name.startsWith(File.separator) ? folder + name : folder + File.separator + name;
        }
        if (trailingSeparator && !path.endsWith(File.separator)) path += File.separator;
        return path;
    }

    /** The file's name without folder and extension: "/a/b/survey.db3" gives "survey". */
    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
