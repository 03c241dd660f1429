package library.geoposition;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
/** Least-squares circle through points (Kasa fit); false when the points do not span one. */
final class CircleFit {
    double cx, cy, r;

    boolean fit(double[] x, double[] y, int n) {
        if (n < 3) return false;
        double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0, sxz = 0, syz = 0, sz = 0;
        for (int i = 0; i < n; i++) {
            double z = x[i] * x[i] + y[i] * y[i];
            sx += x[i]; sy += y[i]; sxx += x[i] * x[i]; syy += y[i] * y[i]; sxy += x[i] * y[i];
            sxz += x[i] * z; syz += y[i] * z; sz += z;
        }
        // Solve [sxx sxy sx; sxy syy sy; sx sy n] [A B C] = [sxz syz sz] for x^2+y^2 = A x + B y + C.
        double[][] m = {{sxx, sxy, sx, sxz}, {sxy, syy, sy, syz}, {sx, sy, n, sz}};
        for (int c = 0; c < 3; c++) {
            int p = c;
            for (int r2 = c + 1; r2 < 3; r2++) if (Math.abs(m[r2][c]) > Math.abs(m[p][c])) p = r2;
            double[] t = m[c]; m[c] = m[p]; m[p] = t;
            if (Math.abs(m[c][c]) < 1e-12) return false;
            for (int r2 = 0; r2 < 3; r2++) {
                if (r2 == c) continue;
                double f = m[r2][c] / m[c][c];
                for (int k = c; k < 4; k++) m[r2][k] -= f * m[c][k];
            }
        }
        double a = m[0][3] / m[0][0], b = m[1][3] / m[1][1], cc = m[2][3] / m[2][2];
        cx = a / 2; cy = b / 2;
        double rr = cc + cx * cx + cy * cy;
        if (rr <= 0) return false;
        r = Math.sqrt(rr);
        return true;
    }
}
