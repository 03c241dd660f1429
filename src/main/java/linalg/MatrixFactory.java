package linalg;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.e_2;

/**
 * Builds the vectors and matrices of the adjustments.
 */
public final class MatrixFactory {
    private MatrixFactory() {
    }

    /** A matrix holding a copy of the rows. */
    public static Matrix2 createMatrix(double[][] rows) {
        return new Matrix2(rows);
    }

    public static e_2 createVector(double[] values) {
        return new e_2(values);
    }

    /** A commons-math3 matrix as a linalg.Matrix (a copy unless it is one). */
    public static Matrix wrap(RealMatrix m) {
        if (m instanceof Matrix) {
            return (Matrix) m;
        }
        return new Matrix2(m.getData());
    }
}
