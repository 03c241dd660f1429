/*
 * Writes the non-deleted points of a survey database to a delimited text file in a caller-chosen
 * encoding. exportPoints checks the file name and database and then hands off to writeRows.
 * writeRows may first write a header line. It then writes one line per point that passes a type
 * filter, building each cell from the point record, its linked survey record and that record's
 * covariance. A GIS attribute column expands into several cells: the header takes them from a
 * layer's feature names, and each row takes them from that point's attribute texts, padded to the
 * header's count. On any exception the partial file is deleted and false is returned.
 */
package export3;

import android.database.Cursor;

import project.store.PointDatabase;
import project.store.ExportFormat;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.project.data.PointType;
import com.bratania.project.dataexport.ExportFormatType;
import com.bratania.project.dataexport.ExportFormatField;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointTypeFilter;
import com.bratania.survey.record.SurveyRecord;

import app.files.SqliteHelper;
import app.files.FileUtils;
import app.files.Point3D;

import angle.AngleConverter;
import app.activity.AppHelper;
import app.gnss2.GnssTime;
import app.gnss2.KalmanState;
import app.survey.db.AttributeTable;
import app.survey.db.CovarianceTable;
import gnss.data.GeoPose;
import text.StringFormat;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AntennaCodes;

/**
 * 点位导出引擎。
 */
public class PointExporter {

    /**
     * Options for one export. columns fixes the order of output cells. layerName and fieldName
     * select the attribute layer and feature set for the GIS attribute column. Both strings are
     * tested with isEmpty, so they must be non-null even when no attribute column is used.
     */
    public static final class ExportConfig {
        public ArrayList<ExportFormatField> columns;
        public String                      layerName;
        public String                      fieldName;
    }

    /**
     * Returns false without touching the disk when the trimmed file name is empty or the database
     * is null or closed; otherwise the result of writeRows is returned. filename must be non-null
     * because trim is called on it directly.
     */
    public static boolean exportPoints(GeoBaseActivity activity, SqliteHelper db, String filename, ExportFormat format, String encoding, ExportConfig config) {
        // The trimmed name is used both for the emptiness check and as the output path, so "
        // points.csv " is written as "points.csv".
        String filenameTrimmed = filename.trim();
        if (filenameTrimmed.isEmpty()) {
            return false;
        }

        if (db != null && db.isOpen()) {
            return writeRows(db, filenameTrimmed, format, encoding, config);
        }

        return false;
    }

    /**
     * Returns true only if the header and every point line were written without an exception. Rows
     * are emitted in cursor order, and each cell comes from a switch over the column's enum
     * ordinal.
     */
    private static boolean writeRows(SqliteHelper db, String filename,
                                     ExportFormat format, String encoding, ExportConfig config) {
        Cursor cursor = null;
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            // Opened without append mode, so an existing file at this path is truncated before
            // anything is written.
            outputStream = new FileOutputStream(filename);
            // Set only while the header is written. With writeHead false it stays 0, so
            // queryPaddedValues adds no padding and the attribute column yields exactly as many
            // cells as each point has values.
            int gisFieldCount = 0;
            if (format.writeHead) {
                // indexOf gives -1 when the columns hold no GIS attribute field, and then the
                // expansion branch below never runs.
                int gisFieldIndex = config.columns.indexOf(ExportFormatField.FORMAT_FIELD_GISATTRIBUTES);
                StringBuilder headerLine = new StringBuilder();
                // The attribute field names read from the layer are written in place of the GIS
                // attribute column.
                for (int col = 0; col < config.columns.size(); col++) {
                    if (col == gisFieldIndex) {
                        // The header names come from a query that is not bound to one point. Their
                        // count becomes the width every row's attribute block is padded to.
                        ArrayList<String> gisNames = queryFeatureValues(db, config.layerName, config.fieldName);
                        gisFieldCount = gisNames.size();
                        for (int i = 0; i < gisFieldCount; i++) {
                            // A separator is added only once the line already holds text. For
                            // example, columns [Name, GIS, Code] with names ["A","B"] and
                            // separator "," give "Name,A,B,Code".
                            if (headerLine.length() > 0) {
                                headerLine.append(format.listSeparator);
                            }
                            headerLine.append(gisNames.get(i));
                        }
                        continue;
                    }
                    if (headerLine.length() > 0) {
                        headerLine.append(format.listSeparator);
                    }
                    headerLine.append(config.columns.get(col).toString());
                }
                // Lines end in CRLF. getBytes(String) throws for an unsupported charset name,
                // which lands in the catch below and deletes the file.
                headerLine.append("\r\n");
                outputStream.write(headerLine.toString().getBytes(encoding));
            }

            ArrayList<String> rowValues = new ArrayList<>();
            // Only rows with DeleteSign=0 are exported; the null check guards against a cursor
            // never being returned.
            cursor = db.rawQuery("select * from Point where DeleteSign=0;", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PointRecord pointRecord = new PointRecord();
                    pointRecord.loadFromCursor(cursor, null);
                    // The survey-point CSV format keeps only POINT_TYPE_SURVEY points. Every other
                    // format defers to PointTypeFilter.isPointVisible instead.
                    if (format.uid.equals(ExportFormatType.FormatType_SURVEY_POINT_CSV.getFormatName())) {
                        if (pointRecord.pointType != PointType.POINT_TYPE_SURVEY) {
                            continue;
                        }
                    } else if (!PointTypeFilter.isPointVisible(1, pointRecord)) {
                        continue;
                    }

                    SurveyRecord surveyRecord = null;
                    // A gpsId that is null, empty or the literal text "NULL" in any case counts as
                    // having no linked survey record. Then every survey-derived cell below falls
                    // back to its default.
                    if (pointRecord.gpsId != null && !pointRecord.gpsId.isEmpty() && !pointRecord.gpsId.equalsIgnoreCase("NULL")) {
                        surveyRecord = PointDatabase.findRecordById(db, pointRecord.gpsId);
                    }

                    KalmanState covariance = new KalmanState();
                    // Covariance is fetched only when a survey record exists, and fetchCovariance
                    // fills the KalmanState in place. hasCovariance alone gates the cells for
                    // ordinals 33 to 41.
                    boolean hasCovariance = surveyRecord != null && CovarianceTable.fetchCovariance(db, pointRecord.gpsId, covariance);
                    // The list is reused for every point, so it must be cleared before filling the
                    // next row.
                    rowValues.clear();

                    for (int col = 0; col < config.columns.size(); col++) {
                        ArrayList<String> gisValues = null;
                        ExportFormatField column = config.columns.get(col);
                        String value = "";
                        // Cases are keyed to the declaration order of ExportFormatField, so
                        // reordering that enum silently moves data between columns. Ordinals with
                        // no case, and case 25, leave the cell as the empty string.
                        switch (column.ordinal()) {
                            case 1:
                                value = pointRecord.name;
                                break;
                            case 2:
                                value = pointRecord.code;
                                break;
                            case 3:
                                value = AngleConverter.formatAngle(pointRecord.latitude, format.angleFormat, 9);
                                // GB18030 output without Chinese UI: replace angle symbols with letters
                                if (!AppHelper.isChineseLanguage() && encoding.equals("GB18030")) {
                                    value = value.replace("\u00b0", "d")
                                            .replace("\u2032", "m")
                                            .replace("'", "m")
                                            .replace("\u2033", "s")
                                            .replace("\"", "s");
                                }
                                break;
                            case 4:
                                value = AngleConverter.formatAngle(pointRecord.longitude, format.angleFormat, 9);
                                if (!AppHelper.isChineseLanguage() && encoding.equals("GB18030")) {
                                    value = value.replace("\u00b0", "d")
                                            .replace("\u2032", "m")
                                            .replace("'", "m")
                                            .replace("\u2033", "s")
                                            .replace("\"", "s");
                                }
                                break;
                            case 5:
                                // Heights and local offsets go through
                                // UnitUtils.formatLengthDigits with 3 as the digit argument.
                                value = UnitUtils.formatLengthDigits(pointRecord.altitude, 3);
                                break;
                            case 6:
                                value = UnitUtils.formatLengthDigits(pointRecord.localOffset.getDx(), 3);
                                break;
                            case 7:
                                value = UnitUtils.formatLengthDigits(pointRecord.localOffset.getDy(), 3);
                                break;
                            case 8:
                                value = UnitUtils.formatLengthDigits(pointRecord.localOffset.getDh(), 3);
                                break;
                            case 9:
                                // Survey-derived cells from here on stay empty when the point has
                                // no survey record.
                                if (surveyRecord != null) {
                                    // Locale.ENGLISH keeps the output free of locale-specific
                                    // digits and decimal commas, so numbers do not pick up a comma
                                    // that could clash with the separator.
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", surveyRecord.pointData.getSatelliteCount());
                                    break;
                                }
                                break;
                            case 10:
                                if (surveyRecord != null) {
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", surveyRecord.pointData.getTrackedCount());
                                    break;
                                }
                                break;
                            case 11:
                                if (surveyRecord != null) {
                                    // The error is passed through UnitUtils.toDisplayLength before
                                    // printing with five decimals, as is done for the vertical
                                    // error below.
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.5f", UnitUtils.toDisplayLength(surveyRecord.pointData.getHorizontalError()));
                                    break;
                                }
                                break;
                            case 12:
                                if (surveyRecord != null) {
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.5f", UnitUtils.toDisplayLength(surveyRecord.pointData.getVerticalError()));
                                    break;
                                }
                                break;
                            case 13:
                                if (surveyRecord != null) {
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", surveyRecord.pointData.getPdop());
                                    break;
                                }
                                break;
                            case 14:
                                if (surveyRecord != null) {
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", surveyRecord.pointData.getHdop());
                                    break;
                                }
                                break;
                            case 15:
                                if (surveyRecord != null) {
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", surveyRecord.pointData.getVdop());
                                    break;
                                }
                                break;
                            case 16:
                                // Unlike the other survey cells, this one is never empty: points
                                // without a survey record get the literal "FIXED".
                                value = surveyRecord != null ? surveyRecord.pointData.getStatusMark() : "FIXED";
                                break;
                            case 17:
                                if (surveyRecord != null) {
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", surveyRecord.pointData.getDataAge());
                                    break;
                                }
                                break;
                            case 18:
                                if (surveyRecord != null) {
                                    GnssTime gnssTime = surveyRecord.pointData.getRawEpochs();
                                    // Month and day are zero-padded to two digits, giving a
                                    // year-month-day text.
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%d-%02d-%02d", gnssTime.getYear(), gnssTime.getMonth(), gnssTime.getDay());
                                    break;
                                }
                                break;
                            case 19:
                                if (surveyRecord != null) {
                                    GnssTime gnssTime = surveyRecord.pointData.getRawEpochs();
                                    // Fields are zero-padded, so hour 9, minute 5 and second 3
                                    // give "09:05:03".
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%02d:%02d:%02d", gnssTime.getHour(), gnssTime.getMinute(), gnssTime.getSecond());
                                    break;
                                }
                                break;
                            case 22:
                                if (surveyRecord != null) {
                                    value = UnitUtils.formatLengthDigits(surveyRecord.orientation.getDefaultHeight(), 3);
                                    break;
                                }
                                break;
                            case 23:
                                if (surveyRecord != null) {
                                    value = UnitUtils.formatLengthDigits(surveyRecord.pointData.getOrientation().north, 3);
                                    break;
                                }
                                break;
                            case 24:
                                if (surveyRecord != null) {
                                    value = UnitUtils.formatLengthDigits(surveyRecord.pointData.getOrientation().east, 3);
                                    break;
                                }
                                break;
                            case 25:
                                break;
                            case 26:
                                // The padded attribute texts are kept in gisValues and later
                                // replace this single cell with several cells, so value is reset
                                // to empty.
                                gisValues = queryPaddedValues(db, pointRecord.id, config.layerName, config.fieldName, gisFieldCount);
                                value = "";
                                break;
                            case 27:
                                // Points without a survey record still get a solution name, taken
                                // from AntennaCodes.nameOf(1).
                                value = surveyRecord != null ? AntennaCodes.nameOf(surveyRecord.pointData.getSolutionType()) : AntennaCodes.nameOf(1);
                                break;
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                                // Any exception while reading the pose is printed and leaves the
                                // cell empty, so one bad record does not abort the whole export.
                                try {
                                    if (surveyRecord != null) {
                                        GeoPose gisPose = surveyRecord.pointData.getTargetPoint();
                                        if (gisPose != null) {
                                            switch (column.ordinal()) {
                                                case 29:
                                                    // When |roll| < 80 the value is 90 - |roll|, so a
                                                    // roll of 30 gives 60. Otherwise the value is
                                                    // asin(sqrt(sin²pitch + sin²roll)) converted to
                                                    // degrees, so pitch 0 with roll 85 gives asin(sin
                                                    // 85°) = 85.
                                                    value = AngleConverter.formatAngle(Math.abs(gisPose.getRoll()) < 80.0D ? 90.0D - Math.abs(gisPose.getRoll()) : Math.asin(Math.sqrt(Math.pow(Math.sin(gisPose.getPitch() * 3.141592653589793D / 180.0D), 2.0D) + Math.pow(Math.sin(gisPose.getRoll() * 3.141592653589793D / 180.0D), 2.0D))) * 180.0D / 3.141592653589793D, format.angleFormat, 8);
                                                    break;
                                                case 28:
                                                    // This uses the reverse threshold from case 29:
                                                    // |roll| > 80 passes |roll| through, and anything
                                                    // else uses the tilt formula. For example, pitch 3
                                                    // and roll 4 give sin² values 0.002739 + 0.004866 =
                                                    // 0.007605, a square root of 0.08721 and an asin of
                                                    // about 5.003°.
                                                    value = AngleConverter.formatAngle(Math.abs(gisPose.getRoll()) > 80.0D ? Math.abs(gisPose.getRoll()) : Math.asin(Math.sqrt(Math.pow(Math.sin(gisPose.getPitch() * 3.141592653589793D / 180.0D), 2.0D) + Math.pow(Math.sin(gisPose.getRoll() * 3.141592653589793D / 180.0D), 2.0D))) * 180.0D / 3.141592653589793D, format.angleFormat, 8);
                                                    break;
                                                case 30:
                                                    // Ordinal 30 reads OffsetY and ordinal 31 reads
                                                    // OffsetX, in that order.
                                                    value = UnitUtils.formatLengthDigits(gisPose.getOffsetY(), 3);
                                                    break;
                                                case 31:
                                                    value = UnitUtils.formatLengthDigits(gisPose.getOffsetX(), 3);
                                                    break;
                                                case 32:
                                                    value = UnitUtils.formatLengthDigits(gisPose.getOffsetH(), 3);
                                                    break;
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                            case 37:
                            case 38:
                            case 39:
                            case 40:
                            case 41:
                                // Ordinals 33 to 41 read a symmetric 3×3 matrix in row-major
                                // order. Ordinals 34 and 36 both give covXY, 35 and 39 both give
                                // covXZ, and 38 and 40 both give covYZ. Each value is converted
                                // with toDisplayLength and printed with nine decimals.
                                if (hasCovariance) {
                                    switch (column.ordinal()) {
                                        case 33:
                                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", UnitUtils.toDisplayLength(covariance.varX));
                                            break;
                                        case 34:
                                        case 36:
                                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", UnitUtils.toDisplayLength(covariance.covXY));
                                            break;
                                        case 35:
                                        case 39:
                                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", UnitUtils.toDisplayLength(covariance.covXZ));
                                            break;
                                        case 37:
                                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", UnitUtils.toDisplayLength(covariance.varY));
                                            break;
                                        case 38:
                                        case 40:
                                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", UnitUtils.toDisplayLength(covariance.covYZ));
                                            break;
                                        case 41:
                                            value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", UnitUtils.toDisplayLength(covariance.varZ));
                                            break;
                                    }
                                }
                                break;
                            case 42:
                            case 43:
                            case 44:
                                // The WGS84 coordinate is recomputed for each of the three columns
                                // that use it rather than once per point.
                                Point3D wgsCoord = pointRecord.toWgs84Coord();
                                switch (column.ordinal()) {
                                    case 42:
                                        value = UnitUtils.formatLengthDigits(wgsCoord.xCoord, 3);
                                        break;
                                    case 43:
                                        value = UnitUtils.formatLengthDigits(wgsCoord.yCoord, 3);
                                        break;
                                    case 44:
                                        value = UnitUtils.formatLengthDigits(wgsCoord.zCoord, 3);
                                        break;
                                }
                                break;
                            case 45:
                                if (surveyRecord != null) {
                                    // The DOP cells in cases 45 and 46 are printed with three
                                    // decimals and stay empty without a survey record.
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", surveyRecord.pointData.getGdop());
                                }
                                break;
                            case 46:
                                if (surveyRecord != null) {
                                    value = StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", surveyRecord.pointData.getTdop());
                                }
                        }

                        // gisValues is non-null only for the attribute column, whose list is
                        // spliced in as several cells; every other column adds exactly one cell.
                        if (gisValues == null) {
                            rowValues.add(value);
                        } else {
                            rowValues.addAll(gisValues);
                        }
                    }

                    StringBuilder rowLine = new StringBuilder();
                    for (int i = 0; i < rowValues.size(); i++) {
                        if (i != 0) {
                            rowLine.append(format.listSeparator);
                        }
                        String cellValue = rowValues.get(i);
                        // A cell that contains the separator is wrapped in double quotes unless it
                        // already both starts and ends with one. With separator ",", the cell 1,5
                        // becomes "1,5", while cells without the separator are written bare.
                        boolean needsSeparator = cellValue.contains(format.listSeparator);
                        if (needsSeparator && (!cellValue.startsWith("\"") || !cellValue.endsWith("\""))) {
                            cellValue = "\"" + cellValue + "\"";
                        }
                        rowLine.append(cellValue);
                    }

                    // Each row is encoded and written straight away, so a failure partway leaves
                    // earlier rows on disk until the catch removes the file.
                    outputStream.write(rowLine.append("\r\n").toString().getBytes(encoding));
                }
            }

            // Reached only after the last row is written; any earlier exception skips this and
            // success stays false.
            success = true;

        } catch (Exception ex) {
            // Any exception, including I/O, encoding or null-value errors, removes the partial
            // output so no truncated file is left behind.
            FileUtils.deleteFile(filename);
        } finally {
            // Cleanup runs on both success and failure; the stream is closed through
            // FileUtils.closeQuietly.
            if (cursor != null) {
                cursor.close();
            }
            if (outputStream != null) {
                FileUtils.closeQuietly(outputStream);
            }
        }

        // The path is handed to FileUtils.notifyMediaScanner whichever way the export ended,
        // including after the file was deleted.
        FileUtils.notifyMediaScanner(AppHelper.getAppContext(), filename, false);
        return success;
    }

    /**
     * Builds the header names for the attribute column from the feature names of the first value
     * set in the layer. Returns an empty list when layerName or fieldName is empty, when
     * loadValues does not return 1, or when no value set comes back, so the column then adds no
     * header cells.
     */
    private static ArrayList<String> queryFeatureValues(SqliteHelper db, String layerName, String fieldName) {
        ArrayList<String> values = new ArrayList<>();
        if (!layerName.isEmpty() && !fieldName.isEmpty()) {
            AttributeTable.AttributeQuery query = new AttributeTable.AttributeQuery();
            query.database = db;
            // No single point is targeted here: the id is -1 and anyEntity is set, so the lookup
            // is not tied to a point id.
            query.entityId = -1L;
            query.entityType = ShapeType.Point;
            query.repoName = layerName;
            query.featureSetName = fieldName;
            query.featureSetNames = null;
            query.anyEntity = true;

            if (AttributeTable.loadValues(query) == 1 && query.valueSets.size() > 0) {
                GISDataFeatureValueSet valueSet = query.valueSets.get(0);
                for (int i = 0; i < valueSet.size(); i++) {
                    // Feature names are used here, while row cells use getText, so the header
                    // shows what each attribute is and the rows show each point's values.
                    values.add(valueSet.getValue(i, false).getFeature().getName());
                }
            }
        }
        return values;
    }

    /**
     * Collects one point's attribute texts from the first value set, then appends empty strings
     * until the list reaches padCount. With padCount 3 and one value "x", the result is ["x", "",
     * ""]. A longer list is never trimmed, so that row gets more attribute cells than the header.
     */
    private static ArrayList<String> queryPaddedValues(SqliteHelper db, long entityId, String layerName, String fieldName, int padCount) {
        ArrayList<String> values = new ArrayList<>();
        if (!layerName.isEmpty() && !fieldName.isEmpty()) {
            AttributeTable.AttributeQuery query = new AttributeTable.AttributeQuery();
            query.database = db;
            // The lookup is bound to this point's id, so each row gets only its own attribute
            // values.
            query.entityId = entityId;
            query.entityType = ShapeType.Point;
            query.repoName = layerName;
            query.featureSetName = fieldName;
            query.featureSetNames = null;

            if (AttributeTable.loadValues(query) == 1 && query.valueSets.size() > 0) {
                GISDataFeatureValueSet valueSet = query.valueSets.get(0);
                for (int i = 0; i < valueSet.size(); i++) {
                    values.add(valueSet.getValue(i, false).getText());
                }
            }
        }

        while (values.size() < padCount) {
            values.add("");
        }
        return values;
    }
}
