/*
 * Paints a translucent red marker, four filled shapes around an open centre, at the screen
 * position of track filter 2, whenever the static enabled flag is set and that filter is valid.
 * Each shape is a coordinate array in screen pixels offset from the projected point, turned into a
 * path and filled with the inherited paint.
 */
package com.bratania.project.cubesp.sfs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.files.Point2D;
import app.files.Point3D;
import app.map.overlay.MapOverlayPainter;
import app.map.overlay.ScreenProjection;
import app.tracking.TrackFilter;
import app.tracking.TrackFilterManager;

import com.bratania.survey.DrawPanelViewBase;

public class ScrewOverlayDrawer extends MapOverlayPainter {
	/**
	 * Static, so it switches the marker on or off for every instance at once.
	 */
	public static boolean enabled = true;

	@Override
	public void drawDirectionMarker(DrawPanelViewBase panelView,
			ScreenProjection projection, Canvas canvas, Point3D position) {
		if (!enabled)
			return;

		TrackFilterManager trMgr = TrackFilterManager.getInstance();
		TrackFilter gpsFilter = trMgr.getFilter(2);
		if ((gpsFilter != null) && gpsFilter.isValid()) {
			Point2D position2 = gpsFilter.getPosition();
			// The projection takes y before x here, so yCoord goes first.
			android.graphics.Point cp = projection.toScreenPoint(
					position2.yCoord, position2.xCoord);

			// Upper-left triangle: for a centre of (100, 200) its corners are (88, 188), (88, 50)
			// and (50, 188), a tall wedge 12 px left of the centre.
			float[] triLeft = new float[6];
			triLeft[0] = cp.x - 12;
			triLeft[1] = cp.y - 12;
			triLeft[2] = cp.x - 12;
			triLeft[3] = cp.y - 150;
			triLeft[4] = cp.x - 50;
			triLeft[5] = cp.y - 12;

			// Alpha 92 of 255 makes the red about 36 percent opaque, so the map stays visible
			// beneath.
			paint.setColor(Color.argb(92, 255, 40, 40));
			paint.setStyle(Paint.Style.FILL);
			Path pathLeft = new Path();
			pathLeft.moveTo(triLeft[0], triLeft[1]);
			// Pairs from index 2 on are the x, y of each further corner; filling closes the path
			// back to the first corner.
			for (int i = 2; i < triLeft.length; i += 2) {
				pathLeft.lineTo(triLeft[i], triLeft[i + 1]);
			}
			canvas.drawPath(pathLeft, paint);
			// Switching back to STROKE leaves the shared paint in stroke mode for whatever draws
			// with it next.
			paint.setStyle(Paint.Style.STROKE);

			float[] triRight = new float[6];
			triRight[0] = cp.x + 12;
			triRight[1] = cp.y - 12;
			triRight[2] = cp.x + 12;
			triRight[3] = cp.y - 150;
			triRight[4] = cp.x + 50;
			triRight[5] = cp.y - 12;

			paint.setColor(Color.argb(92, 255, 40, 40));
			paint.setStyle(Paint.Style.FILL);
			Path pathRight = new Path();
			pathRight.moveTo(triRight[0], triRight[1]);
			for (int i = 2; i < triRight.length; i += 2) {
				pathRight.lineTo(triRight[i], triRight[i + 1]);
			}
			canvas.drawPath(pathRight, paint);
			paint.setStyle(Paint.Style.STROKE);

			// The lower shapes have four corners; with centre (100, 200) the lower-left one is
			// (88, 212), (88, 270), (30, 270), (50, 212).
			float[] triLowerLeft = new float[8];
			triLowerLeft[0] = cp.x - 12;
			triLowerLeft[1] = cp.y + 12;
			triLowerLeft[2] = cp.x - 12;
			triLowerLeft[3] = cp.y + 70;
			triLowerLeft[4] = cp.x - 70;
			triLowerLeft[5] = cp.y + 70;
			triLowerLeft[6] = cp.x - 50;
			triLowerLeft[7] = cp.y + 12;

			paint.setColor(Color.argb(92, 255, 40, 40));
			paint.setStyle(Paint.Style.FILL);
			Path pathLowerLeft = new Path();
			pathLowerLeft.moveTo(triLowerLeft[0], triLowerLeft[1]);
			for (int i = 2; i < triLowerLeft.length; i += 2) {
				pathLowerLeft.lineTo(triLowerLeft[i], triLowerLeft[i + 1]);
			}
			canvas.drawPath(pathLowerLeft, paint);
			paint.setStyle(Paint.Style.STROKE);

			float[] triLowerRight = new float[8];
			triLowerRight[0] = cp.x + 12;
			triLowerRight[1] = cp.y + 12;
			triLowerRight[2] = cp.x + 12;
			triLowerRight[3] = cp.y + 70;
			triLowerRight[4] = cp.x + 70;
			triLowerRight[5] = cp.y + 70;
			triLowerRight[6] = cp.x + 50;
			triLowerRight[7] = cp.y + 12;

			paint.setColor(Color.argb(92, 255, 40, 40));
			paint.setStyle(Paint.Style.FILL);
			Path pathLowerRight = new Path();
			pathLowerRight.moveTo(triLowerRight[0], triLowerRight[1]);
			for (int i = 2; i < triLowerRight.length; i += 2) {
				pathLowerRight.lineTo(triLowerRight[i], triLowerRight[i + 1]);
			}
			canvas.drawPath(pathLowerRight, paint);
			paint.setStyle(Paint.Style.STROKE);

		}
	}



}
