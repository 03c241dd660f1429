/*
 * Collects the group codes of one 3DFACE into a fresh Face3DEntity. begin creates the entity,
 * onEntity hands layer, colour and corner A to readCommon and fills corners B and C itself, and
 * getEntity returns the result.
 */
package app.dxf.entities;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.tabledata.Entity;
import app.dxf.tabledata.Face3DEntity;

/**
 * 3DFACE: layer (8), colour (62) and the corners A (10/20/30), B (11/21/31) and C (12/22/32). The
 * fourth corner (13/23/33) is not kept: Face3DEntity holds three.
 */
public class Face3DHandler extends BaseEntityHandler {
    protected Face3DEntity face;

    @Override
    public String getName() {
        return "3DFACE";
    }

    @Override
    public void begin() {
        face = new Face3DEntity();
    }

    @Override
    public void onEntity(int code, DxfValue value, DxfAttributes attributes) {
        // Codes 8, 62 and 10/20/30 end here; every other code falls to the switch, where codes for
        // corners B and C are read and the rest, including 13/23/33, are dropped.
        if (readCommon(code, value, attributes, face, face::getPointA)) return;
        switch (code) {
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
    public Entity getEntity() {
        return face;
    }
}
