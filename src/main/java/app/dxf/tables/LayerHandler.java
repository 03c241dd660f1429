/*
 * Builds LAYER table entries as EntityMap objects, mapping the listed group codes to its setters
 * and ignoring all others. Commit adds the entry to the drawing as a layer.
 */
package app.dxf.tables;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.EntityMap;

/**
 * Groups for the LAYER table
 */
public class LayerHandler extends BaseTableHandler {
    static final String TABLE_NAME = "LAYER";

    private EntityMap table;

    @Override
    public void readGroup(int code, DxfValue value, DxfAttributes attr) {
        switch (code) {
            case 2:
                table.setBlockName(value.getString());
                break;

            case 6:
                table.setLineType(value.getString());
                break;

            case 62:
                table.setDefaultColor(value.getInt());
                break;

            case 70:
                table.setFlags(value.getInt());
                break;

            case 370:
                table.setExtendedType(value.getInt());
                break;

            case 390:
                table.setReference(value.getString());
                break;

            default:
                // Unlisted group codes are dropped without error.
                break;
        }
    }

    @Override
    public void commit() {
        database.addLayer(table);
    }

    @Override
    public void reset() {
        // Reset reads database, so setContext must run before it, and readGroup needs a prior
        // reset because table starts null.
        table = new EntityMap();
        table.setDefaultLayer(database);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
