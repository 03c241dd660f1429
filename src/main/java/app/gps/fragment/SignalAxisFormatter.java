/*
 * Renders a float as its truncated integer; one override appends "db-Hz", so 35.7 becomes
 * "35db-Hz", while the other returns just "35".
 */
package app.gps.fragment;

import com.github.mikephil.charting.data.BarEntry;

class SignalAxisFormatter extends l5.d_2 {

    SignalAxisFormatter(final SatelliteBarChartFragment fragment) {
        super(0);
    }

    @Override
    public String b(final float value, final j5.a_2 axis) {
        return String.valueOf((int) value)+"db-Hz";
    }

    @Override
    public String c(BarEntry barEntry) {
        return super.c(barEntry);
    }

    @Override
    public String d(float value) {
        return String.valueOf((int)value);
    }
}
