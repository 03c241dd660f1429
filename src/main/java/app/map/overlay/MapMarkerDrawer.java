package app.map.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;

import app.activity.AppHelper;
import app.files.Point2D;
import app.files.Point3D;
import numeric.MathUtil;
import app.store.DataStore;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.v5.R;

/**
 * Draws the position and target markers and the plain or dashed lines over the map. One shared
 * Paint holds state between calls, so each method sets the colour, style and width it needs.
 */
public class MapMarkerDrawer {

	// bitmaps de los marcadores de posicion y apuntado
	private Bitmap positionMarkerBitmap = null;
	/**
	 * Scaled copies are cached and rebuilt only when the scale changes.
	 */
	private Bitmap positionMarkerScaled = null;
	private Bitmap targetMarkerBitmap = null;
	private Bitmap targetMarkerScaled = null;
	// ultimo tamanio pintado
	private static float lastMarkerScale = 1.0f;
	/**
	 * These are static, so all instances share the last scale used for the cached bitmaps.
	 */
	private static float lastTargetScale = 1.0f;
	// patron de linea discontinua
	private static final DashPathEffect dashEffectZero = new DashPathEffect(new float[] { 10.0f, 10.0f }, 0.0f);
	/**
	 * Same 10/10 pattern as dashEffectZero, shifted by one dash. The second pass fills the gaps
	 * left by the first.
	 */
	private static final DashPathEffect dashEffectOffset = new DashPathEffect(new float[] { 10.0f, 10.0f }, 10.0f);

	// brocha para pintar los puntos y lineas
	private Paint paint;

	/**
	 * Constructor
	 */
	public MapMarkerDrawer() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Dibuja un marcador de posicion
	 * 
	 * @param proj Objeto de proyeccion de coordenadas
	 * @param canvas Canvas de dibujo
	 * @param pt2D Posicion en coordenadas
	 * @param scaleFactor Factor de escala
	 */
	public void drawPositionMarker(ScreenProjection proj, Canvas canvas, Point2D pt2D, float scaleFactor) {
		final Context context = AppHelper.getAppContext();
		final int cw = canvas.getClipBounds().width();
		final int ch = canvas.getClipBounds().height();
		// The projection takes y before x.
		final Point pt = proj.toPixel(pt2D.yCoord, pt2D.xCoord);

		final Resources res = context.getResources();

		if (positionMarkerBitmap == null || positionMarkerBitmap.isRecycled()) {
			positionMarkerBitmap = BitmapFactory.decodeResource(res, R.drawable.tps_stnposmarker);
		}

		// The scaled width becomes 2.2 * scaleFactor pixels. With scaleFactor 20 and a 64 px
		// bitmap, ms = 0.6875 and the marker is 44 px wide.
		final float ms = 2.2f * scaleFactor /
			((float) positionMarkerBitmap.getWidth());

		// Rebuilding on every frame is avoided. A change of 0.01 or less keeps the cached bitmap.
		if (positionMarkerScaled == null || Math.abs(ms - lastMarkerScale) > 0.01) {
			// createScaledBitmap rejects a zero size, so each side is clamped to at least 1 px.
			final int vw = Math.max(1, (int) (positionMarkerBitmap.getWidth() * ms));
			final int vh = Math.max(1, (int) (positionMarkerBitmap.getHeight() * ms));

			positionMarkerScaled = Bitmap.createScaledBitmap(positionMarkerBitmap, vw, vh, true);

			lastMarkerScale = ms;
		}

		if (positionMarkerScaled != null && !positionMarkerScaled.isRecycled()) {
			final int bw = positionMarkerScaled.getWidth();
			final int bh = positionMarkerScaled.getHeight();

			paint.setColor(Color.rgb(240, 20, 20));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1.0f);

			// Drawing is skipped only when the marker lies wholly outside the canvas, with a
			// margin of one bitmap size.
			if (pt.x > -bw && pt.y > -bh && pt.x < cw + bw && pt.y < ch + bh) {
				// The bitmap sits up and to the left of the point, so its lower right part marks
				// the position.
				canvas.drawBitmap(positionMarkerScaled, pt.x - bw * 1.05f, pt.y - bh * 0.9f, paint);
			}
		} else {
			// Fallback circle of radius 2 * scaleFactor, used when no scaled bitmap is available.
			final int markSize = (int) (scaleFactor * 2.0f);

			paint.setColor(Color.rgb(240, 20, 20));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.0f);

			if (pt.x > -markSize && pt.y > -markSize && pt.x < cw + markSize && pt.y < ch + markSize) {
				// The drawOval overload with float bounds needs API 21.
				if (Build.VERSION.SDK_INT >= 21) {
					canvas.drawOval(pt.x - markSize, pt.y - markSize, pt.x + markSize, pt.y + markSize, paint);
				} else {
					canvas.drawCircle(pt.x, pt.y, markSize, paint);
				}
			}
		}
	}

	/**
	 * Dibuja el marcador del punto de apuntado
	 * 
	 * @param proj Objeto de proyeccion de coordenadas
	 * @param canvas Canvas de dibujo
	 * @param pt2D Posicion apuntada en coordenadas
	 * @param scaleFactor Factor de escala
	 */
	public void drawTargetMarker(ScreenProjection proj, Canvas canvas, Point2D pt2D, float scaleFactor) {
		final Context context = AppHelper.getAppContext();
		final int cw = canvas.getClipBounds().width();
		final int ch = canvas.getClipBounds().height();
		final Point pt = proj.toPixel(pt2D.yCoord, pt2D.xCoord);

		final Resources res = context.getResources();
		
		if (targetMarkerBitmap == null || targetMarkerBitmap.isRecycled()) {
			targetMarkerBitmap = BitmapFactory.decodeResource(res, R.drawable.tps_tgtposmarker);
		}

		// The target marker is 4 * scaleFactor pixels wide, almost twice the position marker.
		final float ms = 4.0f * scaleFactor / 
			((float) targetMarkerBitmap.getWidth());
		
		if (targetMarkerScaled == null || Math.abs(ms - lastTargetScale) > 0.01) {
			final int vw = Math.max(1, (int) (targetMarkerBitmap.getWidth() * ms));
			final int vh = Math.max(1, (int) (targetMarkerBitmap.getHeight() * ms));

			targetMarkerScaled = Bitmap.createScaledBitmap(targetMarkerBitmap, vw, vh, true);

			lastTargetScale = ms;
		}
		
		if (targetMarkerScaled != null && !targetMarkerScaled.isRecycled()) {
			final int bw = targetMarkerScaled.getWidth();
			final int bh = targetMarkerScaled.getHeight();
			
			paint.setColor(Color.rgb(240, 20, 20));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1.0f);

			if (pt.x > -bw && pt.y > -bh && pt.x < cw + bw && pt.y < ch + bh) {
				// The bitmap is centred horizontally with its bottom edge near the point.
				canvas.drawBitmap(targetMarkerScaled, pt.x - bw * 0.5f, pt.y - bh * 0.96f, paint);
			}
		} else {
			final int markSize = (int) (scaleFactor * 2.0f);

			paint.setColor(Color.rgb(128, 64, 64));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.0f);

			if (pt.x > -markSize && pt.y > -markSize && pt.x < cw + markSize && pt.y < ch + markSize) {
				if (Build.VERSION.SDK_INT >= 21) {
					canvas.drawOval(pt.x - markSize, pt.y - markSize, pt.x + markSize, pt.y + markSize, paint);
				} else {
					canvas.drawCircle(pt.x, pt.y, markSize, paint);
				}
			}
		}
	}

	/**
	 * Dibuja la linea de azimuth del equipo
	 * 
	 * @param proj Objeto de proyeccion de coordenadas
	 * @param canvas Canvas de dibujo
	 * @param dashedLine Flag de linea discontinua
	 * @param pos Coordenada del punto de inicio
	 * @param dataStore Objeto de almacenamiento de datos
	 */
	public void drawAzimuthLine(ScreenProjection proj, Canvas canvas, boolean dashedLine, Point3D pos, DataStore dataStore) {
		try {
			// lee el azimuth actual del equipo
			double azm = dataStore.getHeading();
			
			// No heading means no line is drawn.
			if (Double.isNaN(azm)) {
				return;
			}

			final double corr = dataStore.getDouble("dbl.stn.azmcorr", 0.0);
			
			// A NaN correction is ignored rather than turning the whole angle into NaN.
			if (!Double.isNaN(corr)) {
				azm += corr;
			}

			// Turns a heading, clockwise from +y, into an angle counter-clockwise from +x. Heading
			// 0 gives π/2, and the line runs along +y. Values are taken as radians.
			final double rad = (Math.PI / 2.0) - azm;

			// obtiene el rango del canvas
			final BoundingBox bbox = proj.buildRectShape(canvas.getClipBounds(), null);
			final double spn = bbox.getXSpan();
			final double spm = bbox.getYSpan();
			// The line length comes from the visible spans, so it follows the zoom level.
			final double rng = MathUtil.combineSquares(spm, spm, spn * spn);

			// calcula las coordenadas de los puntos de inicio y fin
			final double xs = pos.xCoord;
			final double ys = pos.yCoord;
			final double xe = xs + Math.cos(rad) * rng;
			final double ye = ys + Math.sin(rad) * rng;

			final Point psrc = proj.toPixel(pos.yCoord, pos.xCoord);
			final Point pdst = proj.toPixel(ye, xe);

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(2.0f);
			
			if (!dashedLine) {
				paint.setPathEffect(null);
				
				canvas.drawLine(psrc.x, psrc.y, pdst.x, pdst.y, paint);
			} else {
				// Blue dashes come first, then yellow dashes offset by one dash length. Together
				// they give an alternating blue and yellow line.
				paint.setPathEffect(dashEffectZero);
				
				Path path = new Path();
				
				path.moveTo(psrc.x, psrc.y);
				path.lineTo(pdst.x, pdst.y);

				canvas.drawPath(path, paint);
				
				paint.setPathEffect(dashEffectOffset);
				paint.setColor(Color.YELLOW);
				
				canvas.drawPath(path, paint);

				// Clears the effect so later draws with the shared paint come out solid.
				paint.setPathEffect(null);
			}
		} catch (Exception ex) {
			// Any failure is logged and the rest of the frame is still drawn.
			ex.printStackTrace();
		}
	}

	/**
	 * Dibuja una linea
	 * 
	 * @param proj Objeto de proyeccion de coordenadas
	 * @param canvas Canvas de dibujo
	 * @param dashedLine Flag de linea discontinua
	 * @param pt1 Primer punto de la linea
	 * @param pt2 Segundo punto de la linea
	 */
	public void drawLine(ScreenProjection proj, Canvas canvas, boolean dashedLine, Point2D pt1, Point2D pt2) {
		// A null canvas is a silent no-op.
		if (canvas == null) {
			return;
		}

		try {
			final Point psrc = proj.toPixel(pt1.yCoord, pt1.xCoord);
			final Point pdst = proj.toPixel(pt2.yCoord, pt2.xCoord);

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(2.0f);
			
			if (!dashedLine) {
				paint.setPathEffect(null);
				
				canvas.drawLine(psrc.x, psrc.y, pdst.x, pdst.y, paint);
			} else {
				paint.setPathEffect(dashEffectZero);
				
				Path path = new Path();
				
				path.moveTo(psrc.x, psrc.y);
				path.lineTo(pdst.x, pdst.y);
				
				canvas.drawPath(path, paint);
				
				paint.setPathEffect(dashEffectOffset);
				paint.setColor(Color.YELLOW);
				
				canvas.drawPath(path, paint);
				
				paint.setPathEffect(null);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
