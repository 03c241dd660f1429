/*
 * Maps a ShapeType to its localised name through string resources read from the application
 * context.
 */
package com.bratania.cube;

import android.content.Context;

import app.activity.AppHelper;
import appcore.AppContext;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;

/**
 * Implementation of utility to return string names representing GIS geometry types.
 */
public class GeomTypeNameProvider extends AppContext {

    @Override
    public String describe(ShapeType type) {
        // The choice rests on the enum's ordinal, so ordinals 0 to 5 must keep this order. Any
        // other ordinal yields the empty_string resource.
        int resourceId = switch (type.ordinal()) {
            case 0 -> R.string.gis_geomtype_invalid;
            case 1 -> R.string.gis_geomtype_point;
            case 2 -> R.string.gis_geomtype_polyline;
            case 3 -> R.string.gis_geomtype_polygon;
            case 4 -> R.string.gis_geomtype_arcofcircle;
            case 5 -> R.string.gis_geomtype_circle;
            default -> R.string.empty_string;
        };
        return AppHelper.getAppContext().getResources().getString(resourceId);
    }

    @Override
    public Context getContext() {
        return AppHelper.getAppContext();
    }
}
