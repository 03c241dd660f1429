/*
 * Keeps one shared list of line elements. For the selected element it builds the stake nodes held
 * in lineData, computes a stake result against the surveyor's position and draws the lines, nodes
 * and guidance on a canvas. stakeAt, previousPoint and nextPoint change selectedIndex and then go
 * through refreshSelection, which rebuilds the nodes, fits the view and may re-run a stake.
 * attachRecord works from a GPS record and computeStake from a target read from a DataStore; both
 * fill stakeResult, which draw and applyZoom then read. recordMode decides whether buildPoints
 * adds intermediate nodes and whether the result comes from lineData or is created fresh and
 * completed by StakeCalculator. currentN and currentE are written only by attachRecord and anchor
 * both node selection and the drawn target.
 */
package com.bratania.survey.teltanex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import androidx.appcompat.app.SinTermSum;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.License;
import app.activity.LicenseState;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.GeodeticPoint;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import app.files.Polar;
import app.map.overlay.ScreenProjection;
import app.store.DataStore;
import app.store.StationSettings;
import app.survey.db.TimeUtil;
import cad.model.ArcMath;
import calc.GeoMath;
import calc.OffsetMath;
import calc.ScaleMath;
import com.geo.roadlib.eMakeType;
import com.geo.roadlib.tagStakeResult;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.TeltanexLineConfig;
import com.bratania.cube.config.TeltanexPointConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.WorkMode;
import com.bratania.survey.record.GpsPosData;
import geodesy3.LocalTransform;
import geometry.BoundingBox;
import numeric.MathUtil;
import maps.delegate.StreetViewPanorama;
import text.StringFormat;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Stakes out line elements from TeltanexPointList. It tracks the selected element, the stake nodes
 * generated for it in lineData and the latest stake result, and draws them.
 */
public class LineTeltanex extends TeltanexPointList implements TeltanexRenderer, TeltanexOverlay {
    /**
     * Created lazily by getInstance; every caller shares this one object and its selection state.
     */
    private static LineTeltanex instance;
    /**
     * Index into the inherited element list of the element being staked. -1 means none, and
     * refreshSelection treats any value outside 0..size()-1 the same way by clearing
     * currentElement.
     */
    private int selectedIndex = -1;
    /**
     * Written only by draw: true while the stake distance is within three prompt ranges, false
     * once it moves outside.
     */
    private boolean tracking = true;
    /**
     * The element at selectedIndex, cached by refreshSelection. It is null whenever no valid
     * selection exists, which makes draw and buildPoints return early.
     */
    private TeltanexPolyline currentElement = null;
    /**
     * Latest result from attachRecord or computeStake. It is cleared on each selection change and
     * by clearStakeResult, and read by draw and applyZoom.
     */
    private TeltaNexResult stakeResult = null;
    /**
     * Last position taken from a GPS record in attachRecord, as north, east and height.
     * refreshSelection uses the sum of the absolute north and east values to decide whether a
     * stake is re-run.
     */
    private double currentN = 0.0d;
    private double currentE = 0.0d;
    private double currentH = 0.0d;
    /**
     * Target coordinates set by computeStake from the DataStore target. Y is used as north and X
     * as east in every bearing and distance call.
     */
    private double targetY = 0.0d;
    private double targetX = 0.0d;
    private double targetZ = 0.0d;
    /**
     * The record most recently passed to attachRecord. refreshSelection hands it back to
     * attachRecord when re-running a GPS stake, and attachRecord may set it to null.
     */
    private GpsPosData teltanexRecord = new GpsPosData();
    /**
     * Stake nodes for the current element, rebuilt by buildPoints: "SL" first, "EL" last, and IP_n
     * nodes between them only in record mode. It also holds the selected node and the reference
     * points.
     */
    private final TeltanexManager lineData = new TeltanexManager();
    /**
     * When true, buildPoints generates intermediate nodes and results come from lineData. When
     * false, results are new objects completed by StakeCalculator.
     */
    private boolean recordMode = false;
    private eMakeType markType = eMakeType.MAKE_TYPE_INTEGRAL_MARK;
    /**
     * Read by buildPoints together with markType. With integral marks it is the number of parts
     * the element is split into; otherwise it is the spacing between nodes.
     */
    private double interval = 5.0d;

    /**
     * Creates the shared instance on first use. The method is synchronized, so two threads calling
     * it first cannot each create one.
     */
    public static synchronized LineTeltanex getInstance() {
        if (instance == null) {
            instance = new LineTeltanex();
        }
        return instance;
    }

    /**
     * Shared step after any selection change. It drops the old result and nodes first, so nothing
     * from the previous element survives, then resolves currentElement; an out-of-range index
     * stops here with no element. Otherwise it rebuilds the nodes, selects the node nearest the
     * last GPS position and fits the projection to the element's bounds. The stake is re-run only
     * when a position is known (|N|+|E| above 0.0001). LicenseState picks the path: state 2
     * re-attaches the stored record, state 3 computes against the station settings, and any other
     * state leaves stakeResult null.
     */
    private void refreshSelection(ScreenProjection projection) {
        this.stakeResult = null;
        this.lineData.clearPoints();
        if ((this.selectedIndex < 0) || (this.selectedIndex >= size())) {
            this.currentElement = null;
            return;
        }
        this.currentElement = getPoint(this.selectedIndex);
        buildPoints();
        // buildPoints must run before this line so the nearest-node search sees this element's
        // nodes rather than an emptied list.
        this.lineData.selectIndex(this.lineData.findNearestPointIndex(this.currentN, this.currentE), projection);
        BoundingBox bounds = new BoundingBox();
        this.currentElement.drawTo(bounds);
        projection.fitToRect(bounds);
        if (Math.abs(this.currentN) + Math.abs(this.currentE) > 0.0001d) {
            int state = LicenseState.currentState();
            if (state == 2) {
                attachRecord(projection, this.teltanexRecord);
            } else if (state == 3) {
                computeStake(projection, StationSettings.getInstance());
            }
        }
    }

    /**
     * Moves the node selection inside lineData through selectNext; selectedIndex and the element
     * stay unchanged.
     */
    public void locateFirst(ScreenProjection projection) {
        this.lineData.selectNext(projection);
    }

    /**
     * Steps to the earlier element. At index 0, or with no selection (-1), it does nothing, so the
     * index never goes below zero.
     */
    public void previousPoint(ScreenProjection projection) {
        if (this.selectedIndex <= 0) {
            return;
        }
        this.selectedIndex -= 1;
        refreshSelection(projection);
    }

    /**
     * Moves the node selection inside lineData through selectPrevious; the element stays
     * unchanged.
     */
    public void locateLast(ScreenProjection projection) {
        this.lineData.selectPrevious(projection);
    }

    /**
     * Stakes the selected element against the target held in a DataStore. A null store falls back
     * to the station settings, and the work is done on the result of copy(). It returns null when
     * the target check fails or no element is selected, and stakeResult otherwise. The target
     * fields are written before the selection check, so they update even when nothing is selected.
     */
    public TeltaNexResult computeStake(ScreenProjection projection, DataStore dataStore) {
        DataStore store;
        if (dataStore == null) {
            store = StationSettings.getInstance().copy();
        } else {
            store = dataStore.copy();
        }
        Point3D target = store.getTarget(null);
        // When isFiniteCoords is false the method returns before any field changes, so the
        // previous target values remain.
        if (!target.isFiniteCoords()) {
            return null;
        }
        this.targetY = target.yCoord;
        this.targetX = target.xCoord;
        this.targetZ = target.zCoord;
        if ((this.selectedIndex < 0) || (size() <= 0)) {
            return null;
        }
        // computeStake reads getTeltanexReferenceTs, while attachRecord reads
        // getTeltanexReference; draw picks between them by device type.
        int stakeType = SystemConfig.getInstance().getTeltanexReferenceTs();
        // With reference setting 7, the element's two ends become lineData's reference points A
        // and B. Point3D takes east, north and height in that order, matching how the rest of the
        // method reads x as east and y as north.
        TeltanexPolyline element = this.currentElement;
        if ((element != null) && (stakeType == 7)) {
            Point3D startPoint = new Point3D(element.getStartEast(), element.getStartNorth(), element.getStartHeight());
            Point3D endPoint = new Point3D(element.getEndEast(), element.getEndNorth(), element.getEndHeight());
            TeltanexManager.ReferencePoint referenceA = new TeltanexManager.ReferencePoint();
            referenceA.point = startPoint;
            TeltanexManager.ReferencePoint referenceB = new TeltanexManager.ReferencePoint();
            referenceB.point = endPoint;
            this.lineData.setRefPointA(referenceA, false);
            this.lineData.setRefPointB(referenceB, false);
        }

        // Record mode asks lineData for the result. Otherwise a fresh TPS result named "?" is
        // created and completed below by StakeCalculator.
        if (this.recordMode) {
            this.stakeResult = this.lineData.computeStakeResult(store);
        } else {
            this.stakeResult = new TeltaNexResult(SurveyDeviceType.TPS, stakeType);
            this.stakeResult.setName("?");
        }
        // A null result from lineData, or no element, ends here with no mileage, offset or
        // distances set.
        if ((this.stakeResult == null) || (element == null)) {
            return this.stakeResult;
        }
        // Converts the target to latitude, longitude and altitude with a pooled object. The values
        // are read into a GeodeticPoint before recycle() returns the pooled object, and nothing
        // reads it afterwards.
        PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(this.targetY, this.targetX, this.targetZ, blh, null);
        GeodeticPoint geodetic = new GeodeticPoint(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
        blh.recycle();
        // Splits the target's distance from the element start into along-line and across-line
        // parts. angle is the target bearing minus the line bearing, moved into (0, 360]: a line
        // bearing of 350 and a target bearing of 10 give -340, then 20. With distance 10, deltaN =
        // 10·cos 20° ≈ 9.397 and deltaE = 10·sin 20° ≈ 3.420. Offsets are positive for angles
        // below 180 and negative above.
        double lineBearing = UnitUtils.bearingDegrees(element.getStartNorth(), element.getStartEast(), element.getEndNorth(), element.getEndEast());
        double targetBearing = UnitUtils.bearingDegrees(element.getStartNorth(), element.getStartEast(), this.targetY, this.targetX);
        double angle = targetBearing - lineBearing;
        if (angle <= 0.0d) {
            angle += 360.0d;
        }
        double northDelta = element.getStartNorth() - this.targetY;
        double distance = Math.sqrt(northDelta * northDelta + (element.getStartEast() - this.targetX) * (element.getStartEast() - this.targetX));
        double angleRad = angle * 3.141592653589793D / 180.0D;
        double deltaN = distance * Math.cos(angleRad);
        double deltaE = distance * Math.sin(angleRad);
        this.stakeResult.setMileage(element.getMileage() + deltaN);
        this.stakeResult.setOffset(deltaE);
        // Outside record mode, the target is also projected onto the line and StakeCalculator
        // fills the result. The line is written as N·unitE + E·unitN + lineConstant = 0, and both
        // element ends satisfy this equation.
        if (!this.recordMode) {
            double startE = element.getStartEast();
            double startN = element.getStartNorth();
            double endE = element.getEndEast();
            double northDiff = startN - element.getEndNorth();
            double eastDiff = endE - startE;
            double length = MathUtil.sqrtSum(eastDiff, eastDiff, northDiff * northDiff);
            double unitN = 0.0D;
            double unitE = 0.0D;
            double lineConstant = 0.0D;
            boolean valid = false;
            // A zero divisor skips the projection and StakeCalculator entirely; mileage, offset
            // and the end distances are still set.
            if (length != 0.0D) {
                valid = true;
                unitN = northDiff / length;
                unitE = eastDiff / length;
                lineConstant = -(startN * unitE + startE * unitN);
            }
            if (valid) {
                double x = this.targetX;
                double y = this.targetY;
                double cross = unitN * unitE;
                double startHeight = element.getStartHeight();
                double heightRange = element.getEndHeight() - startHeight;
                double lineLength = element.getLength();
                // Foot of the perpendicular from the target onto the line
                Point3D foot = new Point3D();
                foot.xCoord = (unitE * unitE * x - cross * y - unitN * lineConstant);
                foot.yCoord = (unitN * unitN * y - cross * x - unitE * lineConstant);
                foot.zCoord = startHeight;
                // Height at the foot defaults to the start height. For a positive element length,
                // ArcMath.ratioOffset derives it from the height difference, the along-line part
                // deltaN, the length and the start height.
                if (lineLength > 0.0D) {
                    foot.zCoord = ArcMath.ratioOffset(heightRange, deltaN, lineLength, startHeight);
                }
                // The context carries the target as start point, the foot as reference point, the
                // geodetic position, the current UTC time and the element's ends as nodes.
                // keepPrevious is true here and false in both GPS paths of attachRecord.
                StakeCalculator.StakeContext context = new StakeCalculator.StakeContext();
                context.mode = SurveyDeviceType.TPS;
                context.keepPrevious = true;
                context.startPoint = new Point3D(this.targetX, this.targetY, this.targetZ);
                context.referencePoint = foot;
                context.curve = geodetic;
                context.station = TimeUtil.utcDateTime();
                context.stakeType = stakeType;
                context.result = this.stakeResult;
                Point3D startPoint = new Point3D(element.getStartEast(), element.getStartNorth(), element.getStartHeight());
                Point3D endPoint = new Point3D(element.getEndEast(), element.getEndNorth(), element.getEndHeight());
                TeltanexManager.ReferencePoint startReference = new TeltanexManager.ReferencePoint();
                startReference.point = startPoint;
                TeltanexManager.ReferencePoint endReference = new TeltanexManager.ReferencePoint();
                endReference.point = endPoint;
                context.startNode = startReference;
                context.endNode = endReference;
                StakeCalculator.calculate(context);
            }
        }
        // Straight-line distances from the target to the element's start and end are set on every
        // path that reaches here, in record mode or not.
        this.stakeResult.setStartDistance(UnitUtils.planarDistance(this.targetY, this.targetX, element.getStartNorth(), element.getStartEast()));
        this.stakeResult.setEndDistance(UnitUtils.planarDistance(this.targetY, this.targetX, element.getEndNorth(), element.getEndEast()));

        return this.stakeResult;
    }

    public double getInterval() {
        return this.interval;
    }

    public eMakeType getMarkType() {
        return this.markType;
    }

    /**
     * Only record mode has a node selection to report; otherwise this returns null.
     */
    public StakeNodeWrapper getRecordItem() {
        if (!this.recordMode) {
            return null;
        }
        return this.lineData.getTargetPoint();
    }

    /**
     * Fills names from lineData for the node at index in the given direction. Outside record mode
     * it returns false and leaves names untouched.
     */
    public boolean queryStakePoint(int index, boolean forward, String[] names) {
        if (!this.recordMode) {
            return false;
        }
        return this.lineData.getPointNames(index, forward, names);
    }

    public TeltaNexResult getStakeResult() {
        return this.stakeResult;
    }

    public TeltanexPolyline getCurrentElement() {
        return this.currentElement;
    }

    public boolean isRecordMode() {
        return this.recordMode;
    }

    public void setInterval(double interval) {
        this.interval = interval;
    }

    public void setMarkType(eMakeType markType) {
        this.markType = markType;
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }

    /**
     * Adds a user node to lineData. insertSorted places it and returns its index, or -1 when
     * nothing was inserted; in that case the selection stays as it was.
     */
    public void addPoint(ScreenProjection projection, String name, double mileage, double north, double east, double height) {
        StakeNodeWrapper node = new StakeNodeWrapper();
        node.setMileage(mileage);
        node.setName(name);
        node.setNorth(north);
        node.setEast(east);
        node.setHeight(height);

        int index = this.lineData.insertSorted(node);
        if (index != -1) {
            this.lineData.selectIndex(index, projection);
        }
    }

    /**
     * Returns at once when there is no current element, so nothing is drawn, not even the other
     * elements. Non-selected elements become plain lines with end labels. The selected one is
     * drawn as a single line or, if it has points, as its polyline and optional offset polyline,
     * with end markers. Record mode then hands node guidance to lineData.draw. Otherwise it draws
     * labelled end mileages, stake arrows, a compass, the target icon, a path from the current
     * position, guide lines and a mileage label.
     */
    @Override
    public void draw(TeltanexRenderer.DrawContext drawContext) {
        if (this.currentElement == null) {
            return;
        }
        // A non-positive textScale is replaced by a value derived from the canvas width and stored
        // back in drawContext, so later calls with the same context skip this step.
        if (drawContext.textScale <= 0.0F) {
            drawContext.textScale = (float) ScaleMath.scaleFactor(drawContext.canvas.getWidth(), drawContext.canvas.getWidth(), drawContext.canvas.getWidth(), 240.0D);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(drawContext.textScale);
        paint.setStrokeWidth(0.0F);
        Canvas canvas = drawContext.canvas;

        // Other elements use a stroke of 0.1 times the text scale. The width is set back to 0 (a
        // hairline) before their labels are drawn.
        for (int lineIndex = 0; lineIndex < size(); lineIndex++) {
            if (lineIndex != this.selectedIndex) {
                TeltanexPolyline line = getPoint(lineIndex);
                if (line != null) {
                    Point lineStart = drawContext.transform.toScreenPoint(line.getStartNorth(), line.getStartEast());
                    Point lineEnd = drawContext.transform.toScreenPoint(line.getEndNorth(), line.getEndEast());
                    paint.setColor(-16777216);
                    paint.setStrokeWidth(0.1F * drawContext.textScale);
                    canvas.drawLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, paint);
                    paint.setStrokeWidth(0.0F);
                    String label = StringFormat.formatWithLocale(Locale.ENGLISH, "%s", line.getStartName());
                    canvas.drawText(label, lineStart.x + 2.0F * drawContext.textScale, lineStart.y + 2.0F * drawContext.textScale, paint);
                    label = StringFormat.formatWithLocale(Locale.ENGLISH, "%s", line.getEndName());
                    canvas.drawText(label, lineEnd.x + 2.0F * drawContext.textScale, lineEnd.y + 2.0F * drawContext.textScale, paint);
                }
            }
        }
        Point startPoint = drawContext.transform.toScreenPoint(this.currentElement.getStartNorth(), this.currentElement.getStartEast());
        Point endPoint = drawContext.transform.toScreenPoint(this.currentElement.getEndNorth(), this.currentElement.getEndEast());
        // Derived from textScale through GeoMath.scaledSize; it is used only to place the mileage
        // label under the target, at 16 times this value.
        int labelOffset = (int) GeoMath.scaledSize(drawContext.textScale, drawContext.textScale, drawContext.textScale, 0.5D);
        if (!this.currentElement.hasPoints()) {
            paint.setColor(-65536);
            paint.setStrokeWidth(0.1F * drawContext.textScale);
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
            paint.setStrokeWidth(0.0F);
        } else {
            // Side 0 is the element's own points. Side 1, drawn only when an offset is set, uses
            // the offset points with double the stroke width.
            int sideCount = this.currentElement.isOffsetSet() ? 2 : 1;
            float[] fromScreen = new float[2];
            float[] toScreen = new float[2];
            for (int side = 0; side < sideCount; side++) {
                boolean offsetSide = side > 0;
                int pointCount = this.currentElement.getPointCountFor(offsetSide);
                if (pointCount >= 2) {
                    List<SurveyPoint> points = this.currentElement.getPoints(offsetSide);
                    if (points != null) {
                        // A closed element adds one wrap-around segment, and the modulo makes that
                        // segment end at the first point. For 4 points an open element gives 3
                        // segments; a closed one gives 4, the last running from point 3 to point
                        // 0.
                        int segmentCount = pointCount - 1 + (this.currentElement.isClosed() ? 1 : 0);
                        if (!offsetSide) {
                            paint.setColor(-65536);
                            paint.setStrokeWidth(0.1F * drawContext.textScale);
                        } else {
                            paint.setColor(-65536);
                            paint.setStrokeWidth(0.2F * drawContext.textScale);
                        }

                        for (int segment = 0; segment < segmentCount; segment++) {
                            SurveyPoint segmentStart = points.get(segment);
                            SurveyPoint segmentEnd = points.get((segment + 1) % pointCount);
                            // Each vertex is projected once: the previous segment's end becomes
                            // the next segment's start, and only segment 0 projects its own start.
                            if (segment == 0) {
                                drawContext.transform.projectFloat(segmentStart.getCoordNorthing(), segmentStart.getCoordEasting(), fromScreen);
                            } else {
                                fromScreen[0] = toScreen[0];
                                fromScreen[1] = toScreen[1];
                            }
                            drawContext.transform.projectFloat(segmentEnd.getCoordNorthing(), segmentEnd.getCoordEasting(), toScreen);
                            canvas.drawLine(fromScreen[0], fromScreen[1], toScreen[0], toScreen[1], paint);
                        }
                        paint.setStrokeWidth(0.0F);
                    }
                }
            }
        }
        // End markers are at least 3 pixels in radius. A second ring, one pixel larger, is drawn
        // over the first in another colour.
        int radius = (int) GeoMath.scaledSize(drawContext.textScale, drawContext.textScale, drawContext.textScale, 0.4D);
        if (radius < 3) {
            radius = 3;
        }
        float innerRadius = radius;

        canvas.drawCircle(startPoint.x, startPoint.y, innerRadius, paint);
        canvas.drawCircle(endPoint.x, endPoint.y, innerRadius, paint);
        paint.setColor(-16776961);
        float outerRadius = radius + 1;
        canvas.drawCircle(startPoint.x, startPoint.y, outerRadius, paint);
        canvas.drawCircle(endPoint.x, endPoint.y, outerRadius, paint);
        paint.setColor(-65536);
        // Draws intermediate nodes only. Indexes 1 to count-2 skip "SL" and "EL", whose markers
        // were already drawn at the element's ends; with 5 nodes, indexes 1, 2 and 3 are drawn.
        if (this.recordMode) {
            StakeNodeWrapper node = new StakeNodeWrapper();
            int nodeCount = this.lineData.getPointCount();
            for (int nodeIndex = 1; nodeIndex < nodeCount - 1; nodeIndex++) {
                this.lineData.copyPoint(nodeIndex, node);
                Point nodePoint = drawContext.transform.toScreenPoint(node.getNorth(), node.getEast());
                canvas.drawCircle(nodePoint.x, nodePoint.y, innerRadius, paint);
                paint.setColor(-16776961);
                canvas.drawCircle(nodePoint.x, nodePoint.y, outerRadius, paint);
                paint.setColor(-65536);
            }
        }
        // GPS devices use getTeltanexReference and others getTeltanexReferenceTs, matching the
        // settings attachRecord and computeStake read.
        int reference = SystemConfig.getInstance().getActiveSurveyDevType() == SurveyDeviceType.GPS ? SystemConfig.getInstance().getTeltanexReference() : SystemConfig.getInstance().getTeltanexReferenceTs();

        // With reference 7, the stake arrow is drawn here whether or not record mode is on.
        if ((this.stakeResult != null) && (reference == 7)) {
            Point2D stakePoint = this.stakeResult.getStakePoint();
            Point2D stakeEndPoint = this.stakeResult.getStakeEndPoint();
            Line stakeLine = this.stakeResult.getStakeLine();
            if ((stakePoint != null) && (stakeLine != null)) {
                drawContext.projection.drawArrowLine(drawContext.transform, canvas, stakePoint, stakeEndPoint, stakeLine, true, true);
            }
        }

        if (this.recordMode) {
            this.lineData.draw(drawContext);
        } else {
            // Labels the ends with their mileages: the start at the element's mileage and the end
            // at mileage plus length. Both are converted for display and formatted by the
            // configured mileage type; for mileage 100 and length 25 the labels show 100 and 125.
            MileageType mileageType = SystemConfig.getInstance().getMileageType();
            String label = StringFormat.formatWithLocale(Locale.ENGLISH, "%s (%s)", new Object[]{this.currentElement.getStartName(), mileageType.format(UnitUtils.toDisplayLength(this.currentElement.getMileage()))});
            canvas.drawText(label, startPoint.x + 2.0F * drawContext.textScale, startPoint.y + 2.0F * drawContext.textScale, paint);
            label = StringFormat.formatWithLocale(Locale.ENGLISH, "%s (%s)", new Object[]{this.currentElement.getEndName(), mileageType.format(UnitUtils.toDisplayLength(this.currentElement.getMileage() + this.currentElement.getLength()))});
            canvas.drawText(label, endPoint.x + 2.0F * drawContext.textScale, endPoint.y + 2.0F * drawContext.textScale, paint);
            if (this.stakeResult != null) {
                Point2D stakePoint = this.stakeResult.getStakePoint();
                Point2D stakeEndPoint = this.stakeResult.getStakeEndPoint();
                Line stakeLine = this.stakeResult.getStakeLine();
                if ((stakePoint != null) && (stakeLine != null)) {
                    // Reference 4 turns the stake line about the stake point by the negated view
                    // rotation (0 when the rotation is NaN) and passes no end point. References 2
                    // and 3 draw no arrow, and any other value draws it unrotated.
                    if (reference == 4) {
                        double rotation = 0.0D;
                        if (!Double.isNaN(drawContext.rotation)) {
                            rotation = -drawContext.rotation;
                        }
                        Line rotatedLine = stakeLine.rotateAround(stakePoint, rotation);
                        drawContext.projection.drawArrowLine(drawContext.transform, canvas, stakePoint, null, rotatedLine, true, true);
                    } else if ((reference != 2) && (reference != 3)) {
                        drawContext.projection.drawArrowLine(drawContext.transform, canvas, stakePoint, stakeEndPoint, stakeLine, true, true);
                    }
                }
                // The compass needs both a stake mileage and a view rotation, so a NaN in either
                // skips it. Reference 4 uses ring type 2 and reference 5 ring type 3.
                if ((reference == 4) || (reference == 5)) {
                    double stakeMileage = this.stakeResult.getStakeMileage();
                    if ((!Double.isNaN(stakeMileage)) && (!Double.isNaN(drawContext.rotation))) {
                        int ringType = reference == 4 ? 2 : 3;
                        drawContext.projection.drawCompass(canvas, stakeMileage, drawContext.rotation, ringType);
                    }
                }

                // The target is placed at the last GPS position shifted by the result's north and
                // east deltas.
                double targetN = this.stakeResult.getDetalN() + this.currentN;
                double targetE = this.stakeResult.getDetalE() + this.currentE;
                Point targetPoint = drawContext.transform.toScreenPoint(targetN, targetE);
                paint.setColor(Color.rgb(255, 0, 0));
                // Centres the target icon on the target by subtracting half the bitmap's width and
                // height.
                Bitmap targetBitmap = BitmapFactory.decodeResource(AppHelper.getAppContext().getResources(), R.drawable.stk_target_pt_64);
                canvas.drawBitmap(targetBitmap, targetPoint.x - targetBitmap.getWidth() * 0.5F, targetPoint.y - targetBitmap.getHeight() * 0.5F, paint);
                paint.setColor(Color.rgb(255, 0, 255));
                Point currentPoint = drawContext.transform.toScreenPoint(this.currentN, this.currentE);
                // Joins the current position to the target with a single path segment.
                Path path = new Path();
                path.moveTo(currentPoint.x, currentPoint.y);
                path.lineTo(targetPoint.x, targetPoint.y);
                canvas.drawPath(path, paint);
                drawContext.projection.drawDirectionMarker(drawContext.view, drawContext.transform, canvas, drawContext.origin);
                // Guidance appears within three prompt ranges of the target, with a 0.0001
                // tolerance: for a prompt range of 0.5 it shows while the distance is below 1.5.
                // Entering this range sets tracking true, and leaving it sets tracking false.
                if (3.0D * TeltanexLineConfig.getInstance().getPromptRange() - this.stakeResult.getDistance() > 0.0001D) {
                    // Parallel guide lines on both sides of the segment, one per prompt-range step
                    guideLines:
                    {
                        // Prompt ranges under 0.01 draw no guide lines. A plain element uses its
                        // own ends. A polyline uses the segment stored on the result as its curve;
                        // without one, the labelled break leaves the block.
                        if ((this.currentElement != null) && (this.stakeResult != null)) {
                            double blockingWidth = TeltanexLineConfig.getInstance().getPromptRange();
                            if (!(blockingWidth < 0.01D)) {
                                double startN;
                                double startE;
                                double endN;
                                double endE;
                                if (!this.currentElement.hasPoints()) {
                                    startN = this.currentElement.getStartNorth();
                                    startE = this.currentElement.getStartEast();
                                    endN = this.currentElement.getEndNorth();
                                    endE = this.currentElement.getEndEast();
                                } else {
                                    TeltanexPolyline.NearestPointResult nearestPointResult = this.stakeResult.getCurve();
                                    if (nearestPointResult == null) {
                                        break guideLines;
                                    }
                                    startN = nearestPointResult.startPoint.getCoordNorthing();
                                    startE = nearestPointResult.startPoint.getCoordEasting();
                                    endN = nearestPointResult.endPoint.getCoordNorthing();
                                    endE = nearestPointResult.endPoint.getCoordEasting();
                                }
                                // delta is the segment direction in radians from north, the atan2
                                // of the east difference over the north difference; the two sides
                                // lie a quarter turn either way. For a segment running due east,
                                // delta is π/2, so the sides are at 0 and π.
                                double delta = Math.atan2(endE - startE, endN - startN);
                                Paint guidePaint = new Paint();
                                guidePaint.setAntiAlias(true);
                                guidePaint.setColor(Color.rgb(0, 158, 219));
                                double leftAngle = delta - 1.5707963267948966D;
                                double rightAngle = delta + 1.5707963267948966D;
                                float[] leftPoint = new float[2];
                                float[] rightPoint = new float[2];
                                // Runs three steps. Each step shifts both segment ends by the same
                                // offset on the left and on the right, giving six lines in total.
                                // The offset comes from OffsetMath.clampedOffset with the step
                                // number and the prompt range. leftPoint and rightPoint serve as
                                // the screen buffers for a line's two ends.
                                int step = 0;
                                while (step < 3) {
                                    step++;
                                    double stepValue = step;
                                    double offset = OffsetMath.clampedOffset(stepValue, stepValue, stepValue, stepValue, blockingWidth);

                                    double fromN = Polar.cosineOffset(leftAngle, offset, startN);
                                    double fromE = SinTermSum.sinTimesPlus(leftAngle, offset, startE);
                                    double toN = Polar.cosineOffset(leftAngle, offset, endN);
                                    double toE = SinTermSum.sinTimesPlus(leftAngle, offset, endE);
                                    drawContext.transform.projectFloat(fromN, fromE, leftPoint);
                                    drawContext.transform.projectFloat(toN, toE, rightPoint);
                                    canvas.drawLine(leftPoint[0], leftPoint[1], rightPoint[0], rightPoint[1], guidePaint);
                                    fromN = Polar.cosineOffset(rightAngle, offset, startN);
                                    fromE = SinTermSum.sinTimesPlus(rightAngle, offset, startE);
                                    toN = Polar.cosineOffset(rightAngle, offset, endN);
                                    toE = SinTermSum.sinTimesPlus(rightAngle, offset, endE);
                                    drawContext.transform.projectFloat(fromN, fromE, leftPoint);
                                    drawContext.transform.projectFloat(toN, toE, rightPoint);
                                    canvas.drawLine(leftPoint[0], leftPoint[1], rightPoint[0], rightPoint[1], guidePaint);
                                }
                            }
                        }
                    }
                    if (!this.tracking) {
                        this.tracking = true;
                    }
                    // Within 0.02 of the target, the notifier is called on every draw while the
                    // distance stays that small.
                    if (this.stakeResult.getDistance() <= 0.02D) {
                        SurveyNotifier.getInstance().notifyTeltanexMode5(10);
                    }
                } else if (this.tracking) {
                    this.tracking = false;
                }

                // Shows the result's mileage, converted for display, to three decimals below the
                // target icon.
                canvas.drawText(StringFormat.formatWithLocale(Locale.ENGLISH, "(%.3f)", new Object[]{UnitUtils.toDisplayLength(this.stakeResult.getMileage())}), targetPoint.x, labelOffset * 16 + targetPoint.y, paint);
            } else {
                // Without a result, only the direction marker is drawn.
                drawContext.projection.drawDirectionMarker(drawContext.view, drawContext.transform, canvas, drawContext.origin);
            }
            TeltanexPointConfig.getInstance();
        }
    }

    /**
     * Besides the inherited clear, drops the selection so draw and buildPoints see no element.
     * stakeResult and lineData are left as they are.
     */
    @Override
    public void clear() {
        super.clear();
        this.selectedIndex = -1;
        this.currentElement = null;
    }

    /**
     * Removing the last remaining element runs clear, which resets selectedIndex and
     * currentElement. Removals that leave elements keep the selection index unchanged.
     */
    @Override
    public synchronized boolean removePoint(int index) {
        boolean removed = super.removePoint(index);
        if ((removed) && (size() == 0)) {
            clear();
        }
        return removed;
    }

    /**
     * Rewrites the element library. Any existing LineLibrary.SL in the project data folder is
     * deleted, then saveFile writes the list to that path.
     */
    @Override
    public void refresh() {
        String path = ProjectManager.getInstance().getDataPath() + "/LineLibrary.SL";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        saveFile(path);
    }

    /**
     * Selects the element at index and rebuilds through refreshSelection. An out-of-range index
     * leaves no element selected.
     */
    @Override
    public void stakeAt(int index, ScreenProjection projection) {
        this.selectedIndex = index;
        refreshSelection(projection);
    }

    /**
     * Rebuilds lineData's nodes for the current element. Both branches add "SL" at the element's
     * mileage and start point, then in record mode IP_1, IP_2 and so on in rising mileage, then
     * "EL" at mileage plus length and the end point. Each node's code holds its formatted display
     * mileage. A straight element places nodes along its azimuth, while a polyline walks its
     * segments.
     */
    public void buildPoints() {
        if (this.currentElement == null) {
            return;
        }
        this.lineData.reset();
        if (!this.currentElement.hasPoints()) {
            MileageType mileageType = SystemConfig.getInstance().getMileageType();
            double startMileage = this.currentElement.getMileage();
            double azimuth = this.currentElement.getAzimuth();
            StakeNodeWrapper startNode = new StakeNodeWrapper();
            startNode.setMileage(startMileage);
            startNode.setAzimuth(azimuth);
            startNode.setNorth(this.currentElement.getStartNorth());
            startNode.setEast(this.currentElement.getStartEast());
            startNode.setHeight(this.currentElement.getStartHeight());
            startNode.setName("SL");
            startNode.setCode(mileageType.format(UnitUtils.toDisplayLength(startNode.getMileage())));
            this.lineData.addPoint(startNode);

            if (this.recordMode) {
                double position;
                double step;
                // Integral marks divide the length into "interval" parts; otherwise "interval" is the spacing
                if (this.markType == eMakeType.MAKE_TYPE_INTEGRAL_MARK) {
                    // Example for a length of 100 and interval 5: integral marks give a step of 20
                    // starting at 0, so nodes land at 0, 20, 40, 60 and 80. Otherwise the step is
                    // 5 starting at 5, giving nodes at 5 through 95. Positions within 0.0001 of
                    // the end are left to "EL", and the loop only advances with a positive step.
                    step = this.currentElement.getLength() / this.interval;
                    position = 0.0D;
                } else {
                    step = this.interval;
                    position = step;
                }
                // Nodes lie on the azimuth from the start: north grows by position·cos and east by
                // position·sin, and height is interpolated linearly over the length. At azimuth 90
                // and position 20, north stays at the start and east grows by 20.
                double azimuthRad = azimuth * 3.141592653589793D / 180.0D;
                double azimuthCos = Math.cos(azimuthRad);
                double azimuthSin = Math.sin(azimuthRad);
                double length = this.currentElement.getLength();
                double startHeight = this.currentElement.getStartHeight();
                double heightRange = this.currentElement.getEndHeight() - startHeight;
                double startNorth = this.currentElement.getStartNorth();
                double startEast = this.currentElement.getStartEast();
                int pointIndex = 1;
                while (position < this.currentElement.getLength() - 0.0001D) {
                    StakeNodeWrapper node = new StakeNodeWrapper();
                    node.setMileage(startMileage + position);
                    node.setAzimuth(azimuth);
                    node.setNorth(position * azimuthCos + startNorth);
                    node.setEast(position * azimuthSin + startEast);
                    node.setHeight(position / length * heightRange + startHeight);
                    node.setName(StringFormat.formatWithLocale(Locale.ENGLISH, "IP_%d", new Object[]{Integer.valueOf(pointIndex)}));
                    node.setCode(mileageType.format(UnitUtils.toDisplayLength(node.getMileage())));
                    this.lineData.addPoint(node);
                    position += step;
                    pointIndex++;
                }
            }
            StakeNodeWrapper endNode = new StakeNodeWrapper();
            endNode.setMileage(this.currentElement.getLength() + startMileage);
            endNode.setAzimuth(azimuth);
            endNode.setNorth(this.currentElement.getEndNorth());
            endNode.setEast(this.currentElement.getEndEast());
            endNode.setHeight(this.currentElement.getEndHeight());
            endNode.setName("EL");
            endNode.setCode(mileageType.format(UnitUtils.toDisplayLength(endNode.getMileage())));
            this.lineData.addPoint(endNode);
        } else {
            // A closed polyline has one extra segment, from the last point back to the first. The
            // end node's azimuth comes from the last segment, which for a closed polyline is that
            // closing one.
            int pointCount = this.currentElement.getPointCount();
            int segmentCount = pointCount - 1;
            if (this.currentElement.isClosed()) {
                segmentCount++;
            }
            MileageType mileageType = SystemConfig.getInstance().getMileageType();
            double startMileage = this.currentElement.getMileage();
            StakeNodeWrapper startNode = new StakeNodeWrapper();
            startNode.setMileage(startMileage);
            startNode.setAzimuth(Math.toDegrees(this.currentElement.getSegmentAzimuth(0)));
            startNode.setNorth(this.currentElement.getStartNorth());
            startNode.setEast(this.currentElement.getStartEast());
            startNode.setHeight(this.currentElement.getStartHeight());
            startNode.setName("SL");
            startNode.setCode(mileageType.format(UnitUtils.toDisplayLength(startNode.getMileage())));
            this.lineData.addPoint(startNode);

            // Record-mode nodes need at least two points. The step and starting position follow
            // the same rule as in the straight case.
            if (this.recordMode && pointCount >= 2) {
                double position;
                double step;
                if (this.markType == eMakeType.MAKE_TYPE_INTEGRAL_MARK) {
                    step = this.currentElement.getLength() / this.interval;
                    position = 0.0D;
                } else {
                    step = this.interval;
                    position = step;
                }
                int pointIndex = 1;
                double segmentOffset = 0.0D;
                // position runs across the whole polyline, while segmentOffset holds the length of
                // the segments already passed. Each segment places the nodes whose position falls
                // in [segmentOffset, segmentOffset + segLen). For segments of 30 and 40 with a
                // step of 20 from 0, nodes fall at 0 and 20 on the first segment and at 40 and 60
                // on the second.
                for (int segment = 0; segment < segmentCount; segment++) {
                    SurveyPoint pStart = this.currentElement.getPoint(segment);
                    SurveyPoint pEnd = this.currentElement.getPoint((segment + 1) % pointCount);
                    double dx = pEnd.getCoordEasting() - pStart.getCoordEasting();
                    double dy = pStart.getCoordNorthing() - pEnd.getCoordNorthing();
                    double d = MathUtil.sqrtSum(dx, dx, dy * dy);
                    double lineNormalN = 0.0D;
                    double lineNormalE = 0.0D;
                    boolean ok = false;
                    // A segment whose divisor d is zero is skipped entirely and adds nothing to
                    // segmentOffset.
                    if (d != 0.0D) {
                        ok = true;
                        lineNormalN = dy / d;
                        lineNormalE = dx / d;
                    }
                    if (ok) {
                        double segAzimuth = Math.toDegrees(this.currentElement.getSegmentAzimuth(segment));
                        double n0 = pStart.getCoordElevation();
                        double dh = pEnd.getCoordElevation() - n0;
                        double segLen = pStart.distanceTo(pEnd);
                        while ((position >= segmentOffset) && (position < segmentOffset + segLen)) {
                            double dist = position - segmentOffset;
                            double e0 = pStart.getCoordEasting();
                            double n1 = pStart.getCoordNorthing();
                            StakeNodeWrapper sn = new StakeNodeWrapper();
                            sn.setMileage(startMileage + position);
                            sn.setAzimuth(segAzimuth);
                            // Each node sits dist along the segment from its start, using the
                            // direction from dx and dy. Its height is interpolated between the
                            // segment's end elevations.
                            sn.setNorth(n1 - lineNormalN * dist);
                            sn.setEast(lineNormalE * dist + e0);
                            sn.setHeight(dist / segLen * dh + n0);
                            sn.setName(StringFormat.formatWithLocale(Locale.ENGLISH, "IP_%d", new Object[]{Integer.valueOf(pointIndex)}));
                            sn.setCode(mileageType.format(UnitUtils.toDisplayLength(sn.getMileage())));
                            this.lineData.addPoint(sn);
                            position += step;
                            pointIndex++;
                        }
                        segmentOffset += segLen;
                    }
                }
            }

            StakeNodeWrapper endNode = new StakeNodeWrapper();
            endNode.setMileage(this.currentElement.getLength() + startMileage);
            endNode.setAzimuth(Math.toDegrees(this.currentElement.getSegmentAzimuth(segmentCount - 1)));
            endNode.setNorth(this.currentElement.getEndNorth());
            endNode.setEast(this.currentElement.getEndEast());
            endNode.setHeight(this.currentElement.getEndHeight());
            endNode.setName("EL");
            endNode.setCode(mileageType.format(UnitUtils.toDisplayLength(endNode.getMileage())));
            this.lineData.addPoint(endNode);
        }
    }

    /**
     * Stakes the selected element against a GPS record. It stores the record (even null) and, for
     * a non-null record, its position before anything else, so refreshSelection and draw can use
     * them when no element is selected. A straight element is handled like computeStake, and a
     * polyline uses its nearest point. Returns stakeResult, or null when no result could be
     * formed.
     */
    public TeltaNexResult attachRecord(ScreenProjection projection, GpsPosData record) {
        // A previous record that has an owner gets notifyStatus before it is replaced.
        if ((this.teltanexRecord != null) && (this.teltanexRecord.hasOwner())) {
            this.teltanexRecord.notifyStatus("GPSPositionData.recycle()");
        }
        this.teltanexRecord = record;
        if (record == null) {
            return null;
        }
        // The record's X is used as north and Y as east.
        CoordHolder curPos = record.getPosition();
        double north = curPos.getX();
        double east = curPos.getY();
        double h = curPos.getH();
        this.currentN = north;
        this.currentE = east;
        this.currentH = h;
        if ((this.selectedIndex < 0) || (size() <= 0)) {
            return null;
        }
        int stakeType = SystemConfig.getInstance().getTeltanexReference();
        TeltanexPolyline element = this.currentElement;
        if ((element != null) && (stakeType == 7)) {
            Point3D startPoint = new Point3D(element.getStartEast(), element.getStartNorth(), element.getStartHeight());
            Point3D endPoint = new Point3D(element.getEndEast(), element.getEndNorth(), element.getEndHeight());
            TeltanexManager.ReferencePoint referenceA = new TeltanexManager.ReferencePoint();
            referenceA.point = startPoint;
            TeltanexManager.ReferencePoint referenceB = new TeltanexManager.ReferencePoint();
            referenceB.point = endPoint;
            this.lineData.setRefPointA(referenceA, false);
            this.lineData.setRefPointB(referenceB, false);
        }

        // Record mode takes the result from lineData's setReferenceRecord. Otherwise a new GPS
        // result named "?" is filled below.
        if (this.recordMode) {
            this.stakeResult = this.lineData.setReferenceRecord(record);
        } else {
            this.stakeResult = new TeltaNexResult(SurveyDeviceType.GPS, stakeType);
            this.stakeResult.setName("?");
        }
        if ((this.stakeResult == null) || (element == null)) {
            return this.stakeResult;
        }
        if (!element.hasPoints()) {
            double startN = element.getStartNorth();
            double startE = element.getStartEast();
            double startH = element.getStartHeight();
            double endN = element.getEndNorth();
            double endE = element.getEndEast();
            double endH = element.getEndHeight();

            // Uses the same along/across split as computeStake, measured from the element start to
            // the current position.
            double lineBearing = UnitUtils.bearingDegrees(startN, startE, endN, endE);
            double angle = UnitUtils.bearingDegrees(startN, startE, north, east) - lineBearing;
            if (angle <= 0.0D) {
                angle += 360.0D;
            }
            double northDelta = startN - north;
            double eastDelta = startE - east;
            double distance = Math.sqrt(eastDelta * eastDelta + northDelta * northDelta);
            double angleRad = angle * 3.141592653589793D / 180.0D;
            double deltaN = distance * Math.cos(angleRad);
            double deltaE = distance * Math.sin(angleRad);
            this.stakeResult.setMileage(element.getMileage() + deltaN);
            this.stakeResult.setOffset(deltaE);
            if (!this.recordMode) {
                double northDiff = startN - endN;
                double eastDiff = endE - startE;
                double length = MathUtil.sqrtSum(eastDiff, eastDiff, northDiff * northDiff);
                double unitN = 0.0D;
                double unitE = 0.0D;
                double lineConstant = 0.0D;
                boolean valid = false;
                if (length != 0.0D) {
                    valid = true;
                    unitN = northDiff / length;
                    unitE = eastDiff / length;
                    lineConstant = -(unitE * startN + unitN * startE);
                }
                if (valid) {
                    double x = this.currentE;
                    double y = this.currentN;
                    double cross = unitN * unitE;
                    double heightRange = endH - startH;
                    double lineLength = element.getLength();
                    // Foot of the perpendicular from the current position onto the line
                    Point3D foot = new Point3D();
                    foot.xCoord = (unitE * unitE * x - cross * y - unitN * lineConstant);
                    foot.yCoord = (unitN * unitN * y - cross * x - unitE * lineConstant);
                    foot.zCoord = startH;
                    if (lineLength > 0.0D) {
                        foot.zCoord = ArcMath.ratioOffset(heightRange, deltaN, lineLength, startH);
                    }
                    StakeCalculator.StakeContext context = new StakeCalculator.StakeContext();
                    // keepPrevious is false for GPS stakes. The geodetic point is built directly
                    // from the record's northing, easting and altitude rather than by coordinate
                    // conversion.
                    context.mode = SurveyDeviceType.GPS;
                    context.keepPrevious = false;
                    context.startPoint = new Point3D(this.currentE, this.currentN, this.currentH);
                    context.referencePoint = foot;
                    context.curve = new GeodeticPoint(record.getNorthing(), record.getEasting(), record.getAltitude());
                    context.station = TimeUtil.utcDateTime();
                    context.stakeType = stakeType;
                    context.result = this.stakeResult;
                    Point3D startPoint = new Point3D(startE, startN, startH);
                    Point3D endPoint = new Point3D(endE, endN, endH);
                    TeltanexManager.ReferencePoint startReference = new TeltanexManager.ReferencePoint();
                    startReference.point = startPoint;
                    TeltanexManager.ReferencePoint endReference = new TeltanexManager.ReferencePoint();
                    endReference.point = endPoint;
                    context.startNode = startReference;
                    context.endNode = endReference;
                    StakeCalculator.calculate(context);
                }
            }
            this.stakeResult.setStartDistance(UnitUtils.planarDistance(north, east, element.getStartNorth(), element.getStartEast()));
            this.stakeResult.setEndDistance(UnitUtils.planarDistance(north, east, element.getEndNorth(), element.getEndEast()));
        } else if (this.recordMode) {
            TeltanexPolyline.NearestPointResult nearest = new TeltanexPolyline.NearestPointResult();
            if (element.findNearestPoint(east, north, nearest)) {
                this.stakeResult.setMileage(element.getMileage() + nearest.stationAlong);
                double offset = nearest.footLine.signedDistanceToCoords(east, north);
                this.stakeResult.setOffset(offset);
                this.stakeResult.setCurve(nearest);
            } else {
                this.stakeResult.setMileage(0.0D);
                this.stakeResult.setOffset(0.0D);
                this.stakeResult.setCurve(null);
            }
        } else {
            // Outside record mode, a failed nearest-point search discards the result, so the
            // method returns null. On success the segment becomes the result's curve, and
            // StakeCalculator runs with that segment's ends.
            TeltanexPolyline.NearestPointResult nearest = new TeltanexPolyline.NearestPointResult();
            if (!element.findNearestPoint(east, north, nearest)) {
                this.stakeResult = null;
            } else {
                this.stakeResult.setMileage(element.getMileage() + nearest.stationAlong);
                double offset = nearest.footLine.signedDistanceToCoords(east, north);
                this.stakeResult.setOffset(offset);
                double startHeight = nearest.startPoint.getCoordElevation();
                double heightRange = nearest.endPoint.getCoordElevation() - startHeight;
                Point3D foot = new Point3D();
                foot.xCoord = nearest.foot.xCoord;
                foot.yCoord = nearest.foot.yCoord;
                foot.zCoord = startHeight;
                // Height at the foot starts at the segment's start elevation. For a positive
                // segment length, it comes from ArcMath.ratioOffset with nearest.distanceToTarget
                // and the segment length.
                if (nearest.segmentLength > 0.0D) {
                    foot.zCoord = ArcMath.ratioOffset(heightRange, nearest.distanceToTarget, nearest.segmentLength, startHeight);
                }
                StakeCalculator.StakeContext context = new StakeCalculator.StakeContext();
                context.mode = SurveyDeviceType.GPS;
                context.keepPrevious = false;
                context.startPoint = new Point3D(this.currentE, this.currentN, this.currentH);
                context.referencePoint = foot;
                context.curve = new GeodeticPoint(record.getNorthing(), record.getEasting(), record.getAltitude());
                context.station = TimeUtil.utcDateTime();
                context.stakeType = stakeType;
                context.result = this.stakeResult;
                Point3D startPoint = new Point3D(nearest.startPoint.getCoordEasting(), nearest.startPoint.getCoordNorthing(), nearest.startPoint.getCoordElevation());
                Point3D endPoint = new Point3D(nearest.endPoint.getCoordEasting(), nearest.endPoint.getCoordNorthing(), nearest.endPoint.getCoordElevation());
                TeltanexManager.ReferencePoint startReference = new TeltanexManager.ReferencePoint();
                startReference.point = startPoint;
                TeltanexManager.ReferencePoint endReference = new TeltanexManager.ReferencePoint();
                endReference.point = endPoint;
                context.startNode = startReference;
                context.endNode = endReference;
                StakeCalculator.calculate(context);
                // Start and end distances are measured to the whole element's ends, not to the
                // nearest segment's.
                this.stakeResult.setStartDistance(UnitUtils.planarDistance(north, east, element.getStartNorth(), element.getStartEast()));
                this.stakeResult.setEndDistance(UnitUtils.planarDistance(north, east, element.getEndNorth(), element.getEndEast()));
                this.stakeResult.setCurve(nearest);
            }
        }
        return this.stakeResult;
    }

    public TeltanexManager getLineData() {
        return this.lineData;
    }

    /**
     * Outside record mode this returns -1. In record mode it returns lineData's selected node
     * index.
     */
    public int getPointCount() {
        if (!this.recordMode) {
            return -1;
        }
        return this.lineData.getSelectedIndex();
    }

    public void clearStakeResult() {
        this.stakeResult = null;
    }

    public boolean hasCurrent() {
        return this.currentElement != null;
    }

    /**
     * Auto-zooms to the stake distance, but only with a licence version of at least 5 and a work
     * mode whose ordinal is 4. The distance is clamped to [0.5, 1000], so 0.1 zooms as 0.5 and
     * 2500 as 1000. A NaN distance or a null result leaves the zoom alone.
     */
    public void applyZoom(WorkMode workMode, DrawPanelViewBase drawPanel) {
        if (!License.isVersionAtLeast(5)) {
            return;
        }
        if (workMode.ordinal() == 4) {
            tagStakeResult result = this.stakeResult;
            if (result != null) {
                double distance = result.getDistance();
                if (!Double.isNaN(distance)) {
                    if (distance < 0.5D) {
                        distance = 0.5D;
                    } else if (distance > 1000.0D) {
                        distance = 1000.0D;
                    }
                    drawPanel.zoomAutoByDistance(distance);
                }
            }
        }
    }

    /**
     * Inserts or selects a node at a given mileage on the current element. Nodes are scanned in
     * order: one within 0.0001 is simply selected, otherwise the new node goes before the first
     * node with a larger mileage and takes its index. A mileage beyond every node adds nothing.
     */
    public void insertPointAt(ScreenProjection projection, double mileage) {
        if (this.currentElement == null) {
            return;
        }
        StakeNodeWrapper existing = new StakeNodeWrapper();
        for (int i = 0; i < this.lineData.getPointCount(); i++) {
            this.lineData.copyPoint(i, existing);
            if (Math.abs(existing.getMileage() - mileage) < 0.0001) {
                this.lineData.selectIndex(i, projection);
                break;
            }
            if (mileage < existing.getMileage()) {

                // Places the node along the element's azimuth from its start and interpolates
                // height over the length. For element mileage 100, azimuth 90 and mileage 130,
                // dist is 30: north stays at the start north and east grows by 30. The node's name
                // is its formatted display mileage.
                double azimuthRad = this.currentElement.getAzimuth() * 3.141592653589793D / 180.0D;
                double dist = mileage - this.currentElement.getMileage();
                StakeNodeWrapper node = new StakeNodeWrapper();
                node.setMileage(mileage);
                node.setAzimuth(this.currentElement.getAzimuth());
                node.setNorth(this.currentElement.getStartNorth() + dist * Math.cos(azimuthRad));
                node.setEast(this.currentElement.getStartEast() + dist * Math.sin(azimuthRad));
                node.setHeight(this.currentElement.getStartHeight() + (this.currentElement.getEndHeight() - this.currentElement.getStartHeight()) * dist / this.currentElement.getLength());
                node.setName(SystemConfig.getInstance().getMileageType().format(UnitUtils.toDisplayLength(node.getMileage())));
                this.lineData.insertPoint(node, i);
                this.lineData.selectIndex(i, projection);
                break;
            }
        }
    }

    /**
     * Steps to the next element. At the last index, or with an empty list, it does nothing; from
     * -1 it moves to index 0.
     */
    public void nextPoint(ScreenProjection projection) {
        if (selectedIndex >= size() - 1) {
            return;
        }
        selectedIndex++;
        refreshSelection(projection);
    }

    /**
     * Overlay drawing on a panorama does nothing for line elements.
     */
    @Override
    public void drawOverlay(StreetViewPanorama overlayHost, LocalTransform transform, Canvas canvas, CoordHolder position, double value, float factor) {
    }
}
