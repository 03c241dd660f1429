/*
 * Binds the test screen's spinner and two text views as required views, and connects the optional
 * back and close buttons to the activity's handlers. unbind removes only those two listeners.
 */
package com.bratania.wms;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;
import com.bratania.custom.SearchableSpinner;

public class WMSServerTestActivity_ViewBinding implements Unbinder {

	private View btnBack;
	private View btnClose;

	public WMSServerTestActivity_ViewBinding(final WMSServerTestActivity target, View source) {
		// A missing id or a wrong view class throws during binding, before the activity uses these
		// fields.
		target.spnLayers =Utils.castView(Utils.findRequiredView(source, R.id.layerlist, "field 'spnLayers'"), R.id.layerlist, "field 'spnLayers'", SearchableSpinner.class);
		target.tvPendingTilesInfo = Utils.castView(Utils.findRequiredView(source, R.id.pending_tiles, "field 'tvPendingTilesInfo'"), R.id.pending_tiles, "field 'tvPendingTilesInfo'", TextView.class);
		target.tvServerInfo = Utils.castView(Utils.findRequiredView(source, R.id.serverinfo, "field 'tvServerInfo'"), R.id.serverinfo, "field 'tvServerInfo'", TextView.class);
		View view;
		// Each button is optional: when the layout lacks it, the field stays null and unbind skips
		// it.
		view = source.findViewById(R.id.button_back);
		if (view != null) {
			this.btnBack = view;
			btnBack.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.OnBtnBack();
				}
			});
		}
		view = source.findViewById(R.id.btn_Close);
		if (view != null) {
			this.btnClose = view;
			btnClose.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View view) {
					target.OnBtnClose();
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
		if (btnClose != null) {
			btnClose.setOnClickListener(null);
			btnClose = null;
		}
	}

}
