/*
 * Screen for choosing which survey fields a status bar display shows, using one list of selected
 * fields and one of fields still available. onCreate takes the work mode from the "SurveyWorkMode"
 * extra or the active mode, loads that mode's display manager from StatusBarConfig, and fills both
 * adapters with titles built by DisplayBarFormatter. Row taps toggle a highlight, and Add, Delete,
 * Default and Clear edit selectedIds and rebuild both lists. Only OK writes selectedIds back to
 * the manager and saves StatusBarConfig, while Back closes without writing.
 */
package com.bratania.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import app.survey.display.DisplayBarFormatter;
import app.survey.display.SurveyField;
import display.SurveyInformationManager;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.StatusBarConfig;
import com.bratania.cube.v5.R;

import java.util.ArrayList;

public class unused_SurveyInformationShowActivity extends GeoBaseActivity implements AdapterView.OnItemClickListener {

	private SelectableListAdapter selectedAdapter;
	private SelectableListAdapter availableAdapter;
	private ListView selectedListView;
	private ListView availableListView;
	/**
	 * Field codes in the selected list, in display order; the available list is computed from it
	 * by manager.getUnselected.
	 */
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	private SurveyInformationManager manager = null;

	/**
	 * One pooled NativeString is the buffer for every fillTitle call; its value is added to names
	 * after each fill, and it goes back to the pool with recycle after the loop.
	 */
	private ArrayList<String> getAvailableLabels() {
		ArrayList<Integer> ids = manager.getUnselected(selectedIds);
		ArrayList<String> names = new ArrayList<String>();
		NativeString title = NativeStringPool.getInstance().obtain();
		DisplayBarFormatter formatter = DisplayBarFormatter.getInstance();
		for (int i = 0; i < ids.size(); i++) {
			formatter.fillTitle(SurveyField.fromCode(ids.get(i)), title);
			names.add(title.getValue());
		}
		title.recycle();
		return names;
	}

	private ArrayList<String> getSelectedLabels() {
		ArrayList<String> names = new ArrayList<String>();

		DisplayBarFormatter formatter = DisplayBarFormatter.getInstance();
		NativeString title = NativeStringPool.getInstance().obtain();
		for (int i = 0; i < selectedIds.size(); i++) {
			formatter.fillTitle(SurveyField.fromCode(selectedIds.get(i)), title);
			names.add(title.getValue());
		}
		title.recycle();
		return names;
	}

	/**
	 * Both lists are rebuilt together after each edit, since the available labels are derived from
	 * selectedIds.
	 */
	public void refreshLists() {
		availableAdapter.setItems(getAvailableLabels());
		selectedAdapter.setItems(getSelectedLabels());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.Survey_information_Show_Add : 
				{
					// The same getUnselected call that built the available list is repeated, so
					// the highlighted row position indexes into it.
					ArrayList<Integer> ids = manager.getUnselected(selectedIds);
					int addIndex = availableAdapter.getSelectedPosition();
					if (addIndex >= 0 && addIndex < ids.size()) {
						// At most 8 fields may be selected; a ninth Add shows a toast and changes
						// nothing.
						if (selectedIds.size() < 8) {
							int values = ids.get(addIndex);
							// The available highlight keeps its position, so it now marks the
							// field that moved into that row, or nothing if the row was last.
							selectedIds.add(values);
							refreshLists();
						} else {
							showToast(R.string.toast_survey_information_show_less_than_8, 0, false);
						}
					}
				}
				break;
			case R.id.Survey_information_Show_Delete : 
				{
					int index = selectedAdapter.getSelectedPosition();
					if (index >= 0 && index < selectedIds.size()) {
						// remove(int) removes by position, not by Integer value, because index is
						// an int.
						selectedIds.remove(index);
						refreshLists();
					}
				}
				break;
			case R.id.btn_Default : 
				// Old highlight positions would not match the new lists, so both are cleared.
				selectedIds = manager.getDefaults();
				refreshLists();
				selectedAdapter.setSelectedPosition(-1);
				availableAdapter.setSelectedPosition(-1);
				break;
			case R.id.btn_clear : 
				selectedIds.clear();
				refreshLists();
				selectedAdapter.setSelectedPosition(-1);
				availableAdapter.setSelectedPosition(-1);
				break;
			case R.id.button_back : 
				finish();
				break;
			case R.id.button_ok : 
				// The only place edits reach the manager and are saved.
				manager.setSelected(selectedIds);
				StatusBarConfig.getInstance().save();
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_information_show_set);
		Intent intent = getIntent();
		// Any value below 0, including the -1 returned when the extra is missing, falls back to
		// the active work mode's code.
		int workMode = intent.getIntExtra("SurveyWorkMode", -1);
		if (workMode < 0) {
			workMode = WorkModeManager.getInstance()
					.getActiveMode()
					.getCode();
		}
		Button button = (Button) this.findViewById(R.id.button_back);
		button.setOnClickListener(this);
		button = (Button) this.findViewById(R.id.btn_clear);
		button.setOnClickListener(this);
		button = (Button) this.findViewById(R.id.btn_Default);
		button.setOnClickListener(this);
		button = (Button) this.findViewById(R.id.button_ok);
		button.setOnClickListener(this);
		ImageButton ibutton = (ImageButton) findViewById(R.id.Survey_information_Show_Delete);
		ibutton.setOnClickListener(this);
		ibutton = (ImageButton) findViewById(R.id.Survey_information_Show_Add);
		ibutton.setOnClickListener(this);
		selectedListView = (ListView) findViewById(R.id.listView_selected);
		availableListView = (ListView) findViewById(R.id.listView_Wait_Selection);
		// manager must be set before either label list is built, because getAvailableLabels calls
		// manager.getUnselected.
		manager = StatusBarConfig
				.getInstance()
				.getDisplay(WorkMode.fromCode(workMode));
		selectedIds = manager.getSelected();
		selectedAdapter = new SelectableListAdapter(this, getSelectedLabels(),
				R.layout.listview1item, R.id.l_text);
		selectedListView.setAdapter(selectedAdapter);
		availableAdapter = new SelectableListAdapter(this,
				getAvailableLabels(), R.layout.listview1item, R.id.l_text);
		availableListView.setAdapter(availableAdapter);
		selectedListView.setOnItemClickListener(this);
		availableListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Lists are told apart by view id; tapping the highlighted row again clears it, so tapping
		// row 2 twice leaves no selection.
		if (selectedListView.getId() == parent.getId()) {
			if (selectedAdapter.getSelectedPosition() == position) {
				selectedAdapter.setSelectedPosition(-1);
			} else {
				selectedAdapter.setSelectedPosition(position);
			}
		} else if (availableListView.getId() == parent.getId()) {
			if (availableAdapter.getSelectedPosition() == position) {
				availableAdapter.setSelectedPosition(-1);
			} else {
				availableAdapter.setSelectedPosition(position);
			}
		}
	}
}
