package library.geoposition;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
public class Incline_Coordinate_xyh {
    private double x;
    private double y;
    private double h;
    private boolean IsCalculateSuccess;
    public double getx() { return x; }
    public void setx(double v) { x = v; }
    public double gety() { return y; }
    public void sety(double v) { y = v; }
    public double geth() { return h; }
    public void seth(double v) { h = v; }
    public boolean getIsCalculateSuccess() { return IsCalculateSuccess; }
    public void setIsCalculateSuccess(boolean v) { IsCalculateSuccess = v; }
}
