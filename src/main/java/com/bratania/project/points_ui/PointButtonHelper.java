/*
 * Puts a string resource on a button and looks up a drawable through the activity's resources in
 * one call.
 */
package com.bratania.project.points_ui;

import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * 设置按钮文字并返回指定的图片资源 <br>
 */
public final class PointButtonHelper {
	public static Drawable setTextAndGetDrawable(Button label, int resId, Old_PointLibraryActivity context, 
			int id) {
		label.setText(resId);
		return context.getResources().getDrawable(id);
	}

}
