/*
 * Wires the import activity's views during construction. The required views (the format spinner,
 * the CSV options layout, the separator, skip-rows and encoding spinners, and the preview text)
 * are looked up and cast into the activity's fields. The back, cancel, OK, second OK and open
 * buttons are looked up with findViewById and get click handlers only when the layout contains
 * them. Back and cancel both call OnBtnBackClicked, and both OK buttons call OnBtnOkClicked.
 * unbind does nothing, so the fields and listeners set here stay in place.
 */
package com.bratania.project.dataimport;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class mcProjectDataImportActivity_ViewBinding implements Unbinder {
  private View spinnerFormatView;

  private View backButtonView;

  private View cancelButtonView;

  private View okButtonView;

  private View ok2ButtonView;

  private View openButtonView;

  public mcProjectDataImportActivity_ViewBinding(final mcProjectDataImportActivity target,
      View view) {
    View formatSpinner;
    // The format spinner is both stored in the activity and given a click handler that calls
    // OnSpinnerFormatClicked.
    target.mSpinnerFormat = ViewFinder.castView(formatSpinner = ViewFinder.findRequiredView(view, R.id.spinner_FileFormat, "field 'mSpinnerFormat'"), R.id.spinner_FileFormat, "field 'mSpinnerFormat'", GeoDropDownSpinner.class);
    spinnerFormatView = formatSpinner;
    formatSpinner.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View arg0) {
        target.OnSpinnerFormatClicked();
      }
    });
    target.mCSVOptionsLL = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.layout_csv_options, "field 'mCSVOptionsLL'"), R.id.layout_csv_options, "field 'mCSVOptionsLL'", LinearLayout.class);
    target.mSepSpinner = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.spinner_FieldSep, "field 'mSepSpinner'"), R.id.spinner_FieldSep, "field 'mSepSpinner'", GeoDropDownSpinner.class);
    target.mSkipRowsSpinner = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.spinner_SkipRows, "field 'mSkipRowsSpinner'"), R.id.spinner_SkipRows, "field 'mSkipRowsSpinner'", GeoDropDownSpinner.class);
    target.mEditPreview = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.editTextPreview, "field 'mEditPreview'"), R.id.editTextPreview, "field 'mEditPreview'", EditText.class);
    target.mEncodingSpinner = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.spinner_Encoding, "field 'mEncodingSpinner'"), R.id.spinner_Encoding, "field 'mEncodingSpinner'", GeoDropDownSpinner.class);
    // findViewById may return null, so each optional button is wired only if the inflated layout
    // has it.
    backButtonView = view.findViewById(R.id.button_back);
    if (backButtonView != null) {
      backButtonView.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View arg0) {
          target.OnBtnBackClicked();
        }
      });
    }
    cancelButtonView = view.findViewById(R.id.button_cancel);
    if (cancelButtonView != null) {
      // Cancel uses the same handler as back.
      cancelButtonView.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View arg0) {
          target.OnBtnBackClicked();
        }
      });
    }
    okButtonView = view.findViewById(R.id.button_ok);
    if (okButtonView != null) {
      okButtonView.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View arg0) {
          target.OnBtnOkClicked();
        }
      });
    }
    ok2ButtonView = view.findViewById(R.id.button_ok2);
    if (ok2ButtonView != null) {
      // The second OK button runs the same handler as the first.
      ok2ButtonView.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View arg0) {
          target.OnBtnOkClicked();
        }
      });
    }
    openButtonView = view.findViewById(R.id.btn_Open);
    if (openButtonView != null) {
      openButtonView.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View arg0) {
          target.OnBtnOpenClicked();
        }
      });
    }
  }

  /**
   * unbind leaves the activity's fields and the listeners set in the constructor untouched.
   */
  @Override
  public void unbind() {
  }
}
