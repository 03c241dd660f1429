/*
 * Holds six public double coefficients; copy() returns a field-for-field duplicate made by
 * Object.clone.
 */
package geodesy2;

public class AffineMatrix implements Cloneable {
  public double coefA;
  public double coefB;
  public double coefC;
  public double coefD;
  public double coefE;
  public double coefF;

  public AffineMatrix copy() {
    try {
      return (AffineMatrix)clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
