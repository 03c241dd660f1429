/*
 * Shows stakeout records from the database as a table in reverse of the loaded order. From the
 * table the user can search, open details, delete one or all records, export, or pick a staked
 * point on the CAD view. loadPoints fills points on a worker through LongOpDialog, and for an
 * empty search it also copies the list into allPoints; pointCount mirrors points.size() and drives
 * getRowCount. Display row r maps to points[pointCount - r - 1], and getRowValues, onClick and
 * removePoint all rely on that mapping. The customization code read in onCreate decides whether
 * six extra angle columns appear, and getRowValues and findRowTextViews must agree on this.
 */
package com.bratania.project.points_ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.base.LongOpDialog;
import com.bratania.base.LongOpDialog.ProgressCallback;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointDetailActivity;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointLayer.PointExtras;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.project.dataexport.mcProjectFileExportActivity;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.SelectPtOnCADViewActivity;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.survey.cubesp.PointFlags;
import com.bratania.survey.record.PointTypeFilter;
import com.bratania.survey.teltanex.TeltanexManager;

import app.project.BaseSurveyController;
import app.project.MainController;
import app.survey.db.TeltanexTable;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class StakedPointListActivity extends CommonListActivity {

	/**
	 * Request code for the CAD pick, passed together with its result handler to
	 * startTrackedActivity.
	 */
	static final int REQUEST_PICK_STAKED_FROM_CAD = 5;
	
	/**
	 * Current list, holding either all records or the last search result; it stays null until the
	 * first load completes.
	 */
	ArrayList<PointLayer.PointExtras> points = null;
	/**
	 * Cached size of points, which must be updated whenever points changes, because row mapping
	 * and getRowCount read it.
	 */
	int pointCount = 0;
	/**
	 * Search text of the latest load, where empty means load everything; the worker and onComplete
	 * of that load both read it.
	 */
	private String searchText = "";
	/**
	 * Full list from the last unfiltered load; search results do not replace it.
	 */
	private ArrayList<PointExtras> allPoints = new ArrayList<>();

	/**
	 * True only when the customization code sets stakeDataType 5, and then each row carries six
	 * more columns.
	 */
	private boolean showAngles = false;

	/**
	 * Places the drawable above the button text, with bounds taken from the drawable's minimum
	 * size.
	 */
	private void setButtonIcon(Button button, Drawable drawable, int textId) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		button.setText(textId);
	}

	private void loadPoints(final String text) {

		// The selection is cleared first because row positions change with the new list.
		adapter.setSelectedItem(-1);
		// Kept in the field so that run and onComplete of the callback read the same text.
		searchText = text;

		ProgressCallback progressCallback = new ProgressCallback() {
			// Filled by the database query on the worker and handed over whole in onComplete.
			ArrayList<PointExtras> pointsX = new ArrayList<>();

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete() {
				if (pointsX != null) {
					// Only an unfiltered load refreshes allPoints; a search replaces points alone.
					if (searchText.isEmpty()) {
						points = pointsX;
						allPoints.clear();
						allPoints.addAll(pointsX);
					} else {
						points = pointsX;
					}
					pointCount = points.size();
				}
				refresh();
			}

			@Override
			public void onError() {
			}

			@Override
			public void run() {
				// Empty text queries all stakeout records, otherwise the query uses the search
				// text; both append into pointsX.
				if (searchText.isEmpty()) {
					PointLayer.getInstance();
					TeltanexTable.findAllPoints(MainController.getInstance().getDatabase(), this, pointsX);
				} else
					TeltanexTable.findPoint(MainController.getInstance().getDatabase(), this, searchText, pointsX);
			}
		};
		LongOpDialog.showMessage(this, getString(R.string.string_loading_data), progressCallback, false, true);
	}

	/**
	 * 点表格操作响应
	 * 
	 * @param index
	 *            选中的行号
	 */
	protected void removePoint(int index, boolean canRefresh) {
		// index is a display row, so it is reversed like in getRowValues; row 0 is the last
		// element of points.
		if (points == null)
			return;
		if (pointCount <= index)
			return;
		PointExtras extras = points.get(pointCount - index - 1);
		// Both linked points are looked up before the record is cleared, because their types
		// decide below whether they leave the point layer.
		SurveyPoint pt1 = PointLayer.getInstance().getPointById2(extras.extra.target.createTime);
		SurveyPoint pt2 = PointLayer.getInstance().getPointById2(extras.extra.target.updateTime);
		// The record leaves the list only when the database clears its flags; if that fails,
		// nothing changes.
		if (PointFlags.clearPointFlag(MainController.getInstance().getDatabase(), extras.extra.target.createTime, extras.extra.target.updateTime)) {
			// Removed by object, then pointCount is resynced so that later row mappings stay in
			// range.
			points.remove(extras);
			pointCount = points.size();

			// deleteAll's loop passes false and refreshes once at the end instead.
			if (canRefresh)
				refresh();

			// Only points created by teltanex are removed from the point layer. The record's id is
			// then set to -1.
			if (pt1 != null && pt1.getPointType() == PointType.POINT_TYPE_CREATEDBYSTAKEOUT) {
				PointLayer.getInstance().removePoint(extras.extra.target.createTime, false);
				extras.extra.target.createTime = -1;
			}
			if (pt2 != null && pt2.getPointType() == PointType.POINT_TYPE_CREATEDBYSTAKEOUT) {
				PointLayer.getInstance().removePoint(extras.extra.target.updateTime, false);
				extras.extra.target.updateTime = -1;
			}

		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_pickfromcad:
			processPickFromCAD();
			break;
		case R.id.btn_cl:	// detail info
			// The selected position is a display row and is reversed into a list index below.
			int index = super.getSelectedPosition();
			if (index < 0) {
				showToastResourceAutoLength(R.string.toast_select_point_first, 0, false, false);
				return;
			}
			index = pointCount - index - 1;
			PointLayer.PointExtras point = points.get(index);
			Intent planAction = new Intent();
			planAction.setClass(StakedPointListActivity.this, PointDetailActivity.class);
			planAction.putExtra("From", "PointLibraryActivity");
			planAction.putExtra("lng_point_id", point.point.id);
			planAction.putExtra("str_point_name", point.point.name);
			startActivity(planAction);
			break;

		case R.id.btn_cr:	// delete
			onButtonDelete();
			break;

		case R.id.btn_l: // export
			planAction = new Intent(this, mcProjectFileExportActivity.class);
			planAction.putExtra("TeltanexExportCallerName", "TeltanexExport");
			startActivity(planAction);
			break;

		case R.id.btn_r: // back
		case R.id.btn_r1: // back
			// The teltanex page is reset only if it exists, and then the list closes with
			// RESULT_OK.
			TeltanexManager teltanex = MainSurveyActivity.getTeltanexPage();
			if (teltanex != null)
				teltanex.reset();
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.btn_search:
			// Empty text reloads the whole list and refreshes allPoints through loadPoints.
			String text = readText(R.id.editText_select);
			loadPoints(text);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class already has these layout ids during its
		// own setup.
		itemLayoutId = R.layout.stakepoint_data_view_item;
		listLayoutId = R.layout.stakedout_view_data;
		super.onCreate(savedInstanceState);

		setTextOrButtonText(R.id.TextView_headtitle, getString(R.string.teltanex_pointlist_panel_title));
		((LinearLayout) findViewById(R.id.l_bt)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.l_bb)).setVisibility(View.VISIBLE);

		
		// -1 stays for any other customization code; below, only the value 5 matters, and it shows
		// the angle headers.
		int stakeDataType = -1;
		String cubeDisplayCode = CustomizationManager.getInstance().getCode();
		if (cubeDisplayCode.equals("STD-BYROWS"))
			stakeDataType = 0;
		else if (cubeDisplayCode.equals("STD-BYPTS"))
			stakeDataType = 1;
		else if (cubeDisplayCode.equals("STD-BYPTS-NOAB"))
			stakeDataType = 2;
		else if (cubeDisplayCode.equals("STD-ROOFTROLLEY"))
			stakeDataType = 3;
		else if (cubeDisplayCode.equals("STD-POSINCAZMCHK"))
			stakeDataType = 5;

		int visible = (stakeDataType == 5) ? View.VISIBLE : View.GONE;
		((TextView)findViewById(R.id.inclx)).setVisibility(visible);
		((TextView)findViewById(R.id.incly)).setVisibility(visible);
		((TextView)findViewById(R.id.tilt)).setVisibility(visible);
		((TextView)findViewById(R.id.refyaw)).setVisibility(visible);
		((TextView)findViewById(R.id.yaw)).setVisibility(visible);
		((TextView)findViewById(R.id.dyaw)).setVisibility(visible);
		// Stored so that each row's values and text views include the same six extra columns as
		// the headers.
		showAngles = (visible == View.VISIBLE);
		
		// Both close buttons share the back handling in onClick, and only btn_r gets an icon.
		Button btnClose1 = (Button) findViewById(R.id.btn_r1);
		Button btnExport = (Button) findViewById(R.id.btn_l);
		Button btnDetail = (Button) findViewById(R.id.btn_cl);
		Button btnDelete = (Button) findViewById(R.id.btn_cr);
		Button btnClose2 = (Button) findViewById(R.id.btn_r);

		setButtonIcon(btnExport, getResources().getDrawable(R.drawable.x_export_selected), R.string.button_export);
		setButtonIcon(btnDetail, getResources().getDrawable(R.drawable.x_detail_selected), R.string.gps_state_detail);
		setButtonIcon(btnDelete, getResources().getDrawable(R.drawable.x_delete), R.string.button_delete);
		setButtonIcon(btnClose2, getResources().getDrawable(R.drawable.close_back), R.string.button_close);

		btnExport.setOnClickListener(this);
		btnDetail.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnClose2.setOnClickListener(this);
		btnClose1.setOnClickListener(this);

		// handle cad-select button
		View btnPickFromCAD = findViewById(R.id.button_pickfromcad);
		btnPickFromCAD.setOnClickListener(this);
		
		findViewById(R.id.btn_search).setOnClickListener(this);

		// The initial unfiltered load, which also fills allPoints.
		loadPoints("");
	}

	@Override
	protected void deleteAll() {
		// The count comes from the database table, not from the loaded list.
		int count = 0;
		PointTypeFilter.getFilter(2);
		PointLayer pointLayer = PointLayer.getInstance();
		synchronized (pointLayer) {
			BaseSurveyController controller = MainController.getInstance();
			synchronized (pointLayer) {
				count = TeltanexTable.countStakeouts(controller.getDatabase());
			}
		}
		// With no teltanex records, no dialog is shown.
		if (count < 1)
			return;
		// Formats the count with the English locale into the confirmation message.
		String msg = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.dialog_message_delete_allwithcount), count);
		AlertDialog.Builder builder = new AlertDialog.Builder(StakedPointListActivity.this);
		builder.setIcon(R.drawable.menu_icon_3_pressed);
		builder.setTitle(R.string.dialog_prompt);
		builder.setMessage(msg);
		
		// confirm deletion on onClick callback
		builder.setPositiveButton(R.string.button_ok, new DeleteConfirmListener(StakedPointListActivity.this, count));
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/// Callback on confirming point remove operation 
	class DeleteConfirmListener implements DialogInterface.OnClickListener {
		//dependency
		Activity activity;
		
		/**
		 * Number of removals to perform, fixed when the confirmation dialog was built.
		 */
		int count;
		
		public DeleteConfirmListener(Activity activity, int count) {
			this.activity = activity;
			this.count = count;
		}

		@Override
		public void onClick(final DialogInterface dialog, int which) {
			// The removals run under a progress dialog; dialog here is the confirmation dialog,
			// dismissed once the work completes.
			ProgressCallback progressCallback = new ProgressCallback() {
				
				@Override
				public void onStart() {
					reportStart();
				}
				
				@Override
				public void onComplete() {
					refresh();
					dialog.dismiss();
				}
				
				@Override
				public void onError() {
				}
				
				@Override
				public void run() {
					// Always removes display row 0, which maps to the last element of points, so
					// each call takes the next record from the end. There is no refresh per step,
					// because onComplete refreshes once. Progress is reported only in steps of at
					// least 5 percent: with count 40, i=2 gives 5 and is reported, i=3 gives 7 and
					// is skipped, and i=4 gives 10 and is reported.
					int lastPercentage = 0;
					for (int i = 0; i < count; i++) {
						outerActivity().removePoint(0, false);
						int percentage = (int) Math.floor(i * 100.0 / count);
						if (percentage - lastPercentage >= 5) {
							reportProgress(percentage);
							lastPercentage = percentage;
						}
					}
				}

			};
			LongOpDialog.showMessage(activity, StakedPointListActivity.this.getString(R.string.string_removing_data), progressCallback, false, true);
		}
		
		/**
		 * Lets the anonymous callback reach the enclosing activity's removePoint.
		 */
		final StakedPointListActivity outerActivity() { 
			return StakedPointListActivity.this; 
		}
	}

	@Override
	protected void deleteRow(int selectedIndex) {
		// A single-row delete refreshes the table immediately.
		removePoint(selectedIndex, true);
	}

	/**
	 * 获取表格某点信息
	 * 
	 * @param row
	 *            row序号
	 * @return row信息表
	 */
	@Override
	protected ArrayList<String> getRowValues(int row) {

		// Before the first load there are no rows to show.
		if (points == null)
			return null;

		ArrayList<String> list = new ArrayList<String>();
		int size = points.size();

		// Rows out of range yield blanks with the same column count, so the row's views are all
		// filled.
		if (row >= 0 && row < size) {
			int index = pointCount - row - 1;
			PointExtras temp = points.get(index);
			// The sequence number is the 1-based list index, so rows count down; with 3 points,
			// row 0 shows 3.
			list.add(String.valueOf(index + 1));
			list.add(temp.point.name);

			// Dy goes to the coor_x view and Dx to coor_y, following the view order in
			// findRowTextViews.
			list.add(UnitUtils.formatLengthDigits(temp.point.localOffset.getDy(), 3));

			list.add(UnitUtils.formatLengthDigits(temp.point.localOffset.getDx(), 3));
			list.add(UnitUtils.formatLengthDigits(temp.point.localOffset.getDh(), 3));
			list.add(UnitUtils.formatLengthDigits(temp.extra.target.east, 6));
			list.add(UnitUtils.formatLengthDigits(temp.extra.target.north, 6));
			list.add(UnitUtils.formatLengthDigits(temp.extra.target.orthoElev, 6));
			// The six extra values use the English locale and two decimals, and they fill the
			// inclx to dyaw views in order.
			if (showAngles) {
				list.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", temp.extra.target.offsetNorth));
				list.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", temp.extra.target.offsetEast));
				list.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", temp.extra.target.offsetElev));
				list.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", temp.extra.target.distance));
				list.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", temp.extra.target.mileage));
				list.add(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", temp.extra.target.bearing));
			}
		} else {
			list.add("");
			list.add("");
			list.add("");
			list.add("");
			list.add("");
			list.add("");
			list.add("");
			list.add("");
			if (showAngles) {
				list.add("");
				list.add("");
				list.add("");
				list.add("");
				list.add("");
				list.add("");
			}
		}
		return list;

	}

	@Override
	protected int getRowCount() {
		return pointCount;
	}

	@Override
	protected ArrayList<TextView> findRowTextViews(View convertView) {
		// The order must match getRowValues entry by entry, since each value goes to the view at
		// the same position.
		ArrayList<TextView> list = new ArrayList<>();

		list.add((TextView) convertView.findViewById(R.id.seq_no));
		list.add((TextView) convertView.findViewById(R.id.point_name_temp));

		list.add((TextView) convertView.findViewById(R.id.coor_x));
		list.add((TextView) convertView.findViewById(R.id.coor_y));
		list.add((TextView) convertView.findViewById(R.id.coor_h));

		list.add((TextView) convertView.findViewById(R.id.dDeltaE));
		list.add((TextView) convertView.findViewById(R.id.dDeltaN));
		list.add((TextView) convertView.findViewById(R.id.dDeltaH));

		// Each extra view is made visible as it is added, matching the six extra values in
		// getRowValues.
		if (showAngles) {
			TextView tv = (TextView) convertView.findViewById(R.id.inclx);
			tv.setVisibility(View.VISIBLE);
			list.add(tv);
			tv = (TextView) convertView.findViewById(R.id.incly);
			tv.setVisibility(View.VISIBLE);
			list.add(tv);
			tv = (TextView) convertView.findViewById(R.id.tilt);
			tv.setVisibility(View.VISIBLE);
			list.add(tv);
			tv = (TextView) convertView.findViewById(R.id.refyaw);
			tv.setVisibility(View.VISIBLE);
			list.add(tv);
			tv = (TextView) convertView.findViewById(R.id.yaw);
			tv.setVisibility(View.VISIBLE);
			list.add(tv);
			tv = (TextView) convertView.findViewById(R.id.dyaw);
			tv.setVisibility(View.VISIBLE);
			list.add(tv);
		}
		return list;
	}

	private void processPickFromCAD() {
		// launch CAD-map page for picking a staked point
		String title = getString(R.string.cadviewtitle_selectastakedout);
		// The handler receives the pick result under REQUEST_PICK_STAKED_FROM_CAD.
		StakedPointResultHandler handler = new StakedPointResultHandler(this);
		Intent intent = new Intent(this, SelectPtOnCADViewActivity.class);
		intent.putExtra("Mode", 2);
		// Guarded so that the Title extra is never null.
		intent.putExtra("Title", title == null ? "" : title);
		intent.putExtra("HidePtList", 1);
		intent.putExtra("StkPtSelectable", 1);
		startTrackedActivity(intent, REQUEST_PICK_STAKED_FROM_CAD, handler);
	}

}
