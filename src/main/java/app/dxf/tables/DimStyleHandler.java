/*
 * Collects DIMSTYLE table entries into XRecord objects: reset starts a new record, readGroup fills
 * it, and commit adds it to the drawing.
 */
package app.dxf.tables;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.XRecord;

/**
 * Groups for the DIMSTYLE table
 */
public class DimStyleHandler extends BaseTableHandler {

    static final String TABLE_NAME = "DIMSTYLE";

    private XRecord table;

    @Override
    public void readGroup(int code, DxfValue value, DxfAttributes attr) {
        switch (code) {
            case 2:
                table.setName(value.getString());
                break;

            case 70:
                table.setFlags(value.getInt());
                break;

            default:
                // Every group other than name and flags is kept as a string under a key built from
                // its code, so unlisted groups are preserved rather than dropped.
                String prefix = "";
                table.put(prefix + code, value.getString());
                break;
        }
    }

    @Override
    public void commit() {
        database.addXRecord(table);
    }

    @Override
    public void reset() {
        table = new XRecord();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
