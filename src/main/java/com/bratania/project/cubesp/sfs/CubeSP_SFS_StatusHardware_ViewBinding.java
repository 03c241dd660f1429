/*
 * Binds the hardware-status activity. Three status TextViews are looked up by id and cast, and the
 * cancel and back buttons, both required here, get listeners that forward to onButtonClose and
 * onButtonBack. The target and both button views are kept so that unbind can clear the bound
 * fields and detach the listeners.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class CubeSP_SFS_StatusHardware_ViewBinding implements Unbinder
{



	public CubeSP_SFS_StatusHardware_ViewBinding (final CubeSP_SFS_StatusHardware target, View source)
	{
		// target is stored first so that unbind can later clear the three fields assigned below.
		this.target = target;
		target.tvStsHw_GPS = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tv_stshw_gps, "field 'tvStsHw_GPS'"), R.id.tv_stshw_gps, "field 'tvStsHw_GPS'", TextView.class);
		target.tvStsHw_BTT = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tv_stshw_battery, "field 'tvStsHw_BTT'"), R.id.tv_stshw_battery, "field 'tvStsHw_BTT'", TextView.class);
		target.tvStsHw_CAN = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tv_stshw_can, "field 'tvStsHw_CAN'"), R.id.tv_stshw_can, "field 'tvStsHw_CAN'", TextView.class);

		View view;
		view = ViewFinder.findRequiredView (source, R.id.button_cancel, "method 'onButtonClose'");
		cancelView = view;
		view.setOnClickListener (new ClickListener ()
		{
			@Override
			public void doClick (View p0)
			{
				target.onButtonClose ();
			}
		});
		view = ViewFinder.findRequiredView (source, R.id.button_back, "method 'onButtonBack'");
		unbinder = view;
		view.setOnClickListener (new ClickListener ()
		{
			@Override
			public void doClick (View p0)
			{
				target.onButtonBack ();
			}
		});
	}



	/**
	 * Each of these is set to null once it has been released, so repeated unbind calls skip every
	 * branch.
	 */
	private CubeSP_SFS_StatusHardware target;
	private View cancelView;
	private View unbinder;

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor and clears the bound views.
        if (target != null) {
            target.tvStsHw_GPS = null;
            target.tvStsHw_BTT = null;
            target.tvStsHw_CAN = null;
            target = null;
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(null);
            cancelView = null;
        }
        if (unbinder != null) {
            unbinder.setOnClickListener(null);
            unbinder = null;
        }
    }
}
