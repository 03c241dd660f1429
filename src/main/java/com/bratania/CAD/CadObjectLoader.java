/*
 * Converts the shapes of active map layers into CAD entities and appends them to an entity list.
 * The loader walks the active layer entries and keeps only those of type 3 that resolve to a map
 * layer. It reads each such layer's shapes while holding the lock of that layer's data. Each shape
 * becomes a point, polyline, arc or circle entity according to its type's ordinal, and every
 * coordinate goes through addVertex.
 */
package com.bratania.CAD;

import cad.model.CadVertex;
import cad.model.CircleTool;
import cad.model.Entity;
import cad.model.PointEntity;
import cad.model.Polyline;
import app.model2.CircleGeometry;
import app.files.IdPoint3D;
import app.dxf.shapes.ArcShape;
import app.dxf.shapes.CircleShape;
import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.LayerData;
import app.dxf.shapes.Shape;
import app.dxf.shapes.TypedName;

import java.util.List;

public class CadObjectLoader {

    /** Takes drawing data and converts to CAD entities */
    public static void loadDrawingObjects(EntityList list){
        LayerConfigManager layerManager = LayerConfigManager.getInstance();
        // The active entries are built once, up front, so the loop count stays fixed for this
        // call.
        List<TypedName> activeLayers = layerManager.buildActiveEntries();
        int layersCount = activeLayers.size();
        for(int i = 0; i < layersCount; i++){
            TypedName name = activeLayers.get(i);
            // Entries of any other type are skipped without a lookup, and a name that finds no map
            // layer is skipped too.
            if(name.type == 3){
                DrawingLayer mapLayer = layerManager.findMapLayer(name.name);
                if(mapLayer != null){
                    LayerData data = mapLayer.getLayerData();
                    // The shape count is read once under the lock and shapes are then fetched by
                    // index, so the count and the indices stay in step with any writer that takes
                    // the same lock.
                    synchronized (data.getLock()){
                        int shapeCount = data.getShapeCount();
                        for(int j = 0; j < shapeCount; j++){
                            Shape shape = data.getShape(j);
                            // dispatch on the position of the shape type
                            switch (shape.getType().ordinal()){
                                case 1:
                                    PointEntity point = new PointEntity(null);
                                    addVertex(point, shape.getPoint(0));
                                    list.add(point);
                                    break;
                                case 2:
                                case 3:
                                case 6:
                                {
                                    IdPoint3D[] shapePoints = shape.getPoints();
                                    Polyline polyline = new Polyline(null);
                                    // Fill mode 0 is used only for the etPolyline type; the other
                                    // two types in this group get fill mode 1.
                                    if(shape.getType() == Shape.ShapeType.etPolyline){
                                        polyline.setFillMode(0);
                                    }else{
                                        polyline.setFillMode(1);
                                    }
                                    for(IdPoint3D point3D : shapePoints){
                                        addVertex(polyline, point3D);
                                    }
                                    list.add(polyline);
                                }
                                break;
                                case 7:
                                    ArcShape drawingArc = (ArcShape)shape;
                                    CircleGeometry geometry = drawingArc.toGeometry();
                                    // The arc is added only when it has exactly three points and
                                    // its geometry can be built; a null geometry drops the shape
                                    // silently.
                                    if(drawingArc.size() == 3 && geometry != null){
                                        cad.model.ArcShape arcEntity = new cad.model.ArcShape(null);
                                        addVertex(arcEntity, shape.getPoint(0));
                                        addVertex(arcEntity, shape.getPoint(1));
                                        addVertex(arcEntity, shape.getPoint(2));
                                        list.add(arcEntity);
                                    }
                                    break;
                                case 5:
                                    // A circle needs exactly two points; any other count drops it.
                                    if(((CircleShape)shape).size() == 2){
                                        CircleTool circle = new CircleTool(null);
                                        circle.setFillMode(0);
                                        addVertex(circle, shape.getPoint(0));
                                        addVertex(circle, shape.getPoint(1));
                                        list.add(circle);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Creates a vertex owned by the entity, maps y to northing, x to easting and z to elevation,
     * and appends the vertex to the entity. Any exception is swallowed, so the result is null if
     * construction failed and otherwise the vertex, even when a later step threw; the callers here
     * ignore it.
     */
    protected static CadVertex addVertex(Entity detail, IdPoint3D pt) {
        CadVertex vertex = null;
        try {
            vertex = new CadVertex(null, detail);
            vertex.setNorthing(pt.yCoord);
            vertex.setEasting(pt.xCoord);
            vertex.setElevation(pt.zCoord);
            detail.addVertex(vertex);
        } catch (Exception e) {
            // a vertex that fails is left out of the entity
        }
        return vertex;
    }
}
