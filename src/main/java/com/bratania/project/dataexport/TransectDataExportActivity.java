/*
 * Exports a project data file as transect data. onCreate lists the project's data files and
 * finishes at once if there are none. It then fills four spinners: data file, file type, sort and
 * height-difference type. onItemSelected stores the chosen file name and writes the other three
 * spinner positions into a FieldSettings through setDegrees, setMinutes and setSeconds. The file
 * type also enables or disables the other two spinners. Export checks the selection, then opens
 * BrowseForFileActivity for an .hdm target whose result goes to ExportFileCallback. exportTransect
 * opens the selected file as a PointDatabase, exports it with SurveyExporter using those settings,
 * reports the outcome and always closes the database.
 */
package com.bratania.project.dataexport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import project.store.FieldSettings;
import project.store.PointDatabase;
import export.SurveyExporter;
import filter.FileFilterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransectDataExportActivity extends GeoBaseActivity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Holds the file-type, sort and difference spinner positions as plain ints, written by
	 * onItemSelected.
	 */
	private FieldSettings exportOptions;
	/**
	 * A data file name relative to the project data path; it stays null until the file spinner
	 * reports a selection.
	 */
	private String selectedFile;
	/**
	 * Backs the file spinner, so spinner position i is fileNames.get(i).
	 */
	public List<String> fileNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_record_export_transect);
		// 文件列表
		fileNames = ProjectManager.getInstance().listDataFileNames();
		// With no data files there is nothing to export; the return skips all setup, so no
		// listeners or spinners are bound.
		if (fileNames.size() == 0) {
			finish();
			return;
		}
		// 初始化
		exportOptions = new FieldSettings();
		// 初始化主页面按键
		((Button) findViewById(R.id.btn_export)).setOnClickListener(this);
		((Button) findViewById(R.id.button_back)).setOnClickListener(this);
		
		// 初始化主页面控件
		Spinner spnDataFile = (Spinner) findViewById(R.id.spn_data_file);
		// Android spinners normally report their initial position 0 through this listener, which
		// sets selectedFile and the options before the user chooses anything.
		spnDataFile.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, fileNames);
		spnDataFile.setAdapter(adapter);
		//
		Spinner spnFileType = (Spinner) findViewById(R.id.spn_file_type);
		spnFileType.setOnItemSelectedListener(this);
		ArrayList<String> spnTypeList = new ArrayList<String>();
		spnTypeList
				.add(getString(R.string.spinner_item_export_file_type_dh));
		spnTypeList
				.add(getString(R.string.spinner_item_export_file_type_tz));
		spnTypeList
				.add(getString(R.string.spinner_item_export_file_type_cass));
		spnTypeList
				.add(getString(R.string.spinner_item_export_file_type_hd));
		ArrayAdapter<String> spnTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, spnTypeList);
		spnFileType.setAdapter(spnTypeAdapter);

		Spinner spnSortType = (Spinner) findViewById(R.id.spn_sort_type);
		spnSortType.setOnItemSelectedListener(this);
		ArrayList<String> sortList = new ArrayList<String>();
		sortList.add(getString(R.string.spinner_item_export_format_sort));
		sortList.add(getString(R.string.spinner_item_export_format_not_sort));
		ArrayAdapter<String> spnSortAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, sortList);
		spnSortType.setAdapter(spnSortAdapter);
		//
		Spinner spnDiffType = (Spinner) findViewById(R.id.spn_taller_difftype);
		spnDiffType.setOnItemSelectedListener(this);
		ArrayList<String> diffList = new ArrayList<String>();
		diffList
				.add(getString(R.string.spinner_item_export_diff_relative_to_before));
		diffList
				.add(getString(R.string.spinner_item_export_diff_relative_to_crown));
		ArrayAdapter<String> spnDiffTypeAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item, diffList);
		spnDiffType.setAdapter(spnDiffTypeAdapter);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// One listener serves all four spinners, told apart by view id.
		switch (parent.getId()) {
		case R.id.spn_data_file:
			selectedFile = fileNames.get(pos);
			break;
		case R.id.spn_file_type:
			// File type rules: position 0 enables sort and difference, 1 enables only sort, 2
			// enables neither and 3 enables only difference. For example, picking the third entry
			// (position 2) disables both.
			if (pos == 0) {
				setViewEnabledIfFound(R.id.spn_sort_type, true);
				setViewEnabledIfFound(R.id.spn_taller_difftype, true);
			} else if (pos == 1) {
				setViewEnabledIfFound(R.id.spn_sort_type, true);
				setViewEnabledIfFound(R.id.spn_taller_difftype, false);
			} else if (pos == 2) {
				setViewEnabledIfFound(R.id.spn_sort_type, false);
				setViewEnabledIfFound(R.id.spn_taller_difftype, false);
			} else if (pos == 3) {
				setViewEnabledIfFound(R.id.spn_sort_type, false);
				setViewEnabledIfFound(R.id.spn_taller_difftype, true);
			}
			// The position itself is the stored value, so the order of the four labels in onCreate
			// must match what the exporter expects.
			exportOptions.setDegrees(pos);
			break;
		case R.id.spn_sort_type:
			exportOptions.setMinutes(pos);
			break;
		case R.id.spn_taller_difftype:
			exportOptions.setSeconds(pos);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_export == v.getId()) {
			// A file must be selected and must exist under the data path before a target is asked
			// for.
			if (selectedFile == null) {
				showToastResource(
						R.string.project_file_export_transect_export_file_selected_null,
						Gravity.CENTER, false);
			} else if (!new File(ProjectManager.getInstance().getDataPath()
					+ selectedFile).exists()) {
				showToastResource(
						R.string.project_file_export_transect_export_file_exsist_error,
						Gravity.CENTER, false);
			} else {
				ArrayList<String> extList = FileFilterUtils.buildFilterList(".*hdm"); //可导出文件扩展名
				Intent intent = new Intent();
				intent.putExtra("RootPath",
						ProjectManager.getInstance().getExportPath());
				intent.putStringArrayListExtra("FileFormatList", extList);
				// Lets the user type a new file name, since the target is an output file.
				intent.putExtra("InputNameEnable", true);
				intent.setClass(this, BrowseForFileActivity.class);
				startTrackedActivity(intent,
						10,
						new ExportFileCallback(TransectDataExportActivity.this));
			}
		} else if (R.id.button_back == v.getId()) {
			finish();
		}
	}
	
	/**
	 * Static and given the activity, so it can be called from ExportFileCallback; fileName is the
	 * output path chosen in the browser.
	 */
	static void exportTransect(TransectDataExportActivity context,
			final String fileName) {
		// Created before the try so the finally block can close it whether open fails, the export
		// fails or an exception escapes.
		PointDatabase db = new PointDatabase();
		try {
			SurveyExporter exporter = new SurveyExporter();
			// Applies the spinner settings to the exporter before the database is opened.
			exporter.setSettings(context.exportOptions);
			if (db.open(context.selectedFile)) {
				// 配置导出器
				exporter.setConfigDir(ProjectManager.getInstance().getConfigPath());
				// Writes the exporter's own point filter into the project config directory before
				// exporting.
				exporter.saveConfig(exporter.getPointFilter());
				// 导出。
				boolean succeded = exporter.export(db.getDatabase(), fileName);
				if (succeded) {
					context
							.showToastResource(
									R.string.project_file_export_transect_export_succeded,
									Gravity.CENTER, false);
					// The screen closes only after a successful export; on failure it stays open
					// so the user can try again.
					context.finish();
				} else {
					context
							.showToastResource(
									R.string.project_file_export_transect_export_failed,
									Gravity.CENTER, false);
				}
			} else {
				// 生成错误
				context.showToastResource(
						R.string.project_file_export_transect_export_failed,
						Gravity.CENTER, false);
			}
		} finally {
			if (db != null)
				db.close();
		}
	}

}
