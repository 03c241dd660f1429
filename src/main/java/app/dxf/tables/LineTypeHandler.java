/*
 * Builds LTYPE table entries as Description objects. Repeated 49 groups are collected into a
 * growing array of doubles, which commit trims and stores as the style before adding the entry to
 * the drawing.
 */
package app.dxf.tables;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.Description;

import java.util.Arrays;

/**
 * Groups for the LTYPE table.
 */
public class LineTypeHandler extends BaseTableHandler {

    static final String TABLE_NAME = "LTYPE";

    private Description table;

    private double values[];
    private int index = 0;

    @Override
    public void readGroup(int code, DxfValue value, DxfAttributes attr) {
        switch (code) {
            case 2:
                table.setName(value.getString());
                break;

            case 3:
                table.setText(value.getString());
                break;

            case 72:
                table.setAlignment(value.getInt());
                break;

            case 73:
                // A 73 group discards any 49 values read so far and restarts collection from an
                // empty array.
                values = new double[0];
                index = 0;
                break;

            case 40:
                table.setLength(value.getDouble(2, attr));
                break;

            case 49:
                if (values == null) {
                    values = new double[0];
                }
                if (index >= values.length) {
                    // Capacity grows from 0 to 1, 3, 7 and 15, so four 49 groups leave an array of
                    // 7 slots holding 4 values.
                    values = Arrays.copyOf(values, values.length * 2 + 1);
                }
                values[index++] = value.getDouble(1, attr);
                break;

            case 46:
                table.setScale(value.getDouble(1, attr));
                break;

            default:
                break;
        }
    }

    @Override
    public void commit() {
        // Trims unused slots, for example 7 down to 4; when no 49 or 73 group arrived, values
        // stays null and null is passed to setStyle.
        if (values != null && index < values.length) {
            values = Arrays.copyOf(values, index);
        }
        table.setStyle(values);
        database.addUcs(table);
    }

    @Override
    public void reset() {
        table = new Description();
        index = 0;
        values = null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
