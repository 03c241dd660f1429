/*
 * Writes the survey point database and the visible CAD entities of the open session into a KML
 * document, streamed through the inherited record buffer. exportKml checks the database and
 * session, opens the output, writes the header and a shared point style, then emits one placemark
 * per point record and one per polyline, circle or arc. Each writer converts plane coordinates to
 * latitude, longitude and height through the CoordinateSystemManager instance, collects them in a
 * KmlExportInfo and hands that to writePlacemark, which picks the KML markup from the info's
 * format code. Buffered text is committed after each placemark and entity, and once the output is
 * opened every return path closes it.
 */
package app.kml;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.GeodeticPoint;
import app.files.GeoMath;
import app.files.Point3D;
import app.graphics.ColorSelection;
import app.graphics.ThreePointCircle;
import app.project.MainController;
import app.survey.db.CursorCache;
import app.survey.db.CursorColumns;

import cad.model.ArcShape;
import cad.model.CadDocument;
import cad.model.CadEntitiesTable;
import cad.model.CadVertex;
import cad.model.CircleTool;
import cad.model.Entity;
import cad.model.EntityCursor;
import cad.model.ImageObject;
import cad.model.Layer;
import cad.model.LayerManager;
import cad.model.PointEntity;
import cad.model.Polyline;

import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.survey.record.PointRecord;

import java.util.ListIterator;
import java.util.Locale;

import project.store.PointDatabase;

import survey.store.RecordBuffer;

import text.StringFormat;

import unnamed.AntennaCodes;

//
// KmlExporter class - write all points, polygons, polylines
// to a KML XML-base spatial data file
//
public class KmlExporter extends RecordBuffer {

    // Application context
    private final Context context;

    // Survey point database
    private final PointDatabase dbHelper;

    // Base session survery pointer
    private final MainController session;


    // Create KmlExporter object
    public KmlExporter(Context ctx, PointDatabase base, MainController main) {
        // record buffer (base class) initialization
        super("UTF-8", null);
        // The encoding given to the base buffer matches the UTF-8 declaration that exportKml
        // writes at the top of the document; nothing is checked here, and a null database or
        // session only makes exportKml return false later.
        context     = ctx;
        dbHelper    = base;
        session     = main;
    }

    //
    // Write arc entity (circle parts)
    private void writeArc(ArcShape arc) {
        // get vertex count
        if (arc.getVertexCount() < 3)
            return;
        // Fewer than three vertices returned early above; only the first three vertices are read,
        // so any later vertices of the arc have no effect on the output.
        EntityCursor cursor = new EntityCursor(arc, true);
        CadVertex v;
        // get 3 vertices to build circle
        v = cursor.next();
        Point3D pt1 = new Point3D();
        pt1.set3D(v.getPosition());
        v = cursor.next();
        Point3D pt2 = new Point3D();
        pt2.set3D(v.getPosition());
        v = cursor.next();
        Point3D pt3 = new Point3D();
        pt3.set3D(v.getPosition());
        // compute 3 points circle
        ThreePointCircle circle = new ThreePointCircle();
        // The three points define the full circle; if the solver reports them as invalid, nothing
        // is written for this arc.
        circle.setThreePoints(pt1, pt2, pt3);
        if (!circle.valid)
            return;
        // compute rotation
        int rotation = 1;
        double deltaX1 = pt2.xCoord - pt1.xCoord;
        double deltaY1 = pt2.yCoord - pt1.yCoord;
        double deltaX2 = pt3.xCoord - pt2.xCoord;
        double deltaY2 = pt3.yCoord - pt2.yCoord;
        // deltaZXP is the negated z component of the cross product of (pt2 - pt1) and (pt3 - pt2):
        // for pt1 (0,0), pt2 (1,0), pt3 (1,1) it is 0*0 - 1*1 = -1, a counterclockwise turn, so
        // rotation becomes -1.
        double deltaZXP = deltaX2 * deltaY1 - deltaX1 * deltaY2;
        // clockwise or counterclockwise
        if (deltaZXP < 0) rotation = -1;
        // first rotation (angle to first kml vertex)
        double angle1 = Math.PI / 2 - GeoMath.bearing(circle.center, pt1);
        // second rotation
        double angle2 = Math.PI / 2 - GeoMath.bearing(circle.center, pt3);
        // For the opposite turn the two end angles are swapped, so the sampling loop below can
        // always step upward in angle; which end starts depends only on the turn direction.
        if (rotation > 0) {
            double temp = angle2;
            angle2 = angle1;
            angle1 = temp;
        }
        double angleStart = GeoMath.radiansToDegrees(angle1);
        double angleEnd   = GeoMath.radiansToDegrees(angle2);
        // Adding 360 keeps the sweep positive across the zero crossing: start 350 and end 10
        // become 350 to 370, a 20 degree sweep.
        if (angleEnd < angleStart)
            angleEnd += 360.0;
        // average elevation by 3 circle points
        double avgH = (pt1.zCoord + pt2.zCoord + pt3.zCoord) / 3.0;
        // prepare local pagemark object
        KmlExportInfo info = new KmlExportInfo();
        info.setName(arc.getName());
        // Format 3 is the code open polylines also get; since it is not 4, writePlacemark gives
        // the sampled points no fill and no closing repeat.
        info.setFormat(3);
        ColorSelection color = new ColorSelection();
        arc.fillStyle(color);
        // Only the low 24 bits of the entity colour are kept, stored through setCount;
        // writePlacemark prints them as six hex digits after its own alpha prefix, so 0x12345678
        // is written as 345678.
        info.setCount(color.getColor() & 0xffffff);

        // create arc in 5 degrees step
        CoordinateProject coordSystem = CoordinateSystemManager.getInstance();
        double deltaAngle = 5.0;
        double angle = angleStart;
        // Samples every 5 degrees from angleStart while below angleEnd, converting each plane
        // point with the averaged height and passing pointY before pointX as the other conversions
        // in this class do; 350 to 370 samples 350, 355, 360 and 365.
        while (angle < angleEnd) {
            double cosA = Math.cos(Math.toRadians(angle));
            double sinA = Math.sin(Math.toRadians(angle));
            double pointX = circle.center.xCoord + cosA * circle.radius;
            double pointY = circle.center.yCoord + sinA * circle.radius;
            PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
            coordSystem.convertXyhToBlh(pointY, pointX, avgH, blh, null);
            GeodeticPoint point = new GeodeticPoint();
            point.set(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
            info.getPlacemarks().add(point);
            // The converted values are copied into the new GeodeticPoint before the pooled
            // coordinate is handed back.
            blh.recycle();
            angle += deltaAngle;
        }
        // add last point, if it need
        if (angle - deltaAngle < angleEnd - 0.01) {
            double cosA = Math.cos(Math.toRadians(angleEnd));
            double sinA = Math.sin(Math.toRadians(angleEnd));
            double pointX = circle.center.xCoord + cosA * circle.radius;
            double pointY = circle.center.yCoord + sinA * circle.radius;
            PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
            coordSystem.convertXyhToBlh(pointY, pointX, avgH, blh, null);
            GeodeticPoint point = new GeodeticPoint();
            point.set(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
            info.getPlacemarks().add(point);
            blh.recycle();
        }
        // write kml placemark
        writePlacemark(info);
    }

    //
    // Write circle entity
    private void writeCircle(CircleTool circle) {

        // get vertex count
        int count = circle.getVertexCount();
        // Two vertices are read as centre (pt1) and a point on the circle (pt2); three or more use
        // the first three as points on the circle, and later vertices are ignored.
        if (count < 2)
            return;
        // get first 2 vertices
        EntityCursor cursor =
                new EntityCursor(circle, true);
        // get 2 vertices to build circle
        CadVertex v = cursor.next();

        Point3D pt1 = new Point3D();
        pt1.set3D(v.getPosition());
        v = cursor.next();
        Point3D pt2 = new Point3D();
        pt2.set3D(v.getPosition());
        // compute circle parameters
        ThreePointCircle circle3p = new ThreePointCircle();
        double avgH; // average elevation by 3 or 2 points
        if (count == 2) {
            // 2 points circle coordinates computing
            avgH = (pt1.zCoord + pt2.zCoord) * 0.5;
            // The radius is the plane distance only, so pt2's height counts only through avgH.
            double radius = pt1.distanceTo2D(pt2);
            circle3p.setCenter(pt1.xCoord, pt1.yCoord, radius);
        } else {
            // 3 points circle coordinates computing
            v = cursor.next();
            Point3D pt3 = new Point3D();
            pt3.set3D(v.getPosition());
            avgH = (pt1.zCoord + pt2.zCoord + pt3.zCoord) / 3.0;
            circle3p.setThreePoints(pt1, pt2, pt3);
        }
        if (!circle3p.valid)
            return;

        // prepare local pagemark object
        KmlExportInfo info = new KmlExportInfo();
        info.setName(circle.getName());
        // Format 4 is the value writePlacemark checks to emit a filled Polygon and to repeat the
        // first sample as the closing coordinate.
        info.setFormat(4);
        ColorSelection color = new ColorSelection();
        circle.fillStyle(color);
        info.setCount(color.getColor() & 0xffffff);

        // create circle in 5 degrees step
        CoordinateProject coordSystem = CoordinateSystemManager.getInstance();
        // 72 steps of 5 degrees give angles 0 to 355; a 360 sample would equal the 0 sample, and
        // the ring closure in writePlacemark adds that point back as a repeat of the first.
        for (int i = 0; i < 72; i++) {
            double angle = Math.toRadians((double)i * 5.0);
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);
            double pointX = circle3p.center.xCoord + cosA * circle3p.radius;
            double pointY = circle3p.center.yCoord + sinA * circle3p.radius;
            PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
            coordSystem.convertXyhToBlh(pointY, pointX, avgH, blh, null);
            GeodeticPoint point = new GeodeticPoint();
            point.set(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
            info.getPlacemarks().add(point);
            blh.recycle();
        }
        // write kml placemark
        writePlacemark(info);
    }

    //
    // Write polyline (polylines and polygons)
    private void writePolyline(Polyline line) {
        // first get vertex count
        int count = line.getVertexCount();
        int mode = line.getMode();
        if (count < line.getSegmentCount())
            return;
        // check for polygon
        boolean isPolygon = line.isClosed();
        // prepare local pagemark object
        KmlExportInfo info = new KmlExportInfo();
        info.setName(line.getName());
        // The first parameter string becomes the description; writePlacemark writes a description
        // element only when it is not empty.
        info.setDescription(line.getParamString(0));
        // More than two vertices give format 4 when closed and 3 when open; two or fewer always
        // give format 2, so a closed two-vertex line is never written as a polygon.
        if (count > 2) {
            if (isPolygon)
                info.setFormat(4);
            else
                info.setFormat(3);
        } else {
            info.setFormat(2);
        }
        ColorSelection color = new ColorSelection();
        line.fillStyle(color);
        info.setCount(color.getColor() & 0xffffff);

        // generate polyline
        CoordinateProject coordSystem = CoordinateSystemManager.getInstance();
        // Modes 2, 3 and 4 take their points from getPolygonVertices(true) instead of walking the
        // stored vertices; every other mode converts each vertex in cursor order.
        if (mode == 2 || mode == 3 || mode == 4) {
            // check for polygon object
            Point3D[] points =
                    line.getPolygonVertices(true);
            if (points == null)  {
                // generate default rectangle
                points = new Point3D[2];
                points[0] = new Point3D(-100.0F, -100.0F, -10.0F);
                points[1] = new Point3D( 100.0F,  100.0F,  10.0F);
            }
            for (Point3D pt3d : points) {
                double pointX = pt3d.xCoord;
                double pointY = pt3d.yCoord;
                double heightZ = pt3d.zCoord;
                PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
                // Northing (pointY) goes first and easting second, the same order used for arcs
                // and circles.
                coordSystem.convertXyhToBlh(pointY, pointX, heightZ, blh, null);
                GeodeticPoint point = new GeodeticPoint();
                point.set(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                info.getPlacemarks().add(point);
                blh.recycle();
            }
        } else {
            // generate common polyline
            EntityCursor cursor =
                    new EntityCursor(line, true);
            while (cursor.hasNext()) {
                CadVertex v = cursor.next();
                double pointX = v.getEasting();
                double pointY = v.getNorthing();
                double heightZ = v.getElevation();
                PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
                coordSystem.convertXyhToBlh(pointY, pointX, heightZ, blh, null);
                GeodeticPoint point = new GeodeticPoint();
                point.set(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                info.getPlacemarks().add(point);
                blh.recycle();
            }
        }
        // write kml placemark
        writePlacemark(info);
    }

    //
    // escape XML special characters in text content
    private static String escapeXml(String text) {
        // Null passes through unchanged. Ampersands are replaced first so the ones introduced by
        // the later replacements are not escaped again: a<b&c becomes a&lt;b&amp;c. Quotes are
        // left as they are; the result is only placed in element text.
        if (text == null)
            return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    //
    // write place mark (point/line/polygon)
    private void writePlacemark(KmlExportInfo exportInfo) {
        String formatString;
        int kmlFormat = AntennaCodes.ordinal(exportInfo.getFormat()); // GUESS: format 1 (point) is case 0, 3 (line) 2, 4 (polygon) 3
        int i, k;
        // The switch runs on the value AntennaCodes.ordinal returns for the format code; any value
        // other than 0, 2 or 3 writes nothing.
        switch (kmlFormat) {

            // export point to kml file
            case 0:
                // A point placemark is written only when exactly one coordinate is present; with
                // none or several the case writes nothing.
                if (exportInfo.getPlacemarks().size() == 1) {
                    // write point data
                    addPlain("\t<Placemark>\r\n");
                    addPlain(StringFormat.formatWithLocale(Locale.ENGLISH,
                            "\t<name>%s</name>\r\n",
                            escapeXml(exportInfo.getName())));
                    String description = exportInfo.getDescription();
                    if (!description.isEmpty()) {
                        addPlain(StringFormat.formatWithLocale(Locale.ENGLISH,
                                "\t<description>%s</description>\r\n",
                                escapeXml(description)));
                    }
                    // styleUrl refers to the khStyle style that exportKml declares once in the
                    // document header, while the inline IconStyle adds a per-point colour.
                    addPlain("\t<styleUrl>#khStyle</styleUrl>\r\n");
                    addPlain("\t<Style>\r\n");
                    addPlain("\t<IconStyle>\r\n");
                    formatString = "\t<color>ff%06x</color>\r\n";
                    // The ff prefix is the alpha byte, so the icon colour is fully opaque.
                    addPlain(String.format(Locale.ENGLISH, formatString,
                            exportInfo.getCount()));
                    addPlain("\t</IconStyle>\r\n");
                    addPlain("\t</Style>\r\n");
                    addPlain("\t<Point>\r\n");
                    addPlain("\t<coordinates>\r\n");
                    GeodeticPoint point = exportInfo.getPlacemarks().get(0);
                    addPlain(StringFormat.formatWithLocale(Locale.ENGLISH,
                            "\t%.10f,%.10f,%.4f\r\n", point.longitude, point.latitude, point.altitude));
                    addPlain("\t</coordinates>\r\n");
                    addPlain("\t</Point>\r\n");
                    addPlain("\t</Placemark>\r\n");
                    commitCurrent();
                }
                break;

            // export polylines and polygons
            // to the kml file
            case 2:
            case 3:
                k = exportInfo.getPlacemarks().size();
                // A line needs at least two coordinates; with fewer nothing is written and no
                // commit happens.
                if (k < 2)
                    break;
                boolean isPolygon;
                if (exportInfo.getFormat() == 4) {
                    isPolygon = true;
                } else {
                    isPolygon = false;
                }
                addPlain("\t<Placemark>\r\n");
                addPlain(StringFormat.formatWithLocale(Locale.ENGLISH,
                        "\t<name>%s</name>\r\n",
                        escapeXml(exportInfo.getName())));
                String description = exportInfo.getDescription();
                if (!description.isEmpty()) {
                    addPlain(StringFormat.formatWithLocale(Locale.ENGLISH,
                            "\t<description>%s</description>\r\n",
                            escapeXml(description)));
                }
                addPlain("\t<Style>\r\n");
                addPlain("\t<LineStyle>\r\n");
                formatString = "\t<color>ff%06x</color>\r\n";
                addPlain(String.format(Locale.ENGLISH, formatString, exportInfo.getCount()));
                addPlain("\t<width>1</width>\r\n");
                addPlain("\t</LineStyle>\r\n");
                if (isPolygon) {
                    addPlain("\t<PolyStyle>\r\n");
                    // The 80 alpha byte makes polygon interiors semi-transparent while the
                    // outline, written with ff, stays opaque.
                    formatString = "\t<color>80%06x</color>\r\n";
                    addPlain(String.format(Locale.ENGLISH, formatString, exportInfo.getCount()));
                    addPlain("\t</PolyStyle>\r\n");
                }
                addPlain("\t</Style>\r\n");
                if (isPolygon) {
                    addPlain("\t<Polygon>\r\n");
                    addPlain("\t<tessellate>1</tessellate>\r\n");
                    addPlain("\t<outerBoundaryIs>\r\n");
                    addPlain("\t<LinearRing>\r\n");
                } else {
                    addPlain("\t<LineString>\r\n");
                }
                addPlain("\t<tessellate>0</tessellate>\r\n");
                // With clampedToGround, KML viewers drape the shape on the terrain, so the
                // altitudes written below do not place it.
                addPlain("\t<altitudeMode>clampedToGround</altitudeMode>\r\n");
                addPlain("\t<coordinates>\r\n");
                // polygons repeat the first vertex to close the ring
                int total = k + ((exportInfo.getFormat() == 4)?1:0);
                for (i = 0; i < total; i++) {
                    // i % k wraps the extra index back to 0: a 72-point circle writes 73
                    // coordinates, the last equal to the first.
                    GeodeticPoint point = exportInfo.getPlacemarks().get(i % k);
                    addPlain(StringFormat.formatWithLocale(Locale.ENGLISH,
                            "\t%.10f,%.10f,%.4f\r\n",
                            point.longitude, point.latitude, point.altitude));
                    // Called after each coordinate line so the base buffer can commit during long
                    // lists; commitCurrent after the closing tags commits whatever remains.
                    commitIfFull(50);
                }
                addPlain("\t</coordinates>\r\n");
                if (isPolygon) {
                    addPlain("\t</LinearRing>\r\n");
                    addPlain("\t</outerBoundaryIs>\r\n");
                    addPlain("\t</Polygon>\r\n");
                } else {
                    addPlain("\t</LineString>\r\n");
                }
                addPlain("\t</Placemark>\r\n");
                commitCurrent();
                break;
        }
    }

    // Export point & polylines to the
    // kml output file
    public boolean exportKml(String outputFile) {
        // check database
        if (dbHelper == null || !dbHelper.isOpen())
            return false;
        // check session
        if (session == null || !session.isDatabaseOpen())
            return false;
        // A null CadDocument also returns false before openDatabase is called, so none of these
        // early returns needs to close the output.
        CadDocument engine = session.getSession();
        if (engine == null)
            return false;
        // open output file
        if (!openDatabase(context, outputFile))
            return false;
        // prepare coordinate system transformation
        CoordinateProject coordSystem = CoordinateSystemManager.getInstance();
        // export survey point database
        try {
            // write xml header
            addPlain("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            // The header declares the KML 2.2 namespace and one shared style, khStyle, that every
            // point placemark refers to through styleUrl.
            addPlain("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n");
            addPlain("<Document>\r\n");
            addPlain("\t<name>from-Cube-a</name>\r\n");
            addPlain("\t<open>1</open>\r\n");
            addPlain("\t<Style id=\"khStyle\">\r\n");
            addPlain("\t<IconStyle>\r\n");
            addPlain("\t<scale>0.6</scale>\r\n");
            addPlain("\t<Icon>" +
                    "<href>http://maps.google.com/mapfiles/kml/shapes/donut.png</href>" +
                    "</Icon>\r\n");
            addPlain("\t</IconStyle>\r\n");
            addPlain("\t<LabelStyle>\r\n");
            addPlain("\t<scale>0.7</scale>\r\n");
            addPlain("\t</LabelStyle>\r\n");
            addPlain("\t</Style>\r\n");
            commitCurrent();
            // 3.1. Export survey point database
            Cursor dbCursor = null;
            try {
                // Each record is read through columns.readRecord and the loop ends when it returns
                // null; the cursor is advanced once before the loop and once after each record.
                dbCursor = PointDatabase.queryPoints(dbHelper.getDatabase());
                if (dbCursor != null && dbCursor.moveToNext()) {
                    // One KmlExportInfo is reused for all points; its placemark list is cleared
                    // before each add so writePlacemark always sees exactly one coordinate, as the
                    // point case requires.
                    KmlExportInfo exportInfo = new KmlExportInfo();
                    CursorColumns columns =
                            CursorCache.getPositionCursor(dbCursor);
                    PointRecord pointInfo;
                    while ((pointInfo = columns.readRecord(dbCursor))
                            != null) {
                        exportInfo.setFormat(1);
                        exportInfo.setName(pointInfo.name);
                        GeodeticPoint point = new GeodeticPoint();
                        point.set(pointInfo.latitude, pointInfo.longitude,
                                pointInfo.altitude);
                        // Only a point whose latitude, longitude and altitude are all exactly zero
                        // counts as having no global position; its local offsets are converted
                        // instead.
                        if (point.latitude == 0 && point.longitude == 0 &&
                                point.altitude == 0) {
                            // point without global coordinates - use local offsets
                            PooledBlhCoord blh = BlhCoordPool.getInstance().obtain();
                            coordSystem.convertXyhToBlh(pointInfo.localOffset.getDx(),
                                    pointInfo.localOffset.getDy(), pointInfo.localOffset.getDh(), blh, null);
                            point.set(blh.getLatitude(), blh.getLongitude(), blh.getAltitude());
                            blh.recycle();
                        }
                        exportInfo.getPlacemarks().clear();
                        exportInfo.getPlacemarks().add(point);
                        // write place mark
                        writePlacemark(exportInfo);
                        // next point record
                        dbCursor.moveToNext();
                    }
                }
                commitCurrent();
            } finally {
                // The cursor is closed even when reading a record throws; that exception then
                // reaches the outer catch, which closes the output and returns false.
                if (dbCursor != null)
                    dbCursor.close();
            }
            // 3.2. Export CAD - polylines
            if (engine.getEntityCount() > 0) {
                LayerManager layers = engine.getRootLookup();
                CadEntitiesTable engineTable = engine.getEntityList();
                // lock list
                try {
                    engineTable.lock("ExportKML");
                    // export all entities
                    Entity entity;
                    ListIterator<Entity> iterator = engineTable.entityIterator(true);
                    try {
                        while (iterator.hasNext()) {
                            entity = iterator.next();
                            // writeEntity catches its own exceptions, so a failure inside one
                            // entity's writer does not reach the catch below; only the iterator,
                            // getLayerId or the layer lookup can end the export here.
                            writeEntity(entity, layers.findById(entity.getLayerId()));
                        }
                    } catch (Exception ex) {
                        // An exception while iterating stops the export, which reports failure.
                        ex.printStackTrace();
                        close(context);
                        return false;
                    }
                } finally {
                    // unlock list
                    engineTable.unlock("ExportKML");
                }
            }
            // Commits anything left from the entity pass before the closing tags are added.
            commitCurrent();
            // close xml document
            addPlain("</Document>\r\n");
            addPlain("</kml>\r\n");
            commitCurrent();
            // close buffer database (if open)
            close(context);
            return true;

        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only from the two catch blocks: the output is closed and the export reports
        // failure.
        close(context);
        return false;
    }

    //
    // write single entity to the kml file
    private void writeEntity(Entity obj, Layer layer) {
        try {
            // Entities on hidden layers are skipped entirely, including the commit.
            if (obj.isLayerVisible()) {
                // Type codes 2, 3 and 4 select the polyline, circle and arc writers; 1 and 5 are
                // only cast, and any other code writes nothing. A cast that does not match the
                // object's class throws ClassCastException, which the catch below prints.
                switch (obj.getType()) {
                    case 1:
                        // points are not exported
                        PointEntity pt = (PointEntity) obj;
                        break;
                    case 2:
                        // write polyline
                        writePolyline((Polyline) obj);
                        break;
                    case 3:
                        // write circle
                        CircleTool active = (CircleTool) obj;
                        writeCircle(active);
                        break;
                    case 4:
                        // write arc
                        ArcShape arc = (ArcShape) obj;
                        writeArc(arc);
                        break;
                    case 5:
                        // images are not exported
                        ImageObject img = (ImageObject) obj;
                        break;
                }
                // commit buffered data
                commitCurrent();
            }
        } catch (Exception ex) {
            // Printing instead of rethrowing lets exportKml go on with the next entity after one
            // fails.
            ex.printStackTrace();
        }
    }

}
