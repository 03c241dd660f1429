/*
 * Keeps the EllipsoidModel objects it hands out in the systems list and reads stored ellipsoids
 * from the Ellipsoids table. findMapping searches the list by name first and only then queries the
 * table by UID, building and caching a model from the row. create and currentMapping build new
 * models, the latter with a code derived from tempCounter. hasMapping is the only member that
 * removes entries, and only for temporary codes. Context and database are held through weak
 * references.
 */
package geodesy2;

import android.database.Cursor;
import app.files.SqliteHelper;
import app.files.StringFormat;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;
import util.CoordOriginWriter;

/*
 * Class: SystemRepository
 *
 * Description:
 *
 * Manages access to the persistent database and keeps a list of already loaded
 * systems in memory.
 *
 */
public class SystemRepository
implements MappingRegistry, ProjectionHost2 {

    private WeakReference<ProjectionContext> context;
    private WeakReference<SqliteHelper> databaseRef;
    /**
     * Count of temporary models made so far; each currentMapping call uses it and then increments
     * it.
     */
    private int tempCounter;
    /**
     * Models found or created so far, searched by findByName; create adds without checking for an
     * existing name.
     */
    private ArrayList<ProjectionModel> systems;

    public SystemRepository(ProjectionContext context) {
        // The context must be a RefSysDatabase or this cast throws; the database comes from its
        // ellipsoid source.
        RefSysDatabase refSysRuntime = (RefSysDatabase) context;
        this.context = new WeakReference<ProjectionContext>(context);
        this.databaseRef = new WeakReference<SqliteHelper>(refSysRuntime.getEllipsoidSource());
        this.tempCounter = 0;
        this.systems = new ArrayList<ProjectionModel>(4);
    }

    @Override
    public ProjectionModel findMapping(String code) {
        ProjectionModel projectionSystem;
        // A listed model wins; the table is queried only for codes that are neither listed nor
        // temporary, and null is returned when neither search finds the code.
        projectionSystem = this.findByName(code);
        if (projectionSystem == null && !CoordOriginWriter.isTemporary(code)) {
            int id = this.findIdByUid(code);
            if (id >= 0) {
                EllipsoidModel ellipsoid = new EllipsoidModel(this);
                projectionSystem = ellipsoid;
                ellipsoid.transformId = id;
                // The UID is read back by ID; with no row it stays SYSTEM.NONE and the full load
                // below is skipped.
                Cursor cursor = ellipsoid.databaseRef.get().queryDistinct(true, "Ellipsoids", new String[]{"ID", "UID"}, "ID = ?", new String[]{String.valueOf(ellipsoid.transformId)}, null, null, null, "1");
                String string = "SYSTEM.NONE";
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        string = cursor.getString(1);
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }
                ellipsoid.transformCode = string;
                if (!(CoordOriginWriter.isNone(string) || ellipsoid.isUndefined())) {
                    cursor = ellipsoid.databaseRef.get().queryDistinct(true, "Ellipsoids", new String[]{"*"}, "ID = ?", new String[]{String.valueOf(ellipsoid.getTransformId())}, null, null, null, "1");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Columns 1 to 4 of the full row supply code, alias, tolerance and
                            // maxDistance.
                            IterationSettings params = ellipsoid.getParams();
                            ellipsoid.markResolved();
                            ellipsoid.setCode(cursor.getString(1));
                            ellipsoid.setAlias(cursor.getString(2));
                            params.tolerance = cursor.getDouble(3);
                            params.maxDistance = cursor.getDouble(4);
                            ellipsoid.setParams(params);
                            ellipsoid.refresh(false);
                            cursor.close();
                        } else {
                            cursor.close();
                        }
                    }
                }
                // Cached as soon as an ID was found, even when the full row could not be read.
                this.systems.add(projectionSystem);
            }
        }
        return projectionSystem;
    }

    @Override
    public ProjectionModel currentMapping() {
        EllipsoidModel system = new EllipsoidModel(this);
        StringBuilder sb = new StringBuilder("TEMPORARY.");
        // The counter is split into high and low 16-bit halves, so 65537 yields 1 and 1, each
        // formatted as at least four hex digits.
        String string = StringFormat.format(
                "%04X-%04X",
                new Object[] { this.tempCounter / 65536, this.tempCounter % 65536 },
                sb);
        this.tempCounter++;
        system.setCode(string);
        system.loadEllipsoid();
        this.systems.add(system);
        system.loadEllipsoid();
        return system;
    }

    @Override
    public boolean hasMapping(String string) {
        boolean bl;
        // Only temporary codes are removed: the search runs from the newest entry, matches names
        // exactly (unlike findByName's case-insensitive match), removes the first match and
        // returns true.
        if (CoordOriginWriter.isTemporary(string)) {
            int n = -1 + this.systems.size();
            while (n >= 0) {
                if (this.systems.get(n).getName().equals(string)) {
                    this.systems.remove(n);
                    bl = true;
                    return bl;
                }
                --n;
            }
        }
        bl = false;
        return bl;
    }

    public ProjectionModel create(String alias, boolean isVolatile, String requestedCode) {
        boolean volatileFlag;
        if (requestedCode != null) {
            // A temporary code is refused with null. A model stays out of the list only when
            // isVolatile is set and the given code passes isValidUid; a null code gets a random
            // UUID and is always listed.
            if (CoordOriginWriter.isTemporary(requestedCode)) {
                return null;
            }
            volatileFlag = isVolatile ? CoordOriginWriter.isValidUid(requestedCode) : false;
        } else {
            volatileFlag = false;
        }
        String code = requestedCode == null ? UUID.randomUUID().toString() : requestedCode;
        EllipsoidModel system = new EllipsoidModel(this);
        system.setCode(code);
        system.setAlias(alias);
        system.loadEllipsoid();
        if (!volatileFlag) {
            this.systems.add(system);
        }
        return system;
    }

    public ProjectionModel findByName(String name) {
        for (ProjectionModel projectionSystem : this.systems) {
            // Case-insensitive; the earliest added match wins.
            if (projectionSystem.getName().equalsIgnoreCase(name)) {
                return projectionSystem;
            }
        }
        return null;
    }

    public ProjectionContext getContext() {
        return this.context.get();
    }

    public int findIdByUid(String uid) {
        int n = -1;
        // Null, empty and temporary UIDs return -1 without a query; otherwise the ID of the first
        // matching row, or -1 when none matches.
        if (uid == null) {
            return -1;
        }
        if (uid.isEmpty()) {
            return -1;
        }
        if (!CoordOriginWriter.isTemporary(uid)) {
            SqliteHelper database = this.databaseRef.get();
            Cursor cursor = database.queryDistinct(true, "Ellipsoids", new String[]{"ID", "UID"}, "UID = ?", new String[]{uid}, null, null, null, "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    n = cursor.getInt(0);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return n;
    }

    @Override
    public String lookupName(String string) {
        // Names pass through unchanged; translate delegates here.
        return string;
    }

    /** The table this repository manages (GUESS: nothing reads a repository's name). */
    public String getName() {
        return "Ellipsoids";
    }

    public String translate(String str) {
        return lookupName(str);
    }
}
