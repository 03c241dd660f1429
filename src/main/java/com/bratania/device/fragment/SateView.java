/*
 * Draws a sky plot in which three rings mark elevation, spokes every 30 degrees mark azimuth, and
 * satellites from a SatelliteList appear as icons with their IDs, plus an optional beam spot and a
 * legend in the top corners. onMeasure sets center, radius and ringStep, and onDraw depends on
 * them. setData stores the list and beam, then calls invalidate to request a redraw. The
 * constructor decodes the full-size system icons once. onDraw scales them per satellite and caches
 * legend-sized copies and legend rectangles on its first pass, so later size changes do not move
 * the legend.
 */
package com.bratania.device.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import gnss.receiver.AtlasBeamMonitor;
import gnss.receiver.ReceiverBase;

import com.geo.parse.GnssSateStatus;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.v5.R;

import app.nmea2.SvId;

import app.gnss2.SatelliteList;
import app.gnss2.SatelliteInfo;
import app.gnss2.Settings2;

import unnamed.AntennaCodes;

import app.activity.License;

/**
 * onDraw allocates per frame (a scaled Bitmap and Rect for each plotted satellite, a SatelliteInfo
 * for the beam spot), which this suppresses the lint warning for.
 */
@SuppressLint("DrawAllocation")
public class SateView extends View {
	/**
	 * Half of the shorter view side, set in onMeasure; satellite icons are radius/7 square, legend
	 * icons radius/6, and label text radius/18.
	 */
	private int radius;
	/**
	 * Pixel distance between rings; the outer ring at ringStep * 3 is the horizon (elevation 0)
	 * and the center is the zenith.
	 */
	public int ringStep;
	/**
	 * Full-size icons decoded in the constructor; onDraw scales them and never recycles them.
	 */
	private Bitmap navstarIcon = null;
	private Bitmap beidouIcon = null;
	private Bitmap glonassIcon = null;
	private Bitmap galileoIcon = null;
	private Bitmap navicIcon = null;
	private Bitmap qzssIcon = null;
	private Bitmap sbasIcon = null;
	private Bitmap atlasIcon = null;
	/**
	 * Replaces a system icon for satellites that are only visible or below the mask angle.
	 */
	private Bitmap notLockIcon = null;
	private Paint ringPaint = new Paint();
	private Paint degreePaint = new Paint();
	private Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 卫星类型图片画笔
	private Paint satLabelPaint = new Paint();
	private Paint legendTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 图例画笔
	/**
	 * Legend rectangles, built once on the first draw and reused after that.
	 */
	private Rect gpsRect = null;
	private Rect bdRect = null;
	private Rect glnRect = null;
	private Rect galRect = null;
	private Rect irnRect = null;
	private Rect qzssRect = null;
	private Rect sbasRect = null;
	private Rect atlRect = null;
	/**
	 * Legend-size copies of the system icons, created lazily in onDraw from the radius current at
	 * that time.
	 */
	private Bitmap gpsLegendIcon = null;
	private Bitmap glnLegendIcon = null;
	private Bitmap bdLegendIcon = null;
	private Bitmap sbasLegendIcon = null;
	private Bitmap galLegendIcon = null;
	private Bitmap irnLegendIcon = null;
	private Bitmap qzssLegendIcon = null;
	private Bitmap atlLegendIcon = null;
	/**
	 * Set only through setData; null leaves the plot empty but the grid and legend are still
	 * drawn.
	 */
	private SatelliteList satellites = null;
	/**
	 * Its spot is plotted as an extra point after the satellites, and a non-null value adds the
	 * ATL legend entry.
	 */
	private AtlasBeamMonitor.Beam ownPosition = null;
	/**
	 * Placeholder size until onMeasure runs; irnRect, qzssRect and atlRect take their right edge
	 * from viewWidth.
	 */
	private int viewWidth = 240, viewHeight = 320;
	/**
	 * Shared plot center, moved below the vertical midpoint by onMeasure.
	 */
	private Point center = new Point();
	/**
	 * One formatter reused for every label: system is set in the switch and number just before
	 * formatId, so both must be set for each satellite.
	 */
	private final SvId labelFormatter = new SvId();

	public SateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		navstarIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_navstar);
		sbasIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_sbas);
		beidouIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_beidou);
		glonassIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_glonass);
		galileoIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_galileo);
		navicIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_navic);
		qzssIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_qzss);
		notLockIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_not_lock);
		atlasIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.gsv_atlas); // Atlas Plus
	}

	/**
	 * Получение пользовательской маски для рисования зоны отсечки спутников
	 */
	private float getMaskAngle() {
		// The work mode (1 static, 2 base, 3 rover): static draws the record cut angle, base and
		// rover the elevation mask.
		final int type = ReceiverBase.getInstance().config.version;
		// Ordinal 0 returns settings.ephemeris.updateRate, ordinals 1 and 2 return
		// settings.time.retries, and any other ordinal falls back to 10 degrees.
		final Settings2 settings = GpsConfigManager.getInstance().getConfig();
		switch (AntennaCodes.ordinal(type)) {
		case 0: return settings.ephemeris.updateRate;
		case 1: 
		case 2: 
			return settings.time.retries;
		default:
			return 10;
		}		
	}
	
	/**
	 * Рисует заведомо полное кольцо
	 */
	public void drawRing(Canvas canvas, Point center, float radius, Paint.Style style, int color, float strokeWidth) {
		// A zero or negative radius draws nothing; for example, a mask angle of 90 gives an inner
		// radius of 0, so the whole disc stays grey.
		if (radius > 0 && canvas != null) {
		    ringPaint.setStyle(style); 
		    ringPaint.setColor(color);
		    ringPaint.setStrokeWidth(strokeWidth);
		    canvas.drawCircle(center.x, center.y, radius, ringPaint);
		    // Restores the shared ringPaint to a hairline stroke, because later grid drawing
		    // reuses this Paint.
		    ringPaint.setStrokeWidth(0);
		    ringPaint.setStyle(Paint.Style.STROKE);
		}
	}		
	
	public void setData(SatelliteList satellites, AtlasBeamMonitor.Beam ownPosition) {
		this.satellites = satellites;
		this.ownPosition = ownPosition;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 绘制刻度
		degreePaint.setColor(Color.BLUE);
		degreePaint.setTypeface(Typeface.DEFAULT_BOLD);
		degreePaint.setTextSize(26);
		degreePaint.setStyle(Paint.Style.FILL);

		ringPaint.setAntiAlias(true);
				
		// Отрисовка "запрещенной зоны для отключения спутников"
		final float maskAngle = getMaskAngle();
		// The grey disc is painted first and the white disc over it, leaving a grey band between
		// the horizon and the mask elevation; the rings drawn after this stay on top of both.
		if (License.isVersionAtLeast(5) && maskAngle > 0) {
			final int colorGrey = 0xFFCCCCCC;
			drawRing(canvas, center, ringStep * 3, Paint.Style.FILL, colorGrey, 1);
			// Elevation maps to radius linearly: r = (1 - el/90) * 3 * ringStep. With ringStep 60
			// and a 10 degree mask, the outer radius is 180 and the white disc 160, so the 20 px
			// band covers 0 to 10 degrees.
			int rTransparent = (int)Math.floor((1.0 - maskAngle / 90) * (ringStep * 3)); // отчет радиуса начинаем с центра
			drawRing(canvas, center, rTransparent, Paint.Style.FILL, Color.WHITE, 1);
		}
				
		// Отрисовка стандартных кругов и перекрестий
		drawRing(canvas, center, ringStep, Paint.Style.STROKE, Color.BLACK, 1);
		drawRing(canvas, center, ringStep * 2, Paint.Style.STROKE, Color.BLACK, 1);
		drawRing(canvas, center, ringStep * 3, Paint.Style.STROKE, Color.BLACK, 1);		
    
		// Spokes are straight lines through the center with both ends on the outer ring; a
		// 30-degree spoke at R = 180 ends at offsets 90 (R*sin 30) horizontally and 155 (R*cos 30)
		// vertically.
		ringPaint.setColor(Color.BLACK);
		ringPaint.setStyle(Paint.Style.FILL);
		canvas.drawLine(center.x, center.y - ringStep * 3, center.x, center.y
				+ ringStep * 3, ringPaint);// 中央垂直线
		canvas.drawText("0°", center.x - 5, center.y - ringStep * 3 - 5,
				degreePaint);// 标注度数
		canvas.drawText("180°", center.x - 18, center.y + ringStep * 3 + 20,
				degreePaint);
		canvas.drawLine(center.x - ringStep * 3, center.y, center.x + ringStep
				* 3, center.y, ringPaint);// 中央水平线
		canvas.drawText("90°", center.x + ringStep * 3 - 15, center.y + 5,
				degreePaint);// 标注度数
		canvas.drawText("270°", center.x - ringStep * 3 - 18, center.y + 5,
				degreePaint);// 标注度数
		// 左右60度线
		canvas.drawLine(
				(float) (center.x + (int) (ringStep * 3 * Math.sin(Math.PI / 6))), center.y
						- (int) (ringStep * 3 * Math.cos(Math.PI / 6)),
				center.x - (int) (ringStep * 3 * Math.sin(Math.PI / 6)),
				center.y + (int) (ringStep * 3 * Math.cos(Math.PI / 6)),
				ringPaint);
		canvas.drawText(
				"30°",
				center.x + (int) (ringStep * 3 * Math.sin(Math.PI / 6)),
				center.y - (int) (ringStep * 3 * Math.cos(Math.PI / 6)),
				degreePaint);// 标注度数
		canvas.drawText(
				"210°",
				center.x - (int) (ringStep * 3 * Math.sin(Math.PI / 6)) - 42,
				center.y + (int) (ringStep * 3 * Math.cos(Math.PI / 6)) + 20,
				degreePaint);// 标注度数
		// 左右30度线
		canvas.drawLine(
				(float) (center.x + (int) (ringStep * 3 * Math.sin(Math.PI / 3))), center.y
						- (int) (ringStep * 3 * Math.cos(Math.PI / 3)),
				center.x - (int) (ringStep * 3 * Math.sin(Math.PI / 3)),
				center.y + (int) (ringStep * 3 * Math.cos(Math.PI / 3)),
				ringPaint);
		canvas.drawText(
				"60°",
				center.x + (int) (ringStep * 3 * Math.sin(Math.PI / 3)),
				center.y - (int) (ringStep * 3 * Math.cos(Math.PI / 3)),
				degreePaint);// 标注度数
		canvas.drawText(
				"240°",
				center.x - (int) (ringStep * 3 * Math.sin(Math.PI / 3)) - 45,
				center.y + (int) (ringStep * 3 * Math.cos(Math.PI / 3)) + 20,
				degreePaint);// 标注度数
		// 左右330度线
		canvas.drawLine(
				(float) (center.x - (int) (ringStep * 3 * Math.sin(Math.PI / 6))), center.y
						- (int) (ringStep * 3 * Math.cos(Math.PI / 6)),
				center.x + (int) (ringStep * 3 * Math.sin(Math.PI / 6)),
				center.y + (int) (ringStep * 3 * Math.cos(Math.PI / 6)),
				ringPaint);
		canvas.drawText(
				"150°",
				center.x + (int) (ringStep * 3 * Math.sin(Math.PI / 6)),
				center.y + (int) (ringStep * 3 * Math.cos(Math.PI / 6)) + 15,
				degreePaint);// 标注度数
		canvas.drawText(
				"330°",
				center.x - (int) (ringStep * 3 * Math.sin(Math.PI / 6)) - 40,
				center.y - (int) (ringStep * 3 * Math.cos(Math.PI / 6)),
				degreePaint);// 标注度数
		// 左右120度线
		canvas.drawLine(
				(float) (center.x - (int) (ringStep * 3 * Math.sin(Math.PI / 3))), center.y
						- (int) (ringStep * 3 * Math.cos(Math.PI / 3)),
				center.x + (int) (ringStep * 3 * Math.sin(Math.PI / 3)),
				center.y + (int) (ringStep * 3 * Math.cos(Math.PI / 3)),
				ringPaint);
		canvas.drawText(
				"120°",
				center.x + (int) (ringStep * 3 * Math.sin(Math.PI / 3)),
				center.y + (int) (ringStep * 3 * Math.cos(Math.PI / 3)) + 15,
				degreePaint);// 标注度数
		canvas.drawText(
				"300°",
				center.x - (int) (ringStep * 3 * Math.sin(Math.PI / 3)) - 40,
				center.y - (int) (ringStep * 3 * Math.cos(Math.PI / 3)),
				degreePaint);// 标注度数
		// Inner ring labels follow the same mapping: ring 1 (R/3) is elevation 60 and ring 2
		// (2R/3) is elevation 30.
		canvas.drawText("60°", center.x - 10, center.y - ringStep - 5,
				degreePaint);// 标注度数
		canvas.drawText("30°", center.x - 10, center.y - ringStep * 2 - 5,
				degreePaint);// 标注度数

		// Any exception in the satellite or legend code is printed and ends the frame; for
		// example, a radius below 6 makes the legend icon size 0, which createScaledBitmap
		// rejects.
		try {
			// 绘制图例
			legendPaint.setTextSize(radius / 18);
			legendPaint.setTextAlign(Align.LEFT);
			legendPaint.setTypeface(Typeface.DEFAULT_BOLD);
			legendTextPaint.setTextSize(radius / 18);
			legendTextPaint.setTextAlign(Align.LEFT);
			legendTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// 绘制卫星视图
			if (satellites != null) {
				// The loop runs one step past the list, and that last index is used for the beam
				// spot instead of a satellite.
				for (int i = 0; i < satellites.size() + 1; i++) {
					SatelliteInfo sat = null;
					Bitmap satIcon = null;
					if (i == satellites.size()) {
						// Without a beam or spot the extra step is skipped, so only real
						// satellites are drawn.
						if (ownPosition != null && ownPosition.spot != null) {
							sat = new SatelliteInfo();
							// The spot's latitude field holds the elevation angle
							sat.setAzimuth((float) Math.toDegrees(ownPosition.spot.azimuth));
							sat.setElevation((float) Math.toDegrees(ownPosition.spot.latitude));
							// PRN 9999 lets the spot pass the PRN > 0 filter below; its label is
							// drawn as ATL by index rather than from this number.
							sat.setPrn(9999);
							sat.setStatus(GnssSateStatus.SATSTA_LOCK);
							satIcon = atlasIcon;
						} else {
							continue;
						}
					} else {
						sat = satellites.get(i);
	
						// Each case selects the system icon and sets the label formatter's system
						// code; unlisted systems share the SBAS icon and code.
						switch (sat.getSystem()) {
						case SATSYS_BD:
							satIcon = beidouIcon;
							labelFormatter.system = 4;
							break;
						case SATSYS_GALILEO:
							satIcon = galileoIcon;
							labelFormatter.system = 3;
							break;
						case SATSYS_GLONASS:
							satIcon = glonassIcon;
							labelFormatter.system = 2;
							break;
						case SATSYS_GPS:
							satIcon = navstarIcon;
							labelFormatter.system = 1;
							break;
						case SATSYS_SBAS:
							satIcon = sbasIcon;
							labelFormatter.system = 99;
							break;
						case SATSYS_QZSS:
							satIcon = qzssIcon;
							labelFormatter.system = 5;
							break;
						case SATSYS_NAVIC_IRNSS:
							satIcon = navicIcon;
							labelFormatter.system = 6;
							break;
						default:
							satIcon = sbasIcon;
							labelFormatter.system = 99;
							break;				
						}
					}
					
					// Points with no PRN or with azimuth and elevation both at zero or below are
					// skipped, so a satellite at exactly azimuth 0, elevation 0 is not drawn.
					if (sat.getPrn() > 0 && (sat.getAzimuth() > 0 || sat.getElevation() > 0)) {
	
						int satColor = 0;
						// For a dimmed satellite the center pixel of its system icon gives the
						// color of a ring drawn around the not-lock icon; a null icon or a
						// transparent center pixel gives 0, and then no ring is drawn.
						if (sat.getStatus() == GnssSateStatus.SATSTA_VISIBLE || (sat.getElevation() < maskAngle)) {
							satColor = (satIcon != null) ? satIcon.getPixel(
									satIcon.getWidth() / 2,
									satIcon.getHeight() / 2) : 0;
							satIcon = notLockIcon;
						}
	
						// 计算卫星位置的xy坐标
						int x = (int) ((ringStep * 3)
								* Math.sin(sat.getAzimuth() * Math.PI / 180)
								* (1 - (sat.getElevation() / 90.0))); // относительная координата X
						int y = (int) ((ringStep * 3)
								* Math.cos(sat.getAzimuth() * Math.PI / 180)
								* (1 - (sat.getElevation() / 90.0))); // относительная координата Y
						// Icon offsets come from polar coordinates with r from the elevation
						// formula and north up. With ringStep 60, azimuth 90 and elevation 30, r =
						// 180 * 2/3 = 120, so x = 120 and y = 0.
						double distance = Math.sqrt(Math.pow(x, 2)
								+ Math.pow(y, 2));
	
						// Negative elevations map beyond the horizon; with ringStep 60, elevation
						// -5 gives r = 190, which is over the 183 px limit, so that satellite is
						// not drawn.
						if (distance <= ringStep * 3 + 3) {
							float posX = center.x + x; // Абсолютная координата X
							// Screen y grows downward, so y is subtracted to put azimuth 0 at the
							// top.
							float posY = center.y - y; // Абсолютная координата Y
		
							Bitmap scaledIcon = null;
							if (satIcon != null) {
								scaledIcon = Bitmap.createScaledBitmap(satIcon, radius / 7,
										radius / 7, false);
								if (scaledIcon != null) {
									canvas.drawBitmap(scaledIcon,
											posX - scaledIcon.getWidth() / 2.0f,
											posY - scaledIcon.getHeight() / 2.0f, legendPaint);
								}

								if (satColor != 0) {
									legendPaint.setStyle(Paint.Style.STROKE);
									legendPaint.setColor(satColor);
									// The ring radius is 0.7 of half the icon size, and its stroke
									// width is a third of half the icon size.
									float ringRadius = radius / 7.0f * 0.5f;
									legendPaint.setStrokeWidth(ringRadius / 3);
									canvas.drawCircle(posX, posY, ringRadius * 0.7f, legendPaint);
									// The stroke width goes back to 1, but the style stays STROKE;
									// each legend entry sets FILL again before drawing text.
									legendPaint.setStrokeWidth(1);
								}
							}
		
							if (scaledIcon != null) {
								Rect iconRect = new Rect((int) (posX - scaledIcon.getWidth() / 2),
										(int) (posY - scaledIcon.getHeight() / 2), (int) (posX
												- scaledIcon.getWidth() / 2) + radius / 7,
										(int) (posY - scaledIcon.getHeight() / 2) + radius / 7);
		
								FontMetricsInt fontMetrics = legendPaint
										.getFontMetricsInt();
								// Centers the text vertically in the icon box: the empty height
								// left by the font's top-to-bottom span is halved, and -top moves
								// from the glyph top to the baseline. The metrics come from
								// legendPaint, whose size was set to radius / 18 at the start of
								// the try block.
								int baseline = iconRect.top
										+ (iconRect.bottom - iconRect.top
												- fontMetrics.bottom + fontMetrics.top)
										/ 2 - fontMetrics.top;
								satLabelPaint.setStyle(Paint.Style.FILL);
								satLabelPaint.setTextSize(radius / 18.0f);
								satLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
								satLabelPaint.setTextAlign(Paint.Align.CENTER);
								satLabelPaint.setColor(Color.BLACK);
								// The beam spot is recognized by its index, not by PRN 9999.
								if (i == satellites.size()) {
									canvas.drawText("ATL", iconRect.centerX(), baseline, satLabelPaint);
								} else {
									labelFormatter.number = (short)sat.getPrn();
									canvas.drawText(labelFormatter.formatId(false), iconRect.centerX(), baseline,
										satLabelPaint);
								}
							}

							// createScaledBitmap may return the source bitmap when the size
							// already matches, so the shared icon is never recycled; only a new
							// copy is.
							if (scaledIcon != satIcon && scaledIcon != null) {
								scaledIcon.recycle();
							}

						}
					}
				}
			}

			// 绘制图例图标
			if (gpsLegendIcon == null)
				gpsLegendIcon = Bitmap.createScaledBitmap(navstarIcon, radius
						/ 6, radius / 6, false);
			if (glnLegendIcon == null)
				glnLegendIcon = Bitmap.createScaledBitmap(glonassIcon, radius
						/ 6, radius / 6, false);
			if (sbasLegendIcon == null)
				sbasLegendIcon = Bitmap.createScaledBitmap(sbasIcon,
						radius / 6, radius / 6, false);
			if (bdLegendIcon == null)
				bdLegendIcon = Bitmap.createScaledBitmap(beidouIcon,
						radius / 6, radius / 6, false);
			if (galLegendIcon == null)
				galLegendIcon = Bitmap.createScaledBitmap(galileoIcon,
						radius / 6, radius / 6, false);
			if (irnLegendIcon == null)
				irnLegendIcon = Bitmap.createScaledBitmap(navicIcon,
						radius / 6, radius / 6, false);
			if (qzssLegendIcon == null)
				qzssLegendIcon = Bitmap.createScaledBitmap(qzssIcon,
						radius / 6, radius / 6, false);
			// Atlas Plus
			if (atlLegendIcon == null)
				atlLegendIcon = Bitmap.createScaledBitmap(atlasIcon,
						radius / 6, radius / 6, false);

			// GPS图标
			canvas.drawBitmap(gpsLegendIcon, 10, 15, legendPaint);// 标注图例
			// Left column entries sit at x = 10 and stack downward from y = 15 in steps of radius
			// / 6: GPS, BD, GLN, GAL, SBAS.
			if (gpsRect == null)
				gpsRect = new Rect(10, 15, 10 + radius / 6, 15 + radius / 6);
			legendPaint.setColor(Color.BLACK);
			FontMetricsInt fontMetrics = legendPaint.getFontMetricsInt();
			int baseline = gpsRect.top
					+ (gpsRect.bottom - gpsRect.top - fontMetrics.bottom + fontMetrics.top)
					/ 2 - fontMetrics.top;
			// Every legend entry resets color, alignment and style, because the satellite loop may
			// have left legendPaint in STROKE style with a satellite color.
			legendPaint.setTextAlign(Align.CENTER);
			legendPaint.setStyle(Paint.Style.FILL);
			canvas.drawText("GPS", gpsRect.centerX(), baseline, legendPaint);// 标注文字

			// BD图标
			canvas.drawBitmap(bdLegendIcon, 10, 15 + radius / 6, legendPaint);// 标注图例
			if (bdRect == null)
				bdRect = new Rect(10, 15 + radius / 6, 10 + radius / 6, 15
						+ radius / 6 * 2);
			legendPaint.setColor(Color.BLACK);
			fontMetrics = legendPaint.getFontMetricsInt();
			baseline = bdRect.top
					+ (bdRect.bottom - bdRect.top - fontMetrics.bottom + fontMetrics.top)
					/ 2 - fontMetrics.top;
			legendPaint.setTextAlign(Align.CENTER);
			legendPaint.setStyle(Paint.Style.FILL);
			canvas.drawText("BD", bdRect.centerX(), baseline, legendPaint);// 标注文字

			// GLN图标
			canvas.drawBitmap(glnLegendIcon, 10, 15 + radius / 6 * 2,
					legendPaint);// 标注图例
			if (glnRect == null)
				glnRect = new Rect(10, 15 + radius / 6 * 2, 10 + radius / 6, 15
						+ radius / 6 * 3);
			legendPaint.setColor(Color.BLACK);
			fontMetrics = legendPaint.getFontMetricsInt();
			baseline = glnRect.top
					+ (glnRect.bottom - glnRect.top - fontMetrics.bottom + fontMetrics.top)
					/ 2 - fontMetrics.top;
			legendPaint.setTextAlign(Align.CENTER);
			legendPaint.setStyle(Paint.Style.FILL);
			canvas.drawText("GLN", glnRect.centerX(), baseline, legendPaint);// 标注文字

			// GAL图标
			canvas.drawBitmap(galLegendIcon, 10, 15 + radius / 6 * 3,
					legendPaint);// 标注图例
			if (galRect == null)
				galRect = new Rect(10, 15 + radius / 6 * 3, 10 + radius / 6,
						15 + radius / 6 * 4);
			legendPaint.setColor(Color.BLACK);
			fontMetrics = legendPaint.getFontMetricsInt();
			baseline = galRect.top
					+ (galRect.bottom - galRect.top - fontMetrics.bottom + fontMetrics.top)
					/ 2 - fontMetrics.top;
			legendPaint.setTextAlign(Align.CENTER);
			legendPaint.setStyle(Paint.Style.FILL);
			canvas.drawText("GAL", galRect.centerX(), baseline, legendPaint);// 标注文字

			// SBAS图标
			canvas.drawBitmap(sbasLegendIcon, 10, 15 + radius / 6 * 4,
					legendPaint);// 标注图例
			if (sbasRect == null)
				sbasRect = new Rect(10, 15 + radius / 6 * 4, 10 + radius / 6,
						15 + radius / 6 * 5);
			legendPaint.setColor(Color.BLACK);
			fontMetrics = legendPaint.getFontMetricsInt();
			baseline = sbasRect.top
					+ (sbasRect.bottom - sbasRect.top - fontMetrics.bottom + fontMetrics.top)
					/ 2 - fontMetrics.top;
			legendPaint.setTextAlign(Align.CENTER);
			legendPaint.setStyle(Paint.Style.FILL);
			canvas.drawText("SBAS", sbasRect.centerX(), baseline, legendPaint);// 标注文字

			// IRN图标
			if (irnRect == null) {
				// Right column entries are aligned to viewWidth - 10 and stack as IRN, QZSS, then
				// ATL; they use the width known at the first draw.
				irnRect = new Rect();
				irnRect.right = viewWidth - 10;
				irnRect.left = irnRect.right - radius / 6;
				irnRect.top = 15 + radius / 6 * 0;
				irnRect.bottom = irnRect.top + radius / 6;
			}
			canvas.drawBitmap(irnLegendIcon, irnRect.left, irnRect.top,
					legendPaint);
			// IRN and QZSS labels are white, while the other entries use black.
			legendPaint.setColor(Color.WHITE);
			fontMetrics = legendPaint.getFontMetricsInt();
			baseline = irnRect.top
					+ (irnRect.bottom - irnRect.top - fontMetrics.bottom + fontMetrics.top)
					/ 2 - fontMetrics.top;
			legendPaint.setTextAlign(Align.CENTER);
			legendPaint.setStyle(Paint.Style.FILL);
			canvas.drawText("IRN", irnRect.centerX(), baseline, legendPaint);// 标注文字

			// QZSS图标
			if (qzssRect == null) {
				qzssRect = new Rect();
				qzssRect.right = viewWidth - 10;
				qzssRect.left = qzssRect.right - radius / 6;
				qzssRect.top = 15 + radius / 6 * 1;
				qzssRect.bottom = qzssRect.top + radius / 6;
			}
			canvas.drawBitmap(qzssLegendIcon, qzssRect.left, qzssRect.top,
					legendPaint);
			legendPaint.setColor(Color.WHITE);
			fontMetrics = legendPaint.getFontMetricsInt();
			baseline = qzssRect.top
					+ (qzssRect.bottom - qzssRect.top
							- fontMetrics.bottom + fontMetrics.top) / 2
					- fontMetrics.top;
			legendPaint.setTextAlign(Align.CENTER);
			legendPaint.setStyle(Paint.Style.FILL);
			canvas.drawText("QZSS", qzssRect.centerX(), baseline,
					legendPaint);// 标注文字

			// Atlas Plus это не спутниковая система
			if (ownPosition != null) {
				if (atlRect == null) {
					atlRect = new Rect();
					atlRect.right = viewWidth - 10;
					atlRect.left = atlRect.right - radius / 6;
					atlRect.top = 15 + radius / 6 * 2;
					atlRect.bottom = atlRect.top + radius / 6;
				}
				canvas.drawBitmap(atlLegendIcon, atlRect.left, atlRect.top, legendPaint);
				legendPaint.setColor(Color.BLACK);
				fontMetrics = legendPaint.getFontMetricsInt();
				baseline = atlRect.top + (atlRect.bottom - atlRect.top
						- fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
				legendPaint.setTextAlign(Align.CENTER);
				legendPaint.setStyle(Paint.Style.FILL);
				canvas.drawText("ATL", atlRect.centerX(), baseline, legendPaint);// 标注文字
				
				if (ownPosition.spot != null) {
					final double azim = ownPosition.spot.azimuth;
				}
			}
			
		} catch (Exception e) {
			// Drawing stops at the first exception, so later legend entries are missing from this
			// frame.
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the spec sizes directly, so in AT_MOST or UNSPECIFIED modes these may differ from
		// the size finally laid out.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		center.x = viewWidth / 2;
		center.y = viewHeight / 2;
		radius = Math.min(viewWidth / 2, viewHeight / 2);
		// Moves the center down by the spare height divided by 2.2. For 480 x 800, radius is 240
		// and center.y goes from 400 to 545 (the compound assignment truncates 545.45).
		center.y += (viewHeight - radius * 2) / 2.2; // Смещаем центр вниз
		// Leaves a 20 px margin outside the outer ring for the degree labels; for radius 240,
		// ringStep is 73 and the horizon ring is at 219.
		ringStep = (radius - 20) / 3;
	}

}
