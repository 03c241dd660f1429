/*
 * Wires DistoSetupActivity to its layout. It fills the brand radio group field and routes the
 * Bratania, Leica and exit clicks to the activity's handlers. findRequiredView throws if source
 * lacks any of these ids, so the view passed in must contain all four.
 */
package com.bratania.survey.disto;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class DistoSetupActivity_ViewBinding implements Unbinder {
  private View brataniaButton;
  private View leicaButton;
  private View exitButton;

  public DistoSetupActivity_ViewBinding(final DistoSetupActivity target, View source) {
    // castView also checks that the found view really is a RadioGroup before assigning the field.
    target.mRadioGroupBrand = Utils.castView(Utils.findRequiredView(source, R.id.RadioGroup_Brand, "field 'mRadioGroupBrand'"),
        R.id.RadioGroup_Brand, "field 'mRadioGroupBrand'", RadioGroup.class);
    // The Bratania radio button reaches OnRadioButtonBrataniaClicked, which ends up selecting
    // Mileseey.
    brataniaButton = Utils.findRequiredView(source, R.id.RadioButton_Bratania, "method 'OnRadioButtonBrataniaClicked'");
    // The debouncing listener suppresses rapid repeat clicks, so one tap triggers one brand
    // update.
    brataniaButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnRadioButtonBrataniaClicked();
      }
    });
    // Leica goes through the same updateSearchFragment(false) path as Bratania. Only the checked
    // radio id decides the brand.
    leicaButton = Utils.findRequiredView(source, R.id.RadioButton_Leica, "method 'OnRadioButtonLeicaClicked'");
    leicaButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnRadioButtonLeicaClicked();
      }
    });
    exitButton = Utils.findRequiredView(source, R.id.button_exit, "method 'OnButtonExitClicked'");
    // Exit is debounced as well, so a double tap does not cancel and finish twice.
    exitButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonExitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    
  }
}
