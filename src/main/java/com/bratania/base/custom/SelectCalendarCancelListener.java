/*
 * Finishes the calendar activity on click without setting any result itself.
 */
package com.bratania.base.custom;

import android.view.View;

class SelectCalendarCancelListener implements View.OnClickListener {
  
  final SelectCalendarActivity activity;

  SelectCalendarCancelListener(SelectCalendarActivity activity) { 
    this.activity = activity;
    }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
  
}
