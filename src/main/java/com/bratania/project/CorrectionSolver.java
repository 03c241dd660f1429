/*
 * Applies a grid-based residual correction to a latitude, longitude and height position. Callers
 * first hand in the base receiver and grid messages through the synchronized setters.
 * applyCorrection checks that both are present and valid, and only then calls interpolateGrid.
 * That method bilinearly interpolates latitude, longitude and height residuals from a 4-by-4 node
 * grid and adds them with the grid's mean offsets. reset clears both messages, so later calls pass
 * positions through uncorrected.
 */
package com.bratania.project;

import com.bratania.rtklib.TransformMessage;
import app.activity.CoordHolder;
import app.coord.PooledBlhCoord;
import app.files.GeodeticPoint;
import unnamed.GeoMath;

public class CorrectionSolver {
	
	private TransformMessage receiver;
	private TransformMessage baseReceiver;
	private TransformMessage gridCorrection;
	
	/**
	 * Returns 2 when the grid correction was written to outCoordBlh. Otherwise it returns 1, the
	 * position is copied unchanged and coordHolder's X, Y and H are zeroed.
	 */
	public synchronized int applyCorrection(PooledBlhCoord coordBlh, PooledBlhCoord outCoordBlh, CoordHolder coordHolder) {
		outCoordBlh.setLatitude(coordBlh.getLatitude());
		outCoordBlh.setLongitude(coordBlh.getLongitude());
		outCoordBlh.setAltitude(coordBlh.getAltitude());
		int fix = 1;
		boolean isInGridArea = false;
		// The grid is used only when both messages are set and both report valid.
		synchronized ( this ) {
			if ( baseReceiver != null && gridCorrection != null ) {
				if (baseReceiver.isValid() && gridCorrection.isValid()) {
					isInGridArea = true;
				}
			}			
		}
		if (isInGridArea) {
			GeodeticPoint inGeoPoint = new GeodeticPoint(coordBlh.getLatitude(), 
					coordBlh.getLongitude(), coordBlh.getAltitude());
			GeodeticPoint outGeoPoint = new GeodeticPoint();
			interpolateGrid(inGeoPoint, outGeoPoint);
			outCoordBlh.setLatitude(outGeoPoint.latitude);
			outCoordBlh.setLongitude(outGeoPoint.longitude);
			outCoordBlh.setAltitude(outGeoPoint.altitude);
			fix = 2;
		}
		if (fix == 1) {
			coordHolder.setX(0.0);
			coordHolder.setY(0.0);
			coordHolder.setH(0.0);
		}
		return fix;
	}
	
	
	
	/**
	 * Precondition: gridCorrection and baseReceiver are non-null, as applyCorrection ensures;
	 * always returns 2. The grid spans origin plus or minus 1.5 spacings on each axis, which gives
	 * three cells and four nodes per axis.
	 */
	public int interpolateGrid(GeodeticPoint inputAntennaPointGeodetic, GeodeticPoint outputAntennaPointGeodetic) {
		double latitudeOfOriginOfGrids = gridCorrection.getLatitudeOfOriginOfGrids();
		double longitudeOfOriginOfGrids = gridCorrection.getLongitudeOfOriginOfGrids();
		double nsGridAreaExtensionDeg = gridCorrection.getNsGridAreaExtensionDeg();
		double ewGridAreaExtensionDeg = gridCorrection.getEwGridAreaExtensionDeg();
		double nsMinValidExtension = latitudeOfOriginOfGrids - nsGridAreaExtensionDeg * 1.5;
		double ewMinValidExtension = longitudeOfOriginOfGrids - ewGridAreaExtensionDeg * 1.5;
		double dPlane;
		double dLongitude;
		double dHeight;
		// Example with origin 50°N 10°E and spacing 1°: accepted latitudes run from 48.5 to 51.5
		// and longitudes from 8.5 to 11.5.
		if (inputAntennaPointGeodetic.latitude < nsMinValidExtension
			|| inputAntennaPointGeodetic.longitude < ewMinValidExtension
			|| inputAntennaPointGeodetic.latitude > latitudeOfOriginOfGrids + nsGridAreaExtensionDeg * 1.5
			|| inputAntennaPointGeodetic.longitude > longitudeOfOriginOfGrids + ewGridAreaExtensionDeg * 1.5)
		{
			// Outside the area covered by the grid: no interpolated correction
			dPlane = 0.0;
			dLongitude = 0.0;
			dHeight = 0.0;
		}
		else {
			// Cell indices count whole spacings from the grid's south-west corner, and dLambda1,
			// dFi1 are the offsets inside that cell. For 49.2°N 10.7°E in the example above this
			// gives EW index 2, NS index 0, dLambda1 0.2 and dFi1 0.7.
			int pointOfGridNumberEW = (int)Math.floor((inputAntennaPointGeodetic.longitude - ewMinValidExtension) / ewGridAreaExtensionDeg);
		    int pointOfGridNumberNS = (int)Math.floor((inputAntennaPointGeodetic.latitude - nsMinValidExtension) / nsGridAreaExtensionDeg);
		    double dLambda1 = inputAntennaPointGeodetic.longitude - (pointOfGridNumberEW * ewGridAreaExtensionDeg + ewMinValidExtension);
		    double dFi1 = inputAntennaPointGeodetic.latitude - (pointOfGridNumberNS * nsGridAreaExtensionDeg + nsMinValidExtension);
		    // The grid is stored row by row with 4 nodes per row
		    int gridPoint1 = pointOfGridNumberNS * 4 + pointOfGridNumberEW;
		    // In the example gridPoint1 is 2, so the cell corners are nodes 2 and 3 on the
		    // southern row and 6 and 7 on the next row.
		    int gridPoint2 = gridPoint1 + 1;
		    int gridPoint3 = gridPoint1 + 4;
		    int gridPoint4 = gridPoint1 + 5;
		    double plane1 = gridCorrection.getGridLatitudeResidual(gridPoint1);
		    double plane2 = gridCorrection.getGridLatitudeResidual(gridPoint2);
		    double plane3 = gridCorrection.getGridLatitudeResidual(gridPoint3);
		    double plane4 = gridCorrection.getGridLatitudeResidual(gridPoint4);
		    double longitude1 = gridCorrection.getGridLongitudeResidual(gridPoint1);
		    double longitude2 = gridCorrection.getGridLongitudeResidual(gridPoint2);
		    double longitude3 = gridCorrection.getGridLongitudeResidual(gridPoint3);
		    double longitude4 = gridCorrection.getGridLongitudeResidual(gridPoint4);
		    double height1 = gridCorrection.getGridHeightResidual(gridPoint1);
		    double height2 = gridCorrection.getGridHeightResidual(gridPoint2);
		    double height3 = gridCorrection.getGridHeightResidual(gridPoint3);
		    double height4 = gridCorrection.getGridHeightResidual(gridPoint4);
		    // Bilinear interpolation weighted by the distances to the grid nodes
		    double lambdaRatio = dLambda1 / (ewGridAreaExtensionDeg - dLambda1);
		    // lambdaRatio / lambdaSum equals dLambda1 / spacing, the weight of the eastern node.
		    // With dLambda1 0.2 and spacing 1, lambdaRatio is 0.25 and lambdaSum 1.25, so the
		    // southern latitude residual becomes 0.2·plane2 + 0.8·plane1.
		    double lambdaSum = lambdaRatio + 1.0;
		    double heightLow = GeoMath.interpolate(height2, lambdaRatio, height1, lambdaSum);
		    double planeHigh = GeoMath.interpolate(plane4, lambdaRatio, plane3, lambdaSum);
		    double longitudeLow = GeoMath.interpolate(longitude2, lambdaRatio, longitude1, lambdaSum);
		    double longitudeHigh = GeoMath.interpolate(longitude4, lambdaRatio, longitude3, lambdaSum);
		    double heightHigh = GeoMath.interpolate(lambdaRatio, height4, height3, lambdaSum);
		    // Same weighting from south to north: with dFi1 0.7, fiRatio is about 2.33 and fiSum
		    // 3.33, giving the northern row 70% of the weight in dPlane.
		    double fiRatio = dFi1 / (nsGridAreaExtensionDeg - dFi1);
		    double fiSum = fiRatio + 1.0;
		    dPlane = (planeHigh * fiRatio + (plane2 * lambdaRatio + plane1) / lambdaSum) / fiSum;
		    dLongitude = GeoMath.interpolate(fiRatio, longitudeHigh, longitudeLow, fiSum);
		    dHeight = GeoMath.interpolate(fiRatio, heightHigh, heightLow, fiSum);
		}

		// Latitude gets its fixed offset plus dPlane and longitude its fixed offset plus
		// dLongitude, only when the mode is 1. Any other mode passes them through.
		if ( gridCorrection.getHorizontalShiftIndicator() == 1 ) {
			outputAntennaPointGeodetic.longitude = gridCorrection.getMeanLongitudeOffset() + dLongitude +
					inputAntennaPointGeodetic.longitude;
		}
		else {
			outputAntennaPointGeodetic.longitude = inputAntennaPointGeodetic.longitude;
		}
		if ( gridCorrection.getHorizontalShiftIndicator() == 1 ) {
			outputAntennaPointGeodetic.latitude = gridCorrection.getMeanLatitudeOffset() + dPlane +
					inputAntennaPointGeodetic.latitude;
		}
		else {
			outputAntennaPointGeodetic.latitude = inputAntennaPointGeodetic.latitude;
		}
		// Height mode comes from the base receiver message, not the grid: 1 subtracts the mean
		// offset plus dHeight, 2 adds them, and any other value keeps the input height.
		switch ( baseReceiver.getHeightIndicator() ) {
		case 1 : {
			outputAntennaPointGeodetic.altitude = inputAntennaPointGeodetic.altitude
					- (gridCorrection.getMeanHeightOffset() + dHeight);
			break;
		}		    	
		case 2 : {
			outputAntennaPointGeodetic.altitude = gridCorrection.getMeanHeightOffset() + dHeight +
					inputAntennaPointGeodetic.altitude;
			break;	    	
		}
		default : {
			outputAntennaPointGeodetic.altitude = inputAntennaPointGeodetic.altitude;		    	
		}
		}
		return 2;
	}
	
	/**
	 * Starts with no base or grid message, so applyCorrection returns 1 until both are set.
	 */
	public CorrectionSolver() {
		synchronized ( this ) {
			this.baseReceiver = null;
			this.gridCorrection = null;
		}
	}
	
	/**
	 * After reset, applyCorrection passes positions through with fix 1 until new messages are set.
	 */
	public synchronized void reset() {
		baseReceiver = null;
		gridCorrection = null;
	}
	
	public synchronized void setBaseReceiver(TransformMessage baseReceiver) {
		this.baseReceiver = baseReceiver;
	}
	
	public synchronized void setReceiver(TransformMessage receiver) {
		this.receiver = receiver;
	}
	
	public synchronized void setGridCorrection(TransformMessage gridCorrection) {
		this.gridCorrection = gridCorrection;
	}
}
