package linalg;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.e_2;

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
    public void setElement(int row, int column, double value) {
        addToEntry(row, column, value);
    }

    @Override
    public Matrix multiply(Matrix m) {
        return MatrixFactory.wrap(multiply((RealMatrix) m));
    }

    @Override
    public e_2 multiply(e_2 v) {
        return operate(v);
    }

    @Override
    public e_2 operate(e_2 v) {
        return new e_2(super.operate((RealVector) v));
    }
}
