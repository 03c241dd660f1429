package app.geometry;

import java.util.ArrayDeque;

import app.files.Point3D;

/**
 * A Point3D that can be handed back for reuse: dispose() returns it to a small pool that
 * obtain() takes from, so per-fix conversions (HeadCorrector) allocate no new points.
 */
public class PooledPoint extends Point3D {

    private static final int MAX_POOLED = 16;
    private static final ArrayDeque<PooledPoint> pool = new ArrayDeque<>();

    public static PooledPoint obtain(double x, double y, double z) {
        PooledPoint p;
        synchronized (pool) {
            p = pool.poll();
        }
        if (p == null) {
            p = new PooledPoint();
        }
        p.setCoords3D(x, y, z);
        return p;
    }

    public double getX() {
        return xCoord;
    }

    public double getY() {
        return yCoord;
    }

    public double getZ() {
        return zCoord;
    }

    public void dispose() {
        synchronized (pool) {
            if (pool.size() < MAX_POOLED && !pool.contains(this)) {
                pool.push(this);
            }
        }
    }
}
