/*
 * Turns gestures reported in screen pixels into actions on the draw panel. A tap dispatches on the
 * panel's touch action to a point search, a drawing-entity search or placing a point. Drags and
 * pinches move or scale the scene directly.
 */
package com.bratania.survey;

import app.dxf.shapes.LayerConfigManager;
import app.files.Point2D;
import app.map.overlay.CoordinateListener;
import cad.model.CadDocument;
import com.bratania.project.data.PointLayer;
import project.store.PointRecord;

/**
 * The draw panel's touch target. MapTouchListener reports a tap (moveTo), a double tap
 * (setTarget), a drag (shiftBy), a pinch (isNear) and the end of a gesture (clear) in screen
 * pixels; a tap is handled by the panel's current TouchAction.
 */
class Attachment implements CoordinateListener {

	final DrawPanelViewBase view;

	Attachment(DrawPanelViewBase view) {
		this.view = view;
	}

	@Override
	public void clear() {
		view.invalidate();
	}

	@Override
	public void moveTo(double x, double y) {
		switch (view.touchAction) {
		case SelectPoint: {
			// Searches the scene for the nearest point; run and onComplete are called back to back
			// on the calling thread, so the result is handled before the redraw below.
			LoadNearbyPointsTask task = new LoadNearbyPointsTask(this, x, y, new PointLayer.NearestSearch(10), view.scene);
			task.run();
			task.onComplete();
			break;
		}
		case SelectDrawingEntity: {
			CadDocument.NearestQuery query = new CadDocument.NearestQuery();
			Point2D world = view.scene.screenToWorld(x, y, new Point2D());
			query.lowerBound = world.xCoord;
			query.upperBound = world.yCoord;
			// The marker size in pixels becomes a map-length radius, so the hit area stays the
			// size of a drawn marker at any zoom.
			int radius = PointLayer.getMarkerSize();
			query.searchRadius = view.scene.toMapLength(radius);
			PointSearchTask task = new PointSearchTask(this, view.project.getCoordSystem(), query,
					LayerConfigManager.getInstance(), view.scene, x, y, radius, view.pendingCallbackTarget);
			task.run();
			task.onComplete();
			break;
		}
		case NewPointAtPos:
		case SetFakePosPoint:
			// Without a pending callback target the tap places nothing; the record carries only
			// easting and northing.
			if (view.pendingCallbackTarget != null) {
				Point2D world = view.scene.screenToWorld(x, y, new Point2D());
				PointRecord record = new PointRecord();
				record.easting = world.xCoord;
				record.northing = world.yCoord;
				view.pendingCallbackTarget.setStatusListener(record);
			}
			break;
		default:
			break;
		}
		view.invalidate();
	}

	@Override
	public void shiftBy(double x, double y) {
		view.scene.pan(x, y);
	}

	@Override
	public void setTarget(double x, double y) {
		view.zoomInCentered((int) x, (int) y);
	}

	@Override
	public boolean isNear(double x, double y, double factor) {
		view.scene.zoomAt(x, y, factor);
		// The pinch is always reported as handled.
		return true;
	}
}
