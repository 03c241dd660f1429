package l5;

import com.github.mikephil.charting.data.BarEntry;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** Turns values into text: b for axis labels, c for bar labels, d for any value. */
public class d_2 {
    public d_2(int decimals) {
    }

    public String b(float value, j5.a_2 axis) {
        return d(value);
    }

    public String c(BarEntry entry) {
        return d(entry.getY());
    }

    public String d(float value) {
        return String.valueOf(value);
    }
}
