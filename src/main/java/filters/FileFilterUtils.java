/*
 * Wraps file-name patterns in a new ArrayList; every public method gives the same result as
 * listOf.
 */
package filters;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * File-name patterns for the file chooser, as the list it takes ("*.dxf", ...).
 */
public final class FileFilterUtils {

    private FileFilterUtils() {
    }

    public static ArrayList<String> listOf(String... patterns) {
        // Copying out of Arrays.asList gives a list that can grow, unlike the fixed-size view of
        // the varargs array.
        return new ArrayList<>(Arrays.asList(patterns));
    }

    public static ArrayList<String> arrayListOf(String... patterns) {
        return listOf(patterns);
    }

    public static ArrayList<String> buildFormatList(String... patterns) {
        return listOf(patterns);
    }

    public static ArrayList<String> buildFilterList(String... patterns) {
        return listOf(patterns);
    }

    public static ArrayList<String> createFilter(String... patterns) {
        return listOf(patterns);
    }
}
