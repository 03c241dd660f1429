package georef;

import java.util.Locale;

/**
 * World files (ESRI) beside raster images: image.jpg has image.jgw, image.tif image.tfw, and so on.
 */
public final class ApnInfo {
    private ApnInfo() {
    }

    /**
     * The world file path of an image: the extension's first and last letters with "w" (.jpg ->
     * .jgw, .tiff -> .tfw). Null when the name has no extension of at least two letters.
     */
    public static String getWorldFilePath(String imagePath) {
        if (imagePath == null) return null;
        int dot = imagePath.lastIndexOf('.');
        int slash = Math.max(imagePath.lastIndexOf('/'), imagePath.lastIndexOf('\\'));
        if (dot < 0 || dot < slash) return null;
        String ext = imagePath.substring(dot + 1);
        if (ext.length() < 2) return null;
        String lower = ext.toLowerCase(Locale.ENGLISH);
        String worldExt = "" + lower.charAt(0) + lower.charAt(lower.length() - 1) + "w";
        if (!ext.equals(lower)) worldExt = worldExt.toUpperCase(Locale.ENGLISH);
        return imagePath.substring(0, dot + 1) + worldExt;
    }

    /**
     * The work database of a georeferenced image, beside it: image.jpg has image.jpg.db. Null when
     * the name has no extension (as getWorldFilePath).
     */
    public static String getImageDbPath(String imagePath) {
        if (getWorldFilePath(imagePath) == null) return null;
        return imagePath + ".db";
    }
}
