/*
 * Draws the base file list rows but paints the row at the inherited selectedPosition yellow to
 * mark the selection.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bratania.base.custom.FileListAdapter2;
import com.bratania.cube.v5.R;

import java.util.List;

public class HighlightListAdapter extends FileListAdapter2 {
	public HighlightListAdapter(Context context, List<String> labelList,
			List<String> hintList) {
		super(context, labelList, hintList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (selectedPosition == position) {
			v.setBackgroundColor(v.getResources().getColor(
					R.color.element_earth_yellow));
		} else {
			// Recycled rows can arrive still yellow, so every other row is reset to white
			// explicitly.
			v.setBackgroundColor(Color.WHITE);
		}
		return v;
	}
}
