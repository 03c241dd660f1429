/*
 * One popup menu entry: display text, an icon loaded once from a drawable resource at
 * construction, and a caller-chosen id.
 */
package com.bratania.survey;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PopupItem {

    public CharSequence text;
    public Drawable icon;

    public int id = -1;

    public PopupItem(Context context, CharSequence text, int iconResId, int id) {
        this.text = text;
        this.icon = context.getResources().getDrawable(iconResId);
        this.id = id;
    }

}
