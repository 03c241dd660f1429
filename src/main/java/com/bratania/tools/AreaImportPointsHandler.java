/*
 * On a result that carries data, copies every point in SurveyPointStore's A list into the area
 * point list, then refreshes. The intent's extras are not read.
 */
package com.bratania.tools;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

import project.store.PointRecord;

// Import points handler
class AreaImportPointsHandler extends ActivityResultHandler {
    final ToolsAreaCalculateActivity activity;

    AreaImportPointsHandler(ToolsAreaCalculateActivity a) { super(); activity = a; }

    @Override
    public void dispatchResult(int resultCode, Intent data) {
        if (data != null) {
            // Holding the class lock keeps the count and the reads together against other code
            // that locks the same class.
            synchronized (SurveyPointStore.class) {
                for (int i = 0; i < SurveyPointStore.getInstance().getPointCountA(); ++i) {
                    PointRecord p = SurveyPointStore.getInstance().getPointA(i);
                    activity.points.add(p);
                }
            }
            activity.refresh();
        }
    }
}
