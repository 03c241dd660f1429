package linalg;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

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

    @Override
    public int getRowCount() {
        return getRowDimension();
    }

    @Override
    public int getColumnCount() {
        return getColumnDimension();
    }

    @Override
    public void set(int row, int column, double value) {
        setEntry(row, column, value);
    }

    @Override
    public Matrix multiply(Matrix m) {
        return MatrixFactory.wrap(multiply((RealMatrix) m));
    }

    @Override
    public ArrayRealVector multiply(ArrayRealVector v) {
        return operate(v);
    }

    @Override
    public ArrayRealVector operate(ArrayRealVector v) {
        return new ArrayRealVector(super.operate((RealVector) v));
    }
}
