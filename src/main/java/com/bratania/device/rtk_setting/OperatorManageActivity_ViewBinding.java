/*
 * Connects five buttons of the operator management layout to the activity's click handlers. For
 * each button, the constructor finds the required view in the source by id and keeps it in a
 * field. It then sets a listener whose doClick calls the matching OnBtn method on the target
 * activity. Each lookup passes a description string that names the handler method bound to that
 * view.
 */
package com.bratania.device.rtk_setting;

import android.view.View;

import butterknife.Unbinder;

import com.bratania.cube.v5.R;

public class OperatorManageActivity_ViewBinding implements Unbinder {
  /**
   * Each field holds the button view found for one handler, from the time the constructor runs.
   */
  private View backButtonView;
  private View addButtonView;
  private View modifyButtonView;
  private View deleteButtonView;
  private View saveButtonView;

  public OperatorManageActivity_ViewBinding(final OperatorManageActivity target, View source) {
    // Back goes to OnBtnBackClick, which finishes the activity at once or first prompts to save.
    backButtonView = binding.ViewFinder.findRequiredView(source, R.id.activity_operator_manage_title_button_back, "method 'OnBtnBackClick'");
    backButtonView.setOnClickListener(new binding.ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnBackClick();
        }
    });
    addButtonView = binding.ViewFinder.findRequiredView(source, R.id.activity_operator_manage_button_add, "method 'OnBtnAddClick'");
    addButtonView.setOnClickListener(new binding.ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnAddClick();
        }
    });
    modifyButtonView = binding.ViewFinder.findRequiredView(source, R.id.activity_operator_manage_button_modify, "method 'OnBtnModifyClick'");
    modifyButtonView.setOnClickListener(new binding.ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnModifyClick();
        }
    });
    deleteButtonView = binding.ViewFinder.findRequiredView(source, R.id.activity_operator_manage_button_delete, "method 'OnBtnDeleteClick'");
    deleteButtonView.setOnClickListener(new binding.ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnDeleteClick();
        }
    });
    // Save goes to OnBtnSaveClick, which writes the entries and finishes the activity.
    saveButtonView = binding.ViewFinder.findRequiredView(source, R.id.activity_operator_manage_button_save, "method 'OnBtnSaveClick'");
    saveButtonView.setOnClickListener(new binding.ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnSaveClick();
        }
    });
  }

  @Override
  public void unbind() {
  }
}
