/*
 * Connects the reference-system wizard page to its inflated layout. The constructor looks up each
 * view the page declares and stores it in the page's fields. It also attaches click listeners on
 * four buttons that call the page's file-import, project-import, standard-list and info handlers.
 * The button views are kept so unbind can detach those listeners and clear the fields in one pass,
 * after which the binding cannot be used again.
 */
package com.bratania.project;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

public class ProjectCreateActivity_v5_Page2Fragment_ViewBinding implements Unbinder {
  /**
   * The page being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private ProjectCreateActivity_v5_Page2Fragment target;

  /**
   * Button views are kept only so unbind can remove their click listeners.
   */
  private View viewFromFile;

  private View viewFromPrj;

  private View viewSelStd;

  private View viewInfo;

  /**
   * findRequiredView throws, naming the field or method, when the layout lacks an id, and castView
   * throws when the view has another type, so a layout mismatch fails at bind time instead of
   * leaving a null field.
   */
  public ProjectCreateActivity_v5_Page2Fragment_ViewBinding(final ProjectCreateActivity_v5_Page2Fragment target, View source) {
    this.target = target;

    View view;
    target.spn_CoordSystemType = Utils.castView(Utils.findRequiredView(source, R.id.spn_CoordSystemType, "field 'spn_CoordSystemType'"), R.id.spn_CoordSystemType, "field 'spn_CoordSystemType'", GeoDropDownSpinner.class);
    target.spn_CoordSystemList = Utils.castView(Utils.findRequiredView(source, R.id.spn_CoordSystemList, "field 'spn_CoordSystemList'"), R.id.spn_CoordSystemList, "field 'spn_CoordSystemList'", GeoDropDownSpinner.class);
    target.tv_rs_type = Utils.castView(Utils.findRequiredView(source, R.id.tv_rs_type, "field 'tv_rs_type'"), R.id.tv_rs_type, "field 'tv_rs_type'", TextView.class);
    target.tv_rs_name = Utils.castView(Utils.findRequiredView(source, R.id.tv_rs_name, "field 'tv_rs_name'"), R.id.tv_rs_name, "field 'tv_rs_name'", TextView.class);
    target.tv_rs_country = Utils.castView(Utils.findRequiredView(source, R.id.tv_rs_country, "field 'tv_rs_country'"), R.id.tv_rs_country, "field 'tv_rs_country'", TextView.class);
    target.tv_rs_ellipsoid = Utils.castView(Utils.findRequiredView(source, R.id.tv_rs_ellipsoid, "field 'tv_rs_ellipsoid'"), R.id.tv_rs_ellipsoid, "field 'tv_rs_ellipsoid'", TextView.class);
    target.tv_rs_projection = Utils.castView(Utils.findRequiredView(source, R.id.tv_rs_projection, "field 'tv_rs_projection'"), R.id.tv_rs_projection, "field 'tv_rs_projection'", TextView.class);
    target.tv_rs_scalefactor_type = Utils.castView(Utils.findRequiredView(source, R.id.tv_rs_sf_label1, "field 'tv_rs_scalefactor_type'"), R.id.tv_rs_sf_label1, "field 'tv_rs_scalefactor_type'", TextView.class);
    target.tv_rs_scalefactor_value = Utils.castView(Utils.findRequiredView(source, R.id.tv_rs_sf_label2, "field 'tv_rs_scalefactor_value'"), R.id.tv_rs_sf_label2, "field 'tv_rs_scalefactor_value'", TextView.class);
    target.ll_ts_groundtogridsf = Utils.castView(Utils.findRequiredView(source, R.id.ts_layout_groundtogridsf, "field 'll_ts_groundtogridsf'"), R.id.ts_layout_groundtogridsf, "field 'll_ts_groundtogridsf'", LinearLayout.class);
    target.ed_ts_gridtogroundsf = Utils.castView(Utils.findRequiredView(source, R.id.ed_tsgroundtogridsf, "field 'ed_ts_gridtogroundsf'"), R.id.ed_tsgroundtogridsf, "field 'ed_ts_gridtogroundsf'", EditText_new.class);
    target.cb_WannaWorkInLocal = Utils.castView(Utils.findRequiredView(source, R.id.cb_wannaworkinlocal, "field 'cb_WannaWorkInLocal'"), R.id.cb_wannaworkinlocal, "field 'cb_WannaWorkInLocal'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_fromfile, "method 'OnBtnImportFromFile'");
    viewFromFile = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on an accepted one, so a
    // quick double tap does not open the file browser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnImportFromFile();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fromprj, "method 'OnBtnImportFromPrj'");
    viewFromPrj = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnImportFromPrj();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_selstd, "method 'OnBtnSelStdRS'");
    viewSelStd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnSelStdRS();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_info, "method 'OnBtnInfoRS'");
    viewInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnInfoRS();
      }
    });
  }

  @Override
  public void unbind() {
    ProjectCreateActivity_v5_Page2Fragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the page's references to views that belong to the discarded
    // layout.
    target.spn_CoordSystemType = null;
    target.spn_CoordSystemList = null;
    target.tv_rs_type = null;
    target.tv_rs_name = null;
    target.tv_rs_country = null;
    target.tv_rs_ellipsoid = null;
    target.tv_rs_projection = null;
    target.tv_rs_scalefactor_type = null;
    target.tv_rs_scalefactor_value = null;
    target.ll_ts_groundtogridsf = null;
    target.ed_ts_gridtogroundsf = null;
    target.cb_WannaWorkInLocal = null;

    // Listeners are removed before the references are dropped, so the buttons no longer reach the
    // page through their anonymous listeners.
    viewFromFile.setOnClickListener(null);
    viewFromFile = null;
    viewFromPrj.setOnClickListener(null);
    viewFromPrj = null;
    viewSelStd.setOnClickListener(null);
    viewSelStd = null;
    viewInfo.setOnClickListener(null);
    viewInfo = null;
  }
}
