/*
 * Estimates the ground size of one screen pixel for a map tile at a given latitude and zoom,
 * corrected for display density and map type.
 */
package geodesy2;

import android.content.Context;
import android.content.res.Resources;

import unnamed.AntennaCodes;

public class TileResolution {
    public static double groundResolution(Context context, int mapType, double latitude, float zoom) {
        // The value shrinks with cos(latitude) and halves per zoom step; at latitude 0, zoom 1,
        // 160 dpi and a map code other than 1, the method returns 4.0075e7/2/256 ≈ 78,271.5.
        double resolution = 4.007501668557849E7 * Math.cos(Math.toRadians(latitude)) / Math.pow(2.0, (double) zoom);
        Resources resources = context.getResources();
        double densityFactor = (double) resources.getDisplayMetrics().densityDpi / 160.0d;
        return (resolution / (256.0d * densityFactor)) * (AntennaCodes.codeFor(mapType) == 1 ? 1.3125d : 1.0d);
    }
    //end groundResolution
}
//end class TileResolution
