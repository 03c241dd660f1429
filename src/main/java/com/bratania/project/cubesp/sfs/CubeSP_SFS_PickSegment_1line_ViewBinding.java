/*
 * Binds the layout views of CubeSP_SFS_PickSegment_1line into its package-private fields, in the
 * form ButterKnife's generated bindings take. Each id is looked up in the source view and, for
 * typed fields, cast to TextView or ImageView. drawPanel and currentLabel are not set here.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class CubeSP_SFS_PickSegment_1line_ViewBinding implements Unbinder {
  /**
   * Every lookup is required: a missing id fails with an exception whose message names the field,
   * so the layout and the fields must match.
   */
  public CubeSP_SFS_PickSegment_1line_ViewBinding(CubeSP_SFS_PickSegment_1line target, View source) {
    target.tvSelItemName = Utils.castView(Utils.findRequiredView(source, R.id.tvselitemname2, "field 'tvSelItemName'"),
        R.id.tvselitemname2, "field 'tvSelItemName'", TextView.class);
    target.tvSegmentName = Utils.castView(Utils.findRequiredView(source, R.id.sfs_1l1p_tv_segment, "field 'tvSegmentName'"),
        R.id.sfs_1l1p_tv_segment, "field 'tvSegmentName'", TextView.class);
    target.tvGpsPoint1 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_1l_tv_gpspoint1, "field 'tvGpsPoint1'"),
        R.id.sfs_1l_tv_gpspoint1, "field 'tvGpsPoint1'", TextView.class);
    target.tvGpsPoint2 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_1l_tv_gpspoint2, "field 'tvGpsPoint2'"),
        R.id.sfs_1l_tv_gpspoint2, "field 'tvGpsPoint2'", TextView.class);
    target.tvGpsPoint3 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_1l_tv_gpspoint3, "field 'tvGpsPoint3'"),
        R.id.sfs_1l_tv_gpspoint3, "field 'tvGpsPoint3'", TextView.class);
    // The three line sub-views stay plain View, so no cast is needed.
    target.llLine_sub1 = Utils.findRequiredView(source, R.id.ll_line_sub1, "field 'llLine_sub1'");
    target.llLine_sub2 = Utils.findRequiredView(source, R.id.ll_line_sub2, "field 'llLine_sub2'");
    target.llLine_sub3 = Utils.findRequiredView(source, R.id.ll_line_sub3, "field 'llLine_sub3'");
    target.ivPoint1 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_1l_iv_cadpoint1, "field 'ivPoint1'"),
        R.id.sfs_1l_iv_cadpoint1, "field 'ivPoint1'", ImageView.class);
    target.ivPoint2 = Utils.castView(Utils.findRequiredView(source, R.id.sfs_1l_iv_cadpoint2, "field 'ivPoint2'"),
        R.id.sfs_1l_iv_cadpoint2, "field 'ivPoint2'", ImageView.class);
  }

  /**
   * Does nothing, so the target keeps its view references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
