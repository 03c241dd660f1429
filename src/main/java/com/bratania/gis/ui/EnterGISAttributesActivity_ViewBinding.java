/*
 * Connects the attribute-entry screen's layout to EnterGISAttributesActivity by assigning three
 * buttons, three text views, two image buttons and a linear layout to the target's fields. The
 * five buttons also get click listeners that call the target's matching handler. Those five views
 * are kept in this binding so unbind can take the listeners off again.
 */
package com.bratania.gis.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class EnterGISAttributesActivity_ViewBinding implements Unbinder {
  /**
   * Holds one field per view with a listener. The text views and the layout for the input rows are
   * bound to target fields only, so they need no cleanup here.
   */
  private View viewBack;

  private View viewOk;

  private View viewCancel;

  private View viewPrevFeatSet;

  private View viewNextFeatSet;

  /**
   * source is the view the ids are searched under. target receives the field assignments and is
   * the object every listener calls.
   */
  public EnterGISAttributesActivity_ViewBinding(final EnterGISAttributesActivity target,
      View source) {
    View view;
    // Each button is found once, and that same view is used for the typed target field, the field
    // kept here and its listener.
    view = binding.ViewFinder.findView(source, R.id.button_back, "field 'btnBack' and method 'onBtnBackClicked'");
    target.btnBack = binding.ViewFinder.castView(view, R.id.button_back, "field 'btnBack'", Button.class);
    viewBack = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.onBtnBackClicked();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_ok, "field 'btnOk' and method 'onBtnOkClicked'");
    target.btnOk = binding.ViewFinder.castView(view, R.id.button_ok, "field 'btnOk'", Button.class);
    viewOk = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.onBtnOkClicked();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_cancel, "field 'btnCancel' and method 'onBtnCancelClicked'");
    target.btnCancel = binding.ViewFinder.castView(view, R.id.button_cancel, "field 'btnCancel'", Button.class);
    viewCancel = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.onBtnCancelClicked();
      }
    });
    // The three text views only receive field assignments, so they are cast and assigned without a
    // listener.
    target.tvFeatSetName = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.textview_featset_name, "field 'tvFeatSetName'"), R.id.textview_featset_name, "field 'tvFeatSetName'", TextView.class);
    target.tvFeatSetDescr = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.textview_featset_descr, "field 'tvFeatSetDescr'"), R.id.textview_featset_descr, "field 'tvFeatSetDescr'", TextView.class);
    target.tvFeatSetIndexInfo = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.textview_featset_indexinfo, "field 'tvFeatSetIndexInfo'"), R.id.textview_featset_indexinfo, "field 'tvFeatSetIndexInfo'", TextView.class);
    // The previous and next buttons are cast to ImageButton, unlike the Button cast used for the
    // three buttons above.
    view = binding.ViewFinder.findView(source, R.id.btn_prev_featset, "field 'ibPrevFeatSet' and method 'onBtnPrevFeatSetClicked'");
    target.ibPrevFeatSet = binding.ViewFinder.castView(view, R.id.btn_prev_featset, "field 'ibPrevFeatSet'", ImageButton.class);
    viewPrevFeatSet = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.onBtnPrevFeatSetClicked();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.btn_next_featset, "field 'ibNextFeatSet' and method 'onBtnNextFeatSetClicked'");
    target.ibNextFeatSet = binding.ViewFinder.castView(view, R.id.btn_next_featset, "field 'ibNextFeatSet'", ImageButton.class);
    viewNextFeatSet = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.onBtnNextFeatSetClicked();
      }
    });
    // llFeaturesInput is bound last and only as a field, with no listener.
    target.llFeaturesInput = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.ll_featuresinput, "field 'llFeaturesInput'"), R.id.ll_featuresinput, "field 'llFeaturesInput'", LinearLayout.class);
  }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (viewBack != null) {
            viewBack.setOnClickListener(null);
            viewBack = null;
        }
        if (viewOk != null) {
            viewOk.setOnClickListener(null);
            viewOk = null;
        }
        if (viewCancel != null) {
            viewCancel.setOnClickListener(null);
            viewCancel = null;
        }
        if (viewPrevFeatSet != null) {
            viewPrevFeatSet.setOnClickListener(null);
            viewPrevFeatSet = null;
        }
        if (viewNextFeatSet != null) {
            viewNextFeatSet.setOnClickListener(null);
            viewNextFeatSet = null;
        }
    }
}
