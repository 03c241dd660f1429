package k5;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** The bars of one signal, with their colour and label. */
public class b_2 implements o5.a_2 {
    private final List<BarEntry> entries;
    public final String label;
    private int color = 0xFF8CEAFF;
    private boolean drawValues = true;
    public float borderWidth = 0f;
    private l5.d_2 formatter = new l5.d_2(0);

    public b_2(List<BarEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public void Q0(int color) { this.color = color; }
    public void R0(boolean drawValues) { this.drawValues = drawValues; }
    public void T0(float width) { this.borderWidth = width; }
    public void T(l5.d_2 formatter) { this.formatter = formatter; }

    @Override public List<BarEntry> getEntries() { return entries; }
    @Override public int getColor() { return color; }
    @Override public boolean isDrawValues() { return drawValues; }
    @Override public l5.d_2 getValueFormatter() { return formatter; }
}
