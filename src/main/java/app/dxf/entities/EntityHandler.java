package app.dxf.entities;

import app.dxf.DxfParserListener;
import app.dxf.reader.SectionHost;
import app.dxf.tabledata.Entity;

/**
 * Builds one entity of the type getName names from the group codes between its code 0 and the
 * next one (EntitiesSection and BlocksSection drive it: begin, onEntity per code, finish,
 * getEntity).
 */
public interface EntityHandler extends SectionHost, DxfParserListener {

    /** The DXF entity type this handler reads, e.g. "3DFACE". */
    String getName();

    /** Starts a new entity. */
    void begin();

    /** True while the entity takes further code 0 pairs itself (sub-entities); false here. */
    boolean isOpen();

    void finish();

    Entity getEntity();
}
