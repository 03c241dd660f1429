/*
 * Wraps an Android SQLiteDatabase opened either writable in write-ahead-log mode or read-only,
 * records the outcome of the last open in a numeric state, and runs statements, inserts, updates
 * and queries through it. On a writable database most single calls run inside their own
 * transaction via beginTransaction, setTransactionSuccessful and endTransaction, while the
 * NoTransaction variants leave that to the caller. Operations check the shared db field first and
 * return a sentinel (false, null, 0 or -1) instead of throwing when it is closed or a statement
 * fails. Static helpers capture and restore modification times of the database and its -wal and
 * -shm companions, and test a helper's open status.
 */
package app.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import text.StringFormat;
import unnamed.AntennaCodes;

public final class SqliteHelper {
    /**
     * Holds the modification times read for one database path; a zero time means the file was
     * missing or has not been read yet.
     */
    static public final class FileStamps {
        public String path;
        public long dbModified;
        public long walModified;
        public long shmModified;

        public FileStamps(String path) {
            this.path = path;
            dbModified = 0;
            walModified = 0;
            shmModified = 0;
        }
    }

    /**
     * Resolves the database file and its -wal and -shm companions through FileUtils, and stores
     * each existing file's lastModified time, resetting the field to 0 for any file that is
     * absent.
     */
    public static void readTimestamps(FileStamps stamps) {
        File db = new File(stamps.path);
        File wal = new File(FileUtils.changeExtension(stamps.path, FileUtils.getFileExtension(stamps.path, true) + "-wal"));
        File shm = new File(FileUtils.changeExtension(stamps.path, FileUtils.getFileExtension(stamps.path, true) + "-shm"));
        stamps.dbModified = 0;
        if (db.exists()) {
            stamps.dbModified = db.lastModified();
        }
        stamps.walModified = 0;
        if (wal.exists()) {
            stamps.walModified = wal.lastModified();
        }
        stamps.shmModified = 0;
        if (shm.exists()) {
            stamps.shmModified = shm.lastModified();
        }
    }

    /**
     * Writes back times captured by readTimestamps; a file is skipped when its stored time is 0 or
     * it is missing or not writable, and any exception is printed and ignored so the other two
     * files are still tried.
     */
    public static void restoreTimestamps(FileStamps stamps) {
        File db = new File(stamps.path);
        File wal = new File(FileUtils.changeExtension(stamps.path,FileUtils.getFileExtension(stamps.path, true) + "-wal"));
        File shm = new File(FileUtils.changeExtension(stamps.path,FileUtils.getFileExtension(stamps.path, true) + "-shm"));
        if (stamps.dbModified > 0 && db.exists() && db.canWrite()) {
            try {
                db.setLastModified(stamps.dbModified);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (stamps.walModified > 0 && wal.exists() && wal.canWrite()) {
            try {
                wal.setLastModified(stamps.walModified);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (stamps.shmModified > 0 && shm.exists() && shm.canWrite()) {
            try {
                shm.setLastModified(stamps.shmModified);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SQLiteDatabase db = null;
    private boolean walMode = false;

    /**
     * Outcome of the last open, distinct from getStatus: getStatus reports 1 closed, 2 read-only,
     * 3 writable from the live handle, while this keeps the codes listed below.
     */
    private int state = 2;
    // 1 = no error
    // 2 = database file missing
    // 3 = database corrupt
    // 4 = open error

    public SqliteHelper() {
        super();
    }

    public SqliteHelper(Context ctx, String path, boolean readOnly) {
        super();
        state = openDatabase(ctx, path, readOnly);
    }

    /**
     * The value returned by AntennaCodes.ordinal selects which getStatus codes qualify; a null
     * helper only satisfies ordinal 0, and any ordinal outside 0 to 3 throws.
     */
    public static boolean checkState2(SqliteHelper sql, int mustBe) {
        switch (AntennaCodes.ordinal(mustBe)) {
            case 0:
                // closed
                return sql == null || sql.getStatus() == 1;
            case 1:
                // read-only
                return sql != null && sql.getStatus() == 2;
            case 2:
                // writable
                return sql != null && sql.getStatus() == 3;
            case 3:
                // read-only or writable
                return sql != null && (sql.getStatus() == 2 || sql.getStatus() == 3);
            default:
                break;
        }

        throw new RuntimeException("Unexpected state in checkState()");
    }

    /**
     * True once for each database whose stored schema version (SQLite's user_version) is below
     * version: the version is raised to it, so a one-time data fix runs on the first open only.
     */
    public static boolean needsUpgrade(SqliteHelper sql, int version) {
        if (sql == null || sql.db == null) {
            return false;
        }
        int current = (int) android.database.DatabaseUtils.longForQuery(sql.db, "PRAGMA user_version;", null);
        if (current >= version) {
            return false;
        }
        // The version is raised before the caller runs its fix, so a fix that fails is not offered
        // again on the next open.
        sql.db.setVersion(version);
        return true;
    }

    public static SqliteHelper openReadOnly(Context ctx, String path) {
        SqliteHelper helper = new SqliteHelper();
        // Built through the no-argument constructor so state is assigned from openDatabase; a
        // missing file gives state 2 here, an open failure 4.
        helper.state = helper.openDatabase(ctx, path, true);
        return helper;
    }

    public static SqliteHelper openWritable(Context ctx, String path) {
        SqliteHelper helper = new SqliteHelper();
        helper.state = helper.openDatabase(ctx, path, false);
        return helper;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        try {
            if (db != null) {
                db.close();
                db = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any transaction still open without marking it successful, so pending work is rolled
     * back, then asks SQLite for a TRUNCATE checkpoint on writable databases before closing; the
     * result is always reset to 1 on this path.
     */
    public int close() {
        if (db != null) {
            if (db.inTransaction()) {
                try {
                    this.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!db.isReadOnly()) {
                Cursor c = db.rawQuery("pragma wal_checkpoint(TRUNCATE);", null);
                if (c != null) {
                    c.close();
                }
            }
            db.close();
            db = null;
            walMode = false;
            state = 1;
        } else {
            state = 1;
        }

        return state;
    }

    public int openDatabase(Context ctx, String path, boolean readOnly) {
        // Any handle already held is closed first, so one helper never owns two connections.
        if (close() != 1) {
            return state;
        }

        state = 1;
        File file = new File(path);

        if (!readOnly) {
            try {
                boolean isNew = !file.exists();
                // Writable opens create the file when absent and request write-ahead logging;
                // isNew is captured beforehand because the file exists once this call returns.
                db = ctx.openOrCreateDatabase(file.getPath(), Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
                if (isNew && db != null) {
                    try {
                        // Only a newly created database gets its locale set; existing files keep
                        // theirs, and a failure here is printed without failing the open.
                        db.setLocale(new Locale("en", "US", "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (SQLiteDatabaseCorruptException e) {
                db = null;
                state = 3;
                e.printStackTrace();
            } catch (SQLException e) {
                db = null;
                e.printStackTrace();
                state = 4;  // open error
            } catch (Exception e) {
                db = null;
                e.printStackTrace();
                state = 4;  // open error
            }

            if (db != null) {
                walMode = true;
                Cursor c = db.rawQuery("pragma wal_checkpoint;", null);
                if (c != null) {
                    c.moveToFirst();
                    c.close();
                }
                c = db.rawQuery("pragma wal_autocheckpoint=50;", null); // 50 pages
                if (c != null) {
                    c.moveToFirst();
                    c.close();
                }
            }
        } else {
            // Read-only opens never create a file: a missing path gives state 2 and a failed open
            // gives 4, both leaving db null.
            if (file.exists()) {
                try {
                    walMode = false;
                    db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                } catch (Exception e) {
                    db = null;
                    state = 4;  // open error
                }
            } else {
                db = null;
                state = 2;
            }
        }

        return state;
    }

    /**
     * When check is false the column is assumed present and true is returned without touching the
     * database; otherwise a semicolon is appended only if options lacks one, so "TEXT" and "TEXT;"
     * end the same way.
     */
    public boolean addColumn(boolean check, String tableName, String columnName, String options) {
        if (!check) {
            return true;
        }

        return this.execute(StringFormat.format("ALTER TABLE %s ADD COLUMN %s %s%s",
                tableName.trim(), columnName.trim(), options.trim(),
                options.trim().endsWith(";") ? "" : ";"));
    }

    public void beginTransaction() {
        if (db != null) {
            // In WAL mode a non-exclusive transaction lets readers keep going while this one
            // writes.
            if (walMode) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }
        }
    }

    /**
     * Cleans the column definitions before joining them: each entry is trimmed, one trailing comma
     * is dropped and empty entries are skipped. For example {"id INTEGER,", " ", "name TEXT"}
     * counts 2 valid entries and becomes "id INTEGER,name TEXT"; an array needing no change is
     * used as is.
     */
    public boolean createTable(String tableName, String[] fields) {
        if (db == null || !db.isOpen()) {
            return false;
        }

        if (db.isReadOnly()) {
            Log.e("CbSQLH", "Trying to create a table on a read-only DB!");
            return false;
        }

        int valid = 0;
        boolean foundLastComma = false;
        for (String f : fields) {
            f = f.trim();
            if (f.isEmpty()) {
                continue;
            }

            if (f.endsWith(",")) {
                f = f.substring(0, f.length() - 1).trim();
                foundLastComma = true;
            }

            if (!f.isEmpty()) {
                ++valid;
            }
        }

        String[] fields2;
        // A copy is only needed when an entry was dropped or a comma stripped; the second pass
        // repeats the first pass's rules so it fills exactly valid slots.
        if (valid != fields.length || foundLastComma) {
            fields2 = new String[valid];
            int i = 0;
            for (String f : fields) {
                f = f.trim();
                if (!f.isEmpty() && f.endsWith(",")) {
                    f = f.substring(0, f.length() - 1).trim();
                }
                if (!f.isEmpty()) {
                    fields2[i] = f;
                    ++i;
                }
            }
            if (i != valid) {
                Log.d("CbSQLH", "Field cleaning bug!");
            }
        }
        else {
            fields2 = fields;
        }

        String nf;
        // String.join exists only from API 26, so older devices build the same comma-joined string
        // by hand.
        if (Build.VERSION.SDK_INT >= 26) {
            nf = String.join(",", fields2);
        }
        else {
            StringBuilder s = new StringBuilder();
            boolean append = false;
            for (String f : fields2) {
                if (append) {
                    s.append(",");
                }
                s.append(f);
                append = true;
            }
            nf = s.toString();
        }

        return this.execute(StringFormat.format("CREATE TABLE %s (%s);", tableName, nf));
    }

    public void endTransaction() {
        if (db != null) {
            db.endTransaction();
        }
    }

    /**
     * On a writable database the statement runs in its own transaction; if execSQL throws, the
     * finally block ends it without success so the change is rolled back. Read-only databases run
     * the statement bare, and true means only that execSQL did not throw.
     */
    public boolean execute(String sql) {
        if (db == null) {
            return false;
        }

        boolean result = false;
        try {
            if (!db.isReadOnly()) {
                this.beginTransaction();
            }
            db.execSQL(sql);
            if (!db.isReadOnly()) {
                this.setTransactionSuccessful();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("CbSQLH", "SQL: " + sql);
        } finally {
            if (!db.isReadOnly() && db.inTransaction()) {
                this.endTransaction();
            }
        }

        return result;
    }

    /**
     * Same as execute, but err, when given, must have at least one slot: it is reset to "" even
     * when the database is closed and receives the exception message on failure instead of a
     * printed stack trace.
     */
    public boolean executeCapturingError(String sql, String []err) {
        if (err != null) {
            err[0] = "";
        }

        if (db == null) {
            return false;
        }

        boolean result = false;
        try {
            if (!db.isReadOnly()) {
                this.beginTransaction();
            }
            db.execSQL(sql);
            if (!db.isReadOnly()) {
                this.setTransactionSuccessful();
            }
            result = true;
        } catch (Exception e) {
            if (err != null) {
                err[0] = e.getMessage();
            }
            else {
                e.printStackTrace();
            }
            Log.i("CbSQLH", "SQL: " + sql);
        } finally {
            if (!db.isReadOnly() && db.inTransaction()) {
                this.endTransaction();
            }
        }

        return result;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        if (db == null || !db.isOpen()) {
            return 1;
        } else {
            if (db.isReadOnly()) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    public boolean tableExists(String tableName) {
        if (db == null || !db.isOpen()) {
            return false;
        }

        boolean result = false;
        // Both sides are uppercased, so "users" matches a table created as "Users"; the count is
        // above 0 only when such a table exists.
        tableName = tableName.trim().toUpperCase(Locale.ROOT);
        String query = StringFormat.format("select count(*) as c from sqlite_master where type='table' and upper(name)='%s';", tableName);
        try {
            Cursor cursor = rawQuery(query, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        if (cursor.getInt(0) > 0) {
                            result = true;
                        }
                    }
                } catch (Throwable t) {
                    try {
                        cursor.close();
                    } catch (Throwable t2) {
                        // Intentional, ignore.
                    }
                    throw t;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getPath() {
        String path = "";
        if (db != null) {
            path = db.getPath();
        }
        // Returns "" instead of null both when closed and when the handle reports no path.
        return path == null ? "" : path;
    }

    /**
     * For callers that manage their own transaction; returns the new row id, or -1 when closed,
     * read-only or the insert throws.
     */
    public long insertOrThrowNoTransaction(String tableName, String nullColumnHack, ContentValues values) {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            return -1;
        }

        try {
            return db.insertOrThrow(tableName, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Wraps the insert in its own transaction; a thrown failure leaves n at -1 and the transaction
     * ends without success.
     */
    public long insertOrThrow(String tableName, String nullColumnHack, ContentValues values) {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            return -1;
        }

        long n = -1;
        try {
            this.beginTransaction();
            n = db.insertOrThrow(tableName, nullColumnHack, values);
            this.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                this.endTransaction();
            }
        }

        return n;
    }

    /**
     * Unlike insertOrThrow, SQLiteDatabase.insert reports most failures by returning -1 itself, so
     * the transaction can still be marked successful with n equal to -1.
     */
    public long insertRow(String tableName, String nullColumnHack, ContentValues values) {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            return -1;
        }

        long n = -1;
        try {
            this.beginTransaction();
            n = db.insert(tableName, nullColumnHack, values);
            this.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                this.endTransaction();
            }
        }

        return n;
    }

    public boolean isOpen() {
        return getStatus() != 1;
    }

    /**
     * On a writable database the query is bracketed by a transaction; the caller owns the returned
     * cursor and must close it, and null means closed or failed.
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy) {
        if (db == null) {
            return null;
        }

        Cursor c = null;
        try {
            if (!db.isReadOnly()) {
                this.beginTransaction();
            }
            c = db.query(table, columns, selection, selectionArgs, groupBy, having,
                    orderBy);
            if (!db.isReadOnly()) {
                this.setTransactionSuccessful();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!db.isReadOnly() && db.inTransaction()) {
                this.endTransaction();
            }
        }

        return c;
    }

    public Cursor queryDistinct(boolean distinct, String table, String columns[],
                                String selection, String[] selectionArgs, String groupBy,
                                String having, String orderBy, String limit) {
        if (db == null) {
            return null;
        }

        Cursor c = null;
        try {
            if (!db.isReadOnly()) {
                this.beginTransaction();
            }
            c = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
                    orderBy, limit);
            if (!db.isReadOnly()) {
                this.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!db.isReadOnly() && db.inTransaction()) {
                this.endTransaction();
            }
        }

        return c;
    }

    /**
     * Same transaction handling as query; tableExists and queryInt go through here.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if (db == null) {
            return null;
        }

        Cursor c = null;
        try {
            if (!db.isReadOnly()) {
                this.beginTransaction();
            }
            c = db.rawQuery(sql, selectionArgs);
            if (!db.isReadOnly()) {
                this.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!db.isReadOnly() && db.inTransaction()) {
                this.endTransaction();
            }
        }

        return c;
    }

    /**
     * Returns 0 for an empty query, a closed database, no rows or any error. A missing column
     * makes getColumnIndex return -1, getInt then throws, and the catch yields 0, so a 0 result
     * cannot tell failure from a stored 0.
     */
    public int queryInt(final String query, final String columnName) {
        if (db == null || query.isEmpty()) {
            return 0;
        }

        Cursor c = null;
        int result = 0;
        try {
            // A semicolon is added only when absent, so "select count(*) as n from t" and the same
            // text ending in ";" run identically.
            c = this.rawQuery(query.endsWith(";") ? query : query + ";", null);
            if (c != null && c.moveToFirst()) {
                result = c.getInt(c.getColumnIndex(columnName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public void setTransactionSuccessful() {
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }

    /**
     * Returns 0 when no handle exists but -1 when the handle is closed, read-only or the update
     * throws; otherwise the number of rows changed, with transaction handling left to the caller.
     */
    public int updateNoTransaction(String tableName, ContentValues cv, String selection,
                                   String[] selectionArgs) {
        if (db == null) {
            return 0;
        }
        if (!db.isOpen() || db.isReadOnly()) {
            return -1;
        }

        try {
            return db.update(tableName, cv, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Like updateNoTransaction but inside its own transaction, and -1 for every failure case
     * including a missing handle.
     */
    public int updateRows(String tableName, ContentValues cv, String selection,
                          String[] selectionArgs) {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            return -1;
        }

        int n = -1;
        try {
            this.beginTransaction();
            n = db.update(tableName, cv, selection, selectionArgs);
            this.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.inTransaction()) {
                this.endTransaction();
            }
        }

        return n;
    }
}
