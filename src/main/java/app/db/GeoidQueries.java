/*
 * Maps short format codes to geoid file format constants, and looks up a geoid's UID string by
 * numeric ID in the Geoids table, falling back to SYSTEM.NONE.
 */
package app.db;

import android.database.Cursor;

import app.files.SqliteHelper;

import com.bratania.stxrefsys.GeoidFileFormat;

public final class GeoidQueries {
    public static GeoidFileFormat parseFormat(String str) {
        // A null code or any unrecognised one yields rs_gmdff_NotValid; since the switch compares
        // exactly, "ggf" in lower case is also unrecognised.
        GeoidFileFormat res = GeoidFileFormat.rs_gmdff_NotValid;
        if (str != null) {
            switch (str) {
                case "INMEMORY":
                    res = GeoidFileFormat.rs_gmdff_InMemory;
                    break;
                case "GGF":
                    res = GeoidFileFormat.rs_gmdff_TrimbleGGF;
                    break;
                case "UGF":
                    res = GeoidFileFormat.rs_gmdff_UniStrongUGF;
                    break;
                case "GSF":
                    res = GeoidFileFormat.rs_gmdff_CarlsonGSF;
                    break;
                case "GEO":
                    res = GeoidFileFormat.rs_gmdff_HYPACKGEO;
                    break;
            }
        }
        return res;
    }

    public static String getGeoidUid(SqliteHelper db, int id) {
        String uid = "SYSTEM.NONE";
        // UID is read from column index 1 because ID is selected first, and the one-row limit
        // means only the first match is read.
        Cursor c = db.queryDistinct(true, "Geoids", new String[]{"ID", "UID"}, "ID = ?", new String[]{String.valueOf(id)}, null, null, null, "1");
        if (c == null)
            return uid;
        if (c.moveToFirst())
            uid = c.getString(1);
        c.close();
        return uid;
    }
}
