/*
 * Wires GISExportActivity to its layout. The constructor finds each required view by id in the
 * given root, casts it to the field's type and assigns it straight onto the activity. It then
 * attaches click listeners to the back, cancel and export buttons that call the activity's
 * matching handlers. ButterKnife.bind in the activity's onCreate passes the activity and its decor
 * view as the two arguments.
 */
package com.bratania.gis.exp;

import android.view.View;
import android.widget.TextView;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class GISExportActivity_ViewBinding implements Unbinder {
  /**
   * Button views kept by the binding after their listeners are attached.
   */
  private View backButton;
  private View cancelButton;
  private View exportButton;

  /**
   * Writes directly into the activity's fields, so they must stay non-private and in this package.
   * The layout must contain every id with a view of the class passed to castView.
   */
  public GISExportActivity_ViewBinding(final GISExportActivity target, View source) {
    target.spnRepoNames = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.spn_repo_to_export, "field 'spnRepoNames'"), R.id.spn_repo_to_export, "field 'spnRepoNames'", GeoDropDownSpinner.class);
    target.spnGeomTypes = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.spn_geomtype_to_export, "field 'spnGeomTypes'"), R.id.spn_geomtype_to_export, "field 'spnGeomTypes'", GeoDropDownSpinner.class);
    target.tvLblPointCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_lbl_point_count, "field 'tvLblPointCount'"), R.id.tv_lbl_point_count, "field 'tvLblPointCount'", TextView.class);
    target.tvPointCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_point_count, "field 'tvPointCount'"), R.id.tv_point_count, "field 'tvPointCount'", TextView.class);
    target.tvLblPolylineCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_lbl_pline_count, "field 'tvLblPolylineCount'"), R.id.tv_lbl_pline_count, "field 'tvLblPolylineCount'", TextView.class);
    target.tvPolylineCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_pline_count, "field 'tvPolylineCount'"), R.id.tv_pline_count, "field 'tvPolylineCount'", TextView.class);
    target.tvLblPolygonCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_lbl_pgon_count, "field 'tvLblPolygonCount'"), R.id.tv_lbl_pgon_count, "field 'tvLblPolygonCount'", TextView.class);
    target.tvPolygonCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_pgon_count, "field 'tvPolygonCount'"), R.id.tv_pgon_count, "field 'tvPolygonCount'", TextView.class);
    target.tvLblArcCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_lbl_arc_count, "field 'tvLblArcCount'"), R.id.tv_lbl_arc_count, "field 'tvLblArcCount'", TextView.class);
    target.tvArcCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_arc_count, "field 'tvArcCount'"), R.id.tv_arc_count, "field 'tvArcCount'", TextView.class);
    target.tvLblCircleCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_lbl_circle_count, "field 'tvLblCircleCount'"), R.id.tv_lbl_circle_count, "field 'tvLblCircleCount'", TextView.class);
    target.tvCircleCount = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.tv_circle_count, "field 'tvCircleCount'"), R.id.tv_circle_count, "field 'tvCircleCount'", TextView.class);
    target.spnRefSys = ViewFinder.castView(
        ViewFinder.findRequiredView(source, R.id.spn_refsys, "field 'spnRefSys'"), R.id.spn_refsys, "field 'spnRefSys'", GeoDropDownSpinner.class);
    // Buttons are only looked up, not cast, since a plain View is enough for setOnClickListener.
    backButton =
        ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    // Each listener forwards to the handler on target; the back handler itself calls
    // OnBtnCancelClicked.
    backButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnBackClicked();
      }
    });
    cancelButton =
        ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    cancelButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnCancelClicked();
      }
    });
    exportButton =
        ViewFinder.findRequiredView(source, R.id.button_export, "method 'OnBtnExportClicked'");
    exportButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnExportClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
