/*
 * Drives an IMU tilt calibration screen: a start press checks for an RTK fixed solution through
 * the shared SolutionManager and, if one is found, sends a pole calibration command to the
 * receiver. The receiver's reply arrives as a StringPair event, which starts a chain of
 * CalibrationStepRunnable runs on the main-thread handler; each run enters the state scheduled by
 * the one before and posts itself again after 14000 or 2500 ms. updateUi maps the current state to
 * status text, colours, animation and direction image, while ProgressUpdater polls every 200 ms to
 * fill the progress bar from stepStartTime and stepDuration. calState, pendingState and errorCode
 * are shared by these paths and are mostly changed under the activity's monitor. The static
 * calibrationActive flag is set in onCreate and onStart and cleared in onStop and on exit.
 */
package com.bratania.calibration.imu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import gnss.receiver.DeviceManager;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.GPSQueryAntHeightActivity;
import com.bratania.survey.record.GpsPosData;

import events.DelayedEvent;
import events.StringPair;

import gnss.solution.SolutionManager;

import java.util.Locale;

import text.StringFormat;

import unnamed.AntennaCodes;

import app.activity.AppHelper;

public class IMUTiltCalibrationActivity extends ActivityWithTopDeviceBar {

    @BindView(R.id.button_back)
    Button btnBack;

    @BindView(R.id.button_startstop)
    Button btnStartStop;

    @BindView(R.id.button_exit)
    Button btnExit;

    @BindView(R.id.calstep_progressbar)
    ProgressBar calStepProgressBar;

    @BindView(R.id.textView_PoleHeight)
    TextView tvPoleHeight;

    @BindView(R.id.tv_status)
    TextView tvStatus;

    @BindView(R.id.iv_man_animation)
    ImageView ivManAnimation;

    @BindView(R.id.iv_dir_animation)
    ImageView ivCalibrationImage;

    /**
     * Frame animations shown as the background of ivManAnimation, loaded in onCreate by casting
     * resource drawables.
     */
    AnimationDrawable standStillAnimation;
    AnimationDrawable rotateGpsAnimation;
    AnimationDrawable shakeGpsAnimation;

    /**
     * One direction image per calibration position A to D, shown in ivCalibrationImage and loaded
     * in onCreate.
     */
    Drawable directionImageA;
    Drawable directionImageB;
    Drawable directionImageC;
    Drawable directionImageD;

    // Calibration states: 1 none, 3 waiting for a fixed solution, 4 ready to go,
    //  5 not started after an error, 6..12 shake and rotate steps on A to D,
    //  13 finished. The switches use AntennaCodes.ordinal(state).
    private int calState = 2;
    private int pendingState = 1; // next step state, 1 if none
    private long stepStartTime = -1; // for progress bar
    private int stepDuration = -1; // for progress bar
    /**
     * Minus one means no error; any other value is a status parsed from an ",ERROR," reply. It
     * stops the step chain and blocks StringPair handling until stopCalibration or a start press
     * resets it.
     */
    private int errorCode = -1;

    // True while this activity is active.
    public static volatile boolean calibrationActive = false;

    /**
     * Swaps the man animation only when a different one is asked for, stopping the old one first,
     * so repeated updateUi calls in one state don't restart it from its first frame. A null
     * directionImage keeps the current image. Any exception, such as a ClassCastException when the
     * current background isn't an AnimationDrawable, is printed and ignored.
     */
    private void showAnimation(
        AnimationDrawable animation, Drawable directionImage) {
        try {
            AnimationDrawable curAnim =
                (AnimationDrawable)ivManAnimation.getBackground();
            if (curAnim != animation) {
                if (curAnim != null) curAnim.stop();
                ivManAnimation.setBackgroundDrawable(animation);
                animation.start();
            }
            if (directionImage != null &&
                ivCalibrationImage.getDrawable() != directionImage) {
                ivCalibrationImage.setImageDrawable(directionImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads calState once under the monitor, then sets status text, colours, progress, animation
     * and exit button text for that state. It ends by choosing the start or stop label from
     * AntennaCodes.isCalibrating.
     */
    private void updateUi() {

        int state;
        synchronized (this) {
            state = calState;
        }

        // Update status bar
        switch (AntennaCodes.ordinal(state)) {
        case 2:
            tvStatus.setText(R.string.string_tilt_survey_calibration_waitingfixedsol);
            tvStatus.setTextColor(Color.YELLOW);
            tvStatus.setBackgroundColor(Color.BLUE);
            calStepProgressBar.setProgress(0);
            showAnimation(standStillAnimation, directionImageA);
            btnExit.setText(R.string.button_exit);
            break;

        case 3:
            tvStatus.setText(R.string.string_tilt_survey_calibration_readytogo);
            tvStatus.setTextColor(Color.GREEN);
            tvStatus.setBackgroundColor(Color.DKGRAY);
            calStepProgressBar.setProgress(0);
            showAnimation(standStillAnimation, directionImageA);
            btnExit.setText(R.string.button_exit);
            break;

        case 4:
            // The error text for errorCode goes in parentheses on a second line under the "not
            // started" text, as given by the format "%1$s\n(%2$s)".
            String s = ImuCalibrationMessages.getErrorText(errorCode);
            s = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$s\n(%2$s)",
                getString(R.string.string_tilt_survey_calibration_notstarted), s);
            tvStatus.setText(s);
            tvStatus.setTextColor(Color.BLACK);
            tvStatus.setBackgroundColor(Color.argb(255, 255, 192, 192));
            calStepProgressBar.setProgress(0);
            showAnimation(standStillAnimation, directionImageA);
            btnExit.setText(R.string.button_exit);
            break;

        // Cases 5 to 9 and 11 leave the progress bar alone, so ProgressUpdater keeps filling it
        // during the step.
        case 5:
            tvStatus.setText(R.string.string_tilt_survey_calibration_shakeondira);
            tvStatus.setTextColor(Color.BLACK);
            tvStatus.setBackgroundColor(Color.WHITE);
            showAnimation(shakeGpsAnimation, directionImageA);
            btnExit.setText(R.string.button_exit);
            break;

        case 6:
            tvStatus.setText(R.string.string_tilt_survey_calibration_rotatefromatob);
            tvStatus.setTextColor(Color.BLACK);
            tvStatus.setBackgroundColor(Color.WHITE);
            showAnimation(rotateGpsAnimation, directionImageA);
            btnExit.setText(R.string.button_exit);
            break;

        case 7:
            tvStatus.setText(R.string.string_tilt_survey_calibration_shakeondirb);
            tvStatus.setTextColor(Color.BLACK);
            tvStatus.setBackgroundColor(Color.WHITE);
            showAnimation(shakeGpsAnimation, directionImageB);
            btnExit.setText(R.string.button_exit);
            break;

        case 8:
            tvStatus.setText(R.string.string_tilt_survey_calibration_rotatefrombtoc);
            tvStatus.setTextColor(Color.BLACK);
            tvStatus.setBackgroundColor(Color.WHITE);
            showAnimation(rotateGpsAnimation, directionImageB);
            btnExit.setText(R.string.button_exit);
            break;

        case 9:
            tvStatus.setText(R.string.string_tilt_survey_calibration_shakeondirc);
            tvStatus.setTextColor(Color.BLACK);
            tvStatus.setBackgroundColor(Color.WHITE);
            showAnimation(shakeGpsAnimation, directionImageC);
            btnExit.setText(R.string.button_exit);
            break;

        case 10:
            tvStatus.setText(R.string.string_tilt_survey_calibration_rotatefromctod);
            tvStatus.setTextColor(Color.BLACK);
            tvStatus.setBackgroundColor(Color.WHITE);
            calStepProgressBar.setProgress(0);
            showAnimation(rotateGpsAnimation, directionImageC);
            btnExit.setText(R.string.button_exit);
            break;

        case 11:
            tvStatus.setText(R.string.string_tilt_survey_calibration_shakeondird);
            tvStatus.setTextColor(Color.BLACK);
            tvStatus.setBackgroundColor(Color.WHITE);
            showAnimation(shakeGpsAnimation, directionImageD);
            btnExit.setText(R.string.button_exit);
            break;

        case 12:
            // Minus one here means the calibration finished without error: the exit button reads
            // OK and the status turns green. Any other code shows the failed text with its error.
            if (errorCode == -1) {
                btnExit.setText(R.string.button_ok);
                tvStatus.setText(R.string.string_tilt_survey_calibration_done);
                tvStatus.setTextColor(Color.WHITE);
                tvStatus.setBackgroundColor(Color.argb(255, 0, 255, 0));
            } else {
                btnExit.setText(R.string.button_exit);
                s = ImuCalibrationMessages.getErrorText(errorCode);
                s = StringFormat.formatWithLocale(Locale.ENGLISH, "%1$s\n(%2$s)",
                    getString(R.string.string_tilt_survey_calibration_failed), s);
                tvStatus.setText(s);
                tvStatus.setTextColor(Color.BLACK);
                tvStatus.setBackgroundColor(Color.argb(255, 255, 192, 192));
            }
            calStepProgressBar.setProgress(0);
            showAnimation(standStillAnimation, directionImageA);
            break;

        default:
            break;
        }


        if (AntennaCodes.isCalibrating(calState)) {
            btnStartStop.setText(R.string.button_stop);
        } else {
            btnStartStop.setText(R.string.button_start);
        }

    }

    /**
     * One instance drives a whole run of timed steps. Each run first applies the pendingState set
     * by the run before, then picks the next state and delay from the current state and reposts
     * itself on handler. Setting cancelled ends the chain at its next run, because the posted
     * callback stays queued and simply returns.
     */
    private class CalibrationStepRunnable implements Runnable {

        /**
         * Set by stopCalibration and by a start press; read first in run.
         */
        public boolean cancelled = false;

        @Override
        public void run() {

            if (cancelled) {
                return;
            }
            synchronized (IMUTiltCalibrationActivity.this) {
                // Any recorded error ends the chain without rescheduling.
                if (errorCode != -1) {
                    return;
                }

                // Enter the step scheduled by the previous run
                if (pendingState != 1) {
                    calState = pendingState;
                    pendingState = 1;
                    updateUi();
                }

                int nextState = calState;
                int nextDelay = -1;
                // Shake steps wait 14000 ms and rotate steps 2500 ms. For example, in the state
                // for ordinal 5 it schedules raw state 7 after 14000 ms, and the next run enters
                // it.
                switch (AntennaCodes.ordinal(calState)) {
                case 5:
                    nextState = 7;
                    nextDelay = 14000;
                    break;

                case 6:
                    nextState = 8;
                    nextDelay = 2500;
                    break;

                case 7:
                    nextState = 9;
                    nextDelay = 14000;
                    break;

                case 8:
                    nextState = 10;
                    nextDelay = 2500;
                    break;

                case 9:
                    nextState = 11;
                    nextDelay = 14000;
                    break;

                case 10:
                    nextState = 12;
                    nextDelay = 2500;
                    break;

                case 11:
                    nextState = 13;
                    nextDelay = 14000;
                    break;

                case 12:
                    // Ordinal 12 ends the chain: nextState 1 schedules nothing.
                    nextState = 1;
                    break;

                default:
                    break;
                }

                // Start time and duration are recorded so ProgressUpdater can draw this step. The
                // same instance is reposted, so its cancelled flag keeps covering every later
                // step.
                if (nextState != 1) {
                    pendingState = nextState;
                    stepStartTime = System.currentTimeMillis();
                    stepDuration = nextDelay;
                    handler.postDelayed(this, nextDelay);
                }
            }
        }
    }

    /**
     * Step and progress runnables run on the main looper, so they touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The running step chain, if any. It is cancelled and cleared before a new start.
     */
    private IMUTiltCalibrationActivity.CalibrationStepRunnable pendingStep = null;

    /**
     * Reposts itself every 200 ms while the activity isn't destroyed; once it is destroyed it
     * stops reposting, which ends the loop.
     */
    private class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            if (!AppHelper.isActivityDestroyed(IMUTiltCalibrationActivity.this)) {
                int pct;
                if (AntennaCodes.isCalibrating(calState) ||
                    AntennaCodes.isProgressHidden(calState)) {
                    if (stepStartTime >= 0 || stepDuration > 0) {
                        if (AntennaCodes.isProgressHidden(calState)) {
                            pct = 0;
                        } else {
                            // Elapsed share of the step in percent. For example, 3500 ms into a
                            // 14000 ms step gives 350000 / 14000 = 25.
                            pct = (int)((System.currentTimeMillis() - stepStartTime) * 100) /
                                stepDuration;
                        }
                        calStepProgressBar.setProgress(pct);
                    } else {
                        calStepProgressBar.setProgress(0);
                    }
                    handler.postDelayed(this, 200);
                } else {
                    calStepProgressBar.setProgress(0);
                    handler.postDelayed(this, 200);
                }
            }
        }
    }

    /**
     * Record passed to SolutionManager.fillRecord on each fix check.
     */
    private final GpsPosData fixedSolutionHelper = new GpsPosData();

    // Check if we have a FixedSolution
    private synchronized boolean hasFixedSolution() {
        boolean fixed = false;
        SolutionManager sm = (SolutionManager) SolutionManager.getSharedInstance();
        try {
            // The finally block ends the profiler section of the same name even if the check
            // throws.
            SolutionManager guard = sm.lockWithTrace(
                "CheckWeGotAFixedSolution()");
            if (guard.isSolutionValid()) {
                final GpsPosData rec = guard.fillRecord(fixedSolutionHelper,
                    "CheckWeGotAFixedSolution");
                // The result is true only when the solution is valid, a record comes back and its
                // fix status reports an RTK fix.
                if (rec != null && rec.getFixStatus().isRtkFix()) {
                    fixed = true;
                }
            }
        } finally {
            sm.profiler.end("CheckWeGotAFixedSolution()");
        }
        return fixed;
    }

    // Cancels the pending step and ends a running calibration
    private void stopCalibration(boolean userRequest) {
        synchronized (this) {
            // First, kill pending step
            if (pendingStep != null) {
                pendingStep.cancelled = true;
                pendingStep = null;
            }

            boolean isCalibrating = AntennaCodes.isCalibrating(calState);
            // A user stop outside a calibration skips both the finish command and the fix check.
            // It leaves state 4 with no error.
            if ((!isCalibrating) && userRequest) {
                calState = 4;
                errorCode = -1;
                return;
            }

            // Only a running calibration is told to finish; the reply to this command reaches
            // onEventMainThread(StringPair).
            if (isCalibrating) {
                // Stop calibration
                DeviceManager.getInstance().sendCommand("SET,SENSOR.CALIBRATE.FINISH\r\n");
            }
            // The state falls back to 4 with a fix or 3 without, so the screen either offers a new
            // start or waits for a fix.
            if (hasFixedSolution()) {
                calState = 4;
            } else {
                calState = 3;
            }
            errorCode = -1;
        }
    }

    /**
     * Shows the configured antenna height, converted by UnitUtils to display length, with three
     * decimals. Locale.ENGLISH keeps a dot as the decimal separator, so 1.8 shows as "1.800".
     */
    private void updatePoleHeight() {
        // Update pole height display
        AntennaConfig antennaConfig = AntennaConfig.getInstance();
        String antHeightText = StringFormat.formatWithLocale(
                Locale.ENGLISH, "%.3f",
                UnitUtils.toDisplayLength(antennaConfig.getAntennaHeight()));
        tvPoleHeight.setText(antHeightText);
    }

    /**
     * Handles an OK result from the antenna height screen opened in OnPoleHeightClicked. It
     * redraws the height and refreshes the device.
     */
    private class FixQualityStatusHandler extends ActivityResultHandler {

        @Override
        public void onOkResult(Intent data) {
            updatePoleHeight();
            DeviceManager.getInstance().refresh();
        }

    }

    /**
     * The back button does exactly what the exit button does.
     */
    @OnClick
    void OnBtnBackClicked () {
        OnBtnExitClicked();
    }

    @OnClick
    void OnBtnExitClicked () {
        // A user stop cancels the step chain and sends the finish command if a calibration is
        // running, before the activity closes.
        stopCalibration(true);
        // Uses the IMUTiltInitializationActivity class as the lock, the same one used in onCreate,
        // onStart and onStop.
        synchronized (IMUTiltInitializationActivity.class) {
            IMUTiltCalibrationActivity.calibrationActive = false;
        }

        finish();
    }

    @OnClick
    void OnBtnStartStopClicked() {
        // While calibrating, the button stops with userRequest false, so stopCalibration also runs
        // the fix check.
        if (AntennaCodes.isCalibrating(calState)) {
            // Cancel current calibration
            stopCalibration(false);
        } else {
            // Starting cancels any old chain and clears the error. Without a fix the state stays 3
            // and a toast is shown. With a fix it moves to 4 and sends SENSOR.CALIBRATE.POLE,
            // whose reply starts the timed steps.
            synchronized (this) {
                // Cancel pending step, if any
                if (pendingStep != null) {
                    pendingStep.cancelled = true;
                    pendingStep = null;
                }
                calStepProgressBar.setProgress(0);
                // Check FixedSolution status
                errorCode = -1;
                if (!hasFixedSolution()) {
                    pendingState = 1;
                    calState = 3;
                    showToastResource(R.string.string_tilt_survey_pleasewaitfixedsol, 0, false);
                } else {
                    pendingState = 1;
                    calState = 4;
                    updateUi();
                    DeviceManager.getInstance().sendCommand("SET,SENSOR.CALIBRATE.POLE\r\n");
                }
            }
        }
        // Redraws after either branch; stopCalibration itself doesn't touch the views.
        updateUi();
    }

    @OnClick void OnPoleHeightClicked () {
        Intent intent = new Intent(IMUTiltCalibrationActivity.this, GPSQueryAntHeightActivity.class);
        // Request code 1; the handler updates the height only on an OK result.
        startTrackedActivity(intent, 1, new FixQualityStatusHandler());
    }

    /**
     * Returns true for every event type. A query that arrives while calibrating also stops the
     * calibration through stopCalibration(false) and redraws.
     */
    @Override
    public boolean isEventHandlingEnabled(Class<?> eventType) {
        if (AntennaCodes.isCalibrating(calState)) {
            stopCalibration(false);
            updateUi();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        synchronized (IMUTiltInitializationActivity.class) {
            IMUTiltCalibrationActivity.calibrationActive = true;
        }

        // These base-class fields are assigned before super.onCreate runs.
        layoutResId = R.layout.activity_tilt_survey_calibration;
        readOnly = false;
        super.showPopup = true;

        super.onCreate(savedInstanceState);

        // The three casts need animation-list resources; any other drawable type throws
        // ClassCastException here.
        standStillAnimation = (AnimationDrawable)AppHelper.getResourceDrawable(this,
            R.drawable.icon_tilt_survey_calibration_standingstill);
        rotateGpsAnimation = (AnimationDrawable)AppHelper.getResourceDrawable(this,
            R.drawable.icon_tilt_survey_calibration_rotategps);
        shakeGpsAnimation = (AnimationDrawable)AppHelper.getResourceDrawable(this,
            R.drawable.icon_tilt_survey_calibration_shakegps);
        directionImageA = AppHelper.getResourceDrawable(this,
            R.drawable.icon_tilt_survey_calibration_a);
        directionImageB = AppHelper.getResourceDrawable(this,
            R.drawable.icon_tilt_survey_calibration_b);
        directionImageC = AppHelper.getResourceDrawable(this,
            R.drawable.icon_tilt_survey_calibration_c);
        directionImageD = AppHelper.getResourceDrawable(this,
            R.drawable.icon_tilt_survey_calibration_d);
        // Wait for a fixed solution first
        synchronized (this) {
            // Starts in state 3, and DelayedEvent handling moves it to 4 once a fix appears.
            this.calState = 3;
            this.errorCode = -1;
        }
        updatePoleHeight();
        updateUi();

        // Starts the 200 ms progress polling loop, which runs until the activity is destroyed.
        handler.postDelayed(new ProgressUpdater(), 200);
        DeviceManager.getInstance().refresh();
    }

    @Override
    public void onEventMainThread(final DelayedEvent event) {
        super.onEventMainThread(event);

        if (null == event)
            return;

        if (!hasFixedSolution()) {
            stopCalibration(false);

            calState = 3;
            errorCode = -1;
        } else {
            if (calState == 3) {
                calState = 4;
                errorCode = -1;
            }
        }
        updateUi();
    }

    @Override
    public void onStart() {
        // The shared flag is set before the base onStart. onStop clears it after the base onStop.
        synchronized (IMUTiltInitializationActivity.class) {
            IMUTiltCalibrationActivity.calibrationActive = true;
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        synchronized (IMUTiltInitializationActivity.class) {
            IMUTiltCalibrationActivity.calibrationActive = false;
        }
    }

    @Override
    protected void initContent() {
        OnBtnExitClicked();
    }

    @Override
    public void onEventMainThread(StringPair event) {
        super.onEventMainThread(event);

        if (null == event) return;

        // After an error, we shouldn't change the calState until Stop
        //  is clicked.
        if (this.errorCode != -1) {
            return;
        }

        // Still waiting for a fixed solution
        if (calState == 3) {
            return;
        }

        try {
            String msg = event.getFirst();
            String cmd = event.getSecond();

            int status = -1;
            // The status code follows the ",ERROR," marker, and the 7 skips the marker's seven
            // characters, so "X,ERROR,12" yields 12. A tail that isn't a number throws
            // NumberFormatException, which is caught below.
            int idx = msg.indexOf(",ERROR,");
            boolean isError = (idx > -1);

            if (isError) {
                status = Integer.parseInt(msg.substring(idx + 7));
                this.errorCode = status;
            }

            if (cmd.equals("SENSOR.CALIBRATE.CAL_STATE")) {
                // State reports need no handling
            } else if (cmd.equals("SENSOR.CALIBRATE.POLE")) {
                // Start the timed steps with shaking on A
                if (this.errorCode == -1) {
                    // State 1 with pendingState 6 makes the direct run below enter state 6 at
                    // once, redraw, and schedule the next step from there. This first run happens
                    // on the calling thread, not through handler.
                    this.calState = 1;
                    this.pendingState = 6;
                    pendingStep = new CalibrationStepRunnable();
                    pendingStep.run();
                } else {
                    // A POLE reply with an error moves to state 5 and keeps errorCode for updateUi
                    // to show.
                    this.calState = 5;
                }
            } else if (cmd.equals("SENSOR.CALIBRATE.FINISH")) {
                // A FINISH reply sets state 13, and errorCode decides whether updateUi shows done
                // or failed.
                this.calState = 13;
            }

            updateUi();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
