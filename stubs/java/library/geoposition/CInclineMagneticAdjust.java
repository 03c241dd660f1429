package library.geoposition;

import java.util.ArrayList;
import java.util.List;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
/**
 * Magnetometer calibration of both sensors from a horizontal and a vertical turn: per sensor
 * the hard-iron offsets (x0, y0, z0) are the centers of the fitted circles and the soft-iron
 * scales (a, b, c) bring the three axes to the radius of the horizontal circle; the translation
 * is the offset of sensor B's center from sensor A's.
 */
public class CInclineMagneticAdjust {
    private final List<Incline_PoseSensorData> horizontal = new ArrayList<>();
    private final List<Incline_PoseSensorData> vertical = new ArrayList<>();
    private final Incline_MagneticCorrectParameter parA = new Incline_MagneticCorrectParameter();
    private final Incline_MagneticCorrectParameter parB = new Incline_MagneticCorrectParameter();
    private final Incline_MagneticTranslationParameter translation = new Incline_MagneticTranslationParameter();

    public void Horizontal_Add(Incline_PoseSensorData d) { horizontal.add(d); }
    public void Horizontal_Clear() { horizontal.clear(); }
    public int Horizontal_GetNumber() { return horizontal.size(); }
    public Incline_PoseSensorData Horizontal_GetData(int i) { return horizontal.get(i); }
    public void Vertical_Add(Incline_PoseSensorData d) { vertical.add(d); }
    public void Vertical_Clear() { vertical.clear(); }
    public int Vertical_GetNumber() { return vertical.size(); }
    public Incline_PoseSensorData Vertical_GetData(int i) { return vertical.get(i); }

    public Incline_MagneticCorrectParameter GetCorrectPar_A() { return parA; }
    public Incline_MagneticCorrectParameter GetCorrectPar_B() { return parB; }
    public Incline_MagneticTranslationParameter GetCoorTrans() { return translation; }

    private boolean fitSensor(boolean second, Incline_MagneticCorrectParameter out) {
        int nh = horizontal.size(), nv = vertical.size();
        double[] hx = new double[nh], hy = new double[nh], vx = new double[nv], vz = new double[nv];
        for (int i = 0; i < nh; i++) {
            Incline_PoseSensorData d = horizontal.get(i);
            hx[i] = second ? d.getMag_x_2() : d.getMag_x();
            hy[i] = second ? d.getMag_y_2() : d.getMag_y();
        }
        for (int i = 0; i < nv; i++) {
            Incline_PoseSensorData d = vertical.get(i);
            vx[i] = second ? d.getMag_x_2() : d.getMag_x();
            vz[i] = second ? d.getMag_z_2() : d.getMag_z();
        }
        CircleFit h = new CircleFit(), v = new CircleFit();
        if (!h.fit(hx, hy, nh) || !v.fit(vx, vz, nv)) return false;
        out.setx0(h.cx);
        out.sety0(h.cy);
        out.setz0(v.cy);
        out.seta(1.0);
        out.setb(1.0);
        out.setc(h.r / v.r);
        out.setd(0.0);
        out.sete(0.0);
        return true;
    }

    public boolean Adjust() {
        if (!fitSensor(false, parA) || !fitSensor(true, parB)) return false;
        translation.setX(parB.getx0() - parA.getx0());
        translation.setY(parB.gety0() - parA.gety0());
        translation.setZ(parB.getz0() - parA.getz0());
        return true;
    }
}
