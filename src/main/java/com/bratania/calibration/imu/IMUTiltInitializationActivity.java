/*
 * Shows a waiting screen with an animation until the receiver reports an RTK fix and the attitude
 * quality flags pass, then finishes with RESULT_OK; the cancel button finishes with
 * RESULT_CANCELED. The static launchIfNeeded gates, throttles and starts the screen as a tracked
 * activity whose handler records the outcome in resultReceived. While the screen is started,
 * FixPollHandler calls isFixed every 500 ms. Event callbacks copy shared attitude state into
 * calibrationState and isFixed reads it, both under the activity's monitor, while the static flags
 * are changed under the class monitor that launchIfNeeded holds.
 */
package com.bratania.calibration.imu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.GeoEventBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.survey.MainSurveyActivity;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.tps.TPSDoMeasureActivity;

import events.CleanupStub;
import gnss.data.AttitudeData;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.activity.AppHelper;
import app.state.StateHolder;

import java.lang.ref.WeakReference;

public class IMUTiltInitializationActivity extends ActivityWithTopDeviceBar
{
    private static final int MSG_POLL_FIX = 1;
    @BindView(R.id.iv_animation)
    ImageView ivAnimation;
    /**
     * Written by onEventMainThread and read by isFixed, both locked on this activity, so a poll
     * does not overlap a copy.
     */
    private AttitudeData calibrationState = new AttitudeData(1);
    private FixPollHandler pollHandler = null;
    /**
     * -1 until the first launch; after each launch it is set one second past the launch time.
     */
    public static volatile long lastStartMillis = -1;
    /**
     * Set by the tracked result handler on RESULT_OK; while true, unforced launches are refused.
     */
    public static boolean resultReceived = false;
    /**
     * True from launch until onStop, and launchIfNeeded returns early while it is set, so a second
     * copy is not started.
     */
    public static volatile boolean inForeground = false;

    @OnClick(R.id.button_cancel)
    void OnBtnCancelClicked()
    {
        // The tracked result handler takes the cancel branch and clears
        // resultReceived.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Holds the activity only weakly, so queued messages don't keep a finished activity alive.
     * Each message runs isFixed; on success it clears the reference, sets RESULT_OK and finishes,
     * otherwise it posts the next poll 500 ms later.
     */
    private static final class FixPollHandler extends Handler
    {
        private WeakReference<IMUTiltInitializationActivity> activityRef;

        public FixPollHandler(IMUTiltInitializationActivity act)
        {
            super();
            activityRef = new WeakReference<IMUTiltInitializationActivity>(act);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == MSG_POLL_FIX)
            {
                boolean isFixed = false;
                IMUTiltInitializationActivity act = activityRef.get();
                if (act != null)
                {
                    isFixed = IMUTiltInitializationActivity.isFixed(act);
                    if (isFixed)
                    {
                        activityRef.clear();
                        act.setResult(RESULT_OK);
                        act.finish();
                    }
                }
                if (!isFixed)
                {
                    Message m = new Message();
                    m.what = MSG_POLL_FIX;
                    sendMessageDelayed(m, 500);
                }
            }
        }
    }

    /**
     * Returns false only when an unforced launch is refused by the screen check or by an accepted
     * result. Returns true when the screen is already shown, lies within the throttle window, or
     * has just been started. force skips both refusals and the throttle.
     */
    public static synchronized boolean launchIfNeeded(GeoBaseActivity baseActivity, boolean force)
    {
        // The main survey screen passes this check, and so does any screen that is not a top-bar
        // activity; a top-bar screen must allow event handling for this class.
        if (!force)
        {
            Activity currentActivity = AppHelper.getCurrentActivity();
            if (currentActivity != MainSurveyActivity.getInstance())
            {
                if (currentActivity instanceof ActivityWithTopDeviceBar)
                {
                    GeoEventBaseActivity tba = (ActivityWithTopDeviceBar) currentActivity;
                    if(tba == null)
                        return false;
                    if (!tba.isEventHandlingEnabled((Class<?>) IMUTiltInitializationActivity.class))
                        return false;
                }
                else if (currentActivity instanceof TPSDoMeasureActivity)
                {
                    TPSDoMeasureActivity tpsactivity = (TPSDoMeasureActivity) currentActivity;
                    if (tpsactivity == null)
                        return false;
                }
            }
        }

        // once the user has confirmed the calibration, don't open it again unless forced
        if (!force && resultReceived)
            return false;
        long now = System.currentTimeMillis();
        if (inForeground) // already being shown, don't change anything
            return true;
        // A forced or first launch restarts the throttle; otherwise a call within 5000 ms of
        // lastStartMillis returns true without starting. Example: a launch at t=0 leaves
        // lastStartMillis=1000; a call at t=5500 gives 4500 < 5000 and is skipped, while one at
        // t=6100 gives 5100 and launches.
        if (force || (lastStartMillis < 0))
        {
            lastStartMillis = now;
            resultReceived = false;
        }
        else if (now - lastStartMillis < 5000)
            return true;
        else
            lastStartMillis = now;

        try
        {
            // Set before the start call so later calls return early even before onCreate runs; if
            // starting throws it is reset, but the timestamp below is still set.
            inForeground = true;
            resultReceived = false;
            Intent intent = new Intent(baseActivity, IMUTiltInitializationActivity.class);
            baseActivity.startTrackedActivity(intent,
                    1, new ActivityResultHandler()
                    {
                        @Override
                        public void onOkResult(Intent data)
                        {
                            resultReceived = true;
                        }

                        @Override
                        public void onCancelResult(Intent data)
                        {
                            resultReceived = false;
                        }
                    }
            );
        }
        catch (Exception e)
        {
            inForeground = false;
            e.printStackTrace();
        }
        // the next start is blocked for five seconds counted from one second ahead
        lastStartMillis = System.currentTimeMillis() + 1000;
        return true;
    }

    /**
     * Returns true only when a position record exists, its fix is RTK fixed and the quality flags
     * pass. The solution lock is held only while the record is filled and is released in finally.
     * The do/while(false) is a breakable block: each failed check shows the Not_Fixed toast and
     * leaves result false, and any exception also gives false.
     */
    static boolean isFixed(IMUTiltInitializationActivity activity)
    {
        synchronized (activity)
        {
            boolean result = false;
            SessionHandle handle = SolutionManager.getSharedInstance();
            GpsPosData gpsPosition = null;
            try
            {
                gpsPosition = ((SolutionManager) handle).lockWithTrace("MustClose()").fillRecord(null, "MustClose");
            }
            finally
            {
                ((SolutionManager) handle).traceLock.unlock("MustClose()");
            }
            try
            {
                do
                {
                    if (gpsPosition == null)
                    {
                        activity.showToastResource(R.string.Not_Fixed, 0, false);
                        break;
                    }
                    if (!gpsPosition.getFixStatus().isRtkFix())
                    {
                        activity.showToastResource(R.string.Not_Fixed, 0, false);
                        break;
                    }
                    int flags = activity.calibrationState.qualityFlags;
                    // Bit 0x400 alone is enough. Otherwise 0x002 passes, while 0x003 fails because
                    // 0x003 & 0x45 = 0x1.
                    boolean isTilt = (flags & 0x400) != 0;
                    if (isTilt)
                        result = true;
                    else
                    {
                        // ready (0x2) with none of the flags 0x1, 0x4 and 0x40 set
                        result = (flags & 0x45) == 0 && (flags & 2) != 0;
                    }
                }
                while (false);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                result = false;
            }
            finally
            {
                // notifyStatus runs on every exit path whenever a record was obtained.
                if (gpsPosition != null)
                    gpsPosition.notifyStatus("GPSPositionData.recycle()");
            }
            return result;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        synchronized (IMUTiltInitializationActivity.class)
        {
            inForeground = true;
        }
        layoutResId = R.layout.activity_tilt_survey_initialize;
        readOnly = false;
        showPopup = true;
        super.onCreate(savedInstanceState);
        AnimationDrawable holderanimation = (AnimationDrawable) ivAnimation.getBackground();
        holderanimation.start();
    }

    @Override
    public void onEventMainThread(CleanupStub event)
    {
        super.onEventMainThread(event);
        if (event == null)
            return;
        // Same monitor as isFixed, so a poll never reads calibrationState in the middle of a copy.
        synchronized (this)
        {
            StateHolder.copyFromShared(calibrationState);
        }
    }

    @Override
    public void onStart()
    {
        synchronized (IMUTiltInitializationActivity.class)
        {
            inForeground = true;
        }
        super.onStart();
        // A new handler is made after creation or after onStop dropped it, and each start posts
        // the first poll 500 ms later.
        if (pollHandler == null)
            pollHandler = new FixPollHandler(this);
        Message m = new Message();
        m.what = MSG_POLL_FIX;
        pollHandler.sendMessageDelayed(m, 500);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Removing queued polls stops the loop while the screen is hidden; clearing inForeground
        // lets launchIfNeeded start it again.
        if (pollHandler != null)
        {
            pollHandler.removeMessages(MSG_POLL_FIX);
            pollHandler = null;
        }
        synchronized (IMUTiltInitializationActivity.class)
        {
            inForeground = false;
        }
    }

    @Override
    protected void initContent()
    {
        finish();
    }
}
