package app.dxf.shapes;

import app.dxf.enums.ScaleUnit;
import app.dxf.reader.DxfAttributes;

/**
 * Implements DxfAttributes by holding a single public, mutable ScaleUnit value.
 */
public final class EntityWrapper implements DxfAttributes {

    public ScaleUnit type;

    public EntityWrapper(ScaleUnit type) {
        this.type = type;
    }
}
