/*
 * Loads the WMS capabilities of the owner's server, preferring a cached XML file in that server's
 * tile-cache folder and otherwise fetching them. It retries once a second until it succeeds or is
 * cancelled. onStart marks the listener busy before run. onComplete then picks the selected layers
 * and reports the capabilities and layer list to the owner's listener.
 */
package map;

import com.bratania.base.LongOpDialog;

import app.tiles.LayerHandle;
import app.tiles.LayerItem;
import app.tiles.WmsCapabilitiesLoader;
import app.files.FileUtils;
import paths.PathKey;
import paths.PathManager;
import wms.capabilities.WmsCapabilities;
import wms.capabilities.JournalWriter;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class WmsCapsLoader extends LongOpDialog.ProgressCallback {
    final WmsTaskContext owner;
    /**
     * run sets this and onComplete reads it; it stays null when loading was cancelled or
     * interrupted.
     */
    WmsCapabilities capabilities = null;

    WmsCapsLoader(WmsTaskContext owner) {
        this.owner = owner;
    }
    @Override
	public void run() {
        try {
            // The cache path is the tile-cache folder, then the server uuid and a separator, then
            // CachedCaps.xml.
            String cacheFileFolder = PathManager.getInstance().getPath(PathKey.Folder_Map_WMSTileCache) + this.owner.server.uuid + File.separator;
            String cacheFileName = cacheFileFolder + "CachedCaps.xml";
            int retries = 0;
            while(!isCancelled() && this.capabilities == null) {
                try {
                    if(FileUtils.isExistingFile(cacheFileName)) {
                        File cacheFile = new File(cacheFileName);

                        final long day = 24*60*60*1000L;
                        // A cache file counts as fresh for 24 hours (86,400,000 ms). For example,
                        // a file written 23 hours ago is read, while one written 25 hours ago is
                        // skipped and a fetch is made.
                        boolean isFresh = (System.currentTimeMillis() - cacheFile.lastModified()) < day;
                        if(retries > 2) { // unable to load caps, accept an old file
                            isFresh = true;
                        }

                        if(isFresh) {
                            capabilities = WmsCapabilitiesLoader.loadCapabilitiesFromFile(cacheFileName);
                        }
                    }
                    if(capabilities == null)
                        this.capabilities = WmsCapabilitiesLoader.retrieveCapabilities(this.owner.server.copyright, cacheFileName);
                } catch (RuntimeException e1) {
                    this.capabilities = null;
                }
                // Each failure waits one second. After the third failure a stale cache file is
                // accepted, and there is no other retry limit.
                if(this.capabilities == null) {
                    retries++;
                    Log.i("stonexwmslib", "WMS server did not respond. Retrying in 1 second...");
                    Thread.sleep(1000); 
                }
            }
        } catch (InterruptedException e) {
            // interrupted while waiting to retry: stop loading
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    @Override
	public void onStart() {
        this.owner.listener.setBusy(true);
	}
    @Override
	public void onComplete() {
        // Busy is cleared here on failure or when the item list is empty. A non-empty result is
        // handed to onSourceChanged and onLayersUpdated.
        if(this.capabilities != null) {
            // Items already selected are kept; if none are selected, every item with a layer is
            // selected, and if none has one, the first item is. For example, A without a layer and
            // B and C with layers, none selected, give B and C.
            List<LayerItem> items = LayerItem.buildLayerItems(true, this.capabilities, this.owner.server.layers);
            ArrayList<LayerItem> selectedItems;

            if(items.size() > 0) {
                selectedItems = new ArrayList<LayerItem>(8);
                boolean hasSelected = false;
                for(LayerItem item : items) {
                    if(item.isSelected()) {
                        hasSelected = true;
                        break;
                    }
                }
                if(hasSelected) {
                    for(LayerItem item : items) {
                        if(item.isSelected())
                            selectedItems.add(item);
                    }
                }
                else {// select every item that has a layer
                    hasSelected = false;
                    for(LayerItem item : items) {
                        if(item.getItem().getLayer() != null) {
                            item.setSelected(true);
                            hasSelected = true;
                        }
                        if(item.isSelected())
                            selectedItems.add(item);
                    }
                    if(!hasSelected) {// else select the first layer
                        hasSelected = false;
                        for(LayerItem item : items) {
                            if(!hasSelected) {
                                item.setSelected(true);
                                hasSelected = true;
                            }
                            if(item.isSelected())
                                selectedItems.add(item);
                        }
                    }
                }

                this.owner.listener.onSourceChanged(this.capabilities);
                // The list passed to onLayersUpdated is rebuilt from the capabilities' layer list,
                // while selectedItems come from the items built above.
                List<JournalWriter> layers = this.capabilities.getLayerList();
                ArrayList<LayerItem> buildedItems = new ArrayList<LayerItem>(layers.size());
                for (JournalWriter layer : layers)
                {
                    buildedItems.add(new LayerItem(new LayerHandle(layer)));
                }
                this.owner.listener.onLayersUpdated(this.owner.server, buildedItems, selectedItems);
            }
            else {
                this.owner.listener.setBusy(false);
            }
        }
        else {
            this.owner.listener.setBusy(false);
        }
	}
    @Override
	public void onError() {
	}
}
