/*
 * Validates the setup inputs whenever a field loses focus, and refreshes the screen when they are
 * rejected.
 */
package com.bratania.survey.cubesp;

import android.view.View;

class ProjectSetupFocusListener implements View.OnFocusChangeListener {

   final CubeSP_ProjectSetupActivity_StxStd activity;

   ProjectSetupFocusListener(CubeSP_ProjectSetupActivity_StxStd activity) {
      this.activity = activity;
   }

   @Override
   public void onFocusChange(View view, boolean focused) {
      if (!focused) {
         if (!this.activity.readAndValidateInputs(true, false)) {
            this.activity.refreshUi();
         }
      }
   }

}
