/*
 * Holds a validity flag, a count and six terms named as the upper triangle of a 3x3 covariance
 * matrix, with copy and reset helpers and a step that rebuilds the matrix through a shared solver.
 */
package app.gnss2;

import estimation.CovarianceSolver;

public class KalmanState {
    /**
     * One solver is created on first use and shared by all instances.
     */
    private static CovarianceSolver solver;
    public boolean valid;
    public int count;
    public double varX;
    public double covXY;
    public double covXZ;
    public double varY;
    public double covYZ;
    public double varZ;

    public KalmanState() {
        reset();
    }

    /**
     * A null source clears this state instead of copying; returns this for chaining.
     */
    public KalmanState copyFrom(final KalmanState other) {
        if (other == null) {
            reset();
        } else {
            this.valid = other.valid;
            this.count = other.count;
            this.varX = other.varX;
            this.covXY = other.covXY;
            this.covXZ = other.covXZ;
            this.varY = other.varY;
            this.covYZ = other.covYZ;
            this.varZ = other.varZ;
        }
        return this;
    }

    // Only a non-zero state whose XY term equals its X variance is rebuilt from the standard deviations.
    public boolean sqrtUpdate() {
        if (this.varX == 0.0 && this.covXY == 0.0 && this.covXZ == 0.0 && this.varY == 0.0 && this.covYZ == 0.0 && this.varZ == 0.0) return false;
        if (this.varX == 0.0 || this.covXY != this.varX) return false;
        if (KalmanState.solver == null) {
            KalmanState.solver = new CovarianceSolver(0.1, 0.1, 0.1);
        }
        // The solver receives standard deviations, the square roots of the diagonal variances:
        // varX 4, varY 9 and varZ 1 pass 2, 3 and 1. Only the six matrix terms are replaced; valid
        // and count keep their values.
        KalmanState.solver.update(Math.sqrt(this.varX), Math.sqrt(this.varY), Math.sqrt(this.varZ));
        final CovarianceSolver.Result result = KalmanState.solver.getResult();
        this.varX = result.xx;
        this.covXY = result.xy;
        this.covXZ = result.xz;
        this.varY = result.yy;
        this.covYZ = result.yz;
        this.varZ = result.zz;
        return true;
    }

    public void reset() {
        this.valid = false;
        this.count = 0;
        this.varX = 0.0;
        this.covXY = 0.0;
        this.covXZ = 0.0;
        this.varY = 0.0;
        this.covYZ = 0.0;
        this.varZ = 0.0;
    }

    public KalmanState(final KalmanState other) {
        this.copyFrom(other);
    }
}
