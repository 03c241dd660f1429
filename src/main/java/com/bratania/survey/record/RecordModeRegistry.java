/*
 * Keeps one lazily built map from work mode to survey recorder, filled on first use with a
 * separate TpsLandformRecord for each of eight modes. Every public method is static synchronized
 * and calls initialize first, so the map exists before any lookup or insert. Lookups for unmapped
 * modes fall back to a fresh TpsLandformRecord that is not registered.
 */
package com.bratania.survey.record;

import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;

import java.util.HashMap;

public class RecordModeRegistry {

    /**
     * putRecorder and registerRecorder behave the same way. Both replace any recorder already
     * stored for the mode and return the argument.
     */
    public static synchronized SurveyRecorder putRecorder(WorkMode mode, SurveyRecorder recorder) {
        initialize();
        recorders.put(mode, recorder);
        return recorder;
    }

    public static synchronized SurveyRecorder registerRecorder(WorkMode mode, SurveyRecorder recorder) {
        initialize();
        recorders.put(mode, recorder);
        return recorder;
    }

    private static HashMap<WorkMode, SurveyRecorder> recorders = null;

    public static synchronized void initialize() {
        if (recorders == null) {
            recorders = new HashMap<WorkMode, SurveyRecorder>();
            // The map is assigned before these calls, so the initialize inside registerRecorder
            // sees it non-null and returns at once, with no recursion.
            registerRecorder(WorkMode.WORK_MODE_NULL, new TpsLandformRecord());
            registerRecorder(WorkMode.WORK_MODE_SURVEY, new TpsLandformRecord());
            registerRecorder(WorkMode.WORK_MODE_TELTANEX_POINT, new TpsLandformRecord());
            registerRecorder(WorkMode.WORK_MODE_TELTANEX_LINE, new TpsLandformRecord());
            registerRecorder(WorkMode.WORK_MODE_TELTANEX_GEOLOGYLINE, new TpsLandformRecord());
            registerRecorder(WorkMode.WORK_MODE_TELTANEX_PEG_POINT, new TpsLandformRecord());
            registerRecorder(WorkMode.WORK_MODE_TRIANGLE, new TpsLandformRecord());
            registerRecorder(WorkMode.WORK_MODE_SCANSURVEY,new TpsLandformRecord());
        }
    }

    public static synchronized void clearCallback(Object listener) {
        initialize();
        for (WorkMode mode : WorkMode.values()) {
            SurveyRecorder recorder = recorders.get(mode);
            // A listener that is a RecordObserver is never cleared. Otherwise only recorders whose
            // listener is that exact object lose it.
            if (recorder != null && !(listener instanceof SurveyRecorder.RecordObserver)) {
                if (recorder.listener != null && recorder.listener == listener) {
                    recorder.listener = null;
                }
            }
        }
    }

    public static synchronized SurveyRecorder getCurrentRecorder() {
        initialize();
        // The current recorder is chosen by the TPS work mode.
        return getRecorder(WorkModeManager.getInstance().getTpsMode());
    }

    public static synchronized SurveyRecorder getRecorder(WorkMode mode) {
        initialize();
        SurveyRecorder recorder = recorders.get(mode);
        // The fallback is a new object on every call, and it is not put in the map, so changes
        // made to it are not kept.
        return recorder == null ? new TpsLandformRecord() : recorder;
    }
}
