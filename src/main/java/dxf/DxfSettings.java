package dxf;

import measure.DistanceConverter;

/**
 * DXF settings shared by the application: the distance converter that the app sets at start
 * (the display length unit, from UnitUtils).
 */
public class DxfSettings {
    private static DistanceConverter distanceConverter;

    public static void setDistanceConverter(DistanceConverter converter) {
        distanceConverter = converter;
    }
}
