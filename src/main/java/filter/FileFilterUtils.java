package filter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the "FileFormatList" extra of BrowseForFileActivity: one "*.ext" pattern a file type.
 */
public final class FileFilterUtils {

    private FileFilterUtils() {
    }

    public static ArrayList<String> buildFilterList(String... patterns) {
        return new ArrayList<>(Arrays.asList(patterns));
    }
}
