/*
 * Keeps a list of calibration points, capped at 30 when loading or adding a new point. They are
 * loaded from a semicolon-separated file in the config folder, and the file is picked by the
 * machine side passed in the intent. The user adds a point by choosing a survey point. GNSS events
 * then feed projected positions into a shared sample window until 30 samples have a spread below
 * 3.0, and their mean is stored as a new entry. pointsByName is the source of truth, while
 * pointList and pointCount are snapshots rebuilt after every change. The list is displayed in
 * reverse with a trailing average row, and Apply writes the file and returns that average.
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

import app.csv.CsvParser;
import app.ralvelix.RalveLixConfig;
import app.files.Point3D;
import app.map.overlay.SampleWindow;
import app.refs.GlobalObjRefsMgr;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.CommonListEventActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.GpsPosData;
import events.DelayedEvent;
import gnss.solution.HeadCorrector;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CalibrationOffsetListActivity extends CommonListEventActivity {
	/**
	 * Read once when the activity is constructed. A calibrated point is stored as prefix + "(" +
	 * point name + ")", so project "Site" and point "P1" give "Site(P1)".
	 */
	final String pointNamePrefix = ProjectManager.getInstance().getName();
	private final CsvParser csvReader = new CsvParser();
	protected String filePath = "";
	private boolean isIdle = true;
	/**
	 * Refilled from every point each time the average row is built in getRowData; its mean is what
	 * Apply returns.
	 */
	private final SampleWindow averageStats = new SampleWindow(CalibrationOffsetListActivity.KEEP_LAST_POINTS);
	/**
	 * Filled by onEventMainThread while isIdle is false and drained by the background loop in
	 * runCalibrationWork; both sides synchronize on this object.
	 */
	private final SampleWindow sampleWindow = new SampleWindow(CalibrationOffsetListActivity.KEEP_LAST_POINTS);
	
	/**
	 * Keyed by name, so a second point with the same name replaces the first. HashMap order
	 * decides pointList order, which is not insertion order.
	 */
	private final HashMap<String, CalibrationOffsetListActivity.PointRecord> pointsByName = new HashMap<>();
	private final ArrayList<PointRecord> pointList = new ArrayList<>();
	SurveyPoint selectedPoint = null;
	private final Point3D coordinate = new Point3D();
	int pointCount = 0;
	/**
	 * Reused as the record that fillRecord writes into on every event.
	 */
	GpsPosData recordSession = new GpsPosData();

	/**
	 * Used both as the window capacity and as the number of samples each calibration round waits
	 * for.
	 */
	private static final int KEEP_LAST_POINTS = 30;

	private class PointRecord {
		public Point3D coords;
		public String name;
		
		PointRecord(String name, Point3D coords) {
			this.coords = coords;
			// A null name becomes "", so map keys and written rows never contain null.
			this.name = name == null ? "" : name;
		}
		
		PointRecord() {
			this.coords = new Point3D();
			this.name = "";
		}
	}
	
	class DeleteAllClickListener implements DialogInterface.OnClickListener {
		Activity activity;
		/**
		 * The count is captured when the dialog is built, and the loop removes exactly that many
		 * rows.
		 */
		int count;
		
		public DeleteAllClickListener(Activity activity, int count) {
			this.activity = activity;
			this.count = count;
		}
		
		@Override
		public void onClick(final DialogInterface dialog, int which) {
			LongOpDialog.ProgressCallback callback = new LongOpDialog.ProgressCallback() {
				@Override
				public void onComplete() {
					CalibrationOffsetListActivity.this.refreshAdapter();
					dialog.dismiss();
				}

				@Override
				public void onStart() {
					reportStart();
				}
				
				@Override
				public void run() {
					// progress is reported in steps of at least 5 percent
					int lastPercent = 0;
					// Row 0 maps to the last element of pointList, so each pass drops the last
					// entry. The adapter is refreshed only once, in onComplete. With count 40,
					// progress is reported at 5, 10 and so on; since i stops at 39, 100 is never
					// reported.
					for (int i = 0; i < DeleteAllClickListener.this.count; i++) {
						CalibrationOffsetListActivity.this.removeRowAt(0, false);
						int percent = (int) Math.floor(i * 100.0 / DeleteAllClickListener.this.count);
						if (percent - lastPercent >= 5) {
							reportProgress(percent);
							lastPercent = percent;
						}
					}
				}

				@Override
				public void onError() {
				}
			};

			LongOpDialog.showMessage(activity, CalibrationOffsetListActivity.this.getString(R.string.string_removing_data), callback, false, true);
		}
	}
	
	/**
	 * Cells are told apart by scale, which is the second argument given to addColumn in onCreate:
	 * 2 is the name and 3 to 5 are x, y and z. A missing cell leaves the value set by new
	 * Point3D().
	 */
	CsvParser.RowHandler csvRowHandler = new CsvParser.RowHandler(1) {
		@Override
		public boolean handleRow(int rowIndex, int lineNo, ArrayList<CsvParser.CellValue> cells, Object[] extras) {
			PointRecord record = new PointRecord();
			record.coords = new Point3D();

			for (CsvParser.CellValue cell : cells) {
				switch (cell.scale) {
				case 2:
					record.name = cell.getStringValue();
					break;
				case 3:
					record.coords.xCoord = cell.getDoubleValue();
					break;
				case 4:
					record.coords.yCoord = cell.getDoubleValue();
					break;
				case 5:
					record.coords.zCoord = cell.getDoubleValue();
					break;
				default:
					break;
				}
			}
			
			// Only rows arriving while fewer than 30 names are stored are kept. A repeated name
			// within that range overwrites the earlier row. Every row returns true, including
			// dropped ones.
			if (pointsByName.size() < 30) {
				pointsByName.put(record.name, record);
			}
			return true;
		}
	};

	private void runCalibrationWork() {
		// Without a chosen survey point there is nothing to project, so no dialog is shown.
		if (selectedPoint == null) {
			return;
		}
		
		LongOpDialog.ProgressCallback calibrationTask = new LongOpDialog.ProgressCallback() {
			double spread;
			private WorkMode previousMode = WorkMode.WORK_MODE_NULL;
			Point3D average = Point3D.createInvalid();
			
			{
				Point3D.createInvalid();
			}

			@Override
			public void onComplete() {
				// A copy of the average is stored, so re-running for the same point overwrites its
				// entry instead of adding one.
				if (!isCancelled()) {
					String pointName = pointNamePrefix + "(" + selectedPoint.getPointName() + ")";
					Point3D coords = this.average;
					pointsByName.put(pointName, new PointRecord(pointName, coords.copy()));

					pointCount = pointsByName.size();
					pointList.clear();
					pointList.addAll(pointsByName.values());
				} else {
					showToastText(getString(R.string.calib_ui_interrupted), false);
				}
				
				// The mode saved in onStart is restored whether the run finished or was cancelled.
				WorkModeManager.getInstance().setWorkMode(this.previousMode);
				sampleWindow.clear();
				refreshAdapter();
			}
			
			@Override
			public void onStart() {
				this.previousMode = WorkModeManager.getInstance().getActiveMode();
				// The mode is switched only for the duration of the sampling and put back in
				// onComplete or on cancel.
				WorkModeManager.getInstance().setWorkMode(WorkMode.WORK_MODE_CUBESP_TELTANEX);
			}
			
			@Override
			public void run() {
				// repeat the sampling until the spread of the samples is below 3.0
				do {
					synchronized (sampleWindow) {
						sampleWindow.clear();
					}
					
					// Clearing isIdle lets onEventMainThread start adding samples. Progress is
					// size * 100 / 30, so 15 samples report 50.
					isIdle = false;
					reportStart();
					while (sampleWindow.size() < CalibrationOffsetListActivity.KEEP_LAST_POINTS) {
						try {
							Thread.sleep(10L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						reportProgress(sampleWindow.size() * 100 / CalibrationOffsetListActivity.KEEP_LAST_POINTS);
						
						// On cancel, isIdle is set back to true so events stop adding samples, and
						// the window is emptied for the next run.
						if (isCancelled()) { 
							isIdle = true;
							// The mode is restored here as well as in onComplete.
							WorkModeManager.getInstance().setWorkMode(previousMode);
							sampleWindow.clear();
							return;
						}
					}
					
					// Spread and mean are read under the lock so no event can add a sample between
					// the two reads.
					synchronized (sampleWindow) {
						this.spread = sampleWindow.getSpread();
						this.average = sampleWindow.getMean();
						sampleWindow.getStdDev();
					}
					isIdle = true;
				} while (this.spread >= 3.0D);
			}

			@Override
			public void onError() {
			}
		};

		LongOpDialog.showMessage(this, getString(R.string.string_calibration_wip), calibrationTask, true, true);
	}

	private void selectOrCalibrate(boolean selectPoint) {
		// The picker is started with request code 4. Its result is accepted only when the shared
		// "PtListAct_IOPtNode" object is the SurveyPoint whose row id equals the returned
		// "lng_point_id".
		if (selectPoint) { 
			Intent intent = new Intent(CalibrationOffsetListActivity.this, Old_PointLibraryActivity.class);
			intent.putExtra("PointLibraryFlag", PointSelectMode.SelectPtRetENZAndLLH.getValue());
			intent.putExtra("Reason", "");
			startTrackedActivity(intent, 4, new ActivityResultHandler() {
				@Override
				public void onOkResult(Intent data) {
					SurveyPoint point = (SurveyPoint) GlobalObjRefsMgr.requireInstance().get("PtListAct_IOPtNode");
					if (point != null && point.getRowId() == data.getLongExtra("lng_point_id", -1L)) {
						selectedPoint = point;
						runCalibrationWork();
					}
				}

				@Override
				public void onCancelResult(Intent data) {
				}
			});
		} else {
			// Reuses the previously selected point and samples it again.
			runCalibrationWork();
		}
	}
	
	private void setButtonIconAndText(Button button, Drawable drawable, int textId) {
		// The drawable is sized to its minimum width and height, then placed above the button
		// text.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		button.setText(textId);
	}
	
	protected void removeRowAt(int position, boolean refresh) {
		if (pointsByName == null){
			return;
		}
		
		if (getItemCount() <= position) {
			return;
		} else {
			// rows are shown in reverse order of the list
			PointRecord record = pointList.get(getItemCount() - position - 2);
			// Removal is by name, then the list is rebuilt from the map, so the order of the
			// remaining rows can change.
			pointsByName.remove(record.name);
			pointList.clear();
			pointList.addAll(pointsByName.values());
			pointCount = pointsByName.size();
			if (refresh){
				refreshAdapter();
			}
			return;
		}
	}
	
	protected void writeCsvFile()
			throws IOException {
		// The file is overwritten, not appended to. If FileWriter cannot open it, the IOException
		// reaches the caller.
		BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, false));
		
		try {
			for (PointRecord record : pointList) {
				// Each line has five semicolon-separated fields, a leading 0 then name, x, y, z,
				// matching the five columns declared for the parser in onCreate.
				writer.append("0;" + record.name + ";" + String.valueOf(record.coords.xCoord) + ";" + String.valueOf(record.coords.yCoord) + ";" + String.valueOf(record.coords.zCoord));
				writer.newLine();
			}
		} catch (Exception e) {
			// Write errors are only printed; flush and close still run in finally.
			e.printStackTrace();
		} finally {
			writer.flush();
			writer.close();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_cl:
			// The last display row is the average row, so deletion is allowed only above it.
			if (getSelectedPosition() < getItemCount() - 1){
				onButtonDelete();
			}
			break;
		case R.id.btn_r:
			// Apply needs at least one point. A failed write is only printed, and the activity
			// still returns RESULT_OK with "CALIB" set to the mean from the last time getRowData
			// built the average row.
			if (pointCount > 0) {
				try {
					writeCsvFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				getIntent().putExtra("CALIB", this.averageStats.getMean());
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			} else {
				new AlertDialog.Builder(this).setIcon(R.drawable.ko_1)
						.setTitle(R.string.dialog_prompt)
						.setMessage("Apply calibration media values without points is not permitted: Re-enter or Add a new point before")
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			break;
		case R.id.btn_cr:
			// With a point already chosen, Yes samples it again and No opens the picker. Without
			// one, the picker opens only while fewer than 30 points exist.
			if (selectedPoint != null)
				new AlertDialog.Builder(this).setIcon(R.drawable.menu_icon_3_pressed)
						.setTitle(R.string.dialog_prompt)
						.setMessage(getString(R.string.calib_process_again) + " " + selectedPoint.getPointName())
						.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectOrCalibrate(true);
							}
						}).setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectOrCalibrate(false);
							}
						}).show();
			else if (pointsByName.size() < 30) {
				selectOrCalibrate(true);
			} else {
				new AlertDialog.Builder(this).setIcon(R.drawable.ko_1)
						.setTitle(R.string.dialog_prompt)
						.setMessage("No more points can be added! Try remove some points before")
						.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			break;
		// Both buttons close with RESULT_OK but without writing the file or adding "CALIB".
		case R.id.btn_l:
		case R.id.btn_r1:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		// Both layout ids are assigned before super.onCreate, so anything it does with them sees
		// these values.
		itemLayoutId = R.layout.caliboffset_data_view_item;
		viewLayoutId = R.layout.caliboffset_view_data;
		super.onCreate(bundle);	
		String str;
		// The "ENUM_DUALHEADSETUP" extra must be present. Ordinals 0 to 3 pick a side-specific
		// file and any other ordinal picks the generic name.
		switch (((RalveLixConfig.MachineSide) getIntent().getSerializableExtra("ENUM_DUALHEADSETUP")).ordinal()) {
		case 0:
			str = "/CubeSP_CalibPointSet_RightOfMachine.csv";
			break;
		case 1:
			str = "/CubeSP_CalibPointSet_LeftOfMachine.csv";
			break;
		case 2:
			str = "/CubeSP_CalibPointSet_FrontOfMachine.csv";
			break;
		case 3:
			str = "/CubeSP_CalibPointSet_BackOfMachine.csv";
			break;
		default:
			str = "/CubeSP_CalibPointSet_.csv";
		}
		
		setTextOrButtonText(R.id.TextView_headtitle, getString(R.string.caliboffset_pointlist_panel_title));
		((LinearLayout)findViewById(R.id.l_bt)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.l_bb)).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id._bar_filter)).setVisibility(View.GONE);

		Button btnR1 = (Button)findViewById(R.id.btn_r1);
		Button btnL = (Button)findViewById(R.id.btn_l);
		Button btnCl = (Button)findViewById(R.id.btn_cl);
		Button btnCr = (Button)findViewById(R.id.btn_cr);
		Button btnR = (Button)findViewById(R.id.btn_r);
		
		setButtonIconAndText(btnL, getResources().getDrawable(R.drawable.icon_cancel), R.string.button_close);
		setButtonIconAndText(btnCl, getResources().getDrawable(R.drawable.x_delete), R.string.button_delete);
		setButtonIconAndText(btnCr, getResources().getDrawable(R.drawable.sketch_move_item), R.string.button_add);
		setButtonIconAndText(btnR, getResources().getDrawable(R.drawable.x_ok_black), R.string.button_apply);
		btnL.setOnClickListener(this);
		btnCl.setOnClickListener(this);
		btnCr.setOnClickListener(this);
		btnR.setOnClickListener(this);
		btnR1.setOnClickListener(this);
		findViewById(R.id.button_pickfromcad).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		
		filePath = PathManager.getInstance().getPath(PathKey.Folder_Config) + str;		
		csvReader.setSeparator(';');
		csvReader.clearColumns();

		// The second argument of each column is the scale the row handler switches on; 1 is never
		// matched, so that column is ignored.
		csvReader.addColumn(4, 1);
		csvReader.addColumn(4, 2);
		csvReader.addColumn(2, 3);
		csvReader.addColumn(2, 4);
		csvReader.addColumn(2, 5);
		csvReader.parseFile(filePath, null, csvRowHandler, null, 0, 100, null);
		
		// The handler has filled pointsByName while parsing, and these lines build the first
		// display snapshot from it.
		pointList.clear();
		pointList.addAll(pointsByName.values());
		pointCount = pointsByName.size();
		refreshAdapter();
	}

	@Override
	public void onEventMainThread(DelayedEvent event) {
		super.onEventMainThread(event);
		synchronized (sampleWindow) {
			// Samples are taken only while a calibration round is running.
			if (!isIdle) {
				SessionHandle session = SolutionManager.getSharedInstance();
				GpsPosData record;
				try {
					record = ((SolutionManager) session).lockWithTrace("onEventMainThread()").fillRecord(this.recordSession, "CubeSP_EditRalveLixSetupActivity");
				} finally {
					((SolutionManager) session).traceLock.unlockWithTrace("onEventMainThread()");
				}
				if (record != null && record.isValid()) {
					// For each valid record, the selected point's coordinates are projected into
					// the shared coordinate object and added to the window.
					HeadCorrector.projectPoint(selectedPoint.getCoordinates(), coordinate);
					sampleWindow.add(coordinate, -1L);
				}
			}
		}
	}
	
	@Override
	protected void deleteAll() {
		// When the list is empty, no dialog is shown.
		if (pointCount > 0) {
			String str = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.dialog_message_delete_allwithcount), pointCount);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.menu_icon_3_pressed);
			builder.setTitle(R.string.dialog_prompt);
			builder.setMessage(str);
			builder.setPositiveButton(R.string.button_ok, new DeleteAllClickListener(this, pointCount));
			builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	@Override
	protected void deleteItem(int position) {
		removeRowAt(position, true);
	}
	
	@Override
	protected ArrayList<TextView> findRowTextViews(View view) {
		// The order must match the five values getRowData adds: sequence, name, x, y, h.
		ArrayList<TextView> textViews = new ArrayList<TextView>();
		
		textViews.add((TextView)view.findViewById(R.id.seq_no));
		textViews.add((TextView)view.findViewById(R.id.point_name_temp));
		textViews.add((TextView)view.findViewById(R.id.coor_x));
		textViews.add((TextView)view.findViewById(R.id.coor_y));
		textViews.add((TextView)view.findViewById(R.id.coor_h));
		
		return textViews;
	}
	
	// one extra row for the average when there are points
	@Override
	protected int getItemCount() {
		// Three points give four rows; zero points give zero rows, so no average row is shown.
		if (pointCount > 0){
			return (pointCount + 1);
		}
		return pointCount;
	}
	
	@Override
	protected ArrayList<String> getRowData(int position) {
		if (pointList == null){
			return null;
		}

		ArrayList<String> row = new ArrayList<String>();
		int size = pointList.size();
		if ((position >= 0) && (position < size)) {
			// With 3 points, position 0 reads index 2 and shows sequence "3", so rows count down.
			int index = getItemCount() - position - 2;
			Point3D coords = pointList.get(index).coords;
			row.add(String.valueOf(index + 1));
			row.add(pointList.get(index).name);
			row.add(UnitUtils.formatSigned(coords.xCoord, true));
			row.add(UnitUtils.formatSigned(coords.yCoord, true));
			row.add(UnitUtils.formatSigned(coords.zCoord, true));
		} else if (position == size) {
			// The average is rebuilt from the map on every render of this row, and this is what
			// keeps averageStats current for Apply.
			averageStats.clear();
			for (PointRecord record : pointsByName.values()) {
				averageStats.add(record.coords, -1L);
			}
			row.add("");
			row.add("Average");
			row.add(UnitUtils.formatSigned(averageStats.getMean().xCoord, true));
			row.add(UnitUtils.formatSigned(averageStats.getMean().yCoord, true));
			row.add(UnitUtils.formatSigned(averageStats.getMean().zCoord, true));
		} else {
			// Any other position gets five empty strings so the row views are still filled.
			row.add("");
			row.add("");
			row.add("");
			row.add("");
			row.add("");
		}
		
		return row;
	}
}
