package com.github.mikephil.charting.data;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
public class BarEntry {
    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
