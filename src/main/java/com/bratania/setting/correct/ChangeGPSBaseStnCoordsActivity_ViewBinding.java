/*
 * Looks up every view this activity screen needs in `source`. It stores the spinner, radio groups,
 * coordinate panels and entry fields into fields of the target activity. It then attaches
 * listeners that pass spinner selection, radio-button check changes and button or image clicks on
 * to the activity's handler methods. `Utils.findRequiredView` throws when an id is absent from the
 * layout, so the layout must contain every id used here. The description string passed with each
 * lookup is what appears in that failure message. The target's content view must already exist
 * when this binder is built, because every lookup goes through `source`.
 */
package com.bratania.setting.correct;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;
import com.bratania.custom.SearchableSpinner;

public class ChangeGPSBaseStnCoordsActivity_ViewBinding implements Unbinder {
  /**
   * Each of these fields keeps one view that received a listener in the constructor, one field per
   * listener-bearing view, so the binder holds a reference to everything it wired.
   */
  private View viewSpnBaseId;

  private View viewRadioHrefGnd;

  private View viewRadioHrefApc;

  private View viewRadioCmLlh;

  private View viewRadioCmEnz;

  private View viewRadioCmEcef;

  private View viewButtonSetAntHgt;

  private View viewBtnGetCoordsFromOtherStn;

  private View viewBtnGetCoordsFromLib;

  private View viewBtnGetCurrGpsCoords;

  private View viewImageLatitude;

  private View viewImageLongitude;

  private View viewButtonBack;

  private View viewButtonCancel;

  private View viewButtonOk;

  /**
   * The local `view` is reused for every lookup that also needs a listener, and the matching field
   * is assigned right after each lookup.
   */
  public ChangeGPSBaseStnCoordsActivity_ViewBinding(ChangeGPSBaseStnCoordsActivity target,
      View source) {
    View view;
    // The spinner is looked up once and serves as both a target field and a listener source, which
    // is why its description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.spnbaseid, "field 'spnBaseID' and method 'OnBaseSelected'");
    target.spnBaseID = Utils.castView(view, R.id.spnbaseid, "field 'spnBaseID'", SearchableSpinner.class);
    viewSpnBaseId = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Parent, item view, position and row id are all passed on unchanged, so the activity's
        // handler sees exactly what the spinner reported.
        target.OnBaseSelected(parent, itemView, position, id);
      }

      // Losing the selection is ignored; `OnBaseSelected` runs only when an item is actually
      // chosen.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // The two radio groups are stored only as fields; no listener goes on the groups themselves,
    // because check changes are caught on the individual buttons bound further down.
    target.rg_coordsmode = Utils.castView(Utils.findRequiredView(source, R.id.rg_coordsmode, "field 'rg_coordsmode'"), R.id.rg_coordsmode, "field 'rg_coordsmode'", RadioGroup.class);
    target.rg_hgtrefpt = Utils.castView(Utils.findRequiredView(source, R.id.rg_hrefpt, "field 'rg_hgtrefpt'"), R.id.rg_hrefpt, "field 'rg_hgtrefpt'", RadioGroup.class);
    target.llLayoutAntHeight = Utils.castView(Utils.findRequiredView(source, R.id.panel_btnantheight, "field 'llLayoutAntHeight'"), R.id.panel_btnantheight, "field 'llLayoutAntHeight'", LinearLayout.class);
    target.layoutLLH = Utils.castView(Utils.findRequiredView(source, R.id.layoutllh, "field 'layoutLLH'"), R.id.layoutllh, "field 'layoutLLH'", LinearLayout.class);
    target.layoutENZ = Utils.castView(Utils.findRequiredView(source, R.id.layoutenz, "field 'layoutENZ'"), R.id.layoutenz, "field 'layoutENZ'", LinearLayout.class);
    target.layoutECEF = Utils.castView(Utils.findRequiredView(source, R.id.layoutecef, "field 'layoutECEF'"), R.id.layoutecef, "field 'layoutECEF'", LinearLayout.class);
    // The layout ids here (`editText2`, `editText3`, `editText4`) do not match the field names, so
    // this line is the only link between each lat/lon/height field and its view.
    target.et_llh_lat = Utils.castView(Utils.findRequiredView(source, R.id.editText2, "field 'et_llh_lat'"), R.id.editText2, "field 'et_llh_lat'", EditText_new.class);
    target.et_llh_lon = Utils.castView(Utils.findRequiredView(source, R.id.editText3, "field 'et_llh_lon'"), R.id.editText3, "field 'et_llh_lon'", EditText_new.class);
    target.et_llh_height = Utils.castView(Utils.findRequiredView(source, R.id.editText4, "field 'et_llh_height'"), R.id.editText4, "field 'et_llh_height'", EditText_new.class);
    target.et_enz_north = Utils.castView(Utils.findRequiredView(source, R.id.edit_north, "field 'et_enz_north'"), R.id.edit_north, "field 'et_enz_north'", EditText_new.class);
    target.et_enz_east = Utils.castView(Utils.findRequiredView(source, R.id.edit_east, "field 'et_enz_east'"), R.id.edit_east, "field 'et_enz_east'", EditText_new.class);
    target.et_enz_height = Utils.castView(Utils.findRequiredView(source, R.id.edit_height, "field 'et_enz_height'"), R.id.edit_height, "field 'et_enz_height'", EditText_new.class);
    target.et_ecef_x = Utils.castView(Utils.findRequiredView(source, R.id.edit_ecef_x, "field 'et_ecef_x'"), R.id.edit_ecef_x, "field 'et_ecef_x'", EditText_new.class);
    target.et_ecef_y = Utils.castView(Utils.findRequiredView(source, R.id.edit_ecef_y, "field 'et_ecef_y'"), R.id.edit_ecef_y, "field 'et_ecef_y'", EditText_new.class);
    target.et_ecef_z = Utils.castView(Utils.findRequiredView(source, R.id.edit_ecef_z, "field 'et_ecef_z'"), R.id.edit_ecef_z, "field 'et_ecef_z'", EditText_new.class);
    // Both height-reference radio buttons report to the same `OnHAntRefChanged`, which receives
    // the button and its new state. Switching the choice inside a RadioGroup fires twice: once
    // with `false` for the old button and once with `true` for the new one.
    view = Utils.findRequiredView(source, R.id.radio_href_gnd, "method 'OnHAntRefChanged'");
    viewRadioHrefGnd = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The handler must tell the two buttons apart from `buttonView` and ignore or handle the
        // `isChecked == false` call.
        target.OnHAntRefChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_href_apc, "method 'OnHAntRefChanged'");
    viewRadioHrefApc = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.OnHAntRefChanged(buttonView, isChecked);
      }
    });
    // The three coordinate-mode buttons (LLH, ENZ, ECEF) share `OnCoordsModeChange` in the same
    // way, so one mode change also produces an uncheck call and a check call.
    view = Utils.findRequiredView(source, R.id.radio_cm_llh, "method 'OnCoordsModeChange'");
    viewRadioCmLlh = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.OnCoordsModeChange(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_cm_enz, "method 'OnCoordsModeChange'");
    viewRadioCmEnz = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.OnCoordsModeChange(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_cm_ecef, "method 'OnCoordsModeChange'");
    viewRadioCmEcef = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.OnCoordsModeChange(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_setanthgt, "method 'OnSetAntHeightBtn'");
    viewButtonSetAntHgt = view;
    // `DebouncingOnClickListener` ignores clicks that arrive before the re-enable step it posts to
    // the main thread has run, so a quick double tap calls `OnSetAntHeightBtn` only once.
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.OnSetAntHeightBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btngetcoordsfromotherstn, "method 'OnBtnGetCoordsFromOtherStnClicked'");
    viewBtnGetCoordsFromOtherStn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.OnBtnGetCoordsFromOtherStnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btngetcoordsfromlib, "method 'OnBtnGetCoordsFromLibClicked'");
    viewBtnGetCoordsFromLib = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.OnBtnGetCoordsFromLibClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btngetcurrgpscoords, "method 'OnBtnGetCurrGPSCoordsClicked'");
    viewBtnGetCurrGpsCoords = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.OnBtnGetCurrGPSCoordsClicked();
      }
    });
    // The latitude and longitude image views act as buttons, and each has its own handler.
    view = Utils.findRequiredView(source, R.id.ImageView_latitude, "method 'OnBtnLatitudeClicked'");
    viewImageLatitude = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.OnBtnLatitudeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ImageView_longitude, "method 'OnBtnLongitudeClicked'");
    viewImageLongitude = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.OnBtnLongitudeClicked();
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
    // The cancel button is bound to `OnBtnBackClicked`, the same handler as the back button, so
    // both buttons take the same action.
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'OnBtnBackClicked'");
    viewButtonCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.OnBtnBackClicked();
      }
    });
    // Only this button reaches `OnBtnOkClicked`; every other button above leads to a different
    // handler.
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
