/*
 * Vertical offset with sample count, quality, DOP figures and fix type, which starts as NoFix.
 */
package app.gnss.cube;

public class ZOffset {
    public double z;
    public int count;
    public float quality;
    public float hdop;
    public float vdop;
    public FixType fixType;

    public ZOffset() {
        fixType = FixType.NoFix;
    }
}
