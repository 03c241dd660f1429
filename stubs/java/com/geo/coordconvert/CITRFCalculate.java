package com.geo.coordconvert;

/**
 * Stand-in for the coordinate library's reference-frame/epoch calculator. Part of the Java
 * replacement of com.geo.coordconvert. With input velocities (m/year, earth-centred) the position is
 * moved from the observation date to the target epoch DConertEph (decimal year). The library's
 * frame-to-frame parameters and plate-motion models are not known here: without velocities the
 * position comes back unchanged.
 */
public class CITRFCalculate {
    public ITRFCoordPara CalITRFConvert(ITRFCalInData in) {
        ITRFCalInData.Data d = in.d();
        if (!d.BInputVelocity || d.DConertEph == 0) {
            return new ITRFCoordPara(d.DB, d.DL, d.DH);
        }
        java.util.Calendar c = new java.util.GregorianCalendar(d.NYear, d.NMonth - 1, d.NDay);
        double epoch = d.NYear + (c.get(java.util.Calendar.DAY_OF_YEAR) - 1) / (double) c.getActualMaximum(java.util.Calendar.DAY_OF_YEAR);
        double dt = d.DConertEph - epoch;
        double a = 6378137.0, rf = 298.257222101;
        double[] xyz = Geodesy.toEcef(d.DB, d.DL, d.DH, a, rf);
        xyz[0] += d.DXVelocity * dt;
        xyz[1] += d.DYVelocity * dt;
        xyz[2] += d.DZVelocity * dt;
        double[] blh = Geodesy.fromEcef(xyz, a, rf);
        return new ITRFCoordPara(blh[0], blh[1], blh[2]);
    }
}
