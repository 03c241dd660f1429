package geodesy2;

import android.database.Cursor;
import app.db.TransformQueries;
import app.files.GeoMath;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.files.StringFormat;
import util.CoordOriginWriter;
import com.bratania.stxrefsys.TransformType;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import unnamed.AntennaCodes;

/**
 * A container for reference system transforms.
 */
public class TransformRegistry2 implements TransformProvider {

    /**
     * Held weakly so the registry does not keep its context alive.
     */
    private WeakReference<ProjectionContext> contextRef;
    private WeakReference<SqliteHelper> databaseRef;

    /**
     * Source of temporary codes. It only grows, and only when createTransform generates a code.
     */
    private int counter;

    /**
     * Cache searched linearly by code, ignoring case. createTransform adds without checking for an
     * existing entry.
     */
    private ArrayList<GeodeticSystem> transforms;

    /**
     * Constructor with the container of the transforms.
     *
     * @param provider the source of the reference systems
     */
    public TransformRegistry2(ProjectionContext provider) {
        super();

        this.contextRef = new WeakReference<ProjectionContext>( provider);
        // The provider must be a RefSysDatabase or this cast throws ClassCastException.
        this.databaseRef = new WeakReference<SqliteHelper>(
                ((RefSysDatabase)provider).getEllipsoidSource());

        this.counter = 0;

        this.transforms = new ArrayList<GeodeticSystem>(8);
    }

    /**
     * Creates a new instance of a transform based on the type and
     * identifier of the object. If the {@code load} parameter is {@code true},
     * the transform will load its parameters from the database using
     * the identifier.
     *
     * @param type          the type of the transform to instantiate
     * @param idNum         the ID of the transform stored in the database
     * @param load          a flag to indicate, if {@code true}, that the parameters are loaded
     * @return an instance of the transform described by the type and identifier.
     */
    private GeodeticSystem instantiateTransform(TransformType type, int idNum, boolean load) {
        GeodeticSystem transform = null;
        switch (type.ordinal()) {
               case 2: {
                MolodenskyTransform newTransform = new MolodenskyTransform(
                            this.contextRef.get());
                   transform = newTransform;

                    if (load) {
                        // The code is read from the Transforms table, as in the Helmert branch.
                        newTransform.transformId = idNum;

                        newTransform.transformCode =
                                TransformQueries.getTransformUid(newTransform.databaseRef.get(), newTransform.transformId);

                        // Retrieve the transform parameters from the database.
                        if ( CoordOriginWriter.isEmpty(newTransform.transformCode) == false && !newTransform.isUndefined()) {
                            // Transform parameters.
                            ProjectionParams6 params = new ProjectionParams6();

                            SqliteHelper db = newTransform.databaseRef.get();
                            int id = newTransform.transformId;
                            String[] args;

                            // Needs at least nine fields, in order: enabled flag (nonzero is
                            // true), min x/y/z, max x/y/z, tolerance, zone. With fewer, the
                            // ProjectionParams6 defaults are assigned.
                            if ((args = TransformQueries.getTransformParams(db, id)) != null && args.length >= 9) {
                                params.enabled = Integer.parseInt(args[0]) != 0;
                                params.minPoint = new Point3D(Double.parseDouble(args[1]),
                                        Double.parseDouble(args[2]),
                                        Double.parseDouble(args[3]));
                                params.maxPoint = new Point3D(Double.parseDouble(args[4]),
                                        Double.parseDouble(args[5]),
                                        Double.parseDouble(args[6]));
                                params.tolerance = Double.parseDouble(args[7]);
                                params.zone = Integer.parseInt(args[8]);
                            }

                            // Save the parameters to the transform.
                            newTransform.params = params;
                        }

                    }

                    break;
                }
                case 1: {
                    HelmertRefSys newTransform= new HelmertRefSys(this.contextRef.get());
                    transform = newTransform;

                    if (load) {
                        // Load the transform code.
                        newTransform.transformId = idNum;

                        SqliteHelper db = newTransform.databaseRef.get();
                        int id = newTransform.transformId;
                        // At most one row. The cursor is closed on both paths, and a missing row
                        // or cursor gives SYSTEM.NONE.
                        Cursor cursor = db.queryDistinct(true,
                                "Transforms", new String[]{"ID", "UID"}, "ID = ?", new String[]{String.valueOf(id)}, null, null, null, "1" );

                        // Load one record returned from the query.
                        String systemCode = null;
                        if ((cursor != null)) {
                            if (cursor.moveToFirst()) {
                                systemCode = cursor.getString(1);
                                cursor.close();
                            } else {
                                cursor.close();
                                systemCode = "SYSTEM.NONE";
                            }
                        } else {
                            systemCode = "SYSTEM.NONE";
                        }

                        newTransform.transformCode = systemCode;

                        // Retrieve the transform parameters from the database.
                        if ( CoordOriginWriter.isEmpty(systemCode) == false && !newTransform.isUndefined()) {
                            SqliteHelper newDb = newTransform.databaseRef.get();
                            int newId = newTransform.transformId;

                            RenderParams result = new RenderParams();

                            String[] args;

                            // Verify if there are results in the query.
                            if ((args = TransformQueries.getTransformParams(newDb, newId)) != null && args.length >= 10) {
                                result.kind = AntennaCodes.kindFromCode(Integer.parseInt(args[0]));
                                result.start = new Point3D(Double.parseDouble(args[1]),
                                        Double.parseDouble(args[2]),
                                        Double.parseDouble(args[3]));
                                result.end = new Point3D(Double.parseDouble(args[4]),
                                        Double.parseDouble(args[5]),
                                        Double.parseDouble(args[6]));

                                result.center = new Point3D(GeoMath.secondsToRadians(result.end.xCoord),
                                        GeoMath.secondsToRadians(result.end.yCoord),
                                        GeoMath.secondsToRadians(result.end.zCoord));

                                result.offset = Double.parseDouble(args[7]);
                                // Offset is in parts per million; for example, 2.5 gives a zoom of
                                // 1.0000025.
                                result.zoom = 1.0 + result.offset / 1000000.0;

                                result.level = AntennaCodes.levelFromCode(Integer.parseInt(args[8]));
                                result.flags = Integer.parseInt(args[9]);

                                // The eleventh field is optional. When it is absent steps is 2,
                                // and a decoded value of 1 is also raised to 2.
                                if (args.length < 11) {
                                    result.steps = 2;
                                } else {
                                    result.steps = AntennaCodes.stepsFromCode(Integer.parseInt(args[10]));
                                    if (result.steps == 1) {
                                        result.steps = 2;
                                    }
                                }
                            }

                            // Assigned even when too few fields came back, leaving the
                            // RenderParams defaults.
                            newTransform.transformParams = result;
                        }

                    }

                    break;
                }
            }

        return transform;
    }

    /**
     * Retrieves a transform by the code given in the <code>name</code>
     * parameter. If such a transform does not exist it returns <code>null</code>.
     *
     * @param name the transform code
     * @return the transform, or <code>null</code>
     */
    @Override
    public GeodeticSystem getTransform(String name) {
        // Search the cached transforms first.
        Iterator<GeodeticSystem> entry = this.transforms.iterator();

        GeodeticSystem transform = null;
        while(entry.hasNext()) {
            transform = entry.next();

            // Process the current entry.
            String code = transform.getName();

            boolean isMatching = code.equalsIgnoreCase(name);
            if (isMatching) { break; }
            transform = null;
        }

        // The transform could not be found in the cache.
        if (transform == null) {
            String systemName = name;

            if (CoordOriginWriter.isTemporary(systemName) == false) {
                // The code is saved in the database.
                int id = this.findTransformId(name);
                if (id >= 0) {
                    SqliteHelper db = this.databaseRef.get();

                    Cursor cursor = db.queryDistinct(true,
                            "Transforms", new String[]{"TYPE"}, "ID = ?", new String[]{String.valueOf(id)}, null, null, null, "1" );

                    // Load one record returned from the query.
                    TransformType type = TransformType.rs_transf_NotValid;
                    int transformType = 0;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            transformType = cursor.getInt(0);
                            cursor.close();
                            type = TransformType.fromCode(transformType);
                        } else {
                            cursor.close();
                        }
                    }

                    // Create the object based on the data retrieved from the database.
                    transform = this.instantiateTransform(type, id, true);
                    // Loaded transforms are cached so later lookups skip the database.
                    if (transform != null) { this.transforms.add(transform); }
                }
            } else {
                if (name.equals("TEMPORARY.TRN.IDENTITY")) {
                    // Create a datum transform using a Helmert transform.
                    transform = this.createTransform(TransformType.rs_transf_Helmert,
                            "TEMPORARY.TRN.IDENTITY");
                }
            }
        }

        return transform;
    }

    /**
     * Creates a new transform of the given type and adds it to the cache.
     * The transform gets a code {@code TEMPORARY.XXXX-XXXX} built from an
     * internal counter if the <code>name</code> parameter is empty.
     *
     * @param type     the type of the transform
     * @param name     the transform code
     * @return the created transform, or {@code null} if
     * the transform cannot be created.
     */
    @Override
    public GeodeticSystem createTransform(TransformType type, String name) {
        String systemName = name;

        // Allocate a new transform and keep a reference to it.
        GeodeticSystem transform = this.instantiateTransform(type, -1, false);
        if (transform != null) {
            // Create a temporary transform.
            if (systemName.isEmpty()) {
                // Build a temporary code from the counter.
                StringBuilder buffer = new StringBuilder("TEMPORARY.");

                // Splits the counter into its high and low 16 bits; for example, 65537 formats as
                // 0001-0001.
                systemName = StringFormat.format("%04X-%04X",
                        new Object[]{this.counter / 65536, this.counter % 65536},
                        buffer
                );

                this.counter += 1;
            }

            ((AbstractTransform) transform).setCode(systemName);
            transform.reset();
            this.transforms.add(transform);
        }

        return transform;
    }

    /**
     * Creates a new transform with the given code and alias. A random UUID
     * is used as the code if the <code>code</code> parameter is {@code null}.
     *
     * @param type          the type of the transform
     * @param alias         the name used to label the transform
     * @param isTemporary   {@code true} if the transform is not added to the cache;
     *                      only honoured for a valid non-null code
     * @param code          the transform code
     * @return the created transform, or {@code null} if
     * the transform cannot be created.
     */
    public GeodeticSystem createNamedTransform(TransformType type, String alias,
                                               boolean isTemporary, String code) {
        GeodeticSystem transform = null;

        // Check the input parameter.
        if (code != null) {
            boolean transient23 = CoordOriginWriter.isTemporary(code);
            if (transient23 && !code.equals("TEMPORARY.TRN.IDENTITY")) {
                return null;
            }
            if (isTemporary && !CoordOriginWriter.isValidIdentifier(code)) {
                isTemporary = false;
            }
        } else {
            isTemporary = false;
        }

        if (code == null) {
            code = UUID.randomUUID().toString();
        }

        // Create the requested transform.
        GeodeticSystem created = this.instantiateTransform(type, -1, false);
        if (created != null) {
            ((AbstractTransform) created).setCode(code);
            ((AbstractTransform) created).setAlias(alias);
            created.reset();

            if (!isTemporary) { this.transforms.add(created); }
            transform = created;
        }

        return transform;
    }

    /**
     * Finds a transform in the database using its code.
     * If the transform is not found it returns -1.
     *
     * @param uid       the code of the transform
     * @return the identifier found for the given transform.
     */
    public int findTransformId(String uid) {
        int id = -1;

        boolean isUidNull = uid == null;
        if (isUidNull) {
            return -1;
        }

        boolean isUidEmpty = uid.isEmpty();
        if (isUidEmpty) {
            return -1;
        }

        boolean istemporary = CoordOriginWriter.isTemporary(uid);
        if (!istemporary) {

            SqliteHelper db = this.databaseRef.get();

            Cursor result = db.queryDistinct(true,
                    "Transforms", new String[]{"ID", "UID"}, "UID = ?", new String[]{uid}, null, null, null, "1"
            );

            if ((result != null)) {
                if (result.moveToFirst()) {
                    id = result.getInt(0);
                    result.close();
                } else {
                    result.close();
                }
            }
        }

        return id;
    }

    @Override
    public String resolveName(String name) {
        // Returns the code unchanged.
        return name;
    }
}
