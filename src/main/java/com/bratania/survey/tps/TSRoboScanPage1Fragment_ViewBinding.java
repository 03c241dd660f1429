package com.bratania.survey.tps;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

/**
 * Binding for page 1: the spinner, both text fields and four buttons, plus click handlers on three
 * of the buttons.
 */
public class TSRoboScanPage1Fragment_ViewBinding implements Unbinder {
  private View btnDecRowCountView;

  private View btnIncRowCountView;

  private View btnDecScanSpeedView;

  public TSRoboScanPage1Fragment_ViewBinding(final TSRoboScanPage1Fragment target, View source) {
    View view;
    target.spnScanArea = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.spn_scanarea, "field 'spnScanArea'"), R.id.spn_scanarea, "field 'spnScanArea'", GeoDropDownSpinner.class);
    target.etRowCount = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.etRowCount, "field 'etRowCount'"), R.id.etRowCount, "field 'etRowCount'", EditText_new.class);
    view = binding.ViewFinder.findRequiredView(source, R.id.btnDecRowCount, "field 'btnDecRowCount' and method 'OnBtnDecRowCountClicked'");
    target.btnDecRowCount = binding.ViewFinder.castView(view, R.id.btnDecRowCount, "field 'btnDecRowCount'", Button.class);
    btnDecRowCountView = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnDecRowCountClicked();
      }
    });
    // A single click on this button runs the row count handler and then the scan speed handler.
    view = binding.ViewFinder.findRequiredView(source, R.id.btnIncRowCount, "field 'btnIncRowCount', method 'OnBtnIncRowCountClicked', and method 'OnBtnIncScanSpeedClicked'");
    target.btnIncRowCount = binding.ViewFinder.castView(view, R.id.btnIncRowCount, "field 'btnIncRowCount'", Button.class);
    btnIncRowCountView = view;
    view.setOnClickListener(new binding.ClickListener() {
      @Override
      public void doClick(View v) {
        target.OnBtnIncRowCountClicked();
        target.OnBtnIncScanSpeedClicked();
      }
    });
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
    // This button gets no click listener here. Its taps arrive only through the touch listener set
    // in onCreateView.
    target.btnIncScanSpeed = binding.ViewFinder.castView(binding.ViewFinder.findRequiredView(source, R.id.btnIncScanSpeed, "field 'btnIncScanSpeed'"), R.id.btnIncScanSpeed, "field 'btnIncScanSpeed'", Button.class);
  }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (btnDecRowCountView != null) {
            btnDecRowCountView.setOnClickListener(null);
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
    }
}
