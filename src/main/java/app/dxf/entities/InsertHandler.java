package app.dxf.entities;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.Drawing;
import app.dxf.tabledata.Entity;
import app.dxf.tabledata.Insert;

/**
 * INSERT: layer (8), colour (62), block name (2) and insertion point (10/20/30).
 */
public class InsertHandler implements EntityHandler {
    protected Drawing context;
    protected Insert insert;

    @Override
    public void setContext(Drawing drawing) {
        this.context = drawing;
    }

    @Override
    public String getName() {
        return "INSERT";
    }

    @Override
    public void begin() {
        insert = new Insert();
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void onEntity(int code, DxfValue value, DxfAttributes attributes) {
        switch (code) {
            case 2: insert.setBlockName(value.getString()); break;
            case 8: insert.setStyleName(value.getString()); break;
            case 62: insert.setColorIndex(value.getInt()); break;
            case 10: insert.getPosition().setX(value.getDouble(code, attributes)); break;
            case 20: insert.getPosition().setY(value.getDouble(code, attributes)); break;
            case 30: insert.getPosition().setZ(value.getDouble(code, attributes)); break;
            default: break;
        }
    }

    @Override
    public void finish() {
    }

    @Override
    public Entity getEntity() {
        return insert;
    }
}
