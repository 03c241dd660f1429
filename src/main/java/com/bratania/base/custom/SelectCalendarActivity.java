/*
 * Shows a calendar and keeps the last picked day: each change toasts the date and stores year,
 * month and day as strings. The OK button returns them as the extras "year", "month" and "day"
 * with RESULT_OK and finishes; the other button finishes with no result set. Until a day is picked
 * all three are null.
 */
package com.bratania.base.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;

public class SelectCalendarActivity extends GeoBaseActivity implements CalendarView.OnDateChangeListener{
	Button okButton;
	Button cancelButton;
	String year, month, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_show);


		okButton = (Button)findViewById(R.id.btn_lt);
		cancelButton = (Button)findViewById(R.id.btn_r);

		okButton.setOnClickListener(new SelectCalendarOkListener(this));
		cancelButton.setOnClickListener(new SelectCalendarCancelListener(this));

		CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView1);
		calendarView.setOnDateChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		// btn_lt is the OK button and btn_r the cancel button, matching the fields set in
		// onCreate.
		if(R.id.btn_lt == v.getId()){
			Intent intent = new Intent();
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			setResult(RESULT_OK, intent);
			finish();

		}else if(R.id.btn_r == v.getId()){
			finish();
		}
	}

	@Override
	public void onSelectedDayChange(CalendarView cv, int i, int j, int k) {
//		int i: 表示点选的 年度(year)
//		int j: 表示点选的 月份(month) ,j=0 表示一月
//		int k: 表示点选的 天数(day of month)
		String msg = i
					+ getString(R.string.string_year)
					+ (j + 1)
					+ getString(R.string.string_month)
					+ k
					+ getString(R.string.string_day);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

		// The month keeps CalendarView's zero-based value while the toast shows j + 1; example:
		// picking a day in the first month toasts 1 but stores "0".
		year = String.valueOf(i);
		month = String.valueOf(j);
		day = String.valueOf(k);

	}

}
