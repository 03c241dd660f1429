/*
 * Draws a survey map overlay onto an Android Canvas: the current target from StakeCalculator2, an
 * optional row grid, an A–B line, dual-antenna machine and mast schemas, a turn-angle box, four
 * offset arrows, tilt arrows and a bottom status bar. draw is the single entry point. It needs
 * Lollipop or later, fills viewBounds from the projection, then switches on the customization code
 * and calls the helpers in a fixed order, so later layers cover earlier ones. Every helper shares
 * one Paint and sets its style and colour before drawing. Solution data is read between
 * SolutionManager's lockWithTrace and unlockWithTrace in try/finally blocks, and
 * HeadCorrector.runRalveLixTask fills teltanexState while that lock and the object's own monitor
 * are both held.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import com.bratania.base.UnitUtils;
import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.TeltanexState;
import beltabex.CommConnection;
import app.coord.PooledBlhCoord;
import app.ralvelix.RalveLixConfig;
import app.files.GeoMath;
import app.files.Line;
import app.files.LineClipper;
import app.files.Point2D;
import app.files.Point3D;
import app.gnss.cube.SensorState;
import app.util.Interpolator2;
import app.map.overlay.ScreenProjection;
import numeric.MathUtil;
import app.survey2.ObservationStyle;
import app.survey2.ServiceSettings;
import app.survey2.SurveySettings;
import screen.ScreenFraction;
import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.solution.HeadCorrector;
import gnss.solution.HeadMode;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import text.StringFormat;
import app.activity.AppHelper;
import unnamed.AntennaCodes;

import java.util.Arrays;
import java.util.Locale;

/**
 * Teltanex map overlay. It draws the target point, rows, alignment, dual-head schemas, the
 * turn-angle box, the direction arrows and the status bar. Which of these appear depends on the
 * customization code and on string settings that must equal "yes", "onscreen" or "nearcurrpos"
 * exactly.
 */
public class TeltanexRenderer implements com.bratania.survey.teltanex.TeltanexRenderer
{
	//---------------------------------------------------------------------------
	final static float arrowHeadTop[] =
		{
			0, 0,
			-1, -3, 	1, -3
		};
	/**
	 * Triangular arrow heads with the tip at the origin, one unit to each side and three units
	 * long, opening toward negative y (arrowHeadTop) or positive y (arrowHeadBottom). Callers copy
	 * them with Arrays.copyOf before scaling and rotating in place, so the static templates stay
	 * unchanged between frames.
	 */
	final static float arrowHeadBottom[] =
		{
			0, 0,
			-1, 3, 		1, 3
		};

	//---------------------------------------------------------------------------
	private final BoundingBox viewBounds = new BoundingBox(1);
	/**
	 * One Paint shared by every draw method; each block sets style, colour and stroke width before
	 * it draws, and any state a block leaves behind (text align, alpha, text size) carries into
	 * the next block.
	 */
	private final Paint paint = new Paint();
	/**
	 * Used only in drawAlignment, to measure the "A" and "B" glyphs; the labels themselves are
	 * drawn with paint.
	 */
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	protected final ServiceSettings settings;

	protected DrawPanelViewBase view;
	protected final ObservationStyle drawConfig;
	protected final SurveySettings surveyMode;
	protected ScreenProjection projection;

	/**
	 * Shared by drawSchemas and drawInclinometerArrows. HeadCorrector.runRalveLixTask fills it in
	 * place, so every call is wrapped in synchronized on this object.
	 */
	protected final RalveLixConfig.MachineState teltanexState = new RalveLixConfig.MachineState();

	protected Context context;

	/**
	 * Scratch rectangle reused by drawCenteredText for each getTextBounds call, so no Rect is
	 * allocated for each status-bar string.
	 */
	protected Rect textBounds = new Rect();

	/**
	 * Turn-angle bitmaps are loaded the first time drawDirectionArrows needs them and then kept
	 * for the renderer's lifetime.
	 */
	private Bitmap leftArrowBitmap = null;
	private Bitmap rightArrowBitmap = null;
	/**
	 * Pulse counter advanced once per drawDirectionArrows call when the turn-angle box is not
	 * hidden. The update keeps it in 10..254, and it selects both the blinking colours and the
	 * bitmap alpha.
	 */
	private int pulseAlpha = 255;

	/**
	 * Keeps the panel's scene as the projection for every world-to-screen conversion, and takes
	 * references to the settings singleton and the survey and stake configs once, for use by all
	 * later frames.
	 */
	public TeltanexRenderer(DrawPanelViewBase draw_panel, Context context_activity)
	{
		view = draw_panel;
		context = context_activity;
		projection = draw_panel.scene;

		settings = ServiceSettings.getInstance();
		drawConfig = (ObservationStyle) ProjectManager.getInstance().getSurveyConfig(false);
		surveyMode = ProjectManager.getInstance().getTeltanexConfig(false);
	}

	/**
	 * Returns the machine turn angle in degrees, or NaN when the device model has no dual antenna
	 * or the solution is invalid. The heading taken under the solution lock (0 if NaN) is added to
	 * the mount rotation of the resolved machine side, and the A–B line azimuth is subtracted.
	 * Both steps are wrapped. Worked example with no wrapping: heading 30, mount 5, line azimuth
	 * 40 in two-point mode gives 30 + 5 − 40 = −5.
	 */
	public static double getTurnAngleDeg()
	{
		if(!GpsConfig.getInstance().getDeviceModel().hasDualAntenna()) return(Double.NaN);

		double turnangle = Double.NaN;

		boolean valid_sol = false;

		SessionHandle solsource = SolutionManager.getSharedInstance();

		try
		{
			// The lock name string is passed to both lockWithTrace and unlockWithTrace; the
			// finally block releases the lock even if a solution call throws.
			SolutionManager solproc = ((SolutionManager) solsource).lockWithTrace("CalcturnAngleDeg()");

			valid_sol = solproc.isSolutionValid();

			if(valid_sol)
				turnangle = solproc.applyPrimaryOffset(Double.NaN);
		}
		finally
		{
			((SolutionManager) solsource).profiler.unlockWithTrace("CalcturnAngleDeg()");
		}

		// Checked after the lock is released, so every exit from the locked region passes through
		// the unlock.
		if(!valid_sol) return(Double.NaN);

		final SurveySettings staksett = ProjectManager.getInstance().getTeltanexConfig(false);
		final ObservationStyle draw_config = (ObservationStyle) ProjectManager.getInstance().getSurveyConfig(false);
		final ServiceSettings settings = ServiceSettings.getInstance();

		final String st_code = CustomizationManager.getInstance().getCode();

		final int pointmode_pts = staksett.getPtSetTotal();

		double azimuth_two_ptset = 0.0d;

		// For "STD-BYPTS-NOAB" the line azimuth stays 0, so the result is only the heading plus
		// the mount rotation.
		if(!st_code.equalsIgnoreCase("STD-BYPTS-NOAB"))
		{
			CoordinateProject project = CoordinateSystemManager.getInstance();

			final Point3D p0 = project.blhToXyz(draw_config.startPoint.latitude, draw_config.startPoint.longitude, 0.0d, null);
			final Point3D p1 = CoordinateSystemManager.getInstance().blhToXyz(draw_config.endPoint.latitude, draw_config.endPoint.longitude, 0.0d, null);

			azimuth_two_ptset = GeoMath.wrapDegreesSigned(Math.toDegrees(GeoMath.bearing(p0, p1)));

			// Outside two-point mode the line direction is reversed. For example, 40 becomes 220,
			// which the wrap then maps into its signed range.
			if(pointmode_pts != 2) azimuth_two_ptset = GeoMath.wrapDegreesSigned(azimuth_two_ptset + 180.0d);
		}

		// The resolved machine side selects which setup's rotationDeg is used as the mount angle.
		RalveLixConfig.MachineSide machine_side = settings.resolveRalveLixSetup(true);

		double mountangle = settings.getRalveLixSetup().getSetup(machine_side, false).rotationDeg;

		turnangle = GeoMath.wrapDegreesSigned((Double.isNaN(turnangle) ? 0.0d : turnangle) + mountangle);
		turnangle = GeoMath.wrapDegreesSigned(turnangle - azimuth_two_ptset);
		return(turnangle);
	}

	/**
	 * Draws the A–B line between the configured start and end points when "drawabalignment" equals
	 * exactly "yes". Each endpoint gets a black dot, and each label sits in a white disc with a
	 * black ring, one text size beyond the endpoint along the line direction.
	 */
	private void drawAlignment(Canvas canvas)
	{
		if(!settings.getString("drawabalignment", "").equals("yes")) return;

		final int text_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_16sp);

		paint.setAntiAlias(true);
		paint.setTextSize(text_size);
		paint.setStrokeWidth(2.0f);

		CoordinateProject project = CoordinateSystemManager.getInstance();

		Point3D p0 = project.blhToXyz(drawConfig.startPoint.latitude, drawConfig.startPoint.longitude, 0.0d, null);
		Point3D p1 = project.blhToXyz(drawConfig.endPoint.latitude, drawConfig.endPoint.longitude, 0.0d, null);

		Point p0_scrn = projection.toScreenPoint(p0);
		Point p1_scrn = projection.toScreenPoint(p1);

		final double dx = p1_scrn.x - p0_scrn.x;
		final double dy = p1_scrn.y - p0_scrn.y;

		// Screen-space length of the A–B segment. When the two endpoints project to the same pixel
		// it is zero, and both unit components fall back to 1.0, so the labels still move apart
		// diagonally.
		double ampl = MathUtil.norm(dy, dy, dx * dx);
		final double ux = ampl != 0.0d ? (dx / ampl) : 1.0d;
		final double uy = ampl != 0.0d ? (dy / ampl) : 1.0d;

		double azim = (dx != 0.0d) ? Math.atan2(dy, dx) : (0.5d * (dy < 0.0d ? -Math.PI : Math.PI));

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(drawConfig.lineColor);
		paint.setStrokeWidth(5.0f);
		canvas.drawLine(p0_scrn.x, p0_scrn.y, p1_scrn.x, p1_scrn.y, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// The dot radius grows with the text size but is never below 3 px. For example, 40 px text
		// gives max(5, 3) = 5 px.
		canvas.drawCircle(p0_scrn.x, p0_scrn.y, Math.max(0.1f * text_size + 1.0f, 3.0f), paint);
		canvas.drawCircle(p1_scrn.x, p1_scrn.y, Math.max(0.1f * text_size + 1.0f, 3.0f), paint);

		textPaint.setTextSize(text_size);
		textPaint.setTextAlign(Paint.Align.CENTER);

		Rect rc0 = new Rect();
		// Glyph bounds are measured relative to the baseline, so exactCenterY is usually negative.
		// Subtracting it when drawing moves the baseline down, which centres the letter vertically
		// on the disc.
		textPaint.getTextBounds("A", 0, 1, rc0);
		Rect rc1 = new Rect();
		textPaint.getTextBounds("B", 0, 1, rc1);

		// Move the labels outwards along the line
		p0_scrn.x -= ux * text_size;
		// With 40 px text and a horizontal line from A to B, A's label moves 40 px left and B's
		// label 40 px right of their endpoints.
		p0_scrn.y -= uy * text_size;

		p1_scrn.x += ux * text_size;
		p1_scrn.y += uy * text_size;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// The disc radius is half the text size; the black ring is drawn 2 px outside it so the
		// ring does not cover the fill.
		canvas.drawCircle(p0_scrn.x, p0_scrn.y, text_size * 0.5f, paint);
		canvas.drawCircle(p1_scrn.x, p1_scrn.y, text_size * 0.5f, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0f);
		paint.setColor(Color.BLACK);
		canvas.drawCircle(p0_scrn.x, p0_scrn.y, text_size * 0.5f + 2.0f, paint);
		canvas.drawCircle(p1_scrn.x, p1_scrn.y, text_size * 0.5f + 2.0f, paint);

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		canvas.drawText("A", p0_scrn.x, p0_scrn.y - rc0.exactCenterY(), paint);
		canvas.drawText("B", p1_scrn.x, p1_scrn.y - rc1.exactCenterY(), paint);
	}

	/**
	 * Fills a translucent disc around the target point with a radius of symbolSizeX world units,
	 * converted to pixels by the projection. Nothing is drawn with no result, with a non-finite
	 * target, or when symbolSizeX is NaN or 9999 or more.
	 */
	private void drawToleranceCircle(Canvas canvas)
	{
		final TeltanexState st = StakeCalculator2.getInstance().getResult();
		if(st != null && st.targetPoint.isFiniteCoords())
		{
			if(!Double.isNaN(drawConfig.symbolSizeX) && drawConfig.symbolSizeX < 9999.0d)
			{
				Point p0 = projection.toScreenPoint(st.targetPoint);

				// Tolerance radius in screen pixels
				final double r0 = projection.toScreenLength(drawConfig.symbolSizeX);

				paint.setColor(0x40ffff00);
				paint.setStyle(Paint.Style.FILL);

				canvas.drawCircle(p0.x, p0.y, (float) r0, paint);
			}
		}
	}

	/**
	 * Draws the dual-antenna overlays: a line through the current position, the machine icon, the
	 * mast and the P/M/R/H debug schema. Each is switched on by its own string setting. Nothing is
	 * drawn without a dual-antenna device or when all four settings are off. The machine state is
	 * recomputed for each call.
	 */
	private void drawSchemas(Canvas canvas)
	{
		if(!GpsConfig.getInstance().getDeviceModel().hasDualAntenna()) return;

		final boolean draw_alignment = settings.getString("drawabalignment", "").equals("nearcurrpos");
		final boolean showdualheadschema = settings.getString("stkshowdualheadschema", "").equals("yes");
		final boolean draw_mastschema = settings.getString("drawmastschema", "").equals("yes");
		final boolean draw_machineschema = settings.getString("drawmachineschema", "").equals("yes");

		// Returns before the solution lock is taken, so a frame with every schema off costs no
		// locking or calculation.
		if(!(draw_alignment || showdualheadschema || draw_mastschema || draw_machineschema)) return;

		boolean valid_sol = false;
		Point2D pcurr = null;

		boolean calculated = false;

		SessionHandle solsource = SolutionManager.getSharedInstance();
		try
		{
			// The validity flag and local position are read under the same lock as the
			// machine-state calculation, so the line through the current position and the schemas
			// use one consistent solution.
			SolutionManager solproc = ((SolutionManager) solsource).lockWithTrace("CubeSP_DrawRalveLixSchema()");

			valid_sol = solproc.isSolutionValid();
			pcurr = solproc.getLocalPosition();

			// MUST CALL CALCULATION METHOD UNDER SOLUTION PROCESSOR LOCK!
			synchronized (teltanexState)
			{
				calculated = HeadCorrector.runRalveLixTask(teltanexState);
			}
		}
		finally
		{
			((SolutionManager) solsource).profiler.unlockWithTrace("CubeSP_DrawRalveLixSchema()");
		}

		// A failed calculation is only logged. The current-position line can still be drawn, but
		// the blocks that read teltanexState are skipped because they test calculated.
		if(!calculated) Log.d("SP-StxStd", "Invalid ref point calculation!");

		final int text_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_12sp);

		// ---------------------------------------------------------------
		// Draw direction schema
		paint.setColor(Color.argb(128, 255, 0, 0));
		paint.setAntiAlias(true);
		paint.setTextSize(text_size);

		// ---------------------------------------------------------------
		// Draw alignment from current position
		if(draw_alignment && valid_sol)
		{
			CoordinateProject project = CoordinateSystemManager.getInstance();

			// Start and end points are converted at zero height. Only their horizontal coordinates
			// are used to build the unit vector.
			Point2D p1 = project.blhToXyz(drawConfig.startPoint.latitude, drawConfig.startPoint.longitude, 0.0d, null);
			Point2D p2 = project.blhToXyz(drawConfig.endPoint.latitude, drawConfig.endPoint.longitude, 0.0d, null);

			// Normalized vector perpendicular to the line p1-p2
			double ly = p1.yCoord - p2.yCoord;
			double lx = p2.xCoord - p1.xCoord;

			// A zero norm (coincident A and B) leaves visible false, and no line is drawn.
			double norm = MathUtil.norm(lx, lx, ly * ly);

			double dxnorm = 0.0d;
			double dynorm = 0.0d;

			final boolean visible = norm != 0.0d;

			if(visible)
			{
				dynorm = ly / norm;
				dxnorm = lx / norm;
			}

			if(visible)
			{
				// The two-argument toScreenPoint takes the y value first everywhere in this class.
				// The endpoints lie at t = −1000 and t = +1000, with x shifted by t·dxnorm and y
				// by −t·dynorm from the current position. The segment is long enough to cross the
				// view and is then clipped to it.
				Point p1_scrn = projection.toScreenPoint(pcurr.yCoord - (-1000.0d) * dynorm, dxnorm * (-1000.0d) + pcurr.xCoord);
				Point p2_scrn = projection.toScreenPoint(pcurr.yCoord - dynorm * 1000.0d, dxnorm * 1000.0d + pcurr.xCoord);

				// Clipping
				Rect rcv = canvas.getClipBounds();

				// The segment is clipped against the canvas clip rectangle in pixels. When
				// clipSegment returns false the line lies entirely outside and nothing, including
				// the arrow head, is drawn.
				LineClipper.Segment seg = new LineClipper.Segment();
				seg.bounds = new BoundingBox(rcv);
				seg.x1 = p1_scrn.x;
				seg.y1 = p1_scrn.y;
				seg.x2 = p2_scrn.x;
				seg.y2 = p2_scrn.y;

				if(LineClipper.clipSegment(seg))
				{
					p1_scrn.x = (int) seg.x1;
					p1_scrn.y = (int) seg.y1;
					p2_scrn.x = (int) seg.x2;
					p2_scrn.y = (int) seg.y2;

					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(7.0f);
					paint.setColor(0xc0000020);
					canvas.drawLine(p1_scrn.x, p1_scrn.y, p2_scrn.x, p2_scrn.y, paint);
					paint.setStrokeWidth(3.0f);
					paint.setColor(Color.BLACK);
					canvas.drawLine(p1_scrn.x, p1_scrn.y, p2_scrn.x, p2_scrn.y, paint);

					final int pointmode_pts = surveyMode.getPtSetTotal();

					// Draw arrow on the end of the line
					final float dx_scrn = p2_scrn.x - p1_scrn.x;
					final float dy_scrn = p2_scrn.y - p1_scrn.y;
					// Screen angle of the clipped segment minus 90°, so the head templates, which
					// run along the y axis, are turned to follow the segment.
					final double azim = Math.atan2(dy_scrn, dx_scrn) - Math.PI / 2.0d;
					float arrow_head[];
					float sx;
					float sy;

					// In two-point mode the top head is anchored from p1. Otherwise the bottom
					// head is anchored from p2, using LinearDeduction.
					if(pointmode_pts == 2)
					{
						arrow_head = Arrays.copyOf(arrowHeadTop, arrowHeadTop.length);

						sx = LinearInterpolation.interpolate(dx_scrn, 4.0f, 3.0f, p1_scrn.x);
						sy = LinearInterpolation.interpolate(dy_scrn, 4.0f, 3.0f, p1_scrn.y);
					}
					else
					{
						arrow_head = Arrays.copyOf(arrowHeadBottom, arrowHeadBottom.length);

						sx = LinearDeduction.deduct(dx_scrn, 4.0f, 3.0f, p2_scrn.x);
						sy = LinearDeduction.deduct(dy_scrn, 4.0f, 3.0f, p2_scrn.y);
					}

					paint.setStyle(Paint.Style.FILL);
					paint.setColor(0xf0000020);

					// The head scales with the font. For example, 30 px text gives sz = 12, so the
					// top head's vertices (0,0), (−1,−3), (1,−3) become (0,0), (−12,−36), (12,−36)
					// before rotation and translation to (sx, sy).
					float sz = 0.4f * text_size;

					final double ca = Math.cos(azim);
					final double sa = Math.sin(azim);

					// Each vertex pair goes through GeoMath.cross and GeoMath.mixedProduct with
					// the angle's cosine and sine, is then scaled by sz and offset to the anchor.
					// The arrays are overwritten in place, which is why the templates are copied
					// first.
					for(int ix = 0; ix < arrow_head.length; ix += 2)
					{
						final double rx = GeoMath.cross(arrow_head[ix], arrow_head[ix + 1], ca, sa);
						final double ry = GeoMath.mixedProduct(arrow_head[ix], arrow_head[ix + 1], ca, sa);

						arrow_head[ix    ] = (float) (rx * sz + sx);
						arrow_head[ix + 1] = (float) (sz * ry + sy);
					}

					// Three vertices joined and closed form the filled triangle.
					Path path = new Path();
					path.moveTo(arrow_head[0], arrow_head[1]);

					for(int ix = 2; ix < arrow_head.length; ix += 2)
						path.lineTo(arrow_head[ix], arrow_head[ix + 1]);

					path.close();
					canvas.drawPath(path, paint);
				}
			}
		}
		// end draw alignment from current position

		// ---------------------------------------------------------------
		if(calculated && (draw_machineschema || draw_mastschema))
		{
			// Grid step in world units: half the distance between poseOffset and pose, clamped to
			// 0.2..1.0. A distance of 3.0 gives 1.5, clamped to 1.0; a distance of 0.2 gives 0.1,
			// raised to 0.2.
			double gridsize = Math.max(0.2d, Math.min(teltanexState.poseOffset.distanceTo2D(teltanexState.pose) * 0.5d, 1.0d));

			final double width = canvas.getWidth();

			// The step shrinks by a factor of 0.8 while its screen length exceeds the
			// ScreenFraction.of limit with factor 0.3, so the icons stay within that size when
			// zoomed in.
			while(projection.toScreenLength(gridsize) > ScreenFraction.of(width, width, width, 0.3d))
			{
				gridsize *= 0.8d;
			}

			if(draw_machineschema)
			{
				// Calculate position for machine icon
				final double angle = Math.toRadians(teltanexState.rotX.angleDegrees() - 90.0d);

				// Rotation by rotX's angle minus 90°, applied to every icon vertex.
				final double c = Math.cos(angle);
				final double s = Math.sin(angle);

				// Icon units are half the grid step, so the outline, which spans −4..4 in x and
				// −4..5 in y, is at most 4.5 grid steps tall.
				final double sz = 0.5d * gridsize;

				// Calculate coordinates of the box center
				final double pbc_x = teltanexState.yAxis.coefB * (-gridsize) + teltanexState.pose.xCoord;
				// Icon centre: pose shifted by −gridsize along (coefB, −coefA) of yAxis, that is,
				// one grid step along that direction.
				final double pbc_y = teltanexState.pose.yCoord - teltanexState.yAxis.coefA * (-gridsize);

				// Nineteen vertices in icon units: an arrow tip at (0, 5) followed by the outline
				// of the machine body. It is filled as one closed path.
				double coords[] = new double[]
					{
						0.0, 5.0,	-1.0, 2.5,		-0.5, 2.5,		// arrowhead
						-0.5, 2.0,	-2.0, 2.0,		-2.0, 4.0,		// machine
						-4.0, 4.0,	-4.0, -4.0,		-2.0, -4.0,
						-2.0, -2.0,	 2.0, -2.0,		 2.0, -4.0,
						 4.0, -4.0,	 4.0, 4.0,		 2.0, 4.0,
						 2.0, 2.0,	 0.5, 2.0,		 0.5, 2.5,
						 1.0, 2.5
					};

				// Vertices are scaled by sz, turned with the cosine and sine, then moved to the
				// box centre. They stay in world units until the path is built below.
				for(int ix = 0; ix < coords.length; ix += 2)
				{
					// Apply the rotation followed by translation
					double x1 = GeoMath.cross(coords[ix] * sz, sz * coords[ix + 1], c, s);
					double y1 = GeoMath.mixedProduct(coords[ix] * sz, sz * coords[ix + 1], c, s);

					coords[ix    ] = (pbc_x + x1);
					coords[ix + 1] = (y1 + pbc_y);
				}

				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.GRAY);
				// setColor has just set full opacity, so the translucency must be applied after
				// it; alpha is put back to 0xff afterwards so later blocks do not inherit it.
				paint.setAlpha(96);
				paint.setStrokeWidth(5.0f);

				Path path = new Path();
				Point pt = projection.toScreenPoint(coords[1], coords[0]);
				path.moveTo(pt.x, pt.y);

				for(int ix = 2; ix < coords.length; ix += 2)
				{
					pt = projection.toScreenPoint(coords[ix + 1], coords[ix]);
					path.lineTo(pt.x, pt.y);
				}

				path.close();
				canvas.drawPath(path, paint);
				paint.setAlpha(0xff);
			}

			if(draw_mastschema)
			{
				// Draw mast
				final double angle = Math.toRadians(teltanexState.yAxis.angleDegrees());

				// The mast outline is turned by yAxis's angle and scaled by the full grid step
				// rather than half.
				final double c = Math.cos(angle);
				final double s = Math.sin(angle);

				// Eight vertices of a closed outline: a stem from x = −2.5 to −1 joined to a 2×2
				// square centred on the origin. It is placed at poseOffset.
				double coords[] = new double[]
					{
						-2.5, -0.5,		-1.0, -0.5,
						-1.0, -1.0,		 1.0, -1.0,
						 1.0,  1.0,		-1.0,  1.0,
						-1.0,  0.5,		-2.5,  0.5
					};

				for(int ix = 0; ix < coords.length; ix += 2)
				{
					// Apply the rotation followed by translation
					double x1 = GeoMath.cross(coords[ix] * gridsize, coords[ix + 1] * gridsize, c, s);
					double y1 = GeoMath.mixedProduct(coords[ix] * gridsize, coords[ix + 1] * gridsize, c, s);

					coords[ix    ] = (teltanexState.poseOffset.xCoord + x1);
					coords[ix + 1] = (teltanexState.poseOffset.yCoord + y1);
				}

				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(5.0f);

				for(int ix = 0; ix < coords.length; ix += 2)
				{
					// The modulo makes the last vertex connect back to the first; with 16
					// coordinates, ix = 14 pairs with index 0. Edges are drawn as separate lines
					// rather than one path.
					int ix2 = (ix + 2) % coords.length;

					Point pt1 = projection.toScreenPoint(coords[ix + 1], coords[ix]);
					Point pt2 = projection.toScreenPoint(coords[ix2 + 1], coords[ix2]);
					canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
				}
			}
		}

		// ---------------------------------------------------------------
		if(calculated && showdualheadschema)
		{
			// P marks rotatedOffset, M marks pose and R marks poseOffset. Each label is drawn half
			// a text size up and left of its point.
			Point pt_pivot = projection.toScreenPoint(teltanexState.rotatedOffset);
			Point pt_base = projection.toScreenPoint(teltanexState.pose);

			// Draw line from pivot to base
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(4.0f);
			canvas.drawLine(pt_pivot.x, pt_pivot.y, pt_base.x, pt_base.y, paint);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(2.0f);
			canvas.drawCircle(pt_pivot.x, pt_pivot.y, 8.0f, paint);
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(2.0f);
			canvas.drawCircle(pt_base.x, pt_base.y, 5.0f, paint);

			paint.setStyle(Paint.Style.FILL);
			canvas.drawText("P", pt_pivot.x - text_size * 0.5f, pt_pivot.y - text_size * 0.5f, paint);
			canvas.drawText("M", pt_base.x - text_size * 0.5f, pt_base.y - text_size * 0.5f, paint);

			// Draw real offset
			Point pt_offset = projection.toScreenPoint(teltanexState.poseOffset);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			canvas.drawLine(pt_base.x, pt_base.y, pt_offset.x, pt_offset.y, paint);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(pt_offset.x, pt_offset.y, 5.0f, paint);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText("R", pt_offset.x - text_size * 0.5f, pt_offset.y - text_size * 0.5f, paint);
			paint.setStyle(Paint.Style.STROKE);

			// Draw offset h = pivot rotated by 180 degrees around the base point
			final double c = Math.cos(Math.toRadians(180.0d));
			// Cosine is exactly −1, and sine is a floating-point value near zero rather than exact
			// zero. The rotateX/rotateY pair turns rotatedOffset about pose with these values to
			// give H.
			final double s = Math.sin(Math.toRadians(180.0d));
			final double hx = GeoMath.rotateX(teltanexState.rotatedOffset.xCoord, teltanexState.rotatedOffset.yCoord, teltanexState.pose.xCoord, teltanexState.pose.yCoord, c, s);
			final double hy = GeoMath.rotateY(teltanexState.rotatedOffset.xCoord, teltanexState.rotatedOffset.yCoord, teltanexState.pose.xCoord, teltanexState.pose.yCoord, c, s);

			Point pt_base2 = projection.toScreenPoint(teltanexState.pose);
			Point pt_hpoint = projection.toScreenPoint(hy, hx);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.rgb(128, 0, 0));
			canvas.drawLine(pt_base2.x, pt_base2.y, pt_hpoint.x, pt_hpoint.y, paint);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(pt_hpoint.x, pt_hpoint.y, 5.0f, paint);
			paint.setStyle(Paint.Style.FILL);

			// The label shows teltanexState.rotation with two decimals. Its x offset assumes each
			// character is about half a text size wide, which centres the text roughly over H.
			final String text = StringFormat.formatWithLocale(Locale.ENGLISH, "H (%.2f\u00b0)", teltanexState.rotation);
			canvas.drawText(text, pt_hpoint.x - text.length() * text_size * 0.25f, pt_hpoint.y - text_size * 0.5f, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------
	// Draw direction indicator at specified screen coordinates with specified shape,
	// paint style, and colour based on the value of the keyed-variable side and value.
	// cx & cy : The center of the arrow in the screen coordinate system.
	// text_size : Size to display the value of the indicator.
	// side : Direction of the arrow with:
	//	B = Back
	//	T = Forward
	//	R = Right
	//	L = Left
	// shape : Array defines the shape of the arrow (pairs of x-y coordinates.)
	private void drawDirectionArrow(float cx, float cy, float text_size, char side, float[] shape, Canvas canvas, double value, double orgvalue)
	{
		// valid means the signed offset is known and its magnitude is below symbolSizeY. It
		// selects green for both the filled and the empty form of the arrow.
		final boolean valid = !Double.isNaN(orgvalue) && Math.abs(orgvalue) < drawConfig.symbolSizeY;

		double angle_deg;

		// The side picks a rotation in steps of 90°. 'L' and any other character use 0°, so the
		// shape keeps its base orientation.
		switch(side)
		{
			case 'B':
				angle_deg = -90.0d;
				break;

			case 'R':
				angle_deg = 180.0d;
				break;

			case 'T':
				angle_deg = 90.0d;
				break;

			default:
				angle_deg = 0.0d;
				break;
		}

		final double angle = Math.toRadians(angle_deg);
		final double ca = Math.cos(angle);
		final double sa = Math.sin(angle);

		// A new array for each call keeps the caller's shape array unchanged, since the same array
		// is passed for all four sides.
		float[] arrow = new float[shape.length];

		for(int ix = 0; ix < arrow.length; ix += 2)
		{
			arrow[ix] = (float) (cx + GeoMath.cross(shape[ix], shape[ix + 1], ca, sa));
			arrow[ix + 1] = (float) (cy + GeoMath.mixedProduct(shape[ix], shape[ix + 1], ca, sa));
		}

		Path path = new Path();
		path.moveTo(arrow[0], arrow[1]);

		for(int ix = 2; ix < arrow.length; ix += 2)
			path.lineTo(arrow[ix], arrow[ix + 1]);

		path.close();

		paint.setStrokeWidth(3.0f);

		// NaN marks the arrow on the side the offset does not point to. It gets a faint outline
		// and is filled green when within tolerance, translucent white otherwise, with no number.
		if(Double.isNaN(value))
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0x20000000);
			canvas.drawPath(path, paint);

			paint.setStyle(Paint.Style.FILL);

			if(valid)
			paint.setColor(0xff00ff00); // HOT GREEN
			else
			paint.setColor(0x40ffffff); // TRANSPARENT WHITE

			canvas.drawPath(path, paint);
		}
		else
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xf0000000);
			canvas.drawPath(path, paint);

			paint.setStyle(Paint.Style.FILL);

			if(valid)
			paint.setColor(0xff00ff00); // HOT GREEN
			else
			paint.setColor(0xf0ff0000); // RED

			canvas.drawPath(path, paint);

			// The arrow that carries a value shows its magnitude after UnitUtils.toDisplayLength,
			// with two decimals in English format whatever the device locale.
			value = UnitUtils.toDisplayLength(value);

			final String text = StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", value);

			paint.setTextAlign(Paint.Align.LEFT);

			paint.setTextSize(text_size);

			Rect rc = new Rect();
			paint.getTextBounds(text, 0, text.length(), rc);

			final float dy = rc.height();
			final float dx = rc.width();

			// Offset of the text box from the arrow center
			float text_dy;
			float text_dx;

			// Text placement depends on the side. For 'L' the text starts text_size + 15 px right
			// of the centre, and half the text height lower. 'T' and 'B' centre it horizontally
			// below or above the arrow.
			switch(side)
			{
				case 'B':
					text_dy = -text_size - 15.0f;
					text_dx = 0.5f * -dx;
					break;

				case 'R':
					text_dy = 0.5f * dy;
					text_dx = -text_size - dx - 15.0f;
					break;

				case 'T':
					text_dy = text_size + dy + 15.0f;
					text_dx = 0.5f * -dx;
					break;

				default:
					text_dy = 0.5f * dy;
					text_dx = text_size + 15.0f;
					break;
			}

			final float tx = cx + text_dx;
			final float ty = cy + text_dy;

			// The rectangle runs from the baseline ty up to ty − dy, so top is greater than
			// bottom. inset(−9, 9) then widens it by 9 px on each side and moves top down and
			// bottom up by 9 px, which grows the box 9 px beyond the text in every direction.
			RectF brc = new RectF(tx, ty, dx + tx, ty - dy);
			brc.inset(-9.0f, 9.0f);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(brc, 5.0f, 5.0f, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.0f);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(brc, 5.0f, 5.0f, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.BLACK);

			canvas.drawText(text, tx, ty, paint);
		}

		paint.setStyle(Paint.Style.STROKE);
	}

	//-----------------------------------------------------------------------------------------------------------------------
	private void drawStatusBar(Canvas canvas)
	{
		// Draws the white status bar at the bottom, with the target name or a no-more-points
		// message. The content and the text size depend on the customization code; an unknown code
		// is logged and draws nothing.
		String st_code = CustomizationManager.getInstance().getCode();

		switch(st_code)
		{
			case "STD-BYPTS":
			case "STD-BYPTS-NOAB":
			case "STD-ROOFTROLLEY":
				{
					// The bar is 40 dp high with 40 dp side margins, shrunk by 1 px inside. At
					// density 2 that is 80 px high, and the text is 0.8 × 80 = 64 px.
					final float eb_height_px = UnitUtils.dpToPx(40.0f, AppHelper.getAppContext());
					final float eb_margin_px = UnitUtils.dpToPx(40.0f, AppHelper.getAppContext());
					final float textScale = 0.8f;

					paint.setAntiAlias(true);
					paint.setTextSize(textScale * eb_height_px);

					final int canvas_height = canvas.getHeight();
					final int canvas_width = canvas.getWidth();

					final RectF b_rect = new RectF(eb_margin_px + 1.0f, canvas_height - eb_height_px + 1.0f, canvas_width - eb_margin_px - 1.0f, canvas_height - 1);

					// Fill area by white to hide map
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(b_rect, paint);

					// Draw black rectangle
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1.0f);
					canvas.drawRect(b_rect, paint);

					final TeltanexState st = StakeCalculator2.getInstance().getResult();

					// Only a result with a finite target shows its name; otherwise the string
					// resource for no more points is shown.
					String _str = st != null && st.targetPoint.isFiniteCoords() ? st.targetName : AppHelper.getString(R.string.cubesp_nomorepointstostakeout);

					paint.setTextAlign(Paint.Align.CENTER);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.BLACK);

					paint.descent();
					paint.ascent();

					float bw = b_rect.width();
					bw *= 0.5f;

					drawCenteredText(bw + b_rect.left, b_rect.bottom - b_rect.height() * 0.5f, canvas, paint, _str);
				}
				break;

			case "STD-BYROWS":
				{
					final TeltanexState st = StakeCalculator2.getInstance().getResult();

					// Unlike the other codes, "STD-BYROWS" draws no bar at all when there is no
					// target.
					if(st != null && st.targetPoint.isFiniteCoords())
					{
						final float eb_height_px = UnitUtils.dpToPx(40.0f, AppHelper.getAppContext());
						final float eb_margin_px = UnitUtils.dpToPx(40.0f, AppHelper.getAppContext());
						final float textScale = 0.8f;

						paint.setAntiAlias(true);
						paint.setTextSize(textScale * eb_height_px);

						final int canvas_height = canvas.getHeight();
						final int canvas_width = canvas.getWidth();

						// Create rectangle for status bar
						RectF b_rect = new RectF(eb_margin_px + 1.0f, canvas_height - eb_height_px + 1.0f, canvas_width - eb_margin_px - 1.0f, canvas_height - 1);

						// Fill area by white to hide map
						paint.setColor(Color.WHITE);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(b_rect, paint);

						// Draw black rectangle
						paint.setColor(Color.BLACK);
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(1.0f);
						canvas.drawRect(b_rect, paint);

						// Draw text centered
						String _str = st.targetName;

						paint.setTextAlign(Paint.Align.CENTER);
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.BLACK);

						paint.descent();
						paint.ascent();

						float bw = b_rect.width();
						bw *= 0.5f;

						drawCenteredText(bw + b_rect.left, b_rect.bottom - b_rect.height() * 0.5f, canvas, paint, _str);
					}
				}
				break;

			case "STD-POSINCAZMCHK":
				{
					final float eb_height_px = UnitUtils.dpToPx(40.0f, AppHelper.getAppContext());
					final float eb_margin_px = UnitUtils.dpToPx(40.0f, AppHelper.getAppContext());
					// Text here starts at 0.4 of the bar height because the string may carry
					// azimuth and height figures. At 80 px bar height that is 32 px.
					final float text_size_init = 0.4f * eb_height_px;

					paint.setAntiAlias(true);

					final int canvas_height = canvas.getHeight();
					final int canvas_width = canvas.getWidth();

					// Create rectangle for status bar
					RectF b_rect = new RectF(eb_margin_px + 1.0f, canvas_height - eb_height_px + 1.0f, canvas_width - eb_margin_px - 1.0f, canvas_height - 1);

					// Fill area by white to hide map
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(b_rect, paint);

					// Draw black rectangle
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(1.0f);
					canvas.drawRect(b_rect, paint);

					final TeltanexState st = StakeCalculator2.getInstance().getResult();

					String _str;

					// The label is built as "name (Az x.x° dZ y.yy)". Each part appears only when
					// its value is not NaN, the two are separated by one space, and the brackets
					// are omitted when both are NaN.
					if(st != null && st.targetPoint.isFiniteCoords())
					{
						_str = st.targetName;

						// Add azimuth and height displacement from the teltanex point
						String _str_disps = "";

						if(!Double.isNaN(st.designAzimuth))
						{
							StringBuilder sb = new StringBuilder("");

							_str_disps = LocalizedFormat.appendFormatted(Locale.ENGLISH, "Az %.1f\u00B0", new Object[] { st.designAzimuth }, sb);
						}

						if(!Double.isNaN(st.heightDifference))
						{
							if(!_str_disps.isEmpty())
							{
								_str_disps = _str_disps + " ";
							}

							StringBuilder sb = new StringBuilder(_str_disps);

							_str_disps = LocalizedFormat.appendFormatted(Locale.ENGLISH, "dZ %.2f", new Object[] { st.heightDifference }, sb);
						}

						// Display azimuth and displacement
						if(!_str_disps.isEmpty())
						{
							_str = _str + " (" + _str_disps + ")";
						}
					}
					else
					{
						_str = AppHelper.getString(R.string.cubesp_nomorepointstostakeout);
					}

					// Strings longer than 40 characters get 0.8 of the starting size, for example
					// 32 px becomes 25.6 px.
					final float text_size = _str.length() > 40 ? text_size_init * 0.8f : text_size_init;

					paint.setTextSize(text_size);

					paint.setTextAlign(Paint.Align.CENTER);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.BLACK);

					float bw = b_rect.width();
					bw *= 0.5f;

					drawCenteredText(bw + b_rect.left, b_rect.bottom - b_rect.height() * 0.5f, canvas, paint, _str);
				}
				break;

			default:
				Log.e("Cubesp-dpv-extender", "Unhandled customization code " + st_code);
				break;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------
	@Override
	public void draw(com.bratania.survey.teltanex.TeltanexRenderer.DrawContext draw_context)
	{
		// Entry point for each frame. It does nothing below Lollipop or when fillViewShape reports
		// an empty view. The tolerance circle and the schemas are drawn first and the status bar
		// last, so the bar covers the map beneath it.
		Canvas canvas = draw_context.canvas;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Skips the frame when the view's world extent (filled into viewBounds) is empty. The row grid below relies on
			// the same bounds.
			if(!projection.fillViewShape(viewBounds)) return;

			// Each case draws the target, then the shared tail: alignment, position marker,
			// inclinometer arrows and direction arrows. An unknown code draws nothing and is
			// logged.
			String st_code = CustomizationManager.getInstance().getCode();

			switch(st_code)
			{
				case "STD-BYPTS":
				case "STD-BYPTS-NOAB":
				case "STD-ROOFTROLLEY":
				{
					// "STD-ROOFTROLLEY" shares this case but draws no target marker, tolerance
					// circle, schemas or status bar. It shows only a green disc while the result
					// reports it is within symbolSizeX.
					final boolean draw_points = !CustomizationManager.getInstance().getCode().equals("STD-ROOFTROLLEY");

					final int text_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_16sp);

					paint.setAntiAlias(true);
					paint.setTextSize(text_size);
					paint.setStrokeWidth(2.0f);

					if(draw_points)
					{
						drawToleranceCircle(canvas);
						drawSchemas(canvas);

						final TeltanexState st = StakeCalculator2.getInstance().getResult();

						if(st != null && st.targetPoint.isFiniteCoords())
						{
							Point p0 = projection.toScreenPoint(st.targetPoint);

							paint.setStyle(Paint.Style.STROKE);
							paint.setStrokeWidth(5.0f);
							paint.setColor(drawConfig.shadowColor);
							// The target is a 20 px disc: the shadow colour is stroked 5 px wide
							// first, then the fill colour covers its inner half.
							canvas.drawCircle(p0.x, p0.y, 20.0f, paint);
							paint.setStyle(Paint.Style.FILL);
							paint.setColor(drawConfig.fillColor);
							canvas.drawCircle(p0.x, p0.y, 20.0f, paint);
						}
					}
					else
					{
						final TeltanexState st = StakeCalculator2.getInstance().getResult();

						if(st != null && st.isWithin(drawConfig.symbolSizeX))
						{
							Point p0 = projection.toScreenPoint(st.targetPoint);
							final float r0 = (float) projection.toScreenLength(drawConfig.symbolSizeX);

							paint.setStyle(Paint.Style.FILL);
							paint.setStrokeWidth(1.0f);
							paint.setColor(Color.argb(218, 0, 255, 0));
							canvas.drawCircle(p0.x, p0.y, r0, paint);
						}
					}

					drawAlignment(canvas);
					drawCurrentPositionMarker(canvas);
					drawInclinometerArrows(canvas);
					drawDirectionArrows(canvas);

					// The status bar is skipped for "STD-ROOFTROLLEY", since draw_points is false
					// only for that code.
					if(draw_points) drawStatusBar(canvas);
				}
				break;

				case "STD-BYROWS":
				{
					// Draws the row grid: rows parallel to the A–B base line, spaced radiusX
					// apart, with dots every radiusY along each row, offset by shiftX and shiftY.
					// The rows are clipped to the view bounds, and drawing stops after 500 ms.
					drawToleranceCircle(canvas);
					drawSchemas(canvas);

					final int text_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_16sp);

					paint.setAntiAlias(true);
					paint.setTextSize(text_size);
					paint.setStrokeWidth(2.0f);

					PooledBlhCoord blh_coord = null; // Geodetic coordinates

					SessionHandle solsource = SolutionManager.getSharedInstance();

					try
					{
						// Only the geodetic position is used here; its altitude is the height for
						// converting the start and end points.
						SolutionManager solproc = ((SolutionManager) solsource).lockWithTrace("onDraw2D_FullMap_ByRows()");

						blh_coord = solproc.copyPosition(null);
						solproc.getLocalPosition();
					}
					finally
					{
						((SolutionManager) solsource).profiler.unlockWithTrace("onDraw2D_FullMap_ByRows()");
					}

					final CoordinateProject project = CoordinateSystemManager.getInstance();
					Point3D point1 = project.blhToXyz(drawConfig.startPoint.latitude, drawConfig.startPoint.longitude, blh_coord.getAltitude(), null);
					Point3D point2 = project.blhToXyz(drawConfig.endPoint.latitude, drawConfig.endPoint.longitude, blh_coord.getAltitude(), null);

					Line li = new Line();

					// setFromPoints returning false skips the whole grid; the target marker and
					// the tail of the frame are still drawn.
					if(li.setFromPoints(point1, point2))
					{
						// Origin of the grid: start point shifted along the base line
						Point2D ai = new Point2D();
						// ai becomes the grid origin: point1 shifted by shiftX and projected
						// through shiftAndProject. The short line from point1 to ai and the dot at
						// ai show that shift.
						li.shiftAndProject(drawConfig.shiftX, point1, ai);

						// Row spacing, doubled until it is significant on screen
						double da = drawConfig.radiusX;
						while(projection.toScreenLength(da) < 60.0d) da *= 2.0d;

						// Point spacing along a row, doubled until it is significant on screen
						double db = drawConfig.radiusY;
						while(projection.toScreenLength(db) < 60.0d) db *= 2.0d;

						// Draw basic line
						Point o_t = projection.toScreenPoint(point1);
						// Each spacing is doubled until it spans at least 60 px. For example,
						// radiusX 0.5 m at 40 px/m gives 20 px, then 1.0 m (40 px), then 2.0 m (80
						// px), where the loop stops.
						Point ai_t = projection.toScreenPoint(ai);

						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(2.0f);
						paint.setColor(drawConfig.arrowColor);
						canvas.drawLine(o_t.x, o_t.y, ai_t.x, ai_t.y, paint);

						paint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(ai_t.x, ai_t.y, 5.0f, paint);

						// Find the view corner farthest from the base line
						double lmin = -1E30;

						// The loop visits the four view corners and keeps the signed line value
						// with the largest magnitude, the corner farthest from the base line.
						double xc = 0.0d;
						double yc = 0.0d;

						for(int ix = 0; ix <= 3; ix++)
						{
							switch(ix)
							{
								case 0:
									xc = viewBounds.minX;
									yc = viewBounds.minY;
									break;

								case 1:
									xc = viewBounds.maxX;
									yc = viewBounds.minY;
									break;

								case 2:
									xc = viewBounds.maxX;
									yc = viewBounds.maxY;
									break;

								case 3:
									xc = viewBounds.minX;
									yc = viewBounds.maxY;
									break;

								case 4:
									xc = Interpolator2.interpolate(viewBounds.maxX, viewBounds.minX, 0.5d, viewBounds.minX);
									yc = Interpolator2.interpolate(viewBounds.maxY, viewBounds.minY, 0.5d, viewBounds.minY);
									break;
							}

							// Signed value of the line equation at the corner, negated. Its sign
							// says which side of the base line the corner lies on.
							double l = -(li.coefB * yc + li.coefA * xc + li.offset);

							if(ix == 0 || Math.abs(l) > Math.abs(lmin))
							{
								lmin = l;
							}
						}

						// Snap the start row to the grid pitch
						final double shift = (Math.floor(lmin / da) + 1.0d) * da;

						// Direction of searching
						final int li_inc = ((shift < 0.0d) ? 1 : -1);

						// Starting row: with lmin = −7.3 and da = 2, floor(−3.65) = −4, plus 1
						// gives −3, so the shift is −6 and rows step with li_inc = +1. With lmin =
						// 7.3 the shift is 8 and li_inc = −1.
						li.shiftAndProject(shift, ai, ai);

						// pi1 and pi2 receive the clipped ends of the current row. The search loop
						// steps at most 100 rows toward the view before drawing starts.
						Point2D pi1 = new Point2D();
						Point2D pi2 = new Point2D();

						// Shift rows until one intersects the view
						for(int ix = 0; ix < 100 && !li.clipToRect(ai, viewBounds, pi1, pi2); ix++)
						{
							li.shiftAndProject(li_inc * da, ai, ai);
						}

						double sp1[] = new double[1];
						double sp2[] = new double[1];

						// Start time for the 500 ms limit checked after each row.
						long ms_tick = System.currentTimeMillis();

						// Rows are drawn while they still cross the view bounds, each as a wide
						// grid-colour line under a narrower highlight line.
						while(li.clipToRect(ai, viewBounds, pi1, pi2))
						{
							Point p1 = projection.toScreenPoint(pi1);
							Point p2 = projection.toScreenPoint(pi2);

							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(drawConfig.gridColor);
							paint.setStrokeWidth(6.0f);
							canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
							paint.setColor(drawConfig.highlightFillColor);
							paint.setStrokeWidth(3.0f);
							canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);

							// Positions of the visible row ends along the row
							li.parameterFromPoints(ai, pi1, sp1);
							// sp1 and sp2 are the row parameters of the visible ends, measured
							// from ai.
							li.parameterFromPoints(ai, pi2, sp2);

							// Both ends are floored to the point pitch and then shifted by shiftY.
							// For example, ends 3.7 and −5.2 with db = 2 and shiftY = 0.5 become
							// 2.5 and −5.5.
							sp1[0] = Math.floor(sp1[0] / db) * db;
							sp2[0] = Math.floor(sp2[0] / db) * db;

							final double shift_y = drawConfig.shiftY;
							sp1[0] = sp1[0] + shift_y;
							sp2[0] += shift_y;

							paint.setStyle(Paint.Style.FILL);

							// Points are walked from sp1 toward sp2 inclusive. In the example dir
							// is −1 and dots fall at 2.5, 0.5, −1.5, −3.5 and −5.5.
							final double dir = sp1[0] < sp2[0] ? 1.0d : -1.0d;

							while(dir > 0.0d ? !(sp1[0] > sp2[0]) : !(sp1[0] < sp2[0]))
							{
								final double d = sp1[0];

								// A point at parameter d lies at (ai.x + coefB·d, ai.y − coefA·d),
								// which is the same direction used for row parameters.
								double sfx = li.coefB * d + ai.xCoord;
								double sfy = ai.yCoord - li.coefA * d;

								Point pt = projection.toScreenPoint(sfy, sfx);

								paint.setColor(drawConfig.shadowColor);
								canvas.drawCircle(pt.x, pt.y, 9.0f, paint);
								paint.setColor(drawConfig.fillColor);
								canvas.drawCircle(pt.x, pt.y, 5.0f, paint);

								sp1[0] = dir * db + sp1[0];
							}

							// Next row
							li.shiftAndProject(li_inc * da, ai, ai);

							// Limit the drawing time
							if(System.currentTimeMillis() - ms_tick > 500L) break;
						}
					}

					TeltanexState st = StakeCalculator2.getInstance().getResult();

					if(st != null && st.targetPoint.isFiniteCoords())
					{
						// The grid target uses a 30 px disc, larger than the 20 px used by the
						// other codes.
						Point p0 = projection.toScreenPoint(st.targetPoint);

						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(5.0f);
						paint.setColor(drawConfig.shadowColor);
						canvas.drawCircle(p0.x, p0.y, 30.0f, paint);
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(drawConfig.fillColor);
						canvas.drawCircle(p0.x, p0.y, 30.0f, paint);
					}

					drawAlignment(canvas);
					drawCurrentPositionMarker(canvas);
					drawInclinometerArrows(canvas);
					drawDirectionArrows(canvas);
					drawStatusBar(canvas);
				}
				break;

				case "STD-POSINCAZMCHK":
				{
					drawToleranceCircle(canvas);

					// The current-position line and its tilted copy are drawn only on dual-antenna
					// devices with "drawabalignment" set to exactly "nearcurrpos".
					if(GpsConfig.getInstance().getDeviceModel().hasDualAntenna() && settings.getString("drawabalignment", "").equals("nearcurrpos"))
					{
						boolean valid_sol = false;
						Point2D pview_forced_local = null; // Local coordinates (in the project's local coordinate system)

						SessionHandle solsource = SolutionManager.getSharedInstance();
						try
						{
							// Validity and local position come from one locked read; both lines
							// are skipped when the solution is invalid.
							SolutionManager solproc = ((SolutionManager) solsource).lockWithTrace("CubeSP_DrawAzmSchema_PosInclAndAzmCheck()");

							valid_sol = solproc.isSolutionValid();
							pview_forced_local = solproc.getLocalPosition();
						}
						finally
						{
							((SolutionManager) solsource).profiler.unlockWithTrace("CubeSP_DrawAzmSchema_PosInclAndAzmCheck()");
						}

						if(valid_sol)
						{
							final int ptmode = surveyMode.getPtSetTotal();

							final int text_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_12sp);

							paint.setColor(Color.argb(128, 255, 0, 0));
							paint.setAntiAlias(true);
							paint.setTextSize(text_size);

							CoordinateProject project = CoordinateSystemManager.getInstance();

							Point2D ai1 = project.blhToXyz(drawConfig.startPoint.latitude, drawConfig.startPoint.longitude, 0.0d, null);
							Point2D ai2 = project.blhToXyz(drawConfig.endPoint.latitude, drawConfig.endPoint.longitude, 0.0d, null);

							// Normalized vector perpendicular to the line A-B
							double ly = ai1.yCoord - ai2.yCoord;
							double lx = ai2.xCoord - ai1.xCoord;

							// A zero norm leaves valid_basis false. Both lines are then skipped,
							// and the tilted line passes through the current position with zero
							// direction.
							double norm = MathUtil.norm(lx, lx, ly * ly);

							double ux = 0.0d;
							double uy = 0.0d;

							final boolean valid_basis = norm != 0.0d;

							if(valid_basis)
							{
								uy = ly / norm;
								ux = lx / norm;
							}

							// Draw alignment through the current position
							if(valid_basis)
							{
								// Same construction as in drawSchemas, but the segment runs from t
								// = −2000 to t = +2000 around the current position before
								// clipping.
								Point p1_scrn = projection.toScreenPoint(pview_forced_local.yCoord - (-2000.0d) * uy, ux * (-2000.0d) + pview_forced_local.xCoord);
								Point p2_scrn = projection.toScreenPoint(pview_forced_local.yCoord - uy * 2000.0d, ux * 2000.0d + pview_forced_local.xCoord);

								// Clipping
								Rect rcv = canvas.getClipBounds();

								LineClipper.Segment seg = new LineClipper.Segment();
								seg.bounds = new BoundingBox(rcv);
								seg.x1 = p1_scrn.x;
								seg.y1 = p1_scrn.y;
								seg.x2 = p2_scrn.x;
								seg.y2 = p2_scrn.y;

								if(LineClipper.clipSegment(seg))
								{
									p1_scrn.x = (int) seg.x1;
									p1_scrn.y = (int) seg.y1;
									p2_scrn.x = (int) seg.x2;
									p2_scrn.y = (int) seg.y2;

									paint.setStyle(Paint.Style.STROKE);
									paint.setStrokeWidth(7.0f);
									paint.setColor(0xc0000020);
									canvas.drawLine(p1_scrn.x, p1_scrn.y, p2_scrn.x, p2_scrn.y, paint);

									paint.setStrokeWidth(3.0f);
									paint.setColor(Color.BLACK);
									canvas.drawLine(p1_scrn.x, p1_scrn.y, p2_scrn.x, p2_scrn.y, paint);

									// Draw arrow on the end of the line
									final float dx_scrn = p2_scrn.x - p1_scrn.x;
									final float dy_scrn = p2_scrn.y - p1_scrn.y;

									final double azim = Math.atan2(dy_scrn, dx_scrn) - Math.PI / 2.0d;
									float arrow_head[];
									float sx;
									float sy;

									// Head placement follows the point-set total: two-point mode
									// uses the top head from the first end, other modes the bottom
									// head from the second end.
									if(ptmode == 2)
									{
										arrow_head = Arrays.copyOf(arrowHeadTop, arrowHeadTop.length);

										sx = LinearInterpolation.interpolate(dx_scrn, 4.0f, 3.0f, p1_scrn.x);
										sy = LinearInterpolation.interpolate(dy_scrn, 4.0f, 3.0f, p1_scrn.y);
									}
									else
									{
										arrow_head = Arrays.copyOf(arrowHeadBottom, arrowHeadBottom.length);

										sx = LinearDeduction.deduct(dx_scrn, 4.0f, 3.0f, p2_scrn.x);
										sy = LinearDeduction.deduct(dy_scrn, 4.0f, 3.0f, p2_scrn.y);
									}

									paint.setStyle(Paint.Style.FILL);
									paint.setColor(0xf0000020);

									float sz = text_size * 0.4f;

									final double ca = Math.cos(azim);
									final double sa = Math.sin(azim);

									for(int ix = 0; ix < arrow_head.length; ix += 2)
									{
										final double rx = GeoMath.cross(arrow_head[ix], arrow_head[ix + 1], ca, sa);
										final double ry = GeoMath.mixedProduct(arrow_head[ix], arrow_head[ix + 1], ca, sa);

										arrow_head[ix] = (float) (rx * sz + sx);
										arrow_head[ix + 1] = (float) (sz * ry + sy);
									}

									Path path = new Path();
									path.moveTo(arrow_head[0], arrow_head[1]);

									for(int ix = 2; ix < arrow_head.length; ix += 2)
									path.lineTo(arrow_head[ix], arrow_head[ix + 1]);

									path.close();
									canvas.drawPath(path, paint);
								}
							}

							// Draw the alignment rotated by the tilt angle
							TeltanexState st = StakeCalculator2.getInstance().getResult();
							// The tilted line needs only a result. Its endpoints repeat the ±2000
							// construction before being turned by the heading deviation.
							if(st != null)
							{
								final double x1 = ux * (-2000.0d) + pview_forced_local.xCoord;
								final double y1 = pview_forced_local.yCoord - uy * (-2000.0d);

								final double x2 = pview_forced_local.xCoord + ux * 2000.0d;
								final double y2 = pview_forced_local.yCoord - uy * 2000.0d;

								// A NaN heading deviation skips the tilted line. In three-point
								// mode π is added before negating, so a 10° deviation turns the
								// line by about −190°, wrapped.
								final double tilt = st.headingDeviation;
								if(!Double.isNaN(tilt))
								{
									final double tilt_rad = Math.toRadians(tilt);

									// In three-point mode the direction is reversed
									final double azimuth = -(ptmode == 3 ? GeoMath.wrapRadiansSigned(tilt_rad + Math.PI) : tilt_rad);

									final double c0 = Math.cos(azimuth);
									final double s0 = Math.sin(azimuth);

									// Both endpoints are turned about the current position with
									// the same cosine and sine; the second pair recomputes
									// identical values.
									final double rx1 = GeoMath.rotateX(x1, y1, pview_forced_local.xCoord, pview_forced_local.yCoord, c0, s0);
									final double ry1 = GeoMath.rotateY(x1, y1, pview_forced_local.xCoord, pview_forced_local.yCoord, c0, s0);

									final double c2 = Math.cos(azimuth);
									final double s2 = Math.sin(azimuth);

									final double rx2 = GeoMath.rotateX(x2, y2, pview_forced_local.xCoord, pview_forced_local.yCoord, c2, s2);
									final double ry2 = GeoMath.rotateY(x2, y2, pview_forced_local.xCoord, pview_forced_local.yCoord, c2, s2);

									Point p0 = projection.toScreenPoint(ry1, rx1);
									Point p1 = projection.toScreenPoint(ry2, rx2);

									// Clipping
									Rect rcv = canvas.getClipBounds();

									LineClipper.Segment seg = new LineClipper.Segment();
									seg.bounds = new BoundingBox(rcv);
									seg.x1 = p0.x;
									seg.y1 = p0.y;
									seg.x2 = p1.x;
									seg.y2 = p1.y;

									if(LineClipper.clipSegment(seg))
									{
										p0.x = (int) seg.x1;
										p0.y = (int) seg.y1;
										p1.x = (int) seg.x2;
										p1.y = (int) seg.y2;

										paint.setStyle(Paint.Style.STROKE);
										// Drawn as a wide translucent green band under a 5 px
										// solid green line, so it stands out from the black
										// current-position line.
										paint.setStrokeWidth(17.0f);
										paint.setColor(0x4040ff40);
										canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);

										paint.setStrokeWidth(5.0f);
										paint.setColor(Color.GREEN);
										canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);

										// Draw arrow on the end of the line
										final float dx_scrn = p1.x - p0.x;
										final float dy_scrn = p1.y - p0.y;

										final double azim = Math.atan2(dy_scrn, dx_scrn) - Math.PI / 2.0d;
										float arrow_head[];
										float sx;
										float sy;

										if(ptmode == 2)
										{
											arrow_head = Arrays.copyOf(arrowHeadTop, arrowHeadTop.length);

											sx = LinearInterpolation.interpolate(dx_scrn, 4.0f, 3.0f, p0.x);
											sy = LinearInterpolation.interpolate(dy_scrn, 4.0f, 3.0f, p0.y);
										}
										else
										{
											arrow_head = Arrays.copyOf(arrowHeadBottom, arrowHeadBottom.length);

											sx = LinearDeduction.deduct(dx_scrn, 4.0f, 3.0f, p1.x);
											sy = LinearDeduction.deduct(dy_scrn, 4.0f, 3.0f, p1.y);
										}

										paint.setStyle(Paint.Style.FILL);
										paint.setColor(0xf0000020);

										float sz = text_size * 0.4f;

										final double ca = Math.cos(azim);
										final double sa = Math.sin(azim);

										for(int ix = 0; ix < arrow_head.length; ix += 2)
										{
											final double rx = GeoMath.cross(arrow_head[ix], arrow_head[ix + 1], ca, sa);
											final double ry = GeoMath.mixedProduct(arrow_head[ix], arrow_head[ix + 1], ca, sa);

											arrow_head[ix] = (float) (sx + rx * sz);
											arrow_head[ix + 1] = (float) (sz * ry + sy);
										}

										Path path = new Path();
										path.moveTo(arrow_head[0], arrow_head[1]);

										for(int ix = 2; ix < arrow_head.length; ix += 2)
										path.lineTo(arrow_head[ix], arrow_head[ix + 1]);

										path.close();
										canvas.drawPath(path, paint);
									}
								}
							}
						}
					}

					int st_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_16sp);

					paint.setAntiAlias(true);
					paint.setTextSize(st_size);
					paint.setStrokeWidth(2.0f);

					PooledBlhCoord blh_coord = null; // Geodetic coordinates

					SessionHandle solsource = SolutionManager.getSharedInstance();
					try
					{
						// Only the altitude of this copied position feeds the conversions below;
						// their results are not used in this case.
						SolutionManager solproc = ((SolutionManager) solsource).lockWithTrace("onDraw2D_FullMap_ByRows()");

						blh_coord = solproc.copyPosition(null);
						solproc.getLocalPosition();
					}
					finally
					{
						((SolutionManager) solsource).profiler.unlockWithTrace("onDraw2D_FullMap_ByRows()");
					}

					final CoordinateProject project = CoordinateSystemManager.getInstance();

					project.blhToXyz(drawConfig.startPoint.latitude, drawConfig.startPoint.longitude, blh_coord.getAltitude(), null);
					project.blhToXyz(drawConfig.endPoint.latitude, drawConfig.endPoint.longitude, blh_coord.getAltitude(), null);

					TeltanexState st = StakeCalculator2.getInstance().getResult();

					// Target marker as in the point cases: a 20 px disc with a shadow stroke under
					// the fill colour.
					if(st != null && st.targetPoint.isFiniteCoords())
					{
						Point p0 = projection.toScreenPoint(st.targetPoint);

						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(5.0f);
						paint.setColor(drawConfig.shadowColor);
						canvas.drawCircle(p0.x, p0.y, 20.0f, paint);
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(drawConfig.fillColor);
						canvas.drawCircle(p0.x, p0.y, 20.0f, paint);
					}

					drawAlignment(canvas);
					drawCurrentPositionMarker(canvas);
					drawInclinometerArrows(canvas);
					drawDirectionArrows(canvas);
					drawStatusBar(canvas);
				}
				break;

				default:
					Log.e("Cubesp-dpv-extender", "Unhandled customization code " + st_code);
					break;
			}
		}
	}

	//------------------------------------------------------------------------------------------
	// Draw a marker at the current position.
	protected void drawCurrentPositionMarker(Canvas canvas)
	{
		// Draws a crosshair at the current local position, inside black and white rings except for
		// "STD-ROOFTROLLEY". Nothing is drawn when the solution is invalid, because the position
		// is only read when valid.
		Point3D pview_forced_local = null; // Local coordinates (in the project's local coordinate system)

		SessionHandle solsource = SolutionManager.getSharedInstance();

		try
		{
			SolutionManager solproc = ((SolutionManager) solsource).lockWithTrace("CubeSP_DrawCurrPositionMarker()");

			if(solproc.isSolutionValid())
			pview_forced_local = solproc.getLocalPosition();
		}
		finally
		{
			((SolutionManager) solsource).profiler.unlockWithTrace("CubeSP_DrawCurrPositionMarker()");
		}

		if(pview_forced_local != null)
		{
			final int text_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_16sp);
			// The ring radius is twice the 16sp text size; the two black rings sit 3 px inside and
			// outside the white one.
			float r = text_size * 2;

			paint.setAntiAlias(true);
			paint.setTextSize(text_size);
			paint.setStrokeWidth(2.0f);

			Point pt = projection.toScreenPoint(pview_forced_local);

			if(!CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY"))
			{
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(3.0f);
				canvas.drawCircle(pt.x, pt.y, r - 3.0f, paint);
				canvas.drawCircle(pt.x, pt.y, r + 3.0f, paint);
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(3.0f);
				canvas.drawCircle(pt.x, pt.y, r, paint);
			}

			// Cross arms reach 0.9 of the ring radius. Black 5 px strokes under white 3 px strokes
			// leave a white line with black edges.
			r *= 0.9f;

			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(5.0f);
			canvas.drawLine(pt.x - r, pt.y, pt.x + r, pt.y, paint);
			canvas.drawLine(pt.x, pt.y - r, pt.x, pt.y + r, paint);

			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(3.0f);
			canvas.drawLine(pt.x - r, pt.y, pt.x + r, pt.y, paint);
			canvas.drawLine(pt.x, pt.y - r, pt.x, pt.y + r, paint);
		}
	}

	//------------------------------------------------------------------------------------------
	protected void drawDirectionArrows(Canvas canvas)
	{
		// Draws the four offset arrows around the screen edges and, unless hidden, the pulsing
		// turn-angle box. It runs only when "stkarrowsmode" equals "onscreen" and a result exists.
		final String display_style = settings.getString("stkarrowsmode", "");

		if(!display_style.equals("onscreen")) return;

		final TeltanexState st = StakeCalculator2.getInstance().getResult();

		if(st != null)
		{
			final GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();

			// p1 is offsetY and feeds the ahead and back arrows; p2 is offsetX and feeds the left
			// and right arrows.
			double p1 = st.offsetY;
			double p2 = st.offsetX;

			final String st_code = CustomizationManager.getInstance().getCode();

			double azimuth;

			// The turn angle comes from getTurnAngleDeg for the point and row codes and from the
			// result's heading deviation for "STD-POSINCAZMCHK". Unknown codes get NaN, which
			// hides the box.
			switch(st_code)
			{
				case "STD-BYPTS":
				case "STD-BYPTS-NOAB":
				case "STD-ROOFTROLLEY":
				case "STD-BYROWS":
					azimuth = getTurnAngleDeg();
					break;

				case "STD-POSINCAZMCHK":
					azimuth = (Double.isNaN(st.headingDeviation) ? Double.NaN : st.headingDeviation);
					break;

				default:
					azimuth = Double.NaN;
					break;
			}

			// In three-point mode, single-antenna devices have both offsets negated, so arrows
			// point the other way, and the azimuth sign is changed for display.
			if(surveyMode.getPtSetTotal() == 3)
			{
				switch(CustomizationManager.getInstance().getCode())
				{
					case "STD-BYPTS":
					case "STD-BYPTS-NOAB":
					case "STD-ROOFTROLLEY":
					{
						if(!deviceType.hasDualAntenna())
						{
							p1 *= -1.0d;
							p2 *= -1.0d;
						}

						azimuth *= -1.0d;
					}
					break;

					case "STD-BYROWS":
					{
						if(!deviceType.hasDualAntenna())
						{
							p1 *= -1.0d;
							p2 *= -1.0d;
						}

						azimuth *= -1.0d;
					}
					break;

					case "STD-POSINCAZMCHK":
					{
						if(!deviceType.hasDualAntenna())
						{
							p1 *= -1.0d;
							p2 *= -1.0d;
						}

						azimuth *= -1.0d;
					}
					break;

					default:
					break;
				}

				if(!Double.isNaN(azimuth)) azimuth *= -1.0d;
			}

			final int text_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_20sp);
			final int turnangle_text_size = context.getResources().getDimensionPixelSize(R.dimen.font_size_24sp);

			final float arrow_size = text_size;

			// Four vertex pairs: the tip at the origin and a base at x = arrow_size spanning
			// ±2·arrow_size in y, closed back to the tip. The same array serves all four sides,
			// since drawDirectionArrow copies it.
			final float arrow[] =
			{
				0.0f, 0.0f, arrow_size, -2.0f * arrow_size, arrow_size, 2.0f * arrow_size, 0.0f, 0.0f
			};

			final int height = canvas.getHeight();
			final int width = canvas.getWidth();

			// Draw animated turn angle indicator
			if(!settings.getString("hidedirangleinstkout", "").equals("yes"))
			{
				// Starting from 255 the counter goes 40, 70, 100 and so on, wrapping before 255.
				// The % 245 + 10 keeps it in 10..254.
				pulseAlpha = (pulseAlpha + 20) % 245 + 10;

				if(!Double.isNaN(azimuth))
				{
					// draw_zaskaka is true when the turn angle exceeds tickSizeY degrees. Then the
					// plain number is shown with a rotation bitmap; otherwise the value is shown
					// between ">>>" and "<<<" in green.
					final boolean draw_zaskaka = Math.abs(azimuth) > drawConfig.tickSizeY;

					String buddy_str = !draw_zaskaka ? StringFormat.formatWithLocale(Locale.ENGLISH, ">>> %.2f\u00b0 <<<", Math.abs(azimuth)) :
									StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f\u00b0", Math.abs(azimuth));

					Bitmap arrow_bmp = null;

					// A positive angle selects the left bitmap and a negative one the right
					// bitmap. Each is loaded once and cached in its field.
					if(draw_zaskaka)
					{
						if(azimuth > 0.0d)
						{
							if(leftArrowBitmap == null)
							leftArrowBitmap = AppHelper.loadBitmap(context, R.drawable.cubesp_rotmachine_left2);

							arrow_bmp = leftArrowBitmap;
						}
						else
						{
							if(rightArrowBitmap == null)
							rightArrowBitmap = AppHelper.loadBitmap(context, R.drawable.cubesp_rotmachine_right2);

							arrow_bmp = rightArrowBitmap;
						}
					}

					// The box is centred horizontally with its baseline 300 px above the bottom
					// edge.
					final float dxc = width * 0.5f;
					final float dyc = height - 300;

					paint.setTextSize(turnangle_text_size);
					Rect rc = new Rect();
					paint.getTextBounds(buddy_str, 0, buddy_str.length(), rc);

					final float dy1 = rc.height();
					final float dx1 = rc.width();

					float arrow_impact = 0.0f;
					Rect brc = null;
					RectF bsym_scrn = null;

					if(draw_zaskaka && arrow_bmp != null)
					{
						// Draw bitmap in the bounding rect near to the text

						brc = new Rect(0, 0, arrow_bmp.getWidth(), arrow_bmp.getHeight());
						// The bitmap is scaled to 1.4 times the text height. For example, text 40
						// px high and a 100×80 bitmap give 0.7 and a 70×56 px destination.
						final float scale_factor = 1.4f * dy1 / brc.height();
						bsym_scrn = new RectF(0.0f, 0.0f, brc.width() * scale_factor, brc.height() * scale_factor);
						arrow_impact = bsym_scrn.width();

						if(azimuth > 0.0d)
						{
							// snap to left of text
							bsym_scrn.offset(dxc - bsym_scrn.width() - dx1 * 0.5f - 3.0f, dyc - dy1 - 9.0f);
						}
						else // snap to right of text
						{
							bsym_scrn.offset(dx1 * 0.5f + dxc + 3.0f, dyc - dy1 - 9.0f);
						}
					}

					// The box is widened by the bitmap width on both sides, so the text stays
					// centred whichever side the bitmap is placed on. It then grows by 9 px in
					// each direction as in drawDirectionArrow.
					RectF brc_scrn = new RectF(dxc - dx1 * 0.5f - arrow_impact, dyc, dx1 * 0.5f + dxc + arrow_impact, dyc - dy1);
					brc_scrn.inset(-9.0f, 9.0f);
					paint.setStyle(Paint.Style.FILL);

					// While pulsing, the low four bits of pulseAlpha − 10 choose the colour. For
					// 100, 90 & 15 = 10 gives white; for 40, 30 & 15 = 14 gives yellow.
					if(draw_zaskaka)
						paint.setColor(((pulseAlpha - 10) & 0x0f) < 12 ? Color.WHITE : Color.YELLOW);
					else
						paint.setColor(Color.WHITE);

					canvas.drawRoundRect(brc_scrn, 5.0f, 5.0f, paint);

					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.BLACK);
					paint.setStrokeWidth(2.0f);
					canvas.drawRoundRect(brc_scrn, 5.0f, 5.0f, paint);

					if(draw_zaskaka)
						paint.setColor(((pulseAlpha - 10) & 0x0f) < 12 ? Color.RED : 0xff002000);
					else
						paint.setColor(0xff008000);

					paint.setStyle(Paint.Style.FILL);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(buddy_str, dxc, dyc, paint);

					if(draw_zaskaka && arrow_bmp != null)
					{
						// The bitmap fades with pulseAlpha, and the paint alpha is restored
						// afterwards for the arrows drawn next.
						paint.setAlpha(pulseAlpha);
						canvas.drawBitmap(arrow_bmp, brc, bsym_scrn, paint);
						paint.setAlpha(0xff);
					}
				}
			}

			// Draw LEFT arrow
			final double left_value = !Double.isNaN(p2) && !(p2 <= 0.0d) ? Math.abs(p2) : Double.NaN;
			// Only one arrow of each pair carries a value. For left, !(p2 <= 0) is true only for
			// positive, non-NaN offsets, so p2 = 0.35 puts 0.35 on the left arrow and NaN on the
			// right. Both still receive p2 for the tolerance check.
			drawDirectionArrow(35.0f, height * 0.5f, arrow_size, 'L', arrow, canvas, left_value, p2);

			// Draw RIGHT arrow
			drawDirectionArrow(width - 35, height * 0.5f, arrow_size, 'R', arrow, canvas, !Double.isNaN(p2) && !(p2 >= 0.0d) ? Math.abs(p2) : Double.NaN, p2);

			// Draw AHEAD arrow
			final double ahead_value = !Double.isNaN(p1) && !(p1 >= 0.0d) ? Math.abs(p1) : Double.NaN;
			// The ahead arrow takes negative p1 and the back arrow positive p1. They sit 130 px
			// from the top and bottom edges.
			drawDirectionArrow(width * 0.5f, 130.0f, arrow_size, 'T', arrow, canvas, ahead_value, p1);

			// Draw BACK arrow
			drawDirectionArrow(width * 0.5f, height - 130, arrow_size, 'B', arrow, canvas, !Double.isNaN(p1) && !(p1 <= 0.0d) ? Math.abs(p1) : Double.NaN, p1);
		}
	}

	protected void drawInclinometerArrows(Canvas canvas)
	{
		// Draws the tilt symbol near the current position when "showinclarrows" equals "yes". It
		// uses inclinometer readings when querySensorState reports ready, and falls back to
		// antenna-solution data otherwise. Unsupported antenna kinds draw nothing.
		final String ispro_text = settings.getString("showinclarrows", "");
		final boolean show_inclinometer_arrows_ispro = ispro_text.equals("yes");

		if(!show_inclinometer_arrows_ispro) return;

		// The antenna kind derived from the head mode decides which solution snapshot is copied
		// under the lock: kind 2 takes the GPS solution and kind 3 the position solution.
		final int head_mode = HeadMode.getInstance().getMode();

		boolean valid_sol = false;
		Point3D p_inter = null;
		AttitudeData gps_sol = null;
		GeoPose localsol = null;

		SessionHandle solsource = SolutionManager.getSharedInstance();
		try
		{
			SolutionManager solproc = ((SolutionManager) solsource).lockWithTrace("DrawInclinometerArrows()");

			valid_sol = solproc.isSolutionValid();
			p_inter = solproc.getLocalPosition();

			// Use a different solution depending on the antenna kind
			switch(AntennaCodes.getAntennaKind(head_mode))
			{
				case 2:
					localsol = solproc.getGpsSolution();
					break;

				case 3:
					gps_sol = solproc.copyPositionSolution();
					break;
			}
		}
		finally
		{
			((SolutionManager) solsource).profiler.unlockWithTrace("DrawInclinometerArrows()");
		}

		// An invalid solution returns before the sensor query, so an invalid fix never shows a
		// symbol.
		if(!valid_sol) return;

		// The symbol radius is twice the 16sp text size in pixels.
		final float r = context.getResources().getDimensionPixelSize(R.dimen.font_size_16sp) * 2;

		Point ptpixel = projection.toScreenPoint(p_inter);

		final CommConnection communicator = CommConnection.getInstance();

		final boolean can_use_older_incl_err_pkt = settings.getString("canuseolderinclinometerpkt", "").equals("yes");

		// The query gets the "STD-ROOFTROLLEY" flag, whether older inclinometer packets may be
		// used, and a timeout from "cangenericmsgtmout", which defaults to 0.
		SensorState req = communicator.querySensorState(CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY"), can_use_older_incl_err_pkt, settings.getInt("cangenericmsgtmout", 0));

		boolean drawn;

		// Inclination sensor available
		if(req.ready)
		{
			if(p_inter.isFinite3D() && req.ready)
			{
				double azimuth = 0.0d;

				// Only dual-antenna devices turn the symbol; others keep azimuth 0, so the sensor
				// axes map straight to screen axes.
				if(GpsConfig.getInstance().getDeviceModel().hasDualAntenna())
				{
					// MUST CALL CALCULATION METHOD UNDER SOLUTION PROCESSOR LOCK!
					try
					{
						((SolutionManager) solsource).lockWithTrace("DrawInclinometerArrows()");

						synchronized (teltanexState)
						{
							HeadCorrector.runRalveLixTask(teltanexState);
						}
					}
					finally
					{
						((SolutionManager) solsource).profiler.unlockWithTrace("DrawInclinometerArrows()");
					}

					// The turn comes from the screen direction from pose to poseOffset. The y
					// difference is negated because screen y grows downward, so a pose-to-offset
					// vector pointing up the screen gives +90°.
					if(teltanexState.valid) // rotation angle is correct only if valid
					{
						Point ref_scrn = projection.toScreenPoint(teltanexState.pose);
						Point onemore_ref_scrn = projection.toScreenPoint(teltanexState.poseOffset);

						final float dxs = onemore_ref_scrn.x - ref_scrn.x;

						azimuth = Math.toDegrees(Math.atan2(-(float) (onemore_ref_scrn.y - ref_scrn.y), dxs));
					}
				}

				azimuth = Math.toRadians(azimuth);

				final double cost = Math.cos(azimuth);
				final double sint = Math.sin(azimuth);

				final double lever = 2.5d;

				// Sensor values are converted to screen offsets by TrigScale with a 2.5 lever and
				// the projection, then turned by the azimuth.
				float dx1 = (float) TrigScale.scaledSine(req.thirdValue, lever, projection);
				float dy1 = (float) TrigScale.scaledSine(req.secondValue, lever, projection);

				final float dx = (float) GeoMath.cross(dx1, dy1, cost, sint);
				final float dy = (float) GeoMath.mixedProduct(dx1, dy1, cost, sint);

				// Create arrow
				final double half_diag = Math.sqrt(2.0d) * r * 0.5d;

				// Four points, the last equal to the first. With r = 80, half_diag ≈ 56.6, giving
				// (56.6, −56.6), (136.6, −79.2) and (79.2, −136.6): one arrow pointing outward
				// from a corner of the circle.
				float arrow_shape[] = new float[8];
				arrow_shape[0] = (float) half_diag;
				arrow_shape[1] = (float) -half_diag;
				arrow_shape[2] = (float) (half_diag + r);
				arrow_shape[3] = (float) (-half_diag * 1.4d);
				arrow_shape[4] = (float) (half_diag * 1.4d);
				arrow_shape[5] = (float) (-half_diag - r);
				arrow_shape[6] = arrow_shape[0];
				arrow_shape[7] = arrow_shape[1];

				// y is negated before and after the turn, so the turn applies in y-up coordinates
				// while the result stays in y-down screen coordinates.
				for(int ix = 0; ix + 1 < arrow_shape.length; ix += 2)
				{
					final double sx0 = arrow_shape[ix];
					final double sy0 = -arrow_shape[ix + 1];

					arrow_shape[ix] = (float) GeoMath.cross(sx0, sy0, cost, sint);
					arrow_shape[ix + 1] = (float) -GeoMath.mixedProduct(sx0, sy0, cost, sint);
				}

				// Green marks a first sensor value within the configured maximum verticality
				// angle; white marks anything beyond it.
				final double freedom_deg = SystemConfig.getInstance().getEBubbleMaxVerticalityAngle();
				final boolean flat_position = Math.abs(req.firstValue) <= freedom_deg;
				final int insideout_color = flat_position ? 0xc000ff00 : 0xc0ffffff;

				// Compute position of arrow on the screen
				final float sx = ptpixel.x + dx;
				// The sensor y offset is subtracted because screen y grows downward.
				final float sy = ptpixel.y - dy;

				for(int ix = 0; ix + 1 < arrow_shape.length; ix += 2)
				{
					// Move quad to current position
					arrow_shape[ix] += sx;
					arrow_shape[ix + 1] += sy;
				}

				paint.setStrokeWidth(3.0f);
				paint.setStyle(Paint.Style.STROKE);
				// The ring alpha is forced to 0xd0 and the colour channels are masked. For
				// example, 0xc000ff00 becomes 0xd0008f00.
				paint.setColor(0xd0000000 | (insideout_color & 0xef8f8f));
				canvas.drawCircle(sx, sy, r, paint);

				paint.setStyle(Paint.Style.FILL);
				paint.setColor(insideout_color);

				Path arrow_path = new Path();
				arrow_path.moveTo(arrow_shape[0], arrow_shape[1]);

				for(int ix = 2; ix < arrow_shape.length - 1; ix += 2)
				{
					arrow_path.lineTo(arrow_shape[ix], arrow_shape[ix + 1]);
				}

				arrow_path.close();

				// Draw shape
				{
					// Drawing the one arrow path four times, rotated by 90° each time about the
					// centre, gives four arrows pointing out from the ring; save and restore undo
					// the rotations.
					canvas.save();

					canvas.drawPath(arrow_path, paint);

					canvas.rotate(90.0f, sx, sy);
					canvas.drawPath(arrow_path, paint);

					canvas.rotate(90.0f, sx, sy);
					canvas.drawPath(arrow_path, paint);

					canvas.rotate(90.0f, sx, sy);
					canvas.drawPath(arrow_path, paint);

					canvas.restore();
				}

				// Outline
				canvas.save();

				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(5.0f);

				canvas.drawPath(arrow_path, paint);

				canvas.rotate(90.0f, sx, sy);
				canvas.drawPath(arrow_path, paint);

				canvas.rotate(90.0f, sx, sy);
				canvas.drawPath(arrow_path, paint);

				canvas.rotate(90.0f, sx, sy);
				canvas.drawPath(arrow_path, paint);

				canvas.restore();
			}

			drawn = true;
		}
		else
		{
			drawn = false;
		}

		// No inclinometer: draw the antenna based schema
		if(!drawn && p_inter.isFinite3D())
		{
			// The fallback is drawn only when the sensor was not ready and the position is finite.
			// Kinds other than 2 and 3 return without drawing.
			final int antenna_kind = AntennaCodes.getAntennaKind(HeadMode.getInstance().getMode());

			float dx1 = 0.0f;
			float dy1;

			int fix_quality;
			boolean flat_position;

			if(antenna_kind == 2)
			{
				if(localsol == null)
				{
					fix_quality = 1;
					flat_position = false;
					dy1 = 0.0f;
				}
				else
				{
					// A missing solution gives fix quality 1 (red) with zero offset. Otherwise
					// ready maps to 3 and not ready to 2.
					fix_quality = localsol.isReady() ? 3 : 2;

					// Deviation of the antenna center from the pole
					final double dy = localsol.getOffsetY();
					final double dx = localsol.getOffsetX();
					final double spread = localsol.getTiltAngle();

					final double a = AntennaConfig.getInstance().getDefaultHeight();

					dx1 = (float) TrigScale.scaledSine(-dx, a, projection);
					dy1 = (float) TrigScale.scaledSine(-dy, a, projection);

					// Flat means the horizontal lean, sin(tilt) × antenna height, is under 0.02.
					// For example, a 2.0 m height and 0.5° tilt give about 0.017, so the symbol is
					// green.
					flat_position = Math.abs(Math.sin(Math.toRadians(spread)) * a) < 0.02d;
				}
			}
			else if(antenna_kind == 3)
			{
				if(gps_sol == null)
				{
					fix_quality = 1;
					flat_position = false;
					dy1 = 0.0f;
				}
				else
				{
					// Kind 3 reads north and east values from the copied solution, and their
					// combined size is used as the tilt.
					fix_quality = gps_sol.getFixQuality();

					final double ns = gps_sol.getNorthSpeed();
					final double es = gps_sol.getEastSpeed();
					gps_sol.getUpSpeed();

					final double tilt = MathUtil.norm(es, es, ns * ns);

					// ageSeconds serves as the length when positive; zero, negative or NaN falls
					// back to the default antenna height.
					double length = gps_sol.ageSeconds;
					if(!(length > 0.0d)) length = AntennaConfig.getInstance().getDefaultHeight();

					dx1 = (float) TrigScale.scaledSine(-es, length, projection);
					dy1 = (float) TrigScale.scaledSine(-ns, length, projection);

					flat_position = Math.abs(Math.sin(Math.toRadians(tilt)) * length) < 0.02d;
				}
			}
			else
			{
				return;
			}

			// Create arrow
			final double half_diag = Math.sqrt(2.0d) * r * 0.5d;

			float arrow_shape[] = new float[8];
			arrow_shape[0] = (float) half_diag;
			arrow_shape[1] = (float) -half_diag;
			arrow_shape[2] = (float) (half_diag + r);
			arrow_shape[3] = (float) (-half_diag * 1.4d);
			arrow_shape[4] = (float) (half_diag * 1.4d);
			arrow_shape[5] = (float) (-half_diag - r);
			arrow_shape[6] = arrow_shape[0];
			arrow_shape[7] = arrow_shape[1];

			int solution_color;

			// Fix quality 1 takes priority and draws red even when flat; otherwise the colour is
			// green when flat and white when not.
			if(fix_quality == 1)
				solution_color = Color.RED;
			else if(flat_position)
				solution_color = 0xc000ff00;
			else
				solution_color = 0xc0ffffff;

			final float sx = ptpixel.x + dx1;
			// This y offset is added, unlike the inclinometer branch, which subtracts its offset.
			final float sy = ptpixel.y + dy1;

			for(int ix = 0; ix + 1 < arrow_shape.length; ix += 2)
			{
				// Move quad to current position
				arrow_shape[ix] += sx;
				arrow_shape[ix + 1] += sy;
			}

			paint.setStrokeWidth(2.0f);
			paint.setStyle(Paint.Style.STROKE);
			// Same ring colour rule as the inclinometer branch but with a different mask: red
			// 0xffff0000 becomes 0xd0ef0000.
			paint.setColor(0xd0000000 | (solution_color & 0xefefef));
			canvas.drawCircle(sx, sy, r, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(solution_color);

			Path arrow_path = new Path();
			arrow_path.moveTo(arrow_shape[0], arrow_shape[1]);

			for(int ix = 2; ix < arrow_shape.length - 1; ix += 2)
			{
				arrow_path.lineTo(arrow_shape[ix], arrow_shape[ix + 1]);
			}

			arrow_path.close();

			// Draw shape
			{
				canvas.save();

				canvas.drawPath(arrow_path, paint);

				canvas.rotate(90.0f, sx, sy);
				canvas.drawPath(arrow_path, paint);

				canvas.rotate(90.0f, sx, sy);
				canvas.drawPath(arrow_path, paint);

				canvas.rotate(90.0f, sx, sy);
				canvas.drawPath(arrow_path, paint);

				canvas.restore();
			}

			// Outline
			canvas.save();

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(5.0f);

			canvas.drawPath(arrow_path, paint);

			canvas.rotate(90.0f, sx, sy);
			canvas.drawPath(arrow_path, paint);

			canvas.rotate(90.0f, sx, sy);
			canvas.drawPath(arrow_path, paint);

			canvas.rotate(90.0f, sx, sy);
			canvas.drawPath(arrow_path, paint);

			canvas.restore();
		}
	}

	/**
	 * Centres text on (cx, cy) using the text's actual glyph bounds rather than font metrics. It
	 * sets the shared paint's alignment to LEFT and leaves it that way.
	 */
	protected void drawCenteredText(float cx, float cy, Canvas canvas, Paint paint, String text)
	{
		paint.setTextAlign(Paint.Align.LEFT);

		paint.getTextBounds(text, 0, text.length(), textBounds);

		final float deduct = 2.0f;

		// Bounds are relative to the drawing origin. With left = 2, right = 102 and cx = 500, x =
		// 500 − 50 − 2 = 448, so the glyphs span 450..550.
		float x = (cx - textBounds.width() * 0.5f) - textBounds.left;
		// With top = −30, bottom = 8 (height 38) and cy = 700, y = 700 + 19 − 8 − 2 = 709. The
		// glyphs then span 679..717, centred 2 px above cy.
		float y = (textBounds.height() * 0.5f + cy) - textBounds.bottom - deduct;

		canvas.drawText(text, x, y, paint);
	}
}
