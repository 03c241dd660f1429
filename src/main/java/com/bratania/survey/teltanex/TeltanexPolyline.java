/*
 * Stores a polyline of survey points, which may be closed, together with a record holding the
 * name, start and end coordinates, heights, azimuth, mileage and length. A nonzero offset makes
 * rebuildOffset build a parallel copy of the vertices. updateLength and updateEndpoints then
 * recompute the stored length and end coordinates from that copy, or from the plain vertices when
 * there is none, and the point queries follow the same choice. findNearestPoint snaps a position
 * to the nearest vertex or segment foot and reports where along the line it falls. Every method
 * that changes state holds the object's monitor, and copyFrom takes the monitors of both objects
 * in a fixed order.
 */
package com.bratania.survey.teltanex;

import com.geo.roadlib.tagPolylineItem;
import com.bratania.project.data.SurveyPoint;
import app.files.GeoMath;
import app.files.Line;
import app.files.Point2D;
import app.files.Point3D;
import geometry.BoundingBox;
import numeric.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Teltanex polyline that keeps its vertices, an optional copy shifted sideways by 'offset', and
 * start/end/length values stored in 'item'. Most queries read the offset copy when it exists and
 * the plain vertices otherwise.
 */
public class TeltanexPolyline
{
  /**
   * The setters and getters for these values only forward to this record, so the stored length and
   * endpoints stay as set until updateLength or updateEndpoints writes them.
   */
  private final tagPolylineItem item = new tagPolylineItem();
  private List<SurveyPoint> points = null;
  /**
   * Only counts while points is non-null; see isClosed.
   */
  private boolean closed = false;
  private double offset = 0;
  /**
   * Null when the offset is zero or there are no vertices.
   */
  private List<SurveyPoint> offsetPoints = null;

  /**
   * Scratch vectors reused by computeOffsetCorner; that method is synchronized, so two calls never
   * share them at once.
   */
  private final Point2D dirA = new Point2D();
  private final Point2D dirB = new Point2D();
  private final Point2D bisector = new Point2D();
  /**
   * Shared by all instances; it serializes copyFrom calls whose two objects have equal identity
   * hashes.
   */
  private static final Object copyTieLock = new Object();

  public TeltanexPolyline()
  {
    points = null;
    closed = false;
    offset = 0;
    offsetPoints = null;
  }

  /**
   * Computes the displacement from corner b along the bisector of ba and bc that places the point
   * |offset| from both segment lines. It returns false for a degenerate or straight corner.
   * Example: a=(0,1), b=(0,0), c=(1,0) and offset 1 give theta π/2, bisector (0.707,0.707) and
   * length 1/sin(π/4)=1.414. The cross term is -1, so the side is flipped and the result is
   * (-1,-1).
   */
  private synchronized boolean computeOffsetCorner(Point3D a, Point3D b, Point3D c, Point3D result)
  {
    dirA.set(a);
    dirA.subtract(b);
    dirA.normalize();
    dirB.set(c);
    dirB.subtract(b);
    dirB.normalize();
    final double lenA = dirA.length();
    // Fails when a and b coincide, because dirA then cannot be normalized to unit length.
    if (!(Math.abs(lenA * lenA - 1) < 1e-5))
      return false;
    
    final double dot;
    if (dirA.isValid() && dirB.isValid())
      dot = dirA.xCoord * dirB.xCoord + dirA.yCoord * dirB.yCoord;
    else
      dot = Double.NaN;
    // lenA² is about 1 here. An invalid dirB makes dot NaN, so theta is NaN and the check below
    // rejects it.
    final double theta = Math.acos(dot / (lenA * lenA));
    if (!(Math.abs(theta) > 1e-5 && Math.abs(theta - Math.PI) > 1e-5))
      return false;
    
    bisector.set(dirA);
    bisector.add(dirB);
    bisector.normalize();
    
    // distance from the corner along the bisector at which both offset lines meet
    final double offsetLen = Math.abs(offset) / Math.sin(theta / 2.);
    
    result.xCoord = offsetLen * bisector.xCoord;
    result.yCoord = offsetLen * bisector.yCoord;
    
    // choose the side of the bisector from the turn direction at b and the sign of the offset
    double ba_cross_bc = (b.yCoord - a.yCoord) * (c.xCoord - b.xCoord) - (b.xCoord - a.xCoord) * (c.yCoord - b.yCoord);
    int offsetLoc = (Math.abs(ba_cross_bc) < 1e-5) ? 0 : (ba_cross_bc > 0 ? 1 : -1);
    // A collinear turn of 0 is treated like +1.
    int cornerLoc = offsetLoc == -1 ? -1 : 1;
    int wantLoc = (offset < 0) ? -cornerLoc : cornerLoc;
    if (wantLoc != 1)
    {
      result.xCoord *= -1;
      result.yCoord *= -1;
    }
    
    return true;
  }
  
  /**
   * Needs at least two vertices. With no vertices it clears offsetPoints. With a single vertex it
   * returns false and leaves offsetPoints as it was.
   */
  private synchronized boolean rebuildOffset()
  {
    // the end points of an open polyline are moved perpendicular to the first and last segment,
    // every inner corner is moved along the bisector of its two segments
    
    if (!hasPoints())
    {
      offsetPoints = null;
      return false;
    }
    
    final boolean closed = isClosed();
    final List<SurveyPoint> pointsRef = points;
    final List<SurveyPoint> offsetPointsRef = new ArrayList<>(pointsRef.size());
    final int size = pointsRef.size();
    if (size < 2)
      return false;
    
    // describe line to be parallel to the first segment and at 'offset'
    final int last = closed && size > 2 ? size : size - 1;
    final SurveyPoint p0 = pointsRef.get(0);
    final SurveyPoint p1 = pointsRef.get(1);
    final SurveyPoint pl = pointsRef.get(size - 2);
    final SurveyPoint pn = pointsRef.get(size - 1);
    
    double offsetStartA, offsetStartB, offsetStartC, offsetEndA, offsetEndB, offsetEndC;
    Point2D a = p0.getCoordinates();
    Point2D b = p1.getCoordinates();
    double dx = b.xCoord - a.xCoord;
    double dy = a.yCoord - b.yCoord;
    double dAB = MathUtil.sqrtSum(dx, dx, dy * dy);
    if (dAB == 0)
    {
      offsetStartA = offsetStartB = offsetStartC = 0;
    }
    else
    {
      // normalized line equation of the segment
      offsetStartA = -(b.yCoord - a.yCoord) / dAB;
      offsetStartB = (b.xCoord - a.xCoord) / dAB;
      offsetStartC = -(a.xCoord * offsetStartA + a.yCoord * offsetStartB);
    }
    
    // describe line to be parallel to the last segment and at 'offset'
    a = pl.getCoordinates();
    b = pn.getCoordinates();
    dx = b.xCoord - a.xCoord;
    dy = a.yCoord - b.yCoord;
    dAB = MathUtil.sqrtSum(dx, dx, dy * dy);
    if (dAB == 0)
    {
      offsetEndA = offsetEndB = offsetEndC = 0;
    }
    else
    {
      // normalized line equation of the segment
      offsetEndA = -(b.yCoord - a.yCoord) / dAB;
      offsetEndB = (b.xCoord - a.xCoord) / dAB;
      offsetEndC = -(a.xCoord * offsetEndA + a.yCoord * offsetEndB);
    }
    
    // shift the line by 'offset' along its normal
    offsetStartC += -(-offset * offsetStartB * offsetStartB + -offset * offsetStartA * offsetStartA);
    
    // project the original start point onto the shifted line
    final Point2D pOrig = p0.getCoordinates();
    // Foot of the perpendicular from the original point onto the shifted line; for (0,0) in the
    // example it gives (0,-2).
    double newStartEasting = (offsetStartB * offsetStartB * pOrig.xCoord - offsetStartA * offsetStartB * pOrig.yCoord - offsetStartA * offsetStartC);
    double newStartNorth = (offsetStartA * offsetStartA * pOrig.yCoord - offsetStartA * offsetStartB * pOrig.xCoord - offsetStartB * offsetStartC);
    
    // do the same for offsetEnd
    offsetEndC += -(-offset * offsetEndB * offsetEndB + -offset * offsetEndA * offsetEndA);
    final Point2D pLastOrig = pn.getCoordinates();
    double newEndEasting = (offsetEndB * offsetEndB * pLastOrig.xCoord - offsetEndA * offsetEndB * pLastOrig.yCoord - offsetEndA * offsetEndC);
    double newEndNorth = (offsetEndA * offsetEndA * pLastOrig.yCoord - offsetEndA * offsetEndB * pLastOrig.xCoord - offsetEndB * offsetEndC);
    
    final Point3D tmpPt = new Point3D();
    final Line tmpLn = new Line();
    int idx = 0;
    if (!closed)
    {
      SurveyPoint startPt = p0.copy();
      startPt.setEasting(newStartEasting);
      startPt.setCoordEastingValue(newStartNorth);
      offsetPointsRef.add(startPt);
      idx++;
    }
    
    for (; idx < last; idx++)
    {
      final SurveyPoint pt = pointsRef.get(idx);
      final SurveyPoint newPt = pt.copy();
      // The modulo wraps neighbours around the ends, which only matters for a closed polyline.
      final SurveyPoint prev = pointsRef.get((size + idx - 1) % size);
      final SurveyPoint next = pointsRef.get((idx + 1) % size);
      Point3D a3 = prev.getCoordinates();
      Point3D b3 = pt.getCoordinates();
      Point3D c3 = next.getCoordinates();
      // If the corner cannot be computed, the code falls back to Line.reflect on the incoming
      // segment. If that fails as well, the vertex is left out, so the offset list can be shorter
      // than points.
      if (computeOffsetCorner(a3, b3, c3, tmpPt))
      {
        // we got it, displace base point in its direction
        newPt.setEasting(b3.xCoord + tmpPt.xCoord);
        newPt.setCoordEastingValue(b3.yCoord + tmpPt.yCoord);
        offsetPointsRef.add(newPt);
      }
      else if (tmpLn.setFromPoints(a3, b3))
      {
        tmpLn.reflect(offset, b3, tmpPt);
        newPt.setEasting(tmpPt.xCoord);
        newPt.setCoordEastingValue(tmpPt.yCoord);
        offsetPointsRef.add(newPt);
      }
    }
    
    if (!closed)
    {
      SurveyPoint endPt = pn.copy();
      endPt.setEasting(newEndEasting);
      endPt.setCoordEastingValue(newEndNorth);
      offsetPointsRef.add(endPt);
    }
    
    // The field is assigned only after the whole list is built.
    offsetPoints = offsetPointsRef;
    // Length and endpoints are now taken from the offset copy.
    updateLength();
    updateEndpoints();
    
    return true;
  }
  
  public synchronized boolean isClosed()
  {
    return points != null && closed;
  }
  
  public synchronized boolean hasPoints()
  {
    return points != null;
  }
  
  public synchronized void setAzimuth(double azimuth)
  {
    item.setAzimuth(azimuth);
  }
  
  public synchronized void setEndEast(double endEast)
  {
    item.setEndEast(endEast);
  }
  
  public synchronized void setEndHeight(double endHeight)
  {
    item.setEndHeight(endHeight);
  }
  
  public synchronized void setEndName(String endName)
  {
    item.setEndName(endName);
  }
  
  public synchronized void setEndNorth(double endNorth)
  {
    item.setEndNorth(endNorth);
  }
  
  /**
   * NaN is treated as 0, and an unchanged value returns without any work. Zero drops the copy and
   * recomputes length and endpoints from the plain vertices.
   */
  public synchronized void setOffset(double offset)
  {
    offset = Double.isNaN(offset) ? 0 : offset;
    if (offset == this.offset)
      return;
    
    this.offset = offset;
    if (isOffsetSet())
      rebuildOffset();
    else
    {
      offsetPoints = null;
      updateLength();
      updateEndpoints();
    }
  }
  
  public synchronized void setLength(double length)
  {
    item.setLength(length);
  }
  
  public synchronized void setMileage(double mileage)
  {
    item.setMileage(mileage);
  }
  
  public synchronized void setName(String name)
  {
    item.setName(name);
  }
  
  public synchronized void setStartEast(double startEast)
  {
    item.setStartEast(startEast);
  }
  
  public synchronized void setStartHeight(double startHeight)
  {
    item.setStartHeight(startHeight);
  }
  
  public synchronized void setStartName(String startName)
  {
    item.setStartName(startName);
  }
  
  public synchronized void setStartNorth(double startNorth)
  {
    item.setStartNorth(startNorth);
  }
  
  /**
   * Without vertices the box covers only the stored start and end coordinates.
   */
  public synchronized void drawTo(BoundingBox boundingBox)
  {
    boundingBox.reset();
    
    if (!hasPoints())
    {
      boundingBox.extend(getStartEast(), getStartNorth());
      boundingBox.extend(getEndEast(), getEndNorth());
    }
    else
    {
      final List<SurveyPoint> plist = offsetPoints == null ? points : offsetPoints;
      if (plist != null)
      {
        for (SurveyPoint point : plist)
          boundingBox.extendTo(point.getCoordinates());
      }
    }
  }

  /**
   * A closed polyline reports its first vertex as the end point too. Fewer than two vertices
   * leaves the stored values untouched.
   */
  protected synchronized boolean updateEndpoints()
  {
    if (!hasPoints())
      return false;

    final List<SurveyPoint> points = offsetPoints == null ? this.points : this.offsetPoints;
    final int size = points.size();
    if (size < 2)
      return false;

    final int last = isClosed() ? 0 : (size - 1);
    final SurveyPoint first = points.get(0);
    final SurveyPoint end = points.get(last);
    
    setStartEast(first.getCoordEasting());
    setStartNorth(first.getCoordNorthing());
    setStartHeight(first.getCoordElevation());
    setEndEast(end.getCoordEasting());
    setEndNorth(end.getCoordNorthing());
    setEndHeight(end.getCoordElevation());
    return true;
  }
    
  /**
   * Holds the locks of both objects for the whole copy, always taken in the same order. Vertices
   * and offset points are copied into new objects. The offset copy is taken over
   * as it stands, not rebuilt.
   */
  public TeltanexPolyline copyFrom(final TeltanexPolyline other)
  {
    final int thisHash = System.identityHashCode(this);
    final int otherHash = System.identityHashCode(other);
    final Object firstLock = thisHash < otherHash ? this : other;
    final Object secondLock = firstLock == this ? other : this;
    // With equal identity hashes, copyTieLock makes this call wait for any other tied copy, so two
    // threads copying a pair in opposite directions cannot deadlock. Otherwise the outer block
    // takes firstLock twice, which reentrant Java monitors allow.
    synchronized (thisHash == otherHash ? copyTieLock : firstLock)
    {
    synchronized (firstLock)
    {
    synchronized (secondLock)
    {
      // Copying onto itself returns only after the locks are taken and changes nothing.
      if (this == other)
        return this;
      
      setName(other.getName());
      final boolean b1;
      // The monitor is already held here, so this nested block just re-enters it.
      synchronized (other)
      {
        b1 = other.item.getInputAzimuth();
      }
      synchronized (this)
      {
        item.setInputAzimuth(b1);
      }
      final boolean b2;
      synchronized (other)
      {
        b2 = other.item.getStakeMark();
      }
      synchronized (this)
      {
        item.setStakeMark(b2);
      }
      setMileage(other.getMileage());
      setStartName(other.getStartName());
      setStartNorth(other.getStartNorth());
      setStartEast(other.getStartEast());
      setStartHeight(other.getStartHeight());
      setEndName(other.getEndName());
      setEndNorth(other.getEndNorth());
      setEndEast(other.getEndEast());
      setEndHeight(other.getEndHeight());
      setAzimuth(other.getAzimuth());
      setLength(other.getLength());
      
      // points
      if (other.points == null)
      {
        points = null;
        closed = false;
      }
      else
      {
        // Vertices become new SurveyPoint objects, so later edits on either polyline do not reach
        // the other.
        points = new ArrayList<>(other.points.size());
        for (SurveyPoint point : other.points)
        {
          SurveyPoint copied = new SurveyPoint();
          copied.copyFrom(point, false);
          points.add(copied);
        }
        closed = other.closed;
      }
      
      // offset
      offset = other.offset;
      if (other.offsetPoints == null)
        offsetPoints = null;
      else
      {
        offsetPoints = new ArrayList<>(other.offsetPoints.size());
        for (SurveyPoint offsetPoint : other.offsetPoints)
          offsetPoints.add(offsetPoint.copy());
      }
      
      return this;
    }
    }
    }
  }
  
  /**
   * Filled by findNearestPoint. startPoint and endPoint are the polyline's own point objects,
   * taken from the offset copy when one exists.
   */
  public static final class NearestPointResult
  {
    public SurveyPoint startPoint = null;
    public SurveyPoint endPoint = null;
    public final Point2D foot = new Point2D();
    public final Line footLine = new Line();
    public double stationAlong = 0;
    public double distanceToTarget = 0.0;
    public double segmentLength = 0.0;
  }
  
  /**
   * Clears the result first, so a false return leaves everything at zero or null. Uses the offset
   * copy when there is one.
   */
  public synchronized boolean findNearestPoint(double x, double y, NearestPointResult result)
  {
    result.startPoint = null;
    result.endPoint = null;
    result.foot.setZero();
    result.footLine.offset = 0;
    result.footLine.coefB = 0;
    result.footLine.coefA = 0;
    result.stationAlong = 0;
    result.distanceToTarget = 0;
    result.segmentLength = 0;
    
    if (!hasPoints())
      return false;
    
    final List<SurveyPoint> points = offsetPoints == null ? this.points : offsetPoints;
    final int size = points.size();
    if (size < 2)
      return false;
    
    int last = size - 1;
    // A closed polyline with more than two points also checks the closing segment from the last
    // vertex to the first.
    if (isClosed() && size > 2)
      last++;
    
    int nearestStartIdx = Integer.MIN_VALUE;
    final Line nearestLine = new Line();
    // Acts as infinity for the first comparison.
    double nearestDistance = 1e300;
    double nearestStationAlong = 0;
    double nearestSegLen = 0;
    double nearestX = 0;
    double nearestY = 0;
    
    final double[] pv = new double[1];
    double curDist = 0;
    for (int idx = 0; idx < last; idx++)
    {
      SurveyPoint startThis = points.get(idx);
      SurveyPoint endThis = points.get((idx + 1) % size);
      final Point2D a = startThis.getCoordinates();
      final Point2D b = endThis.getCoordinates();
      
      // first try the distances to endpoints
      final double dsta = a.distanceToCoords(x, y);
      // Hitting a vertex sets the station to the start of this segment and the along-segment
      // distance to 0.
      if (dsta < nearestDistance)
      {
        nearestX = a.xCoord;
        nearestY = a.yCoord;
        nearestLine.setFromPoints(a, b);
        nearestStationAlong = curDist;
        nearestSegLen = 0;
        nearestStartIdx = idx;
        nearestDistance = dsta;
      }
      
      final double segLen = startThis.distanceTo(endThis);
      
      final double dstb = b.distanceToCoords(x, y);
      // Ties go to the earlier candidate, because only a strictly smaller distance replaces it.
      if (dstb < nearestDistance)
      {
        // The match is this segment's end vertex: startPoint stays a and endPoint is b, with the
        // whole segment length along it.
        nearestStartIdx = idx;
        nearestX = b.xCoord;
        nearestY = b.yCoord;
        nearestLine.setFromPoints(a, b);
        nearestStationAlong = curDist + segLen;
        nearestSegLen = segLen;
        nearestDistance = dstb;
      }
      
      // normalized line equation of the segment
      double lineA, lineB, lineC;
      boolean bLineOk = false;
      final double dx = b.xCoord - a.xCoord;
      final double dy = a.yCoord - b.yCoord;
      double len = MathUtil.sqrtSum(dx, dx, dy * dy);
      if (len != 0)
      {
        lineA = -(b.yCoord - a.yCoord) / len;
        lineB = (b.xCoord - a.xCoord) / len;
        lineC = -(a.xCoord * lineA + a.yCoord * lineB);
        bLineOk = true;
      }
      else
      {
        lineA = lineB = lineC = 0;
      }
      
      if (bLineOk)
      {
        // Because (A,B) has unit length, this is the perpendicular distance from (x,y) to the
        // segment's infinite line.
        final double dtan = Math.abs(lineB * y + lineA * x + lineC);
        if (dtan < nearestDistance)
        {
          // foot of the perpendicular from the target onto the segment's line
          double footX = lineB * lineB * x - lineA * lineB * y - lineA * lineC;
          double footY = lineA * lineA * y - lineA * lineB * x - lineB * lineC;
          boolean bFootOk = false;
          // parameter of the foot along the segment, measured from its start
          if (Math.abs(lineA) > Math.abs(lineB))
          {
            pv[0] = -(footY - a.yCoord) / lineA;
            bFootOk = true;
          }
          else if (Math.abs(lineB) > Math.abs(lineA))
          {
            pv[0] = (footX - a.xCoord) / lineB;
            bFootOk = true;
          }
          else if (lineB != 0)
          {
            pv[0] = (footX - a.xCoord) / lineB;
            bFootOk = true;
          }
          else if (lineA != 0)
          {
            pv[0] = -(footY - a.yCoord) / lineA;
            bFootOk = true;
          }
          else
          {
            pv[0] = 0;
          }
          
          // A foot exactly on a vertex or beyond the segment is rejected, so the vertex candidates
          // above stay in force.
          if (bFootOk && pv[0] > 0 && pv[0] < segLen)
          {
            nearestLine.coefA = lineA;
            nearestLine.coefB = lineB;
            nearestLine.offset = lineC;
            nearestSegLen = pv[0];
            nearestStationAlong = curDist + nearestSegLen;
            nearestStartIdx = idx;
            nearestX = footX;
            nearestY = footY;
            // close enough, stop searching
            if (dtan < 0.005)
              break;
            nearestDistance = dtan;
          }
        }
        // The station of the next segment's start.
        curDist += segLen; // cumulate distance of all segments
      }
    }
    
    // Stays unset only when no distance ever compared smaller, for example when all distances are
    // NaN.
    if (nearestStartIdx == Integer.MIN_VALUE)
      return false;
    
    result.startPoint = points.get(nearestStartIdx);
    result.endPoint = points.get((nearestStartIdx + 1) % size);
    result.foot.xCoord = nearestX;
    result.foot.yCoord = nearestY;
    result.footLine.copyFrom(nearestLine);
    result.stationAlong = nearestStationAlong;
    // distanceToTarget receives the distance along the matched segment from startPoint.
    result.distanceToTarget = nearestSegLen;
    
    result.segmentLength = result.startPoint.distanceTo(result.endPoint);
    
    return true;
  }

  /**
   * Copies each point and skips any point closer than 0.001 to the last one kept. A closed flag is
   * honoured only if more than two points remain.
   */
  public TeltanexPolyline(final List<SurveyPoint> pointsToCopy, boolean bClosed)
  {
    // copy points
    points = new ArrayList<>(pointsToCopy.size());
    SurveyPoint lastPoint = null;
    for(SurveyPoint point : pointsToCopy)
    {
      // skip ultra close points
      if (lastPoint != null && lastPoint.distanceTo(point) < 0.001)
        continue;
      
      lastPoint = point.copy();
      points.add(lastPoint);
    }
    
    // a closed polygon needs more than two points
    bClosed &= points.size() > 2;
    
    closed = bClosed;
    offset = 0;
    offsetPoints = null;

    updateLength();
    updateEndpoints();
  }
  
  /**
   * Sums the segment lengths and skips any that are NaN. A closed polyline also adds the segment
   * from the last point back to the first. Without vertices the stored length is left alone.
   */
  public synchronized void updateLength()
  {
    // calculate length
    final List<SurveyPoint> points = offsetPoints == null ? this.points : offsetPoints;
    if (points == null)
      return;

    double length = 0;
    SurveyPoint last = null;
    for (SurveyPoint point : points)
    {
      if (last != null)
      {
        final double seg = last.distanceTo(point);
        if (!Double.isNaN(seg))
          length += seg;
      }
      last = point;
    }
    
    if (closed && last != null)
    {
      final double seg = points.get(0).distanceTo(last);
      if (!Double.isNaN(seg))
        length += seg;
    }
    
    setLength(length);
  
  }
  
  /**
   * An idx of size-1 gives the closing segment, from the last point to the first. An idx outside
   * 0..size-1 is passed straight to List.get.
   */
  public synchronized double getSegmentAzimuth(int idx)
  {
    if (!hasPoints())
      return 0;
    final List<SurveyPoint> points = offsetPoints == null ? this.points : offsetPoints;
    final int size = points.size();
    if (size < 2)
      return 0;
    
    SurveyPoint a = points.get(idx);
    SurveyPoint b = points.get((idx + 1) % size);
    return GeoMath.bearing(a.getCoordinates(), b.getCoordinates());
  }
  
  public synchronized double getAzimuth()
  {
    return item.getAzimuth();
  }
  
  public synchronized double getEndEast()
  {
    return item.getEndEast();
  }
  
  public synchronized double getEndHeight()
  {
    return item.getEndHeight();
  }
  
  public synchronized String getEndName()
  {
    return item.getEndName();
  }
  
  public synchronized double getEndNorth()
  {
    return item.getEndNorth();
  }
  
  public synchronized double getOffset()
  {
    return this.offset;
  }
  
  public synchronized double getLength()
  {
    return item.getLength();
  }

  public synchronized double getMileage()
  {
    return item.getMileage();
  }
  
  public synchronized String getName()
  {
    return item.getName();
  }
  
  /**
   * With offset true this returns null when no offset copy exists. The stored list itself is
   * returned.
   */
  public List<SurveyPoint> getPoints(boolean offset)
  {
    if (!hasPoints())
      return null;
    
    return offset ? offsetPoints : points;
  }
  
  public synchronized double getStartEast()
  {
    return item.getStartEast();
  }
  
  public synchronized double getStartHeight()
  {
    return item.getStartHeight();
  }
  
  public synchronized String getStartName()
  {
    return item.getStartName();
  }
  
  public synchronized double getStartNorth()
  {
    return item.getStartNorth();
  }
  
  /**
   * Returns the stored point object, or null for an index out of range.
   */
  public synchronized SurveyPoint getPoint(int index)
  {
    if (!hasPoints())
      return null;
    
    final List<SurveyPoint> points = offsetPoints == null ? this.points : offsetPoints;
    if (index < 0 || index >= points.size())
      return null;

    return points.get(index);
  }
  
  /**
   * Without vertices the count is 2, matching the start and end stored in the record.
   */
  public synchronized int getPointCount()
  {
    if (!hasPoints())
      return 2;

    final List<SurveyPoint> points = this.offsetPoints == null ? this.points : this.offsetPoints;
    return points.size();
  }
  
  /**
   * Asking for offset points without an offset copy gives 0.
   */
  public synchronized int getPointCountFor(boolean offset)
  {
    if (!hasPoints())
      return 2;
    
    if (offset)
      return offsetPoints == null ? 0 : offsetPoints.size();
    
    return points.size();
  }
  
  /**
   * A zero offset means no offset copy is kept.
   */
  public synchronized boolean isOffsetSet()
  {
    return offset != 0;
  }
}
