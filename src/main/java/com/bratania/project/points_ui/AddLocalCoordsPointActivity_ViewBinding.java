/*
 * Copies the widgets of an inflated layout into fields of an AddLocalCoordsPointActivity, all at
 * once in the constructor. Each field is found by id under the given root view with
 * ViewFinder.findRequiredView, then cast to its declared widget type with ViewFinder.castView.
 * Both calls get the same text naming the field. unbind does nothing, so the fields keep their
 * references afterwards.
 */
package com.bratania.project.points_ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewFinder;
import com.bratania.PointSymbols.ViewPointSymbol;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class AddLocalCoordsPointActivity_ViewBinding
  implements Unbinder
{
  /**
   * The view passed in must already hold all fourteen ids looked up below. The activity's fields
   * must be accessible from this package, because they are assigned directly.
   */
  public AddLocalCoordsPointActivity_ViewBinding(AddLocalCoordsPointActivity activity, View view)
  {
    activity.et_name = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.et_name, "field 'et_name'"), R.id.et_name, "field 'et_name'", EditText_new.class);
    activity.et_x = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.et_x, "field 'et_x'"), R.id.et_x, "field 'et_x'", EditText_new.class);
    activity.et_y = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.et_y, "field 'et_y'"), R.id.et_y, "field 'et_y'", EditText_new.class);
    activity.et_h = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.et_h, "field 'et_h'"), R.id.et_h, "field 'et_h'", EditText_new.class);
    activity.et_code = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.et_code, "field 'et_code'"), R.id.et_code, "field 'et_code'", EditText_new.class);
    activity.et_layer = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.et_layer, "field 'et_layer'"), R.id.et_layer, "field 'et_layer'", EditText_new.class);
    activity.sp_coor = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.sp_coor, "field 'sp_coor'"), R.id.sp_coor, "field 'sp_coor'", Spinner.class);
    activity.sp_attr = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.sp_attr, "field 'sp_attr'"), R.id.sp_attr, "field 'sp_attr'", Spinner.class);
    activity.tv_x = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.tv_x, "field 'tv_x'"), R.id.tv_x, "field 'tv_x'", TextView.class);
    activity.tv_y = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.tv_y, "field 'tv_y'"), R.id.tv_y, "field 'tv_y'", TextView.class);
    activity.tv_h = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.tv_h, "field 'tv_h'"), R.id.tv_h, "field 'tv_h'", TextView.class);
    activity.et_symbol = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.et_symbol, "field 'et_symbol'"), R.id.et_symbol, "field 'et_symbol'", EditText_new.class);
    // The field name and the resource id differ here. When renaming either one, keep the id and
    // the quoted field text in step for both ViewFinder calls.
    activity.ll_symbol = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.layoutSymbolPreview, "field 'll_symbol'"), R.id.layoutSymbolPreview, "field 'll_symbol'", LinearLayout.class);
    activity.vw_symbol = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.viewPointSymbol, "field 'vw_symbol'"), R.id.viewPointSymbol, "field 'vw_symbol'", ViewPointSymbol.class);
  }

    /**
     * Nothing is cleared here, so the activity's fields still point at the views after unbind.
     */
    @Override
    public void unbind() {
    }
}
