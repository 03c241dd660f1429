/*
 * Reads a record tagged 6 into public day, month, year, hour and minute fields. Each parse first
 * restores 1 January 2018, 00:00, so a missing or malformed timestamp leaves those defaults rather
 * than the previous record's values, and the method still reports success.
 */
package app.parser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeParser extends DefaultRecord
{
  public short day;
  public short month;
  public short year;
  public short hour;
  public short minute;

  public DateTimeParser(MapParser owner) {
    super(owner, 18);
    this.day    = 1;
    this.month  = 1;
    this.year   = 2018;
    this.hour   = 0;
    this.minute = 0;
  }

  @Override
  public boolean parse(String line, List<String> fields) {
    // The defaults are reapplied before any check, so even a rejected record clears the earlier
    // result.
    this.day    = 1;
    this.month  = 1;
    this.year   = 2018;
    this.hour   = 0;
    this.minute = 0;
    String str_value;
    int numFields = fields.size();
    // Five fields are the minimum because fields 2 and 3 are read once the tag matches; field 5 is
    // optional.
    boolean res = (numFields > 4);
    if (res) {
      res = fields.get(0).trim().equals("6");
      if (res) {
        str_value = fields.get(2).trim();
        if (!str_value.isEmpty()) {
          // Date and time
          Pattern pattern = Pattern.compile("(\\d{2})(\\d{2})(\\d{4})-(\\d{2}):(\\d{2})");
          // The whole string must match: "25122019-14:30" gives day 25, month 12, year 2019,
          // 14:30. Any other shape keeps the defaults.
          Matcher matcher = pattern.matcher(str_value);
          if (matcher.matches()) {
            this.day    = Short.valueOf(matcher.group(1));
            this.month  = Short.valueOf(matcher.group(2));
            this.year   = Short.valueOf(matcher.group(3));
            // With four digits required, only a zero-padded year falls below 100: "0018" gives 18
            // and then 2018.
            if (this.year < 100) this.year += 2000;
            this.hour   = Short.valueOf(matcher.group(4));
            this.minute = Short.valueOf(matcher.group(5));
          }
        }
        str_value = fields.get(3).trim();
        if (!str_value.isEmpty()) {
          // Second date and time, parsed but not stored
          Pattern pattern = Pattern.compile("(\\d{2})(\\d{2})(\\d{4})-(\\d{2}):(\\d{2})");
          Matcher matcher = pattern.matcher(str_value);
          if (matcher.matches()) {
            short day    = Short.valueOf(matcher.group(1));
            short month  = Short.valueOf(matcher.group(2));
            short year   = Short.valueOf(matcher.group(3));
            short hour   = Short.valueOf(matcher.group(4));
            short minute = Short.valueOf(matcher.group(5));
          }
        }
        if (numFields >= 6) {
          // GDOP or PDOP
          str_value = fields.get(5).trim().toUpperCase();
          // The prefix is compared after upper-casing, so "gdop=1.5" also matches; non-numeric
          // text after it throws NumberFormatException out of parse.
          if (str_value.startsWith("GDOP=")) {
            double gdop = Double.valueOf(str_value.substring(5));
          }
          else
          {
            if (str_value.startsWith("PDOP="))
            {
              double pdop = Double.valueOf(str_value.substring(5));
            }
          }
        }
      }
    }
    // The result depends only on the field count and the tag, not on whether the timestamp
    // matched.
    return res;
  }
}
