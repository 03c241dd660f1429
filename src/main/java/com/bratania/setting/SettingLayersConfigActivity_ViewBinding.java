/*
 * Binds the layer list buttons to SettingLayersConfigActivity. Each of the seven ids is looked up
 * with findViewById. A found view is stored and given a debounced listener; a missing one is
 * skipped, so a layout without some buttons still binds. unbind clears the listeners of the views
 * that were found.
 */
package com.bratania.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.bratania.cube.v5.R;

public class SettingLayersConfigActivity_ViewBinding implements Unbinder
{
	private View    btnDelete;
	private View    btnAdd;
	private View    btnEdit;
	private View    btnBack;
	private View    btnDown;
	private View    btnClose;
	private View    btnUp;

	public SettingLayersConfigActivity_ViewBinding(SettingLayersConfigActivity activity,
												   View source)
	{
		// Plain findViewById, with no required lookup, matches the @Optional handlers in the
		// activity.
		View view = source.findViewById(R.id.btn_Close);
		if(view != null)
        {
			this.btnClose = view;
			this.btnClose.setOnClickListener(new DebouncingOnClickListener()
			{
				@Override
				public void doClick(View v)
				{
					activity.OnBtnClose();
				}
			});
		}
		// The back button shares OnBtnClose with btn_Close, so both finish the activity.
		view = source.findViewById(R.id.button_back);
		if(view != null)
        {
			this.btnBack = view;
			this.btnBack.setOnClickListener(new DebouncingOnClickListener()
			{
				@Override
				public void doClick(View v)
				{
					activity.OnBtnClose();
				}
			});
		}
		// Up and down only act when a row is selected; the handlers show a toast otherwise.
		view = source.findViewById(R.id.btn_Up);
		if(view != null)
        {
			this.btnUp = view;
			this.btnUp.setOnClickListener(new DebouncingOnClickListener()
			{
				@Override
				public void doClick(View v)
				{
					activity.OnBtnUpClicked();
				}
			});
		}
		view = source.findViewById(R.id.btn_Down);
		if(view != null)
		{
			this.btnDown = view;
			this.btnDown.setOnClickListener(new DebouncingOnClickListener()
			{
				@Override
				public void doClick(View v)
				{
					activity.OnBtnDownClicked();
				}
			});
		}
		// Delete goes through OnBtnDeletedClicked, which checks that the selection is in range
		// before the base class's delete.
		view = source.findViewById(R.id.btn_Delete);
		if(view != null)
		{
			this.btnDelete = view;
			this.btnDelete.setOnClickListener(new DebouncingOnClickListener()
			{
				@Override
				public void doClick(View v)
				{
					activity.OnBtnDeletedClicked();
				}
			});
		}
		// Add opens the file browser; a successful pick adds the layer and opens its editor.
		view = source.findViewById(R.id.btn_Add);
		if(view != null)
		{
			this.btnAdd = view;
			this.btnAdd.setOnClickListener(new DebouncingOnClickListener()
			{
				@Override
				public void doClick(View v)
				{
					activity.onButtonAdd();
				}
			});
		}
		// Edit passes the selected position, which may be negative when nothing is selected.
		view = source.findViewById(R.id.btn_Edit);
		if(view != null)
		{
			this.btnEdit = view;
			this.btnEdit.setOnClickListener(new DebouncingOnClickListener()
			{
				@Override
				public void doClick(View v)
				{
					activity.onButtonEdit();
				}
			});
		}
	}

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        if (btnDelete != null) {
            btnDelete.setOnClickListener(null);
            btnDelete = null;
        }
        if (btnAdd != null) {
            btnAdd.setOnClickListener(null);
            btnAdd = null;
        }
        if (btnEdit != null) {
            btnEdit.setOnClickListener(null);
            btnEdit = null;
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(null);
            btnBack = null;
        }
        if (btnDown != null) {
            btnDown.setOnClickListener(null);
            btnDown = null;
        }
        if (btnClose != null) {
            btnClose.setOnClickListener(null);
            btnClose = null;
        }
        if (btnUp != null) {
            btnUp.setOnClickListener(null);
            btnUp = null;
        }
    }
}
