package spatial;

import com.bratania.cube.config.BoundingBox;

/** A spatial index over the points of a ProjectDataSource (GridIndex). */
public interface SpatialIndex {

    /** Hands each item in the box to the filter until it refuses one. */
    void query(BoundingBox b, Object value, Filter2 filter);
}
