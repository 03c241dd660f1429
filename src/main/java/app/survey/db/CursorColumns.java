/*
 * Resolves Point table column positions once per cursor and turns cursor rows into PointRecord
 * objects. The constructor looks up each of the 43 column names, either through the cursor's own
 * getColumnIndex or by a case-insensitive scan of its column names from an optional start
 * position. The read methods then hand this object to PointRecord.loadFromCursor, which reads the
 * current row with the stored indexes. Build it from the same cursor it will read, since the
 * indexes are positions in that cursor.
 */
package app.survey.db;

import android.database.Cursor;

/**
 * Column indexes of the Point table in a cursor (the names PointRecord.toContentValues writes).
 * A missing column gives -1.
 */
public final class CursorColumns {
    /**
     * Each index stays -1 until the constructor sets it, and -1 still marks a column the lookup
     * did not find.
     */
    public int idColumn = -1;
    public int nameColumn = -1;
    public int codeColumn = -1;
    public int latitudeColumn = -1;
    public int longitudeColumn = -1;
    public int altitudeColumn = -1;
    public int northColumn = -1;
    public int eastColumn = -1;
    public int heightColumn = -1;
    public int coordinateTypeColumn = -1;
    public int pointTypeColumn = -1;
    public int gpsIdColumn = -1;
    public int entityIdColumn = -1;
    public int netConvertTypeColumn = -1;
    public int hostImeiColumn = -1;
    public int totalXyhDisColumn = -1;
    public int lastXyhDisColumn = -1;
    public int totalSpaceDisColumn = -1;
    public int lastSpaceDisColumn = -1;
    public int elevMaskColumn = -1;
    public int startTimeColumn = -1;
    public int endTimeColumn = -1;
    public int scanGoRColumn = -1;
    public int codeModeColumn = -1;
    public int infoFlagsColumn = -1;
    public int initialLatitudeColumn = -1;
    public int initialLongitudeColumn = -1;
    public int initialAltitudeColumn = -1;
    public int initialNorthColumn = -1;
    public int initialEastColumn = -1;
    public int initialHeightColumn = -1;
    public int layerIdColumn = -1;
    public int agriFlagsColumn = -1;
    public int symbolIdColumn = -1;
    public int symbolRefXColumn = -1;
    public int symbolRefYColumn = -1;
    public int symbolScaleColumn = -1;
    public int symbolAngleColumn = -1;
    public int yawAngleColumn = -1;
    public int pitchAngleColumn = -1;
    public int rollAngleColumn = -1;
    public int symbolColorColumn = -1;
    public int depthColumn = -1;

    public CursorColumns(Cursor c) {
        // No prefix, so every column goes through the cursor's own getColumnIndex.
        this(null, true, c);
    }

    /**
     * With a table prefix and prefixTable false, the columns are searched after the marker column
     * named by the prefix, as in TeltanexRecordMapper.
     */
    public CursorColumns(String tablePrefix, boolean prefixTable, Cursor c) {
        // Three cases: no prefix uses getColumnIndex directly; a prefix with prefixTable true
        // scans all column names from 0; a prefix with prefixTable false scans only the names
        // after the marker column.
        boolean noPrefix = tablePrefix == null || tablePrefix.isEmpty();
        int start = 0;
        if (!noPrefix && !prefixTable) {
            // Example: a marker found at index 2 gives start 3, so in columns ID, NAME, marker,
            // ID, NAME the ID resolves to 3 and NAME to 4 rather than 0 and 1. A missing marker
            // yields -1 + 1 = 0, a scan from the first column.
            start = c.getColumnIndex("\"" + tablePrefix + "\"") + 1;
        }
        // The name array is fetched only when a prefix is given; null tells find to fall back to
        // getColumnIndex.
        String[] names = noPrefix ? null : c.getColumnNames();
        idColumn = find(c, names, start, "ID");
        nameColumn = find(c, names, start, "NAME");
        codeColumn = find(c, names, start, "CODE");
        latitudeColumn = find(c, names, start, "Latitude");
        longitudeColumn = find(c, names, start, "Longitude");
        altitudeColumn = find(c, names, start, "Altitude");
        northColumn = find(c, names, start, "North");
        eastColumn = find(c, names, start, "East");
        heightColumn = find(c, names, start, "Height");
        coordinateTypeColumn = find(c, names, start, "CoordinateType");
        pointTypeColumn = find(c, names, start, "PointType");
        gpsIdColumn = find(c, names, start, "GPSID");
        entityIdColumn = find(c, names, start, "EntityID");
        netConvertTypeColumn = find(c, names, start, "NetConvertType");
        hostImeiColumn = find(c, names, start, "HostIMEI");
        totalXyhDisColumn = find(c, names, start, "TotalxyhDis");
        lastXyhDisColumn = find(c, names, start, "LastxyhDis");
        totalSpaceDisColumn = find(c, names, start, "TotalspaceDis");
        lastSpaceDisColumn = find(c, names, start, "LastspaceDis");
        elevMaskColumn = find(c, names, start, "ElevMask");
        startTimeColumn = find(c, names, start, "StartTime");
        endTimeColumn = find(c, names, start, "EndTime");
        scanGoRColumn = find(c, names, start, "ScanGoR");
        codeModeColumn = find(c, names, start, "CODEMode");
        infoFlagsColumn = find(c, names, start, "InfoFlags");
        initialLatitudeColumn = find(c, names, start, "InitialLatitude");
        initialLongitudeColumn = find(c, names, start, "InitialLongitude");
        initialAltitudeColumn = find(c, names, start, "InitialAltitude");
        initialNorthColumn = find(c, names, start, "InitialNorth");
        initialEastColumn = find(c, names, start, "InitialEast");
        initialHeightColumn = find(c, names, start, "InitialHeight");
        layerIdColumn = find(c, names, start, "LayerID");
        agriFlagsColumn = find(c, names, start, "AgriFlags");
        symbolIdColumn = find(c, names, start, "POINT_SYMBOL_ID");
        symbolRefXColumn = find(c, names, start, "SYMBOL_REF_X");
        symbolRefYColumn = find(c, names, start, "SYMBOL_REF_Y");
        symbolScaleColumn = find(c, names, start, "SYMBOL_SCALE");
        symbolAngleColumn = find(c, names, start, "SYMBOL_ANGLE");
        yawAngleColumn = find(c, names, start, "YawAngle");
        pitchAngleColumn = find(c, names, start, "PitchAngle");
        rollAngleColumn = find(c, names, start, "RollAngle");
        symbolColorColumn = find(c, names, start, "SYMBOL_COLOR");
        depthColumn = find(c, names, start, "Depth");
    }

    /** The point on the cursor's current row. */
    public com.bratania.survey.record.PointRecord read(Cursor c) {
        com.bratania.survey.record.PointRecord record = new com.bratania.survey.record.PointRecord();
        // loadFromCursor reads the current row with this object's indexes; the cursor must already
        // be on a valid row, as read does not check.
        record.loadFromCursor(c, this);
        return record;
    }

    /** The point on the current row without moving; null once past the last row. */
    public com.bratania.survey.record.PointRecord readPoint(Cursor c) {
        // Also null before the first row, so a freshly queried cursor that was never moved gives
        // null instead of a failing read.
        return c.isBeforeFirst() || c.isAfterLast() ? null : read(c);
    }

    /** The point on the current row; null once past the last row. Its caller (KmlExporter) moves on itself. */
    public com.bratania.survey.record.PointRecord readRecord(Cursor c) {
        // Same guard as readPoint: before the first row or past the last gives null, and the
        // cursor is never moved here.
        if (c.isBeforeFirst() || c.isAfterLast()) {
            return null;
        }
        return read(c);
    }

    /**
     * Returns the first index at or after start whose name equals name ignoring case, or -1; with
     * names null it defers to the cursor's own lookup.
     */
    private static int find(Cursor c, String[] names, int start, String name) {
        if (names == null) {
            return c.getColumnIndex(name);
        }
        for (int i = start; i < names.length; i++) {
            // Case-insensitive, so "Latitude" also matches a column named LATITUDE; a name that
            // appears twice resolves to its earliest occurrence at or after start.
            if (name.equalsIgnoreCase(names[i])) {
                return i;
            }
        }
        return -1;
    }
}
