/*
 * Reads and writes rows of the CSCS table through SqliteHelper, filling or reading a
 * CoordinateTransform that must also be an AbstractTransform. It also rebuilds a table whose
 * columns need renaming or dropping, by copying it into a temporary table. The lookup helpers
 * return a fallback value (-1, false or "SYSTEM.NONE") when the cursor is null or holds no row,
 * and close each cursor they get. It also computes the cross product of two Point3D vectors. All
 * methods are static and keep no state between calls.
 */
package androidx.lifecycle;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.SqliteHelper;
import app.model2.Point3D;
import geodesy2.AbstractTransform;
import geodesy2.CoordinateTransform;
import util.StringUtils;
import unnamed.AntennaCodes;

public class TableAndVectorUtils {

    /**
     * Returns the ID of the first CSCS row whose UID equals uid, or -1 when the cursor is null or
     * no row matches; index 0 is ID because of the order of the columns array.
     */
    public static int findCscsIdByUid(final SqliteHelper helper, final String uid) {
        final Cursor query = helper.queryDistinct(
                true, "CSCS", new String[] { "ID", "UID" },
                "UID = ?", new String[] { uid },
                null, null, null, "1");
        if (query == null)
            return -1;
        if (query.moveToFirst()) {
            final int id = query.getInt(0);
            query.close();
            return id;
        } else {
            query.close();
            return -1;
        }
    }

    /**
     * Fills target from the CSCS row with this ID and returns true, or returns false when no row
     * is found. Target must also be an AbstractTransform, or the cast throws ClassCastException.
     */
    public static boolean loadCscsRow(final SqliteHelper helper, final int id, final CoordinateTransform target) {
        final Cursor query = helper.queryDistinct(true, "CSCS",
                new String[] { "*" }, "ID = ?",
                new String[] { String.valueOf(id) },
                null, null, null, "1");
        if (query == null)
            return false;
        if (query.moveToFirst()) {
            final AbstractTransform t = (AbstractTransform) target;
            t.markResolved();
            // Columns are read by position in the table, so this depends on the table's column
            // order: positions 1 and 2 give code and alias, 4 to 7 give text values 0 to 3, and
            // positions 0 and 3 are not read.
            t.setCode(query.getString(1));
            t.setAlias(query.getString(2));
            target.setTextValue(0, query.getString(4));
            target.setTextValue(1, query.getString(5));
            target.setTextValue(2, query.getString(6));
            target.setTextValue(3, query.getString(7));
            t.refresh(false);
            query.close();
            return true;
        } else {
            query.close();
            return false;
        }
    }

    /**
     * Copies tableName into a new table built from createTemplate, renaming each column in
     * originalNames to the replacement at the same index and leaving out columns named in delete,
     * then swaps the copy in for the original. Returns true only when the swap completes, and
     * false for invalid arguments, when no existing column is named in originalNames or delete,
     * when an insert fails, or on any exception.
     */
    public static boolean rebuildTableColumns(final SqliteHelper helper, final String tableName,
            final String createTemplate, final String[] originalNames, final String[] replacement,
            final String[] delete) {
        // The arguments must have a non-empty name and template, a $TABLENAME$ placeholder to
        // substitute, one replacement per original name, and no null or empty entry in either name
        // array.
        boolean result = !tableName.isEmpty() &&
                !createTemplate.isEmpty() &&
                createTemplate.contains("$TABLENAME$") &&
                (originalNames.length == replacement.length);
        if (result) {
            for (String column : originalNames) {
                if (column == null || column.isEmpty()) {
                    result = false;
                    break;
                }
            }
            if (result) {
                for (String column : replacement) {
                    if (column == null || column.isEmpty()) {
                        result = false;
                        break;
                    }
                }
            }
        }
        if (result) {
            // A temporary table left by an earlier call is dropped so that the CREATE built from
            // the template does not collide with it.
            final String tmpName = StringUtils.withSuffix(tableName, "_TMP");
            if (helper.tableExists(tmpName)) {
                helper.execute("DROP TABLE " + tmpName + ";");
            }
            // This query is used only for its column names, to decide whether a rebuild is needed.
            final Cursor cursor = helper.rawQuery("SELECT * FROM " + tableName + "; LIMIT 1;", null);
            if (cursor != null) {
                try {
                    boolean hasAffectedColumns = false;
                    final String[] names = cursor.getColumnNames();
                    // Names are compared without regard to case, so "Name" matches "NAME".
                    for (String name : names) {
                        for (final String original : originalNames) {
                            if (name.equalsIgnoreCase(original)) {
                                hasAffectedColumns = true;
                                break;
                            }
                        }
                        for (final String original : delete) {
                            if (name.equalsIgnoreCase(original)) {
                                hasAffectedColumns = true;
                                break;
                            }
                        }
                    }
                    cursor.close();
                    // When no column matches, no table is created and the method falls through to
                    // return false.
                    if (hasAffectedColumns) {
                        helper.execute(createTemplate.replace("$TABLENAME$", tmpName));
                        final Cursor query = helper.rawQuery("SELECT * FROM " + tableName + ";", null);
                        if (query != null) {
                            final int count = query.getColumnCount();
                            final ContentValues values = new ContentValues();
                            while (query.moveToNext()) {
                                // The same ContentValues is reused for every row, so it is cleared
                                // first to drop the previous row's values.
                                values.clear();
                                for (int i = 0; i < count; i++) {
                                    boolean canDelete = false;
                                    String name = query.getColumnName(i);
                                    for (String original : delete) {
                                        if (original != null && original.equalsIgnoreCase(name)) {
                                            canDelete = true;
                                            break;
                                        }
                                    }
                                    if (!canDelete) {
                                        // Example: with originalNames {"A"}, replacement {"B"} and
                                        // columns A and C, each row is copied as B and C; if the
                                        // table also has a column B, A keeps its name.
                                        for (int index = 0; index < originalNames.length; index++) {
                                            if (originalNames[index].equalsIgnoreCase(name)) {
                                                final String replaceName = replacement[index];
                                                boolean replace = true;
                                                if (!replaceName.equalsIgnoreCase(name)) {
                                                    // Keep the old name if another column already has the new one
                                                    for (int j = 0; j < count; j++) {
                                                        if (i == j)
                                                            continue;
                                                        if (replaceName
                                                                .equalsIgnoreCase(query.getColumnName(j))) {
                                                            replace = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (replace) {
                                                    name = replaceName;
                                                }
                                                break;
                                            }
                                        }
                                        // Each value is copied with its stored SQLite type:
                                        // integers as long, floats as double, text as String,
                                        // blobs as byte arrays, and NULL as null.
                                        switch (query.getType(i)) {
                                            case Cursor.FIELD_TYPE_INTEGER:
                                                values.put(name, query.getLong(i));
                                                break;
                                            case Cursor.FIELD_TYPE_FLOAT:
                                                values.put(name, query.getDouble(i));
                                                break;
                                            case Cursor.FIELD_TYPE_STRING:
                                                values.put(name, query.getString(i));
                                                break;
                                            case Cursor.FIELD_TYPE_BLOB:
                                                values.put(name, query.getBlob(i));
                                                break;
                                            default:
                                                values.putNull(name);
                                        }
                                    }
                                }
                                // A failed insert returns false before the original table is
                                // dropped, so the original keeps its data; the partly filled
                                // temporary table remains until the next call drops it.
                                if (helper.insertRow(tmpName, null, values) < 0) {
                                    query.close();
                                    return false;
                                }
                            }
                            query.close();
                            // The drop and rename happen only after every row has been copied.
                            helper.execute("DROP TABLE " + tableName + ";");
                            helper.execute("ALTER TABLE " + tmpName + " RENAME TO " + tableName + ";");
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception is printed and ends in a false result.
                    ex.printStackTrace();
                }
                result = false;
            }
        }
        return result;
    }

    /**
     * Writes target's fields into CSCS. A negative id inserts a new row and returns the result of
     * insertRow cast to int; any other id updates the row with that ID and returns id, whatever
     * the update changed.
     */
    public static int saveCscsRow(final SqliteHelper helper, final int id, final CoordinateTransform target) {
        final ContentValues values = new ContentValues();
        final AbstractTransform t = (AbstractTransform) target;
        values.put("UID", t.getName());
        values.put("NAME", t.getAlias());
        values.put("TYPE", AntennaCodes.typeCode(target.getSize()));
        values.put("FILENAME1", target.getLabel(0));
        values.put("FILENAME2", target.getLabel(1));
        values.put("FILENAME3", target.getLabel(2));
        values.put("FILENAME4", target.getLabel(3));
        if (id < 0) {
            return (int) helper.insertRow("CSCS", "", values);
        } else {
            values.put("ID", id);
            helper.updateRows("CSCS", values, "ID = ?", new String[] { String.valueOf(id) });
            return id;
        }
    }

    /**
     * Returns the UID stored for this ID, or "SYSTEM.NONE" when the cursor is null or no row
     * matches.
     */
    public static String findCscsUidById(final SqliteHelper helper, final int id) {
        final String[] columns = new String[] { "ID", "UID" };
        final String SELECT = "ID = ?";
        final Cursor query = helper.queryDistinct(true, "CSCS", columns, SELECT,
                new String[] { String.valueOf(id) }, null, null, null, "1");
        if (query == null)
            return "SYSTEM.NONE";
        if (query.moveToFirst()) {
            final String uid = query.getString(1);
            query.close();
            return uid;
        } else {
            query.close();
            return "SYSTEM.NONE";
        }
    }

    /**
     * Returns a new vector perpendicular to both inputs (left × right). Example: (1,0,0) × (0,1,0)
     * gives x = 0·0 − 0·1 = 0, y = 0·0 − 1·0 = 0, z = 1·1 − 0·0 = 1, so (0,0,1); swapping the
     * arguments gives (0,0,−1).
     */
    public static Point3D crossProduct(final Point3D left, final Point3D right) {
        final Point3D result = new Point3D();
        result.setX(left.getY() * right.getZ() - left.getZ() * right.getY());
        result.setY(left.getZ() * right.getX() - left.getX() * right.getZ());
        result.setZ(left.getX() * right.getY() - left.getY() * right.getX());
        return result;
    }

}
