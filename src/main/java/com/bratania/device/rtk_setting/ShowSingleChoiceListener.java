/*
 * On click, opens a single-choice dialog listing the activity's baud rates; picking one writes it
 * into the output port field and closes the dialog. The first rate is always shown as preselected,
 * whatever the field holds. The dialog is centered, spans the display width and is 800 pixels
 * tall.
 */
package com.bratania.device.rtk_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;

class ShowSingleChoiceListener implements View.OnClickListener {

	final DualSetActivity activity;

	ShowSingleChoiceListener(DualSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(activity.baudRates, 0, //默认选中第一项
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 获取当前选项字符串
				String[] mBauds = activity.baudRates;
				activity.outputPortEdit.setText(mBauds[which]);

				// 关闭当前dialog
				dialog.dismiss();
			}
		}).create();

		//点击外部消失
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setGravity(Gravity.CENTER);
		Display display = activity.getWindowManager().getDefaultDisplay();

		//设置宽高
		dialog.show();
		// The size is set after show() because the dialog applies its own window layout when
		// shown, which would override an earlier setLayout. Width comes from the display, and the
		// 800 is in pixels.
		dialog.getWindow().setLayout(display.getWidth(), 800);
	}
}
