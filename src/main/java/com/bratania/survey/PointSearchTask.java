/*
 * Long operation that finds drawing entities near a screen position and leaves the hits in the
 * shared ResultCache. run searches the CadDocument with the given NearestQuery and, if that finds
 * nothing, falls back to LayerConfigManager.fillSelection. onComplete rebuilds the cache from the
 * document hits. It then refreshes the fallback callback when 1 to 9 results are cached, or zooms
 * the view in on the position at 10 or more.
 */
package com.bratania.survey;

import java.util.ArrayList;

import app.dxf.shapes.CacheRecord;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.ResultCache;
import app.files.Point2D;
import app.map.overlay.ScreenProjection;
import cad.model.CadDocument;
import com.bratania.base.LongOpDialog;

class PointSearchTask extends LongOpDialog.ProgressCallback
{
    final Attachment owner;
    final double screenX;
    final double screenY;
    final int pointIndex;
    final ScreenProjection point;
    final CadDocument pointSet;
    final LayerConfigManager dataManager;
    final CadDocument.NearestQuery pointSetEntry;
    final PanelStatusCallback fallback;
    /**
     * Set by run and read by onComplete. It stays false if the view or its pending callback is
     * missing.
     */
    boolean found = false;

    PointSearchTask(Attachment owner, CadDocument pointSet, CadDocument.NearestQuery pointSetEntry,
                    LayerConfigManager dataManager, ScreenProjection point, double screenX, double screenY,
                    int pointIndex, PanelStatusCallback fallback)
    {
        this.owner = owner;
        this.pointSet = pointSet;
        this.pointSetEntry = pointSetEntry;
        this.dataManager = dataManager;
        this.point = point;
        this.screenX = screenX;
        this.screenY = screenY;
        this.pointIndex = pointIndex;
        this.fallback = fallback;
    }

    @Override
    public void onComplete()
    {
        if (found)
        {
            // Only document hits are copied into the cache here. When found came from
            // fillSelection, the cache keeps what that call put in it.
            if (pointSet != null && pointSet.getEntityCount() > 0 && pointSetEntry.results.size() > 0)
            {
                ResultCache cache = ResultCache.getInstance();
                // The cache is cleared and its origin set to the searched position before the hits
                // are added.
                cache.clear();
                cache.setOrigin(screenX, screenY);
                int total = pointSetEntry.results.size();
                ArrayList<Long> ids = new ArrayList<>();
                for (int index = 0; index < total; ++index)
                {
                    CadDocument.NearestQuery.Hit hit = pointSetEntry.results.get(index);
                    if (hit != null)
                    {
                        CacheRecord record = new CacheRecord();
                        // Each hit becomes a record keyed by its entity id, with layerIndex and
                        // subIndex both -1.
                        record.kind = 4;
                        record.layerIndex = -1;
                        record.key = hit.entity.getEntityId();
                        record.subIndex = -1;
                        cache.add(record);
                        ids.add(record.key);
                    }
                }
                // The collected ids are also stored together as one list under -1.
                cache.putValues(-1, ids);
            }
            int resultsCount = ResultCache.getInstance().size();
            if (resultsCount > 0)
            {
                // For example, 3 cached results refresh the fallback and 12 zoom the view in; zero
                // results do neither.
                if (resultsCount < 10)
                {
                    if (fallback != null)
                    {
                        fallback.refresh();
                    }
                }
                else
                {
                    if (owner.view != null)
                    {
                        owner.view.zoomInCentered((int) screenX, (int) screenY);
                    }
                }
            }
        }
    }

    @Override
    public void run()
    {
        // No search runs without a view and a pending callback, so onComplete then does nothing.
        if (owner.view != null && owner.view.pendingCallbackTarget != null)
        {
            if (pointSet != null && pointSet.getEntityCount() > 0)
            {
                found = pointSet.findNearest(pointSetEntry);
            }
            if (!found)
            {
                found = dataManager.fillSelection(point, false, 5, new Point2D(screenX, screenY), pointIndex, false);
            }
        }
    }

    @Override
    public void onError()
    {
    }

    @Override
    public void onStart()
    {
    }
}
