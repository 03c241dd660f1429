/*
 * Handles the OK result of a file pick by reading the "RootPath" extra and choosing a geoid file
 * format for it. The path is written into the activity's file-path view only when a format
 * applies; otherwise that view is set to an empty string.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;

import app.util.GeoUtil;
import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;
import com.bratania.stxrefsys.GeoidFileFormat;

/**
 * Shows the chosen geoid file path in {@link GeoidFileActivity}, or clears it
 * when the file format is not recognised.
 */
class GeoidFileResultHandler extends ActivityResultHandler {

    private final GeoidFileActivity activity;

    GeoidFileResultHandler(GeoidFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        // A missing intent or a missing extra leaves the current text unchanged rather than
        // clearing it.
        if (data == null) return;
        String filePath = data.getStringExtra("RootPath");
        if (filePath == null) return;

        GeoidFileFormat format = GeoidFileFormat.rs_gmdff_NotValid;
        // The match ignores case, so "/USA/" also counts, and such paths are taken as Auto without
        // looking at the extension.
        if (filePath.toLowerCase().contains("/usa/")) {
            format = GeoidFileFormat.rs_gmdff_Auto;
        }
        if (format == GeoidFileFormat.rs_gmdff_NotValid) {
            format = GeoUtil.formatFromExtension(filePath);
        }

        // An unrecognised extension clears the view, so a stale path is not left on screen.
        String text = (format != GeoidFileFormat.rs_gmdff_NotValid) ? filePath : "";
        activity.setTextOrButtonText(R.id.textView_FilePath, text);
    }
}
