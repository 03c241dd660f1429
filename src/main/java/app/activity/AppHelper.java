/*
 * Shared static helpers for the app: choosing the start screen and naming strings from the license
 * state, reaching the current or main activity, showing toasts and permission requests, running
 * code on the UI thread, and filling the antenna list at startup. The main activity is held
 * through a weak reference that setMainActivity fills. Most UI helpers read it through
 * getMainActivity or getCurrentActivity and quietly do nothing when it is missing. License checks
 * test trial before expired, so a trial license always takes the trial branch. initAntennaDatabase
 * runs License.initVersion before its own version checks.
 */
package app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.AppMainActivityBase;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.MainNavigationActivityConnector;
import com.bratania.cube.MainNavigationActivityCube;
import com.bratania.cube.MainNavigationActivityCubeSP;
import com.bratania.cube.config.PointList;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.project.cubesp.drg.CubeSP_DRG_MainActivity;
import com.bratania.project.cubesp.sfs.CubeSP_SFS_MainActivity;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.cubesp.CustomizationManager;

import app.files.FileUtils;
import app.speech.Speaker;
import util.StringUtils;
import device.DeviceFamily;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import unnamed.AntennaCodes;

public class AppHelper extends License
{
    /**
     * Fully opaque colour: alpha 255 with red 0, green 117, blue 190.
     */
    public  static final int    BRAND_COLOR = Color.argb(255, 0, 117, 190);
    /**
     * Set only by initAntennaDatabase, from the license and the device locale.
     */
    public static boolean italianSpecific = false;

    /**
     * A weak reference so this static field does not keep a finished activity in memory; get()
     * returns null once it has been collected.
     */
    private static WeakReference<AppMainActivityBase> mainActivityRef = null;
    public static boolean enabled = true;
    public static int variant = 0;
    public static int mode = 0;
    /** Log detail level that the sensor screens read (0 = quiet). */
    public static int verbosity = 0;
    public static String VERSION_NAME = "5.2.0.20211201";

    /**
     * Picks the first screen from the license state, checked in this order: trial, then expired,
     * then the default screen.
     */
    public static Intent getMainIntent(Context context)
    {
        // The customization is loaded only on the expired path, because only that path reads its
        // codes below.
        if (isExpired()) {
            CustomizationManager.getInstance().load(context);
        }

        Intent intent;
        if (isTrial()) {
            intent = new Intent(context, MainNavigationActivityConnector.class);
        } else if (isExpired()) {
            // Example: an expired license whose code matches "STD-DREDGE" but whose version is
            // below 5 falls through to MainNavigationActivityCubeSP.
            if (CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY")) {
                intent = new Intent(context, CubeSP_SFS_MainActivity.class);
            } else if (CustomizationManager.getInstance().matchesCode("STD-DREDGE") && isVersionAtLeast(5)) {
                intent = new Intent(context, CubeSP_DRG_MainActivity.class);
            } else {
                intent = new Intent(context, MainNavigationActivityCubeSP.class);
            }
        } else {
            intent = new Intent(context, MainNavigationActivityCube.class);
        }
        return intent;
    }

    /** Each new solution epoch is republished as the mock location (no-op until MockGps.start). */
    public static void onPositionUpdate() {
        gps.MockGps.dispatchMockLocation();
    }

    /** Called after each raw receiver message the u-blox rover logs; nothing in the app listens for it yet. */
    public static void onRawMessageHandled() {
    }

    /**
     * Compares the locale's three-letter ISO 639 code, so any Italian region counts.
     */
    public static boolean isItalian() {
        return getAppContext().getResources().getConfiguration().locale.getISO3Language().equals("ita");
    }

    /** True when the app runs in Chinese (the GB18030 export encoding and the mu area unit are offered then). */
    public static boolean isChineseLanguage() {
        return getAppContext().getResources().getConfiguration().locale.getISO3Language().equals("zho");
    }

    /**
     * Call this before the toast and string helpers; until then getMainActivity returns null and
     * they do nothing or return an empty string.
     */
    public static void setMainActivity(AppMainActivityBase activity)
    {
        mainActivityRef = new WeakReference<>(activity);
    }

    /**
     * Turns the error type that AntennaCodes extracts from the code into a message, shown centered
     * and not scalable.
     */
    public static void showProjectError(int error)
    {
        int message = R.string.errorCouldNotOpenProject;
        switch (AntennaCodes.getErrorType(error))
        {
            case 0:
                message = R.string.errorCouldNotOpenProject;
                break;
            case 2:
                message = R.string.errorProjectIsDamaged;
                break;
            case 4:
                message = R.string.errorProjectConfigurationFileIsDamaged;
                break;
            // Types other than 0, 2 and 4 keep the generic could-not-open message set above.
            default:
                break;
        }

        AppHelper.showMessageDetailed(message, true, false);
    }

    public static boolean isModeB() {
        return License.isAtLeastVersion(License.versionTwo);
    }

    /**
     * Reads through the main activity, so it returns false when none is registered, because the
     * string is then empty.
     */
    public static boolean isLanguageAuto() {
        String code = AppHelper.getStringResource(R.string.app_language_type);
        return code.equals("0");
    }

    // @return 2 se autorizzato, 3 se richiesto, 1 altrimenti
    public static int requestLocationPermission(boolean request)
    {
        int result = 1;
        // With no main activity the result stays 1 and nothing is requested.
        Activity activity = getMainActivity();
        if (activity != null)
        {
            result = 2;
            // Below API 23 the permission is not checked and 2 is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (request) {
                        // Request code 1000; the user's answer arrives later in the activity's
                        // permission callback, so 3 only means the dialog was started, not that
                        // access was granted.
                        activity.requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1000);
                        result = 3;
                    } else {
                        result = 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null before setMainActivity is called or after the activity has been collected.
     */
    public static AppMainActivityBase getMainActivity()
    {
        AppMainActivityBase result = null;
        if (mainActivityRef != null) {
            result = mainActivityRef.get();
        }
        return result;
    }

    public static Context getAppContext() {
        return CubeApplication.getInstance().getApplicationContext();
    }

    /**
     * Trial is tested before expired, so a license that is both gets the connector prefix;
     * getAppSuffix follows the same order.
     */
    public static String getUserAgentPrefix()
    {
        String result = "BrataniaCube/";
        if (License.isTrial()) {
            result = "BrataniaCubeConnector/";
        } else if (License.isExpired()) {
            result = "BrataniaCubeSP/";
        }
        return result;
    }

    public static String getAppSuffix()
    {
        String result = "Cube-a";
        if (License.isTrial()) {
            result = "Cube-connector";
        } else if (License.isExpired()) {
            result = "Cube-sp";
        }
        return result;
    }

    /**
     * Prefers the activity the application reports as current and falls back to the registered
     * main activity; both can be null.
     */
    public static Activity getCurrentActivity()
    {
        Activity result = CubeApplication.getCurrentActivity();
        if (result == null) {
            result = AppHelper.getMainActivity();
        }
        return result;
    }

    /**
     * Falls back to the application context, so callers get a context even when no activity is
     * alive.
     */
    public static Context getContextOrApp()
    {
        Context result = getCurrentActivity();
        if (result == null) {
            result = getAppContext();
        }
        return result;
    }

    /**
     * Example: an expired license with withPoint true gives ".SPD"; otherwise withPoint false
     * gives "PD".
     */
    public static String getPdName(boolean withPoint)
    {
        return License.isExpired() ? StringUtils.concat(withPoint ? "." : "", "SPD") : StringUtils.concat(withPoint ? "." : "", "PD");
    }

    public static boolean isModeA()
    {
        return License.isAtLeastVersion(License.versionOne);
    }

    public static boolean isModeAlt()
    {
        return License.isAtLeastVersion(License.versionOne);
    }


    /** The point pickers open NewPointListActivity under the same condition as the main menu's data view. */
    public static boolean useNewPointList()
    {
        return isModeAlt();
    }
    public static boolean ensureDevice()
    {
        boolean result = false;
        if (License.isLimited()) {
            result = false;
        } else if (License.isTrial()) {
            result = false;
        }
        return result;
    }

    /**
     * Walks up the parent chain until it finds a view whose context is an Activity; a context that
     * only wraps an activity does not match, and null is returned when the chain runs out.
     */
    public static Activity findActivity(View view)
    {
        Activity activity = null;
        while (view != null)
        {
            if (view.getContext() instanceof Activity)
            {
                activity = (Activity) view.getContext();
                break;
            }
            // Parents that are not views, such as the root's ViewParent, end the walk.
            view = view.getParent() instanceof View ? (View)view.getParent() : null;
        }
        return activity;
    }

    /**
     * The text of a string resource, read from the application context.
     */
    public static String getString(int id) {
        return getAppContext().getString(id);
    }

    /**
     * Unlike getString, this reads through the main activity and returns an empty string when none
     * is registered.
     */
    public static String getStringResource(int id) {
        String result = "";
        Activity activity = getMainActivity();
        if (activity != null) {
            result = activity.getString(id);
        }
        return result;
    }

    /**
     * Startup step: fixes the license version, creates the notifier and speaker singletons, then
     * fills PointList with antenna entries in a fixed order.
     */
    public static void initAntennaDatabase(Context context)
    {
        // Runs first because the isTrial and isVersionAtLeast checks at the end of this method
        // depend on it.
        License.initVersion();

        SurveyNotifier.getInstance();
		Speaker.getInstance(context);

        PointList points = PointList.getInstance();
        PointList.Point2 point;

        // NULL ANTENNA:
        point = new PointList.Point2();
        point.name = "{20464887-9970-49f7-9E5A-B5DFE4ABD52F}";
        point.fixed = false;
        point.remark = "NULLANTENNA";
        point.code = "";
        point.easting = 0.00f;
        point.northing = 0.00f;
        point.elevation = 0.00f;
        point.height = 0.00f;
        // The all-zero entry is always added first, whatever the device.
        points.addPoint(point, false);

        // These entries are added only when the app runs on the matching device family.
        boolean isBrataniaS70G = DeviceFamily.isBrataniaS70G();
        boolean isBrataniaUA32 = DeviceFamily.isBrataniaUT30();

        // SA15 TABLET:
        if (isBrataniaS70G)
        {
            point = new PointList.Point2();
            point.name = "{EE880D6A-AE30-4c6a-BD3F-EC79F0F3FD76}";
            point.fixed = false;
            point.remark = "SA15 (S70G - ON TABLET)";
            point.code = "Bratania";
            point.easting = 0.000f;
            point.northing = 0.065f;
            point.elevation = 0.065f;
            point.height = 0.0125f;
            // addAndCreateNext adds the filled point and returns the point that the following
            // block fills; the last entry of a run uses addPoint because nothing follows it.
            point = DefaultValues.addAndCreateNext(points, point, false);

            // SA15 POLE:
            point.name = "{6D81EF5E-09DB-4c76-8D14-3F82C81A3CC0}";
            point.fixed = false;
            point.remark = "SA15 (S70G - ON POLE)";
            point.code = "Bratania";
            point.easting = 0.000f;
            point.northing = 0.130f;
            point.elevation = 0.130f;
            point.height = 0.0125f;
            points.addPoint(point, false);
        }

        if (isBrataniaUA32)
        {
            point = new PointList.Point2();
            point.name = "{3AFB4EB6-BFE8-4219-A853-5C8E252ED38F}";
            point.fixed = false;
            point.remark = "UA32 (UT30 - ON TABLET)";
            point.code = "Bratania";
            point.easting = 0.000f;
            point.northing = 0.075f;
            point.elevation = 0.075f;
            point.height = 0.04f;
            points.addPoint(point, false);
        }

        point = new PointList.Point2();
        point.name = "{41ADD287-9EBC-47a7-BFB1-5A0128BF6CF3}";
        point.fixed = false;
        point.remark = "SA1500";
        point.code = "Bratania";
        point.easting = 0.000f;
        point.northing = 0.12214f;
        point.elevation = 0.14315f;
        point.height = 0.00f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // SA1800
        point.name = "{AFFC3FC0-4988-4cf2-B0C5-9719647CA6A2}";
        point.fixed = false;
        point.remark = "SA1800";
        point.code = "Bratania";
        point.easting = 0.00f;
        point.northing = 0.21006f;
        point.elevation = 0.21689f;
        point.height = 0.00f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // 3G+C
        point.name = "{A552A6F3-CAAD-4867-8042-6246FC8F7541}";
        point.fixed = false;
        point.remark = "3G+C";
        point.code = "navXperience";
        point.easting = 0.00f;
        point.northing = 0.06052f;
        point.elevation = 0.05704f;
        point.height = 0.00f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // SA45
        point.name = "{C5D6F02C-A897-450a-A06F-4B44B981E306}";
        point.fixed = false;
        point.remark = "SA45";
        point.code = "Bratania";
        point.easting = 0.024f;
        point.northing = 0.022f;
        point.elevation = 0.017f;
        point.height = 0.152f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // SA65
        point.name = "{1D5CB7FE-FDE4-44C3-9DDA-955A0F2B1419}";
        point.fixed = false;
        point.remark = "SA65";
        point.code = "Bratania";
        point.easting = 0.030f;
        point.northing = 0.016f;
        point.elevation = 0.020000001f;
        point.height = 0.152f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // HARXON CSX607A:
        point.name = "{F21F1395-6035-4972-BD64-A2B843F0265B}";
        point.fixed = false;
        point.remark = "CSX607A";
        point.code = "Harxon";
        point.easting = 0.00f;
        point.northing = 0.05764f;
        point.elevation = 0.04855f;
        point.height = 0.00f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // BRATANIA S580:
        point.name = "{9C25CAD9-103D-42CA-9E46-4B2D15825053}";
        point.fixed = false;
        point.remark = "S580 (no pole accessory)";
        point.code = "Bratania";
        point.easting = 0.00f;
        point.northing = 0.12150f;
        point.elevation = 0.11650f;
        point.height = 0.00f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        point.name = "{79713904-955B-4EC1-86A1-75842E8DE075}";
        point.fixed = false;
        point.remark = "S580 (with pole accessory)";
        point.code = "Bratania";
        point.easting = 0.00f;
        point.northing = 0.14650f;
        point.elevation = 0.14150f;
        point.height = 0.00f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // GENERIC:
        // User #1:
        point.name = "{302F97C6-8B6F-4243-9DD4-58BAD11DF8CD}";
        // The three user entries are the only ones marked fixed, and they start with all offsets
        // at zero.
        point.fixed = true;
        point.remark = "#1";
        point.code = "Custom";
        point.easting = 0.00f;
        point.northing = 0.00f;
        point.elevation = 0.00f;
        point.height = 0.00f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // User #2:
        point.name = "{00984B35-36F1-4126-84B2-A4A2BC44B540}";
        point.fixed = true;
        point.remark = "#2";
        point.code = "Custom";
        point.easting = 0.00f;
        point.northing = 0.00f;
        point.elevation = 0.00f;
        point.height = 0.00f;
        point = DefaultValues.addAndCreateNext(points, point, false);

        // User #3:
        point.name = "{CACE8947-B8EB-4D38-B8A5-D2C2DAFD7EEF}";
        point.fixed = true;
        point.remark = "#3";
        point.code = "Custom";
        point.easting = 0.00f;
        point.northing = 0.00f;
        point.elevation = 0.00f;
        point.height = 0.00f;
        // Last entry of the list, so it is added without creating a following point.
        points.addPoint(point, false);

        // In trial mode the flag keeps its previous value; otherwise it is reset and set again
        // only for version 5 or later on an Italian locale.
        if (!isTrial()) {
            italianSpecific = false;
            if (isVersionAtLeast(5)) {
                if (AppHelper.isItalian()) {
                    italianSpecific = true;
                }
            }
        }
    }

    /**
     * Uses the deprecated NetworkInfo API; returns false when the service is missing or no active
     * network is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Activity activity)
    {
        boolean result = false;
        final ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null)
        {
            final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Null or empty input gives false without running the pattern; otherwise the whole text must
     * match Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target)
    {
        boolean result = false;
        if (!TextUtils.isEmpty(target)) {
            result = Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
        return result;
    }

    public static void showMessage(final int id, final boolean centered)
    {
        // The cast requires the registered main activity to be a GeoBaseActivity.
        final GeoBaseActivity activity = (GeoBaseActivity)AppHelper.getMainActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // Checked again inside the task because the activity can be destroyed
                        // between posting and running.
                        if (!isActivityDestroyed(activity)) {
                            activity.showToastResource(id, Toast.LENGTH_SHORT, centered);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same posting pattern as showMessage, but the toast helper picks the display length itself
     * and the text can be scaled.
     */
    public static void showMessageDetailed(final int id, final boolean centered, final boolean scalable)
    {
        final GeoBaseActivity activity = (GeoBaseActivity)AppHelper.getMainActivity();
        if (activity != null && !activity.isDestroyed())
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        activity.showToastResourceAutoLength(id, Toast.LENGTH_SHORT, centered, scalable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows literal text instead of a string resource, through the same main-activity path.
     */
    public static void showText(final String text, final boolean centered, final boolean scalable)
    {
        final GeoBaseActivity activity = (GeoBaseActivity)AppHelper.getMainActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        activity.showToastString(text, Toast.LENGTH_SHORT, centered, scalable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Loads a bitmap from raw resources in RGB_565, without caching:
    public static Bitmap loadBitmap(Context context, int id)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // inPurgeable and inInputShareable are deprecated and ignored on newer Android versions.
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        Bitmap decoded = null;
        try {
            InputStream stream = context.getResources().openRawResource(id);
            decoded = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            bitmap = decoded;
        } catch (Exception exc) {
            exc.printStackTrace();
            try {
                if (decoded != null && !decoded.isRecycled()) {
                    decoded.recycle();
                }
                System.gc();
            } catch (Exception recycle) {
                exc.printStackTrace();
            }
        }
        // Returns null when opening or decoding the resource fails.
        return bitmap;
    }

    /**
     * Returns -2 when the parent is not a ViewGroup, -1 when the view is not among its children,
     * else the index it had; example: the third child gives 2.
     */
    public  static int removeFromParent(View target)
    {
        int result = -2;
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)parent;
            result = -1;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) == target) {
                    group.removeView(target);
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * On the main thread the runnable runs at once, before this returns; from any other thread it
     * is only queued, so the caller cannot rely on it having finished.
     */
    public static void runOnMainThread(Runnable runnable)
    {
        try {
            Looper looper = Looper.getMainLooper();
            Thread mainThread = looper.getThread();
            Thread currentThread = Thread.currentThread();
            if (currentThread == mainThread) {
                runnable.run();
            } else {
                new Handler(looper).post(runnable);
            }
        } catch (Exception e) {
            // When the runnable runs inline, its exceptions are caught and printed here too.
            e.printStackTrace();
        }
    }

    public static Drawable getResourceDrawable(Activity activity, int id) {
        // Activity.getDrawable exists from API 21; older versions use the Resources call.
        if (Build.VERSION.SDK_INT >= 21) {
            return activity.getDrawable(id);
        } else {
            return activity.getResources().getDrawable(id);
        }
    }

    /**
     * A null activity counts as destroyed, so callers can skip work with one check.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity != null) {
            return activity.isDestroyed();
        } else {
            return true;
        }
    }

    public static void showToastResource(int messageId)
    {
        // The text is resolved from the application context on the calling thread, before the task
        // is posted.
        final String message = getAppContext().getString(messageId);
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new MessageDialogTask(activity, message));
        }
    }

    /**
     * Does nothing when there is neither a current nor a main activity.
     */
    public static void showToast(final String message)
    {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new MessageDialogTask(activity, message));
        }
    }

    /**
     * Makes a written file visible to the system's media scan; failures are only printed.
     */
    public static void copyDatabase(final String path)
    {
        try {
            Context context = getCurrentActivity();
            if (context == null) {
                context = CubeApplication.getInstance().getApplicationContext();
            } else {
                // The application context is passed on so the scan does not hold on to an
                // activity.
                context = context.getApplicationContext();
            }
            String ext = FileUtils.getFileExtension(path, true);
            // The extension is compared with its leading dot; example: "job.SPD" on an expired
            // license gives db true, as does any ".db..." extension.
            boolean db = ext.startsWith(".db") || ext.equalsIgnoreCase(getPdName(true));
            FileUtils.scanPath(context, path, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isMockLocationEnabled(Context context, GpsDeviceType deviceType)
    {
        // This device type on an S70G device always reports false, whatever the stored preference
        // says.
        if (deviceType == GpsDeviceType.BrataniaS70G_UBloxRTK && DeviceFamily.isBrataniaS70G()) {
            return false;
        }

        if (deviceType == GpsDeviceType.BrataniaS70_UBloxM8T && DeviceFamily.isBrataniaS70G()) {
            AppHelper.ensureDevice();
        }

        // The preference file name comes from formatKey; a missing entry reads as false.
        SharedPreferences preferences = context.getSharedPreferences(formatKey("scubesp%d.dat"), Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getBoolean("setMockLocations", false);
        }
        return false;
    }
}
