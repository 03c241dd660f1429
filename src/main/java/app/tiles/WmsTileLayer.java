/*
 * Serves WMS map tiles for one layer. Tiles are read from a disk tile store, and missing ones are
 * queued for a background TileDownloader, optionally waiting for them to arrive. The constructor
 * builds a GetMap URL template that has String.format placeholders for the box and a literal token
 * for the reference system. fetchTile fills these per tile, after converting the tile's bounds and
 * testing them against the layer bounds. Downloaders live in a static list and are looked up by
 * cacheName, so layers built with the same cacheName share one thread and one pending queue. After
 * dispose, fetchTile and the count queries return empty or zero results; the Google Maps
 * TileProvider adapter calls fetchTile without waiting.
 */
package app.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.bratania.cube.config.BoundingBox;

import app.files.FileUtils;
import com.google.android.gms.maps.model.TileProvider;
import paths.PathKey;
import paths.PathManager;
import unnamed.AntennaCodes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WmsTileLayer {

    /**
     * Shared by all instances and guarded by its own monitor. Entries are found by comparing their
     * baseUrl with a layer's cacheName.
     */
    private static final List<TileDownloader> activeInstances = new ArrayList<>(8);

    private final Context context;
    private final int tileWidth;
    private final int tileHeight;
    private final String getMapUrl;
    private final String cacheName;
    private final String srs;
    private final LayerItem layerSource;
    private final TileStore tileCache;
    private final LayerBounds bounds;
    private boolean disposed;
    private LayerConfigHost crsTransformer;
    protected WmsTileProvider tileProvider = null;

    public WmsTileLayer(Context context, int tileWidth, int tileHeight, String baseUrl, String cacheName, String style, String srs, LayerItem layer, LayerBounds bounds)
    {
        // INITIALIZE
        new ArrayList<>(8);
        this.context = context;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.cacheName = cacheName;
        this.srs = srs;
        this.layerSource = layer;
        this.bounds = bounds;
        disposed = false;

        // INTERNAL TILE STORE
        TileStore.StoreConfig storeConfig = new TileStore.StoreConfig();
        storeConfig.context = context;
        storeConfig.rootDir = PathManager.getInstance().getFolder(PathKey.Folder_Map_WMSTileCache);
        storeConfig.fileSuffix = cacheName;
        tileCache = new TileStore(storeConfig);

        // PREPARE URL FOR QUERYING SERVER
        StringBuilder url = new StringBuilder();
        // Every literal '%' is doubled because the finished string becomes a String.format pattern
        // in fetchTile; a single '%' would be read as a format specifier.
        url.append(baseUrl.replace("%", "%%"));
        if (!baseUrl.endsWith(".map"))
            url.append("?");
        else
            url.append("&");

        url.append("service=WMS");
        // GetMap is requested as WMS 1.1.1, so the reference system is sent in the srs parameter.
        url.append("&version=1.1.1");
        url.append("&request=GetMap");
        url.append("&layers=");
        url.append((layer.name.isEmpty() ? layer.item.layer.getName() : layer.name).replace("%", "%%"));
        // Four positional placeholders, each printed with ten decimals; fetchTile decides which
        // coordinate fills each slot.
        url.append("&bbox=%1$.10f,%2$.10f,%3$.10f,%4$.10f");
        url.append("&width=").append(tileWidth);
        url.append("&height=").append(tileHeight);
        // A literal token rather than a format specifier. It is replaced after formatting because
        // the transformer may change the system for each tile.
        url.append("&srs={wmsReqRefSysString}");
        url.append("&format=image/png");
        url.append("&transparent=true");
        url.append("&styles=").append(style.replace("%", "%%"));
        getMapUrl = url.toString();
    }

    private TileDownloader getOrCreateLoader(String cacheName, boolean createIfNeeded) {
        // After dispose no downloader is returned or created, and callers turn that into empty
        // results.
        if (disposed) return null;
        // Lookup and creation happen under one lock, so two layers with the same cacheName cannot
        // each start their own thread.
        synchronized (activeInstances) {
            TileDownloader instance = null;
            for (TileDownloader s : activeInstances) {
                if (s.baseUrl.equals(cacheName)) {
                    instance = s;
                    break;
                }
            }
            if (instance == null && createIfNeeded) {
                instance = new TileDownloader(cacheName, tileCache);
                activeInstances.add(instance);
                instance.start();
            }
            return instance;
        }
    }

    public int getCachedTileCount() {
        if (disposed) return 0;
        String sourceId = layerSource.getDisplayName();
        int count = 0;
        try {
            // Keeps listing each folder the filter has queued in subDirectories until none remain,
            // then reads the total from the filter's pngCount.
            File folder = new File(tileCache.getBasePath(sourceId));
            TileStore.PngScanFilter counter = new TileStore.PngScanFilter();
            folder.listFiles(counter);
            // walk the sub folders collected by the counter
            while (counter.subDirectories.size() > 0) {
                counter.subDirectories.remove(0).listFiles(counter);
            }
            count = counter.pngCount;
        } catch (Exception e) {
            // Any file-system error is printed, and the count stays 0.
            e.printStackTrace();
        }
        return count;
    }

    /** Whether the layer serves tiles at this zoom level (0 to 25, as fetchTile takes them). */
    public boolean isVisibleAt(int zoom) {
        return !disposed && zoom >= 0 && zoom <= 25;
    }

    public int getLoadedTileCount() {

        if (disposed) return 0;

        int counter = 0;

        // Passes false so that counting never starts a downloader.
        TileDownloader current = getOrCreateLoader(cacheName, false);
        if (current != null) {
            String sourceId = layerSource.getDisplayName();
            // Holds the queue's monitor so fetchTile cannot add requests during the count.
            // Requests from other layers sharing the downloader are filtered out by display name.
            synchronized (current.pendingByZoom) {
                for (int zoom = 0; zoom <= 25; zoom++) {
                    List<TileRequest> list = current.pendingByZoom.get(zoom);
                    if (list != null) {
                        for (TileRequest req : list) {
                            if (req.layer.getSourceId().equals(sourceId))
                                counter++;
                        }
                    }
                }
            }
        }

        return counter;
    }

    public TileResult fetchTile(int tileX, int tileY, int zoomLevel, int targetFormat, long MAX_TILE_FETCH_ANSW_TIME) {
        if (disposed) return TileResult.EMPTY;

        BoundingBox tileBounds = new BoundingBox(1);

        // Fills tileBounds with the Mercator extent of tile x/y at this zoom.
        MercatorTiles.computeTileBounds(tileX, tileY, zoomLevel, tileBounds);

        String fetchUrl = getMapUrl;
        String fetchSRS = srs;

        boolean outOfBounds = false;

         // Any system other than EPSG:900913 is requested with a box in degrees; EPSG:900913 uses
         // the Mercator box unchanged.
         if (!fetchSRS.equalsIgnoreCase("EPSG:900913")) {
             // construisco il miglior box per questo tile in EPSG:4326
             MercatorTiles.MercatorPoint p = new MercatorTiles.MercatorPoint();
             p.mercatorX = tileBounds.minX;
             p.mercatorY = tileBounds.minY;
             // toMercator is given the Mercator corner and leaves the matching longitude and
             // latitude, in radians, in lonRad and latRad.
             MercatorTiles.toMercator(p);

             double minX = p.lonRad;
             double minY = p.latRad;

             p.mercatorX = tileBounds.maxX;
             p.mercatorY = tileBounds.maxY;
             MercatorTiles.toMercator(p);

             double maxX = p.lonRad;
             double maxY = p.latRad;

             BoundingBox box2 = new BoundingBox(minX, minY, maxX, maxY, 2);
             box2.minX = Math.toDegrees(box2.minX);
             box2.minY = Math.toDegrees(box2.minY);
             box2.maxX = Math.toDegrees(box2.maxX);
             box2.maxY = Math.toDegrees(box2.maxY);

             String wmsReqRefSysString = fetchSRS;

             // let the transformer adjust the box and the reference system
             if (crsTransformer != null) {
                 // The host may rewrite both the reference system (through config.url) and the
                 // box; whatever it leaves in config is what the request uses.
                 LayerConfigHost.LayerConfig config = new LayerConfigHost.LayerConfig();
                 config.title = "EPSG:4326";
                 config.url = fetchSRS;
                 config.bounds = new BoundingBox(box2);
                 crsTransformer.setConfig(config);
                 wmsReqRefSysString = config.url;
                 box2.minX = config.bounds.minX;
                 box2.minY = config.bounds.minY;
                 box2.maxX = config.bounds.maxX;
                 box2.maxY = config.bounds.maxY;
             }

             if (bounds != null) {
                 // check if this tile is in bounds
                 BoundingBox sourceBounds = new BoundingBox(bounds.maxX, bounds.maxY, bounds.minX, bounds.minY, 2);

                 boolean tileInBounds = true;
                 // A margin of 0.5 degrees: the tile counts as outside only when it clears the
                 // source box by more than that on some side. For example, with a source maxY of
                 // 47, a tile whose minY is 47.3 still loads (47.3 − 0.5 = 46.8, not above 47),
                 // while one at 47.6 does not.
                 double TILE_BOUNDS_OFFSET = 0.5; /* offset in gradi */
                 if (box2.minY - TILE_BOUNDS_OFFSET > sourceBounds.maxY ||
                         box2.maxY + TILE_BOUNDS_OFFSET < sourceBounds.minY ||
                         box2.minX - TILE_BOUNDS_OFFSET > sourceBounds.maxX ||
                         box2.maxX + TILE_BOUNDS_OFFSET < sourceBounds.minX)
                     tileInBounds = false;
                 outOfBounds = !tileInBounds;
             }

             // Fills the placeholders in latitude-longitude order (minY, minX, maxY, maxX), then
             // inserts the possibly transformed reference system.
             fetchUrl = String.format(Locale.US, fetchUrl, box2.minY, box2.minX,
                     box2.maxY, box2.maxX)
                     .replace("{wmsReqRefSysString}", wmsReqRefSysString);

         } else {


             String wmsReqRefSysString = fetchSRS;

             if (bounds != null) {
                 // check if this tile is in bounds
                 BoundingBox sourceBounds = new BoundingBox(bounds.maxX, bounds.maxY,
                         bounds.minX, bounds.minY,
                         1);

                 boolean tileInBounds = true;
                 // The same test in metres with a 5 m margin, because this branch compares
                 // Mercator boxes.
                 double TILE_BOUNDS_OFFSET = 5; /* offset in metri */
                 if (tileBounds.minX - TILE_BOUNDS_OFFSET > sourceBounds.maxX ||
                         tileBounds.maxX + TILE_BOUNDS_OFFSET < sourceBounds.minX ||
                         tileBounds.minY - TILE_BOUNDS_OFFSET > sourceBounds.maxY ||
                         tileBounds.maxY + TILE_BOUNDS_OFFSET < sourceBounds.minY)
                     tileInBounds = false;
                 outOfBounds = !tileInBounds;
             }

             // Mercator coordinates are written in x, y order.
             fetchUrl = String.format(
                     Locale.US,
                     fetchUrl,
                     tileBounds.minX,
                     tileBounds.minY,
                     tileBounds.maxX,
                     tileBounds.maxY
             ).replace("{wmsReqRefSysString}", wmsReqRefSysString);

         }

        TileRequest request = new TileRequest(this, zoomLevel, tileX, tileY, fetchUrl, outOfBounds);

        // Out-of-bounds tiles are answered EMPTY at once, without touching disk or network.
        // Otherwise the loop first tries the store, then queues the tile, and may go round once
        // more after waiting.
        TileResult result = outOfBounds ? TileResult.EMPTY : null;
        do {

            // attempting to retrieve tile bytes locally
            if (result == null) {
                String tilePath = tileCache.buildTilePath(layerSource.getDisplayName(), zoomLevel,
                        tileX, tileY,
                        tileWidth, tileHeight);
                if (FileUtils.isExistingFile(tilePath)) {
                    // The format code picks the payload: case 0 gives raw file bytes, case 1 a
                    // decoded Bitmap, case 2 a BitmapDrawable. Any other value leaves result null,
                    // so the tile is queued as if it were missing.
                    switch (AntennaCodes.ordinalOf(targetFormat)) {
                        case 0:
                            try (FileInputStream stream = new FileInputStream(tilePath)) {
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                FileUtils.copyStream(stream, buffer);
                                result = new TileResult(tileX, tileY, buffer.toByteArray());
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = null;
                            }
                            break;
                        case 1:
                            try {
                                // decodeFile returns null instead of throwing when the file cannot
                                // be decoded, so this case can produce a result holding a null
                                // bitmap.
                                result = new TileResult(tileX, tileY, BitmapFactory.decodeFile(tilePath));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                Bitmap bitmap = BitmapFactory.decodeFile(tilePath);
                                BitmapDrawable drawable = new BitmapDrawable(tileCache.config.context.getResources(), bitmap);
                                result = new TileResult(tileX, tileY, drawable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }

            // retrieve pending or store the tile request
            if (result == null) {

                if (request.outOfBounds) {
                    result = TileResult.EMPTY;
                } else {
                    TileDownloader current = getOrCreateLoader(cacheName, true);
                    if (current == null) {
                        result = TileResult.EMPTY;
                    } else {
                        int res = 0;
                        synchronized (current.pendingByZoom) {
                            // Queues exist only for zooms 0 to 25; any zoom outside that range is
                            // answered EMPTY.
                            if (request.zoom < 0 || request.zoom > 25) {
                                res = 1;
                            } else {
                                List<TileRequest> list = current.pendingByZoom.get(request.zoom);
                                int index = list.indexOf(request);
                                if (index < 0) {
                                    // Back-dating lastUsed by 20 s puts getExpiry well in the
                                    // past, since ttl is under 250 ms. notifyAll then wakes any
                                    // thread waiting on the queue.
                                    request.lastUsed = System.currentTimeMillis() - 20000;
                                    list.add(request);
                                    current.pendingByZoom.notifyAll();
                                    res = 2;
                                } else {
                                    // An equal request that is already queued is refreshed instead
                                    // of added again; equality ignores the URL, so the first URL
                                    // queued is kept.
                                    TileRequest nr = list.get(index);
                                    nr.lastUsed = System.currentTimeMillis() - 20000;
                                    current.pendingByZoom.notifyAll();
                                    res = 3;
                                }
                            }
                        }

                        switch (res) {
                            case 0:
                                break;
                            case 1:
                                result = TileResult.EMPTY;
                                break;
                            case 2:
                            case 3:
                                result = TileResult.FAILED;
                                // FAILED is the answer when no wait is allowed. With a positive
                                // limit, the thread waits on the downloader's monitor and then
                                // zeroes the limit, so the next pass rereads the store once and
                                // cannot wait again. For example, with 3000 ms: queue, wait up to
                                // 3 s, reread; if the tile is still missing, refresh the queue
                                // entry and return FAILED.
                                if (MAX_TILE_FETCH_ANSW_TIME > 0) {
                                    synchronized (current) {
                                        try {
                                            current.wait(MAX_TILE_FETCH_ANSW_TIME);
                                            MAX_TILE_FETCH_ANSW_TIME = 0;
                                            result = null;
                                        } catch (InterruptedException e) {
                                            // An interrupted wait ends with EMPTY.
                                            result = TileResult.EMPTY;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }

            // A null result always goes round again. Once the wait limit is zero or below, any
            // non-null result ends the loop; with time left, only a result other than FAILED does.
            if (result != null && (MAX_TILE_FETCH_ANSW_TIME <= 0 || result != TileResult.FAILED))
                break;
        } while (true);

        return result;
    }

    public int getWidth() {
        return tileWidth;
    }

    public int getHeight() {
        return tileHeight;
    }

    /**
     * Stores version as the shared downloader's currentZoom and reports whether it changed; with
     * no running downloader nothing is stored and false is returned. Holding activeInstances keeps
     * dispose from removing the downloader between lookup and update.
     */
    public boolean setVersion(int version) {
        boolean mustRefresh = false;
        synchronized (activeInstances) {
            TileDownloader current = getOrCreateLoader(cacheName, false);
            if (current != null) {
                synchronized (current) {
                    mustRefresh = current.currentZoom != version;
                    current.currentZoom = version;
                }
            }
        }
        return mustRefresh;
    }

    public void setCrsTransformer(LayerConfigHost crsTransformer) {
        this.crsTransformer = crsTransformer;
    }

    /**
     * Interrupts and removes the downloader for this cacheName even if other layers still share
     * it; their next fetch through getOrCreateLoader starts a new one. Tiles already on disk are
     * left in place.
     */
    public void dispose() {
        disposed = true;
        String url = cacheName;
        synchronized (activeInstances) {
            TileDownloader instance = null;
            for (TileDownloader s : activeInstances) {
                if (s.baseUrl.equals(url)) {
                    instance = s;
                    break;
                }
            }
            if (instance != null) {
                if (instance.isAlive())
                    instance.interrupt();
                activeInstances.remove(instance);
            }
        }
    }

    /**
     * Synchronized so that concurrent callers all get the same provider, created on first use.
     */
    public synchronized TileProvider getTileProvider() {
        if (tileProvider == null) {
            tileProvider = new WmsTileProvider();
        }
        return tileProvider;
    }

    public String getSourceId() {
        return layerSource.getDisplayName();
    }

    protected class WmsTileProvider implements TileProvider {

        @Override
        public com.google.android.gms.maps.model.Tile getTile(int x, int y, int zoom) {
            // Calls fetchTile with format code 1 and a negative wait, so a missing tile is queued
            // and reported FAILED at once. FAILED maps to null and EMPTY to NO_TILE, the two "no
            // image" answers the Maps tile API distinguishes.
            TileResult tr = fetchTile(x, y, zoom, 1, -1);
            if (tr == TileResult.FAILED)
                return null;
            else if (tr == TileResult.EMPTY)
                return TileProvider.NO_TILE;
            else {
                com.google.android.gms.maps.model.Tile t;

                int width = tr.width;
                int height = tr.height;
                // A Maps tile needs encoded image bytes, so any other payload kind is rejected
                // with an exception.
                if (tr.kind != 1)
                    throw new RuntimeException("WmsTile data format error! [Byte array expected]");
                byte[] data = (byte[]) tr.payload;
                t = new com.google.android.gms.maps.model.Tile(width, height, data);

                return t;
            }
        }
    }
}
