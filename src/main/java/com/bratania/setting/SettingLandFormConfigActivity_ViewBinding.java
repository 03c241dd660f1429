/*
 * Binds SettingLandFormConfigActivity to its layout. The constructor assigns the solution-limit
 * spinner and sets debounced click listeners on the back and save buttons; unbind removes those
 * listeners.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class SettingLandFormConfigActivity_ViewBinding implements Unbinder
{
	private View    btnBack;
	private View    btnSave;

	public SettingLandFormConfigActivity_ViewBinding(SettingLandFormConfigActivity activity,
													 View source)
	{
		View view;
		// findRequiredView throws when a view is missing, so the layout must contain the spinner,
		// back and save ids.
		view = Utils.findRequiredView(source, R.id.spinner_solutionlimit, "field 'spnSolutionLimit'");
		activity.spnSolutionLimit = Utils.castView(view, R.id.spinner_solutionlimit, "field 'spnSolutionLimit'", Spinner.class);

		view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClick'");
		btnBack = view;
		// The debouncing listener drops clicks that arrive in quick succession, so one tap runs
		// the handler once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				activity.OnBtnBackClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_Save, "method 'OnBtnSaveClick'");
		btnSave = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				activity.OnBtnSaveClick();
			}
		});
	}

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        if (btnBack != null) {
            btnBack.setOnClickListener(null);
            btnBack = null;
        }
        if (btnSave != null) {
            btnSave.setOnClickListener(null);
            btnSave = null;
        }
    }
}
