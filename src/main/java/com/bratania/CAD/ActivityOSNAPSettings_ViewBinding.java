/*
 * Connects ActivityOSNAPSettings to its layout. The constructor looks up each required view under
 * source, casts it into the matching activity field, and attaches click listeners that forward to
 * the activity's handlers. The four unit radio buttons serve as both fields and click targets,
 * while the back, cancel and OK buttons are click targets only. Each view that receives a listener
 * is also kept in a private field so that unbind can detach it later.
 */
package com.bratania.CAD;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class ActivityOSNAPSettings_ViewBinding implements Unbinder {
  /**
   * Each description string passed to ViewFinder names the field and method the view is wired to.
   * The radio button stored in the activity and the reference kept here are the same view object,
   * so clearing its listener in unbind affects the activity's widget.
   */
  public ActivityOSNAPSettings_ViewBinding(final ActivityOSNAPSettings target, View source) {
    target.m_oEditMaxCountNumber = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editMaxCountNumber, "field 'm_oEditMaxCountNumber'"), R.id.editMaxCountNumber, "field 'm_oEditMaxCountNumber'", EditText_new.class);
    View view;
    view = ViewFinder.findRequiredView(source, R.id.opt_minicad_nearpoints_distance_real, "field 'm_oOptionNearDistanceReal' and method 'onClickNearPointDistReal'");
    target.m_oOptionNearDistanceReal = ViewFinder.castView(view, R.id.opt_minicad_nearpoints_distance_real, "field 'm_oOptionNearDistanceReal'", RadioButton.class);
    // Kept so that unbind can remove the listener set just below.
    nearPointsRealView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNearPointDistReal();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.opt_minicad_nearpoints_distance_pixel, "field 'm_oOptionNearDistancePixel' and method 'onClickNearPointDistPixel'");
    target.m_oOptionNearDistancePixel = ViewFinder.castView(view, R.id.opt_minicad_nearpoints_distance_pixel, "field 'm_oOptionNearDistancePixel'", RadioButton.class);
    nearPointsPixelView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNearPointDistPixel();
      }
    });
    // Labels and text fields only fill a field and get no listener, so they are not kept here.
    target.m_oTextPromptMaxNearPointsDist = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.labelMaxNearPointDistance, "field 'm_oTextPromptMaxNearPointsDist'"), R.id.labelMaxNearPointDistance, "field 'm_oTextPromptMaxNearPointsDist'", TextView.class);
    target.m_oEditMaxNearPointsDist = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editMaxNearPointsDistance, "field 'm_oEditMaxNearPointsDist'"), R.id.editMaxNearPointsDistance, "field 'm_oEditMaxNearPointsDist'", EditText_new.class);
    view = ViewFinder.findRequiredView(source, R.id.opt_minicad_hooksnap_distance_real, "field 'm_oOptionSnapDistanceReal' and method 'onClickHookSnapDistReal'");
    target.m_oOptionSnapDistanceReal = ViewFinder.castView(view, R.id.opt_minicad_hooksnap_distance_real, "field 'm_oOptionSnapDistanceReal'", RadioButton.class);
    hookSnapRealView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickHookSnapDistReal();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.opt_minicad_hooksnap_distance_pixel, "field 'm_oOptionSnapDistancePixel' and method 'onClickHookSnapDistPixel'");
    target.m_oOptionSnapDistancePixel = ViewFinder.castView(view, R.id.opt_minicad_hooksnap_distance_pixel, "field 'm_oOptionSnapDistancePixel'", RadioButton.class);
    hookSnapPixelView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickHookSnapDistPixel();
      }
    });
    target.m_oTextPromptMaxHookSnapDist = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.labelMaxHookSnapsDistance, "field 'm_oTextPromptMaxHookSnapDist'"), R.id.labelMaxHookSnapsDistance, "field 'm_oTextPromptMaxHookSnapDist'", TextView.class);
    target.m_oEditHookSnapDistance = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editMaxHookSnapDistance, "field 'm_oEditHookSnapDistance'"), R.id.editMaxHookSnapDistance, "field 'm_oEditHookSnapDistance'", EditText_new.class);
    // Back is routed to onClickBack, which in the activity leads into the same cancel path as
    // button_cancel.
    view = ViewFinder.findRequiredView(source, R.id.buttonBack, "method 'onClickBack'");
    backButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'onBtnCancelClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnCancelClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'onClickOK'");
    okButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override public void doClick(View p0) {
        target.onClickOK();
      }
    });
  }

  /**
   * One entry per view given a listener in the constructor; these seven are the only views unbind
   * touches.
   */
  private View nearPointsRealView;
  private View nearPointsPixelView;
  private View hookSnapRealView;
  private View hookSnapPixelView;
  private View backButtonView;
  private View cancelButtonView;
  private View okButtonView;

  /**
   * Detaches each listener and drops its reference, relying on the constructor having set all
   * seven fields. Every field is null afterwards, so a second call would fail on its first
   * setOnClickListener.
   */
  @Override
  public void unbind() {
    nearPointsRealView.setOnClickListener(null);
    nearPointsRealView = null;
    nearPointsPixelView.setOnClickListener(null);
    nearPointsPixelView = null;
    hookSnapRealView.setOnClickListener(null);
    hookSnapRealView = null;
    hookSnapPixelView.setOnClickListener(null);
    hookSnapPixelView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
