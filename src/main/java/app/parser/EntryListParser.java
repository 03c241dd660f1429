/*
 * Validates a four-field record tagged 6 whose field 1 passes RecordUtils.isKnownCode and whose
 * field 2 is an integer. The entries list is emptied on every parse, and no values are exposed
 * through the indexed accessors.
 */
package app.parser;

import java.util.ArrayList;
import java.util.List;

public class EntryListParser extends DefaultRecord
{
  public List<RawLineParser> entries;

  public EntryListParser(MapParser owner) {
    super(owner, 29);
    if (this.entries == null) {
      entries = new ArrayList<RawLineParser>();
    } else {
      entries.clear();
    }
  }

  @Override
  public boolean parse(String line, List<String> fields) {
    if (this.entries == null) {
      this.entries = new ArrayList<RawLineParser>();
    } else {
      this.entries.clear();
    }
    boolean res = (fields.size() == 4);
    if (res) {
      res = fields.get(0).trim().equals("6");
      if (res) {
        res = RecordUtils.isKnownCode(fields.get(1));
        if (res) {
          // A field 2 that is not an integer after trimming throws NumberFormatException instead
          // of returning false.
          int num = Integer.valueOf(fields.get(2).trim());
        }
      }
    }
    return res;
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
