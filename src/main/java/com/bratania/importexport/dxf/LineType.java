/*
 * Describes one of five fixed DXF line types, chosen by number in forType, and any number other
 * than 2 to 5 yields the solid CONTINUOUS type with no pattern. A pattern lists dashes as
 * positive, gaps as negative and dots as zero values. patternLength is the sum of their absolute
 * values, so HIDDEN gives 0.250 + 0.125 = 0.375.
 */
package com.bratania.importexport.dxf;

public class LineType {

  private String name = "";
  private String description = "";
  private double patternLength = 0.0;
  private double[] pattern = null;


  public static final LineType forType( final int i ) {
    LineType lt = new LineType();
    switch( i ) {
      default:
        lt.name = "CONTINUOUS";
        lt.description = "Solid line";
        lt.patternLength = 0.0;
        lt.pattern = null;
        break;
      case 2:
        lt.name = "HIDDEN";
        lt.description = "Hidden __ __ __ __ __ __";
        lt.patternLength = 0.375;
        lt.pattern = new double[]{ 0.250, -0.125 };
        break;
      case 3:
        lt.name = "DOT";
        lt.description = "Dot . . . . . . . . . . ";
        lt.patternLength = 0.250;
        lt.pattern = new double[]{ 0.0, -0.250 };
        break;
      case 4:
        lt.name = "DASHDOT";
        lt.description = "Dash dot __ . __ . __ . ";
        lt.patternLength = 1.000;
        lt.pattern = new double[]{ 0.5, -0.250, 0.0, -0.250 };
        break;
      case 5:
        lt.name = "DIVIDE";
        lt.description = "Divide ____ . . ____ . .";
        lt.patternLength = 1.250;
        lt.pattern = new double[]{ 0.5, -0.250, 0.0, -0.250, 0.0, -0.250 };
        break;
    }
    return lt;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returns the stored array itself, which is null for CONTINUOUS.
   */
  public double[] getPattern() {
    return pattern;
  }

  public final String getName() {
    return name;
  }

  public double getPatternLength() {
    return patternLength;
  }

  public int getFlags() {
    return 0;
  }
}
