/*
 * Writes the undeleted rows of a project's Point table to a comma-separated text file in one of
 * seven layouts, chosen by the ordinal of the export format given at construction. exportFile
 * checks the project, the path and the charset, then hands off to one writer method. Each writer
 * runs the same query for rows with DeleteSign=0, loads each row into a PointRecord, filters it,
 * and writes one CR LF-terminated line per kept point. The survey-detail layouts also look up the
 * linked SurveyRecord, antenna and backup tables in the same database. Most failures delete the
 * partial file and return false; success closes the stream and notifies the media scanner. The
 * angle format and correction flag set through the setters are read only by the geodetic layout,
 * so they must be set before exportFile runs.
 */
package export2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.files.FileUtils;
import app.files.SqliteHelper;
import app.activity.AppHelper;
import app.coord.PooledBlhCoord;
import app.gnss2.AntennaHeight;
import app.gnss2.GnssTime;
import app.gnss2.NamedLocation;
import app.survey.db.AntennaTable;
import app.survey.db.GpsBackupQueries;
import app.survey.db.TeltanexTable;
import angle.AngleConverter;
import encoding.Charsets;
import gnss.data.GeoPose;
import gnss.receiver.BaseStation;
import gnss.solution.InclinePoseHelper;
import project.store.PointDatabase;
import teltanex.TeltanexRecord;
import text.StringFormat;

import com.bratania.base.UnitUtils;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointType;
import com.bratania.project.dataexport.ExportFormatType;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointTypeFilter;
import com.bratania.survey.record.SurveyRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import unnamed.AntennaCodes;

/**
 * Holds no per-export state besides the two option fields, so one instance can run several
 * exports. Every writer opens its output with FileOutputStream, which truncates any file already
 * at that path.
 */
public class PointExporter {
    
    /**
     * Supplies the SQLite database for the point query and every per-point lookup. A null or
     * closed workspace makes exportFile return false before any writer runs.
     */
    private final PointDatabase project;
    /**
     * Used mainly through its ordinal in the dispatch switch and in exportNormalCsv's column-order
     * test, so reordering the enum constants changes which layout each value produces.
     */
    private final ExportFormatType format;
    /**
     * Read only by exportGeodeticCsv. The survey-detail writers always use
     * FORMAT_ANGLE_DU_STANDARD_DMS with 10 digits whatever this holds.
     */
    private AngleConverter.AngleFormat angleFormat = AngleConverter.AngleFormat.DMS;
    /**
     * When true, exportGeodeticCsv converts local coordinates for points stored with latitude and
     * longitude both at zero, instead of skipping them.
     */
    private boolean correctPoints = false;
    
    /**
     * Stores both arguments unchecked; a null or closed workspace is only caught later by
     * exportFile.
     */
    public PointExporter(PointDatabase workspace, ExportFormatType exportFormat) {
        this.project = workspace;
        this.format = exportFormat;
    }
    
    /**
     * Returns true only when the chosen writer reached its normal end. Example: a path of "
     * out.csv " is trimmed to "out.csv", while an all-blank path returns false without touching
     * the disk.
     */
    public boolean exportFile(String filePath, String charsetName) {
        if (project == null || !project.isOpen()) return false;
        
        String outputPath = filePath.trim();
        if (outputPath.isEmpty()) return false;
        
        // An empty charset name falls back to UTF-8. Any other name goes to String.getBytes, so an
        // unknown name throws at the first encoded write and that writer reports false.
        // exportGnssCsv ignores this value.
        String charset = charsetName.isEmpty() ? "UTF-8" : charsetName;
        
        // Ordinals 2, 12 and 22 share the plain layout and 3 and 23 the geodetic one. Any ordinal
        // not listed returns false. Example: a format with ordinal 14 goes to exportCoordinateCsv.
        switch (format.ordinal()) {
            case 2:
            case 12:
            case 22:
                return exportNormalCsv(outputPath, charset);
            case 3:
            case 23:
                return exportGeodeticCsv(outputPath, charset);
            case 6:
                return exportCodedPointsCsv(outputPath, charset);
            case 7:
                return exportGnssCsv(outputPath);
            case 10:
                return exportTeltanexCsvFile(outputPath, charset);
            case 14:
                return exportCoordinateCsv(outputPath, charset);
            case 26:
                return exportFullCsv(outputPath, charset);
            default:
                return false;
        }
    }
    
    /**
     * Writes a 35-column header, then one row per undeleted survey point that has a non-empty
     * gpsId and a matching SurveyRecord; every other point is skipped without a line. Lengths are
     * formatted by UnitUtils.formatLengthDigits with 3 or 4 digits, and DOPs and delays by
     * English-locale printf formats.
     */
    protected boolean exportFullCsv(String outputPath, String charset) {
        // This same database serves the point cursor and every lookup made inside the loop, so it
        // must stay open for the whole export.
        SqliteHelper db = project.getDatabase();
        if (db == null || !db.isOpen()) return false;
        
        FileOutputStream stream = null;
        // One builder is reused: it holds the header first and is cleared with setLength(0) before
        // each data row, so no text carries over between lines.
        StringBuilder sb = new StringBuilder();
        try {
            stream = new FileOutputStream(outputPath);
            sb.append("Point ID,Northing,Easting,Elevation,Description,Role,Latitude,Longitude,Ellipsoid Height,");
            sb.append("WGS84 X,WGS84 Y,WGS84 Z,BaseStation,BaseLatitude,BaseLongitude,BaseAltitude,Antenna Type,");
            sb.append("Antenna Height,Corrected Antenna Height,Survey Method,Epoch,StartTime,EndTime,PDOP,HDOP,");
            sb.append("VDOP,Observed Satellite Num,Used Satellite Num,Solve Status,RMS,HRMS,VRMS,Elevmask,Worst Diff Age,Best Diff Age");
            sb.append("\r\n");
            // If the header cannot be encoded or written, for example because the charset name is
            // unknown, the new file is removed and the query is never run.
            stream.write(sb.toString().getBytes(charset));
        } catch (Exception e) {
            FileUtils.closeQuietly(stream);
            FileUtils.deleteFile(outputPath);
            return false;
        }
        
        Cursor cursor = null;
        try {
            try {
                cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // A fresh PointRecord per row, so fields from the previous row cannot leak
                        // into this one.
                        PointRecord record = new PointRecord();
                        record.loadFromCursor(cursor, null);
                        
                        // Only survey-type points linked to a GNSS record qualify. A gpsId with no
                        // SurveyRecord skips the point rather than writing a partial line.
                        if (record.pointType == PointType.POINT_TYPE_SURVEY && !record.gpsId.isEmpty()) {
                            SurveyRecord surveyRecord = PointDatabase.findRecordById(db, record.gpsId);
                            if (surveyRecord == null) continue;
                            
                            sb.setLength(0);
                            
                            // The base model, backup epoch count and delay range are all read
                            // before the first column is appended. An exception from any of them
                            // is caught by the general handler below, which deletes the whole
                            // file.
                            BaseStation baseStation = surveyRecord.pointData.getAntennaModel();
                            int backupEpochCount = GpsBackupQueries.countBackupEpochs(db, record.gpsId);
                            GpsBackupQueries.DelayRange delayRange = GpsBackupQueries.queryDelayRange(db, record.gpsId);
                            String pointTypeName = record.pointType.getDisplayName();
                            
                            sb.append(record.name);
                            sb.append(",");
                            // Column order is Dx, Dy, Dh under the Northing, Easting, Elevation
                            // headings, each with 4 digits, followed by the code and the point
                            // type's display name.
                            sb.append(UnitUtils.formatLengthDigits(record.localOffset.getDx(), 4));
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(record.localOffset.getDy(), 4));
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(record.localOffset.getDh(), 4));
                            sb.append(",");
                            sb.append(record.code);
                            sb.append(",");
                            sb.append(pointTypeName);
                            
                            // The DMS strings are written with whatever symbols the formatter
                            // produces, unlike exportCoordinateCsv, which replaces them with d, m
                            // and s. The bytes written for these symbols depend on the chosen
                            // charset.
                            String latDMS = AngleConverter.formatAngle(record.latitude, 
                                    AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10);
                            sb.append(",");
                            sb.append(latDMS);
                            
                            String lonDMS = AngleConverter.formatAngle(record.longitude, 
                                    AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10);
                            sb.append(",");
                            sb.append(lonDMS);
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(record.altitude, 4));
                            
                            // Single-element arrays act as out parameters: toGeocentric fills
                            // x[0], y[0] and z[0], which go to the WGS84 X, Y and Z columns with 3
                            // digits.
                            double[] x = new double[1];
                            double[] y = new double[1];
                            double[] z = new double[1];
                            UnitUtils.toGeocentric(record.latitude, record.longitude, record.altitude, x, y, z);
                            
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(x[0], 3));
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(y[0], 3));
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(z[0], 3));
                            
                            // The base position comes from the survey record's antenna model. Its
                            // id, latitude, longitude and altitude fill the four Base columns, the
                            // altitude with 4 digits.
                            String baseLat = AngleConverter.formatAngle(baseStation.getBaseLatitude(), 
                                    AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10);
                            String baseLon = AngleConverter.formatAngle(baseStation.getBaseLongitude(), 
                                    AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10);
                            double baseAlt = baseStation.getBaseAltitude();
                            
                            sb.append(",");
                            sb.append(surveyRecord.pointData.getAntennaModel().getBaseId());
                            sb.append(",");
                            sb.append(baseLat);
                            sb.append(",");
                            sb.append(baseLon);
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(baseAlt, 4));
                            
                            // The antenna is looked up by the survey record's memo. The measured
                            // default height is then converted by AntennaHeight.toPhaseCenter,
                            // using that antenna and the measurement type, for the Corrected
                            // Antenna Height column.
                            NamedLocation antenna = AntennaTable.loadAntenna(db, surveyRecord.memo, null);
                            double antennaHeight = surveyRecord.orientation.getDefaultHeight();
                            double correctedHeight = AntennaHeight.toPhaseCenter(antenna, 
                                    surveyRecord.orientation.getMeasureType(), antennaHeight);
                            
                            sb.append(",");
                            // An empty antenna name falls back to the memo used as the lookup key,
                            // so the Antenna Type column is never left blank because of the
                            // lookup.
                            if (!antenna.name.isEmpty()) {
                                sb.append(antenna.name);
                            } else {
                                sb.append(surveyRecord.memo);
                            }
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(antennaHeight, 3));
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(correctedHeight, 3));
                            sb.append(",");
                            // Survey Method holds the code AntennaCodes derives from the measure
                            // type. Epoch is the number of backup epochs stored under this gpsId.
                            // The start and end times are written as loaded from the row.
                            sb.append(AntennaCodes.getAntennaCode(surveyRecord.orientation.getMeasureType()));
                            sb.append(",");
                            sb.append(backupEpochCount);
                            sb.append(",");
                            sb.append(record.startTime);
                            sb.append(",");
                            sb.append(record.endTime);
                            sb.append(",");
                            // Locale.ENGLISH keeps a dot as the decimal separator, so a device
                            // locale that uses commas cannot split one value into two CSV fields.
                            // Example: a PDOP of 1.234 becomes 1.23.
                            sb.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", surveyRecord.pointData.getPdop()));
                            sb.append(",");
                            sb.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", surveyRecord.pointData.getHdop()));
                            sb.append(",");
                            sb.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.2f", surveyRecord.pointData.getVdop()));
                            sb.append(",");
                            // Observed Satellite Num takes getTrackedCount and Used Satellite Num
                            // takes getSatelliteCount, in that order.
                            sb.append(surveyRecord.pointData.getTrackedCount());
                            sb.append(",");
                            sb.append(surveyRecord.pointData.getSatelliteCount());
                            sb.append(",");
                            sb.append(surveyRecord.pointData.getFixStatus());
                            sb.append(",");
                            // RMS, HRMS and VRMS come from the survey solution with 4 digits. The
                            // Elevmask column is the point row's elevation mask as stored.
                            sb.append(UnitUtils.formatLengthDigits(surveyRecord.pointData.getRms(), 4));
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(surveyRecord.pointData.getHorizontalError(), 4));
                            sb.append(",");
                            sb.append(UnitUtils.formatLengthDigits(surveyRecord.pointData.getVerticalError(), 4));
                            sb.append(",");
                            sb.append(record.elevMask);
                            sb.append(",");
                            // Worst Diff Age is the largest delay and Best Diff Age the smallest,
                            // each with one decimal. Example: 2.46 is written as 2.5.
                            sb.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", delayRange.maxDelay));
                            sb.append(",");
                            sb.append(StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", delayRange.minDelay));
                            sb.append("\r\n");
                            
                            // Each row is encoded and written as soon as it is built. Rows already
                            // written stay on disk until a later failure's handler deletes the
                            // file.
                            byte[] data = sb.toString().getBytes(charset);
                            stream.write(data);
                        }
                    }
                    
                    // Closing the cursor and setting it to null here keeps the finally block from
                    // closing it a second time.
                    cursor.close();
                    cursor = null;
                }
            } catch (SQLiteException e) {
                // A database error closes the stream and deletes the file. If this close itself
                // throws, the outer handler still deletes the file and returns false.
                stream.close();
                FileUtils.deleteFile(outputPath);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure, including an unknown charset or a runtime error in a lookup,
                // is printed, and the partial file is removed.
                FileUtils.closeQuietly(stream);
                FileUtils.deleteFile(outputPath);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached only after every qualifying row was written. The stream is closed before the
            // media scanner is told about the path.
            stream.close();
            FileUtils.notifyMediaScanner(AppHelper.getAppContext(), outputPath, false);
            return true;
        } catch (Exception e) {
            // Also catches failures from the close and the media-scanner call, so the file is
            // deleted and false returned even when every row was already written.
            FileUtils.deleteFile(outputPath);
            return false;
        }
    }
    
    /**
     * Same row selection as exportFullCsv, but each line starts with a running number and has 36
     * columns, built from five English-locale format groups. Lengths pass through
     * UnitUtils.toDisplayLength and are printed with fixed decimals.
     */
    protected boolean exportCoordinateCsv(String outputPath, String charset) {
        SqliteHelper db = project.getDatabase();
        if (db == null || !db.isOpen()) return false;
        
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(outputPath);
            StringBuilder sb = new StringBuilder();
            // The header must stay aligned with the five groups joined at the end of each row: 10
            // point fields, 7 base fields, 4 antenna fields, 8 survey fields and 7 quality fields.
            sb.append("PointID,Name,Code,Role,x,y,h,B,L,H,");
            sb.append("WGS84 X,WGS84 Y,WGS84 Z,BaseStation,BaseLatitude,BaseLongitude,BaseAltitude,Antenna Type,");
            sb.append("Antenna Height,Corrected Antenna Height,Survey Method,Epoch,StartTime,EndTime,PDOP,HDOP,VDOP,");
            sb.append("Observed Satellite Num,Used Satellite Num,Solve Status,RMS,HRMS,VRMS,Elevmask,Worst Diff Age,Best Diff Age");
            sb.append("\r\n");
            stream.write(sb.toString().getBytes(charset));
        } catch (Exception e) {
            FileUtils.closeQuietly(stream);
            FileUtils.deleteFile(outputPath);
            return false;
        }
        
        Cursor cursor = null;
        try {
            try {
                cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
                if (cursor != null) {
                    // Counts every row of the table, exported or not
                    int rowNumber = 0;
                    while (cursor.moveToNext()) {
                        // Example: if three undeleted rows come back and only the third is an
                        // exported survey point, that point's PointID is 3, not 1.
                        rowNumber++;
                        PointRecord record = new PointRecord();
                        record.loadFromCursor(cursor, null);
                        
                        if (record.pointType == PointType.POINT_TYPE_SURVEY && !record.gpsId.isEmpty()) {
                            SurveyRecord surveyRecord = PointDatabase.findRecordById(db, record.gpsId);
                            if (surveyRecord == null) continue;
                            
                            BaseStation baseStation = surveyRecord.pointData.getAntennaModel();
                            int backupEpochCount = GpsBackupQueries.countBackupEpochs(db, record.gpsId);
                            GpsBackupQueries.DelayRange delayRange = GpsBackupQueries.queryDelayRange(db, record.gpsId);
                            String pointTypeName = record.pointType.getDisplayName();
                            
                            // The degree, prime and double-prime signs from the DMS string are
                            // replaced by d, m and s, so those symbols never reach the file in
                            // this layout.
                            String latDMS = AngleConverter.formatAngle(record.latitude, 
                                    AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10)
                                    .replace("°", "d")
                                    .replace("′", "m")
                                    .replace("″", "s");
                            
                            String lonDMS = AngleConverter.formatAngle(record.longitude, 
                                    AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10)
                                    .replace("°", "d")
                                    .replace("′", "m")
                                    .replace("″", "s");
                            
                            // Group one holds the row number, name, code, point type name, Dx, Dy
                            // and Dh with 4 decimals, both angle strings, and the altitude with 3
                            // decimals.
                            String pointInfo = StringFormat.formatWithLocale(Locale.ENGLISH,
                                    "%d,%s,%s,%s,%.4f,%.4f,%.4f,%s,%s,%.3f",
                                    rowNumber,
                                    record.name,
                                    record.code,
                                    pointTypeName,
                                    UnitUtils.toDisplayLength(record.localOffset.getDx()),
                                    UnitUtils.toDisplayLength(record.localOffset.getDy()),
                                    UnitUtils.toDisplayLength(record.localOffset.getDh()),
                                    latDMS,
                                    lonDMS,
                                    UnitUtils.toDisplayLength(record.altitude));
                            
                            double[] x = new double[1];
                            double[] y = new double[1];
                            double[] z = new double[1];
                            UnitUtils.toGeocentric(record.latitude, record.longitude, record.altitude, x, y, z);
                            
                            // The base angles also replace the ASCII apostrophe and double quote,
                            // which the point angles above leave in place. A double quote is the
                            // CSV quoting character, so left in place it could shift the columns
                            // seen by a CSV reader.
                            String baseLat = AngleConverter.formatAngle(baseStation.getBaseLatitude(), 
                                    AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10)
                                    .replace("°", "d")
                                    .replace("′", "m")
                                    .replace("'", "m")
                                    .replace("″", "s")
                                    .replace("\"", "s");
                            
                            String baseLon = AngleConverter.formatAngle(baseStation.getBaseLongitude(), 
                                    AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 10)
                                    .replace("°", "d")
                                    .replace("′", "m")
                                    .replace("'", "m")
                                    .replace("″", "s")
                                    .replace("\"", "s");
                            
                            // The base altitude is converted for display here, and the WGS84
                            // coordinates inside the format call below, all printed with 4
                            // decimals.
                            double baseAlt = UnitUtils.toDisplayLength(baseStation.getBaseAltitude());
                            
                            String baseInfo = StringFormat.formatWithLocale(Locale.ENGLISH,
                                    "%.4f,%.4f,%.4f,%s,%s,%s,%.4f",
                                    UnitUtils.toDisplayLength(x[0]),
                                    UnitUtils.toDisplayLength(y[0]),
                                    UnitUtils.toDisplayLength(z[0]),
                                    surveyRecord.pointData.getAntennaModel().getBaseId(),
                                    baseLat,
                                    baseLon,
                                    baseAlt);
                            
                            // The Antenna Type column is the looked-up name only, with no memo
                            // fallback. Corrected Antenna Height takes the orientation's custom
                            // height rather than the phase-centre conversion used by
                            // exportFullCsv.
                            String antennaInfo = StringFormat.formatWithLocale(Locale.ENGLISH, 
                                    "%s,%.4f,%.4f,%s",
                                    AntennaTable.loadAntenna(db, surveyRecord.memo, null).name,
                                    UnitUtils.toDisplayLength(surveyRecord.orientation.getDefaultHeight()),
                                    UnitUtils.toDisplayLength(surveyRecord.orientation.getCustomHeight()),
                                    AntennaCodes.getAntennaCode(surveyRecord.orientation.getMeasureType()));
                            
                            // DOPs get three decimals here, against two in exportFullCsv. The
                            // tracked count precedes the satellite count, matching the Observed
                            // then Used header order.
                            String surveyInfo = StringFormat.formatWithLocale(Locale.ENGLISH, 
                                    "%d,%s,%s,%.3f,%.3f,%.3f,%d,%d",
                                    backupEpochCount,
                                    record.startTime,
                                    record.endTime,
                                    surveyRecord.pointData.getPdop(),
                                    surveyRecord.pointData.getHdop(),
                                    surveyRecord.pointData.getVdop(),
                                    surveyRecord.pointData.getTrackedCount(),
                                    surveyRecord.pointData.getSatelliteCount());
                            
                            // The fix status goes through %s, so its string form is written.
                            // elevMask goes through %d, so it must be an integer type, or
                            // formatting throws and the general handler deletes the file.
                            String qualityInfo = StringFormat.formatWithLocale(Locale.ENGLISH, 
                                    "%s,%.4f,%.4f,%.4f,%d,%.1f,%.1f",
                                    surveyRecord.pointData.getFixStatus(),
                                    UnitUtils.toDisplayLength(surveyRecord.pointData.getRms()),
                                    UnitUtils.toDisplayLength(surveyRecord.pointData.getHorizontalError()),
                                    UnitUtils.toDisplayLength(surveyRecord.pointData.getVerticalError()),
                                    record.elevMask,
                                    delayRange.maxDelay,
                                    delayRange.minDelay);
                            
                            // The five groups are joined with commas into one CR LF line; each
                            // group already carries its own internal commas.
                            String line = StringFormat.formatWithLocale(Locale.ENGLISH,
                                    "%s,%s,%s,%s,%s\r\n",
                                    pointInfo,
                                    baseInfo,
                                    antennaInfo,
                                    surveyInfo,
                                    qualityInfo);
                            // Encoded with the caller's charset, like the header, so every line of
                            // the file shares one encoding.
                            stream.write(line.getBytes(charset));
                        }
                    }
                    
                    cursor.close();
                    cursor = null;
                }
            } catch (SQLiteException e) {
                // The error handling mirrors exportFullCsv: database errors close the stream and
                // delete the file, and any other exception is printed before the file is deleted.
                stream.close();
                FileUtils.deleteFile(outputPath);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.closeQuietly(stream);
                FileUtils.deleteFile(outputPath);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The stream is closed only after the loop finishes. A failure here or in the scanner
            // call reaches the outer handler, which deletes the file.
            stream.close();
            FileUtils.notifyMediaScanner(AppHelper.getAppContext(), outputPath, false);
            return true;
        } catch (Exception e) {
            FileUtils.deleteFile(outputPath);
            return false;
        }
    }
    
    /**
     * Writes a 35-column GNSS report: raw and corrected positions, quality, time, base and
     * tilt-compensation data. The caller's charset is never used. AppHelper.isLanguageAuto()
     * chooses English or Chinese column names and the matching encoding, Charsets.DEFAULT or
     * Charsets.CHINESE.
     */
    public boolean exportGnssCsv(String outputPath) {
        SqliteHelper db = project.getDatabase();
        if (db == null || !db.isOpen()) return false;
        
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(outputPath);
            StringBuilder sb = new StringBuilder();
            
            // Both header variants have the same 35 columns, in the same order as the row fields
            // assembled below. Adding a column means changing both headers and the row formats
            // together.
            if (!AppHelper.isLanguageAuto()) {
                sb.append("Name");
                sb.append(",Code");
                sb.append(",Org_Latitude");
                sb.append(",Org_Longitude");
                sb.append(",Org_Altitude");
                sb.append(",Correct_Latitude");
                sb.append(",Correct_Longitude");
                sb.append(",Correct_Altitude");
                sb.append(",Latitude");
                sb.append(",Longitude");
                sb.append(",Altitude");
                sb.append(",AntennaHeight");
                sb.append(",Northing");
                sb.append(",Easting");
                sb.append(",Height");
                sb.append(",State");
                sb.append(",Satellite_Lock");
                sb.append(",Satellite_View");
                sb.append(",PDOP");
                sb.append(",HRMS");
                sb.append(",VRMS");
                sb.append(",Age");
                sb.append(",Date");
                sb.append(",Time");
                sb.append(",Base_ID");
                sb.append(",Base_Latitude");
                sb.append(",Base_Longitude");
                sb.append(",Base_Altitude");
                sb.append(",Base_Distance");
                sb.append(",CompensationMode");
                sb.append(",InclineAngle");
                sb.append(",AzimuthAngle");
                sb.append(",Correct_n");
                sb.append(",Correct_e");
                sb.append(",Correct_h");
                sb.append("\r\n");
            } else {
                sb.append("點名");
                sb.append(",編碼");
                sb.append(",原始緯度");
                sb.append(",原始經度");
                sb.append(",大地高");
                sb.append(",緯度修正");
                sb.append(",經度修正");
                sb.append(",大地高修正");
                sb.append(",緯度");
                sb.append(",經度");
                sb.append(",大地高");
                sb.append(",量取高度");
                sb.append(",北座標");
                sb.append(",東座標");
                sb.append(",高程");
                sb.append(",解狀態");
                sb.append(",解算衛星數");
                sb.append(",可見衛星數");
                sb.append(",PDOP");
                sb.append(",HRMS");
                sb.append(",VRMS");
                sb.append(",差分延遲");
                sb.append(",日期");
                sb.append(",時間");
                sb.append(",基站ID");
                sb.append(",基站維度");
                sb.append(",基站經度");
                sb.append(",基站高程");
                sb.append(",到基站距離");
                sb.append(",量取方式");
                sb.append(",傾斜角度");
                sb.append(",方位角");
                sb.append(",北向修正");
                sb.append(",東修正");
                sb.append(",高程修正");
                sb.append("\r\n");
            }
            
            if (!AppHelper.isLanguageAuto()) {
                // The header is encoded with the same language test that is repeated for every
                // row, so header and rows share one encoding as long as that setting does not
                // change during the export.
                stream.write(sb.toString().getBytes(Charsets.DEFAULT));
            } else {
                stream.write(sb.toString().getBytes(Charsets.CHINESE));
            }
        } catch (Exception e) {
            // A failed header write removes the file and returns false before the query is run.
            FileUtils.deleteFile(outputPath);
            return false;
        }
        
        Cursor cursor = null;
        try {
            try {
                // Unlike the other writers, the cursor is not closed and nulled inside this try;
                // the finally block below is what closes it.
                cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        PointRecord record = new PointRecord();
                        record.loadFromCursor(cursor, null);
                        
                        if (record.pointType == PointType.POINT_TYPE_SURVEY) {
                            String gpsId = record.gpsId;
                            // Unlike the other survey writers, this one also rejects a null gpsId
                            // and the literal text NULL in any letter case.
                            if (gpsId != null && !gpsId.isEmpty() && !record.gpsId.equalsIgnoreCase("NULL")) {
                                SurveyRecord surveyRecord = PointDatabase.findRecordById(db, record.gpsId);
                                if (surveyRecord == null) continue;
                                
                                AngleConverter.AngleFormat dmsFormat = 
                                        AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS;
                                
                                // The Org columns come from the raw solution in the survey record.
                                // The Latitude, Longitude and Altitude columns come from the point
                                // row. The Correct columns are the survey record's reference
                                // offset.
                                String latOrg = AngleConverter.formatAngle(
                                        surveyRecord.pointData.getLatitude(), dmsFormat, 10);
                                String lonOrg = AngleConverter.formatAngle(
                                        surveyRecord.pointData.getLongitude(), dmsFormat, 10);
                                double altOrg = UnitUtils.toDisplayLength(surveyRecord.pointData.getHeight());
                                
                                // The latitude and longitude corrections are printed with 16
                                // decimals and the altitude correction with 6, after passing
                                // through toDisplayLength like the other lengths.
                                double latCorrection = UnitUtils.toDisplayLength(surveyRecord.referenceOffset.dLatitude);
                                double lonCorrection = UnitUtils.toDisplayLength(surveyRecord.referenceOffset.dLongitude);
                                double altCorrection = UnitUtils.toDisplayLength(surveyRecord.referenceOffset.dAltitude);
                                
                                String latitude = AngleConverter.formatAngle(record.latitude, dmsFormat, 10);
                                String longitude = AngleConverter.formatAngle(record.longitude, dmsFormat, 10);
                                double altitude = UnitUtils.toDisplayLength(record.altitude);
                                
                                // The AntennaHeight column takes the custom height. Dx, Dy and Dh
                                // then fill Northing, Easting and Height, all with 3 decimals.
                                double measuredHeight = UnitUtils.toDisplayLength(
                                        surveyRecord.orientation.getCustomHeight());
                                double northing = UnitUtils.toDisplayLength(record.localOffset.getDx());
                                double easting = UnitUtils.toDisplayLength(record.localOffset.getDy());
                                double elevation = UnitUtils.toDisplayLength(record.localOffset.getDh());
                                
                                String positionInfo = StringFormat.formatWithLocale(Locale.ENGLISH, 
                                        "%s,%s,%.3f,%.16f,%.16f,%.6f,%s,%s,%.3f,%.3f,%.3f,%.3f,%.3f", 
                                        latOrg, lonOrg, altOrg, 
                                        latCorrection, lonCorrection, altCorrection,
                                        latitude, longitude, altitude,
                                        measuredHeight, northing, easting, elevation);
                                
                                // The date prints as year-month-day with a two-digit month and
                                // day. The time prints as hour:minute:second with only the seconds
                                // zero-padded; for example, hour 9, minute 5, second 7 gives
                                // 9:5:07.
                                GnssTime time = surveyRecord.pointData.getRawEpochs();
                                // State, Satellite_Lock and Satellite_View take the fix status,
                                // getSatelliteCount and getTrackedCount. PDOP, HRMS and VRMS get 3
                                // decimals, and Age is the data age with one decimal.
                                String timeStr = StringFormat.formatWithLocale(Locale.ENGLISH,
                                        "%s,%d,%d,%.3f,%.3f,%.3f,%.1f,%d-%02d-%02d,%d:%d:%02d",
                                        surveyRecord.pointData.getFixStatus(),
                                        surveyRecord.pointData.getSatelliteCount(),
                                        surveyRecord.pointData.getTrackedCount(),
                                        surveyRecord.pointData.getPdop(),
                                        UnitUtils.toDisplayLength(surveyRecord.pointData.getHorizontalError()),
                                        UnitUtils.toDisplayLength(surveyRecord.pointData.getVerticalError()),
                                        surveyRecord.pointData.getDataAge(),
                                        time.getYear(),
                                        time.getMonth(),
                                        time.getDay(),
                                        time.getHour(),
                                        time.getMinute(),
                                        time.getSecond());
                                
                                // Base_Distance is filled from the orientation's north value
                                // converted for display. The base angles use the same DMS format
                                // as the point angles.
                                String baseInfo = StringFormat.formatWithLocale(Locale.ENGLISH,
                                        "%s,%s,%s,%.3f,%.3f",
                                        surveyRecord.pointData.getAntennaModel().getBaseId(),
                                        AngleConverter.formatAngle(
                                                surveyRecord.pointData.getAntennaModel().getBaseLatitude(),
                                                dmsFormat, 10),
                                        AngleConverter.formatAngle(
                                                surveyRecord.pointData.getAntennaModel().getBaseLongitude(),
                                                dmsFormat, 10),
                                        UnitUtils.toDisplayLength(
                                                surveyRecord.pointData.getAntennaModel().getBaseAltitude()),
                                        UnitUtils.toDisplayLength(surveyRecord.pointData.getOrientation().north));
                                
                                // All five compensation values start at zero, so a point without a
                                // target pose writes angles of 0.00000000 and offsets of 0.000.
                                double inclineAngle = 0.0;
                                double azimuthAngle = 0.0;
                                double northCorrect = 0.0;
                                double eastCorrect = 0.0;
                                double heightCorrect = 0.0;
                                
                                GeoPose geoPose = surveyRecord.pointData.getTargetPoint();
                                if (geoPose != null) {
                                    // updateInclineState is called with 0.0 before any offset or
                                    // angle is read from the pose, so every getter below reads the
                                    // pose after that call.
                                    InclinePoseHelper.updateInclineState(geoPose, 0.0);
                                    northCorrect = geoPose.getOffsetX();
                                    eastCorrect = geoPose.getOffsetY();
                                    heightCorrect = geoPose.getOffsetH();
                                    inclineAngle = geoPose.getTiltAngle();
                                    azimuthAngle = geoPose.getPoleAzimuth();
                                }
                                
                                // CompensationMode is printed with %d from
                                // AntennaCodes.getAntennaName of the solution type. The tilt and
                                // azimuth angles get 8 decimals and the three corrections 3
                                // decimals after display conversion.
                                String compensation = StringFormat.formatWithLocale(Locale.ENGLISH,
                                        "%d,%.8f,%.8f,%.3f,%.3f,%.3f",
                                        AntennaCodes.getAntennaName(surveyRecord.pointData.getSolutionType()),
                                        inclineAngle,
                                        azimuthAngle,
                                        UnitUtils.toDisplayLength(northCorrect),
                                        UnitUtils.toDisplayLength(eastCorrect),
                                        UnitUtils.toDisplayLength(heightCorrect));
                                
                                // Name and code lead, followed by the four groups, for 2 + 13 + 9
                                // + 5 + 6 = 35 fields, matching both headers.
                                String line = StringFormat.formatWithLocale(Locale.ENGLISH, 
                                        "%s,%s,%s,%s,%s,%s\r\n", 
                                        record.name, 
                                        record.code, 
                                        positionInfo, 
                                        timeStr, 
                                        baseInfo, 
                                        compensation);
                                
                                if (!AppHelper.isLanguageAuto()) {
                                    // In English mode the whole line is rewritten, not just the
                                    // angle fields, so an apostrophe or double quote in a name or
                                    // code also becomes m or s.
                                    line = line.replace("°", "d")
                                            .replace("′", "m")
                                            .replace("'", "m")
                                            .replace("″", "s")
                                            .replace("\"", "s");
                                    stream.write(line.getBytes(Charsets.DEFAULT));
                                } else {
                                    // In Chinese mode the angle symbols are kept as the formatter
                                    // produced them, and the line is encoded with
                                    // Charsets.CHINESE.
                                    stream.write(line.getBytes(Charsets.CHINESE));
                                }
                            }
                        }
                    }
                }
                
                // Also reached when rawQuery returns null, which leaves a header-only file that is
                // still reported as success.
                stream.close();
                FileUtils.notifyMediaScanner(AppHelper.getAppContext(), outputPath, false);
                return true;
            } catch (SQLiteException e) {
                // A database error closes the stream and deletes the file; if that close throws,
                // the outermost handler deletes the file instead.
                stream.close();
                FileUtils.deleteFile(outputPath);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.closeQuietly(stream);
                FileUtils.deleteFile(outputPath);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Catches failures from the close and media-scanner calls, and from the handlers
            // above, deleting the file in each case.
            FileUtils.deleteFile(outputPath);
            return false;
        }
    }
    
    /**
     * The new format takes effect only for exports started after this call.
     */
    public void setAngleFormat(AngleConverter.AngleFormat angleFormat) {
        this.angleFormat = angleFormat;
    }
    
    /**
     * Takes effect only for exports started after this call, and only in the geodetic layout.
     */
    public void setCorrectPoints(boolean correctPoints) {
        this.correctPoints = correctPoints;
    }
    
    /**
     * Writes name, two plan coordinates, height and code with 3 decimals, for points accepted by
     * PointTypeFilter.isPointVisible(1, ...). A header line is written only for FormatType_CubeOnly_ALRO.
     */
    private boolean exportNormalCsv(String outputPath, String charset) {
        // Ordinals 2, 12 and 22 reach this method. The ordinal decides the column order, and the
        // layout constant decides whether a header is written.
        ExportFormatType formatType = format;
        SqliteHelper db = project.getDatabase();
        if (db != null && db.isOpen()) {
            File file = new File(outputPath);
            // A createNewFile failure is only printed. FileOutputStream below creates the file
            // itself when it can, and its failure is what ends the method.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream stream = new FileOutputStream(outputPath);
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
                    if (cursor != null) {
                        // The header is written only after the query has returned a cursor, and
                        // before the first row.
                        if (formatType == ExportFormatType.FormatType_CubeOnly_ALRO) {
                            stream.write("Name,Northing,Easting,Elevation,Description\r\n".getBytes(charset));
                        }
                        while (cursor.moveToNext()) {
                            PointRecord record = new PointRecord();
                            record.loadFromCursor(cursor, null);
                            // Visibility is decided by PointTypeFilter with selector 1, the same
                            // test the coded, geodetic and Teltanex writers use. No survey record
                            // is needed here, so control and stake points can appear too.
                            if (PointTypeFilter.isPointVisible(1, record)) {
                                int ordinal = formatType.ordinal();
                                double firstCoord;
                                double secondCoord;
                                // Ordinals 2 and 22 write Dx before Dy, the others Dy before Dx
                                if (ordinal != 2 && ordinal != 22) {
                                    firstCoord = record.localOffset.getDy();
                                    secondCoord = record.localOffset.getDx();
                                } else {
                                    firstCoord = record.localOffset.getDx();
                                    secondCoord = record.localOffset.getDy();
                                }
                                // Example: with Dx 100.0 and Dy 200.0, and a display unit that
                                // leaves lengths unchanged, ordinal 12 gives name,200.000,100.000,
                                // while ordinals 2 and 22 give name,100.000,200.000.
                                String line = StringFormat.formatWithLocale(Locale.ENGLISH,
                                        "%s,%.3f,%.3f,%.3f,%s\r\n",
                                        record.name,
                                        UnitUtils.toDisplayLength(firstCoord),
                                        UnitUtils.toDisplayLength(secondCoord),
                                        UnitUtils.toDisplayLength(record.localOffset.getDh()),
                                        record.code);
                                stream.write(line.getBytes(charset));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while querying, formatting or writing removes the partial file.
                    // The cursor is still closed by the finally block.
                    e.printStackTrace();
                    FileUtils.closeQuietly(stream);
                    FileUtils.deleteFile(outputPath);
                    return false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // An SQLException or IOException from opening or closing the stream goes to the
                // empty or printing handlers below. The method then returns false without deleting
                // the file.
                stream.close();
                FileUtils.notifyMediaScanner(AppHelper.getAppContext(), file.getAbsolutePath(), false);
                return true;
            } catch (SQLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Writes name, latitude, longitude, height and code for visible points that have a position,
     * formatting angles with the configurable angleFormat. When correctPoints is set, points
     * without a stored position get one by converting their local coordinates through the
     * project's coordinate system.
     */
    private boolean exportGeodeticCsv(String outputPath, String charset) {
        SqliteHelper db = project.getDatabase();
        if (db != null && db.isOpen()) {
            File file = new File(outputPath);
            // Unlike the plain writer, an existing file must be deletable and the new one
            // creatable. Otherwise the method returns false before the query runs.
            if (file.exists() && !file.delete()) {
                return false;
            }
            try {
                if (!file.createNewFile()) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            try {
                FileOutputStream stream = new FileOutputStream(outputPath);
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
                    if (cursor != null) {
                        // The converter is fetched once per export, and one PooledBlhCoord and one
                        // PointRecord are reused for every row. Each row's latitude, longitude and
                        // altitude are set into blh before the position test, so values from the
                        // previous row or conversion are overwritten.
                        CoordinateProject converter = CoordinateSystemManager.getInstance();
                        PooledBlhCoord blh = new PooledBlhCoord();
                        PointRecord record = new PointRecord();
                        while (cursor.moveToNext()) {
                            record.loadFromCursor(cursor, null);
                            if (PointTypeFilter.isPointVisible(1, record)) {
                                blh.setLatitude(record.latitude);
                                blh.setLongitude(record.longitude);
                                blh.setAltitude(record.altitude);
                                // A position counts as missing only when latitude and longitude
                                // are both exactly 0.0. Example: latitude 0.0 with longitude 12.5
                                // is still written.
                                boolean hasPosition = blh.getLatitude() != 0.0 || blh.getLongitude() != 0.0;
                                // Without stored latitude/longitude, derive them from the local coordinates
                                if (!hasPosition && correctPoints) {
                                    try {
                                        // The conversion writes into blh. The point is written
                                        // only if the result has a nonzero latitude or longitude,
                                        // and an exception from the converter just skips the
                                        // point.
                                        converter.convertXyhToBlh(record.localOffset.getDx(), record.localOffset.getDy(),
                                                record.localOffset.getDh(), blh, null);
                                        hasPosition = blh.getLatitude() != 0.0 || blh.getLongitude() != 0.0;
                                    } catch (Exception e) {
                                        hasPosition = false;
                                    }
                                }
                                if (hasPosition) {
                                    double latitude = blh.getLatitude();
                                    double longitude = blh.getLongitude();
                                    double height = blh.getAltitude();
                                    // The height gets 3 decimals after display conversion. The
                                    // angle strings come from formatAngle with angleFormat and 10
                                    // digits.
                                    String line = StringFormat.formatWithLocale(Locale.ENGLISH,
                                            "%s,%s,%s,%.3f,%s\r\n",
                                            record.name,
                                            AngleConverter.formatAngle(latitude, angleFormat, 10),
                                            AngleConverter.formatAngle(longitude, angleFormat, 10),
                                            UnitUtils.toDisplayLength(height),
                                            record.code);
                                    stream.write(line.getBytes(charset));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure inside the loop removes the partial file and returns false. Errors
                    // opening or closing the stream fall to the handlers below, which leave the
                    // file in place.
                    e.printStackTrace();
                    FileUtils.closeQuietly(stream);
                    FileUtils.deleteFile(outputPath);
                    return false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                stream.close();
                FileUtils.notifyMediaScanner(AppHelper.getAppContext(), file.getAbsolutePath(), false);
                return true;
            } catch (SQLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Writes name, code, then Dy, Dx and Dh with 3 decimals for visible points, with no header.
     * The result stays false unless the stream was closed and the scanner notified.
     */
    private boolean exportCodedPointsCsv(String outputPath, String charset) {
        boolean success = false;
        SqliteHelper db = project.getDatabase();
        if (db != null && db.isOpen()) {
            File file = new File(outputPath);
            if (!file.exists()) {
                try {
                    // A createNewFile failure is only printed; opening the stream below decides
                    // whether the export can go on.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream stream = new FileOutputStream(outputPath);
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            PointRecord record = new PointRecord();
                            record.loadFromCursor(cursor, null);
                            if (PointTypeFilter.isPointVisible(1, record)) {
                                String line = StringFormat.formatWithLocale(Locale.ENGLISH,
                                        "%s,%s,%.3f,%.3f,%.3f\r\n",
                                        record.name,
                                        record.code,
                                        UnitUtils.toDisplayLength(record.localOffset.getDy()),
                                        UnitUtils.toDisplayLength(record.localOffset.getDx()),
                                        UnitUtils.toDisplayLength(record.localOffset.getDh()));
                                // Encoded with the caller's charset; an unknown name throws here
                                // and the handler below deletes the file.
                                stream.write(line.getBytes(charset));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the query, formatting or write removes the partial file. The
                    // finally block still closes the cursor.
                    e.printStackTrace();
                    FileUtils.closeQuietly(stream);
                    FileUtils.deleteFile(outputPath);
                    return false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                stream.close();
                FileUtils.notifyMediaScanner(AppHelper.getAppContext(), file.getAbsolutePath(), false);
                // Set only after a normal close and scanner notification. Either empty or printing
                // handler below leaves it false.
                success = true;
            } catch (SQLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }
    
    /**
     * Writes only points that have a teltanex record under their gpsId, as name, Dx, Dy, height,
     * deltaNorth and deltaEast.
     */
    private boolean exportTeltanexCsvFile(String outputPath, String charset) {
        boolean success = false;
        SqliteHelper db = project.getDatabase();
        if (db != null && db.isOpen()) {
            File file = new File(outputPath);
            if (!file.exists()) {
                try {
                    // If the file is absent and createNewFile reports false, the method returns
                    // false before opening it. An IOException here is only printed, and the export
                    // carries on.
                    if (!file.createNewFile()) {
                        return success;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream stream = new FileOutputStream(outputPath);
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            PointRecord record = new PointRecord();
                            record.loadFromCursor(cursor, null);
                            if (PointTypeFilter.isPointVisible(1, record)) {
                                // A fresh TeltanexRecord for each row is filled by the lookup.
                                // Points whose gpsId has no Teltanex entry produce no line.
                                TeltanexRecord teltanex = new TeltanexRecord();
                                // The deltas are the target's Dx and Dy columns.
                                if (TeltanexTable.lookup(db, record.gpsId, teltanex)) {
                                    try {
                                        String line = StringFormat.formatWithLocale(Locale.ENGLISH,
                                                "%s,%.3f,%.3f,%.3f,%.3f,%.3f\r\n",
                                                record.name,
                                                UnitUtils.toDisplayLength(record.localOffset.getDx()),
                                                UnitUtils.toDisplayLength(record.localOffset.getDy()),
                                                UnitUtils.toDisplayLength(record.localOffset.getDh()),
                                                UnitUtils.toDisplayLength(teltanex.target.north),
                                                UnitUtils.toDisplayLength(teltanex.target.east));
                                        stream.write(line.getBytes(charset));
                                    } catch (IOException e) {
                                        // A failed encode or write deletes the file and returns
                                        // false at once. The cursor is still closed by the finally
                                        // block.
                                        e.printStackTrace();
                                        FileUtils.closeQuietly(stream);
                                        FileUtils.deleteFile(outputPath);
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other exception from the query or loop is only printed. The stream is
                    // then closed, and the method returns true with the rows written so far.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // An error from this close goes to the handlers below, which leave success false
                // without deleting the file.
                stream.close();
                FileUtils.notifyMediaScanner(AppHelper.getAppContext(), file.getAbsolutePath(), false);
                success = true;
            } catch (SQLException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
