/*
 * Keeps one record strategy object per WorkMode in a lazily created singleton. Construction
 * preloads a LandformRecord for most modes and a LandformAuxRecord for the survey auxiliary mode.
 * getStrategy fills any other mode with a LandformRecord on first request, and createStrategy
 * swaps a mode's object when a different record method is chosen. dispatchEvent passes events to
 * every stored object. All instance methods synchronize on the registry, so lookups and
 * replacements from different threads do not interleave.
 */
package com.bratania.survey.record;

import android.util.Log;

import com.bratania.survey.PointRecordMode;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;

import java.util.HashMap;

public class RecordStrategyRegistry {
    private static RecordStrategyRegistry instance;
    private HashMap<WorkMode, PointRecordBase> strategies = null;

    private RecordStrategyRegistry() {
        strategies = new HashMap<>();
        strategies.put(WorkMode.WORK_MODE_NULL, new LandformRecord());
        strategies.put(WorkMode.WORK_MODE_SURVEY, new LandformRecord());
        strategies.put(WorkMode.WORK_MODE_SURVEY_AUX, new LandformAuxRecord());
        strategies.put(WorkMode.WORK_MODE_TELTANEX_POINT, new LandformRecord());
        strategies.put(WorkMode.WORK_MODE_TELTANEX_LINE, new LandformRecord());
        strategies.put(WorkMode.WORK_MODE_TELTANEX_GEOLOGYLINE, new LandformRecord());
        strategies.put(WorkMode.WORK_MODE_TELTANEX_PEG_POINT, new LandformRecord());
        strategies.put(WorkMode.WORK_MODE_TRIANGLE, new LandformRecord());
        strategies.put(WorkMode.WORK_MODE_SCANSURVEY, new LandformRecord());
        strategies.put(WorkMode.WORK_MODE_CUBESP_TELTANEX, new LandformRecord());
    }

    /**
     * Built on the first call under the class lock; later calls return the same object.
     */
    public static synchronized RecordStrategyRegistry getInstance2() {
        if (instance == null) {
            instance = new RecordStrategyRegistry();
        }
        return instance;
    }

    public synchronized void dispatchEvent(Object event) {
        // Visits modes in enum declaration order. Every stored object is a separate instance, so
        // each one receives the event exactly once.
        for (WorkMode mode : WorkMode.values()) {
            PointRecordBase base = strategies.get(mode);
            if (base != null) {
                if (event instanceof PointRecordBase.StatusUpdate) { // 状态包：通知各实例的监听者
                    // StatusUpdate events go only to the listeners and never reach handleEvent.
                    base.statusListener.onStatusChanged();
                } else {
                    base.handleEvent(event);
                }
            }
        }
    }

    public synchronized PointRecordBase getCurrentStrategy() {
        // Uses the GPS mode from WorkModeManager, not the TPS mode that SurveyRecorder reads.
        WorkMode mode = WorkModeManager.getInstance().getGpsMode();
        return getStrategy(mode);
    }

    public synchronized PointRecordBase getStrategy(WorkMode mode) {
        // Never returns null for a non-null mode: a missing entry is logged and replaced by a
        // stored LandformRecord. A null mode throws while the log message is built.
        PointRecordBase strategy = strategies.get(mode);
        if (strategy == null) {
            Log.e("RPObjRGPS", "[GPS] getInstance() returning null for working mode " + mode.toString());
            strategy = new LandformRecord();
            strategies.put(mode, strategy);
        }
        return strategy;
    }

    /**
     * 返回指定模式的策略实例；记录方式与已有实例不同时，按记录方式重新创建。
     *
     * @param mode     当前模式
     * @param recorder 记录方式
     * @return 策略实例
     */
    public synchronized PointRecordBase createStrategy(WorkMode mode, PointRecordMode recorder) {
        PointRecordBase strategy = getStrategy(mode);
        // Compares by identity; reusing an object resets it instead of creating a new one.
        if (strategy.getRecordMode() == recorder) {
            strategy.reset(); // 记录方式相同，沿用已有实例
        } else {
            // Picks the class by ordinal, so the mapping follows PointRecordMode's declaration
            // order: 0, 1 and any value above 8 give LandformRecord. Reordering that enum changes
            // which class is built.
            switch (recorder.ordinal()) {
                case 0:
                    strategy = new LandformRecord();
                    break;
                case 1:
                    strategy = new LandformRecord();
                    break;
                case 2:
                    strategy = new GpsControlPointRecord();
                    break;
                case 3:
                    strategy = new QuickGpsRecorder();
                    break;
                case 4:
                    strategy = new ContinuumRecordTask();
                    break;
                case 5:
                    strategy = new HouseCornerRecord();
                    break;
                case 6:
                    strategy = new StopAndGoRecordMode();
                    break;
                case 7:
                    strategy = new TiltedRecordMode();
                    break;
                case 8:
                    strategy = new LandformAuxRecord();
                    break;
                default:
                    strategy = new LandformRecord();
                    break;
            }
            // The new object replaces the old one for this mode only and is returned without a
            // reset.
            strategies.put(mode, strategy);
        }
        return strategy;
    }
}
