/*
 * Connects a ToolsAveragedPoint to the views under a root view. The constructor looks up each
 * bound view, casts it into the activity's field and attaches listeners that forward to the
 * activity's handler methods. A required view that is absent makes the lookup throw; button_back
 * is looked up plainly and skipped when missing. unbind reverses all of this, clearing the fields
 * and listeners, and may be called only once.
 */
package com.bratania.tools;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

import com.bratania.survey.record.DrawPointSetView;

public class ToolsAveragedPoint_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; a null value means the bindings have already
   * been released.
   */
  private ToolsAveragedPoint target;

  /**
   * Views that have listeners are kept here only so that unbind can detach them; buttonBackView
   * stays null when the layout has no back button.
   */
  private View cbUseFirstPtAsRefPtView;

  private View btnZoomInView;

  private View btnZoomAllView;

  private View btnZoomOutView;

  private View buttonBackView;

  private View buttonCancelView;

  private View btnAddView;

  private View btnDeleteLastView;

  private View btnClearView;

  private View btnSaveView;

  private View btnStartStopView;

  public ToolsAveragedPoint_ViewBinding(ToolsAveragedPoint target, View source) {
    this.target = target;

    View view;
    // The title id comes from ch.leica.sdk.R, matching the activity's @BindView. Every other id is
    // qualified with com.bratania.cube.v5.R.
    target.tvTitle = Utils.castView(Utils.findRequiredView(source, R.id.title, "field 'tvTitle'"), R.id.title, "field 'tvTitle'", TextView.class);
    // Each findRequiredView call carries a description used in the error when the id is missing,
    // and castView then checks the view's type against the field.
    target.ptView = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.ptmapview, "field 'ptView'"), com.bratania.cube.v5.R.id.ptmapview, "field 'ptView'", DrawPointSetView.class);
    target.layRMSStudyOpts = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.layout_rmsstudyopts, "field 'layRMSStudyOpts'"), com.bratania.cube.v5.R.id.layout_rmsstudyopts, "field 'layRMSStudyOpts'", LinearLayout.class);
    // The checkbox forwards every checked change to the handler without passing the new state; the
    // handler reads isChecked itself.
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.opt_usefirstptasrefpt, "field 'cbUseFirstPtAsRefPt' and method 'OnUseFirstPtAsRefPtCheckedChanged'");
    target.cbUseFirstPtAsRefPt = Utils.castView(view, com.bratania.cube.v5.R.id.opt_usefirstptasrefpt, "field 'cbUseFirstPtAsRefPt'", CheckBox.class);
    cbUseFirstPtAsRefPtView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.OnUseFirstPtAsRefPtCheckedChanged();
      }
    });
    target.tvPtCount = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.info_ptcount, "field 'tvPtCount'"), com.bratania.cube.v5.R.id.info_ptcount, "field 'tvPtCount'", TextView.class);
    target.tvXStdDev = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.info_xstddev, "field 'tvXStdDev'"), com.bratania.cube.v5.R.id.info_xstddev, "field 'tvXStdDev'", TextView.class);
    target.tvYStdDev = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.info_ystddev, "field 'tvYStdDev'"), com.bratania.cube.v5.R.id.info_ystddev, "field 'tvYStdDev'", TextView.class);
    target.tvZStdDev = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.info_zstddev, "field 'tvZStdDev'"), com.bratania.cube.v5.R.id.info_zstddev, "field 'tvZStdDev'", TextView.class);
    target.tvXAvg = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.info_xavg, "field 'tvXAvg'"), com.bratania.cube.v5.R.id.info_xavg, "field 'tvXAvg'", TextView.class);
    target.tvYAvg = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.info_yavg, "field 'tvYAvg'"), com.bratania.cube.v5.R.id.info_yavg, "field 'tvYAvg'", TextView.class);
    target.tvZAvg = Utils.castView(Utils.findRequiredView(source, com.bratania.cube.v5.R.id.info_zavg, "field 'tvZAvg'"), com.bratania.cube.v5.R.id.info_zavg, "field 'tvZAvg'", TextView.class);
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.btnZoomIn, "method 'OnBtnZoomInClicked'");
    btnZoomInView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the first one is handled,
    // so a fast double tap does not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnZoomInClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.btnZoomAll, "method 'OnBtnZoomAllClicked'");
    btnZoomAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnZoomAllClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.btnZoomOut, "method 'OnBtnZoomOutClicked'");
    btnZoomOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnZoomOutClicked();
      }
    });
    // button_back is optional: when findViewById returns null, no listener is attached and unbind
    // skips it.
    view = source.findViewById(com.bratania.cube.v5.R.id.button_back);
    if (view != null) {
      buttonBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.OnBtnBack();
        }
      });
    }
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.button_cancel, "method 'OnBtnCancelClicked'");
    buttonCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.btn_add, "method 'OnBtnAddClicked'");
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnAddClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.btn_deletelast, "method 'OnBtnDeleteLastClicked'");
    btnDeleteLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnDeleteLastClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.btn_clear, "method 'OnBtnClearClicked'");
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnClearClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.btn_save, "method 'OnBtnSaveClicked'");
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnSaveClicked();
      }
    });
    // Start/stop is the one button that updateButtons leaves enabled during auto recording.
    view = Utils.findRequiredView(source, com.bratania.cube.v5.R.id.btn_startstop, "method 'OnBtnStartStopClicked'");
    btnStartStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnStartStopClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ToolsAveragedPoint target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the view tree can be released; the activity must not use them after
    // this.
    target.tvTitle = null;
    target.ptView = null;
    target.layRMSStudyOpts = null;
    target.cbUseFirstPtAsRefPt = null;
    target.tvPtCount = null;
    target.tvXStdDev = null;
    target.tvYStdDev = null;
    target.tvZStdDev = null;
    target.tvXAvg = null;
    target.tvYAvg = null;
    target.tvZAvg = null;

    ((CompoundButton) cbUseFirstPtAsRefPtView).setOnCheckedChangeListener(null);
    cbUseFirstPtAsRefPtView = null;
    btnZoomInView.setOnClickListener(null);
    btnZoomInView = null;
    btnZoomAllView.setOnClickListener(null);
    btnZoomAllView = null;
    btnZoomOutView.setOnClickListener(null);
    btnZoomOutView = null;
    // Guarded because buttonBackView is only set when the layout had the back button.
    if (buttonBackView != null) {
      buttonBackView.setOnClickListener(null);
      buttonBackView = null;
    }
    buttonCancelView.setOnClickListener(null);
    buttonCancelView = null;
    btnAddView.setOnClickListener(null);
    btnAddView = null;
    btnDeleteLastView.setOnClickListener(null);
    btnDeleteLastView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnStartStopView.setOnClickListener(null);
    btnStartStopView = null;
  }
}
