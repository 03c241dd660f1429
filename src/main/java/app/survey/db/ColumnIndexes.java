package app.survey.db;

import android.database.Cursor;

/**
 * Column indexes of the Antenna table (ID, Type, H, R, HL1, HL2) in a cursor. A missing column
 * gives -1.
 */
public final class ColumnIndexes {
    /** ID: the measurement the antenna belongs to. */
    public final int remarkIndex;
    /** Type: the antenna name. */
    public final int nameIndex;
    public final int hIndex;
    public final int rIndex;
    public final int hl1Index;
    public final int hl2Index;

    public ColumnIndexes(Cursor c) {
        remarkIndex = c.getColumnIndex("ID");
        nameIndex = c.getColumnIndex("Type");
        hIndex = c.getColumnIndex("H");
        rIndex = c.getColumnIndex("R");
        hl1Index = c.getColumnIndex("HL1");
        hl2Index = c.getColumnIndex("HL2");
    }
}
