/*
 * Validates the setup inputs when the keyboard's Next or Done action is used in a text field.
 */
package com.bratania.survey.cubesp;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ProjectSetupEditorListener implements TextView.OnEditorActionListener {

   final CubeSP_ProjectSetupActivity_StxStd activity;

   ProjectSetupEditorListener(CubeSP_ProjectSetupActivity_StxStd activity) {
      this.activity = activity;
   }

   @Override
   public boolean onEditorAction(TextView view, int action, KeyEvent event) {
      if ((action == EditorInfo.IME_ACTION_NEXT) || (action == EditorInfo.IME_ACTION_DONE)) {
         // A null event means the action came from the soft keyboard, not a key press. Only when
         // validation fails is the screen refreshed and the action consumed; otherwise default
         // handling proceeds.
         if ((event == null) && !this.activity.readAndValidateInputs(true, false)) {
            this.activity.refreshUi();
            return true;
         }
      }
      return false;
   }

}
