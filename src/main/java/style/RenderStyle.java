/*
 * Mutable set of drawing style values: Paint styles, colors, line width, text height and rounding
 * digits, all public fields read and written directly. The constructor sets every default; fields
 * declared after it have no initializers, so the constructor's values stand.
 */
package style;

import android.graphics.Color;
import android.graphics.Paint;

public final class RenderStyle {
   public Paint.Style fillStyle;
   public Paint.Style pointStyle;
   public Paint.Style lineStyle;
   public int primaryColor;
   public int lineColor;
   public float lineWidth;
   public int fillColor;
   public int hatchScale;
   public int hatchAngle;

   public RenderStyle() {
      // These FILL values are overwritten at the end of the constructor: fills and points end as
      // FILL_AND_STROKE, and lines as STROKE.
      this.fillStyle = Paint.Style.FILL;
      this.pointStyle = Paint.Style.FILL;
      this.lineStyle = Paint.Style.FILL;
      // One fully opaque color serves as the default for the primary, fill, background, highlight
      // and border colors.
      int accentColor = Color.argb(255, 235, 60, 36);
      this.primaryColor = accentColor;
      this.lineWidth = 3.0F;
      this.lineColor = -16777216;
      this.fillColor = accentColor;
      this.hatchScale = -1;
      this.hatchAngle = -1;
      this.bgColor = accentColor;
      this.shadowColor = -16777216;
      this.gridColor = -3355444;
      this.highlightColor = accentColor;
      this.labelColor = -12303292;
      this.textHeight = 14.0F;
      this.decimalPlaces = 2;
      this.roundDigits = 2;
      this.dimensionColor = -16777216;
      this.hatchColor = -16777216;
      this.borderColor = accentColor;
      this.textColor = -16777216;
      Paint.Style fillAndStroke = Paint.Style.FILL_AND_STROKE;
      this.fillStyle = fillAndStroke;
      this.pointStyle = fillAndStroke;
      Paint.Style stroke = Paint.Style.STROKE;
      this.lineStyle = stroke;
   }

   public int bgColor;
   public int shadowColor;
   public int gridColor;
   public int highlightColor;
   public int labelColor;
   public float textHeight;
   public int decimalPlaces;
   public int roundDigits;
   public int dimensionColor;
   public int hatchColor;
   public int borderColor;
   public int textColor;
}
