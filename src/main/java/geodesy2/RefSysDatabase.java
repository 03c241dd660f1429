/*
 * Opens a SQLite database named by a session configuration and creates any of the eight
 * reference-system tables it lacks. It then builds one registry object per kind of entry, passing
 * this instance to each as its ProjectionContext. The constructor seeds built-in ellipsoids,
 * transformations, geoid models, projections, coordinate-system entries, stations and datums, in
 * that order. Each entry is created only when a lookup by its UID finds nothing, so constructing
 * the database again over an existing file adds only the entries still missing. After
 * construction, the getters hand the registries and the SqliteHelper to collaborators through the
 * ProjectionContext interface.
 */
package geodesy2;

import com.bratania.stxrefsys.ProjectionType;
import com.bratania.stxrefsys.TransformType;
import app.files.FileUtils;
import app.files.SqliteHelper;
import java.io.File;
import java.util.ArrayList;

/**
 * Owns the SqliteHelper and the registries built over it. Every registry is given this object, so
 * the registries reach the shared database and one another through the ProjectionContext getters
 * below rather than through direct references.
 */
public class RefSysDatabase implements ProjectionContext {
    /**
     * Holds a TransformRegistry2; the constructor seeds it from TransformationCatalog and
     * getSettingsStore returns it.
     */
    private TransformProvider transforms;
    /**
     * Holds a ProjectionRegistry2; it receives the fixed SYSTEM.PROJ entries, and getSourceCache
     * returns it.
     */
    private ProjectionRegistry projections;
    /**
     * Holds a SystemRepository; it is seeded from Ellipsoids.ellipsoids, and getCoordinateSet
     * returns it.
     */
    private MappingRegistry ellipsoids;
    /**
     * Holds a ProjectionCache; it is seeded from CoordinateSystemRegistry.systems, and getDatumSet
     * returns it.
     */
    private SettingsProvider cscs;
    /**
     * Holds a GeoidCatalog; it only receives models whose grid file resolves to an existing file,
     * and getTransformSet returns it.
     */
    private CoordinateRegistry geoids;
    /**
     * Built after the other registries and returned by getGridTable; the constructor seeds nothing
     * into it.
     */
    private WeakRefHolder italyPoles;
    /**
     * Holds a DatumStore; it is seeded last, from ReferenceSystemCatalog, and getLookupTable
     * returns it.
     */
    private ResourceSource datums;
    /**
     * Holds the result of base.copy(). Its context and name open the database and feed the
     * media-scanner call, and its summary names the directory searched for grid files.
     */
    private final SessionConfig config;
    /**
     * Assigned once in the constructor and set to null only by finalize. Every registry reads the
     * database through getEllipsoidSource, so all of them see this same helper.
     */
    private SqliteHelper database;

    /**
     * Runs in a fixed order: schema, then registries, then seeding, then a media-scanner
     * notification. Most seeding steps sit in their own try block, so one failing catalog does not
     * stop the ones after it.
     */
    public RefSysDatabase(SessionConfig base) {
        SessionConfig copy = base.copy();
        this.config = copy;
        SqliteHelper helper = new SqliteHelper(this.config.context, this.config.name, false);
        this.database = helper;
        // Table creation runs only when checkState2(helper, 3) returns true. The registries below
        // are still built whenever the helper is non-null, even if this step was skipped.
        if (SqliteHelper.checkState2(helper, 3)) {
            try {
                // Each CREATE runs only when tableExists reports the table missing, so reopening
                // an existing file keeps its rows. Every table has an autoincrement ID, a UID and
                // a NAME column, with UNIQUE (ID, UID).
                if (!this.database.tableExists("Ellipsoids"))
                    this.database.execute("CREATE TABLE Ellipsoids ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID CHAR NOT NULL DEFAULT '', NAME CHAR NOT NULL DEFAULT '', RADIUS DOUBLE DEFAULT 0, INVFLATTENING DOUBLE DEFAULT 0, UNIQUE (ID, UID)  );");
                if (!this.database.tableExists("Transforms"))
                    this.database.execute("CREATE TABLE Transforms ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID CHAR NOT NULL DEFAULT '', NAME CHAR NOT NULL DEFAULT '', TYPE INTEGER NOT NULL DEFAULT 0, PARAMS CHAR NOT NULL DEFAULT '', UNIQUE (ID, UID)  );");
                if (!this.database.tableExists("Projections"))
                    this.database.execute("CREATE TABLE Projections ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID CHAR NOT NULL DEFAULT '', NAME CHAR NOT NULL DEFAULT '', TYPE INTEGER NOT NULL DEFAULT 0, PARAMS CHAR NOT NULL DEFAULT '', UNIQUE (ID, UID)  );");
                if (!this.database.tableExists("Geoids"))
                    this.database.execute("CREATE TABLE Geoids ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID CHAR NOT NULL DEFAULT '', NAME CHAR NOT NULL DEFAULT '', FILEFMT CHAR NOT NULL DEFAULT '', FILENAME1 CHAR NOT NULL DEFAULT '', FILENAME2 CHAR NOT NULL DEFAULT '', FILENAME3 CHAR NOT NULL DEFAULT '', FILENAME4 CHAR NOT NULL DEFAULT '', UNIQUE (ID, UID)  );");
                if (!this.database.tableExists("CSCS"))
                    this.database.execute("CREATE TABLE CSCS ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID CHAR NOT NULL DEFAULT '', NAME CHAR NOT NULL DEFAULT '', TYPE INTEGER NOT NULL DEFAULT 0, FILENAME1 CHAR NOT NULL DEFAULT '', FILENAME2 CHAR NOT NULL DEFAULT '', FILENAME3 CHAR NOT NULL DEFAULT '', FILENAME4 CHAR NOT NULL DEFAULT '', UNIQUE (ID, UID)  );");
                if (!this.database.tableExists("ItalyCSPoles"))
                    this.database.execute("CREATE TABLE ItalyCSPoles ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID CHAR NOT NULL DEFAULT '', NAME CHAR NOT NULL DEFAULT '', BESSELLAT DOUBLE DEFAULT 0, BESSELLON DOUBLE DEFAULT 0, HAYFORDLAT DOUBLE DEFAULT 0, HAYFORDLON DOUBLE DEFAULT 0, WGS84LAT DOUBLE DEFAULT 0, WGS84LON DOUBLE DEFAULT 0, ROTATION DOUBLE DEFAULT 0, FALSEORGX DOUBLE DEFAULT 0, FALSEORGY DOUBLE DEFAULT 0, SHOWHAYFORDFROMGW INT DEFAULT 0, UNIQUE (ID, UID)  );");
                if (!this.database.tableExists("ProjectedTransforms"))
                    this.database.execute("CREATE TABLE ProjectedTransforms ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID CHAR NOT NULL DEFAULT '', NAME CHAR NOT NULL DEFAULT '', TYPE INTEGER NOT NULL DEFAULT 0, PARAMS CHAR NOT NULL DEFAULT '', UNIQUE (ID, UID)  );");
                // A datum row refers to its transform, ellipsoid, projection, projected transform,
                // geoid model and CSC model by UID strings. These are plain CHAR columns with no
                // foreign-key constraint.
                if (!this.database.tableExists("Datums"))
                    this.database.execute("CREATE TABLE Datums ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UID CHAR NOT NULL DEFAULT '', NAME CHAR NOT NULL DEFAULT '', TYPE INTEGER NOT NULL DEFAULT 0, TransformUID CHAR NOT NULL DEFAULT '', EllipsoidUID CHAR NOT NULL DEFAULT '', ProjectionUID CHAR NOT NULL DEFAULT '', ProjectedTransformUID CHAR NOT NULL DEFAULT '', GeoidModelUID CHAR NOT NULL DEFAULT '', CSCModelUID CHAR NOT NULL DEFAULT '', UNIQUE (ID, UID)  );");
            } catch (Exception exception) {
              // If one CREATE throws, the remaining CREATE statements in this block are skipped.
              // The trace is printed and construction continues with the registries.
              exception.printStackTrace();
            }
        }
        if (this.database != null) {
            // Registries are created before any seeding, because the seeding loops below call into
            // them. Each constructor receives this half-built object, so it can reach the config
            // and database fields already assigned.
            this.ellipsoids = new SystemRepository(this);
            this.transforms = new TransformRegistry2(this);
            this.projections = new ProjectionRegistry2(this);
            this.datums = new DatumStore(this);
            this.geoids = new GeoidCatalog(this);
            // Kept in a local rather than a field. It is used only to seed stations below and is
            // not returned by any getter.
            SessionRegistry sessionRegistry = new SessionRegistry(this);
            this.cscs = new ProjectionCache(this);
            this.italyPoles = new WeakRefHolder(this);
            // Seed the built-in entries that are not stored yet
            try {
                // Ellipsoid seeding: each built-in ellipsoid's code is looked up by findByName and
                // by findIdByUid. The ellipsoid is created only when the first returns null and
                // the second returns a negative id.
                int count = Ellipsoids.ellipsoids.length;
                for (int index = 0; index < count; ++index) {
                    Ellipsoids.Ellipsoid ellipsoid = Ellipsoids.ellipsoids[index];
                    String uid = ellipsoid.code;
                    // Treated as present if either lookup succeeds. For example, a non-null
                    // findByName result alone is enough to skip creation.
                    boolean exists = !(((SystemRepository) this.ellipsoids).findByName(uid) == null && ((SystemRepository) this.ellipsoids).findIdByUid(uid) < 0);
                    if (!exists) {
                        String name = ellipsoid.name;
                        // The flag passed to create is true unless the name starts with "WGS" or
                        // "GRS". For example, "WGS 84" gives false and "Bessel 1841" gives true.
                        // The test is case-sensitive, so "wgs84" gives true.
                        boolean custom = !ellipsoid.name.startsWith("WGS") && !ellipsoid.name.startsWith("GRS");
                        ((SystemRepository) this.ellipsoids).create(name, custom, ellipsoid.code);
                    }
                }
            } catch (Exception exception) {
              exception.printStackTrace();
            }
            try {
                // Transformation seeding is keyed on epsgCode: a transformation is added only when
                // findTransformId returns a negative id. Every entry is created as
                // rs_transf_Helmert, whatever the catalog holds, with its name, true, and the
                // epsgCode as UID.
                int count = TransformationCatalog.transformations.length;
                for (int index = 0; index < count; ++index) {
                    TransformationCatalog.Transformation randomTransform = TransformationCatalog.transformations[index];
                    if (((TransformRegistry2) this.transforms).findTransformId(randomTransform.epsgCode) < 0)
                        ((TransformRegistry2) this.transforms).createNamedTransform(TransformType.rs_transf_Helmert, randomTransform.name, true, randomTransform.epsgCode);
                }
            } catch (Exception exception) {
              exception.printStackTrace();
            }
            try {
                int count = GeoidModels.geoids.length;
                for (int index = 0; index < count; ++index) {
                    GeoidModels.GeoidModel geoidModel = GeoidModels.geoids[index];
                    String uid = geoidModel.code;
                    // Uses the same two-lookup test as the ellipsoids, with findCached in place of
                    // findByName.
                    boolean exists = !(((GeoidCatalog) this.geoids).findCached(uid) == null && ((GeoidCatalog) this.geoids).findIdByUid(uid) < 0);
                    if (!exists) {
                        // Only register geoid models whose grid file is present
                        String alias = ((GeoidCatalog) this.geoids).getAlias(geoidModel.fileName);
                        // A model is registered only if getAlias returns a non-empty path naming
                        // an existing file that is not a directory. A model whose file is absent
                        // now is checked again on every later construction, so it gets added once
                        // the file appears.
                        exists = (!alias.isEmpty() && (new File(alias)).exists() && !(new File(alias)).isDirectory());
                        if (exists)
                            ((GeoidCatalog) this.geoids).addSource(geoidModel.format, geoidModel.fileName, geoidModel.name, true, geoidModel.code);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            String path = this.config.summary;
            // Any exception raised while listing the summary directory is printed, and
            // construction continues.
            try {
                // The list grows past its initial capacity of 2 when the third extension is added;
                // the capacity is only a starting size.
                ArrayList<String> ext = new ArrayList<>(2);
                ext.add(".ggf");
                ext.add(".gsf");
                ext.add(".isg");
                java.util.List<File> files = FileUtils.listFilesByExtensions(new File(path), ext, false);
                for (File file : files) {
                    String str = file.getPath();
                    String name = file.getName();
                }
            } catch (Exception exception) {
              exception.printStackTrace();
            }
            // The projection entries are seeded one by one by fixed UID, each added only when
            // findIdByUid returns a negative id. This run has no try block, so an exception here
            // leaves the constructor and skips the later seeding and the media-scanner call.
            boolean exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.UTM32N") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_UTM, "UTM 32N", "SYSTEM.PROJ.UTM32N");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.UTM33N") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_UTM, "UTM 33N", "SYSTEM.PROJ.UTM33N");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-GBZONEW") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "Italy, Gauss-Boaga, West Zone", "SYSTEM.PROJ.ITALY-GBZONEW");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-GBZONEE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "Italy, Gauss-Boaga, East Zone", "SYSTEM.PROJ.ITALY-GBZONEE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-SARDEGNAPI") >= 0);
            // All the Cassini-Soldner entries share rs_proj_CS_Italy. In this code they differ
            // only in display name and UID.
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Sardegna, Punto Ideale", "SYSTEM.PROJ.ITALY-CS-SARDEGNAPI");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-ALESSANDRIA") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Piemonte, Alessandria (GE)", "SYSTEM.PROJ.ITALY-CS-ALESSANDRIA");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-VERCELLIPI") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Piemonte, Vercelli P.I. (GE)", "SYSTEM.PROJ.ITALY-CS-VERCELLIPI");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-CANCELLO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Campania, Cancello (CF)", "SYSTEM.PROJ.ITALY-CS-CANCELLO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTECASTELLUCCIO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Sicilia, Monte Castelluccio (CF)", "SYSTEM.PROJ.ITALY-CS-MONTECASTELLUCCIO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-FORTEDIAMANTE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Liguria, Forte Diamante (GE)", "SYSTEM.PROJ.ITALY-CS-FORTEDIAMANTE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-FRANCOLISE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Campania, Francolise (CF)", "SYSTEM.PROJ.ITALY-CS-FRANCOLISE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-LECCE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Puglia, Lecce (CF)", "SYSTEM.PROJ.ITALY-CS-LECCE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-LODI") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Lombardia, Lodi (GE)", "SYSTEM.PROJ.ITALY-CS-LODI");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MARIGLIANO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Campania, Marigliano (CF)", "SYSTEM.PROJ.ITALY-CS-MARIGLIANO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MINEO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Sicilia, Mineo (CF)", "SYSTEM.PROJ.ITALY-CS-MINEO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEBIGNONE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Liguria, Monte Bignone (GE)", "SYSTEM.PROJ.ITALY-CS-MONTEBIGNONE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEBRONZONE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Lombardia, Monte Bronzone (GE)", "SYSTEM.PROJ.ITALY-CS-MONTEBRONZONE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEBRUTTO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Calabria, Monte Brutto (CF)", "SYSTEM.PROJ.ITALY-CS-MONTEBRUTTO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTECAIRO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Lazio, Monte Cairo (CF)", "SYSTEM.PROJ.ITALY-CS-MONTECAIRO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEETNA") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Sicilia, Monte Etna (P. Lucia) (CF)", "SYSTEM.PROJ.ITALY-CS-MONTEETNA");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEOCRE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Abruzzo, Monte Ocre (MM)", "SYSTEM.PROJ.ITALY-CS-MONTEOCRE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEPALOMBO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Abruzzo, Monte Palombo (CF)", "SYSTEM.PROJ.ITALY-CS-MONTEPALOMBO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEPENNINO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Marche/Umbria, Monte Pennino (GE)", "SYSTEM.PROJ.ITALY-CS-MONTEPENNINO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEPETRELLA") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Lazio, Monte Petrella (GE)", "SYSTEM.PROJ.ITALY-CS-MONTEPETRELLA");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTETERMINI") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Campania, Monte Terminio (CF)", "SYSTEM.PROJ.ITALY-CS-MONTETERMINI");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTETITONE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, San Marino, Monte Titone (MM)", "SYSTEM.PROJ.ITALY-CS-MONTETITONE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-PORDENONE") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Friuli-Venezia Giulia, Pordenone (GE)", "SYSTEM.PROJ.ITALY-CS-PORDENONE");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-PORTONOVO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Marche, Portonovo (GE)", "SYSTEM.PROJ.ITALY-CS-PORTONOVO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-SIENA") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Toscana, Siena (Torre del Mangia) (GE)", "SYSTEM.PROJ.ITALY-CS-SIENA");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-TARANTO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Puglia, Taranto (CF)", "SYSTEM.PROJ.ITALY-CS-TARANTO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-URBINO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Marche, Urbino (GE)", "SYSTEM.PROJ.ITALY-CS-URBINO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-GEMONTEMARIO") >= 0);
            // Two Monte Mario entries exist, with UIDs ending in GEMONTEMARIO and CFMONTEMARIO.
            // Their display names differ only in the trailing (GE) or (CF), so each UID must stay
            // distinct.
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Lazio, Monte Mario (GE)", "SYSTEM.PROJ.ITALY-CS-GEMONTEMARIO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-CFMONTEMARIO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Lazio, Monte Mario (CF)", "SYSTEM.PROJ.ITALY-CS-CFMONTEMARIO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.ITALY-CS-MONTEALBURNO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CS_Italy, "Italy, Cassini-Soldner, Campania, Monte Alburno (CF)", "SYSTEM.PROJ.ITALY-CS-MONTEALBURNO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.HUNGARY-EOVVITEL2009") >= 0);
            // The two Hungarian entries each use their own projection type rather than a shared
            // one.
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_EOVVITEL2009, "Hungary, EOV-VITEL2009", "SYSTEM.PROJ.HUNGARY-EOVVITEL2009");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.HUNGARY-EOVVITEL2014") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_EOVVITEL2014, "Hungary, EOV-VITEL2014", "SYSTEM.PROJ.HUNGARY-EOVVITEL2014");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CROATIA-MGIBZONE5") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "MGI / Balkans zone 5", "SYSTEM.PROJ.CROATIA-MGIBZONE5");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CROATIA-MGIBZONE6") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "MGI / Balkans zone 6", "SYSTEM.PROJ.CROATIA-MGIBZONE6");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CROATIA-MGIBZONE7") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "MGI / Balkans zone 7", "SYSTEM.PROJ.CROATIA-MGIBZONE7");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CROATIA-HTRS96TM") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "HR_ETRS89/TM (Croatian HTRS96/TM)", "SYSTEM.PROJ.CROATIA-HTRS96TM");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CROATIA-HTRS96LCC") >= 0);
            // rs_proj_LCC2SP is used both here and for the generic LCC2SP entry at the end of the
            // run.
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_LCC2SP, "HR_ETRS89/LCC (Croatian HTRS96/LCC)", "SYSTEM.PROJ.CROATIA-HTRS96LCC");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.LEBANON-STEREA") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_StereoA, "Lebanon/STEREA", "SYSTEM.PROJ.LEBANON-STEREA");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.LEBANON-STEREO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_Stereo, "Lebanon/STEREO", "SYSTEM.PROJ.LEBANON-STEREO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.POLAND-XY2000Z5") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "PL_ETRF89/TM (Polish XY2000) Zone 5", "SYSTEM.PROJ.POLAND-XY2000Z5");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.POLAND-XY2000Z6") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "PL_ETRF89/TM (Polish XY2000) Zone 6", "SYSTEM.PROJ.POLAND-XY2000Z6");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.POLAND-XY2000Z7") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "PL_ETRF89/TM (Polish XY2000) Zone 7", "SYSTEM.PROJ.POLAND-XY2000Z7");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.POLAND-XY2000Z8") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "PL_ETRF89/TM (Polish XY2000) Zone 8", "SYSTEM.PROJ.POLAND-XY2000Z8");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.POLAND-EUREF89CS92") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_GK, "PL_ETRF89/CS92 (Polish CS 1992)", "SYSTEM.PROJ.POLAND-EUREF89CS92");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.LITHUANIA-LKS94") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_GK, "LT_LKS94/GK (Lithuanian LKS94/GK)", "SYSTEM.PROJ.LITHUANIA-LKS94");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.GREECE-HTRS2007") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "GR_HTRS07/TM07 (Hellenic Terrestrial Reference System/TM)", "SYSTEM.PROJ.GREECE-HTRS2007");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.GREECE-HTRS2007-KSTLLRZ") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "GR_HTRS07/TM07-Kastellorizo (Hellenic Terrestrial Reference System/TM)", "SYSTEM.PROJ.GREECE-HTRS2007-KSTLLRZ");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.GREECE-GGRS1987") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "GR_GGRS87/TM87 (Greek Geodetic Reference System 1987)", "SYSTEM.PROJ.GREECE-GGRS1987");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.GREECE-GGRS1987-KSTLLRZ") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "GR_GGRS87/TM87-Kastellorizo (Greek Geodetic Reference System 1987)", "SYSTEM.PROJ.GREECE-GGRS1987-KSTLLRZ");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CZECHREP-KROVAK-SO") >= 0);
            // The four Krovak entries each use a distinct projection type, differing by Ferro
            // modification and by the SO or NO suffix.
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CZKROVAK_SO, "Czech Republic, S-JTSK / Krovak (SO)", "SYSTEM.PROJ.CZECHREP-KROVAK-SO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CZECHREP-KROVAK-NO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CZKROVAK_NO, "Czech Republic, S-JTSK / Krovak (NO)", "SYSTEM.PROJ.CZECHREP-KROVAK-NO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-SO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CZKROVAKMODIFIEDFERRO_SO, "Czech Republic, S-JTSK (Ferro) / Krovak Modified (SO)", "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-SO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-NO") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_CZKROVAKMODIFIEDFERRO_NO, "Czech Republic, S-JTSK (Ferro) / Krovak Modified (NO)", "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-NO");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_TM, "Great Britain, ETRS89 / OSGB36 TN15 (grid)", "SYSTEM.PROJ.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.WEBMERCATOR") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_WM, "Web Mercator", "SYSTEM.PROJ.WEBMERCATOR");
            exists = (((ProjectionRegistry2) this.projections).findIdByUid("SYSTEM.PROJ.GENERIC-LCC2SP") >= 0);
            if (!exists)
                ((ProjectionRegistry2) this.projections).createNamed(ProjectionType.rs_proj_LCC2SP, "Generic LCC2SP", "SYSTEM.PROJ.GENERIC-LCC2SP");
            try {
                int count = CoordinateSystemRegistry.systems.length;
                for (int index = 0; index < count; ++index) {
                    CoordinateSystemRegistry.SystemInfo systemInfo = CoordinateSystemRegistry.systems[index];
                    // Coordinate-system seeding checks lookupKey. create receives code, name and
                    // lookupKey in that order, so lookupKey is the value later lookups by UID must
                    // match.
                    exists = (((ProjectionCache) this.cscs).findIdByUid(systemInfo.lookupKey) >= 0);
                    if (!exists)
                        ((ProjectionCache) this.cscs).create(systemInfo.code, systemInfo.name, systemInfo.lookupKey);
                }
            } catch (Exception exception) {
              exception.printStackTrace();
            }
            try {
                int count = StationTable.stations.length;
                for (int index = 0; index < count; ++index) {
                    StationTable.Station station = StationTable.stations[index];
                    // Stations are checked by code with hasSession. A missing one is passed to
                    // openSession with its name, true and its code.
                    if (!sessionRegistry.hasSession(station.code))
                        sessionRegistry.openSession(station.name, true, station.code);
                }
            } catch (Exception exception) {
              exception.printStackTrace();
            }
            try {
                int count = ReferenceSystemCatalog.definitions.length;
                for (int index = 0; index < count; ++index) {
                    ReferenceSystemCatalog.ReferenceSystemDefinition referenceSystemDefinition = ReferenceSystemCatalog.definitions[index];
                    String uid = referenceSystemDefinition.datum;
                    // Datums are seeded last. The same two-lookup test as the ellipsoids is
                    // applied to the definition's datum string, via findDatum and findDatumId.
                    exists = !(((DatumStore) this.datums).findDatum(uid) == null && ((DatumStore) this.datums).findDatumId(uid) < 0);
                    if (!exists) {
                        // The created object is cast to CoordinateSystem before the null check. A
                        // ClassCastException here is caught by the enclosing block, which ends
                        // datum seeding for the remaining definitions.
                        CoordinateSystem datum = (CoordinateSystem) ((DatumStore) this.datums).createDatum(referenceSystemDefinition.name, true, referenceSystemDefinition.datum);
                        if (datum != null) {
                            // The flag and the five references are set first, and refresh(true) is
                            // called last. The definition's ellipsoid, transformation and
                            // projection go to isLocked, isAllowed and hasFlag respectively, and
                            // the geoid and coordinateSystem go to their UID setters.
                            datum.resolved = true;
                            datum.isLocked(referenceSystemDefinition.ellipsoid);
                            datum.isAllowed(referenceSystemDefinition.transformation);
                            datum.hasFlag(referenceSystemDefinition.projection);
                            datum.setGeoidModelUid(referenceSystemDefinition.geoid);
                            datum.setCscModelUid(referenceSystemDefinition.coordinateSystem);
                            datum.refresh(true);
                        }
                    }
                }
            } catch (Exception exception) {
              exception.printStackTrace();
            }
        }
        // Runs whether or not the registries were built, using the config's context and name. It
        // is skipped only if the projection seeding above throws.
        FileUtils.notifyMediaScanner(this.config.context, this.config.name, false);
    }

    /**
     * Returns the config held by this instance, that is the object produced by base.copy(), not
     * the object passed to the constructor.
     */
    @Override
    public SessionConfig getCoordinates() {
        return this.config;
    }

    /**
     * Returns the ProjectionRegistry2 seeded with the SYSTEM.PROJ entries.
     */
    @Override
    public ProjectionRegistry getSourceCache() {
        return this.projections;
    }

    /**
     * Returns the shared SqliteHelper that every registry uses. It is null once finalize has run.
     */
    @Override
    public SqliteHelper getEllipsoidSource() {
        return this.database;
    }

    /**
     * Returns the WeakRefHolder built last among the fields in the constructor.
     */
    @Override
    public WeakRefHolder getGridTable() {
        return this.italyPoles;
    }

    /**
     * Returns the GeoidCatalog holding the geoid models.
     */
    @Override
    public CoordinateRegistry getTransformSet() {
        return this.geoids;
    }

    /**
     * Closes the helper only if it is still open, then clears the field so a repeated call does
     * nothing. The garbage collector decides when, or whether, this runs, so callers cannot rely
     * on it to close the database at a known time.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this.database != null) {
            if (this.database.isOpen())
                this.database.close();
            this.database = null;
        }
        super.finalize();
    }

    /**
     * Returns the ProjectionCache seeded from CoordinateSystemRegistry.
     */
    @Override
    public SettingsProvider getDatumSet() {
        return this.cscs;
    }

    /**
     * Returns the SystemRepository holding the ellipsoids.
     */
    @Override
    public MappingRegistry getCoordinateSet() {
        return this.ellipsoids;
    }

    /**
     * Returns the DatumStore whose entries refer to the other registries' UIDs.
     */
    @Override
    public ResourceSource getLookupTable() {
        return this.datums;
    }

    /**
     * Returns the TransformRegistry2 holding the Helmert transformations.
     */
    @Override
    public TransformProvider getSettingsStore() {
        return this.transforms;
    }
}
