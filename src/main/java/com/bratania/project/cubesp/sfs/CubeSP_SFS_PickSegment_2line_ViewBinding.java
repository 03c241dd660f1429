/*
 * Copies fifteen view references, found by id under a given root view, into fields of the target
 * object. Seven are checked as TextView and two as ImageView, and six containers are kept as plain
 * View. No listeners are attached, so there is nothing for unbind to undo.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

/**
 * Holds no state of its own; all the work happens in the constructor, which expects the root view
 * that holds each listed id.
 */
public class CubeSP_SFS_PickSegment_2line_ViewBinding implements Unbinder {
    public CubeSP_SFS_PickSegment_2line_ViewBinding(CubeSP_SFS_PickSegment_2line cubeSP_SFS_PickSegment_2line, View view) {
        // Each typed field is found in two steps: the inner call looks the id up under view, and
        // the outer call checks the result against the given class. Both calls receive the same id
        // and a description naming the field.
        cubeSP_SFS_PickSegment_2line.tvSelItemName = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.tvselitemname2, "field 'tvSelItemName'"), R.id.tvselitemname2, "field 'tvSelItemName'", TextView.class);
        cubeSP_SFS_PickSegment_2line.tvSegmentName1 = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.sfs_2l_tv_segment1, "field 'tvSegmentName1'"), R.id.sfs_2l_tv_segment1, "field 'tvSegmentName1'", TextView.class);
        cubeSP_SFS_PickSegment_2line.tvSegmentName2 = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.sfs_2l_tv_segment2, "field 'tvSegmentName2'"), R.id.sfs_2l_tv_segment2, "field 'tvSegmentName2'", TextView.class);
        cubeSP_SFS_PickSegment_2line.tvLine1GpsPoint1 = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.sfs_2l_tv_line1gpspoint1, "field 'tvLine1GpsPoint1'"), R.id.sfs_2l_tv_line1gpspoint1, "field 'tvLine1GpsPoint1'", TextView.class);
        cubeSP_SFS_PickSegment_2line.tvLine1GpsPoint2 = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.sfs_2l_tv_line1gpspoint2, "field 'tvLine1GpsPoint2'"), R.id.sfs_2l_tv_line1gpspoint2, "field 'tvLine1GpsPoint2'", TextView.class);
        cubeSP_SFS_PickSegment_2line.tvLine2GpsPoint1 = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.sfs_2l_tv_line2gpspoint1, "field 'tvLine2GpsPoint1'"), R.id.sfs_2l_tv_line2gpspoint1, "field 'tvLine2GpsPoint1'", TextView.class);
        cubeSP_SFS_PickSegment_2line.tvLine2GpsPoint2 = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.sfs_2l_tv_line2gpspoint2, "field 'tvLine2GpsPoint2'"), R.id.sfs_2l_tv_line2gpspoint2, "field 'tvLine2GpsPoint2'", TextView.class);
        cubeSP_SFS_PickSegment_2line.ivPoint1 = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.sfs_2l_iv_cadpoint1, "field 'ivPoint1'"), R.id.sfs_2l_iv_cadpoint1, "field 'ivPoint1'", ImageView.class);
        cubeSP_SFS_PickSegment_2line.ivPoint2 = binding.ViewFinder.findRequiredViewAsType(binding.ViewFinder.findRequiredView(view, R.id.sfs_2l_iv_cadpoint2, "field 'ivPoint2'"), R.id.sfs_2l_iv_cadpoint2, "field 'ivPoint2'", ImageView.class);
        // The six container fields skip the class check and are stored as the plain View returned
        // by the lookup.
        cubeSP_SFS_PickSegment_2line.llLine1_sub1 = binding.ViewFinder.findRequiredView(view, R.id.ll_line1_sub1, "field 'llLine1_sub1'");
        cubeSP_SFS_PickSegment_2line.llLine1_sub2 = binding.ViewFinder.findRequiredView(view, R.id.ll_line1_sub2, "field 'llLine1_sub2'");
        cubeSP_SFS_PickSegment_2line.llLine1_sub3 = binding.ViewFinder.findRequiredView(view, R.id.ll_line1_sub3, "field 'llLine1_sub3'");
        cubeSP_SFS_PickSegment_2line.llLine2_sub1 = binding.ViewFinder.findRequiredView(view, R.id.ll_line2_sub1, "field 'llLine2_sub1'");
        cubeSP_SFS_PickSegment_2line.llLine2_sub2 = binding.ViewFinder.findRequiredView(view, R.id.ll_line2_sub2, "field 'llLine2_sub2'");
        cubeSP_SFS_PickSegment_2line.llLine2_sub3 = binding.ViewFinder.findRequiredView(view, R.id.ll_line2_sub3, "field 'llLine2_sub3'");
    }

    /**
     * Leaves the target's fields set; with no listeners attached there is nothing to release.
     */
    @Override
    public void unbind() {
    }
}
