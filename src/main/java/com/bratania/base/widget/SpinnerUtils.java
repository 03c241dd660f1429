/*
 * Static helpers that read and set Spinner selections. Each select helper calls setSelection
 * without animation and then reads the selected position back to confirm the change took. Text and
 * prefix matching cast every adapter item to String, so they expect string items such as those in
 * the ArrayAdapters that setItems and setItemsArray attach.
 */
package com.bratania.base.widget;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.List;

public final class SpinnerUtils {

	public static String getSelectedText(Spinner spinner) {
		Object item = spinner.getSelectedItem();
		// Returns "" when nothing is selected. Otherwise the selected item must be a String.
		return item == null ? "" : (String) item;
	}

	public static boolean selectPosition(Spinner spinner, int position) {
		spinner.setSelection(position, false);
		return spinner.getSelectedItemPosition() == position;
	}
	
	public static boolean selectById(Spinner spinner, int id) {
		boolean found = false;
		
		// get adapter
		SpinnerAdapter adapter = spinner.getAdapter();
		
		// cycle through elements
		int count = adapter.getCount();
		for (int i=0; i < count; i++) {
			// Takes only the first item whose long id equals the given int. The result is true
			// only if that position really became selected.
			if (adapter.getItemId(i) == id) {
				// set selected
				spinner.setSelection(i, false);
				// check if selected
				found = spinner.getSelectedItemPosition() == i;
				break;
			}
		}
		
		return found;
	}

	public static int selectByText(Spinner spinner, String s) {
		boolean found = false;

		// get adapter
		SpinnerAdapter adapter = spinner.getAdapter();

		// cycle through elements
		int count = adapter.getCount();
		for (int i=0; i < count; i++) {
			// Needs an exact string match. The returned value is the item id, which for an
			// ArrayAdapter equals the position. Returns -1 when no item matches or the selection
			// did not take.
			if (((String) adapter.getItem(i)).compareTo(s) == 0) {
				// set selected
				spinner.setSelection(i, false);
				// check if selected
				found = spinner.getSelectedItemPosition() == i;
				if (found) {
					return (int) spinner.getSelectedItemId();
				}
				break;
			}
		}

		return -1;
	}

	public static int selectByPrefix(Spinner spinner, String prefix, int numChars) {
		boolean found = false;
		// get prefix
		prefix = prefix.substring(0, numChars);
		
		// get adapter
		SpinnerAdapter adapter = spinner.getAdapter();
		
		// cycle through elements
		int count = adapter.getCount();
		for (int i=0; i < count; i++) {
			if (((String) adapter.getItem(i)).substring(0, numChars).compareTo(prefix) == 0) {
				// set selected
				spinner.setSelection(i, false);
				// check if selected
				found = spinner.getSelectedItemPosition() == i;
				if (found)
					return (int) spinner.getSelectedItemId();
				break;
			}
		}
		
		return -1;
	}

	public static void setItems(Activity activity, Spinner spinner, List<?> items, AdapterView.OnItemSelectedListener listener) {
		// create and attach items adapter
		spinner.setAdapter(new ArrayAdapter<>(activity,
				android.R.layout.simple_spinner_dropdown_item, items));

		// set callback
		if (listener != null)
			spinner.setOnItemSelectedListener(listener);
	}

	public static void setItemsArray(Activity activity, Spinner spinner, String[] items, AdapterView.OnItemSelectedListener listener) {
		// create and attach items adapter
		spinner.setAdapter(new ArrayAdapter<>(activity,
				android.R.layout.simple_spinner_dropdown_item, items));

		// set callback
		if (listener != null)
			spinner.setOnItemSelectedListener(listener);
	}
}
