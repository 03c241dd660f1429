/*
 * Bundles the activity, server record and listener that one capabilities load needs; WmsCapsLoader
 * reads the server and listener from it.
 */
package map;

import com.bratania.base.GeoBaseActivity;
import com.bratania.wmslib.WmsServerRec;

import app.tiles.TileListener;

public class WmsTaskContext {
    protected GeoBaseActivity activity;
    protected WmsServerRec server;
    protected TileListener listener;
    
    public WmsTaskContext(GeoBaseActivity activity, WmsServerRec server, TileListener listener) {
        this.activity = activity;
        this.server = server;
        this.listener = listener;
    }
}
