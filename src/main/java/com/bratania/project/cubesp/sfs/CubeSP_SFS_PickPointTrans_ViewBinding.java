/*
 * Connects the fragment's view fields to its inflated layout. The constructor looks up each
 * required view by ID in the source view, checks its type and assigns it to the matching field,
 * and unbind later sets those fields to null. The same ten fields are set in the constructor and
 * cleared in unbind, so a field added to one must be added to the other.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

/**
 * Returned as the Unbinder from ButterKnife.bind in the fragment's onCreateView and holds the
 * fragment until unbind.
 */
public class CubeSP_SFS_PickPointTrans_ViewBinding implements Unbinder {

    /**
     * Fragment whose fields are filled; unbind sets it to null, which turns later unbind calls
     * into no-ops.
     */
    private CubeSP_SFS_PickPointTrans target;

    /**
     * findRequiredView fails with the quoted field description when an ID is missing from source,
     * and castView fails the same way when the view is not of the given class, so a layout lacking
     * any of these views stops binding here.
     */
    public CubeSP_SFS_PickPointTrans_ViewBinding(CubeSP_SFS_PickPointTrans target, View source) {
        this.target = target;
        target.tvSelItemName = Utils.castView(Utils.findRequiredView(source, R.id.tvselitemname2,
                "field 'tvSelItemName'"), R.id.tvselitemname2, "field 'tvSelItemName'", TextView.class);

        target.tvSelCadPointName1 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_tv_cadpoint1,
                        "field 'tvSelCadPointName1'"),
                R.id.sfs_3p_tv_cadpoint1, "field 'tvSelCadPointName1'", TextView.class);
        target.tvSurveyedGpsPointName1 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_tv_gpspoint1,
                        "field 'tvSurveyedGpsPointName1'"),
                R.id.sfs_3p_tv_gpspoint1, "field 'tvSurveyedGpsPointName1'", TextView.class);

        target.tvSelCadPointName2 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_tv_cadpoint2,
                        "field 'tvSelCadPointName2'"),
                R.id.sfs_3p_tv_cadpoint2, "field 'tvSelCadPointName2'", TextView.class);
        target.tvSurveyedGpsPointName2 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_tv_gpspoint2,
                        "field 'tvSurveyedGpsPointName2'"),
                R.id.sfs_3p_tv_gpspoint2, "field 'tvSurveyedGpsPointName2'", TextView.class);

        target.tvSelCadPointName3 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_tv_cadpoint3,
                        "field 'tvSelCadPointName3'"),
                R.id.sfs_3p_tv_cadpoint3, "field 'tvSelCadPointName3'", TextView.class);
        target.tvSurveyedGpsPointName3 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_tv_gpspoint3,
                        "field 'tvSurveyedGpsPointName3'"),
                R.id.sfs_3p_tv_gpspoint3, "field 'tvSurveyedGpsPointName3'", TextView.class);

        // The three status icons are bound the same way as the text labels, but as ImageView.
        target.ivPoint1 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_iv_cadpoint1,
                "field 'ivPoint1'"), R.id.sfs_3p_iv_cadpoint1, "field 'ivPoint1'", ImageView.class);
        target.ivPoint2 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_iv_cadpoint2,
                "field 'ivPoint2'"), R.id.sfs_3p_iv_cadpoint2, "field 'ivPoint2'", ImageView.class);
        target.ivPoint3 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_3p_iv_cadpoint3,
                "field 'ivPoint3'"), R.id.sfs_3p_iv_cadpoint3, "field 'ivPoint3'", ImageView.class);
    }

    /**
     * Clears the fragment's view fields so they no longer reference the views after unbinding.
     */
    @Override
    public void unbind() {
        CubeSP_SFS_PickPointTrans target = this.target;
        if (target == null) {
            return;
        }
        // Clearing target before the fields means a second unbind returns at the null check
        // instead of clearing again.
        this.target = null;

        target.tvSelItemName = null;
        target.tvSelCadPointName1 = null;
        target.tvSurveyedGpsPointName1 = null;
        target.tvSelCadPointName2 = null;
        target.tvSurveyedGpsPointName2 = null;
        target.tvSelCadPointName3 = null;
        target.tvSurveyedGpsPointName3 = null;
        target.ivPoint1 = null;
        target.ivPoint2 = null;
        target.ivPoint3 = null;
    }
}
