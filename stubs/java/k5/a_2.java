package k5;

import java.util.ArrayList;
import java.util.List;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** The bar sets of the chart and the width of one bar (in x units). */
public class a_2 {
    public final List<o5.a_2> sets;
    public float barWidth = 0.85f;

    public a_2(List<o5.a_2> sets) {
        this.sets = new ArrayList<>(sets);
    }

    public void s(float barWidth) { this.barWidth = barWidth; }

    /** Width of one group of bars: one bar and its space per set, plus the space between groups. */
    public float q(float groupSpace, float barSpace) {
        return sets.size() * (barWidth + barSpace) + groupSpace;
    }

    public int getEntryCount() {
        int n = 0;
        for (o5.a_2 s : sets) n = Math.max(n, s.getEntries().size());
        return n;
    }
}
