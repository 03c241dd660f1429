/*
 * Shows a date as three number pickers and keeps a DateRange per field holding its bounds and
 * current value. Picker changes flow through onValueChange into those ranges, and a year or month
 * change recomputes the day limit. setDate writes the ranges first, then syncPickers pushes them
 * to the pickers. The getters and formatDate read the ranges, not the pickers.
 */
package com.bratania.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.bratania.cube.v5.R;

public class DatePicker_new extends FrameLayout implements NumberPicker.OnValueChangeListener {

    /**
     * Holds one field's allowed minimum and maximum and the value last chosen or set.
     */
    private class DateRange {
        public int min;
        public int max;
        public int value;

        public DateRange(int min, int max, int value) {
            this.min = min;
            this.max = max;
            this.value = value;
        }
    }

    NumberPicker yearPicker;
    NumberPicker monthPicker;
    NumberPicker dayPicker;

    DateRange yearRange;
    DateRange monthRange;
    DateRange dayRange;

    public DatePicker_new(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_date_picker, this);
        yearPicker = (NumberPicker) findViewById(R.id.datepicker_year);
        monthPicker = (NumberPicker) findViewById(R.id.datepicker_month);
        dayPicker = (NumberPicker) findViewById(R.id.datepicker_day);

        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);

        yearRange = new DateRange(1990, 2100, 2016);
        monthRange = new DateRange(1, 12, 1);
        dayRange = new DateRange(1, 31, 1);

        syncPickers();
    }

    public DatePicker_new(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private String twoDigits(int n) {
        // Pads single digits with a leading zero, e.g. 7 becomes "07" while 12 stays "12".
        return (n<10) ? "0"+n : ""+n;
    }

    private int daysInMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                // Multiples of 4 are leap years except centuries, which are leap only when
                // divisible by 400; leap years give February 29 days.
                boolean isLeap = ((year%4 == 0) && (year%100 != 0)) || (year%400 == 0);
                return isLeap ? 29 : 28;
            default:
                return 30;
        }
    }

    /**
     * After a year or month change, this moves the day limit to the new month's length. If the
     * chosen day no longer exists it resets to 1, e.g. day 31 becomes 1 when switching to a 30-day
     * month.
     */
    private void updateDayPicker() {
        int daysThisMonth = daysInMonth(yearPicker.getValue(), monthRange.value);
        dayRange.max = daysThisMonth;
        if (dayRange.value > dayRange.max)
            dayRange.value = 1;
        dayPicker.setMaxValue(dayRange.max);
        dayPicker.setValue(dayRange.value);
    }

    private void syncPickers() {
        yearPicker.setMaxValue(yearRange.max);
        yearPicker.setMinValue(yearRange.min);
        yearPicker.setValue(yearRange.value);

        monthPicker.setMaxValue(monthRange.max);
        monthPicker.setMinValue(monthRange.min);
        monthPicker.setValue(monthRange.value);

        dayPicker.setMaxValue(dayRange.max);
        dayPicker.setMinValue(dayRange.min);
        dayPicker.setValue(dayRange.value);
    }

    public String formatDate() {
        return yearRange.value + "-" + twoDigits(monthRange.value) + "-" + twoDigits(dayRange.value);
    }

    public int getDay() {
        return dayRange.value;
    }

    public int getMonth() {
        return monthRange.value;
    }

    public int getYear() {
        return yearRange.value;
    }

    public void setDate(int year, int month, int day) {
        if (year >= yearRange.min && year <= yearRange.max) {
            yearRange.value = year;
        }
        if (month > 0 && month <= 12) {
            monthRange.value = month;
        }
        // The day is checked against the month already applied above; an out-of-range day leaves
        // the stored day unchanged, while dayRange.max is always recomputed before syncing.
        if (day > 0 && day <= daysInMonth(yearRange.value, monthRange.value)) {
            dayRange.value = day;
        }
        dayRange.max = daysInMonth(yearRange.value, monthRange.value);
        syncPickers();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Pickers are told apart by view id; the day picker only stores its value because the day
        // does not affect the other fields.
        switch (picker.getId()) {
            case  R.id.datepicker_year: yearRange.value = newVal; updateDayPicker(); break;
            case R.id.datepicker_month: monthRange.value = newVal; updateDayPicker(); break;
            case R.id.datepicker_day: dayRange.value = newVal; break;
        }
    }

}
