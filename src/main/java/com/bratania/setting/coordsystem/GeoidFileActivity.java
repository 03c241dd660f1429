/*
 * Edits one geoid parameter set (a use flag, an interpolation mode index and a geoid file path)
 * and stores it either in the coordinate system manager or in the RTCM converter. onCreate picks
 * the target from two intent extras. When "UseRtem1021_1027" is true and "UsingNewRTCM" is false,
 * project is set to the manager's converter and a use-input toggle is shown. Otherwise project
 * stays null and the manager's own geoid parameter is edited. The confirm branch of onClick tests
 * that same project field to decide where the new object goes. File browsing and geoid download
 * run as tracked activities whose results go to separate handler classes.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import app.activity.License;
import app.files.FileUtils;
import app.project.MainController;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

public class GeoidFileActivity extends GeoBaseActivity
{
	private Spinner geoidModeSpinner;
	CoordinateSystem_GeoidPar geoidPar = null;
	private CoordConvertRtcm31 project = null;

	/**
	 * Called with the use-input toggle state. When on, it enables the geoid toggle, mode spinner
	 * and open button and shows the parameter block. When off, it shows the height block with the
	 * converter's offset instead. It dereferences project, so it is only called after onCreate has
	 * assigned the converter.
	 */
	private void updateControlsState(boolean bUse)
	{
		setViewEnabledIfFound(R.id.mTogBtn, bUse);
		setViewEnabledIfFound(R.id.spinner, bUse);
		setViewEnabledIfFound(R.id.btn_Open, bUse);
		setViewVisibility(R.id.linearLayout_Param, bUse ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.linearLayout_Height, bUse ? View.GONE : View.VISIBLE);
		// Locale.ENGLISH keeps a dot separator, and three decimals round an offset of 1.23456 to
		// "1.235".
		setTextOrButtonText(R.id.textView_Height, StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", project.getGeoidPar().getDHeightOffset()));
		// Licences below version 5 hide the download button, and onCreate binds its click only
		// from version 5.
		if (License.isVersionBelow(5))
		{
			setViewVisibility(R.id.btn_download, View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			// Browses from the "Geoid" subfolder of app data, filtered to the listed geoid
			// extensions. The result of request code 1 is handled by GeoidFileResultHandler.
			case R.id.btn_Open:
				intent = new Intent(this, BrowseForFileActivity.class);
				ArrayList<String> formatList = new ArrayList<String>();
				formatList.add("*.GSF");
				formatList.add("*.GGF");
				formatList.add("*.UGF");
				formatList.add("*.BIN");
				formatList.add("*.MNT");
				formatList.add("*.LLU");
				formatList.add("*.BYN");
				formatList.add("*.ASC");
				formatList.add("*.ISG");
				ProjectManager.getInstance();
				intent.putExtra("RootPath", PathManager.getInstance().getSubFolderPath(PathKey.Folder_AppData, "Geoid"));
				intent.putStringArrayListExtra("FileFormatList", formatList);
				startTrackedActivity(intent, 1, new GeoidFileResultHandler(GeoidFileActivity.this));
				break;
			case R.id.btn_download:
				startTrackedActivity(new Intent(this, GeoidSelectionActivity_v5.class), 65532, new GeoidFilePathHandler(this));
				break;
			case R.id.btn_l:
				boolean canuselastgeoid = isToggleChecked(R.id.mTogUseInputBtn);
				boolean bUse = isToggleChecked(R.id.mTogBtn);
				String fileName = readText(R.id.textView_FilePath);
				// With geoid use on and no path, confirming stops when there is no converter or
				// when the use-input toggle is on. On the converter path with use-input off, an
				// empty name falls through to the alias lookup below.
				if (bUse && fileName.isEmpty() && (project == null || canuselastgeoid))
				{
					showToastResource(R.string.toast_file_select_not_exist, 0, false);
					return;
				}
				// A name that is empty or names no existing file is looked up as an alias in the
				// transform set. If the alias also names no file, nothing is saved. When use is
				// off, the path is stored unchecked.
				if (bUse && (fileName.isEmpty() || !FileUtils.isExistingFile(fileName)))
				{
					fileName = MainController.getGeoManager().getTransformSet().getAlias(fileName);
					if (!FileUtils.isExistingFile(fileName))
					{
						showToastResource(R.string.toast_file_select_not_exist,0,false);
						return;
					}
				}
				// A new object is built instead of editing the loaded geoidPar. Spinner positions
				// 0 to 2 become the mode.
				CoordinateSystem_GeoidPar geoidPar = new CoordinateSystem_GeoidPar();
				geoidPar.setBUse(bUse);
				geoidPar.setNGeoidMode(geoidModeSpinner.getSelectedItemPosition());
				geoidPar.setSzGeoidFile(fileName);
				// The manager path replaces the geoid parameter directly. The converter path
				// passes the use-input flag with the parameter and then has the manager save.
				if (project == null)
				{
					CoordinateSystemManager.getInstance().setGeoidParameter(geoidPar);
				}
				else
				{
					project.setGeoidPar(canuselastgeoid, geoidPar);
					CoordinateSystemManager.getInstance().saveParameters();
					CoordinateSystemManager.getInstance();
				}
				// RESULT_OK with an empty intent reports a saved change, while btn_r finishes
				// without setting any result.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;
			case R.id.btn_r:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coor_sys_geoid);

		Intent intent = getIntent();
		boolean newRTCM = intent.getBooleanExtra("UsingNewRTCM",false);

		boolean canselect = getIntent().getBooleanExtra("UseRtem1021_1027", false);
		if (canselect && !newRTCM)
		{
			setViewVisibility(R.id.linearLayout_UseInput, View.VISIBLE);

			// Use input parameters
			ToggleButton togUseModelBtn = findViewById(R.id.mTogUseInputBtn);
			togUseModelBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1)
				{
					updateControlsState(arg1);
				}
			});

			this.project = CoordinateSystemManager.getInstance().getRtkProcessor();
			togUseModelBtn.setChecked(project.isUseInputGeoidPar());
			updateControlsState(project.isUseInputGeoidPar());

			geoidPar = this.project.getGeoidPar();
		}
		else
		{
			setViewVisibility(R.id.linearLayout_UseInput, View.GONE);
			// The height block only shows the converter's offset, so it is hidden when there is no
			// converter.
			setViewVisibility(R.id.linearLayout_Height, View.GONE);
			this.project = null;
			geoidPar = CoordinateSystemManager.getInstance().getGeoidParameter();
		}

		// Set event listener
		bindClickListener(R.id.btn_Open);
		bindClickListener(R.id.btn_l);
		bindClickListener(R.id.btn_r);
		if (License.isVersionAtLeast(5))
		{
			bindClickListener(R.id.btn_download);
		}

		// Set geoid mode
		geoidModeSpinner = findViewById(R.id.spinner);
		ArrayList<String> dataList = new ArrayList<String>();
		dataList.add(getString(R.string.spinner_item_geoid_mode_bilinear));
		dataList.add(getString(R.string.spinner_item_geoid_mode_biquadratic));
		dataList.add(getString(R.string.spinner_item_geoid_mode_double_spline));
		GeoidFileAdapter adapter = new GeoidFileAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, dataList);

		geoidModeSpinner.setAdapter(adapter);

		// Set used
		setToggleChecked(R.id.mTogBtn, geoidPar.getBUse());

		// Set geoid mode
		int currentIndex = geoidPar.getNGeoidMode();
		// The spinner has three entries, so a stored mode outside 0 to 2, for example 5, is shown
		// as entry 0.
		if (currentIndex < 0 || currentIndex > 2)
			currentIndex = 0;
		geoidModeSpinner.setSelection(currentIndex);

		// Set geoid file
		setTextOrButtonText(R.id.textView_FilePath, geoidPar.getSzGeoidFile());

	}

}
