/*
 * Collects the texts of records tagged 7 into Entry objects, each carrying a row code and a column
 * code. Field 1 decides whether a record starts a new list or appends to the current one, and
 * field 2 onwards supply texts up to the rightmost field that RecordUtils.parseCodePair accepts.
 * The list is then read and edited by index through getFieldCount, getValue and setValue.
 */
package app.parser;

import java.util.ArrayList;
import java.util.List;

public class MultiFieldParser extends AbstractListParser
{
  /**
   * Grows across continuation records; only a record with a nonzero field 1 clears it.
   */
  public List<Entry> entries;

  @Override
  public int getFieldCount()
  {
    return this.entries.size();
  }

  public MultiFieldParser(MapParser owner) {
    super(owner, 32);
    if (this.entries == null) {
      this.entries = new ArrayList<Entry>(8);
    } else {
      this.entries.clear();
    }
  }

  @Override
  public boolean parse(String line, List<String> fields) {
    boolean res;
    int numFields = fields.size();
    // Three fields are the minimum: tag, flag and one entry text.
    res = (numFields > 2);
    if (res) {
      res = fields.get(0).trim().equals("7");
      if (res) {
        // Field 1 must be an integer after trimming, otherwise Integer.valueOf throws
        // NumberFormatException.
        String str_value = fields.get(1).trim();
        // A zero flag appends to the current entries, any other value starts a new list
        boolean continueFlag = (Integer.valueOf(str_value) == 0);
        char rowCode = 'N';
        char colCode = 'C';
        int fieldIndex = -1;
        if (continueFlag) {
          // Continue parsing entries
          if (entries.size() > 0) {
            Entry entry = entries.get(entries.size() - 1);
            rowCode = entry.rowCode;
            colCode = entry.colCode;
          }
          for (int i = 2; i < numFields; i++) {
            if (i == 2) {
              // Search for mnemonic code row in the last entries
              fieldIndex = -1;
              // The scan stops above field 2, so field 2 is always text and the rightmost pair
              // wins. With six fields and a pair only in field 4, fields 2 and 3 become entries;
              // with no pair, fieldIndex stays -1 and every field from 2 on becomes an entry.
              for (int j = numFields - 1; j > 2; --j) {
                char[] cRowCode = new char[1];
                cRowCode[0] = (char)0;
                char[] cColCode = new char[1];
                cColCode[0] = (char)0;
                if (RecordUtils.parseCodePair(fields.get(j).trim(), cRowCode, cColCode)) {
                  rowCode = cRowCode[0];
                  colCode = cColCode[0];
                  fieldIndex = j;
                  break;
                }
              }
            }

            // Add entry
            Entry entry = new Entry();
            // Entry text is stored untrimmed, unlike the tag, flag and code fields.
            entry.text = fields.get(i);
            entry.rowCode = rowCode;
            entry.colCode = colCode;
            entries.add(entry);

            // Stopping here keeps the code-pair field and everything after it out of the list.
            if (i + 1 == fieldIndex) {
              break;
            }
          }

        } else {
          // Create a new list
          if (this.entries == null) {
            this.entries = new ArrayList<Entry>(8);
          } else {
            this.entries.clear();
          }
          for (int i = 2; i < numFields; i++) {
            if (i == 2) {
              // Search for mnemonic code row in the last entries
              fieldIndex = -1;
              for (int j = numFields - 1; j > 2; --j) {
                char[] cRowCode = new char[1];
                cRowCode[0] = (char)0;
                char[] cColCode = new char[1];
                cColCode[0] = (char)0;
                if (RecordUtils.parseCodePair(fields.get(j).trim(), cRowCode, cColCode)) {
                  rowCode = cRowCode[0];
                  colCode = cColCode[0];
                  fieldIndex = j;
                  break;
                }
              }
            }

            // Add entry
            Entry entry = new Entry();
            entry.text = fields.get(i);
            entry.rowCode = rowCode;
            entry.colCode = colCode;
            entries.add(entry);

            if (i + 1 == fieldIndex) {
              // Parse special entries
              if (numFields >= (fieldIndex + 3)) {
                // A number is read only when exactly three fields follow the code pair, from the
                // last of them; an empty value is skipped.
                if (numFields == (fieldIndex + 4)) {
                  str_value = fields.get(fieldIndex + 3);
                  if (!str_value.isEmpty()) {
                    // Parse the trailing value
                    double number = Double.valueOf(str_value);
                  }
                }
              }
              break;
            }
          }
        }
      }
    }
    return res;
  }

  @Override
  public String getValue(int index)
  {
    // Valid indexes run from 0 to entries.size() - 1; others throw IndexOutOfBoundsException from
    // List.get.
    return entries.get(index).text;
  }

  @Override
  public void setValue(int index, String value)
  {
    entries.get(index).text = value;
  }

  public static final class Entry
  {
    public String text;
    public char rowCode;
    public char colCode;

    public Entry()
    {
      this.text = "";
      this.rowCode = 'N';
      this.colCode = 'C';
    }
  }
}
