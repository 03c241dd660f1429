/*
 * Wires ProjectInfoActivity_v5's fields and the symbol library, OK and back click methods to views
 * under a given root. Each view comes from ViewFinder.findRequiredView and is type-checked with
 * ViewFinder.castView; a description naming the target field or method goes with each call. The
 * three button views are kept so unbind can remove their listeners.
 */
package com.bratania.project;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ProjectInfoActivity_v5_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can detach the listener that calls onBtnSymbolLibrary.
   */
  private View symbolLibraryButtonView;

  private View buttonOkView;

  private View buttonBackView;

  /**
   * Assigns every injected field of the target and hooks the three buttons to their activity
   * methods. The activity's fields are unusable until this constructor has run.
   */
  public ProjectInfoActivity_v5_ViewBinding(final ProjectInfoActivity_v5 target, View source) {
    View view;
    view = ViewFinder.findRequiredView(source, R.id.textview_title, "field 'tv_title'");
    target.tv_title = ViewFinder.castView(view, R.id.textview_title, "field 'tv_title'", TextView.class);
    view = ViewFinder.findRequiredView(source, R.id.spn_CoordSystemType, "field 'spinner_CoordSystemType'");
    target.spinner_CoordSystemType = ViewFinder.castView(view, R.id.spn_CoordSystemType, "field 'spinner_CoordSystemType'", GeoDropDownSpinner.class);
    view = ViewFinder.findRequiredView(source, R.id.layout_enable_gis, "field 'layout_enableGIS'");
    target.layout_enableGIS = ViewFinder.castView(view, R.id.layout_enable_gis, "field 'layout_enableGIS'", LinearLayout.class);
    view = ViewFinder.findRequiredView(source, R.id.checkbox_enable_gis, "field 'toggle_enableGIS'");
    target.toggle_enableGIS = ViewFinder.castView(view, R.id.checkbox_enable_gis, "field 'toggle_enableGIS'", ToggleButton.class);
    view = ViewFinder.findRequiredView(source, R.id.ed_tsgroundtogridsf, "field 'edTSGridToGroundSF'");
    target.edTSGridToGroundSF = ViewFinder.castView(view, R.id.ed_tsgroundtogridsf, "field 'edTSGridToGroundSF'", EditText_new.class);
    view = ViewFinder.findRequiredView(source, R.id.et_symbolLibrary, "field 'textViewSymbolLibrary'");
    target.textViewSymbolLibrary = ViewFinder.castView(view, R.id.et_symbolLibrary, "field 'textViewSymbolLibrary'", TextView.class);
    // The button with id btn_symbolLibrary drives the picker, while the field
    // textViewSymbolLibrary is a separate view, et_symbolLibrary, that only shows the name.
    view = ViewFinder.findRequiredView(source, R.id.btn_symbolLibrary, "method 'onBtnSymbolLibrary'");
    symbolLibraryButtonView = view;
    // Forwards clicks to onBtnSymbolLibrary, which starts the picker under request code 3.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnSymbolLibrary();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'onBtnOkClick'");
    buttonOkView = view;
    // Forwards clicks to onBtnOkClick, the save-and-continue flow.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnOkClick();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'onBtnBackClick'");
    buttonBackView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnBackClick();
      }
    });
    // Builds the edit text list in @BindViews order; onCreate reads positions 0 to 4 as name,
    // operator, instrument, notes and creation date.
    target.etList = ViewFinder.listOf(ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_PrjName, "field 'etList'"), R.id.ed_PrjName, "field 'etList'", EditText.class), ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_OperatorName, "field 'etList'"), R.id.ed_OperatorName, "field 'etList'", EditText.class), ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_InstrumentType, "field 'etList'"), R.id.ed_InstrumentType, "field 'etList'", EditText.class), ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_Notes, "field 'etList'"), R.id.ed_Notes, "field 'etList'", EditText.class), ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.ed_CreationDate, "field 'etList'"), R.id.ed_CreationDate, "field 'etList'", EditText.class));
  }

  @Override
  public void unbind() {
    // Clears all three listeners so the views no longer reach the activity, then releases the
    // references. The activity's injected fields stay set.
    symbolLibraryButtonView.setOnClickListener(null);
    symbolLibraryButtonView = null;
    buttonOkView.setOnClickListener(null);
    buttonOkView = null;
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
  }
}
