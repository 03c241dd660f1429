package com.geo.coordconvert;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularMatrixException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the coordinate library's localisation calculator. Part of the Java replacement of
 * com.geo.coordconvert. From control points (known grid x/y/h and measured WGS84 B/L/H) it computes by
 * least squares (commons-math3) the seven parameters (Bursa-Wolf, strict, or Helmert about the
 * centroid), the four parameters and a height-fitting surface, and the residual of each point.
 * Height-fitting modes: 0 constant, 1 plane, 2 quadratic surface, 3 chosen by the number of points.
 */
public class CCoordinateCalculate extends NativeRecord {
    /** The calculator's state. */
    static final class Data {
        CoordinateSystem_Parameter.Data system = new CoordinateSystem_Parameter.Data();
        CoordinateSystem_Parameter.Data result;
        final CoordinateSystem_EllipsoidParameter.Data source = new CoordinateSystem_EllipsoidParameter.Data();
        CoordinateSystem_ConvertCalculateParameter.Data options = new CoordinateSystem_ConvertCalculateParameter.Data();
        final List<ControlCoordinateLibraryData.Data> points = new ArrayList<>();
    }

    protected CCoordinateCalculate(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public CCoordinateCalculate() {
        this(coordconvertlibJNI.alloc(new Data()), true);
    }

    protected static long getCPtr(CCoordinateCalculate obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    Data d() {
        return (Data) data();
    }

    public void SetCoordinateSystem(CoordinateSystem_Parameter value) {
        d().system = value.d().deepCopy();
    }

    /** Takes the source ellipsoid and local system of a converter. */
    public void setCoordinateConvert(CCoordinateConvert convert) {
        CCoordinateConvert.Data c = convert.d();
        d().source.Da = c.source.Da;
        d().source.Df = c.source.Df;
        d().source.StrName = c.source.StrName;
        d().system = c.system.deepCopy();
    }

    public void SetConvertCalculatePar(CoordinateSystem_ConvertCalculateParameter value) {
        d().options = value.d().copy();
    }

    public void ControlCoordinateLibrary_Add(ControlCoordinateLibraryData value) {
        d().points.add(value.d().copy());
    }

    public boolean ControlCoordinateLibrary_GetAt(int index, ControlCoordinateLibraryData value) {
        if (index < 0 || index >= d().points.size()) {
            return false;
        }
        value.assignData(d().points.get(index).copy());
        return true;
    }

    public boolean ControlCoordinateLibrary_SetAt(int index, ControlCoordinateLibraryData value) {
        if (index < 0 || index >= d().points.size()) {
            return false;
        }
        d().points.set(index, value.d().copy());
        return true;
    }

    public boolean ControlCoordinateLibrary_RemoveAt(int index) {
        if (index < 0 || index >= d().points.size()) {
            return false;
        }
        d().points.remove(index);
        return true;
    }

    public int ControlCoordinateLibrary_GetSize() {
        return d().points.size();
    }

    public void ControlCoordinateLibrary_RemoveAll() {
        d().points.clear();
    }

    /** The system computed last (a copy), or the input system when nothing was computed. */
    public CoordinateSystem_Parameter GetCalculateCoordinateSystem() {
        Data d = d();
        CoordinateSystem_Parameter.Data r = d.result != null ? d.result : d.system;
        return new CoordinateSystem_Parameter(coordconvertlibJNI.alloc(r.deepCopy()), true);
    }

    private static <T> T rec(long ptr) {
        @SuppressWarnings("unchecked") T t = (T) coordconvertlibJNI.at(ptr);
        return t;
    }

    /** Seven parameters from the points used in plane and height (at least three). */
    public boolean Calculate_SevernPar() {
        Data d = d();
        CoordinateSystem_EllipsoidParameter.Data dst = rec(d.system.ellipsoidPar);
        CoordinateSystem_ProjectParameter.Data prj = rec(d.system.projectPar);
        List<double[]> src = new ArrayList<>();
        List<double[]> tgt = new ArrayList<>();
        for (ControlCoordinateLibraryData.Data p : d.points) {
            if (!p.BUsePlane || !p.BUseHeight) {
                continue;
            }
            double[] ll = Geodesy.unproject(prj, dst.Da, dst.Df, p.DKnownx, p.DKnowny);
            if (ll == null) {
                return false;
            }
            src.add(Geodesy.toEcef(p.DSourceB, p.DSourceL, p.DSourceH, d.source.Da, d.source.Df));
            tgt.add(Geodesy.toEcef(ll[0], ll[1], p.DKnownh, dst.Da, dst.Df));
        }
        int n = src.size();
        if (n < 3) {
            return false;
        }
        int mode = d.options.NMode_SevenPar;
        double[] c = new double[3];
        if (mode == 2) {
            for (double[] s : src) {
                for (int i = 0; i < 3; i++) {
                    c[i] += s[i] / n;
                }
            }
        }
        double[][] a = new double[3 * n][7];
        double[] b = new double[3 * n];
        for (int i = 0; i < n; i++) {
            double x = src.get(i)[0] - c[0], y = src.get(i)[1] - c[1], z = src.get(i)[2] - c[2];
            // unknowns tx ty tz rx ry rz k (position-vector small rotations)
            a[3 * i] = new double[]{1, 0, 0, 0, z, -y, x};
            a[3 * i + 1] = new double[]{0, 1, 0, -z, 0, x, y};
            a[3 * i + 2] = new double[]{0, 0, 1, y, -x, 0, z};
            for (int j = 0; j < 3; j++) {
                b[3 * i + j] = tgt.get(i)[j] - src.get(i)[j];
            }
        }
        RealVector s;
        try {
            s = new QRDecomposition(new Array2DRowRealMatrix(a, false)).getSolver().solve(new ArrayRealVector(b, false));
        } catch (SingularMatrixException e) {
            return false;
        }
        CoordinateSystem_Parameter.Data r = d.system.deepCopy();
        CoordinateSystem_SevenParameter.Data seven = rec(r.sevenPar);
        seven.BUse = true;
        seven.NMode = mode;
        seven.DdX = s.getEntry(0);
        seven.DdY = s.getEntry(1);
        seven.DdZ = s.getEntry(2);
        seven.DRX = Math.toDegrees(s.getEntry(3));
        seven.DRY = Math.toDegrees(s.getEntry(4));
        seven.DRZ = Math.toDegrees(s.getEntry(5));
        seven.DK = s.getEntry(6);
        seven.DX0 = c[0];
        seven.DY0 = c[1];
        seven.DZ0 = c[2];
        ((CoordinateSystem_FourParameter.Data) rec(r.fourPar)).BUse = false;
        ((CoordinateSystem_HeightFittingParameter.Data) rec(r.heightFittingPar)).BUse = false;
        d.result = r;
        return true;
    }

    /**
     * Four parameters and height fitting from the control points, on top of the input system with
     * its seven parameters used when useSevenPar is true and left out otherwise.
     */
    public boolean Calculate_HAndVPar(boolean useSevenPar) {
        Data d = d();
        CoordinateSystem_Parameter.Data r = d.system.deepCopy();
        ((CoordinateSystem_SevenParameter.Data) rec(r.sevenPar)).BUse &= useSevenPar;
        CoordinateSystem_FourParameter.Data four = rec(r.fourPar);
        CoordinateSystem_HeightFittingParameter.Data hf = rec(r.heightFittingPar);
        four.BUse = false;
        hf.BUse = false;
        ((CoordinateSystem_VerticalBalancingParameter.Data) rec(r.verPar)).BUse = false;
        ((CoordinateSystem_CorrectParameter.Data) rec(r.correctPar)).BUse = false;
        List<double[]> plane = new ArrayList<>();
        List<double[]> height = new ArrayList<>();
        for (ControlCoordinateLibraryData.Data p : d.points) {
            double[] g = Geodesy.toGrid(r, d.source, p.DSourceB, p.DSourceL, p.DSourceH);
            if (g == null) {
                return false;
            }
            if (p.BUsePlane) {
                plane.add(new double[]{g[0], g[1], p.DKnownx, p.DKnowny});
            }
            if (p.BUseHeight) {
                height.add(new double[]{p.DKnownx, p.DKnowny, p.DKnownh - g[2]});
            }
        }
        if (!plane.isEmpty() && !fitFour(plane, d.options.NMode_FourPar == 1, four)) {
            return false;
        }
        if (!height.isEmpty() && !fitHeight(height, d.options.NHeightFittingMode, hf)) {
            return false;
        }
        d.result = r;
        return true;
    }

    private static boolean fitFour(List<double[]> pts, boolean originAtCentroid, CoordinateSystem_FourParameter.Data four) {
        int n = pts.size();
        double ox = 0, oy = 0;
        if (originAtCentroid) {
            for (double[] p : pts) {
                ox += p[0] / n;
                oy += p[1] / n;
            }
        }
        four.BUse = true;
        four.DOrgx = ox;
        four.DOrgy = oy;
        if (n == 1) {
            four.DCa = 0;
            four.DCk = 1;
            four.DCx = pts.get(0)[2] - pts.get(0)[0];
            four.DCy = pts.get(0)[3] - pts.get(0)[1];
            return true;
        }
        // out - org = C + [p -q; q p] (in - org); unknowns cx cy p q
        double[][] a = new double[2 * n][];
        double[] b = new double[2 * n];
        for (int i = 0; i < n; i++) {
            double[] p = pts.get(i);
            double u = p[0] - ox, v = p[1] - oy;
            a[2 * i] = new double[]{1, 0, u, -v};
            a[2 * i + 1] = new double[]{0, 1, v, u};
            b[2 * i] = p[2] - ox;
            b[2 * i + 1] = p[3] - oy;
        }
        RealVector s;
        try {
            s = new QRDecomposition(new Array2DRowRealMatrix(a, false)).getSolver().solve(new ArrayRealVector(b, false));
        } catch (SingularMatrixException e) {
            return false;
        }
        four.DCx = s.getEntry(0);
        four.DCy = s.getEntry(1);
        four.DCk = Math.hypot(s.getEntry(2), s.getEntry(3));
        four.DCa = Math.toDegrees(Math.atan2(s.getEntry(3), s.getEntry(2)));
        return true;
    }

    private static boolean fitHeight(List<double[]> pts, int mode, CoordinateSystem_HeightFittingParameter.Data hf) {
        int n = pts.size();
        int terms;
        if (mode == 0) {
            terms = 1;
        } else if (mode == 1) {
            terms = 3;
        } else if (mode == 2) {
            terms = 6;
        } else {
            terms = n >= 6 ? 6 : n >= 3 ? 3 : 1;
        }
        if (n < terms) {
            return false;
        }
        double x0 = 0, y0 = 0;
        for (double[] p : pts) {
            x0 += p[0] / n;
            y0 += p[1] / n;
        }
        double[][] a = new double[n][terms];
        double[] b = new double[n];
        for (int i = 0; i < n; i++) {
            double dx = pts.get(i)[0] - x0, dy = pts.get(i)[1] - y0;
            double[] row = {1, dx, dy, dx * dx, dy * dy, dx * dy};
            System.arraycopy(row, 0, a[i], 0, terms);
            b[i] = pts.get(i)[2];
        }
        RealVector s;
        try {
            s = new QRDecomposition(new Array2DRowRealMatrix(a, false)).getSolver().solve(new ArrayRealVector(b, false));
        } catch (SingularMatrixException e) {
            return false;
        }
        double[] coef = new double[6];
        for (int i = 0; i < terms; i++) {
            coef[i] = s.getEntry(i);
        }
        hf.BUse = true;
        hf.A0 = coef[0];
        hf.A1 = coef[1];
        hf.A2 = coef[2];
        hf.A3 = coef[3];
        hf.A4 = coef[4];
        hf.A5 = coef[5];
        hf.X0 = x0;
        hf.Y0 = y0;
        return true;
    }

    /**
     * The residual of every point with the computed system: the plane distance and the height
     * difference (computed minus known). True when every used point is within the limits.
     */
    public boolean Calculate_Precision() {
        Data d = d();
        CoordinateSystem_Parameter.Data r = d.result != null ? d.result : d.system;
        boolean within = true;
        for (ControlCoordinateLibraryData.Data p : d.points) {
            double[] g = Geodesy.toGrid(r, d.source, p.DSourceB, p.DSourceL, p.DSourceH);
            if (g == null) {
                return false;
            }
            p.DResidualPlane = Math.hypot(g[0] - p.DKnownx, g[1] - p.DKnowny);
            p.DResidualHeight = g[2] - p.DKnownh;
            p.DHeightByFitting = g[2];
            within &= !p.BUsePlane || p.DResidualPlane <= d.options.DLimitH;
            within &= !p.BUseHeight || Math.abs(p.DResidualHeight) <= d.options.DLimitV;
        }
        return within;
    }
}
