/*
 * Converts one coordinate triple forward or inverse, writing the outputs into arrays and returning
 * an int status.
 */
package ixratix;

public interface TransformEngine {
    int transformForward(double x, double y, double z, double[] obsVec, double[] approxVec, double[] sigma);

    int transformInverse(double x, double y, double z, double[] obsVec, double[] approxVec, double[] sigma);
}
