/*
 * Looks up, once per cursor, where each CADEntities column sits, so rows can then be read by index
 * instead of by name. Every position is fixed when the object is built, so an instance fits only
 * cursors with the same column layout as the one it came from. A reader must check a position for
 * -1 before reading that column.
 */
package app.cad.storage;

import android.database.Cursor;

/**
 * Column positions in a CADEntities cursor (-1 for a column the table lacks).
 */
public final class EntityColumns {
    public final int entType, entMode, opUuid, id, layerId, colorId, lineTypeId, ptSymbolId, closed, paramS1, paramS2, paramS3, paramS4, paramF1, paramF2, paramF3, paramF4, infoFlags, paramI1, paramI2, paramI3, paramI4;

    /**
     * Build this from the cursor whose rows will be read; a cursor from a query with a different
     * projection gives positions that point at the wrong columns.
     */
    public EntityColumns(Cursor cursor) {
        entType = cursor.getColumnIndex("EntType");
        entMode = cursor.getColumnIndex("EntMode");
        opUuid = cursor.getColumnIndex("OpUUID");
        id = cursor.getColumnIndex("ID");
        layerId = cursor.getColumnIndex("LayerID");
        colorId = cursor.getColumnIndex("ColorID");
        lineTypeId = cursor.getColumnIndex("LineTypeID");
        ptSymbolId = cursor.getColumnIndex("PtSymbolID");
        closed = cursor.getColumnIndex("Closed");
        paramS1 = cursor.getColumnIndex("ParamS1");
        paramS2 = cursor.getColumnIndex("ParamS2");
        paramS3 = cursor.getColumnIndex("ParamS3");
        paramS4 = cursor.getColumnIndex("ParamS4");
        paramF1 = cursor.getColumnIndex("ParamF1");
        paramF2 = cursor.getColumnIndex("ParamF2");
        paramF3 = cursor.getColumnIndex("ParamF3");
        paramF4 = cursor.getColumnIndex("ParamF4");
        infoFlags = cursor.getColumnIndex("InfoFlags");
        paramI1 = cursor.getColumnIndex("ParamI1");
        paramI2 = cursor.getColumnIndex("ParamI2");
        paramI3 = cursor.getColumnIndex("ParamI3");
        paramI4 = cursor.getColumnIndex("ParamI4");
    }
}
