package ui;

import android.graphics.Paint;

/** Text sizing for the status panels and the draw panel. */
public final class CommandStatusLogger {

    private CommandStatusLogger() {
    }

    /**
     * The largest text size at which text fits width by height pixels with the paint's font;
     * minSize is its floor when it is positive (the TPS panel keeps its readings legible).
     */
    public static float fitTextSize(String text, Paint paint, int width, int height, float minSize) {
        Paint probe = new Paint(paint);
        final float base = 100.0f;
        probe.setTextSize(base);
        float textWidth = probe.measureText(text);
        Paint.FontMetrics fm = probe.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float size = base;
        if (textWidth > 0) {
            size = Math.min(size, base * width / textWidth);
        }
        if (textHeight > 0) {
            size = Math.min(size * 1.0f, base * height / textHeight);
        }
        if (minSize > 0) {
            size = Math.max(size, minSize);
        }
        return Math.max(1.0f, size);
    }
}
