package library.geoposition;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
public class Incline_MagneticCorrectParameter {
    private double a;
    private double b;
    private double c;
    private double d;
    private double e;
    private double x0;
    private double y0;
    private double z0;
    public double geta() { return a; }
    public void seta(double v) { a = v; }
    public double getb() { return b; }
    public void setb(double v) { b = v; }
    public double getc() { return c; }
    public void setc(double v) { c = v; }
    public double getd() { return d; }
    public void setd(double v) { d = v; }
    public double gete() { return e; }
    public void sete(double v) { e = v; }
    public double getx0() { return x0; }
    public void setx0(double v) { x0 = v; }
    public double gety0() { return y0; }
    public void sety0(double v) { y0 = v; }
    public double getz0() { return z0; }
    public void setz0(double v) { z0 = v; }
}
