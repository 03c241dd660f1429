/*
 * Loads survey points into a TeltanexManager for the survey screen. openSurveyAtPoint rebuilds the
 * manager's whole node list and may start MainSurveyActivity. selectPoint leaves the list as it
 * is, sets reference point A from one point, then reselects the previous target by name. Both
 * convert GPS-flagged points to grid coordinates through CoordinateSystemManager and otherwise
 * take the stored northing, easting and elevation.
 */
package com.bratania.project;

import android.app.Activity;
import android.content.Intent;

import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.WorkMode;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexManager;
import app.activity.CoordHolder;
import geodesy2.SettingsStore;
import app.map.overlay.ScreenProjection;

import java.util.ArrayList;

public final class ProjectSurveyUtil {
	
	/**
	 * Rebuilds the teltanex list from pointList in its order, so each node index equals the list
	 * position. Returns whether selectPointRowId was found. Only then is that node selected and,
	 * unless cleanupOnly, the survey screen started.
	 */
	public static boolean openSurveyAtPoint(Activity activity, TeltanexManager teltanexManager,
			boolean cleanupOnly, ArrayList<SurveyPoint> pointList, long selectPointRowId,
			ScreenProjection mapProjection, WorkMode workMode, WorkMode prevWorkMode) {

		// Clearing first drops the nodes from any earlier call.
		teltanexManager.reset();
		int size = pointList.size();
		boolean found = false;
		int pointIndex = -1;
		
		for (int i = 0; i < size; ++i) {
			StakeNodeWrapper n = new StakeNodeWrapper();
			SurveyPoint point = pointList.get(i);
			n.setIndex(i);
			n.setName(point.getPointName());
			n.setCode(point.getComment());
			if (point.isGpsPosition()) {
				double northing = 0.0, easting = 0.0, elevation = 0.0;
				SettingsStore settings = new SettingsStore();
				// GPS points pass their getAccuracyE, getAccuracyN and getAccuracyU values to
				// blhToXyhResult with new settings. The result's X is used as northing, Y as
				// easting and H as height.
				CoordHolder coordHolder = CoordinateSystemManager.getInstance().blhToXyhResult(point.getAccuracyE(), point.getAccuracyN(),
						point.getAccuracyU(), settings);
				northing = coordHolder.getX();
				easting = coordHolder.getY();
				elevation = coordHolder.getH();
				
				n.setNorth(northing);
				n.setEast(easting);
				n.setHeight(elevation);
			}
			else {
				n.setNorth(point.getCoordNorthing());
				n.setEast(point.getCoordEasting());
				n.setHeight(point.getCoordElevation());
			}
			teltanexManager.addPoint(n);
			// With duplicate row IDs the last match wins, since pointIndex is overwritten.
			if (point.getRowId() == selectPointRowId) {
				found = true;
				pointIndex = i;
			}
		}
		if (found) {
			teltanexManager.selectIndex(pointIndex, mapProjection);
			if (!cleanupOnly) {
				Intent intent = new Intent(activity, MainSurveyActivity.class);
				// The survey screen receives both work mode codes as extras.
				intent.putExtra("SurveyWorkModeId", workMode.getCode());
				intent.putExtra("PrevSurveyWorkModeId", prevWorkMode.getCode());
				activity.startActivity(intent);
			}
		}
		return found;
	}
	
	public static void selectPoint(TeltanexManager teltanexManager, ArrayList<SurveyPoint> pointList,
			long selectPointRowId, ScreenProjection mapProjection) {

		// Captured before point A is set, so the same target can be reselected by name afterwards.
		StakeNodeWrapper grabbedPoint = teltanexManager.getTargetPoint();
		int size = pointList.size();
		for (int i = 0; i < size; ++i) {
			SurveyPoint point = pointList.get(i);
			// Only the first point with a matching row ID is used, because of the break; with no
			// match, no setter is called on the manager.
			if (point.getRowId() != selectPointRowId) continue;
			TeltanexManager.ReferencePoint refPoint = new TeltanexManager.ReferencePoint();
			if (point.isGpsPosition()) {
				double northing = 0.0, easting = 0.0, elevation = 0.0;
				SettingsStore settings = new SettingsStore();
				CoordHolder coordHolder = CoordinateSystemManager.getInstance().blhToXyhResult(point.getAccuracyE(), point.getAccuracyN(),
						point.getAccuracyU(), settings);
				northing = coordHolder.getX();
				easting = coordHolder.getY();
				elevation = coordHolder.getH();
				// Northing goes into yCoord and easting into xCoord, unlike the node setters in
				// openSurveyAtPoint.
				refPoint.point.yCoord = northing;
				refPoint.point.xCoord = easting;
				refPoint.point.zCoord = elevation;
			}
			else {
				refPoint.point.yCoord = point.getCoordNorthing();
				refPoint.point.xCoord = point.getCoordEasting();
				refPoint.point.zCoord = point.getCoordElevation();
			}
			teltanexManager.setRefPointA(refPoint, true);
			// Without a prior target, only point A changes.
			if (grabbedPoint != null) {
				teltanexManager.selectByName(grabbedPoint.getName(), mapProjection);
			}
			break;
		}
	}
}
