/*
 * Reads the ENTITIES section of a text DXF file into a LayerData of shapes, draws them on a map
 * canvas and copies them into a CAD document. load clears the old shapes and calls read, which
 * splits the file into code/value pairs. read gathers each entity's groups in a Pending through
 * readGroup and hands finished entities to addShape. Only a fully read file replaces data. draw
 * and Importer.importFrom both walk data under its lock, and importFrom throws when nothing is
 * loaded. Coordinates are scaled once at load by the layer's ScaleUnit and again at import by the
 * command's settings.
 */
package app.dxf.shapes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import com.bratania.dxflibjava.parser.ParseException;
import com.bratania.project.data.PointLayer;

import app.dxf.enums.ScaleUnit;
import app.files.IdPoint3D;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import cad.model.CadDocument;
import cad.model.CadVertex;
import cad.model.Entity;
import dxf.DxfCodePageReader;
import geometry.BoundingBox;

/**
 * A DXF drawing read into shapes: points, lines and polylines, polygons, circles, arcs, texts and
 * 3D faces of the ENTITIES section, in the file's units scaled by a ScaleUnit. It is shown as a
 * map layer, and its importer copies it into the project's CAD document.
 */
public class DrawingLayer {

    /** Colour index 256 means "by layer"; such entities are drawn in colour 7. */
    private static final int BY_LAYER = 256;
    /**
     * addShape uses this in place of by-layer (256) and of zero or negative indexes; colours from
     * the file's LAYER table are not read.
     */
    private static final int DEFAULT_COLOR = 7;

    private String fileName = "";
    private ScaleUnit unit = new ScaleUnit();
    /**
     * Null until a load succeeds, and null again after clear or close; draw, getExtents,
     * fillBounds and importFrom test for null.
     */
    private LayerData data = null;

    /** Loads the drawing of a map layer; false when the file cannot be read. */
    public boolean open(String fileName, ScaleUnit unit) {
        return load(fileName, unit);
    }

    /**
     * Reads the DXF file. A null unit reads coordinates in meters. Returns false, with no shapes,
     * when the file is missing or is not a text DXF file.
     */
    public boolean load(String fileName, ScaleUnit unit) {
        clear();
        this.fileName = fileName == null ? "" : fileName;
        // Keeps unit.copy() rather than the caller's object; a null unit becomes a default
        // ScaleUnit.
        this.unit = unit == null ? new ScaleUnit() : unit.copy();
        File file = new File(this.fileName);
        // A missing path or a directory fails here, after clear, so a failed load leaves no
        // drawing but does keep the new file name.
        if (!file.isFile()) {
            return false;
        }
        // Shapes go into a separate LayerData and become data only once read ends without an
        // exception, so a file that fails half way never shows partial shapes.
        LayerData shapes = new LayerData(this.fileName, 0);
        try {
            read(file, shapes);
        } catch (IOException | ParseException e) {
            // Read and parse errors are printed and reported to the caller only as false.
            e.printStackTrace();
            return false;
        }
        data = shapes;
        return true;
    }

    public void close() {
        clear();
        // Unlike a failed load, close also forgets the file name.
        fileName = "";
    }

    public void clear() {
        if (data != null) {
            data.clear();
            data = null;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public LayerData getData() {
        return data;
    }

    public LayerData getLayerData() {
        return data;
    }

    public LayerData getMapData() {
        return data;
    }

    /** Sets box to the drawing's extents; false when nothing is loaded. */
    public boolean getExtents(BoundingBox box) {
        return data != null && data.computeBounds(box, false);
    }

    /** Extends bounds by the drawing's extents; false when nothing is loaded. */
    public boolean fillBounds(BoundingBox bounds) {
        // The flag is true only when bounds already holds something, so an empty box is filled as
        // getExtents fills it, and a filled one is extended.
        return data != null && data.computeBounds(bounds, !bounds.isEmpty());
    }

    public Importer getImporter() {
        return new Importer();
    }

    /** Draws the shapes that fall in the view, each in its DXF colour. */
    public void draw(ScreenProjection projection, LayerConfigManager.DrawState state) {
        if (data == null || state == null || state.canvas == null) {
            return;
        }
        // Held for the whole pass; importFrom takes the same lock while it walks the shapes.
        synchronized (data.getLock()) {
            // The world area under the canvas.
            BoundingBox view = new BoundingBox();
            Point2D corner = new Point2D();
            // All four screen corners are projected, so the box covers the screen even when the
            // projection does not keep screen axes parallel to world axes.
            view.extendTo(projection.screenToWorld(0, 0, corner));
            view.extendTo(projection.screenToWorld(state.width, state.height, corner));
            view.extendTo(projection.screenToWorld(0, state.height, corner));
            view.extendTo(projection.screenToWorld(state.width, 0, corner));
            for (int i = 0; i < data.size(); i++) {
                // The global drawing flag is checked before each shape, so clearing it stops the
                // pass part way through the list.
                if (!LayerConfigManager.drawing) {
                    return;
                }
                Shape shape = data.get(i);
                // Empty shapes, and shapes whose contains(view) test fails, are skipped before any
                // projection work.
                if (shape.size() < 1 || !shape.contains(view)) {
                    continue;
                }
                // The result is a flat x,y array, so screen[0] and screen[1] are the first point,
                // where a text's label goes.
                float[] screen = shape.toFloatArray(projection);
                // The DXF index, already mapped from by-layer to 7 in addShape, becomes an ARGB
                // colour.
                int argb = app.graphics.ColorPalette.indexToArgb(shape.getColor());
                RenderStyle style;
                switch (shape.getType()) {
                    case etPoint:
                    case etText: {
                        PointStyle s = new PointStyle();
                        s.color = argb;
                        style = s;
                        break;
                    }
                    // Polygons and faces are outlined and filled with fill alpha 60; every other
                    // type, such as lines, circles and arcs, takes a line style.
                    case etPolygon:
                    case et3DFace: {
                        PolygonStyle s = new PolygonStyle();
                        s.colors = new int[]{argb};
                        s.fillColor = argb;
                        s.fillAlpha = 60;
                        style = s;
                        break;
                    }
                    default: {
                        LineStyle s = new LineStyle();
                        s.colors = new int[]{argb};
                        style = s;
                        break;
                    }
                }
                style.draw(state, screen);
                // A text gets its point drawn first, then its string as a label at that point.
                if (shape instanceof Text) {
                    LabelStyle label = new LabelStyle();
                    label.color = argb;
                    label.drawLabel(state.canvas, ((Text) shape).text, screen[0], screen[1], false);
                }
            }
        }
    }

    // ---- reading ----

    /** One entity as it is read: its type, layer, colour and group values. */
    private static final class Pending {
        String type = "";
        /**
         * Layer 0 and the by-layer colour apply when the entity has no code 8 or 62.
         */
        String layer = "0";
        String text = "";
        int color = BY_LAYER;
        int flags = 0;
        double radius = 0.0;
        double startAngle = 0.0;
        /**
         * With no code 50 or 51, an ARC runs from 0 to 360 degrees, a full circle.
         */
        double endAngle = 360.0;
        /**
         * Group 38; only LWPOLYLINE vertices started after it take it as their z.
         */
        double elevation = 0.0;
        /** Coordinates by group code 10..13 (x), 20..23 (y), 30..33 (z). */
        final double[][] corner = new double[4][3];
        /** LWPOLYLINE and POLYLINE vertices, in file order. */
        final java.util.List<double[]> vertices = new java.util.ArrayList<>();
    }

    private void read(File file, LayerData shapes) throws IOException, ParseException {
        // Cp1252 is used when the header names no code page, or names one Java does not support.
        Charset charset = Charset.forName("Cp1252");
        // ISO-8859-1 maps every byte to one character, so the header can be probed before the real
        // encoding is known; the file is then opened a second time to read it.
        try (BufferedReader probe = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"))) {
            String page = new DxfCodePageReader().readCodePage(probe);
            if (!page.isEmpty() && Charset.isSupported(page)) {
                charset = Charset.forName(page);
            }
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            // Holds the name given after the last SECTION, or is empty between sections; only
            // ENTITIES creates entities.
            String section = "";
            Pending entity = null;
            // An open POLYLINE waits here while its VERTEX entities add to it, until SEQEND.
            Pending polyline = null;
            int lineNo = 0;
            while (true) {
                String codeLine = in.readLine();
                String value = in.readLine();
                // Pairs are read two lines at a time; end of file, or a final code line with no
                // value after it, ends the loop.
                if (codeLine == null || value == null) {
                    break;
                }
                lineNo += 2;
                int code;
                try {
                    code = Integer.parseInt(codeLine.trim());
                } catch (NumberFormatException e) {
                    throw new ParseException("Bad group code at line " + (lineNo - 1) + ": " + codeLine);
                }
                value = value.trim();
                if (code == 0) {
                    // The entity read so far is complete.
                    if (entity != null) {
                        // A VERTEX adds a copy of its 10/20/30 point to the open POLYLINE; a
                        // VERTEX with no open POLYLINE goes to addShape, which has no case for it
                        // and drops it.
                        if ("VERTEX".equals(entity.type) && polyline != null) {
                            polyline.vertices.add(entity.corner[0].clone());
                        } else if ("POLYLINE".equals(entity.type)) {
                            // A POLYLINE is held back, not drawn, until its SEQEND.
                            polyline = entity;
                        } else {
                            addShape(entity, shapes);
                        }
                    }
                    entity = null;
                    if ("SEQEND".equals(value) && polyline != null) {
                        addShape(polyline, shapes);
                        polyline = null;
                    } else if ("SECTION".equals(value) || "ENDSEC".equals(value) || "EOF".equals(value)) {
                        section = "";
                    } else if ("ENTITIES".equals(section)) {
                        // Inside ENTITIES, every other code 0 value opens a Pending of that type;
                        // types addShape does not know are dropped later.
                        entity = new Pending();
                        entity.type = value;
                    }
                    continue;
                }
                // Code 2 names a section only outside any entity and while no section is open, so
                // an INSERT's block name or a name inside another section is never taken for a
                // section.
                if (code == 2 && section.isEmpty() && entity == null) {
                    section = value;
                    continue;
                }
                // Groups outside ENTITIES, or before its first entity, are ignored.
                if (entity != null) {
                    readGroup(entity, code, value, lineNo);
                }
            }
        }
    }

    /**
     * Codes not listed here, such as 2, 41 or 42, are ignored; any bad number ends the whole read
     * with a ParseException naming the group and the line.
     */
    private void readGroup(Pending e, int code, String value, int lineNo) throws ParseException {
        try {
            if (code == 1) {
                e.text = value;
            } else if (code == 8) {
                e.layer = value;
            } else if (code == 62) {
                e.color = Integer.parseInt(value);
            } else if (code == 70) {
                e.flags = Integer.parseInt(value);
            } else if (code == 38) {
                // Lengths (elevation, radius, coordinates) go through unit.scale; angles, in
                // degrees, do not.
                e.elevation = unit.scale(Double.parseDouble(value));
            } else if (code == 40) {
                e.radius = unit.scale(Double.parseDouble(value));
            } else if (code == 50) {
                e.startAngle = Double.parseDouble(value);
            } else if (code == 51) {
                e.endAngle = Double.parseDouble(value);
            } else if (code >= 10 && code <= 13) {
                double x = unit.scale(Double.parseDouble(value));
                // In an LWPOLYLINE each code 10 starts a new vertex at z = elevation, and the
                // following code 20 sets that vertex's y.
                if ("LWPOLYLINE".equals(e.type) && code == 10) {
                    e.vertices.add(new double[]{x, 0.0, e.elevation});
                } else {
                    // Other entities keep codes 10..13 as corners 0..3; for example, a LINE's code
                    // 11 is its end point.
                    e.corner[code - 10][0] = x;
                }
            } else if (code >= 20 && code <= 23) {
                double y = unit.scale(Double.parseDouble(value));
                // A code 20 that comes before any code 10 in an LWPOLYLINE goes to corner 0
                // instead.
                if ("LWPOLYLINE".equals(e.type) && code == 20 && !e.vertices.isEmpty()) {
                    e.vertices.get(e.vertices.size() - 1)[1] = y;
                } else {
                    e.corner[code - 20][1] = y;
                }
            } else if (code >= 30 && code <= 33) {
                // Z values always go to the corners, even for an LWPOLYLINE.
                e.corner[code - 30][2] = unit.scale(Double.parseDouble(value));
            }
        } catch (NumberFormatException ex) {
            throw new ParseException("Bad value for group " + code + " at line " + lineNo + ": " + value);
        }
    }

    /** Turns a complete entity into its shape; entity types without one are skipped. */
    private void addShape(Pending e, LayerData shapes) {
        // Example: 256 or 0 gives 7, while 3 stays 3.
        int color = e.color == BY_LAYER || e.color <= 0 ? DEFAULT_COLOR : e.color;
        Shape shape;
        switch (e.type) {
            case "POINT":
                shape = new PointShape(color);
                addPoint(shape, e.corner[0]);
                break;
            case "TEXT":
            case "MTEXT":
                Text text = new Text(color);
                text.text = e.text;
                shape = text;
                addPoint(shape, e.corner[0]);
                break;
            case "LINE":
                shape = new Polyline(color);
                addPoint(shape, e.corner[0]);
                addPoint(shape, e.corner[1]);
                break;
            case "LWPOLYLINE":
            case "POLYLINE": {
                // Fewer than two vertices make no shape.
                if (e.vertices.size() < 2) {
                    return;
                }
                // Bit 1 of group 70 closes the polyline.
                boolean closed = (e.flags & 1) != 0;
                // A closed polyline becomes a Polygon, which close(true) then marks as closed; an
                // open one becomes a Polyline.
                shape = closed ? new Polygon(color) : new Polyline(color);
                for (double[] v : e.vertices) {
                    addPoint(shape, v);
                }
                if (closed) {
                    ((Polygon) shape).close(true);
                }
                break;
            }
            case "3DFACE":
                shape = new FaceShape(color);
                // All four corners are added, including the fourth (codes 13/23/33), which stays
                // at zero when the file leaves it out.
                for (double[] c : e.corner) {
                    addPoint(shape, c);
                }
                break;
            case "CIRCLE":
                // The centre, then a point on the circle.
                shape = new CircleShape(color);
                addPoint(shape, e.corner[0]);
                // Example: centre (5, 2, 0) and radius 3 give the points (5, 2, 0) and (8, 2, 0).
                addPoint(shape, new double[]{e.corner[0][0] + e.radius, e.corner[0][1], e.corner[0][2]});
                break;
            case "ARC": {
                // Start, middle and end point, counter-clockwise from the start angle.
                shape = new ArcShape(color);
                double start = e.startAngle;
                double end = e.endAngle;
                // Example: start 350 and end 10 make end 370, so the points lie at 350, 360 and
                // 370 degrees; equal angles give a full turn.
                while (end <= start) {
                    end += 360.0;
                }
                for (double a : new double[]{start, (start + end) / 2.0, end}) {
                    double r = Math.toRadians(a);
                    addPoint(shape, new double[]{e.corner[0][0] + e.radius * Math.cos(r),
                            e.corner[0][1] + e.radius * Math.sin(r), e.corner[0][2]});
                }
                break;
            }
            default:
                // Other types, such as SEQEND or a lone VERTEX, add nothing.
                return;
        }
        // The layer name becomes the shape's name; importFrom uses it as the CAD entity's name,
        // except for texts.
        shape.name = e.layer;
        shape.setColor(color);
        shapes.add(shape);
    }

    private static void addPoint(Shape shape, double[] xyz) {
        // Each point's id is its index in the shape: 0, 1, 2 in the order points are added.
        shape.addPoint(new IdPoint3D(xyz[0], xyz[1], xyz[2], shape.size()));
    }

    /** Copies the drawing into the project's CAD document. */
    public final class Importer {

        /**
         * Adds one CAD entity a shape: points and texts as points (named by their text), lines and
         * polylines as polylines, polygons and faces as closed polylines, circles and arcs as
         * such, all on the command's layer, scaled by its settings and tagged with its operation
         * UUID.
         */
        public void importFrom(LayerData.Command cmd) throws Exception {
            if (data == null) {
                throw new IllegalStateException("No drawing loaded");
            }
            // cmd.document must be a CadDocument and cmd.layerId a decimal number; otherwise the
            // cast or parseLong throws out of importFrom.
            CadDocument document = (CadDocument) cmd.document;
            long layerId = Long.parseLong(cmd.layerId);
            // The user's unit and scale factor apply to the coordinates as loaded.
            ScaleUnit scale = cmd.settings != null ? cmd.settings : new ScaleUnit();
            synchronized (data.getLock()) {
                for (int i = 0; i < data.size(); i++) {
                    Shape shape = data.get(i);
                    int type;
                    boolean closed = false;
                    // CAD entity types used: 1 point, 2 polyline (closed for polygons and faces),
                    // 3 circle, 4 arc; lines and polylines fall to the default 2.
                    switch (shape.getType()) {
                        case etPoint:
                        case etText:
                            type = 1;
                            break;
                        case etCircle:
                            type = 3;
                            break;
                        case etArc:
                            type = 4;
                            break;
                        case etPolygon:
                        case et3DFace:
                            type = 2;
                            closed = true;
                            break;
                        default:
                            type = 2;
                            break;
                    }
                    // One entity is fetched for each shape by its type and the command's operation
                    // UUID; a null result stops the import at that shape with an exception.
                    Entity entity = document.findEntity(type, 0, cmd.opUuid);
                    if (entity == null) {
                        throw new IllegalStateException("CAD entity not created");
                    }
                    entity.setClosed(closed);
                    // A text is named by its string; every other shape is named by its layer name.
                    entity.setName(shape instanceof Text ? ((Text) shape).text : shape.getName());
                    entity.setLayerId(layerId);
                    IdPoint3D[] points = shape.getPoints();
                    for (int v = 0; v < points.length; v++) {
                        // Vertex v is taken with detachAt, moved to the scaled position and added
                        // back with addVertex, once for each shape point, in order.
                        CadVertex vertex = entity.detachAt(v);
                        vertex.setPosition(scale.scale(points[v].xCoord), scale.scale(points[v].yCoord), scale.scale(points[v].zCoord));
                        entity.addVertex(vertex);
                    }
                    // A POINT is also a project point (the SFS screw targets): numbered name, its layer as code.
                    if (shape.getType() == Shape.ShapeType.etPoint && cmd.pointLayer != null) {
                        ((PointLayer) cmd.pointLayer).createPoint(false, "", scale.scale(points[0].xCoord), scale.scale(points[0].yCoord), scale.scale(points[0].zCoord), shape.getName());
                    }
                }
            }
        }
    }
}
