/*
 * Uses the same pipe-joined storage as the projection queries, but for the Transforms table. None
 * of these methods checks db or params for null, so callers must pass a live helper and an array.
 * saveTransform takes TYPE from the system's projection code.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import app.files.SqliteHelper;

import geodesy2.AbstractTransform;
import geodesy2.GeodeticSystem;

public final class TransformQueries {
    public static String[] getTransformParams(SqliteHelper db, int id) {
        String[] paramsList = null;
        Cursor c = db.queryDistinct(true, "Transforms", new String[]{"PARAMS"}, "ID = ?", new String[]{String.valueOf(id)}, null, null, null, "1");
        if (c != null) {
            if (c.moveToFirst()) {
                String parms = c.getString(0);
                // Splitting with limit -1 keeps empty fields, which matches how saveTransform
                // joins them; for example "a||b" yields three entries.
                paramsList = parms.split("\\|", -1);
            }
            c.close();
        }
        return paramsList;
    }

    /** As getTransformParams, db must not be null; a missing row gives SYSTEM.NONE. */
    public static String getTransformUid(SqliteHelper db, int id) {
        String uid = "SYSTEM.NONE";
        Cursor c = db.queryDistinct(true, "Transforms", new String[]{"ID", "UID"}, "ID = ?", new String[]{String.valueOf(id)}, null, null, null, "1");
        if (c != null) {
            if (c.moveToFirst())
                uid = c.getString(1);
            c.close();
        }
        return uid;
    }

    public static int saveTransform(SqliteHelper db, int id, GeodeticSystem transform, String[] params) {
        String paramslist;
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
            // TextUtils.join gives the same result as the builder branch; for example {"x", "y"}
            // becomes "x|y".
            paramslist = TextUtils.join("|", params);
        }
        ContentValues cv = new ContentValues();
        cv.put("UID", ((AbstractTransform) transform).getName());
        cv.put("NAME", ((AbstractTransform) transform).getAlias());
        cv.put("TYPE", transform.getProjection().getCode());
        cv.put("PARAMS", paramslist);
        // A negative id means insert and return the new row ID; otherwise the row with that ID is
        // updated, and the given id is returned whether or not a row matched.
        if (id < 0)
            return (int) db.insertRow("Transforms", "", cv);
        else {
            cv.put("ID", id);
            db.updateRows("Transforms", cv, "ID = ?", new String[]{String.valueOf(id)});
            return id;
        }
    }
}
