/*
 * Answers geoid undulation queries from one shared cached grid, or from USAGeoid for US .bin
 * files, and prepares that cache for the project's geoid file. prepareGeoid resets the flags,
 * drops the cache and starts a GeoidLoadTask when a grid file has to be loaded or converted;
 * otherwise it just runs the caller's condition task. queryUndulation reads the cache under the
 * class monitor and returns 0.0 instead of doing a lookup while loading or disabled is set, or
 * under a trial licence.
 */
package com.bratania.cube;

import android.app.Activity;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.files.FileUtils;
import app.files.LatLon;
import app.project.MainController;
import app.devices3.ActiveDevices;
import geodesy2.CoordinateRegistry;
import geodesy2.GridTransform;
import app.util2.ConditionalTask;
import app.util2.ThreadUtils;

import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.stxrefsys.UndulationMode;
import com.bratania.usageoid.USAGeoid;

import java.io.File;

public final class GeoidCorrector {
    /**
     * Set only while a query holds the class monitor, and cleared in finally even when the lookup
     * throws.
     */
    public static volatile boolean computing;
    public static volatile boolean disabled;
    /**
     * The grid for the current geoid file; it is null while none is loaded or while a US .bin
     * model is in use.
     */
    static GridTransform geoidCache;
    public static volatile boolean loading;

    /**
     * Returns 0.0 under a trial licence, while disabled or loading is set, or while the GPS
     * command activity is active unless ignoreActiveDevice is set. Otherwise altitude is the
     * fallback: it comes back unchanged when enabled is false, no grid is available, the grid
     * lookup fails or an exception is thrown.
     */
    public static double queryUndulation(boolean enabled, String geoidFile, int mode, double lat, double lon, double altitude, boolean ignoreActiveDevice) {
        if (License.isTrial()) {
            return 0.0d;
        }
        if (disabled) {
            return 0.0d;
        }
        if (loading) {
            return 0.0d;
        }
        if (!ignoreActiveDevice && ActiveDevices.isActive(ActiveDevices.DeviceType.GPSCommandSendActivity)) {
            return 0.0d;
        }
        double undulation = altitude;
        synchronized (GeoidCorrector.class) {
            try {
                computing = true;
                if (enabled) {
                    String ext = FileUtils.getFileExtension(geoidFile.toLowerCase(), true);
                    // The path match ignores case here, as prepareGeoid lowercases the
                    // path before the same test.
                    if (geoidFile.toLowerCase().contains("/usa/") && ext.equals(".bin")) {
                        // US geoid models are handled natively, so the loaded grid is released
                        synchronized (GeoidCorrector.class) {
                            if (geoidCache != null) {
                                CoordinateRegistry cSet = MainController.getGeoManager().getTransformSet();
                                cSet.hasSystem(cSet.indexOf(geoidCache));
                            }
                            geoidCache = null;
                        }
                        // Any path that contains geoid18 selects model 14; every other US .bin
                        // file uses model 13.
                        if (geoidFile.toLowerCase().contains("geoid18")) {
                            undulation = USAGeoid.getUndulation(14, lat, lon);
                        } else {
                            undulation = USAGeoid.getUndulation(13, lat, lon);
                        }
                    } else {
                        GridTransform geoid = geoidCache;
                        if (geoid != null && geoid.isGridAvailable()) {
                            UndulationMode m;
                            // Mode 1 selects biquadratic interpolation; every other value falls
                            // back to bilinear.
                            if (mode == 1) {
                                m = UndulationMode.INT_UNDU_MODE_BIQUADRATIC;
                            } else {
                                m = UndulationMode.INT_UNDU_MODE_BILINEAR;
                            }
                            LatLon geodeticPoint = new LatLon(lat, lon);
                            // The grid is queried in radians, so the degree inputs are converted;
                            // for example, a latitude of 45 becomes about 0.7854.
                            geodeticPoint.latitude = Math.toRadians(geodeticPoint.latitude);
                            geodeticPoint.longitude = Math.toRadians(geodeticPoint.longitude);
                            double[] undulationDouble = new double[]{0.0d};
                            if (geoidCache.getGridValue(m, geodeticPoint, undulationDouble)) {
                                undulation = undulationDouble[0];
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                computing = false;
            }
        }
        return undulation;
    }

    /**
     * Returns true on every path, including after a logged exception. The condition task is run
     * directly whenever no load is started. With callbacks null, the load runs behind a
     * LongOpDialog; otherwise it runs on the calling thread.
     */
    public static boolean prepareGeoid(ConditionalTask condition, ExtendedTaskCallbacks callbacks) {
        disabled = false;
        loading = false;
        if (License.isTrial()) {
            return true;
        }
        // The cache is dropped before the project's geoid setting is read, so every non-trial call
        // starts with an empty cache.
        synchronized (GeoidCorrector.class) {
            if (geoidCache != null) {
                CoordinateRegistry cSet = MainController.getGeoManager().getTransformSet();
                cSet.hasSystem(cSet.indexOf(geoidCache));
            }
            geoidCache = null;
        }
        CoordinateSystemManager cs = ProjectManager.getInstance().getCoordinateSystemManager();
        cs.isGridProjection();
        CoordinateSystem_GeoidPar geoidPar = cs.buildCoordinateSystem().getGeoidPar2();
        if (License.isTrial()) {
            return true;
        }
        try {
            // With the geoid off there is nothing to load, so only the condition task is run.
            if (!geoidPar.getBUse()) {
                ThreadUtils.runTask(condition);
                return true;
            }
            String geoFile = geoidPar.getSzGeoidFile().toLowerCase();
            String ext = FileUtils.getFileExtension(geoFile, true);
            if (geoFile.contains("/usa/") && ext.equals(".bin")) {
                synchronized (GeoidCorrector.class) {
                    if (geoidCache != null) {
                        CoordinateRegistry cSet = MainController.getGeoManager().getTransformSet();
                        cSet.hasSystem(cSet.indexOf(geoidCache));
                    }
                    geoidCache = null;
                }
                ThreadUtils.runTask(condition);
                return true;
            }
            // Drop the loaded grid if it belongs to another geoid file
            synchronized (GeoidCorrector.class) {
                GridTransform geoid = geoidCache;
                if (geoid != null) {
                    String geoidCacheName = geoid.getGridName(0);
                    String ugfFile = FileUtils.changeExtension(geoFile, ".ugf");
                    if (!(geoidCacheName.equalsIgnoreCase(geoFile) || geoidCacheName.equalsIgnoreCase(ugfFile))) {
                        CoordinateRegistry cSet = MainController.getGeoManager().getTransformSet();
                        cSet.hasSystem(cSet.indexOf(geoidCache));
                        geoidCache = null;
                    }
                }
            }
            if (geoidCache != null) {
                ThreadUtils.runTask(condition);
                return true;
            }
            // While loading is set, queryUndulation returns 0.0. This method clears it again only
            // when no activity is available.
            loading = true;
            String ugfFile = FileUtils.changeExtension(geoFile, ".ugf");
            int promptStringId = R.string.wait_loading_geoid;
            boolean needsConversion = false;
            // Files already in .ugf or .gsb form are loaded directly. Any other format loads its
            // .ugf sibling when that file exists, and is otherwise converted, which switches the
            // wait message.
            if (!ext.equals(".ugf") && !ext.equals(".gsb")) {
                if (new File(ugfFile).exists()) {
                    FileUtils.getFileExtension(ugfFile, true);
                    geoFile = ugfFile;
                } else {
                    promptStringId = R.string.wait_converting_geoid;
                    needsConversion = true;
                }
            }
            GeoidLoadTask task = new GeoidLoadTask(geoFile, new boolean[]{needsConversion}, ugfFile, condition);
            Activity activity = AppHelper.getCurrentActivity();
            // Without a current activity no dialog can be shown, so the load is skipped and
            // loading is cleared again.
            if (activity == null) {
                loading = false;
                ThreadUtils.runTask(condition);
                return true;
            }
            if (callbacks == null) {
                LongOpDialog.showMessage(activity, activity.getString(promptStringId), task, false, true);
            } else {
                // With callbacks, the task runs synchronously on this thread, between the start
                // and finish wrappers, which are both handed to ThreadUtils.runTask.
                ThreadUtils.runTask(new WrappedTaskOnStart(condition, task));
                task.run();
                ThreadUtils.runTask(new WrappedTaskOnFinish(condition, task));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
