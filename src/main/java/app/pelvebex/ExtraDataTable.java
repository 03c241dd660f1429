/*
 * Stores a coordinate system's transform parameter entries as rows of the ExtraData table, one row
 * per entry, all keyed by the system's uuid. columns gives the table's column definitions.
 * buildExtraDataValues maps one entry to a row. saveExtraData writes every entry inside one
 * transaction, updating matching rows or inserting new ones.
 */
package app.pelvebex;

import android.content.ContentValues;

import app.files.SqliteHelper;
import app.geodesy.CoordSystem;
import app.geodesy.ParameterSet;

import java.util.Iterator;

/**
 * 项目建数表 - 每个参考系可以对应多个建数项名称，参考系删除，相关建数项也要删除。
 */
public class ExtraDataTable {
    /**
     * Each element is a complete SQL column definition; the rows of one system share UUID and are
     * told apart by CLASSID and NAME.
     */
    public static final String[] columns = new String[]{
        "ID INTEGER PRIMARY KEY",
        "UUID CHAR NOT NULL DEFAULT ''",                                          // ＃扩展数据UUID。
        "CLASSID CHAR NOT NULL DEFAULT ''",                                       // ＃建数项分类ID。
        "NAME CHAR NOT NULL DEFAULT ''",                                          // ＃建数项名称。
        "VALUE CHAR NOT NULL DEFAULT ''",                                         // ＃建数项数值。
        // 通用列
        "DELETED INT NOT NULL DEFAULT 0"                                          // ＃记录状态。0-正常，1-删除。
    };

    public static ContentValues buildExtraDataValues(String systemUuid, ParameterSet.Entry entry) {
        ContentValues values = new ContentValues();
        values.put("UUID", systemUuid);
        // CLASSID receives the numeric type code, while the update filter in saveExtraData matches
        // it as its decimal string.
        values.put("CLASSID", Integer.valueOf(entry.type.getCode()));
        values.put("NAME", entry.name);
        values.put("VALUE", entry.value);
        values.put("DELETED", Integer.valueOf(0));
        return values;
    }
    /**
     * Returns how many entries were written, or 0 when the state check fails, there are no
     * entries, or any step throws. Example: three entries in update mode where two rows match and
     * one does not gives two updates, one insert and a result of 3.
     */
    public static int saveExtraData(SqliteHelper db, CoordSystem settings, boolean isInsert) {
        int count = 0;
        if (SqliteHelper.checkState2(db, 3)) {
            if (settings.hasTransformEntries()) {
	            // Called before the loop because every row and every update filter reads
	            // settings.uuid.
	            settings.ensureKey();
	            settings.ensureUuid(false);
	                    
	            Iterator entries = settings.transformParams.entryIterator();
	            try {
	                db.beginTransaction();
		            while (entries.hasNext()) {
		                ParameterSet.Entry entry = (ParameterSet.Entry) entries.next();
		                ContentValues values = ExtraDataTable.buildExtraDataValues(
		                        settings.uuid, entry);
		                // In insert mode the update is skipped and each entry goes straight to an
		                // insert; otherwise only a live row with the same uuid, class code and
		                // name is overwritten.
		                boolean updated = isInsert
                                ? false
                                : db.updateNoTransaction(
		                        "ExtraData",
                                values,
		                        "DELETED=0 and UUID=? and CLASSID=? and NAME=?",
                                new String[]{settings.uuid, String.valueOf(entry.type.getCode()), entry.name}) != 0;
		                if (!updated) {
		                    long insertedId = db.insertOrThrowNoTransaction("ExtraData", null, values);
		                    // A negative id stops the loop; count keeps the entries already
		                    // written and the transaction is still marked successful below.
		                    if (insertedId < 0L) {
		                        break;
		                    }
		                }
		                count++;
		            }
	
					db.setTransactionSuccessful();
		        } catch (Exception e) {
	                e.printStackTrace();
	                // Any exception resets the count to 0 and skips setTransactionSuccessful;
	                // endTransaction runs in finally either way.
	                count = 0;
		        } finally {
                	db.endTransaction();
                }
            }
        }
        return count;
    }	
	
}
