package linalg;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * A block matrix (commons-math3 BlockRealMatrix, for large matrices) with the linalg.Matrix operations.
 */
public class BlockMatrix extends BlockRealMatrix implements Matrix {
    public BlockMatrix(int rows, int columns) {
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
