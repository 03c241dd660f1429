/*
 * Connects TSRoboNewScanAreaActivity to its layout: it looks up the data list and the name field
 * by id, and attaches click listeners that call the add, change, delete, back, cancel and OK
 * handlers. The button views are kept in fields.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class TSRoboNewScanAreaActivity_ViewBinding implements Unbinder {
  private TSRoboNewScanAreaActivity target;

  private View viewButtonAdd;

  private View viewButtonChange;

  private View viewButtonDelete;

  private View viewButtonBack;

  private View viewButtonCancel;

  private View viewButtonOk;

  /**
   * Each lookup uses findRequiredView, which throws when the id is missing from the layout, so a
   * layout without any of these views fails here and not later.
   */
  public TSRoboNewScanAreaActivity_ViewBinding(final TSRoboNewScanAreaActivity target,
      View source) {
    this.target = target;

    View view;
    // The fields are assigned before any listener is attached, so a handler never finds
    // mDataListView or mScanName unset.
    target.mDataListView = Utils.castView(Utils.findRequiredView(source, R.id.listViewData, "field 'mDataListView'"), R.id.listViewData, "field 'mDataListView'", ListView.class);
    target.mScanName = Utils.castView(Utils.findRequiredView(source, R.id.editText_scanname, "field 'mScanName'"), R.id.editText_scanname, "field 'mScanName'", EditText_new.class);
    view = Utils.findRequiredView(source, R.id.button_add, "method 'OnBtnAddClicked'");
    viewButtonAdd = view;
    // Because the listener is a DebouncingOnClickListener, a second click that arrives before the
    // current one is handled is ignored, so one tap launches at most one measurement screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnAddClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_change, "method 'OnBtnChangeClicked'");
    viewButtonChange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnChangeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_delete, "method 'OnBtnDeleteClicked'");
    viewButtonDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDeleteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    viewButtonBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    viewButtonCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
    viewButtonOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnOkClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
