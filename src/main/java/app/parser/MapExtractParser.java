package app.parser;

import java.util.List;

public class MapExtractParser extends DefaultRecord
{
  public MapExtractParser(MapParser owner) {
    super(owner, 22);
  }

  @Override
  public boolean parse(String line, List<String> fields) {
    // Field 0 is not checked here; only two fields and the title in field 1, ignoring case,
    // matter. The updated map extract's title is accepted too.
    boolean res = (fields.size() == 2);
    if (res) {
      String title = fields.get(1).trim().toUpperCase();
      res = title.equals("ESTRATTO DI MAPPA") || title.equals("ESTRATTO DI MAPPA AGGIORNATO");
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
