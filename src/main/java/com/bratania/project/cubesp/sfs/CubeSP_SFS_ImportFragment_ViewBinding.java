/*
 * Connects the import fragment's set-folder button: the view with id btn_setfolder is stored in
 * mBtnSetFolder, and its clicks go through a debouncing listener to OnBtnSetFolder. unbind does
 * nothing, so the field and the listener stay in place.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class CubeSP_SFS_ImportFragment_ViewBinding implements Unbinder {
	  private View setFolderButtonView;

	  public CubeSP_SFS_ImportFragment_ViewBinding(final CubeSP_SFS_ImportFragment target, View source) {
		View view;
		view = Utils.findRequiredView(source, R.id.btn_setfolder, "field 'mBtnSetFolder' and method 'OnBtnSetFolder'");
		target.mBtnSetFolder = Utils.castView(view, R.id.btn_setfolder, "field 'mBtnSetFolder'", ImageButton.class);
		setFolderButtonView = view;
		setFolderButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.OnBtnSetFolder();
			}
		});
	  }

	  @Override
	  public void unbind() {
	  }
}
