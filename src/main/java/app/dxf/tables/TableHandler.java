package app.dxf.tables;

import app.dxf.reader.DxfAttributes;
import app.dxf.reader.DxfValue;
import app.dxf.reader.SectionHost;
import app.dxf.tabledata.Drawing;

/**
 * Dxf file table entity processors
 */
public interface TableHandler extends SectionHost {

    /**
     * Sets the drawing object for this handler
     *
     * @param context - drawing object
     */
    @Override
    void setContext(Drawing context);

    /**
     * Returns the current table entry to the default.
     */
    void reset();

    /**
     * Ends the table entry, adding it to the drawing object.
     */
    void commit();

    /**
     * Applies the given group to the current table entry.
     *
     * @param code - code for the group to set
     * @param value - the data for the group
     */
    void readGroup(int code, DxfValue value, DxfAttributes attr);

    /**
     * @return the name corresponding to this table handler.
     */
    String getTableName();
}
