package journal;

import android.database.Cursor;

/**
 * Reads Journal rows ("SELECT * FROM Journal ...") into JournalEntry.Record. The column indices
 * are taken from the first cursor, so every cursor read with one reader must select the same
 * columns.
 */
public class JournalRecordReader {

    private final int idColumn;
    private final int deletedColumn;
    private final int mainPointIdColumn;
    private final int flagsColumn;
    private final int s1Column;
    private final int s2Column;
    private final int[] fColumns = new int[17];

    public JournalRecordReader(Cursor cursor) {
        idColumn = cursor.getColumnIndex("ID");
        deletedColumn = cursor.getColumnIndex("Deleted");
        mainPointIdColumn = cursor.getColumnIndex("MainPointID");
        flagsColumn = cursor.getColumnIndex("InfoFlags");
        s1Column = cursor.getColumnIndex("ParamS1");
        s2Column = cursor.getColumnIndex("ParamS2");
        for (int i = 1; i <= 16; i++) {
            fColumns[i] = cursor.getColumnIndex("ParamF" + i);
        }
    }

    /** Fills record from the cursor's current row. */
    public void read(Cursor cursor, JournalEntry.Record record) {
        record.id = cursor.getLong(idColumn);
        record.deleted = cursor.getInt(deletedColumn) != 0;
        record.code = cursor.getLong(mainPointIdColumn);
        record.flags = cursor.getInt(flagsColumn);
        record.stationName = cursor.getString(s1Column);
        record.targetName = cursor.getString(s2Column);
        record.height = readDouble(cursor, 1);
        record.x = readDouble(cursor, 2);
        record.y = readDouble(cursor, 3);
        record.z = readDouble(cursor, 4);
        record.horzAngle = readDouble(cursor, 5);
        record.vertAngle = readDouble(cursor, 6);
        record.slopeDist = readDouble(cursor, 7);
        record.horzDist = readDouble(cursor, 8);
        record.prismDistOffset = readDouble(cursor, 10);
        record.ppm = readDouble(cursor, 11);
        record.instrTemp = readDouble(cursor, 12);
        record.prismHeightOffset = readDouble(cursor, 13);
        record.remark = readDouble(cursor, 15);
        record.attributes = readDouble(cursor, 16);
    }

    /** A NULL column (JournalTable writes NaN as NULL) reads back as NaN. */
    private double readDouble(Cursor cursor, int n) {
        int column = fColumns[n];
        return cursor.isNull(column) ? Double.NaN : cursor.getDouble(column);
    }
}
