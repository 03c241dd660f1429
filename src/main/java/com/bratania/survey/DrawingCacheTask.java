/*
 * Captures the map view's drawing cache as a bitmap and hands it to the panel's image overlay,
 * creating the overlay on first use and swapping its bitmap after that. The map's previous caching
 * setting is then restored and the panel redrawn.
 */
package com.bratania.survey;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import app.map.overlay.OsmImageOverlay;

class DrawingCacheTask implements Runnable {
    DrawingCacheTask(DrawPanelViewBase view){
        this.view = view;
    }
    @Override
    public void run() {
        final ViewGroup map = view.osmMap;
        if (map == null) return;

        boolean oldDrawingCacheEnabled = map.isDrawingCacheEnabled();
        view.osmMap.setDrawingCacheEnabled(true);
        view.osmMap.buildDrawingCache(true);

        Bitmap bitmap = view.osmMap.getDrawingCache();
        if (bitmap != null) {
            // A mutable copy outlives the cache, which may be dropped once caching is switched
            // back off.
            bitmap = bitmap.copy(bitmap.getConfig(), true);
            if (view.osmOverlay == null){
                view.osmOverlay = new OsmImageOverlay(view.osmMap, bitmap);
            }
            else{
                view.osmOverlay.setBitmap(view.osmMap, bitmap);
            }
        }

        if (!oldDrawingCacheEnabled) {
            view.osmMap.setDrawingCacheEnabled(false);
        }

        view.invalidate();
    }

    final DrawPanelViewBase view;
}
