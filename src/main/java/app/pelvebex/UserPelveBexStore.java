/*
 * Singleton store for the user's own reference systems in UserProjections.db, adding create,
 * update, rename, soft delete and recent-use tracking to the shared readers. open must be called
 * first, because the private handle stays null until then. Rows are not removed from RefSystems:
 * deletion sets DELETED=1 and the queries and updates here filter on DELETED=0. savePelveBex
 * writes the RefSystems row, then the ExtraData rows through ExtraDataTable, links the two by uuid
 * and adds the country to COUNTRIES. deletePelveBex soft-deletes the row and its ExtraData and
 * prunes countries left without a live system.
 */
package app.pelvebex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.bratania.cube.CoordinateSystemManager;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.EllipsoidParameterWrapper;
import com.bratania.cube.ProjectSettings;

import app.activity.AppHelper;
import countries.CountryQueries;
import app.files.SqliteHelper;
import app.geodesy.TransformType;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

import java.util.ArrayList;
import java.util.List;

// 管理范围：Folder_RefSys/UserProjections.db

public class UserPelveBexStore extends PelveBexDatabase {

    // ================================================================
    // Singleton
    // ================================================================
    private static UserPelveBexStore instance = null;

    /**
     * Null until open runs; while it is null the methods defined in this class return false, null
     * or an empty list.
     */
    private SqliteHelper db = null;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized UserPelveBexStore getInstance() {
        if (instance == null) {
            instance = new UserPelveBexStore();
        }
        return instance;
    }

    // ================================================================
    // 核心读写 — 统一委托给实现层
    // ================================================================
    @Override
    public void saveCountries(ArrayList<String> items, boolean append) {
        CountryQueries.loadNames(db, items, append);
    }

    @Override
    public void saveRefSystems(ArrayList<CoordSystemSettings> result, boolean append) {
        PelveBexQueries.loadAll(db, result, append);
    }

    @Override
    public CoordSystemSettings findPelveBex(String uuid) {
        return PelveBexQueries.findByUuid(db, uuid);
    }

    /**
     * 逻辑删除：设置 DELETED=1，同时软删除关联的 ExtraData 记录
     */
    public boolean deletePelveBex(String uuid, String extraDataUuid) {
        // Returns true when a live RefSystems row with this uuid was marked deleted; the ExtraData
        // and country cleanup run only in that case and do not change the result.
        boolean success = false;
        if (db != null && !uuid.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("DELETED", 1);
            int rows = db.updateRows("RefSystems", values,
                    "DELETED=0 and UUID=?",
                    new String[]{uuid});
            success = (rows > 0);

            if (success) {
                // 软删除关联的额外数据
                if (db != null && !extraDataUuid.isEmpty()) {
                    if (SqliteHelper.checkState2(db, 3)) {
                        if (!extraDataUuid.isEmpty()) {
                            // The uuid is inlined into the SQL with each single quote doubled, so
                            // a value such as a'b becomes the literal 'a''b'.
                            String sql = StringFormat.format(
                                "update EXTRADATA set DELETED=1 where DELETED=0 and UUID='%s'",
                                extraDataUuid.replace("'", "''"));
                            db.execute(sql);
                        }
                    }
                }

                // 清理无关联参考系的孤儿国家记录
                if (db != null) {
                    // Removes each country whose name no live system uses; with R.DELETED=0 in the
                    // join condition, rows just marked deleted count as absent. Example: if the
                    // deleted row was the only one with COUNTRY X, X is removed.
                    String sql = "delete from COUNTRIES" +
                                 " where ID in" +
                                 " (select C.ID" +
                                 " from COUNTRIES as C" +
                                 " left join REFSYSTEMS as R" +
                                 " on R.DELETED=0" +
                                 " and C.NAME=R.COUNTRY" +
                                 " where R.COUNTRY is null)";
                    db.execute(sql);
                }
            }
        }
        return success;
    }

    /**
     * 查询未删除的参考系，按 LASTUSED、COUNTRY、SYSTEMNAME 排序
     */
    public List<CoordSystemSettings> getRecent(int width) {
        // width sizes the list, with negatives clamped to 0, and becomes the SQL LIMIT; SQLite
        // treats a negative LIMIT as no limit.
        List<CoordSystemSettings> result =
                new ArrayList<CoordSystemSettings>(Math.max(0, width));
        // A null or closed handle yields the empty list.
        if (db == null || db != null && !db.isOpen()) return result;

        Cursor cursor = null;
        try {
            result.clear();
            // Most recently used first; equal LASTUSED values fall back to COUNTRY and then
            // SYSTEMNAME.
            cursor = db.rawQuery(
                    "select * from REFSYSTEMS" +
                    " where DELETED=0" +
                    " order by LASTUSED desc" +
                    ", COUNTRY" +
                    ", SYSTEMNAME asc" +
                    " limit " + width + ";",
                    null);
            if (cursor != null) {
                AppContext getter = new AppContext(cursor);
                while (cursor.moveToNext()) {
                    result.add(getter.readRow(db, cursor, true));
                }
            }
        } catch (Exception e) {
            // On an error the rows read so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    // ================================================================
    // 生命周期（业务特有）
    // ================================================================

    public void open(Context context) {
        // Only the first call opens; later calls keep the existing handle.
        if (db == null) {
            String dbPath = PathManager.getInstance().getFilePath(
                    PathKey.Folder_RefSys, "UserProjections.db");
            // The file is first passed through openDatabase with no data lists and false, and that
            // handle is closed before the writable one replaces it; the copy is made after the
            // writable handle is open.
            db = PelveBexDatabase.openDatabase(context, dbPath, null, null, false);
            db.close();
            db = SqliteHelper.openWritable(context, dbPath);
            AppHelper.copyDatabase(dbPath);
        }
    }

    /**
     * 重命名
     */
    public boolean renamePelveBex(String uuid, String newName) {
        // Leading and trailing spaces are dropped; a blank name returns false before the database
        // is touched.
        newName = newName.trim();
        if (newName.isEmpty()) return false;
        boolean success = false;
        if (db == null || uuid.isEmpty()) return success;

        ContentValues values = new ContentValues();
        values.put("SYSTEMNAME", newName);
        // Only SYSTEMNAME of a live row changes; a missing or deleted uuid updates zero rows and
        // gives false.
        int rows = db.updateRows("RefSystems", values,
                "DELETED=0 and UUID=?",
                new String[]{uuid});
        success = rows > 0;
        return success;
    }

    /**
     * 保存当前新建/编辑的投影坐标系到数据库。
     *
     * 流程：
     * 1. 读取 manager 中的 ProjectSettings，更新 sequence 并填充 RefSystems 表所需的主记录
     * 2. 尝试更新已有记录（同 UUID），若无则插入新记录
     * 3. 调用 ExtraDataTable.saveExtraData() 存储扩展参数
     * 4. 扩展参数存在且 UUID 有效时，将扩展数据的 UUID 回写到主记录的 EXTRADATAUUID 字段
     * 5. 若 country 非空，维护国家表（COUNTRIES 表）
     */
    public boolean savePelveBex(CoordinateSystemManager manager) {
        // Returns true when the RefSystems row was updated or inserted; the ExtraData and country
        // steps do not change the result.
        boolean result = false;
        if (db != null) {
            ProjectSettings settings = manager.buildCoordinateSystem();
            // The current time in milliseconds becomes the sequence and is stored as LASTUSED
            // below, so a just-saved system sorts first in getRecent.
            settings.setSequence(System.currentTimeMillis());
            EllipsoidParameterWrapper ellipsoidHolder = settings.getEllipsoidHolder();
            CoordinateSystem_ProjectParameter projectPar2 = settings.getProjectPar2();
            DatumTransformSettings sevenParHolder = settings.getSevenParHolder();

            ContentValues values = new ContentValues();
            values.put("UUID", settings.getUuid());
            values.put("COUNTRY", settings.getLabel());
            values.put("SYSTEMNAME", settings.getParameterName());
            values.put("ELLIPSOIDNAME", ellipsoidHolder.getStrName());
            values.put("ELLIPSOIDA", ellipsoidHolder.getDa());
            values.put("ELLIPSOIDINVFLAT", ellipsoidHolder.getDf());
            values.put("PROJECTION", "");
            values.put("PROJECTIONTYPEID", Integer.valueOf(projectPar2.getNType()));
            values.put("CENTRALMERIDIAN", Double.valueOf(projectPar2.getDCentralMeridian()));
            values.put("FALSENORTHING", Double.valueOf(projectPar2.getDTx()));
            values.put("FALSEEASTING", Double.valueOf(projectPar2.getDTy()));
            values.put("SCALEFACTOR", Double.valueOf(projectPar2.getDTK()));
            values.put("LATOFORIGIN", Double.valueOf(projectPar2.getDReferenceLatitude()));
            values.put("STDPARALLEL1", Double.valueOf(projectPar2.getDParallel1()));
            values.put("STDPARALLEL2", Double.valueOf(projectPar2.getDParallel2()));
            values.put("AZIMUTH", Double.valueOf(projectPar2.getDAzimuth()));
            values.put("GRIDANGLE", Double.valueOf(projectPar2.getDGridAngle()));

            // 仅当七参数启用时存入具体参数，否则存默认零值（BursaWolf 为默认七参数模型）
            if (sevenParHolder.getUse()) {
                values.put("ORIGINAL7PMODE", Integer.valueOf(sevenParHolder.getMode().getCode()));
                values.put("SEVPAR_MODE", Integer.valueOf(sevenParHolder.getMode().getCode()));
                values.put("SEVPAR_DX", Double.valueOf(sevenParHolder.getDX()));
                values.put("SEVPAR_DY", Double.valueOf(sevenParHolder.getDY()));
                values.put("SEVPAR_DZ", Double.valueOf(sevenParHolder.getDZ()));
                // Rotations are multiplied by 3600 and scale by 1e6; for example a rotation of
                // 0.001 is stored as 3.6 and a scale of 2.5e-6 as 2.5.
                values.put("SEVPAR_RXAS", Double.valueOf(sevenParHolder.getRX() * 3600.0));
                values.put("SEVPAR_RYAS", Double.valueOf(sevenParHolder.getRY() * 3600.0));
                values.put("SEVPAR_RZAS", Double.valueOf(sevenParHolder.getRZ() * 3600.0));
                values.put("SEVPAR_SCALEPPM", Double.valueOf(sevenParHolder.getScale() * 1000000.0));
            } else {
                values.put("ORIGINAL7PMODE", Integer.valueOf(TransformType.BursaWolf.getCode()));
                values.put("SEVPAR_MODE", Integer.valueOf(TransformType.BursaWolf.getCode()));
                values.put("SEVPAR_DX", 0);
                values.put("SEVPAR_DY", 0);
                values.put("SEVPAR_DZ", 0);
                values.put("SEVPAR_RXAS", 0);
                values.put("SEVPAR_RYAS", 0);
                values.put("SEVPAR_RZAS", 0);
                values.put("SEVPAR_SCALEPPM", 0);
            }

            values.put("EXTRADATAUUID", settings.getSecondaryUuid());
            values.put("ORIGINALRSUUID", settings.getUniqueId());
            values.put("EPSG", settings.getDescription());
            values.put("LASTUSED", settings.getSequence());
            values.put("DELETED", 0);

            // The same filter and arguments are reused for the EXTRADATAUUID write-back, so it
            // targets the row just saved.
            String selClause = "DELETED=0 and UUID=?";
            String[] selArgs = new String[]{settings.getUuid()};

            // 先尝试 UPDATE（同 UUID 已有记录），返回受影响行数
            int affectedRows = db.updateRows("RefSystems", values, selClause, selArgs);

            // Exactly one updated row counts as an update; otherwise the values are inserted as a
            // new row.
            if (affectedRows == 1) {
                result = true;
            } else {
                // INSERT 新主记录，返回新行 ID；失败返回 -1
                long rowId = db.insertRow("RefSystems", null, values);
                if (rowId != -1L) {
                    result = true;
                }
            }

            // 主记录保存成功后，存储扩展参数
            if (result) {
                CoordSystemSettings settings2 = new CoordSystemSettings();
                // settings2 is filled from the saved system; ExtraDataTable reads its transform
                // entries and uuid.
                settings2.loadFromCoordSystem(settings);
                boolean isInsert = true;
                // isInsert is false whenever the update touched a row, so ExtraData rows of an
                // existing system are matched by class and name and updated.
                if (affectedRows != 0) {
                    isInsert = false;
                }

                // The returned count is not checked; a failed ExtraData write still leaves result
                // true.
                ExtraDataTable.saveExtraData(db, settings2, isInsert);

                // 扩展参数存在且 UUID 有效时，
                // 将扩展数据的 UUID 回写到主记录的 EXTRADATAUUID 字段
                if (settings2.hasTransformEntries() && settings2.hasValidUuid()) {
                    ContentValues extraUuidValues = new ContentValues();
                    extraUuidValues.put("EXTRADATAUUID", settings2.uuid);
                    db.updateRows("RefSystems", extraUuidValues, selClause, selArgs);
                }

                // 同步 settings 对象内部 extraDataUuid → manager 实例
                settings.setSecondaryUuid(settings2.uuid);
                // The uuid held by settings2 after saveExtraData is copied into settings before
                // the manager receives it.
                manager.setCoordinateSystem(settings);

                // settings2.name must be non-null.
                if (!settings2.name.isEmpty()) {
                    String country = settings2.name;
                    if (db != null) {
                        String sql = "select * from COUNTRIES" +
                                     " where UPPER(NAME) = ?";
                        // Both sides are upper-cased, so "france" finds an existing "France" and
                        // no second row is added.
                        String[] keycountry = new String[]{country.toUpperCase()};
                        Cursor cq = db.rawQuery(sql, keycountry);
                        if (cq != null) {
                            if (!cq.moveToNext()) {
                                ContentValues ccv = new ContentValues();
                                ccv.put("NAME", country);
                                ccv.put("CODE", "");
                                // The new country gets an empty CODE; SQLite table names ignore
                                // case, so Countries is the same table as COUNTRIES.
                                db.insertRow("Countries", null, ccv);
                            }
                            cq.close();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 更新最近使用时间戳，标记该参考系最后一次被使用的时间
     */
    public boolean touchLastUsed(String uuid, long lastUsed) {
        // True only when exactly one live row with this uuid got the new LASTUSED; UUID is
        // rewritten with its own value.
        boolean success = false;
        if (db != null) {
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put("UUID", uuid);
                cv.put("LASTUSED", lastUsed);

                String where = "DELETED=0 and UUID=?";
                String[] whereArgs = new String[]{uuid};
                int rows = db.updateRows("RefSystems", cv, where, whereArgs);
                success = (rows == 1);
            }
        }
        return success;
    }

    /**
     * 按名称（不区分大小写）查找参考系
     */
    public CoordSystemSettings findByName(String name) {
        CoordSystemSettings result = null;
        if (db != null) {
            // Trimmed and upper-cased here and compared with UPPER(SYSTEMNAME), so the match
            // ignores case and surrounding spaces in the argument.
            name = name.trim().toUpperCase();
            Cursor cursor = null;
            try {
                String sql = "select * from RefSystems" +
                        " where DELETED=0" +
                        " and UPPER(SYSTEMNAME)=?;";
                cursor = db.rawQuery(sql, new String[]{name});
                // Only the first matching row is read; null is returned for no match, a null
                // handle or an error.
                if (cursor != null && cursor.moveToNext()) {
                    result = new AppContext(cursor).readRow(db, cursor, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return result;
    }
}
