/*
 * Custom View that draws a SketchDocument and edits it by touch. The editor mode stored in the
 * sketch selects the behaviour: in mode 1 touches go to the View's default handling; in mode 2 an
 * item is picked and dragged; in mode 3 each press-drag draws a new polyline; in mode 4 an item is
 * rotated in 10-degree steps. lastTouchX, lastTouchY and lastAngle carry state from one
 * MotionEvent of a gesture to the next. addItem and cancelSelection switch modes from outside and
 * notify the sketch's listener when one is set. onSizeChanged records the view size as the image
 * size and pulls items that have drifted out of view back toward the centre.
 */
package com.bratania.photoandsketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.imaging.PhotoInfo;
import app.imaging.TextSketchItem;

public class PhotoAndSketchDrawableView extends View {
    /**
     * Created in init by both constructors; package-visible so other classes in the package can
     * reach it.
     */
    SketchDocument sketch;

    public PhotoAndSketchDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PhotoAndSketchDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Previous touch point for drags and previous snapped angle for rotations, kept between events
     * of one gesture.
     */
    private float lastTouchX = 0, lastTouchY = 0, lastAngle = 0;

    private void init() {
        PhotoInfo pointInfo = new PhotoInfo();

        sketch = new SketchDocument(getContext(), pointInfo);

        // Starts in mode 1, so touches fall through to the default View handling until another
        // mode is set.
        sketch.mode = 1;
        if(sketch.listener != null)
        sketch.listener.onModeChanged();
        // Only in the layout editor preview: adds a rotated sample text and a diagonal polyline so
        // the view shows content.
        if (isInEditMode()) {
            SketchItem item = sketch.addText("Sample");
            item.move(100, 100);
            item.rotation = 45;

            PolylineItem poly = sketch.addPolyline();
            poly.addPoint(0, 0);
            poly.addPoint(200, 200);
            poly.move(100, 100);


        }
    }

    /**
     * Returns the angle from the item's centre to (x, y) in degrees, floored to a multiple of 10.
     * Since screen y grows downward, a touch straight below the centre gives 90; an angle of 47.3
     * gives 40; and -3 gives -10, because floor rounds toward negative infinity.
     */
    private float computeSnappedAngle(SketchItem item, float x, float y)
    {
        PointF c = item.getCenter(new Canvas(), sketch.createPaint());
        double angle = Math.atan2(y - c.y, x - c.x);
        return (float)(Math.floor(Math.toDegrees(angle) / 10.0) * 10.0);
    }

    /**
     * Adds an unrotated text item, switches to mode 2 and selects it, so the next drag moves it.
     * Returns null only when no sketch exists.
     */
    public TextSketchItem addItem(String _text)
    {
        if(sketch != null)
        {
            TextSketchItem item = sketch.addText(_text);
            item.rotation = 0;
            sketch.mode = 2;
            if(sketch.listener != null)
                sketch.listener.onModeChanged();
            sketch.selectItem(item);
            invalidate();
            return item;
        }
        return null;
    }

    /**
     * Clears the selection and goes back to mode 1; returns false only when no sketch exists.
     */
    public boolean cancelSelection()
    {
        if(sketch != null)
        {
            sketch.selectItem(null);
            sketch.mode = 1;
            if(sketch.listener != null)
                sketch.listener.onModeChanged();
            invalidate();
            return true;
        }
        return false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        sketch.drawAll(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(sketch != null)
        {
            // The view size is recorded as the image size in the photo info.
            sketch.pointInfo.imageHeight = h;
            sketch.pointInfo.imageWidth = w;
            // move items that lie (almost) outside the view back towards its center
            RectF allowedRect = new RectF(0, 0, w, h);
            // Items are kept within a margin of 15 px; for a 400x300 view the allowed rectangle is
            // (15,15) to (385,285), centred at (200,150).
            allowedRect.inset(15, 15);
            Canvas canvas = new Canvas();
            Paint paint = sketch.createPaint();
            for (SketchItem item : sketch.items) {
                // Bounds are recomputed lazily, only when an item has marked them invalid.
                if (!item.boundsValid)
                    item.updateBounds(canvas, paint);
                RectF bounds = item.bounds;
                RectF visible = new RectF();
                boolean outsideX = true;
                boolean outsideY = true;
                // With no overlap at all, setIntersect returns false and both axes count as
                // outside. Otherwise an axis counts as outside when less than 20 px of the item
                // shows on it. For example, bounds spanning x 380 to 500 leave 5 px visible, so
                // outsideX is true.
                if (visible.setIntersect(allowedRect, bounds)) {
                    outsideX = visible.width() < 20;
                    outsideY = visible.height() < 20;
                }
                if (!outsideX && !outsideY)
                    continue;
                // Only the outside axis moves, placing the item's centre on the allowed centre. In
                // the example above, dx = 200 - 440 = -240 and dy = 0.
                item.move(outsideX ? allowedRect.centerX() - bounds.centerX() : 0,
                        outsideY ? allowedRect.centerY() - bounds.centerY() : 0);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;
        // The touch position is stored in the sketch for every event, whatever the mode.
        sketch.touchX = event.getX();
        sketch.touchY = event.getY();
        // editor modes: 1 = idle, 2 = select and move, 3 = draw polyline, 4 = rotate
        switch (sketch.mode)
        {
        case 1:
            processed = super.onTouchEvent(event);
            break;
        case 2:
            {
                processed = true;
                float touchX = event.getX();
                float touchY = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        // Each press first clears the selection, so tapping empty space leaves
                        // nothing selected.
                        sketch.selectItem(null);
                        SketchItem item = sketch.hitTest(lastTouchX, lastTouchY);
                        if (item != null) {
                            sketch.selectItem(item);
                        }
                        invalidate();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        SketchItem item = sketch.selectedItem;
                        if (item != null) {
                            // Moves by the change since the previous event: from (100,100) to
                            // (110,95) gives move(10, -5). The last point updates even with no
                            // selection.
                            item.move(touchX - lastTouchX, touchY - lastTouchY);
                            invalidate();
                        }
                        lastTouchX = touchX;
                        lastTouchY = touchY;
                        break;
                    case MotionEvent.ACTION_UP:
                        item = sketch.selectedItem;
                        if (item != null) {
                            // Lifting the finger deselects while the mode stays 2, so each drag
                            // needs a new press on an item.
                            sketch.selectItem(null);
                            invalidate();
                        }
                        break;
                }

            }
            break;
        case 4:
            {
                processed = true;
                float touchX = event.getX();
                float touchY = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        sketch.selectItem(null);
                        SketchItem item = sketch.hitTest(lastTouchX, lastTouchY);
                        if (item != null) {
                            sketch.selectItem(item);
                            // The start angle is snapped the same way as later angles, so
                            // differences stay multiples of 10.
                            lastAngle = computeSnappedAngle(item, lastTouchX, lastTouchY);
                        }
                        invalidate();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        {
                            SketchItem item = sketch.selectedItem;
                            if (item != null) {
                                float angle = computeSnappedAngle(item, touchX, touchY);
                                // Rotates by the change in snapped angle; going from 40 to 50
                                // turns the item by 10 degrees, and movement within one 10-degree
                                // band turns it not at all.
                                item.rotate(angle - lastAngle);
                                lastAngle = angle;
                                invalidate();
                            }
                            lastTouchX = touchX;
                            lastTouchY = touchY;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (sketch.selectedItem != null) {
                            sketch.selectItem(null);
                            invalidate();
                        }
                        break;
                }

            }
            break;
        case 3:
        {
            processed = true;
            float touchX = event.getX();
            float touchY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // Every press starts a new polyline at the touch point; moves then extend
                    // whichever polyline is last.
                    PolylineItem poly = sketch.addPolyline();
                    poly.addPoint(lastTouchX, lastTouchY);
                    invalidate();
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    PolylineItem item = sketch.getLastPolyline();
                    if(item != null)
                    {
                        item.addPoint(touchX, touchY);
                        invalidate();
                    }
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    PolylineItem item = sketch.getLastPolyline();
                    if (item != null) {
                        if(item.points.size() < 2)
                        {
                            // drop polylines that are only a single tap
                            if (item.editor == sketch) {
                                // The item is released before it is taken out of the list, and
                                // only when it belongs to this sketch.
                                item.release();
                                sketch.items.remove(item);
                            }
                        }
                        invalidate();
                    }
                    break;
                }
                }
        }
        break;
        }

        // True for modes 2 to 4, so the View keeps receiving the rest of the gesture after
        // ACTION_DOWN. For mode 1 the result comes from the default handling, and any other mode
        // returns false.
        return processed;
    }
}
