/*
 * Wires TPSListStationsForSelectionActivity's list view field and its back, cancel and select
 * buttons to their handlers, with each click going through a debouncing listener that drops rapid
 * repeated taps.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class TPSListStationsForSelectionActivity_ViewBinding implements Unbinder {
  /**
   * The button views are kept in fields of this class; the activity itself holds only the list
   * view.
   */
  private View buttonBack;
  private View buttonCancel;
  private View buttonSelect;

  public TPSListStationsForSelectionActivity_ViewBinding(final TPSListStationsForSelectionActivity target,
      View source) {
    // findRequiredView and castView throw with the quoted description if the layout has no list
    // view with this ID and type.
    target.mListView = Utils.castView(Utils.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'", ListView.class);
    buttonBack = Utils.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    buttonBack.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnBackClicked();
      }
    });
    buttonCancel = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnCancelClicked'");
    buttonCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnCancelClicked();
      }
    });
    buttonSelect = Utils.findRequiredView(source, R.id.button_select, "method 'OnBtnSelectClicked'");
    buttonSelect.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnSelectClicked();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
