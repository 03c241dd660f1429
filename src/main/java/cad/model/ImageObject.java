/*
 * Places a raster image in the model through an affine transform from pixel to model coordinates.
 * The bitmap is loaded from the path in paramStrings[0]. The transform comes from a world file or
 * an "emp" sidecar, from a TransformFitter, or from a fit over the entity's Attachment vertices.
 * Otherwise it falls back to (1,0,0,-1,0,0), which negates y. getCorners pushes the four pixel
 * corners through the transform; the spatial index and drawCornerPoints build on those corners.
 * Quality is kept in paramInts[0] and forced to 100 while License.isVersionBelow(5) holds.
 */
package cad.model;

import android.graphics.Bitmap;

import affine.AffineFactory;
import affine.AffinePoint;
import app.activity.License;
import app.bitmap.BitmapLoader;
import app.files.FileUtils;
import app.files.Point2D;
import app.graphics.GeoFileLoader;
import app.graphics.GeoTransform;
import app.graphics.LoadStatus;
import app.rotation.TransformFitter;
import app.transform.AffineMap;
import geometry.MathUtils;
import georef.ApnInfo;
import java.util.function.Function;
import text.StringFormat;

import java.io.File;
import java.util.Locale;

public class ImageObject extends Entity {

    protected Function<Object, Object> transform;
    protected Bitmap bitmap;

    // params : filePath

    public ImageObject(final CadDocument _doc) {
        super(_doc);
        transform = null;
        bitmap = null;
        setQuality(100);
    }

    /**
     * Seeds four control vertices pairing each image corner with its model position. It does so
     * only when the entity has no vertices, a bitmap is loaded and getCorners succeeds; otherwise
     * it returns false and changes nothing.
     */
    private boolean drawCornerPoints() {
        int vertexCount = entityList.count();
        if (vertexCount != 0 || bitmap == null) {
            return false;
        }

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // The pixel corners are stored as x,y pairs in the same order getCorners uses: top-left,
        // top-right, bottom-right, bottom-left. This keeps the i-th pair matched with
        // outPoints[i].
        float[] inPoints = new float[8];
        inPoints[0] = 0;
        inPoints[1] = 0;
        inPoints[2] = width - 1;
        inPoints[3] = 0;
        inPoints[4] = width - 1;
        inPoints[5] = height - 1;
        inPoints[6] = 0;
        inPoints[7] = height - 1;

        // get the transformed points corresponding to the image corners.
        Point2D[] outPoints = getCorners();
        if (outPoints == null || outPoints.length < 4) {
            return false;
        }

        // add one vertex per corner linking image and model coordinates
        Attachment em = null;
        double x = 0, y;
        int i, j;
        for (i = 0, j = 0; i < 4; ++i, j += 2) {
            em = getAttachedEntity();
            em.setImageX(inPoints[j + 0]);
            em.setImageY(inPoints[j + 1]);
            x = outPoints[i].xCoord;
            y = outPoints[i].yCoord;
            em.setModelX(x);
            em.setModelY(y);
            em.setWeight(1.0f);
            addVertex(em);

            em.commit();
        }

        return true;
    }

    @Override
    public int getParamInt(final int _n) {
        // Index 0 goes through getQuality so that the license clamp applies. Other indexes read
        // paramInts directly.
        if (_n == 0) {
            return getQuality();
        }
        return paramInts[_n];
    }

    @Override
    public void setParamInt(int _n, int _value) {
        // Index 0 goes through setQuality. Other indexes invalidate only when the value changes.
        if (_n == 0) {
            setQuality(_value);
        } else if (paramInts[_n] != _value) {
            paramInts[_n] = _value;
            invalidate();
        }
    }

    @Override
    public int computeVertexCount() {
        return 32;
    }

    @Override
    public boolean setFillMode(final int _mode) {
        // Only fill mode 0 is accepted. Nothing is stored.
        return _mode == 0;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public int getSegmentCount() {
        return 3;
    }

    /**
     * Reloads the bitmap without georeferencing, so the transform is refit from the existing
     * vertices.
     */
    protected void reloadContent() {
        loadImageFile(false, false);
    }

    @Override
    public double getScale() {
        return 0;
    }

    @Override
    public double getLength() {
        return 0;
    }

    @Override
    public String getDefaultName() {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "IM%d", entityId);
    }

    @Override
    protected void rebuildSpatialIndex() {
        // The index is disabled and then extended by each transformed corner, so a rotated image
        // is covered by the axis-aligned box of its corners. Without a bitmap or transform no
        // corner is added.
        index.reset();
        index.disable();
        Point2D[] corners = getCorners();
        if (corners != null) {
            for (Point2D corner : corners) {
                index.extend(corner.xCoord, corner.yCoord);
            }
        }
        index.updateEnabled();
    }

    /**
     * Fits the transform from the vertices when there are at least three. Every vertex is cast to
     * Attachment. A failed fit, or fewer vertices, falls back to the y-negating default. Locks on
     * this rather than on the vertex list.
     */
    protected void updateTransform() {
        Attachment[] attaches2d = null;
        synchronized (this) {
            if (getVertexCount() >= 3) {
                EntityCursor inchworm = new EntityCursor(this, true);
                attaches2d = new Attachment[inchworm.getCount()];
                int i = 0;
                while (inchworm.hasNext()) {
                    attaches2d[i] = (Attachment) inchworm.next();
                    ++i;
                }
                transform = MathUtils.fitTransform(attaches2d);
                if (transform == null) {
                    transform = AffineFactory.create(1, 0, 0, -1, 0, 0);
                }
            } else {
                transform = AffineFactory.create(1, 0, 0, -1, 0, 0);
            }
        }
    }

    public String getFileName() {
        return paramStrings[0];
    }

    public int getQuality() {
        // The clamp is written back into paramInts[0], so a restricted license also overwrites any
        // stored quality.
        if (License.isVersionBelow(5)) {
            paramInts[0] = 100;
        }
        return paramInts[0];
    }

    /**
     * The fitter's AffineMap sets the transform first, because drawCornerPoints needs it to place
     * the corners. updateTransform then refits from the vertices. If vertices already existed,
     * drawCornerPoints adds none and the refit replaces the fitter's result.
     */
    public void setTransformFrom(TransformFitter _seq) {
        AffineMap map = (AffineMap) _seq.getResult().data;
        transform = AffineFactory.create(
                map.scaleX, map.skewY,
                map.skewX, map.scaleY,
                map.offsetX, map.offsetY);
        drawCornerPoints();
        updateTransform();
    }

    /**
     * Always records the path. Bitmap and transform are dropped when either flag is set. Without
     * _load_file the entity is only invalidated and reported as successful.
     */
    public LoadStatus loadFile(final String _filepath, final boolean _clear_old, final boolean _load_file, final boolean _try_with_coregistration, final boolean _fail_on_miss_coregistration) {
        paramStrings[0] = _filepath;
        if (_clear_old || _load_file) {
            bitmap = null;
            transform = null;
        }
        LoadStatus result;
        if (_load_file) {
            result = loadImageFile(_try_with_coregistration, _fail_on_miss_coregistration);
        } else {
            result = LoadStatus.successful;
            invalidate();
        }
        return result;
    }

    public void setQuality(int _quality) {
        if (License.isVersionBelow(5)) {
            _quality = 100;
        }
        if (_quality != paramInts[0]) {
            paramInts[0] = _quality;
            invalidate();
        }
    }

    /**
     * Recycles the bitmap so its pixel memory is released, and clears the transform and name.
     * getCorners returns null afterwards.
     */
    public void releaseImage() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        transform = null;
        name = null;
    }

    /**
     * Applies the transform to the pixel corners (0,0), (w-1,0), (w-1,h-1) and (0,h-1). For a
     * 100×50 image with the default transform these map to (0,0), (99,0), (99,-49) and (0,-49).
     * Any exception is printed and null is returned.
     */
    public Point2D[] getCorners() {
        if (bitmap == null || transform == null) {
            return null;
        }
        try {
            double width = bitmap.getWidth();
            double height = bitmap.getHeight();
            AffinePoint[] inPts = new AffinePoint[4];
            inPts[0] = new AffinePoint(0, 0);
            inPts[1] = new AffinePoint(width - 1, 0);
            inPts[2] = new AffinePoint(width - 1, height - 1);
            inPts[3] = new AffinePoint(0, height - 1);

            AffinePoint[] outPts = new AffinePoint[4];
            outPts[0] = (AffinePoint) transform.apply(inPts[0]);
            outPts[1] = (AffinePoint) transform.apply(inPts[1]);
            outPts[2] = (AffinePoint) transform.apply(inPts[2]);
            outPts[3] = (AffinePoint) transform.apply(inPts[3]);

            Point2D[] outputPoints = new Point2D[4];

            for (int j = 0; j < 4; j++) {
                outputPoints[j] = new Point2D();
                outputPoints[j].xCoord = outPts[j].getX();
                outputPoints[j].yCoord = outPts[j].getY();
            }
            return outputPoints;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public LoadStatus loadImageFile(boolean _try_with_coregistration, final boolean _fail_on_miss_coregistration) {
        LoadStatus result = LoadStatus.successful;
        LoadStatus error = LoadStatus.contentError;
        // Invalidates before any check, so even a missing file marks the entity for rebuilding.
        invalidate();
        File f = new File(paramStrings[0]);
        if (f.exists() && !f.isDirectory()) {
            Function<Object, Object> transf = null;
            GeoFileLoader loader;
            if (_try_with_coregistration) {
                String geoRefFilePath;
                // With no world-file path for this image, the method stops at once with
                // typeFileUnknown, whatever the other flag says.
                geoRefFilePath = ApnInfo.getWorldFilePath(paramStrings[0]);
                if (geoRefFilePath == null) {
                    return LoadStatus.typeFileUnknown;
                }
                // The alternative georeference file has the image's path with the extension
                // changed to "emp". The world file is preferred when both exist.
                String emPath = FileUtils.changeExtension(paramStrings[0], "emp");
                File geofile = new File(geoRefFilePath);
                File emfile = new File(emPath);
                boolean geoExists = geofile.exists();
                boolean emExists = emfile.exists();
                if (!geoExists && !emExists) {
                    loader = null;
                    result = LoadStatus.geoRefDataFileNotFound;
                    _try_with_coregistration = false;
                } else {
                    loader = new GeoFileLoader();
                    if (geoExists) {
                        result = loader.loadWorldFile(geofile);
                    } else {
                        result = loader.loadInquadramento(emfile);
                    }
                    if (result != LoadStatus.successful) {
                        loader = null;
                        _try_with_coregistration = false;
                    }
                }
                // When georeferencing is missing or fails, this returns that status only if the
                // caller asked to fail. Otherwise loading continues as a plain image.
                if (loader == null && _fail_on_miss_coregistration) {
                    return result;
                }
            } else {
                loader = null;
            }
            Bitmap bmp = null;
            try {
                bmp = BitmapLoader.loadBitmapOrTiff(document.context, paramStrings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmp == null) {
                // The bitmap stays unchanged when decoding fails or throws, and contentError is
                // reported.
                return error;
            }
            bitmap = bmp;
            if (_try_with_coregistration) {
                GeoTransform affine = loader.getTransform();
                // Only order-0 transforms are converted. The six coefficients are passed in the
                // same positional order setTransformFrom uses for scaleX, skewY, skewX, scaleY,
                // offsetX and offsetY. Any other order leaves transf null and the load ends with
                // contentError, with the new bitmap already assigned.
                if (affine.order == 0) {
                    try {
                        double[] coeffs = affine.coefficients;
                        transf = AffineFactory.create(coeffs[0], coeffs[2], coeffs[1], coeffs[3], coeffs[4], coeffs[5]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                transform = transf;
                if (transform == null) {
                    return error;
                }
                drawCornerPoints();
            } else {
                updateTransform();
            }
            // Tells apart a load that used georeferencing from one that fell back to a plain
            // image.
            return (loader == null ?
                    LoadStatus.successfulButGeoRefNotFound :
                    LoadStatus.successful);
        } else {
            result = LoadStatus.notFound;
        }
        return result;
    }

    public void resetTransform() {
        // The vertex view is cleared first because drawCornerPoints adds nothing while
        // entityList.count() is non-zero. That lets the four corners be recreated under the
        // default transform.
        transform = AffineFactory.create(1, 0, 0, -1, 0, 0);
        entityList.vertexView.clear();
        drawCornerPoints();
    }

}
