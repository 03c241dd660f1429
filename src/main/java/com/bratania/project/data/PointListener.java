/*
 * Callback for changes to a point collection; the two clear events carry a null point.
 */
package com.bratania.project.data;

public interface PointListener {
	enum PointEvent {PointAdded, PointRemoved, PointENCoordsChanged, BeforeClear, AfterClear}
	
	<pointType extends SurveyPoint> void onPointEvent(PointEvent type, pointType point);
}
