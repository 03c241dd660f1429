/*
 * Reads a shapefile's points, polylines and polygons into a LayerData guarded by its lock, uses a
 * .prj beside it to decide whether coordinates must be converted to the system held by
 * CoordinateSystemManager, and opens the .dbf beside it for attribute text. load must succeed
 * before draw, fillBounds, getExtent or the attribute getters return anything, and close releases
 * what load built. While drawing, the clip rectangle is converted into the file's coordinates to
 * cull shapes, and only the kept shapes are converted back for screen mapping. They are then
 * stroked by a point, line or polygon style and can be labelled from one attribute field.
 */
package app.dxf.shapes;

import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.bratania.cube.CoordinateConverter;
import com.bratania.project.CoordinateProject;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.shpfileio.ObjectPartInfo;
import com.bratania.shpfileio.ShapeType;
import com.bratania.shpfileio.ShapefileHandle;
import com.bratania.shpfileio.ShapefileObject;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import geometry.BoundingBox;
import numeric.NumberUtils;
import app.activity.CoordHolder;
import app.files.IdPoint3D;
import app.files.Point2D;
import text.StringUtils;
import unnamed.AntennaCodes;

/**
 * Loads a Shapefile into drawable primitives and renders them on the map.
 */
public class ShapeLayer
{
    /**
     * Path of the loaded shapefile; load compares it case-insensitively to skip reloading, and
     * close empties it so the same file can be read again.
     */
    private String path = "";
    /**
     * Stays null when load found no drawable object, which makes draw, fillBounds and getExtent do
     * nothing.
     */
    private LayerData drawing = null;
    private CoordinateConverter projection = null;
    /**
     * Result of ProjectionParser.load: 2 sends every conversion through the manager alone, and 3
     * with a converter enables the detailed comparison in needsReprojection.
     */
    private int projectionType = 1;
    private ShapefileHandle attributeTable = null;

    /**
     * Extent from the file header, in the file's own coordinates.
     */
    private double minX, minY, maxX, maxY;

    /**
     * Converts points from the manager's system into the file's coordinates, the reverse of
     * convertCoords and convertPoint. Type 2 yields longitude and latitude; with a converter, that
     * geographic point is projected again by it; with neither, the input array itself is returned.
     */
    private Point2D[] convertPoints(Point2D[] in)
    {
        CoordinateProject mgr = CoordinateSystemManager.getInstance();
        if (projectionType == 2)
        {
            Point2D[] out = new Point2D[in.length];
            PooledBlhCoord temp = BlhCoordPool.getInstance().obtain();
            for (int i = 0; i < in.length; i++)
            {
                // The point's yCoord is passed as the first coordinate and xCoord as the second.
                mgr.convertXyhToBlh(in[i].yCoord, in[i].xCoord, 0.0, temp, null);
                out[i] = new Point2D(temp.getLongitude(), temp.getLatitude());
            }
            // One pooled coordinate is reused for every point and returned to the pool once at the
            // end.
            temp.recycle();
            return out;
        }

        if (projection == null)
        {
            return in;
        }
        Point2D[] out = new Point2D[in.length];
        CoordHolder xyh = new CoordHolder();
        PooledBlhCoord temp = BlhCoordPool.getInstance().obtain();
        for (int i = 0; i < in.length; i++)
        {
            mgr.convertXyhToBlh(in[i].yCoord, in[i].xCoord, 0.0, temp, null);
            projection.blhToXyh(temp, xyh);
            // The converter's Y result is the first constructor argument and X the second,
            // swapping back the order used on input.
            out[i] = new Point2D(xyh.getY(), xyh.getX());
        }
        temp.recycle();
        return out;
    }

    /**
     * Converts one point from the file's coordinates into the manager's system. src and dst may be
     * the same object, as in draw's centroid labels, because every input is read before dst is
     * written.
     */
    private void convertPoint(Point2D src, Point2D dst)
    {
        CoordinateProject mgr = CoordinateSystemManager.getInstance();
        if (projectionType == 2)
        {
            CoordHolder holder = mgr.blhToXyhResult(src.yCoord, src.xCoord, 0.0, null);
            dst.yCoord = holder.getX();
            dst.xCoord = holder.getY();
            return;
        }

        if (projection == null)
        {
            // With no conversion only a copy is needed, skipped when both are the same object.
            if (src != dst)
            {
                dst.set(src);
            }
            return;
        }

        CoordHolder production = new CoordHolder();
        PooledBlhCoord blh = new PooledBlhCoord();
        production.setXCoord(src.yCoord);
        production.setYCoord(src.xCoord);
        // The .prj converter turns the file's projected point into geographic coordinates, then
        // the manager projects that into its own plane.
        projection.xyhToBlh(production, blh);
        CoordHolder local = mgr.blhToXyhResult(blh.getLatitude(), blh.getLongitude(), blh.getAltitude(), null);
        dst.yCoord = local.getX();
        dst.xCoord = local.getY();
    }

    /**
     * Converts a flat array pairwise from the file's coordinates into the manager's system, into a
     * new array; without any conversion the same array is returned. The length - 1 bound leaves a
     * trailing odd element at 0.
     */
    private double[] convertCoords(double[] src)
    {
        CoordinateProject mgr = CoordinateSystemManager.getInstance();
        if (projectionType == 2)
        {
            double[] out = new double[src.length];
            for (int i = 0; i < src.length - 1; i += 2)
            {
                // Type 2 treats each pair as geographic input to the manager directly, with no
                // converter involved.
                CoordHolder holder = mgr.blhToXyhResult(src[i], src[i + 1], 0.0, null);
                out[i] = holder.getX();
                out[i + 1] = holder.getY();
            }
            return out;
        }

        if (projection == null)
        {
            return src;
        }

        double[] out = new double[src.length];
        CoordHolder production = new CoordHolder();
        PooledBlhCoord blh = new PooledBlhCoord();
        for (int i = 0; i < src.length - 1; i += 2)
        {
            production.setXCoord(src[i]);
            production.setYCoord(src[i + 1]);
            projection.xyhToBlh(production, blh);
            CoordHolder local = mgr.blhToXyhResult(blh.getLatitude(), blh.getLongitude(), blh.getAltitude(), null);
            out[i] = local.getX();
            out[i + 1] = local.getY();
        }
        return out;
    }

    /**
     * Decides whether the file's coordinates differ from the manager's system. Unless the type is
     * 3 with a converter, the answer is just whether the type is 2. Otherwise it returns true on
     * the first difference found: projection kind, ellipsoid parameters, or where one sample point
     * lands.
     */
    private boolean needsReprojection(Point2D minXY)
    {
        if (projectionType != 3 || projection == null)
        {
            return projectionType == 2;
        }

        int projectionNType = projection.getProjection().getNType();
        int currentNType = CoordinateSystemManager.getInstance().getProjectParameter().getNType();
        // Projection types 0 to 2 are treated as the same kind
        if ((projectionNType >= 0 && projectionNType <= 2 ? 0 : projectionNType)
                != (currentNType >= 0 && currentNType <= 2 ? 0 : currentNType))
        {
            // NType 1 against 2 collapses to 0 on both sides and goes on to the ellipsoid check; 1
            // against 4 compares 0 with 4 and returns true here.
            return true;
        }

        CoordinateSystem_EllipsoidParameter ep1 = projection.getDestEllipsoid();
        CoordinateSystem_EllipsoidParameter ep2 = CoordinateSystemManager.getInstance().getEllipsoidParameter();
        // Ellipsoid parameters count as equal when they differ by at most EPS (1e-8).
        if (Math.abs(ep1.getDa() - ep2.getDa()) > EPS ||
                Math.abs(ep1.getDf() - ep2.getDf()) > EPS)
        {
            return true;
        }

        // The last test maps the same sample point, the bounds' minimum corner in draw and
        // fillBounds, to geographic coordinates through both systems; more than 1e-11 apart in
        // latitude or longitude means they differ.
        PooledBlhCoord blh1 = BlhCoordPool.getInstance().obtain();
        CoordHolder temp = new CoordHolder();
        temp.setXCoord(minXY.yCoord);
        temp.setYCoord(minXY.xCoord);
        temp.setHCoord(0);
        projection.xyhToBlh(temp, blh1);

        PooledBlhCoord blh2 = BlhCoordPool.getInstance().obtain();
        CoordinateSystemManager.getInstance().convertXyhToBlh(minXY.yCoord, minXY.xCoord, 0, blh2, null);
        if (Math.abs(blh1.getLatitude() - blh2.getLatitude()) > 1e-11 ||
                Math.abs(blh1.getLongitude() - blh2.getLongitude()) > 1e-11)
        {
            blh2.recycle();
            blh1.recycle();
            return true;
        }

        // Both pooled coordinates are returned on each exit after they were obtained.
        blh2.recycle();
        blh1.recycle();
        return false;
    }

    private static final double EPS = 1e-8;

    /**
     * Releases drawables and attribute table resources.
     */
    public void close()
    {
        // Clearing the path lets a later load of the same name read the file again; projection
        // settings are left for the next successful load to replace.
        this.path = "";
        if (drawing != null)
        {
            drawing.clear();
            drawing = null;
        }

        if (attributeTable != null)
        {
            attributeTable.closeDbf();
            attributeTable = null;
        }
    }

    /**
     * Loads shapefile geometry and attributes. A matching .prj file (same base name) provides the projection.
     *
     * @return true when geometry load succeeded; attribute table may still fail independently.
     */
    public boolean load(String filename)
    {
        // A match with the loaded path returns true without reading anything.
        if (0 == path.compareToIgnoreCase(filename))
        {
            return true;
        }

        // The last four characters are taken as the extension, so roads.shp gives roads and then
        // roads.prj; a name shorter than four characters throws here.
        String prjFilename = filename.substring(0, filename.length() - 4);
        prjFilename = StringUtils.withSuffix(prjFilename, ".prj");

        ShapefileHandle shp = new ShapefileHandle(1);
        // On open failure the previous geometry, path, attribute table and projection settings
        // stay.
        if (!shp.open(filename, true))
        {
            return false;
        }

        // Projection settings are reset only after the .shp has opened, then rebuilt from the
        // .prj; a converter is created only when the normalized type is 2.
        ProjectionParser projParser = new ProjectionParser();
        projection = null;
        projectionType = projParser.load(prjFilename);
        if (AntennaCodes.normalize(projectionType) == 2)
        {
            projection = new CoordinateConverter();
            projection.setDestEllipsoid(projParser.getEllipsoid());
            projection.setProjection(projParser.getProjection());
        }

        // The extent comes from the header, not from the vertices read below.
        ShapefileObject file = shp.getInfo();
        minX = file.getMinX();
        maxX = file.getMaxX();
        minY = file.getMinY();
        maxY = file.getMaxY();

        // LayerData is created by the first drawable object, so its type (2 points, 3 lines, 4
        // polygons) follows that object, and later objects of other families join the same list.
        drawing = null;
        try
        {
            int objIndex = 0;
            // Objects are read by increasing index until readObject returns null.
            while (true)
            {
                ShapefileObject object = shp.readObject(objIndex);
                if (null == object)
                {
                    break;
                }

                ShapeType objType = object.getObjectType();
                int numVertices = object.getVertexCount();
                int numParts = object.getPartCount();
                // Point, polyline and polygon families by shape type ordinal
                switch (objType.ordinal())
                {
                    // Only vertex 0 of a point object is used; z is read only for POINTZ, and
                    // other point types keep 0.
                    case 1:
                    case 5:
                    case 9:
                        if (numVertices < 1)
                        {
                            break;
                        }
                        if (drawing == null)
                        {
                            drawing = new LayerData(filename, 2);
                        }

                        ShapefileHandle vertex = object.getVertex(0);
                        Shape pointShape = new PointShape(objIndex);
                        IdPoint3D p = new IdPoint3D();
                        p.yCoord = vertex.getVertexY();
                        p.xCoord = vertex.getVertexX();
                        p.zCoord = 0;
                        if (objType == ShapeType.POINTZ)
                        {
                            p.zCoord = NumberUtils.toDouble(vertex.getVertexZ());
                        }
                        pointShape.addPoint(p);
                        drawing.add(pointShape);
                        break;

                    case 2:
                    case 6:
                    case 10:
                        if (numParts <= 0)
                        {
                            break;
                        }
                        // Each part whose type ordinal is 6 becomes its own Polyline tagged with
                        // the object index, so a multipart object yields several shapes sharing
                        // one index; other parts are skipped.
                        for (int partIndex = 0; partIndex < numParts; partIndex++)
                        {
                            ObjectPartInfo part = object.getPartInfo(partIndex);
                            if (part.getPartType().ordinal() != 6)
                            {
                                continue;
                            }
                            if (drawing == null)
                            {
                                drawing = new LayerData(filename, 3);
                            }

                            Shape lineZShape = new Polyline(objIndex);
                            int startVertex = part.getStartVertex();
                            // A part's vertices are the consecutive run starting at its start
                            // vertex.
                            for (int i = 0; i < part.getVertexCount(); i++)
                            {
                                vertex = object.getVertex(startVertex + i);
                                p = new IdPoint3D();
                                p.yCoord = vertex.getVertexY();
                                p.xCoord = vertex.getVertexX();
                                p.zCoord = 0;
                                if (objType == ShapeType.POLYLINEZ)
                                {
                                    p.zCoord = NumberUtils.toDouble(vertex.getVertexZ());
                                }
                                lineZShape.addPoint(p);
                            }
                            drawing.add(lineZShape);
                        }
                        break;

                    case 3:
                    case 7:
                    case 11:
                        if (numParts <= 0)
                        {
                            break;
                        }
                        for (int partIndex = 0; partIndex < numParts; partIndex++)
                        {
                            ObjectPartInfo part = object.getPartInfo(partIndex);
                            if (part.getPartType().ordinal() != 6)
                            {
                                continue;
                            }
                            if (drawing == null)
                            {
                                drawing = new LayerData(filename, 4);
                            }

                            Polygon polyZShape = new Polygon(objIndex);
                            int startVertex = part.getStartVertex();
                            for (int i = 0; i < part.getVertexCount(); i++)
                            {
                                vertex = object.getVertex(startVertex + i);
                                IdPoint3D point = new IdPoint3D();
                                point.yCoord = vertex.getVertexY();
                                point.xCoord = vertex.getVertexX();
                                point.zCoord = 0;
                                if (objType == ShapeType.POLYGONZ)
                                {
                                    point.zCoord = NumberUtils.toDouble(vertex.getVertexZ());
                                }
                                polyZShape.addPoint(point);
                            }
                            // Each polygon ring is closed before it is stored.
                            polyZShape.close(Boolean.TRUE);
                            drawing.add(polyZShape);
                        }
                        break;

                    default:
                        break;
                }

                objIndex++;
            }
        }
        catch (Exception e)
        {
            // Any read error fails the whole load. The shapes read so far and the previous
            // attribute table are released, so the next load of this name reads again.
            close();
            return false;
        }

        // The path is recorded only once every object has been read.
        path = filename;

        // Any previous table is closed before opening the .dbf with the same base name; if that
        // fails, attributeTable is null but load still returns true.
        if (attributeTable != null)
        {
            attributeTable.closeDbf();
        }
        attributeTable = new ShapefileHandle(0);
        if (!attributeTable.open(filename.substring(0, filename.length() - 4) + ".dbf", true))
        {
            attributeTable = null;
        }

        return true;
    }

    /**
     * Attribute field names, or null if no DBF is loaded or it has no fields.
     */
    public String[] getFieldNames()
    {
        // A descriptor that throws leaves a null entry instead of dropping the field, so array
        // positions stay equal to field indices.
        if (attributeTable != null && attributeTable.getFieldCount() > 0)
        {
            String[] names = new String[attributeTable.getFieldCount()];
            for (int i = 0; i < names.length; i++)
            {
                try
                {
                    names[i] = attributeTable.getFieldDescriptor(i).getName();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return names;
        }
        return null;
    }

    /**
     * Raw drawable layer data.
     */
    public LayerData getDrawing()
    {
        return drawing;
    }

    /**
     * Shape type of the loaded layer data, or 1 when no geometry is loaded.
     */
    public int getShapeType()
    {
        // load creates LayerData with type 2, 3 or 4.
        if (drawing != null)
        {
            return drawing.getType();
        }
        return 1;
    }

    /**
     * Source shapefile path.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Extend the given bounding box with this layer extent, reprojecting if needed.
     */
    public boolean fillBounds(BoundingBox bounds)
    {
        // The bounds' current minimum corner is the sample point for needsReprojection.
        if (drawing != null)
        {
            if (needsReprojection(bounds.getMinPoint()))
            {
                // Only the two header corners are converted; extend takes the second value of each
                // pair first, so indices 1 then 0 and 3 then 2, matching the unconverted branch.
                double[] minMax = convertCoords(new double[]{minX, minY, maxX, maxY});
                bounds.extend(minMax[1], minMax[0]);
                bounds.extend(minMax[3], minMax[2]);
            }
            else
            {
                bounds.extend(minY, minX);
                bounds.extend(maxY, maxX);
            }
            return true;
        }
        return false;
    }

    /**
     * Copy layer extent into provided one-element arrays.
     */
    public boolean getExtent(double[] minX, double[] maxX, double[] minY, double[] maxY)
    {
        // Copies the raw header extent, in the file's own coordinates and never reprojected, into
        // index 0 of each array.
        if (this.drawing != null)
        {
            minX[0] = this.minX;
            maxX[0] = this.maxX;
            minY[0] = this.minY;
            maxY[0] = this.maxY;
            return true;
        }
        return false;
    }

    /**
     * Read attribute text for an object index and field index.
     */
    public String getAttributeText(long shapeIndex, int fieldIndex)
    {
        String value = "";
        // The result stays empty when no table is open, the field index is out of range, the field
        // type ordinal is not 1, 2 or 3, or a read throws.
        if (attributeTable != null && fieldIndex >= 0 && fieldIndex < attributeTable.getFieldCount())
        {
            try
            {
                switch (attributeTable.getFieldDescriptor(fieldIndex).getType().ordinal())
                {
                    case 1:
                        // The row index is cast from long to int, so values beyond the int range
                        // wrap.
                        value = attributeTable.readStringAttribute((int) shapeIndex, fieldIndex);
                        break;
                    case 2:
                        value = Integer.toString(attributeTable.readIntegerAttribute((int) shapeIndex, fieldIndex));
                        break;
                    case 3:
                        value = Double.toString(attributeTable.readDoubleAttribute((int) shapeIndex, fieldIndex));
                        break;
                    default:
                        break;
                }
            }
            catch (Exception ex)
            {
                // Keep empty value on failures.
            }
        }
        return value;
    }

    /**
     * Draw layer using current DrawState and StyleSettings.
     */
    public void draw(LayerConfigManager.DrawState state, StyleSettings style)
    {
        // The limit check after drawing compares the count before its increment, so the 352nd
        // drawn shape trips it and the method returns before that shape's label.
        int numShapesToDraw = 350;
        if (drawing == null)
        {
            return;
        }
        if (!style.visible)
        {
            return;
        }

        // Holding the layer's lock for the whole pass keeps the shape list still for any code that
        // locks the same object.
        synchronized (drawing.getLock())
        {
            RenderStyle renderer = null;
            // The normalized layer type picks the style; any other value draws nothing.
            switch (AntennaCodes.normalize(drawing.getType()))
            {
                case 1:
                    PointStyle pointStyle = new PointStyle();
                    renderer = pointStyle;
                    pointStyle.color = style.colorThird;
                    break;

                case 2:
                    LineStyle lineStyle = new LineStyle();
                    renderer = lineStyle;
                    // From 0x900000 up, 0x1000000 is subtracted, taking one off the alpha byte: an
                    // alpha-less 0x00FF0000 wraps to 0xFFFF0000, opaque. Smaller values, including
                    // every negative int, pass unchanged.
                    if (style.colorThird >= 0x900000)
                    {
                        lineStyle.colors[0] = style.colorThird - 0x1000000;
                    }
                    else
                    {
                        lineStyle.colors[0] = style.colorThird;
                    }
                    break;

                case 3:
                    PolygonStyle polyStyle = new PolygonStyle();
                    renderer = polyStyle;
                    // The fill takes the third color and the outline the second, in a one-element
                    // colors array matching the default count of 1.
                    polyStyle.fillColor = style.colorThird;
                    polyStyle.colors = new int[1];
                    polyStyle.colors[0] = style.colorSecond;
                    break;

                default:
                    break;
            }
            if (null == renderer)
            {
                return;
            }

            BoundingBox bounds = new BoundingBox();
            // The clip bounds are projected into map coordinates; with reprojection their corners
            // go into the file's coordinates so the per-shape test can use unconverted shapes.
            state.renderer.projectRect(state.clipBounds, bounds);
            boolean reproject = false;
            Point2D minXY = bounds.getMinPoint();
            if (reproject = needsReprojection(minXY))
            {
                Point2D[] edges = new Point2D[2];
                edges[0] = minXY;
                edges[1] = bounds.getMaxPoint();
                // Only the min and max corners are converted, and the box is rebuilt from them.
                edges = convertPoints(edges);

                bounds.reset();
                bounds.extendTo(edges[0]);
                bounds.extendTo(edges[1]);
            }

            // A default sizeLevel of 1 draws labels 24 pixels tall, shifted 8 pixels down from the
            // anchor.
            LabelStyle labelStyle = new LabelStyle();
            labelStyle.color = style.colorFirst;
            Shape shape;
            Point2D point = new Point2D();
            float[] xy = new float[1];
            float[] screenY = new float[1];
            int numDrawnShapes = 0;
            for (int i = 0; i < drawing.size(); i++)
            {
                shape = drawing.get(i);
                // 如果变量值设置为false则停止绘图
                if (!LayerConfigManager.drawing)
                {
                    return;
                }

                if (shape.size() < 1)
                {
                    continue;
                }

                // Culling happens before any per-shape conversion, so shapes skipped here are
                // never converted.
                if (!shape.contains(bounds))
                {
                    continue;
                }

                double[] xys;
                if (!reproject)
                {
                    xys = shape.toPointArray();
                }
                else
                {
                    // Reprojected shapes are converted again on every draw; the result is not
                    // kept.
                    xys = convertCoords(shape.toPointArray());
                }

                // The style's return value is ignored, so shapes too short to stroke still count
                // toward the limit.
                float[] screen = state.renderer.toScreenArray(xys, null);
                renderer.draw(state, screen);
                if (numDrawnShapes++ > numShapesToDraw)
                {
                    return;
                }

                if (style.enabled)
                {
                    // The value of shape.getColor() is used as the attribute row and style.style
                    // as the field index; empty text draws nothing because drawLabel skips it.
                    String text = getAttributeText(shape.getColor(), style.style);
                    // pointSize 2 anchors the label left-aligned at the first screen vertex;
                    // otherwise it is centered on the centroid, and no label is drawn when
                    // computeCentroid fails.
                    if (style.pointSize == 2)
                    {
                        labelStyle.drawLabel(state.canvas, text, screen[0], screen[1], false);
                    }
                    else
                    {
                        if (shape.computeCentroid(point))
                        {
                            if (!reproject)
                            {
                                state.renderer.toScreenCoords(point.yCoord, point.xCoord, xy, screenY);
                            }
                            else
                            {
                                // The centroid is in the file's coordinates, so it is converted in
                                // place into map coordinates before mapping to the screen.
                                convertPoint(point, point);
                                state.renderer.toScreenCoords(point.yCoord, point.xCoord, xy, screenY);
                            }
                            labelStyle.drawLabel(state.canvas, text, xy[0], screenY[0], true);
                        }
                    }
                }
            }
        }
    }
}
