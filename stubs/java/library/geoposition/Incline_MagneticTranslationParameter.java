package library.geoposition;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
public class Incline_MagneticTranslationParameter {
    private double X;
    private double Y;
    private double Z;
    public double getX() { return X; }
    public void setX(double v) { X = v; }
    public double getY() { return Y; }
    public void setY(double v) { Y = v; }
    public double getZ() { return Z; }
    public void setZ(double v) { Z = v; }
}
