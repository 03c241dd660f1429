package com.geo.coordconvert;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.Projection;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The computing part of the Java replacement of com.geo.coordconvert: geodetic and ECEF coordinates,
 * the seven-parameter datum shift, projections (handed on to proj4j), the four-parameter plane fit,
 * height fitting, vertical balancing and the shift correction. Grid coordinates are x = northing,
 * y = easting; angles of the records are in degrees, seven-parameter rotations in degrees and its
 * scale as a ratio (ppm / 1e6). Geoid grids, ITRF epochs and the library's "hrs" grid systems are
 * not computed here (the app applies the geoid itself).
 */
final class Geodesy {
    private static final Map<String, Projection> PROJECTIONS = new ConcurrentHashMap<>();
    private static final CRSFactory FACTORY = new CRSFactory();

    private Geodesy() {
    }

    /** Geodetic (degrees, metres) to earth-centred coordinates on the ellipsoid a, 1/f. */
    static double[] toEcef(double latDeg, double lonDeg, double h, double a, double rf) {
        double f = rf == 0 ? 0 : 1.0 / rf;
        double e2 = f * (2 - f);
        double lat = Math.toRadians(latDeg), lon = Math.toRadians(lonDeg);
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        return new double[]{(n + h) * Math.cos(lat) * Math.cos(lon), (n + h) * Math.cos(lat) * Math.sin(lon),
                (n * (1 - e2) + h) * Math.sin(lat)};
    }

    /** Earth-centred coordinates to geodetic {lat deg, lon deg, h m} on the ellipsoid a, 1/f. */
    static double[] fromEcef(double[] xyz, double a, double rf) {
        double f = rf == 0 ? 0 : 1.0 / rf;
        double e2 = f * (2 - f);
        double p = Math.hypot(xyz[0], xyz[1]);
        double lon = Math.atan2(xyz[1], xyz[0]);
        double lat = Math.atan2(xyz[2], p * (1 - e2));
        double h = 0;
        for (int i = 0; i < 10; i++) {
            double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
            h = p / Math.cos(lat) - n;
            lat = Math.atan2(xyz[2], p * (1 - e2 * n / (n + h)));
        }
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        h = Math.abs(lat) < Math.toRadians(80) ? p / Math.cos(lat) - n : xyz[2] / Math.sin(lat) - n * (1 - e2);
        return new double[]{Math.toDegrees(lat), Math.toDegrees(lon), h};
    }

    /**
     * The matrix of a seven-parameter shift (position-vector sense, as proj's +towgs84). Mode 0
     * Bursa-Wolf and 2 Helmert (about the centroid X0, Y0, Z0) use small angles; mode 1 the strict
     * rotation.
     */
    static double[][] sevenMatrix(CoordinateSystem_SevenParameter.Data p) {
        double rx = Math.toRadians(p.DRX), ry = Math.toRadians(p.DRY), rz = Math.toRadians(p.DRZ);
        double m = 1 + p.DK;
        double[][] r;
        if (p.NMode == 1) {
            double cx = Math.cos(rx), sx = Math.sin(rx), cy = Math.cos(ry), sy = Math.sin(ry), cz = Math.cos(rz), sz = Math.sin(rz);
            // R = Rz * Ry * Rx, each a rotation of the point (position vector)
            r = new double[][]{
                    {cy * cz, sx * sy * cz - cx * sz, cx * sy * cz + sx * sz},
                    {cy * sz, sx * sy * sz + cx * cz, cx * sy * sz - sx * cz},
                    {-sy, sx * cy, cx * cy}};
        } else {
            r = new double[][]{{1, -rz, ry}, {rz, 1, -rx}, {-ry, rx, 1}};
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i][j] *= m;
            }
        }
        return r;
    }

    static double[] sevenForward(CoordinateSystem_SevenParameter.Data p, double[] x) {
        double[][] r = sevenMatrix(p);
        double[] c = p.NMode == 2 ? new double[]{p.DX0, p.DY0, p.DZ0} : new double[3];
        double[] t = {p.DdX, p.DdY, p.DdZ};
        double[] o = new double[3];
        for (int i = 0; i < 3; i++) {
            o[i] = c[i] + t[i];
            for (int j = 0; j < 3; j++) {
                o[i] += r[i][j] * (x[j] - c[j]);
            }
        }
        return o;
    }

    static double[] sevenInverse(CoordinateSystem_SevenParameter.Data p, double[] y) {
        double[][] r = sevenMatrix(p);
        double[] c = p.NMode == 2 ? new double[]{p.DX0, p.DY0, p.DZ0} : new double[3];
        double[] b = {y[0] - c[0] - p.DdX, y[1] - c[1] - p.DdY, y[2] - c[2] - p.DdZ};
        double det = r[0][0] * (r[1][1] * r[2][2] - r[1][2] * r[2][1]) - r[0][1] * (r[1][0] * r[2][2] - r[1][2] * r[2][0])
                + r[0][2] * (r[1][0] * r[2][1] - r[1][1] * r[2][0]);
        double[][] inv = {
                {(r[1][1] * r[2][2] - r[1][2] * r[2][1]) / det, (r[0][2] * r[2][1] - r[0][1] * r[2][2]) / det, (r[0][1] * r[1][2] - r[0][2] * r[1][1]) / det},
                {(r[1][2] * r[2][0] - r[1][0] * r[2][2]) / det, (r[0][0] * r[2][2] - r[0][2] * r[2][0]) / det, (r[0][2] * r[1][0] - r[0][0] * r[1][2]) / det},
                {(r[1][0] * r[2][1] - r[1][1] * r[2][0]) / det, (r[0][1] * r[2][0] - r[0][0] * r[2][1]) / det, (r[0][0] * r[1][1] - r[0][1] * r[1][0]) / det}};
        double[] o = new double[3];
        for (int i = 0; i < 3; i++) {
            o[i] = c[i];
            for (int j = 0; j < 3; j++) {
                o[i] += inv[i][j] * b[j];
            }
        }
        return o;
    }

    /**
     * The proj definition of a projection record on the ellipsoid a, 1/f (a raised by the projection
     * height), or null for a type that this replacement cannot compute. South-oriented transverse
     * Mercator is built without false origin; project() mirrors it.
     */
    static String projDefinition(CoordinateSystem_ProjectParameter.Data p, double a, double rf) {
        CoordinateSystem_ProjectType type;
        try {
            type = CoordinateSystem_ProjectType.swigToEnum(p.NType);
        } catch (IllegalArgumentException e) {
            return null;
        }
        double k = p.DTK == 0 ? 1.0 : p.DTK;
        String fe = " +x_0=" + num(p.DTy) + " +y_0=" + num(p.DTx);
        String lat0 = " +lat_0=" + num(p.DReferenceLatitude);
        String lon0 = " +lon_0=" + num(p.DCentralMeridian);
        String s;
        switch (type) {
            case ProjectType_GAUSS:
            case ProjectType_TM:
            case PRJ_TRANSVERSE_MERCATOR:
                s = "+proj=tmerc" + lat0 + lon0 + " +k=" + num(k) + fe;
                break;
            case PRJ_TRANSVERSE_MERCATOR_SOUTH:
                s = "+proj=tmerc" + lat0 + lon0 + " +k=" + num(k) + " +x_0=0 +y_0=0";
                break;
            case ProjectType_UTM:
            case PRJ_UTM:
            case PRJ_UTM_SOUTH:
                // the engine's UTM: standard false origin; the app adds Tx itself
                boolean south = type == CoordinateSystem_ProjectType.PRJ_UTM_SOUTH || p.BSouth;
                s = "+proj=tmerc +lat_0=0" + lon0 + " +k=0.9996 +x_0=500000 +y_0=" + (south ? "10000000" : "0");
                break;
            case ProjectType_Mercator:
            case PRJ_MERCATOR:
                s = "+proj=merc" + lon0 + " +k=" + num(k) + fe;
                break;
            case ProjectType_Lambert_1:
            case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
                s = "+proj=lcc +lat_1=" + num(p.DReferenceLatitude) + lat0 + lon0 + " +k_0=" + num(k) + fe;
                break;
            case ProjectType_Lambert_2:
            case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
                s = "+proj=lcc +lat_1=" + num(p.DParallel1) + " +lat_2=" + num(p.DParallel2) + lat0 + lon0 + fe;
                break;
            case ProjectType_STERE:
            case PRJ_STERE:
                s = "+proj=stere" + lat0 + lon0 + " +k=" + num(k) + fe;
                break;
            case ProjectType_STEREA:
            case PRJ_STEREA:
                s = "+proj=sterea" + lat0 + lon0 + " +k=" + num(k) + fe;
                break;
            case PRJ_CASSINI:
                s = "+proj=cass" + lat0 + lon0 + fe;
                break;
            case PRJ_SOMERC:
                s = "+proj=somerc" + lat0 + lon0 + " +k_0=" + num(k) + fe;
                break;
            case PRJ_OMERC:
                s = "+proj=omerc" + lat0 + " +lonc=" + num(p.DCentralMeridian) + " +alpha=" + num(p.DAzimuth)
                        + " +gamma=" + num(p.DGridAngle) + " +k=" + num(k) + fe;
                break;
            case PRJ_KROVAK:
                s = "+proj=krovak" + lat0 + lon0 + " +alpha=" + num(p.DAzimuth) + " +k=" + num(k) + fe;
                break;
            default:
                return null;
        }
        // the ellipsoid as a and b: proj4j mis-reads +rf
        double ah = a + p.DProjectionHeight;
        double b = rf == 0 ? ah : ah * (1 - 1 / rf);
        return s + " +a=" + num(ah) + " +b=" + num(b) + " +units=m +no_defs";
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.12f", v);
    }

    /** The proj4j projection of a definition, or null when proj4j refuses it. */
    private static Projection projection(String def) {
        Projection p = PROJECTIONS.get(def);
        if (p == null) {
            try {
                p = FACTORY.createFromParameters("coordconvert", def).getProjection();
            } catch (RuntimeException e) {
                return null;
            }
            PROJECTIONS.put(def, p);
        }
        return p;
    }

    /** Geodetic degrees to {x northing, y easting}, or null when the type is not computed here. */
    static double[] project(CoordinateSystem_ProjectParameter.Data p, double a, double rf, double latDeg, double lonDeg) {
        String def = projDefinition(p, a, rf);
        if (def == null) {
            return null;
        }
        Projection projection = projection(def);
        if (projection == null) {
            return null;
        }
        ProjCoordinate out = new ProjCoordinate();
        projection.project(new ProjCoordinate(lonDeg, latDeg), out);
        if (p.NType == CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH.swigValue()) {
            return new double[]{p.DTx - out.y, p.DTy - out.x};
        }
        return new double[]{out.y, out.x};
    }

    /** {x northing, y easting} to geodetic {lat, lon} degrees, or null when the type is not computed here. */
    static double[] unproject(CoordinateSystem_ProjectParameter.Data p, double a, double rf, double x, double y) {
        String def = projDefinition(p, a, rf);
        if (def == null) {
            return null;
        }
        ProjCoordinate in = p.NType == CoordinateSystem_ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH.swigValue()
                ? new ProjCoordinate(p.DTy - y, p.DTx - x) : new ProjCoordinate(y, x);
        Projection projection = projection(def);
        if (projection == null) {
            return null;
        }
        ProjCoordinate out = new ProjCoordinate();
        projection.inverseProject(in, out);
        return new double[]{out.y, out.x};
    }

    /** Four-parameter plane fit: rotation DCa (degrees) and scale DCk about (DOrgx, DOrgy), then the shift. */
    static double[] fourForward(CoordinateSystem_FourParameter.Data f, double x, double y) {
        double a = Math.toRadians(f.DCa), k = f.DCk;
        double dx = x - f.DOrgx, dy = y - f.DOrgy;
        return new double[]{f.DOrgx + f.DCx + k * (dx * Math.cos(a) - dy * Math.sin(a)),
                f.DOrgy + f.DCy + k * (dx * Math.sin(a) + dy * Math.cos(a))};
    }

    static double[] fourInverse(CoordinateSystem_FourParameter.Data f, double x, double y) {
        double a = Math.toRadians(f.DCa), k = f.DCk;
        double u = (x - f.DOrgx - f.DCx) / k, v = (y - f.DOrgy - f.DCy) / k;
        return new double[]{f.DOrgx + u * Math.cos(a) + v * Math.sin(a), f.DOrgy - u * Math.sin(a) + v * Math.cos(a)};
    }

    /** The height-fitting surface A0 + A1 dx + A2 dy + A3 dx² + A4 dy² + A5 dx dy about (X0, Y0). */
    static double heightFit(CoordinateSystem_HeightFittingParameter.Data h, double x, double y) {
        double dx = x - h.X0, dy = y - h.Y0;
        return h.A0 + h.A1 * dx + h.A2 * dy + h.A3 * dx * dx + h.A4 * dy * dy + h.A5 * dx * dy;
    }

    /** The inclined plane of vertical balancing: DdH plus the north and east slopes from (DOrgx, DOrgy). */
    static double vertical(CoordinateSystem_VerticalBalancingParameter.Data v, double x, double y) {
        return v.DdH + v.DNorthSlope * (x - v.DOrgx) + v.DEastSlope * (y - v.DOrgy);
    }

    /** The height added to the ellipsoidal height at grid point (x, y). */
    static double heightCorrection(CoordinateSystem_Parameter.Data s, double x, double y) {
        double dh = 0;
        CoordinateSystem_HeightFittingParameter.Data h = (CoordinateSystem_HeightFittingParameter.Data) coordconvertlibJNI.at(s.heightFittingPar);
        if (h.BUse) {
            dh += heightFit(h, x, y);
        }
        CoordinateSystem_VerticalBalancingParameter.Data v = (CoordinateSystem_VerticalBalancingParameter.Data) coordconvertlibJNI.at(s.verPar);
        if (v.BUse) {
            dh += vertical(v, x, y);
        }
        return dh;
    }

    /** WGS84 (or source) geodetic to local geodetic through the seven parameters, when used. */
    static double[] datumForward(CoordinateSystem_Parameter.Data s, CoordinateSystem_EllipsoidParameter.Data src, double[] blh) {
        CoordinateSystem_SevenParameter.Data seven = (CoordinateSystem_SevenParameter.Data) coordconvertlibJNI.at(s.sevenPar);
        if (!seven.BUse) {
            return blh;
        }
        CoordinateSystem_EllipsoidParameter.Data dst = (CoordinateSystem_EllipsoidParameter.Data) coordconvertlibJNI.at(s.ellipsoidPar);
        double[] xyz = sevenForward(seven, toEcef(blh[0], blh[1], blh[2], src.Da, src.Df));
        return fromEcef(xyz, dst.Da, dst.Df);
    }

    static double[] datumInverse(CoordinateSystem_Parameter.Data s, CoordinateSystem_EllipsoidParameter.Data src, double[] blh) {
        CoordinateSystem_SevenParameter.Data seven = (CoordinateSystem_SevenParameter.Data) coordconvertlibJNI.at(s.sevenPar);
        if (!seven.BUse) {
            return blh;
        }
        CoordinateSystem_EllipsoidParameter.Data dst = (CoordinateSystem_EllipsoidParameter.Data) coordconvertlibJNI.at(s.ellipsoidPar);
        double[] xyz = sevenInverse(seven, toEcef(blh[0], blh[1], blh[2], dst.Da, dst.Df));
        return fromEcef(xyz, src.Da, src.Df);
    }

    /** The whole chain from source geodetic to grid: {x, y, h}, or null when the projection is not computed here. */
    static double[] toGrid(CoordinateSystem_Parameter.Data s, CoordinateSystem_EllipsoidParameter.Data src, double lat, double lon, double h) {
        double[] local = datumForward(s, src, new double[]{lat, lon, h});
        CoordinateSystem_EllipsoidParameter.Data dst = (CoordinateSystem_EllipsoidParameter.Data) coordconvertlibJNI.at(s.ellipsoidPar);
        double[] xy = project((CoordinateSystem_ProjectParameter.Data) coordconvertlibJNI.at(s.projectPar), dst.Da, dst.Df, local[0], local[1]);
        if (xy == null) {
            return null;
        }
        CoordinateSystem_FourParameter.Data four = (CoordinateSystem_FourParameter.Data) coordconvertlibJNI.at(s.fourPar);
        if (four.BUse) {
            xy = fourForward(four, xy[0], xy[1]);
        }
        double hh = local[2] + heightCorrection(s, xy[0], xy[1]);
        CoordinateSystem_CorrectParameter.Data c = (CoordinateSystem_CorrectParameter.Data) coordconvertlibJNI.at(s.correctPar);
        if (c.BUse) {
            return new double[]{xy[0] + c.Ddx, xy[1] + c.Ddy, hh + c.Ddh};
        }
        return new double[]{xy[0], xy[1], hh};
    }

    /** The chain back from grid to source geodetic {lat, lon, h}, or null when the projection is not computed here. */
    static double[] fromGrid(CoordinateSystem_Parameter.Data s, CoordinateSystem_EllipsoidParameter.Data src, double x, double y, double h) {
        CoordinateSystem_CorrectParameter.Data c = (CoordinateSystem_CorrectParameter.Data) coordconvertlibJNI.at(s.correctPar);
        if (c.BUse) {
            x -= c.Ddx;
            y -= c.Ddy;
            h -= c.Ddh;
        }
        h -= heightCorrection(s, x, y);
        double[] xy = {x, y};
        CoordinateSystem_FourParameter.Data four = (CoordinateSystem_FourParameter.Data) coordconvertlibJNI.at(s.fourPar);
        if (four.BUse) {
            xy = fourInverse(four, x, y);
        }
        CoordinateSystem_EllipsoidParameter.Data dst = (CoordinateSystem_EllipsoidParameter.Data) coordconvertlibJNI.at(s.ellipsoidPar);
        double[] ll = unproject((CoordinateSystem_ProjectParameter.Data) coordconvertlibJNI.at(s.projectPar), dst.Da, dst.Df, xy[0], xy[1]);
        if (ll == null) {
            return null;
        }
        return datumInverse(s, src, new double[]{ll[0], ll[1], h});
    }
}
