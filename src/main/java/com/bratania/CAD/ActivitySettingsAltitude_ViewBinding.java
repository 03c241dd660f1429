/*
 * Connects ActivitySettingsAltitude to its layout. The constructor finds each required view, casts
 * it into the activity field, and attaches click listeners that call the matching handler. The two
 * altitude options are both fields and click targets, the layout and edit field are fields only,
 * and back and OK are click targets only. The four views given listeners are kept so that unbind
 * can detach them.
 */
package com.bratania.CAD;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ActivitySettingsAltitude_ViewBinding implements Unbinder {
  public ActivitySettingsAltitude_ViewBinding(final ActivitySettingsAltitude target, View source) {
    View view;
    view = ViewFinder.findRequiredView(source, R.id.opt_minicad_altitude_auto, "field 'm_oOptionAutomatic' and method 'onClickAltitudeAuto'");
    target.m_oOptionAutomatic = ViewFinder.castView(view, R.id.opt_minicad_altitude_auto, "field 'm_oOptionAutomatic'", RadioButton.class);
    automaticOptionView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAltitudeAuto();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.opt_minicad_altitude_manual, "field 'm_oOptionManual' and method 'onClickAltitudeManual'");
    target.m_oOptionManual = ViewFinder.castView(view, R.id.opt_minicad_altitude_manual, "field 'm_oOptionManual'", RadioButton.class);
    manualOptionView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAltitudeManual();
      }
    });
    // These get no listener, so they are not kept for unbind.
    target.m_oLayoutInsertAltitude = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.layoutInsertAltitude, "field 'm_oLayoutInsertAltitude'"), R.id.layoutInsertAltitude, "field 'm_oLayoutInsertAltitude'", LinearLayout.class);
    target.m_oEditAltitude = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText_height, "field 'm_oEditAltitude'"), R.id.editText_height, "field 'm_oEditAltitude'", EditText_new.class);
    // Back goes to onClickBack, which sets RESULT_CANCELED and closes without touching the
    // statics.
    view = ViewFinder.findRequiredView(source, R.id.buttonBack, "method 'onClickBack'");
    backButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.buttonOK, "method 'onClickOK'");
    okButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickOK();
      }
    });
  }

  private View automaticOptionView;
  private View manualOptionView;
  private View backButtonView;
  private View okButtonView;

  /**
   * Clears each of the four listeners and nulls its reference. The fields are null afterwards, so
   * it must run only once, after the constructor.
   */
  @Override
  public void unbind() {
    automaticOptionView.setOnClickListener(null);
    automaticOptionView = null;
    manualOptionView.setOnClickListener(null);
    manualOptionView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
