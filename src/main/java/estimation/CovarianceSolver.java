package estimation;

/**
 * Builds a 3x3 position covariance from the standard deviations of the three axes and fixed
 * correlation coefficients between them (KalmanState.sqrtUpdate rebuilds stored covariances
 * with it).
 */
public class CovarianceSolver {

    /** The six distinct terms of the symmetric covariance. */
    public static class Result {
        public double xx;
        public double xy;
        public double xz;
        public double yy;
        public double yz;
        public double zz;
    }

    private final double rhoXY;
    private final double rhoXZ;
    private final double rhoYZ;
    private final Result result = new Result();

    /**
     * @param rhoXY correlation coefficient of X and Y
     * @param rhoXZ correlation coefficient of X and Z
     * @param rhoYZ correlation coefficient of Y and Z
     */
    public CovarianceSolver(double rhoXY, double rhoXZ, double rhoYZ) {
        this.rhoXY = rhoXY;
        this.rhoXZ = rhoXZ;
        this.rhoYZ = rhoYZ;
    }

    /** Computes the covariance of the given standard deviations; read it with getResult(). */
    public void update(double sigmaX, double sigmaY, double sigmaZ) {
        result.xx = sigmaX * sigmaX;
        result.yy = sigmaY * sigmaY;
        result.zz = sigmaZ * sigmaZ;
        result.xy = rhoXY * sigmaX * sigmaY;
        result.xz = rhoXZ * sigmaX * sigmaZ;
        result.yz = rhoYZ * sigmaY * sigmaZ;
    }

    /** The covariance of the last update. */
    public Result getResult() {
        return result;
    }
}
