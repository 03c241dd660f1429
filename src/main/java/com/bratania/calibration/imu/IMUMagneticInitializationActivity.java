/*
 * Shows a frame-animation waiting screen and polls every 500 ms until the latest position record
 * has an RTK fix and bit 0x400 of magneticData's quality flags is clear, then finishes with
 * RESULT_OK. magneticData is refreshed from shared state on each CleanupStub event, and both that
 * handler and the poll lock on the activity instance so they never overlap. The static
 * launchIfNeeded gate starts the screen from a parent. It uses the class-level launching flag,
 * launchSucceeded and a lastLaunchTime timeout to suppress repeat launches. onCreate and onStart
 * raise launching, and onStop lowers it.
 */
package com.bratania.calibration.imu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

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

import app.activity.AppHelper;
import gnss.data.AttitudeData;
import events.CleanupStub;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import app.state.StateHolder;

import java.lang.ref.WeakReference;

public class IMUMagneticInitializationActivity extends ActivityWithTopDeviceBar {
    /**
     * While true, launchIfNeeded reports success without starting another instance.
     */
    public static volatile boolean launching = false;
    /**
     * Set true only by an OK result and false by a cancel result; while true, a non-forced
     * launchIfNeeded returns false.
     */
    public static boolean launchSucceeded = false;
    /**
     * Epoch milliseconds, or -1 before any launch. After a launch it is stamped one second in the
     * future, so the 5000 ms window ends about 6 s after the launch.
     */
    public static volatile long lastLaunchTime = -1;

    @BindView(R.id.iv_animation)
    ImageView ivAnimation;

    private PollHandler pollHandler = null;

    /**
     * Read by checkMagneticFixed and written by the event handler, both under the activity's
     * monitor.
     */
    private final AttitudeData magneticData = new AttitudeData(1024);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        synchronized (IMUMagneticInitializationActivity.class) {
            launching = true;
        }

        layoutResId = R.layout.activity_tilt_survey_magnetic;
        readOnly = false;
        showPopup = true;
        super.onCreate(savedInstanceState);
        // The view background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) ivAnimation.getBackground();
        frameAnimation.start();
    }

    @Override
    public void onEventMainThread(CleanupStub event) {
        super.onEventMainThread(event);

        if (event == null)
            return;

        synchronized (this) {
            // Locking the instance keeps checkMagneticFixed from reading the flags while this copy
            // is in progress.
            StateHolder.copyFromShared(magneticData);
        }
    }

    @Override
    public void onStart() {
        synchronized (IMUMagneticInitializationActivity.class) {
            launching = true;
        }

        super.onStart();
        if (pollHandler == null)
            pollHandler = new PollHandler(this);

        // This first poll fires 500 ms after start. Each poll reschedules itself until it
        // succeeds.
        pollHandler.sendMessageDelayed(Message.obtain(pollHandler, 1), 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pollHandler != null) {
            // Dropping pending polls stops checking while the screen is stopped. The next onStart
            // creates a fresh handler and resumes.
            pollHandler.removeMessages(1);
            pollHandler = null;
        }

        synchronized (IMUMagneticInitializationActivity.class) {
            launching = false;
        }
    }

    @Override
    protected void initContent() {
        finish();
    }

    @OnClick
    void OnBtnCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive.
     */
    private static final class PollHandler extends Handler {
        private WeakReference<IMUMagneticInitializationActivity> activityRef;

        public PollHandler(IMUMagneticInitializationActivity activity) {
            activityRef = new WeakReference<IMUMagneticInitializationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    boolean finished = false;
                    // If the activity has been collected, finished stays false and the poll is
                    // still rescheduled.
                    IMUMagneticInitializationActivity activity = activityRef.get();
                    if (activity != null) {
                        finished = checkMagneticFixed(activity);
                        if (finished) {
                            // Clearing the reference turns any message still queued into a no-op.
                            activityRef.clear();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }

                    if (!finished) {
                        sendMessageDelayed(Message.obtain(this, 1), 500);
                    }
                }
            }
        }
    }

    // Returns true once polling should stop and the activity can close.
    static boolean checkMagneticFixed(IMUMagneticInitializationActivity activity) {
        synchronized (activity) {
            GpsPosData rtkPosData = null;
            try {
                SessionHandle pVAdjuster = SolutionManager.getSharedInstance();
                try {
                    // The finally below releases traceLock whether fillRecord returns or throws.
                    // notifyStatus on the record runs in the outer finally.
                    rtkPosData = ((SolutionManager) pVAdjuster).lockWithTrace("MustClose()").fillRecord(null, "MustClose");
                } finally {
                    ((SolutionManager) pVAdjuster).traceLock.unlock("MustClose()");
                }
                // A missing record and a non-RTK fix both show the Not_Fixed toast, so it repeats
                // on every 500 ms poll.
                if (rtkPosData == null) {
                    activity.showToastResource(R.string.Not_Fixed, Toast.LENGTH_SHORT, false);
                    return false;
                } else if (!rtkPosData.getFixStatus().isRtkFix()) {
                    activity.showToastResource(R.string.Not_Fixed, Toast.LENGTH_SHORT, false);
                    return false;
                } else if ((activity.magneticData.qualityFlags & 0x400) != 0) {
                    // flag still set: keep polling
                    return false;
                }
                // Reached only with an RTK-fixed record and bit 0x400 clear.
                return true;
            } catch (Exception ex) {
                // Any exception counts as not finished, so polling continues.
                ex.printStackTrace();
            } finally {
                if (rtkPosData != null) {
                    rtkPosData.notifyStatus("MustClose");
                }
            }

            return false;
        }
    }

    /**
     * Returns true when a launch is started or treated as pending, and false when skipped. For
     * example, a non-forced call 3000 ms after a launch stamped at T+1000 computes 2000 < 5000 and
     * returns true without launching.
     */
    public static boolean launchIfNeeded(GeoBaseActivity parent, boolean force) {
        synchronized (IMUMagneticInitializationActivity.class) {
            if (!force) {
                Activity activity = AppHelper.getCurrentActivity();
                // Unless forced, the main survey screen always passes. A top-bar activity must
                // allow event handling for this class, and any other activity passes.
                if (activity != MainSurveyActivity.getInstance()) {
                    if (activity instanceof ActivityWithTopDeviceBar) {
                        GeoEventBaseActivity geAc = (ActivityWithTopDeviceBar) activity;
                        if (geAc == null)
                            return false;
                        if (!geAc.isEventHandlingEnabled(IMUMagneticInitializationActivity.class))
                            return false;
                    } else if (activity instanceof TPSDoMeasureActivity) {
                        TPSDoMeasureActivity getAc = (TPSDoMeasureActivity) activity;
                        if (getAc == null)
                            return false;
                    }
                }
            }

            if (!force && launchSucceeded)
                return false;

            long currTime = System.currentTimeMillis();

            if (launching)
                return true;

            // A stamp more than 5000 ms old is refreshed, and the launch proceeds.
            if (!force && lastLaunchTime >= 0) {
                if ((currTime - lastLaunchTime) < 5000)
                    return true; // still on time-out

                lastLaunchTime = currTime;
            } else {
                // A forced call or a first launch resets the success flag and skips the timeout.
                lastLaunchTime = currTime;
                launchSucceeded = false;
            }

            try {
                launching = true;
                launchSucceeded = false;
                // The result callbacks record whether the user finished with OK or cancelled.
                parent.startTrackedActivity(new Intent(parent, IMUMagneticInitializationActivity.class), 1, new ActivityResultHandler() {
                    @Override
                    public void onOkResult(Intent data) {
                        launchSucceeded = true;
                    }

                    @Override
                    public void onCancelResult(Intent data) {
                        launchSucceeded = false;
                    }
                });
            } catch (Exception ex) {
                // Clearing launching lets a later call retry. The method still stamps the time and
                // returns true.
                launching = false;
                ex.printStackTrace();
            }

            lastLaunchTime = System.currentTimeMillis() + 1000;
            return true;
        }
    }

}
