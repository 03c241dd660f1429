/*
 * Finds page 1's spinner, both edit fields and the four step buttons in the source view by id,
 * casts each to its field type and assigns it onto the fragment. Each button also gets a click
 * listener that calls its matching handler, and is kept in a field so unbind can remove that
 * listener. The fragment's touch listener on the same buttons is set separately and is not removed
 * here, and the fragment's view fields stay assigned.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

/**
 * Binding for page 1: the spinner, both text fields and four buttons, plus a click handler on each
 * of the buttons.
 */
public class TSRoboScanPage1Fragment_ViewBinding implements Unbinder {
  /**
   * These four references exist only for unbind; no reference to the fragment itself is kept.
   */
  private View btnDecRowCountView;

  private View btnIncRowCountView;

  private View btnDecScanSpeedView;

  private View btnIncScanSpeedView;

  /**
   * target is final so each anonymous listener can call the fragment's handler directly.
   */
  public TSRoboScanPage1Fragment_ViewBinding(final TSRoboScanPage1Fragment target, View source) {
    View view;
    // The spinner and edit fields get no listener, so they need no stored view.
    target.spnScanArea = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.spn_scanarea, "field 'spnScanArea'"), R.id.spn_scanarea, "field 'spnScanArea'", GeoDropDownSpinner.class);
    target.etRowCount = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.etRowCount, "field 'etRowCount'"), R.id.etRowCount, "field 'etRowCount'", EditText_new.class);
    // The same view is both cast into the field and given the listener, so one lookup serves both.
    view = binding.ViewFinder.findRequiredView(source, R.id.btnDecRowCount, "field 'btnDecRowCount' and method 'OnBtnDecRowCountClicked'");
    target.btnDecRowCount = binding.ViewFinder.castView(view, R.id.btnDecRowCount, "field 'btnDecRowCount'", Button.class);
    btnDecRowCountView = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecRowCountClicked();
      }
    });
    view = binding.ViewFinder.findRequiredView(source, R.id.btnIncRowCount, "field 'btnIncRowCount' and method 'OnBtnIncRowCountClicked'");
    target.btnIncRowCount = binding.ViewFinder.castView(view, R.id.btnIncRowCount, "field 'btnIncRowCount'", Button.class);
    btnIncRowCountView = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncRowCountClicked();
      }
    });
    // Each lookup is independent, so binding etScanSpeed between the button pairs does not change
    // the result.
    target.etScanSpeed = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.etScanSpeed, "field 'etScanSpeed'"), R.id.etScanSpeed, "field 'etScanSpeed'", EditText_new.class);
    view = binding.ViewFinder.findRequiredView(source, R.id.btnDecScanSpeed, "field 'btnDecScanSpeed' and method 'OnBtnDecScanSpeedClicked'");
    target.btnDecScanSpeed = binding.ViewFinder.castView(view, R.id.btnDecScanSpeed, "field 'btnDecScanSpeed'", Button.class);
    btnDecScanSpeedView = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecScanSpeedClicked();
      }
    });
    view = binding.ViewFinder.findRequiredView(source, R.id.btnIncScanSpeed, "field 'btnIncScanSpeed' and method 'OnBtnIncScanSpeedClicked'");
    target.btnIncScanSpeed = binding.ViewFinder.castView(view, R.id.btnIncScanSpeed, "field 'btnIncScanSpeed'", Button.class);
    btnIncScanSpeedView = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncScanSpeedClicked();
      }
    });
  }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (btnDecRowCountView != null) {
            btnDecRowCountView.setOnClickListener(null);
            // Nulling the reference makes a repeated unbind skip this button.
            btnDecRowCountView = null;
        }
        if (btnIncRowCountView != null) {
            btnIncRowCountView.setOnClickListener(null);
            btnIncRowCountView = null;
        }
        if (btnDecScanSpeedView != null) {
            btnDecScanSpeedView.setOnClickListener(null);
            btnDecScanSpeedView = null;
        }
        if (btnIncScanSpeedView != null) {
            btnIncScanSpeedView.setOnClickListener(null);
            btnIncScanSpeedView = null;
        }
    }
}
