package j5;

import l5.d_2;
/*
 * Replacement for the chart library MPAndroidChart (not served): the grouped bar chart that the
 * satellite screen draws. The short class and member names are those the app calls.
 */
/** An axis: range, label step and formatter. */
public class a_2 extends b_2 {
    public float granularity = 0f;
    public boolean centerLabels = false;
    public boolean drawGrid = true;
    public boolean drawZeroLine = false;
    public d_2 formatter = new d_2(0);
    public boolean hasMin = false, hasMax = false;
    public float min = 0f, max = 0f;
    public float spaceTop = 10f;
    public int position = 0;
    public int labelRotation = 0;

    public void C(float granularity) { this.granularity = granularity; }
    public void z(boolean center) { this.centerLabels = center; }
    public void B(boolean grid) { this.drawGrid = grid; }
    public void A(boolean zeroLine) { this.drawZeroLine = zeroLine; }
    public void F(d_2 formatter) { this.formatter = formatter; }
    public void y(float min) { this.min = min; hasMin = true; }
    public void x(float max) { this.max = max; hasMax = true; }
    public void N(float spaceTop) { this.spaceTop = spaceTop; }
    public void J(int position) { this.position = position; }
    public void I(int rotation) { this.labelRotation = rotation; }
}
