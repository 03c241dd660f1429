/*
 * Turns the selected WMS layers of one server into map sources, one per LayerItem and in list
 * order, each wrapping a new WmsTileLayer. createLayers first picks a tile size from the screen
 * density. For each layer it then picks a request reference system, a style and a bounding box. It
 * also narrows the shared bounds field to the overlap of all boxes found. bounds and srs are reset
 * on every createLayers call, so getBounds reflects only the most recent run.
 */
package app.tiles;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bratania.wmslib.WmsServerRec;

import java.util.ArrayList;
import java.util.List;

import wms.capabilities.WmsLayerTitle;

public class WmsLayerFactory<T extends MapSource> {

    protected final Context context;
    protected WmsServerRec server;
    protected List<LayerItem> layers;
    protected TileSupplier<T> factory;
    protected LayerBounds bounds;
    protected String srs;

    public WmsLayerFactory(Context context, WmsServerRec server, List<LayerItem> layers, TileSupplier<T> factory) {
        this.context = context;
        this.server = server;
        this.layers = layers;
        this.factory = factory;
        this.bounds = null;
        this.srs = null;
    }

    public List<T> createLayers(LayerConfigHost configHost, List<T> outputList) {
        // A list passed in by the caller is reused and emptied, so its previous contents are lost.
        List<T> result = outputList == null ? new ArrayList<T>() : outputList;
        result.clear();

        // 1) determine device-dependent tile size
        int targetTileSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Rounds 80% of the screen density up to a multiple of 256. For example, 420 dpi gives
            // 336, and (336 + 255) / 256 = 2.3 floors to 2, giving 512. 160 dpi gives 128, which
            // (128 + 255) / 256 = 1.49 turns into 256.
            targetTileSize = (int) Math.floor((DisplayMetrics.DENSITY_DEVICE_STABLE * .8 + 255) / 256) * 256;
        } else {
            targetTileSize = (int) Math.floor((context.getResources()
                    .getDisplayMetrics().densityDpi * .8 + 255) / 256) * 256;
        }
        // Clamps the size to between 256 and the server's maxTextureSize; the lower bound is
        // checked first.
        if (targetTileSize < 256)
            targetTileSize = 256;
        else if (targetTileSize > server.maxTextureSize)
            targetTileSize = server.maxTextureSize;

        // 2) setup bounds...
        bounds = null;
        srs = "";
        for (LayerItem li : layers) {

            // get best server reference system for this layer
            String wmsReqRefSysString = "";
            List<String> refSys = li.item.layer.getSrsList();
            if (refSys != null && refSys.size() > 0) {
                // Prefers EPSG:4326, then EPSG:4258, then the first system listed. A layer with an
                // empty or null list falls back to EPSG:4326 just below.
                if (refSys.contains("EPSG:4326"))
                    wmsReqRefSysString = "EPSG:4326";
                else if (refSys.contains("EPSG:4258"))
                    wmsReqRefSysString = "EPSG:4258";
                else
                    wmsReqRefSysString = refSys.get(0);
            }
            if (wmsReqRefSysString.isEmpty())
                wmsReqRefSysString = "EPSG:4326";

            // get a style code
            String style;
            li.getDisplayName();
            // Only the first layer title's style is used; a layer with no titles requests the
            // literal style "default".
            if (li.item.layer.getLayerTitles().size() > 0) {
                style = li.item.layer.getLayerTitles().get(0).getStyle();
            } else {
                style = "default";
            }

            // build bounds from bounding box info
            LayerBounds prefBounds = null;
            wms.capabilities.GeographicBoundingBox info = li.item.layer.getBoundingBoxInfo();
            if (info != null && !info.isEmpty())
                prefBounds = new LayerBounds(info, "EPSG:4326");

            // add all bounds obtained by servers
            List<wms.capabilities.BoundingBox> wmsList = li.item.layer.getBoundingBoxes();
            ArrayList<LayerBounds> boundsList = new ArrayList<LayerBounds>();
            for (wms.capabilities.BoundingBox source : wmsList) {
                LayerBounds wmslibBounds = new LayerBounds(source);
                boundsList.add(wmslibBounds);
            }

            // try to find one that is equal to our wmsReqRefSysString
            LayerBounds outbb = null;
            // Looks for a box labelled with the chosen system. Failing that it takes the first box
            // and switches the request system to that box's label, so the two always agree.
            if (boundsList.size() > 0) {
                for (LayerBounds bb : boundsList)
                    if (bb.label.equalsIgnoreCase(wmsReqRefSysString)) {
                        outbb = bb;
                        break;
                    }
                if (outbb == null) {
                    outbb = boundsList.get(0);
                    wmsReqRefSysString = outbb.label;
                }
            }

            // try to find one that is equal to EPSG:4326
            if (outbb == null) {
                for (LayerBounds bb : boundsList)
                    if (bb.label.equalsIgnoreCase("EPSG:4326") || bb.label.equalsIgnoreCase("EPSG:4258")) {
                        wmsReqRefSysString = "EPSG:4326";
                        outbb = bb;
                        break;
                    }
            }

            // try to find one that is equal to EPSG:900913
            if (outbb == null) {
                for (LayerBounds bb : boundsList)
                    if (bb.label.equalsIgnoreCase("EPSG:900913")) {

                        // Converts both spherical Mercator corners to degrees through
                        // MercatorTiles and relabels the result as EPSG:4326.
                        outbb = new LayerBounds();
                        MercatorTiles.MercatorPoint p = new MercatorTiles.MercatorPoint();

                        p.mercatorX = bb.maxX;
                        p.mercatorY = bb.maxY;
                        MercatorTiles.toMercator(p);

                        outbb.maxX = Math.toDegrees(p.lonRad);
                        outbb.maxY = Math.toDegrees(p.latRad);

                        p.mercatorX = bb.minX;
                        p.mercatorY = bb.minY;
                        MercatorTiles.toMercator(p);

                        outbb.minX = Math.toDegrees(p.lonRad);
                        outbb.minY = Math.toDegrees(p.latRad);

                        wmsReqRefSysString = "EPSG:4326";
                        outbb.label = wmsReqRefSysString;
                        break;
                    }
            }

            // if none of them, get the first one
            if (outbb == null && boundsList.size() > 0) {
                outbb = boundsList.get(0);
                wmsReqRefSysString = outbb.label;
            }

            if (prefBounds == null && outbb != null)
                wmsReqRefSysString.equalsIgnoreCase("EPSG:4326");

            if (outbb != null) {
                // The first box is copied rather than shared, because the merge below writes into
                // bounds and would otherwise change the layer's own box. srs is set to EPSG:4326
                // whatever that box's label is.
                if (bounds == null) {
                    bounds = new LayerBounds();
                    bounds.minX = outbb.minX;
                    bounds.minY = outbb.minY;
                    bounds.maxX = outbb.maxX;
                    bounds.maxY = outbb.maxY;
                    bounds.label = outbb.label;
                    srs = "EPSG:4326";
                } else {
                    // update bounds
                    double min_lat = Math.min(bounds.maxY, outbb.maxY);
                    double max_lat = Math.max(bounds.minY, outbb.minY);
                    double min_lng = Math.min(bounds.maxX, outbb.maxX);
                    double max_lng = Math.max(bounds.minX, outbb.minX);
                    // Later boxes shrink bounds to the overlap: the smaller maximum and the larger
                    // minimum on each axis. For example, latitudes 40..50 merged with 45..55 leave
                    // 45..50. Boxes are combined as plain numbers, whatever their labels.
                    bounds.maxY = min_lat;
                    bounds.minY = max_lat;
                    bounds.maxX = min_lng;
                    bounds.minX = max_lng;
                }
            }

            // 3) build and add layer
            WmsTileLayer layer = new WmsTileLayer(
                    context,
                    targetTileSize,
                    targetTileSize,
                    server.copyright,
                    server.uuid,
                    style,
                    wmsReqRefSysString,
                    li,
                    outbb
            );
            // The layer gets the same square size for width and height, and server.uuid as its
            // cache name; WmsTileLayer uses that cache name to share one downloader among all
            // layers of the server. outbb is null when the layer lists no boxes. The config host
            // becomes the transformer that fetchTile consults for every tile.
            layer.setCrsTransformer(configHost);
            // The supplier must return a new object on each call, because each object receives a
            // different rootLayer; reusing one would leave every entry pointing at the last layer.
            T mapSource = factory.get();
            mapSource.rootLayer = layer;
            result.add(mapSource);
        }

        return result;
    }

    /**
     * Stays null until createLayers has found at least one box.
     */
    public LayerBounds getBounds() {
        return bounds;
    }
}
