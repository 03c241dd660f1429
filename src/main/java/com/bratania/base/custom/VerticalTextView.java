/*
 * TextView that draws its text rotated a quarter turn and swaps its measured width and height. A
 * bottom gravity is changed to top and selects a -90 rotation, so text reads bottom to top; any
 * other gravity uses +90 and reads top to bottom.
 */
package com.bratania.base.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Custom view which draws a text vertically, i.e. from top to bottom
 * This view acts like a usual TextView.
 */
public class VerticalTextView extends AppCompatTextView {

    protected boolean rotated;

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyGravity();
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGravity();
    }

    /**
     * Example: BOTTOM|LEFT becomes TOP|LEFT with rotated false; TOP or CENTER keeps the gravity
     * and sets rotated true.
     */
    protected void applyGravity() {
        int gravity = getGravity();
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotated = false;
        } else {
            rotated = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.drawableState = getDrawableState();

        canvas.save();
        // Translating by the width and rotating 90 puts the text's top edge on the right;
        // translating by the height and rotating -90 puts it on the left, with the first character
        // at the bottom.
        if ( rotated ) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        }
        else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Padding is applied after rotation, so it is measured along the text's own axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        this.getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with the specs swapped, as if the view were horizontal, and the
        // result is swapped back; example: a 200x40 layout result is reported as 40 wide and 200
        // high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
