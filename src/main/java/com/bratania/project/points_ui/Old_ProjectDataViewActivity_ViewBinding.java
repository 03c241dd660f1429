/*
 * Connects the data-view activity to its layout. The constructor looks up the select button and
 * seven other buttons in the given view, stores the select button in target.mBtnSelect, and
 * attaches a click listener to each one. Each listener calls the matching OnBtn handler on the
 * target. unbind detaches all eight listeners and drops the stored views.
 */
package com.bratania.project.points_ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class Old_ProjectDataViewActivity_ViewBinding implements Unbinder {
  
  /**
   * Kept only so unbind can remove the listeners it attached.
   */
  private View selectView;
	private View pickFromCadView;
	private View detailsView;
	private View editView;
	private View deleteView;
	private View searchView;
	private View closeView;
	private View backView;
  
  public Old_ProjectDataViewActivity_ViewBinding(final Old_ProjectDataViewActivity target, View view) {
    // findRequiredView fails at construction if the id is missing; the text names the field and
    // method for that error message.
    View selectButton = Utils.findRequiredView(view, R.id.btn_select, "field 'mBtnSelect' and method 'OnBtnSelectClick'");
    target.mBtnSelect = Utils.castView(selectButton, R.id.btn_select, "field 'mBtnSelect'", Button.class);
    selectView = selectButton;
    
    // ButterKnife's debouncing listener ignores a second click arriving before the first has been
    // dispatched, so a fast double tap runs the handler once.
    selectView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnBtnSelectClick();
      }
    });
    
    
	// These seven buttons are bound only for clicks; no activity field receives them.
	pickFromCadView = Utils.findRequiredView(view, R.id.button_pickfromcad, "method 'OnBtnPickFromCADClicked'");
    pickFromCadView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnBtnPickFromCADClicked();
      }
    });
    detailsView = Utils.findRequiredView(view, R.id.btn_details, "method 'OnBtnDetailsClick'");
    detailsView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnBtnDetailsClick();
      }
    });
    editView = Utils.findRequiredView(view, R.id.btn_edit, "method 'OnBtnEditClick'");
    editView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnBtnEditClick();
      }
    });
    deleteView = Utils.findRequiredView(view, R.id.btn_delete, "method 'OnBtnDeleteClick'");
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnBtnDeleteClick();
      }
    });
    searchView = Utils.findRequiredView(view, R.id.btn_search, "method 'OnBtnSearchClick'");
    searchView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnBtnSearchClick();
      }
    });
    closeView = Utils.findRequiredView(view, R.id.btn_Close, "method 'OnBtnCloseClick'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnBtnCloseClick();
      }
    });
    backView = Utils.findRequiredView(view, R.id.button_back, "method 'OnBtnBackClick'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.OnBtnBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Only the listeners and local references are cleared; target.mBtnSelect is not reset here.
    selectView.setOnClickListener(null);
    selectView = null;
    pickFromCadView.setOnClickListener(null);
    pickFromCadView = null;
    detailsView.setOnClickListener(null);
    detailsView = null;
    editView.setOnClickListener(null);
    editView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
