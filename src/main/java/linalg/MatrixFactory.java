package linalg;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;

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

    public static ArrayRealVector createVector(double[] values) {
        return new ArrayRealVector(values);
    }

    /** A commons-math3 matrix as a linalg.Matrix (a copy unless it is one). */
    public static Matrix wrap(RealMatrix m) {
        if (m instanceof Matrix) {
            return (Matrix) m;
        }
        return new Matrix2(m.getData());
    }
}
