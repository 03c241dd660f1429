/*
 * Keeps an in-memory list of survey points, inherited from PointManager, in step with the Point
 * table of the project database, and draws those points on a 2D canvas and on a street-view
 * panorama. Loading, inserting, renaming, moving and flag updates go through PointQueries on a
 * controller's database and then change the shared SyncPointList. Code that reads the list takes
 * that list's named lock, and many methods also synchronize on this instance. draw builds one
 * DrawContext per frame and passes each visible point to drawPoint, either in a full loop or
 * through a time-limited spatial filter callback. collectNearestPoints turns a screen tap into
 * candidate PointRecords sorted by distance.
 */
package com.bratania.project.data;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.geo.coordconvert.xyhCoord;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.FilterType;
import com.bratania.cube.config.PtLabelMode;
import com.bratania.cube.config.SystemConfig;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_DrawPanelView;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.SurveyRecord;
import com.bratania.survey.teltanex.TeltanexOverlay;
import com.bratania.survey.teltanex.TeltanexRenderer;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.activity.DrawOptionSettings;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.GeodeticPoint;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import app.survey.db.PointQueries;
import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerConfigManager;

import geodesy3.LocalTransform;
import cad.model.Layer;
import cad.model.LayerManager;
import naming.NameGenerator;
import app.map.overlay.ScreenProjection;
import spatial.Filter2;
import teltanex.TeltanexRecord;
import project.store.PointRecord;
import maps.delegate.StreetViewPanorama;
import app.survey2.ObservationStyle;
import app.survey2.SurveyConfig;
import app.survey2.SurveySettings;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class PointLayer extends PointManager implements TeltanexRenderer,TeltanexOverlay {
	/**
	 * Process-wide instance, null until getInstance first creates it; peekInstance reads it
	 * without creating one.
	 */
	private static PointLayer instance = null;
	/**
	 * Paint shared by draw and drawPoint. draw resets its colour, style, text size and bold flag
	 * at the start of each frame, while drawPoint changes them for every point, so each point
	 * starts from whatever the previous point left.
	 */
	protected Paint paint = new Paint();
	/**
	 * Separate PointRecord list that only setPoints writes and getPoints returns; the drawing and
	 * query code here never reads it.
	 */
	private List<PointRecord> points = null;

	/**
	 * Returns undeleted rows whose NAME or CODE contains filterText, using a parameterised LIKE
	 * query. Without a database it returns an empty list. If an exception occurs, it returns the
	 * points read before the failure. Progress runs from fillFrom to fillTo, but only when the
	 * callback is a LongOpDialog.ProgressCallback.
	 */
	public static ArrayList<SurveyPoint> searchPoints(BaseSurveyController controller, String filterText, ExtendedTaskCallbacks progress, int fillFrom, int fillTo) {
		SqliteHelper db = controller.getDatabase();
		if (db != null) {
			ArrayList<SurveyPoint> result = new ArrayList<SurveyPoint>();
			Cursor cursor = null;
			try {
				// Wrapping the text in % matches it anywhere in the field, so "A1" finds "XA12".
				// Any % or _ typed by the user also acts as a LIKE wildcard.
				String pattern = "%" + filterText + "%";
				String queryString = "Select * From Point where DeleteSign=0 and (NAME like ? or CODE like ?);";
	    		cursor = db.rawQuery(queryString, new String[] { pattern, pattern });
	    		if (cursor != null && cursor.moveToFirst()) {
	    			SurveyPoint point;
				    // Column positions are resolved once here and reused for every row.
				    CursorColumns columns = CursorCache.getPositionCursor(cursor);
		    	    int recordCount = cursor.getCount();
		    	    long lastProgress = fillFrom;
		    	    if (progress instanceof LongOpDialog.ProgressCallback)
		    	    	((LongOpDialog.ProgressCallback) progress).reportProgress(fillFrom);
	    	        for (int pos=0; pos<recordCount; ++pos) {
	    	        	point = new SurveyPoint();
	    	        	point.loadFromCursor(cursor, columns);
	    	            result.add(point);
	    	            cursor.moveToNext();
	    	            // Progress is scaled linearly into the fillFrom..fillTo range. For
	    	            // example, fillFrom 10, fillTo 90 and 200 rows give 80*10/200+10 = 14
	    	            // after row index 9. The long cast keeps the product from overflowing int
	    	            // on large tables.
	    	            long curProgress = (long)(fillTo - fillFrom) * (pos + 1) / recordCount + fillFrom;
	    	            // A report is sent only when progress has moved more than 4 units since
	    	            // the last one. With the numbers above, the first report in the loop comes
	    	            // at pos 12, where the value is 15.
	    	            if (curProgress - lastProgress > 4 && progress instanceof LongOpDialog.ProgressCallback) {
	    	            	lastProgress = curProgress;
	    	            	((LongOpDialog.ProgressCallback) progress).reportProgress((int)curProgress);
	    	            }
	    	        }
	    	        // A final report of fillTo makes the bar end full even when the last step
	    	        // stayed under the threshold.
	    	        if (progress instanceof LongOpDialog.ProgressCallback)
	    	        	((LongOpDialog.ProgressCallback) progress).reportProgress(fillTo);
	    		}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
	    	finally {
	    		// The cursor is closed both after success and after an exception.
	    		if (cursor != null)
	    			cursor.close();
	    	}
			return  result;
		}
		return new ArrayList<SurveyPoint>();
	}
	
	/**
	 * Lists all points from the main controller's database through PointQueries.listAllPoints, or
	 * returns an empty list when there is no database. The result is never null.
	 */
	public static ArrayList<SurveyPoint> queryAllPoints(ExtendedTaskCallbacks progress, int fillFrom, int fillTo) {
		ArrayList<SurveyPoint> result = null;
		SqliteHelper db = MainController.getInstance().getDatabase();
		if (db != null) {
			result = PointQueries.listAllPoints(db, null, fillFrom, fillTo);
		}
		else result = new ArrayList<SurveyPoint>();
		return  result;
	}
		
	/**
	 * Marker size in pixels is one twentieth of the shorter screen side, with a floor of 32. For
	 * example, 1080x2340 gives 54, and 480x800 gives 24, which is raised to 32. NearestSearch uses
	 * it as its tap radius.
	 */
	public static int getMarkerSize() {
		DisplayMetrics metrics = AppHelper.getAppContext().getResources().getDisplayMetrics();
		int sz = Math.min(metrics.heightPixels, metrics.widthPixels);
		return Math.max(sz / 20, 32);
	}
	
	/**
	 * Synchronized on the class, so concurrent callers share one instance; it is created with
	 * onOff true.
	 */
	public static synchronized PointLayer getInstance() {
		if (instance == null) {
			instance = new PointLayer(true);
		}
		return instance;
	}
	
	public static synchronized PointLayer peekInstance() {
		return instance;
	}
	
	/**
	 * The layer is enabled only when onOff is true and the license check passes. Both sides of the
	 * boolean & are evaluated, with the same result as &&. The enabled flag later selects the
	 * time-limited drawing path.
	 */
	public PointLayer(boolean onOff) {
		super();
		boolean allowed = License.isVersionAtLeast(5) || License.isExpired(); 
		setEnabled(allowed & onOff);
	}
	
	/**
	 * 从数据表和列表中移除指定的点；
	 * @param id 要移除的点的ID；
	 * @param removeFromDB 表示是否同时删除数据表里面对应的记录；
	 */
    public void removePoint(long id, boolean removeFromDB) {
    	// Without a database nothing is removed, not even from memory. The inner block locks the
    	// same monitor again, which Java allows because the lock is reentrant.
    	synchronized (this) {
    		SqliteHelper db = MainController.getInstance().getDatabase();
    		if (db != null) {
    			synchronized (this) {
					if (removeFromDB) {
						// Deletes the database rows with this id for every point type, before the
						// in-memory entry is dropped.
						PointQueries.deletePointByIdAndType(db, id, PointType.POINT_TYPE_ALL);
					}
					deletePointById(id);
    			}
    		}
    	}
    }

	/**
	 * Mutable bundle passed to drawPoint for each point. draw fills the fields that hold for the
	 * whole frame once, then changes pt and index for each point. textBounds and textRect are
	 * reused for every label so that no rectangles are allocated per point.
	 */
	protected static final class DrawContext {
		public Paint paint;
		public TeltanexRenderer.DrawContext view;
		public BoundingBox clip;
		public boolean isSelected;
		public SurveyConfig config;
		public ScreenProjection style;
		public SurveyPoint pt;
		public PtLabelMode pointLabelType;
		public FilterType filterType;
		public String filterText;
		/**
		 * pointLimit, index and total implement the last-N filter. A point is drawn only when
		 * index >= total - pointLimit, and an index of -1 skips that test.
		 */
		public int pointLimit;
		public int index;
		public int total;
		/**
		 * Copied from isEnabled(); true makes draw visit points through the spatial filter with a
		 * time budget instead of a plain loop.
		 */
		public boolean useThread;
		public PointFilter filter;
		/**
		 * Customization code when a survey config exists, otherwise an empty string, so the equals
		 * checks in drawPoint never see null.
		 */
		public String curCode;
		public final Rect textBounds = new Rect();
		public final RectF textRect = new RectF();
	}

	/**
	 * Draws one point (symbol or marker) and its label onto the view's canvas.
	 */
	protected void drawPoint(DrawContext ctx) {
		// bit 0 of the point status marks a teltanex point
		switch (ctx.filter) {
		// PT_ROOFTROLLEY hides points with bit 0 set, and PT_ONLYSTAKEOUT shows only those. All
		// other filter values pass every point through this switch.
		case PT_ROOFTROLLEY:
			if ((ctx.pt.getStatus() & 1) != 0)
				return;
			break;
		case PT_ONLYSTAKEOUT:
			if ((ctx.pt.getStatus() & 1) == 0)
				return;
			break;
		}
		// A non-null config puts drawPoint on the STD path. That path offers only the name or
		// index label modes and applies no label filter.
		boolean isSTD = (ctx.config != null);
		boolean isRooftrolley = isSTD && ctx.curCode.equals("STD-ROOFTROLLEY");
		if (isRooftrolley) {
			DrawPanelViewBase panel = ctx.view.view;
			if (panel instanceof CubeSP_SFS_DrawPanelView) {
				// While the SFS panel is preparing, rooftrolley points are not drawn at all.
				if (((CubeSP_SFS_DrawPanelView) panel).isPreparing()) {
					return;
				}
			}
		}
		
		final SurveyPoint pt = ctx.pt;
		final Paint paint = ctx.paint;
		final Canvas canvas = ctx.view.canvas;
		final BoundingBox clip = ctx.clip;
		final ScreenProjection transform = ctx.view.transform;
		
		PointSymbol symbol = null;
		Point point;
		double radius;
		// When the survey mode is 1, the symbol lookup is skipped, symbol stays null and the point
		// is drawn as a plain marker.
		if (SymbolListManager.getSurveyMode() != 1) {
			// Under the STD-DREDGE customization, the symbol comes from the shared symbol list by
			// the point's symbol id, with the point's rotation and scale applied to it. Otherwise
			// the point's own symbol is used.
			if (CustomizationManager.getInstance().matchesCode("STD-DREDGE")) {
				SymbolListManager symMgr = SymbolListManager.getInstance(); 
				symbol = symMgr.getSymbol(pt.symbolId);
			    if (symbol != null) {
			    	symbol.setAngle(pt.symbolRotation);
			    	symbol.setScale(pt.symbolScale);
			    }
			}
			else {
				symbol = pt.getSymbol();
			}
			// Fallback lookup, holding the SymbolListManager monitor: first the point's own
			// symbol, then the symbol of the parent layer found by parentId. A negative parentId
			// means there is no parent to try.
			if (symbol == null) {
				synchronized (SymbolListManager.getInstance()) {
	        		if (pt != null) {
	            		if (pt.getSymbol() != null) {
	            			symbol = pt.getSymbol();
	        	        }
	            		else {
	            			long parentId = pt.getParentId();
	            			if (parentId >= 0) {
	            				Layer layer = SymbolListManager.getRecord(parentId);
	        	            	if (layer != null) {
	            	        		if (layer.symbol != null) {
	            		        		symbol = layer.symbol;
	        	            		}
	        	            	}
	            			}
	            		}
	            	}
	        	}
			}
			if (symbol != null) {
				// Absolute symbol data is built lazily, keyed by the parent id, whenever either
				// part of it is missing.
				if (symbol.getAbsoluteData() == null || symbol.getSymbol() == null) {
					symbol.initAbsoluteData(pt.getParentId());
				}
			}
		}
		radius = 0.0d;
	    // In selected mode the point's precision becomes a circle radius, and NaN is treated as 0.
	    // The clip test is widened by that radius, so a point whose circle reaches into the view
	    // is still drawn. Symbols widen the test by their diagonal, and plain markers need the
	    // point itself inside the view.
	    if (ctx.isSelected) {
        	radius = pt.getPrecision();
        	if (Double.isNaN(radius)) {
        		radius = 0.0d;
        	}
        	if (!clip.containsWithTolerance(pt.getCoordEasting(), pt.getCoordNorthing(), radius))
        		return;
        }
	    else if (symbol != null) {
        	if (!clip.containsWithTolerance(pt.getCoordEasting(), pt.getCoordNorthing(), symbol.getDiagonal()))
        		return;
        }
        else if (!clip.containsWithTolerance(pt.getCoordEasting(), pt.getCoordNorthing(), 0.0d))
        	return;
	    
		// toScreenPoint takes northing first and easting second.
		point = transform.toScreenPoint(pt.getCoordNorthing(), pt.getCoordEasting());
	    String label = "";
    	// Non-STD labels show the name, the comment field (labelled as the code), or the elevation
    	// with three decimals. The elevation is converted by UnitUtils.toDisplayLength and
    	// formatted with the English locale so the decimal mark is always a dot.
    	if (isSTD == false) {
    		if (ctx.pointLabelType == PtLabelMode.PTLABEL_SHOWNAME) {
    			label = pt.getPointName();
    		}
    		else if (ctx.pointLabelType == PtLabelMode.PTLABEL_SHOWCODE) {
    			label = pt.getComment();
    		}
    		else if (ctx.pointLabelType == PtLabelMode.PTLABEL_SHOWHEIGHT) {
    			label = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(
    					pt.getCoordElevation()));
    		}
    		// The name-or-code filter tests the label text, so in height mode it matches against
    		// the formatted height. When the label mode yields no label, the label is "" and any
    		// non-empty filter text hides every point.
    		if (ctx.filterType == FilterType.FilterByNameOrCode) {
    			if (!label.contains(ctx.filterText)) return;
    		}
    		else if (ctx.filterType == FilterType.LimitToLastNPoints) {
    			// Example: with total 100 and pointLimit 20, indexes below 80 return early, so
    			// only indexes 80 to 99 are drawn.
    			if (ctx.index != -1 && ctx.index < ctx.total - ctx.pointLimit)
    				return;
    		}
    	}
    	else {
    		if (ctx.pointLabelType == PtLabelMode.PTLABEL_SHOWNAME) {
    			label = pt.getPointName();
    		}
    		else if (ctx.pointLabelType == PtLabelMode.PTLABEL_SHOWIDX) {
    			// Index labels are 1-based and zero-padded to three digits: index 4 gives "005",
    			// and index 999 gives "1000".
    			label = StringFormat.formatWithLocale(Locale.ENGLISH, "%03d", ctx.index+1);
    		}
    	}
	    
	    // Base marker radius in pixels. When draw computes the text scale from a 1080-pixel-wide
	    // canvas, 1080/240 = 4.5 gives s = 1.8.
	    float s = ctx.view.textScale * 0.4f;
    	
	    // A marker is drawn when there is no symbol, and also when drawSymbol reports that it drew
	    // nothing.
	    boolean drawMarker = (symbol == null);
    	// The colour index reaches the symbol renderer as the draw state's levelIndex.
    	int colorIndex = pt.resolveColorIndex();
    	
	    if (symbol != null) {
	    	drawMarker = !drawSymbol(ctx.view.view, symbol, ctx.style, point, ctx.view, colorIndex);
	    }
	    
	    boolean stakePoint = false;
	    // the marker is only drawn when no symbol could be drawn
	    if (drawMarker) {
		    // The translucent precision circle, alpha 96, is drawn only in selected mode with a
		    // positive radius. It is sized in world units by the projection, not in pixels.
		    if (ctx.isSelected && radius > 0) {
		    	int argb = Color.argb(96, 0, 192, 0);
		    	ctx.view.projection.drawCircleMarker(
		    			transform, canvas, 
		    			pt.getCoordEasting(), 
		    			pt.getCoordNorthing(), 
		    			radius, 
		    			argb);
		    }
		    
	    	paint.setStyle(Paint.Style.STROKE);
		    // Ordinary marker: a white ring at radius s, a brand-colour ring at s+2, then a filled
		    // centre dot at max(3, s/2).
		    if (!isRooftrolley) {
		    	int color = AppHelper.BRAND_COLOR;
		    	int textColor = 0;
		    	paint.setColor(-1);
			    paint.setStrokeWidth(2);
			    canvas.drawCircle(point.x, point.y, s, paint);
			    paint.setColor(color);
			    canvas.drawCircle(point.x, point.y, s+2, paint);
			    paint.setStyle(Paint.Style.FILL);
			    // stakePoint is set only here and in the rooftrolley branch; the label code below
			    // uses it to switch to its stake-point colours.
			    if (ctx.config != null && (pt.getStatus() & 1) != 0) {
			    	paint.setColor(ctx.config.highlightFillColor);
			    	canvas.drawCircle(point.x, point.y, Math.max(3.0f, s * 0.5f), paint);
			    	stakePoint = true;
			    }
			    textColor = stakePoint ? 0xFF00FF00 : 0xFF000000;
		    	paint.setColor(textColor);
		    	// The centre dot is green for teltanex points and black otherwise.
		    	canvas.drawCircle(point.x, point.y, Math.max(3.0f, s * 0.5f), paint);
		    }
		    else {
		    	// The rooftrolley marker size comes from the config's symbolSizeX converted to
		    	// screen length. This cast requires the config to be an ObservationStyle.
		    	float r = (float)transform.toScreenLength(((ObservationStyle) ctx.config).symbolSizeX);
		    	// In this branch isRooftrolley is always true, so points created by stake-out
		    	// count as stake points even without status bit 0.
		    	stakePoint = (pt.getStatus() & 1) != 0
		    			|| (isRooftrolley && pt.getPointType() == PointType.POINT_TYPE_CREATEDBYSTAKEOUT);
				if (stakePoint) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(0xFF888888);
					canvas.drawCircle(point.x, point.y, Math.max(1.0f, r * 0.75f), paint);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xFF000000);
				// The line width is a quarter of the radius, at least 1, and the radius shrinks by
				// half that width so the stroke's outer edge lands at the original radius. For
				// example, r 20 gives lw 5 and a stroked radius of 17.5, whose outer edge is at
				// 20.
				float lw = Math.max(1.0f, r * 0.25f);
				paint.setStrokeWidth(lw);
				r -= lw * 0.5f;
				canvas.drawCircle(point.x, point.y, Math.max(3.0f, r), paint);
		    }
	    }
	    if (label.isEmpty() == false) {
	    	// Both prefixes and the point name are uppercased, so the prefix tests below ignore
	    	// case.
	    	String repeatPointPrefix = SystemConfig.getInstance().getPtPrefixScan().toUpperCase();
	    	String stakePointPrefix = SystemConfig.getInstance().getPtPrefixTarget().toUpperCase();
	    	String name = pt.getPointName().toUpperCase();
	    	boolean isRepeatPoint = ctx.isSelected && name.startsWith(repeatPointPrefix);
	    	int backgroundColor = AppHelper.BRAND_COLOR;
	    	int textColor = 0xFFFFFFFF;	    	
	    	int outlineColor = 0xFFFFFFFF;
	    	// Colour precedence: brand background with white text by default, and green with black
	    	// text for stake points. In selected mode, a repeat-prefix name changes only the
	    	// outline to black, while a target-prefix name overrides everything with yellow and
	    	// blue.
	    	if (stakePoint) {
	    		backgroundColor = 0xFF00FF00;
	    		textColor = 0xFF000000;
	    		outlineColor = 0xFF888888;
	    	}
	    	if (ctx.isSelected) {
	    		if (isRepeatPoint) {
	    			outlineColor = 0xFF000000;
	    		}
	    		else if (name.startsWith(stakePointPrefix)) {
	    			backgroundColor = 0xFFFFFF00;
	    			outlineColor = 0xFF0000FF;
	    			textColor = 0xFF0000FF;
	    		}
	    	}
	    	// The text baseline sits 1.3*s right of and above the point. getTextBounds measures
	    	// relative to that baseline, the box is padded by 8 px on every side, and then it is
	    	// moved to (lx, ly) so it surrounds the drawn text. The corner radius is s/2.
	    	float lx = point.x + s * 1.3f;
    		float ly = point.y - s * 1.3f;
    		float r = s * 0.5f;
    		paint.getTextBounds(label, 0, label.length(), ctx.textBounds);
    		ctx.textBounds.inset(-8, -8);
    		ctx.textRect.set(ctx.textBounds);
    		ctx.textRect.offset(lx, ly);
    		paint.setStyle(Paint.Style.FILL);
    		paint.setColor(backgroundColor);
    		canvas.drawRoundRect(ctx.textRect, r, r, paint);
    		paint.setStrokeWidth(1);
    		paint.setStyle(Paint.Style.STROKE);
    		paint.setColor(outlineColor);
    		canvas.drawRoundRect(ctx.textRect, r, r, paint);
    		paint.setColor(textColor);
    		paint.setStyle(Paint.Style.FILL);
    		if (ctx.curCode.equals("STD-DREDGE")) {
    			paint.setTextSize(24.0f);
    		}
    		canvas.drawText(label, lx, ly, paint);
    		// draw turns fake bold on once per frame. Switching it off here means later labels in
    		// the same frame are measured and drawn without it.
    		paint.setFakeBoldText(false);
			paint.setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * Returns what getPointList returns, but while holding this object's monitor.
	 */
	public synchronized SyncPointList snapshot() {
		return getPointList();
	}
	
	/**
	 * Reads every row with progress reporting, wraps the rows in a PointList owned by this layer
	 * and then in a SyncPointList, and swaps the whole list in one call. Without a database the
	 * current list is kept.
	 */
	public synchronized void loadPoints(BaseSurveyController controller, ExtendedTaskCallbacks tc, int fillFrom, int fillTo) {
		SqliteHelper db = controller.getDatabase();
		if (db != null) {
			ArrayList<SurveyPoint> list = PointQueries.listAllPoints(db, tc, fillFrom, fillTo);
			PointList<SurveyPoint> recs = new PointList<SurveyPoint>(list, this);
			SyncPointList points = new SyncPointList(recs);
			replacePointList(points);
		}
	}
	
	/**
	 * 从数据表中重新加载列表数据；
	 */
	public void reloadPoints(ExtendedTaskCallbacks progress, int fillFrom, int fillTo) {
		loadPoints(MainController.getInstance(), progress, fillFrom, fillTo);
	}
	
	/**
	 * Deletes the row matching both id and name through PointQueries, then drops the point with
	 * this id from the in-memory list.
	 */
	public void setPointName(long id, String name) {
		synchronized (this) {
			BaseSurveyController controller = MainController.getInstance();
			synchronized (this) {
				SqliteHelper db = controller.getDatabase();
				PointQueries.deletePointByIdAndName(db, id, name);
				deletePointById(id);
			}
		}
	}
	
	/**
	 * 增加一个点数据到数据表和列表；
     * 
	 * @param pt 要增加的点对象；
	 */
	public synchronized long addPoint(SurveyPoint pt, boolean skipSave, boolean updateStdDev) {
		// Returns -1 when there is no database. Passing no name set makes the name uniqueness
		// check run against the database.
		long rowId = -1;
		SqliteHelper db = MainController.getInstance().getDatabase();
		if (db != null) {
			rowId = insertUniquePoint(null, db, pt, skipSave, updateStdDev);
		}
		return rowId;
	}
	
	/**
	 * Same as addPoint, but on a database the caller supplies.
	 */
	public synchronized long insertPoint(SqliteHelper db, SurveyPoint pt, boolean skipSave, boolean updateStdDev) {
		return insertUniquePoint(null, db, pt, skipSave, updateStdDev);
	}
	
	/**
	 * 增加一个点数据到数据表和列表；同时考虑并保证点名的唯一性；
	 * @param tmpNames 临时名字集；
	 * @param db 数据库对象；
     * @param pt 要增加的点对象；
	 */
	public synchronized long insertUniquePoint(HashSet<String> tmpNames, SqliteHelper db, SurveyPoint pt, boolean skipSave, boolean updateStdDev) {
		// The result stays -1 when skipSave is true, even though the point is still added to the
		// in-memory list.
		long result = -1;
		String uniqueName;
		String name = pt.getPointName();
		if (tmpNames == null) {
			// Without a name set, NameGenerator checks the database, and the point is renamed only
			// when the generated name differs ignoring case.
			uniqueName = NameGenerator.uniqueName(db, name);
			if (!uniqueName.equalsIgnoreCase(name))	
				pt.setPointName(uniqueName);
		}
		else {
			// With a name set, as in a batch, names are compared in lower case. When "P1" arrives
			// twice, the first adds "p1" and the second gets a generated name excluding both the
			// set and the database. A name not yet in the set is accepted without a database
			// check.
			uniqueName = name.toLowerCase();
			if (tmpNames.contains(uniqueName)) {
				uniqueName = NameGenerator.uniqueNameExcluding(tmpNames, db, name);
				if (!uniqueName.equalsIgnoreCase(name)) { 
					pt.setPointName(uniqueName);
					tmpNames.add(uniqueName.toLowerCase());
				}
			}
			else tmpNames.add(uniqueName);
		}
		
		// After the insert, the row id is read back from the point.
		if (skipSave == false) {
			PointQueries.insertPoint(db, pt, updateStdDev);
			result = pt.getRowId();
		}
		else if (updateStdDev) {
			pt.syncStdDevFromCoords();
		}
		// The in-memory add comes after the insert, so a saved point already carries its row id
		// when it joins the list.
		addPoint(pt);
		return result;
	}    
    
    /**
     * Sets up the style projection so the symbol is drawn at the screen point: scale is the view
     * scale times the symbol scale, the centre is the symbol's anchor, rotation is applied
     * inverted, and the origin is pos. Returns whether anything was drawn, and drawPoint falls
     * back to a marker when it was not.
     */
    public boolean drawSymbol(View view, PointSymbol symbol, ScreenProjection style, Point pos, TeltanexRenderer.DrawContext ctx, int pointColor) {
		final double s = symbol.getScale(true);
		final double a = symbol.getAngle(true);
		
		final ScreenProjection renderer = style;
		final ScreenProjection transform = ctx.transform;
		
		boolean exists = false;
		
		Point2D center = symbol.getPoint(true);
		
		//设置缩放、旋转、平移变换参数、屏幕坐标系下的原点；
		renderer.setScale(transform.getScale() * s);
		renderer.setCenter(center);
		renderer.setRotationInverted(a);
		renderer.setOrigin(new Point2D(pos.x, pos.y));
			
		//准备需要的画布、状态和参数；
		Canvas canvas = ctx.canvas;
		LayerConfigManager.DrawState state = new LayerConfigManager.DrawState();
		state.setTarget(canvas);
			
		state.renderer = renderer;
		state.hasAlpha = true;
		// levelIndex carries the point's colour index into the layer renderer.
		state.levelIndex = pointColor;
		
		// The symbol's on-screen diagonal is compared with twice the view width. For example,
		// diagonal 5 at view scale 100 gives 500, and 500 < 2160 on a 1080-wide view selects
		// symbol.draw. A huge product makes the int cast saturate at Integer.MAX_VALUE, which
		// still selects the else branch.
		int w = view.getWidth() * 2;
		double rd = symbol.getDiagonal();
		int r = (int)(rd * ctx.transform.getScale());
		if (r < w) {
			exists = symbol.draw(renderer, state);
		}
		else {
			// For very large symbols, the symbol's DrawingLayer is drawn directly, and the method
			// reports success whenever that layer exists.
			DrawingLayer layer = symbol.getSymbol();
			if (layer != null) {
				layer.draw(renderer, state);
				exists = true;
			}
		}
		return exists;	
	}
    
    /**
     * @param Easting 东方向坐标；
     * @param Northing 北方向坐标；
     * @param Elevation 高程；
     */
	public synchronized long createPoint(boolean isTeltanexRequest, String name, 
			double Easting, double Northing, double Elevation, String code) {
		// Delegates with no symbol attached.
		return createPointRecord(isTeltanexRequest, name, Easting, Northing, Elevation, code, null);
	}
	
	public synchronized long createPointAt(boolean isTeltanexRequest, String name, Point3D coords, String code) {
		// xCoord is taken as easting, yCoord as northing and zCoord as height.
		return createPointRecord(isTeltanexRequest, name, coords.xCoord, coords.yCoord, coords.zCoord, code, null);
	}
	
	public synchronized long createPointRecord(boolean isTeltanexRequest, String name, 
			double easting, double northing, double height, String code, PointSymbol symbol) {
		// Builds an input-type point with its measurement fields zeroed, local conversion and a
		// local source, then saves it through addPoint. The name is made unique there, and the
		// method returns the new row id, or -1 when there is no database.
		SurveyPoint pt = new SurveyPoint();
		
		pt.setPointType(PointType.POINT_TYPE_INPUT);
		
		pt.setLastModified(0);
		pt.setPlaneScale(0.0);
		pt.setPdop(0.0);
		pt.setAntennaHeight(0.0);
		pt.setMeasuredHeight(0.0);
		pt.setScale(0.0);
		pt.setSlopeDistance(0.0);
		pt.setConversionType(CoordinateConversionType.LocalCoordinateConversion);
		
		pt.setRecordSource(LocationSource.Local);

		// With a teltanex request, the geodetic position is stored in the accuracy fields so the
		// street view overlay can place the point. Otherwise they stay zero, and that overlay
		// skips the point.
		pt.setCoordEastingValue(northing);
		pt.setEasting(easting);
		pt.setCoordElevation(height);
		if(isTeltanexRequest)
		{
			// The pooled coordinate receives the converted position, and its values are copied out
			// before recycle returns it to the pool. It must not be used after recycle. The
			// conversion takes northing before easting.
			PooledBlhCoord blhCoord = BlhCoordPool.getInstance().obtain();
			CoordinateSystemManager.getInstance().convertXyhToBlh(northing, easting, height, blhCoord, null);
			pt.setAccuracyE(blhCoord.getLatitude());
			pt.setAccuracyN(blhCoord.getLongitude());
			pt.setAccuracyU(blhCoord.getAltitude());
			blhCoord.recycle();
		}
		else
		{
			pt.setAccuracyE(0.0);
			pt.setAccuracyN(0.0);
			pt.setAccuracyU(0.0);
		}
		pt.setFeatureCode("");
		pt.setPointName(name);
		pt.setComment(code);
		pt.setDescription("");
		
		pt.setSymbol(symbol);
		
		// skipSave false writes the row, and updateStdDev true passes that flag on to the insert.
		long rowId = addPoint(pt, false, true);
		
		return rowId;
	}
	
	/**
	 * 更新点的坐标数据；
	 * @param id 要更新的点的行ID；
	 * @param e 点的东方向坐标；
	 * @param n 点的北方向坐标；
	 * @param h 点的高程；
	 */
	public boolean updateCoordinates(long id, final double e, final double n, final double h) {
		// Writes both the initial and the current coordinate columns, with the coordinate built as
		// (n, e, h). Both writes run even if the first fails, and true is returned only when both
		// succeed. The in-memory point is not changed here.
		synchronized (this) {
			BaseSurveyController controller = MainController.getInstance();
			synchronized (this) {
				SqliteHelper db = controller.getDatabase();
				boolean ok1 = PointQueries.updateInitialCoordinates(db, id, new xyhCoord(n, e, h));
				boolean ok2 = PointQueries.updateCoordinates(db, id, new xyhCoord(n, e, h));
				return ok1 && ok2;
			}
		}
	}
	
	/**
	 * 移动点
	 * @param rowId 要移动的点的行ID；
	 * @param point 移动后的新坐标；
	 */
	public synchronized boolean updateCoordinatesFrom(long rowId, final Point3D point) {
		// xCoord is passed as easting, yCoord as northing and zCoord as height.
		return updateCoordinates(rowId, point.xCoord, point.yCoord, point.zCoord);
	}
	
	/**
	 * 更新数据表中的点名字段内容
     * 
     * @param id
	 *            要更新的点的行ID；
	 * @param newName
	 *            新点名；
	 */
	public synchronized boolean renamePoint(long id, String newName) {
		// Updates only the database row; the in-memory point keeps its old name. The method
		// returns true when execute did not throw, and any exception yields false. It requires an
		// open database and a non-null name.
		boolean result = false;
		SqliteHelper db = MainController.getInstance().getDatabase();
		if (db != null && newName != null && db.isOpen()) {
			try {
				// quotes are doubled so the name stays inside the SQL literal
				String sql = StringFormat.formatWithLocale(Locale.ENGLISH, 
						"update Point set NAME='%s' where ID==%d;",
						newName.replace("'", "''"), id);
				// With the quotes doubled, a name such as Pt'A is written as 'Pt''A' inside the
				// statement.
				db.execute(sql);
				result = true;
			}
			catch (Exception e) {
			}
		}
		return result;
	}
	
	public synchronized List<PointRecord> getPoints() {
		return points;
	}
	
	/**
	 * Same as getPointById, but while holding this object's monitor.
	 */
	public synchronized SurveyPoint getPointById2(long rowId) {
		return getPointById(rowId);
	}

	/**
	 * 获取点的范围；
	 */
	public synchronized boolean fillPointRange(geometry.BoundingBox b, boolean selectAll) {
		// Resets the box and grows it over the points in range. Without selectAll in last-N mode
		// the range starts at size minus the count, so 50 points with a count of 10 start at index
		// 40. Returns false when no point was in range or on an exception; finally still unlocks
		// before that false is returned.
		boolean okay = false;
		SyncPointList points = getPointList();
		try {
			points.lock("getRange");
			int fillFrom = 0;
			if (!selectAll) {
		        DisplayConfig displayCfg = DisplayConfig.getInstance();
		        FilterType filterType = displayCfg.getFilterType();
		        if (filterType == FilterType.LimitToLastNPoints) {
		        	int lastPtCount = displayCfg.getLastPtCount();
		        	fillFrom = points.size() - lastPtCount;
		        	if (fillFrom < 0) fillFrom = 0;
		        }
			}
			b.reset();
			for (int i = fillFrom; i < points.size(); ++i) {
				SurveyPoint p = points.getPoint(i);
				if (!okay) {
					b.extendTo(p.getCoordinates());
					okay = true;
				}
				else {
					b.extendTo(p.getCoordinates());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			points.unlock("getRange");
		}
		return okay;
	}

	/**
	 * 从数据表中更新指定点的信息标记；
	 * 
	 * @param rowId
	 *            要更新的点的行ID；
	 * @param maskOfCleared
	 *            要清除的标记；
	 * @param maskOfSet
	 *            要设置的标记；
	 * @return 结果标记字节；
	 */
	public synchronized int updateInfoFlags(long rowId, int maskOfCleared, int maskOfSet) {
		// Applies the flag masks through the main controller's database.
		return applyInfoFlags(MainController.getInstance(), rowId, maskOfCleared, maskOfSet);
	}
	
	/**
	 * 仅更新点的信息标记：保存在fixQuality里。
	 */
	public synchronized int applyInfoFlags(BaseSurveyController controller, long rowId, int maskOfCleared, int maskOfSet) {
		// Finds the point by row id with a linear scan. The new flags are (old & ~clear) | set, so
		// old 0b0101, clear 0b0001 and set 0b1000 give 0b1100 = 12. A bit in both masks ends up
		// set. Returns the resulting flags, or -1 when no point has this row id.
		int result = -1;
		SyncPointList points = getPointList();
        try {
			points.lock("lng_updateInfoFlags");
			for (int i = 0; i < points.size(); ++i) {
				SurveyPoint p = points.getPoint(i);
				if (p.getRowId() == rowId) {
					int fixQuality = p.getFixQuality();
					fixQuality = (fixQuality & (~maskOfCleared)) | maskOfSet;
					// The database is written only when the value changed, but the flags are
					// returned either way.
					if (fixQuality != p.getFixQuality()) {
						p.setFixQuality(fixQuality);
						PointQueries.setInfoFlags(
							controller.getDatabase(), 
							rowId, 
							fixQuality);
					}
					result = fixQuality;
					break;
				}
		    }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	points.unlock("lng_updateInfoFlags");
        }
        return result;
    }
	
	/**
	 * Draws one frame. It builds a layer-visibility map, prepares the shared paint and a clip box,
	 * and reads the configuration. It then draws every point in list order, or, when enabled, lets
	 * forwardUpdate feed points inside the view box to a callback until the time budget runs out.
	 */
	@Override
	public void draw(TeltanexRenderer.DrawContext ctx) {
		System.nanoTime();
		synchronized (this) {
    	    DrawContext drawCtx = new DrawContext();
    	    WorkMode mode = WorkModeManager.getInstance().getActiveMode();
    	    // In scan-survey mode every point counts as selected, which turns on precision circles
    	    // and the repeat-prefix label colours.
    	    final boolean repeatPoint = mode == WorkMode.WORK_MODE_SCANSURVEY;
    	    ScreenProjection projection = new ScreenProjection("drwptsym");
    	    // Maps layer id to visibility. Points whose parent layer is hidden are skipped, and
    	    // points whose parent is not in the map are drawn.
    	    final HashMap<Long, Boolean> stkpVsVisibility = new HashMap<Long, Boolean>();

        	LayerManager table = SymbolListManager.getCurrentData();
    		if (table != null) {
    			for (Layer item : table.getAll()) {
					stkpVsVisibility.put(item.id, item.visible);
    			}
    		}
    		// An unset text scale defaults to canvas width / 240 and is written back into ctx, so
    		// 720 px gives 3.0.
    		if (ctx.textScale <= 0.0f)
        		ctx.textScale = (float)(ctx.canvas.getWidth() / 240.0);
    		
    		Paint paint = this.paint;
    		paint.setColor(Color.rgb(0, 0, 255));
    		paint.setAntiAlias(true);
    		paint.setStyle(Paint.Style.FILL);
    		paint.setTextSize(ctx.textScale);
    		paint.setFakeBoldText(true);
    		drawCtx.style = projection;
    		
    		Rect viewportRect = ctx.canvas.getClipBounds();
            // The clip is widened by 64 px on each side so points just outside the view, whose
            // markers or labels overlap the edge, are still considered.
            viewportRect.inset(-64, -64);
            BoundingBox viewSpan = ctx.transform.buildRectShape(viewportRect, null);
            drawCtx.clip = viewSpan;
            drawCtx.isSelected = repeatPoint;
            
            SurveyConfig cfg = null;
            // A survey config is loaded only when License.isExpired(). Its presence switches
            // drawPoint to STD labelling and enables the rooftrolley and teltanex paths.
            if (License.isExpired()) {
            	cfg = ProjectManager.getInstance().getSurveyConfig(false);
            }

            SurveySettings stakeCfg = null;
            if (cfg != null)
            	stakeCfg = ProjectManager.getInstance().getTeltanexConfig(false);

            // stakeCfg is read for the point set only when a config exists and the rooftrolley
            // customization matches.
            boolean isRooftrolley = cfg != null && CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY");
            int pointSet = 0;
            if (isRooftrolley) {
            	pointSet = stakeCfg.getPtSet();
            }
    		
    		DisplayConfig displayCfg = DisplayConfig.getInstance();
            drawCtx.config = cfg;
            drawCtx.paint = paint;
            drawCtx.view = ctx;
            drawCtx.filterText = displayCfg.getCode();
            drawCtx.pointLabelType = displayCfg.getPtLabelMode();
            drawCtx.filterType = displayCfg.getFilterType();
            drawCtx.pointLimit = displayCfg.getLastPtCount();
            drawCtx.useThread = this.isEnabled();
            // Without a locator, every point type passes the filter.
            DrawOptionSettings locator = ctx.view.getLocator();
            drawCtx.filter = locator == null ? PointFilter.PT_ALL : 
            	locator.getPointTypeFilter();
            drawCtx.curCode = "";
            if (cfg != null) {
            	drawCtx.curCode = CustomizationManager.getInstance().getCode();
            }
            SyncPointList ptList = getPointList();
            try {
            	// Tries the lock without waiting first. If a nearest-point search holds it,
            	// waitFor(100) is called before the blocking lock.
            	if (!ptList.tryLock("OnDrawOn2DCanvas")) {
					if (ptList.isBusy("InternalFindNearestPoints"))
						ptList.waitFor(100);
					ptList.lock("OnDrawOn2DCanvas");
				}
                // The plain path uses list position as the index, so last-N filtering follows list
                // order.
                if (!drawCtx.useThread) {
                	drawCtx.total = ptList.size();
                    for(int index = 0; index < ptList.size(); ++index) {
                    	drawCtx.pt = ptList.getPoint(index);
                    	Boolean visibility = stkpVsVisibility.get(drawCtx.pt.getParentId());
						if (visibility != null && !visibility.booleanValue())
                        	continue;
                    	drawCtx.index = index;
                    	drawPoint(drawCtx);
                    }
                }
                else {
                	// On the filtered path the index comes from each point's cursor position
                	// instead of its list position.
                	drawCtx.total = ptList.size();
                	// points are visited through the spatial filter until the time budget runs out
                	final long curTime = System.currentTimeMillis();
                	boolean teltanexMode = WorkModeManager.getInstance().getActiveMode().isTeltanex();
                	boolean teltanexEnabled = cfg != null && teltanexMode;
                	// The budget is 60 ms in teltanex mode with a config, otherwise 3000 ms. It is
                	// measured from curTime, taken before any point is visited.
                	final long delay = teltanexEnabled ? 60L : 3000L;
                	final DrawContext finalCtx = drawCtx;
                	final int finalPtSet = pointSet;
                	Filter2 nearest2D;
                	// Rooftrolley in teltanex mode: the PT_ROOFTROLLEY filter draws every point it
                	// is given and ignores layer visibility, while other filters apply visibility
                	// and the point set.
                	if (cfg != null && teltanexEnabled && isRooftrolley) {
                		DrawPanelViewBase view = finalCtx.view.view;
                		PointFilter filter = view.getLocator().getPointTypeFilter(); 
						if (filter == PointFilter.PT_ROOFTROLLEY) {
							nearest2D = new Filter2() {
								@Override
					            public boolean accept(Filter2.Query query) {
					            	finalCtx.pt = (SurveyPoint) query.supplier.get();
					            	finalCtx.index = finalCtx.pt.getCursorPosition(); 
					            	drawPoint(finalCtx);
		                			// Each callback returns whether time remains in the budget
		                			// measured from curTime.
		                			return System.currentTimeMillis() - curTime < delay;
					            }
							};
						}
						else {
		                	nearest2D = new Filter2() {
		                		@Override
					            public boolean accept(Filter2.Query query) {
					            	finalCtx.pt = (SurveyPoint) query.supplier.get();
					            	finalCtx.index = finalCtx.pt.getCursorPosition(); 
					            	Boolean visibility = stkpVsVisibility.get(finalCtx.pt.getParentId());
					            	boolean draw = visibility == null || visibility.booleanValue();
									if (draw) {
										PointType mvalue = finalCtx.pt.getPointType();
						            	// ptSet 2 draws only points created by teltanex, and ptSet
						            	// 1 draws only the others. Any other value draws nothing
						            	// in this branch.
						            	if (finalPtSet == 2 && mvalue == PointType.POINT_TYPE_CREATEDBYSTAKEOUT) {
						            		drawPoint(finalCtx);
						            	}
						            	else if (finalPtSet == 1 && mvalue != PointType.POINT_TYPE_CREATEDBYSTAKEOUT) {
						            		drawPoint(finalCtx);
						            	}
									}
				                	return System.currentTimeMillis() - curTime < delay;
					            }
						    };
						}
					}
					else {
	                	nearest2D = new Filter2() {
	                		@Override
				            public boolean accept(Filter2.Query query) {
				            	finalCtx.pt = (SurveyPoint) query.supplier.get();
				            	finalCtx.index = finalCtx.pt.getCursorPosition(); 
				            	Boolean showStkp = stkpVsVisibility.get(finalCtx.pt.getParentId());
				            	boolean draw = showStkp == null || showStkp.booleanValue();
								if (draw) {
									drawPoint(finalCtx);
			                	}
			                	return System.currentTimeMillis() - curTime < delay;
				            }
					    };
					}
				    // Hands the widened view box and the chosen callback to forwardUpdate.
				    forwardUpdate(viewSpan, null, nearest2D);
                }
			} 
            catch (Exception e) {
				e.printStackTrace();
			}
            finally {
            	// The list lock is released even when drawing throws.
            	ptList.unlock("OnDrawOn2DCanvas");
            }
    	}
	}
	
	/**
	 * Point-type filter read from the locator. drawPoint acts on PT_ROOFTROLLEY and
	 * PT_ONLYSTAKEOUT, and collectNearestPoints acts only on PT_ONLYSTAKEOUT.
	 */
	public static enum PointFilter {
		PT_ALL, 
		PT_ONLYSURVEY, 
		PT_ONLYSTAKEOUT,
		PT_ROOFTROLLEY,
		PT_NOF
	}
	
	/**
	 * Holder grouping a survey record, its teltanex record and the matching Point row.
	 */
	public static final class PointExtras {
    	public SurveyRecord record;
    	public TeltanexRecord extra;
    	/** The Point table row of a stake-out record (TeltanexTable.query). */
    	public com.bratania.survey.record.PointRecord point;
    }
	
	/**
	 * Converts the tap centre, and a square of ±radius pixels around it, into world coordinates.
	 * It scans the points from newest to oldest, down to the last-N start, and collects those
	 * inside the box with their squared distance. Then it sorts them nearest first, trims the list
	 * to maxCount and sets limited. Returns the number kept.
	 */
	public int collectNearestPoints(ScreenProjection transform, NearestSearch e, PointFilter mode) {
		synchronized (this) {
			ArrayList<PointRecord> srcList = e.candidates;
        	Point2D centerPoint = new Point2D();
        	BoundingBox viewSpan;
        	Point2D sourcePoint = e.center;
        	Point2D minPoint, maxPoint;
        	
        	transform.screenToWorld(sourcePoint.xCoord, sourcePoint.yCoord, centerPoint);
        	maxPoint = new Point2D();
        	minPoint = new Point2D();
        	// The two corners are the screen square's (x-r, y+r) and (x+r, y-r). BoundingBox is
        	// built from those two world points.
        	transform.screenToWorld(sourcePoint.xCoord - e.radius, sourcePoint.yCoord + e.radius, 
    				maxPoint);
        	transform.screenToWorld(sourcePoint.xCoord + e.radius, sourcePoint.yCoord - e.radius, 
    				minPoint);
        	viewSpan = new BoundingBox(maxPoint, minPoint);
        	
        	SurveyPoint item;
        	double current, dy, dx;
        	int total = 0, index = 0;
        	int scanFrom = 0;
        	FilterType type;
        	String filterText;
        	SyncPointList ptList = getPointList();
    		try {
    			ptList.lock("selectEntity");
    			
    			PointRecord rec = null;
	            DisplayConfig displayCfg = DisplayConfig.getInstance();
	            type = displayCfg.getFilterType();
	            filterText = displayCfg.getCode();
	            if (type == FilterType.LimitToLastNPoints) {
		        	int lastPtCount = displayCfg.getLastPtCount();
		        	scanFrom = ptList.size() - lastPtCount;
		        	if (scanFrom < 0) scanFrom = 0;
		        }

	            // Scanning newest first means the 4*maxCount cap keeps the most recent nearby
	            // points.
	            for (index = ptList.size()-1; index >= scanFrom; --index) {
	            	item = ptList.getPoint(index);
	            	
	            	if (mode == PointFilter.PT_ONLYSTAKEOUT && 
	            			(item.getStatus() & 1) == 0) 
	            		continue;
	            	if (type == FilterType.FilterByNameOrCode) {
	            		// This filter tests the comment field only, unlike drawPoint, which tests
	            		// whatever label is shown.
	            		if (!item.getComment().contains(filterText)) 
	            			continue;
	            	}
	            	
	            	current = item.getCoordNorthing();
	            	boolean doIt = true;
	            	if (item.getCoordEasting() < viewSpan.minX ||
	            			item.getCoordEasting() > viewSpan.maxX)
	            		doIt = false;
	            	else if (current < viewSpan.minY ||
	            			current > viewSpan.maxY)
	            		doIt = false;
	            	if (doIt) {
		            	dy = current - centerPoint.yCoord;
		    			dx = item.getCoordEasting() - centerPoint.xCoord;
		    			
		    			rec = new PointRecord();
		    			
		    			// PointRecord fields are filled as follows: pointType gets the row id
		    			// narrowed to int, northing gets the point's easting, easting gets its
		    			// northing, and scale gets the squared distance to the tap.
		    			rec.pointType = (int)item.getRowId();
		    			rec.label = item.getPointName();
		    			rec.code = item.getComment();
		    			rec.northing = item.getCoordEasting();
		    			rec.easting = item.getCoordNorthing();
		    			rec.height = item.getCoordElevation();
		    			// dx 3 and dy 4 give a scale of 25; square roots are not needed for
		    			// ordering.
		    			rec.scale = dx*dx + dy*dy;
		    			srcList.add(rec);
		    			
		    			++total;
		    			if (total >= e.maxCount * 4) break;
	            	}
	            }
	        }
    		catch (Exception exp) {
    			exp.printStackTrace();
    		}
    		finally {
    			ptList.unlock("selectEntity");
    		}
			// Differences under 1e-6 count as equal. Collections.sort is stable, so near ties keep
			// scan order, newest first.
			Collections.sort(srcList, new Comparator<PointRecord>() {
				@Override
				public int compare(PointRecord a, PointRecord b) {
					int result = 0;
					if (a == b) return result;
					double ds;
					ds = a.scale - b.scale;
					if (Math.abs(ds) < 0.000001) {
						return result;
					}
					else if (ds < 0) {
						return -1;
					}
					else if (ds > 0) {
						return 1;
					}
					return 0;
				}
			});
			
			// For example, maxCount 4 with 9 candidates sets limited and trims the list to 4.
			// Trimming indexes by the count added in this call, so candidates is expected to be
			// empty on entry.
			e.limited = total > e.maxCount;
			if (e.limited) {
				while (total > e.maxCount) {
					srcList.remove(--total);
				}
			}
			return total;
		}
	}
	
	/**
	 * Input and output of collectNearestPoints. maxCount is at least 4, radius is the marker size
	 * in pixels, center is the tap in screen coordinates, candidates receives the results and
	 * limited tells whether any were dropped.
	 */
	public static final class NearestSearch {
		public int maxCount;
		public int radius;
		public Point2D center;
		public ArrayList<PointRecord> candidates;
		public boolean limited;
		
		public NearestSearch(int maxCount) {
			this.maxCount = Math.max(4, maxCount);
			this.radius = getMarkerSize();
			this.center = new Point2D();
			this.candidates = new ArrayList<PointRecord>(this.maxCount);
			this.limited = false;
		}
	}

	/**
	 * Street-view overlay. It draws bearing ticks every 10 degrees across ±90 degrees of the
	 * camera bearing, then marks each point whose stored geodetic position lies within that
	 * bearing window, using the same label and filter settings as the 2D view.
	 */
	@Override
	public void drawOverlay(StreetViewPanorama view, LocalTransform transform, Canvas canvas, 
			CoordHolder holder, double altitude, float textScale) {
		synchronized (this) {
			if (textScale <= 0.0f)
        		textScale = (float)(canvas.getWidth() / 240.0);
			
			Paint assistPaint = new Paint();
			
			assistPaint.setColor(Color.rgb(0, 0, 255));
    		assistPaint.setAntiAlias(true);
    		assistPaint.setStyle(Paint.Style.FILL);
    		
			int x, y;
			x = canvas.getWidth() / 2;
			y = canvas.getHeight() / 2;
			float heading = view.getPanoramaCamera().bearing;
			float tilt = view.getPanoramaCamera().tilt;
			assistPaint.setTextSize(textScale);
			// Nineteen ticks at tilt 20. The labels are not wrapped, so bearing 30 labels the
			// leftmost tick -60. Only ticks that map to non-negative screen coordinates are drawn.
			for (int i = -90; i <= 90; i += 10) {
				float degree = heading + i;
				StreetViewPanoramaOrientation orient = new StreetViewPanoramaOrientation(20, degree);
				Point r = view.orientationToPoint(orient);
				if (r.x >= 0 && r.y >= 0) {
					float radius = 10;
					canvas.drawCircle(r.x, r.y, radius, assistPaint);
					String text = StringFormat.format("%.0f", degree);
					canvas.drawText(text, r.x, r.y-textScale, assistPaint);
				}
			}
			
			assistPaint.setTextSize(textScale);
			GeodeticPoint blh = new GeodeticPoint();
			heading = view.getPanoramaCamera().bearing;
			// The window is bearing ±90, wrapped to 0..360. Bearing 180 gives 90..270, while
			// bearing 30 gives 300 and 120, which is the wrapped case below.
			float watermark = (heading - 90.0f + 360.f) % 360.f;
			float highMark = (heading + 90.0f) % 360.f;
			
			SyncPointList ptList = getPointList();
    		try {
	    		ptList.lock("onDrawOnStreetView");
	    		
	    		SurveyPoint item;
	    			
	            for (int i = 0; i < ptList.size(); ++i) {
	            	item = ptList.getPoint(i);
	            	
	            	String label = "";
    	        	// The display config is read again for every point, so label mode and filter
    	        	// follow the current settings.
    	        	DisplayConfig displayCfg = DisplayConfig.getInstance(); 
    	    		PtLabelMode pointLabelType = displayCfg.getPtLabelMode();
	                
    	    		if (pointLabelType == PtLabelMode.PTLABEL_SHOWNAME) {
	    	        	label = item.getPointName();
	    	        }
	    	        else if (pointLabelType == PtLabelMode.PTLABEL_SHOWCODE) {
	    	        	label = item.getComment();
	    	        }
	    	        else if (pointLabelType == PtLabelMode.PTLABEL_SHOWHEIGHT) {
	    	            label = StringFormat.formatWithLocale(Locale.ENGLISH, 
	    	            		"%.3f", UnitUtils.toDisplayLength(item.getCoordElevation()));
	    	        }
	                
	                FilterType filterType = displayCfg.getFilterType();
	                if (filterType == FilterType.FilterByNameOrCode) {
	                	if (!label.contains(displayCfg.getCode())) {
	                		continue;
	                	}
	                }
	                else if (filterType == FilterType.LimitToLastNPoints) {
	        	        // Last-N filtering here uses list index, as in the 2D plain path.
	        	        if (i < (ptList.size() - displayCfg.getLastPtCount())) {
	        	        	continue;
	        	        }
	                }
	                
	                // For points made by createPointRecord with a teltanex request, the accuracy
	                // fields hold latitude and longitude in degrees and the height. Points with
	                // both angles near zero carry no position and are skipped.
	                blh.latitude = Math.toRadians(item.getAccuracyE());
	                blh.longitude = Math.toRadians(item.getAccuracyN());
	                blh.altitude = item.getAccuracyU();
	                // The angles are in radians at this point, so the 0.0001 threshold is about
	                // 0.0057 degrees of latitude and longitude.
	                if (!blh.isValid() || 
	                		Math.abs(blh.latitude) < 0.0001 && 
	                		Math.abs(blh.longitude) < 0.0001) {
	                	continue;
	                }
	                
	                Point3D p = transform.geodeticToLocal(blh); 
	                if (p.isFinite3D()) {
	                	// The inverse solution's convergence, in degrees, is tested against the
	                	// window and used as the panorama bearing, and its latitude, in degrees,
	                	// becomes the tilt.
	                	LocalTransform.InverseResult r = transform.solveInverse(p);
	                	if (r.valid) {
	                		double deg = Math.toDegrees(r.convergence);
	                		double wd = Math.toDegrees(r.latitude);
	                		boolean doIt;
	                		// the visible heading window may wrap around 0/360 degrees
	                		if (watermark <= highMark) {
	                			doIt = deg >= watermark && deg <= highMark;
	                		}
	                		else {
	                			doIt = deg <= highMark || deg >= watermark;
	                		}
	                		if (doIt) {
	                			StreetViewPanoramaOrientation orient = new 
	                					StreetViewPanoramaOrientation((float)wd, (float)deg);
	    	                	Point r0 = view.orientationToPoint(orient);
	
	                			// Marker radii follow textScale: a white ring at textScale, a
	                			// brand ring at textScale+2, and a black dot at half of it. The
	                			// label is offset 1.717*textScale up and right.
	                			int color = AppHelper.BRAND_COLOR; 
	                			assistPaint.setStyle(Paint.Style.STROKE);
	                			assistPaint.setColor(0xFFFFFFFF);
	            			    assistPaint.setStrokeWidth(2);
	            			    canvas.drawCircle(r0.x, r0.y, textScale, assistPaint);
	            			    assistPaint.setColor(color);
	            			    canvas.drawCircle(r0.x, r0.y, textScale+2, assistPaint);
	            			    assistPaint.setStyle(Paint.Style.FILL);
	            			    assistPaint.setColor(0xFF000000);
	                        	canvas.drawCircle(r0.x, r0.y, textScale * 0.5f, assistPaint);
	            			    
	            			    float lx = r0.x + textScale * 1.717f;
	            	    		float ly = r0.y - textScale * 1.717f;
	            	    		
	            	    		Rect bounds = new Rect();
	            	    		assistPaint.getTextBounds(label, 0, label.length(), bounds);
	            	    		bounds.inset(-8, -8);
	            	    		RectF textBounds = new RectF(bounds);
	            	    		textBounds.offset(lx, ly);
	            	    		assistPaint.setStyle(Paint.Style.FILL);
	            	    		assistPaint.setColor(color);
	            	    		canvas.drawRoundRect(textBounds, 3, 3, assistPaint);
	            	    		assistPaint.setStrokeWidth(1);
	            	    		assistPaint.setStyle(Paint.Style.STROKE);
	            	    		assistPaint.setColor(0xFFFFFFFF);
	            	    		canvas.drawRoundRect(textBounds, 3, 3, assistPaint);
	            	    		assistPaint.setColor(0xFFFFFFFF);
	            	    		assistPaint.setStyle(Paint.Style.FILL);
	            	    		canvas.drawText(label, lx, ly, assistPaint);
	            	    		assistPaint.setStyle(Paint.Style.STROKE);
	                		}
	                	}
	                }
	            }
	        }
    		catch (Exception exp) {
				exp.printStackTrace();
			}
    		finally {
    			ptList.unlock("onDrawOnStreetView");
    		}
		}
	}
	
	/**
	 * Replaces the PointRecord list returned by getPoints.
	 */
	public synchronized void setPoints(List<PointRecord> newList) {
		points = newList;
	}

	/**
	 * Same as the inherited getLastPoint, but while holding this object's monitor.
	 */
	@Override
	public synchronized SurveyPoint getLastPoint() {
		return super.getLastPoint();
	}
	
	/**
	 * 创建一个哈希表。
	 * @return 以RowId为键，以SurveyPoint对象为值的哈希表；
	 */
	public synchronized HashMap<Long, SurveyPoint> buildPointMap() {
		// Maps row id to point. A duplicate row id keeps the later point, and an exception returns
		// whatever was mapped so far.
		HashMap<Long, SurveyPoint> result = new HashMap<Long, SurveyPoint>();
		SyncPointList ptList = getPointList();
		try {
			ptList.lock("BuildHashMapOfPoints");
			SurveyPoint pt;
			for (int i = 0, len = ptList.size(); i < len; ++i) {
				pt = ptList.getPoint(i);
				result.put(pt.getRowId(), pt);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			ptList.unlock("BuildHashMapOfPoints");
		}
		return result;
	}
	
	/**
	 * Same as clearPoints, but while holding this object's monitor.
	 */
	public synchronized void clearPoints2() {
		clearPoints();
	}
	
	/**
	 * Counts points created by stake-out. Together with countSurveyPoints, which counts every
	 * other type, the two counts add up to the list size.
	 */
	public int countTeltanexPoints() {
		int count = 0;
		for (SurveyPoint pt : getPointList()) {
			if (pt.getPointType() == PointType.POINT_TYPE_CREATEDBYSTAKEOUT) {
				count++;
			}
		}
		return count;
	}
	
	public int countSurveyPoints() {
		int count = 0;
		for (SurveyPoint point : getPointList()) {
			if (point.getPointType() != PointType.POINT_TYPE_CREATEDBYSTAKEOUT) {
				count++;
			}
		}
		return count;
	}
	
}
