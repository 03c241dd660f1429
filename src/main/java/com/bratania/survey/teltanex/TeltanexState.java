package com.bratania.survey.teltanex;

import com.bratania.project.data.SurveyPoint;

import app.files.Point2D;
import app.files.Point3D;

/**
 * Live teltanex state; NaN coordinates mark values not yet known.
 */
public class TeltanexState {
  public long timestamp;
  public double distance;
  public int index;
  public Point2D point2d = new Point2D();
  public double offsetEast;
  public double elevation;
  public int flag;
  public double offsetNorth;
  public Point3D point3d;
  public String name;
  public SurveyPoint point;
  public double targetEast;
  public double targetNorth;
  public double targetElev;
  public double currentEast;
  public double currentNorth;
  public double currentElev;

  public TeltanexState() {
    point2d = new Point2D();
    point3d = new Point3D();
    reset();
  }

  /**
   * False while point3d has any non-finite coordinate, e.g. right after reset.
   */
  public boolean isWithin(double radius) {
    if (!point3d.isFiniteCoords()) {
      return false;
    }

    // Compares squares to avoid a square root; strict, so offsets 3 and 4 with radius 5 give 25 <
    // 25, false.
    return offsetNorth * offsetNorth + offsetEast * offsetEast < radius * radius;
  }

  /**
   * Restores the constructed state: zero offsets and counters, NaN positions, empty name, no
   * point.
   */
  public void reset() {
    timestamp = 0L;
    distance = 0.0;
    index = 0;
    point2d.setNaN();
    offsetEast = 0.0;
    elevation = 0.0;
    flag = 0;
    offsetNorth = 0.0;
    point3d.setNaN3D();
    name = "";
    point = null;
    targetEast = Double.NaN;
    targetNorth = Double.NaN;
    targetElev = Double.NaN;
    currentEast = Double.NaN;
    currentNorth = Double.NaN;
    currentElev = Double.NaN;
  }

  /**
   * Stamps the current wall-clock time in milliseconds.
   */
  public void touch() {
    timestamp = System.currentTimeMillis();
  }
}
