package countries;

import android.database.Cursor;

import app.files.SqliteHelper;

import java.util.ArrayList;

/**
 * The country names of a projection database (table Countries).
 */
public final class CountryQueries {
    private CountryQueries() {
    }

    /**
     * Reads the names in alphabetical order into items (cleared first unless append); nothing
     * happens without an open database or a list.
     */
    public static void loadNames(SqliteHelper db, ArrayList<String> items, boolean append) {
        if (db == null || !db.isOpen() || items == null) return;
        if (!append) items.clear();
        Cursor cursor = db.rawQuery("select NAME from Countries order by NAME asc;", null);
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                items.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }
}
