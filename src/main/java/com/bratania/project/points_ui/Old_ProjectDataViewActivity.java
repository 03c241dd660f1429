/*
 * Lists the project's survey points in a reversed table and lets the user inspect, edit, delete,
 * search or pick one of them. loadPoints reads matching rows from the project database through a
 * LongOpDialog callback. onComplete swaps the new list into points and pointCount and calls
 * refresh, which drives getRowCount, getRowValues and findRowTextViews. Each table row r maps to
 * list index pointCount - r - 1. When started with Reason "choosepoint", the select button and a
 * CAD pick both return the chosen point's extras as the result.
 */
package com.bratania.project.points_ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.LongOpDialog;
import com.bratania.base.MileageType;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.data.PointDetailActivity;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.SelectPtOnCADViewActivity;

import angle.AngleConverter;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import app.survey.db.TeltanexRecordMapper;
import app.files.SqliteHelper;
import app.project.MainController;
import project.store.PointRecord;
import app.refs.GlobalObjRefsMgr;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class Old_ProjectDataViewActivity extends CommonListActivity {
	@BindView(R.id.btn_select)
	Button mBtnSelect;

	/**
	 * Read from the "Reason" extra. Only "choosepoint", compared without case, keeps the select
	 * button visible and makes selection return a result.
	 */
	private String reason = "";
	private String extraParam = "";

	/**
	 * Null until the first load completes. pointCount mirrors its size and is what getRowCount
	 * reports, so every change to the list must update both.
	 */
	private ArrayList<SurveyPoint> points = null;
	private String searchText = "";
	private int pointCount = 0;
	/**
	 * Read once when the activity is constructed; it formats the mileage column.
	 */
	MileageType formatter = SystemConfig.getInstance().getMileageType();

	/**
	 * Shared by the select button and the CAD pick path. Besides the extras, the point object
	 * itself is stored in GlobalObjRefsMgr under "PtListAct_IOPtNode". The extras named lat and
	 * lon carry the point's E and N accuracy values.
	 */
	private void putPointExtras(SurveyPoint point, Intent intent) {
		intent.putExtra("str_point_name", point.getPointName());
		intent.putExtra("dbl_point_north", point.getCoordNorthing());// 北坐标
		intent.putExtra("dbl_point_east", point.getCoordEasting());// 东坐标
		intent.putExtra("dbl_point_orthoelev", point.getCoordElevation());// 高程
		intent.putExtra("dbl_point_lat", point.getAccuracyE());
		intent.putExtra("dbl_point_lon", point.getAccuracyN());
		intent.putExtra("dbl_point_hell", point.getAccuracyU());
		GlobalObjRefsMgr.requireInstance().put("PtListAct_IOPtNode", point);
		intent.putExtra("int_ptorigin", PointRecord.ObjectType.poPointTable.getValue());
		intent.putExtra("lng_point_id", point.getRowId()); // 点id
		intent.putExtra("ExtraParam", extraParam);
	}

	// 点数据加载，异步加载
	protected void loadPoints(final String searchStr) {
		// Kept on the activity so run reads it, and so a reload after editing repeats the same
		// search.
		this.searchText = searchStr;

		LongOpDialog.ProgressCallback cb = new LongOpDialog.ProgressCallback() {
			ArrayList<SurveyPoint> loaded;

			@Override
			public void onStart() {
			}

			@Override
			public void onError() {
			}

			// Builds a fresh list and leaves points untouched; the displayed rows keep the old
			// list until onComplete swaps the new one in.
			public void run() {
				String search = searchText;

				SqliteHelper db = MainController.getInstance().getDatabase();
				ArrayList<SurveyPoint> pList = new ArrayList<SurveyPoint>();
				if (db != null) {
					pList.clear();
					Cursor pc = null;
					try {
						// A null or empty search loads every row with PointType=1 and
						// DeleteSign=0. Otherwise NAME or CODE must contain the text: "A1" becomes
						// the bound pattern "%A1%".
						if (search == null || search.isEmpty())
							pc = db.rawQuery(
									"Select * From Point where PointType=1 and DeleteSign=0;",
									null);
						else {
							String pattern = "%" + search + "%";
							pc = db.rawQuery(
									"Select * From Point where PointType=1 and DeleteSign=0 and (NAME like ? or CODE like ?);",
									new String[] { pattern, pattern });
						}
						if (pc != null && pc.moveToFirst()) {
							CursorColumns cols = CursorCache
									.getPositionCursor(pc);
							int count = pc.getCount();
							int i = 0;
							long progBase = 0;
							long progRange = 100;
							long lastProgress = progBase;
							reportProgress(0);

							for (i = 0; i < count; i++) {
								SurveyPoint pt = new SurveyPoint();
								pt.loadFromCursor(pc, cols);
								pList.add(pt);
								pc.moveToNext();

								// Long arithmetic over 0..100. With count 50: after i=0 progress
								// is 2, not reported since 2-0 is not above 4; after i=2 it is 6,
								// so 6 is reported. Updates come about every 5 points of
								// percentage.
								long progress = (i + 1) * progRange / count
										+ progBase;
								if (progress - lastProgress > 4) {
									reportProgress((int) progress);
									lastProgress = progress;
								}
							}
							reportProgress(100);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (pc != null)
							pc.close();
					}
				}
				// With no database, loaded is an empty list and onComplete sets pointCount to 0.
				this.loaded = pList;
			}

			@Override
			public void onComplete() {
				points = loaded;
				pointCount = points.size();
				refresh();
			}
		};

		LongOpDialog.showMessage(this, getString(R.string.string_loading_data),
				cb, false, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent extras) {
		super.onActivityResult(requestCode, resultCode, extras);

		// Request 1 comes back from the edit screen and reloads with the current search, whatever
		// the result code. Request 2 comes back from the CAD pick with a point name.
		if (requestCode == 1) {
			loadPoints(this.searchText);
		} else if (requestCode == 2) {
			if (resultCode != Activity.RESULT_OK || points == null)
				return;
			String ptName = extras.getStringExtra("str_point_name");
			if (ptName == null || ptName.isEmpty())
				return;

			SurveyPoint targetPoint = null;
			// Exact, case-sensitive name match against the loaded list; the first match wins.
			for (SurveyPoint point : points) {
				if (point.getPointName().equals(ptName)) {
					targetPoint = point;
					break;
				}
			}
			if (targetPoint == null)
				return;

			Intent intent = new Intent();
			intent.setClass(this, Old_ProjectDataViewActivity.class);
			putPointExtras(targetPoint, intent);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the layout ids are in place when the base class's
		// onCreate runs.
		this.itemLayoutId = R.layout.project_dataview_item;
		this.listLayoutId = R.layout.project_viewdata;

		super.onCreate(savedInstanceState);
		// mBtnSelect is only usable after this bind, which is why the visibility check follows it.
		ButterKnife.bind(this, getWindow().getDecorView());
		Intent intent = getIntent();
		reason = intent.getStringExtra("Reason");
		if (reason == null) {
			reason = "";
		}
		extraParam = intent.getStringExtra("ExtraParam");
		if (extraParam == null) {
			extraParam = "";
		}
		if (!reason.equalsIgnoreCase("choosepoint")) {
			mBtnSelect.setVisibility(View.GONE);
		}
		// An empty search lists every point.
		this.loadPoints("");
	}

	@Override
	protected void deleteAll() {
		// Clears only the in-memory list; no database call is made here.
		points.clear();
		pointCount = 0;
		refresh();
	}

	@Override
	protected void deleteRow(int rowIndex) {
		try {
			if (isDestroyed())
				return;
			if (points == null)
				return;
			// 视图坐标和数据坐标取反
			rowIndex = pointCount - rowIndex - 1;
			if (rowIndex >= 0 && rowIndex < pointCount) {
				SurveyPoint rec = points.get(rowIndex);
				com.bratania.project.data.PointLayer pointLayer = com.bratania.project.data.PointLayer
						.getInstance();
				// Called with the row id and name before the point leaves the list.
				pointLayer.setPointName(rec.getRowId(), rec.getPointName());
				points.remove(rec);
				pointCount = points.size();
				refresh();
			}
		} catch (Exception exc) {
		}
	}

	@Override
	protected ArrayList<String> getRowValues(int row) {
		SqliteHelper db = MainController.getInstance().getDatabase();
		ArrayList<String> result = new ArrayList<String>();
		// The order of values must match the 17 TextViews from findRowTextViews. Out-of-range rows
		// get 17 empty strings.
		if (row >= 0 && row < this.pointCount) {
			// 视图坐标和数据坐标取反
			int point_index = pointCount - row - 1;
			SurveyPoint pt = points.get(point_index);

			result.add(String.valueOf(pt.getRowId()));
			result.add(pt.getPointName());
			int quality = pt.getFixQuality();
			// Bit 0 shows "P" and bit 1 shows "G": quality 3 shows both, quality 2 only "G".
			result.add((quality & 1) != 0 ? "P" : "");
			result.add((quality & 2) != 0 ? "G" : "");
			result.add(UnitUtils.formatLengthDigits(pt.getCoordNorthing(), 3));
			result.add(UnitUtils.formatLengthDigits(pt.getCoordEasting(), 3));
			result.add(UnitUtils.formatLengthDigits(pt.getCoordElevation(), 3));
			// The E and N accuracy values are shown as DMS angles with 6 digits in the lat and lon
			// columns.
			result.add(AngleConverter.formatAngle(
					pt.getAccuracyE(),
					AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));
			result.add(AngleConverter.formatAngle(
					pt.getAccuracyN(),
					AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6));
			result.add(UnitUtils.formatLengthDigits(pt.getAccuracyU(), 3));

			// The trimmed code is what the lookup below binds, so surrounding spaces are ignored.
			String gpsId = pt.getFeatureCode();
			if (gpsId != null) {
				gpsId = gpsId.trim();
			}

			// Looks up the first teltanex row with this feature code on every call. The result
			// overwrites the plane scale and pdop of the cached point, so the values stay on the
			// point after a later miss.
			if (gpsId != null && !gpsId.isEmpty() && db.isOpen()) {
				Cursor cursor = null;
				try {
					// English locale keeps the formatted query text independent of the device
					// language.
					String query = StringFormat.formatWithLocale(Locale.ENGLISH,
							"select * from %s where DeletedSign==0 and GPSID==?;",
							"Teltanex");
					cursor = db.rawQuery(query, new String[] { gpsId });
					if (cursor.moveToFirst()) {
						TeltanexRecordMapper mapper = CursorCache
								.getJournalCursor(cursor);
						// The mapper's mileage column feeds plane scale and its distance column
						// feeds pdop.
						pt.setPlaneScale((cursor.getDouble(mapper.mileageIndex)));
						pt.setPdop(cursor.getDouble(mapper.distanceIndex));
					}
				} catch (SQLiteException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			// Plane scale is converted to display units, then formatted with the configured
			// mileage type.
			result.add(formatter.format(UnitUtils.toDisplayLength(pt
					.getPlaneScale())));
			result.add(UnitUtils.formatLengthDigits(pt.getPdop(), 3));
			result.add(pt.getComment());
			result.add(UnitUtils.formatLengthDigits(
					pt.getAntennaHeight(), 3));
			result.add(UnitUtils.formatLengthDigits(
					pt.getMeasuredHeight(), 3));
			result.add(UnitUtils.formatLengthDigits(
					pt.getScale(), 3));
			result.add(UnitUtils.formatLengthDigits(
					pt.getSlopeDistance(), 3));
		} else {
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
			result.add("");
		}
		return result;
	}

	@Override
	protected int getRowCount() {
		// Reads pointCount rather than points.size(), so the two must stay in step.
		return pointCount;
	}

	@Override
	protected ArrayList<TextView> findRowTextViews(View anchorView) {
		// The order here defines the columns; getRowValues fills them by position.
		ArrayList<TextView> result = new ArrayList<TextView>();
		result.add((TextView) anchorView.findViewById(R.id.seq_no));
		result.add((TextView) anchorView
				.findViewById(R.id.point_name_temp));
		result.add((TextView) anchorView.findViewById(R.id.infoicon_photo));
		result.add((TextView) anchorView.findViewById(R.id.infoicon_gis));
		result.add((TextView) anchorView.findViewById(R.id.coor_x));
		result.add((TextView) anchorView.findViewById(R.id.coor_y));
		result.add((TextView) anchorView.findViewById(R.id.coor_h));
		result.add((TextView) anchorView.findViewById(R.id.lat));
		result.add((TextView) anchorView.findViewById(R.id.lon));
		result.add((TextView) anchorView.findViewById(R.id.alt));
		result.add((TextView) anchorView.findViewById(R.id.mileage));
		result.add((TextView) anchorView.findViewById(R.id.distance));
		result.add((TextView) anchorView.findViewById(R.id.code));

		result.add((TextView) anchorView.findViewById(R.id.TotalxyhDis));
		result.add((TextView) anchorView.findViewById(R.id.LastxyhDis));
		result.add((TextView) anchorView
				.findViewById(R.id.TotalSpaceDis));
		result.add((TextView) anchorView.findViewById(R.id.LastSpaceDis));
		return result;
	}

	@OnClick
	void OnBtnBackClick() {
		// Back behaves exactly like close: the activity finishes with no result set here.
		this.OnBtnCloseClick();
	}

	@OnClick
	void OnBtnCloseClick() {
		finish();
	}

	@OnClick
	void OnBtnDeleteClick() {
		this.onButtonDelete();
	}

	@OnClick
	void OnBtnDetailsClick() {
		Intent intent = new Intent();
		// -1 means no row is selected; any other value is a table row that still needs the
		// reversed mapping.
		int position = getSelectedPosition();

		if (position == -1) {
			this.showToastResource(R.string.toast_select_a_point, 0, false);
		} else {
			position = pointCount - position - 1;
			// Guards against a selection that no longer fits the list after a reload or delete.
			if (position < 0 || position >= this.points.size()) {
				return;
			}
			SurveyPoint dlgRec = points.get(position);
			intent.setClass(this, PointDetailActivity.class);
			// Tells the detail screen which list opened it.
			intent.putExtra("From", "ViewDataActivity");
			intent.putExtra("str_point_name", dlgRec.getPointName());
			intent.putExtra("lng_point_id", dlgRec.getRowId());
			startActivity(intent);
		}
	}

	@OnClick
	void OnBtnEditClick() {
		Intent intent = new Intent();

		int position = this.getSelectedPosition();
		if (position == -1) {
			this.showToastResource(R.string.toast_select_item_edit, 0, false);
		} else {
			// 视图坐标和数据坐标取反
			position = pointCount - position - 1;
			if (position < 0 || position >= this.points.size()) {
				return;
			}
			SurveyPoint dlgRec = points.get(position); // 根据position获取对应位置的点对象
			intent.setClass(this, EditCollectedPointActivity.class);
			intent.putExtra("str_point_name", dlgRec.getPointName()); // 点名
			intent.putExtra("lng_point_id", dlgRec.getRowId()); // 点id
			// Request code 1 makes onActivityResult reload the list when editing returns.
			this.startActivityForResult(intent, 1);
		}
	}

	@OnClick
	void OnBtnPickFromCADClicked() {
		SelectPtOnCADViewActivity.SelectOptions opt = new SelectPtOnCADViewActivity.SelectOptions();
		opt.hidePtList = true;
		// Request code 2 routes the picked point name to onActivityResult. The CAD view is asked
		// to hide its own point list.
		SelectPtOnCADViewActivity.startWithOptions(this, 2, opt, null);
	}

	@OnClick
	void OnBtnSearchClick() {
		// Empty text reloads every point.
		String search = readText(R.id.editText_select);
		loadPoints(search);
	}

	@OnClick
	void OnBtnSelectClick() {
		int row = getSelectedPosition();
		if (row == -1) {
			showToastResource(R.string.toast_not_selected, 0, false);
			return;
		} else {
			// For any other reason the activity simply finishes without setting a result.
			if (this.reason.equalsIgnoreCase("choosepoint")) {
				// 视图坐标和数据坐标取反
				int position = pointCount - row - 1;
				if (position < 0 || position >= this.points.size()) {
					return;
				}
				SurveyPoint dlgRec = points.get(position);

				Intent intent = new Intent();
				intent.setClass(this, Old_ProjectDataViewActivity.class);
				putPointExtras(dlgRec, intent);
				setResult(RESULT_OK, intent);
			}
		}
		// Reached for every selected row, but not when the mapped index is out of range, which
		// returns without finishing.
		finish();
	}
}
