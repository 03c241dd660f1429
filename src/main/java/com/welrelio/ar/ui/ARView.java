/*
 * Draws an overlay with three layers: a heading strip along the top, line segments between
 * projected targets, and bitmap markers for points. Callers fill the public points, lineGroups and
 * azimuth fields, and onDraw paints them in that order, so markers end up over lines and lines
 * over the compass. Each Point and ArTarget already carries its screen position, distance and
 * visibility. This view only filters items by maxDistance and sizes them by distance. markerSize
 * is state shared by the view and LineRenderer, and every drawn item overwrites it.
 */
package com.welrelio.ar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welrelio.ar.WelrelioLine.Lines;
import com.welrelio.ar.point.Point;
import com.bratania.cube.v5.R;

import java.util.List;

import unnamed.ArTarget;

public class ARView extends View {
	
	/**
	 * Filled by callers; null skips the point pass.
	 */
	public List<Point>     points;
	/**
	 * Groups of line segments; null skips the line pass.
	 */
	public List<Lines>     lineGroups;
	/**
	 * Heading in radians; CompassRenderer converts it to degrees.
	 */
	public double          azimuth;
	
	public PointPaints     pointPaints;
	public LineRenderer    lineRenderer;
	public CompassRenderer compassRenderer;

	/**
	 * Cut-off in the same units as Point.getDistance and the ArTarget distances; init sets 500.
	 */
	public double maxDistance;
	/**
	 * Side of the square a marker bitmap is fitted into, in pixels; each point and each line drawn
	 * overwrites it, so after onDraw it holds the last item's size.
	 */
	public float markerSize;
	/**
	 * When true, every point is drawn regardless of distance or on-screen visibility.
	 */
	public boolean showAllPoints = false;
	/** The device orientation that OrientationTracker publishes (north = pitch, height = azimuth, east = roll). */
	public com.bratania.survey.record.Point3f deviceOrientation;

	public ARView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ARView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Both constructors end here. The helpers are inner classes because their constructors and
	 * fields call dpToPx, which needs this view's Context.
	 */
	private void init() {
		pointPaints = new PointPaints();
		lineRenderer = new LineRenderer();
		compassRenderer = new CompassRenderer();
		maxDistance = 500;
		markerSize = dpToPx(6);
	}

	// It is used below to scale the density to device specific pixels
	public float dpToPx(float dp) {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Compass
		if(compassRenderer != null) compassRenderer.draw((float) azimuth,(float) this.getWidth(), canvas);

		// Lines
		if(lineGroups != null)
			for(int j = 0; j < lineGroups.size(); j++) {
				Lines lines = lineGroups.get(j);
				for(int i = 0; i < lines.getLines().size(); i++) {
					ArTarget target = lines.getLines().get(i);
					// A segment is kept if either end lies within maxDistance and the target is
					// visible. LineRenderer.draw takes the style from the target's own lineType
					// and color.
					if((target.startDistance < maxDistance || target.endDistance < maxDistance) && target.visible) {
						if(lineRenderer != null) lineRenderer.draw(target, canvas, target.id, lines.getArObject().getDrawobject().colorLine, lines.getArObject().getDrawobject().typeLine, target.endDistance, target.startDistance, target.bitmap, lines.getLines().size(), i);
					}
				}
			}

		// Points
		if(points != null) {
			for(Point point : points) {
				// showAllPoints overrides both the distance cut-off and the visibility test.
				if((point.getDistance() < maxDistance && point.isScreenVisible()) || showAllPoints) {
					if(pointPaints != null) {
						double distance = point.getDistance();
						Bitmap bitmap = point.getBitmap();

						float x = point.getxScreen();
						float y = point.getyScreen();

						// p splits a 48 dp base size into steps: under 100 gives 1, 100–149 gives
						// 2, 150–199 gives 3, 200 and over gives 4; e.g. distance 120 gives p = 2
						// and 24 dp.
						int p;
						if(distance<200) {
							int q = (int)(distance / 50);
							if(q == 0) q = 1;
							p = q;
						} else {
							p = 4;
						}

						// Points flagged isNetnav always get the largest size.
						if(point.isNetnav()) p = 1;

						// 48 / p is integer division, exact for p in 1..4 (48, 24, 16, 12 dp).
						float dpsize = 48 / p;
						float pxSize = dpToPx(dpsize);
						// The bitmap is fitted into a square of pxSize / 1.3, and centro is half
						// of that square.
						markerSize = pxSize / 1.3f;
						float centro = markerSize / 2;
						markerSize = pxSize / 1.3f;

						pointPaints.labelFillPaint.setStrokeWidth(2);
						pointPaints.labelFillPaint.setTextSize(pxSize);

						if(point.isSelected()) {
							pointPaints.strokePaint.setColor(0xAA99FF99);
						} else {
							pointPaints.strokePaint.setColor(0xAAFFFFFF);
						}

						if(bitmap != null){
							Matrix matrix = new Matrix();
							// ScaleToFit.CENTER keeps the bitmap's aspect ratio inside the
							// markerSize square; postTranslate then moves the square so its center
							// lands on the point's screen position.
							matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, markerSize, markerSize), Matrix.ScaleToFit.CENTER);
							matrix.postTranslate(x - centro, y - centro);
							canvas.drawBitmap(bitmap, matrix,null);
						}
					}
				}
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Every case is empty, so the result is whatever View's default handling returns.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e){
		int action = e.getAction();

		switch(action) {
		case (MotionEvent.ACTION_DOWN):
			break;
		case (MotionEvent.ACTION_MOVE):
			break;
		case (MotionEvent.ACTION_UP):
			break;
		case (MotionEvent.ACTION_CANCEL):
			break;
		case (MotionEvent.ACTION_OUTSIDE):
			break; 
		default: 
			break; 
		}
		return super.onTouchEvent(e);
	}

	public class CompassRenderer {

		/**
		 * Both sizes come from the outer view's dpToPx, so the density comes from its Context.
		 */
		public final int largeTextSize = (int)dpToPx(24);
		public final int smallTextSize = (int)dpToPx(18);

		public Paint textPaint;
		public Paint tickPaint;
		public Paint strokePaint;
		/**
		 * Pixels per 90 degrees; draw sets it before drawTicks reads it.
		 */
		public float radius;

		public CompassRenderer() {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextAlign(Align.CENTER);
			textPaint.setStrokeWidth(3);
			textPaint.setTextSize(largeTextSize);
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.setColor(0xFF00FFFF);

			tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tickPaint.setStyle(Paint.Style.FILL);
			tickPaint.setTextAlign(Align.CENTER);
			tickPaint.setStrokeWidth(5);
			tickPaint.setTextSize(largeTextSize);
			tickPaint.setTypeface(Typeface.SANS_SERIF);
			tickPaint.setColor(0xFF000000);

			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(4);
		}

		/**
		 * Draws one tick per degree offset i from -90 to 89 around xpos, at i * radius / 90
		 * pixels. Offsets past +45 take color1 and those below -45 take color2, the colours of the
		 * neighbouring directions. Every 15 degrees, except 0 where the letter sits, it draws a
		 * long tick and a heading label. Other degrees get a short tick only when abs(i) is at
		 * least aval, which leaves a gap around the letter.
		 */
		private void drawTicks(int color, int color1, int color2, Canvas canvas, float xpos, int aval) {

			// These must equal the colours draw passes in, because the label branch is chosen by
			// comparing color against them.
			int colorNord    = Color.parseColor("#A30000");
			int colorSud     = Color.parseColor("#0C63A5");
			int colorEst     = Color.parseColor("#E97034");
			int colorOvest   = Color.parseColor("#FFD800");

			for (int i = -90; i < 90; i++) {
				tickPaint.setColor(color);
				textPaint.setColor(color);

				if (i > 45) {
					tickPaint.setColor(color1);
					textPaint.setColor(color1);
				}
				if (i < -45) {
					tickPaint.setColor(color2);
					textPaint.setColor(color2);
				}

				// Labels show absolute headings: with north's colour, i = 30 prints 30° and i =
				// -30 prints 330°; with west's colour, i = 45 prints 315°.
				if (Math.abs(i) % 15 == 0 && i != 0) {
					canvas.drawLine(i * radius / 90.0f + xpos, 5, i * radius / 90.0f + xpos, 45, tickPaint);
					int d = Math.abs(i) / 15;
					if (i > 0) {
						if (color == colorNord) {
							// Labels use the small size, and the paint goes back to large so the
							// cardinal letter in draw keeps its size.
							textPaint.setTextSize(smallTextSize);
							canvas.drawText(Integer.toString(d * 15) + "°", i * radius / 90.0f + xpos, 90, textPaint);
							textPaint.setTextSize(largeTextSize);
						} else if (color == colorSud) {
							textPaint.setTextSize(smallTextSize);
							canvas.drawText(Integer.toString(180 + d * 15) + "°", i * radius / 90.0f + xpos, 90, textPaint);
							textPaint.setTextSize(largeTextSize);
						} else if (color == colorEst) {
							textPaint.setTextSize(smallTextSize);
							canvas.drawText(Integer.toString(90 + d * 15) + "°", i * radius / 90.0f + xpos, 90, textPaint);
							textPaint.setTextSize(largeTextSize);
						} else if (color == colorOvest) {
							textPaint.setTextSize(smallTextSize);
							canvas.drawText(Integer.toString((270 + d * 15) % 360) + "°", i * radius / 90.0f + xpos, 90, textPaint);
							textPaint.setTextSize(largeTextSize);
						}
					} else {
						if (color == colorNord) {
							textPaint.setTextSize(smallTextSize);
							canvas.drawText(Integer.toString(360 - d * 15) + "°", i * radius / 90.0f + xpos, 90, textPaint);
							textPaint.setTextSize(largeTextSize);
						} else if (color == colorSud) {
							textPaint.setTextSize(smallTextSize);
							canvas.drawText(Integer.toString(180 - d * 15) + "°", i * radius / 90.0f + xpos, 90, textPaint);
							textPaint.setTextSize(largeTextSize);
						} else if (color == colorEst) {
							textPaint.setTextSize(smallTextSize);
							canvas.drawText(Integer.toString(90 - d * 15) + "°", i * radius / 90.0f + xpos, 90, textPaint);
							textPaint.setTextSize(largeTextSize);
						} else if (color == colorOvest) {
							textPaint.setTextSize(smallTextSize);
							canvas.drawText(Integer.toString(270 - d * 15) + "°", i * radius / 90.0f + xpos, 90, textPaint);
							textPaint.setTextSize(largeTextSize);
						}
					}
				} else if (Math.abs(i) >= aval) {
					canvas.drawLine(i * radius / 90.0f + xpos, 5, i * radius / 90.0f + xpos, 25, tickPaint);
				}
			}
		}

		/**
		 * Converts the heading to degrees and picks its quadrant: beyond ±135 is south, -135..-45
		 * west, 45..135 east, the rest north. xpos centres that direction's letter when facing it
		 * squarely: value 0 gives (90 - 45) * radius / 90 = radius / 2, and value 30 moves it to
		 * radius / 6. Values of exactly -135, ±45 and 135 fall to the last branch.
		 */
		public void draw(float azimuth, float radius, Canvas canvas){
			this.radius = radius;
			float value = (float)Math.toDegrees(azimuth);
			float xpos  = 0;

			int colorNord    = Color.parseColor("#A30000");
			int colorSud     = Color.parseColor("#0C63A5");
			int colorEst     = Color.parseColor("#E97034");
			int colorOvest   = Color.parseColor("#FFD800");

			if (value < -135 || value > 135) {
				// At 180 and -180 both formulas give radius / 2, so the letter stays put when the
				// heading wraps.
				if(value>0)
					xpos = (180 - value + 45) * this.radius / 90.0f;
				else
					xpos = (-135 - value) * this.radius / 90.0f;

				textPaint.setColor(colorSud);
				canvas.drawText(getContext().getString(R.string.ar_sud), xpos, 70, textPaint);
				drawTicks(colorSud, colorOvest, colorEst, canvas, xpos, 5);
			} else if (-135 < value && -45 > value) {
				// Equals (-45 - value) * radius / 90; value -90 gives radius / 2.
				xpos = (90 - (value + 135)) * this.radius / 90.0f;
				textPaint.setColor(colorOvest);
				canvas.drawText(getContext().getString(R.string.ar_ovest), xpos, 70, textPaint);
				drawTicks(colorOvest, colorNord, colorSud, canvas, xpos, 4);
			} else if (45 < value && 135 > value) {
				xpos = (135 - value) * this.radius / 90.0f;
				textPaint.setColor(colorEst);
				canvas.drawText(getContext().getString(R.string.ar_est), xpos, 70, textPaint);
				drawTicks(colorEst, colorSud, colorNord, canvas, xpos, 4);
			}
			else {
				if(value>0)
					xpos = (45 - (value)) * this.radius / 90.f;
				else
					xpos = (90 - (value+45)) * this.radius / 90.f;
				textPaint.setColor(colorNord);
				canvas.drawText(getContext().getString(R.string.ar_nord), xpos, 70, textPaint);
				drawTicks(colorNord, colorEst, colorOvest, canvas, xpos, 5);
			}
		}
	}

	// Point paints
	public class PointPaints {
		/**
		 * Point drawing resets labelFillPaint's text size and strokePaint's colour for every
		 * point, so the settings here are only starting values.
		 */
		public PointPaints() {
			int textSize = (int)dpToPx(16);

			labelFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			labelFillPaint.setTextAlign(Align.CENTER);
			labelFillPaint.setTypeface(Typeface.SANS_SERIF);
			labelFillPaint.setColor(Color.WHITE);

			labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelTextPaint.setStyle(Paint.Style.FILL);
			labelTextPaint.setTextAlign(Align.CENTER);
			labelTextPaint.setTextSize(textSize);
			labelTextPaint.setTypeface(Typeface.SANS_SERIF);
			labelTextPaint.setColor(0xFF000000);

			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(4);
		}

		// Label fill paint
		public Paint labelFillPaint;

		// Label text paint
		public Paint labelTextPaint;

		public Paint strokePaint;
	}

	// Line renderer
	public class LineRenderer {
		/**
		 * Segments are drawn with linePaint, and draw sets its width, effect and colour on each
		 * call.
		 */
		public LineRenderer() {

			float textSize = (int)dpToPx(24);

			fillPaint = new Paint();
			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setStyle(Paint.Style.STROKE);
			labelPaint.setTextAlign(Align.CENTER);
			labelPaint.setTextSize(20);
			labelPaint.setTypeface(Typeface.SANS_SERIF);

			outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(4);

			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setStyle(Paint.Style.STROKE);
		}

		/**
		 * Builds six effects on every call and returns the one at type. The effects are: 0 none
		 * (solid), 1 rounded corners, 2 dashes of 10 px on and 10 off, 3 rectangles stamped every
		 * 12 px, 4 random jitter, 5 circles every 17 px turned with the path. A type outside 0..5
		 * throws ArrayIndexOutOfBoundsException.
		 */
		private PathEffect createPathEffect(int type) {
			PathEffect[] effects = new PathEffect[6];
			Path circlePath = new Path();
			circlePath.addCircle(2.0f, 2.0f, 5.0f, Path.Direction.CCW); // Cerchi
			Path rectPath = new Path();
			rectPath.addRect(2.0f, 2.0f, 6.0f, 5.0f, Path.Direction.CCW); // Rettangoli
			effects[0] = null;
			effects[1] = new CornerPathEffect(10);
			effects[2] = new DashPathEffect(new float[] { 10, 10 }, 0);
			effects[3] = new PathDashPathEffect(rectPath,12, 0, PathDashPathEffect.Style.TRANSLATE);
			effects[4] = new DiscretePathEffect(30.0f, 30.0f);
			effects[5] = new PathDashPathEffect(circlePath,17, 0, PathDashPathEffect.Style.ROTATE);
			return effects[type];
		}

		/**
		 * p is min(distanza, distanzaniglia) / 12 when either end is under 200, otherwise 22, and
		 * never below 2. The marker is 24 / p dp and the stroke 30 / p or 22 / p px, so nearer
		 * segments draw larger and thicker. E.g. a nearest end at 60 gives p = 5, a 4.8 dp marker
		 * and a 6 px solid stroke.
		 */
		public void draw(ArTarget target, Canvas canvas, int a, String colore, String tratto, double distanzaniglia, double distanza, Bitmap bitmap,int size,int idx) {

			float p;
			int q ;
			if((distanzaniglia<200 || distanza<200))
			{
				if(distanza<distanzaniglia) p = (float)(distanza/6);
				else p = (float)(distanzaniglia/6);
				p = p/2;
			}
			else {
				q = 22;
				p = (float) q;
			}
			if(p<2) p=2;

			float dpsize = 24 / p;

			markerSize = dpToPx(dpsize);
			float centro = markerSize / 2;

			if(bitmap != null){
				float x,y;
				// A group's first segment gets its marker at its start and the others at their
				// end; a one-segment group also gets a marker at its end, so both of its ends are
				// marked.
				if(idx==0){
					x = target.startX;
					y = target.startY;
				} else{
					x = target.endX;
					y = target.endY;
				}
				
				Matrix matrix = new Matrix();

				matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, markerSize, markerSize), Matrix.ScaleToFit.CENTER);
				matrix.postTranslate(x - centro, y - centro);
				canvas.drawBitmap(bitmap, matrix, null);

				if(size==1) {
					x = target.endX;
					y = target.endY;
					matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, markerSize, markerSize), Matrix.ScaleToFit.CENTER);
					matrix.postTranslate(x - centro, y - centro);
					canvas.drawBitmap(bitmap, matrix, null);
				}

			}

			// Any other lineType keeps the width and effect left by the previous segment.
			if(target.lineType.equals("linea_continua")){
				linePaint.setStrokeWidth(30/p);
				linePaint.setAlpha(120);
				linePaint.setPathEffect(createPathEffect(0));
			}else if(target.lineType.equals("linea_tratteggiata")){
				linePaint.setStrokeWidth(22/p);
				linePaint.setAlpha(120);
				linePaint.setPathEffect(createPathEffect(2));
			}

			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			labelPaint.setColor(Color.rgb(255,0,0));

			// Color.parseColor throws IllegalArgumentException when target.color is not a colour
			// string it recognises.
			linePaint.setColor(Color.parseColor(target.color));
			canvas.drawLine(target.startX,target.startY,target.endX,target.endY,linePaint);
		}

		// Fill
		public Paint fillPaint;
		public Paint outlinePaint;
		// Text
		public Paint labelPaint;
		// Line
		public Paint linePaint;
	}
}
