package com.bratania.survey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bratania.cube.config.SystemConfig;
import com.bratania.survey.teltanex.SoundPlayer;

import app.activity.AppHelper;
import app.speech.Speaker;
import unnamed.AntennaCodes;

/**
 * The Class SurveyNotifier.
 */
public class SurveyNotifier {

    private static SurveyNotifier instance;

    private Context context;
    private SoundPlayer teltanexManager = null;
    private static Handler handler;

    private SurveyNotifier(Context context) {
        this.context = context;
    }


    /**
     * Gets the single instance of SurveyNotifier.
     *
     * @return single instance of SurveyNotifier
     */
    public static SurveyNotifier getInstance() {
        // Created lazily from the app context. If construction throws, the error is printed and
        // the returned instance may be null or lack a player and handler.
        try {
            if (instance == null) {
                Context context = AppHelper.getAppContext();
                instance = new SurveyNotifier(context);
                instance.teltanexManager = new SoundPlayer(context);
                // Speech is posted to the main thread. The handler is static and stays null until
                // getInstance() succeeds, so the static post methods do nothing before then.
                handler = new Handler(Looper.getMainLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Notify teltanex.
     *
     * @param fsp the fsp
     */
    public void notifyTeltanex(int fsp) {
        if (teltanexManager != null) {
            teltanexManager.playSound(fsp);
        }
    }

    public static boolean isAnyModeEnabled() {
        // Returns true if any of modes 3 to 6 is enabled.
        int[] modes = new int[]{3, 4, 5, 6};
        for (int mode : modes) {
            if (isModeEnabled(mode))
                return true;
        }

        return false;
    }

    /**
     * Notify teltanex.
     *
     * @param fsp the fsp
     */
    public void notifyTeltanexMode5(int fsp) {
        if (teltanexManager != null && isModeEnabled(5)) {
            teltanexManager.playSound(fsp);
        }
    }


    /**
     * Notify teltanex.
     *
     * @param fsp the fsp
     */
    public void notifyTeltanexMode6(int fsp) {
        if (teltanexManager != null && isModeEnabled(6)) {
            teltanexManager.playSound(fsp);
        }
    }

    public static boolean isModeEnabled(int mode) {

        boolean modeEnabled = false;
        // The mode is first mapped through AntennaCodes. Code 5 follows the teltanex sound
        // setting, codes 2 to 4 follow the hints setting, and any other code is always enabled.
        switch (AntennaCodes.getModeCode(mode)) {
            case 5:
                modeEnabled = SystemConfig.getInstance().getTeltanexPlaySound() != 0;
                break;
            case 2:
            case 3:
            case 4:
                modeEnabled = SystemConfig.getInstance().getHintsPlaySound() != 0;
                break;
            default:
                modeEnabled = true;
                break;
        }

        return modeEnabled;
    }

    /**
     * Play activity notification.
     *
     * @param mode    activity mode
     * @param delayMs delay in milliseconds
     * @param msg     the message
     */
    public static void postDelayedIfEnabled(final int mode, int delayMs, final String msg) {
        // The setting is checked when posting, not when the speech runs.
        if (isModeEnabled(mode)) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Speaker.speak(mode, msg);
                    }
                }, delayMs);
            }
        }
    }

    /**
     * Play activity notification. Playback will start with a given latency.
     *
     * @param mode    activity mode
     * @param delayMs delay in milliseconds
     * @param msg     the message
     */
    public static void postDelayed(final int mode, int delayMs, final String msg) {
        // Unlike postDelayedIfEnabled, no setting is checked here.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Speaker.speak(mode, msg);
                }
            }, delayMs);
        }
    }
}
