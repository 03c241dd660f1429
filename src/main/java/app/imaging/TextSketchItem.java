/*
 * Draws a rotatable text label on a sketch canvas and saves or loads it as a "text" XML element.
 * The text is split on carriage returns. A single line is drawn centered on (x, y); several lines
 * are right-aligned and stacked inside a box centered on (x, y). updateBounds fills the inherited
 * bounds and sets boundsValid. draw recomputes the bounds only while that flag is false, and
 * translate shifts them in place, so code that changes the text or the paint must clear
 * boundsValid.
 */
package app.imaging;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bratania.photoandsketch.SketchDocument;
import com.bratania.photoandsketch.SketchItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import util.NumberParser;

public final class TextSketchItem extends SketchItem {

    protected float x;
	protected float y;
	protected String text;

	@Override
	public void updateBounds(Canvas c, Paint p) {
        // Splitting text that has no line break, even empty text, gives a single element, so that
        // text takes the single-line branch.
        String lines[] = text.split("\r");

        if (lines == null) {
            bounds.set(x, y, x + 32, y + 24);       // set arbitrary box as bounding
        } else if (lines.length <= 1) {
            // The box is measured with centered alignment and then shifted so its center lands on
            // (x, y). For example, a 40x10 box at (100, 50) spans 80..120 across and 45..55 down.
            p.setTextAlign(Align.CENTER);
            Rect r = new Rect();
            p.getTextBounds(text, 0, text.length(), r);
            bounds.set(r);
            bounds.offset(x - r.centerX(), y - r.centerY());
        } else {
            p.setTextAlign(Align.RIGHT);
            Rect bounds = new Rect();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // A blank line would measure with no height, so it is measured as the letter A and
                // still adds a line's height.
                if (line.trim().isEmpty())
                    line = "A";

                Rect r = new Rect();
                p.getTextBounds(line, 0, line.length(), r);
                bounds.union(r);
                // After the union, each line also adds its own height to the bottom. If every line
                // measures 20 px, two lines give a box 20 + 20 + 20 = 60 px tall.
                bounds.bottom += r.height();    // fix for vertical bounds to include all lines
            }
            // The local Rect shadows the inherited field, hence the explicit this.bounds.
            this.bounds.set(bounds);
            this.bounds.offset(x - bounds.centerX(), y - bounds.centerY());
        }

        boundsValid = true;
	}

    public TextSketchItem(SketchDocument parentDocument, String text) {
        super(parentDocument, 2);
        this.text = text;
        y = x = 0.f;
    }

    @Override
    public void draw(Canvas c, Paint p) {
        // The base class draws first, and the text is painted over its output.
        super.draw(c, p);

        String lines[] = text.split("\r");
        if (lines == null)
            return;

        if (lines.length <= 1) {
            // calculate drawing offset along major axis
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);

            // update new bounding box if it's not valid
            if (!boundsValid)
                updateBounds(c, p);

            // get text box coordinates
            final RectF bounds = this.bounds;
            float rx = bounds.centerX();
            float ry = bounds.centerY();

            // correct text box center for proper text rendering
            float vs[] = new float[] { 0, 0.5f * bounds.height() };
            // Rotating the vector (0, half height) by the item rotation moves the anchor from the
            // box center down to the text baseline along the rotated vertical axis.
            matrix.mapVectors(vs);
            rx += vs[0];
            ry += vs[1];

            p.setTextAlign(Align.CENTER);
            // The canvas is rotated around the anchor and rotated back after the two passes, so
            // the canvas is left unrotated for later items.
            c.rotate(rotation, rx, ry);
            // The text gets a 2 px outline in a shifted color and then a fill in the item color.
            // XOR with 0xf0f0f keeps alpha and flips the low nibble of red, green and blue, e.g.
            // 0xff0000ff becomes 0xff0f0ff0.
            int reverse_argb = color ^ 0xf0f0f;
            p.setColor(reverse_argb);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(2);
            c.drawText(text, rx, ry, p);
            p.setColor(color);
            p.setStyle(Paint.Style.FILL);
            c.drawText(text, rx, ry, p);
            c.rotate(-rotation, rx, ry);
        } else {
            // calculate drawing offset along major axis
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);

            // update new bounding box if it's not valid
            if (!boundsValid)
                updateBounds(c, p);

            // get text box coordinates
            final RectF bounds = this.bounds;
            // Each line gets an equal share of the measured box height.
            final float lineHeight = bounds.height() / lines.length;
            final float lineWidth = bounds.width();

            // correct text box center for proper text rendering
            p.setTextAlign(Align.RIGHT);
            float rx = bounds.centerX(); // starting x coordinate
            float ry = bounds.centerY(); // starting y coordinate
            // The start anchor is half the width right of center, which is the right edge used by
            // RIGHT alignment, and one line height below the box top, which is the first baseline.
            // Both offsets are rotated with the item.
            float vs[] = new float[] { lineWidth * 0.5f, -lines.length * lineHeight * 0.5f + lineHeight };
            matrix.mapVectors(vs);
            rx += vs[0];
            ry += vs[1];

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                c.rotate(rotation, rx, ry);
                // Opaque white (-1) gets a black outline and opaque black gets a white one. Any
                // other color is XORed with 0x3f3f3f, e.g. 0xff0000ff gives 0xff3f3fc0.
                if (color == -1) {
                    p.setColor(0xff000000);
                } else if (color == 0xff000000) {
                    p.setColor(0xffffffff);
                } else {
                    int reverse_argb = color ^ 0x3f3f3f;
                    p.setColor(reverse_argb);
                }
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(2);
                c.drawText(line, rx, ry, p);
                p.setColor(color);
                p.setStyle(Paint.Style.FILL);
                c.drawText(line, rx, ry, p);
                c.rotate(-rotation, rx, ry);

                // move to the next line
                vs[0] = 0;
                // Each step moves one line height along the rotated vertical axis to the next
                // baseline.
                vs[1] = lineHeight;
                matrix.mapVectors(vs);
                rx += vs[0];
                ry += vs[1];
            }
        }
    }

    @Override
    public void release() {
    }

    @Override
    protected void translate(float tx, float ty) {
        this.x += tx;
        this.y += ty;
        // When the bounds are invalid they are left alone, because draw rebuilds them from the
        // already shifted x and y.
        if (boundsValid)
            this.bounds.offset(tx, ty);
    }

    // returns true when writing failed
    @Override
    public boolean writeXml(XmlSerializer ser) {
        // The result is true on failure, and any exception is caught and reported only through
        // that flag.
        boolean hasError = false;
        try {
            ser.startTag(null, "text");
            ser.attribute(null, "color", String.valueOf(color));
            ser.attribute(null, "rotation", String.valueOf(rotation));
            ser.attribute(null, "x", String.valueOf(x));
            ser.attribute(null, "y", String.valueOf(y));
            ser.text(text.replace("\r", "\\r")); // replace line break to let it survive in XML tokenizer
            ser.endTag(null, "text");
        } catch (Exception ex) {
            hasError = true;
            ex.printStackTrace();
        }

        return hasError;
    }

    // returns true when reading failed
    public boolean readXml(XmlPullParser xpp) {
        boolean hasError = false;
        try {
            // The parser must stand on the text start tag. On success it is left on the matching
            // end tag.
            xpp.require(XmlPullParser.START_TAG, null, "text");

            // Each attribute is parsed with the second argument as its fallback: opaque blue for
            // color and 0 for rotation, x and y.
            color = NumberParser.parseInt(xpp.getAttributeValue(null, "color"), 0xff0000ff);
            rotation = NumberParser.parseFloat(xpp.getAttributeValue(null, "rotation"), 0.f);
            x = NumberParser.parseFloat(xpp.getAttributeValue(null, "x"), 0.f);
            y = NumberParser.parseFloat(xpp.getAttributeValue(null, "y"), 0.f);

            // An empty element produces no TEXT event, so text keeps its previous value and next()
            // already stands on the end tag.
            if (xpp.next() == XmlPullParser.TEXT) {
                text = xpp.getText().replace("\\r", "\r"); // undo translated line break
                xpp.nextTag(); // go to next tag
            }

            xpp.require(XmlPullParser.END_TAG, null, "text");
        } catch (Exception ex) {
            hasError = true;
            ex.printStackTrace();
        }

        return hasError;
    }

}
