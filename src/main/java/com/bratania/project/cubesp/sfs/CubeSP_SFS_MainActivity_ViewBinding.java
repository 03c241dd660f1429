/*
 * Connects the wizard screen of the main activity. It looks up the button row, the back and
 * confirm buttons and the ViewPager2 in source and assigns them to the activity's fields. Back and
 * confirm clicks go through debouncing listeners to onBackStep and onConfirmSteps. Any id missing
 * from source makes findRequiredView fail during construction, and unbind leaves the fields and
 * listeners in place.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class CubeSP_SFS_MainActivity_ViewBinding implements Unbinder {
	private CubeSP_SFS_MainActivity target;
	private View backButtonView;
	private View confirmButtonView;

	public CubeSP_SFS_MainActivity_ViewBinding(final CubeSP_SFS_MainActivity target, View source) {
		this.target = target;
		View view;
		target.mLL_wizardBtns = Utils.findRequiredView(source, R.id.ll_wizardbtns, "field 'mLL_wizardBtns'");
		view = Utils.findRequiredView(source, R.id.button_back, "field 'mButtonBack' and method 'onBackStep'");
		target.mButtonBack = Utils.castView(view, R.id.button_back, "field 'mButtonBack'", Button.class);
		backButtonView = view;
		backButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onBackStep();
			}
		});
		view = Utils.findRequiredView(source, R.id.button_confirm, "field 'mButtonConfirm' and method 'onConfirmSteps'");
		target.mButtonConfirm = Utils.castView(view, R.id.button_confirm, "field 'mButtonConfirm'", Button.class);
		confirmButtonView = view;
		confirmButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onConfirmSteps();
			}
		});
		// The pager is looked up and cast in one expression; a view of another type makes castView
		// fail.
		target.mViewPager = Utils.castView(Utils.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'", ViewPager2.class);
	}

	@Override
	public void unbind() {
	}
}
