/*
 * Connects TPSFreeStationPage2Fragment to its layout: it assigns the list view and the result
 * message text view, and routes five buttons (add, edit, delete and the H and V on/off toggles) to
 * the fragment's handlers through debouncing listeners. unbind clears those fields and listeners
 * and drops the target, so a second unbind does nothing.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class TPSFreeStationPage2Fragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; its null value is what makes repeated unbind calls return early.
   */
  private TPSFreeStationPage2Fragment target;

  private View buttonAdd;
  private View buttonEdit;
  private View buttonDelete;
  private View buttonHOnOff;
  private View buttonVOnOff;

  public TPSFreeStationPage2Fragment_ViewBinding(final TPSFreeStationPage2Fragment target,
      View source) {
    this.target = target;

    // Each lookup throws with the quoted description if the layout has no view with that ID or the
    // view is not of the expected type.
    target.mDataListView = Utils.castView(Utils.findRequiredView(source, R.id.listViewData, "field 'mDataListView'"), R.id.listViewData, "field 'mDataListView'", ListView.class);
    target.tvResMsg = Utils.castView(Utils.findRequiredView(source, R.id.tv_resectionresmsg, "field 'tvResMsg'"), R.id.tv_resectionresmsg, "field 'tvResMsg'", TextView.class);
    // The buttons are not stored in the fragment; they are kept here only so unbind can detach
    // their listeners.
    buttonAdd = Utils.findRequiredView(source, R.id.button_add, "method 'OnButtonAddClicked'");
    buttonAdd.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnButtonAddClicked();
      }
    });
    buttonEdit = Utils.findRequiredView(source, R.id.button_edit, "method 'OnButtonEditClicked'");
    buttonEdit.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnButtonEditClicked();
      }
    });
    buttonDelete = Utils.findRequiredView(source, R.id.button_delete, "method 'OnButtonDeleteClicked'");
    buttonDelete.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnButtonDeleteClicked();
      }
    });
    buttonHOnOff = Utils.findRequiredView(source, R.id.button_honoff, "method 'OnUseHOnOffClicked'");
    buttonHOnOff.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnUseHOnOffClicked();
      }
    });
    buttonVOnOff = Utils.findRequiredView(source, R.id.button_vonoff, "method 'OnUseVOnOffClicked'");
    buttonVOnOff.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnUseVOnOffClicked();
      }
    });
  }

  /**
   * Clears the bound fields and click listeners so the old views are no longer referenced.
   */
  @Override
  public void unbind() {
    TPSFreeStationPage2Fragment target = this.target;
    if (target == null) return;
    this.target = null;

    target.mDataListView = null;
    target.tvResMsg = null;

    // Listeners are removed before the references are dropped, because each one holds the fragment
    // and would otherwise keep calling into it after its fields are null.
    buttonAdd.setOnClickListener(null);
    buttonAdd = null;
    buttonEdit.setOnClickListener(null);
    buttonEdit = null;
    buttonDelete.setOnClickListener(null);
    buttonDelete = null;
    buttonHOnOff.setOnClickListener(null);
    buttonHOnOff = null;
    buttonVOnOff.setOnClickListener(null);
    buttonVOnOff = null;
  }
}
