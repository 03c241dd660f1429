/*
 * Planar geometry helpers on JTS coordinates (distances, orientation, ring containment, area and
 * winding), plus a height check that combines the GNSS solution, the teltanex target and an
 * encoder reading. The geometry methods are static and keep no state. computeHeightDiff reads
 * shared singletons for work mode, stake result, settings and the coordinate system. The class
 * also serves as a LibraryLoader that passes library names to System.loadLibrary.
 */
package com.bratania.survey.cubesp;

import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.teltanex.StakeCalculator2;
import com.bratania.survey.teltanex.TeltanexState;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import app.coord.PooledBlhCoord;
import app.survey2.LogHelper;
import app.survey2.ServiceSettings;
import app.gnss.cube.AzimuthTracker;
import com.vividsolutions.jts.algorithm.RobustDeterminant;
import loader.LibraryLoader;
import app.util.Interpolator2;

import org.slf4j.Logger;

import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

import unnamed.PrecisionContext;

public class GeometryUtils implements LibraryLoader {

   public GeometryUtils(int ignored) {
   }

   /**
    * Returns true whenever System.loadLibrary returns; a load failure surfaces as the error thrown
    * by that call, never as false.
    */
   @Override
   public boolean loadLibrary(String name, int driver) {
      System.loadLibrary(name);
      return true;
   }

   /**
    * r is the projection of p onto AB as a fraction of its length, and the branches clamp it to
    * the end points. s is the signed perpendicular distance divided by the length. Example:
    * A=(0,0), B=(4,0), p=(2,3) gives r=0.5, s=-0.75 and a result of 0.75*4=3; p=(6,1) gives r=1.5
    * and the distance to B, about 2.236.
    */
   public static double pointToSegmentDistance(Coordinate p, Coordinate A, Coordinate B) {
      double result;

      if (A.equals(B)) {
         result = p.distance(A);
      } else {
         double r = ((p.x - A.x) * (B.x - A.x) + (p.y - A.y) * (B.y - A.y)) / ((B.y - A.y) * (B.y - A.y) + (B.x - A.x) * (B.x - A.x));

         if (r <= 0.0d) {
            result = p.distance(A);
         } else if (r >= 1.0d) {
            result = p.distance(B);
         } else {
            double s = ((A.y - p.y) * (B.x - A.x) - (A.x - p.x) * (B.y - A.y)) / ((B.y - A.y) * (B.y - A.y) + (B.x - A.x) * (B.x - A.x));
            result = Math.abs(s) * Math.sqrt(((B.y - A.y) * (B.y - A.y) + (B.x - A.x) * (B.x - A.x)));
         }
      }

      return result;
   }

   /**
    * Sign of the cross product of pq and qr: positive for a left turn, negative for a right turn,
    * 0 when the points are collinear.
    */
   public static int orientation(Coordinate p, Coordinate q, Coordinate r) {
      return RobustDeterminant.signOfDet2x2(q.x - p.x, q.y - p.y, r.x - q.x, r.y - q.y);
   }

   /**
    * Walks consecutive coordinate pairs as segments, so fewer than two coordinates give false. A
    * point equal to a segment end gets count 1 but onSegment false; whether each segment counts is
    * left to context.isHit() reading those two fields.
    */
   public static boolean isOnBoundary(Coordinate point, Coordinate[] coordinates) {
      PrecisionContext context = new PrecisionContext();

      for (int i = 1; i < coordinates.length; i++) {
         Coordinate segStart = coordinates[i - 1];
         Coordinate segEnd = coordinates[i];

         context.onSegment = false;

         // the point is collinear with the segment and inside its envelope
         if (Envelope.intersects(segStart, segEnd, point) && (orientation(segStart, segEnd, point) == 0) && (orientation(segEnd, segStart, point) == 0)) {
            context.onSegment = true;

            if (point.equals(segStart) || point.equals(segEnd)) {
               context.onSegment = false;
            }

            context.count = 1;
         } else {
            context.count = 0;
         }

         if (context.isHit()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Fewer than two coordinates give zero crossings and so false. The half-open test (one end at
    * or below the point, the other above) counts a vertex lying exactly at point.y once, not
    * twice.
    */
   public static boolean isInsideRing(Coordinate point, Coordinate[] coordinates) {
      int crossings = 0;

      for (int i = 1; i < coordinates.length; i++) {
         Coordinate seg0 = coordinates[i];
         Coordinate seg1 = coordinates[i - 1];

         // check if segment is 'straddling' the point
         if (((seg0.y <= point.y) && (seg1.y > point.y)) || ((seg0.y > point.y) && (seg1.y <= point.y))) {
            // determine on which side of the point the segment crosses the horizontal ray
            double d = (seg0.y - point.y);
            double e = (seg1.y - point.y);

            double cross = RobustDeterminant.signOfDet2x2((seg0.x - point.x), d, (seg1.x - point.x), e);

            // if the line crosses on the correct side of the point, add to "hit" count
            if ((cross / (e - d)) > 0) {
               crossings++;
            }
         }
      }

      // if the total hit count is odd, we are inside
      return (crossings % 2) == 1;
   }

   /**
    * Fewer than three coordinates give 0. Otherwise each consecutive pair feeds its two y values
    * and summed x values into the running total through Interpolator2.interpolate, and the result
    * is minus half that total.
    */
   public static double computeArea(Coordinate[] coordinates) {
      double result = 0.0d;

      if (coordinates.length < 3) {
         return result;
      }

      int i;
      double area = 0.0d;

      for (i = 0; i < (coordinates.length - 1); i++) {
         area = Interpolator2.interpolate(coordinates[i + 1].y, coordinates[i].y, (coordinates[i + 1].x + coordinates[i].x), area);
      }

      area = -area / 2.0d;
      result = area;

      return result;
   }

   /**
    * Expects a closed ring whose last coordinate repeats the first; N is the index of that last
    * one. It returns false when the highest point has no distinct neighbours. Example:
    * (0,0),(1,0),(1,1),(0,1),(0,0) has N=4 and highest index 2 (the first with y=1). prev is (1,0)
    * and next is (0,1), so orientation is 1 and the ring is counterclockwise.
    */
   public static boolean isCounterClockwise(Coordinate[] coordinates) {
      int N = (coordinates.length - 1);

      // find highest point
      int hiPt = 0;
      Coordinate tfHi = coordinates[hiPt];

      for (int i = 1; i <= N; i++) {
         Coordinate tf = coordinates[i];

         if (tf.y > tfHi.y) {
            tfHi = tf;
            hiPt = i;
         }
      }

      // find distinct point before highest point
      int iPrev = hiPt;
      do {
         iPrev = iPrev - 1;
         if (iPrev < 0) {
            iPrev = N;
         }
      } while (coordinates[iPrev].equals2D(tfHi) && (iPrev != hiPt));

      // find distinct point after highest point
      int iNext = hiPt;
      do {
         // Wrapping modulo N skips index N, which repeats index 0.
         iNext = (iNext + 1) % N;
      } while (coordinates[iNext].equals2D(tfHi) && (iNext != hiPt));

      Coordinate prev = coordinates[iPrev];
      Coordinate next = coordinates[iNext];
      if (prev.equals2D(tfHi) || next.equals2D(tfHi) || prev.equals2D(next)) {
         return false;
      }

      int disc = orientation(prev, tfHi, next);
      // When the neighbours are collinear with the top point, x decides: prev lying right of next
      // counts as counterclockwise.
      boolean isCCW = (disc == 0) ? (prev.x > next.x) : (disc > 0);

      return isCCW;
   }

   /**
    * A degenerate segment reduces to a point-to-segment distance. Otherwise s and t are the
    * intersection parameters of the two lines, and both lying in [0,1] means the segments meet,
    * giving 0. Parallel segments (denom 0) and segments that do not meet take the smallest of the
    * four end-point-to-segment distances.
    */
   public static double segmentDistance(Coordinate p1, Coordinate p2, Coordinate q1, Coordinate q2) {
      double result;

      if (p1.equals(p2)) {
         result = pointToSegmentDistance(p1, q1, q2);
      } else if (q1.equals(q2)) {
         result = pointToSegmentDistance(q2, p1, p2);
      } else {
         double s = (p1.y - q1.y) * (q2.x - q1.x) - (p1.x - q1.x) * (q2.y - q1.y);
         double t = (p2.x - p1.x) * (p1.y - q1.y) - (p2.y - p1.y) * (p1.x - q1.x);
         double denom = (q2.y - q1.y) * (p2.x - p1.x) - (q2.x - q1.x) * (p2.y - p1.y);

         if ((denom == 0.0d) || (denom == 0.0d)) {
            result = Math.min(pointToSegmentDistance(p1, q1, q2),
                  Math.min(pointToSegmentDistance(p2, q1, q2),
                  Math.min(pointToSegmentDistance(q1, p1, p2), pointToSegmentDistance(q2, p1, p2))));
         } else {
            s /= denom;
            t /= denom;
            if (!(s < 0.0d) && !(s > 1.0d) && !(t < 0.0d) && !(t > 1.0d)) {
               result = 0.0d;
            } else {
               result = Math.min(pointToSegmentDistance(p1, q1, q2),
                     Math.min(pointToSegmentDistance(p2, q1, q2),
                     Math.min(pointToSegmentDistance(q1, p1, p2), pointToSegmentDistance(q2, p1, p2))));
            }
         }
      }

      return result;
   }

   /**
    * Returns NaN unless the tracker is valid, the mode is CUBESP teltanex and a target exists.
    * Result = GPS altitude - offset + encoder distance - target altitude, so 105.0 - 2.0 + 0.5 -
    * 103.0 = 0.5.
    */
   public static double computeHeightDiff(AzimuthTracker tracker) {
      if (!tracker.valid) {
         return Double.NaN;
      }

      WorkModeManager mm = WorkModeManager.getInstance();
      if (mm.getGpsMode() != WorkMode.WORK_MODE_CUBESP_TELTANEX) {
         return Double.NaN;
      }

      TeltanexState state = StakeCalculator2.getInstance().getResult();
      if ((state == null) || (state.targetPoint == null)) {
         return Double.NaN;
      }
      ServiceSettings settings = ServiceSettings.getInstance();

      double offset = settings.getDouble("vertgpstoencoder", 0.0d);

      String sideStr = settings.getString("heightencoderenable", "");
      boolean isRight = sideStr.equals("yes");

      PooledBlhCoord tmpBlh = new PooledBlhCoord();

      CoordinateProject manager = CoordinateSystemManager.getInstance();

      // Converts the target from grid coordinates to BLH only to read its altitude.
      manager.convertXyhToBlh(state.targetPoint.yCoord, state.targetPoint.xCoord, state.targetPoint.zCoord, tmpBlh, null);

      // When heightencoderenable is yes, both offset and tracker.distance are negated.
      // tracker.distance is written back on the caller's object, so the log line and any later
      // reader see the flipped value.
      if (isRight) {
         offset = -offset;
         tracker.distance = -tracker.distance;
      }

      SessionHandle handle = SolutionManager.getSharedInstance();
      double altitude;
      // The finally closes the profiler section under the same label even if reading the height
      // throws.
      try {
         altitude = ((SolutionManager) handle).lockWithTrace("CalcDeltaEncoderProcessed()").getHeight();
      } finally {
         ((SolutionManager) handle).profiler.end("CalcDeltaEncoderProcessed()");
      }

      double result = altitude - offset + tracker.distance - tmpBlh.getAltitude();

      Logger dbg = LogHelper.getLogger(GeometryUtils.class);
      if (dbg != null) {
         dbg.info("GPSAltitude = {}, TargetAltitude = {}, EncoderData(input canbus) = {}", altitude, tmpBlh.getAltitude(), tracker.distance);
      }

      return result;
   }
}
