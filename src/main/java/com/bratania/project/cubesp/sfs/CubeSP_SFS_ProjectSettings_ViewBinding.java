/*
 * Binds the project-settings screen to its layout. The constructor looks up each view by id under
 * source, casts it to its field's type and stores it in the target. It then puts click listeners
 * on the cancel and back buttons, which forward to the target's onButtonClose and onButtonBack.
 * The two button views are kept in fields so that unbind can later detach those listeners, while
 * the target's view fields stay set after unbind.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class CubeSP_SFS_ProjectSettings_ViewBinding implements Unbinder
{



	/**
	 * source must already hold the inflated layout, because every view is looked up under it by
	 * id. The quoted strings name the field or method that each lookup serves.
	 */
	public CubeSP_SFS_ProjectSettings_ViewBinding (final CubeSP_SFS_ProjectSettings target, View source)
	{
		// Each of these lines repeats the same id and description in both the findRequiredView and
		// castView calls, so changing a layout id means editing both places on the line.
		target.tvPrjsetting_name = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_name, "field 'tvPrjsetting_name'"), R.id.tvsfs_prjsettings_name, "field 'tvPrjsetting_name'", TextView.class);
		target.tvPrjsetting_totpts = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_totpts, "field 'tvPrjsetting_totpts'"), R.id.tvsfs_prjsettings_totpts, "field 'tvPrjsetting_totpts'", TextView.class);
		target.tvPrjsetting_totstks = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_totstks, "field 'tvPrjsetting_totstks'"), R.id.tvsfs_prjsettings_totstks, "field 'tvPrjsetting_totstks'", TextView.class);
		target.tvPrjsetting_creationDate = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_initdate, "field 'tvPrjsetting_creationDate'"), R.id.tvsfs_prjsettings_initdate, "field 'tvPrjsetting_creationDate'", TextView.class);
		target.tvPrjsetting_lastDate = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_lastdate, "field 'tvPrjsetting_lastDate'"), R.id.tvsfs_prjsettings_lastdate, "field 'tvPrjsetting_lastDate'", TextView.class);
		target.tvPrjsetting_ellipsoidName = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_ellipsoidname, "field 'tvPrjsetting_ellipsoidName'"), R.id.tvsfs_prjsettings_ellipsoidname, "field 'tvPrjsetting_ellipsoidName'", TextView.class);
		target.tvPrjsetting_ellipsoidAxis = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_semimajoraxis, "field 'tvPrjsetting_ellipsoidAxis'"), R.id.tvsfs_prjsettings_semimajoraxis, "field 'tvPrjsetting_ellipsoidAxis'", TextView.class);
		target.tvPrjsetting_ellipsoidPeriod = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_ellipsoidperiod, "field 'tvPrjsetting_ellipsoidPeriod'"), R.id.tvsfs_prjsettings_ellipsoidperiod, "field 'tvPrjsetting_ellipsoidPeriod'", TextView.class);
		target.tvPrjsetting_projName = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_projectionname, "field 'tvPrjsetting_projName'"), R.id.tvsfs_prjsettings_projectionname, "field 'tvPrjsetting_projName'", TextView.class);
		target.tvPrjsetting_projCentralMerid = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_centralmerid, "field 'tvPrjsetting_projCentralMerid'"), R.id.tvsfs_prjsettings_centralmerid, "field 'tvPrjsetting_projCentralMerid'", TextView.class);
		target.tvPrjsetting_projFNorth = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_falsenorth, "field 'tvPrjsetting_projFNorth'"), R.id.tvsfs_prjsettings_falsenorth, "field 'tvPrjsetting_projFNorth'", TextView.class);
		target.tvPrjsetting_projFEast = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_falseeast, "field 'tvPrjsetting_projFEast'"), R.id.tvsfs_prjsettings_falseeast, "field 'tvPrjsetting_projFEast'", TextView.class);
		target.tvPrjsetting_projScaleFactor = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.tvsfs_prjsettings_scalefactor, "field 'tvPrjsetting_projScaleFactor'"), R.id.tvsfs_prjsettings_scalefactor, "field 'tvPrjsetting_projScaleFactor'", TextView.class);
		// Unlike the text fields above, the zoom-on-move view is cast to RadioGroup, so the view
		// under this id is expected to be a RadioGroup.
		target.rgMaxZoomOnmove = ViewFinder.castView (ViewFinder.findRequiredView (source, R.id.rbmaxzoomonmove, "field 'rgMaxZoomOnmove'"), R.id.rbmaxzoomonmove, "field 'rgMaxZoomOnmove'", RadioGroup.class);

		View view;
		// The cancel button is looked up as required, and its view is kept in cancelView, which
		// unbind uses to clear the listener.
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
		// The back button goes through plain findViewById instead, so a layout without it is
		// accepted. The lookup returns null, no listener is set, and unbind skips the null field.
		view = source.findViewById (R.id.button_back);
		if (view != null)
		{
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
	}



	/**
	 * These hold the two button views that received listeners. cancelView is set on every
	 * construction, while unbinder stays null when the layout has no back button.
	 */
	private View cancelView;
	private View unbinder;

    /**
     * Each field is cleared after its listener is detached, so a second unbind call does nothing.
     * The views bound into the target are left as they are.
     */
    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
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
