package linalg;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;

/**
 * A dense matrix (commons-math3 Array2DRowRealMatrix) with the linalg.Matrix operations.
 */
public class Matrix2 extends Array2DRowRealMatrix implements Matrix {
    public Matrix2(int rows, int columns) {
        super(rows, columns);
    }

    public Matrix2(double[][] data) {
        super(data, false);
    }
}
