package linalg;

import org.apache.commons.math3.linear.ArrayRealVector;

/**
 * A real matrix (commons-math3) with the operations the adjustments call: set = setEntry,
 * multiply by a matrix or a vector.
 */
public interface Matrix {
    int getRowCount();

    int getColumnCount();

    double getEntry(int row, int column);

    void setEntry(int row, int column, double value);

    void set(int row, int column, double value);

    Matrix multiply(Matrix m);

    ArrayRealVector multiply(ArrayRealVector v);

    ArrayRealVector operate(ArrayRealVector v);
}
