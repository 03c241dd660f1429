package org.apache.commons.math3.linear;

import linalg.Matrix;

/**
 * The block matrix (for large matrices) under its minified name, with the linalg.Matrix operations.
 */
public class c_2 extends BlockRealMatrix implements Matrix {
    public c_2(int rows, int columns) {
        super(rows, columns);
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
        return linalg.MatrixFactory.wrap(multiply((RealMatrix) m));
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
