/*
 * Connects EULAActivity to its layout. The constructor finds the web view in the given root view
 * and assigns it to the activity's field. It then attaches click listeners to the decline and
 * accept buttons, and each listener calls the matching activity method.
 */
package com.bratania.cube;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class EULAActivity_ViewBinding implements Unbinder {

  private View declineView;
  private View acceptView;

  public EULAActivity_ViewBinding(final EULAActivity target, View source) {

    target.wvEULA = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.eulaView, "field 'wvEULA'"), R.id.eulaView,
            "field 'wvEULA'", WebView.class);

    declineView = ViewFinder.findRequiredView(source, R.id.btnDeclineEula, "method 'OnBtnDeclineEULAClicked'");
    declineView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {

        target.OnBtnDeclineEULAClicked();
      }
    });

    acceptView = ViewFinder.findRequiredView(source, R.id.btnAcceptEula, "method 'OnBtnAcceptEULAClicked'");
    acceptView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {

        target.OnBtnAcceptEULAClicked();
      }
    });
  }

  /**
   * Does nothing, so the listeners and wvEULA stay set after unbinding.
   */
  @Override
  public void unbind() {
  }
}
