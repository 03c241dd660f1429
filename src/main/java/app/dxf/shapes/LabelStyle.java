package app.dxf.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Text label style helper for vector features.
 */
public class LabelStyle
{
    protected Paint paint = new Paint();

    public int color = 0xFF000000;

    /**
     * Relative label size level (0-3).
     */
    public int sizeLevel = 1;

    /**
     * @param canvas Target canvas.
     * @param text Label text.
     * @param x Anchor X in screen coordinates.
     * @param y Anchor Y in screen coordinates.
     * @param centered Center text horizontally at anchor when true.
     * @return true when label is drawn.
     */
    public boolean drawLabel(Canvas canvas, String text, float x, float y, boolean centered)
    {
        // Empty text draws nothing and returns false.
        if (text.length() <= 0)
        {
            return false;
        }

        this.paint.setColor(color);

        // Level 0 keeps the paint's current text size with an offset of a third of it. Levels 1 to
        // 3 use 24, 36 and 48 with offsets 8, 12 and 16, and any other level behaves like 1.
        float textSize = 24;
        float floatOff = textSize / 3;
        switch (sizeLevel)
        {
            case 0:
                floatOff = paint.getTextSize() / 3;
                break;

            case 1:
                textSize = 24;
                floatOff = 8;
                break;

            case 2:
                textSize = 36;
                floatOff = 12;
                break;

            case 3:
                textSize = 48;
                floatOff = 16;
                break;

            default:
                break;
        }

        if (sizeLevel != 0)
        {
            paint.setTextSize(textSize);
        }

        if (centered)
        {
            // Measured after the size is set, so the shift matches the drawn width.
            x -= paint.measureText(text) / 2;
        }

        // The offset puts the baseline below the anchor by a third of the text size.
        canvas.drawText(text, x, y + floatOff, paint);
        return true;
    }
}
