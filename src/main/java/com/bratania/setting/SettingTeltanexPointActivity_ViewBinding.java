/*
 * Connects SettingTeltanexPointActivity's annotated members to views found under a root view. The
 * constructor looks up each required view through ViewFinder and assigns the two spinner fields
 * with a cast to Spinner. It also gives four buttons a ClickListener whose doClick calls the
 * matching target method. Each button view is kept in a field so that unbind can detach its
 * listener later.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.Spinner;

import binding.ClickListener;
import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.cube.v5.R;

/**
 * Wires SettingTeltanexPointActivity: assigns its two spinner fields and routes four buttons to
 * its click methods.
 */
public class SettingTeltanexPointActivity_ViewBinding implements Unbinder
{
	/**
	 * These are kept only so unbind can clear the listeners; the spinners are not kept here.
	 */
	private View button1View;
	private View button2View;
	private View defaultSettingsView;
	private View selectSizeView;

	public SettingTeltanexPointActivity_ViewBinding(final SettingTeltanexPointActivity target, View source)
	{
		// The description string goes to ViewFinder along with the id and names the field or
		// method that needs this view.
		View view = ViewFinder.findRequiredView(source, R.id.spinner_showguiji, "field 'spinner_showguiji'");
		target.spinner_showguiji = ViewFinder.castView(view, R.id.spinner_showguiji, "field 'spinner_showguiji'", Spinner.class);
		view = ViewFinder.findRequiredView(source, R.id.spinner_showmessage, "field 'spinner_showmessage'");
		target.spinner_showmessage = ViewFinder.castView(view, R.id.spinner_showmessage, "field 'spinner_showmessage'", Spinner.class);
		view = ViewFinder.findRequiredView(source, R.id.button1, "method 'OnBtn1Click'");
		button1View = view;
		// target is final so these anonymous listeners can capture it and call its package-private
		// methods.
		view.setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.OnBtn1Click();
			}
		});
		view = ViewFinder.findRequiredView(source, R.id.button2, "method 'OnBtn2Click'");
		button2View = view;
		view.setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.OnBtn2Click();
			}
		});
		view = ViewFinder.findRequiredView(source, R.id.btn_Default_Settings, "method 'OnBtnDefaultClick'");
		defaultSettingsView = view;
		view.setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.OnBtnDefaultClick();
			}
		});
		// The size-selection image routes to OnBtnSelectShowSize, which opens the size dialog.
		view = ViewFinder.findRequiredView(source, R.id.btn_select_show_size, "method 'OnBtnSelectShowSize'");
		selectSizeView = view;
		view.setOnClickListener(new ClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.OnBtnSelectShowSize();
			}
		});
	}
	

    /** Removes the click listeners that the constructor set; the bound fields stay. */
    @Override
    public void unbind() {
        // Each view is null-checked and then cleared, so a second unbind call does nothing.
        if (button1View != null) {
            button1View.setOnClickListener(null);
            button1View = null;
        }
        if (button2View != null) {
            button2View.setOnClickListener(null);
            button2View = null;
        }
        if (defaultSettingsView != null) {
            defaultSettingsView.setOnClickListener(null);
            defaultSettingsView = null;
        }
        if (selectSizeView != null) {
            selectSizeView.setOnClickListener(null);
            selectSizeView = null;
        }
    }
}
