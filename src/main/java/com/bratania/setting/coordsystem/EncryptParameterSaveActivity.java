/*
 * Writes the current coordinate-system settings to a file, either plain with a .SP extension or
 * protected with a .EP extension, a limit date and two passwords. The mTogBtn toggle picks the
 * kind: it shows or hides the password and date inputs and decides the extension at save time.
 * Clicks reach the @OnClick methods through the generated binding set up in onCreate; a folder
 * browser fills the path and a date dialog fills the limit date. On success the path is handed to
 * AppHelper.copyDatabase and the screen closes with RESULT_OK; back and cancel close with
 * RESULT_CANCELED.
 */
package com.bratania.setting.coordsystem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFolderActivity;
import com.bratania.base.widget.DatePicker_new;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;

import app.activity.AppHelper;
import app.activity.ParseStringList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EncryptParameterSaveActivity extends GeoBaseActivity implements
		CompoundButton.OnCheckedChangeListener{

	private void setInputLayoutVisible(boolean visible){
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_input_ep);
		if(visible){
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.GONE);
		}
	}
	
	@OnClick
	void OnBtnBackClick(){
		OnBtnCancelClick();
	}
	
	@OnClick
	void OnBtnCancelClick(){
		setResult( RESULT_CANCELED );
		finish();
	}
	
	@OnClick
	void OnBtnOkClick(){
		// Folder and name must both be non-blank after trimming; each failure shows a toast and
		// returns before anything is written.
		String folder = readText(R.id.textView_FilePath).trim();
		if (folder.equals("")) {
			showToastText(getString(R.string.string_selecte_save_path), false);
			return;
		}
		
		String fileName = readText(R.id.editText_FileName).trim();
		if (fileName.equals("")) {
			showToastText(getString(R.string.string_toast_name_input), false);
			return;
		}
		
		// A missing trailing separator is added, so folder exports and name Job1 give exports/Job1
		// before the extension is appended.
		if (!folder.endsWith(File.separator)) {
			folder += File.separator;
		}
		
		String fullPath = folder + fileName;
        
		ToggleButton mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		final boolean isGeo = mTogBtn.isChecked();
		
		// A separate cube-level manager is loaded with the project manager's settings and does the
		// actual writing.
		com.bratania.cube.CoordinateSystemManager csManager =
				new com.bratania.cube.CoordinateSystemManager();
		csManager.setCoordinateSystem(CoordinateSystemManager.getInstance().getSettings());
		if(isGeo){
			fullPath += ".EP";
			// Both passwords must be non-empty; the check runs before saveFile, so an empty one
			// aborts with no file written.
			if (readText(R.id.editText_Password).equals("") 
					|| readText(R.id.editText_upPassword).equals("")) {
				showToastText(
						getString(R.string.string_toast_empty_password), false);
				return;
			}
			csManager.setEncrypted(true);
			// The limit date text is split on '-' into year, month and day, matching the
			// yyyy-MM-dd text set in onCreate; 0 is the fallback passed for an unreadable part.
			ParseStringList parseStringList = new ParseStringList(readText(R.id.text_LimitDate), '-');
			csManager.setLimitDate(parseStringList.getInt(0, 0), parseStringList.getInt(1, 0), parseStringList.getInt(2, 0));
			parseStringList.reset();
			csManager.setPassword(readText(R.id.editText_Password));
			csManager.setAdvancedPassword(readText(R.id.editText_upPassword));
		}else{
			fullPath += ".SP";
		}
		csManager.setFileName(fullPath);
				
		// On a failed save the screen stays open with the inputs kept, so the user can retry.
		if(csManager.saveFile()){
			AppHelper.copyDatabase(fullPath);
			
			setResult(RESULT_OK);
			finish();
		}else{
			showToastText(getString(R.string.string_save_fail), false);
		}
	}
	
	@OnClick
	void OnFilePathClick() {
		Intent intent = new Intent();
		intent.putExtra("DefaultFolderPath", ProjectManager.getInstance().getExportPath());
		intent.setClass(this, BrowseForFolderActivity.class);
		// Request code 101 is the one onActivityResult checks before taking ReturnedFolderPath.
		startActivityForResult(intent, 101);
	}
	
	@OnClick
	void OnLimitDateClick(){
		final DatePicker_new datePicker = new DatePicker_new(this, null);
		String text = readText(R.id.text_LimitDate);
		ParseStringList parseStringList = new ParseStringList(text, '-');
		// Parts that read as 0, such as from an empty field, fall back to 2017, 1 and 1, so a
		// blank field opens the picker at the first day of 2017.
		datePicker.setDate(parseStringList.getInt(0, 0) == 0 ? 2017 : parseStringList.getInt(0, 0), 
				parseStringList.getInt(1, 0) == 0 ? 1 : parseStringList.getInt(1, 0), 
				parseStringList.getInt(2, 0) == 0 ? 1 : parseStringList.getInt(2, 0));
		parseStringList.reset();
		new AlertDialog.Builder(this)
				.setTitle(R.string.string_dialog_selecte_time)
				.setView(datePicker)
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button writes back; cancel leaves the previous text.
						setTextOrButtonText(R.id.text_LimitDate, datePicker.formatDate());
					}
				})
				.setNegativeButton(getString(R.string.button_cancel), null)
				.show();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; only a returned intent with extras updates the path.
		if (requestCode == 101 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				setTextOrButtonText(R.id.textView_FilePath, bundle.getString("ReturnedFolderPath"));
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Routes the system back key through cancel so the caller sees RESULT_CANCELED.
		OnBtnCancelClick();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setInputLayoutVisible(isChecked);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encrypt_parameter_save);
		
		// Binding must follow setContentView so the required views exist when the generated
		// binding looks them up.
		ButterKnife.bind(this, getWindow().getDecorView());
		
		ToggleButton mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		mTogBtn.setOnCheckedChangeListener(this);
		// Syncs the input layout with the toggle's initial state, since the listener fires only on
		// later changes.
		setInputLayoutVisible(mTogBtn.isChecked());
		
		setTextOrButtonText(R.id.textView_FilePath,
				ProjectManager.getInstance().getExportPath());
		 
		// The default file name is the project name, then _CorSys_, then today's date as yyyyMMdd.
		setTextOrButtonText(
				R.id.editText_FileName,
				ProjectManager.getInstance().getName() + "_CorSys_"
						+ new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
								.format(new Date(System.currentTimeMillis())));
		
		setTextOrButtonText(
				R.id.text_LimitDate,
				new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
						.format(new Date(System.currentTimeMillis())));

	}
}
