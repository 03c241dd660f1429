/*
 * Stores survey points in the SQLite table Point and reads them back, using static helpers that
 * take an open SqliteHelper and share no state of their own. createOrUpgradeTable creates the
 * table or adds any missing columns, and the other queries name those columns, so it has to run on
 * a database before they do. Rows are never removed: every delete sets DeleteSign to 1, and most
 * reads and counts filter on DeleteSign=0. SurveyPoint and PointRecord objects are turned into
 * rows through toContentValues and filled from cursors through loadFromCursor, with column
 * positions taken from CursorColumns or CursorCache. The list and load methods can report percent
 * progress through a LongOpDialog.ProgressCallback.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.activity.CoordHolder;
import app.activity.ExtendedTaskCallbacks;
import app.files.FileUtils;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.files.SqliteHelper;

import com.geo.coordconvert.xyhCoord;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.FeatureCodeType;
import com.bratania.survey.record.LocationSource;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointStatsList;
import com.bratania.survey.record.PointTypeFilter;

import geodesy.CoordinateConverter;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds only static methods, each of which builds its own SQL and opens and closes its own
 * cursors.
 */
public final class PointQueries
{
    /**
     * With isUpgrading false, copies the current Latitude/Longitude/Altitude and North/East/Height
     * of every GPS point into the Initial columns without checking anything first. With
     * isUpgrading true, it first probes for a GPS point whose three Initial geodetic values are
     * all zero, and copies only if one is found. Errors are printed and not rethrown.
     */
    public static void backfillInitialCoordinates(SqliteHelper db, boolean isUpgrading)
    {
        Cursor cursor = null;
        try
        {
            boolean canUpgradeCoordinates = true;
            if (isUpgrading)
            {
                // only backfill when a GPS point still has no initial coordinates
                cursor = db.rawQuery("select * from Point where CoordinateType=" + LocationSource.GPS.getCode() + " and InitialLatitude=0 and InitialLongitude=0 and InitialAltitude=0;" + " limit 1;", null);

                // A null cursor means the probe could not run, so nothing is copied.
                if (cursor == null)
                    return;

                // The result is true only if at least one matching GPS row exists. If none
                // matches, the copy is skipped so that stored initial values are not overwritten.
                canUpgradeCoordinates = cursor.moveToNext();
                cursor.close();
            }
            if (canUpgradeCoordinates)
            {
                db.execute("update Point set InitialLatitude=Latitude, InitialLongitude=Longitude, InitialAltitude=Altitude, InitialNorth=North, InitialEast=East, InitialHeight=Height where CoordinateType=" + LocationSource.GPS.getCode() + ";");
            }
        } catch (Exception x)
        {
            x.printStackTrace();
        } finally
        {
            // Also covers the path where an exception is thrown before the close inside the if
            // block.
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
    }

    /**
     * Replaces the whole InfoFlags value of the row with newFlags; bits already set are not kept.
     * A missing ID updates no row.
     */
    public static void setInfoFlags(SqliteHelper db, long pointId, int newFlags)
    {
        String strSql = StringFormat.format("update Point set InfoFlags=%d where ID=%d;", newFlags, pointId);
        db.execute(strSql);
    }

    /**
     * PointType.POINT_TYPE_ALL counts every row that is not deleted; any other type adds a
     * PointType filter using that type's code.
     */
    public static int countPointsByType(SqliteHelper db, PointType pointType)
    {
        String strSql;
        int ret = 0;
        if (pointType != PointType.POINT_TYPE_ALL)
            strSql = "select count(*) as ptCount from Point where DeleteSign=0 and PointType=" + pointType.getCode() + ";";
        else
            strSql = "select count(*) as ptCount from Point where DeleteSign=0;";
        // Reads the ptCount alias set in both statements above.
        ret = db.queryInt(strSql, "ptCount");
        return ret;
    }

    /**
     * Counts the non-deleted rows whose type is among the filter's visible types. For visible ids
     * {1, 3} the condition becomes DeleteSign=0 and ((PointType = 1) or (PointType = 3)). A null
     * filter, a null id array or an empty id array counts every non-deleted row.
     */
    public static int countPointsByFilter(SqliteHelper db, PointTypeFilter ptTypeFilter)
    {
        String strSql;
        int ret = 0;
        if (ptTypeFilter != null)
        {
            String strSubSql = "";
            int[] ptShowList = ptTypeFilter.getVisibleTypeIds();
            if (ptShowList != null)
            {
                for (int ptCode : ptShowList)
                {
                    // Puts " or " between terms but not before the first one, so the parenthesised
                    // group is never empty when it is used.
                    if (!strSubSql.isEmpty())
                        strSubSql = strSubSql + " or ";
                    strSubSql = strSubSql + "(PointType = " + ptCode + ")";
                }
            }
            if (!strSubSql.isEmpty())
                strSql = "select count(*) as ptCount from Point where " + "DeleteSign=0 and (" + strSubSql + ")";
            else
                strSql = "select count(*) as ptCount from Point where DeleteSign=0";
        }
        else strSql = "select count(*) as ptCount from Point where DeleteSign=0";
        ret = db.queryInt(strSql, "ptCount");
        return ret;
    }

    /**
     * Returns true when the table was created or brought up to date, or when it is missing and the
     * database is closed. Returns false only when the upgrade throws. Each ALTER TABLE runs only
     * when CursorColumns reports that column index as negative, so running this on a current table
     * changes no schema.
     */
    public static boolean createOrUpgradeTable(SqliteHelper db)
    {
        boolean bRet = false;
        if (db.tableExists("Point"))
        {
            Cursor cursor = null;
            try
            {
                // A one-row query is enough because the cursor lists the column names even when
                // the table has no rows.
                cursor = db.rawQuery("select * from Point limit 1;", null);
                // data upgrade
                boolean initialLatLngUpgrade = false;
                // initialLatLngUpgrade records whether the Initial columns were added in this
                // call, which decides how backfillInitialCoordinates is called below.
                if (cursor != null)
                {
                    CursorColumns pointCols = new CursorColumns(cursor);
                    if (pointCols.entityIdColumn < 0)
                    {
                        // add the Entity ID field
                        db.execute("ALTER TABLE Point ADD COLUMN EntityID INT64 NOT NULL DEFAULT 0;");
                    }
                    if (pointCols.netConvertTypeColumn < 0)
                    {
                        // add the NET convert type
                        db.execute("ALTER TABLE Point ADD COLUMN NetConvertType INT DEFAULT -1;");
                    }
                    if (pointCols.hostImeiColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN HostIMEI CHAR DEFAULT '';");
                    }
                    if (pointCols.totalXyhDisColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN TotalxyhDis DOUBLE DEFAULT 0;");
                    }
                    if (pointCols.lastXyhDisColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN LastxyhDis DOUBLE DEFAULT 0;");
                    }
                    if (pointCols.totalSpaceDisColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN TotalspaceDis DOUBLE DEFAULT 0;");
                    }
                    if (pointCols.lastSpaceDisColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN LastspaceDis DOUBLE DEFAULT 0;");
                    }
                    if (pointCols.elevMaskColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN ElevMask INT NOT NULL DEFAULT 0;");
                    }
                    if (pointCols.startTimeColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN StartTime CHAR NOT NULL DEFAULT '';");
                    }
                    if (pointCols.endTimeColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN EndTime CHAR NOT NULL DEFAULT '';");
                    }
                    if (pointCols.scanGoRColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN ScanGoR DOUBLE DEFAULT 0;");
                    }
                    if (pointCols.codeModeColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN CODEMode INT DEFAULT -1;");
                    }
                    if (pointCols.infoFlagsColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN InfoFlags INT DEFAULT 0;");
                    }
                    // All six Initial columns are added together, keyed only on InitialLatitude.
                    // This assumes they were always created as a group.
                    if (pointCols.initialLatitudeColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN InitialLatitude DOUBLE DEFAULT 0;");
                        db.execute("ALTER TABLE Point ADD COLUMN InitialLongitude DOUBLE DEFAULT 0;");
                        db.execute("ALTER TABLE Point ADD COLUMN InitialAltitude DOUBLE DEFAULT 0;");

                        db.execute("ALTER TABLE Point ADD COLUMN InitialNorth DOUBLE DEFAULT 0;");
                        db.execute("ALTER TABLE Point ADD COLUMN InitialEast DOUBLE DEFAULT 0;");
                        db.execute("ALTER TABLE Point ADD COLUMN InitialHeight DOUBLE DEFAULT 0;");
                        // The new Initial columns are all zero, so every GPS point needs the copy,
                        // and there is no reason to probe first.
                        initialLatLngUpgrade = true;
                    }
                    if (pointCols.layerIdColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN LayerID INT NOT NULL DEFAULT 0;");
                    }
                    if (pointCols.agriFlagsColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN AgriFlags INT NOT NULL DEFAULT 0;");
                    }
                    //point symbol
                    if (pointCols.symbolIdColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN POINT_SYMBOL_ID INTEGER DEFAULT -1;");
                    }
                    if (pointCols.symbolScaleColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN SYMBOL_SCALE DOUBLE DEFAULT 1.0;");
                    }
                    if (pointCols.symbolAngleColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN SYMBOL_ANGLE DOUBLE DEFAULT 0.0;");
                    }
                    if (pointCols.symbolRefXColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN SYMBOL_REF_X DOUBLE DEFAULT 0.0;");
                    }
                    if (pointCols.symbolRefYColumn < 0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN SYMBOL_REF_Y DOUBLE DEFAULT 0.0;");
                    }
                    if (pointCols.symbolColorColumn < 0)
                    {
                        // The value 256 matches the default in the CREATE TABLE statement below,
                        // so old and new tables agree.
                        db.execute("ALTER TABLE Point ADD COLUMN SYMBOL_COLOR INTEGER DEFAULT 256;");
                    }
                    if(pointCols.yawAngleColumn<0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN YawAngle DOUBLE DEFAULT -9999;");
                    }
                    // RollAngle is added together with PitchAngle, keyed only on PitchAngle.
                    if(pointCols.pitchAngleColumn<0){
                        db.execute("ALTER TABLE Point ADD COLUMN PitchAngle DOUBLE DEFAULT -9999;");
                        db.execute("ALTER TABLE Point ADD COLUMN RollAngle DOUBLE DEFAULT -9999;");
                    }
                    if(pointCols.depthColumn<0)
                    {
                        db.execute("ALTER TABLE Point ADD COLUMN Depth DOUBLE DEFAULT -999999;");
                    }
                    // Closed before the backfill so that no read cursor stays open across the
                    // updates.
                    cursor.close();
                }
                // Passing false makes backfillInitialCoordinates copy unconditionally after a
                // fresh column add. Passing true limits the copy to databases that still hold
                // unfilled GPS points.
                final boolean canUpgradeCoordinates = !initialLatLngUpgrade;
                backfillInitialCoordinates(db, canUpgradeCoordinates);
                // Type 3 is the PointType default in the CREATE TABLE statement, so rows from
                // older layouts with NULL get the same type as new rows.
                db.execute("update Point set PointType=3 where PointType is NULL;");
                // Replaces NULL with an empty string so that readers of HostIMEI get a string.
                db.execute("update Point set HostIMEI='' where HostIMEI is NULL;");
                bRet = true;
            } catch (Exception x)
            {
                x.printStackTrace();
            } finally
            {
                if (cursor != null)
                    cursor.close();
                cursor = null;
            }
        } else
        {
            if (db.isOpen())
            {
                // The column list and its defaults mirror the ALTER TABLE steps above, so a new
                // table and an upgraded one end up with the same columns.
                String tabCreateSql = "CREATE TABLE Point ( ID INTEGER PRIMARY KEY, NAME CHAR NOT NULL DEFAULT '', CODE CHAR NOT NULL DEFAULT '', Latitude DOUBLE DEFAULT 0, Longitude DOUBLE DEFAULT 0, Altitude DOUBLE DEFAULT 0, North DOUBLE DEFAULT 0, East DOUBLE DEFAULT 0, Height DOUBLE DEFAULT 0, CoordinateType INTEGER DEFAULT 0, PointType INTEGER DEFAULT 3, DeleteSign INTEGER DEFAULT 0, GPSID CHAR DEFAULT '', EntityID INT64 NOT NULL DEFAULT 0, NetConvertType INTEGER DEFAULT 0, HostIMEI CHAR NOT NULL DEFAULT '', TotalxyhDis DOUBLE DEFAULT 0, LastxyhDis DOUBLE DEFAULT 0, TotalspaceDis DOUBLE DEFAULT 0, LastspaceDis DOUBLE DEFAULT 0, ElevMask INTEGER DEFAULT 0, StartTime CHAR NOT NULL DEFAULT '', EndTime CHAR NOT NULL DEFAULT '', ScanGoR DOUBLE DEFAULT 0, CODEMode INTEGER DEFAULT -1, InfoFlags INTEGER DEFAULT 0, InitialLatitude DOUBLE DEFAULT 0, InitialLongitude DOUBLE DEFAULT 0, InitialAltitude DOUBLE DEFAULT 0, InitialNorth DOUBLE DEFAULT 0, InitialEast DOUBLE DEFAULT 0, InitialHeight DOUBLE DEFAULT 0, LayerID INTEGER DEFAULT 0,AgriFlags INTEGER DEFAULT 0," +
                        "POINT_SYMBOL_ID INTEGER DEFAULT -1, SYMBOL_SCALE DOUBLE DEFAULT 1.0, SYMBOL_ANGLE DOUBLE DEFAULT 0.0, SYMBOL_REF_X DOUBLE DEFAULT 0.0, SYMBOL_REF_Y DOUBLE DEFAULT 0.0, SYMBOL_COLOR INTEGER DEFAULT 256," +
                        " YawAngle DOUBLE DEFAULT -9999,PitchAngle DOUBLE DEFAULT -9999,RollAngle DOUBLE DEFAULT -9999, Depth DOUBLE DEFAULT -999999);";
                // create table under base data
                db.execute(tabCreateSql);
            }
            // Set even when the database is closed and nothing was created.
            bRet = true;
        }
        return bRet;
    }

    /**
     * Writes the x, y and h of lastPt into InitialNorth, InitialEast and InitialHeight of one row.
     * Returns false if the database is null or closed, or if anything throws, including a null
     * lastPt; exceptions are swallowed without logging.
     */
    public static boolean updateInitialCoordinates(SqliteHelper db, long pointID, xyhCoord lastPt)
    {
        boolean bResult = false;

        if (db != null && db.isOpen())
        {
            try
            {
                // Locale.ENGLISH makes %.6f use a dot as decimal separator so SQLite reads a
                // number; values are rounded to six decimals, e.g. 1234.5678915 becomes
                // 1234.567892.
                String strSql = StringFormat.formatWithLocale(Locale.ENGLISH, "update Point set InitialNorth=%.6f,InitialEast=%.6f,InitialHeight=%.6f where ID==%d;", lastPt.getDx(), lastPt.getDy(), lastPt.getDh(), pointID);
                db.execute(strSql);
                bResult = true;
            } catch (Exception x)
            {
            }
        }
        return bResult;
    }

    /**
     * Same as updateInitialCoordinates but writes the current North, East and Height columns, and
     * checks for a null lastPt before building the statement.
     */
    public static boolean updateCoordinates(SqliteHelper db, long pointID, xyhCoord lastPt)
    {
        boolean bResult = false;

        if (db != null && lastPt != null && db.isOpen())
        {
            try
            {
                String strSql = StringFormat.formatWithLocale(Locale.ENGLISH, "update Point set North=%.6f,East=%.6f,Height=%.6f where ID==%d;", lastPt.getDx(), lastPt.getDy(), lastPt.getDh(), pointID);
                db.execute(strSql);
                bResult = true;
            } catch (Exception x)
            {
            }
        }
        return bResult;
    }

    /**
     * Returns a PointRecord even when no non-deleted row has that ID, in which case the record
     * keeps its constructor defaults. Returns null only when the database is null or closed, or
     * when the query throws.
     */
    public static PointRecord loadPoint(SqliteHelper db, long pointID, CursorColumns posCols)
    {
        PointRecord ret = null;
        if (db != null && db.isOpen())
        {
            PointRecord point = new PointRecord();
            try
            {
                Cursor cursor = db.rawQuery(StringFormat.format("select * from Point where DELETESIGN=0 and ID = %d;", pointID), null);
                // the column positions are always resolved from the cursor; posCols is not used
                if (cursor != null && cursor.moveToFirst())
                    point.loadFromCursor(cursor, CursorCache.getPositionCursor(cursor));
                if (cursor != null)
                    cursor.close();
                ret = point;
            } catch (Exception x)
            {
                x.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Builds the column values for one Point row from a SurveyPoint. The getters map to columns as
     * written here; for example Latitude, Longitude and Altitude take getAccuracyE, getAccuracyN
     * and getAccuracyU. Pass bWithoutID as true for inserts and updates so that SQLite assigns the
     * ID and an update never rewrites it. DeleteSign is always 0, so writing these values also
     * clears a soft delete. Depth is not included, so an insert leaves it at the column default.
     */
    public static ContentValues toContentValues(SurveyPoint point, boolean bWithoutID)
    {
        ContentValues values = new ContentValues();
        if (!bWithoutID)
            values.put("ID", point.getRowId());
        values.put("NAME", point.getPointName());
        values.put("CODE", point.getComment());
        values.put("Latitude", point.getAccuracyE());
        values.put("Longitude", point.getAccuracyN());
        values.put("Altitude", point.getAccuracyU());
        values.put("North", point.getCoordNorthing());
        values.put("East", point.getCoordEasting());
        values.put("Height", point.getCoordElevation());
        values.put("CoordinateType", point.getRecordSource().getCode());
        values.put("PointType", point.getPointType().getCode());
        values.put("DeleteSign", 0);
        values.put("GPSID", point.getFeatureCode());
        values.put("EntityID", point.getLastModified());
        values.put("NetConvertType", point.getConversionType().getCode());
        values.put("HostIMEI", point.getDescription());
        values.put("TotalxyhDis", point.getAntennaHeight());
        values.put("LastxyhDis", point.getMeasuredHeight());
        values.put("TotalspaceDis", point.getScale());
        values.put("LastspaceDis", point.getSlopeDistance());
        values.put("ElevMask", point.getSatelliteCount());
        values.put("StartTime", point.getCreatedAt());
        values.put("EndTime", point.getModifiedAt());
        values.put("CODEMode", point.getOrigin().getCode());
        values.put("InfoFlags", point.getFixQuality());
        values.put("InitialLatitude", point.stdDevX);
        values.put("InitialLongitude", point.stdDevY);
        values.put("InitialAltitude", point.stdDevZ);
        values.put("InitialNorth", point.northing);
        values.put("InitialEast", point.easting);
        values.put("InitialHeight", point.elevation);
        values.put("LayerID", point.getParentId());
        values.put("AgriFlags", point.getStatus());
        PointSymbol symbol = point.getSymbol();
        // A missing symbol, or one that fails isValid(false), is replaced by new PointSymbol(4) so
        // the symbol columns are always filled.
        if (symbol == null || !symbol.isValid(false))
            symbol = new PointSymbol(4);
        values.put("POINT_SYMBOL_ID", symbol.getSymbolId());
        values.put("SYMBOL_SCALE", symbol.getScale(false));
        values.put("SYMBOL_ANGLE", symbol.getAngle(false));
        values.put("SYMBOL_REF_X", symbol.getPoint(false).xCoord);
        values.put("SYMBOL_REF_Y", symbol.getPoint(false).yCoord);
        // NaN angles are stored as -9999, the same value the column defaults use, so an absent
        // angle has one representation in the table.
        values.put("YawAngle",Double.isNaN(point.missingX)?-9999:point.missingX);
        values.put("PitchAngle", Double.isNaN(point.missingY)?-9999:point.missingY);
        values.put("RollAngle", Double.isNaN(point.missingZ)?-9999:point.missingZ);
        // save the symbol color
        values.put("SYMBOL_COLOR", point.colorIndex);
        return values;
    }

    /**
     * Returns the non-deleted points whose type the filter marks as visible. Type filtering
     * happens in Java per row, not in SQL, and progress is based on all non-deleted rows. An
     * exception is printed, and the points collected so far are returned.
     */
    public static ArrayList<SurveyPoint> listPointsByFilter(SqliteHelper db, PointTypeFilter ptTypeFilter, ExtendedTaskCallbacks callbacks, int startPercent, int endPercent)
    {
        ArrayList<SurveyPoint> ret = new ArrayList<SurveyPoint>();
        Cursor cursor = null;
        try
        {
            String strSql = "Select * From Point where DeleteSign=0";
            cursor = db.rawQuery(strSql, null);
            if (cursor != null && cursor.moveToFirst())
            {
                long lastSend = startPercent;
                CursorColumns posCols = CursorCache.getPositionCursor(cursor);
                int progressTotal = cursor.getCount();
                int progressCount = 0;
                do
                {
                    // Each row's PointType code is mapped back through PointType.fromCode before
                    // the filter is asked about it.
                    if (ptTypeFilter.isTypeVisible(PointType.fromCode(cursor.getInt(posCols.pointTypeColumn))))
                    {
                        SurveyPoint point = new SurveyPoint();
                        point.loadFromCursor(cursor, posCols);
                        ret.add(point);
                    }
                    // Moving the cursor before counting means progressCount counts the rows
                    // already passed. The last row breaks out before it is counted, so this loop
                    // never reports endPercent itself.
                    if (!cursor.moveToNext())
                        break;
                    progressCount++;
                    // dispatch task progress callback, if supplied:
                    if (callbacks != null && progressTotal > 0)
                    {
                        // The long cast keeps the product from overflowing int. For startPercent
                        // 10, endPercent 60 and 100 rows, the count 10 gives 10 + 50 * 10 / 100 =
                        // 15.
                        final long nextPercent = startPercent + ((long) (endPercent - startPercent)) * progressCount / progressTotal;
                        // Reports only when progress has moved more than 4 points since the last
                        // report, which limits how often the callback runs. In the example, 15 -
                        // 10 = 5 is reported, and a value of 14 would not be.
                        if (nextPercent - lastSend > 4)
                        {
                            ((LongOpDialog.ProgressCallback) callbacks).reportProgress((int) nextPercent);
                            lastSend = nextPercent;
                        }
                    }
                } while (true);
            }
        } catch (Exception x)
        {
            x.printStackTrace();
        } finally
        {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return ret;
    }

    /**
     * Loads every non-deleted point, with no type filter. Progress is reported at startPct first,
     * then in steps larger than 4 points. Errors are printed, and the points read so far are
     * returned.
     */
    public static ArrayList<SurveyPoint> listAllPoints(SqliteHelper db, ExtendedTaskCallbacks callbacks, int startPct, int endPct)
    {
        ArrayList<SurveyPoint> ret = new ArrayList<SurveyPoint>();
        Cursor cursor = null;
        try
        {
            if (callbacks != null)
                ((LongOpDialog.ProgressCallback) callbacks).reportProgress(startPct);
            String strSql = "Select * From Point where DeleteSign=0;";
            cursor = db.rawQuery(strSql, null);
            if (cursor != null)
            {
                CursorColumns posCols = CursorCache.getPositionCursor(cursor);
                int progressTotal = cursor.getCount();
                int progressCount = 0;
                long lastSend = startPct;
                // When there are no rows the loop body never runs, so progressTotal is never used
                // as a zero divisor.
                while (cursor.moveToNext())
                {
                    SurveyPoint point = new SurveyPoint();
                    point.loadFromCursor(cursor, posCols);
                    ret.add(point);
                    progressCount++;
                    // dispatch task progress callback, if supplied:
                    if (callbacks != null)
                    {
                        // Since progressCount reaches progressTotal on the last row, the final
                        // computed value equals endPct. For example, with startPct 0, endPct 100
                        // and 20 rows, each row adds 5.
                        final long nextPercent = startPct + ((long) (endPct - startPct)) * progressCount / progressTotal;
                        if (nextPercent - lastSend > 4)
                        {
                            ((LongOpDialog.ProgressCallback) callbacks).reportProgress((int) nextPercent);
                            lastSend = nextPercent;
                        }
                    }
                }
            }
        } catch (Exception x)
        {
            x.printStackTrace();
        } finally
        {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return ret;
    }

    /**
     * Inserts a SurveyPoint as a new row and returns its new ID, or -1 when the database or point
     * is null, the database is closed, or insertRow fails. The point itself is modified before the
     * insert: its name, origin and optionally its standard deviations.
     */
    public static long insertPoint(SqliteHelper db, SurveyPoint point, boolean updateCgcsStdDevs)
    {
        long ret = -1;
        if (db == null || point == null || !db.isOpen())
            return ret;

        // syncStdDevFromCoords is applied before toContentValues reads the point, so the synced
        // values are the ones written.
        if (updateCgcsStdDevs)
            point.syncStdDevFromCoords();

        // An empty name becomes "pt" plus the number of distinct IDs in the table, e.g. "pt12"
        // when 12 rows exist. Soft-deleted rows are included in that count.
        if (point.getPointName().isEmpty())
            point.setPointName("pt" + countPointIds(db));

        // The origin is stored in the CODEMode column by toContentValues, so an empty comment is
        // saved with FeatureCodeType.Unknown there.
        if (point.getComment().isEmpty())
            point.setOrigin(FeatureCodeType.Unknown);

        ret = db.insertRow("Point", null, toContentValues(point, true));

        // The generated ID is written back only on success, so a failed insert leaves the point's
        // row ID as it was.
        if (ret >= 0)
            point.setRowId(ret, true);
        return ret;
    }

    /**
     * Counts distinct ID values in the whole table, soft-deleted rows included. Returns 0 if the
     * query fails.
     */
    public static int countPointIds(SqliteHelper db)
    {
        int ret = 0;
        Cursor cursor = null;
        try
        {
            cursor = db.queryDistinct(true, "Point", null, "ID", null, null, null, null, null);
            if (cursor != null)
                ret = cursor.getCount();
        } catch (Exception x)
        {
            x.printStackTrace();
        } finally
        {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return ret;
    }

    /**
     * Marks rows as deleted by setting DeleteSign to 1. With a filter whose list is not empty,
     * only rows of its visible types are marked. With a null filter, or a filter that has no
     * visible types, there is no WHERE clause, so every row is marked. Unlike countPointsByFilter,
     * the filter's id array is iterated without a null check. The method always returns true.
     */
    public static boolean deletePointsByFilter(SqliteHelper db, PointTypeFilter ptTypeFilter)
    {
        String strSql = "Update Point set DeleteSign = 1";
        if (ptTypeFilter != null)
        {
            String strSubSql = "";
            for (int ptCode : ptTypeFilter.getVisibleTypeIds())
            {
                // Each visible type adds an " or" term. Starting from the always-false (1 = 0)
                // lets every term use the same prefix; for types {2, 5} the clause is where (1 =
                // 0) or (PointType = 2) or (PointType = 5).
                strSubSql += " or (PointType = " + ptCode + ")";
            }
            if (!strSubSql.isEmpty())
                strSql += " where (1 = 0)" + strSubSql;
        }
        strSql += ";";
        db.execute(strSql);
        return true;
    }

    /**
     * Soft-deletes the row with this ID; when ptName is given, the row is marked only if its NAME
     * also matches exactly, with the case as given. Returns true whether or not any row matched.
     */
    public static boolean deletePointByIdAndName(SqliteHelper db, long ptId, String ptName)
    {
        if (ptName == null)
        {
            String strSql = "Update Point set DeleteSign = 1 Where ID = " + ptId;
            db.execute(strSql);
        } else
        {
            // the name is written as an escaped SQL string literal
            String strSql = "Update Point set DeleteSign = 1 Where ID = " + ptId + " and NAME = '" + ptName.replace("'", "''") + "'";
            db.execute(strSql);
        }
        return true;
    }

    /**
     * POINT_TYPE_ALL deletes by ID alone; any other type also requires the row's PointType to
     * match. Returns the result of db.execute.
     */
    public static boolean deletePointByIdAndType(SqliteHelper db, long ptId, PointType type)
    {
        String strSql;
        if (type != PointType.POINT_TYPE_ALL)
            strSql = "Update Point set DeleteSign = 1 where (ID = " + ptId + ") and (PointType = " + type.getCode() + ");";
        else
            strSql = "Update Point set DeleteSign = 1 where (ID = " + ptId + ");";
        return db.execute(strSql);
    }

    /**
     * Inserts a PointRecord with its Initial fields set equal to its current position, and stores
     * the new ID in point.id. Returns -1 if the database is null or closed, or if the insert
     * throws; the exception is swallowed.
     */
    public static long insertRecord(SqliteHelper db, PointRecord point)
    {
        long result = -1;
        if (db != null && db.isOpen())
        {
            // A local height offset outside ±10000 is reset to 0 before it is copied, e.g. a Dh of
            // 12000 is stored as 0, while -9999 is kept.
            if (point.localOffset.getDh() > 10000 || point.localOffset.getDh() < -10000)
                point.localOffset.setDh(0);

            try
            {
                // The Initial fields are copied before toContentValues is called so they are part
                // of the inserted row.
                point.initialLatitude = point.latitude;
                point.initialLongitude = point.longitude;
                point.initialAltitude = point.altitude;

                point.initialNorth = point.localOffset.getDx();
                point.initialEast = point.localOffset.getDy();
                point.initialHeight = point.localOffset.getDh();

                ContentValues values = point.toContentValues();
                point.id = db.insertOrThrow("Point", null, values);
                result = point.id;
            } catch (Exception x)
            {
            }
        }

        return result;
    }

    /**
     * Returns the non-deleted point with the highest ID, optionally of one type, skipping names
     * that match the LIKE pattern BASE_%. In LIKE the underscore stands for any single character.
     * If no row matches, an empty PointRecord is returned. Null is returned only when the database
     * is null or closed, or when the query throws before a record is chosen.
     */
    public static PointRecord loadLastPoint(SqliteHelper db, PointType pointType)
    {
        PointRecord point;
        PointRecord pointRet = null;
        Cursor cursor = null;
        try
        {
            if (db != null && db.isOpen())
            {
                point = new PointRecord();
                String strSql;
                if (pointType == PointType.POINT_TYPE_ALL)
                    strSql = "select * from Point where DeleteSign=0 and UPPER(NAME) not like 'BASE_%' order by ID ;";
                else
                    strSql = StringFormat.formatWithLocale(Locale.ENGLISH, "select * from Point where PointType == %d and DeleteSign=0 and UPPER(NAME) not like 'BASE_%%' order by ID;", pointType.getCode());
                cursor = db.rawQuery(strSql, null);
                // Because rows are ordered by ascending ID, moving to the last row selects the
                // highest ID.
                if (cursor != null && cursor.moveToLast() && cursor.isLast())
                {
                    point = new PointRecord();
                    // A null column cache is passed here, unlike most other loaders, so
                    // loadFromCursor has to resolve the columns itself.
                    point.loadFromCursor(cursor, null);
                    pointRet = point;
                }
                else
                    pointRet = point;
            }
        } catch (Exception x)
        {
            x.printStackTrace();
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        return pointRet;
    }

    /**
     * Looks up a non-deleted point by ID. When code is given, the row's NAME must also match code
     * without regard to case, since both sides are upper-cased. Values are bound as parameters.
     * Returns null when nothing matches or on error.
     */
    public static PointRecord findPoint(SqliteHelper db, long id, String code)
    {
        Cursor cursor = null;
        PointRecord ret = null;
        try
        {
            if (code == null)
            {
                cursor = db.query("Point", null, "DELETESIGN=0 and ID=?", new String[]{"" + id}, null, null, null);
            } else
            {
                cursor = db.query("Point", null, "DELETESIGN=0 and ID=? and UPPER(NAME)=?", new String[]{"" + id, code.toUpperCase()}, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst())
            {
                CursorColumns posCols = CursorCache.getPositionCursor(cursor);
                ret = new PointRecord();
                ret.loadFromCursor(cursor, posCols);
            }
        } catch (Exception x)
        {
            x.printStackTrace();
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    /**
     * Tells whether any non-deleted point has this name, ignoring case. A null name throws inside
     * the try block and gives false.
     */
    public static boolean hasPointNamed(SqliteHelper db, String strPtName)
    {
        boolean bRet = false;
        Cursor cursor = null;

        if (db != null && db.isOpen())
        {
            try
            {
                cursor = db.query("Point", null, "UPPER(NAME)=? AND DELETESIGN=0", new String[]{strPtName.toUpperCase()}, null, null, null);
                if (cursor != null)
                {
                    cursor.moveToFirst();
                    if (cursor.getCount() >= 1)
                        bRet = true;
                }
            } catch (Exception x)
            {
                x.printStackTrace();
            } finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        return bRet;
    }

    /**
     * Returns the ID of the first non-deleted row whose name matches without regard to case, or
     * -1. If several rows share the name, the cursor's first row wins.
     */
    public static long findPointIdByName(SqliteHelper db, String strPtName)
    {
        long lRet = -1;
        Cursor cursor = null;

        if (db != null && db.isOpen())
        {
            try
            {
                cursor = db.query("Point", null, "UPPER(NAME)=? AND DELETESIGN=0", new String[]{strPtName.toUpperCase()}, null, null, null);
                if (cursor != null)
                {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0)
                        lRet = cursor.getLong(cursor.getColumnIndex("ID"));
                }
            } catch (Exception x)
            {
                x.printStackTrace();
            } finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        return lRet;
    }

    /**
     * Looks in the project photos folder for up to seven sketch files: name.sketch, then
     * name_1.sketch through name_6.sketch. It stops at the first one that exists. The folder path
     * is joined to the name with no separator added.
     */
    public static boolean hasSketchFile(String pointName)
    {
        String photoFolderPath = ProjectManager.getInstance().getPhotosPath();
        String sketchFilePath = null;
        boolean sketchFound = false;
        for (int i = 0; i <= 6; i++)
        {
            if (i == 0)
                sketchFilePath = photoFolderPath + pointName + ".sketch";
            else
                sketchFilePath = photoFolderPath + pointName + "_" + i + ".sketch";

            sketchFound = FileUtils.isExistingFile(sketchFilePath);
            if (sketchFound)
                break;
        }
        return sketchFound;
    }

    /**
     * Clears stats and fills it with every non-deleted point, reporting start and then progress in
     * steps larger than 4 points. Returns false only when the database is closed. An exception is
     * printed, stats keeps what was added, and true is returned.
     */
    public static boolean loadAllPoints(SqliteHelper db, PointStatsList stats, PointType pointType, ExtendedTaskCallbacks externalCallbacks, int startPercent, int endPercent)
    {
        if (!db.isOpen())
            return false;

        // Locking on stats makes the clear and the adds run as one unit against other code that
        // also synchronizes on the same list.
        synchronized (stats)
        {
            stats.clear();
            if (externalCallbacks != null)
                ((LongOpDialog.ProgressCallback) externalCallbacks).reportStart();

            Cursor cursor = null;
            try
            {
                cursor = db.rawQuery(StringFormat.formatWithLocale(Locale.ENGLISH, "select * from Point where DeleteSign=0;"), null);
                if (cursor != null)
                {
                    CursorColumns posCols = new CursorColumns(cursor);
                    int allRecCount = cursor.getCount();
                    int recIndex = 0;
                    long lastSend = startPercent;

                    while (cursor.moveToNext())
                    {
                        PointRecord point = new PointRecord();
                        point.loadFromCursor(cursor, posCols);
                        stats.add(point);

                        recIndex++;
                        if (externalCallbacks != null)
                        {
                            // Progress runs from startPercent to endPercent as recIndex goes from
                            // 1 to allRecCount. allRecCount is never zero here, because the loop
                            // only runs when a row exists.
                            final long newProgress = startPercent + ((long) (endPercent - startPercent)) * recIndex / allRecCount;
                            if (newProgress - lastSend > 4)
                            {
                                ((LongOpDialog.ProgressCallback) externalCallbacks).reportProgress((int) newProgress);
                                lastSend = newProgress;
                            }
                        }
                    }
                }
            } catch (Exception x)
            {
                x.printStackTrace();
            } finally
            {
                if (cursor != null)
                    cursor.close();
                cursor = null;
            }
        }
        return true;
    }

    /**
     * For every point whose GPSID links to a GPSCoordinate row with Base_ID equal to
     * baseRec.label, moves its position by baseRec.offset in earth-centred XYZ. It then rewrites
     * both current and initial coordinates. There is no DeleteSign filter, so soft-deleted points
     * are moved too. Returns false on an exception or when an update matches no row.
     */
    public static boolean recomputePointsFromBase(SqliteHelper db, GpsBackup.GpsSampleDetail baseRec)
    {
        boolean ok = true;
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("SELECT P.ID, P.Latitude, P.Longitude, P.Altitude, G.Antenna_AntennaHeight as Antenna_AntennaHeight FROM Point AS P INNER JOIN GPSCoordinate AS G ON P.GPSID IS NOT NULL AND G.ID=P.GPSID AND G.Base_ID=?;", new String[]{baseRec.label});
            // A new cursor with no rows already reports isAfterLast as true, so an empty join
            // skips the loop.
            if (cursor != null && !cursor.isAfterLast())
            {
                // Resolving columns from the joined cursor works because P.ID, P.Latitude and the
                // others come back under their plain column names.
                CursorColumns posCols = new CursorColumns(cursor);
                final int ahColIndex = cursor.getColumnIndex("Antenna_AntennaHeight");
                ContentValues values = new ContentValues();
                while (cursor.moveToNext())
                {
                    // One ContentValues object is reused for every row and cleared first, so no
                    // value carries over from the previous point.
                    values.clear();
                    final double ahCorrection = cursor.getDouble(ahColIndex);
                    double latDeg = cursor.getDouble(posCols.latitudeColumn);
                    double lonDeg = cursor.getDouble(posCols.longitudeColumn);
                    // The antenna height is added before the conversion and subtracted after it,
                    // so the offset is applied at the antenna position while the stored altitude
                    // stays at ground level.
                    double altDeg = cursor.getDouble(posCols.altitudeColumn) + ahCorrection;
                    // convert to ECEF XYZ, shift by the base offset and convert back:
                    double latRad = latDeg * Math.PI / 180;
                    double lonRad = lonDeg * Math.PI / 180;
                    double cosLat = Math.cos(latRad);
                    double sinLat = Math.sin(latRad);
                    double e2 = CoordinateConverter.Constants.eccentricitySquared;
                    // nu is the prime-vertical radius of curvature for the ellipsoid semi-major
                    // axis 6378137 m, which is then used in the standard geodetic-to-ECEF
                    // formulas.
                    double nu = 6378137.0 / Math.sqrt(1 - e2 * sinLat * sinLat);
                    Point3D coordXYZ = new Point3D(
                            (altDeg + nu) * cosLat * Math.cos(lonRad),
                            (altDeg + nu) * cosLat * Math.sin(lonRad),
                            (((1 - e2) * nu) + altDeg) * sinLat);

                    coordXYZ.xCoord += baseRec.offset.xCoord;
                    coordXYZ.yCoord += baseRec.offset.yCoord;
                    coordXYZ.zCoord += baseRec.offset.zCoord;

                    GeodeticPoint point = new GeodeticPoint();
                    CoordinateConverter.ecefToGeodetic(coordXYZ, false, point);
                    // Undoes the antenna-height addition made before the conversion.
                    point.altitude -= ahCorrection;
                    values.put("Latitude", point.latitude);
                    values.put("Longitude", point.longitude);
                    values.put("Altitude", point.altitude);
                    values.put("InitialLatitude", point.latitude);
                    values.put("InitialLongitude", point.longitude);
                    values.put("InitialAltitude", point.altitude);
                    // convert the position to xyh and store it as both current and initial values:
                    CoordHolder rectCoord = CoordinateSystemManager.getInstance().blhToXyhResult(point.latitude, point.longitude, point.altitude, null);
                    values.put("North", rectCoord.getX());
                    values.put("East", rectCoord.getY());
                    values.put("Height", rectCoord.getH());
                    values.put("InitialNorth", rectCoord.getX());
                    values.put("InitialEast", rectCoord.getY());
                    values.put("InitialHeight", rectCoord.getH());
                    long pointID = cursor.getLong(posCols.idColumn);
                    // Rows are updated one by one outside a transaction. If one update hits no
                    // row, the loop stops and the rows updated before it stay changed.
                    if (db.updateNoTransaction("Point", values, "ID=?", new String[]{"" + pointID})<1)
                    {
                        // update failed for some reason
                        ok = false;
                        break;
                    }
                }
            }
        } catch (Exception x)
        {
            x.printStackTrace();
            ok = false;
        } finally
        {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return ok;
    }

    /**
     * Sets the InfoFlags entry of the point through PointLayer: 1 when any sketch file exists for
     * the name, 0 otherwise.
     */
    public static void markSketchAttached(long ptId, String pointName)
    {
        int sketchFlag = hasSketchFile(pointName) ? 1 : 0;
        PointLayer.getInstance().updateInfoFlags(ptId, 1, sketchFlag);
    }

    /**
     * Lowers Altitude, InitialAltitude, Height and InitialHeight of one row by delta, with no
     * DeleteSign check, and returns the row's name. A delta of 0.5 subtracts 0.5. A delta of -0.5
     * takes the else branch and adds 0.5, which is the same as subtracting delta. A zero delta
     * adds 0.
     */
    public static String shiftAltitude(SqliteHelper db, double delta, long pointID)
    {
        Cursor cursor = null;
        String pointName = "";

        if (delta > 0)
        {
            // The double is joined into the SQL as text, so Java's own decimal format, with a dot,
            // is what SQLite reads.
            db.execute("Update Point set Altitude=Altitude - " +
                    delta + ",InitialAltitude=InitialAltitude - " + delta
                    + ",Height=Height - " + delta + ",InitialHeight=InitialHeight - " + delta
                    + " where  ID=" + pointID);
        }
        else
        {
            db.execute("Update Point set Altitude=Altitude + " +
                    Math.abs(delta) + ",InitialAltitude=InitialAltitude + " + Math.abs(delta)
                    + ",Height=Height + " + Math.abs(delta) + ",InitialHeight=InitialHeight +" + Math.abs(delta)
                    + " where  ID=" + pointID);
        }
        try
        {
            cursor = db.query("Point", null, "ID=?", new String[]{String.valueOf(pointID)}, null, null, null);
            if (cursor != null)
            {
                // If the ID does not exist, moveToFirst fails and getString throws. The exception
                // is printed, and the empty name is returned.
                cursor.moveToFirst();
                pointName = cursor.getString(CursorCache.getPositionCursor(cursor).nameColumn);
            }
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return pointName;
    }

    /**
     * Rewrites every column from toContentValues for the row whose ID equals the point's row ID,
     * without changing the ID. Returns the number of rows updated, which is 0 when the ID does not
     * exist.
     */
    public static int updatePoint(SqliteHelper db, SurveyPoint point){
        return db.updateRows("Point", toContentValues(point, true), "ID = ?", new String[]{point.getRowId()+""});
    }
}
