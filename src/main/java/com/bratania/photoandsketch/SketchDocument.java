/*
 * Holds one sketch: an ordered list of items, the current edit mode, the selected item, and a
 * listener told about mode changes. The list order is the paint order. The photo item is kept at
 * the front, drawAll paints from first to last, and hitTest searches from last to first, so the
 * topmost item wins. Its fields are read and written directly by the activity in the same package.
 * saveToFile writes the items and point details as XML. exportImage uses the same file names as
 * the activity's loader to write the original photo, a composite JPEG and the sketch file.
 */
package com.bratania.photoandsketch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;

import app.bitmap.BitmapLoader;
import app.files.FileUtils;
import app.activity.AppHelper;
import app.imaging.PhotoInfo;
import app.imaging.TextSketchItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;

import org.xmlpull.v1.XmlSerializer;

public class SketchDocument
{
    /**
     * Used for resources in createPaint and for loading bitmaps. It is replaced when a retained
     * document is attached to a new activity.
     */
    protected Context context;
    protected PhotoInfo pointInfo;
    protected Bitmap background;
    protected DashPathEffect dashEffect;
    /**
     * Paint order from first to last; setPhotoBitmap keeps the photo item at the front.
     */
    protected LinkedList<SketchItem> items;
    /**
     * Starts at 1. The activity's buttons set 2 (move), 3 (polyline) and 4 (rotate).
     */
    protected int mode;
    protected float touchX;
    protected float touchY;
    protected SketchItem selectedItem;
    /**
     * May be null; callers check it before notifying.
     */
    protected SketchListener listener;

    public SketchDocument(Context context, PhotoInfo pi)
    {
        this.context = context;
        this.pointInfo = pi;
        this.background = null;
        this.dashEffect =
            new DashPathEffect(new float[] { 5, 5 }, 0);
        this.items = new LinkedList<SketchItem>();
        this.mode = 1;
        this.touchX = 0.0f;
        this.touchY = 0.0f;
        this.selectedItem = null;
        this.listener = null;
    }

    public PhotoItem setPhotoBitmap(Bitmap bitmap)
    {
        // At most one photo item is kept. An existing one is reused, and only its bitmap is
        // replaced.
        PhotoItem item = getPhotoItem();

        if (item == null) {
            item = new PhotoItem(this);
            // At the front, so it is drawn first and every other item covers it.
            this.items.addFirst(item);
        }

        // A null bitmap is accepted. The XML loader uses this to get the item before reading its
        // attributes.
        item.bitmap = bitmap;

        return item;
    }

    public PolylineItem addPolyline()
    {
        // Appended, so the new polyline draws above everything already present.
        PolylineItem item = new PolylineItem(this);
        this.items.add(item);

        return item;
    }

    public TextSketchItem addText(String s)
    {
        TextSketchItem item = new TextSketchItem(this, s);
        this.items.add(item);

        return item;
    }

    public void clear()
    {
        // Each item releases its own resources before the list is emptied; the photo item is
        // included.
        for (SketchItem item : this.items) {
            item.release();
        }

        this.items.clear();
    }

    public final void drawAll(Canvas canvas)
    {
        // A fresh paint for each call, shared by every item in list order.
        Paint paint = createPaint();

        for (SketchItem item : this.items) {
            item.draw(canvas, paint);
        }
    }

    public SketchItem hitTest(float x, float y)
    {
        // Walks from the last item to the first, so the item drawn on top is found first.
        for (Iterator<SketchItem> it = this.items.descendingIterator();
            it.hasNext();) {
            Canvas canvas = new Canvas();
            Paint paint = createPaint();

            // topmost items first
            while (it.hasNext()) {
                SketchItem item = it.next();

                PointF c =
                    item.getCenter(canvas, paint);

                Matrix m = new Matrix();

                // Rotating the touch point by the negative of the item's rotation about its centre
                // lets the point be tested against the unrotated bounds. A point on an item turned
                // 90 degrees is turned back 90 degrees first.
                m.preRotate(-item.rotation, c.x, c.y);

                float pts[] = new float[2];

                pts[0] = x;
                pts[1] = y;
                m.mapPoints(pts);

                // Bounds are computed lazily, for example after a photo rotation has cleared
                // boundsValid.
                if (!item.boundsValid) {
                    item.updateBounds(canvas, paint);
                }

                if (item.bounds.contains(pts[0], pts[1])) {
                    return item;
                }
            }
        }

        // No item contains the point.
        return null;
    }

    public Paint createPaint()
    {
        Paint p =
            new Paint();

        p.setAntiAlias(true);

        p.setTypeface(Typeface.MONOSPACE);
        p.setTextAlign(Paint.Align.LEFT);

        Resources resources =
            this.context.getResources();

        DisplayMetrics metrics =
            resources.getDisplayMetrics();

        float sp = 20;
        // Converts 20 sp to pixels for this display and truncates: a scale factor of 2.0 gives 40
        // pixels, and 1.5 gives 30.
        int txtSize =
            (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                metrics);

        p.setTextSize((float) txtSize);

        // Opaque blue, with 2-pixel lines for every item that draws with this paint.
        p.setColor(0xff0000ff);
        p.setStrokeWidth(2.0f);

        return p;
    }

    /**
     * Called after the activity changes the mode, so the tool buttons can be refreshed.
     */
    interface SketchListener
    {
        void onModeChanged();
    }

    public PolylineItem getLastPolyline()
    {
        // LinkedList.getLast throws on an empty list, so this needs at least one item.
        SketchItem item = this.items.getLast();
        if (item == null) {
            return null;
        }

        // Returns the last item only when it is a polyline (type 3); any other last item gives
        // null.
        if (item.type != 3) {
            return null;
        }

        return (PolylineItem) item;
    }

    public PhotoItem getPhotoItem()
    {
        PhotoItem item = null;

        // Returns the first item of type 1, or null when there is none.
        for (SketchItem si : this.items) {
            if (si.type == 1) {
                item = (PhotoItem) si;
                break;
            }
        }

        return item;
    }

    public boolean saveToFile(File file)
    {
        boolean yes = false;

        // An existing file that cannot be deleted makes the method return false without writing
        // anything.
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }

        FileOutputStream out = null;
        boolean result = true;
        try {
            out = new FileOutputStream(file);

            XmlSerializer ser = Xml.newSerializer();
            ser.setFeature(
                "http://xmlpull.org/v1/doc/features.html#indent-output",
                true);

            // The whole document is built in memory first, so the file is written in a single
            // call.
            StringWriter temporary = new StringWriter();

            ser.setOutput(temporary);

            ser.startDocument("UTF-8", true);

            ser.startTag(null, "photoandsketch");

            // The appmarker attribute is written only when a marker is set and not empty.
            if ((this.pointInfo.xmlAppMarker != null)
                && !this.pointInfo.xmlAppMarker.isEmpty()) {
                ser.attribute(
                    null,
                    "appmarker",
                    this.pointInfo.xmlAppMarker);
            }

            ser.attribute(null, "version", String.valueOf(1));

            ser.attribute(
                null,
                "pointname",
                this.pointInfo.pointName);

            ser.attribute(
                null,
                "pointcode",
                this.pointInfo.pointCode);

            ser.attribute(
                null,
                "pointx",
                String.valueOf(this.pointInfo.pointEast));

            ser.attribute(
                null,
                "pointy",
                String.valueOf(this.pointInfo.pointNorth));

            ser.attribute(
                null,
                "pointz",
                String.valueOf(this.pointInfo.pointElevation));

            ser.attribute(
                null,
                "photonumber",
                String.valueOf(this.pointInfo.photoNumber));

            for (SketchItem item : this.items) {
                // An item's writeXml returns true on failure, which stops the loop and makes the
                // result false.
                yes = item.writeXml(ser);

                if (yes) {
                    break;  // stop here and report error
                }
            }

            ser.endTag(null, "photoandsketch");

            ser.endDocument();
            ser.flush();

            out.write(temporary.toString().getBytes());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any exception also counts as a failure.
            yes = true;
        }

        try {
            out.close();
            result = !yes;
        }
        catch (Exception ex) {
            // ignored
        }

        // Called with the file's path whether the write succeeded or not.
        AppHelper.copyDatabase(file.getAbsolutePath());

        return result;
    }

    public boolean selectItem(SketchItem item)
    {
        // null always succeeds and just clears the selection.
        if (item == null) {
            this.selectedItem = null;
            return true;
        }

        // An item that belongs to another document is refused, and the selection stays unchanged.
        if (item.editor != this) {
            return false;
        }

        this.selectedItem = item;

        return true;
    }

    public boolean exportImage(boolean cancel, String name[])
    {
        boolean ok = true;

        try {
            PhotoItem pi = getPhotoItem();
            String photoNumberStr;

            // Same suffix rule as the activity: number 2 with folder "/p/" and name "A" gives
            // "/p/o_A_2.jpg" for the original and "/p/A_2.jpg" for the composite.
            if (this.pointInfo.photoNumber < 1) {
                photoNumberStr = "";
            } else {
                photoNumberStr =
                    "_" + String.valueOf(this.pointInfo.photoNumber);
            }

            File photoFile =
                new File(
                    this.pointInfo.photoFolder
                        + "o_"
                        + this.pointInfo.photoFileName
                        + photoNumberStr
                        + ".jpg");

            // delete an existing photo with the same name

            if (photoFile.exists()) {
                // All three output files are deleted even when cancel is true, so a cancelled
                // export leaves none of them behind.
                photoFile.delete();
            }

            // The original is written only if a photo item exists.
            if (!cancel && (pi != null)) {
                // saves original photo
                BitmapLoader.saveJpeg(pi.bitmap, photoFile.getAbsolutePath());
            }

            File jpgFile =
                new File(
                    this.pointInfo.photoFolder
                        + this.pointInfo.photoFileName
                        + photoNumberStr
                        + ".jpg");

            // delete an existing image with the same name

            if (jpgFile.exists()) {
                jpgFile.delete();
            }

            if (!cancel && !this.items.isEmpty()) {
                // The composite uses the size stored in the point details, starts white, and draws
                // every item in list order.
                Bitmap jpgBitmap =
                    Bitmap.createBitmap(
                        this.pointInfo.imageWidth,
                        this.pointInfo.imageHeight,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(jpgBitmap);

                jpgBitmap.eraseColor(0xffffffff);
                drawAll(canvas);

                // saves image with sketch
                BitmapLoader.saveJpeg(jpgBitmap, jpgFile.getAbsolutePath());
            }

            if (name != null) {
                if (pi != null) {
                    // The composite's name is reported whenever a photo item exists, even if the
                    // composite was not written.
                    name[0] = jpgFile.getName();
                } else {
                    name[0] = "";
                }
            }

            File sketchFile =
                new File(
                    this.pointInfo.photoFolder
                        + this.pointInfo.photoFileName
                        + photoNumberStr);

            String sketchFile2  =
                FileUtils.changeExtension(sketchFile.getPath(), "sketch");

            sketchFile = new File(sketchFile2);

            // delete an existing file with the same name

            if (sketchFile.exists()) {
                sketchFile.delete();
            }

            // The sketch file is written only when there are items. Its outcome, or an exception,
            // decides the returned value.
            if (!cancel && !this.items.isEmpty()) {
                // saves sketch
                ok = saveToFile(sketchFile);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ok = false;
        }

        return ok;
    }
}
