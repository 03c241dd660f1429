package linalg;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * A real matrix (commons-math3) with the operations the adjustments call: set = setEntry,
 * multiply by a matrix or a vector. Its implementations (the dense Matrix2, the block BlockMatrix)
 * inherit the commons-math3 members declared here, so the operations are written once.
 */
public interface Matrix {
    int getRowDimension();

    int getColumnDimension();

    double getEntry(int row, int column);

    void setEntry(int row, int column, double value);

    RealMatrix multiply(RealMatrix m);

    RealVector operate(RealVector v);

    default int getRowCount() {
        return getRowDimension();
    }

    default int getColumnCount() {
        return getColumnDimension();
    }

    default void set(int row, int column, double value) {
        setEntry(row, column, value);
    }

    default Matrix multiply(Matrix m) {
        return MatrixFactory.wrap(multiply((RealMatrix) m));
    }

    default ArrayRealVector multiply(ArrayRealVector v) {
        return operate(v);
    }

    default ArrayRealVector operate(ArrayRealVector v) {
        return new ArrayRealVector(operate((RealVector) v));
    }
}
