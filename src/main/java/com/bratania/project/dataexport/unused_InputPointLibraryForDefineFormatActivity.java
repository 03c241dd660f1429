/*
 * Lets the user describe the column layout of a point file to import, then pick that file. Tapping
 * one of eight field labels twice, or tapping it once and pressing btn_add, appends its text to
 * selectedItems, and btn_delete drops the last entry. updateDescription shows the list as
 * bracketed names joined by the separator text, while updateDescriptionForMode switches between
 * that custom list (mode 0) and four fixed layouts (modes 1 to 4). Pressing OK copies the
 * separator, angle format, shown description and point type into exportConfig, then opens
 * BrowseForFileActivity on the project input path with a FileImportHandler for the result.
 */
package com.bratania.project.dataexport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import angle.AngleConverter.AngleFormat;
import text.StringFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class unused_InputPointLibraryForDefineFormatActivity extends GeoBaseActivity {
	/**
	 * Separator text; read when a description is built and again when OK is pressed, and set to a
	 * comma at the end of onCreate.
	 */
	private EditText splitorEdit;
	private Spinner angleFormatSpinner;
	private Spinner importTypeSpinner;
	private Spinner fileFormatSpinner;
	private TextView descriptionView;
	/**
	 * Label view that is currently highlighted; null until the first tap on a field label.
	 */
	private View selectedView;
	private LinearLayout defineLayout;
	/**
	 * Custom field order used in mode 0, kept across mode switches so that returning to mode 0
	 * shows it again; an item may appear more than once, but never twice in a row through the add
	 * paths.
	 */
	private ArrayList<String> selectedItems = new ArrayList<String>();
	/**
	 * Most recently appended item, compared case-insensitively with currentItem so the same field
	 * cannot be appended twice in a row.
	 */
	private String lastItem = "";
	/**
	 * Text read for the label tapped last; it stays "" until a label is tapped, so pressing
	 * btn_add first adds nothing because "" equals lastItem.
	 */
	private String currentItem = "";
	/**
	 * Both indexes are -1 until a selection is stored. On OK, any importTypeIndex other than 0,
	 * including -1, gives teltanex points.
	 */
	int fileFormatIndex = -1;
	int importTypeIndex = -1;
	/**
	 * Starts as DMS and is copied into exportConfig only when OK is pressed.
	 */
	AngleFormat angleFormat = AngleFormat.DMS;
	/**
	 * Filled in only by the OK branch, just before the file browser starts.
	 */
	protected ExportSettings exportConfig = new ExportSettings();

	/**
	 * Rebuilds the description text from selectedItems; with items Name, North and East and
	 * separator "," it shows "[Name],[North],[East]", with an empty separator
	 * "[Name][North][East]", and with no items an empty text. The null check on descriptionView
	 * covers calls made before onCreate has bound the view.
	 */
	private void updateDescription(){
        if(selectedItems == null){
            return;
        }
        if(descriptionView == null){
            return;
        }
        StringBuilder descriptionBuff = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (i == 0) {
            	descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH, "[%s]", selectedItems.get(i)));
            } else {
                // Only the first item goes without a separator, so the separator always sits
                // between two names and never leads or trails.
                if (splitorEdit.getText() != null && !splitorEdit.getText().toString().isEmpty()) {
                    descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", splitorEdit.getText(), selectedItems.get(i)));
                } else {
                    // An empty or null separator text formats as "", which leaves just the
                    // bracketed name.
                    descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", selectedItems.get(i)));
                }
            }
        }
        descriptionView.setText(descriptionBuff);
    }

	// A second tap on the highlighted field appends it to the format
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		// Every tap first refreshes currentItem, so after one tap on a label btn_add can append
		// it. A tap on a different label moves the highlight there, and a second tap on the
		// highlighted label appends it unless it equals lastItem. Example: tapping North three
		// times appends North once, because the third tap matches lastItem.
		@Override
		public void onClick(View v) {
			currentItem = readText(v.getId());
			// On the very first tap selectedView is null, so the code skips straight to
			// highlighting the view.
			if(selectedView != null){
				if(selectedView.equals(v)){
					if(lastItem.equalsIgnoreCase(currentItem)){
						return;
					}else{
						selectedItems.add(currentItem);
						updateDescription();
						lastItem = currentItem;
						return;
					}
				}else{
					// Clears the old highlight before the new view is stored, so at most one label
					// is highlighted at a time.
					selectedView.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			}
			selectedView = v;
			v.setBackgroundColor(getResources().getColor(R.color.highlight));
		}
	};
	/**
	 * Handles the four buttons registered in onCreate; a view with any other id falls to the
	 * default case and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok: {
			//import data to point library
			if (splitorEdit.getText() != null && !splitorEdit.getText().toString().isEmpty()) {
				// An empty or null separator field is stored as "" rather than left at its old
				// value.
				exportConfig.separator = splitorEdit.getText().toString();
			} else {
				exportConfig.separator = "";
			}
			
			exportConfig.angleFormat = angleFormat;
			// The label is whatever description is on screen at that moment, so it reflects either
			// the custom order or the fixed layout of the current mode.
			exportConfig.label = descriptionView.getText().toString();
			if (importTypeIndex == 0) {
				exportConfig.pointType = PointType.POINT_TYPE_CONTROL;
			} else {
				exportConfig.pointType = PointType.POINT_TYPE_TELTANEX;
			}
			Intent intent = new Intent(unused_InputPointLibraryForDefineFormatActivity.this,
					BrowseForFileActivity.class);
			// Only .csv, .dat and .txt files are offered in the browser, starting from the
			// project's input folder.
			ArrayList<String> fileFormatList = new ArrayList<String>();
			fileFormatList.add("*.csv");
			fileFormatList.add("*.dat");
			fileFormatList.add("*.txt");
			intent.putExtra("RootPath", ProjectManager.getInstance().getInputPath());
			intent.putStringArrayListExtra("FileFormatList", fileFormatList);
			// The browser is started under request code 3 and given a FileImportHandler bound to
			// this activity, and the import continues from there once a file is chosen.
			this.startTrackedActivity(intent, 3, new FileImportHandler(unused_InputPointLibraryForDefineFormatActivity.this));
		}
			break;
		case R.id.btn_add: {
			// Same guard as the double-tap path: a field equal to lastItem, ignoring case, is not
			// appended again.
			if (!lastItem.equalsIgnoreCase(currentItem)) {
				selectedItems.add(currentItem);
				updateDescription();
				lastItem = currentItem;
			}
		}
			break;
		case R.id.btn_delete: {
			// Pressing delete on an empty list does nothing, so remove never gets an index of -1.
			if(selectedItems.size() > 0){
				selectedItems.remove(selectedItems.size() - 1);
				// lastItem moves back to the new last entry, or to "" when the list empties.
				// Example: deleting from [Name, North] leaves [Name] with lastItem Name, so North
				// can be appended again at once but Name cannot.
				lastItem = selectedItems.isEmpty() ? "" : selectedItems.get(selectedItems.size() - 1);
				updateDescription();
			}
		}
			break;
		case R.id.button_back: {
			this.finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pointlibrary_import_defined);
		Button btnOK = (Button) this.findViewById(R.id.button_ok);
		if (btnOK != null) {
			btnOK.setOnClickListener(this);
		}
		Button btnBack = (Button) this.findViewById(R.id.button_back);
		if (btnBack != null) {
			btnBack.setOnClickListener(this);
		}
		Button btnAdd = (Button) this.findViewById(R.id.btn_add);
		if (btnAdd != null) {
			btnAdd.setOnClickListener(this);
		}
		Button btnMinus = (Button) this.findViewById(R.id.btn_delete);
		if (btnMinus != null) {
			btnMinus.setOnClickListener(this);
		}
		TextView textView_define_name = (TextView) this.findViewById(R.id.textView_define_name);
		// Every field label shares itemClickListener, which tells the labels apart by view id.
		textView_define_name.setOnClickListener(itemClickListener);
		TextView textView_define_code = (TextView) this.findViewById(R.id.textView_define_code);
		textView_define_code.setOnClickListener(itemClickListener);
		TextView textView_define_latitude = (TextView) this.findViewById(R.id.textView_define_latitude);
		textView_define_latitude.setOnClickListener(itemClickListener);
		TextView textView_define_longitude = (TextView) this.findViewById(R.id.textView_define_longitude);
		textView_define_longitude.setOnClickListener(itemClickListener);
		TextView textView_define_altitude = (TextView) this.findViewById(R.id.textView_define_altitude);
		textView_define_altitude.setOnClickListener(itemClickListener);
		TextView textView_define_north = (TextView) this.findViewById(R.id.textView_define_north);
		textView_define_north.setOnClickListener(itemClickListener);
		TextView textView_define_east = (TextView) this.findViewById(R.id.textView_define_east);
		textView_define_east.setOnClickListener(itemClickListener);
		TextView textView_define_height = (TextView) this.findViewById(R.id.textView_define_height);
		textView_define_height.setOnClickListener(itemClickListener);
		splitorEdit = (EditText) this.findViewById(R.id.edit_splitor);
		angleFormatSpinner = (Spinner) this.findViewById(R.id.spn_angle_format);
		importTypeSpinner = (Spinner) this.findViewById(R.id.spn_import_type);
		fileFormatSpinner = (Spinner) this.findViewById(R.id.spn_file_format);
		descriptionView = (TextView) this.findViewById(R.id.tv_format_descr_show);
		defineLayout = (LinearLayout) this.findViewById(R.id.layout_import_define);
		
		// The watcher is attached before the separator is set to a comma at the end of onCreate,
		// so it also sees that change.
		splitorEdit.addTextChangedListener(new SplitorTextWatcher(unused_InputPointLibraryForDefineFormatActivity.this));
		
		List<String> items = new ArrayList<String>();
		items.add(getResources().getString(R.string.radio_angle_format_dd_mmssss));
		items.add(getResources().getString(R.string.radio_angle_format_dd_mm_ssss));
		items.add(getResources().getString(R.string.radio_angle_format_dd_mm_ssss_));
		items.add(getResources().getString(R.string.radio_angle_format_dd_dddddd));
		items.add(getResources().getString(R.string.radio_angle_format_ssssssss));
		// Five angle-format choices; the selection listener receives a position in this order, 0
		// to 4.
		ArrayAdapter<String> adapter_angle_format = new ArrayAdapter<String>(unused_InputPointLibraryForDefineFormatActivity.this, android.R.layout.simple_spinner_dropdown_item, items);
		angleFormatSpinner.setAdapter(adapter_angle_format);
		angleFormatSpinner.setOnItemSelectedListener(new AngleFormatSelectListener(unused_InputPointLibraryForDefineFormatActivity.this));
		angleFormatSpinner.setSelection(0);
		
		// Position 0 is control and 1 is teltanex, matching the OK branch where only 0 means
		// control.
		List<String> itemTypes = new ArrayList<String>();
		// Two entries only, so importTypeIndex can only be 0 or 1 once the listener has stored a
		// selection.
		itemTypes.add(getResources().getString(R.string.string_control_point));
		itemTypes.add(getResources().getString(R.string.string_teltanex_point));
		ArrayAdapter<String> adapter_import_type = new ArrayAdapter<String>(unused_InputPointLibraryForDefineFormatActivity.this, android.R.layout.simple_spinner_dropdown_item, itemTypes);
		importTypeSpinner.setAdapter(adapter_import_type);
		importTypeSpinner.setOnItemSelectedListener(new IndexSelectListener(unused_InputPointLibraryForDefineFormatActivity.this));
		importTypeSpinner.setSelection(0);
		
		// File-format entries come from the Import_filetype resource array, and the selection
		// starts at position 0.
		String[] FileFormats = getResources().getStringArray(R.array.Import_filetype);
        StringArrayAdapter adapter = new StringArrayAdapter(unused_InputPointLibraryForDefineFormatActivity.this, unused_InputPointLibraryForDefineFormatActivity.this, android.R.layout.simple_spinner_dropdown_item, FileFormats);
        fileFormatSpinner.setAdapter(adapter);
        fileFormatSpinner.setOnItemSelectedListener(new SelectedIndexListener(unused_InputPointLibraryForDefineFormatActivity.this));
        fileFormatSpinner.setSelection(0);
        
		// The comma becomes the default separator, so new descriptions read like "[a],[b]" unless
		// the user changes it.
		splitorEdit.setText(",");
	}

	/**
	 * Static helper that switches the screen to one of five description modes through the activity
	 * passed in. Modes 1 to 4 hide the custom editor, disable btn_add and btn_delete, and write a
	 * fixed five-field order that always starts with name and ends with code. A mode outside 0 to
	 * 4 changes nothing on screen.
	 */
	static void updateDescriptionForMode(unused_InputPointLibraryForDefineFormatActivity activity, int mode){
		StringBuilder descriptionBuff = new StringBuilder();
		// Mode 0 lets the user build the field order; the other modes use fixed layouts
        if (mode == 0) {
        	// Clearing the text and calling updateDescription brings back the custom order still
        	// held in selectedItems.
        	activity.defineLayout.setVisibility(View.VISIBLE);
        	activity.setViewEnabled(R.id.btn_add, true);
    		activity.setViewEnabled(R.id.btn_delete, true);
    		activity.descriptionView.setText("");
    		activity.updateDescription();
        } else if (mode == 1) {
        	// Mode 1 is name, north, east, height, code; with a comma separator it reads
        	// "[name],[north],[east],[height],[code]", using the texts of the string resources.
        	activity.defineLayout.setVisibility(View.GONE);
        	activity.setViewEnabled(R.id.btn_add, false);
    		activity.setViewEnabled(R.id.btn_delete, false);
            // With an empty separator the names follow each other directly, as in
            // "[name][north]...".
            if (activity.splitorEdit.getText() != null && !activity.splitorEdit.getText().toString().isEmpty()) {
            	descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"[%s]", activity.getString(R.string.project_file_export_define_name)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_north)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_east)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_height)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_code)));
            } else {
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"[%s]", activity.getString(R.string.project_file_export_define_name)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_north)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_east)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_height)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_code)));
            }
            activity.descriptionView.setText(descriptionBuff);
        } else if (mode == 2) {
        	// Mode 2 is the same as mode 1 but with east before north.
        	activity.defineLayout.setVisibility(View.GONE);
        	activity.setViewEnabled(R.id.btn_add, false);
    		activity.setViewEnabled(R.id.btn_delete, false);
            if (activity.splitorEdit.getText() != null && !activity.splitorEdit.getText().toString().isEmpty()) {
            	descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"[%s]", activity.getString(R.string.project_file_export_define_name)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_east)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_north)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_height)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_code)));
            } else {
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"[%s]", activity.getString(R.string.project_file_export_define_name)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_east)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_north)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_height)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_code)));
            }
            activity.descriptionView.setText(descriptionBuff);
        } else if (mode == 3) {
        	// Mode 3 uses geographic fields: name, latitude, longitude, altitude, code.
        	activity.defineLayout.setVisibility(View.GONE);
        	activity.setViewEnabled(R.id.btn_add, false);
    		activity.setViewEnabled(R.id.btn_delete, false);
            if (activity.splitorEdit.getText() != null && !activity.splitorEdit.getText().toString().isEmpty()) {
            	descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"[%s]", activity.getString(R.string.project_file_export_define_name)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_latitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_longitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_altitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_code)));
            } else {
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"[%s]", activity.getString(R.string.project_file_export_define_name)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_latitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_longitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_altitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_code)));
            }
            activity.descriptionView.setText(descriptionBuff);
        } else if (mode == 4) {
        	// Mode 4 is the same as mode 3 but with longitude before latitude.
        	activity.defineLayout.setVisibility(View.GONE);
        	activity.setViewEnabled(R.id.btn_add, false);
    		activity.setViewEnabled(R.id.btn_delete, false);
            if (activity.splitorEdit.getText() != null && !activity.splitorEdit.getText().toString().isEmpty()) {
            	descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"[%s]", activity.getString(R.string.project_file_export_define_name)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_longitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_latitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_altitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", activity.splitorEdit.getText(), activity.getString(R.string.project_file_export_define_code)));
            } else {
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"[%s]", activity.getString(R.string.project_file_export_define_name)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_longitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_latitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_altitude)));
                descriptionBuff.append(StringFormat.formatWithLocale(Locale.ENGLISH,"%s[%s]", "", activity.getString(R.string.project_file_export_define_code)));
            }
            activity.descriptionView.setText(descriptionBuff);
        }
	}
	
}
