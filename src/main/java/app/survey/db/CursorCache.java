/*
 * Holds one shared instance of each cursor column helper in public static fields, so each helper
 * is built once and reused across queries. Each get method creates its helper from the first
 * cursor passed in and returns that same instance afterwards. clearCursors drops all of them, so
 * the next get call builds a fresh one.
 */
package app.survey.db;

import android.database.Cursor;

public class CursorCache {
    public static ColumnIndexes antennaColumns = null;
    public static ParamCursor paramSlot = null;
    public static CursorColumns positionSlot = null;
    public static DateTimeHolder recordSlot = null;
    public static StationColumns measureSlot = null;
    public static CovarianceCursor covarianceSlot = null;
    public static ObservationCursorReader recordCursor = null;
    public static ActiveStnColumns satelliteSlot = null;
    public static TeltanexRecordMapper journalCursor = null;
    public static AttributeTable statusSlot = null;
    public static TypeColumns deviceColumns = null;
    public static StationColumns measureSlotAlt = null;
    public static TypeColumns journalSlot = null;

    public static TeltanexRecordMapper getJournalCursor(Cursor cursor) {
        // The cursor argument is used only on the first call after a clear. Later calls return the
        // helper built from the earlier cursor, even when a different cursor is passed.
        if (journalCursor == null) {
            journalCursor = new TeltanexRecordMapper(cursor);
        }
        return journalCursor;
    }

    public static CovarianceCursor getCovarianceCursor(Cursor cursor) {
        if (covarianceSlot == null) {
            covarianceSlot = new CovarianceCursor(cursor);
        }
        return covarianceSlot;
    }

    public static ParamCursor getParamCursor(Cursor cursor) {
        if (paramSlot == null) {
            paramSlot = new ParamCursor(cursor);
        }
        return paramSlot;
    }

    public static CursorColumns getPositionCursor(Cursor cursor) {
        if (positionSlot == null) {
            positionSlot = new CursorColumns(cursor);
        }
        return positionSlot;
    }

    public static StationColumns getMeasureCursor(Cursor cursor) {
        if (measureSlot == null) {
            measureSlot = new StationColumns(cursor, 0);
        }
        return measureSlot;
    }

    public static void clearCursors()
    {
        // All thirteen fields are reset, including those that have no getter here and are set
        // directly by other code.
        antennaColumns = null;
        paramSlot = null;
        positionSlot = null;
        measureSlot = null;
        recordSlot = null;
        recordCursor = null;
        measureSlotAlt = null;
        satelliteSlot = null;
        journalCursor = null;
        statusSlot = null;
        journalSlot = null;
        covarianceSlot = null;
        deviceColumns = null;
    }

}
