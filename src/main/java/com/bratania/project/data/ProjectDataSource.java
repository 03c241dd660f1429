package com.bratania.project.data;

import com.bratania.cube.config.BoundingBox;

import spatial.SpatialIndex;

/**
 * The points a spatial index is built from (PointManager): their extent, their count, and each point
 * handed to the index.
 */
public interface ProjectDataSource {

    void getRealExtents(BoundingBox extent);

    void enumPoints(SpatialIndex index);

    boolean isEmpty();

    long getCount();
}
