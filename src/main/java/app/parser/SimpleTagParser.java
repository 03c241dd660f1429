/*
 * Accepts any record with at least two fields whose first field is the tag 6, storing nothing.
 */
package app.parser;

import java.util.List;

public class SimpleTagParser extends DefaultRecord
{
  public SimpleTagParser(MapParser owner) {
    super(owner, 17);
  }

  @Override
  public boolean parse(String line, List<String> fields) {
    boolean res = (fields.size() >= 2);
    if (res) {
      res = fields.get(0).trim().equals("6");
    }
    return res;
  }
}
