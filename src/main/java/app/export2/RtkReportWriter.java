/*
 * Writes a comma-separated survey job report from the point database. export opens the output,
 * writes a header block (job, modes, equipment, antenna, localization, geoid and RTK link), then
 * hands this writer and a fresh ExportState to JournalScanner.scanJournal, and can append the
 * remaining points afterwards. The handleType200 and handleType300 callbacks turn journal entries
 * into records: GPS points become BP, GPS and G0 to G3 groups, and station setups become LS, OC,
 * BK, BD, SS or RS lines, while acceptPoint emits SP lines. Every line goes through addQuoted from
 * RecordBuffer, with commitCurrent called at intervals. ExportState carries what the callbacks
 * share: the current base, height settings, the active station, column caches and the name lists
 * that keep a point from being written twice.
 */
package app.export2;

import android.content.Context;
import android.database.Cursor;

import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.bratania.base.UnitUtils;
import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.NtripSettings;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.project.data.PointType;
import com.bratania.project.data.SurveyPoint;
import com.bratania.survey.record.PointRecord;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.SqliteHelper;
import app.gnss2.GnssTime;
import app.gnss2.NamedLocation;
import app.gnss2.Settings2;
import app.gnss2.Station;
import app.survey.db.ActiveStnDao;
import app.survey.db.AntennaTable;
import app.survey.db.CovarianceCursor;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import app.survey.db.ParamCursor;
import app.survey.db.StationColumns;
import app.survey.db.TimeUtil;
import position.Position;
import version.VersionInfo;
import project.store.PointDatabase;
import survey.store.RecordBuffer;
import survey.journal.JournalScanner;
import text.StringFormat;
import util.StringUtils;
import unnamed.AntennaCodes;
import gps.GpsWeek;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * ExportState is the callback context type, so every handler reads and changes the single instance
 * that export creates before scanning.
 */
public final class RtkReportWriter
        extends RecordBuffer
        implements JournalScanner.JournalCallback<RtkReportWriter.ExportState> {
    /**
     * Every query runs through this: the GPSCoordinate, GPSBackup, Covariance, CalcPtInfo and
     * Point tables are all read from it. export returns false at once when it is null or its
     * SqliteHelper is missing or closed.
     */
    private final PointDatabase database;

    /**
     * Writes a BK line naming the occupied point pt and the backsight refpt, or "0" when refpt is
     * null. z is formatted into BS and azim into BC. When hasEl is set, a BD line follows with
     * azim as AR, hz as ZE and hi as SD. In the point-oriented call from handleType300, the
     * computed bearing arrives as z and the circle reading as azim, so BS carries the bearing
     * while BC and AR carry the circle reading.
     */
    private void writeBacksight(ExportState exportState, SurveyPoint pt, SurveyPoint refpt, double azim, double z, boolean hasEl, double hz, double hi) {
        String azimStr = exportState.options.formatAngle(z, 4);
        String azimStr2 = exportState.options.formatAngle(azim, 4);
        Locale en = Locale.ENGLISH;

        Object[] args = {
                pt.getPointName(),
                refpt != null ? refpt.getPointName() : "0",
                azimStr,
                azimStr2};

        String line = StringFormat.formatWithLocale(en, "BK,OP%s,BP%s,BS%s,BC%s", args);
        addQuoted(line);

        if (hasEl) {
            String angStr = exportState.options.formatAngle(hz, 4);
            String dist = exportState.options.formatDistance(hi, 6);
            Object[] bdArgs = {
                    pt.getPointName(),
                    refpt != null ? refpt.getPointName() : "0",
                    azimStr2,
                    angStr,
                    dist,
                    "--"};

            // The last field is a bare "--" comment marker with no text after it.
            line = StringFormat.formatWithLocale(en, "BD,OP%s,FP%s,AR%s,ZE%s,SD%s,%s", bdArgs);
            addQuoted(line);
        }
    }

    /**
     * Writes the instrument-height line. HI always comes from resultState.paramF2, which the setup
     * cases in handleType300 fill from the journal entry's paramF1. HR is added only after a
     * target height has been recorded, because a value of -9999 or below means unset. Right after
     * a station reset, only "LS,HI..." is written.
     */
    private void writeHeight(ExportState exportState) {
        if (exportState.height > -9999.0) {
            String heightStr = exportState.options.formatDistance(exportState.resultState.paramF2, 6);
            String hrStr = exportState.options.formatDistance(exportState.height, 6);
            String line = StringFormat.formatWithLocale(Locale.ENGLISH, "LS,HI%s,HR%s", heightStr, hrStr);
            addQuoted(line);
        } else {
            String heightStr = exportState.options.formatDistance(exportState.resultState.paramF2, 6);
            String line = StringFormat.formatWithLocale(Locale.ENGLISH, "LS,HI%s", heightStr);
            addQuoted(line);
        }
    }

    /**
     * Emits a new LS line only when the target height really changes. An hr of -9999 or below is
     * ignored. An unset stored height accepts the first value. After that, the difference must
     * exceed 1e-6. Example: stored 1.500000 and hr 1.5000005 differ by 5e-7, so nothing is
     * written; hr 1.52 replaces the stored value and writeHeight repeats HI with the new HR.
     */
    private void updateHeight(ExportState exportState, double hr) {
        if (hr > -9999.0) {
            if (exportState.height <= -9999.0 || Math.abs(hr - exportState.height) > 1.0E-6d) {
                exportState.height = hr;
                writeHeight(exportState);
            }
        }
    }

    /**
     * Writes an SS line from station pt to the sighted refpt, with azim as AR, ar as ZE, sd as SD
     * and refpt's comment appended. refpt is dereferenced without a check, so callers must pass a
     * non-null point; both callers in handleType300 test it first.
     */
    private void writeResectionRecord(ExportState exportState, SurveyPoint pt, SurveyPoint refpt, double azim, double ar, double sd) {
        String azimStr = exportState.options.formatAngle(azim, 4);
        String arStr = exportState.options.formatAngle(ar, 4);
        String sdStr = exportState.options.formatDistance(sd, 6);
        String line = StringFormat.formatWithLocale(Locale.ENGLISH, "SS,OP%s,FP%s,AR%s,ZE%s,SD%s,--%s",
                pt.getPointName(),
                refpt.getPointName(),
                azimStr,
                arStr,
                sdStr,
                refpt.getComment());
        addQuoted(line);
    }

    /**
     * Writes an OC line with the scanned point's grid northing, easting and elevation to 3
     * decimals. This happens only for the setup action types 100, 101, 102 and 110; any other
     * action type writes nothing.
     */
    private void writeOccupation(JournalScanner.ScanState scanState, ExportState exportState) {
        SurveyPoint pt = scanState.surveyPoint;
        switch (scanState.journalEntry.actionType) {
            case 100:
            case 101:
            case 102:
            case 110:
                String northStr = exportState.options.formatDistance(pt.getCoordNorthing(), 3);
                String eastStr = exportState.options.formatDistance(pt.getCoordEasting(), 3);
                String elStr = exportState.options.formatDistance(pt.getCoordElevation(), 3);
                String line = StringFormat.formatWithLocale(Locale.ENGLISH, "OC,OP%s,N %s,E %s,EL%s,--%s",
                        pt.getPointName(),
                        northStr,
                        eastStr,
                        elStr,
                        pt.getComment());
                addQuoted(line);
                break;
            default:
                break;
        }
    }

    /**
     * Appends SP lines for live Point rows (DeleteSign=0) that the journal pass has not already
     * written. A row is skipped in three cases: its type ordinal is 1 or 5, its exact name was
     * written as a GPS line, or acceptPoint already wrote it under any letter case. Exceptions are
     * printed and swallowed after the cursor is closed, so lines written before a failure stay in
     * the buffer.
     */
    private void exportPoints(ExportState exportState) {
        Cursor cursor = null;
        try {
            int idx = 0;
            cursor = database.query("select * from Point where DeleteSign=0;", null);
            if (cursor != null && cursor.moveToFirst()) {
                CursorColumns columns = CursorCache.getPositionCursor(cursor);
                while (true) {
                    // A null from readPoint leaves the loop, and the commit and close after the
                    // loop handle that exit. Running past the last row takes the early return
                    // further down instead.
                    PointRecord point = columns.readPoint(cursor);
                    if (point == null) {
                        break;
                    }
                    int type = point.pointType.ordinal();
                    if (type != 1 && type != 5 && !exportState.exportedNames.contains(point.name)) {
                        if (!exportState.containsName(point.name)) {
                            SurveyPoint pt = point.toProjectPoint();
                            if (acceptPoint(exportState, pt)) {
                                idx = idx + 1;
                                // Every tenth accepted point triggers a commit. Example: with 25
                                // accepted points, commits follow the 10th and 20th, and the last
                                // 5 are committed when the cursor runs out.
                                if (idx % 10 == 0) {
                                    commitCurrent();
                                }
                            }
                        }
                    }
                    if (!cursor.moveToNext()) {
                        commitCurrent();
                        cursor.close();
                        return;
                    }
                }
                commitCurrent();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Prefixes the text with "--", the marker every comment record in the report uses.
     */
    private void writeComment(String text) {
        String line = StringFormat.formatWithLocale(Locale.ENGLISH, "--%s", text);
        addQuoted(line);
    }

    /**
     * The "--" prefix is added to the format before formatting, so a %1$s placeholder receives
     * text. Example: "Resection: RMS E: %1$s" with "0.012" yields "--Resection: RMS E: 0.012".
     */
    private void writeCommentFormat(String format, String text) {
        String line = StringFormat.formatWithLocale(Locale.ENGLISH, StringUtils.concat("--", format), text);
        addQuoted(line);
    }

    /**
     * Writes the record group for one GNSS point, using the point's feature code as the ID in
     * GPSCoordinate, GPSBackup and Covariance. With a usable base it emits BP (only when the base
     * changed), rover height lines (when they change), then GPS, optional GS, GT, G0, G1, optional
     * G2/G3, reading counts, a quality line and the rover date and time. Without a base, a point
     * whose type ordinal is 4 goes through CalcPtInfo; any other point gets a group built from the
     * device clock and fixed quality values. gpsCursor stays open until the finally block because
     * the base path reads from it throughout.
     */
    private void writeGpsPoint(JournalScanner.ScanState scanState, ExportState exportState) {
        String baseId;
        double baseLat;
        double baseLon;
        double baseAlt;

        SurveyPoint pt = scanState.surveyPoint;
        String pointId = pt.getFeatureCode();
        Locale en = Locale.ENGLISH;
        String query = "select * from GPSCoordinate where ID=?; LIMIT 1;";
        // Column indexes are resolved from the first GPSCoordinate cursor and cached in
        // exportState.gpsColumns. Later points reuse them, so every query relies on the same
        // column layout.
        Cursor gpsCursor = database.query(query, new String[]{pointId});
        try {
        if (exportState.gpsColumns == null) {
            exportState.gpsColumns = CursorCache.getParamCursor(gpsCursor);
        }
        // noBase starts true when the point has no GPSCoordinate row. When a row exists, noBase is
        // recomputed below from whether the stored base id is empty.
        boolean noBase = !gpsCursor.moveToFirst();

        // fixedCount counts every GPSBackup row for the point, and fixedIndex counts those whose
        // fix status reads FIXED in any letter case. The status column index comes from the cached
        // GPSCoordinate layout.
        int fixedCount = 0;
        int fixedIndex = 0;
        String backupQuery = "select * from GPSBackup where ID=?;";
        Cursor backupCursor = database.query(backupQuery, new String[]{pointId});
        if (backupCursor != null) {
            while (backupCursor.moveToNext()) {
                fixedCount = fixedCount + 1;
                int idx = exportState.gpsColumns.fixStatusColumn;
                String status = idx >= 0 ? backupCursor.getString(idx) : null;
                String upperStatus = status != null ? status.toUpperCase() : "";
                if (upperStatus.equals("FIXED")) {
                    fixedIndex = fixedIndex + 1;
                }
            }
            backupCursor.close();
        }
        // With no backup rows, the count becomes 1. The report then shows one valid reading, and
        // the GT span below starts and ends at the same millisecond.
        if (fixedCount == 0) {
            fixedCount = 1;
        }
        if (noBase) {
            baseId = "";
            baseLat = 0.0d;
            baseLon = 0.0d;
            baseAlt = 0.0d;
        } else {
            baseId = gpsCursor.getString(exportState.gpsColumns.baseIdColumn);
            baseLat = gpsCursor.getDouble(exportState.gpsColumns.latitudeColumn);
            baseLon = gpsCursor.getDouble(exportState.gpsColumns.longitudeColumn);
            baseAlt = gpsCursor.getDouble(exportState.gpsColumns.altitudeColumn) + 0.0d;
            // An empty base id means no base was stored. In that case, if averaged coordinates
            // exist and the fix status is DGNSS, FIXED or FLOAT, the averaged position becomes the
            // base under the id "RTCM-Ref 1". Any other status leaves noBase true.
            boolean noDiff = baseId.isEmpty();
            noBase = noDiff;
            if (noDiff && scanState.averageCoords.hasValues()) {
                int fixStatusIdx = exportState.gpsColumns.fixStatusColumn;
                String fixStatus = fixStatusIdx >= 0 ? gpsCursor.getString(fixStatusIdx) : null;
                if (fixStatus != null) {
                    String upperStatus = fixStatus.toUpperCase();
                    switch (upperStatus) {
                        case "DGNSS":
                        case "FIXED":
                        case "FLOAT":
                            // no base id stored: use the averaged position as reference
                            GeodeticPoint gp = scanState.averageCoords;
                            baseLat = gp.latitude;
                            baseLon = gp.longitude;
                            baseAlt = gp.altitude + 0.0d;
                            baseId = "RTCM-Ref 1";
                            noBase = false;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // The base counts as changed if its id differs ignoring case, or if latitude, longitude or
        // altitude moves by more than 0.01 from the stored base. Example: stored latitude 45.000
        // and new 45.005 is no change on that term. Speed is stored as 0.0 each time the base is
        // replaced, so that term compares against zero.
        if (!noBase) {
            boolean idMismatch = !baseId.equalsIgnoreCase(exportState.baseCoords.baseId);
            boolean latDiff = Math.abs(baseLat - exportState.baseCoords.latitude) > 0.01d;
            boolean lonDiff = Math.abs(baseLon - exportState.baseCoords.longitude) > 0.01d;
            boolean altDiff = Math.abs(baseAlt - exportState.baseCoords.altitude) > 0.01d;
            boolean offsetDiff = Math.abs(0.0d - exportState.baseCoords.speed) > 0.01d;

            exportState.baseChanged = idMismatch || latDiff || lonDiff || altDiff || offsetDiff;
            if (exportState.baseChanged) {
                exportState.baseCoords.baseId = baseId;
                exportState.baseCoords.latitude = baseLat;
                exportState.baseCoords.longitude = baseLon;
                exportState.baseCoords.altitude = baseAlt;
                exportState.baseCoords.speed = 0.0d;
                // The replaced base is passed to UnitUtils.toGeocentric, which fills the
                // one-element arrays dataA, dataB and dataC. The G1 deltas below subtract these
                // arrays.
                UnitUtils.toGeocentric(exportState.baseCoords.latitude, exportState.baseCoords.longitude, exportState.baseCoords.altitude,
                        exportState.baseCoords.dataA, exportState.baseCoords.dataB, exportState.baseCoords.dataC);
            }
        }

        // BP is written only when the base changed on this point, so consecutive points on one
        // base share a single BP line. headerWritten then records that a BP line exists, which the
        // input-point path further down requires.
        if (!noBase) {
            if (exportState.baseChanged) {
                String baseLatStr = exportState.options.formatDms(exportState.baseCoords.latitude, 10);
                String baseLonStr = exportState.options.formatDms(exportState.baseCoords.longitude, 10);
                String baseAltStr = exportState.options.formatDistance(exportState.baseCoords.altitude, 6);
                Object[] args = {
                        exportState.baseCoords.baseId,
                        baseLatStr,
                        baseLonStr,
                        baseAltStr,
                        0.0d,
                        0.0d,
                        ""};
                // AG and PA are always 0.0 with four decimals, and the trailing comment is empty.
                String line = StringFormat.formatWithLocale(en, "BP,PN%s,LA%s,LN%s,EL%s,AG%.4f,PA%.4f,--%s", args);
                addQuoted(line);
                exportState.headerWritten = true;
            }
            String ptName = pt.getPointName();
            String ptComment = pt.getComment();

            // These three antenna values feed the height-change check below. slopeHeight is also
            // added to the point elevation before the rover position is converted.
            double slopeHeight = gpsCursor.getDouble(exportState.gpsColumns.slantHeightColumn);
            double vMode = gpsCursor.getDouble(exportState.gpsColumns.verticalHeightColumn);
            int rawHeightMode = AntennaCodes.heightModeFromCode(gpsCursor.getInt(exportState.gpsColumns.heightModeColumn));

            // Latitude and longitude are read from getAccuracyE and getAccuracyN respectively. The
            // rover result fills the shared ecef arrays, and dx, dy and dz are the rover minus the
            // base in each array.
            double latitude = pt.getAccuracyE();
            double longitude = pt.getAccuracyN();
            double elevation = pt.getElevation() + slopeHeight;
            UnitUtils.toGeocentric(latitude, longitude, elevation, exportState.ecefX, exportState.ecefY, exportState.ecefZ);

            double dx = exportState.ecefX[0] - exportState.baseCoords.dataA[0];
            double dy = exportState.ecefY[0] - exportState.baseCoords.dataB[0];
            double dz = exportState.ecefZ[0] - exportState.baseCoords.dataC[0];
            String modeName;

            // The covariance terms default to NaN. They stay NaN when the Covariance table is
            // absent or has no row for the ID, and the G2 and G3 lines are written only when all
            // six were read.
            double covVx = Double.NaN;
            double covXy = Double.NaN;
            double covXz = Double.NaN;
            double covVy = Double.NaN;
            double covYz = Double.NaN;
            double covVz = Double.NaN;

            if (exportState.hasCovariance) {
                String covQuery = "select * from Covariance where ID=?; LIMIT 1;";
                Cursor covCursor = database.query(covQuery, new String[]{pointId});
                if (covCursor != null) {
                    if (covCursor.moveToNext()) {
                        if (exportState.covarianceColumns == null) {
                            // The Covariance column indexes are cached on first use, just like
                            // gpsColumns.
                            exportState.covarianceColumns = CursorCache.getMeasureCursor(covCursor);
                        }
                        covVx = covCursor.getDouble(exportState.covarianceColumns.deleteSignColumn);
                        covXy = covCursor.getDouble(exportState.covarianceColumns.nameColumn);
                        covXz = covCursor.getDouble(exportState.covarianceColumns.stnPtIdColumn);
                        covVy = covCursor.getDouble(exportState.covarianceColumns.stnHeightColumn);
                        covYz = covCursor.getDouble(exportState.covarianceColumns.stnCoordXColumn);
                        covVz = covCursor.getDouble(exportState.covarianceColumns.stnAzmCorrColumn);
                    }
                    covCursor.close();
                }
            }

            // Null DOP columns default to 1.0 for PDOP, VDOP and HDOP, and to 0.0 for TDOP and
            // GDOP. A null HSDV or VSDV becomes 0.5.
            double pdop = gpsCursor.isNull(exportState.gpsColumns.pdopColumn) ? 1.0d :
                    gpsCursor.getDouble(exportState.gpsColumns.pdopColumn);

            double vdop = gpsCursor.isNull(exportState.gpsColumns.vdopColumn) ? 1.0d :
                    gpsCursor.getDouble(exportState.gpsColumns.vdopColumn);

            double hdop = gpsCursor.isNull(exportState.gpsColumns.hdopColumn) ? 1.0d :
                    gpsCursor.getDouble(exportState.gpsColumns.hdopColumn);

            double tdop = gpsCursor.isNull(exportState.gpsColumns.tdopColumn) ? 0.0d :
                    gpsCursor.getDouble(exportState.gpsColumns.tdopColumn);

            double gdop = gpsCursor.isNull(exportState.gpsColumns.gdopColumn) ? 0.0d :
                    gpsCursor.getDouble(exportState.gpsColumns.gdopColumn);

            double hsdv = gpsCursor.isNull(exportState.gpsColumns.hsdvColumn) ? 0.5d :
                    gpsCursor.getDouble(exportState.gpsColumns.hsdvColumn);

            double vsdv = gpsCursor.isNull(exportState.gpsColumns.vsdvColumn) ? 0.5d :
                    gpsCursor.getDouble(exportState.gpsColumns.vsdvColumn);

            double stdDevY = pt.getStdDevY();
            double stdDevZ = pt.getStdDevZ();
            double stdDevX = pt.getStdDevX();

            // The rover and base timestamps are each built as date, a space, then time, and parsed
            // by UnitUtils.parseDateTime. The base time drives GT and G0; the rover time drives
            // the closing DT and TM comments.
            String roverDate = gpsCursor.getString(exportState.gpsColumns.dateColumn);
            String roverTime = gpsCursor.getString(exportState.gpsColumns.timeColumn);
            String roverDateTime = roverDate + " " + roverTime;

            String baseDate = gpsCursor.getString(exportState.gpsColumns.rtkDateColumn);
            String baseTime = gpsCursor.getString(exportState.gpsColumns.rtkTimeColumn);
            String baseDateTime = baseDate + " " + baseTime;

            GnssTime parsedDateTime = UnitUtils.parseDateTime(roverDateTime);
            GnssTime parsedBaseDateTime = UnitUtils.parseDateTime(baseDateTime);

            // The rover height lines are rewritten only when the mode, slant or vertical height
            // differs from the stored state. Mode 3 is labelled Slant; any other mode is stored as
            // 1 with the vertical height set equal to the slant. Example: raw mode 2, slant 1.8
            // and vertical 1.75 are stored as mode 1 with vertical 1.8, and both lines print 1.8,
            // converted by toDistanceUnit, to four decimals.
            if (exportState.heightState.heightMode != rawHeightMode
                    || exportState.heightState.slantHeight != slopeHeight
                    || exportState.heightState.verticalHeight != vMode) {

                exportState.heightState.heightMode = rawHeightMode;
                exportState.heightState.slantHeight = slopeHeight;
                exportState.heightState.verticalHeight = vMode;

                if (exportState.heightState.heightMode == 3) {
                    modeName = "Slant";
                } else {
                    if (exportState.heightState.heightMode != 1) {
                        exportState.heightState.heightMode = 1;
                        exportState.heightState.verticalHeight = exportState.heightState.slantHeight;
                    }
                    modeName = "Vertical";
                }

                Object[] heightArgs = {
                        exportState.options.toDistanceUnit(exportState.heightState.verticalHeight),
                        modeName};
                String heightLine = StringFormat.formatWithLocale(en, "--Entered Rover HR: %.4f, %s", heightArgs);
                addQuoted(heightLine);

                Object heightArg = exportState.options.toDistanceUnit(exportState.heightState.slantHeight);
                heightLine = StringFormat.formatWithLocale(en, "LS,HR%.4f", heightArg);
                addQuoted(heightLine);
            }

            String latitudeStr = exportState.options.formatDms(latitude, 10);
            String longitudeStr = exportState.options.formatDms(longitude, 10);
            String elevationStr = exportState.options.formatDistance(elevation, 6);

            Object[] gpsArgs = {
                    ptName,
                    latitudeStr,
                    longitudeStr,
                    elevationStr,
                    ptComment};

            String pointLine = StringFormat.formatWithLocale(en, "GPS,PN%s,LA%s,LN%s,EL%s,--%s", gpsArgs);
            addQuoted(pointLine);

            // exportedNames keeps the exact point name, so neither exportPoints nor the
            // calculated-point path repeats it.
            if (!exportState.exportedNames.contains(ptName)) {
                exportState.exportedNames.add(ptName);
            }

            // The GS comment needs both stdDevY and stdDevZ; a NaN stdDevX only blanks the EL
            // field. Y goes in the N slot and Z in the E slot.
            if (!Double.isNaN(stdDevY) && !Double.isNaN(stdDevZ)) {
                String stdYStr = exportState.options.formatDistance(stdDevY, 4);
                String stdZStr = exportState.options.formatDistance(stdDevZ, 4);

                String stdXStr = Double.isNaN(stdDevX) ? "" : exportState.options.formatDistance(stdDevX, 4);

                Object[] stdArgs = {
                        ptName,
                        stdYStr,
                        stdZStr,
                        stdXStr,
                        ptComment};

                String stdDevLine = StringFormat.formatWithLocale(en, "--GS,PN%s,N %s,E %s,EL%s,--%s", stdArgs);
                addQuoted(stdDevLine);
            }

            // A ParseException from GpsWeek drops the GT line but keeps the rest of the group.
            GpsWeek gpsWeek = null;
            try {
                gpsWeek = new GpsWeek(parsedBaseDateTime, false);
            } catch (ParseException e) {
                // Ignored
            }
            if (gpsWeek != null) {
                int weekNum = gpsWeek.getWeek();
                // startMs is the base time in milliseconds into its GPS week, and endMs adds one
                // second per reading after the first; 6.048E8 ms is one week. Example:
                // secondsOfWeek 604790 with fixedCount 12 gives startMs 604,790,000 and endMs
                // 604,801,000. That carries into EW week+1 with ET 1000.
                double startMs = gpsWeek.getSecondsOfWeek() * 1000.0d;
                double endMs = (double) ((fixedCount - 1) * 1000) + startMs;

                int endWeekNum = weekNum;
                // carry whole weeks over into the end week number
                if (endMs >= 6.048E8d) {
                    endWeekNum = (int) (Math.floor(endMs / 6.048E8d) + weekNum);
                    endMs %= 6.048E8d;
                }

                Object[] gtArgs = {
                        ptName, weekNum, startMs, endWeekNum, endMs};
                String weekLine = StringFormat.formatWithLocale(Locale.ENGLISH, "--GT,PN%s,SW%d,ST%.0f,EW%d,ET%.0f", gtArgs);
                addQuoted(weekLine);
            }

            // G0 takes the month, day, year and time from the base timestamp and names the current
            // base id. G1 then gives the rover-minus-base deltas to 3 decimals.
            String dateStr = StringFormat.formatWithLocale(en, "%02d/%02d/%04d", parsedBaseDateTime.getMonth(), parsedBaseDateTime.getDay(), parsedBaseDateTime.getYear());
            String timeStr = StringFormat.formatWithLocale(en, "%02d:%02d:%02d", parsedBaseDateTime.getHour(), parsedBaseDateTime.getMinute(), parsedBaseDateTime.getSecond());
            Object[] g0Args = {
                    dateStr, timeStr, exportState.baseCoords.baseId};
            String g0Line = StringFormat.formatWithLocale(en, "G0,%s %s,(Average) - Base ID read at rover: %s", g0Args);
            addQuoted(g0Line);

            Object[] g1Args = {
                    exportState.baseCoords.baseId, ptName, dx, dy, dz};
            String g1Line = StringFormat.formatWithLocale(en, "G1,BP%s,PN%s,DX%.3f,DY%.3f,DZ%.3f", g1Args);
            addQuoted(g1Line);

            boolean hasCovariance = (!Double.isNaN(covVx)) && (!Double.isNaN(covXy)) && (!Double.isNaN(covXz))
                    && (!Double.isNaN(covVy)) && (!Double.isNaN(covYz)) && (!Double.isNaN(covVz));

            if (hasCovariance) {
                Object[] g2Args = {
                        covVx, covVy, covVz};
                String g2Line = StringFormat.formatWithLocale(en, "G2,VX%.8f,VY%.8f,VZ%.8f", g2Args);
                addQuoted(g2Line);

                Object[] g3Args = {
                        covXy, covXz, covYz};
                String g3Line = StringFormat.formatWithLocale(en, "G3,XY%.8f,XZ%.8f,YZ%.8f", g3Args);
                addQuoted(g3Line);
            }

            // Valid readings reports the backup count against itself, while fixed readings
            // compares the FIXED subset to that count. Example: 5 backup rows with 3 FIXED give "5
            // of 5" and "3 of 5".
            String validLine = "--Valid Readings: " + fixedCount + " of " + fixedCount;
            addQuoted(validLine);
            String fixedLine = "--Fixed Readings: " + fixedIndex + " of " + fixedCount;
            addQuoted(fixedLine);

            // A missing status column, or a null or empty status, is reported as SINGLE. A missing
            // satellite-count column reports 4.
            String fixStatus = "";
            if (exportState.gpsColumns.fixStatusColumn >= 0) {
                fixStatus = gpsCursor.getString(exportState.gpsColumns.fixStatusColumn);
            }
            String fixStatusOrSingle = fixStatus;
            if (fixStatus == null || fixStatus.isEmpty()) {
                fixStatusOrSingle = "SINGLE";
            }

            int sats = 4;
            if (exportState.gpsColumns.satelliteCountColumn >= 0) {
                sats = gpsCursor.getInt(exportState.gpsColumns.satelliteCountColumn);
            }

            Object[] metaArgs = {
                    exportState.options.toDistanceUnit(hsdv),
                    exportState.options.toDistanceUnit(vsdv),
                    fixStatusOrSingle,
                    sats,
                    pdop,
                    hdop,
                    vdop};

            String metaLine = StringFormat.formatWithLocale(en, "--HSDV:%.3f, VSDV:%.3f, STATUS:%s, SATS:%d, PDOP:%.3f, HDOP:%.3f, VDOP:%.3f", metaArgs);
            // TDOP and GDOP are appended only when positive, so a null column (default 0.0) leaves
            // them out of the line.
            if (tdop > 0.0d) {
                StringBuilder sb = new StringBuilder().append(metaLine);
                metaLine = LocalizedFormat.appendFormatted(en, ", TDOP:%.3f", new Object[]{tdop}, sb);
            }
            if (gdop > 0.0d) {
                StringBuilder sb = new StringBuilder().append(metaLine);
                metaLine = LocalizedFormat.appendFormatted(en, ", GDOP:%.3f", new Object[]{gdop}, sb);
            }
            addQuoted(metaLine);

            String roverDateStr = StringFormat.formatWithLocale(en, "%02d-%02d-%04d", parsedDateTime.getMonth(), parsedDateTime.getDay(), parsedDateTime.getYear());
            String roverTimeStr = StringFormat.formatWithLocale(en, "%02d:%02d:%02d", parsedDateTime.getHour(), parsedDateTime.getMinute(), parsedDateTime.getSecond());

            addQuoted(StringFormat.formatWithLocale(en, "--DT%s", roverDateStr));
            addQuoted(StringFormat.formatWithLocale(en, "--TM%s", roverTimeStr));
        }

        // Without a base, a point whose type ordinal is 4 takes the CalcPtInfo path with
        // inputPoint true. Every other type takes the branch below that writes a full group from
        // the device clock and fixed quality values.
        if (noBase) {
            boolean inputPoint;
            boolean calcPointWritten = false;
            if (pt.getPointType().ordinal() != 4) {
                inputPoint = false;
            } else {
                // A type-4 point is written here only once: its name must be absent from
                // exportedNames, and CalcPtInfo must have a row for the point's row id.
                // calcPointColumns is cached on first use and runs readParams on the cursor, and
                // an empty CalcPointEntry is added to calcPoints.
                if (!exportState.exportedNames.contains(pt.getPointName())) {
                    String calcQuery = StringFormat.formatWithLocale(en, "select * from CalcPtInfo where PointID=%d; LIMIT 1;", pt.getRowId());
                    Cursor calcCursor = database.query(calcQuery, null);
                    if (calcCursor.moveToNext()) {
                        if (exportState.calcPointColumns == null) {
                            exportState.calcPointColumns = CursorCache.getCovarianceCursor(calcCursor);
                        }
                        CalcPointEntry entry = new CalcPointEntry();
                        exportState.calcPointColumns.readParams(calcCursor);
                        exportState.calcPoints.add(entry);

                        // The height lines are rewritten unless the state is already mode 1 with
                        // zero slant and vertical heights. Slant becomes getAdjustedHeight() and
                        // vertical becomes 0; the mode is then 1, so the label is Vertical.
                        // Example: after enterStateOne both heights are -9999, so the adjusted
                        // height is 0 and both lines print zero. The next such point finds mode 1
                        // with zeros and writes nothing.
                        boolean changeMode = exportState.heightState.heightMode != 1
                                || exportState.heightState.slantHeight != 0.0d
                                || exportState.heightState.verticalHeight != 0.0d;

                        if (changeMode) {
                            double baseVal = exportState.heightState.getAdjustedHeight();
                            exportState.heightState.heightMode = 1;
                            exportState.heightState.slantHeight = baseVal;
                            exportState.heightState.verticalHeight = 0.0d;

                            String modeName;
                            if (exportState.heightState.heightMode == 3) {
                                modeName = "Slant";
                            } else {
                                if (exportState.heightState.heightMode != 1) {
                                    exportState.heightState.heightMode = 1;
                                    exportState.heightState.verticalHeight = exportState.heightState.slantHeight;
                                }
                                modeName = "Vertical";
                            }
                            Object verticalObj = exportState.options.toDistanceUnit(exportState.heightState.verticalHeight);
                            addQuoted(StringFormat.formatWithLocale(en, "--Entered Rover HR: %.4f, %s",
                                    verticalObj, modeName));

                            Object slopeObj = exportState.options.toDistanceUnit(exportState.heightState.slantHeight);
                            addQuoted(StringFormat.formatWithLocale(en, "LS,HR%.4f", slopeObj));
                        }

                        if (!exportState.exportedNames.contains(pt.getPointName())) {
                            exportState.exportedNames.add(pt.getPointName());
                        }
                        String latObj = exportState.options.formatDms(pt.getAccuracyE(), 10);
                        String lonObj = exportState.options.formatDms(pt.getAccuracyN(), 10);
                        // The written elevation adds the current slant height, which the block
                        // above may have just reset.
                        String elObj = exportState.options.formatDistance(pt.getElevation() + exportState.heightState.slantHeight, 6);

                        Object[] coordArgs = {
                                pt.getPointName(), latObj, lonObj, elObj, pt.getComment()};
                        String coordLine = StringFormat.formatWithLocale(en, "GPS,PN%s,LA%s,LN%s,EL%s,--%s", coordArgs);
                        addQuoted(coordLine);

                        double cy = pt.getStdDevY();
                        double cz = pt.getStdDevZ();
                        double cx = pt.getStdDevX();
                        if (!Double.isNaN(cy) && !Double.isNaN(cz)) {
                            String cyStr = exportState.options.formatDistance(cy, 4);
                            String czStr = exportState.options.formatDistance(cz, 4);
                            String cxStr = Double.isNaN(cx) ? "" : exportState.options.formatDistance(cx, 4);

                            Object[] gsArgs = {
                                    pt.getPointName(), cyStr, czStr, cxStr, pt.getComment()};
                            String gsLine = StringFormat.formatWithLocale(en, "--GS,PN%s,N %s,E %s,EL%s,--%s", gsArgs);
                            addQuoted(gsLine);
                        }
                        // calcPointWritten stops the input-point branch below from writing the
                        // same point a second time.
                        calcPointWritten = true;
                    }
                    calcCursor.close();
                }
                inputPoint = true;
            }

            if (inputPoint) {
                // Type-4 points with no CalcPtInfo row are written here, but only after a BP line
                // has appeared and only if their name is not already exported. The height reset,
                // GPS and GS lines follow the same rules as the calculated path above.
                if (!calcPointWritten && exportState.headerWritten && !exportState.exportedNames.contains(pt.getPointName())) {
                    boolean changeMode = exportState.heightState.heightMode != 1
                            || exportState.heightState.slantHeight != 0.0d
                            || exportState.heightState.verticalHeight != 0.0d;

                    if (changeMode) {
                        double baseVal = exportState.heightState.getAdjustedHeight();
                        exportState.heightState.heightMode = 1;
                        exportState.heightState.slantHeight = baseVal;
                        exportState.heightState.verticalHeight = 0.0d;

                        String modeName = "Slant";
                        if (exportState.heightState.heightMode != 3) {
                            if (exportState.heightState.heightMode != 1) {
                                exportState.heightState.heightMode = 1;
                                exportState.heightState.verticalHeight = exportState.heightState.slantHeight;
                            }
                            modeName = "Vertical";
                        }
                        Object verticalObj = exportState.options.toDistanceUnit(exportState.heightState.verticalHeight);
                        addQuoted(StringFormat.formatWithLocale(en, "--Entered Rover HR: %.4f, %s",
                                verticalObj, modeName));

                        Object slopeObj = exportState.options.toDistanceUnit(exportState.heightState.slantHeight);
                        addQuoted(StringFormat.formatWithLocale(en, "LS,HR%.4f", slopeObj));
                    }

                    if (!exportState.exportedNames.contains(pt.getPointName())) {
                        exportState.exportedNames.add(pt.getPointName());
                    }
                    String latObj = exportState.options.formatDms(pt.getAccuracyE(), 10);
                    String lonObj = exportState.options.formatDms(pt.getAccuracyN(), 10);
                    String elObj = exportState.options.formatDistance(pt.getElevation() + exportState.heightState.slantHeight, 6);

                    Object[] coordArgs = {
                            pt.getPointName(), latObj, lonObj, elObj, pt.getComment()};
                    String coordLine = StringFormat.formatWithLocale(en, "GPS,PN%s,LA%s,LN%s,EL%s,--%s", coordArgs);
                    addQuoted(coordLine);

                    double cy = pt.getStdDevY();
                    double cz = pt.getStdDevZ();
                    double cx = pt.getStdDevX();
                    if (!Double.isNaN(cy) && !Double.isNaN(cz)) {
                        String cyStr = exportState.options.formatDistance(cy, 4);
                        String czStr = exportState.options.formatDistance(cz, 4);
                        String cxStr = Double.isNaN(cx) ? "" : exportState.options.formatDistance(cx, 4);

                        Object[] gsArgs = {
                                pt.getPointName(), cyStr, czStr, cxStr, pt.getComment()};
                        String gsLine = StringFormat.formatWithLocale(en, "--GS,PN%s,N %s,E %s,EL%s,--%s", gsArgs);
                        addQuoted(gsLine);
                    }
                }
            } else {
                // In this branch the elevation gets no antenna height, covariance is looked up as
                // on the base path, and times come from the device clock. UTC drives GT and G0;
                // local time drives DT and TM.
                String ptName = pt.getPointName();
                String ptComment = pt.getComment();
                double latitude = pt.getAccuracyE();
                double longitude = pt.getAccuracyN();
                double elevation = pt.getElevation() + 0.0d;
                UnitUtils.toGeocentric(latitude, longitude, elevation, exportState.ecefX, exportState.ecefY, exportState.ecefZ);

                double covVx = Double.NaN;
                double covXy = Double.NaN;
                double covXz = Double.NaN;
                double covVy = Double.NaN;
                double covYz = Double.NaN;
                double covVz = Double.NaN;

                if (exportState.hasCovariance) {
                    String covQuery = "select * from Covariance where ID=?; LIMIT 1;";
                    Cursor covCursor = database.query(covQuery, new String[]{pointId});
                    if (covCursor != null) {
                        if (covCursor.moveToNext()) {
                            if (exportState.covarianceColumns == null) {
                                exportState.covarianceColumns = CursorCache.getMeasureCursor(covCursor);
                            }
                            covVx = covCursor.getDouble(exportState.covarianceColumns.deleteSignColumn);
                            covXy = covCursor.getDouble(exportState.covarianceColumns.nameColumn);
                            covXz = covCursor.getDouble(exportState.covarianceColumns.stnPtIdColumn);
                            covVy = covCursor.getDouble(exportState.covarianceColumns.stnHeightColumn);
                            covYz = covCursor.getDouble(exportState.covarianceColumns.stnCoordXColumn);
                            covVz = covCursor.getDouble(exportState.covarianceColumns.stnAzmCorrColumn);
                        }
                        covCursor.close();
                    }
                }

                double stdDevY = pt.getStdDevY();
                double stdDevZ = pt.getStdDevZ();
                double stdDevX = pt.getStdDevX();
                GnssTime gpsNow = TimeUtil.utcDateTime();
                GnssTime now = TimeUtil.localDateTime();
                StringFormat.formatWithLocale(en, "%d-%02d-%02d", gpsNow.getYear(), gpsNow.getMonth(), gpsNow.getDay());
                StringFormat.formatWithLocale(en, "%02d:%02d:%02d", gpsNow.getHour(), gpsNow.getMinute(), gpsNow.getSecond());

                boolean changeMode = exportState.heightState.heightMode != 1
                        || exportState.heightState.slantHeight != 0.0d
                        || exportState.heightState.verticalHeight != 0.0d;

                // The height state is reset to mode 1 with zero slant and vertical heights. The
                // lines are therefore written once and repeat only after another path changes the
                // height state.
                if (changeMode) {
                    exportState.heightState.heightMode = 1;
                    exportState.heightState.slantHeight = 0.0d;
                    exportState.heightState.verticalHeight = 0.0d;

                    String modeName;
                    if (exportState.heightState.heightMode == 3) {
                        modeName = "Slant";
                    } else {
                        if (exportState.heightState.heightMode != 1) {
                            exportState.heightState.heightMode = 1;
                            exportState.heightState.verticalHeight = exportState.heightState.slantHeight;
                        }
                        modeName = "Vertical";
                    }
                    Object verticalObj = exportState.options.toDistanceUnit(exportState.heightState.verticalHeight);
                    addQuoted(StringFormat.formatWithLocale(en, "--Entered Rover HR: %.4f, %s",
                            verticalObj, modeName));

                    Object slopeObj = exportState.options.toDistanceUnit(exportState.heightState.slantHeight);
                    addQuoted(StringFormat.formatWithLocale(en, "LS,HR%.4f", slopeObj));
                }

                Object[] coordArgs = {
                        ptName,
                        exportState.options.formatDms(latitude, 10),
                        exportState.options.formatDms(longitude, 10),
                        exportState.options.formatDistance(elevation, 6),
                        ptComment};
                addQuoted(StringFormat.formatWithLocale(en, "GPS,PN%s,LA%s,LN%s,EL%s,--%s", coordArgs));

                if (!exportState.exportedNames.contains(ptName)) {
                    exportState.exportedNames.add(ptName);
                }

                if (!Double.isNaN(stdDevY) && !Double.isNaN(stdDevZ)) {
                    Object[] gsArgs = {
                            ptName,
                            exportState.options.formatDistance(stdDevY, 4),
                            exportState.options.formatDistance(stdDevZ, 4),
                            Double.isNaN(stdDevX) ? "" : exportState.options.formatDistance(stdDevX, 4),
                            ptComment};
                    addQuoted(StringFormat.formatWithLocale(en, "--GS,PN%s,N %s,E %s,EL%s,--%s", gsArgs));
                }

                GpsWeek gpsWeek = null;
                try {
                    gpsWeek = new GpsWeek(gpsNow, false);
                } catch (ParseException e) {
                    // Ignored
                }
                if (gpsWeek != null) {
                    int weekNum = gpsWeek.getWeek();
                    double startMs = gpsWeek.getSecondsOfWeek() * 1000.0d;
                    // fixedCount still comes from the GPSBackup rows counted earlier, so the GT
                    // span works exactly as on the base path, including the week carry.
                    double endMs = (double) ((fixedCount - 1) * 1000) + startMs;

                    int endWeekNum = weekNum;
                    // carry whole weeks over into the end week number
                    if (endMs >= 6.048E8d) {
                        endWeekNum = (int) (weekNum + Math.floor(endMs / 6.048E8d));
                        endMs %= 6.048E8d;
                    }

                    Object[] gtArgs = {
                            ptName, weekNum, startMs, endWeekNum, endMs};
                    addQuoted(StringFormat.formatWithLocale(Locale.ENGLISH, "--GT,PN%s,SW%d,ST%.0f,EW%d,ET%.0f", gtArgs));
                }

                String dateStr = StringFormat.formatWithLocale(en, "%02d/%02d/%04d", gpsNow.getMonth(), gpsNow.getDay(), gpsNow.getYear());
                String timeStr = StringFormat.formatWithLocale(en, "%02d:%02d:%02d", gpsNow.getHour(), gpsNow.getMinute(), gpsNow.getSecond());
                // G0 names an empty base id here, and no G1 line follows because there is no base
                // to take deltas from.
                addQuoted(StringFormat.formatWithLocale(en, "G0,%s %s,(Average) - Base ID read at rover: %s", dateStr, timeStr, ""));

                boolean hasCovariance = (!Double.isNaN(covVx)) && (!Double.isNaN(covXy)) && (!Double.isNaN(covXz))
                        && (!Double.isNaN(covVy)) && (!Double.isNaN(covYz)) && (!Double.isNaN(covVz));

                if (hasCovariance) {
                    addQuoted(StringFormat.formatWithLocale(en, "G2,VX%.8f,VY%.8f,VZ%.8f", covVx, covVy, covVz));
                    addQuoted(StringFormat.formatWithLocale(en, "G3,XY%.8f,XZ%.8f,YZ%.8f", covXy, covXz, covYz));
                }

                // The quality values are fixed: 0.1 for both deviations (converted by
                // toDistanceUnit), status SINGLE, 7 satellites and all three DOPs at 1.0.
                addQuoted(StringFormat.formatWithLocale(en, "--HSDV:%.3f, VSDV:%.3f, STATUS:%s, SATS:%d, PDOP:%.3f, HDOP:%.3f, VDOP:%.3f",
                        exportState.options.toDistanceUnit(0.1), exportState.options.toDistanceUnit(0.1), "SINGLE", 7, 1.0d, 1.0d, 1.0d));

                String nowDateStr = StringFormat.formatWithLocale(en, "%02d-%02d-%04d", now.getMonth(), now.getDay(), now.getYear());
                String nowTimeStr = StringFormat.formatWithLocale(en, "%02d:%02d:%02d", now.getHour(), now.getMinute(), now.getSecond());
                addQuoted(StringFormat.formatWithLocale(en, "--DT%s", nowDateStr));
                addQuoted(StringFormat.formatWithLocale(en, "--TM%s", nowTimeStr));
            }
        }

        } finally {
            // gpsCursor is closed here, after every branch above has finished reading from it.
            gpsCursor.close();
        }
    }

    /**
     * enterStateOne resets height tracking only when coming from another state. The result is 3
     * when actionType is not 1. It is 2 when the entry is deleted, has no point, or its
     * record-source ordinal is neither 0 nor 1. It is 1 after processing. Example: actionType 1,
     * not deleted, source ordinal 2 returns 2 and writes nothing.
     */
    @Override
    public int handleType200(JournalScanner.ScanState scanState, ExportState state) {
        state.enterStateOne();
        int retCode = 2;
        int typeCode = scanState.journalEntry.actionType;
        boolean deleted = scanState.journalEntry.deleted;
        SurveyPoint ptRef = scanState.surveyPoint;
        if (typeCode != 1) {
            retCode = 3;
        } else if (!deleted && ptRef != null) {
            PointType ptType = ptRef.getPointType();
            int source = ptRef.getRecordSource().ordinal();
            if (source != 0) {
                if (source != 1) {
                    return retCode;
                }
                // For source ordinal 1, types with ordinal 1, 2, 4, 5 or 7 are GPS candidates.
                // Other types become SP lines only when exportNonSurveyedPoints is set. A
                // candidate whose three standard deviations are all exactly zero is written as an
                // SP line instead of going through writeGpsPoint. baseChanged is cleared after
                // each SP line.
                int typeOrdinal = ptType.ordinal();
                if (typeOrdinal != 1 && typeOrdinal != 2 && typeOrdinal != 4 && typeOrdinal != 5 && typeOrdinal != 7) {
                    if (state.options.exportNonSurveyedPoints) {
                        acceptPoint(state, ptRef);
                    }
                    state.baseChanged = false;
                } else if (ptRef.stdDevX == 0.0d && ptRef.stdDevY == 0.0d
                        && ptRef.stdDevZ == 0.0d) {
                    acceptPoint(state, ptRef);
                    state.baseChanged = false;
                } else {
                    writeGpsPoint(scanState, state);
                }
            } else if (state.options.exportNonSurveyedPoints) {
                if (ptRef.getPointType() != PointType.POINT_TYPE_CALCULATE
                        && ptRef.getPointType() != PointType.POINT_TYPE_INPUT) {
                    acceptPoint(state, ptRef);
                    state.baseChanged = false;
                } else if (ptRef.stdDevX == 0.0d && ptRef.stdDevY == 0.0d
                        && ptRef.stdDevZ == 0.0d) {
                    acceptPoint(state, ptRef);
                    state.baseChanged = false;
                } else {
                    writeGpsPoint(scanState, state);
                }
            }
            retCode = 1;
        }
        return retCode;
    }

    /**
     * Each call runs commitCurrent and returns its result as the answer, so every cancellation
     * check also commits buffered lines.
     */
    @Override
    public boolean isCancelled() {
        return commitCurrent();
    }

    /**
     * Always returns 1, and enterStateTwo resets height tracking when coming from another state.
     * actionType 1 is a measurement from the active station; 100, 101, 102 and 110 start a new
     * setup; 120 adds backsight or resection observations to the active setup.
     */
    @Override
    public int handleType300(JournalScanner.ScanState scanState, ExportState exportState) {
        exportState.enterStateTwo();
        int actionType = scanState.journalEntry.actionType;
        boolean deleted = scanState.journalEntry.deleted;
        SurveyPoint spRef = scanState.surveyPoint;
        if (actionType == 1) {
            if (!deleted && exportState.resultState.active && spRef != null) {
                // Offsets are stored in thousandths: paramF10 is added to the slope distance and
                // paramF13 to the target height. Example: paramF10 25 with paramF7 100.000 gives
                // an SD of 100.025.
                double distanceOffset = scanState.journalEntry.paramF10 / 1000.0d;
                double heightOffset = scanState.journalEntry.paramF13 / 1000.0d;
                updateHeight(exportState, scanState.journalEntry.paramF1 + heightOffset);
                // The active station's point is looked up again by id. If it is not found, no SS
                // line is written, though the height may already have been updated.
                SurveyPoint backsightPoint = JournalScanner.findPointById(exportState.resultState.pointId);
                if (backsightPoint != null) {
                    writeResectionRecord(exportState, backsightPoint, spRef, scanState.journalEntry.paramF5,
                            scanState.journalEntry.paramF6, scanState.journalEntry.paramF7 + distanceOffset);
                }
            }
        } else {
            switch (actionType) {
                case 100:
                    // Each setup case first clears pointType, the active-station record and the
                    // target height. A deleted entry, or one without a point, therefore leaves no
                    // station active, and later measurements and observations are ignored.
                    exportState.pointType = 0;
                    exportState.resultState.reset();
                    exportState.height = -9999.0d;
                    if (!deleted && spRef != null) {
                        exportState.pointType = actionType;
                        exportState.resultState.id = -1;
                        exportState.resultState.active = true;
                        exportState.resultState.pointId = scanState.journalEntry.mainPointId;
                        exportState.resultState.utcDate = scanState.journalEntry.utcDate;
                        exportState.resultState.utcTime = scanState.journalEntry.utcTime;
                        exportState.resultState.linkedActionRecId = scanState.journalEntry.linkedActionRecId;
                        exportState.resultState.paramS1 = scanState.journalEntry.paramS1;
                        exportState.resultState.paramS2 = "";
                        exportState.resultState.paramS3 = "";
                        exportState.resultState.paramS4 = "";
                        exportState.resultState.paramF1 = 0.0d;
                        // paramF2 holds the journal's paramF1, which writeHeight prints as HI.
                        // paramF1 holds each case's orientation value: 0 here, paramF5 in case 101
                        // and paramF11 in case 110.
                        exportState.resultState.paramF2 = scanState.journalEntry.paramF1;
                        exportState.resultState.paramF3 = 0.0d;
                        exportState.resultState.paramF4 = 0.0d;
                        exportState.resultState.infoFlags = 0;

                        // For each setup, the comment, HI line and OC line are written in that
                        // order.
                        writeComment("Station orientation: point");

                        writeHeight(exportState);
                        writeOccupation(scanState, exportState);
                    }
                    break;
                case 101:
                    exportState.pointType = 0;
                    exportState.resultState.reset();
                    exportState.height = -9999.0d;
                    if (!deleted && spRef != null) {
                        exportState.pointType = actionType;
                        exportState.resultState.id = -1;
                        exportState.resultState.active = true;
                        exportState.resultState.pointId = scanState.journalEntry.mainPointId;
                        exportState.resultState.utcDate = scanState.journalEntry.utcDate;
                        exportState.resultState.utcTime = scanState.journalEntry.utcTime;
                        exportState.resultState.linkedActionRecId = scanState.journalEntry.linkedActionRecId;
                        exportState.resultState.paramS1 = scanState.journalEntry.paramS1;
                        exportState.resultState.paramS2 = "";
                        exportState.resultState.paramS3 = "";
                        exportState.resultState.paramS4 = "";
                        exportState.resultState.paramF1 = scanState.journalEntry.paramF5;
                        exportState.resultState.paramF2 = scanState.journalEntry.paramF1;
                        exportState.resultState.paramF3 = 0.0d;
                        exportState.resultState.paramF4 = 0.0d;
                        exportState.resultState.infoFlags = 0;

                        writeComment("Station orientation: azimuth");

                        writeHeight(exportState);
                        writeOccupation(scanState, exportState);
                    }
                    break;
                case 102:
                    exportState.pointType = 0;
                    exportState.resultState.reset();
                    exportState.height = -9999.0d;
                    if (!deleted && spRef != null) {
                        exportState.pointType = actionType;
                        exportState.resultState.id = -1;
                        exportState.resultState.active = true;
                        exportState.resultState.pointId = scanState.journalEntry.mainPointId;
                        exportState.resultState.utcDate = scanState.journalEntry.utcDate;
                        exportState.resultState.utcTime = scanState.journalEntry.utcTime;
                        exportState.resultState.linkedActionRecId = scanState.journalEntry.linkedActionRecId;
                        exportState.resultState.paramS1 = scanState.journalEntry.paramS1;
                        exportState.resultState.paramS2 = "";
                        exportState.resultState.paramS3 = "";
                        exportState.resultState.paramS4 = "";
                        exportState.resultState.paramF1 = 0.0d;
                        exportState.resultState.paramF2 = scanState.journalEntry.paramF1;
                        exportState.resultState.paramF3 = 0.0d;
                        exportState.resultState.paramF4 = 0.0d;
                        exportState.resultState.infoFlags = 0;

                        writeComment("Station orientation: none");

                        writeHeight(exportState);
                        writeOccupation(scanState, exportState);
                        // With no orientation, a BK line is written straight away with backsight
                        // "0" and zero angles.
                        writeBacksight(exportState, spRef, null, 0.0d, 0.0d, false, 0.0d, 0.0d);
                    }
                    break;
                case 110:
                    exportState.pointType = 0;
                    exportState.resultState.reset();
                    exportState.height = -9999.0d;
                    if (!deleted && spRef != null) {
                        exportState.pointType = actionType;
                        exportState.resultState.id = -1;
                        exportState.resultState.active = true;
                        exportState.resultState.pointId = scanState.journalEntry.mainPointId;
                        exportState.resultState.utcDate = scanState.journalEntry.utcDate;
                        exportState.resultState.utcTime = scanState.journalEntry.utcTime;
                        exportState.resultState.linkedActionRecId = scanState.journalEntry.linkedActionRecId;
                        exportState.resultState.paramS1 = scanState.journalEntry.paramS1;
                        exportState.resultState.paramS2 = "";
                        exportState.resultState.paramS3 = "";
                        exportState.resultState.paramS4 = "";
                        exportState.resultState.paramF1 = scanState.journalEntry.paramF11;
                        exportState.resultState.paramF2 = scanState.journalEntry.paramF1;
                        exportState.resultState.paramF3 = 0.0d;
                        exportState.resultState.paramF4 = scanState.journalEntry.paramF12;
                        exportState.resultState.infoFlags = 0;

                        // exportResections decides how a resection setup appears. If set, the
                        // comments and HI line are written without an OC line, and the station
                        // point is written later as an SP line when the observations end. If not
                        // set, an OC line follows, making it an ordinary occupation.
                        if (exportState.options.exportResections) {
                            writeComment("Resection");
                            writeCommentFormat("Resection: ground to grid scale factor: %1$s",
                                    exportState.options.formatNumber(exportState.resultState.paramF4, 9));
                            writeCommentFormat("Resection: azimuth correction: %1$s",
                                    exportState.options.formatAngle(exportState.resultState.paramF1, 9));
                            writeCommentFormat("Resection: RMS E: %1$s",
                                    exportState.options.formatDistance(scanState.journalEntry.paramF5, 9));
                            writeCommentFormat("Resection: RMS N: %1$s",
                                    exportState.options.formatDistance(scanState.journalEntry.paramF6, 9));
                            writeCommentFormat("Resection: RMS Z: %1$s",
                                    exportState.options.formatDistance(scanState.journalEntry.paramF7, 9));
                            writeHeight(exportState);
                        } else {
                            writeComment("Note: resection converted to normal station by user request");
                            writeCommentFormat("Resection: ground to grid scale factor: %1$s",
                                    exportState.options.formatNumber(exportState.resultState.paramF4, 9));
                            writeCommentFormat("Resection: azimuth correction: %1$s",
                                    exportState.options.formatAngle(exportState.resultState.paramF1, 9));
                            writeCommentFormat("Resection: RMS E: %1$s",
                                    exportState.options.formatDistance(scanState.journalEntry.paramF5, 9));
                            writeCommentFormat("Resection: RMS N: %1$s",
                                    exportState.options.formatDistance(scanState.journalEntry.paramF6, 9));
                            writeCommentFormat("Resection: RMS Z: %1$s",
                                    exportState.options.formatDistance(scanState.journalEntry.paramF7, 9));
                            writeHeight(exportState);
                            writeOccupation(scanState, exportState);
                        }
                    }
                    break;
                case 120:
                    // Observations count only while a setup is active, the entry is not deleted
                    // and scanState.pointCode is 300. The stored pointType then decides how they
                    // are written.
                    if (!deleted && exportState.resultState.active && scanState.pointCode == 300) {
                        int subNum = exportState.pointType;
                        if (subNum != 110) {
                            switch (subNum) {
                                case 100:
                                    // Point-oriented setup: the bearing is computed by
                                    // GeoMath.bearing from the easting and northing of the station
                                    // and the sighted point. It is written with the circle
                                    // reading, zenith and corrected slope distance in BK and BD
                                    // lines.
                                    SurveyPoint ptObj = JournalScanner.findPointById(exportState.resultState.pointId);
                                    if (ptObj != null && spRef != null) {
                                        double distanceOffset = scanState.journalEntry.paramF10 / 1000.0d;
                                        double heightOffset = scanState.journalEntry.paramF13 / 1000.0d;
                                        double hr = scanState.journalEntry.paramF1 + heightOffset;
                                        double circle = scanState.journalEntry.paramF5;
                                        double azimuth = GeoMath.bearing(ptObj.getCoordEasting(), ptObj.getCoordNorthing(),
                                                spRef.getCoordEasting(), spRef.getCoordNorthing());
                                        double zenith = scanState.journalEntry.paramF6;
                                        double slope = scanState.journalEntry.paramF7 + distanceOffset;
                                        updateHeight(exportState, hr);
                                        writeBacksight(exportState, ptObj, spRef, circle, azimuth, true, zenith, slope);
                                    }
                                    break;
                                case 101:
                                    SurveyPoint ptObj2 = JournalScanner.findPointById(exportState.resultState.pointId);
                                    if (ptObj2 != null) {
                                        // Azimuth-oriented setup: HI is repeated, then a BK line
                                        // carries the circle reading and the stored azimuth, with
                                        // no BD line.
                                        writeHeight(exportState);
                                        writeBacksight(exportState, ptObj2, null, scanState.journalEntry.paramF5,
                                                exportState.resultState.paramF1, false, 0.0d, 0.0d);
                                    }
                                    break;
                                case 102:
                                    JournalScanner.findPointById(exportState.resultState.pointId);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Resection setup: a zero slope stays zero instead of receiving the
                            // offset, so angle-only observations keep SD at 0. Example: paramF7 0
                            // with paramF10 25 gives 0, while paramF7 50 gives 50.025.
                            // Observations become RS lines when resections are exported, and SS
                            // lines from the station otherwise.
                            SurveyPoint ptObj3 = JournalScanner.findPointById(exportState.resultState.pointId);
                            if (ptObj3 != null && spRef != null) {
                                double distanceOffset = scanState.journalEntry.paramF10 / 1000.0d;
                                double heightOffset = scanState.journalEntry.paramF13 / 1000.0d;
                                updateHeight(exportState, scanState.journalEntry.paramF1 + heightOffset);
                                double azimuth = scanState.journalEntry.paramF5;
                                double zenith = scanState.journalEntry.paramF6;
                                double slope = scanState.journalEntry.paramF7;
                                double slantDist = slope != 0.0d ? slope + distanceOffset : 0.0d;
                                if (exportState.options.exportResections) {
                                    String azFmt = exportState.options.formatAngle(azimuth, 4);
                                    String zeFmt = exportState.options.formatAngle(zenith, 4);
                                    String sdFmt = exportState.options.formatDistance(slantDist, 6);
                                    Object[] resectionArgs = new Object[]{
                                            spRef.getPointName(),
                                            azFmt,
                                            zeFmt,
                                            sdFmt
                                    };
                                    String resectionLine = StringFormat.formatWithLocale(Locale.ENGLISH, "RS,PN%s,CR%s,ZE%s,SD%s", resectionArgs);
                                    addQuoted(resectionLine);
                                } else {
                                    writeResectionRecord(exportState, ptObj3, spRef, azimuth, zenith, slantDist);
                                }

                                // the next entry is no longer a resection measurement
                                if (scanState.nextCode != 300 || scanState.nextQualifier != 120) {
                                    if (exportState.options.exportResections) {
                                        acceptPoint(exportState, ptObj3);
                                    } else {
                                        writeComment("Note: end of original resection measures to reference points");
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return 1;
    }

    /**
     * UTF-8 is passed to RecordBuffer with a null second argument, and the database is kept for
     * every query the export runs.
     */
    public RtkReportWriter(PointDatabase pointDatabase) {
        super("UTF-8", null);
        database = pointDatabase;
    }

    /**
     * Returns true only after the header, the journal scan over rangeStart and rangeEnd, and the
     * optional point pass are written and close has run. It returns false without writing when the
     * database, its SqliteHelper or the output file cannot be used. It also returns false when any
     * step throws, after printing the exception and attempting close.
     */
    public boolean export(Context context, String outPath, JobExportSettings options, ExtendedTaskCallbacks callbacks, int rangeStart, int rangeEnd) {
        boolean result = false;
        if (database == null) {
            return result;
        }
        SqliteHelper db = database.getDatabase();
        if (db == null) {
            return result;
        }

        if (!db.isOpen()) {
            return result;
        }
        if (!openFile(context, outPath, null)) {
            return result;
        }
        try {
            String jobName = options.jobName;
            Locale en = Locale.ENGLISH;

            // unit is 0 and fills both AD and EC in the MO line, and EO is always 0.0.
            int unit = 0;
            // The month is printed as options.month + 1, so a stored 0 appears as 01.
            Object[] jbArgs = new Object[]{
                    jobName,
                    StringFormat.formatWithLocale(en, "%02d-%02d-%04d", options.month + 1, options.day, options.year),
                    StringFormat.formatWithLocale(en, "%02d:%02d:%02d", options.hour, options.minute, options.second)
            };
            String line = StringFormat.formatWithLocale(en, "JB,NM%s,DT%s,TM%s", jbArgs);
            addQuoted(line);

            CoordinateProject instance = CoordinateSystemManager.getInstance();
            String coordSysName;

            // RTCM-based conversion reports "RTCM-RS" only when the new decoding is off. With the
            // new decoding the name is empty, and the reference-system line then uses its no-name
            // wording. Other conversions use the trimmed coordinate system name.
            if (ProjectManager.getInstance().getCoordSystemType() == CoordinateConversionType.RTCMCoordinateConversion) {

                if (!SystemConfig.getInstance().isUseNewRtcmDecoding()) {
                    coordSysName = "RTCM-RS";
                } else {
                    coordSysName = "";
                }
            } else {
                coordSysName = instance.getCoordinateSystemName().trim();
            }

            Object[] moArgs = new Object[]{
                    unit,
                    options.distanceUnit,
                    options.scaleFactor,
                    unit,
                    0.0d,
                    options.angularUnit
            };
            String moLine = StringFormat.formatWithLocale(en, "MO,AD%d,UN%d,SF%.8f,EC%d,EO%.1f,AU%d", moArgs);
            addQuoted(moLine);

            String verLine = "--" + VersionInfo.format(options.appVersion, true, true);
            addQuoted(verLine);

            addQuoted("--CRD: Alphanumeric");

            // The reference-system comment follows the app language: Italian and Czech get their
            // own labels, and every other language gets the English one.
            if (AppHelper.isItalian()) {
                String rsymLine = coordSysName.isEmpty() ? "--Sistema di Riferimento: altro" : "--Sistema di Riferimento: " + coordSysName;
                addQuoted(rsymLine);
            } else {
                String cz = AppHelper.getAppContext().getResources().getConfiguration().locale.getISO3Language();
                if (cz.equals("cze")) {
                    String rsymLine = coordSysName.isEmpty() ? "--Uziv. defin.: bezejmen\u00fd" : "--Uziv. defin.: " + coordSysName;
                    addQuoted(rsymLine);
                } else {
                    String rsymLine = coordSysName.isEmpty() ? "--Reference System: noname" : "--Reference System: " + coordSysName;
                    addQuoted(rsymLine);
                }
            }

            // Equipment comes from the Antenna table when the table exists and returns an entry.
            // Otherwise the project's instrument name is reported as user defined, with serial
            // "unknown".
            String instName = "";
            if (db.tableExists("Antenna")) {
                Station antenna = AntennaTable.loadEndAntenna(db, false, null);
                if (antenna != null) {
                    Object[] instArgs = new Object[]{
                            "Acme",
                            antenna.name,
                            antenna.remark
                    };
                    instName = StringFormat.formatWithLocale(en, "%s, %s, SN:%s", instArgs);
                }
            }
            if (instName.isEmpty()) {
                String project = ProjectManager.getInstance().getInstrument();
                Object[] defaultInstArgs = new Object[]{
                        "User Defined",
                        project,
                        "unknown"
                };
                instName = StringFormat.formatWithLocale(en, "%s, %s, SN:%s", defaultInstArgs);
            }
            String antLine = "--Equipment: " + instName;
            addQuoted(antLine);

            String antTypeName = "";
            if (db.tableExists("Antenna")) {
                NamedLocation namedLocation = AntennaTable.loadEndAntenna(db, false, null);
                if (namedLocation != null) {
                    // The fields map as follows: RA is x, SHMP is y, L1 is y plus z and L2 is y
                    // plus radius. %-12s pads the name to 12 characters, so "AB1" prints as AB1
                    // followed by nine spaces, then " NONE".
                    Object[] antTypeArgs = new Object[]{
                            namedLocation.name,
                            namedLocation.x,
                            namedLocation.y,
                            namedLocation.y + namedLocation.z,
                            namedLocation.y + namedLocation.radius
                    };
                    antTypeName = StringFormat.formatWithLocale(en, "[%-12s NONE],RA%.4fm,SHMP%.4fm,L1%.4fm,L2%.4fm,--", antTypeArgs);
                }
            }
            // Without antenna data, a fixed null-antenna name is written with all four values at
            // zero.
            if (antTypeName.isEmpty()) {
                Object[] defaultAntTypeArgs = new Object[]{
                        "ADVNULLATENNA",
                        0.0d,
                        0.0d,
                        0.0d,
                        0.0d
                };
                antTypeName = StringFormat.formatWithLocale(en, "[%-12s NONE],RA%.4fm,SHMP%.4fm,L1%.4fm,L2%.4fm,--", defaultAntTypeArgs);
            }

            String antTypeLine = "--Antenna Type: " + antTypeName;
            addQuoted(antTypeLine);
            addQuoted("--Localization File: None");

            String localName = "";
            if (ProjectManager.getInstance().getCoordSystemType() != CoordinateConversionType.RTCMCoordinateConversion) {
                // normalizeCode turns the localization state into a code; codes 1 to 4 pick a
                // label. Any other code, or an RTCM conversion, reports None.
                int localCode = AntennaCodes.normalizeCode(instance.getSettings().getState());
                if (localCode == 1) {
                    localName = "Standard Localization";
                } else if (localCode == 2) {
                    localName = "Standard Localization (using original 7 parameters)";
                } else if (localCode == 3) {
                    localName = "OnePointGPSLocalization/LDP";
                } else if (localCode == 4) {
                    localName = "OnePointGPSLocalization/LDP (using original 7 parameters)";
                }
            }
            if (localName.isEmpty()) {
                localName = "None";
            }
            String localLine = "--Localization Type: " + localName;
            addQuoted(localLine);

            // The geoid file comes from the RTK processor's geoid settings when old RTCM decoding
            // is in use and that geoid is enabled. Otherwise it comes from the project's geoid
            // parameters, or is reported as "None".
            String geoidPath = "";
            if (ProjectManager.getInstance().getCoordSystemType() == CoordinateConversionType.RTCMCoordinateConversion
                    && !SystemConfig.getInstance().isUseNewRtcmDecoding()) {
                CoordinateSystem_GeoidPar geoid = instance.getRtkProcessor().getGeoidPar();
                if (geoid.getBUse()) {
                    geoidPath = geoid.getSzGeoidFile();
                }
            }
            if (geoidPath.isEmpty()) {
                CoordinateSystem_GeoidPar projectGeoid = instance.getGeoidParameter();
                if (projectGeoid.getBUse()) {
                    geoidPath = projectGeoid.getSzGeoidFile();
                } else {
                    geoidPath = "None";
                }
            }
            String geoidLine = "--Geoid Separation File: " + geoidPath;
            addQuoted(geoidLine);

            addQuoted("--Grid Adjustment File: None");
            addQuoted("--GPS Scale: 1.00000000");

            String methodName;
            String connectType = "";
            String mountpoint;
            String rtkMethodHint = "None";
            Settings2 gpsConfig = GpsConfigManager.getInstance().getConfig();

            // The RTK method is worked out only for config version 2. Mode ordinals pick the
            // device label, network type and mountpoint, and NTRIP settings are loaded for
            // ordinals 1 and 4. Example: ordinal 2 prints "Auto, Device: <radio label>, Network:
            // None " with a trailing space from the empty mountpoint.
            int configVersion = AntennaCodes.normalizeCode(gpsConfig.version);
            if (configVersion == 2) {
                switch (gpsConfig.config.getMode().ordinal()) {
                    case 1: {
                        NtripConfig ntripNetwork = NtripConfig.getInstance();
                        ntripNetwork.loadConfig();
                        NtripSettings ntripSettings = ntripNetwork;
                        methodName = context.getString(R.string.string_network_mode_gprs);
                        connectType = context.getString(R.string.network_connect_type_ntrip);
                        mountpoint = ntripSettings.getMountpoint();
                        rtkMethodHint = "Auto";
                        break;
                    }
                    case 2:
                        methodName = context.getString(R.string.datalink_radio);
                        mountpoint = "";
                        connectType = "None";
                        rtkMethodHint = "Auto";
                        break;
                    case 3:
                    case 5:
                        methodName = context.getString(R.string.datalink_extradio);
                        mountpoint = "";
                        connectType = "None";
                        rtkMethodHint = "Auto";
                        break;
                    case 4: {
                        NtripConfig ntripNetwork2 = NtripConfig.getInstance();
                        ntripNetwork2.loadConfig();
                        NtripSettings ntripSettings2 = ntripNetwork2;
                        methodName = context.getString(R.string.datalink_phonenetwork);
                        connectType = context.getString(R.string.network_connect_type_ntrip);
                        mountpoint = ntripSettings2.getMountpoint();
                        rtkMethodHint = "Auto";
                        break;
                    }
                    case 6:
                        methodName = "LBAND";
                        mountpoint = "";
                        connectType = "None";
                        rtkMethodHint = "Auto";
                        break;
                    case 8:
                        mountpoint = "";
                        connectType = "None";
                        rtkMethodHint = "SBAS";
                        methodName = "None";
                        break;
                    case 9:
                        methodName = context.getString(R.string.datalink_btradio);
                        mountpoint = "";
                        connectType = "None";
                        rtkMethodHint = "Auto";
                        break;
                    default:
                        methodName = "None";
                        mountpoint = "";
                        break;
                }
            } else {
                methodName = "None";
                mountpoint = "";
            }
            Object[] rtkMethodArgs = new Object[]{
                    rtkMethodHint,
                    methodName,
                    connectType,
                    mountpoint
            };
            String rtkMethodText = StringFormat.formatWithLocale(en, "%s, Device: %s, Network: %s %s", rtkMethodArgs);
            String rtkLine = "--RTK Method: " + rtkMethodText;
            addQuoted(rtkLine);

            // The header block is committed before the journal scan begins.
            commitCurrent();
            // Every ExportState field the callbacks use is set here. state starts at 0, so the
            // first handler call always performs its height reset.
            ExportState exportState = new ExportState();
            exportState.options = options;
            exportState.seenNames = new ArrayList<>(256);
            exportState.exportedNames = new ArrayList<>(4);
            exportState.headerWritten = false;
            exportState.baseCoords = new Position();
            exportState.gpsColumns = null;
            // hasCovariance is fixed for the whole export, so Covariance queries are skipped
            // entirely when the table is absent.
            exportState.hasCovariance = db.tableExists("Covariance");
            exportState.calcPoints = new ArrayList<>(16);
            exportState.heightState = new HeightState();
            // These one-element arrays receive the rover coordinates from UnitUtils.toGeocentric
            // and are reused for every point.
            exportState.ecefX = new double[1];
            exportState.ecefY = new double[1];
            exportState.ecefZ = new double[1];
            exportState.pointType = 0;
            exportState.resultState = new ActiveStnDao.ActiveStn();
            exportState.height = -9999.0d;
            exportState.resectionPoints = new ArrayList<>(32);
            exportState.state = 0;
            JournalScanner jscanner = new JournalScanner(database);

            jscanner.scanJournal(this, exportState, callbacks, rangeStart, rangeEnd);

            // The point pass runs after the scan, so it can skip every name the journal already
            // wrote.
            if (options.exportNonSurveyedPoints) {
                exportPoints(exportState);
            }
            close(context);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                close(context);
            } catch (Exception closeEx) {
                closeEx.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes an SP line with grid N, E and EL to 3 decimals, unless a point of the same name
     * ignoring case was already accepted, and returns whether it wrote. Example: after "P1" is
     * written, "p1" returns false and writes nothing.
     */
    @Override
    public boolean acceptPoint(ExportState state, SurveyPoint pt) {
        String name = pt.getPointName();
        if (state.containsName(name)) {
            return false;
        }
        String northStr = state.options.formatDistance(pt.getCoordNorthing(), 3);
        String eastStr = state.options.formatDistance(pt.getCoordEasting(), 3);
        String zStr = state.options.formatDistance(pt.getCoordElevation(), 3);

        Object[] args = new Object[]{
                name,
                northStr,
                eastStr,
                zStr,
                pt.getComment()
        };
        String line = StringFormat.formatWithLocale(Locale.ENGLISH, "SP,PN%s,N %s,E %s,EL%s,--%s", args);
        addQuoted(line);

        state.addName(name);
        return true;
    }

    /**
     * Rover height last written to the report, where -9999 in both heights means nothing is
     * written yet. heightMode 3 is labelled slant and 1 vertical.
     */
    private static final class HeightState {
        private double slantHeight = -9999.0d;
        private double verticalHeight = -9999.0d;
        private int heightMode = 1;

        /**
         * Returns slant minus vertical in mode 1, and 0 in any other mode. Example: slant 2.0 and
         * vertical 0.5 give 1.5, and both at -9999 give 0.
         */
        public double getAdjustedHeight() {
            if (heightMode != 1) {
                return 0.0;
            }
            return slantHeight - verticalHeight;
        }
    }

    private static final class CalcPointEntry {
    }

    /**
     * Mutable context shared by every callback of one export, created and filled in export.
     */
    public static final class ExportState {
        private JobExportSettings options;
        /**
         * Set when the first BP line is written; it gates the output of input points that have no
         * base.
         */
        private boolean headerWritten;

        /**
         * The last base written in a BP line, with its converted coordinates in dataA, dataB and
         * dataC for the G1 deltas.
         */
        private Position baseCoords;
        private boolean baseChanged;
        /**
         * seenNames holds the lower-cased names written as SP lines by acceptPoint. exportedNames
         * holds the exact names written as GPS lines; exportPoints skips both.
         */
        private ArrayList<String> seenNames;
        private ArrayList<String> exportedNames;

        private ArrayList<CalcPointEntry> calcPoints;

        /**
         * Column-index caches, each filled from the first cursor of its table and reused for the
         * rest of the export.
         */
        private ParamCursor gpsColumns;
        private boolean hasCovariance;
        private StationColumns covarianceColumns;
        private CovarianceCursor calcPointColumns;

        private HeightState heightState;

        private double[] ecefX;
        private double[] ecefY;
        private double[] ecefZ;


        /**
         * pointType is the action type of the active setup (100, 101, 102 or 110), or 0 when none
         * is active. resultState is the active station record, and height is the target height,
         * with -9999 meaning unset.
         */
        private int pointType;
        private ActiveStnDao.ActiveStn resultState;
        private double height;
        private ArrayList<SurveyPoint> resectionPoints;


        /**
         * 0 before any callback, 1 after handleType200 and 2 after handleType300; switching
         * between them resets the heights.
         */
        private int state;


        /**
         * Resets the target height and rover height state only when arriving from another state,
         * so a run of point entries does not repeat its height lines. Example: calls to
         * handleType200, handleType200, then handleType300 reset on the first and third call only.
         */
        void enterStateOne() {
            if (state != 1) {
                state = 1;
                height = -9999.0;
                heightState.heightMode = 1;
                heightState.slantHeight = -9999.0;
                heightState.verticalHeight = -9999.0;
            }
        }

        void enterStateTwo() {
            if (state != 2) {
                state = 2;
                height = -9999.0;
                heightState.heightMode = 1;
                heightState.slantHeight = -9999.0;
                heightState.verticalHeight = -9999.0;
            }
        }

        /**
         * The lookup is case-insensitive because names are stored lower-cased. A null name throws
         * on toLowerCase.
         */
        public boolean containsName(String name) {
            return seenNames.contains(name.toLowerCase());
        }

        /**
         * Adds the lower-cased name once; a repeat in any letter case is ignored.
         */
        public void addName(String name) {
            String lower = name.toLowerCase();
            if (!seenNames.contains(lower)) {
                seenNames.add(lower);
            }
        }
    }
}
