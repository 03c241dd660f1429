/*
 * Binds GISNoDBFExportActivity's view fields and button handlers. The constructor looks up each
 * required view by id, casts it to the field's type and stores it in the activity. It then
 * connects the back, cancel and export buttons to the matching activity methods. unbind removes
 * those three listeners again.
 */
package com.bratania.gis.exp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

/**
 * Holds only the three button views, so unbind can detach their listeners. The activity's view
 * fields are left set after unbind.
 */
public class GISNoDBFExportActivity_ViewBinding implements Unbinder
{
  private View viewBack;
  private View viewCancel;
  private View viewExport;

  public GISNoDBFExportActivity_ViewBinding(GISNoDBFExportActivity activity, View view)
  {
    // findRequiredView throws if the id is missing from the layout, and castView throws if the
    // view has a different type. The description string names the field in that error.
    activity.spnGeomTypes = Utils.castView(Utils.findRequiredView(view, R.id.spn_geomtype_to_export, "field 'spnGeomTypes'"), R.id.spn_geomtype_to_export, "field 'spnGeomTypes'", GeoDropDownSpinner.class);
    activity.tvLblPointCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_lbl_point_count, "field 'tvLblPointCount'"), R.id.tv_lbl_point_count, "field 'tvLblPointCount'", TextView.class);
    activity.tvPointCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_point_count, "field 'tvPointCount'"), R.id.tv_point_count, "field 'tvPointCount'", TextView.class);
    activity.tvLblPolylineCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_lbl_pline_count, "field 'tvLblPolylineCount'"), R.id.tv_lbl_pline_count, "field 'tvLblPolylineCount'", TextView.class);
    activity.tvPolylineCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_pline_count, "field 'tvPolylineCount'"), R.id.tv_pline_count, "field 'tvPolylineCount'", TextView.class);
    activity.tvLblPolygonCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_lbl_pgon_count, "field 'tvLblPolygonCount'"), R.id.tv_lbl_pgon_count, "field 'tvLblPolygonCount'", TextView.class);
    activity.tvPolygonCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_pgon_count, "field 'tvPolygonCount'"), R.id.tv_pgon_count, "field 'tvPolygonCount'", TextView.class);
    activity.tvLblArcCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_lbl_arc_count, "field 'tvLblArcCount'"), R.id.tv_lbl_arc_count, "field 'tvLblArcCount'", TextView.class);
    activity.tvArcCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_arc_count, "field 'tvArcCount'"), R.id.tv_arc_count, "field 'tvArcCount'", TextView.class);
    activity.tvLblCircleCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_lbl_circle_count, "field 'tvLblCircleCount'"), R.id.tv_lbl_circle_count, "field 'tvLblCircleCount'", TextView.class);
    activity.tvCircleCount = Utils.castView(Utils.findRequiredView(view, R.id.tv_circle_count, "field 'tvCircleCount'"), R.id.tv_circle_count, "field 'tvCircleCount'", TextView.class);
    activity.spnRefSys = Utils.castView(Utils.findRequiredView(view, R.id.spn_refsys, "field 'spnRefSys'"), R.id.spn_refsys, "field 'spnRefSys'", GeoDropDownSpinner.class);
    // A final copy of the activity, so the anonymous listeners below can call its handlers.
    final GISNoDBFExportActivity target = activity;

    View findRequiredView = Utils.findRequiredView(view, R.id.button_back, "method 'OnBtnBackClicked'");
    this.viewBack = findRequiredView;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, which keeps
    // a double tap from starting the same action twice.
    findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
            target.OnBtnBackClicked();
        }
    });

    findRequiredView = Utils.findRequiredView(view, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    this.viewCancel = findRequiredView;
    findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
            target.OnBtnCancelClicked();
        }
    });

    findRequiredView = Utils.findRequiredView(view, R.id.button_export, "method 'OnBtnExportClicked'");
    this.viewExport = findRequiredView;
    findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
            target.OnBtnExportClicked();
        }
    });
  }

  /**
   * Clears each listener and then nulls the view, so a second call would fail on the null fields.
   */
  @Override
  public void unbind()
  {
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewExport.setOnClickListener(null);
    viewExport = null;
  }
}
