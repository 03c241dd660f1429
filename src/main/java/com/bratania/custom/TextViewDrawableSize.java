/*
 * TextView that shrinks its compound drawables to fit a maximum width and height read from
 * attributes, keeping each drawable's aspect ratio. Every compound-drawable setter calls the
 * superclass first and then applyDrawableBounds, which rescales the bounds the drawables now hold
 * and hands them back to the superclass.
 */
package com.bratania.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratania.cube.AttrIds;

@SuppressLint("AppCompatCustomView")
public class TextViewDrawableSize extends TextView {

    /**
     * Caps in pixels; -1 when the attribute is absent, and any value up to 0 means no cap on that
     * side.
     */
    private int maxWidth;
    private int maxHeight;

    public TextViewDrawableSize(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void applyDrawableBounds() {
        Drawable[] drawables = getCompoundDrawables();
        if (maxWidth > 0 || maxHeight > 0) {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    Rect dStuds = drawable.getBounds();
                    // k is height over width; clamping the width derives the height from it and
                    // the reverse. Example: 200 x 100 with maxWidth 100 and maxHeight 40 becomes
                    // 100 x 50, then 80 x 40.
                    float k = (float) dStuds.height() / dStuds.width();
                    float newW = dStuds.width();
                    float newH = dStuds.height();
                    if (maxWidth > 0) {
                        if (newW > maxWidth) {
                            newW = maxWidth;
                            newH = newW * k;
                        }
                    }
                    if (maxHeight > 0) {
                        if (newH > maxHeight) {
                            newH = maxHeight;
                            newW = newH / k;
                        }
                    }
                    // Only right and bottom move, so each drawable keeps its top-left corner.
                    dStuds.right = dStuds.left + Math.round(newW);
                    dStuds.bottom = dStuds.top + Math.round(newH);
                    drawable.setBounds(dStuds);
                }
            }
        }
        // Calls the superclass setter so the new bounds take effect without re-entering the
        // override and looping.
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
                                     Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        applyDrawableBounds();
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end,
                                             Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        applyDrawableBounds();
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end,
                                                                int bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        applyDrawableBounds();
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top,
                                                                Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        applyDrawableBounds();
    }

    /**
     * Intrinsic-bounds setters size the drawables to their intrinsic size first, so the clamp
     * starts from that size.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right,
                                                        int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        applyDrawableBounds();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        applyDrawableBounds();
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrGroupG);
        maxWidth = a.getDimensionPixelSize(1, -1);
        maxHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        // While super() runs, the overridden setters can be called with both caps still 0, which
        // skips the clamp; this call applies it to drawables set from XML.
        applyDrawableBounds();
    }
}
