/*
 * Identifies one tile fetch in the download queue. Equality and hashing use only the owning layer
 * instance, the zoom and x/y, so a second request for the same tile matches the one already queued
 * whatever its URL. Each request also carries a short random lifetime measured from lastUsed.
 */
package app.tiles;

public class TileRequest {

    protected WmsTileLayer layer;
    protected int zoom;
    protected int x;
    protected int y;
    protected String url;
    protected long lastUsed;
    protected long ttl;
    protected boolean outOfBounds;

    public TileRequest(WmsTileLayer layer, int zoom, int x, int y, String url, boolean outOfBounds)
    {
        this.layer = layer;
        this.zoom = zoom;
        this.x = x;
        this.y = y;
        this.url = url;
        this.outOfBounds = outOfBounds;
        this.lastUsed = System.currentTimeMillis();
        // Random lifetime of 50 to 249 ms, because Math.random() stays below 1.
        this.ttl = 50 + (int)(Math.random() * 200D);
    }

    public long getExpiry() {
        return lastUsed + ttl;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (!(o instanceof TileRequest)) return false;
        TileRequest r = (TileRequest)o;
        return layer == r.layer
                && zoom == r.zoom
                && x == r.x
                && y == r.y;
    }

    @Override
    public int hashCode() {
        return (1 << zoom) ^ (x ^ y);
    }
}
