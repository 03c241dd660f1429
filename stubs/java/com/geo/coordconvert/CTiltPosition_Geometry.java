package com.geo.coordconvert;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularMatrixException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the coordinate library's tilted-pole corner solver. Part of the Java replacement of
 * com.geo.coordconvert. The pole tip stays on the corner while the antenna moves on a sphere whose
 * radius is the antenna height: the corner is the centre of that sphere, fitted by least squares
 * (Gauss-Newton, WGS84 earth-centred coordinates). The quality values are the RMS of the radius
 * residuals and the horizontal and vertical standard deviations of the centre.
 */
public class CTiltPosition_Geometry {
    private static final double A = 6378137.0;
    private static final double RF = 298.257223563;
    private final List<double[]> points = new ArrayList<>();
    private double antennaHeight;

    public void Clear() {
        points.clear();
    }

    public void SetAntennaHeight(double height) {
        antennaHeight = height;
    }

    public void AddPoint(TiltPoint_Sensor sample) {
        points.add(Geodesy.toEcef(sample.blh[0], sample.blh[1], sample.blh[2], A, RF));
    }

    /**
     * A sample conforms while fewer than four are held, or when its distance from the centre fitted
     * so far differs from the antenna height by at most maxError.
     */
    public boolean IsConform(TiltPoint_Sensor sample, double maxError) {
        if (points.size() < 4) {
            return true;
        }
        double[] c = fit(null);
        if (c == null) {
            return true;
        }
        double[] p = Geodesy.toEcef(sample.blh[0], sample.blh[1], sample.blh[2], A, RF);
        double d = Math.sqrt(sq(p[0] - c[0]) + sq(p[1] - c[1]) + sq(p[2] - c[2]));
        return Math.abs(d - antennaHeight) <= maxError;
    }

    public boolean HouseCornerCalculate(BLHCoord corner, TiltPoint_State state) {
        if (points.size() < 4) {
            return false;
        }
        double[] c = fit(state);
        if (c == null) {
            return false;
        }
        double[] blh = Geodesy.fromEcef(c, A, RF);
        corner.setDLatitude(blh[0]);
        corner.setDLongitude(blh[1]);
        corner.setDAltitude(blh[2]);
        return true;
    }

    private static double sq(double v) {
        return v * v;
    }

    private double[] fit(TiltPoint_State state) {
        int n = points.size();
        double[] c = new double[3];
        for (double[] p : points) {
            for (int i = 0; i < 3; i++) {
                c[i] += p[i] / n;
            }
        }
        // start below the mean antenna position, along the local vertical
        double norm = Math.sqrt(sq(c[0]) + sq(c[1]) + sq(c[2]));
        for (int i = 0; i < 3; i++) {
            c[i] -= c[i] / norm * antennaHeight;
        }
        RealMatrix j = null;
        double[] res = new double[n];
        for (int it = 0; it < 20; it++) {
            double[][] a = new double[n][3];
            for (int k = 0; k < n; k++) {
                double[] p = points.get(k);
                double d = Math.sqrt(sq(p[0] - c[0]) + sq(p[1] - c[1]) + sq(p[2] - c[2]));
                if (d == 0) {
                    return null;
                }
                for (int i = 0; i < 3; i++) {
                    a[k][i] = (c[i] - p[i]) / d;
                }
                res[k] = antennaHeight - d;
            }
            j = new Array2DRowRealMatrix(a, false);
            RealVector step;
            try {
                step = new QRDecomposition(j).getSolver().solve(new ArrayRealVector(res, false));
            } catch (SingularMatrixException e) {
                return null;
            }
            for (int i = 0; i < 3; i++) {
                c[i] += step.getEntry(i);
            }
            if (step.getNorm() < 1e-6) {
                break;
            }
        }
        if (state != null) {
            double ss = 0;
            for (double r : res) {
                ss += r * r;
            }
            state.dRMS = Math.sqrt(ss / n);
            try {
                RealMatrix cov = new LUDecomposition(j.transpose().multiply(j)).getSolver().getInverse().scalarMultiply(n > 3 ? ss / (n - 3) : 0);
                double[] blh = Geodesy.fromEcef(c, A, RF);
                double la = Math.toRadians(blh[0]), lo = Math.toRadians(blh[1]);
                double[][] enu = {{-Math.sin(lo), Math.cos(lo), 0},
                        {-Math.sin(la) * Math.cos(lo), -Math.sin(la) * Math.sin(lo), Math.cos(la)},
                        {Math.cos(la) * Math.cos(lo), Math.cos(la) * Math.sin(lo), Math.sin(la)}};
                RealMatrix r = new Array2DRowRealMatrix(enu, false);
                RealMatrix local = r.multiply(cov).multiply(r.transpose());
                state.dHDOP = Math.sqrt(Math.max(0, local.getEntry(0, 0) + local.getEntry(1, 1)));
                state.dVDOP = Math.sqrt(Math.max(0, local.getEntry(2, 2)));
            } catch (SingularMatrixException e) {
                state.dHDOP = state.dVDOP = 0;
            }
        }
        return c;
    }
}
