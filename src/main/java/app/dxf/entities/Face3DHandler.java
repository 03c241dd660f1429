package app.dxf.entities;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.Drawing;
import app.dxf.tabledata.Entity;
import app.dxf.tabledata.Face3DEntity;

/**
 * 3DFACE: layer (8), colour (62) and the corners A (10/20/30), B (11/21/31) and C (12/22/32). The
 * fourth corner (13/23/33) is not kept: Face3DEntity holds three.
 */
public class Face3DHandler implements EntityHandler {
    protected Drawing context;
    protected Face3DEntity face;

    @Override
    public void setContext(Drawing drawing) {
        this.context = drawing;
    }

    @Override
    public String getName() {
        return "3DFACE";
    }

    @Override
    public void begin() {
        face = new Face3DEntity();
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void onEntity(int code, DxfValue value, DxfAttributes attributes) {
        switch (code) {
            case 8: face.setStyleName(value.getString()); break;
            case 62: face.setColorIndex(value.getInt()); break;
            case 10: face.getPointA().setX(value.getDouble(code, attributes)); break;
            case 20: face.getPointA().setY(value.getDouble(code, attributes)); break;
            case 30: face.getPointA().setZ(value.getDouble(code, attributes)); break;
            case 11: face.getPointB().setX(value.getDouble(code, attributes)); break;
            case 21: face.getPointB().setY(value.getDouble(code, attributes)); break;
            case 31: face.getPointB().setZ(value.getDouble(code, attributes)); break;
            case 12: face.getPointC().setX(value.getDouble(code, attributes)); break;
            case 22: face.getPointC().setY(value.getDouble(code, attributes)); break;
            case 32: face.getPointC().setZ(value.getDouble(code, attributes)); break;
            default: break;
        }
    }

    @Override
    public void finish() {
    }

    @Override
    public Entity getEntity() {
        return face;
    }
}
