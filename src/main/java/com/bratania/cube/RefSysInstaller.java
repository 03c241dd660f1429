package com.bratania.cube;

import android.app.Application;

import com.bratania.base.LongOpDialog;
import com.bratania.usageoid.USAGeoid;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import app.activity.License;
import app.assets.AssetCopier;
import app.assets.DefaultAssetIndex;
import geodesy2.SessionConfig;
import paths.PathKey;
import paths.PathManager;
import registry.AssetRegistry;
import app.session.SessionState;
import text.StringUtils;
import app.util2.ThreadUtils;

import java.io.File;

/**
 * Copies the bundled reference-system, geoid and grid assets into app storage. There is one
 * instance per process, reached through getInstance.
 */
public final class RefSysInstaller extends AssetCopier {

    /**
     * installData sets this in its finally block even when copying throws, so a failed run is not
     * repeated for this instance.
     */
    public volatile boolean assetsCopied = false; // Flag indicating if assets are copied
    public volatile boolean refSysReady = false; // Flag indicating if refSys is ready
    public volatile boolean geoidReady = false; // Flag indicating if geoid is ready
    /**
     * Set while InitializingAppWaitActivity loads the configurations, and once they are loaded.
     * Both are changed under the RefSysInstaller class lock.
     */
    public volatile boolean dataInitializing = false;
    public volatile boolean dataInitialized = false;

    /**
     * Guarded by the class lock, because getInstance is static synchronized.
     */
    private static RefSysInstaller instance = null; // Singleton instance

    /**
     * Private constructor initializing the base class.
     * @param app A reference to the application instance
     */
    private RefSysInstaller(
        Application app
    ) {
        super(app);
    }

    /**
     * Ensures that necessary resources are loaded.
     */
    private synchronized void ensureAssets(
    ) {
        // Do nothing if the license version is below 4
        if (License.isVersionBelow(4)) return;

        // createConfig also runs the folder checks on every RefSys and Geoid folder before
        // copyAssets uses them as destinations.
        SessionConfig cfg = createConfig();

        // Copy the grid files only if this is not a trial
        if (!License.isTrial()) {
            // Licences below version 4 and trial licences copy none of the grid files listed in
            // copyAssets.
            copyAssets(cfg);
        }

    }

    /**
     * Reports the progress of asset loading.
     *
     * @param callback The callback to report progress to
     * @param percentDone The percentage completed
     */
    private void reportProgress(
            ExtendedTaskCallbacks callback,
            int percentDone
    ) {
        // A null callback skips reporting. A non-null one must be a LongOpDialog.ProgressCallback,
        // or the cast throws ClassCastException.
        if (callback != null) {
            ((LongOpDialog.ProgressCallback) callback).reportProgress(percentDone);
        }
    }

    /**
     * Copies a single asset file to a local folder.
     * @param aIndex The asset index to use for copying the file
     * @param paramName The name of the asset folder
     * @param outFolder The output folder
     * @param regName The name of the file to copy
     * @param overwrite Passed negated to the asset index
     * @param countWritten Passed on to the asset index
     */
    private static void copyAsset(
            final DefaultAssetIndex aIndex,
            final String paramName,
            final String outFolder,
            final String regName,
            final boolean overwrite,
            final boolean countWritten
    ) {
        // The asset path is the folder joined to the file name, e.g. "assets_csc" and
        // "eov_vitel2009.prn" give "assets_csc/eov_vitel2009.prn" on Android. The overwrite flag
        // is passed inverted.
        aIndex.copyFile(
                true,
                outFolder,
                paramName + File.separator + regName,
                !overwrite,
                countWritten
        );
    }

    /**
     * Get an instance of {@link RefSysInstaller}
     * @param app Application instance
     * @return An instance of {@link RefSysInstaller}
     */
    public static synchronized RefSysInstaller getInstance(
            CubeApplication app
    ) {
        // Returns null while no instance exists and app is null. The first non-null app creates
        // the instance, and later arguments are ignored.
        if (instance == null && app != null) {
            instance = new RefSysInstaller(app);
        }
        return instance;
    }

    /**
     * Returns the standard {@link SessionConfig} info with the current parameters.
     * @return The current {@link SessionConfig} info
     */
    public static SessionConfig createConfig(
    ) {
        // All paths are read from PathManager on each call, so the config follows the current path
        // settings.
        final PathManager pMgr = PathManager.getInstance();
        final String RefSys = pMgr.getFolderPath(PathKey.Folder_RefSys);
        final String Geoid = pMgr.getFolderPath(PathKey.Folder_Geoid);
        final String Geoids = pMgr.getFolderPath(PathKey.Folder_RefSys_Geoids);
        final String Geoids_Sys = pMgr.getFolderPath(PathKey.Folder_RefSys_Geoids_System);
        final String Geoids_Usr = pMgr.getFolderPath(PathKey.Folder_RefSys_Geoids_User);
        final String CSC = pMgr.getFolderPath(PathKey.Folder_RefSys_CSC);
        final String CSC_Sys = pMgr.getFolderPath(PathKey.Folder_RefSys_CSC_System);
        final String CSC_Usr = pMgr.getFolderPath(PathKey.Folder_RefSys_CSC_User);

        // Folders are passed parent before child: RefSys and Geoid, then the Geoids and CSC trees
        // with their System and User subfolders.
        app.activity.FileUtils.isCubeAFolder(RefSys);
        app.activity.FileUtils.isCubeAFolder(Geoid);
        app.activity.FileUtils.isCubeAFolder(Geoids);
        app.activity.FileUtils.isCubeAFolder(Geoids_Sys);
        app.activity.FileUtils.isCubeAFolder(Geoids_Usr);
        app.activity.FileUtils.isCubeAFolder(CSC);
        app.activity.FileUtils.isCubeAFolder(CSC_Sys);
        app.activity.FileUtils.isCubeAFolder(CSC_Usr);

        // The generic fields carry folder roles: title is the Geoid folder, subtitle the system
        // geoids, summary the user geoids, note the system CSC folder. copyAssets uses subtitle
        // and note as destinations.
        final SessionConfig cfg = new SessionConfig();
        cfg.context = AppHelper.getAppContext();
        // The database path is the RefSys folder joined with "refsys_v3.db3".
        cfg.name = StringUtils.join(RefSys, "refsys_v3.db3");
        cfg.title = Geoid;
        cfg.subtitle = Geoids_Sys;
        cfg.summary = Geoids_Usr;
        cfg.note = CSC_Sys;
        cfg.source = CubeApplication.getInstance();
        return cfg;
    }

    protected void copyAssets(
        SessionConfig pCfg
    ) {
        // Initialise asset index
        final DefaultAssetIndex aIndex = new DefaultAssetIndex(CubeApplication.getInstance());

        // The global geoid grid goes to the system geoids folder (subtitle). All transformation
        // grids below go to the system CSC folder (note).
        copyAsset(aIndex, "assets_ggf", pCfg.subtitle, "ww15mgh.ggf", true, true);

        copyAsset(aIndex, "assets_csc", pCfg.note, "eov_vitel2009.prn", true, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "eov_vitel2014.prn", true, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "belgium72_deast.grd", true, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "belgium72_dnorth.grd", true, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "czechrep_table_yx_3_v1005.dat", true, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "czechrep_table_yx_3_v1202.dat", true, true);
        // This is the only file passed with overwrite false. Every other file passes true.
        copyAsset(aIndex, "assets_csc", pCfg.note, "czechrep_table_yx_3_v1710.dat", false, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "slovakia_jtsk03_to_jtsk.las", true, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "slovakia_jtsk03_to_jtsk.los", true, true);

        copyAsset(aIndex, "assets_csc", pCfg.note, "ggrs87_dn_2km_v1_0.grd", true, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "ggrs87_de_2km_v1_0.grd", true, true);

        // The .bin files are copied next to the .grd grids of the same base name.
        copyAsset(aIndex, "assets_csc", pCfg.note, "ggrs87_dn_2km_v1_0.grd.bin", true, true);
        copyAsset(aIndex, "assets_csc", pCfg.note, "ggrs87_de_2km_v1_0.grd.bin", true, true);
    }

    /**
     * Copies the bundled assets to the local app storage.
     *
     * @param callback Called periodically to report the progress.
     */
    protected synchronized void installData(
        ExtendedTaskCallbacks callback
    ) {
        // Don't run again once done
        if (assetsCopied) return;

        // The callback must be a non-null LongOpDialog.ProgressCallback. Otherwise the exception
        // is caught below and assetsCopied is still set.
        try {
            ((LongOpDialog.ProgressCallback) callback).reportStart();

            int themeColor = AppHelper.BRAND_COLOR;

            // Ensure we're set up to write to storage.
            CubeApplication.getInstance().initStorage();

            // A trial licence skips the whole copy block, so nothing is reported after
            // reportStart.
            boolean trialMode = License.isTrial();
            boolean susMode = License.isExpired();

            if (!trialMode) {
                String filepath = PathManager.getInstance().getFilePath(PathKey.Folder_RefSys, "StdProjections.db");

                // Check if the database journal files exist
                String shmPath = filepath + "-shm";
                String walPath = filepath + "-wal";
                // If a -shm or -wal file sits beside StdProjections.db, the database and both
                // journal files are deleted. The RefSys copy below then writes the database with
                // no leftover journal files next to it.
                if (app.files.FileUtils.isExistingFile(shmPath) || app.files.FileUtils.isExistingFile(walPath)) {
                    // Delete the DB file & shm and wal
                    com.bratania.cube.config.FileUtils.deleteFile(shmPath);
                    com.bratania.cube.config.FileUtils.deleteFile(walPath);
                    com.bratania.cube.config.FileUtils.deleteFile(filepath);
                }

                // Progress values are fixed milestones from 5 to 100, not measured fractions of
                // the work.
                index.copyFolder("RefSys", "assets_refsys", true, false);
                index.copyFolder("RefSys", "assets_epsg", true, false);
                reportProgress(callback, 5);

                createFolderAsync("assets_romania", true);
                index.copyFolder("RefSys/CSC/System", "assets_ncatlib", true, false);
                reportProgress(callback, 10);

                createFolderAsync("assets_rdnaptrans2008", true);
                createFolderAsync("assets_rdnaptrans2018", true);
                reportProgress(callback, 15);

                createFolderAsync("assets_csc", true);
                createFolderAsync("epsgscripts", true);
                reportProgress(callback, 20);

                index.copyFolder("Geoid", "assets_ondemand/geoids.xml", true, false);
                index.copyFolder("Geoid", "assets_ugf", false, false);
                index.copyFolder("Geoid", "assets_gtx", false, false);
                index.copyFolder("Geoid", "assets_ggf", false, false);
                reportProgress(callback, 25);
                index.copyFolder("Geoid/USA/Geoid12B", "assets_usageoid12b", false, false);
                reportProgress(callback, 30);
                index.copyFolder("Geoid/USA/Geoid18", "assets_usageoid18", false, false);
                reportProgress(callback, 40);
                // Set only after both USA geoid folders are copied. The root is the AppData folder
                // joined with "Geoid/USA/".
                USAGeoid.setGeoidsRootFolder(ThreadUtils.joinPath(PathManager.getInstance().getFolderPath(PathKey.Folder_AppData), "Geoid/USA/", false));
                reportProgress(callback, 50);

                index.copyFolder("Config/Codes", "assets_codes", false, false);
                reportProgress(callback, 60);

                // Expired licences skip the GIS feature sets. Version 5 and above also get the 3D
                // models and standard point symbols.
                if (!susMode) {
                    index.copyFolder("GISFeatureSets", "assets_gis/gisfeaturesets", true, false);
                }
                if (License.isVersionAtLeast(5)) {
                    // Copy all files placed on the "assets_models3d" folder
                    createFolderAsync("assets_models3d", true);
                }
                reportProgress(callback, 80);
                if (License.isVersionAtLeast(5)) {
                    index.copyFolder("Config/Symbols/Standard", "assets_ptsym/Symbols/Standard", true, false);
                }

                if (License.isSuspended()) {
                    index.copyFolder("Input", "assets_manuals", true, false);
                }

                AssetRegistry.register(application);

                index.copyFolder("RefSys/CSC/System", "assets_ondemand/ncatassets.xml", true, false);

                String filePath = PathManager.getInstance().getFolderPath(PathKey.Folder_RefSys_CSC_System);
                // A session init failure is only logged. ensureAssets and the final 100% report
                // still run.
                try {
                    SessionState.initSession(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ensureAssets is synchronized on this same instance. installData already holds
                // that lock, so the call re-enters it.
                ensureAssets();
                reportProgress(callback, 100);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            assetsCopied = true;
        }

    }
}
