/*
 * Picks the zoom level whose tile resolution best fits a target pixel size, caching per-level
 * resolutions in a static array that is reused across calls of equal length.
 */
package geodesy2;

import android.content.Context;

public final class ZoomLevels {
    private static double[] levelResolutions;

    public static float findZoomLevel(Context context, int mapType, double latitude, float maxLevel, float minLevel, double targetPixelSize, double[] resolutionHolder) {
        // maxLevel is truncated, so 18.9 gives 18 levels, and at least one level is always
        // computed.
        int n = (int) maxLevel;
        int numLevels = Math.max(1, n);
        if (levelResolutions == null || levelResolutions.length != numLevels) {
            levelResolutions = new double[numLevels];
        }
        for (int i = 1; i <= numLevels; i++) {
            levelResolutions[i - 1] = TileResolution.groundResolution(context, mapType, latitude, i);
        }
        int level = numLevels;
        double result = levelResolutions[level - 1];

        // Steps down from the top level, doubling the resolution each step, until the target is at
        // most 1.2 times the resolution, level 1 is reached, or the level equals minLevel.
        while (targetPixelSize > 1.2 * result && level >= 2) {
            if (level == minLevel) {
                break;
            }
            result = levelResolutions[--level - 1];
        }
        if (resolutionHolder != null) {
            resolutionHolder[0] = result;
        }
        return (float) level;
    }
    //end findZoomLevel
}
//end class ZoomLevels
