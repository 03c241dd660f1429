/*
 * Draws a survey plan over an optional background map and keeps the two aligned. A
 * ScreenProjection scene holds the plan's center, scale and rotation, and the attached Google
 * Maps, Bing, osmdroid or Street View panorama views are moved to match it. Heading updates go
 * through onHeadingChanged into updateOrientation, which sets the scene rotation. Map changes go
 * through onMapChanged into adjustDrawScale, which converts the scene center to
 * latitude/longitude, picks each provider's zoom level and either shows the live map or posts a
 * capture task when the plan is zoomed in past the tiles. Zoom helpers wrap every scene change in
 * scene.begin/scene.end pairs with matching tags. Subclasses only supply drawContent, which onDraw
 * calls after pushing the canvas size into the scene.
 */
package com.bratania.survey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.geo.coordconvert.xyhCoord;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.MapAnimationKind;
import com.microsoft.maps.MapScene;
import com.microsoft.maps.MapView;
import com.microsoft.maps.OnMapSceneCompletedListener;
import com.bratania.base.ProjectReferences;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.MapConvertConfig;
import com.bratania.cube.config.MapProvider;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexSession;

import cad.model.CadDocument;
import cad.model.DrawState;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.DrawOptionSettings;
import app.activity.PreferenceStore;
import app.activity.License;
import gnss.receiver.DeviceManager;
import app.ralvelix.RalveLixConfig;
import app.files.GeoMath;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import maps.delegate.StreetViewPanorama;
import app.util.Interpolator2;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.ResultCache;
import app.map.overlay.LatLngImageOverlay;
import app.map.overlay.MapChangeListener;
import app.map.overlay.MapChangeType;
import app.map.overlay.MapMarkerDrawer;
import app.map.overlay.MapOverlay;
import app.map.overlay.MapOverlayPainter;
import app.map.overlay.MapTouchListener;
import app.map.overlay.OsmImageOverlay;
import app.map.overlay.ScreenProjection;
import numeric.MathUtil;
import app.gnss2.DualSlot;
import survey.teltanex.StakeSlopeStaker;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.survey2.ServiceSettings;
import app.survey2.ObservationStyle;
import app.survey2.SurveySettings;
import app.store.BluetoothController;
import app.store.DataStore;
import app.store.StationSettings;
import geodesy2.TileResolution;
import geodesy2.ZoomLevels;
import app.tracking.TrackFilter;
import app.tracking.TrackFilterManager;
import geodesy3.LocalTransform;
import app.settings.UnitsConfig;
import angle.LengthUnit;
import unnamed.AntennaCodes;
import unnamed.ArithmeticSeries;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;

/**
 * Implementing the panorama, frame and map-change listener interfaces lets setStreetView and the
 * map setters register this view directly, so their callbacks arrive at onStreetCameraChange,
 * onStreetLocationChange and onMapChanged.
 */
public abstract class DrawPanelViewBase extends View implements StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener, StreetViewPanorama.OnStreetViewPanoramaChangeListener, GLRenderer.FrameProducer, GLRenderer.FrameConsumer, MapChangeListener {

	/**
	 * Converts between plane coordinates and screen pixels. setProject takes it from the project
	 * store and setScene replaces it directly; both then call onProjectChanged.
	 */
	protected ScreenProjection scene;

	/**
	 * Implemented by the host screen and held weakly in callback. setAction reports the new touch
	 * action through it, zoomAuto asks it for view bounds, and zoomAutoByDistance asks
	 * isFeatureEnabled before zooming.
	 */
	public interface ViewCallback {
		int getViewMode();

		/** The host's draw options (point filter, blinking), handed to the panel as hostConfig. */
		PreferenceStore getNavigationHelper();

		/**
		 * Receives the action actually stored by setAction, which may be NoAction even when a
		 * different action was requested.
		 */
		void onTouchActionChanged(TouchAction action);

		float getPanelRatio();

		/**
		 * Fills the box with the extent to show. zoomAuto reads a return of 1 as plane
		 * coordinates; any other value means the corners are geographic pairs that must be
		 * projected first.
		 */
		int updateViewBounds(BoundingBox boundingBox);

		boolean isFeatureEnabled();
	}

	/**
	 * The decoded resource and its last scaled copy, kept so getScaledTarget decodes once and
	 * rescales only on a size change.
	 */
	protected Bitmap targetBitmap = null, scaledTargetBitmap = null;

	/**
	 * The source bitmap is decoded once. The cached scaled copy is reused while its dimensions
	 * match the requested size. A new bitmap is built only when the size changes.
	 */
	protected Bitmap getScaledTarget(Resources resources, float pixelScale) {
		if (targetBitmap == null) {
			targetBitmap = BitmapFactory.decodeResource(resources, R.drawable.stk_target_pt_64);
		}

		// size is a ratio against the source width, so the scaled width comes out as about 4 ×
		// pixelScale pixels whatever the source is; pixelScale 10 gives a 40-pixel-wide target,
		// with height scaled by the same ratio.
		final float scaleNormalizer = 4.0f;
		float size = scaleNormalizer * pixelScale / targetBitmap.getWidth();

		// The comparison repeats the clamp to at least 1 used when building, so a request that
		// rounds to 0 pixels still matches the cached 1-pixel bitmap instead of rebuilding it on
		// every call.
		if (scaledTargetBitmap == null || scaledTargetBitmap.getWidth() != Math.max(1, (int) (targetBitmap.getWidth() * size))
				|| scaledTargetBitmap.getHeight() != Math.max(1, (int) (targetBitmap.getHeight() * size))) {
			int w = (int) (targetBitmap.getWidth() * size);
			int h = (int) (targetBitmap.getHeight() * size);
			// Bitmap.createScaledBitmap rejects a width or height below 1, which a tiny pixelScale
			// would otherwise produce.
			if (w < 1) {
				w = 1;
			}
			if (h < 1) {
				h = 1;
			}
			scaledTargetBitmap = Bitmap.createScaledBitmap(targetBitmap, w, h, true);
		}

		return scaledTargetBitmap;
	}

	/**
	 * Stored by setAction; NewPointAtPos, SelectPoint and SelectDrawingEntity are the values that
	 * can record a PanelStatusCallback.
	 */
	public enum TouchAction {
		NoAction,
		NewPointAtPos,
		SelectPoint,
		SelectDrawingEntity,
		SetFakePosPoint
	}

	/**
	 * Both inflation constructors run initView, so the panel is set up the same way however the
	 * layout creates it.
	 */
	public DrawPanelViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DrawPanelViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	protected LocalTransform arrowOverlay = null;

	/**
	 * In the layout editor preview the method returns at once, leaving no project, scene, text
	 * style or touch listener.
	 */
	protected void initView() {
		if (isInEditMode()) {
			return;
		}

		// setProject calls onProjectChanged, so a subclass override runs here during construction,
		// before any subclass field initializers have run.
		setProject(new ProjectReferences("srvsmc"));

		Resources r = AppHelper.getAppContext().getResources();
		textStyle.textSize = r.getDimensionPixelSize(R.dimen.font_size_10sp);

		textStyle.title = r.getString(R.string.cad_area_fmt);
		// The area and length unit suffixes are fixed from the unit setting at construction; a
		// later unit change is not picked up by this view.
		textStyle.subtitle = (UnitsConfig.getInstance().getLength() == LengthUnit.Meter) ? "m\u00B2" : "ft\u00B2";

		// the perimeter format is read but not stored
		r.getString(R.string.cad_perimeter_fmt);
		textStyle.note = (UnitsConfig.getInstance().getLength() == LengthUnit.Meter) ? "m" : "ft";

		// touchHandler receives the raw touch events as this view's OnTouchListener and passes
		// them to an Attachment wrapping this panel.
		Attachment attachment = new Attachment(this);
		touchHandler.setListener(attachment);
		this.setOnTouchListener(touchHandler);

		highlight = null;
	}

	public interface DrawLayer {
		void draw(DrawPanelViewBase drawPanelViewBase, Canvas canvas, ScreenProjection screenProjection, float x, float y);

		int updateBounds(BoundingBox boundingBox);
	}

	public enum DisplayMode {
		eNormal,
		eCAD,
		eGeoRef
	}

	protected float defaultScale = 18.5f;

	/**
	 * Fallback draw options, used when the host did not supply a DrawOptionSettings.
	 */
	private final DrawOptionSettings locator = new DrawOptionSettings();

	/** The host screen's draw options, set when the host creates the panel. */
	public PreferenceStore hostConfig = null;

	public DrawOptionSettings getLocator() {
		// Never returns null: the host's options are returned only when they are a
		// DrawOptionSettings, otherwise the panel's own instance is.
		return hostConfig instanceof DrawOptionSettings ? (DrawOptionSettings) hostConfig : locator;
	}

	public ScreenProjection getScene() {
		return scene;
	}

	/**
	 * Because the host is held through a WeakReference, the panel does not keep it from being
	 * collected; every use calls get() and checks for null.
	 */
	protected WeakReference<ViewCallback> callback = null;

	protected GoogleMap googleMap = null;
	protected com.google.android.gms.maps.SupportMapFragment googleMapView = null;
	protected volatile LatLngImageOverlay googleOverlay = null;
	/**
	 * The base zoom passed to the resolution and zoom lookups for Google; setGoogleMap resets it
	 * to the map's maximum zoom level. bingScale and osmScale below play the same role and are
	 * reset to 19 and 20 by their setters.
	 */
	protected float googleScale = 19;

	protected MapView bingMap = null;
	protected volatile MapOverlay bingOverlay = null;
	protected float bingScale = 19;

	protected org.osmdroid.views.MapView osmMap = null;
	protected volatile OsmImageOverlay osmOverlay = null;
	protected float osmScale = 20;

	protected StreetViewPanorama streetView = null;
	protected MapOverlayPainter labelStyle = new MapOverlayPainter();
	protected final MapMarkerDrawer pointStyle = new MapMarkerDrawer();
	protected final MapTouchListener touchHandler = new MapTouchListener();
	protected final DrawState textStyle = new DrawState();
	/**
	 * null means nothing is highlighted; setHighlight stores a point-type slot and clearHighlight
	 * drops it.
	 */
	protected DualSlot highlight;
	/**
	 * NaN until the first onHeadingChanged; getOrientationRadians(true) substitutes 0 while it is
	 * still NaN.
	 */
	protected double headingRadians = Double.NaN;
	protected ProjectReferences project = null;
	protected DisplayMode displayMode = DisplayMode.eNormal;
	protected TouchAction touchAction = TouchAction.NoAction;
	/**
	 * The callback recorded by setAction for actions that need one; cleared on every setAction
	 * call.
	 */
	protected PanelStatusCallback pendingCallbackTarget = null;
	/**
	 * -1 means adjustDrawScale has not yet run from onHeadingChanged; after that it holds the time
	 * of the last throttled run.
	 */
	protected volatile long lastRedrawMillis = -1;
	protected DrawLayer drawLayer = null;

	/**
	 * When isNorthUp is false the heading passed stays 0, and updateOrientation would force 0 in
	 * that case anyway.
	 */
	protected void resetOrientation() {
		double heading = 0;

		if (isNorthUp()) {
			heading = Math.toDegrees(getOrientationRadians(true));
		}

		updateOrientation(heading, null);
	}

	/**
	 * Replaces any scene previously set through setScene with the project store's scene.
	 */
	public void setProject(ProjectReferences project) {
		this.project = project;
		this.scene = project.getStore();
		onProjectChanged();
	}

	/**
	 * True when map rotation by compass is configured; if it is not, License.isExpired decides.
	 */
	public boolean isNorthUp() {
		boolean northUp = SystemConfig.getInstance().isRotateMapByCompass();

		if (!northUp) {
			northUp = License.isExpired();
		}

		return northUp;
	}

	/**
	 * Only when the scene has no valid center does it fall back, in order, to the configured start
	 * correction, the current GNSS ENU position, and then a fixed geographic position.
	 */
	protected void refreshLocation() {
		Point2D pt = new Point2D();
		scene.copyCenter(pt);

		if (!pt.isValid()) {
			MapConvertConfig.getInstance().getStartCorrection(pt);

			if (!pt.isValid()) {
				SessionHandle session = SolutionManager.getSharedInstance();

				// lockWithTrace is paired with profiler.end under the same tag in a finally block,
				// as in every SolutionManager use in this class, so the pair closes on every exit
				// path.
				try {
					SolutionManager sol = ((SolutionManager) session).lockWithTrace("GeoGnssData.getInstance()");

					if (sol.isSolutionValid()) {
						pt.set(sol.getEnuCoordinate());
					} else {
						// The holder's Y is used as easting and its X as northing; the same swap
						// appears wherever this class reads a CoordHolder, and convertXyhToBlh is
						// likewise given yCoord before xCoord.
						CoordHolder holder = CoordinateSystemManager.getInstance().blhToXyhResult(45, 13, 0, null);
						double easting = holder.getY();
						double northing = holder.getX();
						pt.xCoord = easting;
						pt.yCoord = northing;
					}
				} finally {
					((SolutionManager) session).profiler.end("GeoGnssData.getInstance()");
				}
			}

			// The scene is recentred only when one of the fallbacks produced a valid point; the
			// scale becomes the reciprocal of the configured map scale, so a configured 0.5 gives
			// a scene scale of 2.
			if (pt.isValid()) {
				scene.setCenter(pt);
				scene.setScale(1 / MapConvertConfig.getInstance().getScale());
			}
		}

		// Reapplies orientation with heading 0, subject to the overrides inside updateOrientation,
		// which may still set a grid or line rotation.
		updateOrientation(0, null);
	}

	/**
	 * Calls showTeltanexPanel only while the GNSS solution is valid.
	 */
	public void onGpsUpdate() {
		SessionHandle session = SolutionManager.getSharedInstance();

		try {
			SolutionManager sol = ((SolutionManager) session).lockWithTrace("onGPSUpdateLocation()");

			if (sol.isSolutionValid()) {
				showTeltanexPanel();
			}
		} finally {
			((SolutionManager) session).profiler.end("onGPSUpdateLocation()");
		}
	}

	public void onStreetCameraChange(StreetViewPanoramaCamera camera) {
		if (streetView != null && camera != null) {
			Point2D pt = scene.getCenter();
			// Coordinates taken from BlhCoordPool are handed back with recycle once the latitude
			// and longitude have been read.
			PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
			CoordinateSystemManager.getInstance().convertXyhToBlh(pt.yCoord, pt.xCoord, /* hog= */0, blh, null);
			LatLng latLng = new LatLng(blh.getLatitude(), blh.getLongitude());
			blh.recycle();
		}
	}

	/**
	 * Keeps the panorama bearing in step with the map orientation when the panorama moves to a new
	 * location.
	 */
	public void onStreetLocationChange(StreetViewPanoramaLocation location) {
		if (streetView != null && location != null) {
			Point2D pt = scene.getCenter();
			PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
			CoordinateSystemManager.getInstance().convertXyhToBlh(pt.yCoord, pt.xCoord, /* hog= */0, blh, null);
			LatLng latLng = new LatLng(blh.getLatitude(), blh.getLongitude());

			if (streetView.getLocation() != null) {
				float h = (float) Math.toDegrees(getOrientationRadians(true));
				// Converts the orientation to a panorama bearing: 30° becomes 330°, and -30°
				// becomes 390 % 360 = 30°.
				h = (360 - h) % 360;

				float zoom = streetView.getPanoramaCamera().zoom;
				float tilt = streetView.getPanoramaCamera().tilt;
				double bearing = streetView.getPanoramaCamera().bearing;

				// Java's % keeps the sign, so the difference can be negative; a target of 330
				// against a current 340 gives -10, whose magnitude exceeds 1 and causes the camera
				// to be reset.
				bearing = (h - bearing) % 360;

				// Differences of 1 degree or less are ignored, so small jitter does not keep
				// resetting the panorama camera.
				if (Math.abs(bearing) > 1) {
					StreetViewPanoramaCamera svp = new StreetViewPanoramaCamera(zoom, tilt, h);
					streetView.animateTo(svp, /* duration= */0);
				}
			}

			blh.recycle();
		}
	}

	/**
	 * Drops the old overlay before the new map is used; passing null detaches Bing without the
	 * scale reset or map refresh.
	 */
	public void setBingMap(MapView bingMap) {
		this.bingMap = bingMap;
		this.bingOverlay = null;

		refreshLocation();

		if (this.bingMap != null) {
			bingScale = 19;
			onMapChanged(MapChangeType.None);
		}
	}

	/**
	 * Unlike Bing and osmdroid, the base zoom is taken from the map itself as its maximum zoom
	 * level.
	 */
	public void setGoogleMap(GoogleMap googleMap, com.google.android.gms.maps.SupportMapFragment googleMapView) {
		this.googleMap = googleMap;
		this.googleMapView = googleMapView;
		googleOverlay = null;
		refreshLocation();

		if (this.googleMap != null) {
			googleScale = this.googleMap.getMaxZoomLevel();
			onMapChanged(MapChangeType.None);
		}
	}

	// GoogleWmsLayer hands the map over under this name.
	public void attachGoogleMap(GoogleMap googleMap, com.google.android.gms.maps.SupportMapFragment googleMapView) {
		setGoogleMap(googleMap, googleMapView);
	}

	public void setOsmMap(org.osmdroid.views.MapView osmMap) {
		this.osmMap = osmMap;
		this.osmOverlay = null;

		refreshLocation();

		if (this.osmMap != null) {
			osmScale = 20;
			onMapChanged(MapChangeType.None);
		}
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
	}

	/**
	 * Changes only the scene and leaves project as it was, then runs the same onProjectChanged
	 * hook as setProject.
	 */
	public void setScene(ScreenProjection scene) {
		this.scene = scene;
		onProjectChanged();
	}

	/**
	 * Empty hook for subclasses; it runs whenever the scene changes, including once from the
	 * constructor.
	 */
	protected void onProjectChanged() {
	}

	/**
	 * The argument is treated as degrees: it is wrapped, then converted to radians. NaN input
	 * counts as 0.
	 */
	public void onHeadingChanged(double headingRadians) {
		MapChangeType changeType = MapChangeType.None;
		boolean repaint = false;

		final double lastHeading = this.headingRadians;
		double dt = 999;
		double heading = Math.toRadians(Double.isNaN(headingRadians) ? 0 : GeoMath.wrapDegrees(headingRadians));

		// On the first call there is no previous heading, so the value is stored directly and dt
		// stays at 999, which forces an orientation update below.
		if (Double.isNaN(lastHeading)) {
			this.headingRadians = heading;
		} else {
			dt = Math.abs(lastHeading - heading);
			dt = dt % Math.PI;

			// Headings closer than 2° are blended by ArithmeticSeries.smooth; larger changes such
			// as turning 10° at once are taken as they are. For example, 10° followed by 11° gives
			// dt ≈ 0.0175 rad and is smoothed.
			if (dt < Math.toRadians(2)) {
				this.headingRadians = ArithmeticSeries.smooth(heading, 1.05, lastHeading * 0.95, 1 / 2.0);
			} else {
				this.headingRadians = heading;
			}
		}

		heading = Math.toDegrees(heading);

		// The threshold is 0.02 rad (about 1.15°), compared after both sides are converted to
		// degrees; smaller changes neither rotate the scene nor repaint.
		if (isNorthUp() || (streetView != null)) {
			if (Math.toDegrees(dt) > Math.toDegrees(0.02)) {
				updateOrientation(heading, null);
				repaint = true;
			}
		} else {
			// In this branch isNorthUp returned false, so updateOrientation normally replaces the
			// passed value with 0 and only the grid rotation can change the scene.
			repaint = updateOrientation(0.05, null);
		}

		// A rotation change notifies the scene's listeners; otherwise map alignment is refreshed
		// at most every 200 ms. Calls at 0, 150 and 260 ms run adjustDrawScale at 0 and 260 ms.
		if (repaint) {
			scene.notifyListener(changeType);
		} else {
			long now = System.currentTimeMillis();
			long dt2 = (lastRedrawMillis == -1) ? 201 : (now - lastRedrawMillis);

			if (dt2 > 200) {
				lastRedrawMillis = now;
				adjustDrawScale(changeType);
			}
		}

	}

	/**
	 * Registers this view as both the camera and the location listener of the panorama, then
	 * aligns it through onMapChanged.
	 */
	public void setStreetView(StreetViewPanorama streetView) {
		this.streetView = streetView;
		refreshLocation();

		if (this.streetView != null) {
			this.streetView.setOnStreetViewPanoramaCameraChangeListener(this);
			this.streetView.setOnStreetViewPanoramaChangeListener(this);
			onMapChanged(MapChangeType.None);
		}
	}

	@Override
	public void consume(GLRenderer renderer, GL10 gl, Object decodedFrame) {
		int color = AppHelper.BRAND_COLOR;
	}

	@Override
	public Object produce(GLRenderer renderer, GL10 gl) {
		int color = AppHelper.BRAND_COLOR;

		return null;
	}

	/**
	 * Set under synchronized(this) before a MapCaptureTask is posted, so at most one Bing capture
	 * is queued; it is reset here only if post throws.
	 */
	volatile boolean bingLoading = false;
	/**
	 * Guards moveBingCamera against overlapping calls and is cleared in its finally block.
	 */
	private volatile boolean bingMoving = false;
	/**
	 * True from beginSetScene until the Bing scene-completion callback, whatever the completion
	 * result; camera moves requested in between are dropped.
	 */
	private volatile boolean bingSceneBusy = false;

	/**
	 * Reused by zoomInCentered, so that method allocates no box per call.
	 */
	private final BoundingBox cameraRect = new BoundingBox(1);

	// Fits the zoom of the active map provider to the drawing scale
	protected void adjustDrawScale(MapChangeType changeType) {
		// Each attached provider goes through the same steps, with provider index 1 for Google, 2
		// for Bing and 3 for osmdroid in the resolution and zoom lookups.
		if (googleMap != null) {
			boolean ok = true;
			double h = 0, groundResolution = 1000.0;

			try {
				scene.begin("AdjustDrawScale_GoogleMaps");
				groundResolution = scene.getInverseScale();
				Point2D center = scene.getCenter();

				PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
				CoordinateSystemManager.getInstance().convertXyhToBlh(center.yCoord, center.xCoord,/* hog= */0, blh, null);
				// A center that converts to latitude and longitude both within 1e-8 of zero
				// switches the map provider to None, saves that choice, whitens the background and
				// drops the map reference, so later calls skip this provider.
				double distToOrigin = Math.abs(blh.getLatitude()) + Math.abs(blh.getLongitude());

				if (distToOrigin < 1e-8) {
					SystemConfig.getInstance().setMapsProvider(MapProvider.None);
					SystemConfig.getInstance().save(true);
					setBackgroundColor(Color.WHITE);
					googleMap = null;
					ok = false;
				}

				h = blh.getLatitude();
				blh.recycle();
			} catch (Exception exc) {
				ok = false;
				exc.printStackTrace();
			} finally {
				scene.end("AdjustDrawScale_GoogleMaps");
			}

			if (ok) {
				// The provider's ground resolution at this latitude and base zoom, reduced to 90%
				// as the threshold. If the tiles give 0.3 the threshold is 0.27: a scene inverse
				// scale of 0.2 takes the captured-overlay path, while 0.5 takes the live-map path.
				double zoom = TileResolution.groundResolution(getContext(), 1, h, googleScale);
				double t = zoom * 0.9;

				if (groundResolution < t) {
					// Below license version 4 no overlay is built when zoomed past the tiles; the
					// plan is drawn on a plain white background instead.
					if (this.googleMap == null || License.isVersionBelow(4)) {
						this.setBackgroundColor(Color.WHITE);
						googleOverlay = null;
					} else {
						// derive false leaves the scene scale untouched here, because the plan is
						// finer than any zoom level the map offers.
						float scale = computeScale(1, googleScale, h, groundResolution, /* derive */ false);
						moveGoogleCamera(scene.getCenter(), scale);

						if (this.googleMap != null) {
							Rect currentRect = new Rect();
							getDrawingRect(currentRect);

							// An empty drawing rectangle, as before layout, skips the capture;
							// otherwise a capture is posted when there is no overlay or the
							// existing one no longer covers the view.
							if (!currentRect.isEmpty() && (googleOverlay == null || !googleOverlay.coversRect(this.googleMap, currentRect))) {
								try {
									if (googleOverlay != null) {
										googleOverlay.recycle();
										googleOverlay = null;
									}

									// The old overlay is recycled first, and the capture runs
									// later on the view's thread through post.
									post(new DrawPanelCaptureTask(this));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				} else {
					// Zoomed out enough for the live map: any captured overlay is discarded and
					// the background made transparent, so the map view behind shows through.
					if (googleOverlay != null) {
						googleOverlay.recycle();
						googleOverlay = null;
						invalidate();
					}

					setBackgroundColor(Color.TRANSPARENT);

					if (googleOverlay == null) {
						// derive true lets computeScale snap the scene's inverse scale to the
						// resolution of the chosen zoom level, so the plan and the tiles line up.
						float scale = computeScale(1, googleScale, h, groundResolution, /* derive */ true);

						if (this.googleMap != null) {
							moveGoogleCamera(scene.getCenter(), scale);
						}
					}
				}
			}
		}

		if (bingMap != null) {
			boolean ok = true;
			double h = 0, groundResolution = scene.getInverseScale();

			try {
				scene.begin("AdjustDrawScale_BingMapsNew");
				Point2D center = scene.getCenter();
				PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
				CoordinateSystemManager.getInstance().convertXyhToBlh(center.yCoord, center.xCoord,/* hog= */0, blh, null);
				double distToOrigin = Math.abs(blh.getLatitude()) + Math.abs(blh.getLongitude());

				if (distToOrigin < 1e-8) {
					SystemConfig.getInstance().setMapsProvider(MapProvider.None);
					SystemConfig.getInstance().save(true);
					setBackgroundColor(Color.WHITE);

					bingMap = null;
					ok = false;
				}

				h = blh.getLatitude();
				blh.recycle();
			} catch (Exception exc) {
				ok = false;
				exc.printStackTrace();
			} finally {
				scene.end("AdjustDrawScale_BingMapsNew");
			}

			if (ok) {
				double zoom = TileResolution.groundResolution(getContext(), 2, h, bingScale);
				double t = zoom * 0.9;

				if (groundResolution < t) {
					if (this.bingMap == null || License.isVersionBelow(4)) {
						this.setBackgroundColor(Color.WHITE);
						bingOverlay = null;
					} else {
						float scale = computeScale(2, bingScale, h, groundResolution, /* derive= */ false);
						moveBingCamera(scene.getCenter(), scale);

						if (bingMap != null) {
							Rect currentRect = new Rect();
							getDrawingRect(currentRect);

							if (!currentRect.isEmpty() && (bingOverlay == null || !bingOverlay.isVisible(bingMap, currentRect))) {
								// Checking bingLoading under the lock keeps a second
								// MapCaptureTask from being posted while one is pending.
								synchronized (this) {
									if (!bingLoading) {
										bingLoading = true;

										try {
											post(new MapCaptureTask(this));
										} catch (Exception e2) {
											bingLoading = false;
											e2.printStackTrace();
										}
									}
								}
							}
						}
					}
				} else {
					if (bingOverlay != null) {
						bingOverlay.recycle();
						bingOverlay = null;
						invalidate();
					}

					setBackgroundColor(Color.TRANSPARENT);

					if (bingOverlay == null) {
						float scale = computeScale(2, bingScale, h, groundResolution, /* derive= */true);

						if (bingMap != null) {
							moveBingCamera(scene.getCenter(), scale);
						}
					}
				}
			}
		}

		if (osmMap != null) {
			boolean ok = true;
			double h = 0, groundResolution = scene.getInverseScale();

			try {
				scene.begin("AdjustDrawScale_OpenStreetMap");

				Point2D center = scene.getCenter();
				PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
				CoordinateSystemManager.getInstance().convertXyhToBlh(center.yCoord, center.xCoord,/* hog= */0, blh, null);
				double distToOrigin = Math.abs(blh.getLatitude()) + Math.abs(blh.getLongitude());

				if (distToOrigin < 1e-8) {
					SystemConfig.getInstance().setMapsProvider(MapProvider.None);
					SystemConfig.getInstance().save(true);
					setBackgroundColor(Color.WHITE);

					osmMap = null;
					ok = false;
				}

				h = blh.getLatitude();
				blh.recycle();

			} catch (Exception exc) {
				ok = false;
				exc.printStackTrace();
			} finally {
				scene.end("AdjustDrawScale_OpenStreetMap");
			}

			// osmMap is checked again because the zero-position branch above may have just cleared
			// it.
			if (ok && osmMap != null) {
				double zoom = TileResolution.groundResolution(getContext(), 3, h, osmScale);
				double t = zoom * 0.9;

				if (groundResolution < t) {
					// The same license version 4 gate as Google and Bing, written as a flag.
					boolean compositeEnabled = !License.isVersionBelow(4);

					if (!compositeEnabled) {
						osmOverlay = null;
						this.setBackgroundColor(Color.WHITE);
					} else {
						float scale = computeScale(3, osmScale, h, groundResolution, /* derive*/ false);
						moveOsmCamera(scene.getCenter(), scale);
						Rect currentRect = new Rect();
						getDrawingRect(currentRect);

						if (!currentRect.isEmpty() && (osmOverlay == null || !osmOverlay.coversRect(osmMap, currentRect))) {
							try {
								post(new DrawingCacheTask(this));
							} catch (Exception exc2) {
								exc2.printStackTrace();
							}
						}
					}
				} else {
					if (osmOverlay != null) {
						osmOverlay.recycle();
						osmOverlay = null;
						invalidate();
					}

					setBackgroundColor(Color.TRANSPARENT);

					if (osmOverlay == null) {
						float scale = computeScale(3, osmScale, h, groundResolution, /* derive= */ true);

						if (osmMap != null) {
							moveOsmCamera(scene.getCenter(), scale);
						}
					}
				}
			}
		}

		// For the panorama, the view is aimed from a point near the scene center, and the camera
		// bearing is then aligned as in onStreetLocationChange.
		if (streetView != null) {
			Point2D center = scene.getCenter();

			if (streetView != null) {
				try {
					PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
					CoordinateSystemManager.getInstance().convertXyhToBlh(center.yCoord, center.xCoord,/* hog= */0, blh, null);
					LatLng latLng = new LatLng(blh.getLatitude(), blh.getLongitude());

					StreetViewPanoramaLocation location = streetView.getLocation();

					// With no current panorama location nothing can be aligned; the pooled
					// coordinate is recycled before returning.
					if (location == null) {
						blh.recycle();
						return;
					}

					CoordHolder holder = CoordinateSystemManager.getInstance().blhToXyhResult(location.position.latitude, location.position.longitude,/* hog= */blh.getAltitude(), null);
					double panoX = holder.getY();
					double panoY = holder.getX();

					double dy = panoY - center.yCoord;
					double dx = center.xCoord - panoX;
					double length = MathUtil.length(dx, dx, dy * dy);
					// When the panorama and the center coincide the length is 0, so the division
					// and the offset are skipped and the panorama is requested at the center
					// itself.
					boolean toggle = ((length != 0));

					if (toggle) {
						dx /= length;
						dy /= length;
					}

					// The requested point is shifted 20 units from the center toward the current
					// panorama's position, along the scaled difference computed above.
					float delta = -20;

					// step back from the panorama along the view direction
					if (toggle) {
						holder.setYCoord(center.xCoord + dx * delta);
						holder.setXCoord(center.yCoord - dy * delta);

						CoordinateSystemManager.getInstance().convertXyhToBlh(holder.getX(), holder.getY(), holder.getH(), blh, null);
						latLng = new LatLng(blh.getLatitude(), blh.getLongitude());
					}

					// Asks the panorama for a location within radius 1000 of that point, then
					// reads the location back, since the request may leave it unset.
					streetView.setPositionWithRadius(latLng, 1000);
					location = streetView.getLocation();

					if (location == null) {
						blh.recycle();
						return;
					}

					CoordinateSystemManager.getInstance().blhToXyhResult(location.position.latitude, location.position.longitude,/* hog= */blh.getAltitude(), null);

					float zoom = streetView.getPanoramaCamera().zoom;
					float tilt = streetView.getPanoramaCamera().tilt;

					float originalBearing = streetView.getPanoramaCamera().bearing;

					double bearing = Math.toDegrees(getOrientationRadians(true));

					// Same conversion as in onStreetLocationChange: orientation 30° becomes
					// bearing 330°, and the camera is reset only when it differs by more than 1°.
					bearing = (360 - bearing) % 360;
					double bearingDelta = (bearing - originalBearing) % 360;

					if (Math.abs(bearingDelta) > 1) {
						StreetViewPanoramaCamera svp = new StreetViewPanoramaCamera(zoom, tilt, (float) bearing);
						streetView.animateTo(svp, /* duration= */ 0);
					}

					blh.recycle();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
	}

	/**
	 * ZoomLevels.findZoomLevel returns the zoom for the given provider, latitude and base scale
	 * and writes a resolution into gsa[0]; when recalc is set and that value is non-zero, it
	 * becomes the scene's inverse scale.
	 */
	protected float computeScale(int provider, float baseScale, double lat, double gsd, boolean recalc) {
		double[] gsa = new double[] { 0 };
		float result = ZoomLevels.findZoomLevel(getContext(), provider, lat, baseScale, 3, gsd, gsa);

		if (recalc && gsa[0] != 0) {
			scene.setInverseScale(gsa[0]);
		}

		return result;
	}

	protected void moveGoogleCamera(Point2D pt, float zoom) {
		if (googleMap != null) {
			final double y = pt.yCoord, x = pt.xCoord;

			PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
			CoordinateSystemManager.getInstance().convertXyhToBlh(y, x,/* hog= */0, blh, null);

			LatLng ll = new LatLng(blh.getLatitude(), blh.getLongitude());
			double degrees = 0;

			// updateOrientation is called for its out value, but it also updates the scene
			// rotation as a side effect.
			if (isNorthUp()) {
				degrees = Math.toDegrees(getOrientationRadians(true));
			}

			double[] bearing = new double[1];
			updateOrientation(degrees, bearing);

			// A bearing below 0.05° in magnitude is raised to 0.05, so a heading of 0 becomes 0.05
			// and then a camera bearing of 359.95.
			if (Math.abs(bearing[0]) < 0.05) {
				bearing[0] = 0.05;
			}

			// The heading is negated and normalised into [0, 360): a heading of 30 gives a camera
			// bearing of 330.
			float correctedBearing = (float) -bearing[0];

			if (correctedBearing < 0) {
				correctedBearing += 360;
			}

			boolean toggle = true;
			// The empty branches only leave toggle true; the camera is left alone only when
			// bearing (within 0.02), target (within 1e-6 degrees) and zoom all match the current
			// position.
			CameraPosition prev = googleMap.getCameraPosition();

			if (prev != null) {
				if (Math.abs(prev.bearing - correctedBearing) > 0.02) {
				} else if (Math.abs(prev.target.latitude - ll.latitude) > 1e-6) {
				} else if (Math.abs(prev.target.longitude - ll.longitude) > 1e-6) {
				} else {
					if (prev.zoom == zoom) {
						toggle = false;
					}
				}
			}

			if (toggle) {
				CameraPosition.Builder builder = new CameraPosition.Builder();
				builder.bearing(correctedBearing);
				builder.target(ll);
				builder.zoom(zoom);
				CameraPosition pos0 = builder.build();
				CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos0);
				googleMap.moveCamera(update);
			}

			blh.recycle();
		}
	}

	/**
	 * Moves the osmdroid camera to the scene center at the given zoom, with no redundancy check.
	 */
	protected void moveOsmCamera(Point2D pt, float zoom) {
		if (osmMap != null) {
			final double y = pt.yCoord, x = pt.xCoord;
			PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
			CoordinateSystemManager.getInstance().convertXyhToBlh(y, x,/* hog= */0, blh, null);
			IMapController controller = osmMap.getController();
			GeoPoint point = new GeoPoint(blh.getLatitude(), blh.getLongitude());
			double degrees = 0;

			if (isNorthUp()) {
				degrees = Math.toDegrees(getOrientationRadians(true));
			}

			double[] orientation = new double[1];
			updateOrientation(degrees, orientation);
			// osmdroid receives the heading as it is, whereas the Google and Bing paths negate it.
			osmMap.setMapOrientation((float) orientation[0]);
			controller.setCenter(point);
			controller.setZoom(zoom);
			blh.recycle();
		}
	}

	/**
	 * Skipped entirely while a previous call is running or a previous Bing scene has not
	 * completed.
	 */
	protected void moveBingCamera(Point2D pt, float zoom) {
		if (!bingMoving && !bingSceneBusy && bingMap != null) {
			bingMoving = true;

			try {
				final double y = pt.yCoord, x = pt.xCoord;
				PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
				CoordinateSystemManager.getInstance().convertXyhToBlh(y, x,/* hog= */0, blh, null);
				Geopoint geopoint = new Geopoint(blh.getLatitude(), blh.getLongitude());
				double degrees = 0;

				if (isNorthUp()) {
					degrees = Math.toDegrees(getOrientationRadians(true));
				}

				double[] orientation = new double[1];
				updateOrientation(degrees, orientation);
				MapScene mapScene = MapScene.createFromLocationAndZoomLevel(geopoint, zoom, Double.valueOf(-orientation[0]),
						Double.valueOf(0.0));
				bingSceneBusy = true;
				// The completion listener clears bingSceneBusy, so the next move request can
				// proceed once Bing has applied this scene.
				bingMap.beginSetScene(mapScene, MapAnimationKind.NONE, new OnMapSceneCompletedListener() {
					@Override
					public void onMapSceneCompleted(boolean completed) {
						DrawPanelViewBase.this.bingSceneBusy = false;
					}
				});
				blh.recycle();
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				bingMoving = false;
			}
		}
	}

	/**
	 * Without a valid GNSS solution the method returns at once; the finally block still closes the
	 * profiler entry.
	 */
	public void moveToGps() {
		Point2D enu = null;
		SessionHandle session = SolutionManager.getSharedInstance();

		try {
			SolutionManager sol = ((SolutionManager) session).lockWithTrace("MovetoCenterGPS()");

			if (sol.isSolutionValid()) {
				enu = sol.getEnuCoordinate();
			} else {
				return;
			}
		} finally {
			((SolutionManager) session).profiler.end("MovetoCenterGPS()");
		}

		try {
			scene.begin("MovetoCenterGPS");
			scene.moveTo(enu,/* animate= */true);
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			scene.end("MovetoCenterGPS");
		}
	}

	/**
	 * Returns without moving when the station target has non-finite coordinates.
	 */
	public void moveToTps() {
		StationSettings ps = StationSettings.getInstance();
		Point2D pt = ps.getTarget(null);

		if (!pt.isFiniteCoords()) {
			return;
		}

		try {
			scene.begin("MovetoCenterTPS");
			scene.moveTo(pt,/* animate= */true);
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			scene.end("MovetoCenterTPS");
		}
	}

	/**
	 * Reused by onDraw to receive the canvas clip bounds.
	 */
	protected Rect drawingRect = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode() || canvas == null) {
			return;
		}

		try {
			scene.begin("onDraw");
			// The clip bounds become the scene's view size before drawContent, so the projection
			// always matches the canvas being drawn; drawing exceptions are printed rather than
			// propagated.
			canvas.getClipBounds(drawingRect);
			scene.setViewSize(drawingRect);
			drawContent(canvas);
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			scene.end("onDraw");
		}
	}

	/**
	 * Called only from onDraw, inside the scene.begin/end pair tagged "onDraw".
	 */
	protected abstract void drawContent(Canvas canvas);

	/**
	 * Runs only when the auto-zoom setting is not -1 and the active work mode isTeltanex. An
	 * expired license routes to StakeCalculator2; otherwise version 5 or later dispatches on the
	 * listed ordinals, and any other ordinal does nothing.
	 */
	public void showTeltanexPanel() {
		if (DisplayConfig.getInstance().getAutoZoomInTeltanex() != -1) {
			WorkMode activeMode = WorkModeManager.getInstance().getActiveMode();

			if (activeMode.isTeltanex()) {
				if (License.isExpired()) {
					StakeCalculator2.getInstance().drawTeltanex(activeMode, this);
				} else if (License.isVersionAtLeast(5)) {
					// teltanex work modes by ordinal
					switch (activeMode.ordinal()) {
					case 3:
						TeltanexManager.getInstance().autoZoom(activeMode, this);
						break;
					case 4:
						LineTeltanexMaker.getInstance().autoZoom(activeMode, this);
						break;
					case 10:
						LineTeltanex.getInstance().applyZoom(activeMode, this);
						break;
					case 11:
						TeltanexSession stk = TeltanexSession.getInstance3();
						stk.autoZoom(activeMode, this);
						break;
					}
				}
			}
		}
	}

	/**
	 * Clears ResultCache and the pending callback on every call, then returns the action actually
	 * stored: setAction(NewPointAtPos, null) stores and returns NoAction.
	 */
	public TouchAction setAction(TouchAction action, PanelStatusCallback callback2) {
		TouchAction result = TouchAction.NoAction;
		ResultCache.getInstance().clear();
		pendingCallbackTarget = null;

		switch (action) {
		case NoAction:
			clearHighlight();
			break;

		case NewPointAtPos:
			if (callback2 != null) {
				pendingCallbackTarget = callback2;
			} else {
				// NewPointAtPos and SelectDrawingEntity need a callback and fall back to NoAction
				// without one; this fallback does not clear the highlight, which only an explicit
				// NoAction does.
				action = result;
			}
			break;

		// SelectPoint is kept even without a callback, and SetFakePosPoint is stored with no
		// callback at all.
		case SelectPoint:
			if (callback2 != null) {
				pendingCallbackTarget = callback2;
			}
			break;

		case SelectDrawingEntity:
			if (callback2 != null) {
				pendingCallbackTarget = callback2;
			} else {
				action = result;
			}
			break;
		}

		touchAction = action;
		// The host is notified only while it is still reachable through the weak reference.
		if (callback != null) {
			ViewCallback listener = callback.get();

			if (listener != null) {
				listener.onTouchActionChanged(touchAction);
			}
		}

		invalidate();
		return touchAction;
	}

	public void zoomAll() {
		// zoom to the site
		geometry.BoundingBox rc = new geometry.BoundingBox();
		SurveyDeviceType devType = SystemConfig.getInstance().getActiveSurveyDevType();
		boolean success = false;
		WorkMode mode = WorkModeManager.getInstance().getActiveMode();
		// In peg-point mode the extent follows the teltanex session's own work mode instead of the
		// active one.
		WorkMode effectiveMode = WorkMode.WORK_MODE_TELTANEX_PEG_POINT == mode ? TeltanexSession.getInstance3().getWorkMode() : mode;

		PointLayer data = project.getProjectData();

		// teltanex work modes with their own extent, by ordinal
		switch (effectiveMode.ordinal()) {
		case 4:
			if (LineTeltanexMaker.getInstance().getSelectedLine() != null) {
				LineTeltanexMaker.getInstance().getSelectedLine().drawTo(rc);
				success = !rc.isEmpty();
			} else {
				success = false;
			}
			break;

		case 10:
			if (LineTeltanex.getInstance().getCurrentElement() != null) {
				LineTeltanex.getInstance().getCurrentElement().drawTo(rc);
				success = !rc.isEmpty();
			} else {
				success = false;
			}
			break;

		case 13:
			success = StakeSlopeStaker.getInstance().fillBounds(rc);
			break;

		default:
			success = data.fillPointRange(rc, false);
			break;
		}

		// Any mode-specific extent that came back empty or missing falls back to the project's
		// point range.
		if (!success) {
			success = data.fillPointRange(rc, false);
		}

		// toggleFlag alternates the result: with points and layers present, the first call fits
		// points only and the next fits points joined with the layer extents; layers are used on a
		// false flag only when nothing else was found.
		if (!toggleFlag) {
			if (!success) {
				LayerConfigManager layers = project.getConfig();

				if (layers != null) {
					success = layers.queryLayers(rc);
				}
			}
		} else {
			LayerConfigManager layers = project.getConfig();

			if (layers != null) {
				geometry.BoundingBox r2 = new geometry.BoundingBox();
				boolean success2 = layers.queryLayers(r2);

				if (success2) {
					rc.union(r2);
				}
			}
		}

		// Flipped on every call whatever was found, and shared by all panels because it is static.
		toggleFlag = !toggleFlag;

		// From license version 4 the CAD document bounds are added when enabled and non-empty, or
		// used alone when nothing else was found.
		if (License.isVersionAtLeast(4)) {
			CadDocument doc = project.getCoordSystem();

			if (doc != null) {
				geometry.BoundingBox rect = doc.getBounds();

				if (rect.isEnabled() && !rect.isEmpty()) {
					if (success) {
						rc.union(rect);
					} else {
						rc.reset();
						rc.union(rect);
						success = true;
					}
				}
			}
		}

		// With no extent at all, the live device position is used: total station targets for
		// device type ordinal 3, GNSS for any other.
		if (!success) {
			// device type ordinal 3 is the total station
			if (devType.ordinal() != 3) {
				success = this.zoomToGnss(rc);
			} else {
				success = this.zoomToDistobleAndStation(rc);
			}
		}

		// When success is still false the view is left unchanged.
		if (success) {
			try {
				scene.begin("ZoomAll");
				scene.fitToRect(rc);
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				scene.end("ZoomAll");
			}
		}
	}

	/**
	 * Static, so the alternation in zoomAll is shared by every panel instance.
	 */
	static boolean toggleFlag = false;

	/**
	 * Needs a connected Bluetooth controller; the target is preferred over the station, and a 200
	 * × 200 box is built around the chosen point, so a target at (500, 800) gives x 400–600 and y
	 * 700–900.
	 */
	private boolean zoomToDistobleAndStation(geometry.BoundingBox rc) {
		BluetoothController controller = BluetoothController.getInstance();

		if (controller.isConnected()) {
			StationSettings ps = StationSettings.getInstance();
			DataStore data = ps.copy();
			Point2D targetPt = data.getTarget(/* source= */null);
			Point2D stationPt = data.getStation(/* source= */null);

			if (targetPt.isFiniteCoords()) {
				final double x = targetPt.xCoord, y = targetPt.yCoord;
				rc.extend(x - 100, y - 100);
				rc.extend(x + 100, y + 100);
				return true;
			} else if (stationPt.isFiniteCoords()) {
				final double x = stationPt.xCoord, y = stationPt.yCoord;
				rc.extend(x - 100, y - 100);
				rc.extend(x + 100, y + 100);
				return true;
			}
		}

		return false;
	}

	private boolean zoomToGnss(geometry.BoundingBox rc) {
		DeviceManager receiver = DeviceManager.getInstance();

		if (receiver.isConnected()) {
			SessionHandle session = SolutionManager.getSharedInstance();
			try {
				SolutionManager sol = ((SolutionManager) session).lockWithTrace("ZoomAll()");

				if (sol.isSolutionValid()) {
					// Same Y-as-easting swap as elsewhere; a valid solution yields a 200 × 200 box
					// centered on the receiver.
					CoordHolder holder = sol.getXyzCoordinate();
					double easting = holder.getY();
					double northing = holder.getX();
					rc.extend(easting - 100, northing - 100);
					rc.extend(easting + 100, northing + 100);
					return true;
				}
			} finally {
				((SolutionManager) session).profiler.end("ZoomAll()");
			}
		}

		return false;
	}

	/**
	 * Does nothing when the host is gone or reports only a point-sized box.
	 */
	public void zoomAuto() {
		if (callback != null) {
			if (callback.get() != null) {
				BoundingBox rc = new BoundingBox(1);

				int layerState = callback.get().updateViewBounds(rc);

				if (!rc.isPoint()) {
					// Any state other than 1 means the corners are geographic, so each is
					// projected to plane coordinates and the box is rebuilt from them.
					if (layerState != 1) {
						double minX = rc.minX, maxX = rc.maxX, minY = rc.minY, maxY = rc.maxY;
						CoordinateSystemManager prj = CoordinateSystemManager.getInstance();
						Point2D first = prj.blhToXy(minX, minY, null);
						Point2D second = prj.blhToXy(maxX, maxY, /* prj= */null);
						rc.reset();
						rc.includePoint(first);
						rc.includePoint(second);
						rc.clearIfNotEmpty(true);
					}

					if (!rc.isPoint()) {
						// t = 2 makes each half-extent equal to the full width or height, so the
						// fitted region is twice the reported box: 100 × 40 becomes 200 × 80
						// around the same centre.
						final double t = 2;
						double width = rc.getWidth() * 0.5 * t, height = rc.getHeight() * 0.5 * t;
						double centerX = Interpolator2.interpolate(rc.maxX, rc.minX, 0.5, rc.minX), centerY = Interpolator2.interpolate(rc.maxY, rc.minY, 0.5, rc.minY);

						try {
							scene.begin("ZoomAuto");
							scene.fitBounds(centerY - height, centerY + height, centerX - width, centerX + width);
						} catch (Exception exc) {
							exc.printStackTrace();
						} finally {
							scene.end("ZoomAuto");
						}
					}
				}
			}
		}
	}

	/**
	 * Fits a square of half-size scaleK around the receiver's local position; it runs only when
	 * the host enables the feature and the solution is valid, and any exception is printed.
	 */
	public void zoomAutoByDistance(double value) {
		try {
			if (callback != null) {
				if (callback.get() != null) {
					if (callback.get().isFeatureEnabled()) {
						final double stepValue = 0.5 * 0.01;
						// value is floored to a multiple of 0.005 with a minimum of 0.05: 0.1234
						// gives 0.12, and 0.03 gives 0.05.
						final double scaleK = Math.max(Math.floor(value / stepValue) * stepValue, 0.05);
						SessionHandle session = SolutionManager.getSharedInstance();

						try {
							SolutionManager sol = ((SolutionManager) session).lockWithTrace("ZoomAutoByDetailDistance()");

							if (sol.isSolutionValid()) {
								Point2D local = sol.getLocalPosition();

								if (local.isFiniteCoords()) {
									final double x = local.xCoord, y = local.yCoord;
									scene.fitBounds(y - scaleK, y + scaleK, x - scaleK, x + scaleK);
									scene.moveTo(local, /* animate= */false);
								}
							}
						} finally {
							((SolutionManager) session).profiler.end("ZoomAutoByDetailDistance()");
						}
					}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Unlike the other zoom helpers, zoomIn and zoomOut do not catch exceptions, so they reach the
	 * caller after the finally closes the scene block.
	 */
	public void zoomIn() {
		try {
			scene.begin("ZoomIn");
			scene.zoomBy(2.0);
		} finally {
			scene.end("ZoomIn");
		}
	}

	/**
	 * Zooms in by 2 around a screen point by fitting the area within 25% of the view size on each
	 * side of it.
	 */
	public void zoomInCentered(int x, int y) {
		try {
			scene.begin("ZoomInCenteredAtEx");
			// With a 1000 × 600 view, the fitted area is ±250 by ±150 pixels around (x, y), that
			// is 500 × 300, half the view in each direction.
			final float zoomStep = 25;
			Rect r = scene.getViewRect();
			final float zoomWidth = r.width() * zoomStep / 100.0f;
			final float zoomHeight = r.height() * zoomStep / 100.0f;
			xyhCoord topLeft = scene.screenToCoord(x - zoomWidth, y - zoomHeight), bottomRight = scene.screenToCoord(x + zoomWidth, y + zoomHeight);
			// The screen point's getDy becomes the X bound and getDx the Y bound, following the
			// coordinate swap used throughout.
			cameraRect.minX = topLeft.getDy();
			cameraRect.minY = topLeft.getDx();
			cameraRect.maxX = bottomRight.getDy();
			cameraRect.maxY = bottomRight.getDx();
			// normalize puts min and max back in order, since screen y grows downward and the
			// scene may be rotated.
			cameraRect.normalize();
			scene.fitBounds(cameraRect.minY, cameraRect.maxY, cameraRect.minX, cameraRect.maxX);
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			scene.end("ZoomInCenteredAtEx");
		}
	}

	public void zoomOut() {
		try {
			scene.begin("ZoomOut");
			scene.zoomBy(0.5);
		} finally {
			scene.end("ZoomOut");
		}
	}

	public TouchAction getMode() {
		return touchAction;
	}

	/**
	 * Returns radians. With a receiver connected, an invalid solution gives 0 and a missing
	 * primary heading gives 0 or NaN depending on derive. Without a receiver, the smoothed
	 * headingRadians is returned, replaced by 0 when derive is set and it is NaN.
	 */
	public double getOrientationRadians(boolean derive) {
		double degrees = 0;
		boolean connected = DeviceManager.getInstance().isConnected();

		if (connected) {
			SessionHandle session = SolutionManager.getSharedInstance();
			try {
				SolutionManager sol = ((SolutionManager) session).lockWithTrace("GetOrientationAzimuthRadians");

				if (!sol.isSolutionValid()) {
					return 0.0;
				}

				degrees = sol.applyPrimaryOffset(Double.NaN);

				if (Double.isNaN(degrees)) {
					if (derive) {
						degrees = 0;
					} else {
						return Double.NaN;
					}
				}

				// With an expired license the RalveLix side rotation is applied: a heading of 100
				// with rotationDeg 10 becomes -(110), wrapped into the signed range.
				boolean applyCustomOffset = License.isExpired();

				if (applyCustomOffset) {
					ServiceSettings settings = ServiceSettings.getInstance();
					RalveLixConfig.MachineSide side = settings.resolveRalveLixSetup(true);
					RalveLixConfig setup = settings.getRalveLixSetup();
					RalveLixConfig.SideSetup s = setup.getSetup(side, false);

					if (s != null) {
						double offset = s.rotationDeg;
						degrees = -(degrees + offset);
						degrees = GeoMath.wrapDegreesSigned(degrees);
					}
				}

				return Math.toRadians(degrees);
			} finally {
				((SolutionManager) session).profiler.end("GetOrientationAzimuthRadians");
			}
		}

		if (derive) {
			return Double.isNaN(headingRadians) ? degrees : headingRadians;
		} else {
			return headingRadians;
		}
	}

	/**
	 * heading is in degrees. The method sets the scene rotation to -heading plus the grid
	 * rotation, wrapped into the signed range, and returns true only when that rotation moved by
	 * more than 0.005. out, when given, receives the heading before the grid rotation is added.
	 */
	protected boolean updateOrientation(double heading, double[] out) {
		int ptSetTotal = 2;
		CoordinateSystemManager prj = CoordinateSystemManager.getInstance();
		WorkMode mode = WorkModeManager.getInstance().getActiveMode();

		final boolean expired = License.isExpired();

		// For the STD-ROOFTROLLEY customization, when the "alwaysusetbtcmps" setting is "no", the
		// course of track filter 2 replaces the passed heading.
		if (expired && mode == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
			CustomizationManager mgr = CustomizationManager.getInstance();

			if (mgr.matchesCode("STD-ROOFTROLLEY")) {
				ServiceSettings s = ServiceSettings.getInstance();
				String p = s.getString("alwaysusetbtcmps", "");

				if (p.equals("no")) {
					TrackFilterManager mg = TrackFilterManager.getInstance();
					TrackFilter tf = mg.getFilter(2);

					if (tf != null) {
						heading = tf.getCourseDegrees();
					}
				}
			}
		}

		synchronized (this) {
			// Without north-up the heading is forced to 0; with north-up and an expired license in
			// a teltanex GPS mode, the customization code may replace it.
			if (isNorthUp()) {
				if (License.isExpired() && WorkModeManager.getInstance().getGpsMode().isTeltanex()) {
					ProjectManager pm = ProjectManager.getInstance();
					CustomizationManager cu = CustomizationManager.getInstance();
					SurveySettings dd = pm.getTeltanexConfig(false);
					ServiceSettings settings = ServiceSettings.getInstance();
					String code = cu.getCode();

					switch (code) {
					case "STD-BYPTS":
					case "STD-BYROWS":
					case "STD-POSINCAZMCHK":
						ObservationStyle task = (ObservationStyle) ProjectManager.getInstance().getSurveyConfig(false);
						int stakeDirection = dd.getStakeDir();

						// The stake direction is forced to 2 when the direction button is hidden,
						// or when automatic direction is not allowed and the stored direction is
						// 1.
						if (settings.getString("hidedirchangebtn", "").equals("yes")
								|| !settings.getString("allowautodir", "").equals("yes") && stakeDirection == 1) {
							stakeDirection = 2;
						}

						LatLon start = task.startPoint;
						LatLon end = task.endPoint;
						// The line's azimuth from start point to end point, computed in plane
						// coordinates and wrapped signed.
						double azimuth = GeoMath.wrapDegreesSigned(Math.toDegrees(GeoMath.bearing(CoordinateSystemManager.getInstance().blhPointToXy(start, null), CoordinateSystemManager.getInstance().blhPointToXy(end, null))));

						int stakeAxis = AntennaCodes.mapDirection(stakeDirection);

						// Axes 1 and 2 take -azimuth as the heading, turned 180° when the
						// direction is 3, with the point-set total becoming 3.
						switch (stakeAxis) {
						case 1:
						case 2:
							heading = -azimuth;

							if (stakeDirection == 3) {
								heading += 180;
								heading %= 360;
								ptSetTotal = 3;
							}
							break;

						case 0:
						case 3:
							double a2 = -azimuth;
							double ds = a2 - heading;
							ds = GeoMath.wrapDegreesSigned(ds);

							// Axes 0 and 3 flip -azimuth by 180° when it is more than 90° off the
							// current heading: azimuth 30 against heading 100 gives a difference
							// of -130, so the heading becomes 150.
							if (ds < -90 || ds > 90) {
								a2 += 180;
								a2 %= 360;
								ptSetTotal = 3;
							}

							// Direction 4 keeps the incoming heading while still recording any
							// flip in ptSetTotal.
							if (stakeDirection != 4) {
								heading = a2;
							}
							break;
						}
						break;

					case "STD-DREDGE":
					case "STD-BYPTS-NOAB":
						// no rotation for dredge mode and simple point by point mode
						heading = 0;
						break;

					// STD-ROOFTROLLEY keeps its heading but records 4, which later makes the
					// rotation code skip the grid rotation.
					case "STD-ROOFTROLLEY":
						ptSetTotal = 4;
						break;
					}

					// The total is written for every code in this branch; unlisted codes keep the
					// heading and record 2.
					dd.setPtSetTotal(ptSetTotal);
				}
			} else {
				heading = 0;
			}
		}

		if (out != null) {
			out[0] = heading;
		}

		// A heading of 30 with a grid rotation of 2 gives a scene rotation of -28.
		double degrees = -heading;

		// With an expired license in CubeSP teltanex, the coordinate system rotation is skipped in
		// fix mode or when the point-set total is 4. In every other case it is added.
		if (expired && mode == WorkMode.WORK_MODE_CUBESP_TELTANEX) {
			ProjectManager pm = ProjectManager.getInstance();
			SurveySettings config = pm.getTeltanexConfig(false);
			int total = config.getPtSetTotal();
			boolean alwaysUp = CustomizationManager.getInstance().isFixMode();

			if (!alwaysUp) {
				alwaysUp = total == 4;

				if (!alwaysUp) {
					degrees += prj.getRotation();
				}
			}
		} else {
			degrees += prj.getRotation();
		}

		degrees = GeoMath.wrapDegreesSigned(degrees);

		// The 0.005° tolerance stops repeated identical headings from re-rotating the scene and
		// triggering repaints.
		if (Math.abs(scene.getRotationInverse() - degrees) > 0.005) {
			scene.setRotation(degrees);
			return true;
		}

		return false;
	}

	/**
	 * Draws white bold text on a rounded brand-colored box with a white outline, with the text
	 * baseline shifted down and right by 1.3 × dotSize. It leaves the pen at the new text size,
	 * non-bold and in STROKE style, so callers reset any other pen state they need.
	 */
	public void drawLabel(Canvas canvas, Paint pen, float px, float py, float size, float dotSize, String text) {
		final int c0 = AppHelper.BRAND_COLOR, c = Color.WHITE;
		final float t = 1.3f;
		px += t * dotSize;
		py += t * dotSize;
		float cornerSize = 0.5f * dotSize;
		pen.setTextSize(size);
		pen.setFakeBoldText(true);
		Rect rect = new Rect();
		pen.getTextBounds(text, 0, text.length(), rect);
		// Pads the text bounds by 8 pixels on every side; with dotSize 10, the text moves 13
		// pixels and the corner radius is 5.
		rect.inset(-8, -8);
		RectF box = new RectF(rect);
		box.offset(px, py);
		pen.setStyle(Paint.Style.FILL);
		pen.setColor(c0);
		canvas.drawRoundRect(box, cornerSize, cornerSize, pen);
		pen.setStrokeWidth(1);
		pen.setStyle(Paint.Style.STROKE);
		pen.setColor(Color.WHITE);
		canvas.drawRoundRect(box, cornerSize, cornerSize, pen);
		pen.setColor(c);
		pen.setStyle(Paint.Style.FILL);
		canvas.drawText(text, px, py, pen);
		pen.setFakeBoldText(false);
		pen.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Places the label beyond the arrow tip along the direction from point 1 to point 2. For an
	 * arrow from (0, 0) to (100, 0) with size 20 and dotSize 5, the label centre lands at x 130. A
	 * zero-length arrow keeps a divisor of 1, so the label centre falls on the tip.
	 */
	public void drawArrowLabel(Canvas canvas, Paint pen, float arrowX2, float arrowY2, float arrowX1, float arrowY1, float size, float dotSize, String text) {
		final int c0 = AppHelper.BRAND_COLOR, c = Color.WHITE;
		float dx = arrowX2 - arrowX1, dy = arrowY2 - arrowY1;
		float dd = (float) Math.sqrt(dy * dy + dx * dx);
		dd = dd == 0 ? 1 : dd;
		dx /= dd;
		dy /= dd;
		float px = arrowX2 + dx * size + dx * dotSize * 2;
		float py = arrowY2 + dy * size + dy * dotSize * 2;
		float cornerSize = 0.5f * dotSize;
		pen.setTextSize(size);
		pen.setFakeBoldText(true);
		Rect rect = new Rect();
		pen.getTextBounds(text, 0, text.length(), rect);
		rect.inset(-8, -8);
		float cx = rect.centerX(), cy = rect.centerY();
		RectF box = new RectF(rect);
		// Subtracting the padded bounds' centre centres the box, and the text drawn at the same
		// offset, on (px, py).
		box.offset(px - cx, py - cy);
		pen.setStyle(Paint.Style.FILL);
		pen.setColor(c0);
		canvas.drawRoundRect(box, cornerSize, cornerSize, pen);
		pen.setStrokeWidth(1);
		pen.setStyle(Paint.Style.STROKE);
		pen.setColor(Color.WHITE);
		canvas.drawRoundRect(box, cornerSize, cornerSize, pen);
		pen.setColor(c);
		pen.setStyle(Paint.Style.FILL);
		canvas.drawText(text, px - cx, py - cy, pen);
		pen.setFakeBoldText(false);
		pen.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Returns the latitude and longitude difference between the scene center and the center
	 * shifted by the point's world offset, both converted at height 0; on any exception the result
	 * is set to NaN.
	 */
	public <T extends LatLon> T computeOffset(Point2D point, T result) {
		try {
			final Point2D diff = scene.getWorldOffset(point);
			final Point2D center = scene.getCenter();

			PooledBlhCoord start = new PooledBlhCoord(), end = new PooledBlhCoord();
			double x = center.xCoord, y = center.yCoord, h = 0;
			CoordinateSystemManager.getInstance().convertXyhToBlh(y, x, h, start, null);
			CoordinateSystemManager.getInstance().convertXyhToBlh(y + diff.yCoord, x + diff.xCoord, h, end, null);

			final double dLatitude = end.getLatitude() - start.getLatitude();
			final double dLongtitude = end.getLongitude() - start.getLongitude();
			result.latitude = dLatitude;
			result.longitude = dLongtitude;
		} catch (Exception exc) {
			exc.printStackTrace();
			result.setNaN();
		}

		return result;
	}

	/**
	 * Invalidates only when a highlight existed, so repeated clears cause no redraws.
	 */
	public void clearHighlight() {
		if (highlight != null) {
			highlight = null;
			invalidate();
		}
	}

	/**
	 * Replaces any previous highlight with a point-type slot holding pt.copy() and redraws; pt
	 * must not be null.
	 */
	public void setHighlight(Point3D pt) {
		DualSlot slot = new DualSlot(1);
		highlight = slot;
		slot.first = SelectionType.Point;
		slot.second = pt.copy();
		invalidate();
	}

	/**
	 * Marks the project's layer configuration dirty before realigning the map cameras through
	 * adjustDrawScale and scheduling a redraw; the map setters call it with MapChangeType.None.
	 */
	@Override
	public void onMapChanged(MapChangeType changeType) {
		LayerConfigManager config = project.getConfig();

		if (config != null) {
			config.markDirty();
		}

		adjustDrawScale(changeType);
		invalidate();
	}

}
