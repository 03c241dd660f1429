/*
 * Writes the point-selection mode's numeric value into a result bundle under the given key, and
 * copies a separate controller bundle into an intent's extras.
 */
package com.bratania.setting.correct;

import android.content.Intent;
import android.os.Bundle;

import com.bratania.project.points_ui.PointSelectMode;

public final class CorrectBundleHelper {
    public static void putIndexAndExtras(PointSelectMode mode, Bundle resultBundle, String key, Intent intent, Bundle controllerBundle) {
        resultBundle.putInt(key, mode.getValue());
        intent.putExtras(controllerBundle);
    }
}
