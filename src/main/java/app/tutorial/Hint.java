package app.tutorial;

import android.graphics.Rect;

/** One tutorial hint: a text (resource or string) shown next to a view of the screen or a rectangle. */
public class Hint {
    public int viewId = 0;
    public int textRes = 0;
    public String text = null;
    public Rect rect = null;

    public Hint(String text, int viewId) {
        this.text = text;
        this.viewId = viewId;
    }

    public Hint(int textRes, int viewId) {
        this.textRes = textRes;
        this.viewId = viewId;
    }

    public Hint(int textRes, Rect rect) {
        this.textRes = textRes;
        this.rect = rect;
    }
}
