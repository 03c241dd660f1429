/*
 * Long operation, run through LongOpDialog, that collects points near a screen position into a
 * NearestSearch candidate list. run first asks PointLayer for the nearest stored points using the
 * view's point type filter. If fewer than 10 were found, it fills ResultCache from the drawing
 * layers near the same position and turns each hit whose kind maps to object type 2 into a
 * PointRecord, capping the total at 10. If the layer hits would push the total past 10, none of
 * them are added and the search is marked limited. onComplete then zooms in on the position when
 * limited, or otherwise may reset the view's touch action.
 */
package com.bratania.survey;

import java.util.Locale;

import app.activity.DrawOptionSettings;
import app.dxf.shapes.CacheRecord;
import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.ResultCache;
import app.dxf.shapes.Shape;
import app.dxf.shapes.TypedName;
import app.files.IdPoint3D;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import com.bratania.base.LongOpDialog;
import com.bratania.project.data.PointLayer;
import project.store.PointRecord;
import text.StringFormat;
import unnamed.AntennaCodes;

class LoadNearbyPointsTask extends LongOpDialog.ProgressCallback
{
    final Attachment host;
    final ScreenProjection layer;
    final double screenX;
    final double screenY;
    /**
     * Shared result object: run writes its center, candidates and limited flag, and onComplete
     * reads them.
     */
    final PointLayer.NearestSearch pointRecord;

    LoadNearbyPointsTask(Attachment host, double screenX, double screenY, PointLayer.NearestSearch pointRecord,
                         ScreenProjection layer)
    {
        this.host = host;
        this.screenX = screenX;
        this.screenY = screenY;
        this.pointRecord = pointRecord;
        this.layer = layer;
    }

    @Override
    public void onComplete()
    {
        if (host.view != null)
        {
            if (pointRecord.limited)
            {
                // Zooms in centered on the searched position, truncated to whole pixels.
                host.view.zoomInCentered((int) screenX, (int) screenY);
            }
            else
            {
                PanelStatusCallback callback = host.view.pendingCallbackTarget;
                if (callback != null)
                {
                    // Unless the pending callback counts exactly one candidate, the touch action
                    // is reset to NoAction. With exactly one, the current action is kept.
                    int found = callback.count(pointRecord.candidates);
                    if (found != 1)
                    {
                        host.view.setAction(DrawPanelViewBase.TouchAction.NoAction, null);
                    }
                }
            }
        }
    }

    @Override
    public void run()
    {
        // The center is written into the search object before it is passed to
        // collectNearestPoints.
        pointRecord.center.xCoord = screenX;
        pointRecord.center.yCoord = screenY;
        DrawOptionSettings locator = host.view.getLocator();
        PointLayer.PointFilter pointTypeFilter = locator.getPointTypeFilter();
        PointLayer pointsLayer = PointLayer.getInstance();
        int found = pointsLayer.collectNearestPoints(layer, pointRecord, pointTypeFilter);
        // Layer points are only considered when the stored points left room under the cap of 10.
        if (found < 10)
        {
            int maxCount = 10;
            LayerConfigManager manager = LayerConfigManager.getInstance();
            ResultCache cache = ResultCache.getInstance();
            // Uses the NearestSearch radius around the same position. The hits are then read back
            // by index from the ResultCache singleton.
            boolean selectionResult = manager.fillSelection(layer, true, maxCount, new Point2D(screenX, screenY),
                                                            pointRecord.radius, true);
            if (selectionResult)
            {
                int resultTotal = cache.size();
                // All or nothing. For example, 7 stored points plus 4 cache hits is 11, which is
                // over 10, so none of the 4 are added and limited is set; 7 plus 3 adds all 3.
                if (found + resultTotal > maxCount)
                {
                    pointRecord.limited = true;
                }
                else
                    for (int i = 0; i < resultTotal && found < maxCount; ++i)
                    {
                        CacheRecord record = cache.get(i);
                        if (record != null)
                        {
                            // Only entries whose kind maps to object type 2 are converted. Other
                            // kinds are skipped and not counted.
                            int kind = AntennaCodes.toObjectType(record.kind);
                            if (kind == 2)
                            {
                                TypedName name = manager.getActiveEntry(record.layerIndex);
                                if (name != null)
                                {
                                    DrawingLayer dxfLayer = manager.findMapLayer(name.name);
                                    if (dxfLayer != null)
                                    {
                                        Shape shape = dxfLayer.getData().findShape(record.key);
                                        if (shape != null)
                                        {
                                            // The shape's point is read while holding the shape's
                                            // monitor.
                                            synchronized (shape)
                                            {
                                                // subIndex -1 takes the entity's first point with a
                                                // DXFPt label. Any other value takes that vertex
                                                // with a DXFVtx label; for example, layer 2, key 15
                                                // and vertex 3 give DXFVtx2_15_3.
                                                if (record.subIndex == -1)
                                                {
                                                    IdPoint3D point = shape.getPoint(0);
                                                    if (point != null)
                                                    {
                                                        PointRecord pointObject = new PointRecord();
                                                        pointObject.scale = 0.0;
                                                        // pointType holds the cache position i.
                                                        pointObject.pointType = i;
                                                        pointObject.label = StringFormat
                                                                .formatWithLocale(Locale.ENGLISH,
                                                                                  "DXFPt%d_%d",
                                                                                  record.layerIndex,
                                                                                  record.key);
                                                        pointObject.code = "";
                                                        // Easting is taken from yCoord and northing from
                                                        // xCoord, in the same way for both branches.
                                                        pointObject.easting = point.yCoord;
                                                        pointObject.northing = point.xCoord;
                                                        pointObject.height = point.zCoord;
                                                        pointObject.objectType = PointRecord.ObjectType.poDXFLayer;
                                                        pointRecord.candidates.add(pointObject);
                                                        found++;
                                                    }
                                                }
                                                else
                                                {
                                                    IdPoint3D point = shape.getPoint(record.subIndex);
                                                    if (point != null)
                                                    {
                                                        PointRecord pointObject = new PointRecord();
                                                        pointObject.scale = 0.0;
                                                        pointObject.pointType = i;
                                                        pointObject.label = StringFormat
                                                                .formatWithLocale(Locale.ENGLISH,
                                                                                  "DXFVtx%d_%d_%d",
                                                                                  record.layerIndex,
                                                                                  record.key,
                                                                                  record.subIndex);
                                                        pointObject.code = "";
                                                        pointObject.easting = point.yCoord;
                                                        pointObject.northing = point.xCoord;
                                                        pointObject.height = point.zCoord;
                                                        pointObject.objectType = PointRecord.ObjectType.poDXFLayer;
                                                        pointRecord.candidates.add(pointObject);
                                                        found++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Nothing happens on error; results are only handled in onComplete.
     */
    @Override
    public void onError()
    {
    }

    @Override
    public void onStart()
    {
    }
}
