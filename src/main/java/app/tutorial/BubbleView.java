package app.tutorial;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A speech bubble of the tutorial, laid over the screen's root layout: next to a target (a view or a rectangle,
 * mode 1) or at a fixed place (mode 2). Sides 1-3 put it above the target, 4-6 below.
 */
public class BubbleView extends TextView {

    public enum Placement { centerCenter, middleTopCenter, middleBottomCenter }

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

    public BubbleView(RelativeLayout container) {
        super(container.getContext());
        this.container = container;
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setTextColor(Color.BLACK);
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

    private void relayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = position.x;
        lp.topMargin = position.y;
        setLayoutParams(lp);
    }

    public void show() {
        if (getParent() == null) container.addView(this);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (getParent() == container) container.removeView(this);
    }
}
