/*
 * Finds the list view and nine buttons of the library chooser layout inside the given root view.
 * It stores the list view in the activity's m_oListView field and connects each button's click to
 * the matching onButton method of the activity. findRequiredView throws when an id is absent, so
 * every id used here must exist in the layout. The click listeners are DebouncingOnClickListener
 * instances, so a quick double tap does not start the same action twice.
 */
package com.bratania.PointSymbols;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class ActivityPointSymbolsLibraryChoose_ViewBinding implements Unbinder {
  /**
   * Each button view is kept in a field after its click listener is attached.
   */
  private View btnAdd;
  
  private View btnEdit;

  private View btnClone;

  private View btnDelete;

  private View btnImport;

  private View btnExport;

  private View btnClose;

  private View btnCancel;

  private View btnOK;

  public ActivityPointSymbolsLibraryChoose_ViewBinding(final ActivityPointSymbolsLibraryChoose target, View view) {
    super();
    // castView fails with the quoted field description if the view found under listViewData is not
    // a ListView.
    target.m_oListView = Utils.castView(Utils.findRequiredView(view, R.id.listViewData, "field 'm_oListView'"), R.id.listViewData, "field 'm_oListView'", ListView.class);
    // The close button calls onButtonReturn, which may ask for confirmation before a changed
    // active list is discarded.
    btnClose = Utils.findRequiredView(view, R.id.btn_Close, "method 'onButtonReturn'");
    btnClose.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonReturn();
      }
    });
    btnAdd = Utils.findRequiredView(view, R.id.btn_Add, "method 'onButtonAdd'");
    btnAdd.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonAdd();
      }
    });
    btnEdit = Utils.findRequiredView(view, R.id.btn_Edit, "method 'onButtonEdit'");
    btnEdit.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonEdit();
      }
    });
    btnClone = Utils.findRequiredView(view, R.id.btn_Clone, "method 'onButtonClone'");
    btnClone.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClone();
      }
    });
    btnDelete = Utils.findRequiredView(view, R.id.btn_Delete, "method 'onButtonDelete'");
    btnDelete.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonDelete();
      }
    });
    btnImport = Utils.findRequiredView(view, R.id.btn_Import, "method 'onButtonImport'");
    btnImport.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonImport();
      }
    });
    btnExport = Utils.findRequiredView(view, R.id.btn_Export, "method 'onButtonExport'");
    btnExport.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonExport();
      }
    });
    // The cancel button is found by button_cancel, unlike the btn_ ids of the other buttons, and
    // calls onButtonCancel.
    btnCancel = Utils.findRequiredView(view, R.id.button_cancel, "method 'onButtonCancel'");
    btnCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonCancel();
      }
    });
    // The OK button calls onButtonOK, which applies the chosen active list or asks for
    // confirmation when none is chosen.
    btnOK = Utils.findRequiredView(view, R.id.btn_OK, "method 'onButtonOK'");
    btnOK.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonOK();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
