/*
 * Wires GISImportActivity's layout to its fields and click handlers. The constructor looks up each
 * required view in source, casts it and assigns the seven widget fields. It then attaches
 * debounced click listeners to five buttons, each calling the matching handler method on the
 * activity, and keeps those button views in fields. unbind has an empty body, so it neither
 * detaches listeners nor clears fields.
 */
package com.bratania.gis.imp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class GISImportActivity_ViewBinding implements Unbinder {
  private View btnEditRepos;
  private View btnEditLayers;
  private View btnBack;
  private View btnCancel;
  private View btnImport;

  public GISImportActivity_ViewBinding(final GISImportActivity target,
                                       View source) {
    // findRequiredView fails when the id is absent from source and castView fails when the view is
    // of another class; the quoted text names the field or method in that failure message.
    target.spnRepoNames = Utils.castView(Utils.findRequiredView(source, R.id.spn_repo_to_import, "field 'spnRepoNames'"), R.id.spn_repo_to_import, "field 'spnRepoNames'", GeoDropDownSpinner.class);
    target.spnFeatSetNames = Utils.castView(Utils.findRequiredView(source, R.id.spn_featset_to_apply, "field 'spnFeatSetNames'"), R.id.spn_featset_to_apply, "field 'spnFeatSetNames'", GeoDropDownSpinner.class);
    target.spnLayerNames = Utils.castView(Utils.findRequiredView(source, R.id.spn_dstlayer, "field 'spnLayerNames'"), R.id.spn_dstlayer, "field 'spnLayerNames'", GeoDropDownSpinner.class);
    target.tvGeomType = Utils.castView(Utils.findRequiredView(source, R.id.tv_geomtype, "field 'tvGeomType'"), R.id.tv_geomtype, "field 'tvGeomType'", TextView.class);
    target.tvItemCount = Utils.castView(Utils.findRequiredView(source, R.id.tv_gis_itemcount, "field 'tvItemCount'"), R.id.tv_gis_itemcount, "field 'tvItemCount'", TextView.class);
    target.tvDBFFound = Utils.castView(Utils.findRequiredView(source, R.id.tv_gis_dbffound, "field 'tvDBFFound'"), R.id.tv_gis_dbffound, "field 'tvDBFFound'", TextView.class);
    target.spnRefSys = Utils.castView(Utils.findRequiredView(source, R.id.spn_refsys, "field 'spnRefSys'"), R.id.spn_refsys, "field 'spnRefSys'", GeoDropDownSpinner.class);
    // One local variable is reused for each of the five buttons in turn.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_editrepos, "method 'OnEditReposClicked'");
    btnEditRepos = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // being handled, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnEditReposClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_editlayers, "method 'OnEditLayersClicked'");
    btnEditLayers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnEditLayersClicked();
      }
    });
    // Back reaches the cancel logic through OnBtnBackClicked, which calls OnBtnCancelClicked.
    view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    btnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    btnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_import, "method 'OnBtnImportClicked'");
    btnImport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnImportClicked();
      }
    });
  }

  /**
   * Leaves the target's fields and the click listeners in place.
   */
  @Override
  public void unbind() {
  }
}
