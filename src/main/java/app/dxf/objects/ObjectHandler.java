package app.dxf.objects;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.reader.SectionHost;
import app.layers.LayerObject;

/**
 * Reads one object type of a DXF file's OBJECTS section (ObjectsSection.register keys it by
 * getName), as EntityHandler does for entities.
 */
public interface ObjectHandler extends SectionHost {

    String getName();

    void begin();

    void onEntity(int code, DxfValue value, DxfAttributes attributes);

    void finish();

    LayerObject getObject();
}
