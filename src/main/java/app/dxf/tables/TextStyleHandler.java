/*
 * Fills a NamedValue for each STYLE table entry from its group codes and ignores codes it does not
 * list. Commit adds the entry to the drawing through addVariable.
 */
package app.dxf.tables;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.NamedValue;

/**
 * Groups for the STYLE table handling
 */
public class TextStyleHandler extends BaseTableHandler {

    static final String TABLE_NAME = "STYLE";

    private NamedValue table;

    @Override
    public void readGroup(int code, DxfValue value, DxfAttributes attr) {
        // Numeric groups are read with getDouble using a first argument that differs by code (2
        // for 40 and 42, 1 for 41, 3 for 50), which the handler passes along unchanged.
        switch (code) {
            case 2:
                table.setName(value.getString());
                break;

            case 3:
                table.setFont(value.getString());
                break;

            case 4:
                table.setBigFont(value.getString());
                break;

            case 70:
                table.setFlags(value.getInt());
                break;

            case 71:
                table.setFlags2(value.getInt());
                break;

            case 40:
                table.setValue(value.getDouble(2, attr));
                break;

            case 41:
                table.setWidth(value.getDouble(1, attr));
                break;

            case 42:
                table.setHeight(value.getDouble(2, attr));
                break;

            case 50:
                table.setRotation(value.getDouble(3, attr));
                break;

            default:
                break;
        }
    }

    @Override
    public void commit() {
        database.addVariable(table);
    }

    @Override
    public void reset() {
        // A fresh entry per reset keeps values from the previous style out of the next one; reset
        // must run before the first readGroup.
        table = new NamedValue();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
