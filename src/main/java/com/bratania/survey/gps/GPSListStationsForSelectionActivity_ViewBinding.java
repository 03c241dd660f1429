/*
 * Binds the station list activity to its layout: it fills mListView and attaches debounced click
 * listeners that call the activity's back, cancel and select handlers. The three button views are
 * kept in fields so unbind can detach the listeners later.
 */
package com.bratania.survey.gps;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class GPSListStationsForSelectionActivity_ViewBinding implements Unbinder {
	private View buttonBack;
	private View buttonCancel;
	private View buttonSelect;

	public GPSListStationsForSelectionActivity_ViewBinding(final GPSListStationsForSelectionActivity target, View source) {
		// findRequiredView fails with the given description when the id is absent from the layout,
		// so every bound id must exist there.
		target.mListView = Utils.castView(Utils.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'", ListView.class);
		View view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
		buttonBack = view;
		// DebouncingOnClickListener drops a click that arrives straight after another, so a double
		// tap on a button calls its handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View click) {
				target.OnBtnBackClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
		buttonCancel = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View click) {
				target.OnBtnCancelClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.button_select, "method 'OnBtnSelectClicked'");
		buttonSelect = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View click) {
				target.OnBtnSelectClicked();
			}
		});
	}

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (buttonBack != null) {
            buttonBack.setOnClickListener(null);
            buttonBack = null;
        }
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(null);
            buttonCancel = null;
        }
        if (buttonSelect != null) {
            buttonSelect.setOnClickListener(null);
            buttonSelect = null;
        }
    }
}
