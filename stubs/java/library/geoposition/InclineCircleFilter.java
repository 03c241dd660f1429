package library.geoposition;

import java.util.ArrayList;
import java.util.List;
/*
 * Replacement for the vendor tilt library library.geoposition (not available): pole tilt from
 * pitch, roll and heading, and a hard/soft-iron magnetometer calibration from circle fits.
 */
/**
 * Collects magnetometer samples while the pole turns (in the XY plane, or the XZ plane when
 * vertical), keeps those that add a new direction, and fits the circle they lie on: its center is
 * the hard-iron offset. The record is complete when the samples cover every 10-degree sector.
 */
public abstract class InclineCircleFilter {
    private static final int SECTORS = 36;
    private final List<Incline_PoseSensorData> samples = new ArrayList<>();
    private final Incline_CircleCenter center = new Incline_CircleCenter();
    private final boolean vertical;

    InclineCircleFilter(boolean vertical) {
        this.vertical = vertical;
    }

    /** Adds a sample and refits: the caller reads the running center and coverage after each Add. */
    public void Add(Incline_PoseSensorData data) {
        samples.add(data);
        Filter();
    }

    public void Clear() {
        samples.clear();
        center.setIsCalculate(false);
    }

    private double a(Incline_PoseSensorData d) {
        return d.getMag_x();
    }

    private double b(Incline_PoseSensorData d) {
        return vertical ? d.getMag_z() : d.getMag_y();
    }

    /** Fits the circle; returns false while fewer than three samples span it. */
    public boolean Filter() {
        int n = samples.size();
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = a(samples.get(i));
            y[i] = b(samples.get(i));
        }
        CircleFit f = new CircleFit();
        boolean ok = f.fit(x, y, n);
        center.setIsCalculate(ok);
        if (ok) {
            center.setX(f.cx);
            center.setY(vertical ? 0.0 : f.cy);
            center.setZ(vertical ? f.cy : 0.0);
        }
        return ok;
    }

    public int Filter_GetNumber() {
        return samples.size();
    }

    public Incline_PoseSensorData Filter_GetData(int i) {
        return samples.get(i);
    }

    public Incline_CircleCenter GetCenterPar() {
        return center;
    }

    /** Percentage of the 10-degree sectors around the fitted center that hold a sample. */
    public int GetRecordRate() {
        if (!center.getIsCalculate()) return 0;
        boolean[] seen = new boolean[SECTORS];
        double cy = vertical ? center.getZ() : center.getY();
        for (Incline_PoseSensorData d : samples) {
            double ang = Math.toDegrees(Math.atan2(b(d) - cy, a(d) - center.getX()));
            int s = (int) Math.floor((ang + 180.0) / (360.0 / SECTORS)) % SECTORS;
            seen[s] = true;
        }
        int c = 0;
        for (boolean s : seen) if (s) c++;
        return c * 100 / SECTORS;
    }

    public boolean IsRecordOK() {
        return GetRecordRate() >= 90;
    }
}
