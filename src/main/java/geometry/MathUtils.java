/*
 * Fits an image georeference by least squares. fitTransform sums the normal matrix of rows
 * (imageX, imageY, 1) and two right-hand sides, one for model X and one for model Y. It solves
 * each side with solve3, which uses Cramer's rule over det3, and hands the six coefficients to
 * AffineFactory.
 */
package geometry;

import affine.AffineFactory;
import cad.model.Attachment;

import java.util.function.Function;

/**
 * Fits of image georeferences.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /**
     * The least-squares affine transform from image to model coordinates through the attachments;
     * null for fewer than three or collinear attachments.
     */
    public static Function<Object, Object> fitTransform(Attachment[] attachments) {
        // Each axis has three unknowns, so at least three points are needed.
        if (attachments == null || attachments.length < 3) return null;
        double[][] n = new double[3][3];
        double[] bx = new double[3];
        double[] by = new double[3];
        // Each attachment adds its outer product to n, which both axes share.
        for (Attachment a : attachments) {
            double[] row = {a.getImageX(), a.getImageY(), 1.0};
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) n[i][j] += row[i] * row[j];
                bx[i] += row[i] * a.getModelX();
                by[i] += row[i] * a.getModelY();
            }
        }
        // A singular n, as from collinear points, makes both solutions null.
        double[] px = solve3(n, bx);
        double[] py = solve3(n, by);
        if (px == null || py == null) return null;
        return AffineFactory.create(px[0], py[0], px[1], py[1], px[2], py[2]);
    }

    /** Cramer's rule for a 3x3 system; null when it is singular. */
    private static double[] solve3(double[][] m, double[] b) {
        double det = det3(m[0][0], m[0][1], m[0][2], m[1][0], m[1][1], m[1][2], m[2][0], m[2][1], m[2][2]);
        if (Math.abs(det) < 1e-12) return null;
        double[] r = new double[3];
        for (int k = 0; k < 3; k++) {
            // The rows are cloned so that m is left unchanged for the next column k.
            double[][] c = {m[0].clone(), m[1].clone(), m[2].clone()};
            for (int i = 0; i < 3; i++) c[i][k] = b[i];
            r[k] = det3(c[0][0], c[0][1], c[0][2], c[1][0], c[1][1], c[1][2], c[2][0], c[2][1], c[2][2]) / det;
        }
        return r;
    }

    private static double det3(double a, double b, double c, double d, double e, double f, double g, double h, double i) {
        // Cofactor expansion along the first row.
        return a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);
    }
}
