/*
 * Computes plane coordinates for one network point from its observations, trying three methods in
 * turn; each later method runs only while success is false. The azimuth stage never sets
 * coordinates, the second stage uses the first two distances measured from the point, and the
 * third uses the first two angles whose vertex is the point. Callers fill a SolverState with
 * network, point and flags, call calculate, then read success and coords; error is filled only
 * when computeError is set and the network has at least one line.
 */
package survey.network;

import app.files.GeoMath;
import app.files.Point2D;
import java.util.ArrayList;

public class IntersectionSolver
{

    public static boolean calculate(SolverState st)
    {
        double left = 0.0;
        double right = 0.0;
        // Outputs are reset first so a failed run leaves NaN coordinates and NaN error, not values
        // from an earlier call.
        st.success = false;
        st.coords.setNaN();
        st.error = Double.NaN;
        BacksightAngle ba = null;

        try
        {
            ArrayList<Azimuth> az = (ArrayList<Azimuth>)st.network.listPoints(st.point, st.onlyValid, true);

            if (az.size() > 2)
            {
                Azimuth a1 = az.get(0);
                Azimuth a2 = az.get(1);
                Azimuth a3 = az.get(2);
                // the three-azimuth case always fails and falls back to the methods below
                throw new NullPointerException();
            }
            // With two or fewer azimuths nothing is computed, so success comes from the still-NaN
            // coordinates.
            st.success = st.coords.isValid();
        }
        catch (Exception e)
        {
            // Any exception, the deliberate one included, is printed and becomes false, which lets
            // the next stage run.
            e.printStackTrace();
            st.success = false;
        }

        if (!st.success)
        {
            try
            {
                // The first line, when present, is only the reference for the error output.
                ba = st.network.lines.size > 0 ? st.network.getLine(0) : null;

                ArrayList<Distance> dist = new ArrayList<>(8);
                // Only the first two matching distances in chain order are used below.
                for (LinkedChain.Node2 node = st.network.directions.head; node != null; node = node.next)
                {
                    if (!st.onlyValid || ((Distance)node.item).valid)
                    {
                        if (((Distance)node.item).fromPoint == st.point)
                        {
                            dist.add((Distance)node.item);
                        }
                    }
                }
                if (dist.size() > 1)
                {
                    Distance d1 = dist.get(0);
                    Distance d2 = dist.get(1);
                    Point2 p1 = d1.toPoint;
                    Point2 p2 = d2.toPoint;
                    double x1 = p1.getCoords().coords.xCoord;
                    double y1 = p1.getCoords().coords.yCoord;

                    // right takes the value distanceTo returns and is used as the bearing from p1
                    // toward p2; left is the horizontal baseline length.
                    right = p1.distanceTo(p2);
                    left = p1.horzDistanceTo(p2);

                    // law of cosines: angle at p1 between p2 and the new point
                    double theta = Math.acos((d1.value * d1.value + left * left - d2.value * d2.value) / (left * 2.0 * d1.value));
                    // Turning that bearing by theta gives the bearing to the new point: d1=3,
                    // d2=4, baseline 5 gives cos θ = (9+25−16)/30 = 0.6, θ ≈ 0.927 rad. An acos
                    // argument outside [−1, 1], or a zero baseline or d1, yields NaN coordinates.
                    right += theta;

                    // x uses sine and y cosine, so bearings run from the y axis toward x.
                    st.coords.xCoord = x1 + d1.value * Math.sin(right);
                    st.coords.yCoord = y1 + d1.value * Math.cos(right);
                    if (st.computeError && ba != null)
                    {
                        // error is the signed wrap of the bearing from the new point to p1 minus
                        // the reference line's value.
                        right = GeoMath.bearing(st.coords, p1.getCoords().coords);
                        st.error = GeoMath.wrapRadiansSigned(right - ba.value);
                    }
                }
                st.success = st.coords.isValid();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                st.success = false;
            }
        }

        if (!st.success)
        {
            try
            {
                ba = st.network.lines.size > 0 ? st.network.getLine(0) : null;
                ArrayList<RightAngle> tac = new ArrayList<>(8);
                for (LinkedChain.Node2 node = st.network.angles.head; node != null; node = node.next)
                {
                    if (!st.onlyValid || ((RightAngle)node.item).valid)
                    {
                        if (((RightAngle)node.item).vertexPoint == st.point)
                        {
                            tac.add((RightAngle)node.item);
                        }
                    }
                }
                if (tac.size() > 1)
                {
                    RightAngle a1 = tac.get(0);
                    RightAngle a2 = tac.get(1);
                    Point2 a1St = a1.fromPoint;
                    Point2 a1End = a1.toPoint;
                    Point2 a2End = a2.toPoint;
                    // The difference between two directions leaving a1End, taken in [0, 2π) by
                    // normalizeAngle.
                    double vectorAngle = normalizeAngle(a1End.distanceTo(a1St), a1End.distanceTo(a2End));
                    double tasia = 2 * Math.PI - vectorAngle;
                    left = 2 * Math.PI - (a1.spare + a2.spare + tasia);
                    double lft = a1End.horzDistanceTo(a2End);
                    double alpha = (Math.sin(a1.spare) * lft) / (a1St.horzDistanceTo(a1End) * Math.sin(a2.spare));
                    double phi = Math.atan(Math.sin(left) / (Math.cos(left) + alpha));
                    // atan2 places theta in the quadrant given by the signs of sin(left) and alpha
                    // + cos(left).
                    double theta = Math.atan2(Math.sin(left), alpha + Math.cos(left));
                    right = Math.PI;
                    right -= a2.spare + theta;
                    // alpha is reused as the distance from a2End to the new point by the law of
                    // sines.
                    alpha = (lft * Math.sin(right)) / Math.sin(a2.spare);
                    vectorAngle = a1End.distanceTo(a2End);
                    vectorAngle += Math.PI;
                    // Adding π reverses the a1End-to-a2End direction, then theta turns it toward
                    // the new point.
                    right = GeoMath.wrapRadians(GeoMath.wrapRadians(vectorAngle) - theta);

                    st.coords.xCoord = a2End.getCoords().coords.xCoord + alpha * Math.sin(right);
                    st.coords.yCoord = a2End.getCoords().coords.yCoord + alpha * Math.cos(right);

                    if (st.computeError && ba != null)
                    {
                        right = GeoMath.bearing(st.coords, a1St.getCoords().coords);
                        st.error = GeoMath.wrapRadiansSigned(right - ba.value);
                    }
                }
                st.success = st.coords.isValid();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                st.success = false;
            }
        }


        return st.success;
    }

    /**
     * Returns ang2 minus ang1 after wrapping both, adding 2π when negative; inputs 0.5 and 0.2
     * give 2π − 0.3 ≈ 5.983.
     */
    @SuppressWarnings("SameParameterValue")
    private static double normalizeAngle(double ang1, double ang2)
    {
        ang1 = GeoMath.wrapRadians(ang1);
        ang2 = GeoMath.wrapRadians(ang2);
        ang2 -= ang1;
        if (ang2 < 0) ang2 += 2 * Math.PI;
        return ang2;
    }


    /**
     * Shared input and output record for calculate; coords and error start as NaN so an unsolved
     * point reads as NaN.
     */
    public static class SolverState
    {
        public NetworkAdjuster network = null;
        public Point2 point = null;
        public boolean onlyValid = true;
        public boolean computeError = true;
        public boolean success = false;
        public Point2D coords = new Point2D();
        public double error;

        public SolverState()
        {
            this.coords.setNaN();
            this.error = Double.NaN;
        }


    }
}
