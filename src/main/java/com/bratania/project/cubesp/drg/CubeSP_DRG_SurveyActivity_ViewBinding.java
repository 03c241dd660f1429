/*
 * Connects the DRG survey activity to its layout and undoes that connection. The constructor finds
 * the title, list and start/stop buttons, stores them in the activity's fields, and wires the
 * start, stop and back clicks to the activity's methods. unbind clears those fields and removes
 * the three listeners. It may run only once per binding.
 */
package com.bratania.project.cubesp.drg;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class CubeSP_DRG_SurveyActivity_ViewBinding implements Unbinder {
  private CubeSP_DRG_SurveyActivity target;
  private View startView;
  private View stopView;
  private View backView;

  public CubeSP_DRG_SurveyActivity_ViewBinding(CubeSP_DRG_SurveyActivity target, View source) {
    this.target = target;

    View view;
    view = ViewFinder.findRequiredView(source, R.id.tv_preview_title, "field 'mTV_previewTitle'");
    target.mTV_previewTitle =
            ViewFinder.castView(view, R.id.tv_preview_title, "field 'mTV_previewTitle'", TextView.class);

      view = ViewFinder.findRequiredView(source, R.id.listview, "field 'mListView'");
      target.mListView =
              ViewFinder.castView(view, R.id.listview, "field 'mListView'", ListView.class);


    view = ViewFinder.findRequiredView(source, R.id.btnStartDRG, "field 'mBtnStartDRG' and method 'OnStartDRG'");
    target.mBtnStartDRG = ViewFinder.castView(view, R.id.btnStartDRG, "field 'mBtnStartDRG'", Button.class);
    startView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnStartDRG();
      }
    });

    view = ViewFinder.findRequiredView(source, R.id.btnStopDRG, "field 'mBtnStopDRG' and method 'OnStopDRG'");
    target.mBtnStopDRG = ViewFinder.castView(view, R.id.btnStopDRG, "field 'mBtnStopDRG'", Button.class);
    stopView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnStopDRG();
      }
    });

    // The back view has no field on the activity; it is kept here only so its listener can be
    // removed in unbind.
    view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnButtonBack'");
    backView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonBack();
      }
    });
  }

  @Override
  public void unbind() {
    CubeSP_DRG_SurveyActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so an unbind that stops partway through still cannot be
    // repeated.
    this.target = null;

    target.mTV_previewTitle = null;
    target.mListView = null;
    target.mBtnStartDRG = null;
    target.mBtnStopDRG = null;

    // Listeners are removed so the views no longer call back into the activity after unbinding.
    startView.setOnClickListener(null);
    startView = null;
    stopView.setOnClickListener(null);
    stopView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
