/*
 * Converts teltanex records between objects and table rows. toContentValues builds the values to
 * write, and readRecord fills a record from the current cursor row using column positions that
 * init looks up once per cursor. Without a table prefix, lookup goes through the cursor's own name
 * lookup. With a prefix, it scans the column names case-insensitively from a start position,
 * taking the first match found there. A mapper is bound to the column layout of the cursor it was
 * built with, so a cursor with a different layout needs init to run again.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;
import teltanex.TeltanexRecord;

/**
 * Maps teltanex records to and from the teltanex table's columns. Column names do not match field
 * names (Dx holds target.north, YawAngle holds target.mileage), so writing and reading must be
 * changed together.
 */
public final class TeltanexRecordMapper {

    /**
     * Each index holds its column's position in the cursor, or -1 before init runs or when the
     * column is not found.
     */
    public int gpsIdIndex=-1;
    public int workModeIndex=-1;
    public int targetIndex=-1;
    public int dxIndex=-1;
    public int dyIndex=-1;
    public int dhIndex=-1;
    public int mileageIndex=-1;
    public int distanceIndex=-1;
    public int subWorkModeIndex=-1;
    public int subTargetIndex=-1;
    public int subDxIndex=-1;
    public int subDyIndex=-1;
    public int subDhIndex=-1;
    public int subMileageIndex=-1;
    public int subDistanceIndex=-1;
    public int subHorizontalDisIndex=-1;
    public int sublineOffsetIndex=-1;
    public int hostImeiIndex=-1;
    public int deletedSignIndex=-1;
    public int yawAngleIndex=-1;
    public int wantedYawAngleIndex=-1;
    public int yawAngleDiffIndex=-1;
    public int pointIdIndex=-1;
    public int tiltXIndex=-1;
    public int tiltYIndex=-1;
    public int tiltIndex=-1;
    public int stakedPointIdIndex=-1;

    /**
     * Resolves every column by plain name through the cursor, because a null prefix makes
     * prefixTable irrelevant.
     */
    public TeltanexRecordMapper(final Cursor c) {init(null, true, c);}

    /**
     * With a non-empty prefix and prefixTable false, matching begins just after the column whose
     * name is the quoted prefix. With prefixTable true, matching starts at column 0 but still
     * compares names without case.
     */
    public TeltanexRecordMapper(final String tablePrefix, final boolean prefixTable, final Cursor c)  {init(tablePrefix, prefixTable, c);}

    /**
     * Any change to these pairings must be mirrored in readRecord. Six double fields are written
     * as -9999 when NaN, for example a NaN offsetNorth stores TiltX as -9999. readRecord does not
     * turn -9999 back into NaN, so those values come back as -9999.
     */
    public static ContentValues toContentValues(final TeltanexRecord record) {
        final ContentValues c = new ContentValues();
        c.put("GPSID", record.gpsId);
        c.put("WorkMode", record.target.index);
        c.put("Target", record.target.name);
        c.put("Dx", record.target.north);
        c.put("Dy", record.target.east);
        c.put("Dh", record.target.orthoElev);
        c.put("Mileage", record.target.startNorth);
        c.put("Distance", record.target.startEast);
        c.put("Sub_WorkMode", record.subTarget.index);
        c.put("Sub_Target", record.subTarget.name);
        c.put("Sub_Dx", record.subTarget.north);
        c.put("Sub_Dy", record.subTarget.east);
        c.put("Sub_Dh", record.subTarget.orthoElev);
        c.put("Sub_Mileage", record.subTarget.startNorth);
        c.put("Sub_Distance", record.subTarget.startEast);
        c.put("Sub_HorizontalDis", record.subTarget.startElev);
        c.put("SublineOffset", record.subTarget.flags);
        c.put("HostIMEI", record.hostImei);
        // Every row built from a record starts with DeletedSign 0, and readRecord does not copy
        // this column into the record.
        c.put("DeletedSign", 0);
        c.put("YawAngle", Double.isNaN(record.target.mileage)? -9999: record.target.mileage);
        c.put("WantedYawAngle", Double.isNaN(record.target.distance)? -9999: record.target.distance);
        c.put("YawAngleDiff", Double.isNaN(record.target.bearing)? -9999: record.target.bearing);
        c.put("PointID", record.target.createTime);
        c.put("TiltX", Double.isNaN(record.target.offsetNorth)? -9999: record.target.offsetNorth);
        c.put("TiltY", Double.isNaN(record.target.offsetEast)? -9999: record.target.offsetEast);
        c.put("Tilt", Double.isNaN(record.target.offsetElev)? -9999: record.target.offsetElev);
        c.put("StakedPointID", record.target.updateTime);
        return c;
    }

    public void init(String tablePrefix, boolean prefixTable, Cursor c) {
        // A null or empty prefix sends every lookup through Cursor.getColumnIndex, and a null
        // columnNames array signals that case to findColumnIndex.
        final boolean noPrefix = tablePrefix == null || tablePrefix.isEmpty();
        int startIndex=0;
        // With a table name, the columns are searched after the column named by it
        if (!noPrefix && !prefixTable) {
            // getColumnIndex gives -1 for a missing name, so the +1 turns a miss into a start of 0
            // and the scan covers all columns. If the quoted prefix sits at column 5, lookups
            // begin at column 6.
            startIndex = c.getColumnIndex("\"" + tablePrefix + "\"")+1;
        }
        String[] columnNames = noPrefix?null:c.getColumnNames();
        findColumnIndex(c,columnNames,startIndex, "ID");
        this.gpsIdIndex=findColumnIndex(c,columnNames,startIndex, "GPSID");
        this.workModeIndex=findColumnIndex(c,columnNames,startIndex, "WorkMode");
        this.targetIndex=findColumnIndex(c,columnNames,startIndex, "Target");
        this.dxIndex=findColumnIndex(c,columnNames,startIndex, "Dx");
        this.dyIndex=findColumnIndex(c,columnNames,startIndex, "Dy");
        this.dhIndex=findColumnIndex(c,columnNames,startIndex, "Dh");
        this.mileageIndex=findColumnIndex(c,columnNames,startIndex, "Mileage");
        this.distanceIndex=findColumnIndex(c,columnNames,startIndex, "Distance");
        this.subWorkModeIndex=findColumnIndex(c,columnNames,startIndex, "Sub_WorkMode");
        this.subTargetIndex=findColumnIndex(c,columnNames,startIndex, "Sub_Target");
        this.subDxIndex=findColumnIndex(c,columnNames,startIndex, "Sub_Dx");
        this.subDyIndex=findColumnIndex(c,columnNames,startIndex, "Sub_Dy");
        this.subDhIndex=findColumnIndex(c,columnNames,startIndex, "Sub_Dh");
        this.subMileageIndex=findColumnIndex(c,columnNames,startIndex, "Sub_Mileage");
        this.subDistanceIndex=findColumnIndex(c,columnNames,startIndex, "Sub_Distance");
        this.subHorizontalDisIndex=findColumnIndex(c,columnNames,startIndex, "Sub_HorizontalDis");
        this.sublineOffsetIndex=findColumnIndex(c,columnNames,startIndex, "SublineOffset");
        this.hostImeiIndex=findColumnIndex(c,columnNames,startIndex, "HostIMEI");
        this.deletedSignIndex=findColumnIndex(c,columnNames,startIndex, "DeletedSign");
        this.yawAngleIndex=findColumnIndex(c,columnNames,startIndex, "YawAngle");
        this.wantedYawAngleIndex=findColumnIndex(c,columnNames,startIndex, "WantedYawAngle");
        this.yawAngleDiffIndex=findColumnIndex(c,columnNames,startIndex, "YawAngleDiff");
        this.pointIdIndex=findColumnIndex(c,columnNames,startIndex, "PointID");
        this.tiltXIndex=findColumnIndex(c,columnNames,startIndex, "TiltX");
        this.tiltYIndex=findColumnIndex(c,columnNames,startIndex, "TiltY");
        this.tiltIndex=findColumnIndex(c,columnNames,startIndex, "Tilt");
        this.stakedPointIdIndex=findColumnIndex(c,columnNames,startIndex, "StakedPointID");
    }

    private int findColumnIndex(final Cursor c, final String[] columnNames, final int startIndex, final String columnName) {
        if (columnNames == null)
            return c.getColumnIndex(columnName);
        // Returns the first case-insensitive match at or after startIndex, so an equal name
        // earlier in the row is skipped. If nothing matches, the result is -1, as with
        // getColumnIndex.
        for (int i=startIndex; i < columnNames.length; i++) {
            if (columnName.equalsIgnoreCase(columnNames[i]))
                return i;
        }
        return -1;
    }

    /**
     * Reuses the given record when it is non-null and overwrites each mapped field, otherwise
     * allocates a new one. Values come from the cursor's current row, so the caller must move the
     * cursor onto a row first.
     */
    public TeltanexRecord readRecord(final Cursor c, TeltanexRecord record) {
        if (record == null)
            record = new TeltanexRecord();
        record.gpsId=c.getString(gpsIdIndex);
        record.target.index=c.getInt(workModeIndex);
        record.target.name=c.getString(targetIndex);
        record.target.north=c.getDouble(dxIndex);
        record.target.east=c.getDouble(dyIndex);
        record.target.orthoElev=c.getDouble(dhIndex);
        record.target.startNorth=c.getDouble(mileageIndex);
        record.target.startEast=c.getDouble(distanceIndex);
        record.subTarget.index=c.getInt(subWorkModeIndex);
        record.subTarget.name=c.getString(subTargetIndex);
        record.subTarget.north=c.getDouble(subDxIndex);
        record.subTarget.east=c.getDouble(subDyIndex);
        record.subTarget.orthoElev=c.getDouble(subDhIndex);
        record.subTarget.startNorth=c.getDouble(subMileageIndex);
        record.subTarget.startEast=c.getDouble(subDistanceIndex);
        record.subTarget.startElev=c.getDouble(subHorizontalDisIndex);
        // flags is read as an int from SublineOffset, matching how toContentValues stores it.
        record.subTarget.flags=c.getInt(sublineOffsetIndex);
        record.hostImei =c.getString(hostImeiIndex);
        record.target.mileage=c.getDouble(yawAngleIndex);
        record.target.distance=c.getDouble(wantedYawAngleIndex);
        record.target.bearing=c.getDouble(yawAngleDiffIndex);
        // createTime and updateTime come back as longs from PointID and StakedPointID, the reverse
        // of the writes in toContentValues.
        record.target.createTime =c.getLong(pointIdIndex);
        record.target.offsetNorth=c.getDouble(tiltXIndex);
        record.target.offsetEast=c.getDouble(tiltYIndex);
        record.target.offsetElev=c.getDouble(tiltIndex);
        record.target.updateTime =c.getLong(stakedPointIdIndex);
        return record;
    }
}
