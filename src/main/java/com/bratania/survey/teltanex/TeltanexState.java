/*
 * Carries the numbers for one staking step: target and current positions, offsets, along and cross
 * distances, vertical limits and heading values. Callers write the public fields directly. reset
 * returns them to their start values and touch stamps the time.
 */
package com.bratania.survey.teltanex;

import com.bratania.project.data.SurveyPoint;

import app.files.Point2D;
import app.files.Point3D;

/**
 * Live teltanex state; NaN coordinates mark values not yet known.
 */
public class TeltanexState {
  public long timestamp;
  public double crossDistance;
  public int pointIndex;
  public Point2D referenceCoord = new Point2D();
  public double offsetX;
  public double heightDifference;
  public int rowIndex;
  public double offsetY;
  public Point3D targetPoint;
  public String targetName;
  public SurveyPoint targetRecord;
  public double targetEast;
  public double targetNorth;
  public double targetElev;
  public double currentEast;
  public double currentNorth;
  public double currentElev;
  public double alongDistance;
  public double verticalLimit;
  public double verticalLimit2;
  public double designAzimuth;
  public double measuredHeading;
  public double headingDeviation;

  public TeltanexState() {
    referenceCoord = new Point2D();
    targetPoint = new Point3D();
    // reset has to run after targetPoint is created, because it calls setNaN3D on it and would
    // fail on null.
    reset();
  }

  /**
   * False while targetPoint has any non-finite coordinate, e.g. right after reset.
   */
  public boolean isWithin(double radius) {
    if (!targetPoint.isFiniteCoords()) {
      return false;
    }

    // Compares squared lengths, so no square root is needed, and the boundary is excluded. For
    // example, offsets 3 and 4 with radius 5 give 25 < 25, which is false.
    return offsetY * offsetY + offsetX * offsetX < radius * radius;
  }

  /**
   * Restores the constructed state: zero offsets and counters, NaN positions, empty targetName, no
   * targetRecord.
   */
  public void reset() {
    timestamp = 0L;
    crossDistance = 0.0;
    pointIndex = 0;
    referenceCoord.setNaN();
    offsetX = 0.0;
    heightDifference = 0.0;
    rowIndex = 0;
    offsetY = 0.0;
    targetPoint.setNaN3D();
    targetName = "";
    targetRecord = null;
    targetEast = Double.NaN;
    targetNorth = Double.NaN;
    targetElev = Double.NaN;
    currentEast = Double.NaN;
    currentNorth = Double.NaN;
    currentElev = Double.NaN;
    alongDistance = Double.NaN;
    verticalLimit = Double.NaN;
    verticalLimit2 = Double.NaN;
    designAzimuth = Double.NaN;
    measuredHeading = Double.NaN;
    headingDeviation = Double.NaN;
  }

  public void touch() {
    // Wall-clock milliseconds since the epoch; reset sets timestamp back to 0.
    timestamp = System.currentTimeMillis();
  }
}
