/*
 * Binds the DRG main survey screen's views on top of the parent binding's work. It finds the list
 * view and the start, stop, previous and next buttons in the source view, casts each into the
 * activity's matching field, and gives each a click listener that calls the matching activity
 * method. The back view gets a listener only and is not stored in an activity field. The wired
 * views are also kept in this object's fields.
 */
package com.bratania.project.cubesp.drg;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity_ViewBinding;

import binding.ClickListener;
import binding.ViewFinder;

public class CubeSP_DRG_MainSurveyActivity_ViewBinding extends MainSurveyActivity_ViewBinding {
  private CubeSP_DRG_MainSurveyActivity target4;

  private View startView;

  private View stopView;

  private View prevView;

  private View nextView;

  private View backView;

  public CubeSP_DRG_MainSurveyActivity_ViewBinding(CubeSP_DRG_MainSurveyActivity target,
      View source) {
    // The parent binding runs first, so anything it binds on the same activity is set up before
    // the fields assigned here.
    super(target, source);
    this.target4 = target;

    View view;
    view =
        ViewFinder.findRequiredView(source, R.id.listview, "field 'mListView'");
    // The cast checks that the found view is a ListView before it is stored; each button below
    // goes through the same find-then-cast step with Button.
    target.mListView =
        ViewFinder.castView(view, R.id.listview, "field 'mListView'", ListView.class);
    view = ViewFinder.findRequiredView(source, R.id.btnStartDRG, "field 'mBtnStartDRG' and method 'OnStartDRG'");
    target.mBtnStartDRG =
      ViewFinder.castView(view, R.id.btnStartDRG, "field 'mBtnStartDRG'", Button.class);
    // Each wired view is also kept here, so this object holds a reference to every view that has a
    // listener.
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
    
    view =
        ViewFinder.findRequiredView(source, R.id.btn_previous, "field 'mBtnPrev' and method 'OnButtonPrev'");
    target.mBtnPrev =
      ViewFinder.castView(view, R.id.btn_previous, "field 'mBtnPrev'", Button.class);
    prevView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
          target.OnButtonPrev();
      }
    });
      
    view =
      ViewFinder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'OnButtonNext'");
    target.mBtnNext =
              ViewFinder.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
          target.OnButtonNext();
      }
    });
	
    // The back view is not cast into a field; it only forwards clicks to the activity's
    // onButtonBack.
    backView =
        ViewFinder.findRequiredView(source, R.id.button_back, "method 'onButtonBack'");
    backView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
          target.onButtonBack();
      }
    });
  }
}
