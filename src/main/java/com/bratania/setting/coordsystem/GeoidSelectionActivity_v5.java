/*
 * Lists geoid models from a GeoidCatalog, filtered by region and search word, and returns the
 * chosen model's local file path to the caller as the "GeoidFilePath" extra. onCreate loads the
 * catalog and runs initRunnable, which fills the region spinner, restores the last filters from
 * the "GeoidLastSearch" preferences and attaches listeners. Each filter change saves the
 * preferences and calls refreshSearchResults, which rebuilds searchResults. The list rows read
 * that list by index. Choosing a model whose file is missing opens a download confirmation
 * carrying a FilePathResult, while an existing file is returned at once.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.activity.AppHelper;
import app.files.FileUtils;
import app.geoid.GeoidCatalog;
import app.geoid.GeoidCatalog.GeoidEntry;
import app.geoid.GeoidDownloader;
import com.bratania.base.custom.CommonListActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.DialogHelper;
import com.bratania.cube.v5.R;
import paths.PathKey;
import paths.PathManager;

import java.util.ArrayList;

public class GeoidSelectionActivity_v5 extends CommonListActivity {

	private GeoidCatalog geoidSearcher;
	/**
	 * Completion callback holding the resolved path, passed to GeoidDownloadAction when a download
	 * is needed. When fileReady is true it returns the path with RESULT_OK and finishes. Otherwise
	 * it only redraws the list, so the download icons are updated.
	 */
	class FilePathResult implements Runnable {
		String filePath;
		private boolean fileReady = true;

		public FilePathResult(String filePath)
		{
			this.filePath = filePath;
		}

		@Override
		public void run()
		{
			if (fileReady)
			{
				Intent i = new Intent();
				i.putExtra("GeoidFilePath", filePath);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
			else
			{
				refresh();
			}
		}
	}
	
	/**
	 * Backs every row. getRowCount, getRowValues, onRowBound and the select button all index into
	 * it, so a position is only valid until the next refreshSearchResults.
	 */
	private final ArrayList<GeoidEntry> searchResults = new ArrayList<GeoidEntry>();
	/**
	 * Set from the details checkbox and read in onRowBound to show or hide each row's details
	 * block.
	 */
	private boolean showDetails = false;
	/**
	 * Stops a second TextWatcher being added if initRunnable runs more than once, which would
	 * otherwise repeat each save and search per keystroke.
	 */
	private boolean textWatcherAttached = false;
	final Runnable initRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			GeoDropDownSpinner spiner = findViewById(R.id.spinner_Region);
			spiner.clearItems();
			// The "all countries" entry has code "-1". refreshSearchResults treats a negative code
			// as searching every region, and saveSearchPreferences stores it as "*".
			spiner.addItemWithCode(getString(R.string.all_countries), "-1");
			spiner.addItemArray(geoidSearcher.getRegionNames());
			GeoDropDownSpinner regionspinner = findViewById(R.id.spinner_Region);
			SharedPreferences sharedPreferences = getSharedPreferences("GeoidLastSearch", MODE_PRIVATE);
			if (sharedPreferences != null)
			{
				String lastregion = sharedPreferences.getString("Region", "*");
				String lastkey = sharedPreferences.getString("SearchWord", "*");
				// "*" is the default for both keys, so filters are restored only when at least one
				// was saved. The region is restored by name and the keyword is put into the edit
				// box.
				if (!(lastregion.equalsIgnoreCase("*") && lastkey.equalsIgnoreCase("*")))
				{
					if (!lastregion.equalsIgnoreCase("*"))
					{
						regionspinner.selectByName(lastregion);
					}
					if (!lastkey.equalsIgnoreCase("*"))
					{
						EditText_new editText = findViewById(R.id.edit_key);
						editText.setText(lastkey);
					}
				}
			}

			// An empty selected code means no region matched the restored name, so the list falls
			// back to all countries.
			if (regionspinner.getSelectedCode().isEmpty())
			{
				regionspinner.selectByCode("-1");
			}
			// The first search runs before the spinner listener and text watcher are attached, so
			// restoring the filters above triggers no saves.
			refreshSearchResults();
			spiner.setListener(new GeoDropDownSpinner.SimpleSelectionListener() {

				@Override
				public void onItemSelected2(View parent, String text, String value)
				{
					saveSearchPreferences();
					refreshSearchResults();
					hideKeyboard();
				}
			});

			if (!textWatcherAttached)
			{
				textWatcherAttached = true;
				EditText_new edit = findViewById(R.id.edit_key);
				edit.addTextChangedListener(new TextWatcher()
				{

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void afterTextChanged(Editable s)
					{
						saveSearchPreferences();
						refreshSearchResults();
					}
				});
			}
		}

	};

	/**
	 * Saves the current filters, forces a catalog reload with load(true), then runs a
	 * GeoidSelectionFinisher that was created before the reload. It is static and takes the
	 * activity, so other classes can call it.
	 */
	static void reloadCatalog(GeoidSelectionActivity_v5 activity)
	{
		activity.saveSearchPreferences();
		GeoidSelectionFinisher reloadedRunner = new GeoidSelectionFinisher(activity);
		activity.geoidSearcher.load(true);
		reloadedRunner.run();
	}

	/**
	 * Synchronized because several listeners call it. The list is cleared and redrawn empty, then
	 * filled and redrawn. A region code below 0 searches the whole catalog by keyword. Otherwise
	 * the region's displayed text and the keyword go to searchByRegion.
	 */
	final synchronized void refreshSearchResults()
	{
		searchResults.clear();
		
		refresh();


		GeoDropDownSpinner regionSpinner = findViewById(R.id.spinner_Region);
		ArrayList<GeoidEntry> searchResults = null;

		if (regionSpinner.getSelectedCodeInt() < 0)
		{
			searchResults = geoidSearcher.search(readText(R.id.edit_key));
		}
		else
		{
			String selectedRegion = regionSpinner.getSelectedText();
			searchResults = geoidSearcher.searchByRegion(selectedRegion, readText(R.id.edit_key),true);
		}


		this.searchResults.addAll(searchResults);
		refresh();

		
	}

	/**
	 * Stores "*" for an empty region, for all countries, or for a blank keyword such as "  ".
	 * initRunnable reads "*" as nothing to restore. apply() writes the preferences without
	 * blocking the UI thread.
	 */
	public void saveSearchPreferences()
	{
		GeoDropDownSpinner regionSpinner = findViewById(R.id.spinner_Region);
		EditText_new edit_key = findViewById(R.id.edit_key);
		String selectedRegion = regionSpinner.getSelectedText();
		String selectedRegionCode = regionSpinner.getSelectedCode();
		if (selectedRegion.trim().isEmpty() || selectedRegionCode.equals("-1"))
		{
			selectedRegion = "*";
		}

		String selectedKey = edit_key.getTextString();
		if (selectedKey.trim().isEmpty())
		{
			selectedKey = "*";
		}
		SharedPreferences.Editor editor = getSharedPreferences("GeoidLastSearch", MODE_PRIVATE).edit();

		editor.putString("Region", selectedRegion);
		editor.putString("SearchWord", selectedKey);

		editor.apply();
	}

	@Override
	public void onBackPressed()
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_select:
			case R.id.button_select:
				// The selected position must index into the current searchResults. Otherwise only
				// a toast is shown and no result is set.
				int selectedPostion = getSelectedPosition();
				if (selectedPostion < 0 || selectedPostion >= searchResults.size())
				{
					showToastText(getString(R.string.toast_not_selected), false);
					break;
				}

				PathManager pm = PathManager.getInstance();
				GeoidEntry selectedGeoid = searchResults.get(selectedPostion);

				// The same folder-plus-target path is computed in onRowBound, so a row's
				// downloaded icon agrees with this existence check.
				String filePath = pm.getFilePath(PathKey.Folder_Geoid, selectedGeoid.resolveTarget());

				FilePathResult ret = new FilePathResult(filePath);

				if (!FileUtils.isExistingFile(filePath))
				{
					ret.fileReady = true;
					DialogHelper.showConfirm(this, R.string.query_downloadmissinggeoidfile, new GeoidDownloadAction(this, selectedGeoid, ret));
				}
				else
				{
					ret.run();
				}
				break;
			case R.id.button_checkonline:
				// Connectivity is checked before the online catalog check. The three runners
				// handle a download that is started, cancelled or declined.
				if (!AppHelper.isNetworkConnected(this))
				{
					showToastResource(R.string.auth_need_internet, 0, false);
				}
				else
				{
					GeoidDownloader.checkOnline(this, new GeoidDownloadStartedRunner(this), new GeoidDownloadCancelledRunner(this), new GeoidDownloadDeclinedRunner(this));
				}
				break;
			case R.id.button_back:
			case R.id.button_cancel:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.cb_showdetails:
				showDetails = isCheckBoxChecked(R.id.cb_showdetails);
				refreshSearchResults();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.itemLayoutId = R.layout.geoid_item_v5;
		this.listLayoutId = R.layout.activity_geoid_selection_v5;
		this.callOnSelect = true;
		super.onCreate(savedInstanceState);

		bindClickListener(R.id.button_back);
		bindClickListener(R.id.button_cancel);
		bindClickListener(R.id.button_select);
		bindClickListener(R.id.btn_select);
		bindClickListener(R.id.button_checkonline);
		bindClickListener(R.id.cb_showdetails);

		// The catalog is loaded before initRunnable runs because the runnable reads its region
		// names and searches it.
		geoidSearcher = new GeoidCatalog(this);
		Runnable initCode = initRunnable;
		geoidSearcher.load(true);
		if (initCode != null)
		{
			initCode.run();
		}

	}

	@Override
	protected ArrayList<String> getRowValues(final int row)
	{
		ArrayList<String> values = new ArrayList<String>();

		// A row outside the results gets a placeholder: its 1-based number followed by blanks, so
		// row 4 shows "5".
		if (row < 0 || row >= getRowCount())
		{
			values.add("" + (row + 1));
			values.add("");
			values.add("");
			values.add("");
			values.add("");
			return values;
		}

		GeoidEntry geoid = searchResults.get(row);

		// Numbers are shown from 1. Values follow the order of findRowTextViews: index, name,
		// region, data type, file, references.
		values.add("" + (row + 1));
		values.add(geoid.name);
		values.add(geoid.region);
		values.add(geoid.data);
		values.add(geoid.resolveTarget());
		values.add(geoid.ref);

		return values;
	}

	@Override
	protected int getRowCount()
	{
		return searchResults.size();
	}

	@Override
	protected ArrayList<TextView> findRowTextViews(View row)
	{
		ArrayList<TextView> fields = new ArrayList<TextView>();
		fields.add(row.findViewById(R.id.tv_index));
		fields.add(row.findViewById(R.id.tv_name));
		fields.add(row.findViewById(R.id.tv_region));
		fields.add(row.findViewById(R.id.tv_datatype));
		fields.add(row.findViewById(R.id.tv_file));
		fields.add(row.findViewById(R.id.tv_references));
		return fields;
	}

	@Override
	protected void onRowBound(int row, View rowView)
	{
		// A row counts as downloaded when its file exists under the geoid folder. Out-of-range
		// rows show the to-download icon. Null checks let a row layout omit any of these views.
		boolean filedownloaded = false;
		if (row >= 0 && row < searchResults.size())
		{
			GeoidEntry geoid = searchResults.get(row);
			PathManager pm = PathManager.getInstance();
			String filePath = pm.getFilePath(PathKey.Folder_Geoid, geoid.resolveTarget());
			filedownloaded = FileUtils.isExistingFile(filePath);
		}
		View ivTodownload = rowView.findViewById(R.id.iv_todownload);
		if (ivTodownload != null)
		{
			ivTodownload.setVisibility(filedownloaded ? View.GONE : View.VISIBLE);
		}
		View ivDownloaded = rowView.findViewById(R.id.iv_downloaded);
		if (ivDownloaded != null)
		{
			ivDownloaded.setVisibility(filedownloaded ? View.VISIBLE : View.GONE);
		}
		
		View rowDetails = rowView.findViewById(R.id.ll_details);
		if (rowDetails != null)
		{
			rowDetails.setVisibility(showDetails ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Both deletion hooks are empty, so catalog rows cannot be removed from this list.
	 */
	@Override
	protected void deleteRow(final int row)
	{
	}

	@Override
	protected void deleteAll()
	{
	}
}
