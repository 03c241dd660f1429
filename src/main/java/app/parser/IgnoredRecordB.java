/*
 * Type id 36 record that rejects every line: parse always returns false, there are no value
 * fields, and setValue does nothing.
 */
package app.parser;

import java.util.List;

public class IgnoredRecordB extends NumberedRecord {

    public IgnoredRecordB(MapParser w) {
        super(w, 36);
    }

    @Override
    public int getFieldCount() {
        return 0;
    }

    @Override
    public boolean parse(String line, List<String> value) {
        return false;
    }

    @Override
    public String getValue(int n) {
        return null;
    }

    @Override
    public void setValue(int n, String v) {
    }

}
