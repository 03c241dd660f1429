/*
 * Reads an eight-field record tagged 6 and titled INQUADRAMENTO in any case, followed by two
 * coordinate triples whose first two values fill first_range and second_range.
 */
package app.parser;

import app.files.Point2D;
import java.util.List;

public class InquadramentoParser extends DefaultRecord
{
  public Point2D first_range;
  public Point2D second_range;

  public InquadramentoParser(MapParser owner) {
    super(owner, 21);
    this.first_range = new Point2D();
    this.second_range = new Point2D();
  }

  @Override
  public boolean parse(String line, List<String> fields) {
    // New points are made on every call, so a point taken from an earlier parse keeps its old
    // values.
    this.first_range = new Point2D();
    this.second_range = new Point2D();
    boolean res = (fields.size() == 8);
    if (res) {
      res = fields.get(0).trim().equals("6");
      if (res) {
        res = fields.get(1).trim().toUpperCase().equals("INQUADRAMENTO");
      }
      if (res) {
        // Read data located at index 2
        String value = fields.get(2).trim();
        // Each triple lists y before x; its third value is only parsed, so non-numeric text there
        // still throws NumberFormatException.
        this.first_range.yCoord = Double.valueOf(value);
        value = fields.get(3).trim();
        this.first_range.xCoord = Double.valueOf(value);
        Double.valueOf(fields.get(4).trim());
        value = fields.get(5).trim();
        this.second_range.yCoord = Double.valueOf(value);
        value = fields.get(6).trim();
        this.second_range.xCoord = Double.valueOf(value);
        Double.valueOf(fields.get(7).trim());
      }
    }
    return res;
  }
}
