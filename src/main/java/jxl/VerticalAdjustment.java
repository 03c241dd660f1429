package jxl;

/** Vertical (inclined plane) adjustment of a job file; type 1 when the file holds one. */
public class VerticalAdjustment {
    public int type;
    public final HorizontalAdjustment.NorthEast origin = new HorizontalAdjustment.NorthEast();
    public final HorizontalAdjustment.NorthEast slope = new HorizontalAdjustment.NorthEast();
    public double dH;
}
