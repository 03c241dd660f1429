/*
 * Turns a float position into the label text that SatelliteBarChartFragment stored at that index,
 * reading the fragment's labels list on every call, so it follows each rebuild done by updateUI2.
 */
package app.gps.fragment;

import com.github.mikephil.charting.data.BarEntry;

class LabelAxisFormatter extends l5.d_2 {
    LabelAxisFormatter(final SatelliteBarChartFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public String b(final float value, final j5.a_2 axis) {
        // Truncates toward zero, so 2.9 reads label 2.
        final int index = (int) value;
        String s;
        if (index >= 0 && index < this.fragment.labels.size()) {
            s = this.fragment.labels.get(index);
        } else {
            s = "";
        }
        return s;
    }

    final SatelliteBarChartFragment fragment;

    @Override
    public String c(BarEntry barEntry) {
        return super.c(barEntry);
    }

    @Override
    public String d(float value) {
        return String.valueOf((int)value);
    }
}
