/*
 * Expresses a 2D point in a frame aligned with the segment from p3a to p3b. pOffsetX is the
 * point's distance along the segment from p3a, and pOffsetY is its distance across it. The queries
 * classify the point as lying before p3a or within the segment's length. getCenter returns a point
 * built from pOffsetX and p3a, with z interpolated along the segment.
 */
package app.graphics;

import androidx.appcompat.app.SinTermSum;

import app.files.Point2D;
import app.files.Point3D;
import app.files.Polar;

// Projects a point onto the line through two 3D points.
public class RadialSegment {
    final double length;
    final double pOffsetX;
    final double pOffsetY;
    final Point3D center;
    
    public RadialSegment( Point2D p2, Point3D p3a, Point3D p3b ) {
        this.length = p3a.distanceTo2D( p3b );
        double dAngle = p3a.angleTo( p3b );
        double dist = p3a.distanceTo( p2 );
        double ang = p3a.angleTo( p2 )-dAngle;
        double
        pOffsetX = Math.cos(ang)*dist,
        pOffsetY = Math.sin(ang)*dist;
        double centreX = Polar.cosineOffset( dAngle, pOffsetX, p3a.xCoord );
        double centreY = SinTermSum.sinTimesPlus( dAngle, pOffsetX, p3a.yCoord );
        double centreZ = 0;
        // z is interpolated only when both ends have a valid z, and otherwise stays 0. With
        // pOffsetX 4 on a segment 10 long whose z runs from 0 to 10, centreZ is 4; a zero-length
        // segment takes p3a's z.
        boolean b = p3a.hasValidZ();
        if (b) {
            boolean b2 = p3b.hasValidZ();
            if (b2) {
                double dist5 = p3a.distanceTo2D( p3b );
                double zLimitZ = 0;
                if ( dist5 == 0.0 ) {
                    zLimitZ = p3a.zCoord;
                } else {
                    double zRange = (p3b.zCoord - p3a.zCoord);
                    zLimitZ = p3a.zCoord + (pOffsetX * zRange / dist5);
                }
                centreZ = zLimitZ;
            }
        }
        this.pOffsetX = pOffsetX;
        this.pOffsetY = pOffsetY;
        this.center = new Point3D( centreX, centreY, centreZ );
    }
    
    public double getSinSquared() {
        return (this.pOffsetY * this.pOffsetY);
    }
    
    public Point3D getCenter() {
        return this.center;
    }
    
    public boolean isOnArc() {
        return (this.pOffsetX >= 0.0 && this.pOffsetX <= this.length);
    }
    
    public boolean isBehind() {
        return (this.pOffsetX < 0.0);
    }
    
}
