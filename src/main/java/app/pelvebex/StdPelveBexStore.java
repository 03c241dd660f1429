/*
 * Singleton access to the standard reference-system database StdProjections.db in the
 * Folder_RefSys folder. open must run before the query methods, since until then the private db
 * handle is null. open either rebuilds the file from ProjectionLoader output or uses the existing
 * one, passes it through PelveBexDatabase.openDatabase and AppHelper.copyDatabase, and finally
 * keeps a writable SqliteHelper. The readers delegate to the shared query helpers with that
 * handle, and findSystemName searches it for an ellipsoid by its two numeric parameters.
 */
package app.pelvebex;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import countries.CountryQueries;
import app.files.FileUtils;
import app.files.SqliteHelper;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

// PelveBexDatabase 下的统一数据访问接口。

public final class StdPelveBexStore extends PelveBexDatabase {
	
	// ================================================================
    // Singleton (标准库)
    // ================================================================
    private static StdPelveBexStore instance = null;

    /**
     * Per-instance handle; null until open assigns it, and replaced each time open reaches its
     * last line.
     */
    private SqliteHelper db = null;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized StdPelveBexStore getInstance() {
        if (instance == null) {
            instance = new StdPelveBexStore();
        }
        return instance;
    }

    // ================================================================
    // 核心读写 — 统一委托给实现层
    // ================================================================
    
    @Override
    public void saveCountries(ArrayList<String> items, boolean append) {
    	// Delegates with this store's handle, so the same CountryQueries code serves both stores.
    	CountryQueries.loadNames(db, items, append);
    }
    
    @Override
    public void saveRefSystems(ArrayList<CoordSystemSettings> result, boolean append) {
    	PelveBexQueries.loadAll(db, result, append);
    }
    
    @Override
    public CoordSystemSettings findPelveBex(String uuid) {
    	// Returns null while the handle is not open or when no live row has this uuid.
    	return PelveBexQueries.findByUuid(db, uuid);
    }
    
    /**
     * 按长轴 A 与扁率倒数 InvFlat（各自相差 < 1e-5）在标准库中查找，
     * 返回匹配记录的椭球名称，无匹配时返回空串。
     */
    public String findSystemName(double a, double invFlat) {
        String name = "";
        // The null test comes before checkState2 sees the handle; an empty string is returned
        // whenever either check fails.
        if (db != null && SqliteHelper.checkState2(db, 2)) {
            Cursor cur = null;
            try {
                // Both numbers are bound as text formatted with Locale.ENGLISH so the decimal
                // separator is always a dot; a is rounded to 5 and invFlat to 9 decimals, and each
                // is compared with its column within 0.00001. Example: a=6378137.0 binds
                // "6378137.00000" and matches a stored 6378137.0.
                cur = db.rawQuery(
                    "select * from RefSystems" +
                    " where DELETED=0" +
                    " and ABS(ELLIPSOIDA-?)<0.00001" +
                    " and ABS(ELLIPSOIDINVFLAT-?)<0.00001" +
                    " limit 1;",
                    new String[]{
                        StringFormat.formatWithLocale(Locale.ENGLISH, "%.5f", a),
                        StringFormat.formatWithLocale(Locale.ENGLISH, "%.9f", invFlat)
                    });
                if (cur != null && cur.moveToNext()) {
                    int i_name = cur.getColumnIndex("ELLIPSOIDNAME");
                    cur.getColumnIndex("ID");
                    cur.getColumnIndex("UUID");
                    cur.getColumnIndex("COUNTRY");
                    cur.getColumnIndex("SYSTEMNAME");
                    cur.getColumnIndex("ELLIPSOIDA");
                    cur.getColumnIndex("ELLIPSOIDINVFLAT");
                    cur.getColumnIndex("PROJECTION");
                    cur.getColumnIndex("PROJECTIONTYPEID");
                    cur.getColumnIndex("CENTRALMERIDIAN");
                    cur.getColumnIndex("FALSENORTHING");
                    cur.getColumnIndex("FALSEEASTING");
                    cur.getColumnIndex("SCALEFACTOR");
                    cur.getColumnIndex("LATOFORIGIN");
                    cur.getColumnIndex("STDPARALLEL1");
                    cur.getColumnIndex("STDPARALLEL2");
                    cur.getColumnIndex("AZIMUTH");
                    cur.getColumnIndex("GRIDANGLE");
                    cur.getColumnIndex("ORIGINAL7PMODE");
                    cur.getColumnIndex("SEVPAR_MODE");
                    cur.getColumnIndex("SEVPAR_DX");
                    cur.getColumnIndex("SEVPAR_DY");
                    cur.getColumnIndex("SEVPAR_DZ");
                    cur.getColumnIndex("SEVPAR_RXAS");
                    cur.getColumnIndex("SEVPAR_RYAS");
                    cur.getColumnIndex("SEVPAR_RZAS");
                    cur.getColumnIndex("SEVPAR_SCALEPPM");
                    cur.getColumnIndex("EXTRADATAUUID");
                    cur.getColumnIndex("ORIGINALRSUUID");
                    cur.getColumnIndex("DELETED");
                    cur.getColumnIndex("EPSG");
                    cur.getColumnIndex("LASTUSED");
                    // Only ELLIPSOIDNAME of the first match is returned; there is no catch, so a
                    // query error reaches the caller after the cursor is closed.
                    name = cur.getString(i_name);
                }
            } finally {
                if (cur != null) cur.close();
            }
        }
        return name;
    }

    // ================================================================
    // 生命周期（业务特有）
    // ================================================================

    public void open(Activity activity, Context context, boolean forceReload,
                     ExtendedTaskCallbacks callback) {
        // Without forceReload an already opened store is left untouched.
        if (!forceReload && db != null) return;
        String dbPath = PathManager.getInstance().getFilePath(
                PathKey.Folder_RefSys, "StdProjections.db");
        // A rebuild happens when forced or when PathCheck.exists reports no file at dbPath; the
        // non-short-circuit | evaluates that check in both cases.
        boolean needReload = forceReload | !ch.qos.logback.core.rolling.PathCheck.exists(dbPath);
        if (needReload) {
            ProjectionLoader.LoadContext rsLoadContext =
                    new ProjectionLoader.LoadContext(activity, context, callback);
            rsLoadContext.gridsEnabled = true;
            boolean result = ProjectionLoader.loadProjections(rsLoadContext);
            // When loading fails nothing is rebuilt and execution goes straight to the writable
            // open at the end.
            if (result) {
                // The old files are deleted only when this instance had an open handle, and that
                // handle is closed first.
                if (db != null) {
                    db.close(); db = null;
                    try {
                    	if (dbPath != null && !dbPath.isEmpty()){
		                     File dbFile = new File(dbPath);
		                     dbFile.delete();
		                     // 使用SQLite数据库WAL模式，创建了db-shm文件和db-wal文件
		                     String shmPath = FileUtils.changeExtension(dbPath, ".db-shm");
		                     String walPath = FileUtils.changeExtension(dbPath, ".db-wal");
		                       
		                     File shmFile = new File(shmPath);
		                     // Side files are deleted only when present; any error during deletion
		                     // is printed and ignored so the rebuild continues.
		                     if(shmFile.exists()) {
		                         shmFile.delete();
		                     }
		                     File walFile = new File(walPath);
		                     if(walFile.exists()) {
		                         walFile.delete();
		                     } 
                    	
		                }
		             } catch (Exception e) {
		                 e.printStackTrace();
		             }
                }
                // Builds the database from the datum names and projections the loader collected
                // into rsLoadContext, then closes that handle before the file is copied.
                db = PelveBexDatabase.openDatabase(context, dbPath,
                        rsLoadContext.datumNames, rsLoadContext.projections, true);
                db.close();
                AppHelper.copyDatabase(dbPath);
            }
        } else {
            // An existing file is opened without data lists and with false, closed, then copied.
            db = PelveBexDatabase.openDatabase(context, dbPath, null, null, false);
            db.close();
            AppHelper.copyDatabase(dbPath);
        }
        // Every path past the early return ends here, so db holds a fresh writable handle for
        // dbPath, opened with the application context rather than the caller's.
        db = SqliteHelper.openWritable(AppHelper.getAppContext(), dbPath);
    }

    /** 数据库未打开且数据库文件不存在时返回 true */
    public boolean isDatabaseMissing() {
        // True only if both hold: this instance has no handle and PathCheck.exists reports nothing
        // at the same path open uses.
        return db == null && !ch.qos.logback.core.rolling.PathCheck.exists(
            PathManager.getInstance().getFilePath(PathKey.Folder_RefSys,
                                       "StdProjections.db"));
    }
}
