package ui;

import android.graphics.Paint;

/** Text sizing for the status panels and the draw panel. */
public final class CommandStatusLogger {

    private CommandStatusLogger() {
    }

    /**
     * The largest text size at which text fits width by height pixels with the paint's font;
     * maxSize caps it when it is positive.
     */
    public static float fitTextSize(String text, Paint paint, int width, int height, float maxSize) {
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
        if (maxSize > 0) {
            size = Math.min(size, maxSize);
        }
        return Math.max(1.0f, size);
    }
}
