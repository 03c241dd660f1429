/*
 * Wires the views of the feature-set repository editor's layout into an
 * EditGISFeatureSetRepositoryActivity and routes their clicks to its handler methods, then undoes
 * the listener wiring on unbind. The constructor looks up each view in source by resource id,
 * assigns typed references to the target's fields, and attaches a click listener that calls one
 * handler on the target. Every view that gets a listener is also kept in a private field of this
 * binding, and unbind uses exactly those fields to detach the listeners. Both expand buttons are
 * wired to the same handler, OnBtnExpand1Click.
 */
package com.bratania.gis.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class EditGISFeatureSetRepositoryActivity_ViewBinding implements Unbinder {
  /**
   * Views that receive click listeners are held here only so unbind can detach them. Views bound
   * as plain fields, such as the top panel and the name editors, are not kept because nothing is
   * attached to them.
   */
  private View viewExpand1;

  private View viewExpand2;

  private View viewFeatSetListHeader;

  private View viewEdit;

  private View viewAdd;

  private View viewDelete;

  private View viewBack;

  private View viewCancel;

  private View viewOk;

  /**
   * source is the root the ids are looked up under. target receives the field assignments and is
   * the object each listener calls.
   */
  public EditGISFeatureSetRepositoryActivity_ViewBinding(final EditGISFeatureSetRepositoryActivity target,
      View source) {
    View view;
    // The top panel is bound for the activity's own use only. It gets no listener and so has no
    // entry in unbind.
    target.llTopPanel = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.top_panel, "field 'llTopPanel'"), R.id.top_panel, "field 'llTopPanel'", LinearLayout.class);
    // The found view serves as both the ibExpand1 field and the click source, so it is looked up
    // once and reused for the cast and the listener.
    view = binding.ViewFinder.findView(source, R.id.btn_expand1, "field 'ibExpand1' and method 'OnBtnExpand1Click'");
    target.ibExpand1 = binding.ViewFinder.castView(view, R.id.btn_expand1, "field 'ibExpand1'", ImageButton.class);
    viewExpand1 = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnExpand1Click();
      }
    });
    // The second expand button also calls OnBtnExpand1Click, as its description string says, so
    // either button triggers the same handler on the target.
    view = binding.ViewFinder.findView(source, R.id.btn_expand2, "field 'ibExpand2' and method 'OnBtnExpand1Click'");
    target.ibExpand2 = binding.ViewFinder.castView(view, R.id.btn_expand2, "field 'ibExpand2'", ImageButton.class);
    viewExpand2 = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnExpand1Click();
      }
    });
    target.etRepoName = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.et_name, "field 'etRepoName'"), R.id.et_name, "field 'etRepoName'", EditText_new.class);
    target.etRepoDescr = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.et_descr, "field 'etRepoDescr'"), R.id.et_descr, "field 'etRepoDescr'", EditText_new.class);
    target.lvRepoFeatSets = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.listview_repofeatsets, "field 'lvRepoFeatSets'"), R.id.listview_repofeatsets, "field 'lvRepoFeatSets'", ListView.class);
    // The header row is bound only for clicks and is never assigned to a target field, so this
    // binding's reference is the only one it keeps.
    view = binding.ViewFinder.findView(source, R.id.ll_featsetlist_header, "method 'OnClickFeatSetListheader'");
    viewFeatSetListHeader = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnClickFeatSetListheader();
      }
    });
    // The remaining six buttons follow the same pattern: find by id, remember the view for unbind,
    // and forward clicks to the matching no-argument handler on target. The clicked view p0 is not
    // passed on.
    view = binding.ViewFinder.findView(source, R.id.button_edit, "method 'OnBtnEditClicked'");
    viewEdit = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnEditClicked();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_add, "method 'OnBtnAddClicked'");
    viewAdd = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnAddClicked();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_delete, "method 'OnBtnDeleteClicked'");
    viewDelete = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnDeleteClicked();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    viewBack = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnBackClicked();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    viewCancel = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnCancelClicked();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
    viewOk = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnOkClicked();
      }
    });
  }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (viewExpand1 != null) {
            viewExpand1.setOnClickListener(null);
            viewExpand1 = null;
        }
        if (viewExpand2 != null) {
            viewExpand2.setOnClickListener(null);
            viewExpand2 = null;
        }
        if (viewFeatSetListHeader != null) {
            viewFeatSetListHeader.setOnClickListener(null);
            viewFeatSetListHeader = null;
        }
        if (viewEdit != null) {
            viewEdit.setOnClickListener(null);
            viewEdit = null;
        }
        if (viewAdd != null) {
            viewAdd.setOnClickListener(null);
            viewAdd = null;
        }
        if (viewDelete != null) {
            viewDelete.setOnClickListener(null);
            viewDelete = null;
        }
        if (viewBack != null) {
            viewBack.setOnClickListener(null);
            viewBack = null;
        }
        if (viewCancel != null) {
            viewCancel.setOnClickListener(null);
            viewCancel = null;
        }
        if (viewOk != null) {
            viewOk.setOnClickListener(null);
            viewOk = null;
        }
    }
}
