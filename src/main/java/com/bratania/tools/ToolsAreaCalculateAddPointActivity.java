/*
 * Lets the user pick points from the shared store's B list for the area screen. filterPoints
 * rebuilds filteredPoints from that list, matching the search text against label, code, both or
 * neither according to the two checkboxes. It runs on create, on each text change and on each
 * checkbox click. OK copies the checked rows of the filtered list into the store's A list and
 * finishes with result code 2 and mbSuccess set to true.
 */
package com.bratania.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CommonListMultipleChoiceActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import project.store.PointRecord;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class ToolsAreaCalculateAddPointActivity extends CommonListMultipleChoiceActivity {
	/**
	 * Rows currently shown; checked positions index into this list, not into the store.
	 */
	private ArrayList<PointRecord> filteredPoints;
	
	private void filterPoints() {
		// 清空已选择
		clearSelection();
		
		// The first call only creates the list; later calls empty it and redraw before refilling.
		if (filteredPoints == null)
			filteredPoints = new ArrayList<PointRecord>();
		else {
			filteredPoints.clear();
			
			// 刷新显示
			refreshAdapter();
		}
		
		// 依据过滤值过滤
		String key = readText(R.id.edit_key);
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox_name);
		boolean bByName = false;
		if (checkBox != null)
			bByName = checkBox.isChecked();
		checkBox = (CheckBox)findViewById(R.id.checkbox_code);
		boolean bByCode = false;
		if (checkBox != null)
			bByCode = checkBox.isChecked();
		
		ArrayList<PointRecord> points = new ArrayList<PointRecord>();
		// The B list is read while holding the SurveyPointStore class monitor, and matches go into
		// a local list that is copied into filteredPoints after the lock is released.
		synchronized (SurveyPointStore.class) {
			ArrayList<PointRecord> allPoints = SurveyPointStore.getInstance().getPointsB();
			// contains is case-sensitive and an empty key matches every point, so a blank search
			// shows all points in any mode; with neither box checked, the key is ignored.
			if (bByCode && bByName) {
				for (PointRecord point : allPoints) {
					if (point.label.contains(key)
							|| point.code.contains(key))
						points.add(point);
				}
			} else if (bByCode) {
				for (PointRecord point : allPoints) {
					if (point.code.contains(key))
						points.add(point);
				}
			} else if (bByName) {
				for (PointRecord point : allPoints) {
					if (point.label.contains(key))
						points.add(point);
				}
			} else {
				points.addAll(allPoints);
			}
		}
		filteredPoints.addAll(points);
		
		// 刷新显示
		refreshAdapter();
	}
	
	private void setupListeners() {
		bindClickListener(R.id.button_back);
		bindClickListener(R.id.btn_Close);
		bindClickListener(R.id.btn_CheckAll);
		bindClickListener(R.id.btn_Not_CheckAll);
		bindClickListener(R.id.button_ok);
		bindClickListener(R.id.checkbox_name);
		bindClickListener(R.id.checkbox_code);
		
		//设置过滤
		EditText_new editText = (EditText_new)findViewById(R.id.edit_key);
		// Only afterTextChanged acts, so each edit of the key reruns the filter once.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				filterPoints();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		itemLayoutId = R.layout.data_surveyarea;
		viewLayoutId = R.layout.activity_tools_area_calcilate_add_point;
		
		super.onCreate(savedInstanceState);
		setupListeners();
		filterPoints();
	}

	@Override
	protected ArrayList<String> getRowData(int position) {
		ArrayList<String> values = new ArrayList<String>();
		if (position>=0 && position<getItemCount()) {
			PointRecord point = filteredPoints.get(position);
			values.add(position+"");
			values.add(point.label);
			values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(point.northing)));
			values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(point.easting)));
			values.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(point.height)));
			values.add(point.code);
		} else {
			values.add(position+"");
			values.add("");
			values.add("");
			values.add("");
			values.add("");
			values.add("");
		}
		return values;
	}

	@Override
	protected int getItemCount() {
		return (filteredPoints != null) ? filteredPoints.size() : 0;
	}

	@Override
	protected ArrayList<TextView> findRowTextViews(View row) {
		ArrayList<TextView> views = new ArrayList<TextView>();
		views.add((TextView) row.findViewById(R.id.seq_no));
		views.add((TextView) row.findViewById(R.id.point_name_temp));
		views.add((TextView) row.findViewById(R.id.coor_x));
		views.add((TextView) row.findViewById(R.id.coor_y));
		views.add((TextView) row.findViewById(R.id.coor_h));
		views.add((TextView) row.findViewById(R.id.code));
		return views;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_back:
			finish();
			break;
		case R.id.btn_Close:
			// This clears the B list itself, so the refilter that follows shows an empty list.
			SurveyPointStore.getInstance().clearPointsB();
			
			// 刷新显示
			filterPoints();
			break;
		case R.id.btn_CheckAll:
			selectAll();
			break;
		case R.id.btn_Not_CheckAll:
			clearSelection();
			break;
		case R.id.button_ok:
			// A is emptied before the empty-selection check, so pressing OK with nothing checked
			// still leaves A empty.
			SurveyPointStore.getInstance().clearPointsA();
			ArrayList<Integer> indexArray = getCheckedPositions();
			if (indexArray.size() == 0) {
				showToastResource(R.string.toast_select_point_first, 17, false);
				return;
			}
			
			// Example: with rows 0 and 2 checked, filteredPoints entries 0 and 2 are added to A in
			// that order, whatever their positions in the B list.
			for (int i = 0;i < indexArray.size(); ++i) {
				int idx = indexArray.get(i);
				PointRecord point = filteredPoints.get(idx);
				SurveyPointStore.getInstance().addPointA(point);
			}
			Intent intent = new Intent();
			intent.putExtra("mbSuccess", true);
			// The caller receives result code 2 and the mbSuccess extra set to true.
			this.setResult(2, intent);
			finish();
			break;
		case R.id.checkbox_name:
		case R.id.checkbox_code:
			//刷新列表
			filterPoints();
			break;
		}	
	}
}
