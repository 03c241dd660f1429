package com.bratania.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.bratania.cube.CubeApplication;
import com.bratania.cube.config.WmsConfig;
import com.bratania.cube.v5.R;
import com.bratania.custom.ButtonEx;
import com.bratania.custom.PagesButtonsHorizLayout;
import com.bratania.custom.PagesButtonsVerticalLayout;
import com.bratania.custom.maps.BackgroundMapView;
import com.bratania.survey.DrawPanelViewBase;
import com.bratania.survey.SurveyNotifier;
import com.bratania.survey.cubesp.CustomizationManager;
import com.bratania.wms.WmsServerStore;
import com.bratania.wmslib.VisibleLayerRec;
import com.bratania.wmslib.WmsServerRec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.AntennaCodes;

import app.log.Logger2;

import app.activity.AppHelper;
import activity.ImageEx;
import app.activity.License;
import app.activity.RequestHandler;
import app.activity.ResultCallback;
import app.activity.ResultHandler;

import beltabex.CommConnection;
import util.NumberParser;
import app.refs.GlobalObjRefsMgr;
import screen.ScreenSetup;
import app.gnss.cube.SensorState;
import app.survey2.ServiceSettings;
import app.speech.Speaker;
import tasks.KeepAliveTask;
import tasks.MainSenderTask;
import text.StringFormat;
import app.ui.theme.ThemeSelector;

/**
 * Base activity offering view helpers, listener dispatching and activity-result handling.
 */
public abstract class GeoBaseActivity extends FragmentActivity
        implements OnClickListener,
        OnLongClickListener,
        SeekBar.OnSeekBarChangeListener,
        ResultCallback {
    public static final int NO_VALUE = 0;

    /**
     * The statics below are shared by every instance of this activity in the process. All access
     * to them is bracketed by enter/exit on the matching Logger2 object.
     */
    private final static Logger2 keepAliveSync = new Logger2("Cube-sp-ka-xsync");
    private static int keepAliveCount = 0;
    private static KeepAliveTask keepAliveTask = null;
    private static HandlerThread keepAliveThread = null;
    private static Handler keepAliveHandler = null;
    private final static Logger2 mainSenderSync = new Logger2("Cube-sp-ms-xsync");
    private static int mainSenderCount = 0;
    private static MainSenderTask mainSenderTask = null;
    private static HandlerThread mainSenderThread = null;
    private static Handler mainSenderHandler = null;

    private ArrayList<ResultHandler> pendingResults = null;
    private PeriodicTask periodicTask = null;
    private Handler periodicHandler = null;
    protected String projectName = null;
    protected ProjectReferences activeProjectDataSource = null;
    private final Hashtable<Integer, OnClickListener> clickListeners = new Hashtable<>(8);
    private final Hashtable<Integer, OnLongClickListener> longClickListeners = new Hashtable<>(8);
    private final Hashtable<Integer, OnSeekBarChangeListener> seekBarListeners = new Hashtable<>(8);
    protected final List<Dialog> openDialogs;

    /**
     * Construct this base Activity.
     */
    public GeoBaseActivity() {
        new ImageEx();
        openDialogs = new ArrayList<Dialog>();
    }

    /*
     * Recursively set android:enabled value for a ViewGroup.
     * The recursion processes only ViewGroup objects.
     */
    private void setEnabledRecursive(ViewGroup vg, boolean value) {
        // The group itself and every descendant, at any depth, get the same enabled state.
        vg.setEnabled(value);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child == null)
                continue;
            if (child instanceof ViewGroup)
                setEnabledRecursive((ViewGroup) child, value); // recursive call
            else
                child.setEnabled(value);
        }
    }

    /*
     * This method is called by the base-activity onCreate().
     */
    protected PeriodicTask createPeriodicTask(Handler handler) {
        return new PeriodicTask(handler);
    }

    /**
     * The {@link OnSeekBarChangeListener} for the widget with the specified {@code viewId}.
     * The result may be null.
     *
     * @param viewId A valid view ID
     * @return The {@link OnSeekBarChangeListener} instance (may be null)
     */
    public synchronized OnSeekBarChangeListener getSeekBarListener(int viewId) {
        return seekBarListeners.get(viewId);
    }

    /**
     * The algorithm to be executed by the {@link PeriodicTask} when the periodic alarm check is not active.
     */
    protected void onPeriodicTick() {
    }

    /**
     * Hides the keyboard
     */
    public void hideKeyboard() {
        try {
            if (!AppHelper.isActivityDestroyed(this)) {
                // hideSoftInputFromWindow needs a window token. When nothing has focus, the decor
                // view supplies it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                Window wnd = getWindow();
                View vFocus = null;
                if (wnd != null) {
                    vFocus = wnd.getCurrentFocus();
                    if (vFocus == null) vFocus = wnd.getDecorView();
                }
                if (vFocus != null) imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recursively set the OnClickListener for the referenced view
     *
     * @param rootView The root view to start with
     * @param clickListener The click listener to be used for this view
     */
    public void attachClickListenerRecursive(View rootView, OnClickListener clickListener) {
        // AdapterView rejects setOnClickListener with a RuntimeException, so AdapterViews are
        // skipped together with their children. The pages-button layouts and their children are
        // also left untouched.
        if (rootView instanceof AdapterView || rootView instanceof PagesButtonsVerticalLayout || rootView instanceof PagesButtonsHorizLayout) return;

        // Children are handled before their parent. Only views that are clickable at call time get
        // the listener, and any listener they already had is replaced.
        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachClickListenerRecursive(group.getChildAt(i), clickListener);
            }
        }
        if (rootView.isClickable()) {
            rootView.setOnClickListener(clickListener);
        }
    }

    /**
     * Recursively set the OnClickListener for the Decor View
     */
    public void attachClickListenerToDecor() {
        View decor = getWindow().getDecorView();
        // The decor view's clickable views are routed to onClick. There they reach only listeners
        // stored through setClickListener and the related methods.
        attachClickListenerRecursive(decor, this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    /**
     * Read a double value from the text of the {@link EditText} view with the specified {@code viewId}.
     * If missing view or if an unparsable value is specified, value 0.0 is returned (without any warning message).
     *
     * @param viewId The text box ID
     * @return The double value of the associated view
     */
    public double readDouble(int viewId) {
        // Missing or empty fields become "", which is parsed with the 0.0 default. Surrounding
        // spaces are trimmed, so " 12.5 " reads as 12.5.
        String valueString = getEditTextOrDefault(viewId, "");
        valueString = valueString.trim();
        return NumberParser.parseDouble(valueString, 0.0);
    }

    /**
     * Reads a text value from the specified {@link TextView} type view.
     * If missing view, an empty string is returned (without any warning message).
     *
     * @param viewId The text view ID
     * @return The string value of the associated view
     */
    public String readText(int viewId) {
        TextView view = findViewById(viewId);
        if (view == null)
            return "";
        CharSequence str = view.getText();
        if (str == null)
            return "";
        // Unlike getEditTextOrDefault, the result here is trimmed.
        return str.toString().trim();
    }

    /**
     * Returns the state of the {@link ToggleButton} with the specified {@code viewId}.
     *
     * @param viewId The toggle-button ID
     * @return The state of the toggle-button (checked or not)
     */
    protected boolean isToggleChecked(int viewId) {
        ToggleButton tb = findViewById(viewId);
        return tb != null && tb.isChecked();
    }

    /**
     * Sets the {@link OnClickListener} for the view with the specified {@code viewId}.
     *
     * @param viewId The view ID,
     * for which the {@link OnClickListener} is to be set
     * @param clickListener The {@link OnClickListener} instance to be set
     */
    protected void setOnClickById(int viewId, OnClickListener clickListener) {
        View view = findViewById(viewId);
        if (view != null)
            view.setOnClickListener(clickListener);
    }

    /**
     * Reads the ActiveProjectDataSource, from GlobalObjRefsMgr if the starting {@link Intent} references one.
     */
    protected void initActiveProjectDataSource() {
        // The project's default source is loaded first and is replaced only when the Intent names
        // a global reference. A failed lookup or a wrong type becomes a RuntimeException. A lookup
        // returning null is caught by the final check.
        this.activeProjectDataSource = ProjectReferences.getOrCreate(this.projectName);

        Intent intent = getIntent();
        if (intent != null) {
            String objRef = intent.getStringExtra("$_ACTIVE_REFS_$");
            if (objRef != null && !objRef.isEmpty()) {
                try {
                    this.activeProjectDataSource = (ProjectReferences) GlobalObjRefsMgr.requireInstance().get(objRef);
                }
                catch (Exception e) {
                    throw new RuntimeException("Invalid CADParameters ObjectReference!");
                }
            }
        }
        if (this.activeProjectDataSource == null)
            throw new RuntimeException("The ActiveProjectDataSource must not be null!");
    }

    /**
     * Returns true if the application runs in portrait mode,
     * false otherwise.
     *
     * @return True if the application runs in portrait mode
     */
    protected boolean isCubeApplicationReady() {
        // This reports CubeApplication.isPortrait(). The cast requires the application class to be
        // CubeApplication.
        CubeApplication app = (CubeApplication) getApplication();
        return app.isPortrait();
    }

    /**
     * Displays a toast message, using a message {@code R} type ID.
     * <p>
     * Toast's length will depend on the message length.
     * </p>
     *
     * @param resId The message ({@code R} type) ID
     * @param toastGravity The toast gravity
     * @param isForgetable Indicates that the message is not to be spoken if the SurveyNotifier toast/speaker tts mode is selected
     */
    public void showToastResource(int resId, int toastGravity, boolean isForgetable) {
        if (AppHelper.isActivityDestroyed(this))
            return;

        try {
            String text = getString(resId);
            if (text != null && text.isEmpty() == false) {
                // Texts longer than 32 characters use 1 (Toast.LENGTH_LONG), others use 0
                // (LENGTH_SHORT). For example, a 33-character message gets the long duration.
                int durationLong = text.length() > 32 ? 1 : 0;
                Toast toast = Toast.makeText(this, text, durationLong);
                if (toastGravity != 0) toast.setGravity(toastGravity, 0, 0);
                toast.show();
                if (!isForgetable) {
                    String sMsg = getString(resId);
                    if (SurveyNotifier.isModeEnabled(6)) Speaker.speak(6, sMsg);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Displays a toast message, using a message {@code R} type ID.
     * <p>
     * Toast's length will depend on the message length.
     * </p>
     *
     * @param resId The message ({@code R} type) ID
     * @param toastGravity The toast gravity
     * @param forceLong Indicate if the toast is to be issued a long period of time
     * @param isForgetable Indicates that the message is not to be spoken if the SurveyNotifier toast/speaker tts mode is selected
     */
    public void showToastResourceAutoLength(int resId, int toastGravity, boolean forceLong, boolean isForgetable) {
        if (AppHelper.isActivityDestroyed(this))
            return;

        // There is no try block here, so an error from getString or the toast reaches the caller.
        String text = getString(resId);
        if (text != null && text.isEmpty() == false) {
            int durationLong = (forceLong || text.length() > 32) ? 1 : 0;
            Toast toast = Toast.makeText(this, text, durationLong);
            if (toastGravity != 0) toast.setGravity(toastGravity, 0, 0);
            toast.show();
            if (!isForgetable) {
                String sMsg = getString(resId);
                if (SurveyNotifier.isModeEnabled(6)) Speaker.speak(6, sMsg);
            }
        }
    }

    /**
     * Displays a Toast message, using the specified {@code resId} formatted with the given value.
     *
     * @param resId  A string resource identifier containing the message
     * @param value A string containing the value to format into the message (may be null)
     * @param isForgetable Indicates that the message is not to be spoken if the SurveyNotifier toast/speaker tts mode is selected
     */
    public void showFormattedToast(int resId, String value, boolean isForgetable) {
        // There is no destroyed-activity check here. An unknown resId throws from getString before
        // the try. A null value shows the resource text unformatted.
        String text = getString(resId);
        if (text == null)
            return;

        try {
            if (value != null)
                text = StringFormat.format(text, value);
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            if (!isForgetable && SurveyNotifier.isModeEnabled(6)) Speaker.speak(6, text);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remove a result-handler from the list of pending result-handlers.
     *
     * @param resultHadler The result-handler to remove
     */
    @Override
    public synchronized void onResult(ResultHandler resultHadler) {
        if (this.pendingResults != null)
            this.pendingResults.remove(resultHadler);
    }

    /**
     * Displays a Toast message containing specified string appearing depending on its length.
     *
     * @param text The toast string
     * @param toastGravity The toast gravity
     * @param forceLong Indicate if the toast is to be issued a long period of time
     * @param isForgetable Indicates that the message is not to be spoken if the SurveyNotifier toast/speaker tts mode is selected
     */
    public void showToastString(String text, int toastGravity, boolean forceLong, boolean isForgetable) {
        if (text != null && text.isEmpty() == false && !AppHelper.isActivityDestroyed(this)) {
            int durationLong = (forceLong || text.length() > 32) ? 1 : 0;
            Toast toast = Toast.makeText(this, text, durationLong);
            if (toastGravity != 0) toast.setGravity(toastGravity, 0, 0);
            toast.show();
            if (!isForgetable && SurveyNotifier.isModeEnabled(6)) Speaker.speak(6, text);
        }
    }

    /**
     * Displays a short Toast message containing specified string.
     *
     * @param text The toast string
     * @param isForgetable Indicates that the message is not to be spoken if the SurveyNotifier toast/speaker tts mode is selected
     */
    public void showToastText(String text, boolean isForgetable) {
        try {
            if (text != null) {
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                if (!isForgetable && SurveyNotifier.isModeEnabled(6)) Speaker.speak(6, text);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Displays a message (toast) after a specified period of time (in millis).
     *
     * @param text The message text
     * @param isLong Indicate if toast should be issued a long period of time
     * @param isForgetable Indicates that the message is not to be spoken if the SurveyNotifier toast/speaker tts mode is selected
     * @param delayMillis The delay before the toast is shown
     */
    public void showToastDelayed(final String text, final boolean isLong, final boolean isForgetable, int delayMillis) {
        try {
            // The toast is posted to the main looper, so this can be called from any thread. The
            // destroyed check happens when the toast is shown, not when it is scheduled.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastString(text, 0, isLong, isForgetable);
                }
            }, delayMillis);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Issue an {@link Intent} for starting child-Activity for result.
     *
     * @param intent The {@link Intent} to start
     * @param requestCode The activity request-code
     * @param resultHandler The handler to use for activity-result handling
     */
    public void startTrackedActivity(Intent intent, int requestCode, ActivityResultHandler resultHandler) {
        // The handler is registered before the launch, so it is already pending when the result
        // arrives.
        resultHandler.requestCode = requestCode;
        addPendingResult(resultHandler);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Find the {@link ResultHandler} according to the request (code) and dispatch the result to it.
     *
     * @param callback The callback for activity-result handling
     * @param requestCode The code of the starting {@link Intent}
     * @param resultCode The returned code from the called activity
     * @param intent The result {@link Intent} from the operation (may be null)
     * @return The found {@link ResultHandler} instance (may be null)
     */
    public ResultHandler dispatchActivityResult(ResultCallback callback, int requestCode, int resultCode, Intent intent) {
        ResultHandler resultHandler = null;

        if (this.pendingResults != null) {
            // move backwards, to find the most recently registered pending handler
            for (int i = this.pendingResults.size(); i > 0; i--) {
                try {
                    ResultHandler handler = this.pendingResults.get(i - 1);

                    if (handler.getRequestCode() != requestCode)
                        continue;

                    resultHandler = handler;

                    // For a SimpleResultHandler, a non-empty label for the result code means the
                    // request is repeated instead of being delivered. "*" repeats it without a
                    // toast. An empty label delivers the result normally.
                    if (handler instanceof SimpleResultHandler) {
                        SimpleResultHandler sh = (SimpleResultHandler) handler;
                        String message = sh.getLabel(resultCode);
                        if (!message.isEmpty()) {
                            // inform user, if necessary
                            if (!message.equals("*"))
                                showToastString(message, 0, false, false);
                            // then retry the request
                            sh.execute();
                            sh.postAction.run();
                        }
                        else
                            handler.onActivityResult(callback, requestCode, resultCode, intent);
                    }
                    else {
                        handler.onActivityResult(callback, requestCode, resultCode, intent);
                    }

                    break;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return resultHandler;
    }

    /**
     * Issue an {@link Intent} for starting child-Activity for result, through the post-action {@link Runnable}
     * of the result-handler, which can be run again to repeat the request.
     *
     * @param intent The {@link Intent} to start
     * @param requestCode The request-code which specifies the type of the activity to start
     * @param resultHandler The result-handler class instance to invoke after the activity completion
     */
    public void startDeferredActivity(final Intent intent, final int requestCode, final SimpleResultHandler resultHandler) {
        // postAction does both the handler's execute() and the launch. It runs once now and is
        // kept so dispatchActivityResult can repeat the request.
        resultHandler.requestCode = requestCode;
        resultHandler.postAction = new Runnable() {
            @Override
            public void run() {
                resultHandler.execute();
                startActivityForResult(intent, requestCode);
            }
        };
        addPendingResult(resultHandler);
        resultHandler.postAction.run();
    }

    /**
     * Request the focus for the view with the specified {@code viewId}, after a short delay.
     *
     * @param viewId The view ID
     */
    protected void requestFocusDelayed(final int viewId) {
        // The view is looked up only when the runnable fires, 50 ms later. A view that is missing
        // at that moment is skipped silently.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(viewId);
                if (view != null) {
                    try {
                        view.setFocusableInTouchMode(true);
                        view.setFocusable(true);
                        view.requestFocus();
                    }
                    catch (Exception ignored) {
                    }
                }
            }
        }, 50L);
    }

    /**
     * Set the visibility for the view with the specified {@code viewId}.
     *
     * @param viewId The widget ID
     * @param visibility The view visibility
     * @return True if the view exists, false otherwise
     */
    public boolean setViewVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
            return true;
        }
        else
            return false;
    }

    /**
     * Enables/disables the view with the specified {@code viewId}, or its whole hierarchy according to the {@code subViews} parameter.
     *
     * @param viewId The view ID
     * @param enabled If true, the view is enabled
     * @param subViews If true (and the view is a {@link ViewGroup} type), all views contained by the root {@link ViewGroup} will be affected
     */
    public void setViewEnabled(int viewId, boolean enabled, boolean subViews) {
        View view = findViewById(viewId);
        if (view != null) {
            if (subViews && view instanceof ViewGroup)
                setEnabledRecursive((ViewGroup) view, enabled);
            else
                view.setEnabled(enabled);
        }
    }

    /**
     * Enables/disables the view with the specified {@code viewId}.
     *
     * @param viewId The view ID
     * @param enabled If true, the view is enabled
     * @return True if the view exits, false otherwise
     */
    public boolean setViewEnabledIfFound(int viewId, boolean enabled) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setEnabled(enabled);
            return true;
        }
        else
            return false;
    }

    /**
     * Make the view focusable or not.
     *
     * @param viewId The view ID
     * @param focusable If true, the view can have focus
     * @return True if the view exists, false otherwise
     */
    protected boolean setViewFocusable(int viewId, boolean focusable) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setFocusable(focusable);
            return true;
        }
        else
            return false;
    }

    /**
     * Make the view focusable or not in touch mode.
     *
     * @param viewId The view ID
     * @param focusInTouchMode If true, the view can have focus in touch mode
     * @return True if the view exists, false otherwise
     */
    protected boolean setViewFocusableInTouchMode(int viewId, boolean focusInTouchMode) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setFocusableInTouchMode(focusInTouchMode);
            return true;
        }
        else
            return false;
    }

    /**
     * Set the text value for the {@link TextView} view or the button text for the {@link ButtonEx} view specified by {@code viewId}.
     * A null text is replaced by an empty string.
     *
     * @param viewId The view ID
     * @param sText The text to set to the view
     * @return True if the view exists and it is of a supported type, false otherwise
     */
    public boolean setTextOrButtonText(int viewId, String sText) {
        // TextView is checked first, so a Button, being a TextView, takes that branch. ButtonEx is
        // reached only for views that are not TextViews.
        if (sText == null) sText = "";
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(sText);
            return true;
        }
        else if (view instanceof ButtonEx) {
            ((ButtonEx) view).setTextString(sText);
            return true;
        }
        else
            return false;
    }

    /**
     * Set the text value for the {@link EditText} view specified by {@code viewId}.
     * The text can be of null value.
     *
     * @param viewId The widget ID
     * @param sText The string text to set to the view (may be null)
     * @return True if the view exists, false otherwise
     */
    public boolean setEditTextValue(int viewId, String sText) {
        if (sText == null)
            sText = "";
        EditText edit = findViewById(viewId);
        if (edit != null) {
            edit.setText(sText);
            return true;
        }
        else
            return false;
    }

    /**
     * Read the text value of the {@link EditText} view with the specified {@code viewId}.
     * If the view is missing or the text is null or empty, returns the {@code sDefaultValue} string.
     *
     * @param viewId The text box ID
     * @param sDefaultValue The default value to return
     * @return The string value of the associated view
     */
    protected String getEditTextOrDefault(int viewId, String sDefaultValue) {
        EditText edit = findViewById(viewId);
        Editable editable;
        // Only null or empty text falls back to the default. Whitespace-only text is returned
        // unchanged.
        String text = (edit != null && (editable = edit.getText()) != null) ? editable.toString() : null;
        return (text == null || text.isEmpty()) ? sDefaultValue : text;
    }

    /**
     * Read the text value of the {@link AppCompatEditText} view.
     * If the text is null or empty, returns the {@code sDefaultValue} string.
     *
     * @param editText The text box instance
     * @param sDefaultValue The default value to return
     * @return The string value of the text box view
     */
    protected String getTextOrDefault(AppCompatEditText editText, String sDefaultValue) {
        Editable editable = editText.getText();
        String text = (editable != null) ? editable.toString() : null;
        return (text == null || text.isEmpty()) ? sDefaultValue : text;
    }

    /**
     * A ButtonEx is not changed directly. Its text is set through the pages-buttons layout by the
     * same ID.
     */
    protected boolean setButtonTextRes(int viewId, int stringResId) {
        View view = findViewById(viewId);
        if (view instanceof Button) {
            // simple Button case
            ((Button) view).setText(stringResId);
            return true;
        }
        else if (view instanceof ButtonEx) {
            // ButtonEx case
            return setPagesButtonTextRes(viewId, stringResId);
        }

        return false;
    }

    /**
     * Set the text for the {@link Button} (or {@link ButtonEx}) with the specified {@code viewId}.
     *
     * @param viewId A valid view ID
     * @param text a valid UTF8 text string
     * @return True if the view exits, false otherwise
     */
    protected boolean setButtonTextString(int viewId, String text) {
        View view = findViewById(viewId);
        if (view instanceof Button) {
            ((Button) view).setText(text);
            return true;
        }
        else if (view instanceof ButtonEx) {
            return setPagesButtonTextString(viewId, text);
        }
        return false;  // resource not found
    }

    /**
     * Set the text color for the {@link Button} with the specified {@code viewId}.
     *
     * @param viewId The view ID
     * @param textColor The text color
     * @return True if the color has been set, false otherwise
     */
    protected boolean setButtonTextColor(int viewId, int textColor) {
        // The color is applied only when License.isVersionBelow(6) is true. Otherwise false is
        // returned even if the button exists.
        if (License.isVersionBelow(6)) {
            Button btn = findViewById(viewId);
            if (btn != null) {
                btn.setTextColor(textColor);
                return true;
            }
        }
        return false;  // resource not found
    }

    /**
     * Returns the text of the {@link Button} (or {@link ButtonEx}) with the specified {@code viewId}.
     *
     * @param viewId The view ID
     * @return The button text
     */
    protected String getButtonText(int viewId) {
        View view = findViewById(viewId);
        if (view instanceof Button) {
            CharSequence text = ((Button) view).getText();
            if (text != null) {
                return text.toString();
            }
        }
        else if (view instanceof ButtonEx) {
            String text = getPagesButtonText(viewId);
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    /**
     * Make the {@link Button} with the specified {@code viewId} clickable or not.
     *
     * @param viewId  The view ID
     * @param clickable If True, the button is clickable
     * @return True if the specified {@code viewId} exists, false otherwise
     */
    protected boolean setButtonClickable(int viewId, boolean clickable) {
        Button btn = findViewById(viewId);
        if (btn != null) {
            btn.setClickable(clickable);
            return true;
        }
        else {
            return false;  // resource not found
        }
    }

    /**
     * Enable/disable the pages-button with the specified {@code viewId}.
     *
     * @param viewId The view ID
     * @param enabled If true, the button is enabled
     * @return The pages-buttons layout result, false if the layout is missing
     */
    protected boolean setPagesButtonEnabled(int viewId, boolean enabled) {
        PagesButtonsVerticalLayout pager = getPagesButtonsLayout();
        if (pager != null)
            return pager.setEnabledById(viewId, enabled);
        else
            return false;
    }

    protected boolean setPagesButtonTextRes(int viewId, int stringResId) {
        PagesButtonsVerticalLayout pager = getPagesButtonsLayout();
        return pager != null && pager.setButtonText(viewId, getString(stringResId)) != null;
    }

    /**
     * Until the decor view is shown, the text is handed to a posted PagesButtonTextSetter and
     * false is returned.
     */
    protected boolean setPagesButtonTextString(int viewId, String text) {
        Window wnd = getWindow();
        if (wnd != null) {
            View decorView = wnd.getDecorView();
            if (decorView != null) {
                if (decorView.isShown()) {
                    PagesButtonsVerticalLayout pager = getPagesButtonsLayout();
                    return pager != null && pager.setButtonText(viewId, text) != null;
                }
                // not shown yet: set the text later
                decorView.post(new PagesButtonTextSetter(this, viewId, text));
            }
        }
        return false;
    }

    /**
     * Set the visibility of the pages-button with the specified {@code viewId}.
     *
     * @param viewId The view ID
     * @param visibility The button visibility
     * @return The pages-buttons layout result, false if the layout is missing
     */
    protected boolean setPagesButtonInt(int viewId, int visibility) {
        PagesButtonsVerticalLayout pager = getPagesButtonsLayout();
        if (pager != null)
            return pager.setVisibilityById(viewId, visibility);
        else
            return false;
    }

    /**
     * Change visibility for the sequence of pages-buttons identified by {@code viewIds}.
     *
     * @param buttonVisibility The button visibility
     * @param viewIds          The button IDs
     * @return True if the pages-buttons layout exists, false otherwise
     */
    protected boolean setPagesButtonsGroup(int buttonVisibility, int... viewIds) {
        PagesButtonsVerticalLayout pager = getPagesButtonsLayout();
        if (pager != null) {
            // The method returns true whenever the layout exists, whatever the pager does with
            // each ID.
            for (int i : viewIds)
                pager.setVisibilityById(i, buttonVisibility);
            return true;
        }
        else
            return false;
    }

    /**
     * This returns null until the decor view is shown or when the pages layout is missing.
     * getButtonText then falls back to "".
     */
    protected String getPagesButtonText(int viewId) {
        Window wnd = getWindow();
        if (wnd != null) {
            View decorView = wnd.getDecorView();
            if (decorView != null && decorView.isShown()) {
                PagesButtonsVerticalLayout pager = getPagesButtonsLayout();
                if (pager != null)
                    return pager.getButtonText(viewId);
            }
        }
        return null;
    }

    /**
     * Returns the current visibility of the pages-button with the specified {@code viewId}
     * ({@code View.GONE} if the pages-buttons layout is missing).
     *
     * @param viewId The button ID
     * @return The current visibility
     */
    protected int getPagesButtonVisibility(int viewId) {
        PagesButtonsVerticalLayout pager = getPagesButtonsLayout();
        if (pager != null)
            return pager.getVisibilityById(viewId);
        else
            return View.GONE;
    }

    /**
     * The pages layout is always looked up by the fixed ID layoutPagesButtons. Any other view type
     * under that ID counts as missing.
     */
    protected PagesButtonsVerticalLayout getPagesButtonsLayout() {
        View view = findViewById(R.id.layoutPagesButtons);
        return (view instanceof PagesButtonsVerticalLayout) ? (PagesButtonsVerticalLayout) view : null;
    }

    /**
     * Select/unselect the {@link RadioButton} of the specified {@code viewId}.
     *
     * @param viewId The radio button ID
     * @param checked If true, the radio-button will be checked
     * @return True if the view exits, false otherwise
     */
    protected boolean setRadioButtonChecked(int viewId, boolean checked) {
        RadioButton rb = findViewById(viewId);
        if (rb != null) {
            rb.setChecked(checked);
            return true;
        }
        else
            return false;
    }

    /**
     * Returns the state of the {@link RadioButton} with the specified {@code viewId}.
     *
     * @param viewId The radio button ID
     * @return The state of the radio button (checked or not)
     */
    protected boolean isRadioButtonChecked(int viewId) {
        RadioButton rb = findViewById(viewId);
        return rb != null && rb.isChecked();
    }

    /**
     * Select/unselect the {@link CheckBox} of the specified {@code viewId}.
     *
     * @param viewId The check-box ID
     * @param checked If true, the check-box will be checked
     * @return True if the view exits, false otherwise
     */
    protected boolean setCheckBoxChecked(int viewId, boolean checked) {
        CheckBox cb = findViewById(viewId);
        if (cb != null) {
            cb.setChecked(checked);
            return true;
        }
        else
            return false;
    }

    /**
     * Returns the state of the {@link CheckBox} with the specified {@code viewId}.
     *
     * @param viewId The check-box ID
     * @return The state of the check-box (checked or not)
     */
    protected boolean isCheckBoxChecked(int viewId) {
        CheckBox cb = findViewById(viewId);
        return cb != null && cb.isChecked();
    }

    /**
     * Select/unselect the {@link ToggleButton} of the specified {@code viewId}.
     *
     * @param viewId The toggle-button ID
     * @param checked If true, the toggle-button will be checked
     * @return True if the view exits, false otherwise
     */
    protected boolean setToggleChecked(int viewId, boolean checked) {
        ToggleButton tb = findViewById(viewId);
        if (tb != null) {
            tb.setChecked(checked);
            return true;
        }
        else
            return false;
    }

    /**
     * Bind the activity click listener for the widget identified by {@code viewId}.
     *
     * @param viewId The view ID
     * @return True if the view is found and the listener has been bound, false otherwise
     */
    protected boolean bindClickListener(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(this);
            return true;
        }
        return false;
    }

    /**
     * Returns the WMS server configured for the background map, with its visible layers, or null if none is enabled.
     *
     * @return The configured {@link WmsServerRec} (may be null)
     */
    public WmsServerRec getWmsServer() {
        // The visible layers are replaced by copies of the configured ones. The copy is made while
        // holding the config's lock, so the list is not read while it is being changed. A missing
        // server gives null even when WMS is enabled.
        WmsConfig config = WmsConfig.getInstance();
        if (config.isEnabled() && !config.getServerName().isEmpty()) {
            WmsServerRec rec = WmsServerStore.getInstance().findByGuid(config.getServerName(), true);
            if (rec != null) {
                rec.options = config.getOptions();
                List<VisibleLayerRec> layers = rec.layers;
                // The copy happens under the config's own lock.
                synchronized (config) {
                    layers.clear();
                    for (VisibleLayerRec layer : config.visibleLayers) {
                        layers.add(new VisibleLayerRec(layer));
                    }
                }
            }
            return rec;
        }
        return null;
    }

    /**
     * A stub to be overridden in derived classes, to set up the window.
     */
    protected void onSetupWindow() {
        // nothing to do here
    }

    /**
     * A stub to be overridden in derived classes.
     */
    public void onLayoutReady() {
        // nothing to do here
    }

    /**
     * A stub to be overridden in derived classes.
     */
    public void onBackgroundMapReady(BackgroundMapView mapView) {
        // nothing to do here
    }

    public DrawPanelViewBase getDrawPanelView() {
        return null;
    }

    public ImageEx getCanvasBitmap() {
        return null;
    }

    /** Whether onCreate keeps the screen on; a subclass may clear it before super.onCreate. */
    protected boolean mKeepScreenAwake = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 1M. Apply theme
        ThemeSelector.applyTheme(this);

        // 2M. Call super class
        super.onCreate(savedInstanceState);

        try {
            Window wnd = getWindow();
            if (wnd != null) { // 3M. Set the screen alwaysOn
                if (mKeepScreenAwake)
                    wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 4M. Set window-feature to hide title bar
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // 5M. If necessary, set full-screen window
                if (((CubeApplication) getApplication()).isLandscape()) {
                    wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            // This subclass hook runs after the window flags are set and before ScreenSetup.apply.
            onSetupWindow();

            // 6M. Set window status
            ScreenSetup.apply(this);

            // The first run is delayed by one interval. If a subclass returns no task, the handler
            // is dropped so that onDestroy has nothing to remove.
            synchronized (this) {	// 7M. Create the periodic task
                this.periodicHandler = new Handler(Looper.getMainLooper());
                this.periodicTask = createPeriodicTask(this.periodicHandler);
                if (this.periodicTask != null)
                    this.periodicHandler.postDelayed(this.periodicTask, this.periodicTask.getInterval());
                else
                    this.periodicHandler = null;
            }
            // The shared workers are started only when License.isExpired() returns true. onDestroy
            // calls the stop methods on every instance.
            boolean isEncrypted = License.isExpired();
            if (isEncrypted) {
                startKeepAlive();
                startMainSender();
            }

            // The "requestCode" extra is written by this class's startActivity overrides in the
            // launching activity. A value of -1 means a plain start, and no handler lookup is
            // done.
            int activityRequestCode = getIntent().getIntExtra("requestCode", -1);
            // Only handlers already registered on this instance are searched, newest first. Only
            // RequestHandler entries with the same code are considered, and the first match is
            // called once.
            if (activityRequestCode != -1 && pendingResults != null) {
                // iterate backwards, to find the most recently registered handler
                for (int i = pendingResults.size(); i > 0; i--) {
                    try {
                        ResultHandler resultHandler = pendingResults.get(i - 1);
                        if (resultHandler instanceof RequestHandler) {
                            if (resultHandler.getRequestCode() == activityRequestCode) {
                                ((RequestHandler) resultHandler).onRequest(this, activityRequestCode);
                                break;
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The framework teardown runs first, and the shared workers and periodic task are released
        // after it.
        super.onDestroy();
        try {
            stopKeepAlive();
            stopMainSender();
            if (this.periodicHandler != null) {
                if (this.periodicTask != null) {
                    this.periodicHandler.removeCallbacks(this.periodicTask);
                    this.periodicTask = null;
                }
                this.periodicHandler = null;
            }

            // Each dialog is dismissed inside its own try, so one failure does not keep the rest
            // open. The list is emptied afterwards. Subclasses add their dialogs to openDialogs so
            // they are closed here.
            synchronized (this) {
                // close all open dialogs
                for (Dialog dlg : openDialogs) {
                    try {
                        if (dlg.isShowing()) {
                            dlg.dismiss();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                openDialogs.clear();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every registered view has this activity as its own listener, and the real listener is looked
     * up by view ID. Skipping the case where the stored listener is this activity prevents onClick
     * from calling itself endlessly. A view with no stored entry is ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();	// get the view ID
        OnClickListener clickListener;
        synchronized (this) {
            clickListener = clickListeners.get(viewId);
        }
        // A listener equal to this activity is never called back, for the same recursion reason as
        // above.
        if (clickListener != null && clickListener != this)
            clickListener.onClick(view);
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            int viewId = v.getId();	// get the view ID
            OnLongClickListener longClickListener;
            synchronized (this) {
                longClickListener = longClickListeners.get(viewId);
            }
            // When no listener is stored, false is returned, so the long click is not consumed.
            if (longClickListener != null && longClickListener != this)
                return longClickListener.onLongClick(v);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            int viewId = seekBar.getId();
            OnSeekBarChangeListener sbc = getSeekBarListener(viewId);
            // The same self-check as in onClick applies here: the seek bar's own listener is this
            // activity.
            if (sbc != null && sbc != this) {
                sbc.onProgressChanged(seekBar, progress, fromUser);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            int viewId = seekBar.getId();
            OnSeekBarChangeListener sbc = getSeekBarListener(viewId);
            if (sbc != null && sbc != this) {
                sbc.onStartTrackingTouch(seekBar);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            int viewId = seekBar.getId();
            OnSeekBarChangeListener sbc = getSeekBarListener(viewId);
            if (sbc != null && sbc != this) {
                sbc.onStopTrackingTouch(seekBar);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            CubeApplication.setCurrentActivity(this);
            // The alarm panel is refreshed each time the activity comes to the front, after it
            // becomes the current activity.
            updateAlarmPanel(1, 1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The extra is overwritten with -1, so a reused Intent cannot carry an earlier request
            // code into the child's onCreate lookup.
            intent.putExtra("requestCode", -1);
            super.startActivity(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The request code is copied into the Intent so that the child's onCreate can find its
            // RequestHandler. A launch failure, such as no matching activity, is only printed, and
            // the caller gets no signal.
            intent.putExtra("requestCode", requestCode);
            super.startActivityForResult(intent, requestCode);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("requestCode", requestCode);
            super.startActivityForResult(intent, requestCode, options);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set the on-click listener for the view with the specified {@code viewId}.
     *
     * @param viewId The widget ID
     * @param clickListener The {@link OnClickListener} instance for the view
     */
    public synchronized void setClickListener(int viewId, OnClickListener clickListener) {
        View view = findViewById(viewId);
        if (view != null) {
            clickListeners.put(viewId, clickListener);
            // The view always gets this activity as its listener, and the given one is kept in the
            // table. The last call for an ID wins. The listener must not be null, because
            // Hashtable rejects null values.
            view.setOnClickListener(this);
        }
    }

    /**
     * Set the on-long-click listener for the view with the specified {@code viewId}.
     *
     * @param viewId The widget ID
     * @param longClickListener The {@link OnLongClickListener} instance for the view
     */
    public synchronized void setLongClickListener(int viewId, OnLongClickListener longClickListener) {
        View view = findViewById(viewId);
        if (view != null) {
            longClickListeners.put(viewId, longClickListener);
            view.setOnLongClickListener(this);
        }
    }

    /**
     * Set the on-click listener for the views whose {@code viewIds} are specified in the list.
     *
     * @param viewIds The array of widget ID's
     * @param clickListener The {@link OnClickListener} instance for the views
     */
    public synchronized void setClickListeners(int[] viewIds, OnClickListener clickListener) {
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            if (view != null) {
                clickListeners.put(viewId, clickListener);
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Set the seek-bar listener for the views whose {@code viewIds} are specified in the list.
     *
     * @param viewIds The array of widget ID's
     * @param seekBarChangeListener The {@link OnSeekBarChangeListener} instance for the views
     */
    public synchronized void setSeekBarListeners(int[] viewIds, OnSeekBarChangeListener seekBarChangeListener) {
        for (int viewId : viewIds) {
            // The ID must refer to a SeekBar. The assignment cast throws otherwise, and IDs that
            // are not found are skipped.
            SeekBar seekBar = findViewById(viewId);
            if (seekBar != null) {
                seekBarListeners.put(viewId, seekBarChangeListener);
                seekBar.setOnSeekBarChangeListener(this);
            }
        }
    }

    /**
     * Set a "Finish" click-listener for the view with the specified {@code viewId}.
     *
     * @param viewId The widget ID
     */
    public synchronized void setFinishOnClick(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            clickListeners.put(viewId, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            view.setOnClickListener(this);
        }
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The request-code of the child activity
     * @param resultCode The returned code
     * @param data The result {@link Intent}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // base class interceptor
        ResultHandler resultHandler = dispatchActivityResult(this, requestCode, resultCode, data);
        // The framework handler is reached only when no pending handler matched the request code.
        // A matched handler that threw still counts as matched.
        if (resultHandler == null)
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Add a result-handler to the list of pending result-handlers, if not already present.
     *
     * @param resultHadler The result handler instance to add
     */
    public void addPendingResult(ResultHandler resultHadler) {
        // The list is created on first use. Duplicates by equals() are ignored, so registering a
        // handler twice leaves a single entry.
        if (this.pendingResults == null)
            this.pendingResults = new ArrayList<>();
        if (this.pendingResults.contains(resultHadler) == false)
            this.pendingResults.add(resultHadler);
    }

    /**
     * Returns the {@link ProjectReferences} instance (the referenced data source) belonging to current project.
     *
     * @return The {@link ProjectReferences} instance (the referenced data source)
     */
    public synchronized ProjectReferences getActiveProjectDataSource() {
        // The source is loaded lazily, under the same lock as the other synchronized members, so
        // it is initialised only once.
        if (this.activeProjectDataSource == null)
            initActiveProjectDataSource();
        return this.activeProjectDataSource;
    }

    /**
     * The keep-alive thread, handler and task are static, so all activity instances in the process
     * share them. The count is raised before any creation step. If creation throws, the count
     * stays raised, and the matching stopKeepAlive still balances it. The thread and the
     * handler/task pair are each created only while missing.
     */
    public void startKeepAlive() {
        try {
            keepAliveSync.enter("Install-keep-alive");
            ++keepAliveCount;
            if (keepAliveThread == null) {
                keepAliveThread = new HandlerThread("Cube-sp-keepalive");
                // This is a Java thread priority on the 1-10 scale, above the default of 5.
                keepAliveThread.setPriority(7);
                keepAliveThread.start();
            }
            if (keepAliveHandler == null) {
                keepAliveHandler = new Handler(keepAliveThread.getLooper());
                keepAliveTask = new KeepAliveTask(keepAliveHandler, 500);
                keepAliveTask.start();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            keepAliveSync.exit("Install-keep-alive");
        }
    }

    /**
     * Only the call that brings the shared count to zero tears anything down. Earlier calls just
     * lower the count. The task callbacks are removed before the thread's looper is stopped, so no
     * queued run is left on the handler.
     */
    public void stopKeepAlive() {
        try {
            keepAliveSync.enter("Uninstall-keep-alive");
            if (--keepAliveCount == 0) {
                if (keepAliveHandler != null) {
                    if (keepAliveTask != null) {
                        keepAliveHandler.removeCallbacks(keepAliveTask);
                        keepAliveTask = null;
                    }
                    keepAliveHandler = null;
                }
                if (keepAliveThread != null) {
                    // quitSafely() exists only from API 18 and lets messages that are already due
                    // still run. quit() drops pending messages. interrupt() is the last resort
                    // when both report false.
                    if (Build.VERSION.SDK_INT >= 18) {
                        if (!keepAliveThread.quitSafely() && !keepAliveThread.quit())
                            keepAliveThread.interrupt();
                    } else {
                        if (!keepAliveThread.quit())
                            keepAliveThread.interrupt();
                    }
                    keepAliveThread = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            keepAliveSync.exit("Uninstall-keep-alive");
        }
    }

    /**
     * This uses the same reference-counted scheme as startKeepAlive, with its own counter, thread
     * and guard object, so the two workers start and stop independently.
     */
    public void startMainSender() {
        try {
            mainSenderSync.enter("Install-main-sender");
            ++mainSenderCount;
            if (mainSenderThread == null) {
                mainSenderThread = new HandlerThread("Cube-sp-mainsender");
                mainSenderThread.setPriority(7);
                mainSenderThread.start();
            }
            if (mainSenderHandler == null) {
                mainSenderHandler = new Handler(mainSenderThread.getLooper());
                mainSenderTask = new MainSenderTask(mainSenderHandler, 50);
                mainSenderTask.start();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            mainSenderSync.exit("Install-main-sender");
        }
    }

    /**
     * The shared sender is torn down only when the count reaches zero. Its callbacks are removed
     * first, then its looper is stopped, following the same API 18 split as the keep-alive thread.
     */
    public void stopMainSender() {
        try {
            mainSenderSync.enter("Uninstall-main-sender");
            if (--mainSenderCount == 0) {
                if (mainSenderHandler != null) {
                    if (mainSenderTask != null) {
                        mainSenderHandler.removeCallbacks(mainSenderTask);
                        mainSenderTask = null;
                    }
                    mainSenderHandler = null;
                }
                if (mainSenderThread != null) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        if (!mainSenderThread.quitSafely() && !mainSenderThread.quit())
                            mainSenderThread.interrupt();
                    } else {
                        if (!mainSenderThread.quit())
                            mainSenderThread.interrupt();
                    }
                    mainSenderThread = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            mainSenderSync.exit("Uninstall-main-sender");
        }
    }

    /**
     * Return the density scaling factor for the Display.
     *
     * @return the display density expressed as dpi relative to a 160 dpi screen.
     */
    public float getDensity() {
        // For example, a 240 dpi screen gives 1.5 and a 480 dpi screen gives 3.0.
        return getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * The return value is the permission state before asking. The request itself, with code 1,
     * completes asynchronously. Below API 23 permissions are granted at install, so true is
     * returned.
     */
    public boolean requestCameraPermission() {
        ArrayList<String> permReqList = new ArrayList<String>();
        boolean isPermitted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPermitted = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (!isPermitted) {
                permReqList.add(Manifest.permission.CAMERA);
            }
            final String[] reqArray = new String[permReqList.size()];
            int index2 = 0;
            for (String s : permReqList) {
                reqArray[index2++] = s;
            }
            if (reqArray.length > 0) {
                try {
                    requestPermissions(reqArray, 1);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            isPermitted = true;
        }
        return isPermitted;
    }

    /**
     * Update the alarm panel state.
     *
     * @param status The current alarm status
     * @param errorMask The current alarm error state
     */
    protected void updateAlarmPanel(int status, int errorMask) {
        // The panel is changed only on a visibility transition, so repeated calls with the same
        // state do not fire onAlarmStateChanged again. When the error state is not 0 and not 1,
        // the panel is left as it is. While License.isExpired() is false and the status ordinal is
        // 1, nothing changes.
        LinearLayout llAlarmPanel = findViewById(R.id.ll_alarmpanel);
        if (llAlarmPanel != null) {
            if (AntennaCodes.ordinal(status) != 1) {
                // alarm not active: hide the panel if visible
                if (llAlarmPanel.getVisibility() != View.GONE) {
                    llAlarmPanel.setVisibility(View.GONE);
                    onAlarmStateChanged(false);
                }
            }
            else if (License.isExpired()) {
                // check the error state
                int errorState = AntennaCodes.ordinal(errorMask);
                if (errorState != 0) {
                    if (errorState == 1 && llAlarmPanel.getVisibility() != View.VISIBLE) {
                        llAlarmPanel.setVisibility(View.VISIBLE);
                        // set alarm text
                        TextView alarmText = llAlarmPanel.findViewById(R.id.tv_alarm_text);
                        if (alarmText != null) {
                            alarmText.setText(R.string.emergencystop_alarm_text);
                        }
                        onAlarmStateChanged(false);
                    }
                }
                else if (llAlarmPanel.getVisibility() != View.GONE) {
                    llAlarmPanel.setVisibility(View.GONE);
                    onAlarmStateChanged(false);
                }
            }
        }
    }

    /**
     * An action implemented by the derived classes, triggered when the alarm panel changes.
     *
     * @param warningAlarm The alarm level
     */
    protected void onAlarmStateChanged(boolean warningAlarm) {
        // nothing to do here
    }

    /**
     * Check the trolley alarm state and manages it
     */
    protected void checkTrolleyAlarm() {
        // Nothing happens until ServiceSettings has an instance. The setting must be exactly "yes"
        // to select the older inclinometer packets.
        ServiceSettings settings = ServiceSettings.peekInstance();
        if (settings != null) {
            // check if we use older inclinometer packets
            boolean useOldStyleInclinometer = settings.getString("canuseolderinclinometerpkt", "").equals("yes");
            // check trolley state
            SensorState sensorState = CommConnection.getInstance().querySensorState(CustomizationManager.getInstance().matchesCode("STD-ROOFTROLLEY"), useOldStyleInclinometer, -1);
            // The panel is updated only once the sensor reports ready. countF decides which of the
            // two error arguments is passed.
            if (sensorState.ready) {
                if (sensorState.firstCount == 4) {
                    updateAlarmPanel(2, 2);
                }
                else {
                    updateAlarmPanel(2, 1);
                }
            }
        }
    }

    /**
     * This task reschedules itself on the given handler every getInterval() ms until onDestroy
     * removes its callbacks.
     */
    public class PeriodicTask implements Runnable {
        protected Handler handler = null;	// the handler to perform the tasks
        private volatile long lastRunTime = -1L;	// last time algorithm ran

        /**
         * Construct a default periodic task.
         *
         * @param handler The handler instance to perform the tasks
         */
        public PeriodicTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * The tasks to perform periodically.<br>
         *
         * @see #getInterval()
         */
        public void tick() {
            // Only one of the two paths runs per tick. Subclass work runs when License.isExpired()
            // is false, and the trolley alarm check runs when it is true.
            if (!License.isExpired()) {
                // perform tasks
                onPeriodicTick();
            }
            else
                checkTrolleyAlarm();
        }

        /**
         * Implements {@code Runnable} interface to reschedule periodic tasks.
         */
        @Override
        public void run() {
            // With -1 as the never-ran marker, the first call always ticks. After that a tick runs
            // only when strictly more than getInterval() ms have passed. With 160 ms, a wake-up
            // exactly 160 ms after the last tick is skipped and the next one, about 320 ms after,
            // runs. The task is rescheduled whether or not it ticked and even if tick() throws.
            long now = System.currentTimeMillis();
            long interval = getInterval();
            // check if it's time to run
            if (lastRunTime == -1L || (now - lastRunTime) > interval) {
                lastRunTime = now;
                try {
                    tick();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // re-schedule the task
            handler.postDelayed(this, interval);
        }

        /**
         * Returns the period (in millis) of the task.
         *
         * @return the task period
         */
        public long getInterval() {
            // At 160 ms there are at most 6.25 runs per second. Because of the strict comparison
            // in run(), the actual spacing is usually longer.
            return 160L;
        }
    }

    /** getDrawPanelView under the name the map layers use. */
    public DrawPanelViewBase getDrawPanel() {
        return getDrawPanelView();
    }

    /** The map settings of a screen with a map; none here (survey and CAD screens override it). */
    public app.activity.PreferenceStore getNavigationHelper() {
        return null;
    }

    /** getWmsServer under the name the WMS layers use. */
    public WmsServerRec buildWmsServerRec() {
        return getWmsServer();
    }
}
