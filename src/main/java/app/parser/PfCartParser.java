/*
 * Parses a five-field record tagged 6 and titled PFCART in any case, keeping field 2 trimmed as
 * its single editable value and fields 3 and 4 as the y and x of range.
 */
package app.parser;

import app.files.Point2D;
import java.util.List;

public class PfCartParser extends DefaultRecord
{
  public String value;
  public Point2D range;

  public PfCartParser(MapParser owner) {
    super(owner, 26);
    this.value = "";
    this.range = new Point2D();
  }

  @Override
  public boolean parse(String line, List<String> fields) {
    // Both are replaced before validation, so a rejected record leaves an empty value and a new
    // point.
    this.value = "";
    this.range = new Point2D();
    boolean res = (fields.size() == 5);
    if (res) {
      res = fields.get(0).trim().equals("6");
      if (res) {
        res = fields.get(1).trim().toUpperCase().equals("PFCART");
      }
      if (res) {
        this.value = fields.get(2).trim();
        String str_value = fields.get(3).trim();
        this.range.yCoord = Double.valueOf(str_value);
        str_value = fields.get(4).trim();
        this.range.xCoord = Double.valueOf(str_value);
      }
    }
    return res;
  }

  @Override
  public int getFieldCount() {
    return 1;
  }

  /**
   * The index is ignored here and in setValue; every index reaches the same value.
   */
  @Override
  public String getValue(int index) {
    return this.value;
  }

  @Override
  public void setValue(int index, String value) {
    this.value = value;
  }
}
