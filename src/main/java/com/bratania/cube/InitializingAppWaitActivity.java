/*
 * Shows a waiting screen while application-wide data is prepared once, then closes itself. On
 * creation it picks a layout and asks the RefSysInstaller singleton whether its assets were
 * copied; if they were, it finishes at once. Otherwise a progress dialog runs a callback. Its run
 * step installs data files and loads the configuration singletons under the installer's lock,
 * guarded by the dataInitialized and dataInitializing flags so that only one pass does the work.
 * Its onComplete step then either runs InitAppRunnable directly or, when the reference-system
 * database is missing, passes it to a RefSysInitTask dialog, and finishes the activity.
 */
package com.bratania.cube;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.store.BluetoothController;
import beltabex.BeltabexConfig;
import com.bratania.CAD.CADSettings;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.config.ConfigSetManager;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.RadioBtConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.config.TpsConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.cubesp.CustomizationManager;
import app.activity.License;
import device.SurveyDeviceManager;
import util.NumberParser;
import paths.PathKey;
import paths.PathManager;
import gnss.receiver.DeviceManager;
import app.refs.GlobalObjRefsMgr;
import app.pelvebex.StdPelveBexStore;
import app.survey2.ServiceSettings;

public class InitializingAppWaitActivity extends GeoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The alternative layout is used only when License.isExpired() is true and the
        // customization code matches STD-ROOFTROLLEY; every other case uses
        // activity_initializingappwait.
        if (License.isExpired()) {
            if (CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
                setContentView(R.layout.cubesp_sfs_activity_initializingappwait);
            } else {
                setContentView(R.layout.activity_initializingappwait);
            }
        } else {
            setContentView(R.layout.activity_initializingappwait);
        }

        initializeApp();
    }

    private void initializeApp() {
        // The first call passes the application. The second passes null, and its result is what
        // the rest of the method uses; a null result goes straight to finish().
        RefSysInstaller.getInstance(CubeApplication.getInstance());
        final RefSysInstaller installer = RefSysInstaller.getInstance(null);
        if (installer != null) {
            boolean assetsCopied;
            // The flag is read under the installer's monitor, the same lock that run() holds while
            // it works.
            synchronized (installer) {
                assetsCopied = installer.assetsCopied;
            }
            if (assetsCopied == false) {
                final LongOpDialog.ProgressCallback callback = new LongOpDialog.ProgressCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                        final InitializingAppWaitActivity thisActivity = InitializingAppWaitActivity.this;
                        final InitAppRunnable doInit = new InitAppRunnable(thisActivity);

                        final StdPelveBexStore refSysDB = StdPelveBexStore.getInstance();
                        // With the database present, the init runnable runs at once on this
                        // thread; otherwise doInit is handed to a RefSysInitTask shown in its own
                        // progress dialog.
                        if (refSysDB.isDatabaseMissing() == false) {
                            doInit.run();
                        } else {
                            RefSysInitTask task = new RefSysInitTask(thisActivity, doInit);
                            LongOpDialog.showMessage(thisActivity, thisActivity.getString(R.string.string_init_refsystems), task, false, true);
                        }

                        // Both branches reach finish() right after starting the init or showing
                        // the dialog, so this activity does not stay open for the reference-system
                        // setup.
                        finish();
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void run() {
                        // Install datafiles
                        installer.installData(this);

                        Context context = getApplicationContext();
                        synchronized (installer) {
                            // The flags are read and written only while holding the
                            // RefSysInstaller class lock, nested here inside the installer lock.
                            // The early return when either flag is set makes any later or
                            // overlapping pass skip the loading and the log properties below.
                            synchronized (RefSysInstaller.class) {
                                // Skip when the data is already initialized or being initialized
                                if (installer.dataInitialized || installer.dataInitializing) {
                                    return;
                                }
                                installer.dataInitializing = true;
                            }

                            // Any exception from the loaders is printed and swallowed, and the
                            // finally block still marks the data as initialized. A failed pass is
                            // therefore not retried by later calls.
                            try {
                                NumberParser.init(GlobalObjRefsMgr.getInstance());

                                // Reload configuration objects
                                GpsConfig config = GpsConfig.getInstance();
                                // When no saved GPS config can be loaded, a device is detected and
                                // the result saved with the application context. loadConfig runs
                                // again further down, after the device managers have received the
                                // context.
                                if (config.loadConfig() == false) {
                                    config.detectDevice();
                                    config.saveConfig(context);
                                }

                                SystemConfig.getInstance().load(true);

                                SurveyDeviceManager.getInstance();
                                DeviceManager.getInstance().setContext(context);
                                BluetoothController.getInstance().setContext(context);
                                GpsConfig.getInstance().loadConfig();
                                TpsConfig.getInstance().load();
                                NtripConfig.getInstance().loadConfig();
                                // BeltabexConfig is loaded only when License.isExpired() is true,
                                // and RadioBtConfig only when the license reports version 5 or
                                // later.
                                if (License.isExpired()) {
                                    BeltabexConfig.getConfig().load();
                                }
                                if (License.isVersionAtLeast(5)) {
                                    RadioBtConfig.getInstance().load();
                                }

                                CADSettings.getInstance().load();

                                // Loads Configuration Sets
                                ConfigSetManager.getInstance().reload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                synchronized (RefSysInstaller.class) {
                                    installer.dataInitialized = true;
                                    installer.dataInitializing = false;
                                }
                            }

                            // Runs after the finally block, still inside the installer lock, so
                            // the log directory property is set even when a loader threw.
                            System.setProperty("cube_logdir", PathManager.getInstance().getFolderPath(PathKey.Folder_Log));

                            if (License.isExpired()) {
                                // The log flag becomes LOG_ENABLED only when the enableloghandler
                                // setting equals yes. Any other value, including the default
                                // returned when the setting is absent, stores the empty string.
                                if (ServiceSettings.getInstance().getString("enableloghandler", "").equals("yes")) {
                                    System.setProperty("cubesp_log_enabled", "LOG_ENABLED");
                                } else {
                                    System.setProperty("cubesp_log_enabled", "");
                                }
                                System.out.println("========LOG STATUS============" + System.getProperty("cubesp_log_enabled"));
                            }
                        }
                    }
                };

                // The return keeps the finish() below from running, so the activity stays open
                // until the callback's onComplete finishes it.
                LongOpDialog.showMessage(this, getString(R.string.msg_appisinitializing), callback, false, true);
                return;
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {
                // Only request code 100 is handled: initializeApp runs again when the first result
                // is not PERMISSION_GRANTED, and an empty result array does nothing. The case has
                // no break and falls into default, which only breaks.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    initializeApp();
                }
            }
            default:
                break;
        }
    }
}
