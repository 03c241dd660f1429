/*
 * Returns the cosine of the first argument, scaled by the second and shifted by the third.
 */
package app.files;

public final class Polar {
  public static double cosineOffset(double seedMagnitude, double directionMagnitude, double releaseMagnitude) {
    return Math.cos(seedMagnitude) * directionMagnitude + releaseMagnitude;
  }
}
