/*
 * Connects TimezoneConfigActivity's spinner field and its three optional buttons to views under
 * the given root. The spinner goes through ViewFinder's required-view calls, with the field name
 * passed for their messages. Each button is wired only if its id is present, and it is kept so
 * unbind can detach it.
 */
package com.bratania.setting;

import android.view.View;

import binding.ClickListener;
import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.base.widget.GeoEditDropdownSpinner;
import com.bratania.cube.v5.R;

/** @noinspection ALL*/
public class TimezoneConfigActivity_ViewBinding implements Unbinder {
  public TimezoneConfigActivity_ViewBinding(final TimezoneConfigActivity target, View source) {
    target.spinner_ZoneTime = ViewFinder.findRequiredViewAsType(ViewFinder.findRequiredView(source,
        R.id.spinner_ZoneTime, "field 'spinner_ZoneTime'"), R.id.spinner_ZoneTime, "field 'spinner_ZoneTime'",
        GeoEditDropdownSpinner.class);
    View view;
    // A missing button is skipped, in line with @Optional on the click methods; a present one
    // forwards each click to the matching activity method.
    view = source.findViewById(R.id.button_ok);
    if (view != null) {
      OK = view;
      OK.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View source) {
          target.OnBtnOkClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_cancel);
    if (view != null) {
      Cancel = view;
      Cancel.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View source) {
          target.OnBtnCancelClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_Back);
    if (view != null) {
      mButtonBack = view;
      mButtonBack.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View source) {
          target.OnBtnBackClicked();
        }
      });
    }
  }

  private View OK;

  private View Cancel;

  private View mButtonBack;

  /**
   * Clears listeners and drops the held buttons; buttons never found are null and skipped, so a
   * second call does nothing.
   */
  @Override
  public void unbind() {
    if (OK != null) {
      OK.setOnClickListener(null);
      OK = null;
    }
    if (Cancel != null) {
      Cancel.setOnClickListener(null);
      Cancel = null;
    }
    if (mButtonBack != null) {
      mButtonBack.setOnClickListener(null);
      mButtonBack = null;
    }
  }
}
