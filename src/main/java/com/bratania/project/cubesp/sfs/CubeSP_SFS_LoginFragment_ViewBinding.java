/*
 * Connects the login fragment's views. The spinner_language view becomes cbLanguage and reports
 * every touch to OnSelectingLanguage. The imgbtn_exit view becomes mImgbtnExit, and its clicks go
 * through a debouncing listener to onExit. Each lookup uses findRequiredView, which fails when the
 * id is missing from source, and unbind leaves the fields and listeners as they are.
 */
package com.bratania.project.cubesp.sfs;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class CubeSP_SFS_LoginFragment_ViewBinding implements Unbinder {
	private View languageSpinnerView;
	private View exitButtonView;

	@SuppressLint("ClickableViewAccessibility")
	public CubeSP_SFS_LoginFragment_ViewBinding(final CubeSP_SFS_LoginFragment target, View source) {
		View view;
		view = Utils.findRequiredView(source, R.id.spinner_language, "field 'cbLanguage' and method 'OnSelectingLanguage'");
		target.cbLanguage = Utils.castView(view, R.id.spinner_language, "field 'cbLanguage'", GeoDropDownSpinner.class);
		languageSpinnerView = view;
		// Returning false leaves every touch event unconsumed, so the spinner's own onTouchEvent
		// still handles them.
		languageSpinnerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				target.OnSelectingLanguage();
				return false;
			}
		});
		// The exit button is wired like the spinner, but with a debouncing click listener instead
		// of a touch listener.
		view = Utils.findRequiredView(source, R.id.imgbtn_exit, "field 'mImgbtnExit' and method 'onExit'");
		target.mImgbtnExit = Utils.castView(view, R.id.imgbtn_exit, "field 'mImgbtnExit'", ImageButton.class);
		exitButtonView = view;
		exitButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onExit();
			}
		});
	  }

	  @Override
	  public void unbind() {
	  }
}
