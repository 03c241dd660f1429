/*
 * Keeps the control points of an image geo-reference and fits an affine transform from the points
 * that are not marked excluded.
 */
package com.bratania.CAD;

import android.util.Log;

import app.files.Point2D;
import config.ApnInfo;
import app.rotation.CalcMethod;
import app.rotation.TransformFitter;

import java.util.ArrayList;

public class GeoRefPointList extends ArrayList<GeoRefPoint> {
    ///////////////////////////////////////////////////////////
    // DATA ACCESS
    //
    //////////
    public TransformFitter computeTransform(){
        // Returns null when fewer than four points are usable or when fitting fails.
        if(!hasEnoughPoints()){
            return null;
        }
        TransformFitter transform = new TransformFitter();
        ApnInfo config = new ApnInfo(4);
        config.method = CalcMethod.GFXROTTRSL_OPT_CALCMETHOD_AFFINE;
        transform.setConfig(config);
        for(GeoRefPoint point : this){
            if(!point.excluded){
                transform.addSample(point);
            }
        }
        if(!transform.fit()){
            Log.e("ActivityGeoRefImage", "Error computing GeoRef points!");
            return null;
        }
        // Residuals are computed for every point, excluded ones included, by transforming each
        // source point into a new residual object.
        for(GeoRefPoint point : this){
            point.residual = new Point2D();
            transform.transformPoint(point.getSourcePoint(), point.residual);
            Log.d("ActivityGeoRefImage", "residualPoint(" + point.label + "): " + point.getResidualDistance());
        }
        return transform;
    }
    public boolean hasEnoughPoints(){
        int count = 0;
        for(GeoRefPoint point : this){
            if(!point.excluded) count++;
        }
        // For example, five points with two excluded give a count of three, which is not enough.
        return count >= 4;
    }
}
