/*
 * Manages one survey project at a time: it opens or creates a SQLite project file, brings its
 * tables up to the current schema, and builds the CAD drawing session over that database. Survey
 * records flow through storeRecord into the open drawing entity as vertices. When a GIS project's
 * entity fills up, the controller hands it to the attributes screen. The open database, the
 * project path and a ControllerState (session, selected entity kind and subkind, geodesy context)
 * are shared by all methods. Those methods lock the controller, so openProject or
 * openOrCreateProject must run before any entity or query method has a session or database to work
 * on.
 */
package app.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.coord.PooledBlhCoord;
import project.store.PointDatabase;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.gis.util.GisFeatureSets;
import app.refs.GlobalObjRefsMgr;
import app.store.StationSettings;
import app.survey.buttons.SurveyButtonListener;
import app.survey.db.AntennaTable;
import app.survey.db.CalcPtInfoTable;
import app.survey.db.CovarianceTable;
import app.survey.db.CursorCache;
import app.survey.db.DatabaseUpgrader;
import app.survey.db.GpsBackupTable;
import app.survey.db.GpsCoordinateTable;
import app.survey.db.PointQueries;
import app.survey.db.RtcmTables;
import app.survey.db.ScanAreaTable;
import app.survey.db.TeltanexTable;
import app.util.SupportUtils;
import app.util.VersionTable;

import cad.model.CadDocument;
import cad.model.CadSchema;
import cad.model.CadVertex;
import cad.model.Entity;
import cad.model.OpenEntityStore;

import com.geo.coordconvert.xyhCoord;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.RefSysInstaller;
import com.bratania.cube.config.FileUtils;
import com.bratania.cube.v5.R;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SurveyPoint;
import com.bratania.setting.coordsystem.CoordSystemNames;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.record.PointRecord;
import com.bratania.survey.record.PointTypeFilter;
import com.bratania.survey.teltanex.ExistingLineTeltanex;
import com.bratania.survey.teltanex.LineTeltanex;
import com.bratania.survey.teltanex.LineTeltanexMaker;
import com.bratania.survey.teltanex.TeltanexManager;
import com.bratania.survey.teltanex.TeltanexSession;

import coordsystem.type.ProjectionType;

import cube.survey.SurveyBook;

import geodesy2.ProjectionContext;
import geodesy2.RefSysDatabase;
import geodesy2.SessionConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Listens to the drawing it creates, since createSession passes this controller into the
 * CadDocument as its listener.
 */
public class BaseSurveyController implements CadDocument.CadListener {
    /**
     * Null whenever no project is open; closeProject sets it back to null after closing.
     */
    private SqliteHelper database = null;
    /**
     * Empty string when no project is open, or when the last open attempt ended in a state other
     * than 1.
     */
    private String projectPath = "";
    /**
     * Only a primary controller clears the shared cursor cache, the antenna id and the survey
     * singletons on construction and on closeProject.
     */
    protected final boolean primary;

    protected ControllerState state = new ControllerState();

    /**
     * Holds the per-project drawing state apart from the database, so that reset can clear it in
     * one step.
     */
    public static class ControllerState {
        /**
         * Built only by the constructor, and only when the license version is not below 4;
         * otherwise it stays null.
         */
        protected ProjectionContext geoManager = null;

        private CadDocument session = null;

        private SurveyBook helper;

        /**
         * -1 means no entity type has been chosen yet; reset returns both kind fields to this
         * value.
         */
        private int kind = -1;
        private int subKind = -1;

        /**
         * Clears the session and the entity kind but keeps helper and geoManager. It locks this
         * state object, not the controller, unlike the controller's own methods.
         */
        public synchronized void reset() {
            session = null;

            kind = -1;
            subKind = -1;
        }
    }

    public BaseSurveyController(boolean primary) {
        this.primary = primary;

        // Clearing the cursor cache and the antenna id here gives a new primary controller the
        // same clean start that closeProject gives.
        if (primary)
            CursorCache.clearCursors();
        state.reset();
        if (primary)
            AntennaTable.clearLastId();

        synchronized (this) {
            // Below version 4 geoManager stays null, so callers of the geodesy context must be
            // ready for that.
            if (!License.isVersionBelow(4)) {
                SessionConfig cfg = RefSysInstaller.createConfig();
                state.geoManager = new RefSysDatabase(cfg);

                // Copies the reference system database named by the new config.
                AppHelper.copyDatabase(cfg.name);
            }
        }
    }

    @Override
    public void onChanged(CadDocument sketch) {
        // nothing here
    }

    /**
     * Brings an opened database up to the current schema. It does nothing when no database is set,
     * and it runs under the controller lock.
     */
    private void upgradeDatabase() {
        synchronized (this) {
            if (database == null)
                return;
            // Runs first so the version table exists before the version row is updated at the end
            // of the upgrade.
            VersionTable.createVersionTable(database);

            if (!database.tableExists("Antenna")) {
                // Antenna is created only while the connection is open; a closed handle skips this
                // step without error.
                if (database.isOpen())
                    database.execute("CREATE TABLE Antenna (ID CHAR NOT NULL,Type CHAR,H DOUBLE,R DOUBLE,HL1 DOUBLE,HL2 DOUBLE);");
            }

            PointQueries.createOrUpgradeTable(database);
            GpsCoordinateTable.createOrRepairTable(database);
            GpsBackupTable.createGpsBackupTable(database);
            CovarianceTable.createCovarianceTable(database);
            TeltanexTable.ensureTable(database);
            CalcPtInfoTable.createCalcPtInfoTable(database);

            CadSchema.upgradeSchema(database);
            RtcmTables.createRtcmTables(database);

            // The GIS attributes table exists only for pro licenses, and scan area tables only for
            // unexpired licenses of version 5 or higher.
            if (License.isProLicense())
                SupportUtils.ensureGisAttributesTable(database);

            if (!License.isExpired() && License.isVersionAtLeast(5))
                ScanAreaTable.ensureTables(database);

            // Rows with a LayerID of zero or less are moved to layer 1. A failure here is printed
            // and the upgrade carries on.
            if (SqliteHelper.checkState2(database, 3)) {
                try {
                    database.execute("update Point set LayerID=1 where LayerID<=0;");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (!License.isExpired() && License.isVersionAtLeast(5))
                CovarianceTable.loadCovariance(database);

            Log.d(PointDatabase.class.getSimpleName(), "Upgrading DB to support TS...");
            // Runs after every table above has been ensured; the version row is written only once
            // it returns.
            new DatabaseUpgrader(database).upgrade();
            Log.d(PointDatabase.class.getSimpleName(), "DB upgrade terminated.");

            VersionTable.updateVersionRow(database);
        }
    }

    /**
     * If SurveyBook construction throws, helper is set to null instead of keeping a stale book.
     */
    private synchronized void initHelper() {
        try {
            state.helper = new SurveyBook();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            state.helper = null;
        }
    }

    /**
     * The session gets the app context, the database and this controller as listener. A failure
     * leaves session null, so the entity methods then do nothing.
     */
    private synchronized void createSession(ExtendedTaskCallbacks taskCallbacks, int scaleMin, int scaleMax) {
        try {
            state.session = new CadDocument(AppHelper.getAppContext(), database, this, taskCallbacks, scaleMin, scaleMax);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            state.session = null;
        }
    }

    public synchronized String getProjectPath() {
        return projectPath;
    }

    public String getCoordSystemName(Context context, int code) {
        // Turns the stored integer code into a ProjectionType, then into its display name.
        return CoordSystemNames.getName(context, ProjectionType.fromCode(code));
    }

    public synchronized String getDisplayPath() {
        // Returns the project file name without its extension, e.g. "/sdcard/jobs/site.db" gives
        // "site".
        return FileUtils.getFileNameWithoutExtension(projectPath);
    }

    public synchronized SqliteHelper getDatabase() {
        return database;
    }

    public synchronized boolean isDatabaseOpen() {
        // True only when a database handle exists and reports itself open.
        return database != null && database.isOpen();
    }

    // opens a project, creating it first if the file does not exist
    public synchronized int openProject(String path, ExtendedTaskCallbacks taskCallbacks, int scaleMin, int scaleMax) {
        // Starts at 1, the state the code treats as success. A missing file is first created
        // through openOrCreateProject, and that result decides whether to go on.
        int ret = 1;
        if (!new File(path).exists())
            ret = openOrCreateProject(path, null, 0, 0);

        // Closes whatever is open, including a project just created above, so the file is reopened
        // below with these task callbacks.
        closeProject();

        if (ret != 1) {
            return ret;
        }

        database = SqliteHelper.openWritable(AppHelper.getAppContext(), path);
        // The path, the schema upgrade and the session are set only for a handle that actually
        // opened.
        if (isDatabaseOpen()) {
            projectPath = path;
            upgradeDatabase();
            createSession(taskCallbacks, scaleMin, scaleMax);
        }
        // Returns 4 when no handle was made, otherwise the helper's own state code.
        return (database == null) ? 4 : database.getState();
    }

    @Override
    public boolean canRemove(long layerId) {
        // Reports true when at least one point with DELETESIGN 0 still sits on the layer, and
        // false when none does or no database is open.
        synchronized (this) {
            if (database != null) {
                Cursor cursor = database.rawQuery("SELECT ID FROM Point WHERE DELETESIGN=0 AND LAYERID=?; LIMIT 1;", new String[] { String.valueOf(layerId) });
                if (cursor != null) {
                    boolean ret = cursor.moveToNext();
                    cursor.close();
                    return ret;
                }
            }
        }
        return false;
    }

    /**
     * Same as storeRecord with messages shown.
     */
    public synchronized void addRecord(PointRecord pointRecord) {
        storeRecord(pointRecord, false);
    }

    /**
     * Adds the record as a vertex of the open entity, or starts one from the stored kind when none
     * is open. A paused open entity takes no vertex. Any exception is printed and the record is
     * dropped from the drawing.
     */
    public synchronized void storeRecord(PointRecord pointRecord, boolean noMessage) {
        try {
            // add a vertex to the open entity

            boolean paused = false;

            Entity entity = null;
            OpenEntityStore.OpenState oes = getCurrentEntityRef();
            if (oes != null) {
                entity = oes.entity.get();
                paused = oes.paused;
            }

            if (entity == null || !paused) {
                if (entity == null)
                    entity = startCurrentEntity();

                if (entity != null) {
                    // The vertex is taken from the entity at index 0 and filled from the record
                    // before it is added back.
                    CadVertex vertex = entity.detachAt(0);
                    vertex.setPointId(pointRecord.id);
                    // Local offsets map dx to northing, dy to easting and dh to elevation;
                    // updatePointFromRecord relies on the same pairing.
                    vertex.setNorthing(pointRecord.localOffset.getDx());
                    vertex.setEasting(pointRecord.localOffset.getDy());
                    vertex.setElevation(pointRecord.localOffset.getDh());
                    entity.addVertex(vertex);

                    // Only the first vertex sets the layer, so later records on other layers do
                    // not move the entity.
                    if (pointRecord.layerId > 0 && entity.getVertexCount() == 1) {
                        entity.setLayerId(pointRecord.layerId);
                    }

                    // The entity is complete when its vertex count reaches computeVertexCount;
                    // e.g. a shape that needs 2 vertices completes on the second record.
                    final boolean entityComplete = entity.getVertexCount() == entity.computeVertexCount();
                    if (entityComplete) {
                        if (!ProjectManager.getInstance().isGisProject()) {
                            // Closing the entity means the next record starts a new one, which is
                            // what the message tells the user.
                            clearEntity();

                            if (!noMessage) {
                                if (SurveyNotifier.isModeEnabled(6))
                                    AppHelper.showMessageDetailed(R.string.currententitycompleted_nextptstartsnewentity, false, false);
                                else
                                    SurveyNotifier.getInstance().notifyTeltanex(1);
                            }
                        }
                        else {
                            clearEntity();

                            // The entity type and closed flag give the GIS shape. An Invalid shape
                            // skips the attributes step.
                            final ShapeType shape = GisFeatureSets.geometryTypeFromCode(entity.getType(), entity.isClosed());
                            final boolean assigngis = shape != ShapeType.Invalid;

                            if (!noMessage) {
                                // In GIS projects the completion message is queued, not shown, so
                                // it can run once the attributes step finishes.
                                SurveyButtonListener.setPendingAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SurveyNotifier.isModeEnabled(6))
                                            AppHelper.showMessageDetailed(R.string.currententitycompleted_nextptstartsnewentity, false, false);
                                        else
                                            SurveyNotifier.getInstance().notifyTeltanex(1);
                                    }
                                });
                            }

                            final GeoBaseActivity mainactivity = MainSurveyActivity.getInstance();

                            // With no GIS shape or no main activity, the queued action is
                            // completed at once with -1.
                            if (!assigngis || mainactivity == null)
                                SurveyButtonListener.completePending(-1);
                            else {
                                // The entity centroid is converted to latitude, longitude and
                                // height for the attributes record.
                                final Point3D loc = entity.getCentroid();
                                final PooledBlhCoord blh = new PooledBlhCoord();
                                CoordinateSystemManager.getInstance().convertXyhToBlh(loc.yCoord, loc.xCoord, loc.zCoord, blh, null);
                                final double latitude = blh.getLatitude();
                                final double longitude = blh.getLongitude();
                                final double height = blh.getAltitude();
                                final long entityId = entity.getEntityId();
                                final String entityName = entity.getName();

                                // get a repository to add to
                                int[] repoidx = new int[1];
                                // resolveRepository fills repoidx. A status of 3 opens the
                                // attributes screen; 1 becomes error code 1 and any other status
                                // becomes error code 2.
                                int stat = EnterGISAttributesActivity.resolveRepository(mainactivity, shape, repoidx);
                                int exitcode;
                                if (stat != 3) {
                                    exitcode = (stat == 1) ? 1 : 2;
                                }
                                else {
                                    Intent it = new Intent();
                                    it.setClass(mainactivity, EnterGISAttributesActivity.class);
                                    final EnterGISAttributesActivity.AttributesOptions options = new EnterGISAttributesActivity.AttributesOptions();
                                    options.entityType = shape;
                                    options.repoIndex = repoidx[0];
                                    options.entityId = entityId;
                                    options.entityName = entityName;
                                    options.repoName = "";
                                    options.locationY = loc.xCoord;
                                    options.locationX = loc.yCoord;
                                    options.locationZ = loc.zCoord;
                                    options.pointX = latitude;
                                    options.pointY = longitude;
                                    options.pointZ = height;

                                    // register the options for the attributes activity to pick up
                                    GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec", options);

                                    // The result returns to the main activity under request code
                                    // 10003.
                                    mainactivity.startActivityForResult(it, 10003);
                                    exitcode = 3;
                                }

                                if (exitcode != 3)
                                    EnterGISAttributesActivity.showRepoError(mainactivity, exitcode);
                            }
                        }
                    }
                    else if (!noMessage)
                        AppHelper.showMessageDetailed(R.string.pointaddedasvtxtocurrentity, false, false);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts an entity of the kind last stored by setEntityType or startEntity; with no kind set,
     * -1 is passed for both.
     */
    public synchronized Entity startCurrentEntity() {
        return startEntity(state.kind, state.subKind);
    }

    // drops the currently open entity
    public synchronized void resumeEntity() {
        CadDocument sketch = getSession();
        if (sketch != null) {
            // An open entity is dropped only after an undo checkpoint is taken.
            OpenEntityStore.OpenState oe = sketch.getUndoState();
            if (oe != null) {
                sketch.checkpointUndo();
                if (oe.entity.get() != null)
                    sketch.deleteEntity(oe.entity.get());
            }
        }
    }

    public synchronized int getEntitySubType() {
        return state.subKind;
    }

    public synchronized int getEntityType() {
        return state.kind;
    }

    public synchronized CadDocument getSession() {
        return state.session;
    }

    /**
     * Null when no session exists, otherwise the session's open entity record.
     */
    public synchronized OpenEntityStore.OpenState getCurrentEntityRef() {
        CadDocument sketch = getSession();
        return (sketch != null) ? sketch.getUndoState() : null;
    }

    /**
     * With redo false this is hasOpenEntity; with true it returns the session's redo() result.
     * Both give false without a session.
     */
    public synchronized boolean isEntityOpen(boolean redo) {
        if (!redo)
            return hasOpenEntity();
        else {
            CadDocument sketch = getSession();
            return sketch != null ? sketch.redo() : false;
        }
    }

    /**
     * Maps the record type to a point filter and queries the project. With no database it returns
     * an empty list instead of null.
     */
    public synchronized ArrayList queryRecords(int recordType, ExtendedTaskCallbacks taskCallbacks, int threadScaleMin, int threadScaleMax) {
        if (database != null) {
            PointTypeFilter filter = PointTypeFilter.getFilter(recordType);
            return PointQueries.listPointsByFilter(database, filter, taskCallbacks, threadScaleMin, threadScaleMax);
        }

        return new ArrayList();
    }

    public synchronized boolean hasOpenEntity() {
        CadDocument sketch = getSession();
        // Returns the result of the session's undo() call, or false without a session.
        return (sketch != null) ? sketch.undo() : false;
    }

    /**
     * Stores the kind only; no entity is opened until a record arrives or startEntity runs.
     */
    public synchronized void setEntityType(int entityType, int subType) {
        state.kind = entityType;
        state.subKind = subType;
    }

    public synchronized void clearEntity() {
        CadDocument sketch = getSession();
        // Takes an undo checkpoint on the session; storeRecord and startEntity call this to end
        // the current entity.
        if (sketch != null)
            sketch.checkpointUndo();
    }

    /**
     * Returns null for type 1 or when no matching entity is found. With no session it returns null
     * and leaves the stored kind unchanged.
     */
    public synchronized Entity startEntity(int type, int subType) {
        Entity entity = null;

        CadDocument sketch = getSession();
        if (sketch != null) {
            OpenEntityStore.OpenState oe = sketch.getUndoState();
            if (oe != null) {
                // For type 1 a paused open entity is kept. Any other type closes an open entity
                // first.
                if (oe.entity.get() != null && (type == 1 ? !oe.paused : true))
                    clearEntity();
            }

            if (type != 1) {
                // Looks up an entity of this type and subtype with an empty name, stores the
                // subtype as its integer parameter 0 and makes it the open entity.
                entity = sketch.findEntity(type, subType, "");
                if (entity != null) {
                    entity.setParamInt(0, subType);
                    sketch.setOpenEntity(entity);
                }
            }

            state.kind = type;
            state.subKind = subType;
        }

        return entity;
    }

    public synchronized void updatePointPosition(long id, SurveyPoint newpoint) {
        CadDocument sketch = getSession();
        // This overload puts the point's E, N and U accuracies into the GeodeticPoint and easting,
        // northing and elevation into the Point3D.
        if (sketch != null)
            sketch.handleSurveyPointChange(id, new GeodeticPoint(newpoint.getAccuracyE(), newpoint.getAccuracyN(), newpoint.getAccuracyU()), new Point3D(newpoint.getCoordEasting(), newpoint.getCoordNorthing(), newpoint.getCoordElevation()));
    }

    public synchronized void updatePointFromRecord(long id, PointRecord rec) {
        CadDocument sketch = getSession();
        if (sketch != null) {
            xyhCoord pt = rec.localOffset;
            // Rebuilds easting, northing and elevation from dy, dx and dh, matching the vertex
            // mapping in storeRecord.
            sketch.handleSurveyPointChange(id, new GeodeticPoint(rec.latitude, rec.longitude, rec.altitude), new Point3D(pt.getDy(), pt.getDx(), pt.getDh()));
        }
    }

    public synchronized void saveEntityCoordinates(int mountType, double mountHeight, double radius, double y, long timestamp) {
        if (database != null) {
            // The value from shiftAltitude is what updateAntenna stores with the mount type,
            // height and radius.
            String shifted = PointQueries.shiftAltitude(database, y, timestamp);
            GpsCoordinateTable.updateAntenna(database, mountType, mountHeight, radius, shifted);
        }
    }

    public synchronized void closeProject() {
        if (isDatabaseOpen()) {
            // The handle is closed before copyDatabase so the copy is made from the closed file.
            database.close();
            AppHelper.copyDatabase(database.getPath());
        }

        boolean resetMainData = primary;

        if (resetMainData)
            CursorCache.clearCursors();

        // Runs for every controller, so the session and entity kind are always cleared when a
        // project closes.
        state.reset();

        if (resetMainData) {
            // A primary controller also resets the point layer, the line survey singletons and the
            // station settings, then reapplies the active station setting.
            AntennaTable.clearLastId();
            PointLayer.getInstance().clearPoints2();
            TeltanexManager.getInstance().reset();
            LineTeltanex.getInstance().clear();
            ExistingLineTeltanex.getInstance().clear();
            TeltanexSession.getInstance3().reset2();
            LineTeltanexMaker.getInstance().reset();
            StationSettings.getInstance().reset(true, true, true);
            StationSettings.getInstance().applyActivePsm();
        }

        database = null;
        projectPath = "";
    }

    /**
     * Returns 4 when there is no main activity or no handle was made; otherwise it returns the
     * database state. It clears projectPath when that state is not 1.
     */
    public synchronized int openOrCreateProject(String path, ExtendedTaskCallbacks taskCallbacks, int scaleMin, int scaleMax) {
        Activity activity = AppHelper.getMainActivity();
        if (activity == null)
            return 4;

        try {
            // Any open project is closed first, so a failure later leaves no project open.
            closeProject();

            File file = new File(path);
            if (!file.exists()) {
                try {
                    // An empty file is created for a new project; a failure is printed, and the
                    // open below decides the outcome.
                    file.createNewFile();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            database = SqliteHelper.openWritable(AppHelper.getAppContext(), path);
            if (database.isOpen()) {
                projectPath = path;
                upgradeDatabase();

                // Helper and session are built only if the upgrade left the database open.
                if (isDatabaseOpen()) {
                    initHelper();
                    createSession(taskCallbacks, scaleMin, scaleMax);
                }

                AppHelper.copyDatabase(path);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (database == null) {
            projectPath = "";

            return 4;
        }

        int createProjectState = database.getState();
        if (createProjectState != 1) {
            projectPath = "";
        }

        return createProjectState;
    }

    /**
     * Runs the close and reopen as a long operation with a progress dialog. It does nothing when
     * there is no main activity.
     */
    public void reloadJob() {
        Activity parent = AppHelper.getMainActivity();
        if (parent != null) {
            LongOpDialog.ProgressCallback opCallback = new LongOpDialog.ProgressCallback() {
                @Override
                public void run() {
                    // The path is read before closeProject, which clears it to an empty string.
                    String projectpath = projectPath;
                    closeProject();

                    // wait one second
                    try {
                        // The pause sits between the close and the reopen; an interrupt only
                        // shortens it.
                        Thread.sleep(1000);
                    }
                    catch (Exception ignored) {
                    }

                    // reopen with this thread
                    openProject(projectpath, this, 0, 100);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onError() {
                }

                @Override
                public void onComplete() {
                    AppHelper.showMessage(R.string.msg_jobreloaded, false);
                }
            };
            // run the operation
            LongOpDialog.showMessage(parent, parent.getString(R.string.msg_reloadingjob), opCallback, false, true);
        }
    }

    /**
     * Maps a transformation number to its frame pair label; e.g. 7 gives "ITRF2008->ITRF1989", and
     * anything outside 0 to 12 gives an empty string.
     */
    public String getTransformationName(int no) {
        String ret;
        switch (no) {
            case 0:
                ret = "ITRF2014->ITRF2008";
                break;
            case 1:
                ret = "ITRF2014->ITRF2005";
                break;
            case 2:
                ret = "ITRF2014->ITRF2000";
                break;
            case 3:
                ret = "ITRF2014->ITRF1997";
                break;
            case 4:
                ret = "ITRF2008->ITRF2005";
                break;
            case 5:
                ret = "ITRF2008->ITRF2000";
                break;
            case 6:
                ret = "ITRF2008->ITRF1997";
                break;
            case 7:
                ret = "ITRF2008->ITRF1989";
                break;
            case 8:
                ret = "ITRF2005->ITRF2000";
                break;
            case 9:
                ret = "ITRF2000->ITRF1997";
                break;
            case 10:
                ret = "ITRF2014->ETRF2000";
                break;
            case 11:
                ret = "ITRF2008->ETRF2000";
                break;
            case 12:
                ret = "ITRF2008->ETRF1989";
                break;
            default:
                ret = "";
                break;
        }
        return ret;
    }
}
