/*
 * Draws a CAD overlay over the map scene and turns touches on it into drawing and selection
 * commands. The overlay holds a movable cursor with a fingerprint drag handle, snap markers,
 * selection highlights and a context action button. Snap results arrive through applySnapQuery,
 * which fills snapQuery and currentSnap. refreshState then compares currentSnap with previousSnap,
 * refreshes the visual feedback and recomputes the button action in updateAction; updateSnapHint
 * sends a new query built by buildSnapQuery to the search worker. handleCogoRequest switches
 * cogoMode or opens keypads and messages, and the EditorHost getters hand the cursor, paint, snap
 * and live selection lists to a CadTool. cogoMode, cogoState, currentAction and pendingAction are
 * shared by touch handling, drawing and the message bar, so each change to them is followed by
 * updateAction and updateMessage.
 */
package com.bratania.CAD;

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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratania.base.ProjectReferences;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.BoundingBox;
import com.bratania.cube.config.RecordConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.data.SyncPointList;
import com.bratania.survey.DrawPanelView;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.RecordPointSharedData;

import cad.model.ArcShape;
import cad.model.CadDataExchange;
import cad.model.CadDocument;
import cad.model.CadEntitiesTable;
import cad.model.Entity;
import cad.model.CadVertex;
import cad.model.DrawState;
import cad.model.EntityCursor;
import cad.model.Layer;
import cad.model.PointList;
import cad.model.PointSource;
import cad.model.PointItem;
import cad.model.SnapType;
import cad.model.OpenEntityStore;
import cogo.CadTool;
import cogo.EditorHost;
import cogo.MovePointsTool;
import cogo.RotatePointsTool;
import cogo.ShapeRenderer;
import app.project.BaseSurveyController;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.Interval;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import miveno.FloatConfirm;
import miveno.FloatMessage;
import geodesy2.SettingsStore;
import app.graphics.ArcTracker;
import app.survey.db.PointImport;
import survey.keypad.CoordinateKeypad;
import survey.keypad.MultiFieldKeypad;
import survey.keypad.ValueCallback;
import app.map.overlay.MapChangeType;
import naming.NameGenerator;
import util.CoordOriginWriter;
import androidx.core.content.res.ResourcesCompat;
import app.activity.AppHelper;
import unnamed.AntennaCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * CAD drawing panel with cursor, snapping and cogo selection support.
 */
public class DrawPanelViewCAD extends DrawPanelView implements GeoRefMarker, PointList.DrawTarget, EditorHost {
    public static final int NO_FLAGS = 0;

    // visual parameters
    protected final float density = getActivity().getDensity();
    /**
     * These pixel sizes are fixed once, from the activity density, when the view is built. For
     * example, at density 2 snapRadius is 24, snapIconHalf is (int)(24 * 0.9) = 21 and strokeWidth
     * is 6.
     */
    protected final int snapRadius = (int)(12f * density);
    protected final int snapIconHalf = (int)(snapRadius * 0.9f);
    protected final int strokeWidth = (int)(3f * density);
    /**
     * Each of these derives from the same 50-unit base scaled by density, with integer division.
     * At density 2 the base is 100, so arrowLength = 33, arrowHalf = 50, arrowInner = 16,
     * tickLength = 25, tickGap = 25 / 2 - 1 = 11 and edgeMargin = 50.
     */
    protected final int arrowLength = (int)(50f * density) / 3;
    protected final int arrowHalf = (int)(50f * density) / 2;
    protected final int arrowInner = arrowLength / 2;
    protected final int tickLength = (int)(50f * density) / 4;
    protected final int tickGap = tickLength / 2 - 1;
    protected final int edgeMargin = (int)(50f * density) / 2;
    protected final float lineWidth = 2.0f * density;
    /**
     * layoutIcons recomputes these hit-zone sizes from iconScale, so they are zero until the
     * constructor calls it. Touch hit tests, drawing and the bubble rectangles all read them.
     */
    protected int hitRadius;
    protected int buttonSize;
    protected int buttonOffset;
    protected int buttonSpacing;
    protected int buttonStep;

    /**
     * Holds the shared snap search data: buildSnapQuery fills its input fields and returns it to
     * the worker, applySnapQuery copies the worker's results into it, and drawOverlay draws its
     * outputPoints.
     */
    protected final CadDataExchange snapQuery;
    /**
     * Holds the corners of the selection rectangle in map units. The first tap in area mode clears
     * it and stores one corner, and the second tap requires exactly one stored corner and adds the
     * second; resetCogo empties it.
     */
    protected final ArrayList<Point2D> cogoPoints = new ArrayList<Point2D>();
    /**
     * Both selections outlive a single tap: the tool reads them through getSnapCache and
     * getSelectedRecords, and drawOverlay paints them green. Request 12 and cancelCogo(true) clear
     * them; resetCogo does not.
     */
    protected final EntityList selectedEntities = new EntityList();
    protected final ProjectDataList selectedRecords = new ProjectDataList();

    /**
     * Maps actions to button bitmaps. eNoAction never gets an entry, so looking up pendingAction
     * with it returns null, and that null both hides the action button and disables its hit test.
     */
    protected HashMap<CogoAction, Bitmap> actionIcons = null;
    /**
     * Only snap types with a drawable appear here; drawSnapMarker skips types with no entry when
     * iconMode selects icons.
     */
    protected HashMap<SnapType, Drawable> snapIcons = null;
    /**
     * setProject sets this to the session, which receives every point record added to the entity
     * being drawn.
     */
    protected BaseSurveyController recordSink = null;
    /**
     * setProject sets this to the CAD document; it supplies the undo state of the open entity, the
     * entity list for area selection and the layers used to filter snapping. updateAction and
     * findLastEntity tolerate null, but the record builders, checkCogoComplete, cancelCogo and
     * buildSnapQuery dereference it directly.
     */
    protected CadDocument snapSource = null;
    protected ShapeRenderer drawer;

    /**
     * drawSnapMarker switches on this ordinal: 0 draws no marker, 1 draws a green circle and 2
     * draws the snap icon; any other ordinal throws IllegalStateException.
     */
    protected DrawMode iconMode = DrawMode.eDrawIcons;
    /**
     * Passed to scaleForMode to scale the hit zones, the crosshair and the corner brackets.
     */
    protected int iconScale = 2;

    // cogo state; the int modes hold ordinal + 1 of their enumerations
    protected CogoAction currentAction = CogoAction.eNoAction;
    /**
     * cogoState goes from 1 to 2 in updateAction while an entity is being drawn; resetCogo sets it
     * back to 1. Several checks test it against 3 before they consult cogoTool.
     */
    protected int cogoState = 1;
    protected int cogoMode = 1;
    protected CogoAction pendingAction = CogoAction.eNoAction;
    /**
     * Holds the view id of the selection button whose image showMessage copies into the message
     * bar; 0 means no such button.
     */
    protected int selectionKind = 0;
    /**
     * startAcquire sets this from the pressed button: 1 for the point button, 2 for the polyline,
     * parcel and rectangle buttons, 3 for the circles, 4 for the three-point arc and -1 for
     * anything else. commitPoint saves a standalone point only in mode 1.
     */
    protected int acquireMode = -1;
    /**
     * Holds a bit mask of enabled snap types; toggleSnap flips single bits and buildSnapQuery
     * sends it in the point-picking modes.
     */
    protected int snapType = SnapType.eNone.getBit();

    // input support
    protected int dragSign = 1;
    /**
     * cursorPoint (screen pixels) and cursorWorld (map units) describe the same cursor. Every
     * method that moves one recomputes the other through the scene.
     */
    protected Point cursorPoint = new Point();
    protected Point2D cursorWorld = new Point2D();
    /**
     * Holds the inner screen rectangle. A cursor outside it makes scrollView pan the map;
     * clampCursor pulls the cursor back inside.
     */
    protected Rect scrollBounds = new Rect();
    /**
     * Holds the time of the previous pan step, so the next step can be scaled by the elapsed
     * milliseconds.
     */
    protected long lastScrollTime = 0;
    protected Point scrollPoint = new Point();
    /**
     * commitPoint stores the committed point's height here; getCurrentPosition reuses it as the
     * unsnapped cursor height when blnZoomAllOnLaunch is set.
     */
    protected double lastDistance = 0.0;
    /**
     * dragging is true from an ACTION_DOWN inside the fingerprint handle until the next ACTION_UP.
     * While it is true, moves drive the cursor and continuous scrolling does not shift it.
     */
    protected boolean dragging = false;
    protected boolean darkTheme = false;
    protected boolean snapNearby = true;
    /**
     * When true, the cursor keeps its map position as the map moves; when false, onMapChanged
     * keeps its screen position and recomputes the map position.
     */
    protected boolean followPointer = true;
    /**
     * startAcquire sets this, and the action button is only drawn and hit-tested while it is true.
     */
    protected boolean acquiring = false;
    protected boolean mirrored = false;

    /**
     * refreshState compares these two values, so refreshSnap runs only when the snap appears,
     * disappears or moves.
     */
    protected PointItem currentSnap = null;
    protected PointItem previousSnap = null;
    /**
     * Set only until the first onMapChanged, which posts a one-time DrawPanelRunnable.
     */
    protected boolean firstLayout = true;
    /**
     * Holds the screen position of currentSnap, or (-1, -1) when there is no snap. The crosshair
     * lines, the wedge and the cursor are drawn there instead of at cursorPoint.
     */
    protected Point snapScreenPoint = new Point();
    protected boolean geoRefPending = false;
    /**
     * setDisplayMode sets this for eGeoRef. updateAction then offers eObjectAdd for point
     * acquisition unless cogoState is 3.
     */
    protected boolean geoRefMode = false;

    /**
     * Reused every frame for the wedge between the marker and the fingerprint handle.
     */
    protected final Path arcPath = new Path();
    /**
     * One Paint instance serves all drawing, and getCursorPaint hands it to the tool as well. Each
     * drawing step therefore sets its own colour, style and width, and resets alpha and path
     * effect when it is done.
     */
    protected final Paint paint = new Paint();
    /**
     * Drawn as dashes for the area border and the projection and intersection construction lines.
     */
    protected final DashPathEffect dashEffect;
    /**
     * onSizeChanged sets this to (0, 0, width, height). It bounds the snap crosshair, the scroll
     * margins and the marker visibility test.
     */
    protected final Rect viewBounds = new Rect();

    // state
    protected int lastCogoRequest = 22;
    /** The cogo or edit-panel button that started the running tool (set by ActivityNewCAD.onCogoButton). */
    protected int lastCogoButtonId = 0;
    /**
     * Holds the running tool; it is null when no tool runs, and resetCogo sets it back to null.
     */
    protected CadTool cogoTool = null;

    // icons
    protected Drawable fingerprintIcon;
    /**
     * Drawn with its bottom just below the first corner of a selection rectangle being dragged.
     */
    protected Drawable startIcon;

    // actions
    protected enum CogoAction {
        eNoAction,
        eInformation,
        eSelectionOK,
        eSelectionAdd,
        eSelectionRemove,
        eObjectAdd,
        eObjectDelete;

        /**
         * Maps each CogoAction to the CadTool.Action of the same name; eNoAction and anything
         * unmatched give CadTool.Action.eNoAction.
         */
        CadTool.Action toToolAction() {
            CadTool.Action action;
            switch (this) {
                case eSelectionOK:
                    action = CadTool.Action.eSelectionOK;
                    break;
                case eSelectionAdd:
                    action = CadTool.Action.eSelectionAdd;
                    break;
                case eSelectionRemove:
                    action = CadTool.Action.eSelectionRemove;
                    break;
                case eObjectAdd:
                    action = CadTool.Action.eObjectAdd;
                    break;
                case eObjectDelete:
                    action = CadTool.Action.eObjectDelete;
                    break;
                case eInformation:
                    action = CadTool.Action.eInformation;
                    break;
                case eNoAction:
                default:
                    action = CadTool.Action.eNoAction;
                    break;
            }
            return action;
        }
    }

    // repeated scrolling while the cursor stays on the margin
    private final Runnable scrollRunnable;

    // default constructor
    public DrawPanelViewCAD(Context context, AttributeSet attrs)
    {
        // Call order matters: the field initializers above need getActivity, which needs the
        // context set by super. layoutIcons runs last, after the icon maps exist.
        super(context, attrs);

        // dash pattern for selection borders and projection lines
        float[] intervals = new float[2];
        // Dash and gap have the same length, 5 * density; at density 2 that is 10 pixels on and 10
        // pixels off.
        intervals[1] = intervals[0] = density * 5.0f;
        snapQuery = new CadDataExchange();
        dashEffect = new DashPathEffect(intervals, 0.0f);
        // scrollView removes this runnable before posting it again, so at most one copy is ever
        // queued.
        scrollRunnable = new DrawPanelRunnable(this, 3);

        // initialize
        showPosition = false;

        // icons
        fingerprintIcon = ResourcesCompat
                .getDrawable(getResources(), R.drawable.cad_button_fingerprint, null);
        startIcon = ResourcesCompat
                .getDrawable(getResources(), R.drawable.cogo_selection_area_start, null);

        // snap icons
        if (snapIcons == null) {
            snapIcons = new HashMap<SnapType, Drawable>(32);

            // Looks up the icon by the snap type's ordinal. Ordinals 1 to 10, 12 and 13 get a
            // drawable, several of them sharing one; ordinal 0, 11 and any higher ordinal get
            // none.
            for (SnapType snap : SnapType.values()) {
                int drawable;

                switch (snap.ordinal()) {
                    case 1:
                        drawable = R.drawable.near_node;
                        break;

                    case 2:
                    case 12:
                    case 13:
                        drawable = R.drawable.near_endpoint;
                        break;

                    case 3:
                        drawable = R.drawable.near_midpoint;
                        break;

                    case 4:
                        drawable = R.drawable.near_nearest;
                        break;

                    case 5:
                    case 10:
                        drawable = R.drawable.near_intersection;
                        break;

                    case 6:
                        drawable = R.drawable.near_center;
                        break;

                    case 7:
                        drawable = R.drawable.near_tangent;
                        break;

                    case 8:
                        drawable = R.drawable.near_perpendicular;
                        break;

                    case 9:
                        drawable = R.drawable.near_extension;
                        break;

                    default:
                        drawable = 0;
                        break;
                }

                // A zero resource id or a failed lookup leaves the type out of the map, so
                // drawSnapMarker draws no icon for it.
                Drawable icon = (drawable == 0) ? null :
                        ResourcesCompat.getDrawable(getResources(), drawable, null);
                if (icon != null) {
                    snapIcons.put(snap, icon);
                }
            }
        }

        // action icons
        if (actionIcons == null) {
            // eNoAction falls to image 0 and is never decoded, so the map has at most six entries.
            actionIcons = new HashMap<CogoAction, Bitmap>(16);

            for (CogoAction action : CogoAction.values()) {
                int image;

                switch (action) {
                    case eInformation:
                        image = R.drawable.cad_button_what;
                        break;

                    case eSelectionOK:
                        image = R.drawable.cad_button_ok;
                        break;

                    case eSelectionAdd:
                        image = R.drawable.cad_button_add_selection;
                        break;

                    case eSelectionRemove:
                        image = R.drawable.cad_button_cancel;
                        break;

                    case eObjectAdd:
                        image = R.drawable.cad_button_add_object;
                        break;

                    case eObjectDelete:
                        image = R.drawable.cad_button_remove;
                        break;

                    case eNoAction:
                    default:
                        image = 0;
                        break;
                }

                // Only bitmaps that decode to non-null are stored; finalize recycles the stored
                // ones.
                Bitmap icon = (image == 0) ? null :
                        BitmapFactory.decodeResource(getResources(), image);
                if (icon != null) {
                    actionIcons.put(action, icon);
                }
            }
        }

        // At this point viewBounds is still empty, so scrollBounds gets a negative right and
        // bottom edge. onSizeChanged calls layoutIcons again once the size is known.
        layoutIcons();
    }

    // force rebuild of base map
    public static void invalidateMap(DrawPanelViewCAD view) {
        // Notifies the scene's listener that the background map bounds changed, so the base map is
        // built again.
        view.scene.notifyListener(MapChangeType.BackgroundMapBoundsChanged);
    }

    @Override
    protected void onProjectChanged() {
    }

    // get image scaling from the icon size mode
    public static float scaleForMode(int mode) {
        // Only the AntennaCodes.ordinal values 0, 1 and 2 change the factor, to 0.7, 1.0 and 1.3;
        // any other value keeps 1.0.
        float scale = 1.f;

        switch (AntennaCodes.ordinal(mode)) {
            case 0:
                scale = 0.7f;
                break;

            case 1:
                scale = 1.0f;
                break;

            case 2:
                scale = 1.3f;
                break;
        }

        return scale;
    }

    /**
     * Returns the snap position when there is a snap; otherwise it converts the cursor pixel to
     * map units. The result depends only on the view's snap and cursor state, not on the
     * arguments.
     */
    public Point2D getCursorData(CadTool tool, boolean sticky) {
        // use the snap point when available
        PointItem snap = currentSnap;
        if (snap != null) {
            return snap.getPoint();
        }

        Point2D position = new Point2D();
        scene.screenToWorld(cursorPoint.x, cursorPoint.y, position);
        return position;
    }

    /**
     * Returns the textStyle inherited from the base view as the tool's snap settings.
     */
    public DrawState getSnapSettings(CadTool tool) {
        return textStyle;
    }

    // get next point name
    public String getCurrentPointName() {
        // Builds the next name from the shared point name and the configured step, numbered
        // against the project viewport.
        String name = RecordPointSharedData.getInstance().getPointName();
        int delta = RecordConfig.getInstance().getPointNameAddStep();

        return NameGenerator
                .numberedName(project.getViewport(), name, false, delta);
    }

    /**
     * Returns the shared paint after setting it to a magenta stroke of lineWidth. The tool draws
     * with the same instance the overlay uses, so later drawing steps overwrite these settings.
     */
    public Paint getCursorPaint(CadTool tool) {
        // set the paint
        paint.setColor(Color.MAGENTA);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        return paint;
    }

    /**
     * Returns the live selection list itself, so the tool sees taps and changes made here, and the
     * overlay draws whatever the tool puts in it.
     */
    public ProjectDataList getSelectedRecords(CadTool tool) {
        return selectedRecords;
    }

    public BaseSurveyController getRecordSink(CadTool tool) {
        return recordSink;
    }

    // retrieve string value
    protected String toText(Object value) {
        // Strings pass through unchanged and Integers are read as string resource ids. A missing
        // resource prints its stack trace and gives null, and any other type, including null, also
        // gives null. handleCogoRequest uses the result for prompts and titles.
        String text = null;

        if (value instanceof String) {
            text = (String)value;
        } else if (value instanceof Integer) {
            try {
                text = getResources().getString((Integer)value);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    // trace a figure
    public boolean startAcquire(int type) {
        // Maps the button id to an acquisition mode and a second argument for project.resize. For
        // example, the parcel button gives mode 2 with 1 and the square button mode 2 with 2. An
        // unknown id sets acquireMode to -1 and returns false without touching acquiring.
        int buttons;

        switch (type) {
            case R.id.btn_acq_point:
                acquireMode = 1;
                buttons = 0;
                break;

            case R.id.btn_acq_arc3p:
                acquireMode = 4;
                buttons = 0;
                break;

            case R.id.btn_acq_pline:
                acquireMode = 2;
                buttons = 0;
                break;

            case R.id.btn_acq_parcel:
                acquireMode = 2;
                buttons = 1;
                break;

            case R.id.btn_acq_square2p:
                acquireMode = 2;
                buttons = 2;
                break;

            case R.id.btn_acq_rectable_centerplusmidpoints:
                acquireMode = 2;
                buttons = 4;
                break;

            case R.id.btn_acq_rectable_sideplus3rd:
                acquireMode = 2;
                buttons = 3;
                break;

            case R.id.btn_acq_circle2p:
                acquireMode = 3;
                buttons = 0;
                break;

            case R.id.btn_acq_circle3p:
                acquireMode = 3;
                buttons = 1;
                break;

            default:
                acquireMode = -1;
                return false;
        }

        project.resize(acquireMode, buttons);
        acquiring = true;

        // refreshState(false) recomputes the action button for the new mode without dropping the
        // current snap.
        refreshState(false);
        return true;
    }

    // change snap type
    public boolean toggleSnap(SnapType type) {
        // Toggles one bit of the mask. For example, with snapType 6 and a type whose bit is 2, a
        // matching type gives 6 - 2 = 4, and otherwise the bit is added. eNone clears the whole
        // mask. refreshState(true) then drops the current snap and starts a new search under the
        // new filter.
        if (type != SnapType.eNone) {
            if (type.matches(snapType)) {
                snapType -= type.getBit();
            } else {
                snapType += type.getBit();
            }
        } else {
            snapType = 0;
        }

        refreshState(true);
        return true;
    }

    @Override
    public void setProject(ProjectReferences refs) {
        super.setProject(refs);

        // The session collects the records of drawn entities; the coordinate system document is
        // used as the CAD source.
        recordSink = refs.getSession();
        snapSource = refs.getCoordSystem();
    }

    // apply results from the search worker
    public void applySnapQuery(CadDataExchange working) {
        // Must run on the main thread because it changes fields that drawing and touch handling
        // read; any other thread gets a RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException
                    ("this method must be called on Main Thread!");
        }

        // apply changes
        snapQuery.copyFrom(false, working);
        // currentSnap is set before refreshState, which compares it with previousSnap to decide
        // whether the snap feedback needs refreshing.
        currentSnap = working.nearestPoint;

        // check state
        if (currentSnap != null) {
            // A snap result whose weight is NaN is rejected with an exception, not displayed.
            if (Double.isNaN(currentSnap.getWeight())) {
                throw new RuntimeException
                        ("Sensible Point found but with invalid Distance!");
            }
        }

        // update visual feedback
        if (currentSnap != null) {
            snapScreenPoint = scene.toScreenPoint(currentSnap.getPoint());
        } else {
            snapScreenPoint.set(-1, -1);
        }

        // update state
        refreshState(false);
    }

    // inform current tool about last action
    protected void notifyCogoTool() {
        // Sends the pending action, translated by toToolAction, to the running tool; nothing
        // happens when no tool runs.
        if (cogoTool != null) {
            cogoTool.onAction(pendingAction.toToolAction());
        }
    }

    // update the snap feedback
    protected void refreshSnap() {
        // update visual feedback
        if (currentSnap != null) {
            snapScreenPoint = scene.toScreenPoint(currentSnap.getPoint());
            setHighlight(currentSnap.getPoint());
        } else {
            snapScreenPoint.set(-1, -1);
            clearHighlight();
        }

        previousSnap = currentSnap;

        // send notification
        ActivityNewCAD activity = getActivity();
        if (activity != null) {
            activity.showSnapInfo(currentSnap);
        }

        // update drawing
        invalidate();
    }

    // commit the last point
    protected void commitPoint(Point3D position) {
        // build the record
        lastDistance = position.zCoord;
        PointRecord record = buildInputRecord(position);

        // save the record
        if (getActivity().addSurveyPointAlso || (acquireMode == 1)) {
            saveRecord(project.getViewport(), record);

            // update view
            getActivity().updatePointInfoFragment();
        }

        // add to the entity being drawn
        if (acquireMode != 1) {
            recordSink.addRecord(record);
            checkCogoComplete(position);
        }

        // pass the point to the image referencing
        if ((displayMode == DrawPanelViewBase.DisplayMode.eGeoRef) && (acquireMode == 1)) {
            ActivityGeoRefImage geoRefActivity;

            Context context = getContext();
            if (context instanceof ActivityGeoRefImage) {
                geoRefActivity = (ActivityGeoRefImage)context;
            } else {
                geoRefActivity = null;
            }

            // A snapped point is passed on as it is; otherwise the typed position is wrapped in a
            // PointItem with snap type eNone and weight 0.
            PointItem point = currentSnap;
            if (point != null) {
                geoRefActivity.setReferenceImage(point);
            } else {
                PointSource info = new PointSource(position);
                geoRefActivity.setReferenceImage(new PointItem
                        (SnapType.eNone, 0.0, info));
            }
        }
    }

    // layout of the buttons
    protected void layoutIcons() {
        // calculate the hit zone
        float scale = scaleForMode(iconScale);
        // Worked example at density 2 with scale 1.0: hitRadius = 60, buttonSize = (int)(60 * 2.3)
        // = 138, buttonOffset = 138, buttonSpacing = 50 + 60 = 110 and buttonStep = 248.
        hitRadius = (int)(density * 30f * scale);
        buttonSize = (int)(hitRadius * 2.3f);
        buttonOffset = buttonSize;
        buttonSpacing = edgeMargin + hitRadius;
        buttonStep = buttonSize + buttonSpacing;
        dragSign = mirrored ? -1 : 1;

        // used for software scrolling
        scrollBounds.set(
                mirrored ? buttonStep : buttonSpacing,
                buttonSpacing,
                viewBounds.width() - (mirrored ? buttonSpacing : buttonStep),
                viewBounds.height() - buttonStep);

        // update image
        if (scene != null) {
            // The redraw runnable is only posted once the scene exists.
            post(new DrawPanelRunnable(this, 2));
        }
    }

    // basic save record
    protected boolean saveRecord(SqliteHelper db, PointRecord pointInfo) {
        // Converts the local northing, easting and elevation to geodetic values before inserting
        // the point. The values are read from the pooled coordinate before it is recycled.
        SurveyPoint surveyPoint = pointInfo.toProjectPoint();

        // compute geodetic coordinates
        SettingsStore settings = new SettingsStore();
        PooledBlhCoord blhCoord = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(surveyPoint
                .getCoordNorthing(), surveyPoint.getCoordEasting(),
                surveyPoint.getCoordElevation(), blhCoord, settings);
        surveyPoint.setAccuracyE(blhCoord.getLatitude());
        surveyPoint.setAccuracyN(blhCoord.getLongitude());
        surveyPoint.setAccuracyU(blhCoord.getAltitude());
        blhCoord.recycle();

        // fill timestamps
        surveyPoint.setTimestampsToNow();

        // calculate new point name
        String newName = NameGenerator
                .uniqueName(db, surveyPoint.getPointName());
        surveyPoint.setPointName(newName);
        pointInfo.name = newName;

        // insert point to project
        long pointId = PointLayer.getInstance().insertPoint(db, surveyPoint,
                false, true);
        // The row id of the inserted point is stored in the record before addRecordedPoint reads
        // it. Both ids are then passed to CoordOriginWriter. The method always returns true.
        pointInfo.id = pointId;
        pointId = PointImport.addRecordedPoint("*manual*",
                false, true, pointInfo);

        CoordOriginWriter.write(db, 10, pointInfo.id, pointId);
        return true;
    }

    // set cursor position from external source
    public void setCursorWorld(double northing, double easting) {
        // fix the cursor
        cursorWorld.xCoord = easting;
        cursorWorld.yCoord = northing;

        // map to screen environment
        cursorPoint = scene.toScreenPoint(cursorWorld);
        // Non-continuous scrolling pans the map if the cursor is outside scrollBounds, then places
        // the cursor back at its map position, or at the snap point if there is one.
        scrollView(true, false);

        // update view
        refreshState(false);
        invalidate();
    }

    // move the cursor on the screen
    protected void moveCursor(int x, int y, boolean enableInertia) {
        // Continuous scrolling re-posts scrollRunnable, so holding the cursor at a margin keeps
        // panning the map.
        cursorPoint.set(x, y);

        // fix the cursor
        scene.screenToWorld(x, y, cursorWorld);
        scrollView(true, enableInertia);
        invalidate();
    }

    // close the selection
    protected void resetCogo() {
        // Returns to idle (state 1, mode 1, no tool, no selection button) and forgets the area
        // corners. It keeps selectedEntities and selectedRecords.
        cogoState = 1;
        cogoMode = 1;
        cogoTool = null;
        selectionKind = 0;

        cogoPoints.clear();
        updateAction();
    }

    @Override
    public void setDisplayMode(DrawPanelViewBase.DisplayMode mode) {
        // This method only ever sets geoRefMode to true; switching to another display mode leaves
        // it as it was.
        super.setDisplayMode(mode);

        if (mode == DrawPanelViewBase.DisplayMode.eGeoRef) {
            // flag for cursor placement
            geoRefMode = true;
        }
    }

    // keep the cursor inside the scroll margins
    protected boolean clampCursor() {
        // A cursor at (0, 0) counts as not placed yet and is projected from cursorWorld first.
        // Each axis is then clamped separately; for example, x = 20 with a left bound of 110
        // becomes 110.
        boolean adjustedByLoop = false;

        // cursor not placed yet
        if ((cursorPoint.x == 0) && (cursorPoint.y == 0)) {
            cursorPoint = scene.toScreenPoint(cursorWorld);
        }

        if (cursorPoint.x < scrollBounds.left) {
            cursorPoint.x = scrollBounds.left;
            adjustedByLoop = true;
        }

        if (cursorPoint.y < scrollBounds.top) {
            cursorPoint.y = scrollBounds.top;
            adjustedByLoop = true;
        }

        if (cursorPoint.x > scrollBounds.right) {
            cursorPoint.x = scrollBounds.right;
            adjustedByLoop = true;
        }

        if (cursorPoint.y > scrollBounds.bottom) {
            cursorPoint.y = scrollBounds.bottom;
            adjustedByLoop = true;
        }

        // Only a clamped cursor gets a new map position and a refreshed action. The return value
        // tells onMapChanged whether that happened.
        if (adjustedByLoop) {
            // move the cursor
            scene.screenToWorld(cursorPoint.x, cursorPoint.y, cursorWorld);
            refreshState(false);
        }

        return adjustedByLoop;
    }

    // scroll the map when the cursor hits the margin
    protected boolean scrollView(boolean useInertia, boolean continuous) {
        // The pan on each axis is the overshoot past scrollBounds, capped at edgeMargin. The right
        // and bottom checks run after the left and top checks, so they win when both apply. signY
        // starts at -1 so that the top case needs no separate assignment.
        int dx;
        int dy;
        int signX;
        int signY = -1;

        if (cursorPoint.x < scrollBounds.left) {
            dx = Math.max(-edgeMargin, cursorPoint.x - scrollBounds.left);
            signX = -1;
        } else {
            dx = 0;
            signX = 0;
        }

        if (cursorPoint.y < scrollBounds.top) {
            dy = Math.max(-edgeMargin, cursorPoint.y - scrollBounds.top);
        } else {
            dy = 0;
            signY = 0;
        }

        if (cursorPoint.x > scrollBounds.right) {
            dx = Math.min(edgeMargin, cursorPoint.x - scrollBounds.right);
            signX = 1;
        }

        if (cursorPoint.y > scrollBounds.bottom) {
            dy = Math.min(edgeMargin, cursorPoint.y - scrollBounds.bottom);
            signY = 1;
        }

        // scroll the map with the inertia
        if ((signX != 0) || (signY != 0)) {
            long currentTime = System.currentTimeMillis();

            // time compensation
            if (useInertia) {
                lastScrollTime = currentTime - 10L;
            }
            float amount = (currentTime - lastScrollTime) / 200.0f;
            lastScrollTime = currentTime;

            // scroll the view
            scrollPoint.set(cursorPoint.x, cursorPoint.y);
            // Worked example: x = 900 with a right bound of 832 gives an overshoot of 68, capped
            // to 50. 50 * 0.05 = 2.5 truncates to 2, and adding signX gives panX = -3. The sign
            // term keeps every step at least one pixel even when the product truncates to 0.
            int panX = -((int)(dx * amount) + signX);
            int panY = -((int)(dy * amount) + signY);
            scene.pan(panX, panY);
            cursorPoint.set(scrollPoint.x, scrollPoint.y);

            // Outside a drag, the cursor moves with the map by the pan offset. During a drag the
            // finger holds it in place. In both cases the map position is recomputed from the
            // pixel.
            if (continuous) {
                if (!dragging) {
                    cursorPoint.offset(panX, panY);
                }

                scene.screenToWorld(cursorPoint.x, cursorPoint.y, cursorWorld);

                // activate the scrolling timer
                removeCallbacks(scrollRunnable);
                post(scrollRunnable);
            } else {
                // Without continuous scrolling, the cursor returns to its map position, or to the
                // snap point, which is also copied into cursorWorld and snapScreenPoint.
                if (currentSnap != null) {
                    cursorWorld.copyFrom(currentSnap.getPoint());
                    cursorPoint = scene.toScreenPoint(cursorWorld);
                    snapScreenPoint.set(cursorPoint.x, cursorPoint.y);
                } else {
                    cursorPoint = scene.toScreenPoint(cursorWorld);
                }
            }
        }

        return (signX != 0) || (signY != 0);
    }

    // fill the status of the current selection
    protected CogoAction updateAction() {
        // Works in three passes. First, while acquiring, it looks at the entity under construction
        // and the snap. Second, the cogoMode value may override that result. Third, the running
        // tool may veto it and adjust it. currentAction and pendingAction only change when the
        // result differs.
        ActivityNewCAD app = getActivity();
        CogoAction state = CogoAction.eNoAction;

        CadDocument source = snapSource;
        if ((source != null) && (app != null)) {
            OpenEntityStore.OpenState undo = source.getUndoState();

            if (acquiring) {
                // In geo-reference point acquisition, the first pass offers eObjectAdd unless
                // cogoState is 3.
                if (!geoRefMode || (cogoState == 3) || (acquireMode != 1)) {
                    if (undo != null) {
                        Entity entity = undo.entity.get();

                        if (entity != null) {
                            CogoAction action;

                            // an entity is being drawn
                            if (cogoState == 1) {
                                cogoState = 2;
                            }

                            PointItem snap = currentSnap;
                            if (snap != null) {
                                // Snapping to something that has no project point, while survey
                                // points are also wanted, offers to add a new point. Any other
                                // snap offers to accept the snapped position.
                                if (!snap.hasProjectPoint() && app
                                        .addSurveyPointAlso) {
                                    action = CogoAction.eObjectAdd;
                                } else {
                                    action = CogoAction.eSelectionOK;
                                }

                                // a vertex already at this position can be deleted
                                Point3D acquired = getCurrentPosition();
                                boolean flag = false;
                                int type = entity.getType();

                                // Type 2 only checks the last vertex, and types 3 and 4 check
                                // every vertex. The coordinates must be exactly equal in x, y and
                                // z. A match turns the offer into eObjectDelete, which removes the
                                // last vertex when tapped.
                                if (type == 2) {
                                    // compare with the last vertex
                                    EntityCursor end =
                                            new EntityCursor(entity, true);
                                    CadVertex pos = end.seek(end.getCount() - 1);
                                    if (pos != null) {
                                        Point3D final3d = pos
                                                .positionOrCopy(false);
                                        flag = (final3d.xCoord == acquired.xCoord) &&
                                                (final3d.yCoord == acquired.yCoord) &&
                                                (final3d.zCoord == acquired.zCoord);
                                    }
                                } else if ((type == 3) || (type == 4)) {
                                    // compare with every vertex
                                    EntityCursor it =
                                            new EntityCursor(entity, true);
                                    while (it.hasNext()) {
                                        Point3D stored = it.next()
                                                .positionOrCopy(false);
                                        if ((stored.xCoord == acquired.xCoord) &&
                                                (stored.yCoord == acquired.yCoord) &&
                                                (stored.zCoord == acquired.zCoord)) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                }

                                if (flag) {
                                    action = CogoAction.eObjectDelete;
                                }
                            } else {
                                // we can always create
                                action = CogoAction.eObjectAdd;
                            }

                            state = action;
                        }
                    } else {
                        // end cycle
                        if (cogoState == 2) {
                            resetCogo();
                        }

                        PointItem snap = currentSnap;
                        if (snap != null) {
                            // In point mode, a snap onto an existing project point offers nothing,
                            // because the point is already stored.
                            if (acquireMode == 1) {
                                state = snap.hasProjectPoint() ?
                                        CogoAction.eNoAction :
                                        CogoAction.eObjectAdd;
                            } else {
                                if (snap.hasProjectPoint() ||
                                        !app.addSurveyPointAlso) {
                                    state = CogoAction.eSelectionOK;
                                } else {
                                    state = CogoAction.eObjectAdd;
                                }
                            }
                        } else {
                            // we can always create
                            state = CogoAction.eObjectAdd;
                        }
                    }
                } else {
                    // force creation
                    state = CogoAction.eObjectAdd;
                }
            } else {
                state = CogoAction.eNoAction;
            }
        }

        // depending on current mode
        switch (AntennaCodes.ordinal(cogoMode)) {
            case 1:
                if (currentSnap != null) {
                    state = CogoAction.eSelectionOK;
                }
                break;

            case 2:
                if (currentSnap != null) {
                    state = CogoAction.eSelectionOK;
                } else {
                    state = CogoAction.eSelectionAdd;
                }
                break;

            case 3:
                if ((currentSnap != null) && currentSnap.isProjectPoint()) {
                    state = CogoAction.eSelectionOK;
                } else {
                    state = CogoAction.eNoAction;
                }
                break;

            case 4:
                if (currentSnap != null) {
                    if (currentSnap.isProjectPoint()) {
                        SurveyPoint point = currentSnap.getData()
                                .getOrCreateProjectPoint(false, false);

                        if (selectedRecords.contains(point)) {
                            state = CogoAction.eSelectionRemove;
                        } else {
                            state = CogoAction.eSelectionAdd;
                        }
                    } else {
                        state = CogoAction.eNoAction;
                    }
                } else {
                    state = selectedRecords.size() > 0 ?
                            CogoAction.eSelectionOK : CogoAction.eNoAction;
                }
                break;

            case 5:
                if ((currentSnap != null) &&
                        (currentSnap.getData().hasRef(true))) {
                    state = CogoAction.eSelectionOK;
                } else {
                    state = CogoAction.eNoAction;
                }
                break;

            case 6:
            case 7:
                if ((currentSnap != null) &&
                        (currentSnap.getTarget() != null)) {
                    state = CogoAction.eSelectionOK;
                } else {
                    state = CogoAction.eNoAction;
                }
                break;

            case 8:
                if ((currentSnap != null) &&
                        (currentSnap.getTarget() != null)) {
                    if (selectedEntities.contains(currentSnap.getTarget())) {
                        state = CogoAction.eSelectionRemove;
                    } else {
                        state = CogoAction.eSelectionAdd;
                    }
                } else {
                    state = (selectedEntities.size() > 0) ?
                            CogoAction.eSelectionOK : CogoAction.eNoAction;
                }
                break;

            case 9:
            case 10:
                state = CogoAction.eSelectionOK;
                break;

            default:
                break;
        }

        // let the active tool adjust the action
        if (cogoTool != null) {
            // force cogo tool to return
            if (lastCogoRequest == 21) {
                state = CogoAction.eSelectionOK;
            }

            // check if the tool accepts the point
            if ((cogoMode == 4) || (cogoMode == 5)) {
                if ((currentSnap != null) && currentSnap.isProjectPoint()) {
                    SurveyPoint point = currentSnap.getData()
                            .getOrCreateProjectPoint(false, false);
                    if ((point == null) ||
                            !cogoTool.canAcceptEntity(new PointSource(point), false)) {
                        state = CogoAction.eNoAction;
                    }
                }
            }

            // check if the tool accepts the entity
            if ((cogoMode == 8) || (cogoMode == 9)) {
                if ((currentSnap != null) && (currentSnap.getTarget() != null)
                        && !cogoTool.canSelect(currentSnap.getTarget(), false)) {
                    state = CogoAction.eNoAction;
                }
            }

            // The tool's adjusted action is mapped back by its ordinal, 1 to 6; any other ordinal
            // becomes eNoAction.
            switch (cogoTool.adjustAction(state.toToolAction()).ordinal()) {
                case 1:
                    state = CogoAction.eInformation;
                    break;

                case 2:
                    state = CogoAction.eSelectionOK;
                    break;

                case 3:
                    state = CogoAction.eSelectionAdd;
                    break;

                case 4:
                    state = CogoAction.eSelectionRemove;
                    break;

                case 5:
                    state = CogoAction.eObjectAdd;
                    break;

                case 6:
                    state = CogoAction.eObjectDelete;
                    break;

                default:
                    state = CogoAction.eNoAction;
                    break;
            }
        }

        // update hint
        if (state != currentAction) {
            pendingAction = state;
            currentAction = state;
        }

        return state;
    }

    // update text
    protected void updateMessage() {
        // While cogoState is 3, the tool's label wins and a 21 request switches the bar to OK.
        // Otherwise the prompt comes from the mode value, and no matching mode means no prompt,
        // which hides the bar.
        int text = 0;
        String prompt = null;
        boolean useOk = false;

        if (cogoState == 3) {
            if (cogoTool != null) {
                prompt = cogoTool.getLabel();
                useOk = (lastCogoRequest == 21);
            }
        }

        if (prompt == null) {
            switch (AntennaCodes.ordinal(cogoMode)) {
                case 1:
                    text = R.string.msg_cogo_base_select_point;
                    break;

                case 2:
                    text = R.string.msg_cogo_base_select_or_add_point;
                    break;

                case 3:
                    text = R.string.msg_cogo_sel_point_node;
                    break;

                case 4:
                    text = R.string.msg_cogo_multi_sel_point_nodes;
                    break;

                case 5:
                    text = R.string.msg_cogo_base_select_vertex;
                    break;

                case 6:
                    text = R.string.msg_cogo_base_select_side;
                    break;

                case 7:
                    text = R.string.msg_cogo_base_select_entity;
                    break;

                case 8:
                    text = R.string.msg_cogo_multi_sel_each;

                    // depending on the tool
                    if (cogoState == 3) {
                        // Within mode value 8, requests 9 and 10 switch to the wording that
                        // requires one entity or several entities.
                        if (lastCogoRequest == 9) {
                            text = R.string.msg_cogo_base_must_selection_entity;
                        }
                        if (lastCogoRequest == 10) {
                            text = R.string.msg_cogo_base_must_selection_entities;
                        }
                    }
                    break;

                case 9:
                    text = R.string.msg_cogo_multi_sel_area_start;
                    break;

                case 10:
                    text = R.string.msg_cogo_multi_sel_area_end;
                    break;

                default:
                    break;
            }

            if (text != 0) {
                prompt = getActivity().getString(text);
            }
        }

        // multi-selections are confirmed only when not empty
        boolean ok = (cogoMode == 9) ? !selectedEntities.isEmpty() : useOk;
        if (cogoMode == 5) {
            ok = !selectedRecords.isEmpty();
        }

        // show the text
        showMessage(ok, prompt);
    }

    // show a message bar over the screen
    protected void showMessage(boolean ok, String prompt) {
        // The hint icon comes from selectionKind. Mode value 8 with no selection button falls back
        // to the each-selection button, and values 9 and 10 use the area button.
        ActivityNewCAD parent = getActivity();
        Integer image;

        // check for specific image
        int hint = selectionKind;
        switch (AntennaCodes.ordinal(cogoMode)) {
            case 8:
                if (selectionKind == 0) {
                    hint = R.id.btn_cogo_selection_each;
                }
                break;

            case 9:
            case 10:
                hint = R.id.btn_cogo_selection_area;
                break;

            default:
                break;
        }
        image = hint;

        if (prompt != null) {
            // show the 'message' panel
            View panel = parent.findViewById(R.id.panel_message);
            // The info bubble is updated only when the panel goes from hidden to visible.
            if (panel.getVisibility() != View.VISIBLE) {
                panel.setVisibility(View.VISIBLE);
                parent.updateInfoBubble();
            }

            ImageView hint1 = (ImageView)parent
                    .findViewById(R.id.imageViewWork);

            // show the icon of the active selection button
            Drawable icon = null;
            int show = View.GONE;
            if ((image != null) && (image != 0)) {
                ImageView candidate = (ImageView)
                        parent.findViewById(image);
                icon = candidate.getDrawable();
                show = View.VISIBLE;
            }

            // The drawable and visibility are compared first, so repeated calls with the same
            // state do not touch the views.
            if (icon != hint1.getDrawable()) {
                hint1.setImageDrawable(icon);
            }

            if (show != hint1.getVisibility()) {
                hint1.setVisibility(show);
            }

            // set the prompt
            TextView view = (TextView)panel
                    .findViewById(R.id.textViewMessage);
            view.setText(prompt);

            Log.d("MessageBar", prompt);

            // OK and cancel exclude each other: exactly one of the two buttons is visible.
            panel.findViewById(R.id.btn_cogo_ok)
                    .setVisibility(ok ? View.VISIBLE : View.GONE);
            panel.findViewById(R.id.btn_cogo_cancel)
                    .setVisibility(ok ? View.GONE : View.VISIBLE);
        } else {
            parent.hideMessagePanel();
        }
    }

    // return position in working reference
    @Override
    protected Point3D getCurrentPosition() {
        // Returns a new Point3D, so callers may change it. The height comes from the snap or, for
        // the cursor, from lastDistance, but dblLastZoomFactor replaces it whenever
        // blnZoomAllOnLaunch is false.
        Point3D point = new Point3D();

        PointItem snap = currentSnap;
        if (snap != null) {
            Point3D world = snap.getPoint();
            point.copyFrom(world);

            point.zCoord = world.zCoord;
            if (!ActivityNewCAD.blnZoomAllOnLaunch) {
                point.zCoord = ActivityNewCAD.dblLastZoomFactor;
            }
        } else {
            point.copyFrom(cursorWorld);

            if (ActivityNewCAD.blnZoomAllOnLaunch) {
                point.zCoord = lastDistance;
            } else {
                point.zCoord = ActivityNewCAD.dblLastZoomFactor;
            }
        }

        return point;
    }

    // check if current cycle is complete
    protected void checkCogoComplete(Point3D position) {
        // Ends the cycle when the undo state or its entity is gone. Otherwise the cycle only ends
        // when an entity with more than two vertices and getMode() == 1 gets its first vertex
        // repeated exactly.
        OpenEntityStore.OpenState undo = snapSource.getUndoState();
        if (undo != null) {
            Entity entity = undo.entity.get();
            if (entity != null) {
                // a closed entity is complete when its first vertex is repeated
                if ((entity.getVertexCount() > 2) &&
                        (entity.getMode() == 1)) {
                    EntityCursor startCursor = new EntityCursor(entity, true);

                    CadVertex pos = startCursor.next();
                    boolean same = false;

                    if (pos != null) {
                        Point3D head = pos.positionOrCopy(false);
                        same = (head.xCoord == position.xCoord) && (head.yCoord == position.yCoord)
                                && (head.zCoord == position.zCoord);
                    }

                    if (same) {
                        // The undo checkpoint is taken before resetCogo, so the finished entity is
                        // recorded before the cycle state is cleared.
                        snapSource.checkpointUndo();

                        if (SurveyNotifier.isModeEnabled(6)) {
                            AppHelper.showMessageDetailed
                                    (R.string.currententitycompleted_nextptstartsnewentity,
                                            false, false);
                        } else {
                            SurveyNotifier.getInstance()
                                    .notifyTeltanexMode6(1);
                        }

                        resetCogo();
                    }
                }
            } else {
                // the entity is no longer available
                resetCogo();
            }
        } else {
            resetCogo();
        }
    }

    // check the difference
    protected void refreshState(boolean searchPending) {
        // With a pending search, the current snap is dropped first. refreshSnap then runs only if
        // the snap appeared, vanished or moved, the action is always recomputed, and a new search
        // starts last so it sees the cleared snap.
        if (searchPending) {
            previousSnap = currentSnap;
            currentSnap = null;
        }

        if (currentSnap != null) {
            // check against previous location
            if (previousSnap != null) {
                if (!currentSnap.getPoint().equalsPoint(previousSnap.getPoint())) {
                    refreshSnap();
                }
            } else {
                refreshSnap();
            }
        } else {
            if (previousSnap != null) {
                refreshSnap();
            }
        }

        // update hint
        updateAction();

        // start a new search
        if (searchPending) {
            updateSnapHint();
        }
    }

    // show the dialog
    protected void showAngleDialog(double angle) {
        // Opens a one-field angle keypad. A value is sent to the tool as eMessageOK, and onOk
        // cancels the cogo run without clearing the selections.
        MultiFieldKeypad dialog = new MultiFieldKeypad(getActivity(),
                new ValueCallback() {
                    @Override
                    public void setValues(double[] values) {
                        cogoTool.onAction(CadTool.Action.eMessageOK,
                                values[0]);
                    }

                    @Override
                    public void onOk() {
                        cancelCogo(false);
                    }
                });
        dialog.setFieldCount(1);

        dialog.setTitleFromResource(0, R.string
                .cogo_dialog_prompt_insert_angle);
        dialog.setUnitFromResource(0,
                R.string.cogo_dialog_unit_insert_angle);
        dialog.setValue(0, angle);

        dialog.setTitle(R.string.cogo_dialog_title_insert_angle);
        dialog.enableBackPress();
    }

    // show the dialog
    protected void showDistanceDialog(double value) {
        // Follows the same pattern as the angle keypad, with a fixed "m" unit text and the given
        // starting distance.
        MultiFieldKeypad dialog = new MultiFieldKeypad(getActivity(),
                new ValueCallback() {
                    @Override
                    public void setValues(double[] values) {
                        cogoTool.onAction(CadTool.Action.eMessageOK,
                                values[0]);
                    }

                    @Override
                    public void onOk() {
                        cancelCogo(false);
                    }
                });
        dialog.setFieldCount(1);

        dialog.setTitleFromResource(0, R.string
                .cogo_dialog_prompt_insert_distance);
        dialog.setUnitText(0, "m");
        dialog.setValue(0, value);

        dialog.setTitle(R.string.cogo_dialog_title_insert_distance);
        dialog.enableBackPress();
    }

    @Override
    public void onMapChanged(MapChangeType flags) {
        // cursor not placed yet
        if ((cursorWorld.xCoord == 0.0) && (cursorWorld.yCoord == 0.0)) {
            scene.screenToWorld(cursorPoint.x, cursorPoint.y, cursorWorld);
        }

        if (followPointer) {
            // the cursor follows the map
            cursorPoint = scene.toScreenPoint(cursorWorld);

            // While the cursor follows the map, change ordinal 1 scrolls if the cursor left the
            // margins. Ordinal 2 clamps the cursor and, if no clamping was needed, only moves the
            // snap crosshair.
            int change = flags.ordinal();
            if (change == 1) {
                scrollView(true, false);
            } else if (change == 2) {
                if (!clampCursor()) {
                    if (currentSnap != null) {
                        snapScreenPoint = scene.toScreenPoint(currentSnap.getPoint());
                    }
                }
            }
        } else {
            // the cursor stays on the screen
            scene.screenToWorld(cursorPoint.x, cursorPoint.y, cursorWorld);
            refreshState(false);
        }

        super.onMapChanged(flags);

        if (firstLayout) {
            firstLayout = false;
            post(new DrawPanelRunnable(this, 1));
        }

        ActivityNewCAD app = getActivity();
        // Any change other than None finishes the running search thread, drops it and starts a new
        // one if needed, because older results no longer match the map.
        if (flags != MapChangeType.None) {
            // restart search
            app.autoUpdateEnabled = true;
            NearPointSearchThread thread = app.pointUpdateThread;
            if (thread != null) {
                thread.finishSearch();
                app.pointUpdateThread = null;
            }

            app.startUpdateThreadIfNeeded();
        }

        app.updateInfoBubble();
    }

    // show the dialog
    protected void showScaleDialog(double scale) {
        // The keypad shows the scale as a percentage and sends it back as a factor. For example,
        // 1.0 shows as 100, and an entry of 150 reaches the tool as 1.5; the entry is limited to
        // 0.1 to 100000 with three decimals.
        MultiFieldKeypad dialog = new MultiFieldKeypad(getActivity(),
                new ValueCallback() {
                    @Override
                    public void setValues(double[] values) {
                        cogoTool.onAction(CadTool.Action.eMessageOK,
                                values[0] / 100.0);
                    }

                    @Override
                    public void onOk() {
                        cancelCogo(false);
                    }
                });
        dialog.setFieldCount(1);

        dialog.setTitleFromResource(0, R.string
                .cogo_dialog_prompt_insert_scale);
        dialog.setUnitText(0, "%");
        dialog.setMinValue(0, 0.1);
        dialog.setMaxValue(0, 100000.0);
        dialog.setDecimals(0, 3);
        dialog.setValue(0, scale * 100.0);

        dialog.setTitle(R.string.cogo_dialog_title_insert_scale);
        dialog.enableBackPress();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The fingerprint handle is centred at the cursor plus (buttonOffset * dragSign,
        // buttonOffset). With the numbers above and the cursor at (500, 800), it is at (638, 938)
        // and is hit strictly inside 578 to 698 by 878 to 998.
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        int action = event.getAction();
        boolean crossing = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // fingerprint handle position
                int anchorX = cursorPoint.x + (buttonOffset * dragSign);
                int anchorY = cursorPoint.y + buttonOffset;

                boolean invert = (x > anchorX - hitRadius) &&
                        (x < anchorX + hitRadius) &&
                        (y > anchorY - hitRadius) &&
                        (y < anchorY + hitRadius);

                dragging = invert;
                if (invert) {
                    // The cursor is placed so the handle stays under the finger. A touch at (650,
                    // 950) moves the cursor to (512, 812). A hint bubble shown instead consumes
                    // the touch without moving it.
                    int cursorX = x - (buttonOffset * dragSign);
                    int cursorY = y - buttonOffset;

                    if (!getActivity().bubbleHelper.showHintAt
                            (R.id.minicad_fingerprint, getFingerprintRect())) {
                        getActivity().hideAllPanels(false);
                        getActivity().refreshButtons();
                        moveCursor(cursorX, cursorY, true);
                    }

                    return true;
                }

                // action button next to the fingerprint
                Bitmap button = actionIcons.get(pendingAction);
                if (acquiring &&
                        (currentAction != CogoAction.eNoAction) &&
                        (button != null)) {
                    // The button centre is buttonSize towards the cursor side of the handle. Since
                    // buttonOffset equals buttonSize, it lands directly below the cursor, (500,
                    // 938) in the example.
                    int buttonX = anchorX - (buttonSize * dragSign);

                    boolean anchor = (x > buttonX - hitRadius) &&
                            (x < buttonX + hitRadius) &&
                            (y > anchorY - hitRadius) &&
                            (y < anchorY + hitRadius);
                    if (anchor) {
                        // Mode value 4 is the multiple-point selection handled in the else branch;
                        // all other values go through the switch.
                        int mode = AntennaCodes.ordinal(cogoMode);
                        if (mode != 4) {
                            switch (mode) {
                                case 8:
                                    // Mode value 8 toggles the snapped entity according to the
                                    // offered action. Without a snap, the tap either forwards the
                                    // action to a running tool or falls back to mode 1.
                                    if (currentSnap != null) {
                                        Entity side = currentSnap.getTarget();
                                        if (side != null) {
                                            if (selectedEntities.contains(side)) {
                                                if (currentAction ==
                                                        CogoAction.eSelectionRemove) {
                                                    selectedEntities.remove(side);
                                                }
                                            } else if (currentAction ==
                                                    CogoAction.eSelectionAdd) {
                                                selectedEntities.add(side);
                                            }
                                        }
                                    } else if (cogoState == 3) {
                                        notifyCogoTool();
                                    } else {
                                        cogoMode = 1;
                                    }
                                    break;

                                // The first corner is the snap point or a copy of the cursor
                                // position. cogoMode then becomes 11 to wait for the second
                                // corner.
                                case 9:
                                    // first corner of the selection area
                                    cogoPoints.clear();
                                    if (currentSnap != null) {
                                        cogoPoints.add(currentSnap.getPoint());
                                    } else {
                                        cogoPoints.add(cursorWorld.copy());
                                    }
                                    cogoMode = 11;
                                    break;

                                case 10: {
                                    // second corner of the selection area
                                    if (cogoPoints.size() != 1) {
                                        throw new RuntimeException("The CogoData must have one value saved!");
                                    }
                                    cogoPoints.add(getCurrentPosition());

                                    if (cogoPoints.size() == 2) {
                                        Point2D first = cogoPoints.get(0);
                                        Point2D last = cogoPoints.get(1);

                                        // right to left selects by crossing
                                        if (first.xCoord > last.xCoord) {
                                            crossing = true;
                                        }

                                        geometry.BoundingBox box = new geometry.BoundingBox(first, last);

                                        // The move and rotate tools select project points inside
                                        // the box. The point list is locked with the class name
                                        // for the loop, and break skips the entity scan and leaves
                                        // cogoMode at 5.
                                        if ((cogoTool != null) &&
                                                ((cogoTool instanceof MovePointsTool) ||
                                                        (cogoTool instanceof RotatePointsTool))) {
                                            // these tools select project points
                                            SyncPointList pointList =
                                                    PointLayer.getInstance().getPointList();
                                            pointList.lock(getClass().getSimpleName());
                                            for (SurveyPoint candidate :
                                                    (Iterable<SurveyPoint>)pointList) {
                                                if (cogoTool.canAcceptEntity(
                                                        new PointSource(candidate), true)) {
                                                    Point2D point = candidate.getCoordinates2D();
                                                    if (box.contains(point.xCoord, point.yCoord) &&
                                                            !selectedRecords.contains(candidate)) {
                                                        selectedRecords.add(candidate);
                                                    }
                                                }
                                            }
                                            pointList.unlock(getClass().getSimpleName());

                                            cogoMode = 5;
                                            break;
                                        }

                                        CadEntitiesTable list = snapSource.getEntityList();
                                        if (list != null) {
                                            for (Entity entity : list) {
                                                if (!selectedEntities.contains(entity)) {
                                                    geometry.BoundingBox boundary = entity.getBounds();
                                                    // Window selection keeps only entities whose bounds
                                                    // lie inside the box; crossing selection also keeps
                                                    // entities whose bounds intersect it.
                                                    if (!box.containsBounds(boundary) &&
                                                            (!crossing || !box.intersects(boundary))) {
                                                        continue;
                                                    }
                                                    // The tool can refuse an entity only while cogoState
                                                    // is 3.
                                                    if ((cogoState == 3) && (cogoTool != null) &&
                                                            !cogoTool.canSelect(entity, true)) {
                                                        continue;
                                                    }
                                                    selectedEntities.add(entity);
                                                }
                                            }
                                        }
                                    }

                                    // Returning to raw mode 9 lets the next tap start another
                                    // rectangle, which adds to the same selection.
                                    cogoMode = 9;
                                    break;
                                }

                                default: {
                                    // Mode value 3 replaces the record selection with the snapped
                                    // project point, and value 7 replaces the entity selection
                                    // with the snapped entity.
                                    int selectMode = AntennaCodes.ordinal(cogoMode);
                                    if (selectMode != 3) {
                                        if (selectMode == 7) {
                                            if (currentSnap != null) {
                                                Entity side = currentSnap.getTarget();
                                                if (side != null) {
                                                    selectedEntities.clear();
                                                    selectedEntities.add(side);
                                                }
                                            }
                                        }
                                    } else if (currentSnap != null) {
                                        SurveyPoint point = currentSnap.getData()
                                                .getOrCreateProjectPoint(false, false);
                                        if (point != null) {
                                            selectedRecords.clear();
                                            selectedRecords.add(point);
                                        }
                                    }

                                    // For state values other than 0 and 1, the tap ends here, and
                                    // value 2 also notifies the tool. Only values 0 and 1 go on to
                                    // add, accept or delete points.
                                    int state = AntennaCodes.ordinal(cogoState);
                                    if ((state != 0) && (state != 1)) {
                                        if (state == 2) {
                                            notifyCogoTool();
                                        }
                                        break;
                                    }

                                    Point2D pos = new Point2D(
                                            cursorPoint.x, cursorPoint.y);

                                    if (getActivity().bubbleHelper
                                            .showHintAt(R.id.minicad_action_button,
                                                    getActionButtonRect())) {
                                        break;
                                    }

                                    getActivity().hideAllPanels(false);

                                    if (currentAction == CogoAction.eObjectAdd) {
                                        // With blnZoomAllOnLaunch set and outside geo-reference,
                                        // the position goes through a coordinate keypad in display
                                        // units before PointCopyCallback takes it. Otherwise it is
                                        // committed directly.
                                        if (ActivityNewCAD.blnZoomAllOnLaunch &&
                                                (displayMode !=
                                                        DrawPanelViewBase.DisplayMode.eGeoRef)) {
                                            // let the user check the coordinates first
                                            Point3D position =
                                                    new Point3D(getCurrentPosition());
                                            position.xCoord = UnitUtils
                                                    .toDisplayLength(position.xCoord);
                                            position.yCoord = UnitUtils
                                                    .toDisplayLength(position.yCoord);
                                            position.zCoord = UnitUtils
                                                    .toDisplayLength(position.zCoord);

                                            CoordinateKeypad kp = new CoordinateKeypad(getContext(),
                                                    new PointCopyCallback(this, position, pos));
                                            kp.selectSpatial(position);
                                            kp.selectField(2);
                                            kp.setTitle(R.string
                                                    .title_minicad_new_point_coordinate);
                                            kp.enableBackPress();
                                            break;
                                        }

                                        commitPoint(getCurrentPosition());
                                        break;
                                    }

                                    // The snapped source becomes a record. Accepting adds it to
                                    // the open entity and checks for closure; deleting removes the
                                    // last vertex of the open entity.
                                    Point3D position = getCurrentPosition();
                                    PointRecord record = buildRecord(
                                            currentSnap.getData());
                                    if (currentAction == CogoAction.eSelectionOK) {
                                        recordSink.addRecord(record);
                                        checkCogoComplete(position);
                                    } else if (currentAction == CogoAction.eObjectDelete) {
                                        // remove the last vertex
                                        CadVertex end = findLastEntity();
                                        if (end != null) {
                                            Entity entity = end.getParent();
                                            if (entity != null) {
                                                entity.removeVertex(end);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        } else {
                            // multiple point selection
                            if (currentSnap != null) {
                                SurveyPoint ref = currentSnap.getData()
                                        .getOrCreateProjectPoint(false, false);
                                if (ref != null) {
                                    if (currentAction == CogoAction.eSelectionAdd) {
                                        if (!selectedRecords.contains(ref)) {
                                            selectedRecords.add(ref);
                                        }
                                    } else if (currentAction == CogoAction.eSelectionRemove) {
                                        selectedRecords.remove(ref);
                                    } else if (cogoTool != null) {
                                        cogoTool.onAction(currentAction.toToolAction());
                                    }
                                }
                            } else if (cogoState == 3) {
                                notifyCogoTool();
                            } else {
                                cogoMode = 1;
                            }
                        }

                        // The tap is not consumed: after these updates, the event still reaches
                        // super.dispatchTouchEvent.
                        updateAction();
                        updateMessage();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                // ACTION_UP after a drag is consumed, so the base view never sees the end of a
                // gesture whose start it did not see.
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Each move keeps the handle under the finger and queues a fresh snap search for
                // the new cursor position.
                if (dragging) {
                    moveCursor(x - (dragSign * buttonOffset), y - buttonOffset,
                            true);
                    updateSnapHint();
                    return true;
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    // handle a request from the active cogo tool
    public void handleCogoRequest(int request, Object... params) {
        // Maps the AntennaCodes value of the request to a new cogoMode or a dialog; for example,
        // value 6 sets cogoMode 4. An unknown value throws before lastCogoRequest is stored.
        switch (AntennaCodes.ordinal(request)) {
            case 0:
            case 20:
                cogoMode = 1;
                break;

            case 1:
            case 2:
            case 5:
                cogoMode = 3;
                break;

            case 3:
                cogoMode = 6;
                break;

            case 4:
                cogoMode = 2;
                break;

            case 6:
                cogoMode = 4;
                break;

            case 7:
                cogoMode = 5;
                break;

            case 8:
                cogoMode = 8;
                break;

            case 9:
                cogoMode = 9;
                break;

            case 10:
                cogoMode = 7;
                break;

            case 11:
                getActivity().openLayers();
                break;

            case 12:
                selectedEntities.clear();
                selectedRecords.clear();
                break;

            case 13:
            case 14: {
                String prompt = null;
                Point2D coordinate = null;

                // A Point2D first parameter sets the starting coordinate, and a second one becomes
                // the prompt through toText. Without it an empty Point3D is used, so the keypad
                // opens in spatial form.
                if ((params.length > 0) &&
                        (params[0] instanceof Point2D)) {
                    coordinate = (Point2D)params[0];

                    if (params.length > 1) {
                        prompt = toText(params[1]);
                    }
                }

                if (coordinate == null) {
                    coordinate = new Point3D();
                }

                CoordinateKeypad keypad = new CoordinateKeypad(getActivity(),
                        new PointMessageCallback(this));

                if (coordinate instanceof Point3D) {
                    keypad.selectSpatial((Point3D)coordinate);
                } else {
                    keypad.selectPlanar(coordinate);
                }

                keypad.setMessage(prompt);
                keypad.enableBackPress();
            }
            break;

            case 15:
                // The distance and angle keypads start at 0 without a Double parameter; the scale
                // keypad starts at 1.0, shown as 100 percent.
                if ((params.length > 0) && (params[0] instanceof Double)) {
                    showDistanceDialog((Double)params[0]);
                } else {
                    showDistanceDialog(0.0);
                }
                break;

            case 16:
                if ((params.length > 0) && (params[0] instanceof Double)) {
                    showAngleDialog((Double)params[0]);
                } else {
                    showAngleDialog(0.0);
                }
                break;

            case 17:
                if ((params.length > 0) && (params[0] instanceof Double)) {
                    showScaleDialog((Double)params[0]);
                } else {
                    showScaleDialog(1.0);
                }
                break;

            case 18: {
                // The first parameter is the message and the second the title, both through
                // toText; request 19 uses a confirm box with cancel and OK callbacks.
                FloatMessage message = new FloatMessage(getActivity(),
                        new OkMessageCallback(this));

                if (params.length > 0) {
                    message.setMessage(toText(params[0]));

                    if (params.length > 1) {
                        message.setTitle(toText(params[1]));
                    }
                }

                message.enableBackPress();
            }
            break;

            case 19: {
                FloatMessage message = new FloatConfirm(getActivity(),
                        new CancelOkMessageCallback(this));

                if (params.length > 0) {
                    message.setMessage(toText(params[0]));

                    if (params.length > 1) {
                        message.setTitle(toText(params[1]));
                    }
                }

                message.enableBackPress();
            }
            break;

            // Both requests cancel the run but keep the selections; request 22 also shows an error
            // toast. cancelCogo leaves cogoTool null, so the lastCogoRequest checks against
            // cogoTool have no effect until a tool is set again.
            case 21:
                cancelCogo(false);
                break;

            case 22:
                cancelCogo(false);
                getActivity().showToastString("Error inner Cogo operation!",
                        Toast.LENGTH_SHORT, true, true);
                break;

            default:
                throw new RuntimeException("cogoRequest unknown!");
        }

        // store the request
        lastCogoRequest = request;
        updateAction();
        updateMessage();
    }

    // clear the selection for any tool
    protected void cancelCogo(boolean acknowledge) {
        // Only acknowledge clears the selections. resetCogo runs before refreshState and
        // updateMessage, so both already see the idle mode.
        if (acknowledge) {
            selectedRecords.clear();
            selectedEntities.clear();
        }

        resetCogo();
        snapSource.invalidateBounds();
        refreshState(false);
        updateMessage();
        getActivity().refreshButtons();
        updateSnapHint();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only the action bitmaps are recycled; the snap drawables are simply dropped. Any
        // exception is printed, not rethrown.
        super.finalize();

        try {
            if (actionIcons != null) {
                for (Bitmap b : actionIcons.values()) {
                    b.recycle();
                }

                actionIcons.clear();
                actionIcons = null;
            }

            if (snapIcons != null) {
                snapIcons.clear();
                snapIcons = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PointRecord getRecordFor
            (CadTool source, PointSource selectedItem) {
        return buildRecord(selectedItem);
    }

    // build record for a snapped item
    protected PointRecord buildRecord(PointSource item) {
        // A project point or referenced item gives a survey record with the point's row id, local
        // northing, easting and elevation, and geodetic values. Anything else, or a failed lookup,
        // becomes a new input record from its position.
        if (item.isProjectPoint() || item.hasRef(false)) {
            SurveyPoint point = item.getOrCreateProjectPoint(true, false);
            if (point != null) {
                PointRecord record = new PointRecord();

                // copy survey point data
                record.id = point.getRowId();
                record.localOffset.setDx(point.getCoordNorthing());
                record.localOffset.setDy(point.getCoordEasting());
                record.localOffset.setDh(point.getCoordElevation());
                record.coordinateType = LocationSource.Local;
                record.pointType = PointType.POINT_TYPE_SURVEY;
                record.name = point.getPointName();
                record.code = point.getComment();
                record.codeMode = point.getOrigin();

                // compute geodetic coordinates
                SettingsStore settings = new SettingsStore();
                PooledBlhCoord blhCoord = BlhCoordPool.getInstance().obtain();
                CoordinateSystemManager.getInstance().convertXyhToBlh(record.localOffset
                        .getDx(), record.localOffset.getDy(), record.localOffset
                        .getDh(), blhCoord, settings);
                record.latitude = blhCoord.getLatitude();
                record.longitude = blhCoord.getLongitude();
                record.altitude = blhCoord.getAltitude();
                blhCoord.recycle();
                return record;
            }
        }

        return buildInputRecord(item.asPoint());
    }

    // create for point
    public PointRecord buildInputRecord(Point3D point) {
        // New input records get id -1, the root layer, the next point name and the target code
        // from the layer cache. The code mode says whether that code is an index or a value.
        PointRecord record = new PointRecord();

        // copy coordinates
        record.id = -1L;
        // Dx takes the northing, which is map y, and Dy takes the easting, which is map x,
        // matching setCursorWorld.
        record.localOffset.setDx(point.yCoord);
        record.localOffset.setDy(point.xCoord);
        record.localOffset.setDh(point.zCoord);
        record.coordinateType = LocationSource.Local;
        record.pointType = PointType.POINT_TYPE_INPUT;
        record.layerId = snapSource.getRootNode().id;

        // construct other parameters
        record.name = getCurrentPointName();
        record.code = RecordPointSharedData.getInstance().
                getLayerCache().getTargetName();
        if (RecordPointSharedData.getInstance().getLayerCache().isByIndex()) {
            record.codeMode = FeatureCodeType.CodeIsIDOfFeatureCode;
        } else {
            record.codeMode = FeatureCodeType.CodeIsValueOfFeatureCode;
        }

        // compute geodetic coordinates
        SettingsStore settings = new SettingsStore();
        PooledBlhCoord blhCoord = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance()
                .convertXyhToBlh(record.localOffset.getDx(), record.localOffset.getDy(),
                        record.localOffset.getDh(), blhCoord, settings);
        record.latitude = blhCoord.getLatitude();
        record.longitude = blhCoord.getLongitude();
        record.altitude = blhCoord.getAltitude();
        blhCoord.recycle();

        return record;
    }

    // submit a new snap search to the worker
    protected void updateSnapHint() {
        // Nothing happens while the activity is finishing or has no search thread. If the thread
        // is not waiting to take the new query, a DrawPanelRunnable is posted instead.
        ActivityNewCAD parent = getActivity();
        if ((parent != null) && !parent.isFinishing()) {
            NearPointSearchThread thread = parent.pointUpdateThread;
            if ((thread != null) && !thread.wakeIfWaiting(buildSnapQuery(false))) {
                post(new DrawPanelRunnable(this, 0));
            }
        }
    }

    protected void drawOverlay(Canvas canvas) {
        // Draws in layers, from bottom to top: snap crosshair lines, snap candidates, selections,
        // the snapped side, the tool's overlay, the area rubber band, the wedge and fingerprint,
        // the action button and the cursor. A new renderer is built each frame for drawEntity.
        drawer = new ShapeRenderer(canvas, scene, paint);

        if (currentSnap != null) {
            // draw cross-hair line
            paint.setColor(darkTheme ? 0xC0FFFFFF : 0xA0808080);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f);

            float snapX = snapScreenPoint.x;
            canvas.drawLine(snapX, 0.0f, snapX,
                    viewBounds.height(), paint);
            canvas.drawLine(0.0f, snapScreenPoint.y, viewBounds.width(),
                    snapScreenPoint.y, paint);
        }

        // show the snap candidates in the point modes
        int drawMode = AntennaCodes.ordinal(cogoMode);
        // Snap candidates are only drawn for mode values 0 to 5.
        if ((drawMode >= 0) && (drawMode <= 5)) {
            snapQuery.outputPoints.drawAll(canvas, this);
        }

        // show the selected entities
        Iterator<Entity> it = selectedEntities.iterator();
        while (it.hasNext()) {
            drawEntity(it.next(), 0xFF00A000);
        }

        // show the selected points
        for (SurveyPoint point : selectedRecords) {
            paint.setColor(0xFF00A000);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);

            // Selected project points are drawn in green with size 6 * density, 12 at density 2.
            drawer.drawPoint(point.copyOfCoordinates(), density * 6f);
        }

        // show the current selectable entity
        if ((cogoMode == 8) || (cogoMode == 9)) {
            if (currentAction != CogoAction.eNoAction) {
                if (currentSnap != null) {
                    Entity snapEntity =
                            currentSnap.getTarget();
                    if (snapEntity != null) {
                        drawEntity(snapEntity, 0xFF00A000);
                    }
                }
            }
        }

        // show the snapped side
        if (cogoMode == 7) {
            if ((currentSnap != null) &&
                    cogoTool
                    .canAcceptEntity(currentSnap.getData(), true)) {
                // The side is read from the snap's user data, which must be a list starting with
                // two vertices. Other data leaves the list empty.
                Object data = currentSnap.getUserData();
                ElementList elements = new ElementList();

                // extract nodes
                if (data instanceof ArrayList) {
                    ArrayList<?> values = (ArrayList<?>)data;
                    if (values.size() >= 2) {
                        Object arg0 = values.get(0);
                        if (arg0 instanceof CadVertex) {
                            Object arg1 = values.get(1);
                            if (arg1 instanceof CadVertex) {
                                elements.add((CadVertex)arg0);
                                elements.add((CadVertex)arg1);
                            }
                        }
                    }
                }

                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);
                drawer.drawPolyline(elements);
            }
        }

        // let the tool draw its own overlay
        if (cogoState == 3) {
            if (cogoTool != null) {
                cogoTool.drawOverlay(canvas, scene);
            }
        }

        // selection area being dragged
        if (AntennaCodes.ordinal(cogoMode) == 10) {
            Point2D first = cogoPoints.get(0);
            Point ptStart = scene.toScreenPoint(first);
            Point ptEnd = cursorPoint;

            int left = Math.min(ptStart.x, ptEnd.x);
            int top = Math.min(ptStart.y, ptEnd.y);
            int right = Math.max(ptStart.x, ptEnd.x);
            int bottom = Math.max(ptStart.y, ptEnd.y);
            Rect boundary = new Rect(left, top, right, bottom);

            // window and crossing use different colors
            if (ptEnd.x > ptStart.x) {
                paint.setColor(Color.BLUE);
            } else {
                paint.setColor(Color.GREEN);
            }

            paint.setAlpha(64);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(boundary, paint);

            paint.setAlpha(128);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density * 2.0f);
            paint.setPathEffect(dashEffect);
            canvas.drawRect(boundary, paint);

            // Alpha and path effect are reset here because the shared paint is used next by the
            // wedge.
            paint.setAlpha(255);
            paint.setPathEffect(null);

            // show the start icon
            int side = (int)(density * 30f);
            int radius = side / 2;
            startIcon.setBounds(ptStart.x - radius, ptStart.y - side + 2,
                    ptStart.x + radius, ptStart.y + 2);
            startIcon.draw(canvas);
        }

        Point pButton;

        if (currentSnap != null) {
            pButton = snapScreenPoint;
        } else {
            pButton = cursorPoint;
        }

        // wedge from the marker to the fingerprint handle
        double dx = dragSign * buttonOffset + (cursorPoint.x - pButton.x);
        double dy = cursorPoint.y - pButton.y + buttonOffset;
        double dist = Math.sqrt(dy * dy + dx * dx);
        double phi = Math.atan2(dx, dy);
        double halfSweep = Math.PI / 2.0 - Math.asin((hitRadius + 1) / dist);
        float baseAngle = (float)Math.toDegrees(phi + Math.PI - halfSweep);
        float sweep = (float)Math.toDegrees(halfSweep * 2.0);

        int bufferX = cursorPoint.x + (buttonOffset * dragSign);
        int bufferY = cursorPoint.y + buttonOffset;
        RectF arc = new RectF(bufferX - hitRadius, bufferY - hitRadius,
                bufferX + hitRadius, bufferY + hitRadius);

        arcPath.reset();
        arcPath.moveTo(pButton.x, pButton.y);
        arcPath.arcTo(arc, baseAngle, sweep, false);
        arcPath.close();

        paint.setColor(0x80B0B020);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arcPath, paint);

        // draw the finger print
        if (fingerprintIcon != null) {
            // The fingerprint uses the same square as its hit zone, at about three quarters
            // opacity.
            fingerprintIcon.setAlpha(0xC0);
            bufferX = cursorPoint.x + (buttonOffset * dragSign);
            bufferY = cursorPoint.y + buttonOffset;
            fingerprintIcon
                    .setBounds(bufferX - hitRadius, bufferY - hitRadius,
                            bufferX + hitRadius, bufferY + hitRadius);
            fingerprintIcon.draw(canvas);
        }

        // draw the action button if needed
        Bitmap button = actionIcons.get(pendingAction);
        if (acquiring && (button != null)) {
            // The button is drawn at the same centre the touch handler tests, squeezed into a
            // square of two hit radii.
            float buttonX = (buttonOffset - buttonSize) * dragSign
                    + cursorPoint.x;
            float buttonY = cursorPoint.y + buttonOffset - 1;

            paint.setAlpha(0xC0);

            Rect source = new Rect(0, 0, button.getWidth() - 1,
                    button.getHeight() - 1);
            float r = hitRadius;
            canvas.drawBitmap(button, source, new RectF(buttonX - r,
                    buttonY - r, buttonX + r, buttonY + r), paint);

            paint.setAlpha(0xFF);
        }

        Point pnCursorArea;
        if (currentSnap != null) {
            pnCursorArea = snapScreenPoint;
        } else {
            pnCursorArea = cursorPoint;
        }

        // cursor shape depends on the mode
        switch (AntennaCodes.ordinal(cogoMode)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10: {
                // A thin full cross first, then a thicker broken cross: the white outline is drawn
                // one pixel longer at each end, then the blue cross over it.
                float cross = arrowLength * scaleForMode(iconScale);
                paint.setColor(0xA00000FF);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.0f);

                canvas.drawLine(pnCursorArea.x - cross, pnCursorArea.y,
                        pnCursorArea.x + cross, pnCursorArea.y, paint);
                canvas.drawLine(pnCursorArea.x, pnCursorArea.y - cross,
                        pnCursorArea.x, pnCursorArea.y + cross, paint);

                // white outline below the blue cross
                float dim = strokeWidth * scaleForMode(iconScale);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(2.0f + dim);
                drawCrosshair(canvas, pnCursorArea, 1);

                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(dim);
                drawCrosshair(canvas, pnCursorArea, 0);
            }
            break;

            case 6:
            case 7:
            case 8: {
                // Each side gets two segments running from a corner to sizeTail, leaving a gap in
                // the middle. At density 2 and scale 1.0 the corner is 25 and the tail 11, so each
                // segment is 14 pixels with a 22-pixel gap.
                float sizeCorner = tickLength *
                        scaleForMode(iconScale);
                float sizeTail = tickGap * scaleForMode
                        (iconScale);

                paint.setColor(Color.BLUE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);

                // top left
                canvas.drawLine(pnCursorArea.x - sizeCorner,
                        pnCursorArea.y - sizeCorner,
                        pnCursorArea.x - sizeTail,
                        pnCursorArea.y - sizeCorner, paint);

                // top right
                canvas.drawLine(
                        pnCursorArea.x + sizeTail,
                        pnCursorArea.y - sizeCorner,
                        pnCursorArea.x + sizeCorner,
                        pnCursorArea.y - sizeCorner, paint);

                // right top
                canvas.drawLine(pnCursorArea.x + sizeCorner,
                        pnCursorArea.y - sizeCorner,
                        pnCursorArea.x + sizeCorner,
                        pnCursorArea.y - sizeTail, paint);

                // right bottom
                canvas.drawLine(pnCursorArea.x + sizeCorner,
                        pnCursorArea.y + sizeTail,
                        pnCursorArea.x + sizeCorner,
                        pnCursorArea.y + sizeCorner, paint);

                // bottom right
                canvas.drawLine(pnCursorArea.x + sizeCorner,
                        pnCursorArea.y + sizeCorner,
                        pnCursorArea.x + sizeTail,
                        pnCursorArea.y + sizeCorner, paint);

                // bottom left
                canvas.drawLine(pnCursorArea.x - sizeTail,
                        pnCursorArea.y + sizeCorner,
                        pnCursorArea.x - sizeCorner,
                        pnCursorArea.y + sizeCorner, paint);

                // left bottom
                canvas.drawLine(pnCursorArea.x - sizeCorner,
                        pnCursorArea.y + sizeCorner,
                        pnCursorArea.x - sizeCorner,
                        pnCursorArea.y + sizeTail, paint);

                // left top
                canvas.drawLine(pnCursorArea.x - sizeCorner,
                        pnCursorArea.y - sizeTail,
                        pnCursorArea.x - sizeCorner,
                        pnCursorArea.y - sizeCorner, paint);
            }
            break;

            default:
                break;
        }
    }

    // draw the entity on the screen
    protected void drawEntity(Entity entity, int color) {
        // Requires drawer to have been set by drawOverlay in the same frame.
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        drawer.setEntity(entity);
        drawer.drawEntity();
    }

    // draw a construction line of a projected intersection
    protected void drawIntersectionLine(Canvas canvas,
            Interval slice, int index, Point dotMarker) {
        // Only flagged parts are drawn. Arcs are drawn with negated angles; for example, start 30
        // and end 120 degrees give a drawArc start of 330 with sweep -90 for a clockwise arc, and
        // 270 otherwise.
        if (slice.getFlag(index)) {
            Object obj = slice.getValue(index);

            if (obj instanceof ArcShape) {
                ArcTracker arc = ((ArcShape)obj).createPath();
                float initialAngle = (float)Math.toDegrees(arc.startAngle);
                float sweep = (float)Math.toDegrees(arc.endAngle) - initialAngle;

                Point center = scene.toScreenPoint(arc.center);
                int radius = (int)scene.toScreenLength(arc.radius);

                RectF bb = new RectF(center.x - radius, center.y - radius,
                        center.x + radius, center.y + radius);

                // screen angles run the other way
                canvas.drawArc(bb, 360.0f - initialAngle,
                        (arc.clockwise ? 0 : 360) - sweep, false, paint);
                return;
            }

            PointSource ref;
            // Other supported objects are turned into a point, and a line is drawn from it to the
            // marker; unsupported objects draw nothing.
            if (obj instanceof Interval) {
                ref = new PointSource((Interval)obj);
            } else if (obj instanceof project.store.PointRecord) {
                ref = new PointSource((project.store.PointRecord)obj);
            } else if (obj instanceof CadVertex) {
                ref = new PointSource((CadVertex)obj);
            } else if (obj instanceof SurveyPoint) {
                ref = new PointSource((SurveyPoint)obj);
            } else if (obj instanceof Point3D) {
                ref = new PointSource((Point3D)obj);
            } else {
                ref = null;
            }

            if (ref != null) {
                Point pt = scene.toScreenPoint(ref.asPoint());
                canvas.drawLine(pt.x, pt.y, dotMarker.x, dotMarker.y,
                        paint);
            }
        }
    }

    // trace a cross-hair figure
    protected void drawCrosshair(Canvas canvas, Point point, int d) {
        // Four arms run from arrowInner to arrowHalf, scaled, and d lengthens each arm by d pixels
        // at both ends. At density 2 and scale 1.0 they run from 16 to 50 pixels, and from 15 to
        // 51 for the outline.
        float buttonWidth = arrowHalf * scaleForMode(iconScale);
        float s2 = arrowInner * scaleForMode(iconScale);

        // horizontal
        canvas.drawLine(point.x - buttonWidth - d, point.y, point.x - s2 + d,
                point.y, paint);
        canvas.drawLine(point.x + buttonWidth + d, point.y, point.x + s2 - d,
                point.y, paint);

        // vertical
        canvas.drawLine(point.x, point.y - buttonWidth - d, point.x,
                point.y - s2 + d, paint);
        canvas.drawLine(point.x, point.y + buttonWidth + d, point.x,
                point.y + s2 - d, paint);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Overlay failures are printed, so the base content drawn before them remains on screen.
        super.drawContent(canvas);

        try {
            drawOverlay(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Markers outside the view are skipped. Projection snaps get a dashed line from their
     * reference point, and projected intersections get both construction lines before the marker
     * itself.
     */
    public void drawSnapMarker(PointItem snapResult, Canvas canvas) {
        Point center = scene.toScreenPoint(snapResult.getPoint());
        if (viewBounds.contains(center.x, center.y)) {
            Point3D reference = snapResult.getCachedPoint();

            // projection line
            if (snapResult.getSource() == SnapType.eProjection
                    && (reference != null)) {
                paint.setColor(Color.MAGENTA);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);
                paint.setPathEffect(dashEffect);

                Point pReference = scene.toScreenPoint(reference);
                canvas.drawLine(pReference.x, pReference.y, center.x, center.y,
                        paint);

                paint.setPathEffect(null);
            }

            // both lines of a projected intersection
            if (snapResult.getSource() == SnapType.eIntersProjected) {
                Interval inter = snapResult.getData().asLine();
                if (inter != null) {
                    paint.setColor(Color.MAGENTA);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(lineWidth);
                    paint.setPathEffect(dashEffect);

                    drawIntersectionLine(canvas, inter, 1, center);
                    drawIntersectionLine(canvas, inter, 2, center);

                    paint.setPathEffect(null);
                }
            }

            switch (iconMode.ordinal()) {
                case 0:
                    break;

                case 1:
                    // trace a circle
                    switch (snapResult.getSource().ordinal()) {
                        // The circle marker is drawn for ordinals 1 to 10, 12 and 13, the same
                        // ordinals that have snap icons.
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 13:
                            paint.setColor(0x3000FF00);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawCircle(center.x, center.y, snapRadius,
                                    paint);

                            paint.setColor(Color.GREEN);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(2.0f);
                            canvas.drawCircle(center.x, center.y, snapRadius,
                                    paint);
                            break;

                        default:
                            break;
                    }
                    break;

                case 2: {
                    // get the icon from the map
                    Drawable icon = snapIcons.get(snapResult
                            .getSource());
                    if (icon != null) {
                        icon.setBounds(center.x - snapIconHalf, center.y
                                        - snapIconHalf, center.x + snapIconHalf,
                                center.y + snapIconHalf);
                        icon.draw(canvas);
                    }
                    break;
                }

                default:
                    throw new IllegalStateException("Unexpected value: " + iconMode);
            }
        }
    }

    // last vertex of the entity being drawn
    protected CadVertex findLastEntity() {
        // Walks the open entity to its last vertex. The result is null without a document, an undo
        // state or a live entity with at least one vertex.
        CadDocument source = snapSource;
        if (source != null) {
            OpenEntityStore.OpenState undo = source.getUndoState();
            if (undo != null) {
                Entity entity = undo.entity.get();
                if ((entity != null) && (entity.getVertexCount() >= 1)) {
                    EntityCursor it = new EntityCursor(entity, true);
                    CadVertex acquired = it.next();
                    while (it.hasNext()) {
                        acquired = it.next();
                    }
                    return acquired;
                }
            }
        }

        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // On the first layout, with old sizes not above zero, the cursor starts at the centre.
        // Later the cursor keeps its map position. The margins are then recomputed and the cursor
        // clamped into them.
        super.onSizeChanged(w, h, oldw, oldh);

        viewBounds.set(0, 0, w, h);
        if ((oldw <= 0) && (oldh <= 0)) {
            cursorPoint.set(w / 2, h / 2);
        } else {
            cursorPoint = scene.toScreenPoint(cursorWorld);
        }
        layoutIcons();

        clampCursor();
    }

    // get action rectangle
    protected Rect getActionButtonRect() {
        // Returns the action button's hit square in content-view coordinates for the hint bubble.
        // It has the same centre as the touch test, with the horizontal offset negated when
        // mirrored.
        Point frame = getWindowOrigin();
        frame.offset(cursorPoint.x, cursorPoint.y);
        frame.offset(mirrored ? -buttonOffset + buttonSize : buttonOffset -
                buttonSize, buttonOffset);
        Rect hitZone = new Rect(frame.x, frame.y, frame.x, frame.y);
        hitZone.inset(-hitRadius, -hitRadius);

        return hitZone;
    }

    // get rectangle for finger icon
    protected Rect getFingerprintRect() {
        // Uses the same square as the fingerprint hit test, shifted into content-view coordinates.
        Point frame = getWindowOrigin();
        frame.offset(cursorPoint.x, cursorPoint.y);
        frame.offset(mirrored ? -buttonOffset : buttonOffset, buttonOffset);
        Rect hitZone = new Rect(frame.x, frame.y, frame.x, frame.y);
        hitZone.inset(-hitRadius, -hitRadius);

        return hitZone;
    }

    // get window origin
    protected Point getWindowOrigin() {
        // Subtracting the content view's top turns window coordinates into content coordinates.
        int pos[] = new int[2];
        getLocationInWindow(pos);

        View contentView =
                getActivity().getWindow().findViewById(android.R.id.content);

        // relative to the content view
        return new Point(pos[0], pos[1] - contentView.getTop());
    }

    // convert to activity class
    protected ActivityNewCAD getActivity() {
        // The view must live in an ActivityNewCAD; any other context makes this cast throw
        // ClassCastException.
        return (ActivityNewCAD)getContext();
    }

    /**
     * Returns the point halfway between the cursor and the fingerprint handle.
     */
    protected Point getButtonCenter() {
        Point origin = new Point(cursorPoint);

        if (mirrored) {
            origin.offset(-buttonOffset / 2, buttonOffset / 2);
        } else {
            origin.offset(buttonOffset / 2, buttonOffset / 2);
        }

        return origin;
    }

    // fill structure for sharing snap info
    public CadDataExchange buildSnapQuery(boolean resetExtents) {
        // A reset also clears the inputs and limits the search to the visible map window.
        if (resetExtents) {
            // initialize search for new view
            snapQuery.clearInput();
            snapQuery.sourceData = project;
            snapQuery.extraItems = null;

            BoundingBox boundary = null;
            if (scene != null) {
                Point2D ptMin = new Point2D();
                Point2D ptMax = new Point2D();

                // visible window in map units
                scene.screenToWorld(0.0, 0.0, ptMin);
                scene.screenToWorld(getWidth(), getHeight(), ptMax);
                boundary = new BoundingBox(ptMin, ptMax);
            }
            snapQuery.config = boundary;
        }

        // squared snap radius
        double a1 = 0.0;
        // The radii are squared map lengths of 50 and 200 pixels. At 0.1 map units per pixel,
        // nearRadius is 25 and minDistance is 400. With snapNearby off, nearRadius stays 0.
        if (snapNearby) {
            double snapLength = scene.toMapLength(50.0);
            a1 = snapLength * snapLength;
        }

        // squared search radius
        double searchLength = scene.toMapLength(200.0);
        double a = searchLength * searchLength;

        Point3D lastPosition = new Point3D(cursorWorld.xCoord, cursorWorld.yCoord,
                ActivityNewCAD.dblLastZoomFactor);

        // use only visible layers
        ArrayList<Long> visibleLayers = new ArrayList<Long>();
        // The ids of visible layers go into excludedIds, replacing the previous list.
        for (Layer layer : snapSource.getRootLookup().getLayers()) {
            if (layer.visible) {
                visibleLayers.add(layer.id);
            }
        }

        snapQuery.nearRadius = a1;
        snapQuery.minDistance = a;
        snapQuery.maxCount = 5;
        snapQuery.lastPoint = lastPosition;

        snapQuery.excludedIds.clear();
        snapQuery.excludedIds.addAll(visibleLayers);

        // While a tool runs in state 3 its entity filter is used; otherwise the last vertex of the
        // open entity is the reference.
        if ((cogoState == 3) && (cogoTool != null)) {
            // use tool filter
            snapQuery.reference = cogoTool.getEntityFilter();
        } else {
            snapQuery.reference = new PointSource(findLastEntity());
        }

        // The point-picking values 0 to 2 use the user's snap mask; the other modes force the one
        // snap kind they select by, and the area modes snap to nothing.
        switch (AntennaCodes.ordinal(cogoMode)) {
            case 0:
            case 1:
            case 2:
                snapQuery.mode = snapType;
                break;

            case 3:
            case 4:
                snapQuery.mode = SnapType.ePoint.getBit();
                break;

            case 5:
                snapQuery.mode = SnapType.eVertex.getBit();
                break;

            case 6:
                snapQuery.mode = SnapType.eNearLine.getBit();
                break;

            case 7:
            case 8:
                snapQuery.mode = SnapType.eNearest.getBit();
                break;

            case 9:
            case 10:
                snapQuery.mode = SnapType.eNone.getBit();
                break;

            default:
                break;
        }

        return snapQuery;
    }

    /**
     * The tool's scale is the display density.
     */
    public double getScale(CadTool tool) {
        return density;
    }

    public EntityList getSnapCache(CadTool tool) {
        return selectedEntities;
    }

    /**
     * Returns the current snap, or null when no snap point is found.
     */
    public PointItem getSnapPoint(CadTool tool) {
        return currentSnap;
    }
}
