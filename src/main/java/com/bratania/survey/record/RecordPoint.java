/*
 * Plain mutable holder; CircleIntersector reads easting, northing and radius as a circle.
 */
package com.bratania.survey.record;

public class RecordPoint {
    public double radius = 0.0;
    public double easting = 0.0;
    public double northing = 0.0;
    public int index = -1;
    public double elevation = 0.0;
    public double offset = 0.0;
}
