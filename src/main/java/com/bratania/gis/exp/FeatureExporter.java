/*
 * Exports GIS attribute records stored in a SQLite database to shapefiles: one .dbf/.shp/.shx set
 * per feature set and shape type, plus a WGS84 .prj when no coordinate system is given.
 * exportFeatureSets queries GISAttributes joined with the Point or CADEntities table. It groups
 * consecutive rows by target entity into one value set, and for each group calls writeDbfFile and
 * then writeShpFile. writeDbfFile appends one attribute row and stamps that row's number into each
 * value's end field. writeShpFile reads that number from the first value, so the geometry record
 * goes to the same index. Each target's writtenFiles list tells its writer whether the files were
 * already created in this run: the first record recreates them and later records append.
 */
package com.bratania.gis.exp;

import android.database.Cursor;
import android.util.Log;

import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValue;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureValueSet;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.shpfileio.DbfFieldType;
import com.bratania.shpfileio.ShapefileHandle;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cad.model.ArcShape;
import cad.model.CadVertex;
import cad.model.CircleTool;
import cad.model.Entity;
import cad.model.EntityCursor;
import cad.model.Polyline;
import app.files.FileUtils;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.project.MainController;
import encoding.Charsets;
import app.activity.AppHelper;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;
import text.StringUtils;

/**
 * Holds only static methods; all state passes between them through the request and the two target
 * objects.
 */
public final class FeatureExporter {
    /**
     * Input and output of one export call; the caller fills every field except exportedFiles,
     * which the call creates or clears before filling it.
     */
    public static final class ExportRequest {
        public SqliteHelper database;
        /**
         * Joined straight onto the file name with no separator added, so a non-empty value needs a
         * trailing slash; null or empty means the database file's own folder.
         */
        public String outputDir;
        /**
         * An empty string selects geographic output (longitude, latitude, altitude) and writes a
         * WGS84 .prj; any other value writes the stored east, north and height columns and writes
         * no .prj.
         */
        public String coordinateSystem;
        /**
         * Searched by name for each selected entry of repositoryNames; the first repository whose
         * name matches is used.
         */
        public List<FeatureSetRepository> repositories;
        public List<String> repositoryNames;
        public List<ShapeType> shapeTypes;
        // A negative index selects every entry of the list
        public int repositoryIndex;
        /**
         * Same rule as repositoryIndex, applied to shapeTypes; a non-negative index must be within
         * the list or get throws.
         */
        public int shapeTypeIndex;
        /**
         * Output: paths of every .dbf, .shp, .shx and .prj written by the last call.
         */
        public List<String> exportedFiles;
    }

    /**
     * Arguments for writeDbfFile; one instance serves every record of one feature set and shape
     * type, and only values changes between calls.
     */
    private static final class DbfTarget {
        public SqliteHelper database;
        public ShapeType shapeType;
        public String featureSetName;
        public GISDataFeatureValueSet values;
        public String outputDir;
        /**
         * Paths already created for this feature set and shape type; a path in the list means
         * later records append instead of recreating the file.
         */
        public List<String> writtenFiles;
    }

    /**
     * Arguments for writeShpFile, reused like DbfTarget; entityId and values are replaced for each
     * record.
     */
    private static final class ShpTarget {
        public SqliteHelper database;
        public ShapeType shapeType;
        /**
         * Row id of the CAD entity, or of the Point row for point exports, whose geometry becomes
         * the current record.
         */
        public long entityId;
        public String featureSetName;
        public GISDataFeatureValueSet values;
        public String outputDir;
        public String coordinateSystem;
        public List<String> writtenFiles;
    }

    /**
     * Returns false only when the database is null or closed; errors while exporting a single
     * feature set and shape type are printed and skipped, and the method still returns true.
     */
    public static boolean exportFeatureSets(ExportRequest request) {
        SqliteHelper database = request.database;
        if (database == null || !database.isOpen()) {
            return false;
        }
        // The list is rebuilt on every call, so a reused request does not keep paths from an
        // earlier export.
        if (request.exportedFiles == null) {
            request.exportedFiles = new ArrayList<>();
        } else {
            request.exportedFiles.clear();
        }
        List<String> repositoryNames = new ArrayList<>();
        // Expands the two index fields into concrete selections, e.g. repositoryIndex -1 with
        // names [A, B] yields [A, B], while index 1 yields [B].
        if (request.repositoryIndex < 0) {
            repositoryNames.addAll(request.repositoryNames);
        } else {
            repositoryNames.add(request.repositoryNames.get(request.repositoryIndex));
        }
        List<ShapeType> shapeTypes = new ArrayList<>();
        if (request.shapeTypeIndex < 0) {
            shapeTypes.addAll(request.shapeTypes);
        } else {
            shapeTypes.add(request.shapeTypes.get(request.shapeTypeIndex));
        }
        for (String repositoryName : repositoryNames) {
            FeatureSetRepository repository = null;
            // Linear search for the repository with this name; a selected name that has no
            // installed repository is only logged.
            Iterator<FeatureSetRepository> iterator = request.repositories.iterator();
            while (iterator.hasNext()) {
                FeatureSetRepository candidate = iterator.next();
                if (candidate.getName().equals(repositoryName)) {
                    repository = candidate;
                    break;
                }
            }
            if (repository == null) {
                Log.d("GISExWA", "Feature Set Repository not installed!");
                continue;
            }
            int entryCount = repository.getEntryCount();
            for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                FeatureSetRepository.FeatureSetEntry entry = repository.getEntry(entryIndex);
                // Every entry is paired with each selected shape type that its feature set
                // declares support for.
                for (ShapeType shapeType : shapeTypes) {
                    if (!entry.supportsGeometry(shapeType)) {
                        continue;
                    }
                    // Point records join the Point table and all other types join CADEntities; the
                    // repository and set names are bound as parameters, while the numeric type
                    // code is concatenated directly. Ordering by entity id keeps each entity's
                    // attribute rows next to each other, which the grouping loop below depends on.
                    String query = (shapeType == ShapeType.Point
                            ? "SELECT * FROM GISAttributes as G INNER JOIN Point AS P ON G.ISDELETED=0 AND P.DELETESIGN=0 AND P.ID=TGTENTITYID"
                            : "SELECT * FROM GISAttributes as G INNER JOIN CADEntities AS C ON G.ISDELETED=0 AND C.DELETED=0 AND C.ID=TGTENTITYID")
                            + " AND G.FEATURESETREPONAME=?"
                            + " AND G.FEATURESETNAME=?"
                            + " AND G.TGTENTITYTYPE=" + String.valueOf(shapeType.code())
                            + " ORDER BY G.FEATURESETNAME, G.TGTENTITYID"
                            + ";";
                    Cursor cursor = null;
                    try {
                        cursor = request.database.rawQuery(query,
                                new String[]{repositoryName, entry.featureSet.getName()});
                        // Android cursors report isAfterLast as true when there are no rows, so an
                        // empty result skips the block and writes no files.
                        if (cursor != null && !cursor.isAfterLast()) {
                            // Only the ID, TGTENTITYID, FEATURESETNAME, FIELDNAME and FIELDVALUE
                            // indexes are kept; the other lookups discard their results.
                            int idColumn = cursor.getColumnIndex("ID");
                            cursor.getColumnIndex("TGTENTITYTYPE");
                            int entityIdColumn = cursor.getColumnIndex("TGTENTITYID");
                            cursor.getColumnIndex("ISDELETED");
                            cursor.getColumnIndex("FEATURESETREPONAME");
                            int featureSetNameColumn = cursor.getColumnIndex("FEATURESETNAME");
                            cursor.getColumnIndex("FIELDTYPE");
                            int fieldNameColumn = cursor.getColumnIndex("FIELDNAME");
                            cursor.getColumnIndex("FIELDWIDTH");
                            cursor.getColumnIndex("FIELDNDECS");
                            int fieldValueColumn = cursor.getColumnIndex("FIELDVALUE");
                            cursor.getColumnIndex("RECORDDATE");
                            cursor.getColumnIndex("RECORDTIME");
                            cursor.getColumnIndex("DBFRECORDID");
                            cursor.getColumnIndex("FIELDINTERPRETATION");

                            // Both targets, and so both writtenFiles lists, are new for each
                            // feature set and shape type, so the first record of each pair
                            // recreates its files.
                            DbfTarget dbfTarget = new DbfTarget();
                            dbfTarget.database = request.database;
                            dbfTarget.featureSetName = entry.featureSet.getName();
                            dbfTarget.shapeType = shapeType;
                            dbfTarget.outputDir = request.outputDir;
                            dbfTarget.writtenFiles = new ArrayList<>();

                            ShpTarget shpTarget = new ShpTarget();
                            shpTarget.database = request.database;
                            shpTarget.featureSetName = entry.featureSet.getName();
                            shpTarget.shapeType = shapeType;
                            shpTarget.outputDir = request.outputDir;
                            shpTarget.coordinateSystem = request.coordinateSystem;
                            shpTarget.writtenFiles = new ArrayList<>();

                            // Moves from before the first row onto the first row, whose entity id
                            // starts the first group.
                            cursor.moveToNext();
                            long entityId = cursor.getLong(entityIdColumn);
                            while (!cursor.isAfterLast()) {
                                GISDataFeatureValueSet values = entry.featureSet.toValueSet();
                                // Rows are ordered by entity id; each run of rows with the same id is one record
                                while (!cursor.isAfterLast()
                                        && cursor.getString(featureSetNameColumn).equals(entry.featureSet.getName())) {
                                    values = entry.featureSet.toValueSet();
                                    long nextEntityId;
                                    // Reads rows until the entity id changes. Example: rows with
                                    // ids 7, 7, 9 fill two fields for entity 7, and the loop stops
                                    // on the first row of 9 with nextEntityId 9 and the cursor
                                    // still on that row.
                                    for (nextEntityId = cursor.getLong(entityIdColumn); nextEntityId == entityId;
                                         nextEntityId = cursor.getLong(entityIdColumn)) {
                                        GISDataFeatureValue value = values.findByName(cursor.getString(fieldNameColumn));
                                        if (value != null) {
                                            String fieldValue = cursor.getString(fieldValueColumn);
                                            long attributeId = cursor.getLong(idColumn);
                                            value.setValue(fieldValue);
                                            // Start records the GISAttributes row id and end is
                                            // reset to -1; writeDbfFile later overwrites end with
                                            // the dbf record number.
                                            value.setStart(attributeId);
                                            value.setEnd(-1L);
                                        }
                                        // On the last row the loop breaks with nextEntityId still
                                        // equal to entityId; the cursor is then after the last
                                        // row, so both while loops end after this group is
                                        // written.
                                        if (!cursor.moveToNext()) {
                                            break;
                                        }
                                    }
                                    // The dbf write must come first, because it stores the record
                                    // number that writeShpFile reads back from the first value;
                                    // the return values of both writers are ignored.
                                    dbfTarget.values = values;
                                    writeDbfFile(dbfTarget);
                                    shpTarget.entityId = entityId;
                                    shpTarget.values = values;
                                    writeShpFile(shpTarget);
                                    // The next group starts on the row where the for loop stopped,
                                    // which has already been read.
                                    entityId = nextEntityId;
                                }
                            }
                            // Paths are collected only after the whole cursor has been processed,
                            // so an exception partway through leaves this pair's files out of
                            // exportedFiles; each collected path is also passed to
                            // AppHelper.copyDatabase.
                            request.exportedFiles.addAll(dbfTarget.writtenFiles);
                            request.exportedFiles.addAll(shpTarget.writtenFiles);
                            for (String path : dbfTarget.writtenFiles) {
                                AppHelper.copyDatabase(path);
                            }
                            for (String path : shpTarget.writtenFiles) {
                                AppHelper.copyDatabase(path);
                            }
                        }
                    } catch (Exception e) {
                        // The failure ends only the current feature set and shape type; the loops
                        // go on with the next pair.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        // True means the database was usable, not that every file was written.
        return true;
    }

    /**
     * Appends one attribute row for target.values, first creating the .dbf with one field per
     * value when this pair has not written it yet, and sets every value's end to the new record
     * number.
     */
    private static boolean writeDbfFile(DbfTarget target) {
        String prefix = target.outputDir;
        if (prefix == null || prefix.isEmpty()) {
            // Falls back to the database file's folder, with a slash appended since the file name
            // is joined directly.
            prefix = new File(target.database.getPath()).getParentFile().getAbsolutePath() + "/";
        }
        // Example: a database file survey.db and feature set Roads give the prefix survey_Roads in
        // the chosen folder.
        prefix = prefix + FileUtils.removeExtension(new File(target.database.getPath()).getName()) + "_"
                + target.featureSetName;
        // Strips a .dbf or .gis ending taken over from the feature set name, so the shape suffix
        // and the new extension are not placed after it.
        if (prefix.toLowerCase().endsWith(".dbf") || prefix.toLowerCase().endsWith(".gis")) {
            prefix = FileUtils.removeExtension(prefix);
        }
        // Shape type ordinals 1 to 5 get the suffixes _point, _pline, _pgon, _arc and _circle; any
        // other ordinal gets no suffix. Continuing the example, Roads as ordinal 2 becomes
        // survey_Roads_pline.dbf.
        switch (target.shapeType.ordinal()) {
            case 1:
                prefix = StringUtils.concat(prefix, "_point");
                break;
            case 2:
                prefix = StringUtils.concat(prefix, "_pline");
                break;
            case 3:
                prefix = StringUtils.concat(prefix, "_pgon");
                break;
            case 4:
                prefix = StringUtils.concat(prefix, "_arc");
                break;
            case 5:
                prefix = StringUtils.concat(prefix, "_circle");
                break;
        }
        String setPath = StringUtils.concat(prefix, ".dbf");
        int count = target.values.size();
        File setFile = new File(setPath);
        ShapefileHandle dbfHandle = new ShapefileHandle(0);
        // A stale file from an earlier run is deleted before creating; if it cannot be deleted the
        // record is not written.
        if (!target.writtenFiles.contains(setPath)) {
            if (setFile.exists() && !setFile.delete()) {
                return false;
            }
            try {
                dbfHandle.createDbf(setPath);
                // Field i of the file is defined from value i, and the write loop below uses the
                // same index, so the order of the value set fixes the column order.
                for (int i = 0; i < count; i++) {
                    GISDataFeature currFeature = target.values.getValue(i, false).getFeature();
                    DbfFieldType fieldType;
                    int decimals = 0;
                    int fieldWidth = currFeature.getSize();
                    // Value-type ordinals 2 and 4 become integer fields, 3 becomes a double field
                    // with the feature's decimal count, and all others become strings; the width
                    // always comes from getSize.
                    switch (currFeature.getValueType().ordinal()) {
                        case 2:
                            fieldType = DbfFieldType.Integer;
                            break;
                        case 3:
                            fieldType = DbfFieldType.Double;
                            decimals = currFeature.getDecimals();
                            break;
                        case 4:
                            fieldType = DbfFieldType.Integer;
                            break;
                        default:
                            fieldType = DbfFieldType.String;
                            break;
                    }
                    String fieldName = currFeature.getName();
                    dbfHandle.addField(fieldName, fieldType.getCode(), fieldWidth, decimals);
                }
                // The creating handle is closed and the file is opened again below for the record
                // write, which both first and later records share.
                dbfHandle.closeDbf();
                target.writtenFiles.add(setPath);
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
        }
        try {
            // A failed open returns false before any end field is set, leaving the ends from the
            // grouping loop in place.
            if (!dbfHandle.open(setPath, false)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        GISDataFeatureValue currValue2 = target.values.getValue(0, false);
        // The current record count is the zero-based index of the row about to be appended, e.g. 3
        // after three earlier records.
        long recno = dbfHandle.getRecordCount();
        for (int ifv = 0; ifv < count; ifv++) {
            currValue2 = target.values.getValue(ifv, false);
            GISDataFeature currFeature = currValue2.getFeature();
            // Stamps the dbf row index into every value; writeShpFile uses the first value's end
            // to place the geometry at the same index.
            currValue2.setEnd(recno);
            // Uses the same ordinal mapping as the field definitions, so each value is written
            // with its column's type.
            switch (currFeature.getValueType().ordinal()) {
                case 2:
                case 4:
                    dbfHandle.writeIntegerAttribute((int) recno, ifv, currValue2.getIntValue());
                    break;
                case 3:
                    dbfHandle.writeDoubleAttribute((int) recno, ifv, currValue2.getDoubleValue());
                    break;
                default:
                    dbfHandle.writeStringAttribute((int) recno, ifv, currValue2.getText());
                    break;
            }
        }
        dbfHandle.closeDbf();
        return true;
    }

    /**
     * Writes the geometry of target.entityId as one record at the index writeDbfFile assigned,
     * creating the .shp, .shx and, when needed, .prj on the first record of each pair.
     */
    private static boolean writeShpFile(ShpTarget target) {
        String prefix = target.outputDir;
        if (prefix == null || prefix.isEmpty()) {
            prefix = new File(target.database.getPath()).getParentFile().getAbsolutePath() + "/";
        }
        prefix = prefix + FileUtils.removeExtension(new File(target.database.getPath()).getName()) + "_"
                + target.featureSetName;
        if (prefix.toLowerCase().endsWith(".dbf") || prefix.toLowerCase().endsWith(".gis")) {
            prefix = FileUtils.removeExtension(prefix);
        }
        GISDataFeatureValueSet values = target.values;
        // Relies on writeDbfFile having run first for these same values.
        long recordNumber = values.getValue(0, false).getEnd();
        String shapePath;
        com.bratania.shpfileio.ShapeType geometryType;
        // Points become POINTZ, polylines and arcs POLYLINEZ, polygons and circles POLYGONZ; any
        // other ordinal returns false without writing anything.
        switch (target.shapeType.ordinal()) {
            case 1:
                shapePath = StringUtils.concat(prefix, "_point");
                geometryType = com.bratania.shpfileio.ShapeType.POINTZ;
                break;
            case 2:
                shapePath = StringUtils.concat(prefix, "_pline");
                geometryType = com.bratania.shpfileio.ShapeType.POLYLINEZ;
                break;
            case 3:
                shapePath = StringUtils.concat(prefix, "_pgon");
                geometryType = com.bratania.shpfileio.ShapeType.POLYGONZ;
                break;
            case 4:
                shapePath = StringUtils.concat(prefix, "_arc");
                geometryType = com.bratania.shpfileio.ShapeType.POLYLINEZ;
                break;
            case 5:
                shapePath = StringUtils.concat(prefix, "_circle");
                geometryType = com.bratania.shpfileio.ShapeType.POLYGONZ;
                break;
            default:
                return false;
        }
        String shpPath = StringUtils.concat(shapePath, ".shp");
        String prjPath = FileUtils.changeExtension(shpPath, ".prj");
        String shxPath = FileUtils.changeExtension(shpPath, ".shx");
        File shpFile = new File(shpPath);
        File prjFile = new File(prjPath);
        File shxFile = new File(shxPath);
        ShapefileHandle shpHandle = new ShapefileHandle(1);
        // All three companion files are removed before creating, and failing to delete any one of
        // them stops this record.
        if (!target.writtenFiles.contains(shpPath)) {
            if (shpFile.exists() && !shpFile.delete()) {
                return false;
            }
            if (shxFile.exists() && !shxFile.delete()) {
                return false;
            }
            if (prjFile.exists() && !prjFile.delete()) {
                return false;
            }
            try {
                shpHandle.create(shpPath, geometryType);
                // The .shx path is listed together with the .shp because both are created by the
                // same create call; the .prj is listed only once it has been written.
                target.writtenFiles.add(shpPath);
                target.writtenFiles.add(shxPath);
                // Without a target coordinate system the data is written as WGS84 geographic
                if (target.coordinateSystem.isEmpty()) {
                    try {
                        FileOutputStream stream = new FileOutputStream(prjPath);
                        stream.write("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]"
                                .getBytes(Charsets.DEFAULT));
                        stream.close();
                        target.writtenFiles.add(prjPath);
                        AppHelper.copyDatabase(prjPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            // The result of open is not checked here; only an exception stops the write.
            shpHandle.open(shpPath, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Every branch below fills a separate ShapefileHandle with vertices and writes it through
        // shpHandle as one object.
        if (geometryType != com.bratania.shpfileio.ShapeType.POINT && geometryType != com.bratania.shpfileio.ShapeType.POINTZ) {
            int recordIndex = (int) recordNumber;
            Entity entity = MainController.getInstance().getSession().getEntityById(target.entityId);
            ShapefileHandle shape = new ShapefileHandle(2);
            // Polylines in modes 2, 3 or 4, circles and arcs are treated as curved and exported
            // from their sampled points; any other entity is exported from its stored vertices.
            boolean isPolyline = entity instanceof Polyline;
            boolean curved;
            if (isPolyline) {
                int mode = ((Polyline) entity).getMode();
                curved = mode == 2 || mode == 3 || mode == 4;
            } else {
                curved = entity instanceof CircleTool || entity instanceof ArcShape;
            }
            if (curved) {
                // Curved entities are exported as their discretized vertices
                Point3D[] points;
                if (isPolyline) {
                    points = ((Polyline) entity).getPolygonVertices(true);
                } else if (entity instanceof ArcShape) {
                    points = ((ArcShape) entity).getPolylinePoints(-1);
                } else if (entity instanceof CircleTool) {
                    points = ((CircleTool) entity).getOutlinePoints(-1);
                } else {
                    points = null;
                }
                boolean placeholder;
                if (points == null) {
                    // When no points can be sampled, two fixed corner points are written
                    // unconverted so the record still has a shape.
                    points = new Point3D[]{new Point3D(-100.0F, -100.0F, -10.0F), new Point3D(100.0F, 100.0F, 10.0F)};
                    placeholder = true;
                } else {
                    placeholder = false;
                }
                int length = points.length;
                shape.setShapeTypeAndAllocVertices(geometryType, length);
                // Without a coordinate system, local coordinates are converted to geographic, with
                // X taking longitude and Y latitude. Note that convertXyhToBlh is called with y before
                // x.
                if (!placeholder && target.coordinateSystem.isEmpty()) {
                    // One pooled coordinate is reused for every vertex and returned to the pool
                    // once after the loop.
                    PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
                    for (int i = 0; i < length; i++) {
                        Point3D point = points[i];
                        CoordinateSystemManager.getInstance().convertXyhToBlh(point.yCoord, point.xCoord, point.zCoord, blh, null);
                        double latitude = blh.getLatitude();
                        double longitude = blh.getLongitude();
                        double height = blh.getAltitude();
                        shape.setVertexX(i, longitude);
                        shape.setVertexY(i, latitude);
                        shape.setVertexZ(i, height);
                    }
                    blh.recycle();
                } else {
                    for (int i = 0; i < length; i++) {
                        Point3D point = points[i];
                        shape.setVertexX(i, point.xCoord);
                        shape.setVertexY(i, point.yCoord);
                        shape.setVertexZ(i, point.zCoord);
                    }
                }
            } else {
                // A closed entity gets one extra vertex that repeats the first, e.g. a closed
                // triangle with 3 vertices is written as 4 with the last equal to the first.
                int vertexCount = entity.getVertexCount();
                int closing = entity.isClosed() ? 1 : 0;
                shape.setShapeTypeAndAllocVertices(geometryType, vertexCount + closing);
                EntityCursor vertices = new EntityCursor(entity, true);
                // Coordinates of the first vertex, repeated at the end of closed entities
                double firstZ = 0.0;
                double firstY = 0.0;
                double firstX = 0.0;
                for (int i = 0; i < vertexCount && vertices.hasNext(); i++) {
                    CadVertex vertex = vertices.next();
                    long pointId = vertex.getPointId();
                    // A vertex linked to a Point row takes its coordinates from that row, so the
                    // export uses the stored survey values instead of the drawing position.
                    if (pointId >= 0L) {
                        Cursor cursor = null;
                        try {
                            cursor = target.database.rawQuery("select * from Point where DeleteSign=0 and ID=?",
                                    new String[]{String.valueOf(pointId)});
                            if (cursor != null && cursor.moveToFirst()) {
                                CursorColumns columns = CursorCache.getPositionCursor(cursor);
                                double x;
                                double y;
                                double z;
                                // With a coordinate system the projected columns are used;
                                // otherwise the stored geographic columns, with longitude as X and
                                // latitude as Y.
                                if (!target.coordinateSystem.isEmpty()) {
                                    x = cursor.getDouble(columns.eastColumn);
                                    y = cursor.getDouble(columns.northColumn);
                                    z = cursor.getDouble(columns.heightColumn);
                                } else {
                                    y = cursor.getDouble(columns.latitudeColumn);
                                    x = cursor.getDouble(columns.longitudeColumn);
                                    z = cursor.getDouble(columns.altitudeColumn);
                                }
                                shape.setVertexX(i, x);
                                shape.setVertexY(i, y);
                                shape.setVertexZ(i, z);
                                if (i == 0) {
                                    firstX = x;
                                    firstY = y;
                                    firstZ = z;
                                }
                            } else {
                                // Point record missing: fall back to the vertex's own coordinates
                                pointId = -1L;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // Runs for unlinked vertices and for linked ones whose Point row was not
                    // found; the drawing position is converted to geographic when no coordinate
                    // system is set.
                    if (pointId < 0L) {
                        if (target.coordinateSystem.isEmpty()) {
                            PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
                            CoordinateSystemManager.getInstance().convertXyhToBlh(vertex.getPosition().yCoord, vertex.getPosition().xCoord, vertex.getPosition().zCoord, blh, null);
                            double y = blh.getLatitude();
                            double x = blh.getLongitude();
                            double z = blh.getAltitude();
                            shape.setVertexX(i, x);
                            shape.setVertexY(i, y);
                            shape.setVertexZ(i, z);
                            if (i == 0) {
                                firstX = x;
                                firstY = y;
                                firstZ = z;
                            }
                            blh.recycle();
                        } else {
                            double x = vertex.getPosition().xCoord;
                            double y = vertex.getPosition().yCoord;
                            double z = vertex.getPosition().zCoord;
                            shape.setVertexX(i, x);
                            shape.setVertexY(i, y);
                            shape.setVertexZ(i, z);
                            if (i == 0) {
                                firstX = x;
                                firstY = y;
                                firstZ = z;
                            }
                        }
                    }
                }
                // The first vertex is copied into the extra slot reserved by the closing count.
                if (closing != 0) {
                    shape.setVertexX(vertexCount, firstX);
                    shape.setVertexY(vertexCount, firstY);
                    shape.setVertexZ(vertexCount, firstZ);
                }
            }
            // A negative record number is passed as -1 to writeObject.
            shpHandle.writeObject(recordIndex < 0 ? -1 : recordIndex, shpHandle.createSimpleObj(shape));
        } else {
            int recordIndex = (int) recordNumber;
            Cursor cursor = null;
            try {
                // For point exports the entity id is a Point row id, matching the join in
                // exportFeatureSets' query.
                cursor = target.database.rawQuery("select * from Point where DeleteSign=0 and ID=?",
                        new String[]{String.valueOf(target.entityId)});
                if (cursor != null && cursor.moveToFirst()) {
                    CursorColumns columns = CursorCache.getPositionCursor(cursor);
                    ShapefileHandle shape = new ShapefileHandle(2);
                    // When the Point row is missing or the vertex allocation fails, no geometry
                    // record is written, but the method still returns true.
                    if (shape.setShapeTypeAndAllocVertices(geometryType, 1)) {
                        if (!target.coordinateSystem.isEmpty()) {
                            shape.setVertexX(0, cursor.getDouble(columns.eastColumn));
                            shape.setVertexY(0, cursor.getDouble(columns.northColumn));
                            shape.setVertexZ(0, cursor.getDouble(columns.heightColumn));
                        } else {
                            shape.setVertexX(0, cursor.getDouble(columns.longitudeColumn));
                            shape.setVertexY(0, cursor.getDouble(columns.latitudeColumn));
                            shape.setVertexZ(0, cursor.getDouble(columns.altitudeColumn));
                        }
                        shpHandle.writeObject(recordIndex < 0 ? -1 : recordIndex, shpHandle.createSimpleObj(shape));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Closes the handle opened for this record; the next record of the pair reopens the file.
        shpHandle.close();
        return true;
    }
}
