/*
 * Turns rows of a RefSystems cursor into CoordSystemSettings objects. The constructor looks up
 * every column index once from the cursor's column names, and readRow is then called for each row
 * as the caller moves the cursor. Absent columns and SQL NULLs become empty strings or zero
 * through str and dbl, so a row never fails on a missing value. When asked, readRow runs a second
 * query for the ExtraData rows linked by the row's EXTRADATAUUID and adds each one to the system's
 * transform parameters, closing that cursor when it is done.
 */
package app.pelvebex;

import android.database.Cursor;

import app.files.SqliteHelper;
import app.geodesy.ParameterSet;
import app.geodesy.TransformType;

/**
 * Reads RefSystems rows into CoordSystemSettings: the column indexes are looked up once from the
 * cursor, and each row is mapped back the way PelveBexQueries.toContentValues writes it.
 */
class AppContext {
    /**
     * Indexes into the cursor passed to the constructor; getColumnIndex gives -1 for a name the
     * cursor lacks, and str and dbl treat any negative index as an absent column.
     */
    private final int colUuid, colCountry, colSystemName, colEllipsoidName, colEllipsoidA, colEllipsoidInvFlat,
            colProjectionType, colCentralMeridian, colFalseNorthing, colFalseEasting, colScaleFactor,
            colLatOfOrigin, colStdParallel1, colStdParallel2, colAzimuth, colGridAngle, colOriginal7pMode,
            colSevParMode, colDx, colDy, colDz, colRx, colRy, colRz, colScalePpm, colExtraDataUuid,
            colOriginalRsUuid, colEpsg, colLastUsed;

    /**
     * Only valid for cursors with the same column set as this one, because readRow reuses these
     * indexes on whatever cursor it is given.
     */
    AppContext(Cursor cursor) {
        colUuid = cursor.getColumnIndex("UUID");
        colCountry = cursor.getColumnIndex("COUNTRY");
        colSystemName = cursor.getColumnIndex("SYSTEMNAME");
        colEllipsoidName = cursor.getColumnIndex("ELLIPSOIDNAME");
        colEllipsoidA = cursor.getColumnIndex("ELLIPSOIDA");
        colEllipsoidInvFlat = cursor.getColumnIndex("ELLIPSOIDINVFLAT");
        colProjectionType = cursor.getColumnIndex("PROJECTIONTYPEID");
        colCentralMeridian = cursor.getColumnIndex("CENTRALMERIDIAN");
        colFalseNorthing = cursor.getColumnIndex("FALSENORTHING");
        colFalseEasting = cursor.getColumnIndex("FALSEEASTING");
        colScaleFactor = cursor.getColumnIndex("SCALEFACTOR");
        colLatOfOrigin = cursor.getColumnIndex("LATOFORIGIN");
        colStdParallel1 = cursor.getColumnIndex("STDPARALLEL1");
        colStdParallel2 = cursor.getColumnIndex("STDPARALLEL2");
        colAzimuth = cursor.getColumnIndex("AZIMUTH");
        colGridAngle = cursor.getColumnIndex("GRIDANGLE");
        colOriginal7pMode = cursor.getColumnIndex("ORIGINAL7PMODE");
        colSevParMode = cursor.getColumnIndex("SEVPAR_MODE");
        colDx = cursor.getColumnIndex("SEVPAR_DX");
        colDy = cursor.getColumnIndex("SEVPAR_DY");
        colDz = cursor.getColumnIndex("SEVPAR_DZ");
        colRx = cursor.getColumnIndex("SEVPAR_RXAS");
        colRy = cursor.getColumnIndex("SEVPAR_RYAS");
        colRz = cursor.getColumnIndex("SEVPAR_RZAS");
        colScalePpm = cursor.getColumnIndex("SEVPAR_SCALEPPM");
        colExtraDataUuid = cursor.getColumnIndex("EXTRADATAUUID");
        colOriginalRsUuid = cursor.getColumnIndex("ORIGINALRSUUID");
        colEpsg = cursor.getColumnIndex("EPSG");
        colLastUsed = cursor.getColumnIndex("LASTUSED");
    }

    /**
     * Empty string, not null, for an absent column or a NULL value, so callers can test with
     * isEmpty.
     */
    private static String str(Cursor c, int col) {
        return col < 0 || c.isNull(col) ? "" : c.getString(col);
    }

    /**
     * Zero for an absent column or a NULL value, so the int and enum fields below read as 0 in
     * that case.
     */
    private static double dbl(Cursor c, int col) {
        return col < 0 || c.isNull(col) ? 0.0 : c.getDouble(col);
    }

    /**
     * The current row as a system; with withExtraData its ExtraData rows (by EXTRADATAUUID) become
     * its transform parameters.
     */
    CoordSystemSettings readRow(SqliteHelper db, Cursor cursor, boolean withExtraData) {
        // A fresh object for each row, so no values carry over from the previous row.
        CoordSystemSettings item = new CoordSystemSettings();
        item.key = str(cursor, colUuid);
        item.name = str(cursor, colCountry);
        item.code = str(cursor, colSystemName);
        item.description = str(cursor, colEllipsoidName);
        item.falseEasting = dbl(cursor, colEllipsoidA);
        item.falseNorthing = dbl(cursor, colEllipsoidInvFlat);
        // Integer columns are read as doubles and truncated, so a stored 3 gives 3.0 and then 3.
        item.projectType = (int) dbl(cursor, colProjectionType);
        item.centralMeridian = dbl(cursor, colCentralMeridian);
        item.standardParallel = dbl(cursor, colFalseNorthing);
        item.scaleFactor = dbl(cursor, colFalseEasting);
        item.standardParallel1 = dbl(cursor, colScaleFactor);
        item.latitudeOfOrigin = dbl(cursor, colLatOfOrigin);
        item.longitudeOfOrigin = dbl(cursor, colStdParallel1);
        item.northing = dbl(cursor, colStdParallel2);
        item.offsetX = dbl(cursor, colAzimuth);
        item.offsetY = dbl(cursor, colGridAngle);
        // Both transform types go through fromCode, with code 0 when the column is absent or NULL.
        item.transformType = TransformType.fromCode((int) dbl(cursor, colOriginal7pMode));
        item.defaultTransformType = TransformType.fromCode((int) dbl(cursor, colSevParMode));
        item.dx = dbl(cursor, colDx);
        item.dy = dbl(cursor, colDy);
        item.dz = dbl(cursor, colDz);
        item.rx = dbl(cursor, colRx);
        item.ry = dbl(cursor, colRy);
        item.rz = dbl(cursor, colRz);
        // As a worked case for the sum below, dx 0.00005 and rz 0.00006 add up to 0.00011, which
        // is at least 1e-4, so useTransform is set. The ds value is not part of that sum.
        item.ds = dbl(cursor, colScalePpm);
        // on as ProjectionLoader decides it for the standard systems: any shift or rotation of 1e-4 or more
        item.useTransform = Math.abs(item.dx) + Math.abs(item.dy) + Math.abs(item.dz) + Math.abs(item.rx)
                + Math.abs(item.ry) + Math.abs(item.rz) >= 1e-4;
        item.remarks = str(cursor, colOriginalRsUuid);
        item.source = str(cursor, colEpsg);
        // The stored value is read as a double and truncated to a long.
        item.lastModified = (long) dbl(cursor, colLastUsed);
        // The ExtraData link is stored on the item as uuid and also kept locally to select the
        // ExtraData rows.
        String extraUuid = item.uuid = str(cursor, colExtraDataUuid);
        // No second query runs when extra data is not wanted, when no database is given, or when
        // the link is empty, which covers an absent or NULL column.
        if (withExtraData && db != null && !extraUuid.isEmpty()) {
            // Rows flagged DELETED are skipped, and the UUID is bound as a parameter rather than
            // built into the SQL.
            Cursor extra = db.rawQuery("select CLASSID, NAME, VALUE from ExtraData where DELETED=0 and UUID=?",
                    new String[]{extraUuid});
            if (extra != null) {
                try {
                    // The parameter set is fetched or created only after the query returned a
                    // cursor. If the link matches no rows, the item can still end up with an empty
                    // set.
                    ParameterSet params = item.getOrCreateTransformParams(false, true);
                    while (extra.moveToNext()) {
                        ParameterSet.Entry e = new ParameterSet.Entry();
                        // The first column, CLASSID, is read as an int and mapped to the entry
                        // type.
                        e.type = ParameterSet.ParamType.fromCode(extra.getInt(0));
                        e.name = extra.isNull(1) ? "" : extra.getString(1);
                        e.value = extra.isNull(2) ? "" : extra.getString(2);
                        params.addEntry(e, false);
                    }
                } finally {
                    // Closed in finally, so the ExtraData cursor is released even if reading or
                    // adding an entry throws.
                    extra.close();
                }
            }
        }
        return item;
    }
}
