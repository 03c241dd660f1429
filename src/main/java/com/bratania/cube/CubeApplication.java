/*
 * Application object that sets up shared services at process start and tracks the foreground
 * activity. The constructor installs the AppEnvironment and AppContext hosts first. onCreate then
 * initializes crash reporting, license-dependent settings, the compass sensor, a Wi-Fi lock, a
 * power-connection receiver and the map libraries. Lifecycle callbacks keep a weak reference to
 * the resumed activity. On the first resume of each foreground stretch, they lock the screen to
 * the orientation seen at the very first resume if the current orientation differs. The four
 * file-access methods build paths under getDataDirectory and return null below license version 4.
 */
package com.bratania.cube;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import app.crashreport.CrashlyticsHelper;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.bratania.base.UnitUtils;
import com.bratania.importexport.pregeo.PregeoCommentCache;
import com.bratania.importexport.pregeo.PregeoProsigleCache;
import com.bratania.project.AppFolderSetup;
import com.bratania.survey.compass.CompassSensor;
import com.bratania.utils.PlugInControlReceiver;

import app.activity.AppHelper;
import app.activity.License;
import appcore.AppContext;
import ixratix.CoordFileProvider;
import ixratix.GridVersion;
import dxf.DxfSettings;
import locator.FileLocator;
import paths.AppEnvironment;
import app.project.MainController;
import setup.AppSetup;
import storage.StorageHost;
import strings.StringUtils;
import app.survey2.ServiceSettings;
import text.StringFormat;
import geo.transform.GridFileAccess;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.osmdroid.config.Configuration;

public class CubeApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks,
        OnMapsSdkInitializedCallback, StorageHost, GridFileAccess, CoordFileProvider, FileLocator {

  /**
   * Set in onCreate and null until the framework calls it.
   */
  private static CubeApplication instance = null;
  /**
   * Weak, so a finished activity can still be garbage collected. Volatile plus the synchronized
   * accessors keep reads and writes consistent across threads.
   */
  private static volatile WeakReference<Activity> currentActivity = null;

  private static final AppEnvironment storageCallback = new CubeAppHost();
  private static final GeomTypeNameProvider eventCallback = new GeomTypeNameProvider();

  private CompassSensor compassManager;
  public static boolean featureFlag = true;
  private final PlugInControlReceiver powerReceiver = new PlugInControlReceiver();
  /**
   * Created once in onCreate and released in onTerminate.
   */
  private WifiManager.WifiLock wifiLock = null;

  /**
   * True once the orientation check has run for the current foreground stretch. It is reset when
   * an activity stops or is destroyed while none is current.
   */
  protected boolean orientationApplied = false;
  /**
   * Configuration orientation of the first resumed activity. It stays 0 until then, so isLandscape
   * and isPortrait both return false before any resume.
   */
  protected int initialOrientation = 0;

  public CubeApplication() {

    // Runs at construction, earlier than onCreate, so these hosts are in place before any other
    // code in the app runs.
    AppEnvironment.setInstance(storageCallback);
    AppContext.setInstance(eventCallback);
  }

  public static synchronized Activity getCurrentActivity() {

    return (currentActivity != null) ? currentActivity.get() : null;
  }

  public static CubeApplication getInstance() {

    return instance;
  }

  public static synchronized void setCurrentActivity(Activity activity) {

    currentActivity = (activity != null) ? new WeakReference(activity) : null;
  }

  @Override
  public RandomAccessFile openFile(GridVersion gridVersion, String filename, String mode) {

    if (License.isVersionAtLeast(4)) {

      try {

        // Example: grid version number 2 and file name grid.bin give <data
        // dir>assets_rdnaptrans2/grid.bin. getDataDirectory already ends in a slash.
        String file = getDataDirectory() + StringFormat.format("assets_rdnaptrans%d/%s", gridVersion.getVersionNumber(), filename);
        RandomAccessFile scheme = new RandomAccessFile(file, mode);
        return scheme;
      }
      catch (IOException e2) {

        e2.printStackTrace();
        return null;
      }
    }

    return null;
  }

  @Override
  protected void attachBaseContext(Context paramContext) {

    super.attachBaseContext(paramContext);
  }

  @Override
  public File locateFile(GridVersion gridVersion, String file) {

    if (License.isVersionAtLeast(4)) {

      try {
        String path = getDataDirectory()
                + StringFormat.format("assets_rdnaptrans%d/%s", gridVersion.getVersionNumber(), file);
        // Unlike findFile, there is no existence check here, so the caller gets a File whether or
        // not it is on disk.
        File retVal = new File(path);
        return retVal;
      }
      catch (Exception e) {

        e.printStackTrace();
        return null;
      }
    }

    return null;
  }

  public String findFile(String dirName, String filename) {

    if (License.isVersionAtLeast(4)) {

      try {

        String file = getDataDirectory() + dirName + "/" + filename;

        File f = new File(file);

        // There are three outcomes: an empty string when the file is absent, its absolute path
        // when present, and null below license version 4 or on an exception.
        if (!f.exists()) {
          return "";
        }
        else {
          return f.getAbsolutePath();
        }
      }
      catch (Exception e2) {

        e2.printStackTrace();
        return null;
      }
    }

    return null;
  }

  public void initStorage() {

    boolean bFullVersion = !License.isTrial();
    boolean bServicesExpired = License.isExpired();

    AppFolderSetup.registerAppFolders();

    // Folder registration runs for every license, while the two caches are set up only when the
    // license is not a trial.
    if (bFullVersion) {

      PregeoProsigleCache.init(this.getBaseContext());
      PregeoCommentCache.init(this.getBaseContext());
    }

    // Calling getInstance here only forces the settings singleton to be created when the license
    // reports expired.
    if (License.isExpired())
      ServiceSettings.getInstance();
  }

  public CompassSensor getCompassManager() {

    return this.compassManager;
  }

  public String getDataDirectory() {

    String destPath;

    // From license version 5, the app files folder is used. Below that, a legacy
    // /data/data/<package> path is used when it exists as a directory.
    if (License.isVersionAtLeast(5)) {

      destPath = getFilesDir().getPath();
    }
    else {

      String olddataPath = "/data/data/" + this.getPackageName();
      String newdataPath = getFilesDir().getPath();

      File oldpath = new File(olddataPath);

      if (oldpath.exists() && oldpath.isDirectory())
        destPath = olddataPath;
      else
        destPath = newdataPath;
    }

    // The trailing slash lets callers append folder and file names directly.
    if (!destPath.endsWith("/")) {

      destPath = StringUtils.appendSeparator(destPath, "/");
    }

    return destPath;
  }

  public boolean isLandscape() {

    return (initialOrientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
  }

  public boolean isPortrait() {

    return (initialOrientation == android.content.res.Configuration.ORIENTATION_PORTRAIT);
  }

  public RandomAccessFile openRomaniaFile(String file, String mode) {

    if (License.isVersionAtLeast(4)) {

      try {

        String fullPath = getDataDirectory() + "assets_romania/" + file;
        RandomAccessFile ras = new RandomAccessFile(fullPath, mode);
        return ras;
      }
      catch (IOException e) {

        e.printStackTrace();
        return null;
      }
    }

    return null;
  }

  @Override
  public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {

    switch (renderer) {

      case LEGACY:
        android.util.Log.d("CubeApp", "The legacy version of the renderer is used.");
        break;

      case LATEST:
        android.util.Log.d("CubeApp", "The latest version of the renderer is used.");
        break;
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

    // The reference is cleared only when the destroyed activity is the current one, so an activity
    // that has already resumed is kept.
    if (activity.equals(getCurrentActivity()))
      setCurrentActivity(null);

    // With no current activity left, the next resume runs the orientation check again.
    if (getCurrentActivity() == null && this.orientationApplied) {
      this.orientationApplied = false;
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {

    if (activity.equals(getCurrentActivity()))
      setCurrentActivity(null);
  }

  @Override
  public void onActivityResumed(Activity activity) {

    setCurrentActivity(activity);

    // Runs once per foreground stretch. Switching activities inside the app resumes the new
    // activity before the old one stops, so the current reference is never null at that stop and
    // nothing is reset. Only returning from the background triggers the check again.
    if (!this.orientationApplied) {

      this.orientationApplied = true;
      Activity a = getCurrentActivity();

      int orientation = a.getResources().getConfiguration().orientation;

      if (initialOrientation == 0)
        initialOrientation = orientation;
      else if (orientation != initialOrientation) {

        // Configuration orientation codes differ from the ActivityInfo request codes, so they are
        // mapped here. Example: a first resume in portrait stores ORIENTATION_PORTRAIT, and coming
        // back in landscape requests SCREEN_ORIENTATION_SENSOR_PORTRAIT, which allows either
        // portrait direction.
        switch (initialOrientation) {
          case android.content.res.Configuration.ORIENTATION_PORTRAIT:
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            break;
          case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            break;
        }

        a.setRequestedOrientation(orientation);
      }
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {

    if (activity.equals(getCurrentActivity()))
      setCurrentActivity(null);

    if (getCurrentActivity() == null && orientationApplied) {
      orientationApplied = false;
    }
  }

  @Override
  public void onCreate() {

    super.onCreate();

    CubeApplication.instance = this;

    // Crash reporting from local options, collection off (nothing is sent).
    CrashlyticsHelper.initFirebase(this);

    boolean bFullVersion = !License.isTrial();
    boolean bServicesExpired = License.isExpired();

    AppHelper.initAntennaDatabase(this.getApplicationContext());

    // True below license version 6 and false from version 6 on.
    featureFlag = !License.isVersionAtLeast(6);

    DxfSettings.setDistanceConverter(UnitUtils.getDistanceConverter());

    AppSetup.init(this);

    // Registering this object makes the onActivity callbacks above drive currentActivity and the
    // orientation lock.
    this.registerActivityLifecycleCallbacks(this);

    compassManager = new CompassSensor(this);
    compassManager.start();

    try {

      WifiManager wifiManager = (WifiManager) (this.getApplicationContext().getSystemService(Context.WIFI_SERVICE));

      if (wifiManager != null) {

        if (wifiLock == null)
          wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, this.getPackageName());

        // Not reference counted, so the single release in onTerminate frees the lock however many
        // times it was acquired. The isHeld check below skips a second acquire.
        wifiLock.setReferenceCounted(false);

        if (!wifiLock.isHeld()) {
          wifiLock.acquire();
        }
      }
    }
    catch (Exception e) {

      e.printStackTrace();
    }

    try {
      // One receiver gets both plug and unplug broadcasts through two separate registrations.
      registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
      registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    try {

      // Requests the legacy renderer. onMapsSdkInitialized receives the renderer actually chosen
      // and only logs it.
      MapsInitializer.initialize(
              this.getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);

      // osmdroid sends this value as the HTTP User-Agent on its tile requests.
      Configuration.getInstance().setUserAgentValue("com.bratania.cube.v5/200");

    }
    catch (Exception e) {

      e.printStackTrace();
    }
  }

  @Override
  public void onLowMemory() {

    super.onLowMemory();
    // Asks the runtime to run pending finalizers when the system reports low memory.
    System.runFinalization();
  }

  @Override
  public void onTerminate() {

    // Each cleanup step has its own try block, so a failure while closing the project still lets
    // the Wi-Fi lock be released. Android does not call onTerminate on production devices, so this
    // cleanup runs only in emulated process environments.
    try {
      MainController.getInstance().closeProject();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    try {

      if (wifiLock != null) {

        if (wifiLock.isHeld()) {
          wifiLock.release();
          wifiLock = null;
        }
      }
    }
    catch (Exception e) {

      e.printStackTrace();
    }

    super.onTerminate();
  }

  @Override
  public void registerOnProvideAssistDataListener(Application.OnProvideAssistDataListener callback) {

    super.registerOnProvideAssistDataListener(callback);
  }

}
