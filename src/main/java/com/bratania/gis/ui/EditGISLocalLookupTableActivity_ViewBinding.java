/*
 * Connects the lookup-table editor's list and two text editors to EditGISLocalLookupTableActivity
 * and forwards each of its nine buttons to the matching handler there. The constructor finds every
 * view in source by resource id. The three field views are cast and assigned, while each button is
 * remembered here and given a click listener that calls one no-argument method on target. unbind
 * detaches those nine listeners again. Back ends up at the same onBtnCancelClick as Cancel.
 */
package com.bratania.gis.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class EditGISLocalLookupTableActivity_ViewBinding implements Unbinder {
  /**
   * Only the buttons are kept here, one per listener, so unbind knows which views to detach. The
   * list and the editors need no cleanup.
   */
  private View viewAdd;

  private View viewReplace;

  private View viewDelete;

  private View viewClear;

  private View viewImport;

  private View viewExport;

  private View viewBack;

  private View viewCancel;

  private View viewOk;

  /**
   * The ids are looked up under source, so the layout holding them must already be part of it.
   * Every handler named below must exist on target.
   */
  public EditGISLocalLookupTableActivity_ViewBinding(final EditGISLocalLookupTableActivity target,
      View source) {
    View view;
    // These three fields must be set before any handler runs, because saveEntry and refreshEditors
    // read and write them.
    target.llValues = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.ll_values, "field 'llValues'"), R.id.ll_values, "field 'llValues'", ListView.class);
    target.etText = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.et_text, "field 'etText'"), R.id.et_text, "field 'etText'", EditText_new.class);
    target.etValue = binding.ViewFinder.castView(
        binding.ViewFinder.findView(source, R.id.et_value, "field 'etValue'"), R.id.et_value, "field 'etValue'", EditText_new.class);
    // Add and Replace both end in saveEntry, called with true and with false respectively.
    view = binding.ViewFinder.findView(source, R.id.button_add, "method 'OnBtnAddClick'");
    viewAdd = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnAddClick();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_replace, "method 'OnBtnReplaceClick'");
    viewReplace = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnReplaceClick();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_delete, "method 'OnBtnDeleteClick'");
    viewDelete = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnDeleteClick();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_clear, "method 'OnBtnClearClick'");
    viewClear = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnClearClick();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_import, "method 'OnBtnImportClick'");
    viewImport = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnImportClick();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_export, "method 'OnBtnExportClick'");
    viewExport = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.OnBtnExportClick();
      }
    });
    // Back's listener calls onBtnBackClick, which in turn calls onBtnCancelClick, so it has the
    // same effect as the Cancel button below.
    view = binding.ViewFinder.findView(source, R.id.button_back, "method 'onBtnBackClick'");
    viewBack = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.onBtnBackClick();
      }
    });
    view = binding.ViewFinder.findView(source, R.id.button_cancel, "method 'onBtnCancelClick'");
    viewCancel = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.onBtnCancelClick();
      }
    });
    // Ok commits the working table to the feature and finishes with RESULT_OK.
    view = binding.ViewFinder.findView(source, R.id.button_ok, "method 'onBtnOkClick'");
    viewOk = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void onViewClick(View p0) {
        target.onBtnOkClick();
      }
    });
  }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (viewAdd != null) {
            viewAdd.setOnClickListener(null);
            viewAdd = null;
        }
        if (viewReplace != null) {
            viewReplace.setOnClickListener(null);
            viewReplace = null;
        }
        if (viewDelete != null) {
            viewDelete.setOnClickListener(null);
            viewDelete = null;
        }
        if (viewClear != null) {
            viewClear.setOnClickListener(null);
            viewClear = null;
        }
        if (viewImport != null) {
            viewImport.setOnClickListener(null);
            viewImport = null;
        }
        if (viewExport != null) {
            viewExport.setOnClickListener(null);
            viewExport = null;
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
