/*
 * Reads one row of the Point table and turns its values into display texts. loadDetail queries the
 * row, takes column positions from CursorCache and fills nine fields of Detail (name, code, two
 * angles, four lengths and the solution text); every other field keeps its empty default. Angles
 * go through AngleConverter as DMS, lengths through the private length helper.
 */
package db;

import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import angle.AngleConverter;
import app.files.SqliteHelper;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import com.bratania.survey.record.LocationSource;
import text.StringFormat;
import com.bratania.base.UnitUtils;

/**
 * The texts that the point detail screen (data.PointDetailActivity) shows for one row of the Point
 * table. Values that the row does not hold stay empty.
 */
public final class PointRecords {

    private PointRecords() {
    }

    /** One point's detail texts, in the order of the R.array.point_detail labels. */
    public static final class Detail {
        public String name = "";
        public String code = "";
        public String latitude = "";
        public String longitude = "";
        public String height = "";
        public String northing = "";
        public String easting = "";
        public String elevation = "";
        public String solutionType = "";
        public String antennaHeight = "";
        public String measureType = "";
        public String hrms = "";
        public String vrms = "";
        public String pdop = "";
        public String hdop = "";
        public String vdop = "";
        public String satellites = "";
        public String age = "";
        public String baseId = "";
        public String baseLatitude = "";
        public String baseLongitude = "";
        public String baseHeight = "";
        public String baseNorthing = "";
        public String baseEasting = "";
        public String baseElevation = "";
        public String baseDistance = "";
        public String date = "";
        public String time = "";
        public String tiltAngle = "";
        public String tiltDirection = "";
        public String antennaType = "";
        public String instrument = "";
        public String serialNumber = "";
        public String stationId = "";
        public String correctTransformParam = "";
        public String networkTransformation = "";
        public String networkDelayed = "";
    }

    /**
     * Reads the not deleted point with this id (and this name when it is not null). A missing row
     * or a failed query gives a detail with empty texts.
     */
    public static Detail loadDetail(Context context, SqliteHelper database, long id, String name) {
        // Created first so that a null database, a missing row or an exception still returns a
        // non-null Detail.
        Detail item = new Detail();
        if (database == null) {
            return item;
        }
        Cursor cursor = null;
        try {
            // With no name the id alone selects the row; both queries skip rows whose DeleteSign
            // is not 0.
            if (name == null) {
                cursor = database.rawQuery("select * from Point where ID = ? and DeleteSign = 0", new String[]{String.valueOf(id)});
            } else {
                cursor = database.rawQuery("select * from Point where ID = ? and NAME = ? and DeleteSign = 0", new String[]{String.valueOf(id), name});
            }
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                // Every column index used below comes from this lookup on the cursor.
                CursorColumns columns = CursorCache.getPositionCursor(cursor);
                item.name = cursor.getString(columns.nameColumn);
                item.code = cursor.getString(columns.codeColumn);
                item.latitude = AngleConverter.formatAngle(cursor.getDouble(columns.latitudeColumn), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6);
                item.longitude = AngleConverter.formatAngle(cursor.getDouble(columns.longitudeColumn), AngleConverter.AngleFormat.FORMAT_ANGLE_DU_STANDARD_DMS, 6);
                // Height is read from the altitude column and elevation from the height column;
                // both, like the grid coordinates, go through length.
                item.height = length(cursor.getDouble(columns.altitudeColumn));
                item.northing = length(cursor.getDouble(columns.northColumn));
                item.easting = length(cursor.getDouble(columns.eastColumn));
                item.elevation = length(cursor.getDouble(columns.heightColumn));
                item.solutionType = getSolutionText(context, cursor.getInt(columns.coordinateTypeColumn));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /** The source of a point's coordinates (the CoordinateType column): Local or GPS. */
    public static String getSolutionText(Context context, int coordinateType) {
        // Maps the stored code to a LocationSource and returns the constant's name, not a
        // localized text; context is not used.
        return LocationSource.fromCode(coordinateType).name();
    }

    /**
     * Converts to the display unit and rounds to three decimals in the English locale, so the
     * separator is always a point: 12.3456 with an unchanged unit gives "12.346".
     */
    private static String length(double meters) {
        return StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", UnitUtils.toDisplayLength(meters));
    }
}
