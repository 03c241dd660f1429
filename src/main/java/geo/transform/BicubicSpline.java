/*
 * Fits a bicubic polynomial to a 4×4 window of grid samples and evaluates it at one point.
 * interpolate first derives values, one-sided differences and diagonal cross differences from the
 * sixteen samples. It then rewrites the sample array in place as sixteen polynomial coefficients
 * and multiplies them slot by slot with the caller's monomial terms. getSum returns that total.
 * Both arrays are read from index 1 to 16, so each needs length 17.
 */
package geo.transform;

import app.geo.projection.MathHelper;

public class BicubicSpline
{
    /**
     * Result of the latest interpolate call; it stays 0.0 until interpolate has run.
     */
    private double sum;

    BicubicSpline()
    {
    }

    public void interpolate(double af[], double af1[])
    {
        // Slots 1–4 hold the four inner samples, 5–12 one-sided differences and 13–16 diagonal
        // cross differences; slot 0 is unused.
        double af2[] = new double[17];
        af2[1] = af1[6];
        af2[2] = af1[7];
        af2[3] = af1[10];
        af2[4] = af1[11];
        af2[5] = MathHelper.scaledDifference(af2[1], 3D, (-af1[8] + af1[7] * 4D), 2D);
        // Three-point one-sided difference (3f0 − 4f−1 + f−2)/2: for samples 1, 2, 3 ending at
        // af1[7] it gives (9 − 8 + 1)/2 = 1.
        af2[6] = (3D * af2[2] - 4D * af1[6] + af1[5]) / 2D;
        af2[7] = MathHelper.scaledDifference(af2[3], 3D, (-af1[12] + af1[11] * 4D), 2D);
        af2[8] = (3D * af2[4] - 4D * af1[10] + af1[9]) / 2D;
        af2[9] = MathHelper.scaledDifference(af2[1], 3D, (-af1[14] + af1[10] * 4D), 2D);
        af2[10] = MathHelper.scaledDifference(af2[2], 3D, (-af1[15] + af1[11] * 4D), 2D);
        af2[11] = (3D * af2[3] - 4D * af1[6] + af1[2]) / 2D;
        af2[12] = (3D * af2[4] - 4D * af1[7] + af1[3]) / 2D;
        // Cross difference from the four diagonal neighbours of a sample, divided by 4.
        af2[13] = (af1[1] + af1[11] - (af1[3] + af1[9])) / 4D;
        af2[14] = (af1[2] + af1[12] - (af1[4] + af1[10])) / 4D;
        af2[15] = (af1[5] + af1[15] - (af1[7] + af1[13])) / 4D;
        af2[16] = (af1[6] + af1[16] - (af1[8] + af1[14])) / 4D;
        // From here af1 is overwritten with coefficients, so the caller's samples are lost and a
        // caller with two value sets must pass two arrays.
        af1[1] = af2[1];
        af1[2] = af2[5];
        af1[3] = -3D * af2[1] + 3D * af2[2] - 2D * af2[5] - af2[6];
        af1[4] = 2D * af2[1] - 2D * af2[2] + af2[5] + af2[6];
        af1[5] = af2[9];
        af1[6] = af2[13];
        af1[7] = -3D * af2[9] + 3D * af2[10] - 2D * af2[13] - af2[14];
        af1[8] = 2D * af2[9] - 2D * af2[10] + af2[13] + af2[14];
        af1[9] = -3D * af2[1] + 3D * af2[3] - 2D * af2[9] - af2[11];
        af1[10] = -3D * af2[5] + 3D * af2[7] - 2D * af2[13] - af2[15];
        af1[11] = 9D * af2[1] - 9D * af2[2] - 9D * af2[3] + 9D * af2[4] + 6D * af2[5] + 3D * af2[6]
                - 6D * af2[7] - 3D * af2[8] + 6D * af2[9] - 6D * af2[10] + 3D * af2[11] - 3D * af2[12]
                + 4D * af2[13] + 2D * af2[14] + 2D * af2[15] + af2[16];
        af1[12] = -6D * af2[1] + 6D * af2[2] + 6D * af2[3] - 6D * af2[4] - 3D * af2[5] - 3D * af2[6]
                + 3D * af2[7] + 3D * af2[8] - 4D * af2[9] + 4D * af2[10] - 2D * af2[11] + 2D * af2[12]
                - 2D * af2[13] - 2D * af2[14] - af2[15] - af2[16];
        af1[13] = 2D * af2[1] - 2D * af2[3] + af2[9] + af2[11];
        af1[14] = 2D * af2[5] - 2D * af2[7] + af2[13] + af2[15];
        af1[15] = -6D * af2[1] + 6D * af2[2] + 6D * af2[3] - 6D * af2[4] - 4D * af2[5] - 2D * af2[6]
                + 4D * af2[7] + 2D * af2[8] - 3D * af2[9] + 3D * af2[10] - 3D * af2[11] + 3D * af2[12]
                - 2D * af2[13] - af2[14] - 2D * af2[15] - af2[16];
        af1[16] = ((((((((4D * af2[1] - 4D * af2[2] - 4D * af2[3]) + 4D * af2[4]) + 2D * af2[5]) + 2D * af2[6]
                - 2D * af2[7] - 2D * af2[8]) + 2D * af2[9]) - 2D * af2[10] + 2D * af2[11]) - 2D * af2[12]
                + af2[13] + af2[14] + af2[15] + af2[16]));
        // Slot i of af multiplies coefficient i, so af must use the same order of x powers within
        // y powers; at x = y = 0 only af[1] = 1 counts and the sum is the original af1[6].
        sum = 0.0D;
        for (int i = 1; i < 17; i++)
            sum += af1[i] * af[i];

    }

    public double getSum()
    {
        return sum;
    }
}
