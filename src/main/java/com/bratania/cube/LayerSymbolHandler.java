/*
 * Applies a point symbol chosen for a layer. The symbol is rebuilt from the result bundle, stored
 * on the layer and saved. Then, except in activity mode 2, the symbols held by the project's
 * points are cleared or dropped under the point list's lock.
 */
package com.bratania.cube;

import android.content.Intent;
import android.os.Bundle;

import cad.model.Layer;
import com.bratania.base.ActivityResultHandler;
import com.bratania.PointSymbols.PointSymbol;
import com.bratania.project.data.SyncPointList;
import com.bratania.project.data.SurveyPoint;

/**
 * Handles the result of a point symbol selection for a layer from the CAD Layer List.
 * See also {@link CADLayersActivity}.
 */
class LayerSymbolHandler extends ActivityResultHandler {

    private final CADLayersActivity activity;

    LayerSymbolHandler(CADLayersActivity act) {
        activity = act;
    }

    @Override
    public void onOkResult(Intent data) {
        if (data != null) {
            long layerid = data.getLongExtra("LAYER_ID", -1L);
            Bundle bndlSymbol = data.getBundleExtra("POINT_SYMBOL");

            PointSymbol pointSymbol = PointSymbol.fromBundle(bndlSymbol);
            // The type check runs before the layer id is tested, so a symbol of any source type
            // other than 3 throws even when no valid layer id came back, while a null symbol
            // passes.
            if (pointSymbol != null && pointSymbol.getSourceType() != 3)
                throw new RuntimeException("Symbol must be <SourceType.eLayer> type!");

            if (layerid >= 0L) {
                Layer l = activity.layerManager.findById(layerid);
                // A null symbol from the bundle is stored as it is, leaving the layer with no
                // symbol.
                l.symbol = pointSymbol;
                activity.layerManager.update(l);
                activity.refreshLayers();

                // Refresh the symbols of all points
                if (activity.activityMode != 2) {
                    SyncPointList points = activity.getActiveProjectDataSource().getProjectData().snapshot();
                    try
                    {
                        points.lock("notifyUpdateSymbolsLayers");
                        for (Object oPoint : points.getPoints()) {
                            SurveyPoint point = (SurveyPoint) oPoint;
                            PointSymbol symbol = point.getSymbol();
                            if (symbol != null) {
                                int srctype = symbol.getSourceType();
                                // Symbols of source type 4 keep their object but drop their cached
                                // data, and any other symbol is removed from the point.
                                if (srctype == 4) {
                                    symbol.clearCache();
                                } else {
                                    point.setSymbol(null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally
                    {
                        // Unlocking in finally releases the list under the same tag even when the
                        // loop throws.
                        points.unlock("notifyUpdateSymbolsLayers");
                    }
                }
            }
        }
    }
}
