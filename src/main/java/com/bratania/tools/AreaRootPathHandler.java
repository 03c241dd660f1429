/*
 * On an OK result, reads the RootPath extra and has the area screen load points from that file and
 * refresh.
 */
package com.bratania.tools;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

// Loads points from the chosen file path
class AreaRootPathHandler extends ActivityResultHandler {
    final ToolsAreaCalculateActivity activity;

    AreaRootPathHandler(ToolsAreaCalculateActivity a) { super(); activity = a; }

    @Override
    public void onOkResult(Intent data) {
        if (data != null) {
            String path = data.getStringExtra("RootPath");
            // A missing or empty path causes neither a load nor a refresh.
            if (path != null && !path.isEmpty()) {
                activity.loadPointsFromFile(path);
                activity.refresh();
            }
        }
    }
}
