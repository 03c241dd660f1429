package o5;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** A set of bars. */
public interface a_2 {
    List<BarEntry> getEntries();

    int getColor();

    boolean isDrawValues();

    l5.d_2 getValueFormatter();
}
