/*
 * Applies a coordinate system to the project and reruns the conversion behind a wait dialog.
 * submit builds a fresh system from the store and decides from its state whether it may be used.
 * Only when resetUseFlags reports valid does it save and load the system and run the conversion
 * with the caller's task; otherwise it calls run2 at once. submitStored instead restores the copy
 * taken at construction and calls run2 from onComplete.
 */
package com.bratania.setting.correct;

import app.util2.ConditionalTask;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

import unnamed.AntennaCodes;

public class CorrectController {
    /**
     * Set by each submit call from resetUseFlags, and false until then.
     */
    private boolean valid;
    /**
     * Filled at construction from the store's system, and written back by submitStored.
     */
    private ProjectSettings correctParams;

    public boolean isValid() {
        return valid;
    }

    public void submit(final GeoBaseActivity activity, final ConditionalTask conditionalTask) {
        final CoordinateSystemManager manager = CoordinateSystemManager.getInstance();
        final com.bratania.cube.CoordinateSystemManager coordSystem = manager.getStore();
        final ProjectSettings settings = coordSystem.buildCoordinateSystem();
        int state = settings.getState();
        boolean canUse;
        // State 1 is always usable. Any other state is passed to AntennaCodes.check, and only 3
        // and 5 count as usable, so state 2, for example, gives false.
        if (state != 1) {
            AntennaCodes.check(state);
            canUse = state == 3 || state == 5;
        } else {
            canUse = true;
        }
        // The flags are reset even when canUse is false; only the return value decides whether the
        // system is applied.
        valid = settings.resetUseFlags(canUse);
        if (valid) {
            coordSystem.setCoordinateSystem(settings);
            manager.loadSettings(activity, settings);
            // The dialog is shown only on the valid path, and its callbacks do nothing beyond run.
            LongOpDialog.ProgressCallback waitTask = new LongOpDialog.ProgressCallback() {
                public void run() {
                    // The listener goes to the conversion itself here, whereas submitStored calls
                    // run2 from onComplete.
                    manager.runConversionAsync(this, 0, 100, conditionalTask);
                }

                public void onComplete() {
                }

                public void onError() {
                }

                public void onStart() {
                }
            };
            LongOpDialog.showMessage(activity,
                    activity.getString(R.string.longop_waitdlg_wait), waitTask, false, true);
            return;
        }
        // When the system is not applied, the caller's task runs straight away on this thread with
        // no dialog and no conversion.
        conditionalTask.run2();
    }

    /**
     * This skips the state check entirely and always applies correctParams.
     */
    public void submitStored(final GeoBaseActivity activity, final ConditionalTask conditionalTask) {
        final CoordinateSystemManager manager = CoordinateSystemManager.getInstance();
        manager.getStore().setCoordinateSystem(correctParams);
        manager.loadSettings(activity, correctParams);
        LongOpDialog.ProgressCallback waitTask = new LongOpDialog.ProgressCallback() {
            public void run() {
                // No listener is passed, because run2 is called from onComplete instead.
                manager.runConversionAsync(this, 0, 100, null);
            }

            public void onComplete() {
                conditionalTask.run2();
            }

            public void onError() {
            }

            public void onStart() {
            }
        };
        LongOpDialog.showMessage(activity,
                activity.getString(R.string.longop_waitdlg_wait), waitTask, false, true);
    }

    public CorrectController() {
        // correctParams is a separate ProjectSettings object filled through copyFrom from the
        // store's current system.
        ProjectSettings settings = new ProjectSettings(0);
        settings.copyFrom(CoordinateSystemManager.getInstance().getStore().buildCoordinateSystem());
        correctParams = settings;
        valid = false;
    }
}
