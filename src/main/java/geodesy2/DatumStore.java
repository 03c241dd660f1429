/*
 * Registry of coordinate-system datums backed by a SQLite Datums table and an in-memory list.
 * lookup first searches the list by name, ignores temporary names, and otherwise loads the row
 * whose UID matches into a new CoordinateSystem that it appends to the list. primary and
 * createDatum build fresh systems with every linked UID set to SYSTEM.NONE. Every host these
 * methods return has isReady called on it, and the context and database are held weakly and
 * fetched at each use.
 */
package geodesy2;

import android.database.Cursor;
import app.files.SqliteHelper;
import app.files.StringFormat;
import util.CoordOriginWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class DatumStore implements ResourceSource {

    private final WeakReference<ProjectionContext> contextRef;
    private final WeakReference<SqliteHelper> databaseRef;
    /**
     * Counter behind the TEMPORARY codes built by primary; it is only ever incremented.
     */
    private int tempCounter;
    /**
     * Cache searched by findDatum; lookup, primary and createDatum append to it without checking
     * for names already present.
     */
    private final ArrayList<ProjectionHost> datums;

    public DatumStore(ProjectionContext context) {
        this.contextRef = new WeakReference<ProjectionContext>(context);
        this.databaseRef = new WeakReference<SqliteHelper>(context.getEllipsoidSource());
        this.tempCounter = 0;
        this.datums = new ArrayList<ProjectionHost>(4);
    }

    @Override
    public ProjectionHost lookup(String name) {
        int id;
        Cursor cursor;
        String [] parameters;

        // A cached datum wins; a temporary name not in the cache yields null, since such names are
        // never looked up in the database.
        ProjectionHost host = this.findDatum(name);
        if (host != null)
            ;
        else if (CoordOriginWriter.isTemporary(name))
            ;
        else {
            String uid = null;
            host = null;
            // The name is matched against the UID column; -1 means no row, which leaves host null
            // and caches nothing.
            id = this.findDatumId(name);
            if (id >= 0) {

                CoordinateSystem system = new CoordinateSystem(this);

                system.transformId = id;
                SqliteHelper db = system.databaseRef.get();
                id = system.transformId;
                parameters =new String[]{ String.valueOf(id) };
                // Reads the UID back for the row id; a missing row or null cursor gives
                // SYSTEM.NONE, which skips the full load below but still caches the bare system.
                cursor = db.queryDistinct(true, "Datums", new String[]{ "ID", "UID" }, "ID = ?", parameters, null, null, null, "1");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        uid = cursor.getString(1);
                        cursor.close();
                    }
                    else {
                        cursor.close();
                        uid = "SYSTEM.NONE";
                    }
                }
                else {
                    uid = "SYSTEM.NONE";
                }

                system.transformCode = uid;

                // The full load runs only for a real UID on a defined system and reads columns 1,
                // 2 and 4 to 9 by position, so the Datums column order must match these indexes.
                if (CoordOriginWriter.isNone(uid) || system.isUndefined())
                    ;
                else {
                    db = system.databaseRef.get();
                    parameters = new String[]{ String.valueOf(system.transformId) };
                    cursor = db.queryDistinct(true, "Datums", new String[]{ "*" }, "ID = ?", parameters, null, null, null, "1");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            system.resolved = true;

                            system.setCode(cursor.getString(1));
                            system.setAlias(cursor.getString(2));
                            system.isAllowed(cursor.getString(4));
                            system.isLocked(cursor.getString(5));
                            system.hasFlag(cursor.getString(6));

                            system.setProjectedTransformUid(cursor.getString(7));
                            system.setGeoidModelUid(cursor.getString(8));
                            system.setCscModelUid(cursor.getString(9));

                            system.refresh(false);
                            cursor.close();
                        } else
                            cursor.close();
                    }
                }
                // Cached even when the full load was skipped or found no row.
                host = system;
                this.datums.add(host);
            }
        }

        if (host != null)
            host.isReady();

        return host;
    }

    @Override
    public String resolveName(String uid) {
        return uid;
    }

    @Override
    public ProjectionHost primary() {

        String uid;

        CoordinateSystem newDatum = new CoordinateSystem(this);

        // Builds the code from the counter's high and low 16 bits as two 4-digit hex groups; a
        // counter of 65537 gives 0001-0001.
        uid = StringFormat.format("%04X-%04X",
                new Object[]{ this.tempCounter / 65536, this.tempCounter % 65536 },
                new StringBuilder().append("TEMPORARY."));
        this.tempCounter++;

        newDatum.setCode(uid);
        newDatum.transformUid = "SYSTEM.NONE";
        newDatum.ellipsoidUid = "SYSTEM.NONE";
        newDatum.projectedTransformUid = "SYSTEM.NONE";
        newDatum.projectionUid = "SYSTEM.NONE";
        newDatum.geoidModelUid = "SYSTEM.NONE";
        newDatum.cscModelUid = "SYSTEM.NONE";
        this.datums.add(newDatum);
        newDatum.isReady();
        return newDatum;
    }

    @Override
    public ProjectionContext settings() {
        return this.contextRef.get();
    }

    /**
     * The flag matters only for a non-temporary, valid caller UID: such a system is returned
     * without being cached. A temporary UID returns null, and a null UID gets a random UUID and is
     * always cached.
     */
    public ProjectionHost createDatum(String name, boolean unused, String uuid) {

        CoordinateSystem system = null;

        if (uuid != null) {
            if (CoordOriginWriter.isTemporary(uuid))
                return null;

            if (!unused || !CoordOriginWriter.isValidUid(uuid))
                unused = false;
        } else
            unused = false;

        if (uuid == null)
            uuid = UUID.randomUUID().toString();

        system = new CoordinateSystem(this);
        system.setCode(uuid);
        system.setAlias(name);

        system.transformUid = "SYSTEM.NONE";
        system.ellipsoidUid = "SYSTEM.NONE";
        system.projectedTransformUid = "SYSTEM.NONE";
        system.projectionUid = "SYSTEM.NONE";
        system.geoidModelUid = "SYSTEM.NONE";
        system.cscModelUid = "SYSTEM.NONE";

        if (!unused) {
            this.datums.add(system);
        }

        system.isReady();
        return system;
    }

    /**
     * Linear, case-insensitive match on getName; returns the first hit, or null when nothing
     * matches, including for a null name.
     */
    public ProjectionHost findDatum(String name) {

        for (ProjectionHost x: datums) {
            if (x.getName().equalsIgnoreCase(name))
                return x;
        }

        return null;
    }

    /**
     * Returns the database ID for a UID, or -1 for a null, empty, temporary or unknown UID.
     */
    public int findDatumId(String uid) {

        if (uid == null) return -1;
        if (uid.isEmpty()) return -1;

        int id = -1;
        if (!CoordOriginWriter.isTemporary(uid)) {
            id = -1;
            SqliteHelper db = this.databaseRef.get();
            String [] parameters = new String[] { uid };
            Cursor cursor = db.queryDistinct(true, "Datums",
                    new String[]{ "ID", "UID" }, "UID = ?",
                    parameters, null, null, null, "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return id;
    }
}
