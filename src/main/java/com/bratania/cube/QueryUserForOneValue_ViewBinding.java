/*
 * Finds QueryUserForOneValue's title, message and edit views in the given root and assigns them to
 * the activity's fields. It also attaches click handlers: delete goes to OnBtnDeleteClick, back
 * and cancel both go to OnBtnBackClicked, and OK goes to OnBtnOkClicked. Each lookup passes a
 * description of the field or method it serves. ButterKnife.bind locates this class by the target
 * class name plus "_ViewBinding".
 */
package com.bratania.cube;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class QueryUserForOneValue_ViewBinding implements Unbinder {
  /**
   * Holds the four clicked views. unbind leaves these fields and their listeners untouched.
   */
  private View btnDelete;

  private View btnBack;

  private View btnCancel;

  private View btnOk;

  public QueryUserForOneValue_ViewBinding(final QueryUserForOneValue target, View source) {
    target.tvTitle = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.textViewTitle, "field 'tvTitle'"), R.id.textViewTitle, "field 'tvTitle'", TextView.class);
    target.tvMessage = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.textViewMsg, "field 'tvMessage'"), R.id.textViewMsg, "field 'tvMessage'", TextView.class);
    target.edValue = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.editText, "field 'edValue'"), R.id.editText, "field 'edValue'", EditText.class);
    View view;
    view = ViewFinder.findRequiredView(source, R.id.btn_delete, "method 'OnBtnDeleteClick'");
    btnDelete = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnDeleteClick();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBackClicked'");
    btnBack = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnBackClicked();
      }
    });
    // Cancel shares back's handler, so both return RESULT_CANCELED.
    view = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'OnBtnBackClicked'");
    btnCancel = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnBackClicked();
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.button_ok, "method 'OnBtnOkClicked'");
    btnOk = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnOkClicked();
      }
    });
  }

  /**
   * Does nothing, so the activity's fields and the click listeners stay in place after unbinding.
   */
  @Override
  public void unbind() {
  }
}
