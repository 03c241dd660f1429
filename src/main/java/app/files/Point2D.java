package app.files;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.MathUtil;

/**
 * A point is a representation of a Cartesian coordinate in two dimensions.
 */
public class Point2D implements Serializable, Cloneable {
  /**
   * X coordinate in two dimensional Cartesian space.
   */
  @Expose
  @SerializedName("x")
  public double xCoord;

  /**
   * Y coordinate in two dimensional Cartesian space.
   */
  @Expose
  @SerializedName("y")
  public double yCoord;

  /**
   * Returns true if the value is neither NaN nor infinite.
   */
  protected static boolean isFiniteDouble(double value) {
    // Fallback for platform versions that lack Double.isFinite.
    return !(Double.isNaN(value) || Double.isInfinite(value));
  }

  /**
   * Initialize the point to the origin (0, 0).
   *
   * @return Return the current object reference.
   */
  public Point2D setZero() {
    xCoord = 0;
    yCoord = 0;
    return this;
  }

  /**
   * Subtract the coordinates of another point from the corresponding
   * coordinate of this point.
   *
   * @param p The point whose coordinates need to be subtracted
   * @return Return the current object reference.
   */
  public Point2D subtract(Point2D p) {
    xCoord -= p.xCoord;
    yCoord -= p.yCoord;
    return this;
  }

  /**
   * Create a copy of the current point.
   *
   * @return A copy of this point.
   */
  public Point2D copy() {
    return new Point2D(xCoord, yCoord);
  }

  /**
   * Rotate the current point by the specified angle.
   *
   * @param center The center of the rotation.
   * @param angle  The rotation angle.
   * @return Return the current object reference.
   */
  public Point2D rotate(Point2D center, double angle)  {
    double cosAngle = Math.cos(angle);
    double sinAngle = Math.sin(angle);
    // The original x is kept because xCoord is overwritten before y is computed.
    double xAux = xCoord;
    xCoord = GeoMath.rotateX(xCoord, yCoord, center.xCoord, center.yCoord, cosAngle, sinAngle);
    yCoord = GeoMath.rotateY(xAux, yCoord, center.xCoord, center.yCoord, cosAngle, sinAngle);
    return this;
  }

  /**
   * Compute the coordinate distance to the origin (0, 0).
   *
   * @return Distance to (0, 0) or NaN if point is invalid.
   */
  public double length() {
    // Point3D overrides isValid, so a non-finite z makes this 2D length NaN as well.
    return isValid() ? MathUtil.sqrtSum(yCoord, yCoord, xCoord * xCoord) : Double.NaN;
  }

  /**
   * Normalize the current point to a unit value.
   *
   * @return This Point2D object normalized to unit value.
   */
  public Point2D normalize() {
    // Invalid or zero-length points are left unchanged.
    if (isValid()) {
      double length = MathUtil.sqrtSum(yCoord, yCoord, xCoord * xCoord);
      if (length != 0) {
        xCoord = xCoord / length;
        yCoord = yCoord / length;
      }
    }
    return this;
  }

  /**
   * Add the coordinates of another point from the corresponding
   * coordinate of this point.
   *
   * @param p The point whose coordinates need to be added
   * @return Return the current object reference.
   */
  public Point2D add(Point2D p) {
    xCoord += p.xCoord;
    yCoord += p.yCoord;
    return this;
  }

  /**
   * Set the new point coordinates to the coordinates of another point.
   *
   * @param other The other object.
   * @return Current object reference.
   */
  public Point2D set(Point2D other) {
    xCoord = other.xCoord;
    yCoord = other.yCoord;
    return this;
  }

  /**
   * Compute the distance to coordinates = (x, y).
   *
   * @param x The x-coordinate.
   * @param y The y-coordinate.
   * @return distance to (x, y)
   */
  public double distanceToCoords(double x, double y) {
    return Math.sqrt(Math.pow(xCoord - x, 2.0) + Math.pow(yCoord - y, 2.0));
  }

  /**
   * Compute the distance to another point object.
   *
   * @param p Input point.
   * @return distance to p
   */
  public double distanceTo(Point2D p) {
    return Math.sqrt(Math.pow(xCoord - p.xCoord, 2.0) + Math.pow(yCoord - p.yCoord, 2.0));
  }

  /**
   * Compute the squared distance to coordinates = (x, y).
   *
   * @param x The x-coordinate.
   * @param y The y-coordinate.
   * @return distance-square to (x,y)
   */
  public double distanceSquaredToCoords(double x, double y) {
    return Math.pow(xCoord - x, 2.0) + Math.pow(yCoord - y, 2.0);
  }

  /**
   * Compute the squared distance to another point object.
   *
   * @param p Input point.
   * @return distance-square to p
   */
  public double distanceSquaredTo(Point2D p) {
    return Math.pow(xCoord - p.xCoord, 2.0) + Math.pow(yCoord - p.yCoord, 2.0);
  }

  /**
   * Parse XY coordinates from a "{x, y}" string.
   *
   * @param cx   The comma separated coordinate string enclosed in {}.
   */
  public Point2D parse(String cx) {
    Point2D point2D = this;
    // Null, empty or non-two-part input leaves the point unchanged. All spaces are removed and a
    // malformed number throws NumberFormatException. Example: "{1.5, -2}" gives (1.5, -2).
    if (cx != null && !cx.isEmpty()) {
      cx = cx.replace("{", "");
      cx = cx.replace("}", "");
      cx = cx.replace(" ", "");
      String[] s = cx.split(",");
      if (s.length == 2) {
        point2D.xCoord = Double.parseDouble(s[0]);
        point2D.yCoord = Double.parseDouble(s[1]);
      }
    }
    return this;
  }

  /**
   * Calculate the angle between the current point and another point relative to the x-axis.
   *
   * @param p The other point.
   * @return The radian measure of the angle, or 0 if both points coincide.
   */
  public double angleTo(Point2D p) {
    double dx = p.xCoord - xCoord;
    double dy = p.yCoord - yCoord;
    // A point straight above or below yields ±PI/2.
    return Math.atan2(dy, dx);
  }

  /**
   * Return the point at the given distance and angle from the current point.
   *
   * @param radius The distance from the current point.
   * @param angle  The direction angle.
   * @return New Point2D object.
   */
  public Point2D rotatedAround(double radius, double angle)  {
    // x = xCoord + radius * cos(angle).
    double x0 = Polar.cosineOffset(angle, radius, xCoord);
    double y0 = androidx.appcompat.app.SinTermSum.sinTimesPlus(angle, radius, yCoord);
    return new Point2D(x0, y0);
  }

  /**
   * Convert the current XY object to a new Point3D object having Z=0.
   *
   * @return A new Point3D object.
   */
  public Point3D toPoint3D() {
    return new Point3D(xCoord, yCoord, 0.0);
  }

  /**
   * Convert the current XY object to a new Point3D object having specific Z value.
   *
   * @param z         The z-coordinate to assign to the new 3D point.
   * @return A new Point3D object.
   */
  public Point3D withZ(double z) {
    return new Point3D(xCoord, yCoord, z);
  }

  /**
   * Returns a value which indicates if both X and Y are valid, finite numbers.
   *
   * @return True if point has valid coordinates.
   */
  public boolean isFiniteCoords() {
    // Double.isFinite is available only from Android N. Older versions use the NaN/infinity test.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Double.isFinite(xCoord) && Double.isFinite(yCoord)
            : isFiniteDouble(xCoord) && isFiniteDouble(yCoord);
  }

  /**
   * Returns true if the counter-clockwise angle from the direction to corn1
   * to the direction to corn2, seen from this point, exceeds PI.
   *
   * @param corn1 First point.
   * @param corn2 Second point.
   * @return True if the angle is reflex.
   */
  public boolean isReflex(Point2D corn1, Point2D corn2) {
    double a1 = angleTo(corn1);
    double a2 = angleTo(corn2);
    // Both angles lie in [-PI, PI], and delta is wrapped into [0, 2*PI). Example: a1 = 0 and a2 =
    // -PI/2 give 3*PI/2, so the result is true.
    double delta = a2 - a1;
    if (delta < 0) {
      delta += 2 * Math.PI;
    }
    return delta > Math.PI;
  }

  /**
   * Indicates if the point is a valid object.
   *
   * @return True if XY object has valid coordinates.
   */
  public boolean isValid() {
    // Point3D overrides this to include z, which changes length() and normalize().
    return isFiniteCoords();
  }

  /**
   * Converts the numeric value into a string representation.
   *
   * @return The concatenated x y coordinates as a string enclosed in {}
   */
  @Override
  public String toString() {
    // This output is the "{x, y}" form that parse reads back.
    return "{" + xCoord + ", " + yCoord + "}";
  }

  /**
   * Forces a new coordinates values onto the existing point.
   *
   * @param x New x-coordinate.
   * @param y New y-coordinate.
   * @return Return current Point2D object reference.
   */
  public Point2D setCoords(float x, float y) {
    xCoord = x;
    yCoord = y;

    return this;
  }

  /**
   * Copy coordinates from another point.
   *
   * @param sourcePoint The source point.
   * @return Current object reference.
   */
  public Point2D copyFrom(Point2D sourcePoint) {
    xCoord = sourcePoint.xCoord;
    yCoord = sourcePoint.yCoord;
    return this;
  }

  /**
   * Sets the point coordinates to not-a-number values.
   *
   * @return Returns this point assigned to NaN values.
   */
  public Point2D setNaN() {
    // On a Point3D this dispatches to the override, which also sets z to NaN.
    xCoord = Double.NaN;
    yCoord = Double.NaN;
    return this;
  }

  /**
   * Default constructor for the point object at the origin.
   */
  public Point2D() {

  }

  /**
   * The copy constructor sets the class fields to the values
   * of the corresponding fields of the source object.
   *
   * @param source The source object.
   */
  public Point2D(Point2D source) {
    xCoord = source.xCoord;
    yCoord = source.yCoord;
  }

  /**
   * Creates a point with the given coordinates.
   *
   * @param Px x-coordinate.
   * @param Py y-coordinate.
   */
  public Point2D(float Px, float Py) {
    xCoord = Px;
    yCoord = Py;
  }

  /**
   * Creates a point with the given coordinates.
   *
   * @param Px x-coordinate.
   * @param Py y-coordinate.
   */
  public Point2D(double Px, double Py) {
    xCoord = Px;
    yCoord = Py;
  }
}
