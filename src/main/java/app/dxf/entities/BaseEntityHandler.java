package app.dxf.entities;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.Drawing;
import app.dxf.tabledata.Entity;
import app.model2.CircleGeometry;

import java.util.function.Supplier;

/**
 * The steps Face3DHandler and InsertHandler share: the drawing context, no sub-entities, nothing
 * to finish, and the group codes layer (8), colour (62) and one point (10/20/30).
 */
public abstract class BaseEntityHandler implements EntityHandler {
    protected Drawing context;

    @Override
    public void setContext(Drawing drawing) {
        this.context = drawing;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void finish() {
    }

    /** Reads code 8 or 62 into the entity, 10/20/30 into the point (fetched only for those codes); false for any other code. */
    protected static boolean readCommon(int code, DxfValue value, DxfAttributes attributes, Entity entity,
            Supplier<CircleGeometry> point) {
        switch (code) {
            case 8: entity.setStyleName(value.getString()); return true;
            case 62: entity.setColorIndex(value.getInt()); return true;
            case 10: point.get().setX(value.getDouble(code, attributes)); return true;
            case 20: point.get().setY(value.getDouble(code, attributes)); return true;
            case 30: point.get().setZ(value.getDouble(code, attributes)); return true;
            default: return false;
        }
    }
}
