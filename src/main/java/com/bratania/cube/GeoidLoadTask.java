/*
 * Loads a named geoid grid on a background job and publishes it in GeoidCorrector.geoidCache. When
 * requested, it first converts the grid to the UniStrong UGF file at convertedPath and publishes
 * the reloaded converted grid instead. Writes to the cache and to GeoidCorrector.loading happen
 * under the GeoidCorrector class lock. onComplete clears the loading flag before handing the
 * optional ConditionalTask to ThreadUtils.runTask.
 */
package com.bratania.cube;

import android.content.Context;
import android.util.Log;

import app.activity.AppHelper;
import app.util2.ConditionalTask;
import app.util2.ThreadUtils;
import app.project.MainController;
import com.bratania.base.LongOpDialog;
import com.bratania.stxrefsys.GeoidFileFormat;
import geodesy2.CoordinateRegistry;
import geodesy2.GridTransform;

import java.io.File;

/**
 * Loads a geoid file and, if requested, writes and loads it again in the UniStrong UGF format.
 */
class GeoidLoadTask extends LongOpDialog.ProgressCallback {
    private final String geoidName;
    /**
     * Only element 0 is read, and only when run executes, so its value at that moment decides
     * whether the conversion is done.
     */
    private final boolean[] writeFlag;
    private final String convertedPath;
    private final ConditionalTask callback;

    GeoidLoadTask(String geoidName, boolean[] writeFlag, String convertedPath, ConditionalTask callback) {
        super();
        this.geoidName = geoidName;
        this.writeFlag = writeFlag;
        this.convertedPath = convertedPath;
        this.callback = callback;
    }

    @Override
    public void onStart() {
    }

    /**
     * Clears the loading flag under the GeoidCorrector class lock, the same lock that guards
     * geoidCache, then runs the callback if one was given.
     */
    @Override
    public void onComplete() {
        // Clear the loading flag
        synchronized (GeoidCorrector.class) {
            GeoidCorrector.loading = false;
        }
        if (callback != null) {
            int themeColor = AppHelper.BRAND_COLOR;
            ThreadUtils.runTask(callback);
        }
    }

    @Override
    public void onError() {

    }

    @SuppressWarnings({"AssignmentUsedAsCondition"})
    @Override
    public void run() {
        try {
            Log.i(GeoidCorrector.class.getSimpleName(), "Loading geoid : " + geoidName);
            // Create Grid Transform from selected geoid
            GridTransform geoidgrid;
            CoordinateRegistry gtransfset = MainController.getGeoManager().getTransformSet();
            geoidgrid = gtransfset.createSystem(GeoidFileFormat.rs_gmdff_Auto, geoidName, true);

            // Discard a geoid whose grid did not load:
            if (geoidgrid != null && !geoidgrid.isGridLoaded()) geoidgrid = null;
            // A grid object that exists but reports its grid as not loaded is treated the same as
            // a null result, so nothing is cached.
            if (geoidgrid == null) {
                Log.i(GeoidCorrector.class.getSimpleName(), "Failed to load geoid : " + geoidName);
            } else {
                Log.i(GeoidCorrector.class.getSimpleName(), "Geoid loaded : " + geoidName);
                if (writeFlag[0]) {
                    Log.i(GeoidCorrector.class.getSimpleName(), "Writing geoid : " + convertedPath);
                    Context context = AppHelper.getAppContext();
                    // The loaded grid is written to convertedPath in UGF format, and only on
                    // success is that file loaded back and considered for the cache.
                    if (geoidgrid.importGridFile(context, GeoidFileFormat.rs_gmdff_UniStrongUGF, convertedPath)) {
                        Log.i(GeoidCorrector.class.getSimpleName(), "Geoid written : " + convertedPath);
                        // Loading of the converted geoid :
                        synchronized (GeoidCorrector.class) {
                            Log.i(GeoidCorrector.class.getSimpleName(), "Loading converted geoid : " + convertedPath);
                            GridTransform ggrid = gtransfset.createSystem(GeoidFileFormat.rs_gmdff_UniStrongUGF, convertedPath, true);
                            if (ggrid != null) {
                                // If the converted file does not load, the cache is left unchanged
                                // and the originally loaded grid is not stored either.
                                if (ggrid.isGridLoaded()) {
                                    GeoidCorrector.geoidCache = ggrid;
                                } else {
                                    Log.i(GeoidCorrector.class.getSimpleName(), "Failed to load the converted geoid : " + convertedPath);
                                }
                            }
                        }
                    } else {
                        Log.i(GeoidCorrector.class.getSimpleName(), "Failed to write geoid : " + convertedPath);
                        try {
                            // After a failed write, a plain file left at convertedPath is deleted
                            // and AppHelper.copyDatabase is called with the same path. A directory
                            // at that path is left alone, and errors here are only printed.
                            File newFile = new File(convertedPath);
                            if ((newFile.exists() && !(newFile.isDirectory()))) {
                                newFile.delete();
                                AppHelper.copyDatabase(convertedPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    synchronized (GeoidCorrector.class) {
                        // Without conversion, the grid loaded above is published directly.
                        GeoidCorrector.geoidCache = geoidgrid;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from loading, writing or reloading is logged with its stack trace and
            // not rethrown.
            Log.i(GeoidCorrector.class.getSimpleName(), "Exception while loading geoid : " + geoidName);
            e.printStackTrace();
        }
    }

}
