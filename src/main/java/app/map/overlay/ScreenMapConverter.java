/*
 * Holds a map-to-screen view transform and converts points, rectangles and lengths between world
 * coordinates and screen pixels. The zoom, pan and fit operations change that transform and report
 * each change to one optional listener. ViewState keeps the screen origin, the world center drawn
 * at that origin, and the scale and rotation, caching scale times cos and sin plus the squared
 * scale. Forward mapping adds the rotated, scaled offset from center to origin with screen y
 * flipped; inverse mapping divides the reverse rotation by the squared scale. Several methods take
 * or return coordinates in (y, x) order, so argument order matters for each overload.
 */
package app.map.overlay;

import android.graphics.Point;
import android.graphics.Rect;

import base.BaseExtraData;
import app.files.Point2D;
import com.geo.coordconvert.xyhCoord;
import com.bratania.cube.config.BoundingBox;
import unnamed.GeoMath;

public class ScreenMapConverter extends BaseExtraData {
    private MapChangeListener listener;

    /** Screen origin, map center and the scale/rotation of the map-to-screen transform. */
    public static final class ViewState {
        /**
         * Screen pixel at which center is drawn; setViewSize puts it at the middle of the view.
         */
        public final Point2D origin = new Point2D();
        public final Point2D center = new Point2D();
        /**
         * Pixels per world unit; setScale keeps it at least 1e-05 because inverse mapping divides
         * by its square.
         */
        private double scale;
        /**
         * In radians.
         */
        private double rotation;
        public int width;
        public int height;
        /**
         * True after reset; any setScale or setRotation call clears it.
         */
        public boolean autoFit;
        public double scaleSquared;
        public double cosScale;
        public double sinScale;

        public ViewState() {
            this.reset();
        }

        /**
         * Must run after any scale or rotation change, because every transform reads only these
         * cached products; e.g. scale 2 and rotation 0 give cosScale 2, sinScale 0, scaleSquared
         * 4.
         */
        protected void updateTransform() {
            this.cosScale = Math.cos(this.rotation) * this.scale;
            this.sinScale = Math.sin(this.rotation) * this.scale;
            this.scaleSquared = Math.pow(this.scale, 2);
        }

        public double getRotation() {
            return this.rotation;
        }

        /**
         * Restores the identity transform (scale 1, no rotation, zero origin and center) and marks
         * the view as auto-fitted.
         */
        public void reset() {
            this.autoFit = true;
            this.width = 480;
            this.height = 960;
            this.origin.setZero();
            this.center.setZero();
            this.scale = 1.0;
            this.rotation = 0.0;
            this.cosScale = 1.0;
            this.sinScale = 0.0;
            this.scaleSquared = Math.pow(this.scale, 2.0);
        }

        public void setRotation(double rotation) {
            this.autoFit = false;
            this.rotation = rotation;
            this.updateTransform();
        }

        public void setScale(double scale) {
            this.autoFit = false;
            this.scale = Math.max(1e-05, scale);
            this.updateTransform();
        }
    }

    private final ViewState viewState;

    public ScreenMapConverter(String name) {
        super("ScreenMapConvertBaseNew");
        this.viewState = new ViewState();
        this.viewState.reset();
        this.listener = null;
    }

    /**
     * Maps the four corners of a screen rectangle to world space and resets out to their extent.
     * Corners are stored as (y, x) and read back swapped, so extend receives (x, y).
     */
    public void projectRect(Rect srcRect, geometry.BoundingBox out) {
        float[] corners = {
                srcRect.left, srcRect.bottom,
                srcRect.right, srcRect.bottom,
                srcRect.right, srcRect.top,
                srcRect.left, srcRect.top
        };
        double[] worldCorners = new double[8];
        // i takes 0, 2, 4 and 6, one step per corner.
        for (int i = 0; i < 7; i += 2) {
            double screenX = corners[i];
            double screenY = corners[i + 1];
            
            double dx = screenX - this.viewState.origin.xCoord;
            double dy = this.viewState.origin.yCoord - screenY;
            
            double worldX = (dx * this.viewState.cosScale + dy * this.viewState.sinScale) / this.viewState.scaleSquared + this.viewState.center.xCoord;
            double worldY = GeoMath.scaledDot(dy, this.viewState.cosScale, -dx * this.viewState.sinScale, this.viewState.scaleSquared) + this.viewState.center.yCoord;
            
            worldCorners[i] = worldY;
            worldCorners[i + 1] = worldX;
        }
        out.reset();
        for (int i = 0; i < 7; i += 2) {
            out.extend(worldCorners[i + 1], worldCorners[i]);
        }
    }

    /**
     * Inverse of worldToScreen, written into out and returned. Example with scale 2, no rotation,
     * origin (240, 480) and center (100, 50): screen (246, 472) gives dx 6, dy 8 and world x
     * (6*2)/4 + 100 = 103.
     */
    public Point2D screenToWorld(double screenX, double screenY, Point2D out) {
        double dx = screenX - this.viewState.origin.xCoord;
        double dy = this.viewState.origin.yCoord - screenY;
        double worldX = (dx * this.viewState.cosScale + dy * this.viewState.sinScale) / this.viewState.scaleSquared;
        double worldY = GeoMath.scaledDot(dy, this.viewState.cosScale, -dx * this.viewState.sinScale, this.viewState.scaleSquared);
        out.xCoord = worldX;
        out.yCoord = worldY;
        out.xCoord += this.viewState.center.xCoord;
        out.yCoord += this.viewState.center.yCoord;
        return out;
    }

    /**
     * Returns a newly allocated box grown by the world positions of rect's four corners.
     */
    public BoundingBox buildRectShape(Rect rect, BoundingBox shape) {
        BoundingBox boundingBox = new BoundingBox(1);
        boundingBox.reset();
        Point2D point2D = new Point2D();
        this.screenToWorld(rect.left, rect.bottom, point2D);
        boundingBox.includePoint(point2D);
        this.screenToWorld(rect.right, rect.bottom, point2D);
        boundingBox.includePoint(point2D);
        this.screenToWorld(rect.right, rect.top, point2D);
        boundingBox.includePoint(point2D);
        this.screenToWorld(rect.left, rect.top, point2D);
        boundingBox.includePoint(point2D);
        boundingBox.clearIfNotEmpty(false);
        return boundingBox;
    }

    /**
     * Rotation preserves lengths, so only scale applies: at scale 2, 10 world units are 20 pixels.
     */
    public double toScreenLength(double length) {
        return length * this.viewState.scale;
    }

    /**
     * Offset from center, rotated and scaled, is added to origin with y inverted because screen y
     * grows downward. With scale 2, no rotation, origin (240, 480) and center (100, 50), world
     * (103, 54) maps to (246, 472).
     */
    public Point2D worldToScreen(double worldX, double worldY, Point2D out) {
        double dx = worldX - this.viewState.center.xCoord;
        double dy = worldY - this.viewState.center.yCoord;
        out.xCoord = this.viewState.origin.xCoord + (dx * this.viewState.cosScale - dy * this.viewState.sinScale);
        out.yCoord = this.viewState.origin.yCoord - (dy * this.viewState.cosScale + dx * this.viewState.sinScale);
        return out;
    }

    /** worldToScreen as a pixel, rounded. */
    public android.graphics.Point toPixel(double worldX, double worldY) {
        // Rounds to nearest, unlike toScreenPoint, which truncates.
        Point2D p = worldToScreen(worldX, worldY, new Point2D());
        return new android.graphics.Point((int) Math.round(p.xCoord), (int) Math.round(p.yCoord));
    }

    /** worldToScreen into out[0], out[1] as floats. */
    public void worldToScreenFloat(double worldX, double worldY, float[] out) {
        Point2D p = worldToScreen(worldX, worldY, new Point2D());
        out[0] = (float) p.xCoord;
        out[1] = (float) p.yCoord;
    }

    /** toScreenArray for input pairs in (x, y) order (TeltanexRangeList: easting, northing). */
    public float[] worldToScreen(double[] xyPoints, float[] dst) {
        // toScreenArray reads each pair as (y, x), so this swaps (x, y) input into that order; a
        // trailing odd element stays 0 and is not projected.
        double[] yx = new double[xyPoints.length];
        for (int i = 0; i < xyPoints.length - 1; i += 2) {
            yx[i] = xyPoints[i + 1];
            yx[i + 1] = xyPoints[i];
        }
        return toScreenArray(yx, dst);
    }

    public float[] toScreenArray(double[] mapPoints, float[] dst) {
        // A non-null dst must hold at least mapPoints.length floats; output pairs are (screenX,
        // screenY).
        float[] screenPoints = dst != null ? dst : new float[mapPoints.length];
        for (int i = 0; i < mapPoints.length - 1; i += 2) {
            // Index i holds the y value and i + 1 the x value.
            double mapX = mapPoints[i + 1];
            double mapY = mapPoints[i];
            
            double dx = mapX - this.viewState.center.xCoord;
            double dy = mapY - this.viewState.center.yCoord;
            
            double screenX = this.viewState.origin.xCoord + (dx * this.viewState.cosScale - dy * this.viewState.sinScale);
            double screenY = this.viewState.origin.yCoord - (dy * this.viewState.cosScale + dx * this.viewState.sinScale);
            
            screenPoints[i] = (float) screenX;
            screenPoints[i + 1] = (float) screenY;
        }
        return screenPoints;
    }

    public void setListener(MapChangeListener l) {
        this.listener = l;
    }

    /**
     * Writes the world extent of the whole view rectangle into shape.
     */
    public boolean fillViewShape(BoundingBox shape) {
        geometry.BoundingBox extent = new geometry.BoundingBox();
        this.projectRect(new Rect(0, 0, this.viewState.width, this.viewState.height), extent);
        extent.copyTo(shape);
        return shape.clearIfNotEmpty(true);
    }

    public xyhCoord screenToCoord(double screenX, double screenY) {
        double dx = screenX - this.viewState.origin.xCoord;
        double dy = this.viewState.origin.yCoord - screenY;
        // The x-axis result is named worldY and stored in dy, and the y-axis result goes into dx,
        // so xyhCoord dx and dy come out swapped against Point2D x and y.
        double worldY = (dx * this.viewState.cosScale + dy * this.viewState.sinScale) / this.viewState.scaleSquared + this.viewState.center.xCoord;
        double worldX = GeoMath.scaledDot(dy, this.viewState.cosScale, -dx * this.viewState.sinScale, this.viewState.scaleSquared) + this.viewState.center.yCoord;

        xyhCoord obj = new xyhCoord();
        obj.setDx(worldX);
        obj.setDy(worldY);
        return obj;
    }

    /**
     * Stores the negated angle in radians, which getRotation reads back. Changes of 0.01 degree or
     * less are ignored, which also leaves autoFit set.
     */
    public void setRotationInverted(double rotationDegrees) {
        double rotationRadians = Math.toRadians(-rotationDegrees);
        if (Math.abs(rotationRadians - this.viewState.rotation) > Math.toRadians(0.01)) {
            this.viewState.setRotation(rotationRadians);
        }
    }

    public void setCenter(Point2D center) {
        this.viewState.center.set(center);
    }

    /**
     * Takes world units per pixel, so 0.5 gives scale 2; the sign is dropped.
     */
    public void setInverseScale(double inverseScale) {
        double inverse = Math.abs(inverseScale);
        this.viewState.setScale(1.0 / inverse);
    }

    public void setScale(double scale) {
        double magnitude = Math.abs(scale);
        this.viewState.setScale(magnitude);
    }

    public void setOrigin(Point2D origin) {
        this.viewState.origin.set(origin);
    }

    /**
     * Each side is at least 1 px, and origin moves to the view's middle, e.g. 1080 by 1920 gives
     * origin (540, 960); scale and center stay unchanged.
     */
    public void setViewSize(Rect rect) {
        this.viewState.width = Math.max(rect.width(), 1);
        this.viewState.height = Math.max(rect.height(), 1);
        Point2D origin = this.viewState.origin;
        double width = this.viewState.width;
        Double.isNaN(width);
        origin.xCoord = width * 0.5;
        Point2D originY = this.viewState.origin;
        double height = this.viewState.height;
        Double.isNaN(height);
        originY.yCoord = height * 0.5;
    }

    /**
     * Unnegated counterpart of setRotationInverted, read back by getRotationInverse, with a 0.005
     * degree threshold.
     */
    public void setRotation(double rotationDegrees) {
        double rotationRadians = Math.toRadians(rotationDegrees);
        if (Math.abs(rotationRadians - this.viewState.getRotation()) > Math.toRadians(0.005)) {
            this.viewState.setRotation(rotationRadians);
        }
    }

    /**
     * Arguments are in (y, x) order: worldY is measured against center x. The int cast truncates
     * toward zero, so 246.7 gives 246.
     */
    public Point toScreenPoint(double worldX, double worldY) {
        double dx = worldY - this.viewState.center.xCoord;
        double dy = worldX - this.viewState.center.yCoord;
        double screenX = this.viewState.origin.xCoord + (dx * this.viewState.cosScale - dy * this.viewState.sinScale);
        double screenY = this.viewState.origin.yCoord - (dy * this.viewState.cosScale + dx * this.viewState.sinScale);
        return new Point((int) screenX, (int) screenY);
    }

    public Point toScreenPoint(Point2D point2D) {
        return this.toScreenPoint(point2D.yCoord, point2D.xCoord);
    }

    /**
     * Uses the same (y, x) argument order as toScreenPoint and writes only element 0 of each
     * output array.
     */
    public void toScreenCoords(double worldX, double worldY, float[] xOut, float[] yOut) {
        double dx = worldY - this.viewState.center.xCoord;
        double dy = worldX - this.viewState.center.yCoord;
        double screenX = this.viewState.origin.xCoord + (dx * this.viewState.cosScale - dy * this.viewState.sinScale);
        double screenY = this.viewState.origin.yCoord - (dy * this.viewState.cosScale + dx * this.viewState.sinScale);
        xOut[0] = (float) screenX;
        yOut[0] = (float) screenY;
    }

    /**
     * There is one listener slot; passing a different listener leaves it in place.
     */
    public void removeListener(MapChangeListener l) {
        if (this.listener == l) {
            this.listener = null;
        }
    }

    public boolean isFitted() {
        return this.viewState.autoFit;
    }

    /**
     * Ignores factors within 0.01 of 1; passing both coordinates negative zooms around the origin.
     */
    public void zoomAt(double screenX, double screenY, double factor) {
        if (Math.abs(factor - 1.0) < 0.01) return;
        if (screenX < 0 && screenY < 0) {
            screenX = this.viewState.origin.xCoord;
            screenY = this.viewState.origin.yCoord;
        }

        double dx = screenX - this.viewState.origin.xCoord;
        double dy = this.viewState.origin.yCoord - screenY;
        double worldX = (dx * this.viewState.cosScale + dy * this.viewState.sinScale) / this.viewState.scaleSquared + this.viewState.center.xCoord;
        double worldY = GeoMath.scaledDot(dy, this.viewState.cosScale, -dx * this.viewState.sinScale, this.viewState.scaleSquared) + this.viewState.center.yCoord;

        // Clamped to 1e-06..1e6; setScale also clears autoFit.
        double newScale = this.viewState.scale * factor;
        if (newScale < 0.000001) {
            newScale = 0.000001;
        } else if (newScale > 1000000.0) {
            newScale = 1000000.0;
        }
        this.setScale(newScale);

        // Shift the center so the point under the cursor stays fixed after zooming.
        dx = screenX - this.viewState.origin.xCoord;
        dy = this.viewState.origin.yCoord - screenY;
        double newWorldX = (dx * this.viewState.cosScale + dy * this.viewState.sinScale) / this.viewState.scaleSquared + this.viewState.center.xCoord;
        double newWorldY = GeoMath.scaledDot(dy, this.viewState.cosScale, -dx * this.viewState.sinScale, this.viewState.scaleSquared) + this.viewState.center.yCoord;

        // Example with no rotation, origin x 240, center x 0 and cursor x 340: at scale 1 the
        // cursor sees world x 100, at scale 2 it sees 50, so center x becomes 50 and the cursor
        // again sees 100.
        this.viewState.center.xCoord += worldX - newWorldX;
        this.viewState.center.yCoord += worldY - newWorldY;

        MapChangeType type = MapChangeType.BackgroundMapZoomChanged;
        if (this.listener != null) {
            this.listener.onMapChanged(type);
        }
    }

    /**
     * minX and maxX describe the axis stored in center.yCoord, which is fitted against view
     * height; minY and maxY describe the axis in center.xCoord, which is fitted against width.
     */
    public void fitBounds(double minX, double maxX, double minY, double maxY) {
        double boundsHeight = maxX - minX;
        double boundsWidth = maxY - minY;
        if (boundsHeight <= 0.0 || boundsWidth <= 0.0) {
            // Only a zero-size extent is handled here: the view centers on the midpoint with scale
            // clamped into 150/2250..2000. Bounds with a negative extent larger than 1e-8 change
            // nothing and notify no one.
            if (Math.abs(boundsHeight) < 0.00000001 || Math.abs(boundsWidth) < 0.00000001) {
                double centerX = (maxY + minY) * 0.5;
                double centerY = (maxX + minX) * 0.5;
                
                if (this.viewState.scale < 150.0 / 2250.0) {
                    this.setScale(150.0 / 2250.0);
                } else if (this.viewState.scale > 2000.0) {
                    this.setScale(2000.0);
                }
                
                this.viewState.center.xCoord = centerX;
                this.viewState.center.yCoord = centerY;
                
                MapChangeType type = MapChangeType.BackgroundMapBoundsChanged;
                if (this.listener != null) {
                    this.listener.onMapChanged(type);
                }
            }
        } else {
            // Extents below 0.5 are raised, which caps how large the fitted scale can get.
            boundsHeight = Math.max(boundsHeight, 0.5);
            boundsWidth = Math.max(boundsWidth, 0.5);
            
            // Fits the bounds into 70 percent of each view side and takes the tighter scale: a 480
            // by 960 view with an x range of 100 and a y range of 200 gives 6.72 and 1.68, so
            // scale 1.68.
            double scaleY = (viewState.height * 0.7) / boundsHeight;
            double scaleX = (viewState.width * 0.7) / boundsWidth;
            this.setScale(Math.min(scaleY, scaleX));
            
            this.viewState.center.yCoord = (maxX + minX) * 0.5;
            this.viewState.center.xCoord = (maxY + minY) * 0.5;
            
            MapChangeType type = MapChangeType.BackgroundMapZoomChanged;
            if (this.listener != null) {
                this.listener.onMapChanged(type);
            }
        }
    }

    public void fitToRect(geometry.BoundingBox box) {
        // Passes the box's Y range as the first pair, so box Y lands in center.yCoord and is
        // fitted to view height, while box X lands in center.xCoord.
        this.fitBounds(box.getMinY(), box.getMaxY(), box.getMinX(), box.getMaxX());
    }

    public void zoomBy(double factor) {
        if (Math.abs(factor - 1.0) < 0.01) return;
        // Zooming around the origin keeps center fixed.
        this.zoomAt(this.viewState.origin.xCoord, this.viewState.origin.yCoord, factor);
    }

    public void notifyListener(MapChangeType changeType) {
        if (this.listener != null) {
            this.listener.onMapChanged(changeType);
        }
    }

    public double getRotation() {
        // Reports the negated stored angle in degrees, undoing setRotationInverted.
        return Math.toDegrees(-this.viewState.rotation);
    }

    public Point2D copyCenter(Point2D out) {
        out.set(this.viewState.center);
        return out;
    }

    public Point2D getCenter() {
        // Returns the live center object, so changing it moves the view without notifying the
        // listener; copyCenter gives a snapshot.
        return this.viewState.center;
    }

    public double getInverseScale() {
        return 1.0 / this.viewState.scale;
    }

    public double getScale() {
        return this.viewState.scale;
    }

    public Rect getViewRect() {
        return new Rect(0, 0, this.viewState.width, this.viewState.height);
    }

    /**
     * Turns a pixel offset from origin into a world offset from center; at scale 2 without
     * rotation, 10 px to the right gives a world x offset of 5.
     */
    public Point2D getWorldOffset(Point2D screenOffset) {
        double screenX = this.viewState.origin.xCoord + screenOffset.xCoord;
        double screenY = this.viewState.origin.yCoord + screenOffset.yCoord;
        Point2D result = new Point2D();
        this.screenToWorld(screenX, screenY, result);
        result.xCoord -= this.viewState.center.xCoord;
        result.yCoord -= this.viewState.center.yCoord;
        return result;
    }

    public double getRotationInverse() {
        return Math.toDegrees(this.viewState.rotation);
    }

    public boolean contains(float x, float y) {
        // The range is half-open, so x equal to width is outside.
        return x >= 0.0F && y >= 0.0F && x < (float) this.viewState.width && y < (float) this.viewState.height;
    }

    public void pan(double deltaX, double deltaY) {
        // Moves under one pixel on both axes are ignored.
        if (Math.abs(deltaX) < 1.0 && Math.abs(deltaY) < 1.0) return;
        
        // The new center is the world point now drawn at origin minus delta, so everything on the
        // map shifts by delta on screen.
        double panX = this.viewState.origin.xCoord - deltaX;
        double panY = this.viewState.origin.yCoord - deltaY;
        double dx = panX - this.viewState.origin.xCoord;
        double dy = this.viewState.origin.yCoord - panY;
        
        double worldX = (dx * this.viewState.cosScale + dy * this.viewState.sinScale) / this.viewState.scaleSquared + this.viewState.center.xCoord;
        double worldY = GeoMath.scaledDot(dy, this.viewState.cosScale, -dx * this.viewState.sinScale, this.viewState.scaleSquared) + this.viewState.center.yCoord;
        
        this.viewState.center.xCoord = worldX;
        this.viewState.center.yCoord = worldY;
        
        MapChangeType type = MapChangeType.BackgroundMapBoundsChanged;
        if (this.listener != null) {
            this.listener.onMapChanged(type);
        }
    }

    public void moveTo(Point2D center, boolean clampScale) {
        if (clampScale) {
            // Optional clamp into 150/2250..2000, the same range as the zero-size case in
            // fitBounds.
            if (this.viewState.scale < 150.0 / 2250.0) {
                this.setScale(150.0 / 2250.0);
            } else if (this.viewState.scale > 2000.0) {
                this.setScale(2000.0);
            }
        }
        this.viewState.center.xCoord = center.xCoord;
        this.viewState.center.yCoord = center.yCoord;
        
        MapChangeType type = MapChangeType.BackgroundMapBoundsChanged;
        if (this.listener != null) {
            this.listener.onMapChanged(type);
        }
    }

    /**
     * Inverse of toScreenLength: at scale 2, 20 px is 10 world units.
     */
    public double toMapLength(double screenLength) {
        return screenLength / this.viewState.scale;
    }
}
