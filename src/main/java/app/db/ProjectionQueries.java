/*
 * Reads and writes rows of the Projections table. Parameters are stored as one pipe-joined PARAMS
 * string and are split back into an array on read, while UID, NAME and TYPE come from the
 * projection object when saving. A null db makes each method return its default (null, -1 or
 * SYSTEM.NONE) without touching the database.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import app.files.SqliteHelper;

import text.StringUtils;

import geodesy2.DatumTransformer;
import geodesy2.AbstractTransform;

public final class ProjectionQueries {
    public static String[] getProjectionParams(SqliteHelper db, int id) {
        String[] paramsList = null;
        if (db != null) {
            Cursor c = db.queryDistinct(true, "Projections", new String[]{"PARAMS"}, "ID = ?", new String[]{String.valueOf(id)}, null, null, null, "1");
            if (c != null) {
                if (c.moveToFirst()) {
                    String parms = c.getString(0);
                    // The -1 limit keeps trailing empty fields, so a saved {"a", ""} is stored as
                    // "a|" and reads back as two elements; an empty array is saved as "" and reads
                    // back as one empty string.
                    paramsList = parms.split("\\|", -1);
                }
                c.close();
            }
        }
        return paramsList;
    }

    public static int saveProjection(SqliteHelper db, int id, final DatumTransformer projection, String[] params) {
        long inutile = -1L;
        if (db != null) {
            // Parameters are stored as a single pipe-separated string
            String paramslist = "";
            // Both branches build the same joined string; for example {"1", "2", "3"} becomes
            // "1|2|3".
            if (Build.VERSION.SDK_INT >= 26) {
                StringBuilder sb = new StringBuilder();
                if (params.length > 0) {
                    sb.append(params[0]);
                    for (int i = 1; i < params.length; i++) {
                        sb.append('|').append(params[i]);
                    }
                }
                paramslist = sb.toString();
            } else {
                for (int i = 0; i < params.length; i++) {
                    if (i > 0)
                        paramslist = StringUtils.concat(paramslist, "|");
                    paramslist = StringUtils.concat(paramslist, params[i]);
                }
            }
            ContentValues cv = new ContentValues();
            // The projection must also be an AbstractTransform, otherwise this cast throws
            // ClassCastException.
            cv.put("UID", ((AbstractTransform) projection).getName());
            cv.put("NAME", ((AbstractTransform) projection).getAlias());
            cv.put("TYPE", projection.getMethod().getCode());
            cv.put("PARAMS", paramslist);
            // A negative id inserts a new row and returns the value insertRow gives back, cast to
            // int; any other id overwrites that row and returns the id unchanged.
            if (id < 0)
                inutile = db.insertRow("Projections", "", cv);
            else {
                inutile = id;
                cv.put("ID", id);
                db.updateRows("Projections", cv, "ID = ?", new String[]{String.valueOf(id)});
            }
        }
        return (int) inutile;
    }

    public static String getProjectionUid(SqliteHelper db, int id) {
        String uid = "SYSTEM.NONE";
        if (db != null) {
            Cursor c = db.queryDistinct(true, "Projections", new String[]{"ID", "UID"}, "ID = ?", new String[]{String.valueOf(id)}, null, null, null, "1");
            if (c != null) {
                if (c.moveToFirst())
                    uid = c.getString(1);
                c.close();
            }
        }
        return uid;
    }
}
