package util;

import android.content.ContentValues;
import android.content.Context;

import java.util.UUID;

import app.files.SqliteHelper;
import app.gnss2.Config2;
import com.bratania.cube.config.GpsConfigManager;
import linetype.LineTypes;

/**
 * Helpers around coordinate records: the links from a point to the record it came from (table CoordOrigins:
 * CTYPE, PID, JID), the checks on the uid codes of reference systems (empty, temporary "TEMPORARY.*", valid
 * UUID) and the names of CAD line types.
 */
public final class CoordOriginWriter {

    private static final String TEMPORARY_PREFIX = "TEMPORARY.";

    private CoordOriginWriter() {
    }

    // --- origin links ---------------------------------------------------------------------------------------------

    /** Records that point pid (of kind ctype) comes from record jid; returns the new row id or -1. */
    public static long write(SqliteHelper db, int ctype, long pid, long jid) {
        ContentValues values = new ContentValues();
        values.put("CTYPE", ctype);
        values.put("PID", pid);
        values.put("JID", jid);
        return db.insertRow("CoordOrigins", null, values);
    }

    public static long writeOrigin(SqliteHelper db, int ctype, long pid, long jid) { return write(db, ctype, pid, jid); }
    public static long addOrigin(SqliteHelper db, int ctype, long pid, long jid) { return write(db, ctype, pid, jid); }
    public static long saveSourcePoint(SqliteHelper db, int ctype, long pid, long jid) { return write(db, ctype, pid, jid); }

    // --- data link settings -------------------------------------------------------------------------------------

    /** A copy of the data link settings of the saved GPS configuration (GpsConfigManager reads them from its file). */
    public static Config2 loadConfig() {
        return new Config2(GpsConfigManager.getInstance().getConfig().config);
    }

    public static Config2 load() { return loadConfig(); }
    public static Config2 read() { return loadConfig(); }
    public static Config2 getConnectionConfig() { return loadConfig(); }

    // --- uid codes ------------------------------------------------------------------------------------------------

    /** No code: null, blank or "SYSTEM.NONE" (what the reference-system records start with: AbstractTransform.setCode). */
    public static boolean isEmpty(String code) {
        return code == null || code.trim().isEmpty() || code.trim().equalsIgnoreCase("SYSTEM.NONE");
    }

    public static boolean isNone(String code) { return isEmpty(code); }
    public static boolean isInvalid(String code) { return isEmpty(code); }
    public static boolean isInvalidId(String code) { return isEmpty(code); }
    public static boolean isUnset(String code) { return isEmpty(code); }
    public static boolean isNullOrEmpty(String code) { return isEmpty(code); }
    public static boolean isBlankUid(String code) { return isEmpty(code); }
    public static boolean isExcluded(String code) { return isEmpty(code); }

    /** A code made up for the session ("TEMPORARY.*"), never stored in or read from a database. */
    public static boolean isTemporary(String code) {
        return code != null && code.startsWith(TEMPORARY_PREFIX);
    }

    public static boolean isTemporaryUid(String code) { return isTemporary(code); }
    public static boolean isTemporaryId(String code) { return isTemporary(code); }
    public static boolean isTransient(String code) { return isTemporary(code); }

    /** A code that is a UUID, with or without braces. */
    public static boolean isValidUid(String code) {
        if (isEmpty(code)) return false;
        String s = code.trim();
        if (s.startsWith("{") && s.endsWith("}")) s = s.substring(1, s.length() - 1);
        try {
            UUID.fromString(s);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isValidIdentifier(String code) { return isValidUid(code); }

    // --- CAD line types -------------------------------------------------------------------------------------------

    public static String getLineTypeName(Context context, int lineTypeId) {
        return LineTypes.getLineTypeName(context, lineTypeId);
    }
}
