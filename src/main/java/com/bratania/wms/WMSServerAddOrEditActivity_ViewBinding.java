/*
 * Connects the add/edit layout's views to the activity's fields and sends the three optional
 * buttons to its click handlers. The six form views are required, so a missing id or a wrong view
 * type fails during binding. Each button is looked up with findViewById and skipped when the
 * layout lacks it, which matches the @Optional handlers. unbind detaches whichever listeners were
 * set.
 */
package com.bratania.wms;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.custom.SearchableSpinner;

public class WMSServerAddOrEditActivity_ViewBinding  implements Unbinder {

	/**
	 * Kept only so unbind can remove the listeners it set; each stays null when the layout has no
	 * such button.
	 */
	private View btnBack;
	private View btnCancel;
	private View btnOk;

	public WMSServerAddOrEditActivity_ViewBinding(final WMSServerAddOrEditActivity target, View source) {
		// findRequiredView throws IllegalStateException naming the field when the id is absent,
		// and castView throws when the view is not the expected class.
		target.mSpnCountry = Utils.castView(Utils.findRequiredView(source, R.id.sp_country, "field 'mSpnCountry'"), R.id.sp_country, "field 'mSpnCountry'", SearchableSpinner.class);
		target.mETName = Utils.castView(Utils.findRequiredView(source, R.id.et_name, "field 'mETName'"), R.id.et_name, "field 'mETName'", EditText_new.class);
		target.mETURL = Utils.castView(Utils.findRequiredView(source, R.id.et_url, "field 'mETURL'"), R.id.et_url, "field 'mETURL'", EditText_new.class);
		target.mRBMaxTileSize256 = Utils.castView(Utils.findRequiredView(source, R.id.wms_maxtilesize_256, "field 'mRBMaxTileSize256'"), R.id.wms_maxtilesize_256, "field 'mRBMaxTileSize256'", RadioButton.class);
		target.mRBMaxTileSize512 = Utils.castView(Utils.findRequiredView(source, R.id.wms_maxtilesize_512, "field 'mRBMaxTileSize512'"), R.id.wms_maxtilesize_512, "field 'mRBMaxTileSize512'", RadioButton.class);
		target.mRBMaxTileSize1024 = Utils.castView(Utils.findRequiredView(source, R.id.wms_maxtilesize_1024, "field 'mRBMaxTileSize1024'"), R.id.wms_maxtilesize_1024, "field 'mRBMaxTileSize1024'", RadioButton.class);
		target.mRBMaxTileSize2048 = Utils.castView(Utils.findRequiredView(source, R.id.wms_maxtilesize_2048, "field 'mRBMaxTileSize2048'"), R.id.wms_maxtilesize_2048, "field 'mRBMaxTileSize2048'", RadioButton.class);

		View view;
		// An absent button is skipped without error, and its field stays null.
		view = source.findViewById(R.id.button_back);
		if (view != null) {
			this.btnBack = view;
			// The debouncing listener drops clicks that follow too quickly, so a double tap does
			// not run the handler twice.
			btnBack.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.OnBtnBackClicked();
				}
			});
		}
		view = source.findViewById(R.id.button_cancel);
		if (view != null) {
			this.btnCancel = view;
			btnCancel.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.OnBtnCancelClicked();
				}
			});
		}
		view = source.findViewById(R.id.button_ok);
		if (view != null) {
			this.btnOk = view;
			btnOk.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.OnBtnOkClicked();
				}
			});
		}
	}

	@Override
	public void unbind() {
		if (btnBack != null) {
			btnBack.setOnClickListener(null);
			btnBack = null;
		}
		if (btnCancel != null) {
			btnCancel.setOnClickListener(null);
			btnCancel = null;
		}
		if (btnOk != null) {
			btnOk.setOnClickListener(null);
			btnOk = null;
		}
	}

}
