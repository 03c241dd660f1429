/*
 * Connects the activity's view fields to their layout views and wires the OK button. Each required
 * view is looked up by id and cast to its field type. The OK button gets a debouncing listener
 * that calls OnBtnOkClicked. unbind clears the fields and that listener, and may run only once.
 */
package com.bratania.survey;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.leica.sdk.R;

public class SelectPtOnCADViewActivity_ViewBinding implements Unbinder {
  private SelectPtOnCADViewActivity target;

  private View buttonOkView;

  public SelectPtOnCADViewActivity_ViewBinding(final SelectPtOnCADViewActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'tvTitle'"), R.id.title, "field 'tvTitle'", TextView.class);
    target.tvSelItemNameLabel = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.tvselitemname, "field 'tvSelItemNameLabel'"), com.bratania.cube.v5.R.id.tvselitemname, "field 'tvSelItemNameLabel'", TextView.class);
    target.tvSelItemName = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.tvselitemname2, "field 'tvSelItemName'"), com.bratania.cube.v5.R.id.tvselitemname2, "field 'tvSelItemName'", TextView.class);
    target.btnBack = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.button_back, "field 'btnBack'"), com.bratania.cube.v5.R.id.button_back, "field 'btnBack'", Button.class);
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.button_ok, "field 'btnOk' and method 'OnBtnOkClicked'");
    target.btnOk = Utils.castView(view, com.bratania.cube.v5.R.id.button_ok, "field 'btnOk'", Button.class);
    buttonOkView = view;
    // Debouncing drops clicks that arrive too close to an earlier one, so a double tap does not
    // call OnBtnOkClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickPicture) {
        target.OnBtnOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectPtOnCADViewActivity target = this.target;
    // target is set to null below, so a second unbind throws here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSelItemNameLabel = null;
    target.tvSelItemName = null;
    target.btnBack = null;
    target.btnOk = null;

    buttonOkView.setOnClickListener(null);
    buttonOkView = null;
  }
}
