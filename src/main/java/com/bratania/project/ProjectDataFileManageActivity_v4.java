/*
 * Shows the current project's data files in a selectable list, with the current data file's name
 * above it. A row tap toggles the adapter's selected position, and the Open and Delete buttons act
 * on that position, refusing with a toast when nothing valid is selected. Open runs a
 * DataFileLoadTask inside a progress dialog, Delete asks for confirmation first, and New asks for
 * a name in a dialog. The actual creating, deleting and loading is left to the listener and task
 * classes.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.survey.SelectableListAdapter;
import app.activity.FileUtils;
import com.bratania.base.LongOpDialog;
import text.StringFormat;

import java.util.List;

public class ProjectDataFileManageActivity_v4 extends GeoBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate and used to inflate the new-file name dialog.
	 */
	private LayoutInflater inflater;
	SelectableListAdapter adapter;
	/**
	 * Filled in onCreate and handed to the adapter, so adapter positions index straight into it.
	 */
	List<FileUtils.FileEntry> dataFiles = null;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.btn_New:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			View layout = inflater.inflate(R.layout.workmode_set_name, null, false);
			// The proposed name is the current data file name with its extension changed to an
			// empty one and "-1" appended.
			String itemname = app.files.FileUtils.changeExtension(ProjectManager.getInstance().getDataFileName(), "") + "-1";
			EditText_new NewPointName = (EditText_new) layout.findViewById(R.id.editText1);
			NewPointName.setText(itemname);
			alertDialog.setIcon(R.drawable.menu_icon_3_pressed);
			alertDialog.setTitle(R.string.dialog_title_input_datafile_name);
			alertDialog.setView(layout);
			alertDialog.setPositiveButton(R.string.button_ok, new CreateDataFileClickListener(this, NewPointName));
			alertDialog.setNegativeButton(R.string.button_cancel, new DismissDialogListener(this));
			final AlertDialog alert = alertDialog.create();
			alert.show();
			break;
			
		case R.id.btn_Delete:
			// When the file list was never filled, the button does nothing.
			if (dataFiles==null) return;
			int pos = adapter.getSelectedPosition();
			// The position is -1 after the selected row is tapped again (see onItemClick); any
			// position outside the adapter is refused with a toast.
			if (pos < 0 || pos >= adapter.getCount()) {
				showToastResource(R.string.toast_select_datafile_name, 0, false);
				return;
			}
			String msg = StringFormat.format("%s %s?", 
					getString(R.string.string_prompt_delete_data_file),
					dataFiles.get(pos).fileName);
			// Deletion happens only through the OK button's DeleteDataFileClickListener, which
			// gets the position; Cancel is given a NoOpClickListener.
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.menu_icon_3_pressed)
			.setTitle(getString(R.string.dialog_prompt))
			.setMessage(msg)
			.setNegativeButton(R.string.button_cancel, new NoOpClickListener(this))
			.setPositiveButton(R.string.button_ok, new DeleteDataFileClickListener(this, pos)).show();
			break;
		case R.id.btn_Open:
			if (dataFiles==null) return;
			pos = adapter.getSelectedPosition();
			if (pos < 0 || pos >= adapter.getCount()) {
				showToastResource(R.string.toast_select_datafile_name, 0, false);
				return;
			}
			// The task gets only the position, which indexes dataFiles and the adapter alike.
			DataFileLoadTask task = new DataFileLoadTask(this, pos);
			// Loading runs through LongOpDialog while a progress message is shown.
			LongOpDialog.showMessage(this, getString(R.string.string_loading_data), task, false, true);
			break;
        }
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set up the layout and link buttons
		setContentView(R.layout.activity_datafile_manage_v4);

		inflater = LayoutInflater.from(this);

		View findViewById = findViewById(R.id.button_back);
		findViewById.setOnClickListener(this);
		findViewById = findViewById(R.id.btn_Open);
		findViewById.setOnClickListener(this);
		findViewById = findViewById(R.id.btn_New);
		findViewById.setOnClickListener(this);
		findViewById = findViewById(R.id.btn_Delete);
		findViewById.setOnClickListener(this);

		// The returned list backs both dataFiles and the adapter built below.
		dataFiles = ProjectManager.getInstance().listPointFiles(this, 2);
		// fill the list with the data files
		ListView listView = (ListView) findViewById(R.id.listView_selected);

		adapter = new SelectableListAdapter(this, dataFiles, R.layout.listview1item, R.id.l_text);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		setTextOrButtonText(R.id.TextView_DataFile, ProjectManager.getInstance().getDataFileName());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Tapping the selected row again clears the selection to -1; tapping any other row moves
		// the selection there.
		if (adapter.getSelectedPosition()==position) adapter.setSelectedPosition(-1);
		else adapter.setSelectedPosition(position);
	}
	
}
