/*
 * Collects one INSERT into a fresh Insert made by begin: readCommon takes layer, colour and
 * insertion point, code 2 sets the block name, and getEntity returns it.
 */
package app.dxf.entities;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.Entity;
import app.dxf.tabledata.Insert;

/**
 * INSERT: layer (8), colour (62), block name (2) and insertion point (10/20/30).
 */
public class InsertHandler extends BaseEntityHandler {
    protected Insert insert;

    @Override
    public String getName() {
        return "INSERT";
    }

    @Override
    public void begin() {
        insert = new Insert();
    }

    @Override
    public void onEntity(int code, DxfValue value, DxfAttributes attributes) {
        if (readCommon(code, value, attributes, insert, insert::getPosition)) return;
        // Any code readCommon did not take, other than 2, is ignored.
        switch (code) {
            case 2: insert.setBlockName(value.getString()); break;
            default: break;
        }
    }

    @Override
    public Entity getEntity() {
        return insert;
    }
}
