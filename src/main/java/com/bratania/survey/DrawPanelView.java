/*
 * Draws the survey map panel onto a Canvas. drawContent picks one of three views: a full-screen
 * arrow pointing to the stake-out target, the normal 2D map (draw2D), or markers laid over a
 * Street View panorama. draw2D draws in a fixed order so that later items sit on top: blink
 * background, grid limit rectangle, animated effects, CAD shapes and layers, scale bar, project
 * data, highlight, the active work mode's targets, measure tool, then GPS or TPS markers.
 * Positions come from the shared SolutionManager, and each lockWithTrace is paired with an
 * endTrace in a finally block. The work mode ordinal decides which staking singleton draws its
 * target in each view.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.DisplayConfig;
import com.bratania.cube.config.TeltanexRangeList;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.rtk_setting.FormatHelper;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.teltanex.GeologyLineTeltanex;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.StakeNodeWrapper;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexOverlay;
import com.bratania.survey.teltanex.TeltanexRenderer;
import com.bratania.survey.teltanex.TeltanexSession;
import cad.model.CadDocument;
import cad.model.CadEntitiesTable;
import cad.model.CoordinateMapper;
import cad.model.Entity;
import cad.model.OpenEntityStore;
import cad.model.ShapeRenderer;
import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.License;
import app.activity.PreferenceStore;
import app.project.MainController;
import app.coord.PooledBlhCoord;
import geodesy3.LocalTransform;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.imaging.BitmapLoader;
import app.dxf.shapes.LayerConfigManager;
import app.map.overlay.MapOverlayPainter;
import app.map.overlay.MeasureTool;
import app.map.overlay.ScreenMapConverter;
import app.map.overlay.ScreenProjection;
import angle.LengthUnit;
import scaling.PixelScale;
import scaling.ScreenScale;
import survey.teltanex.StakeSlopeStaker;
import app.store.DataStore;
import app.store.StationSettings;
import geodesy2.SettingsStore;
import geodesy2.TypedValue2;
import text.StringFormat;
import app.tracking.TrackFilter;
import app.tracking.TrackFilterManager;
import ui.CommandStatusLogger;
import app.settings.UnitsConfig;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class DrawPanelView extends DrawPanelViewBase {
    /**
     * Set through setTeltaNexTarget and drawn by draw2D only when the work mode ordinal is 15.
     */
    private TeltanexRenderer teltaNexTarget;
    /** Up to three animated effects drawn over the map, each while its owner is set. */
    protected Object firstEffectOwner, secondEffectOwner, thirdEffectOwner;
    /**
     * draw2D draws an effect only while its matching owner is non-null. When drawFrame returns
     * false, the effect is disposed and nulled, so it stops even though its owner stays set.
     */
    protected PanelEffect firstEffect, secondEffect, thirdEffect;
    /**
     * When false, draw2D skips reading the solution, treats the device type as Invalid and the
     * position as NaN, so no GPS or TPS markers are drawn.
     */
    protected boolean showPosition = true;
    /**
     * A negative value means not yet loaded. draw2D fills it once from the 14sp font dimension,
     * the first time it draws a grid name.
     */
    protected int labelTextSize = -1;

    public DrawPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a fresh DrawState for LayerConfigManager.draw on each frame, targeting the view
     * canvas. scale is assigned only when License.isExpired(): 2.0 if the customization code
     * matches, 0 otherwise. In all other cases it keeps the DrawState default. flipped follows the
     * highlight-polyline-vertices display setting.
     */
    protected LayerConfigManager.DrawState createRenderState(Canvas canvas, ScreenProjection scene) {
        LayerConfigManager.DrawState drawState = new LayerConfigManager.DrawState();
        drawState.setTarget(canvas);
        drawState.renderer = scene;
        drawState.hasAlpha = false;
        if (License.isExpired()) {
            drawState.scale = CustomizationManager.getInstance().matchesCode("STD-DREDGE") ? 2.0f : 0.0f;
        }
        drawState.flipped = DisplayConfig.getInstance().isHighlightPlineVertices();
        return drawState;
    }

    /**
     * Returns the GPS solution position (read only when the solution is valid) or the TPS
     * station-settings target. It returns null for any other device type or for non-finite X/Y. A
     * NaN height becomes 0, so callers get a point usable in plane drawing.
     */
    protected Point3D getCurrentPosition() {
        Point3D point3D = new Point3D();
        SurveyDeviceType type = SystemConfig.getInstance().getActiveSurveyDevType();
        boolean isGPS = type == SurveyDeviceType.GPS,
                isTPS = type == SurveyDeviceType.TPS;
        if (isGPS) {
            SessionHandle handle = SolutionManager.getSharedInstance();
            try {
                // The finally below ends the trace even if reading coordinates throws, keeping
                // every lock/trace pair balanced.
                SolutionManager solMan = ((SolutionManager) handle).lockWithTrace("DrawPanelView.getCurrPos()");
                if (solMan.isSolutionValid()) {//check if solution is valid
                    solMan.getOutCoordinates(point3D);
                }
            } finally {
                ((SolutionManager) handle).profiler.endTrace("DrawPanelView.getCurrPos()");
            }
            // Only the plane coordinates decide validity; height is patched separately just below.
            if (!point3D.isFiniteCoords()) {
                point3D = null;
            }
            if (point3D != null && Double.isNaN(point3D.zCoord)) {
                point3D.zCoord = 0;
            }
        } else if (isTPS) {
            StationSettings.getInstance().getTarget(point3D);
            if (!point3D.isFiniteCoords()) {
                point3D = null;
            }
            if (point3D != null && Double.isNaN(point3D.zCoord)) {
                point3D.zCoord = 0;
            }
        } else {
            point3D = null;
        }
        return point3D;
    }

    /**
     * Each step paints over the previous ones on the same canvas, so moving a block changes what
     * ends up visible on top. currPos and the device type are read once here and reused by every
     * later marker.
     */
    protected void draw2D(Canvas canvas) {
        if (License.isExpired()) {
            PreferenceStore par = getLocator();
            boolean mustBlink = par != null ? par.getBoolean("MustBlinkScreen", false) : false;
            if (mustBlink) {
                // Uses a 300 ms cycle: red while time%300 is below 150, white otherwise. For
                // example, 100 ms gives red and 200 ms gives white.
                long time = System.currentTimeMillis();
                int clr = Color.WHITE;
                if ((time % 300) < (300 / 2)) {
                    clr = Color.RED;
                }
                canvas.drawColor(clr);
            }
        }
        final WorkMode mode = WorkModeManager.getInstance().getActiveMode();
        Point3D currPos = new Point3D();
        SurveyDeviceType type;
        if (showPosition) {
            type = SystemConfig.getInstance().getActiveSurveyDevType();
            SessionHandle handle = SolutionManager.getSharedInstance();
            try {
                SolutionManager solMan = ((SolutionManager) handle).lockWithTrace("DrawPanelView.onDraw2D()");
                if (solMan.isSolutionValid()) {//check if solution is valid
                    solMan.getOutCoordinates(currPos);
                } else {
                    // An invalid solution leaves currPos as NaN, so later markers receive a NaN
                    // origin rather than a stale position.
                    currPos.setNaN3D();
                }
            } finally {
                ((SolutionManager) handle).profiler.endTrace("DrawPanelView.onDraw2D()");
            }
        } else {
            type = SurveyDeviceType.Invalid;
            currPos.setNaN3D();
        }
        final boolean isGPS = type == SurveyDeviceType.GPS,
                isTPS = type == SurveyDeviceType.TPS;
        // Italy IGM grid limits
        if (License.isVersionAtLeast(4) && isGPS) {
            // st is fetched under the solution lock, but its entries are read after that lock is
            // released, guarded only by synchronizing on st.getStore().
            SettingsStore st;
            SessionHandle handle = SolutionManager.getSharedInstance();
            try {
                st = ((SolutionManager) handle).lockWithTrace("DrawItalyIGMGridLimits()").getSatelliteInfo();
            } finally {
                ((SolutionManager) handle).profiler.endTrace("DrawItalyIGMGridLimits()");
            }
            synchronized (st.getStore()) {
                TypedValue2 tv1, tv2, tv3, tv4;
                tv1 = tv2 = tv3 = tv4 = null;
                boolean ok = false;
                tv1 = st.getEntry("gridLatMinDeg", 4);
                // The do/while(false) lets each missing bound exit early. ok becomes true only
                // when all four bounds exist.
                do {
                    if (tv1 == null) {
                        break;
                    }
                    tv2 = st.getEntry("gridLatMaxDeg", 4);
                    if (tv2 == null) {
                        break;
                    }
                    tv3 = st.getEntry("gridLonMinDeg", 4);
                    if (tv3 == null) {
                        break;
                    }
                    tv4 = st.getEntry("gridLonMaxDeg", 4);
                    if (tv4 == null) {
                        break;
                    }
                    //all ok
                    ok = true;
                }
                while (false);
                if (ok) {
                    try {
                        CoordinateProject project = CoordinateSystemManager.getInstance();
                        // The min corner pairs latitude-min with longitude-min, and the max corner
                        // pairs latitude-max with longitude-max. Both are projected at height 0 to
                        // plane and then to screen. The four lines below trace the axis-aligned
                        // rectangle through those two corners.
                        CoordHolder pMin = project.blhToXyhResult((Double) tv1.value, (Double) tv3.value, 0.0, null);
                        CoordHolder pMax = project.blhToXyhResult((Double) tv2.value, (Double) tv4.value, 0.0, null);
                        Point minPoint = scene.toScreenPoint(pMin.getX(), pMin.getY());
                        Point maxPoint = scene.toScreenPoint(pMax.getX(), pMax.getY());
                        //
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.rgb(240, 20, 20));
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(1.0f);
                        canvas.drawLine(minPoint.x, minPoint.y, maxPoint.x, minPoint.y, paint);
                        canvas.drawLine(maxPoint.x, minPoint.y, maxPoint.x, maxPoint.y, paint);
                        canvas.drawLine(maxPoint.x, maxPoint.y, minPoint.x, maxPoint.y, paint);
                        canvas.drawLine(minPoint.x, maxPoint.y, minPoint.x, minPoint.y, paint);
                        //
                        tv1 = st.getEntry("nameofgrid", 5);
                        if (tv1 != null) {
                            String sz_name = (String) tv1.value;
                            if (sz_name != null && sz_name.length() > 0) {
                                if (labelTextSize < 0) {// lazy init
                                    labelTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_14sp);
                                }
                                paint.setTextSize(labelTextSize);
                                paint.setTextAlign(Paint.Align.CENTER);
                                paint.setStyle(Paint.Style.FILL);
                                // The name is centered on the midpoint of the rectangle's two
                                // screen corners.
                                canvas.drawText(sz_name, (minPoint.x + maxPoint.x) / 2, (minPoint.y + maxPoint.y) / 2, paint);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in projecting or drawing the grid is printed, and the rest
                        // of the frame still draws.
                        e.printStackTrace();
                    }
                }
            }
        }
        // effects are skipped during the highlighted half of a blink period
        PreferenceStore blinkPar;
        // Uses the same 300 ms cycle and 150 ms threshold as the background blink, so effects
        // disappear exactly while the background is red.
        boolean blinkNow = License.isExpired() && (blinkPar = getLocator()) != null
                && blinkPar.getBoolean("MustBlinkScreen", false)
                && System.currentTimeMillis() % 300L < 150L;
        if (!blinkNow) {
            if (firstEffectOwner != null && firstEffect != null && !firstEffect.drawFrame(scene, canvas)) {
                firstEffect.dispose();
                firstEffect = null;
            }
            if (secondEffectOwner != null && secondEffect != null && !secondEffect.drawFrame(scene, canvas)) {
                secondEffect.dispose();
                secondEffect = null;
            }
            if (thirdEffectOwner != null && thirdEffect != null && !thirdEffect.drawFrame(scene, canvas)) {
                thirdEffect.dispose();
                thirdEffect = null;
            }
        }
        // Below version 4, only the layers are drawn. From version 4 on, an open CAD document's
        // shapes are added.
        if (!License.isVersionAtLeast(4)) {
            LayerConfigManager.DrawState drawState = createRenderState(canvas, scene);
            LayerConfigManager.getInstance().draw(scene, drawState);
        } else {
            LayerConfigManager.DrawState drawState = createRenderState(canvas, scene);
            CadDocument doc = project.getCadDocument();
            CadEntitiesTable entityList = doc != null ? doc.getEntityList() : null;
            // Treated as not opened when there is no document, no entity list, or an empty list.
            boolean isOpened = entityList != null ? entityList.count() > 0 : false;
            if (!isOpened) {
                LayerConfigManager.getInstance().draw(scene, drawState);
            } else {//if a doc is opened, draw its shapes around the layers into an offscreen bitmap
                Entity highlightEntity = null;
                boolean undoing = false;
                // The undo state supplies the entity to highlight. Its paused flag suppresses that
                // highlight in the second pass.
                OpenEntityStore.OpenState openState = doc.getUndoState();
                if (openState != null) {
                    highlightEntity = openState.entity.get();
                    undoing = openState.paused;
                }
                //
                Bitmap bitmap = Bitmap.createBitmap(drawState.width, drawState.height, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(bitmap);
                final Point3D plnPos = getCurrentPosition();
                textStyle.owner = doc;
                textStyle.tool = (new CoordinateMapper(scene));
                textStyle.anchor = plnPos;
                textStyle.paint = (new Paint());
                textStyle.paint.setAntiAlias(true);
                textStyle.canvas = (bitmapCanvas);
                textStyle.visible = DisplayConfig.getInstance().isShowPgonInfos();
                ShapeRenderer styleRenderer = new ShapeRenderer(textStyle);
                // First pass: no specific entity id, with the selected and highlighted flags set.
                textStyle.entityId = (-1);
                textStyle.selected = (true);
                textStyle.highlighted = (true);
                styleRenderer.drawAll();
                //
                LayerConfigManager.getInstance().draw(scene, drawState);
                //
                if (!undoing) {
                    // Second pass: the undo entity's id is marked unless undo is paused, and the
                    // selected and highlighted flags are cleared.
                    textStyle.entityId = (highlightEntity != null ? highlightEntity.getEntityId() : -1);
                } else {
                    textStyle.entityId = (-1);
                }
                textStyle.selected = (false);
                textStyle.highlighted = (false);
                styleRenderer.drawAll();
                //
                canvas.drawBitmap(bitmap, 0, 0, (new Paint()));
                // The bitmap is recycled right after being composed, since a new one is created on
                // the next frame.
                bitmap.recycle();
            }
        }
        // scale bar
        if (!License.isExpired() || !mode.isTeltanex()) {
            ScreenMapConverter converter = this.scene;
            Paint paint = new Paint();
            // The bar's distance from the clip bottom is defaultScale × density × zoom pixels.
            float sc = defaultScale;
            int pointStyle = MapOverlayPainter.STYLE_POINT;
            double canvasWidth = canvas.getWidth();
            // All scale bar sizes (stroke, ticks, length, text) are multiplied by this factor, so
            // the bar keeps its proportions across canvas widths.
            float density = (float) ScreenScale.scale(canvasWidth, canvasWidth, canvasWidth, canvasWidth, 240.0);
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(density * 2.0f);
            paint.setStyle(Paint.Style.STROKE);
            //
            Point startPoint = new Point();
            int bottom = canvas.getClipBounds().bottom;
            float zoom = 2;
            // The bar is centered horizontally by stepping left from the clip center by 20 ×
            // density × zoom / 2. For example, with density 1.5 and center 540, startPoint.x is
            // 540 − 30 = 510.
            startPoint.y = bottom - (int) (sc * density * zoom);
            startPoint.x = (canvas.getClipBounds().left + canvas.getClipBounds().right) / 2
                    - (int) (20.0f * density * zoom / 2.0f);
            double densityValue = density;
            // The PixelScale result is truncated to int before doubling, so the tick height is
            // always even.
            int tickHeight = (int) PixelScale.scale(densityValue, densityValue, densityValue, densityValue, 1.5) * 2;
            Point startPointBottom = new Point(startPoint.x, startPoint.y + tickHeight);
            canvas.drawLine(startPoint.x, startPoint.y, startPointBottom.x, startPointBottom.y, paint);
            //
            Point stopPoint = new Point((int) PixelScale.scale(densityValue, densityValue, densityValue, densityValue, 17.5) * 2
                    + startPoint.x, startPoint.y);
            Point stopPointBottom = new Point(stopPoint.x, startPoint.y + tickHeight);
            canvas.drawLine(stopPoint.x, stopPoint.y, stopPointBottom.x, stopPointBottom.y, paint);
            //
            double doubleY = (startPoint.y + startPointBottom.y) / 2.0d + 0.5d;// + 0.5d before cast to integer for rounding
            int theY = (int) doubleY;
            Point middle = new Point(startPoint.x, theY);
            Point middleRight = new Point(stopPoint.x, theY);
            canvas.drawLine(middle.x, middle.y, middleRight.x, theY, paint);
            //
            double barLengthInMap = converter.toMapLength(stopPoint.x - startPoint.x);
            String szScale;
            // Examples: 0.45 shows "0.45m", 3.27 shows "3.3m", 250.9 shows "250m" (truncated), and
            // 2500 shows "2.50km".
            if (UnitsConfig.getInstance().getLength() == LengthUnit.Meter) {
                if (barLengthInMap < 1) {
                    szScale = StringFormat.formatWithLocale(Locale.ENGLISH, "%.2fm", barLengthInMap);
                } else if (barLengthInMap < 5) {
                    szScale = StringFormat.formatWithLocale(Locale.ENGLISH, "%.1fm", barLengthInMap);
                } else if (barLengthInMap < 1000) {
                    szScale = String.valueOf((int) barLengthInMap) + "m";
                } else {
                    barLengthInMap = barLengthInMap / 1000.0;
                    szScale = StringFormat.formatWithLocale(Locale.ENGLISH, "%.2fkm", barLengthInMap);
                }
            } else {
                // In non-meter units, the map length goes through UnitUtils.toDisplayLength and is
                // formatted to two decimals with an "ft" suffix, using szScaleFord as the buffer.
                final StringBuilder szScaleFord = new StringBuilder();
                szScale = FormatHelper.appendFormatted(Locale.ENGLISH,
                        "%.2f", new Object[]{UnitUtils.toDisplayLength(barLengthInMap)}, szScaleFord, "ft");
            }
            Paint textPaint = new Paint();
            textPaint.setTextSize((int) (8.0f * density));
            textPaint.setColor(Color.RED);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // The label is centered over the bar, 4 × density pixels above its horizontal line.
            canvas.drawText(szScale, (stopPoint.x + startPoint.x) * 0.5f, middle.y - (int) (density * 4.0f), textPaint);
        }
        {
            float textScale = textStyle != null ? textStyle.textSize : 0;
            // One DrawContext is shared by project data, the mode targets and the range list, so
            // all of them use the same transform, origin (currPos), rotation and text scale.
            TeltanexRenderer.DrawContext dc = new TeltanexRenderer.DrawContext();
            dc.view = (this);
            dc.transform = this.scene;
            dc.canvas = canvas;
            dc.origin = currPos;
            dc.rotation = getOrientationRadians(true);
            dc.textScale = textScale;
            dc.projection = labelStyle;
            final int color = AppHelper.BRAND_COLOR;
            project.getProjectData().draw(dc);
            if (drawLayer != null) {
                drawLayer.draw(this, canvas, this.scene, textStyle.textSize, textStyle.textSize * 0.4f);
            }
            //draw highlight if any
            boolean stakingMode = true;
            // Only a highlight whose first element has ordinal 1 and whose payload is a Point3D
            // draws the target bitmap, centered on that point's screen position.
            if (highlight != null && ((SelectionType) highlight.first).ordinal() == 1) {
                Object obj = highlight.second;
                if (obj instanceof Point3D) {
                    Point3D pos = (Point3D) obj;
                    Point ptPos = scene.toScreenPoint(pos.yCoord, pos.xCoord);
                    Bitmap bitmap = getScaledTarget(getResources(), textScale);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        canvas.drawBitmap(bitmap, ptPos.x - bitmap.getWidth() * 0.5f, ptPos.y - bitmap.getHeight() * 0.5f, paint);
                    }
                }
            }
            //base on different mode
            TeltanexRenderer teltanexTarget = null;
            TeltanexManager backTarget = null;
            // Mode 3 uses TeltanexManager and is staking while it has a target. Mode 4 uses
            // LineTeltanex. Mode 10 draws GeologyLineTeltanex with LineTeltanexMaker as the back
            // target. Mode 11 has only a back target. Mode 13 is never staking. Mode 15 uses the
            // field set externally. All other modes draw no target.
            switch (mode.ordinal()) {
                case 3: {
                    TeltanexManager teltanex = TeltanexManager.getInstance();
                    teltanexTarget = teltanex;
                    stakingMode = teltanex.hasTarget();
                }
                break;

                case 4: {
                    teltanexTarget = LineTeltanex.getInstance();
                    stakingMode = LineTeltanex.getInstance().hasCurrent();
                    LineTeltanex.getInstance().getRecordItem();
                }
                break;

                case 10: {
                    teltanexTarget = GeologyLineTeltanex.getInstance();
                    backTarget = LineTeltanexMaker.getInstance();
                    stakingMode = LineTeltanexMaker.getInstance().hasTarget();
                    LineTeltanexMaker.getInstance();
                }
                break;

                case 11: {
                    backTarget = TeltanexSession.getInstance3();
                    stakingMode = backTarget.hasTarget();
                }
                break;

                case 13: {//surface point
                    teltanexTarget = StakeSlopeStaker.getInstance();
                    stakingMode = false;
                }
                break;

                case 15: {
                    teltanexTarget = teltaNexTarget;
                }
                break;

                default:
                    stakingMode = false;
                    break;
            }
            //draw target
            if (teltanexTarget != null) {
                teltanexTarget.draw(dc);
            }
            if (backTarget != null) {
                backTarget.draw(dc);
            }
            // The range list and measure tool draw in every mode, above the targets.
            TeltanexRangeList.getInstance().draw(dc);
            MeasureTool.getInstance().draw(scene, canvas);
            if (isGPS && mode == WorkMode.WORK_MODE_SCANSURVEY) {
                // The scan radius is clamped to at least 0.1, so a last radius of 0.03 still shows
                // a 0.1 circle in translucent yellow.
                double radius = SystemConfig.getInstance().getLastScanRadius();
                if (radius < 0.1) {
                    radius = 0.1;
                }
                labelStyle.drawCircleMarker(scene, canvas, currPos.xCoord, currPos.yCoord, radius,
                        Color.argb(96, 240, 240, 0));
            }
            if (isGPS) {
                if (!License.isExpired()) {
                    // With a valid license, the direction marker appears when not staking or when
                    // the heading is NaN. Under an expired license, only the staking test applies.
                    if (!stakingMode || Double.isNaN(headingRadians)) {
                        labelStyle.drawDirectionMarker(this, scene, canvas, currPos);
                    }
                    if (License.isVersionAtLeast(5) && SystemConfig.getInstance().getSensorMode() == 3) {
                        Point3D currPosTemp;
                        SessionHandle handle = SolutionManager.getSharedInstance();
                        try {
                            SolutionManager solMan = ((SolutionManager) handle).lockWithTrace("DrawPanelView.DrawGPS3D()");
                            if (solMan.isSolutionValid()) {//check if solution is valid
                                currPosTemp = solMan.getLocalPosition();
                            } else {
                                currPosTemp = null;
                            }
                        } finally {
                            ((SolutionManager) handle).profiler.endTrace("DrawPanelView.DrawGPS3D()");
                        }
                        if (currPosTemp != null) {
                            currPosTemp.isFinite3D();
                        }
                    }
                } else {
                    if (!stakingMode) {
                        labelStyle.drawDirectionMarker(this, scene, canvas, currPos);
                    }
                }
            }
            //draw TPS station and target
            if (isTPS) {
                // Station and target are both read from the single DataStore returned by copy().
                DataStore store = StationSettings.getInstance().copy();
                Point3D stationPt = store.getStation(null);
                Point2D targetPt = store.getTarget(null);
                boolean hasStation = stationPt.isFiniteCoords();
                boolean hasTarget = targetPt.isFiniteCoords();
                // With both points finite, it draws the connecting line and both markers. With
                // only a station, it draws the station marker and its azimuth line. With no finite
                // station, nothing is drawn.
                if (hasStation && hasTarget) {
                    pointStyle.drawLine(scene, canvas, true, stationPt, targetPt);
                    pointStyle.drawPositionMarker(scene, canvas, stationPt, textScale);
                    pointStyle.drawTargetMarker(scene, canvas, targetPt, textScale);
                } else if (hasStation) {
                    pointStyle.drawPositionMarker(scene, canvas, stationPt, textScale);
                    pointStyle.drawAzimuthLine(scene, canvas, true, stationPt, store);
                }
            }
        }
    }

    /**
     * A non-null argument must be a TeltaNexTarget or the cast throws; null clears it. The target
     * is drawn only in mode ordinal 15.
     */
    public void setTeltaNexTarget(Object target) {
        // Clearing first means that if the cast throws, the previous target is not kept.
        this.teltaNexTarget = null;
        this.teltaNexTarget = (TeltanexRenderer) target;
    }

    /**
     * Decides between the big stake-out arrow, nothing, or the normal view (2D map or Street View
     * overlay).
     */
    @Override
    public void drawContent(Canvas canvas) {
        SystemConfig dmgr = SystemConfig.getInstance();
        // A missing SystemConfig is treated as GPS.
        boolean isGPS = (dmgr != null ? dmgr.getActiveSurveyDevType() : SurveyDeviceType.GPS) == SurveyDeviceType.GPS;
        SurveyDeviceType tpsType = SurveyDeviceType.TPS;
        boolean drawNormal;
        WeakReference<DrawPanelViewBase.ViewCallback> callbackRef;
        DrawPanelViewBase.ViewCallback viewCallback;
        // The big view is considered only for GPS in mode ordinal 3 with a live callback. viewMode
        // 2 draws the arrow, viewMode 3 draws nothing, and any other value falls through to the
        // normal view.
        if (isGPS && WorkModeManager.getInstance().getActiveMode().ordinal() == 3
                && (callbackRef = this.callback) != null && (viewCallback = callbackRef.get()) != null) {
            int viewMode = viewCallback.getViewMode();
            if (viewMode == 2) {
                // big stake-out view
                boolean ok;
                Point2D posHV;
                SessionHandle handle = SolutionManager.getSharedInstance();
                try {
                    SolutionManager solMan = ((SolutionManager) handle).lockWithTrace("onDrawBigTeltaNex");
                    // posHV is read even when the solution is invalid, but it is used only when ok
                    // stays true.
                    ok = solMan.isSolutionValid();
                    posHV = solMan.getLocalPosition();
                } finally {
                    ((SolutionManager) handle).profiler.endTrace("onDrawBigTeltaNex");
                }
                int width = canvas.getClipBounds().width(), height = canvas.getClipBounds().height();
                int centerX = width / 2, centerY = height / 2;
                // The radius is half the smaller half-dimension. For example, a 1080×1920 clip
                // gives centers 540 and 960, radius 270, and strWidth 270 × 2 × 0.7 = 378.
                int radius = Math.min(centerX, centerY) * 5 / 10;
                int strWidth = (int) (radius * 2 * 0.7f);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4.0f);
                paint.setColor(Color.BLACK);
                // The circle's bounds are square. Its bottom edge, textTop, is where the distance
                // label starts.
                float textTop = centerY + radius;
                canvas.drawOval(new RectF(centerX - radius, centerY - radius, centerX + radius, textTop), paint);
                if (ok) {
                    // Filter 1 must be valid because its heading orients the arrow.
                    TrackFilter filter = TrackFilterManager.getInstance().getFilter(1);
                    ok = filter.isValid();
                    if (ok) {
                        StakeNodeWrapper bigFocus;
                        // The focus point is the mode's current target: target point for 3, record
                        // item for 4, maker target for 10, session target for 11, and none
                        // otherwise.
                        switch (WorkModeManager.getInstance().getActiveMode().ordinal()) {
                            case 3:
                                bigFocus = TeltanexManager.getInstance().getTargetPoint();
                                break;

                            case 4:
                                bigFocus = LineTeltanex.getInstance().getRecordItem();
                                break;

                            case 10:
                                bigFocus = LineTeltanexMaker.getInstance().getTargetPoint();
                                break;

                            case 11:
                                bigFocus = TeltanexSession.getInstance3().getTargetPoint();
                                break;

                            default:
                                bigFocus = null;
                                break;
                        }
                        //
                        ok = bigFocus != null;
                        if (ok) {
                            double distanceMap = posHV.distanceToCoords(bigFocus.getEast(), bigFocus.getNorth());
                            // A zero distance gives no direction to point at, so it falls through
                            // to the question mark.
                            ok = distanceMap > 0.0;
                            if (ok) {
                                // Heading and target directions are unit vectors, so acos of their
                                // dot product gives an unsigned angle in [0, π]. The sign comes
                                // from which side of the heading line through the origin the
                                // target falls on.
                                double bearing = filter.getHeading();
                                double vectorX = Math.cos(bearing);
                                double vectorY = Math.sin(bearing);
                                double targetX = (bigFocus.getEast() - posHV.xCoord) / distanceMap;
                                double targetY = (bigFocus.getNorth() - posHV.yCoord) / distanceMap;
                                double angle2 = Math.abs(Math.acos(vectorY * targetY + vectorX * targetX));
                                Line wLine = new Line(0.0, 0.0, vectorX, vectorY);
                                if (wLine.hasDirection()) {
                                    double mult = wLine.coefB * targetY + wLine.coefA * targetX + wLine.offset;
                                    if (mult < 0.0) {
                                        angle2 *= -1.0;
                                    }
                                }
                                //v0=(0,sqrt(2)), v1=(-1/sqrt(2),-1/sqrt(2)), v2=(0,-0.3), v3=(1/sqrt(2), -1/sqrt(2))
                                float[] thePoints = {0.0f, 1.414f, -0.707f, -0.707f, 0.0f, -0.3f, 0.707f, -0.707f};
                                // Each coordinate is scaled by radius / 1.414 × 0.9, so the tip
                                // lands at 0.9 × radius. For example, with radius 270 the factor
                                // is about 171.8 and the tip sits about 243 px from center.
                                for (int i = 0; i < 8; i++) {
                                    thePoints[i] = radius / 1.414f * 0.9f * thePoints[i];
                                }
                                //rotate the points
                                double r = Math.cos(angle2);
                                double im = Math.sin(angle2);
                                for (int i = 0; i < 4; i++) {
                                    double x = thePoints[2 * i], y = thePoints[2 * i + 1];
                                    thePoints[2 * i] = (float) centerX + (float) GeoMath.cross(x, y, r, im);
                                    thePoints[2 * i + 1] = (float) centerY - (float) GeoMath.mixedProduct(x, y, r, im);
                                }
                                paint.setStyle(Paint.Style.FILL);
                                paint.setStrokeWidth(3.0f);
                                // The four rotated vertices form a closed, blue-filled arrow.
                                Path path = new Path();
                                path.moveTo(thePoints[0], thePoints[1]);
                                for (int i = 1; i < 4; i++) {
                                    path.lineTo(thePoints[2 * i], thePoints[2 * i + 1]);
                                }
                                path.close();
                                paint.setColor(Color.BLUE);
                                canvas.drawPath(path, paint);
                                // distance label below the circle
                                String szDistance = UnitUtils.formatLength(distanceMap);
                                TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                                // The text size is radius / 6 with a floor of 1. For example,
                                // radius 270 gives 45.
                                textPaint.setTextSize(Math.max(1.0f, radius / 6.0f));
                                textPaint.setColor(Color.BLACK);
                                StaticLayout layout = new StaticLayout(szDistance, textPaint, strWidth,
                                        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                                layout.getHeight();
                                // strWidth is replaced by the laid-out width, so offsetX centers
                                // the text horizontally under the circle.
                                strWidth = layout.getWidth();
                                int offsetX = (width - strWidth) / 2;
                                paint.setTextSize(textPaint.getTextSize());
                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                canvas.save();
                                canvas.translate(offsetX, textTop);
                                layout.draw(canvas);
                                canvas.restore();
                            }
                        }
                    }
                }
                //else draw a question mark
                if (!ok) {
                    String szNoTarget = "?";
                    // Reached when the solution or filter is invalid, no target exists, or the
                    // distance is zero. The size is fitted to a box strWidth wide by radius high.
                    float textSize = CommandStatusLogger.fitTextSize(szNoTarget, paint, strWidth,
                            radius, -1.0f);
                    //
                    TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                    textPaint.setTextSize(textSize);
                    textPaint.setColor(Color.BLACK);
                    StaticLayout layout = new StaticLayout(szNoTarget, textPaint, strWidth,
                            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                    //
                    int strHeight = layout.getHeight(), strWidthToDraw = layout.getWidth();
                    paint.setTextSize(textSize);
                    int offsetX = (width - strWidthToDraw) / 2;
                    // The question mark is centered in the whole view, inside the circle.
                    int offsetY = (height - strHeight) / 2;
                    paint.setStyle(Paint.Style.FILL);
                    canvas.save();
                    canvas.translate(offsetX, offsetY);
                    layout.draw(canvas);
                    canvas.restore();
                }
                // The big view replaces the normal map for this frame.
                drawNormal = false;
            } else {
                drawNormal = viewMode != 3;
            }
        } else {
            drawNormal = true;
        }
        if (drawNormal) {
            // Without a panorama, orientation is reset before the plain 2D map is drawn.
            if (streetView == null) {
                resetOrientation();
                this.draw2D(canvas);
            } else {
                final CoordHolder sub;
                final PooledBlhCoord plh;
                SessionHandle handle = SolutionManager.getSharedInstance();
                try {
                    SolutionManager solMan = ((SolutionManager) handle).lockWithTrace("onDrawOnStreetView");
                    if (!solMan.isSolutionValid()) {
                        // Returning inside try still runs finally, so the trace ends. Nothing is
                        // drawn over the panorama this frame.
                        return;
                    }
                    sub = solMan.copyXyzCoordinate(null);//copy coords
                    plh = solMan.copyPosition(null);
                } finally {
                    ((SolutionManager) handle).profiler.endTrace("onDrawOnStreetView");
                }
                final LatLng onStreet = streetView.getLocation().position;
                // Created lazily once and reused. setOrigin below moves it to the panorama's
                // location each frame.
                if (arrowOverlay == null) {
                    arrowOverlay = new LocalTransform(MainController.getGeoManager());
                }
                final Point3D triedPosition = new Point3D();
                triedPosition.xCoord = 0.0;
                triedPosition.yCoord = 0.0;
                triedPosition.zCoord = 0.0;
                //make position
                final GeodeticPoint gp = new GeodeticPoint();
                gp.latitude = (Math.toRadians(onStreet.latitude));
                gp.longitude = (Math.toRadians(onStreet.longitude));
                // The origin uses the panorama's latitude and longitude with the receiver's
                // altitude plus a fixed offset.
                gp.altitude = (plh.getAltitude() + 2.49936);
                gp.normalize();
                // If the origin cannot be set, the frame ends without overlay.
                if (!arrowOverlay.setOrigin(triedPosition, gp)) {
                    return;
                }
                //
                final GeodeticPoint gp2 = new GeodeticPoint();
                gp2.latitude = (Math.toRadians(plh.getLatitude()));
                gp2.longitude = (Math.toRadians(plh.getLongitude()));
                gp2.altitude = plh.getAltitude();
                // The receiver's position is expressed in the panorama-centred local frame.
                // Non-finite results end the frame.
                final Point3D position = arrowOverlay.geodeticToLocal(gp2);
                if (!position.isFinite3D()) {
                    return;
                }
                final LocalTransform.InverseResult inverse = arrowOverlay.solveInverse(position);
                //
                final double lat = Math.toDegrees(inverse.convergence),
                        lng = Math.toDegrees(inverse.latitude);
                // only draw inside the 180 degree range around the camera bearing
                float cameraBearing = streetView.getPanoramaCamera().bearing;
                // The visible window is camera bearing ±90°. For bearing 30, left is 300 and right
                // is 120; left exceeds right, so the wrap branch applies: 350 is shown and 200 is
                // hidden. For bearing 180, the window is simply 90 to 270.
                float leftAngle = (cameraBearing - 90.0f + 360.0f) % 360.0f,
                        rightAngle = (cameraBearing + 90.0f) % 360.0f;
                boolean overlapSingle = leftAngle <= rightAngle
                        ? !(lat < leftAngle) && !(lat > rightAngle)
                        : !(lat > rightAngle) || !(lat < leftAngle);
                if (overlapSingle) {
                    CoordinateSystemManager.getInstance();
                    Paint paint = new Paint();
                    paint.setColor(Color.YELLOW);
                    paint.setStyle(Paint.Style.FILL);
                    StreetViewPanoramaOrientation orientation = new StreetViewPanoramaOrientation((float) lng, (float) lat);
                    Point pStreet = streetView.orientationToPoint(orientation);
                    // A null point means the orientation does not map onto the panorama view, so
                    // the frame ends.
                    if (pStreet == null) {
                        return;
                    }
                    //
                    Bitmap bitmap = BitmapLoader.decodeResource(getContext(), R.drawable.s900_3);
                    // If the marker bitmap cannot be decoded, a green 20 px circle marks the point
                    // instead.
                    if (bitmap == null) {
                        paint.setColor(Color.GREEN);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(pStreet.x, pStreet.y, 20, paint);
                    }
                    //
                    if (bitmap != null) {
                        int hei_0 = canvas.getHeight();
                        int wid_0 = canvas.getWidth();
                        int hei_x = bitmap.getScaledHeight(canvas);
                        int wid_x = bitmap.getScaledWidth(canvas);
                        float scale = 1.0f;
                        Matrix matrix = null;
                        // The bitmap is shrunk when taller than a third or wider than a twelfth of
                        // the canvas. For example, on 1080×1920 a 200×300 bitmap is too wide,
                        // giving scale = min(108/200, 640/300) = 0.54.
                        if (hei_x > hei_0 / 3 || wid_x > wid_0 / 12) {
                            matrix = new Matrix();
                            float scale_x = wid_0 / 10.0f / wid_x, scale_y = hei_0 / 3.0f / hei_x;
                            scale = Math.min(scale_x, scale_y);
                            matrix.setScale(scale, scale);
                        }
                        //
                        pStreet.x -= 0.5 * bitmap.getWidth() * scale;
                        pStreet.y -= bitmap.getHeight() * scale;
                        if (matrix != null) {
                            matrix.postTranslate(pStreet.x, pStreet.y);
                            canvas.drawBitmap(bitmap, matrix, paint);
                            canvas.setMatrix(null);
                        } else {
                            canvas.drawBitmap(bitmap, pStreet.x, pStreet.y, paint);
                        }
                    }
                }
                //draw other points overlay
                float radius = textStyle.textSize;
                double angle = getOrientationRadians(true);
                project.getProjectData().drawOverlay(streetView, arrowOverlay, canvas, (sub), angle, radius);
                //draw current mode overlay
                TeltanexOverlay overlayTarget = null;
                // Modes 3, 4, 10 and 13 set an overlay target. Mode 11 and all other modes draw no
                // mode overlay on the panorama.
                switch (WorkModeManager.getInstance().getActiveMode().ordinal()) {
                    case 3: {
                        overlayTarget = TeltanexManager.getInstance();
                        TeltanexManager.getInstance().hasTarget();
                    }
                    break;

                    case 4: {
                        overlayTarget = LineTeltanex.getInstance();
                        LineTeltanex.getInstance();
                    }
                    break;

                    case 10: {
                        overlayTarget = GeologyLineTeltanex.getInstance();
                        LineTeltanexMaker.getInstance();
                        LineTeltanexMaker.getInstance().hasTarget();
                    }
                    break;

                    case 11: {
                        TeltanexSession.getInstance3();
                        TeltanexSession.getInstance3();
                    }
                    break;

                    case 13: {//surface point
                        overlayTarget = StakeSlopeStaker.getInstance();
                    }
                    break;
                }
                if (overlayTarget != null) {
                    overlayTarget.drawOverlay(streetView, arrowOverlay, canvas, (sub), angle, radius);
                }
            }
        }
    }
}
