/*
 * Shared read and mapping helpers for the RefSystems table, used by both store classes with their
 * own database handle. findByUuid and loadAll select only rows with DELETED=0 and turn each cursor
 * row into a CoordSystemSettings through an AppContext built from that cursor. toContentValues
 * maps a CoordSystemSettings back to a full row. Both readers catch exceptions, print the stack
 * trace and close their cursor in finally.
 */
package app.pelvebex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.files.SqliteHelper;
import com.bratania.setting.coordsystem.CoordSystemNames;

import java.util.ArrayList;

/**
 * 静态工具类 — 参考系表的通用查询与映射
 * <p>
 * 供 StdPelveBexStore 和 UserPelveBexStore 复用。
 *
 */
public class PelveBexQueries {

	/**
	 * Returns the first live row with the given uuid, or null when the database is null or closed,
	 * nothing matches, or reading throws.
	 */
	public static CoordSystemSettings findByUuid(final SqliteHelper db, String uuid) {
		CoordSystemSettings result = null;
		if (db != null && db.isOpen()) {
		    Cursor cursor = null;
		    try {
		    	String sql = "select * from RefSystems"
		                + " where DELETED=0 and "
		                + "UUID=? limit 1";
		        String[] args = new String[]{uuid};
		        cursor = db.rawQuery(sql, args);
		        if (cursor != null && cursor.moveToNext()) {
		            AppContext getter = new AppContext(cursor);
		            result = getter.readRow(db, cursor, true);
			        // Closed here and nulled so the finally block does not close it a second time.
			        cursor.close();
			        cursor = null;
		        }
	        } catch(Exception e) {
		    	e.printStackTrace();
	        } finally {
		        if (cursor != null) cursor.close();
		    }
		}
		return result;
	}

    /**
     * Fills result in COUNTRY then SYSTEMNAME order; with append false the list is emptied first,
     * with append true rows are added after what it already holds. Nothing happens when db is null
     * or closed or result is null.
     */
    public static void loadAll(final SqliteHelper db,
            ArrayList<CoordSystemSettings> result, boolean append) {
        if (db != null && db.isOpen() &&
            result != null) {
            Cursor cursor = null;
            try {
                if (!append) {
                    // Cleared before the query runs, so a failure later leaves the list empty or
                    // partly filled rather than unchanged.
                    result.clear();
                }

                String sql = "select * from RefSystems"
                        + " where DELETED=0"
                        + " order by COUNTRY"
                        + ", SYSTEMNAME asc;";

                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    // One AppContext serves every row of this cursor; readRow maps whichever row
                    // the cursor is currently on.
                    AppContext getter = new AppContext(cursor);
                    while (cursor.moveToNext()) {
                        result.add(getter.readRow(db, cursor, true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * CoordSystemSettings → ContentValues 映射（共享）。
     */
    public static ContentValues toContentValues(Context context, CoordSystemSettings item) {
        // Fills every RefSystems column except ID, with DELETED set to 0.
        ContentValues values = new ContentValues();
        values.put("UUID", item.key);
        values.put("COUNTRY", item.name);
        values.put("SYSTEMNAME", item.code);
        values.put("ELLIPSOIDNAME", item.description);
        values.put("ELLIPSOIDA", item.falseEasting);
        values.put("ELLIPSOIDINVFLAT", item.falseNorthing);
        // The stored PROJECTION text is looked up through CoordSystemNames for projectType in the
        // given context, next to the raw id in PROJECTIONTYPEID.
        values.put("PROJECTION",
                CoordSystemNames.getNameById(context, item.projectType));
        values.put("PROJECTIONTYPEID", item.projectType);
        values.put("CENTRALMERIDIAN", item.centralMeridian);
        values.put("FALSENORTHING", item.standardParallel);
        values.put("FALSEEASTING", item.scaleFactor);
        // A standardParallel1 whose magnitude is below 1e-6 is stored as 1.0; for example 0.0
        // becomes 1.0 while 0.9996 is kept.
        values.put("SCALEFACTOR",
                Math.abs(item.standardParallel1) < 1.0E-6 ? 1.0 : item.standardParallel1);
        values.put("LATOFORIGIN", item.latitudeOfOrigin);
        values.put("STDPARALLEL1", item.longitudeOfOrigin);
        values.put("STDPARALLEL2", item.northing);
        values.put("AZIMUTH", item.offsetX);
        values.put("GRIDANGLE", item.offsetY);
        values.put("ORIGINAL7PMODE", item.transformType.getCode());
        values.put("SEVPAR_MODE", item.defaultTransformType.getCode());
        values.put("SEVPAR_DX", item.dx);
        values.put("SEVPAR_DY", item.dy);
        values.put("SEVPAR_DZ", item.dz);
        values.put("SEVPAR_RXAS", item.rx);
        values.put("SEVPAR_RYAS", item.ry);
        values.put("SEVPAR_RZAS", item.rz);
        values.put("SEVPAR_SCALEPPM", item.ds);
        values.put("EXTRADATAUUID", item.uuid);
        values.put("ORIGINALRSUUID", item.remarks);
        values.put("EPSG", item.source);
        values.put("LASTUSED", item.lastModified);
        values.put("DELETED", 0);
        return values;
    }
}
