/*
 * Forwards tile-listener callbacks to a weakly held listener and starts a capabilities load behind
 * a wait dialog. The loader gets this object as its listener, so its results pass through here.
 * onSourceChanged sets the loading flag and onLoadFinished clears it, then asks the listener to
 * refresh; while the flag is set, startLoad starts nothing.
 */
package map;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import com.bratania.wmslib.WmsServerRec;

import app.tiles.LayerItem;
import app.tiles.TileListener;

import wms.capabilities.WmsCapabilities;

import java.lang.ref.WeakReference;
import java.util.List;

public class WmsLayerBase implements TileListener {

	protected WeakReference<GeoBaseActivity> activityRef;
	protected WeakReference<TileListener> listenerRef;
	protected boolean loading;

	public WmsLayerBase(GeoBaseActivity activityRef,
			TileListener listenerRef) {
		this.activityRef = new WeakReference<GeoBaseActivity>(activityRef);
		this.listenerRef = new WeakReference<TileListener>(listenerRef);
		this.loading = false;
	}

    @Override
    public void onSourceChanged(WmsCapabilities capabilities) {
        this.loading = true;
        if (listenerRef.get() != null)
            listenerRef.get().onSourceChanged(capabilities);
    }

    @Override
    public void onRefresh() {
        if (listenerRef.get() != null)
            listenerRef.get().onRefresh();
    }

    @Override
    public void setBusy(boolean busy) {
        if (listenerRef.get() != null)
            listenerRef.get().setBusy(busy);
    }

	/**
	 * Does nothing unless onSourceChanged ran since the last call, so one load gives at most one
	 * refresh.
	 */
	public void onLoadFinished() {
		if (this.loading) {
			this.loading = false;

			if (listenerRef.get() != null)
				listenerRef.get().onRefresh();
		}
	}

    @Override
    public void onLayersUpdated(WmsServerRec newServer, List<LayerItem> layerList, List<LayerItem> selectedItems) {
        if (listenerRef.get() != null)
            listenerRef.get().onLayersUpdated(newServer, layerList, selectedItems);
    }

	/**
	 * Returns false when the activity is gone, no server record is built, or the listener is gone.
	 * Returns true without starting anything while loading is set.
	 */
	public boolean startLoad() {
		WmsServerRec server = null;

		if (activityRef.get() != null)
			server = activityRef.get().buildWmsServerRec();

		if (server == null)
			return false;

		if (!this.loading) {
			GeoBaseActivity activity = activityRef.get();
			if (activity == null)
				return false;
	
			TileListener listener = listenerRef.get();
			if (listener == null)
				return false;
			
			WmsTaskContext context = new WmsTaskContext(activity, server, this);
			LongOpDialog.show(activity, R.string.longop_waitdlg_wait,
					new WmsCapsLoader(context), true);
			
		}

		return true;
	}
}
