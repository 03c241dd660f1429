package com.bratania.CAD;

import cad.model.PointItem;
import app.files.Point2D;
import numeric.MathUtil;
import app.rotation.TransformOptions;

/**
 * Source and target point pair for georeferencing. Once a transform is computed, residual holds
 * the transformed source point.
 */
public class GeoRefPoint extends TransformOptions {
    public long pointId = -1;
    public Point2D residual = null;
    public boolean excluded = false;
    public PointItem graphic = null;

    ///////////////////////////////////////////////////
    // DATA ACCESS
    //
    //////////////
    public Point2D getSourcePoint(){
        return ((TransformOptions.PointPair)options).first;
    }
    public Point2D getTargetPoint(){
        return ((TransformOptions.PointPair)options).second;
    }
    /**
     * Returns the distance (the residual list shows it as a length). For example, offsets of 3
     * east and 4 north give 5. The result is 0 until a residual exists.
     */
    public double getResidualDistance(){
        double residualEast = 0.0;
        if(residual != null){
            residualEast = residual.xCoord - getTargetPoint().xCoord;
        }
        double residualNorth = getResidualNorth();
        return MathUtil.multiplyAdd(residualNorth, residualNorth, residualEast*residualEast);
    }
    public double getResidualNorth(){
        if(residual != null && getTargetPoint() != null){
            return residual.yCoord - getTargetPoint().yCoord;
        }
        return 0.0;
    }

    //////////////////////////////////////////////////
    // CONSTRUCTOR
    //
    //////////
    public GeoRefPoint(){
        super(true);
    }
}
