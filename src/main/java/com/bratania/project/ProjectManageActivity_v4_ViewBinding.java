/*
 * Connects the activity's annotated view fields and click handlers to the inflated layout. The
 * constructor looks up each required view by id, casts five of them to their declared types and
 * assigns them to the target's fields. It then attaches a click listener to each of nine further
 * views, each forwarding to one handler method on the target. Each lookup carries a string naming
 * the field or method it serves.
 */
package com.bratania.project;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import binding.ClickListener;
import binding.ViewFinder;
import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

public class ProjectManageActivity_v4_ViewBinding implements Unbinder {
  /**
   * All lookups and listener wiring happen here, once, against the given root view; the target's
   * fields are usable only after this returns.
   */
  public ProjectManageActivity_v4_ViewBinding(final ProjectManageActivity_v4 target, View view) {
    // The cast is checked against the declared class, e.g. the search box must be an EditText_new,
    // not just any TextView.
    target.project_name = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.project_name, "field 'project_name'"), R.id.project_name, "field 'project_name'", TextView.class);
    target.mProjectRootPath = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.route1, "field 'mProjectRootPath'"), R.id.route1, "field 'mProjectRootPath'", TextView.class);
    target.Sd_space = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.SD_space, "field 'Sd_space'"), R.id.SD_space, "field 'Sd_space'", TextView.class);
    target.mGridView = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.grid, "field 'mGridView'"), R.id.grid, "field 'mGridView'", GridView.class);
    target.mTextSelect = ViewFinder.castView(ViewFinder.findRequiredView(view, R.id.editText_select, "field 'mTextSelect'"), R.id.editText_select, "field 'mTextSelect'", EditText_new.class);
    // Click views are kept in this binding's own fields rather than on the activity.
    backView = ViewFinder.findRequiredView(view, R.id.button_back, "method 'OnBtnBackClick'");
    // Each listener forwards to one target handler by name; renaming a handler in the activity
    // requires the matching change here.
    backView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnBackClick();
      }
    });
    pathView = ViewFinder.findRequiredView(view, R.id.linearout_path, "method 'OnProjectPathClick'");
    pathView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnProjectPathClick();
      }
    });
    newView = ViewFinder.findRequiredView(view, R.id.btn_New, "method 'OnBtnNewClick'");
    newView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnNewClick();
      }
    });
    deleteView = ViewFinder.findRequiredView(view, R.id.btn_Del, "method 'OnBtnDelClick'");
    deleteView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnDelClick();
      }
    });
    shareView = ViewFinder.findRequiredView(view, R.id.btn_share, "method 'onBtnShareClick'");
    shareView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnShareClick();
      }
    });
    coordSystemView = ViewFinder.findRequiredView(view, R.id.linearout_CoordSystem, "method 'OnCoordSystemClick'");
    coordSystemView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnCoordSystemClick();
      }
    });
    openView = ViewFinder.findRequiredView(view, R.id.btn_Open, "method 'OnBtnOpenClick'");
    openView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnOpenClick();
      }
    });
    searchView = ViewFinder.findRequiredView(view, R.id.btn_search, "method 'OnBtnSearchClick'");
    searchView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnSearchClick();
      }
    });
    cloneView = ViewFinder.findRequiredView(view, R.id.btn_Clone, "method 'OnBtnCloneClick'");
    cloneView.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnBtnCloneClick();
      }
    });
  }

  @Override
  public void unbind() {
  }

  private View backView;

  private View pathView;

  private View newView;

  private View deleteView;

  private View shareView;

  private View coordSystemView;

  private View openView;

  private View searchView;

  private View cloneView;
}
