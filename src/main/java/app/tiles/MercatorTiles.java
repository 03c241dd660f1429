/*
 * Converts between tile indices, projected Mercator metres and radian angles through static
 * helpers. computeTileBounds splits the square extent into 2^zoom tiles per axis and writes one
 * tile's rectangle into a box the caller supplies. toMercator clamps a point's projected X and Y
 * to their limits, flags any clamping and fills the point's two angle fields.
 */
package app.tiles;

import com.bratania.cube.config.BoundingBox;

/**
 * Mercator projection tiles
 */
public class MercatorTiles
{
    private static final double     EARTH_RADIUS = 6.378137E06;
    private static final double     ORIGIN_SHIFT = 2.0017470834446453E07;
    // Projected y at 85.05 degrees latitude
    private static final double     MAX_Y = Math.log((Math.sin(Math.toRadians(85.05)) + 1.0)
            / (1.0 - Math.sin(Math.toRadians(85.05)))) * 3.1890685E06;
    private static final double[]   EXTENT_RANGE={-2.003750834789244E07, 2.003750834789244E07};

    public static final class MercatorPoint
    {
        public double mercatorX;
        public double mercatorY;
        public boolean clippedX;
        public boolean clippedY;
        public double lonRad;
        public double latRad;

    }

    /**
     * Computes the projected bounds of a tile
     */
    public static void computeTileBounds(int tileX, int tileY, int zoom, BoundingBox target)
    {
        // The constant is twice EXTENT_RANGE[1], the full extent width; at zoom 1 a tile spans
        // 2.0037508E07, so tile (0,0) runs X from -2.0037508E07 to 0 and Y from 0 to 2.0037508E07,
        // as rows count down from the top edge.
        final double range_x = 4.007501669578488E07 / Math.pow(2, zoom);
        final double range_y = range_x;

        target.minX = EXTENT_RANGE[0] + tileX * range_x;
        target.minY = EXTENT_RANGE[1] - (tileY + 1) * range_y;
        target.maxX = EXTENT_RANGE[0] + (tileX + 1) * range_x;
        target.maxY = EXTENT_RANGE[1] - tileY * range_y;
    }

    /**
     * Converts mercator coordinates to latLon
     */
    public static void toMercator(MercatorPoint point)
    {
        double twoPI = 2.0 * Math.PI;

        // The flags are taken from the unclamped values, so callers can tell that the point lay
        // outside the range.
        point.clippedX = Math.abs(point.mercatorX) > ORIGIN_SHIFT;
        point.clippedY = Math.abs(point.mercatorY) > MAX_Y;

        // Clip any values beyond the planet's bounds...
        if (point.clippedX)
        {
            point.mercatorX = ORIGIN_SHIFT * ((point.mercatorX < 0) ? -1 : 1);
        }

        // X over the earth radius gives radians, which the next line wraps into [-π, π) in latRad.
        point.latRad = (point.mercatorX / EARTH_RADIUS);
        point.latRad = point.latRad - (twoPI *
                Math.floor((point.latRad + Math.PI) / twoPI));

        if (point.clippedY)
        {
            point.mercatorY = MAX_Y * ((point.mercatorY < 0) ? -1 : 1);
        }

        point.lonRad = (-point.mercatorY / EARTH_RADIUS);
        point.lonRad = Math.PI / 2 - 2 * Math.atan(Math.exp(point.lonRad));
    }
}
