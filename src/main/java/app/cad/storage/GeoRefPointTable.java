/*
 * Keeps georeference control points in the CADGeoRefPoints table, each pairing a source point with
 * a target easting and northing. insertPoint writes a new row and replaces the point's index with
 * the row ID, which cancelPoint and updatePoint then use as their key. loadPoints walks the rows
 * that are not cancelled and builds points through readPoint, which also attaches the linked
 * survey record. Cancelling only flags a row, so cancelled rows stay in the table but are skipped
 * on load.
 */
package app.cad.storage;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.Point2D;
import app.files.SqliteHelper;
import app.rotation.TransformOptions;
import app.survey.db.PointQueries;

import com.bratania.CAD.GeoRefPoint;
import com.bratania.CAD.GeoRefPointList;
import com.bratania.survey.record.PointRecord;

public class GeoRefPointTable {

    protected final SqliteHelper database;
    /**
     * Built by the first readPoint call and then reused for every later cursor, so all cursors
     * passed to readPoint must have the same column layout.
     */
    protected PointColumns pointColumns = null;

    public GeoRefPointTable(SqliteHelper database){
        this.database = database;
    }

    public boolean insertPoint(GeoRefPoint point)
    {
        ContentValues dbField = new ContentValues();

        // Weight, Ignored and Cancelled are not set here, so a new row starts at their defaults of
        // 0.
        dbField.put("SrcName", point.label);
        dbField.put("SrcX", point.getSourcePoint().xCoord);
        dbField.put("SrcY", point.getSourcePoint().yCoord);
        dbField.put("DstE", point.getTargetPoint().xCoord);
        dbField.put("DstN", point.getTargetPoint().yCoord);
        dbField.put("SurveyID", point.index);
        dbField.put("LocalID", point.pointId);

        // The new row ID overwrites index (the survey point's row until then). From here on,
        // index is the key that cancelPoint and updatePoint use in their ID= filters. The result
        // is checked against -1.
        point.index =(int) database.insertRow("CADGeoRefPoints", null, dbField);
        return point.index != -1;
    }

    public boolean createTable()
    {
        boolean result = false;
        // As in the image table, a failed checkState2 returns false, and a table that already
        // exists counts as success.
        if (SqliteHelper.checkState2(this.database, 3)) {
            try {
                if (!this.database.tableExists("CADGeoRefPoints")) {
                    this.database.execute("CREATE TABLE CADGeoRefPoints (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, SrcName CHAR NOT NULL DEFAULT '', SrcX DOUBLE DEFAULT 0, SrcY DOUBLE DEFAULT 0, DstE DOUBLE DEFAULT 0, DstN DOUBLE DEFAULT 0, SurveyID INTEGER NOT NULL DEFAULT -1, LocalID INTEGER NOT NULL DEFAULT -1, Weight INTEGER NOT NULL DEFAULT 0, Ignored BOOLEAN NOT NULL DEFAULT 0, Cancelled BOOLEAN NOT NULL DEFAULT 0);");
                }

                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public boolean cancelPoint(GeoRefPoint point)
    {
        ContentValues dbField = new ContentValues();
        // A soft delete: the row stays in the table, but loadPoints filters it out with
        // Cancelled=0.
        dbField.put("Cancelled", 1);

        String whereCondition = "ID=" + point.index;
        return database.updateRows("CADGeoRefPoints", dbField, whereCondition, null) != -1;
    }

    /**
     * Rows come from this.database, while survey records are looked up in the database argument,
     * which may be a different database. Returns false when any row throws, for example when a
     * linked survey record is missing; points added before that row stay in the list.
     */
    public boolean loadPoints(GeoRefPointList points, SqliteHelper database)
    {
        try {
            Cursor cursor = this.database.rawQuery("SELECT * FROM CADGeoRefPoints WHERE Cancelled=0;", null);
            if (cursor != null) {
                try {
                // The finally block closes the cursor even when readPoint throws.
                for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
                    GeoRefPoint point = this.readPoint(cursor, database);
                    if (point != null)
                        points.add(point);
                }

                } finally {
                    cursor.close();
                }
            }

            return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    protected GeoRefPoint readPoint(Cursor cursor, SqliteHelper database)
    {
        if (pointColumns == null)
            pointColumns = new PointColumns(cursor);

        // This is the table row ID, not the survey ID. It is stored in item.index below.
        long pointId = cursor.getLong(pointColumns.idIndex);
        String name = cursor.getString(pointColumns.nameIndex);
        double srcX = cursor.getDouble(pointColumns.srcXIndex);
        double srcY = cursor.getDouble(pointColumns.srcYIndex);
        double dstE = cursor.getDouble(pointColumns.dstEIndex);
        double dstN = cursor.getDouble(pointColumns.dstNIndex);

        long surveyPointId = cursor.getLong(pointColumns.surveyIdIndex);
        long localPointId = cursor.getLong(pointColumns.localIdIndex);

        int weight = cursor.getInt(pointColumns.weightIndex);
        boolean ignored = cursor.getInt(pointColumns.ignoredIndex) != 0;
        boolean cancelled = cursor.getInt(pointColumns.cancelledIndex) != 0;

        GeoRefPoint item = null;

        // A cancelled row yields null, which loadPoints skips; the loadPoints query already
        // excludes such rows, so this matters only for other callers.
        if (!cancelled){

            item = new GeoRefPoint();
            item.index = (int) pointId;
            // The cast requires a new GeoRefPoint to carry a TransformOptions.PointPair in
            // options; first holds the source X and Y, and second holds the easting and northing.
            TransformOptions.PointPair points = (TransformOptions.PointPair) item.options;
            points.first = new Point2D(srcX, srcY);
            points.second = new Point2D(dstE, dstN);

            // Find the survey record in the DB and assign it.
            if (surveyPointId != -1){
                // Try to read the record.
                PointRecord recordFound = PointQueries.loadPoint(database, surveyPointId, null);
                if (recordFound != null)
                {
                    item.extra = recordFound;

                } else {
                    // A SurveyID of -1 means no link; any other ID that cannot be loaded throws,
                    // which ends loadPoints with false.
                    throw new RuntimeException("Point_General not found into DB!");
                }
            }

            item.label = name;
            // The stored Weight is carried in scale and Ignored in excluded, and updatePoint
            // writes them back the same way.
            item.scale = weight;
            item.pointId = localPointId;
            item.excluded = ignored;
        }

        return item;
    }

    public boolean updatePoint(GeoRefPoint point)
    {
        TransformOptions.PointPair points = (TransformOptions.PointPair) point.options;
        PointRecord record = (PointRecord) point.extra;
        // A point without a survey record is saved with SurveyID -1, which readPoint treats as
        // unlinked.
        long surveyId = record != null ? record.id : -1;

        ContentValues dbField = new ContentValues();

        dbField.put("SrcName", point.label);
        dbField.put("SrcX", points.first.xCoord);
        dbField.put("SrcY", points.first.yCoord);
        dbField.put("DstE", points.second.xCoord);
        dbField.put("DstN", points.second.yCoord);
        dbField.put("SurveyID", surveyId);
        dbField.put("LocalID", point.pointId );
        dbField.put("Weight", point.scale);
        dbField.put("Ignored", point.excluded ? 1 : 0);

        // The row is keyed by index, which holds the table row ID set by insertPoint or
        // readPoint.
        String whereCondition = "ID=" + point.index;
        // Cancelled is not among the values, so an update keeps a cancelled row cancelled; the
        // update result is not checked, and the method always returns true.
        database.updateRows("CADGeoRefPoints", dbField, whereCondition, null);
        return true;
    }
}
