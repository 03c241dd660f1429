/*
 * Connects PagedGridMenu's title, back button and grid fields to views found by id in the given
 * root. It also wires the back and OK buttons to the activity's two finishing methods. unbind
 * detaches both click listeners.
 */
package com.bratania.custom;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class PagedGridMenu_ViewBinding implements Unbinder {
	public PagedGridMenu_ViewBinding(final PagedGridMenu target, View source) {
		// findRequiredView throws an exception that names the field or method when the id is
		// missing from the layout, so the layout must contain all four ids.
		target.mTvTitle = Utils.castView(Utils.findRequiredView(source, R.id.header_title, "field 'mTvTitle'"), R.id.header_title, "field 'mTvTitle'", TextView.class);
		View backButtonView = Utils.findRequiredView(source, R.id.button_back, "field 'mBtnBack' and method 'OnBtnBackClicked'");
		target.mBtnBack = Utils.castView(backButtonView, R.id.button_back, "field 'mBtnBack'", Button.class);
		this.backButtonView = backButtonView;
		// DebouncingOnClickListener ignores a click that arrives while a previous click is still
		// being handled, so one quick double tap cannot finish twice.
		this.backButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnBtnBackClicked();
			}
		});
		target.mGridView = Utils.castView(Utils.findRequiredView(source, R.id.grid, "field 'mGridView'"), R.id.grid, "field 'mGridView'", GridView.class);
		okButtonView = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnBackOk'");
		okButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.OnBtnBackOk();
			}
		});
	}
	
	// detach the click listeners from the bound views
	@Override
	public void unbind() {
		// Only the listeners and this object's references are cleared. The target activity's view
		// fields keep their values.
		backButtonView.setOnClickListener(null);
		backButtonView = null;
		okButtonView.setOnClickListener(null);
		okButtonView = null;
	}
	
	private View backButtonView, okButtonView;
}
