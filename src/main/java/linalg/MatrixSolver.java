package linalg;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Solves a square system through its LU decomposition (commons-math3); a singular matrix throws
 * SingularMatrixException.
 */
public class MatrixSolver {
    private final LUDecomposition lu;

    public MatrixSolver(Matrix matrix) {
        lu = new LUDecomposition((RealMatrix) matrix);
    }

    public Solver getSolver() {
        return new Solver();
    }

    /** The solver of the decomposed matrix. */
    public final class Solver {
        public ArrayRealVector solve(RealVector b) {
            return new ArrayRealVector(lu.getSolver().solve(b));
        }
    }
}
