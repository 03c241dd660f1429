package library.geoposition;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
public class Incline_PosePosition {
    private double x;
    private double y;
    private double h;
    private double Yaw;
    private double Yaw_2;
    private double Yaw_Y;
    public double getx() { return x; }
    public void setx(double v) { x = v; }
    public double gety() { return y; }
    public void sety(double v) { y = v; }
    public double geth() { return h; }
    public void seth(double v) { h = v; }
    public double getYaw() { return Yaw; }
    public void setYaw(double v) { Yaw = v; }
    public double getYaw_2() { return Yaw_2; }
    public void setYaw_2(double v) { Yaw_2 = v; }
    public double getYaw_Y() { return Yaw_Y; }
    public void setYaw_Y(double v) { Yaw_Y = v; }
}
