/*
 * Keeps the GPSCoordinate table of survey points in an SQLite database. It creates the table, adds
 * columns that older tables lack, gives separate base IDs to bases that share a name but sit at
 * different places, inserts records, shifts stored coordinates by a base offset, and reads or
 * patches single rows. createOrRepairTable drives the schema work and runs ensureColumns before
 * getDistinctBases, so the base scan always sees a table with every column. insertRecord writes
 * its values by position, so the value list must follow its column list in the same order. Every
 * method is static, and the only state they share is the database reached through the SqliteHelper
 * passed in.
 */
package app.survey.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.geo.coordconvert.BLHCoord;

import com.bratania.survey.record.Point3f;
import com.bratania.survey.record.SurveyRecord;

import app.files.GeodeticPoint;
import app.files.IncrementingName;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.gnss2.FixStatus;
import app.gnss2.GnssTime;

import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.receiver.BaseStation;

import geodesy.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import text.StringFormat;

import unnamed.AntennaCodes;

/**
 * Only static helpers and no fields, so callers never create or share an instance.
 */
public final class GpsCoordinateTable {
    /**
     * Makes sure the table exists and is current, then renames clashing base IDs in stored rows.
     * Returns the result of ensureColumns when the table already exists, and true when it was just
     * created or could not be created.
     */
    public static boolean createOrRepairTable(SqliteHelper helper) {
        boolean ok = true;
        // When the table is missing and the helper is closed, nothing is created and the method
        // still returns true.
        if (!helper.tableExists("GPSCoordinate")) {
            if (helper.isOpen()) {
                // The ID column has no primary key or unique constraint, so several rows may share
                // an ID, and the updates below that match on ID change all of them. New rows get
                // SensorType -1 unless a value is given.
                helper.execute("CREATE TABLE GPSCoordinate (" +
                        "ID CHAR NOT NULL," +
                        "Sub_Index INT," +
                        "Sub_Total INT," +
                        "RecordMode INT," +
                        "WGS84Latitude DOUBLE," +
                        "WGS84Longitude DOUBLE," +
                        "WGS84Altitude DOUBLE," +
                        "Undulation DOUBLE," +
                        "BaseChangeCorrect_Latitude DOUBLE," +
                        "BaseChangeCorrect_Longitude DOUBLE," +
                        "BaseChangeCorrect_Altitude DOUBLE," +
                        "Satellite_Locked INT," +
                        "Satellite_Tracked INT," +
                        "HRMS DOUBLE," +
                        "VRMS DOUBLE," +
                        "PDOP DOUBLE," +
                        "HDOP DOUBLE," +
                        "VDOP DOUBLE," +
                        "Pos_State CHAR," +
                        "Pos_Type INT," +
                        "Pos_Delay INT," +
                        "LocalDate DATETIME," +
                        "LocalTime DATETIME," +
                        "UTCDate DATETIME," +
                        "UTCTime DATETIME," +
                        "Velocity DOUBLE," +
                        "Direction DOUBLE," +
                        "DistancetoBase DOUBLE," +
                        "InstrumentID CHAR," +
                        "Antenna_MeasureMode INT," +
                        "Antenna_MeasureHeight DOUBLE," +
                        "Antenna_AntennaHeight DOUBLE," +
                        "Base_ID CHAR," +
                        "Base_Latitude DOUBLE," +
                        "Base_Longitude DOUBLE," +
                        "Base_Altitude DOUBLE," +
                        "CompensationType INT," +
                        "Pitch DOUBLE," +
                        "Roll DOUBLE," +
                        "Rot DOUBLE," +
                        "GyroX DOUBLE," +
                        "GyroY DOUBLE," +
                        "GyroZ DOUBLE," +
                        "MagneticX DOUBLE," +
                        "MagneticY DOUBLE," +
                        "MagneticZ DOUBLE," +
                        "Magnetic2X DOUBLE," +
                        "Magnetic2Y DOUBLE," +
                        "Magnetic2Z DOUBLE," +
                        "Yaw DOUBLE," +
                        "Yaw2 DOUBLE," +
                        "CorrectX DOUBLE," +
                        "CorrectY DOUBLE," +
                        "CorrectH DOUBLE," +
                        "BaseChangeCorrect_CorrectX DOUBLE DEFAULT 0," +
                        "BaseChangeCorrect_CorrectY DOUBLE DEFAULT 0," +
                        "BaseChangeCorrect_CorrectH DOUBLE DEFAULT 0," +
                        "HostIMEI CHAR," +
                        "Pos_Delay_F DOUBLE DEFAULT 0," +
                        "SensorType INT DEFAULT -1, " +
                        "TDOP DOUBLE DEFAULT 0," +
                        "GDOP DOUBLE DEFAULT 0" +
                        ");");
            }
        } else {
            // Missing columns are added first so the later queries can name every column they
            // read.
            ok = ensureColumns(helper, "GPSCoordinate");
            if (ok) {
                // bases holds one entry per distinct base. originalIds and uniqueIds run parallel
                // to it by index and start out equal, so a position whose two names differ marks a
                // base that has been renamed.
                List<BaseStation> bases = getDistinctBases(helper);
                ArrayList<String> originalIds = new ArrayList<>(bases.size());
                ArrayList<String> uniqueIds = new ArrayList<>(bases.size());
                for (BaseStation station : bases) {
                    originalIds.add(station.getBaseId());
                    uniqueIds.add(station.getBaseId());
                }

                // Bases at different locations that share an ID get a unique ID
                boolean uniqueIdsInit = false;
                // Checks every pair i<j. With three bases all named B1 at three different places,
                // entry 0 keeps B1; pair (0,1) renames entry 1; pair (0,2) renames entry 2; pair
                // (1,2) still matches on the original ID and renames entry 2 once more. Only the
                // first entry in list order keeps the shared name.
                for (int i = 0; i < bases.size(); i++) {
                    BaseStation stationA = bases.get(i);
                    for (int j = i + 1; j < bases.size(); j++) {
                        BaseStation stationB = bases.get(j);
                        // The test reads IDs from the BaseStation objects, which still hold the
                        // original names, so a base that was renamed still clashes with later
                        // bases of the same original name.
                        if (!stationB.equalsLocation(stationA) && stationB.getBaseId().equals(stationA.getBaseId())) {
                            // The new name is made against every name in uniqueIds, including
                            // names given earlier in this loop.
                            IncrementingName name = IncrementingName.makeUnique(stationB.getBaseId(), uniqueIds);
                            uniqueIds.set(j, name.toString());
                            uniqueIdsInit = true;
                        }
                    }
                }

                // Stored rows are rewritten only when at least one base got a new name.
                if (uniqueIdsInit) {
                    Cursor cursor = null;
                    try {
                        // Reads the ID and base columns of every row so each row's base can be
                        // matched against the renamed bases.
                        cursor = helper.queryDistinct(false, "GPSCoordinate", new String[]{"ID", "Base_ID", "Base_Latitude", "Base_Longitude", "Base_Altitude"}, null, null, null, null, null, null);
                        if (cursor != null) {
                            // On a fresh Android cursor, isAfterLast is true only when the result
                            // has no rows.
                            if (!cursor.isAfterLast()) {
                                int idIdx = cursor.getColumnIndex("ID");
                                cursor.getColumnIndex("Sub_Index");
                                cursor.getColumnIndex("Sub_Total");
                                cursor.getColumnIndex("RecordMode");
                                cursor.getColumnIndex("WGS84Latitude");
                                cursor.getColumnIndex("WGS84Longitude");
                                cursor.getColumnIndex("WGS84Altitude");
                                cursor.getColumnIndex("Undulation");
                                cursor.getColumnIndex("BaseChangeCorrect_Latitude");
                                cursor.getColumnIndex("BaseChangeCorrect_Longitude");
                                cursor.getColumnIndex("BaseChangeCorrect_Altitude");
                                cursor.getColumnIndex("Satellite_Locked");
                                cursor.getColumnIndex("Satellite_Tracked");
                                cursor.getColumnIndex("HRMS");
                                cursor.getColumnIndex("VRMS");
                                cursor.getColumnIndex("PDOP");
                                cursor.getColumnIndex("HDOP");
                                cursor.getColumnIndex("VDOP");
                                cursor.getColumnIndex("Pos_State");
                                cursor.getColumnIndex("Pos_Type");
                                cursor.getColumnIndex("Pos_Delay");
                                cursor.getColumnIndex("LocalDate");
                                cursor.getColumnIndex("LocalTime");
                                cursor.getColumnIndex("UTCDate");
                                cursor.getColumnIndex("UTCTime");
                                cursor.getColumnIndex("Velocity");
                                cursor.getColumnIndex("Direction");
                                cursor.getColumnIndex("DistancetoBase");
                                cursor.getColumnIndex("InstrumentID");
                                cursor.getColumnIndex("Antenna_MeasureMode");
                                cursor.getColumnIndex("Antenna_MeasureHeight");
                                cursor.getColumnIndex("Antenna_AntennaHeight");
                                int baseIdIdx = cursor.getColumnIndex("Base_ID");
                                int baseLatIdx = cursor.getColumnIndex("Base_Latitude");
                                int baseLonIdx = cursor.getColumnIndex("Base_Longitude");
                                int baseAltIdx = cursor.getColumnIndex("Base_Altitude");
                                cursor.getColumnIndex("CompensationType");
                                cursor.getColumnIndex("Pitch");
                                cursor.getColumnIndex("Roll");
                                cursor.getColumnIndex("Rot");
                                cursor.getColumnIndex("GyroX");
                                cursor.getColumnIndex("GyroY");
                                cursor.getColumnIndex("GyroZ");
                                cursor.getColumnIndex("MagneticX");
                                cursor.getColumnIndex("MagneticY");
                                cursor.getColumnIndex("MagneticZ");
                                cursor.getColumnIndex("Magnetic2X");
                                cursor.getColumnIndex("Magnetic2Y");
                                cursor.getColumnIndex("Magnetic2Z");
                                cursor.getColumnIndex("Yaw");
                                cursor.getColumnIndex("Yaw2");
                                cursor.getColumnIndex("CorrectX");
                                cursor.getColumnIndex("CorrectY");
                                cursor.getColumnIndex("CorrectH");
                                cursor.getColumnIndex("BaseChangeCorrect_CorrectX");
                                cursor.getColumnIndex("BaseChangeCorrect_CorrectY");
                                cursor.getColumnIndex("BaseChangeCorrect_CorrectH");
                                cursor.getColumnIndex("HostIMEI");
                                cursor.getColumnIndex("Pos_Delay_F");
                                cursor.getColumnIndex("SensorType");
                                cursor.getColumnIndex("TDOP");
                                cursor.getColumnIndex("GDOP");
                                // Each row is turned into a BaseStation holding only its base ID
                                // and position, which is all the location match below needs.
                                while (cursor.moveToNext()) {
                                    BaseStation baseA = new BaseStation();
                                    String recordId = cursor.getString(idIdx);
                                    baseA.setRawBaseId(cursor.getString(baseIdIdx));
                                    baseA.setBaseLatitude(cursor.getDouble(baseLatIdx));
                                    baseA.setBaseLongitude(cursor.getDouble(baseLonIdx));
                                    baseA.setBaseAltitude(cursor.getDouble(baseAltIdx));
                                    String newId = "";
                                    int idx = 0;
                                    // Linear search for the first base at the same location whose
                                    // name changed. If none matches, newId stays empty and the row
                                    // is left alone.
                                    while (true) {
                                        if (idx >= bases.size()) {
                                            break;
                                        }
                                        BaseStation baseB = bases.get(idx);
                                        String newBaseId = uniqueIds.get(idx);
                                        String oldBaseId = originalIds.get(idx);
                                        // Matching uses location alone, so a row takes the new
                                        // name of the first renamed base at its position, whatever
                                        // its own stored Base_ID is.
                                        if (baseB.equalsLocation(baseA) && !oldBaseId.equals(newBaseId)) {
                                            newId = newBaseId;
                                            break;
                                        }
                                        idx++;
                                    }
                                    if (!newId.isEmpty()) {
                                        // Both values pass through escapeSql because they sit
                                        // inside quoted literals. The WHERE matches on ID, so
                                        // every row with that ID gets the new base name.
                                        helper.execute(StringFormat.format("update GPSCoordinate set Base_ID='%s' where ID=='%s';", escapeSql(newId), escapeSql(recordId)));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure in the renaming pass is printed and leaves the return value
                        // unchanged, so callers still see success from ensureColumns.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Adds each column from CompensationType onward that the given table lacks, one ALTER TABLE
     * per column. Returns false only when an exception is thrown. Columns before CompensationType
     * are looked up but never added.
     */
    public static boolean ensureColumns(SqliteHelper helper, String table) {
        boolean success = true;
        Cursor cursor = null;
        try {
            // The query only needs the result's column names; getColumnIndex returns -1 for any
            // name the table lacks.
            cursor = helper.rawQuery("select * from " + table + "; limit 1;", null);
            if (cursor != null) {
                cursor.getColumnIndex("ID");
                cursor.getColumnIndex("Sub_Index");
                cursor.getColumnIndex("Sub_Total");
                cursor.getColumnIndex("RecordMode");
                cursor.getColumnIndex("WGS84Latitude");
                cursor.getColumnIndex("WGS84Longitude");
                cursor.getColumnIndex("WGS84Altitude");
                cursor.getColumnIndex("Undulation");
                cursor.getColumnIndex("BaseChangeCorrect_Latitude");
                cursor.getColumnIndex("BaseChangeCorrect_Longitude");
                cursor.getColumnIndex("BaseChangeCorrect_Altitude");
                cursor.getColumnIndex("Satellite_Locked");
                cursor.getColumnIndex("Satellite_Tracked");
                cursor.getColumnIndex("HRMS");
                cursor.getColumnIndex("VRMS");
                cursor.getColumnIndex("PDOP");
                cursor.getColumnIndex("HDOP");
                cursor.getColumnIndex("VDOP");
                cursor.getColumnIndex("Pos_State");
                cursor.getColumnIndex("Pos_Type");
                cursor.getColumnIndex("Pos_Delay");
                cursor.getColumnIndex("LocalDate");
                cursor.getColumnIndex("LocalTime");
                cursor.getColumnIndex("UTCDate");
                cursor.getColumnIndex("UTCTime");
                cursor.getColumnIndex("Velocity");
                cursor.getColumnIndex("Direction");
                cursor.getColumnIndex("DistancetoBase");
                cursor.getColumnIndex("InstrumentID");
                cursor.getColumnIndex("Antenna_MeasureMode");
                cursor.getColumnIndex("Antenna_MeasureHeight");
                cursor.getColumnIndex("Antenna_AntennaHeight");
                cursor.getColumnIndex("Base_ID");
                cursor.getColumnIndex("Base_Latitude");
                cursor.getColumnIndex("Base_Longitude");
                cursor.getColumnIndex("Base_Altitude");
                int compensationTypeIdx = cursor.getColumnIndex("CompensationType");
                int pitchIdx = cursor.getColumnIndex("Pitch");
                int rollIdx = cursor.getColumnIndex("Roll");
                int rotIdx = cursor.getColumnIndex("Rot");
                int gyroXIdx = cursor.getColumnIndex("GyroX");
                int gyroYIdx = cursor.getColumnIndex("GyroY");
                int gyroZIdx = cursor.getColumnIndex("GyroZ");
                int magneticXIdx = cursor.getColumnIndex("MagneticX");
                int magneticYIdx = cursor.getColumnIndex("MagneticY");
                int magneticZIdx = cursor.getColumnIndex("MagneticZ");
                int magnetic2XIdx = cursor.getColumnIndex("Magnetic2X");
                int magnetic2YIdx = cursor.getColumnIndex("Magnetic2Y");
                int magnetic2ZIdx = cursor.getColumnIndex("Magnetic2Z");
                int yawIdx = cursor.getColumnIndex("Yaw");
                int yaw2Idx = cursor.getColumnIndex("Yaw2");
                int correctXIdx = cursor.getColumnIndex("CorrectX");
                int correctYIdx = cursor.getColumnIndex("CorrectY");
                int correctHIdx = cursor.getColumnIndex("CorrectH");
                int baseCorCorrectXIdx = cursor.getColumnIndex("BaseChangeCorrect_CorrectX");
                int baseCorCorrectYIdx = cursor.getColumnIndex("BaseChangeCorrect_CorrectY");
                int baseCorCorrectHIdx = cursor.getColumnIndex("BaseChangeCorrect_CorrectH");
                int hostImeiIdx = cursor.getColumnIndex("HostIMEI");
                int posDelayFIdx = cursor.getColumnIndex("Pos_Delay_F");
                int sensorTypeIdx = cursor.getColumnIndex("SensorType");
                int TDOPIdx = cursor.getColumnIndex("TDOP");
                int GDOPIdx = cursor.getColumnIndex("GDOP");

                // ALTER TABLE ADD COLUMN appends the column at the end of the table, and existing
                // rows take the column default, or NULL when none is given.
                if (compensationTypeIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN CompensationType INT;");
                }

                if (pitchIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Pitch DOUBLE;");
                }

                if (rollIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Roll DOUBLE;");
                }

                if (rotIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Rot DOUBLE;");
                }

                if (gyroXIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN GyroX DOUBLE;");
                }

                if (gyroYIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN GyroY DOUBLE;");
                }

                if (gyroZIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN GyroZ DOUBLE;");
                }

                if (magneticXIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN MagneticX DOUBLE;");
                }

                if (magneticYIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN MagneticY DOUBLE;");
                }

                if (magneticZIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN MagneticZ DOUBLE;");
                }

                if (magnetic2XIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Magnetic2X DOUBLE;");
                }

                if (magnetic2YIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Magnetic2Y DOUBLE;");
                }

                if (magnetic2ZIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Magnetic2Z DOUBLE;");
                }

                if (yawIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Yaw DOUBLE;");
                }

                if (yaw2Idx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Yaw2 DOUBLE;");
                }

                if (correctXIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN CorrectX DOUBLE;");
                }

                if (correctYIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN CorrectY DOUBLE;");
                }

                if (correctHIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN CorrectH DOUBLE;");
                }

                if (baseCorCorrectXIdx < 0) {
                    // The three BaseChangeCorrect offset columns default to 0, so rows that exist
                    // before the upgrade read as having no offset.
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN BaseChangeCorrect_CorrectX DOUBLE DEFAULT 0;");
                }

                if (baseCorCorrectYIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN BaseChangeCorrect_CorrectY DOUBLE DEFAULT 0;");
                }

                if (baseCorCorrectHIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN BaseChangeCorrect_CorrectH DOUBLE DEFAULT 0;");
                }

                if (hostImeiIdx < 0) {
                    // Existing rows get an empty string here rather than NULL.
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN HostIMEI CHAR  DEFAULT '';");
                }

                if (posDelayFIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN Pos_Delay_F DOUBLE DEFAULT 0;");
                }

                if (sensorTypeIdx < 0) {
                    // Rows that exist when this column is added get -2, while rows inserted into a
                    // table built by createOrRepairTable without a value get -1.
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN SensorType INT DEFAULT -2;");
                }

                if (TDOPIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN TDOP DOUBLE DEFAULT 0;");
                }

                if (GDOPIdx < 0) {
                    helper.execute("ALTER TABLE " + table + " ADD COLUMN GDOP DOUBLE DEFAULT 0;");
                }

                // Closed and nulled here so the finally block does not close the cursor a second
                // time.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from the query or any ALTER, makes the result false. Columns added
            // before the failure stay in place.
            success = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Returns the bases found in the table, with later entries removed when equalsStation matches
     * an earlier one. Returns an empty list when the table has no rows or the query gives no
     * cursor. If an exception is thrown partway, it returns whatever was gathered up to that
     * point.
     */
    public static List<BaseStation> getDistinctBases(SqliteHelper helper) {
        ArrayList<BaseStation> bases = new ArrayList<>(8);
        Cursor cursor = null;
        try {
            // Selects only the four base columns, so rows that differ in other columns can still
            // yield the same base here.
            cursor = helper.queryDistinct(true, "GPSCoordinate", new String[]{"Base_ID", "Base_Latitude", "Base_Longitude", "Base_Altitude"}, null, null, null, null, null, null);
            if (cursor != null && !cursor.isAfterLast()) {
                cursor.getColumnIndex("ID");
                cursor.getColumnIndex("Sub_Index");
                cursor.getColumnIndex("Sub_Total");
                cursor.getColumnIndex("RecordMode");
                cursor.getColumnIndex("WGS84Latitude");
                cursor.getColumnIndex("WGS84Longitude");
                cursor.getColumnIndex("WGS84Altitude");
                cursor.getColumnIndex("Undulation");
                cursor.getColumnIndex("BaseChangeCorrect_Latitude");
                cursor.getColumnIndex("BaseChangeCorrect_Longitude");
                cursor.getColumnIndex("BaseChangeCorrect_Altitude");
                cursor.getColumnIndex("Satellite_Locked");
                cursor.getColumnIndex("Satellite_Tracked");
                cursor.getColumnIndex("HRMS");
                cursor.getColumnIndex("VRMS");
                cursor.getColumnIndex("PDOP");
                cursor.getColumnIndex("HDOP");
                cursor.getColumnIndex("VDOP");
                cursor.getColumnIndex("Pos_State");
                cursor.getColumnIndex("Pos_Type");
                cursor.getColumnIndex("Pos_Delay");
                cursor.getColumnIndex("LocalDate");
                cursor.getColumnIndex("LocalTime");
                cursor.getColumnIndex("UTCDate");
                cursor.getColumnIndex("UTCTime");
                cursor.getColumnIndex("Velocity");
                cursor.getColumnIndex("Direction");
                cursor.getColumnIndex("DistancetoBase");
                cursor.getColumnIndex("InstrumentID");
                cursor.getColumnIndex("Antenna_MeasureMode");
                cursor.getColumnIndex("Antenna_MeasureHeight");
                cursor.getColumnIndex("Antenna_AntennaHeight");
                int baseIdIdx = cursor.getColumnIndex("Base_ID");
                int baseLatIdx = cursor.getColumnIndex("Base_Latitude");
                int baseLonIdx = cursor.getColumnIndex("Base_Longitude");
                int baseAltIdx = cursor.getColumnIndex("Base_Altitude");
                cursor.getColumnIndex("CompensationType");
                cursor.getColumnIndex("Pitch");
                cursor.getColumnIndex("Roll");
                cursor.getColumnIndex("Rot");
                cursor.getColumnIndex("GyroX");
                cursor.getColumnIndex("GyroY");
                cursor.getColumnIndex("GyroZ");
                cursor.getColumnIndex("MagneticX");
                cursor.getColumnIndex("MagneticY");
                cursor.getColumnIndex("MagneticZ");
                cursor.getColumnIndex("Magnetic2X");
                cursor.getColumnIndex("Magnetic2Y");
                cursor.getColumnIndex("Magnetic2Z");
                cursor.getColumnIndex("Yaw");
                cursor.getColumnIndex("Yaw2");
                cursor.getColumnIndex("CorrectX");
                cursor.getColumnIndex("CorrectY");
                cursor.getColumnIndex("CorrectH");
                cursor.getColumnIndex("BaseChangeCorrect_CorrectX");
                cursor.getColumnIndex("BaseChangeCorrect_CorrectY");
                cursor.getColumnIndex("BaseChangeCorrect_CorrectH");
                cursor.getColumnIndex("HostIMEI");
                cursor.getColumnIndex("Pos_Delay_F");
                cursor.getColumnIndex("SensorType");
                cursor.getColumnIndex("TDOP");
                cursor.getColumnIndex("GDOP");
                // Builds one BaseStation per result row, using only the base ID and position.
                while (cursor.moveToNext()) {
                    BaseStation station = new BaseStation();
                    station.setRawBaseId(cursor.getString(baseIdIdx));
                    station.setBaseLatitude(cursor.getDouble(baseLatIdx));
                    station.setBaseLongitude(cursor.getDouble(baseLonIdx));
                    station.setBaseAltitude(cursor.getDouble(baseAltIdx));
                    bases.add(station);
                }
                // Removes later duplicates in place. For [A, B, A2, C] where A2 matches A, the
                // scan from i=0 removes A2 and, since hasDuplicates stays true, starts again from
                // i=0. The next scan finds no match, sets hasDuplicates false and moves i on. The
                // result is [A, B, C], with the first of each group kept. Lists with zero or one
                // entry skip the loop.
                boolean hasDuplicates = true;
                int size = bases.size();
                int i = 0;
                while (i + 1 < size) {
                    BaseStation stationA = bases.get(i);
                    int j = i + 1;
                    while (true) {
                        if (j >= size) {
                            hasDuplicates = false;
                            break;
                        }
                        BaseStation stationB = bases.get(j);
                        // Sameness here is decided by equalsStation, while the repair pass in
                        // createOrRepairTable tests equalsLocation and the IDs separately.
                        if (stationA.equalsStation(stationB)) {
                            // Removing shifts later entries left. The scan restarts from i+1
                            // instead of going on from j, and size is reduced to keep the loop
                            // bounds in step with the list.
                            bases.remove(j);
                            hasDuplicates = true;
                            size--;
                            break;
                        }
                        j++;
                    }
                    if (!hasDuplicates) {
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bases;
    }

    /**
     * Moves every record whose Base_ID equals baseRecord.label by baseRecord.offset. It rewrites
     * both the point and its base position. Returns false on an exception or when a row update
     * touches no row.
     */
    public static boolean updateCoordinatesForBase(SqliteHelper helper, GpsBackup.GpsSampleDetail baseRecord, String table) {
        Cursor cursor = null;
        try {
            // The label is bound as a parameter rather than spliced into the SQL, but the table
            // name is concatenated, so it must be a known table.
            cursor = helper.rawQuery("SELECT ID, WGS84Latitude, WGS84Longitude, WGS84Altitude, Base_ID, Base_Latitude, Base_Longitude, Base_Altitude FROM " + table + " WHERE Base_ID=?;", new String[]{baseRecord.label});
            // No rows for this base counts as success, since there is nothing to move.
            if (cursor == null || cursor.isAfterLast()) {
                return true;
            }

            int idIdx = cursor.getColumnIndex("ID");
            cursor.getColumnIndex("Sub_Index");
            cursor.getColumnIndex("Sub_Total");
            cursor.getColumnIndex("RecordMode");
            int latIdx = cursor.getColumnIndex("WGS84Latitude");
            int lonIdx = cursor.getColumnIndex("WGS84Longitude");
            int altIdx = cursor.getColumnIndex("WGS84Altitude");
            cursor.getColumnIndex("Undulation");
            cursor.getColumnIndex("BaseChangeCorrect_Latitude");
            cursor.getColumnIndex("BaseChangeCorrect_Longitude");
            cursor.getColumnIndex("BaseChangeCorrect_Altitude");
            cursor.getColumnIndex("Satellite_Locked");
            cursor.getColumnIndex("Satellite_Tracked");
            cursor.getColumnIndex("HRMS");
            cursor.getColumnIndex("VRMS");
            cursor.getColumnIndex("PDOP");
            cursor.getColumnIndex("HDOP");
            cursor.getColumnIndex("VDOP");
            cursor.getColumnIndex("Pos_State");
            cursor.getColumnIndex("Pos_Type");
            cursor.getColumnIndex("Pos_Delay");
            cursor.getColumnIndex("LocalDate");
            cursor.getColumnIndex("LocalTime");
            cursor.getColumnIndex("UTCDate");
            cursor.getColumnIndex("UTCTime");
            cursor.getColumnIndex("Velocity");
            cursor.getColumnIndex("Direction");
            cursor.getColumnIndex("DistancetoBase");
            cursor.getColumnIndex("InstrumentID");
            cursor.getColumnIndex("Antenna_MeasureMode");
            cursor.getColumnIndex("Antenna_MeasureHeight");
            cursor.getColumnIndex("Antenna_AntennaHeight");
            cursor.getColumnIndex("Base_ID");
            int baseLatIdx = cursor.getColumnIndex("Base_Latitude");
            int baseLonIdx = cursor.getColumnIndex("Base_Longitude");
            int baseAltIdx = cursor.getColumnIndex("Base_Altitude");
            cursor.getColumnIndex("CompensationType");
            cursor.getColumnIndex("Pitch");
            cursor.getColumnIndex("Roll");
            cursor.getColumnIndex("Rot");
            cursor.getColumnIndex("GyroX");
            cursor.getColumnIndex("GyroY");
            cursor.getColumnIndex("GyroZ");
            cursor.getColumnIndex("MagneticX");
            cursor.getColumnIndex("MagneticY");
            cursor.getColumnIndex("MagneticZ");
            cursor.getColumnIndex("Magnetic2X");
            cursor.getColumnIndex("Magnetic2Y");
            cursor.getColumnIndex("Magnetic2Z");
            cursor.getColumnIndex("Yaw");
            cursor.getColumnIndex("Yaw2");
            cursor.getColumnIndex("CorrectX");
            cursor.getColumnIndex("CorrectY");
            cursor.getColumnIndex("CorrectH");
            cursor.getColumnIndex("BaseChangeCorrect_CorrectX");
            cursor.getColumnIndex("BaseChangeCorrect_CorrectY");
            cursor.getColumnIndex("BaseChangeCorrect_CorrectH");
            cursor.getColumnIndex("HostIMEI");
            cursor.getColumnIndex("Pos_Delay_F");
            cursor.getColumnIndex("SensorType");
            cursor.getColumnIndex("TDOP");
            cursor.getColumnIndex("GDOP");

            // One ContentValues is reused for every row and cleared at the top of each pass, so no
            // value from a previous row is carried into the next update.
            ContentValues values = new ContentValues();
            while (cursor.moveToNext()) {
                values.clear();
                // Geodetic to ECEF on the WGS84 ellipsoid, shifted by the base offset, then back
                double latitude = cursor.getDouble(latIdx);
                double longitude = cursor.getDouble(lonIdx);
                double altitude = cursor.getDouble(altIdx);
                // Stored positions are in degrees and are turned into radians for the
                // trigonometry.
                double latRad = latitude * 3.141592653589793 / 180.0;
                double lonRad = longitude * 3.141592653589793 / 180.0;
                double cosLat = Math.cos(latRad);
                double sinLat = Math.sin(latRad);
                double eccentricitySquared = CoordinateConverter.Constants.eccentricitySquared;
                // Prime vertical radius of curvature N = a / sqrt(1 - e²·sin²φ), where a = 6378137
                // m is the WGS84 semi-major axis. At the equator sinφ = 0, so N equals a.
                double radius = 6.378137E06 / Math.sqrt(1.0 - eccentricitySquared * sinLat * sinLat);
                double horizontal = (altitude + radius) * cosLat;
                // X = (N+h)·cosφ·cosλ, Y = (N+h)·cosφ·sinλ, Z = ((1-e²)·N + h)·sinφ. For latitude
                // 0, longitude 0 and altitude 0 this gives (6378137, 0, 0).
                Point3D ecef = new Point3D(horizontal * Math.cos(lonRad), Math.sin(lonRad) * horizontal,
                        ((1.0 - eccentricitySquared) * radius + altitude) * sinLat);
                // The base offset is added as a Cartesian shift in the same earth-centred frame,
                // before converting back.
                ecef.xCoord += baseRecord.offset.xCoord;
                ecef.yCoord += baseRecord.offset.yCoord;
                ecef.zCoord += baseRecord.offset.zCoord;

                GeodeticPoint wgs84 = new GeodeticPoint();
                // The shifted point is converted back into latitude, longitude and altitude and
                // replaces the row's three WGS84 values.
                CoordinateConverter.ecefToGeodetic(ecef, false, wgs84);
                values.put("WGS84Latitude", wgs84.latitude);
                values.put("WGS84Longitude", wgs84.longitude);
                values.put("WGS84Altitude", wgs84.altitude);

                // The row's base position goes through the same conversion and shift, so the point
                // and its base move together.
                double baseLatitude = cursor.getDouble(baseLatIdx);
                double baseLongitude = cursor.getDouble(baseLonIdx);
                double baseAltitude = cursor.getDouble(baseAltIdx);
                double baseLatRad = baseLatitude * 3.141592653589793 / 180.0;
                double baseLonRad = baseLongitude * 3.141592653589793 / 180.0;
                double baseCosLat = Math.cos(baseLatRad);
                double baseSinLat = Math.sin(baseLatRad);
                double baseRadius = 6.378137E06 / Math.sqrt(1.0 - eccentricitySquared * baseSinLat * baseSinLat);
                double baseHorizontal = (baseAltitude + baseRadius) * baseCosLat;
                ecef = new Point3D(baseHorizontal * Math.cos(baseLonRad), Math.sin(baseLonRad) * baseHorizontal,
                        ((1.0 - eccentricitySquared) * baseRadius + baseAltitude) * baseSinLat);
                ecef.xCoord += baseRecord.offset.xCoord;
                ecef.yCoord += baseRecord.offset.yCoord;
                ecef.zCoord += baseRecord.offset.zCoord;

                GeodeticPoint basePoint = new GeodeticPoint();
                CoordinateConverter.ecefToGeodetic(ecef, false, basePoint);

                // If the shifted base lands within 1e-6 of toPosition on each of the three values,
                // the exact target values are stored. This keeps every row of this base on
                // identical base coordinates despite rounding in the round trip.
                double latDiff = Math.abs(basePoint.latitude - baseRecord.toPosition.latitude);
                double lonDiff = Math.abs(basePoint.longitude - baseRecord.toPosition.longitude);
                double altDiff = Math.abs(basePoint.altitude - baseRecord.toPosition.altitude);
                if (latDiff < 1E-6 && lonDiff < 1E-6 && altDiff < 1E-6) {
                    values.put("Base_Latitude", baseRecord.toPosition.latitude);
                    values.put("Base_Longitude", baseRecord.toPosition.longitude);
                    values.put("Base_Altitude", baseRecord.toPosition.altitude);
                } else {
                    values.put("Base_Latitude", basePoint.latitude);
                    values.put("Base_Longitude", basePoint.longitude);
                    values.put("Base_Altitude", basePoint.altitude);
                }

                // The update matches on ID. Nothing here rolls back rows already written, so a
                // false result can leave the table partly updated.
                int updated = helper.updateNoTransaction(table, values, "ID=?", new String[]{cursor.getString(idIdx)});
                if (updated < 1) {
                    return false;
                }
            }
            // Reached only after every matched row was updated at least once.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when an exception was caught.
        return false;
    }

    /**
     * Builds and runs one INSERT for a survey record. Returns false when the helper is closed, the
     * table name is empty, the point data is invalid or an exception is thrown. Otherwise it
     * returns true without checking how many rows were inserted.
     */
    public static boolean insertRecord(SqliteHelper helper, SurveyRecord record, String table) {
        String pointId;
        String coordinatesText;
        String statusText;
        String timeText;
        String orientationText;
        String correctionText;
        String baseText;
        String poseText;
        String sensorTypeText;
        String offsetText;
        String dopText;

        // The guards run before any formatting, so an invalid record never reaches the SQL.
        if (!helper.isOpen()) {
            return false;
        }
        if (table.isEmpty()) {
            return false;
        }
        if (!record.pointData.isValid()) {
            return false;
        }
        try {
            // Text values are escaped and wrapped in single quotes by hand, because the statement
            // is assembled as text rather than bound.
            pointId = "'" + escapeSql(record.pointName) + "'";
            // Fills WGS84Latitude, WGS84Longitude, WGS84Altitude, Undulation (measured height) and
            // the three BaseChangeCorrect position columns. Locale.ENGLISH keeps '.' as the
            // decimal mark, because a comma decimal mark would split one number into two values in
            // the list.
            coordinatesText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.16f,%.16f,%.6f,%.6f,%.16f,%.16f,%.6f",
                    record.pointData.getLatitude(), record.pointData.getLongitude(), record.pointData.getAltitude(), record.pointData.getMeasuredHeight(),
                    record.referenceOffset.dLatitude, record.referenceOffset.dLongitude, record.referenceOffset.dAltitude);
            // Fix statuses that match none of the branches leave Pos_State as an empty string.
            statusText = "";
            if (record.pointData.getFixStatus() == FixStatus.ST_INVALID_FIX) {
                statusText = "NONE";
            } else if (record.pointData.getFixStatus() == FixStatus.ST_GPS_FIX) {
                statusText = "SINGLE";
            } else if (record.pointData.getFixStatus() == FixStatus.ST_DGPS_FIX) {
                statusText = "DIF3D";
            } else if (record.pointData.getFixStatus() == FixStatus.ST_FRTK_FIX) {
                // The float case is tested before isRtkFix, so it takes precedence over FIXED if
                // both apply.
                statusText = "FLOAT";
            } else if (record.pointData.getFixStatus().isRtkFix()) {
                statusText = "FIXED";
            }

            GnssTime gnssTime = record.pointData.getRawEpochs();
            GnssTime utcTime = record.pointData.getFixedEpochs();
            // Fills Satellite_Locked through UTCTime: the two counts, HRMS, VRMS, the three DOPs,
            // the quoted Pos_State, the numeric fix value as Pos_Type, then Pos_Delay, and the two
            // date and time pairs as quoted text. Pos_Delay is the speed rounded up when positive
            // and 0 otherwise, so 2.3 becomes 3 and -1.0 becomes 0.
            timeText = String.format(Locale.ENGLISH, "%d,%d,%.4f,%.4f,%.4f,%.4f,%.4f,'%s',%d,%d,'%02d-%02d-%02d','%02d:%02d:%02d','%d-%02d-%02d','%02d:%02d:%02d'",
                    record.pointData.getTrackedCount(), record.pointData.getSatelliteCount(),
                    record.pointData.getHorizontalError(), record.pointData.getVerticalError(),
                    record.pointData.getPdop(), record.pointData.getHdop(), record.pointData.getVdop(),
                    statusText, record.pointData.getFixStatus().getValue(),
                    (int) (record.pointData.getSpeed() > 0.0f ? Math.ceil(record.pointData.getSpeed()) : 0),
                    gnssTime.getYear(), gnssTime.getMonth(), gnssTime.getDay(),
                    gnssTime.getHour(), gnssTime.getMinute(), gnssTime.getSecond(),
                    utcTime.getYear(), utcTime.getMonth(), utcTime.getDay(),
                    utcTime.getHour(), utcTime.getMinute(), utcTime.getSecond());

            Point3f delta = record.pointData.getOrientation();
            // The three orientation components go, in this order, into Velocity, Direction and
            // DistancetoBase: east, then height, then north.
            orientationText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f, %.4f, %.4f", delta.east, delta.height, delta.north);
            // Fills InstrumentID with the escaped record code, then Antenna_MeasureMode,
            // Antenna_MeasureHeight from the default height and Antenna_AntennaHeight from the
            // custom height.
            correctionText = StringFormat.formatWithLocale(Locale.ENGLISH, "'%s',%d, %.4f, %.4f", escapeSql(record.code), AntennaCodes.toMeasureMode(record.orientation.getMeasureType()), record.orientation.getDefaultHeight(), record.orientation.getCustomHeight());
            // Fills Base_ID, quoted and escaped, and the base latitude, longitude and altitude,
            // with the same precision as the point itself.
            baseText = StringFormat.formatWithLocale(Locale.ENGLISH, "'%s', %.16f, %.16f, %.6f", escapeSql(record.pointData.getAntennaModel().getBaseId()), record.pointData.getAntennaModel().getBaseLatitude(), record.pointData.getAntennaModel().getBaseLongitude(), record.pointData.getAntennaModel().getBaseAltitude());

            // poseText always holds 18 values: CompensationType followed by Pitch through
            // CorrectH. Attitude data takes precedence over a target pose, and whichever branch
            // runs also sets the number passed to toSensorType.
            AttitudeData attitude = record.pointData.copyTargetLine();
            int orientationType;
            if (attitude != null) {
                // With fix quality 3, pitch, roll and yaw fill Pitch, Roll and Rot, and every
                // later pose column is 0.
                if (attitude.getFixQuality() == 3) {
                    poseText = String.format(Locale.ENGLISH, "%d,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f",
                            AntennaCodes.toCompensationType(record.pointData.getSolutionType()), attitude.pitch, attitude.roll, attitude.yaw, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d);
                } else {
                    // Any other attitude quality stores the compensation type for 1 and zeros,
                    // ignoring the record's solution type.
                    poseText = String.format(Locale.ENGLISH, "%d,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f",
                            AntennaCodes.toCompensationType(1), 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d);
                }
                orientationType = 4;
            } else {
                // Without attitude data the full target pose is used. If that is absent too, all
                // 17 pose values are zero.
                GeoPose pose = record.pointData.getTargetPoint();
                if (pose != null) {
                    poseText = String.format(Locale.ENGLISH, "%d,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f",
                            AntennaCodes.toCompensationType(record.pointData.getSolutionType()), pose.getPitch(), pose.getRoll(), pose.getRot(),
                            pose.getGyroX(), pose.getGyroY(), pose.getGyroZ(),
                            pose.getMagX(), pose.getMagY(), pose.getMagZ(),
                            pose.getMagX2(), pose.getMagY2(), pose.getMagZ2(),
                            pose.getYaw(), pose.getYaw2(),
                            pose.getOffsetX(), pose.getOffsetY(), pose.getOffsetH());
                } else {
                    poseText = String.format(Locale.ENGLISH, "%d,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f,%.16f",
                            AntennaCodes.toCompensationType(record.pointData.getSolutionType()), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                }
                orientationType = 3;
            }
            // The sensor type comes from 4 when attitude data was present and from 3 otherwise.
            sensorTypeText = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", AntennaCodes.toSensorType(orientationType));
            // Fills BaseChangeCorrect_CorrectX, CorrectY and CorrectH from the record's dx, dy and
            // dh.
            offsetText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.4f,%.4f,%.4f", record.referenceOffset.dx, record.referenceOffset.dy, record.referenceOffset.dh);
            // TDOP and GDOP are stored with two decimals, less precision than the other DOPs.
            dopText = StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f,%.2f", record.pointData.getTdop(), record.pointData.getGdop());
            // Square brackets quote identifiers in SQLite. The 62 names here must line up one for
            // one with the 62 values built below.
            String columns = "[ID],[Sub_Index],[Sub_Total],[RecordMode],[WGS84Latitude],[WGS84Longitude],[WGS84Altitude],[Undulation],"
                    + "[BaseChangeCorrect_Latitude],[BaseChangeCorrect_Longitude],[BaseChangeCorrect_Altitude],"
                    + "[Satellite_Locked],[Satellite_Tracked],[HRMS],[VRMS],[PDOP],[HDOP],[VDOP],[Pos_State],[Pos_Type],[Pos_Delay],"
                    + "[LocalDate],[LocalTime],[UTCDate],[UTCTime],[Velocity],[Direction],[DistancetoBase],[InstrumentID],"
                    + "[Antenna_MeasureMode],[Antenna_MeasureHeight],[Antenna_AntennaHeight],[Base_ID],[Base_Latitude],[Base_Longitude],[Base_Altitude],"
                    + "[CompensationType],[Pitch],[Roll],[Rot],[GyroX],[GyroY],[GyroZ],[MagneticX],[MagneticY],[MagneticZ],"
                    + "[Magnetic2X],[Magnetic2Y],[Magnetic2Z],[Yaw],[Yaw2],[CorrectX],[CorrectY],[CorrectH],[BaseChangeCorrect_CorrectX],"
                    + "[BaseChangeCorrect_CorrectY],[BaseChangeCorrect_CorrectH],[HostIMEI],[Pos_Delay_F],[SensorType],[TDOP],[GDOP]";
            // After ID, the three integers fill Sub_Index, Sub_Total and RecordMode. The tail puts
            // the escaped memo in HostIMEI and the raw speed in Pos_Delay_F, then SensorType, TDOP
            // and GDOP.
            String values = StringFormat.formatWithLocale(Locale.ENGLISH, "%s,%d,%d,%d,%s,%s,%s,%s,%s,%s,%s,'%s',%f,%s,%s",
                    pointId, record.flags, record.sequence, record.state,
                    coordinatesText, timeText, orientationText, correctionText, baseText, poseText, offsetText,
                    escapeSql(record.memo), record.pointData.getSpeed(), sensorTypeText, dopText);
            // The table name is spliced in unescaped, so it must be a known table name.
            helper.execute(StringFormat.formatWithLocale(Locale.ENGLISH, "insert into %s (%s) values(%s);", table, columns, values));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any formatting or SQL failure is printed and reported as false, with nothing
            // inserted.
            return false;
        }
    }

    /**
     * Looks up the first row whose ID equals baseId and copies its position into coordinate.
     * Returns true only when such a row was found. A null, empty or literal "null" ID skips the
     * query and returns false.
     */
    public static boolean loadCoordinate(SqliteHelper helper, String baseId, BLHCoord coordinate) {
        boolean found = false;
        Cursor cursor = null;
        try {
            if (baseId != null && !baseId.equals("null") && !baseId.equals("")) {
                // The match is on the record ID column, not Base_ID.
                cursor = helper.query("GPSCoordinate", null, "ID = ?", new String[]{baseId}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Column positions come from CursorCache for this cursor instead of being
                        // looked up by name here.
                        ParamCursor paramCursor = CursorCache.getParamCursor(cursor);
                        coordinate.setDLatitude(cursor.getDouble(paramCursor.auxLatitudeColumn));
                        coordinate.setDLongitude(cursor.getDouble(paramCursor.auxLongitudeColumn));
                        // The stored altitude is reduced by the measured height column before it
                        // is set on the coordinate.
                        coordinate.setDAltitude(cursor.getDouble(paramCursor.auxAltitudeColumn) - cursor.getDouble(paramCursor.measuredHeightColumn));
                        found = true;
                    }
                    // Closed and nulled inside the try so the finally block does not close it
                    // again.
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Rewrites the antenna mode and heights on every row with the given ID. A null, empty or
     * literal "null" ID does nothing, and failures are only printed.
     */
    public static void updateAntenna(SqliteHelper helper, int measureMode, double measureHeight, double antennaHeight, String id) {
        try {
            if (id != null && !id.isEmpty() && !id.equals("null")) {
                // Java's double-to-string conversion does not depend on locale, so the quoted text
                // always uses '.'. SQLite's REAL affinity for the DOUBLE columns stores such
                // numeric text as a number.
                String sql = "Update GPSCoordinate set Antenna_MeasureMode=" + measureMode
                        + ",Antenna_MeasureHeight='" + measureHeight
                        + "',Antenna_AntennaHeight='" + antennaHeight
                        + "' where ID='" + escapeSql(id) + "'";
                helper.execute(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(Object value) {
        // String.valueOf turns null into "null". Each quote is doubled, so a'b becomes a''b and
        // stays one literal inside '...'.
        return String.valueOf(value).replace("'", "''");
    }
}
