package app.files;

import com.bratania.cube.config.BoundingBox;

import util.MathUtil;

import unnamed.AntennaCodes;

/**
 * A two-dimensional line defined by the equation:<br/>
 * A.x + B.y + C = 0<br/>
 * Most setters normalize A and B to a unit vector.
 */
public final class Line {
  /**
   * The coef A parameter in the Ax + By + C = 0 line equation.
   */
  public double coefA;
  /**
   * The coef B parameter in the Ax + By + C = 0 line equation.
   */
  public double coefB;
  /**
   * The offset parameter (C) in the Ax + By + C = 0 line equation.
   */
  public double offset;

  /**
   * An all-zero line has no direction: hasDirection() is false and most methods return false or
   * NaN for it.
   */
  public Line() {
    offset = 0.0;
    coefB = 0.0;
    coefA = 0.0;
  }

  /**
   * Find the intersection point between two lines formed by line segments.
   *
   * @param p1  First line start point.
   * @param p2  First line end point.
   * @param p3  Second line start point.
   * @param p4  Second line end point.
   * @param out Intersection point, reference parameter.
   * @return true if lines intersect; false if a line is degenerate or the lines are parallel.
   */
  public static boolean intersect(Point2D p1, Point2D p2, Point2D p3, Point2D p4, Point2D out) {
    // Each segment is turned into a unit-normal line equation before solving. Zero-length segments
    // give coef1 or coef2 of 0, and the method returns false without touching out. Example:
    // (0,0)-(2,0) with (1,-1)-(1,1) gives determinant 4 and out (1, 0).
    boolean returnValue = false;
    double factor1 =  p1.yCoord - p2.yCoord;
    double factor2 =  p2.xCoord - p1.xCoord;
    double coef1 =  (factor1 * factor1) + (factor2 * factor2);
    if (coef1 != 0.0) {
      double factor3 =  p3.yCoord - p4.yCoord;
      double factor4 =  p4.xCoord - p3.xCoord;
      double coef2 =  (factor3 * factor3) + (factor4 * factor4);
      if (coef2 != 0.0) {
        // The comparison is exact, so nearly parallel segments still pass and can produce very
        // large coordinates.
        double determinant =  (factor1 * factor4) - (factor3 * factor2);
        if (determinant != 0.0) {
          double length;
          double p1a, p1b, p1c;
          length = Math.sqrt(coef1);
          p1a = factor1 / length;
          p1b = factor2 / length;
          p1c = -((p1a * p1.xCoord) + (p1b * p1.yCoord));
          length = Math.sqrt(coef2);
          double p2a, p2b, p2c;
          p2a = factor3 / length;
          p2b = factor4 / length;
          p2c = -((p2a * p3.xCoord) + (p2b * p3.yCoord));
          // determinant of the normalized coefficients
          double normDeterminant = (p1a * p2b) - (p2a * p1b);
          // Cramer's rule on the two normalized equations. out is written only on this path.
          out.xCoord = -((p2b * p1c) - (p1b * p2c)) / normDeterminant;
          out.yCoord = -((p1a * p2c) - (p2a * p1c)) / normDeterminant;
          returnValue = true;
        }
      }
    }
    return returnValue;
  }

  /**
   * Determine if line has valid direction coefficients.
   *
   * @return true of direction coefficients are set; otherwise false.
   */
  public boolean hasDirection() {
    return (coefA != 0.0 || coefB != 0.0);
  }

  /**
   * Calculate arc tangent using current line direction.  The returned value in radians.
   * If the direction is zero, the value returned is NaN.
   *
   * @return Returns the angle in radians.
   */
  public double atan2Angle() {
    double angle;
    if (coefB != 0.0) {
      // The direction vector of the line is (B, -A), so this is the angle of that vector.
      angle = Math.atan2(-coefA, coefB);
    } else if (coefA != 0.0) {
      // With B zero the direction is vertical and atan2 is not needed. The sign of -A picks up or
      // down.
      angle = (-coefA > 0.0) ? Math.PI / 2 : -(Math.PI / 2);
    } else {
      angle = Double.NaN;
    }
    return angle;
  }

  /**
   * Projects p onto this line shifted parallel by the given distance; this line is not changed.
   */
  public void reflect(double scaling, Point2D p, Point2D out) {
    double lineA = coefA;
    double lineB = coefB;
    // Adds (A*A + B*B) * scaling to the offset, which equals scaling for unit coefficients. The
    // shifted line is then the set of points whose signedDistanceToPoint equals scaling.
    double shiftedOffset = offset + -(-lineB * scaling * lineB + -lineA * scaling * lineA);
    double px = p.xCoord;
    double productAB = lineA * lineB;
    double py = p.yCoord;
    // Foot-of-perpendicular formula. It is exact only when A*A + B*B == 1.
    out.xCoord = lineB * lineB * px - productAB * py - lineA * shiftedOffset;
    out.yCoord = lineA * lineA * py - productAB * px - lineB * shiftedOffset;
  }

  /**
   * Computes the parameter of p along the line relative to the coordinates (x, y).
   *
   * @return false if the line has no direction.
   */
  public boolean solveForPoint(double x, double y, Point2D p, double[] out) {
    // Returns t with p = (x, y) + t * (B, -A), dividing by the larger coefficient to keep the
    // quotient well conditioned. On a tie, B is used. out[0] is set to 0 when the line has no
    // direction.
    double aa = Math.abs(coefA);
    double bb = Math.abs(coefB);
    if (aa > bb) {
      out[0] = -(p.yCoord - y) / coefA;
      return true;
    }
    if (bb > aa) {
      out[0] = (p.xCoord - x) / coefB;
      return true;
    }
    if (coefB != 0.0) {
      out[0] = (p.xCoord - x) / coefB;
      return true;
    }
    if (coefA != 0.0) {
      out[0] = -(p.yCoord - y) / coefA;
      return true;
    }
    out[0] = 0.0;
    return false;
  }

  /**
   * Computes the parameter of p2 along the line relative to p1.
   * <p/>
   * <u>Returns:</u><br/>
   * false if both a and b are zero<br/>
   * true otherwise
   */
  public boolean parameterFromPoints(Point2D p1, Point2D p2, double[] out) {
    // Same rule as solveForPoint with p1 as the base. Example: through (0,0) and (3,4), A = -0.8
    // and B = 0.6, so p2 = (6,8) gives -(8 - 0) / -0.8 = 10, the distance along the line.
    double aa = Math.abs(coefA);
    double bb = Math.abs(coefB);
    if (aa > bb) {
      out[0] = -(p2.yCoord - p1.yCoord) / coefA;
      return true;
    }
    if (bb > aa) {
      out[0] = (p2.xCoord - p1.xCoord) / coefB;
      return true;
    }
    if (coefB != 0.0) {
      out[0] = (p2.xCoord - p1.xCoord) / coefB;
      return true;
    }
    if (coefA != 0.0) {
      out[0] = -(p2.yCoord - p1.yCoord) / coefA;
      return true;
    }
    out[0] = 0.0;
    return false;
  }

  /**
   * Sets the line through two coordinate pairs.
   *
   * @param x1 x-coord of point 1 on line
   * @param y1 y-coord of point 1 on line
   * @param x2 x-coord of point 2 through line
   * @param y2 y-coord of point 2 through line
   * @return true if values could be set; false if both a and b are zero.
   */
  public boolean setFromCoords(double x1, double y1, double x2, double y2) {
    coefA = y1 - y2;
    coefB = x2 - x1;
    // offset briefly holds the normalizing length. It becomes the real C only after A and B are
    // divided by it.
    offset = MathUtil.sqrtSum(coefB, coefB, coefA * coefA);
    if (offset != 0.0) {
      coefA = coefA / offset;
      coefB = coefB / offset;
      offset = -((coefA * x1) + (coefB * y1));
      return true;
    }
    // Coincident points leave an all-zero line with no direction rather than throwing.
    offset = coefA = coefB = 0.0;
    return false;
  }

  /**
   * Set up a line passing through the given points P1 and P2
   *
   * @param p1 The start point of the line
   * @param p2 The end point of the line.
   * @return returns true if a unique line can be found; otherwise false.
   */
  public boolean setFromPoints(Point2D p1, Point2D p2) {
    coefA = p1.yCoord - p2.yCoord;
    coefB = p2.xCoord - p1.xCoord;
    offset = MathUtil.sqrtSum(coefB, coefB, coefA * coefA);
    if (offset != 0.0) {
      coefA = coefA / offset;
      coefB = coefB / offset;
      // C is chosen so that p1 satisfies A*x + B*y + C = 0.
      offset = -((coefA * p1.xCoord) + (coefB * p1.yCoord));
      return true;
    }
    offset = coefA = coefB = 0.0;
    return false;
  }

  public double angleDegrees() {
    return Math.toDegrees(angleRadians());
  }

  /**
   * Calculate the line angle in standard math coordinates measured from the positive X axis.
   *
   * @return Returns angle in radians.
   */
  public double angleRadians() {
    // Unlike atan2Angle, a line with no direction returns PI/2 here, not NaN.
    if (coefB == 0.0) {
      return (-coefA < 0.0) ? -(Math.PI / 2) : Math.PI / 2;
    }
    return Math.atan2(-coefA, coefB);
  }

  public double angleNormalized() {
    if (coefB == 0.0) {
      // A vertical line returns PI (A > 0) or 0. A line with no direction also returns 0.
      return (-coefA < 0.0) ? Math.PI : 0;
    }
    return GeoMath.compassToMath(Math.atan2(-coefA, coefB));
  }

  /**
   * Return the intersection point between this line and another line passed in.
   *
   * @param anotherline The line to intersect with this line.
   * @param out         The resulting Point2D value.
   * @return true if there is a unique intersection point; false if the lines are parallel or the same object.
   */
  public boolean intersectWith(Line anotherline, Point2D out) {
    // Passing the same object always returns false, even though a line meets itself everywhere.
    if (this != anotherline) {
      double factor1 = (coefA * anotherline.coefB) - (anotherline.coefA * coefB);
      if (factor1 != 0.0) {
        // factor1 is reused for the x numerator. The lines need not be normalized because the
        // common scale cancels in the division.
        factor1 = (offset * anotherline.coefB) - (anotherline.offset * coefB);
        double factor2 = (coefA * anotherline.offset) - (anotherline.coefA * offset);
        double determinant = (coefA * anotherline.coefB) - (anotherline.coefA * coefB);
        out.xCoord = -factor1 / determinant;
        out.yCoord = -factor2 / determinant;
        return true;
      }
    }
    return false;
  }

  /**
   * Clips the line to the given rectangle.
   *
   * @param start     Reference point used to order the rectangle corners along the line.
   * @param rectangle The clip rectangle.
   * @param out1      First point in clipped line if return value is true.
   * @param out2      Second point in clipped line if return value is true.
   * @return Returns true if a valid clip could be determined; otherwise false.
   */
  public boolean clipToRect(Point2D start, BoundingBox rectangle, Point2D out1, Point2D out2) {
    // relation counts the corners per side, using the same side codes 1, 2 and 3 as sideOfPoint,
    // mapped to array indices through AntennaCodes.ordinal.
    Point2D p = new Point2D();
    int[] relation = new int[]{0,0,0};
    for (int i = 0; i < 4; i++) {
      rectangle.getCorner(i, p);
      double factor = -((coefA * p.xCoord) + (coefB * p.yCoord) + offset);
      relation[AntennaCodes.ordinal((factor != 0.0) ? ((factor > 0.0) ? 1 : 3) : 2)] += 1;
    }
    // all corners on the same side: the line misses the rectangle
    for (int side = 0; side < 3; side++) {
      if (relation[side] == 4) {
        return false;
      }
    }
    double[] fk = new double[]{0};
    // ±1e30 are sentinels. nearpV ends up at the projection with the largest parameter from start,
    // and farpV at the smallest.
    double nearkV = -1.0e30;
    double farkV = 1.0e30;
    Point2D nearpV = null;
    Point2D farpV = null;
    for (int i = 0; i < 4; i++) {
      rectangle.getCorner(i, p);
      // project the corner onto the line
      if (projectPoint(p, p) && parameterFromPoints(start, p, fk)) {
        if (fk[0] > nearkV) {
          nearkV = fk[0];
          if (nearpV == null) {
            // p is overwritten on every iteration, so the first hit is copied and later hits are
            // copied into that copy.
            nearpV = p.copy();
          } else {
            nearpV.set(p);
          }
        }
        if (fk[0] < farkV) {
          farkV = fk[0];
          if (farpV == null) {
            farpV = p.copy();
          } else {
            farpV.set(p);
          }
        }
      }
    }
    if (nearpV != null && farpV != null) {
      // The span between the extreme corner projections is handed to LineClipper. A false result
      // from it means no clip.
      LineClipper.Segment segment = new LineClipper.Segment();
      segment.bounds = rectangle;
      segment.x1 = nearpV.xCoord;
      segment.y1 = nearpV.yCoord;
      segment.x2 = farpV.xCoord;
      segment.y2 = farpV.yCoord;
      if (LineClipper.clipSegment(segment)) {
        out1.xCoord = segment.x1;
        out1.yCoord = segment.y1;
        out2.xCoord = segment.x2;
        out2.yCoord = segment.y2;
        return true;
      }
    }
    return false;
  }

  /**
   * Transform current line to a perpendicular line object through the coordinates of a point.
   *
   * @param p The point which the perpendicular must pass through.
   * @return Return value is always true.
   */
  public boolean perpendicularThrough(Point2D p) {
    // The normal (A, B) is rotated by 90 degrees to (-B, A), which keeps unit length. With no
    // direction, the result stays directionless and true is still returned.
    double x = coefA;
    coefA = -coefB;
    coefB = x;
    offset = -((coefA * p.xCoord) + (coefB * p.yCoord));
    return true;
  }

  public double distanceToCoords(double x, double y) {
    // This is a true distance only when A*A + B*B == 1.
    double productSum = (coefA * x) + (coefB * y) + offset;
    return Math.abs(productSum);

  }

  /**
   * Compute the least distance between this line and a point P.
   *
   * @param p Calculation point.
   * @return Return calculated distance.
   */
  public double distanceToPoint(Point2D p) {
    double productSum = (coefA * p.xCoord) + (coefB * p.yCoord) + offset;
    return Math.abs(productSum);
  }

  /**
   * Returns the signed perpendicular distance from point (x,y) to this line.
   * <p/>
   * <u>Parameters:</u><br/>
   * x x-coordinate of point<br/>
   * y y-coordinate of point<br/>
   *
   * @param x Input x-coordinate.
   * @param y Input y-coordinate.
   * @return perpendicular distance
   */
  public double signedDistanceToCoords(double x, double y) {
    // Positive to the right of the p1-to-p2 direction for lines built by setFromPoints. Example:
    // for (0,0) to (1,0), the point (0,-1) gives +1.
    return -((coefA * x) + (coefB * y) + offset);
  }

  //** Returns the signed perpendicular distance from point to this line.

  public double signedDistanceToPoint(Point2D p) {
    return -((coefA * p.xCoord) + (coefB * p.yCoord) + offset);
  }

  /**
   * Determine which side of the line a point is on and provide the perpendicular distance
   * from the point to the line.
   *
   * @param p            Input point.
   * @param oAbsDistance Receives the absolute distance from p to the line.
   * @return 1 if the signed distance is positive, 3 if it is negative, 2 if the point lies on the line.
   */
  public int sideOfPoint(Point2D p, double[] oAbsDistance) {
    // The out value holds the signed distance first and is negated only on the negative side. The
    // comparisons are exact, so only a point exactly on the line returns 2.
    oAbsDistance[0] = -((coefA * p.xCoord) + (coefB * p.yCoord) + offset);
    if (oAbsDistance[0] > 0.0) {
      return 1;
    }
    if (oAbsDistance[0] < 0.0) {
      oAbsDistance[0] = -oAbsDistance[0];
      return 3;
    }
    return 2;
  }

  /**
   * Project a point onto the the line.
   *
   * @param p    Original location.
   * @param out1 Resulting point.
   * @return true on success; false if an exception occurred.
   */
  public boolean projectPoint(Point2D p, Point2D out1) {
    try {
      // Foot-of-perpendicular formula, exact only for unit coefficients. A line with no direction
      // maps every point to (0, 0).
      double px = p.xCoord;
      double py = p.yCoord;
      out1.xCoord = (coefB * coefB * px) - (coefA * coefB * py) - (coefA * offset);
      out1.yCoord = (coefA * coefA * py) - (coefA * coefB * px) - (coefB * offset);
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Return the point at a given distance from an existing point along the line.
   *
   * @param p        Base location
   * @param distance Displacement along the line.
   * @param out1     Resulting point
   * @return Return value is always true.
   */
  public boolean translatePoint(Point2D p, double distance, Point2D out1) {
    // Moves along (B, -A). Example: for A = -0.8 and B = 0.6, moving (0,0) by 5 gives (3, 4).
    out1.xCoord = coefB * distance + p.xCoord;
    out1.yCoord = p.yCoord - coefA * distance;

    return true;
  }

  /**
   * Return a new line whose direction is rotated by the given angle and which passes through p.
   *
   * @param p     Point the new line passes through.
   * @param theta Rotation angle.
   * @return The new line is created.
   */
  public Line rotateAround(Point2D p, double theta) {
    Line outLine = new Line();
    double cosTheta = Math.cos(theta);
    double sinTheta = Math.sin(theta);
    // The normal is rotated counter-clockwise by theta. Rotation preserves length, so unit
    // coefficients stay unit. This line is not modified.
    double newA = (coefA * cosTheta) - (coefB * sinTheta);
    double newB = (coefB * cosTheta) + (coefA * sinTheta);
    double newC = -((newA * p.xCoord) + (newB * p.yCoord));
    outLine.coefA = newA;
    outLine.coefB = newB;
    outLine.offset = newC;
    return outLine;
  }

  /**
   * Force the current line to pass through the given point.
   * If there is no current direction, the return value if false.
   * <p/>
   * <u>Parameters:</u><br/>
   * p - Point through which the line must pass.<br/>
   * <p/>
   * <u>Returns:</u> <br/>
   * True if the line has direction; otherwise false.
   *
   * @param p Point through which the line must pass.
   * @return True if the line has direction; otherwise false.
   */
  public boolean setThroughPoint(Point2D p) {
    if (coefA != 0.0 || coefB != 0.0) {
      // The direction is kept and only C changes.
      offset = -((coefA * p.xCoord) + (coefB * p.yCoord));
      return true;
    }
    return false;
  }

  /**
   * Set the value of the line offset parameter to force the line to pass through the given coordinates.
   * <p/>
   * <u>Parameters:</u><br/>
   * x x-coordinate of point through which the line must pass.<br/>
   * y y-coordinate of point through which the line must pass.<br/>
   *
   * @param x X-coordinate through which line must pass.
   * @param y Y-coordinate through which line must pass.
   * @return If line does not have inherent direction, return value is false.
   */
  public boolean setThroughCoords(double x, double y) {
    if (coefA != 0.0 || coefB != 0.0) {
      offset = -((coefA * x) + (coefB * y));
      return true;
    }
    return false;
  }

  /**
   * Moves the line parallel to itself by the given distance.
   */
  public void shift(double distance) {
    // Adds (A*A + B*B) * distance to C. Example: y = 0 built from (0,0) to (1,0), shifted by 2,
    // becomes y = -2.
    offset += -((-coefA * distance * coefA) + (-coefB * distance * coefB));
  }

  /**
   * Moves the line parallel to itself by the given distance and projects refPoint onto it.
   */
  public void shiftAndProject(double distance, Point2D refPoint, Point2D projectedPoint) {
    // Unlike reflect, this permanently moves this line before projecting.
    offset += -((-coefA * distance * coefA) + (-coefB * distance * coefB));
    projectPoint(refPoint, projectedPoint);
  }

  public void copyFrom(Line source) {
    coefA = source.coefA;
    coefB = source.coefB;
    offset = source.offset;
  }

  /**
   * The Line class copy constructor sets the class fields to the values
   * of the corresponding fields of the source Line object.
   *
   * @param source The source Line object.
   */
  public Line(Line source) {
    coefA = source.coefA;
    coefB = source.coefB;
    offset = source.offset;
  }


  /**
   * Constructs a line through two points.
   *
   * @param p1 The first point of the line.
   * @param p2 The second point of the line.
   */
  public Line(Point2D p1, Point2D p2) {
    // Coincident points leave a directionless line without throwing.
    setFromPoints(p1, p2);
  }

  /**
   * Constructs a line through two coordinate pairs.
   *
   * @param x1 X coord of first line point.
   * @param y1 Y coord of first line point.
   * @param x2 X coord of second line point.
   * @param y2 Y coord of second line point.
   */
  public Line(double x1, double y1, double x2, double y2) {
    setFromCoords(x1, y1, x2, y2);
  }
}
