/*
 * Accepts any record, copying all of its fields untrimmed into values and always returning true;
 * nothing is exposed through the indexed accessors.
 */
package app.parser;

import java.util.ArrayList;
import java.util.List;

public class RawLineParser extends DefaultRecord
{
  public List<String> values;

  public RawLineParser(MapParser owner) {
    super(owner, 30);
    if (this.values == null) {
      values = new ArrayList<String>();
    } else {
      values.clear();
    }
  }

  @Override
  public boolean parse(String line, List<String> fields) {
    // The same list is cleared and refilled, so a reference to values taken earlier sees the
    // newest record's fields.
    if (this.values == null) {
      this.values = new ArrayList<String>();
    } else {
      this.values.clear();
    }
    this.values.addAll(fields);
    return true;
  }

  @Override
  public int getFieldCount() {
    return 0;
  }

  @Override
  public String getValue(int index) {
    return null;
  }

  @Override
  public void setValue(int index, String value) {
    // Nothing to do
  }
}
