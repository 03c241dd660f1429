package app.files;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import text.StringFormat;

/**
 * A Point2D with a z coordinate. Inherited 2D methods ignore z except where isValid is involved.
 */
public class Point3D extends Point2D {

  /**
   * Z coordinate in 3D Cartesian space.
   */
  @Expose
  @SerializedName("z")
  public double zCoord;

  public Point3D() {
    zCoord = 0.0;
    yCoord = 0.0;
    xCoord = 0.0;
  }

  /**
   * Factory for new invalid points.
   * @return New invalid Point3D.
   */
  public static Point3D createInvalid() {
    Point3D p = new Point3D();
    p.setNaN3D();
    return p;
  }

  /**
   * Override copy method to return a new object.
   * @return Returns a new Point3D object.
   */
  @Override
  public Point3D copy() {
    return new Point3D(xCoord, yCoord, zCoord);
  }

  /**
   * HasValidZ returns true if the point Z value is assigned.
   * @return Returns true if the point Z value is assigned; otherwise false.
   */
  public boolean hasValidZ() {
      // Only NaN is checked, so an infinite z counts as assigned.
      return !Double.isNaN(zCoord);
  }

  /**
   * Assign a 3D point from another source point.
   * @param source The point to be copied to the current point.
   * @return current object reference.
   */
  public Point3D set3D(Point3D source) {
      set(source);
      zCoord = source.zCoord;
      return this;
  }

  /**
   * Compute the distance to another point using the X and Y ordinates only.
   * @param p 3D Point used for calculation.
   * @return Distance from this 2D location to the given 3D point
   */
  public double distanceTo2D(Point3D p) {
      // z is ignored.
      return Math.sqrt(Math.pow(xCoord - p.xCoord, 2.0) + Math.pow(yCoord - p.yCoord, 2.0));
  }

  /**
   * Compute the distance from this point to another point using the X, Y and Z ordinates.
   * @param p Point used for calculation.
   * @return Three-dimensional distance between this point and the given point.
   */
  public double distanceTo3D(Point3D p) {
      return Math.sqrt(Math.pow(xCoord - p.xCoord, 2.0) + Math.pow(yCoord - p.yCoord, 2.0) + Math.pow(zCoord - p.zCoord, 2.0));
  }

  public boolean equalsPoint(Point3D point) {
    // A non-finite point never equals anything, not even itself. A null argument gives false.
    return isFinite3D() && point!=null && point.isFinite3D()
        && xCoord == point.xCoord
        && yCoord == point.yCoord
        && zCoord == point.zCoord;
  }

  public boolean isFinite3D() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        ? Double.isFinite(xCoord) && Double.isFinite(yCoord) && Double.isFinite(zCoord)
        : Point2D.isFiniteDouble(xCoord) && Point2D.isFiniteDouble(yCoord) && Point2D.isFiniteDouble(zCoord);
  }

  public boolean nearlyEquals(Point3D that, double tolerance) {
    if (this == that) return true;
    boolean finiteThis = isFinite3D();
    boolean finiteThat = that.isFinite3D();
    if (finiteThis && finiteThat) {
      // The comparison is strict, so a tolerance of 0 matches only the same instance.
      return Math.abs(xCoord - that.xCoord) < tolerance &&
             Math.abs(yCoord - that.yCoord) < tolerance &&
             Math.abs(zCoord - that.zCoord) < tolerance;
    }
    // Two invalid points compare equal, while a valid and an invalid point do not.
    return finiteThis == finiteThat; // equal only if both are invalid
  }

  /**
   * Override isValid to indicate if point is valid object.
   * @return True if XYZ has valid coordinates.
   */
  @Override
  public boolean isValid() {
    return isFinite3D();
  }

  /**
   * @return Returns the current status of the IsValidCoords method, which test the X and Y
   * coordinates for validity
   */
  public boolean isValidCoords() {
    // Checks x and y only, unlike isValid.
    return isFiniteCoords();
  }

    /**
     * Set point coordinates to zero.
     * @return current object reference.
     */
    public Point3D setZero3D() {
        setZero();
        zCoord = 0;
        return this;
    }

  /**
   * The InitXYZ method sets the X, Y and Z fields
   * to the specified x, y and z values given.
   *
   * @param Px location for xCoord value
   * @param Py location for yCoord value
   * @param Pz location for zCoord value
   * @return current object reference.
   */
  public Point3D setCoords3D(double Px, double Py, double Pz) {
    xCoord = Px;
    yCoord = Py;
    zCoord = Pz;
    return this;
  }

    /**
     * Assign a 3D point from another source point.
     * @param source The point to be copied to the current point.
     * @return current object reference.
     */
    public Point3D assign(Point3D source) {
        copyFrom(source);
        zCoord = source.zCoord;
        return this;
    }

    /**
     * Force the 3D point to an invalid state.
     * @return current object reference.
     */
    public Point3D setNaN3D() {
        // super.setNaN() avoids the overriding setNaN, which calls back into this method and would
        // recurse without end.
        super.setNaN();
        zCoord = Double.NaN;
        return this;
    }

  /**
   * Converts the coordinates to a string representation.
   * @return The coordinates with six decimals, separated by commas and enclosed in {}.
   */
  @Override
  public String toString() {
    // Locale.ENGLISH keeps '.' as the decimal separator. Point2D.parse rejects this three-part
    // form.
    return StringFormat.formatWithLocale(Locale.ENGLISH, "{%.6f, %.6f, %.6f}", xCoord, yCoord, zCoord);
  }

    /**
     * Force the 3D point to an invalid state.
     * @return current object reference.
     */
    @Override
    public Point2D setNaN() {
        setNaN3D();
        return this;
    }

  /**
   * The copy constructor sets the class fields to the values
   * of the corresponding fields of the source object.
   *
   * @param s Source object.
   */
  public Point3D(Point3D s) {
    super(s);
    zCoord = s.zCoord;
  }

  /**
   * Creates a point with the given coordinates.
   *
   * @param Px x-coordinate.
   * @param Py y-coordinate.
   * @param Pz z-coordinate.
   */
  public Point3D(float Px, float Py, float Pz) {
    super(Px, Py);
    zCoord = Pz;
  }

  /**
   * Creates a point with the given coordinates.
   *
   * @param Px x-coordinate.
   * @param Py y-coordinate.
   * @param Pz z-coordinate.
   */
  public Point3D(double Px, double Py, double Pz) {
    super(Px, Py);
    zCoord = Pz;
  }
}
