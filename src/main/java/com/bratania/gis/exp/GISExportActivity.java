/*
 * Lets the user filter GIS features by repository and geometry type, shows how many features match
 * per shape type, and exports them to a folder in a chosen reference system. Static helpers take
 * the activity as self. They read the launching intent, query the GISAttributes table and push
 * results into the spinners and count labels. Each helper stores its result in a field that later
 * helpers and the export read. Geometry loading and counting read the current spinner selections,
 * so the spinners must be filled first. The export runs under LongOpDialog, and a main-thread
 * callback toasts, can share the output and finishes with RESULT_OK.
 */
package com.bratania.gis.exp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.config.FileUtils;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;

import app.activity.ExtendedTaskCallbacks;
import app.project.MainController;
import app.files.SqliteHelper;
import project.store.PointDatabase;
import app.survey.db.AttributeTable;

public class GISExportActivity extends GeoBaseActivity {

	@BindView(R.id.spn_repo_to_export) GeoDropDownSpinner spnRepoNames;
	@BindView(R.id.spn_geomtype_to_export) GeoDropDownSpinner spnGeomTypes;

	@BindView(R.id.tv_lbl_point_count) TextView tvLblPointCount;
	@BindView(R.id.tv_point_count) TextView tvPointCount;
	@BindView(R.id.tv_lbl_pline_count) TextView tvLblPolylineCount;
	@BindView(R.id.tv_pline_count) TextView tvPolylineCount;
	@BindView(R.id.tv_lbl_pgon_count) TextView tvLblPolygonCount;
	@BindView(R.id.tv_pgon_count) TextView tvPolygonCount;
	@BindView(R.id.tv_lbl_arc_count) TextView tvLblArcCount;
	@BindView(R.id.tv_arc_count) TextView tvArcCount;
	@BindView(R.id.tv_lbl_circle_count) TextView tvLblCircleCount;
	@BindView(R.id.tv_circle_count) TextView tvCircleCount;

	@BindView(R.id.spn_refsys) GeoDropDownSpinner spnRefSys;

	/**
	 * Export output folder: the destfolder extra, or the project export path when that extra is
	 * absent or empty.
	 */
	private String destFolder;
	private List<FeatureSetRepository> layers;
	/**
	 * Per-shape tally for the current filters, rebuilt by countFeatures; export is refused while
	 * it is null or totals zero.
	 */
	private AttributeTable.FeatureTally counts;
	/**
	 * Owns the open connection that database is taken from; onDestroy closes it.
	 */
	private PointDatabase dbHelper;
	private SqliteHelper database;
	/**
	 * Distinct repository names; spinner code k after the 'all' item at code 0 maps to
	 * repoNames[k-1].
	 */
	private List<String> repoNames;
	/**
	 * Valid shape types for the current repository filter, in the same order as the geometry
	 * spinner items after 'all'.
	 */
	private List<ShapeType> geomTypes;
	private boolean shareAfterExport;

	@OnClick(R.id.button_back) void OnBtnBackClicked() {
		// same as cancel
		OnBtnCancelClicked();
	}

	/**
	 * The back button, the system back key and cancel all end here, so the caller sees
	 * RESULT_CANCELED whichever way the user leaves.
	 */
	@OnClick(R.id.button_cancel) void OnBtnCancelClicked() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.button_export) void OnBtnExportClicked() {
		// do some check then start export job

		int checkInfo;
		boolean canExport = true;

		// do/while(false) runs once and lets the first failed check break out with its message; -1
		// means every check passed.
		do {
			// checking data
			checkInfo = -1;

			if (repoNames.size() == 0) {
				checkInfo = R.string.gis_data_export_nodata;
				break;
			}

			if (geomTypes.size() == 0) {
				checkInfo = R.string.gis_data_export_nodata;
				break;
			}

			// A null tally means nothing has been counted; a zero total means the current filters
			// match nothing to write.
			if (counts == null || counts.total() == 0) {
				checkInfo = R.string.gis_data_export_nodata;
				break;
			}
		} while (false);

		if (checkInfo != -1) {
			showToastText(getString(checkInfo), false);
			canExport = false;
		}

		if (!canExport) {
			return;
		}

		// callback after export data
		final Runnable onSuccess = new Runnable() {
			@Override public void run() {
				// Does nothing unless exportSucceeded is true, so on a failed export no toast is
				// shown and the activity stays open.
				if (exportSucceeded) {
					// Toast, sharing and finish touch the UI, so they are posted to the main
					// looper in case the task completes on a worker thread.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override public void run() {
							// success
							showToastResource(R.string.toast_export_succeeded, Toast.LENGTH_SHORT, false);

							// share after export
							if (shareAfterExport && exportedFiles != null) {
								// share output files if needed
								String projectFile = ProjectManager.getInstance().getProjectFile();
								// Spaces become underscores for the share call, e.g. 'Site A'
								// becomes 'Site_A'; the database file name gets the same treatment
								// below.
								String projNameWithout = FileUtils.getFileNameWithoutExtension(projectFile);
								projNameWithout = projNameWithout.replace(" ", "_");

								String dbName = dbHelper.getDatabase().getPath();
								String dbNameWithOut = FileUtils.getFileNameWithoutExtension(dbName);
								dbNameWithOut = dbNameWithOut.replace(" ", "_");

								GISDataShareHelper.shareGISData(GISExportActivity.this, destFolder,
										exportedFiles, "{0DCDCDA3-B813-4267-BB7C-14ED80F12B84}", projNameWithout, dbNameWithOut);
							}

							// export success should finish this activity
							setResult(RESULT_OK);
							// RESULT_OK is set before finish so the caller receives it.
							finish();
						}
					});
				}
			}
		};

		// start export
		exportSucceeded = false;
		// Together with exportSucceeded above, cleared before each run so a result left from an
		// earlier export cannot trigger sharing or finish.
		exportedFiles = null;

		// export runnable thread
		ExportLoadTask exportTask = new ExportLoadTask(this, onSuccess);
		LongOpDialog.showMessage(GISExportActivity.this, getString(R.string.string_exporting_data),
				exportTask, false, true);
	}

	@Override public void onBackPressed() {
		// acted as cancel
		OnBtnCancelClicked();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gis_export);
		// init butter knife
		ButterKnife.bind(this, this.getWindow().getDecorView());

		// create spinner listeners
		spnRepoNames.setListener(new ProjectSpinnerListener(this));
		spnGeomTypes.setListener(new LayerSpinnerListener(this));
		spnRefSys.setListener(new IgnoreSpinnerListener(this));

		// ExportSetupTask runs under a progress dialog showing the loading-data string.
		ExportSetupTask exportSetupTask = new ExportSetupTask(this);
		LongOpDialog.showMessage(this, this.getString(R.string.string_loading_data),
				exportSetupTask, false, true);

		// 填充坐标系选择列表
		String labelRef = getString(R.string.gis_export_refsys_wgs84);
		// These two item codes are the only ones buildExportParams recognises: the WGS code maps
		// to an empty coordinate suffix and the JOB code to '!'.
		String codeRef = "****WGS****";
		// Clearing first guarantees the list holds exactly these two items.
		spnRefSys.clearAndRefresh();
		spnRefSys.addItemWithCode(labelRef, codeRef);
		labelRef = getString(R.string.gis_export_refsys_asjob);
		codeRef = "****JOB****";
		spnRefSys.addItemWithCode(labelRef, codeRef);
		// default select job coordinates
		spnRefSys.selectByCode(codeRef);
	}

	@Override protected void onDestroy() {
		// dbHelper stays null if readIntentExtras never ran, hence the check.
		if (dbHelper != null) {
			dbHelper.close();
		}

		super.onDestroy();
	}

	/*************************************************************************************
	 * Export support
	 *************************************************************************************/
	static final class ExportResult {
		/**
		 * success is the return of FeatureExporter.exportFeatureSets; files is the request's
		 * exportedFiles list.
		 */
		public boolean success;
		public List<String> files;
	}


	/**
	 * Read by the onSuccess callback of OnBtnExportClicked, which clears both before each export.
	 */
	boolean exportSucceeded = false;
	List<String> exportedFiles = null;

	/*************************************************************************************
	 * Procedure 数据导出
	 *************************************************************************************/
	static ExportResult buildExportParams(GISExportActivity self, ExtendedTaskCallbacks callbacks) {
		// Copies the loaded lists, destination, database and current spinner selections into a
		// request, then runs the export on the calling thread before returning.
		ExportResult retval;

		FeatureExporter.ExportRequest request = new FeatureExporter.ExportRequest();
		// database
		request.database = self.database;
		// layers
		request.repositories = self.layers;
		// destFolder
		request.outputDir = self.destFolder;
		// coordinate suffix
		String coordsuffix;
		String strRef = self.spnRefSys.getSelectedCode();
		// Any code other than the two known ones falls back to the empty suffix, the same as WGS.
		if (strRef.equals("****WGS****")) {
			coordsuffix = "";
		} else if (strRef.equals("****JOB****")) {
			coordsuffix = "!";
		} else {
			coordsuffix = "";
		}
		request.coordinateSystem = coordsuffix;
		// info
		request.repositoryNames = self.repoNames;
		request.shapeTypes = self.geomTypes;
		// filters
		int indexRepo = self.selectedRepoPosition();
		// -1 from the position helpers means 'all'; any other value indexes repositoryNames or
		// shapeTypes set above.
		request.repositoryIndex = indexRepo;
		int indexGeom = self.selectedGeomPosition();
		request.shapeTypeIndex = indexGeom;

		// exported files
		request.exportedFiles = new ArrayList<String>();

		// do export
		retval = new ExportResult();
		retval.success = FeatureExporter.exportFeatureSets(request);
		// retval.files is the same list object as request.exportedFiles, so every path the
		// exporter adds shows up in the result.
		retval.files = request.exportedFiles;

		return retval;
	}

	/*************************************************************************************
	 * Procedure initialization 初始化由外传入的参数
	 *************************************************************************************/
	static void readIntentExtras(GISExportActivity self) {
		// read options from intent
		Intent intent = self.getIntent();

		// An absent or empty dbfile extra falls back to the project path from MainController.
		String dbFile = intent.getStringExtra("dbfile");
		// load sqlite
		if (dbFile == null || dbFile.isEmpty()) {
			dbFile = MainController.getInstance().getProjectPath();
		}

		// The connection stays open until onDestroy; database is the handle every query here uses.
		self.dbHelper = new PointDatabase();
		self.dbHelper.open(dbFile);
		self.database = self.dbHelper.getDatabase();

		// default destination is the project export folder
		self.destFolder = intent.getStringExtra("destfolder");
		if (self.destFolder == null || self.destFolder.isEmpty()) {
			self.destFolder = ProjectManager.getInstance().getExportPath();
		}
	}

	static void readShareFlag(GISExportActivity self) {
		Intent intent = self.getIntent();
		// Defaults to false when the extra is missing.
		self.shareAfterExport = intent.getBooleanExtra("shareafterexport", false);
	}

	/*************************************************************************************
	 * 筛选条件: 图层筛选条件填充列表
	 *************************************************************************************/
	static void loadLayers(GISExportActivity self) {
		// The result becomes request.repositories in buildExportParams.
		self.layers = AttributeTable.loadTargets(self.database, false);
	}

	/*************************************************************************************
	 * 筛选条件: Repository Name list
	 *************************************************************************************/
	static void loadRepoNames(GISExportActivity self) {
		SqliteHelper db = self.database;
		// Starts empty so repoNames is never null, even with no database; if the query throws,
		// names read before the error are kept.
		List<String> vals = new ArrayList<String>(8);
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.queryDistinct(true, "GISAttributes", new String[]{"FEATURESETREPONAME"}, "ISDELETED=0",
						null, null, null, "FEATURESETREPONAME", null);
				// An empty result makes isAfterLast true at the start, so the loop is skipped.
				if (cursor != null && !cursor.isAfterLast()) {
					// resolve column indices of the attribute table
					cursor.getColumnIndex("ID");
					cursor.getColumnIndex("TGTENTITYTYPE");
					cursor.getColumnIndex("TGTENTITYID");
					cursor.getColumnIndex("ISDELETED");
					int indexRepoName = cursor.getColumnIndex("FEATURESETREPONAME");
					cursor.getColumnIndex("FEATURESETNAME");
					cursor.getColumnIndex("FIELDTYPE");
					cursor.getColumnIndex("FIELDNAME");
					cursor.getColumnIndex("FIELDWIDTH");
					cursor.getColumnIndex("FIELDNDECS");
					cursor.getColumnIndex("FIELDVALUE");
					cursor.getColumnIndex("RECORDDATE");
					cursor.getColumnIndex("RECORDTIME");
					cursor.getColumnIndex("DBFRECORDID");
					cursor.getColumnIndex("FIELDINTERPRETATION");
					// The first moveToNext moves from before the first row onto row 0, so every
					// row is read.
					while (cursor.moveToNext()) {
						vals.add(cursor.getString(indexRepoName));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		self.repoNames = vals;
	}
	static void fillRepoSpinner(GISExportActivity self) {
		self.spnRepoNames.clearAndRefresh();
		String strItem = self.getString(R.string.gis_repos_all);
		self.spnRepoNames.addItem(strItem);
		self.spnRepoNames.addItemList(self.repoNames);
		// With exactly one repository it is preselected instead of the 'all' item at code 0.
		if (self.repoNames.size() == 1) {
			self.spnRepoNames.selectByIntCode(1);
		} else {
			self.spnRepoNames.selectByIntCode(0);
		}
	}

	/*************************************************************************************
	 * 筛选条件：根据 Project 选择从列表中提取实体类型列表
	 *************************************************************************************/
	static void loadGeomTypes(GISExportActivity self) {
		String repoName;
		// Depends on the repository spinner, so fillRepoSpinner must run first; -1 ('all') becomes
		// an empty name, which picks the unfiltered query.
		int indxSel = self.selectedRepoPosition();
		if (indxSel < 0) {
			repoName = "";
		} else {
			// from name list
			repoName = self.repoNames.get(indxSel);
		}

		SqliteHelper db = self.database;
		List<ShapeType> vals = new ArrayList<ShapeType>();
		if (db != null) {
			Cursor cursor = null;
			try {
				// The repository name is bound as a ? argument instead of being put into the SQL
				// text.
				if (repoName != null && !repoName.isEmpty()) {
					cursor = db.queryDistinct(true, "GISAttributes", new String[]{"TGTENTITYTYPE"},
							"ISDELETED=? and FEATURESETREPONAME==?", new String[]{"0", repoName}, null, null,
							"TGTENTITYTYPE", null);
				} else {
					cursor = db.queryDistinct(true, "GISAttributes", new String[]{"TGTENTITYTYPE"}, "ISDELETED=?",
							new String[]{"0"}, null, null, "TGTENTITYTYPE", null);
				}
				if (cursor != null && !cursor.isAfterLast()) {
					// resolve column indices of the attribute table
					cursor.getColumnIndex("ID");
					int indexEntityType = cursor.getColumnIndex("TGTENTITYTYPE");
					cursor.getColumnIndex("TGTENTITYID");
					cursor.getColumnIndex("ISDELETED");
					cursor.getColumnIndex("FEATURESETREPONAME");
					cursor.getColumnIndex("FEATURESETNAME");
					cursor.getColumnIndex("FIELDTYPE");
					cursor.getColumnIndex("FIELDNAME");
					cursor.getColumnIndex("FIELDWIDTH");
					cursor.getColumnIndex("FIELDNDECS");
					cursor.getColumnIndex("FIELDVALUE");
					cursor.getColumnIndex("RECORDDATE");
					cursor.getColumnIndex("RECORDTIME");
					cursor.getColumnIndex("DBFRECORDID");
					cursor.getColumnIndex("FIELDINTERPRETATION");
					while (cursor.moveToNext()) {
						// Codes that fromCode maps to Invalid are logged and dropped, so geomTypes
						// holds only valid types.
						ShapeType item = ShapeType.fromCode(cursor.getInt(indexEntityType));
						if (item != ShapeType.Invalid) {
							vals.add(item);
						} else {
							Log.d("GISAttr_FldIndices", "Invalid geometry type found in GISAttributes table!");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		self.geomTypes = vals;
	}
	static void fillGeomSpinner(GISExportActivity self) {
		self.spnGeomTypes.clearAndRefresh();
		String strItem = self.getString(R.string.gis_geomtype_all);
		self.spnGeomTypes.addItem(strItem);
		for (ShapeType item : self.geomTypes) {
			String strVal = ShapeType.label(item);
			self.spnGeomTypes.addItem(strVal);
		}
		// A single type is preselected, as in fillRepoSpinner; item order follows geomTypes, which
		// selectedGeomPosition relies on.
		if (self.geomTypes.size() == 1) {
			self.spnGeomTypes.selectByIntCode(1);
		} else {
			self.spnGeomTypes.selectByIntCode(0);
		}
	}

	/*************************************************************************************
	 * 根据选择的过滤条件, 显示匹配实体种类计数
	 *************************************************************************************/
	static void countFeatures(GISExportActivity self) {
		String repoName;
		// -1 ('all') gives an empty repository name, which leaves the repository condition out of
		// the SQL below.
		int indRepo = self.selectedRepoPosition();
		if (indRepo < 0) {
			repoName = "";
		} else {
			// from name list
			repoName = self.repoNames.get(indRepo);
		}
		List<ShapeType> geomTypes = new ArrayList<ShapeType>();
		int indGeom = self.selectedGeomPosition();
		// -1 counts every loaded type; otherwise only the selected one, e.g. code 2 in the spinner
		// selects geomTypes[1].
		if (indGeom < 0) {
			// all type filter
			geomTypes.addAll(self.geomTypes);
		} else {
			ShapeType geomCode = self.geomTypes.get(indGeom);
			geomTypes.add(geomCode);
		}

		SqliteHelper db = self.database;
		// One slot per drawable shape: types outside the filter keep zero, and filtered types that
		// are not drawable are never counted.
		List<ShapeType> allTypes = ShapeType.drawableShapes();
		AttributeTable.FeatureTally counts = new AttributeTable.FeatureTally(allTypes);
		if (db != null) {
			for (int i = 0; i < allTypes.size(); i++) {
				ShapeType shapeType = allTypes.get(i);
				if (!geomTypes.contains(shapeType)) {
					continue;
				}
				Cursor cursor = null;
				try {
					// ordinal 1: point features, joined with the Point table
					String sql = (shapeType.ordinal() != 1
							? "SELECT G.* FROM GISAttributes as G"
							+ " INNER JOIN CADEntities as C  where G.TGTENTITYID==C.ID and C.Deleted==0"
							: "SELECT G.* FROM GISAttributes as G"
							+ " INNER JOIN Point as P  where G.TGTENTITYID==P.ID and P.DeleteSign==0") + " AND G.ISDELETED=0";
					// The type code is appended as a number; only the repository name goes in as a
					// bound argument.
					sql = sql + " AND G.TGTENTITYTYPE=" + shapeType.getCode();
					String[] args = null;
					if (repoName != null && !repoName.isEmpty()) {
						sql = sql + " AND G.FEATURESETREPONAME=?";
						args = new String[]{repoName};
					}
					// Grouping by repository, feature-set name and entity id makes getCount the
					// number of distinct combinations, e.g. three attribute rows for one entity in
					// one set count once.
					sql = sql + " GROUP BY G.FEATURESETREPONAME, G.FEATURESETNAME, G.TGTENTITYID";
					cursor = db.rawQuery(sql + ";", args);
					if (cursor != null && !cursor.isAfterLast()) {
						// counts is indexed in allTypes order, so slot i belongs to allTypes[i].
						counts.counts[i] += cursor.getCount();
					}
				} catch (Exception e) {
					// A failed query leaves that slot at zero and counting goes on with the next
					// type.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		// The whole tally is replaced, so no count from an earlier filter survives.
		self.counts = counts;
	}

	/*************************************************************************************
	 * 根据计算结果，显示计数数值
	 *************************************************************************************/
	static void showCounts(GISExportActivity self) {
		// Counts stay zero when no tally exists, so every label shows 0 in grey italic.
		int countPoint = 0;
		int countPline = 0;
		int countPgon = 0;
		int countArc = 0;
		int countCircle = 0;

		if (self.counts != null) {
			countPoint = self.counts.countOf(ShapeType.Point);
			countPline = self.counts.countOf(ShapeType.Polyline);
			countPgon = self.counts.countOf(ShapeType.Polygon);
			countArc = self.counts.countOf(ShapeType.Arc);
			countCircle = self.counts.countOf(ShapeType.Circle);
		}

		self.setCountLabel(self.tvLblPointCount, self.tvPointCount, countPoint);
		self.setCountLabel(self.tvLblPolylineCount, self.tvPolylineCount, countPline);
		self.setCountLabel(self.tvLblPolygonCount, self.tvPolygonCount, countPgon);
		self.setCountLabel(self.tvLblArcCount, self.tvArcCount, countArc);
		self.setCountLabel(self.tvLblCircleCount, self.tvCircleCount, countCircle);
	}

	/**************************************************************************************
	 * 内部反馈函数: 获取spinner处选中的index
	 **************************************************************************************/
	private int selectedGeomPosition() {
		// Maps the spinner's int code to a geomTypes index: an empty spinner or code 0 ('all')
		// returns -1; code k>0 returns k-1, e.g. 3 gives 2.
		int count = spnGeomTypes.size();
		int indRet = spnGeomTypes.getSelectedCodeInt();
		if (count == 0 || indRet <= 0) {
			return -1;
		} else {
			return indRet - 1;
		}
	}

	private int selectedRepoPosition() {
		// Same mapping as selectedGeomPosition, indexing repoNames.
		int count = spnRepoNames.size();
		int indRet = spnRepoNames.getSelectedCodeInt();
		if (count == 0 || indRet <= 0) {
			return -1;
		} else {
			return indRet - 1;
		}
	}

	/**************************************************************************************
	 * 内部反馈函数: 标签选中
	 **************************************************************************************/
	private void setCountLabel(TextView tvLabel, TextView tvCount, int count) {
		tvCount.setText(String.valueOf(count));
		// Above zero shows bold black, zero italic grey; passing the current typeface keeps its
		// family and changes only the style.
		boolean okay = (count > 0);
		tvLabel.setTypeface(tvLabel.getTypeface(), (okay ? Typeface.BOLD : Typeface.ITALIC));
		tvLabel.setTextColor((okay ? Color.BLACK : Color.GRAY));
		tvCount.setTypeface(tvCount.getTypeface(), okay ? Typeface.BOLD : Typeface.ITALIC);
		tvCount.setTextColor(okay ? Color.BLACK : Color.GRAY);
	}

}
