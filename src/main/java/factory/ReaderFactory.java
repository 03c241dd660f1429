package factory;

import app.dxf.entities.Face3DHandler;
import app.dxf.entities.InsertHandler;
import app.dxf.reader.BlocksSection;
import app.dxf.reader.EntitiesSection;
import dxfreader.DxfReader;

/**
 * Builds the DXF reader with the sections and entity types its callers read (3DFACE and INSERT,
 * in the BLOCKS and ENTITIES sections).
 */
public final class ReaderFactory {
    private ReaderFactory() {
    }

    public static DxfReader create() {
        DxfReader reader = new DxfReader();
        EntitiesSection entities = new EntitiesSection();
        entities.register(new Face3DHandler());
        entities.register(new InsertHandler());
        reader.addSection(entities);
        BlocksSection blocks = new BlocksSection();
        blocks.register(new Face3DHandler());
        blocks.register(new InsertHandler());
        reader.addSection(blocks);
        return reader;
    }
}
