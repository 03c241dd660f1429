/*
 * Returns the chosen date on click: the activity's year, month and day fields go into an intent
 * under those keys with RESULT_OK.
 */
package com.bratania.base.custom;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SelectCalendarOkListener implements View.OnClickListener {
  
  final SelectCalendarActivity activity;

  SelectCalendarOkListener(SelectCalendarActivity activity) { 
    this.activity = activity;
    }

  @Override
  public void onClick(View v) {
    Intent data = new Intent();
    data.putExtra("year",  activity.year);
    data.putExtra("month", activity.month);
    data.putExtra("day",   activity.day);
    // The result is set before finish so it is delivered as the activity closes.
    activity.setResult(Activity.RESULT_OK, data);
    activity.finish();
  }
  
}
