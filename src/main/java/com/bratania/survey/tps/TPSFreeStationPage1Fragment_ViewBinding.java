/*
 * Connects TPSFreeStationPage1Fragment to its inflated layout: the constructor looks up eight
 * views by ID, casts them into the fragment's fields and wires three buttons to the fragment's
 * click handlers, and unbind undoes all of it. The constructor must run after the layout is
 * inflated, and the fragment's view fields are usable only between construction and unbind.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class TPSFreeStationPage1Fragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the fragment's fields; unbind sets it to null, which makes any later
   * call return at once.
   */
  private TPSFreeStationPage1Fragment target;

  /**
   * The button views are kept here, not in the fragment, only so unbind can remove their
   * listeners.
   */
  private View buttonRecalcExisting;
  private View buttonImport;
  private View buttonExport;

  public TPSFreeStationPage1Fragment_ViewBinding(final TPSFreeStationPage1Fragment target, View source) {
    this.target = target;
    // findRequiredView fails with the quoted field description when the layout lacks the ID, and
    // castView does the same when the view has another type, so a layout mismatch shows up here
    // rather than as a later null.
    target.edStnPointName = Utils.castView(Utils.findRequiredView(source, R.id.edStnPointName, "field 'edStnPointName'"), R.id.edStnPointName, "field 'edStnPointName'", EditText_new.class);
    target.edInstrHeight = Utils.castView(Utils.findRequiredView(source, R.id.edIntrHeight, "field 'edInstrHeight'"), R.id.edIntrHeight, "field 'edInstrHeight'", EditText_new.class);
    target.cbAdjustGroundToGridSF = Utils.castView(Utils.findRequiredView(source, R.id.cb_adjustgroundtogridsf, "field 'cbAdjustGroundToGridSF'"), R.id.cb_adjustgroundtogridsf, "field 'cbAdjustGroundToGridSF'", CheckBox.class);
    target.cbUseHorzAngles = Utils.castView(Utils.findRequiredView(source, R.id.cb_usehaangles, "field 'cbUseHorzAngles'"), R.id.cb_usehaangles, "field 'cbUseHorzAngles'", CheckBox.class);
    target.cbUseDistances = Utils.castView(Utils.findRequiredView(source, R.id.cb_usedistances, "field 'cbUseDistances'"), R.id.cb_usedistances, "field 'cbUseDistances'", CheckBox.class);
    target.cbUseAnglesToTheLeft = Utils.castView(Utils.findRequiredView(source, R.id.cb_anglestotheleft, "field 'cbUseAnglesToTheLeft'"), R.id.cb_anglestotheleft, "field 'cbUseAnglesToTheLeft'", CheckBox.class);
    target.lyHABias = Utils.castView(Utils.findRequiredView(source, R.id.layout_habias, "field 'lyHABias'"), R.id.layout_habias, "field 'lyHABias'", LinearLayout.class);
    target.edHABias = Utils.castView(Utils.findRequiredView(source, R.id.ed_habias, "field 'edHABias'"), R.id.ed_habias, "field 'edHABias'", EditText_new.class);
    buttonRecalcExisting = Utils.findRequiredView(source, R.id.button_recalcexisting, "method 'OnButtonRecalcExisting'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap on
    // the journal button does not run the query twice or open the list twice.
    buttonRecalcExisting.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnButtonRecalcExisting();
      }
    });
    buttonImport = Utils.findRequiredView(source, R.id.button_import, "method 'OnButtonImportClicked'");
    buttonImport.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnButtonImportClicked();
      }
    });
    buttonExport = Utils.findRequiredView(source, R.id.button_export, "method 'OnButtonExportClicked'");
    buttonExport.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnButtonExportClicked();
      }
    });
  }

  /**
   * Clears the bound fields and click listeners so the old views can be released.
   */
  @Override
  public void unbind() {
    TPSFreeStationPage1Fragment target = this.target;
    if (target == null) return;
    this.target = null;

    target.edStnPointName = null;
    target.edInstrHeight = null;
    target.cbAdjustGroundToGridSF = null;
    target.cbUseHorzAngles = null;
    target.cbUseDistances = null;
    target.cbUseAnglesToTheLeft = null;
    target.lyHABias = null;
    target.edHABias = null;

    // Removing the listeners stops a click from reaching a fragment whose view fields are now
    // null.
    buttonRecalcExisting.setOnClickListener(null);
    buttonRecalcExisting = null;
    buttonImport.setOnClickListener(null);
    buttonImport = null;
    buttonExport.setOnClickListener(null);
    buttonExport = null;
  }
}
