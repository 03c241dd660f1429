package linalg;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.e_2;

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
        public e_2 solve(RealVector b) {
            return new e_2(lu.getSolver().solve(b));
        }
    }
}
