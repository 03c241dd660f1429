package app.tutorial;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A speech bubble of the tutorial, laid over the screen's root layout: next to a target (a view or a rectangle,
 * mode 1) or at a fixed place (mode 2). Sides 1-3 put it above the target, 4-6 below.
 * A bubble can also be placed at a point (setText(String, Point), mode 3): its anchor is the corner or edge of
 * the bubble that sits on the point, and the side margins keep it off the screen's bars. A tap on a dismissable,
 * not sticky bubble closes it (advance).
 */
public class BubbleView extends TextView implements View.OnClickListener {

    public enum Placement { centerCenter, middleTopCenter, middleBottomCenter }

    /** The part of the bubble that is put on its point. */
    public enum BubbleAnchor { topLeft, topCenter, topRight, centerLeft, center, centerRight, bottomLeft, bottomCenter, bottomRight }

    private final RelativeLayout container;
    public int mode = 0;
    public int targetId = 0;
    public Rect targetRect = null;
    public int textRes = 0;
    public String text = null;
    public int side = 5;
    public final Point position = new Point();
    public Placement placement = Placement.centerCenter;
    public int fillColor = Color.rgb(255, 248, 200);
    public int frameColor = frameColorFor(Color.rgb(255, 248, 200));
    private BubbleAnchor anchor = BubbleAnchor.center;
    private Point anchorPoint = null;
    private int leftMargin = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;
    private final int pad;
    private boolean sticky = false;
    private boolean dismissable = true;
    private boolean closed = false;

    public BubbleView(RelativeLayout container) {
        super(container.getContext());
        this.container = container;
        pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setTextColor(Color.BLACK);
        setOnClickListener(this);
    }

    public RelativeLayout getContainer() {
        return container;
    }

    /** A frame that stands out from the fill: dark blue on light fills, white on dark ones. */
    public static int frameColorFor(int fill) {
        int lum = (Color.red(fill) * 299 + Color.green(fill) * 587 + Color.blue(fill) * 114) / 1000;
        return lum > 128 ? Color.rgb(31, 78, 121) : Color.WHITE;
    }

    private void applyText() {
        if (textRes != 0) setText(textRes);
        else if (text != null) setText(text);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(fillColor);
        bg.setCornerRadius(16);
        bg.setStroke(3, frameColor);
        setBackground(bg);
    }

    private Rect target() {
        if (targetId != 0) {
            View v = container.findViewById(targetId);
            if (v != null) {
                int[] a = new int[2];
                int[] c = new int[2];
                v.getLocationInWindow(a);
                container.getLocationInWindow(c);
                return new Rect(a[0] - c[0], a[1] - c[1], a[0] - c[0] + v.getWidth(), a[1] - c[1] + v.getHeight());
            }
        }
        return targetRect;
    }

    /** Places the bubble below a target in the upper half of the screen and above one in the lower half. */
    public void attachToTarget(boolean show) {
        applyText();
        Rect r = target();
        if (r != null) {
            side = r.centerY() < container.getHeight() / 2 ? 5 : 2;
        }
        updatePosition();
        if (show) show();
    }

    /** Moves the bubble to the other side of its target. */
    public void flip() {
        side = side <= 3 ? side + 3 : side - 3;
        updatePosition();
    }

    private void updatePosition() {
        Rect r = target();
        if (r == null) return;
        measure(View.MeasureSpec.makeMeasureSpec(Math.max(container.getWidth(), 1), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        position.x = Math.max(0, r.centerX() - getMeasuredWidth() / 2);
        position.y = side <= 3 ? Math.max(0, r.top - getMeasuredHeight()) : r.bottom;
        relayout();
    }

    public void attachToPlacement() {
        applyText();
        applyPlacement(placement);
    }

    public void applyPlacement(Placement p) {
        placement = p;
        measure(View.MeasureSpec.makeMeasureSpec(Math.max(container.getWidth(), 1), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        position.x = Math.max(0, (container.getWidth() - getMeasuredWidth()) / 2);
        switch (p) {
            case middleTopCenter:
                position.y = container.getHeight() / 6;
                break;
            case middleBottomCenter:
                position.y = container.getHeight() * 2 / 3;
                break;
            default:
                position.y = Math.max(0, (container.getHeight() - getMeasuredHeight()) / 2);
                break;
        }
        relayout();
    }

    /** Shows textRes next to the rectangle rect (mode 1). */
    public void setHintForRect(int textRes, Rect rect) {
        mode = 1;
        this.textRes = textRes;
        this.text = null;
        targetId = 0;
        targetRect = rect;
    }

    /** Shows text next to the view viewId of the container (mode 1). */
    public void setHintText(String text, int viewId) {
        mode = 1;
        this.textRes = 0;
        this.text = text;
        targetId = viewId;
    }

    /** Shows the string textRes next to the view viewId of the container (mode 1). */
    public void setHintTextResource(int textRes, int viewId) {
        mode = 1;
        this.textRes = textRes;
        this.text = null;
        targetId = viewId;
    }

    public void showHint() {
        closed = false;
        attachToTarget(true);
    }

    /** Shows text with the bubble's anchor on where (mode 3), in container coordinates. */
    public void setText(String text, Point where) {
        mode = 3;
        this.textRes = 0;
        this.text = text;
        anchorPoint = new Point(where);
        applyText();
        relayout();
    }

    /**
     * The anchor that keeps a bubble at where on the screen: it extends to the side with more room, upwards in
     * the lower half.
     */
    public BubbleAnchor pickPlacement(Point where) {
        int w = container.getWidth();
        int h = container.getHeight();
        boolean bottom = where.y > h / 2;
        if (where.x < w / 3) {
            return bottom ? BubbleAnchor.bottomLeft : BubbleAnchor.topLeft;
        } else if (where.x > w * 2 / 3) {
            return bottom ? BubbleAnchor.bottomRight : BubbleAnchor.topRight;
        }
        return bottom ? BubbleAnchor.bottomCenter : BubbleAnchor.topCenter;
    }

    public BubbleAnchor getAnchor() {
        return anchor;
    }

    public void setAnchor(BubbleAnchor anchor) {
        this.anchor = anchor;
    }

    public void setLeftMargin(int margin) {
        leftMargin = margin;
    }

    public void setRightMargin(int margin) {
        rightMargin = margin;
    }

    public void setBottomMargin(int margin) {
        bottomMargin = margin;
    }

    /** fill and frame of the bubble, its text colour and the text's shadow. */
    public void setColors(int fill, int frame, int textColor, int shadow) {
        fillColor = fill;
        frameColor = frame;
        setTextColor(textColor);
        setShadowLayer(2, 1, 1, shadow);
        applyText();
    }

    public void setTextAlign(Paint.Align align) {
        int g = align == Paint.Align.LEFT ? Gravity.LEFT : align == Paint.Align.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        setGravity(g | Gravity.CENTER_VERTICAL);
    }

    /** Room between the text and the bubble's frame, added to the normal padding. */
    public void setTextMargins(int left, int top, int right, int bottom) {
        setPadding(pad + left, pad + top, pad + right, pad + bottom);
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Moves on from this bubble: it is closed and taken off the screen. */
    protected BubbleView advance() {
        closed = true;
        hide();
        return this;
    }

    @Override
    public void onClick(View view) {
        if (dismissable && !sticky) {
            advance();
        }
    }

    /** Lays the bubble out again at its position (mode 3: at its point, by its anchor and margins). */
    public void relayout() {
        if (mode == 3 && anchorPoint != null) {
            measure(View.MeasureSpec.makeMeasureSpec(Math.max(container.getWidth() - leftMargin - rightMargin, 1), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int mw = getMeasuredWidth();
            int mh = getMeasuredHeight();
            int x = anchorPoint.x;
            int y = anchorPoint.y;
            String a = anchor.name();
            if (a.endsWith("Center") || anchor == BubbleAnchor.center) x -= mw / 2;
            else if (a.endsWith("Right")) x -= mw;
            if (a.startsWith("center")) y -= mh / 2;
            else if (a.startsWith("bottom")) y -= mh;
            position.x = Math.max(leftMargin, Math.min(x, container.getWidth() - rightMargin - mw));
            position.y = Math.max(0, Math.min(y, container.getHeight() - bottomMargin - mh));
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = position.x;
        lp.topMargin = position.y;
        setLayoutParams(lp);
    }

    public void show() {
        closed = false;
        if (getParent() == null) container.addView(this);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (getParent() == container) container.removeView(this);
    }
}
