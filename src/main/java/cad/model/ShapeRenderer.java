/*
 * Draws the entities of a CAD entity table onto an Android canvas through a shared DrawState,
 * which supplies the canvas, the paint, the projection from model to screen coordinates and the
 * current editing anchor. drawAll locks the table, picks entities by the selected and highlighted
 * flags, and passes each one to drawObject, which dispatches by type to the circle, arc, polyline
 * and image routines after drawing vertex markers. When an entity's id matches state.entityId and
 * an anchor is set, it counts as being edited: the anchor stands in for the next unplaced vertex
 * and the stroke is widened. The Paint is shared by every call, so each routine sets its own color
 * and style, and the routines that change width, dash or alpha set them back afterwards.
 */
package cad.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.files.GeoMath;
import app.files.Point2D;
import app.graphics.ArcTracker;
import app.graphics.ColorPalette;
import app.graphics.ThreePointCircle;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;
import linalg.Matrix2;
import linalg.MatrixFactory;
import linalg.MatrixSolver;
import numeric.MathUtil;
import numeric.Averaging;
import text.StringFormat;
import com.bratania.base.UnitUtils;
import java.util.function.Function;

/**
 * Encapsulates the methods used to draw CAD entity shapes to a canvas.
 */
public final class ShapeRenderer {

	/**
	 * Shared, caller-owned drawing context. The renderer reads the canvas, paint, projection tool,
	 * anchor, edited entity id and label settings from it on every call, so changes the caller
	 * makes show up on the next draw.
	 */
	private final DrawState state;

	/**
	 * Only stores the reference and checks nothing; drawAll returns early when the owner, tool,
	 * paint or canvas is null.
	 */
	public ShapeRenderer(DrawState s) {
		state = s;
	}

	/** Draws a circle entity, either from center and radius point or through three points. */
	private void drawDistance(CircleTool tool) {
		// The circle counts as being edited when an anchor is set and its id is the edited id. It
		// then needs one stored vertex, because the anchor supplies the missing point. Otherwise
		// it needs all getSegmentCount vertices.
		EntityCursor cursor;
		float[] point;
		boolean editing;
		int count, numberOfVertices, color;
		short index;

		editing = false;
		cursor = new EntityCursor(tool, true);
		if ((state.anchor != null) && (state.entityId == tool.entityId)) editing = true;
		count = cursor.getCount();
		numberOfVertices = tool.getSegmentCount();

		// && binds tighter than ||, so this reads (not editing and count < numberOfVertices) or
		// (editing and count < 1).
		if ((editing==false) && (count < numberOfVertices) ||
			(editing==true) && (count < 1))  return;
		// A colorId of 0 or 256 takes the color of the entity's layer through the document's root
		// lookup. Without a document, index 1 is used.
		if ((tool.colorId == 0) || (tool.colorId == 256)) {
			if (tool.document == null) index = 1;
			else index = (short)tool.document.rootLookup.lookup(tool.layerId).color;
		} else index = (short)tool.colorId;

		// A palette result of -1 falls back to black, so the shape is still drawn.
		color = ColorPalette.indexToArgb(index);
		if(color == -1) color = Color.BLACK;
		state.paint.setColor(color);
		state.paint.setStyle(Paint.Style.STROKE);
		if (editing==true) state.paint.setStrokeWidth(3);
		else state.paint.setStrokeWidth(2);

		// coords holds projected screen pairs: [0,1] first point, [2,3] second point, [4,5] third
		// point.
		point = new float[2];
		float[] coords = new float[8];
		CadVertex v1 = cursor.next();
		state.tool.projectFloat(v1.position.xCoord, v1.position.yCoord, point);
		coords[0] = point[0];
		coords[1] = point[1];
		// Kept in model coordinates, because drawLabel projects it itself (noProjection false). It
		// is set only for a finished, non-edited circle while labels are visible.
		Point2D circleMidCenter = null;

		// mode 0: center and radius point
		if (tool.getMode() == 0) {
			// With a single vertex, the anchor serves as the radius point.
			if (count == 1) {
				state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, point);
				coords[2] = point[0];
				coords[3] = point[1];
			} else {
                if ((editing == false) && (state.visible == true)) {
                    circleMidCenter = new Point2D(v1.position.xCoord, v1.position.yCoord);
                }
				CadVertex v2 = cursor.next();
				state.tool.projectFloat(v2.position.xCoord, v2.position.yCoord, point);
				coords[2] = point[0];
				coords[3] = point[1];
			}
			// The radius is measured in screen space between the projected points. For example,
			// center (100,100) and radius point (103,104) give dx 3, dy 4 and radius 5. When both
			// offsets are at most 1 pixel, a single point is drawn instead.
			float dx = Math.abs(coords[2] - coords[0]);
			float dy = Math.abs(coords[3] - coords[1]);
			if ((dx > 1f) || (dy > 1f)) {
				float radius = (float)Math.sqrt(dx*dx+dy*dy);
				state.canvas.drawCircle(coords[0], coords[1], radius, state.paint);
                if(circleMidCenter != null)
                    drawLabel(tool, circleMidCenter, false, true);
			} else {
				state.canvas.drawPoint(coords[0], coords[1], state.paint);
			}

		} else {
			// Both alternatives reduce to count == 1. Only the first picked point exists, so a
			// rubber-band line from it to the anchor is drawn.
			if (((editing == false) && (count == 1)) ||
				(count == 1)) {
				state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, point);
				coords[2] = point[0];
				coords[3] = point[1];
				state.canvas.drawLines(coords, 0, 4, state.paint);
			} else {
				// The third point is the third stored vertex, or the anchor while editing.
				CadVertex v2 = cursor.next();
				state.tool.projectFloat(v2.position.xCoord, v2.position.yCoord, point);
				coords[2] = point[0];
				coords[3] = point[1];
				if (editing == false) {
					CadVertex v3 = cursor.next();
					state.tool.projectFloat(v3.position.xCoord, v3.position.yCoord, point);
				} else state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, point);
				coords[4] = point[0];
				coords[5] = point[1];
				// ThreePointCircle works on the projected screen pairs in coords, so its center
				// and radius are already in pixels. That is why the label is drawn with
				// noProjection true. When it reports invalid, nothing is drawn.
				ThreePointCircle circle = new ThreePointCircle();
				circle.setFloats(coords);
				if (circle.valid == true) {
					if (circle.radius > 1d) {
						state.canvas.drawCircle((float)circle.center.xCoord, (float)circle.center.yCoord,
							(float)circle.radius, state.paint);
                        if (state.visible == true)
                            drawLabel(tool, circle.center, true, false);
					} else {
						// point
						state.canvas.drawPoint((float)circle.center.xCoord, (float)circle.center.yCoord, state.paint);
					}
				}
			}
			if (editing==true) state.paint.setStrokeWidth(2);
		}

		// Width goes back to 2 after the wider editing stroke, because the paint is shared with
		// the entities drawn next.
		if (editing==true) state.paint.setStrokeWidth(2);
	}

	/**
	 * Maps the bitmap onto its four projected CAD corners with a least-squares affine fit from the
	 * bitmap's pixel corners, then draws it with an alpha taken from the image quality. An affine
	 * matrix keeps parallel lines parallel, so a corner quad that is not a parallelogram is only
	 * approximated.
	 */
	private void drawImageWarped(ImageObject image) {
		Point2D[] corners;
		Matrix warp;
		Bitmap bitmap;
		Function<Object, Object> trans;

		bitmap = image.bitmap;
		// The transform is built or read while holding the image's monitor. Here it only decides
		// whether drawing goes ahead: null skips the image.
		synchronized (image) {
			if (image.transform == null) image.updateTransform();
			trans = image.transform;
		}
		if ((bitmap == null) || (trans == null)) return;

		corners = image.getCorners();
		// Exactly four corners are required. Their order is paired with the source order below:
		// top-left, top-right, bottom-right, bottom-left of the bitmap.
		if ((corners == null) || (corners.length != 4)) return;
		int colorIndex;
		if ((image.colorId == 0) || (image.colorId == 256)) {
			if (image.document == null) colorIndex = 1;
			else colorIndex = image.document.rootLookup.lookup(image.layerId).color;
		} else colorIndex = image.colorId;
		int androidColor = ColorPalette.indexToArgb((short)colorIndex);
		if (androidColor == -1) androidColor = Color.BLACK;
		state.paint.setColor(androidColor);
		state.paint.setStyle(Paint.Style.STROKE);

		double[] mapCoord = new double[2];
		double[] dstQuad = new double[8];
		// Corners are projected in double precision into dstQuad as x,y pairs.
		for (int i=0; i<4; i++) {
			state.tool.projectPoint(corners[i].xCoord, corners[i].yCoord, mapCoord);
			dstQuad[i*2 + 0] = mapCoord[0];
			dstQuad[i*2 + 1] = mapCoord[1];
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		try {
			// the source quad is the bitmap's corners, the destination quad the projected CAD corners
			double[] srcQuad = new double[8];
			// The source corners use the last pixel index. A 640x480 bitmap maps from (0,0),
			// (639,0), (639,479) and (0,479).
			srcQuad[0] = 0.0;           srcQuad[1] = 0.0;
			srcQuad[2] = width - 1;     srcQuad[3] = 0.0;
			srcQuad[4] = width - 1;     srcQuad[5] = height - 1;
			srcQuad[6] = 0.0;           srcQuad[7] = height - 1;

			// Build Least Squares System for Affine Transformation: [x', y'] = [a, b, c, d, e, f] * [x, y, 1]^T
			double[][] aData = new double[6][6];
			// Four point pairs give eight equations for six unknowns, solved through the normal
			// equations. The x' and y' unknowns do not interact, so the 6x6 matrix is
			// block-diagonal with two equal 3x3 blocks. For a parallelogram the fit is exact.
			double[] bData = new double[6];
			for (int i = 0; i < 4; i++) {
				double x = srcQuad[i*2 + 0];
				double y = srcQuad[i*2 + 1];
				double xp = dstQuad[i*2 + 0];
				double yp = dstQuad[i*2 + 1];

				// Row 1 (x)
				aData[0][0] += x*x; aData[0][1] += x*y; aData[0][2] += x; aData[0][3] += 0; aData[0][4] += 0; aData[0][5] += 0;
				aData[1][0] += x*y; aData[1][1] += y*y; aData[1][2] += y; aData[1][3] += 0; aData[1][4] += 0; aData[1][5] += 0;
				aData[2][0] += x;   aData[2][1] += y;   aData[2][2] += 1; aData[2][3] += 0; aData[2][4] += 0; aData[2][5] += 0;

				// Row 2 (y)
				aData[3][0] += 0; aData[3][1] += 0; aData[3][2] += 0; aData[3][3] += x*x; aData[3][4] += x*y; aData[3][5] += x;
				aData[4][0] += 0; aData[4][1] += 0; aData[4][2] += 0; aData[4][3] += x*y; aData[4][4] += y*y; aData[4][5] += y;
				aData[5][0] += 0; aData[5][1] += 0; aData[5][2] += 0; aData[5][3] += x;   aData[5][4] += y;   aData[5][5] += 1;

				bData[0] += x*xp; bData[1] += y*xp; bData[2] += xp;
				bData[3] += x*yp; bData[4] += y*yp; bData[5] += yp;
			}

			// Any exception while building or solving the system is caught below and leaves warp
			// null, so the image is not drawn.
			Matrix2 AMatrix = MatrixFactory.createMatrix(aData);
			org.apache.commons.math3.linear.ArrayRealVector b = MatrixFactory.createVector(bData);
			org.apache.commons.math3.linear.ArrayRealVector xVector = new MatrixSolver(AMatrix).getSolver().solve(b);

			// Build the Android Matrix
			float[] vals = new float[9];
			// Android matrix values are row-major: scaleX, skewX, transX, skewY, scaleY, transY,
			// then the fixed perspective row 0, 0, 1. This matches x' = a·x + b·y + c and y' = d·x
			// + e·y + f from the solution order.
			vals[0] = (float) xVector.getEntry(0);
			vals[1] = (float) xVector.getEntry(1);
			vals[2] = (float) xVector.getEntry(2);
			vals[3] = (float) xVector.getEntry(3);
			vals[4] = (float) xVector.getEntry(4);
			vals[5] = (float) xVector.getEntry(5);
			vals[6] = 0f;
			vals[7] = 0f;
			vals[8] = 1f;

			warp = new Matrix();
			warp.setValues(vals);
		} catch (Exception ex) {
			ex.printStackTrace();
			warp = null;
		}
		if (warp == null) return;

		// Setup Paint (Alpha + Anti-Aliasing)
		int oldAlpha = state.paint.getAlpha();
		boolean oldAA = state.paint.isAntiAlias();

		state.paint.setAlpha(image.getQuality() * 255 / 100);
		state.paint.setAntiAlias(true);

		// Draw it
		state.canvas.drawBitmap(bitmap, warp, state.paint);

		// Restore
		state.paint.setAntiAlias(oldAA);
		state.paint.setAlpha(oldAlpha);
	}

	/**
	 * Maps a line type to a dash pattern of on/off lengths in pixels. Type 1 is 10/5, type 2 is
	 * 2/2, type 3 is 2 on, 2 off, 5 on, 2 off, and type 4 is 5/5; any other value draws solid. A
	 * null polyline clears the effect, which drawPolyline uses once its drawing is done.
	 */
	private void setDashStyle(Polyline polyline) {
		DashPathEffect dashed = null;
		int lineType = 0;

		if (polyline != null) {
			lineType = polyline.lineTypeId;
			// -1: line type taken from the layer
			if (lineType == -1) {
				lineType = 0;
				Layer layer = polyline.getLayer();
				// Without a layer the type stays 0, so the line is drawn solid.
				if (layer != null) lineType = layer.lineWeight;
			}
		}

		switch (lineType) {
		case 1:
			dashed = new DashPathEffect(new float[]{10.0f, 5.0f}, 0f);
			break;
		case 2:
			dashed = new DashPathEffect(new float[]{2.0f, 2.0f}, 0f);
			break;
		case 3:
			dashed = new DashPathEffect(new float[]{2.0f, 2.0f, 5.0f, 2.0f}, 0f);
			break;
		case 4:
			dashed = new DashPathEffect(new float[]{5.0f, 5.0f}, 0f);
			break;
		default:
			break;
		}
		state.paint.setPathEffect(dashed);
	}

	/**
	 * Formats state.title with the entity name, its length in display units and state.subtitle,
	 * under the English locale. Entities whose length is NaN or zero get no label. noProjection
	 * means the point is already in screen pixels. flipYAsNeeded moves the text 1.2 text heights
	 * down, since screen y grows downward. The text align, scale and size are left set on the
	 * shared paint.
	 */
	private void drawLabel(Entity entity, Point2D point, boolean noProjection, boolean flipYAsNeeded) {
		String dimensionString;

		final double length = entity.getLength();
		if ((Double.isNaN(length)) || (length == 0d)) return;
		double ld = UnitUtils.toDisplayLength(length);
		dimensionString = StringFormat.formatWithLocale(Locale.ENGLISH, state.title, entity.getName(), ld, state.subtitle);
		float[] pointLabel = new float[2];
		if (noProjection) {
			pointLabel[0] = (float) point.xCoord;
			pointLabel[1] = (float) point.yCoord;
		} else state.tool.projectFloat(point.xCoord, point.yCoord, pointLabel);
		float padding = state.textSize;
		if(flipYAsNeeded) pointLabel[1] += (1.2f) * padding; // Add some clearance
		state.paint.setTextAlign(Paint.Align.CENTER);
		state.paint.setTextScaleX(0.8f);
		state.paint.setTextSize(padding);
		state.canvas.drawText(dimensionString, pointLabel[0], pointLabel[1], state.paint);
	}

	public void drawAll() {
		ListIterator<Entity> objectIterator;

		// Nothing is drawn unless the owner, tool, paint and canvas are all present.
		if (state.owner == null || state.tool == null || state.paint == null || state.canvas == null) return;
		CadEntitiesTable entityList = state.owner.entityList;
		if (entityList == null) return;
		try {
			// The table is locked for the whole pass. The early return on an empty table is inside
			// the try, so finally still unlocks it.
			entityList.lock("Paint");
			final int numberOfEntities = entityList.count();
			if (numberOfEntities == 0) return;
			objectIterator = entityList.entityIterator(true);
			try {
				// type 5 entities are images
				if (state.selected && state.highlighted) {
					while (objectIterator.hasNext()) {
						Entity entity = objectIterator.next();
						if (entity.getType() == 5) drawObject(entity);
					}
				} else if (!state.selected) {
					while (objectIterator.hasNext()) {
						Entity object = objectIterator.next();
						if (object.getType() != 5) drawObject(object);
					}
				} else {
					while (objectIterator.hasNext()) {
						Entity object = objectIterator.next();
						drawObject(object);
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		} finally {
			entityList.unlock("Paint");
		}
	}

	/**
	 * Draws an arc through three points: its start, a second point and its end as handed to
	 * ArcTracker. It needs three vertices, or one while editing. With one vertex only a line to
	 * the anchor is shown; while editing, the anchor is the third point.
	 */
	protected void drawArc(ArcShape arc) {
		int count, color, index;
		float[] coords, coordPoint;
		boolean editing;
		EntityCursor cursor;

		editing = false;
		cursor = new EntityCursor(arc, true);
		if ((state.anchor != null) && (state.entityId == arc.entityId)) editing = true;
		count = cursor.getCount();
		if ((editing == false) && (count < 3) ||
			(editing == true) && (count < 1)) return;

		if ((arc.colorId == 0) || (arc.colorId == 256)) {
			if (arc.document == null) index = 1;
			else index = arc.document.rootLookup.lookup(arc.layerId).color;
		} else index = arc.colorId;

		color = ColorPalette.indexToArgb((short)index);
		if(color == -1) color = Color.BLACK;
		state.paint.setColor(color);
		state.paint.setStyle(Paint.Style.STROKE);
		// Edited arcs are drawn 3 pixels wide, the others 2.
		if (editing==true) state.paint.setStrokeWidth(3);
		else state.paint.setStrokeWidth(2);

		if (count == 1) {
			coordPoint = new float[2];
			coords = new float[4];
			CadVertex v1 = cursor.next();
			state.tool.projectFloat(v1.position.xCoord, v1.position.yCoord, coordPoint);
			coords[0] = coordPoint[0];
			coords[1] = coordPoint[1];
			state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, coordPoint);
			coords[2] = coordPoint[0];
			coords[3] = coordPoint[1];
			state.canvas.drawLines(coords, 0, 4, state.paint);
		} else {
			coordPoint = new float[2];
			coords = new float[6];
			CadVertex v1 = cursor.next();
			state.tool.projectFloat(v1.position.xCoord, v1.position.yCoord, coordPoint);
			coords[0] = coordPoint[0];
			coords[1] = coordPoint[1];
			CadVertex v2 = cursor.next();
			state.tool.projectFloat(v2.position.xCoord, v2.position.yCoord, coordPoint);
			coords[2] = coordPoint[0];
			coords[3] = coordPoint[1];
			if (editing == false) {
				CadVertex v3 = cursor.next();
				state.tool.projectFloat(v3.position.xCoord, v3.position.yCoord, coordPoint);
			} else state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, coordPoint);
			coords[4] = coordPoint[0];
			coords[5] = coordPoint[1];

			// ArcTracker works on screen pairs, so its center and radius give the pixel bounding
			// square directly. Angles are converted from radians to degrees, so a start angle of
			// π/2 becomes 90. A clockwise arc gets a negated sweep, so Canvas draws it the other
			// way round.
			ArcTracker tracker = new ArcTracker();
			tracker.setFloats(coords);
			if (tracker.valid == true) {
				float left = (float)(tracker.center.xCoord - tracker.radius);
				float top = (float)(tracker.center.yCoord - tracker.radius);
				float right = (float)(tracker.center.xCoord + tracker.radius);
				float bottom = (float)(tracker.center.yCoord + tracker.radius);
				float a1 = (float)(tracker.startAngle * 180d / Math.PI);
				float sw = (float)(tracker.getSweep() * 180d / Math.PI);
				if (tracker.clockwise) sw = -sw;
				// The four-float drawArc overload exists only from API level 21. Older levels take
				// a RectF.
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					state.canvas.drawArc(left, top, right, bottom, a1, sw, false, state.paint);
				} else {
					RectF arcRect = new RectF(left, top, right, bottom);
					state.canvas.drawArc(arcRect, a1, sw, false, state.paint);
				}
			}
			if (editing==true) state.paint.setStrokeWidth(2);
		}
	}

	/**
	 * Skips entities on hidden layers. For every non-image type, vertex markers are drawn first
	 * when state.enabled is set, so the shape is drawn over them. Point entities (type 1) get only
	 * those markers. Exceptions are caught per entity, so one failure does not stop the others.
	 */
	protected void drawObject(Entity entity) {
		try {
			if (!entity.isLayerVisible()) return;
			final int type = entity.getType();
			if (type != 5) {
				if (state.enabled == true) drawPoints(entity);
			}
			switch (type) {
			case 1:
				PointEntity point = (PointEntity)entity;
				break;
			case 2:
				Polyline polyline = (Polyline)entity;
				drawPolyline(polyline);
				break;
			case 3:
				CircleTool circleTool = (CircleTool)entity;
				drawDistance(circleTool);
				break;
			case 4:
				ArcShape arc = (ArcShape)entity;
				drawArc(arc);
				break;
			case 5:
				ImageObject image = (ImageObject)entity;
				drawImageWarped(image);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Marks each vertex with a circle of radius 9 pixels on the edited entity and 7 otherwise. It
	 * uses the same color resolution as the shape routines.
	 */
	protected void drawPoints(Entity entity) {
		boolean editing;
		int count, color, index, radius;
		float[] point;
		EntityCursor cursor;

		cursor = new EntityCursor(entity, true);
		count = cursor.getCount();
		if (count < 1) return;
		editing = false;
		if ((state.anchor != null) && (state.entityId == entity.entityId)) editing = true;
		if ((entity.colorId == 0) || (entity.colorId == 256)) {
			if (entity.document == null) index = 1;
			else index = entity.document.rootLookup.lookup(entity.layerId).color;
		} else index = entity.colorId;

		color = ColorPalette.indexToArgb((short)index);
		if (color == -1) color = Color.BLACK;
		state.paint.setColor(color);
		state.paint.setStyle(Paint.Style.STROKE);
		if (editing == true) state.paint.setStrokeWidth(3);
		else state.paint.setStrokeWidth(2);

		if (editing == true) radius = 9;
		else radius = 7;
		point = new float[2];
		while (cursor.hasNext()) {
			CadVertex vertex = cursor.next();
			state.tool.projectFloat(vertex.position.xCoord, vertex.position.yCoord, point);
			state.canvas.drawCircle(point[0], point[1], radius, state.paint);
		}
		if (editing==true) state.paint.setStrokeWidth(2);
	}

	/**
	 * Draws a polyline by its mode: 2 is a square from a diagonal, 3 a rectangle from a side and a
	 * third point, 4 a rectangle centered on the first point, and any other mode a vertex path. It
	 * needs two vertices, or one while editing.
	 */
	protected void drawPolyline(Polyline polyline) {
		boolean closed, editing;
		int numberOfSegments, count, numberOfVertices, color, index;
		float[] coords;
		EntityCursor cursor;

		editing = false;
		cursor = new EntityCursor(polyline, true);
		if ((state.anchor != null) && (state.entityId == polyline.entityId)) editing = true;
		count = cursor.getCount();
		if ((editing == false) && (count < 2) ||
			(editing == true) && (count < 1)) return;
		if ((polyline.colorId == 0) || (polyline.colorId == 256)) {
			if (polyline.document == null) index = 1;
			else index = polyline.document.rootLookup.lookup(polyline.layerId).color;
		} else index = polyline.colorId;
		color = ColorPalette.indexToArgb((short)index);
		if(color == -1) color = Color.BLACK;
		state.paint.setColor(color);
		state.paint.setStyle(Paint.Style.STROKE);
		if (editing==true) state.paint.setStrokeWidth(3);
		else state.paint.setStrokeWidth(2);

		// The dash pattern applies to every mode, including squares and rectangles, and is cleared
		// at the end.
		setDashStyle(polyline);
		float[] point = new float[2];
		switch (polyline.getMode()) {
		case 2: {
			// square whose diagonal runs from p1 to p2
			numberOfVertices = (editing ? 6 : 4) * 4;
			coords = new float[numberOfVertices + 4];
			final Point2D p1 = cursor.next().position;
			double x1 = p1.xCoord;
			double y1 = p1.yCoord;
			double x2, y2;
			if (editing == false) {
				final Point2D p2 = cursor.next().position;
				x2 = p2.xCoord;
				y2 = p2.yCoord;
			} else {
				x2 = state.anchor.xCoord;
				y2 = state.anchor.yCoord;
			}
			// These are the other two corners of the square with diagonal p1-p2. For p1 (0,0) and
			// p2 (2,0), the corners are (cx1,cy1) = (1,-1) and (cx2,cy2) = (1,1).
			double sumX = x1 + x2;
			double cx1 = (sumX + y2 - y1) * 0.5;
			double sumY = y2 + y1;
			double cy1 = (sumY + x1 - x2) * 0.5;
			double cx2 = (sumX + y1 - y2) * 0.5;
			double cy2 = (sumY + x2 - x1) * 0.5;
			// The segments are p1→c2, p1→c1, c2→p2 and p2→c1. While editing, p1→p2 and c2→c1 are
			// added, showing both diagonals.
			state.tool.projectFloat(x1, y1, point);
			coords[0] = point[0]; coords[1] = point[1];
			coords[4] = point[0]; coords[5] = point[1];
			if (editing == true) {
				coords[16] = point[0]; coords[17] = point[1];
			}
			state.tool.projectFloat(cx2, cy2, point);
			coords[2] = point[0]; coords[3] = point[1];
			coords[8] = point[0]; coords[9] = point[1];
			if (editing == true) {
				coords[20] = point[0]; coords[21] = point[1];
			}
			state.tool.projectFloat(x2, y2, point);
			coords[10] = point[0]; coords[11] = point[1];
			coords[12] = point[0]; coords[13] = point[1];
			if (editing == true) {
				coords[18] = point[0]; coords[19] = point[1];
			}
			state.tool.projectFloat(cx1, cy1, point);
			coords[6] = point[0]; coords[7] = point[1];
			coords[14] = point[0]; coords[15] = point[1];
			if (editing == true) {
				coords[22] = point[0]; coords[23] = point[1];
			}
			Point2D center = null;
			// The square's label sits at the diagonal's midpoint and is not tied to state.visible
			// here.
			if (editing == false) center = new Point2D(sumX * 0.5, sumY * 0.5);
			state.canvas.drawLines(coords, 0, numberOfVertices, state.paint);
			if (center != null) drawLabel(polyline, center, false, false);
			break;
		}
		case 3: {
			numberOfSegments = 4;
			if (count < 2) numberOfSegments = 1;
			numberOfVertices = numberOfSegments * 4;
			coords = new float[numberOfVertices + 4];
			Point2D c1;
			boolean doDraw;
			// Only one vertex exists, which the early return allows only while editing, so a line
			// to the anchor is drawn. With exactly two vertices and no editing, nothing is drawn.
			if (count < 2) {
				CadVertex v1 = cursor.next();
				state.tool.projectFloat(v1.position.xCoord, v1.position.yCoord, point);
				coords[0] = point[0];
				coords[1] = point[1];
				state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, point);
				coords[2] = point[0];
				coords[3] = point[1];
				doDraw = true;
				c1 = null;
			} else if ((count == 3) || (editing == true)) {
				// rectangle: side p1-p2, opposite side through p3
				final CadVertex s1 = cursor.next(); // p1
				double x1 = s1.position.xCoord;
				double y1 = s1.position.yCoord;
				final CadVertex s2 = cursor.next(); // p2
				double x2 = s2.position.xCoord;
				double y2 = s2.position.yCoord;
				double x3, y3;
				if (editing == false) {
					final CadVertex s3 = cursor.next(); // p3
					x3 = s3.position.xCoord;
					y3 = s3.position.yCoord;
				} else {
					x3 = state.anchor.xCoord; // p3 = anchor
					y3 = state.anchor.yCoord;
				}
				// Unit normal (a, b) of the line through p1 and p2: Ax + By + C = 0
				boolean valid;
				double a = y1 - y2;
				double b = x2 - x1;
				double c;
				double length = MathUtil.norm(b, b, a * a);
				// When the computed length is zero, p1 and p2 give no direction and nothing is
				// drawn.
				if (length != 0d)  {
					a /= length;
					b /= length;
					c = -(y1 * b + x1 * a);
					valid = true;
				} else {
					valid = false;
					c = 0d;
					a = 0d;
					b = 0d;
				}
				if (valid) {
					// Parallel line through p3; p1 and p2 are projected onto it
					if ((a != 0d) || (b != 0d)) c = -(y3 * b + x3 * a);
					double ab = a * b;
					// For unit (a, b) and line a·x + b·y + c = 0, the expression b²x − ab·y − a·c,
					// a²y − ab·x − b·c is the foot of the perpendicular from (x, y). For example,
					// with (a, b) = (0, 1) and c = −3 (p3 at height 3), p1 (0,0) maps to (0,3).
					double mx1 = b * b * x1 - ab * y1 - a * c;
					double my1 = a * a * y1 - ab * x1 - b * c;
					double mx2 = b * b * x2 - ab * y2 - a * c;
					double my2 = a * a * y2 - ab * x2 - b * c;

					// The outline is p1→p2→m2→m1→p1. The label goes at the midpoint of p1 and m2,
					// the rectangle's center.
					state.tool.projectFloat(x1, y1, point);
					coords[0] = point[0]; coords[1] = point[1];
					coords[14] = point[0]; coords[15] = point[1];
					state.tool.projectFloat(x2, y2, point);
					coords[2] = point[0]; coords[3] = point[1];
					coords[4] = point[0]; coords[5] = point[1];
					state.tool.projectFloat(mx2, my2, point);
					coords[6] = point[0]; coords[7] = point[1];
					coords[8] = point[0]; coords[9] = point[1];
					state.tool.projectFloat(mx1, my1, point);
					coords[10] = point[0]; coords[11] = point[1];
					coords[12] = point[0]; coords[13] = point[1];

					if ((editing == false) && (state.visible == true)) c1 = new Point2D((x1 + mx2) * 0.5, (y1 + my2) * 0.5);
					else c1 = null;
					doDraw = true;
				} else {
					doDraw = false;
					c1 = null;
				}
			} else {
				doDraw = false;
				c1 = null;
			}
			if (doDraw == true) {
				state.canvas.drawLines(coords, 0, numberOfVertices, state.paint);
				if(c1 != null) drawLabel(polyline, c1, false, false);
			}
			break;
		}
		case 4: {
			numberOfSegments = 4;
			if (count < 2) numberOfSegments = 1;
			numberOfVertices = numberOfSegments * 4;
			coords = new float[numberOfVertices + 4];
			Point2D c1;
			boolean doDraw;
			if (count >= 2) {
				if ((count >= 3) || (editing == true)) {
					final CadVertex s1 = cursor.next(); // p1
					double x1 = s1.position.xCoord;
					double y1 = s1.position.yCoord;
					final CadVertex s2 = cursor.next(); // p2
					double x2 = s2.position.xCoord;
					double y2 = s2.position.yCoord;
					double x3, y3;
					if (editing == false) {
						final CadVertex s3 = cursor.next(); // p3
						x3 = s3.position.xCoord;
						y3 = s3.position.yCoord;
					} else {
						x3 = state.anchor.xCoord; // p3 = anchor
						y3 = state.anchor.yCoord;
					}
					// Unit normal of the line through p1 and p2
					boolean valid;
					double a = y1 - y2;
					double b = x2 - x1;
					double length = MathUtil.norm(b, b, a * a);
					if (length != 0d)  {
						a /= length;
						b /= length;
						valid = true;
					} else {
						valid = false;
						b = 0d;
						a = 0d;
					}
					if (valid) {
						// (nb, a) points along p1→p2, so c gives the line through p1 perpendicular
						// to p1-p2, and (mx3, my3) is p3's foot on that line. For example, p1
						// (0,0), p2 (4,0), p3 (1,3) with unit (a, b) = (0, 1) gives (0,3).
						double nb = -b;
						double c = -(a * y1 + nb * x1);
						double ab = nb * a;
						// p3 projected onto the line through p1 and p2
						double mx3 = a * a * x3 - ab * y3 - nb * c;
						double my3 = nb * nb * y3 - ab * x3 - a * c;
						// p2 and the projected p3 turned by 180 degrees about p1
						double roundx = GeoMath.rotateX(x2, y2, x1, y1, Math.cos(Math.PI), Math.sin(Math.PI));
						double roundy = GeoMath.rotateY(x2, y2, x1, y1, Math.cos(Math.PI), Math.sin(Math.PI));
						double umx1 = GeoMath.rotateX(mx3, my3, x1, y1, Math.cos(Math.PI), Math.sin(Math.PI));
						double umy1 = GeoMath.rotateY(mx3, my3, x1, y1, Math.cos(Math.PI), Math.sin(Math.PI));
						double c2;
						// c2 gives the perpendicular line through p2, and the new c the one
						// through p2 turned about p1. In the example these are x = 4 and x = −4.
						if ((nb == 0d) && (a == 0d)) c2 = c;
						else c2 = -(y2 * a + x2 * nb);
						if ((nb != 0d) || (a != 0d)) c = -(roundy * a + roundx * nb);

						// The four corners are the feet of the offset points on those two lines:
						// (4,3), (4,−3), (−4,−3) and (−4,3) in the example. The result is a
						// rectangle centered on p1 whose half-length is |p1p2| and whose
						// half-width is p3's distance from the p1-p2 line. This is why the label
						// is placed at p1.
						state.tool.projectFloat(a * a * mx3 - ab * my3 - nb * c2, nb * nb * my3 - ab * mx3 - a * c2, point);
						coords[0] = point[0]; coords[1] = point[1];
						coords[14] = point[0]; coords[15] = point[1];
						state.tool.projectFloat(a * a * umx1 - ab * umy1 - nb * c2, nb * nb * umy1 - ab * umx1 - c2 * a, point);
						coords[2] = point[0]; coords[3] = point[1];
						coords[4] = point[0]; coords[5] = point[1];
						state.tool.projectFloat(a * a * umx1 - ab * umy1 - nb * c, nb * nb * umy1 - ab * umx1 - a * c, point);
						coords[6] = point[0]; coords[7] = point[1];
						coords[8] = point[0]; coords[9] = point[1];
						state.tool.projectFloat(a * a * mx3 - ab * my3 - nb * c, nb * nb * my3 - ab * mx3 - a * c, point);
						coords[10] = point[0]; coords[11] = point[1];
						coords[12] = point[0]; coords[13] = point[1];

						if ((editing == false) && (state.visible == true)) c1 = new Point2D(x1, y1);
						else c1 = null;
						doDraw = true;
					} else {
						doDraw = false;
						c1 = null;
					}
				} else {
					doDraw = false;
					c1 = null;
				}
			} else {
				CadVertex v1 = cursor.next();
				state.tool.projectFloat(v1.position.xCoord, v1.position.yCoord, point);
				coords[0] = point[0];
				coords[1] = point[1];
				state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, point);
				coords[2] = point[0];
				coords[3] = point[1];
				doDraw = true;
				c1 = null;
			}
			if (doDraw == true) {
				state.canvas.drawLines(coords, 0, numberOfVertices, state.paint);
				if(c1 != null) drawLabel(polyline, c1, false, true);
			}
			break;
		}
		default:
			if (polyline.hasVertices() == false) {
				// The closing segment is left out while editing, because the extra segment then
				// runs to the anchor instead.
				closed = false;
				if ((editing == false) && (polyline.closed == true)) closed = true;
				numberOfSegments = count - 1;
				if ((closed == true) || (editing == true)) numberOfSegments++;
                Point2D midCenter = null;
				if ((state.visible == true) && (editing == false) && (closed == true) && (count > 2)) {
					midCenter = new Point2D();
				}
                // Each vertex i writes segment i's start at [4i, 4i+1] and segment i−1's end at
                // [4i−2, 4i−1]. Vertex 0 also fills the last end slot, which closes the loop. For
                // three open vertices, 8 floats are drawn, and the last vertex's start falls into
                // the 4 spare floats.
                numberOfVertices = numberOfSegments * 4;
                // room for the last point of an open polyline
                coords = new float[numberOfVertices + 4];
                index = 0;
                while (cursor.hasNext()) {
                    CadVertex vertex = cursor.next();
                    if (midCenter != null) {
                        midCenter.xCoord += vertex.position.xCoord;
                        midCenter.yCoord += vertex.position.yCoord;
                    }
                    state.tool.projectFloat(vertex.position.xCoord, vertex.position.yCoord, point);
                    coords[index * 4 + 0] = point[0];
                    coords[index * 4 + 1] = point[1];
                    if (index == 0) {
                        coords[numberOfVertices - 2] = point[0];
                        coords[numberOfVertices - 1] = point[1];
                    } else {
                        coords[(index * 4) - 2] = point[0];
                        coords[(index * 4) - 1] = point[1];
                    }
                    index++;
                }
                // While editing, the last end slot is overwritten with the anchor, so the final
                // segment runs from the last vertex to the anchor.
                if (editing == true) {
                    state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, point);
                    coords[numberOfVertices - 2] = point[0];
                    coords[numberOfVertices - 1] = point[1];
                }
                state.canvas.drawLines(coords, 0, numberOfVertices, state.paint);
                // The label is drawn only for a visible, closed, non-edited polyline with more
                // than two vertices. Its position comes from the summed coordinates and the vertex
                // count via Averaging.average.
                if (midCenter != null) {
                    double divisor = count;
                    midCenter.xCoord = Averaging.average(divisor, divisor, midCenter.xCoord, divisor);
                    midCenter.yCoord = Averaging.average(divisor, divisor, midCenter.yCoord, divisor);
                    drawLabel(polyline, midCenter, false, false);
                }
			} else {
				float[] xy = null;
				Point2D midCenter = null;
				closed = polyline.closed;
				// A polyline with vertex runs is drawn run by run. Each run is read by seeking the
				// cursor to its start. Unlike the simple path, closing applies to every run even
				// while editing. Only the last run gets the extra segment to the anchor.
				ArrayList<Polyline.VertexRun> runs = (ArrayList<Polyline.VertexRun>)polyline.getRuns();
				int numberOfRuns = runs.size();
				for (int i=0; i<numberOfRuns; i++) {
					Polyline.VertexRun run = runs.get(i);
					numberOfSegments = run.count - 1;
					if ((closed == true) || ((i == (numberOfRuns - 1)) && (editing == true))) numberOfSegments++;
					midCenter = null;
					if ((state.visible == true) && (editing == false) && (closed == true) && (run.count > 2)) {
						midCenter = new Point2D();
					}
					numberOfVertices = numberOfSegments * 4;
					// The buffer is reused between runs whose float count is the same.
					if ((xy == null) || (xy.length != numberOfVertices + 4)) xy = new float[numberOfVertices + 4];
					for (int j=0; j<run.count; j++) {
						final CadVertex vertex;
						if (j == 0) vertex = cursor.seek(run.start);
						else vertex = cursor.next();
						if (midCenter != null) {
							midCenter.xCoord += vertex.position.xCoord;
							midCenter.yCoord += vertex.position.yCoord;
						}
						state.tool.projectFloat(vertex.position.xCoord, vertex.position.yCoord, point);
						xy[j * 4 + 0] = point[0];
						xy[j * 4 + 1] = point[1];
						if (j == 0) {
							xy[numberOfVertices - 2] = point[0];
							xy[numberOfVertices - 1] = point[1];
						} else {
							xy[(j * 4) - 2] = point[0];
							xy[(j * 4) - 1] = point[1];
						}
					}
					if ((i == (numberOfRuns - 1)) && (editing == true)) {
						state.tool.projectFloat(state.anchor.xCoord, state.anchor.yCoord, point);
						xy[numberOfVertices - 2] = point[0];
						xy[numberOfVertices - 1] = point[1];
					}
					state.canvas.drawLines(xy, 0, numberOfVertices, state.paint);
					if (midCenter != null) {
						double divisor = run.count;
						midCenter.xCoord = Averaging.average(divisor, divisor, midCenter.xCoord, divisor);
						midCenter.yCoord = Averaging.average(divisor, divisor, midCenter.yCoord, divisor);
						drawLabel(polyline, midCenter, false, false);
					}
				}
			}
			break;
		}


		// The width and the dash effect are reset so the next entity starts with a solid 2-pixel
		// stroke.
		if (editing==true) state.paint.setStrokeWidth(2);
		setDashStyle(null);
	}
}
