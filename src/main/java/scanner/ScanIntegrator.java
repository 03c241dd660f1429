/*
 * Options are gathered in two steps. The setters store them in a template intent and return this
 * so calls can be chained. initiateScan then copies them into an explicit intent for the chosen
 * capture activity and starts it under REQUEST_CODE. The host activity's result callback hands its
 * three arguments to parseActivityResult, which turns the reply extras into a ScanResult.
 */
package scanner;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a barcode capture screen for a result and reads the text it returns.
 */
public class ScanIntegrator {
    /** Request code of the capture screen. */
    public static final int REQUEST_CODE = 0x0000c0de;
    /** Result extras of the capture screen. */
    public static final String EXTRA_RESULT = "SCAN_RESULT";
    public static final String EXTRA_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    /** Request extras. */
    public static final String EXTRA_PROMPT = "PROMPT_MESSAGE";
    public static final String EXTRA_CAMERA_ID = "SCAN_CAMERA_ID";
    public static final String EXTRA_BEEP_ENABLED = "BEEP_ENABLED";
    public static final String EXTRA_ORIENTATION_LOCKED = "SCAN_ORIENTATION_LOCKED";

    private final Activity activity;
    private Class<?> captureActivity;
    /**
     * Holds the options only as extras and is never started itself; setting the same option twice
     * keeps the last value.
     */
    private final Intent extras = new Intent();

    public ScanIntegrator(Activity activity) {
        this.activity = activity;
    }

    public ScanIntegrator setCaptureActivity(Class<?> captureActivity) {
        this.captureActivity = captureActivity;
        return this;
    }

    public ScanIntegrator setPrompt(String prompt) {
        extras.putExtra(EXTRA_PROMPT, prompt);
        return this;
    }

    public ScanIntegrator setCameraId(int cameraId) {
        extras.putExtra(EXTRA_CAMERA_ID, cameraId);
        return this;
    }

    public ScanIntegrator setBeepEnabled(boolean enabled) {
        extras.putExtra(EXTRA_BEEP_ENABLED, enabled);
        return this;
    }

    public ScanIntegrator setOrientationLocked(boolean locked) {
        extras.putExtra(EXTRA_ORIENTATION_LOCKED, locked);
        return this;
    }

    public void initiateScan() {
        // setCaptureActivity must have been called first, since this explicit intent names that
        // class.
        Intent intent = new Intent(activity, captureActivity);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The scanned text for the capture screen's result, or null for any other request. */
    public static ScanResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        // Null here means the result belongs to another request; a cancelled scan, or one with no
        // intent, instead gives a ScanResult whose two values are null.
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new ScanResult(intent.getStringExtra(EXTRA_RESULT), intent.getStringExtra(EXTRA_RESULT_FORMAT));
        }
        return new ScanResult(null, null);
    }
}
