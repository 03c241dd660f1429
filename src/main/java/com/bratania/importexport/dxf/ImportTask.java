/*
 * Runs a DXF import for ActivityDXFImportParams as a LongOpDialog progress callback. onStart
 * registers the callback on the command, run loads the file and then imports it, and onComplete
 * reports the outcome. The success field carries the result from run to onComplete.
 */
package com.bratania.importexport.dxf;

import android.app.Activity;
import android.widget.Toast;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

import app.dxf.shapes.DrawingLayer;
import app.dxf.shapes.LayerData;

class ImportTask extends LongOpDialog.ProgressCallback {

    final ActivityDXFImportParams activity;
    private final String token;
    private final LayerData.Command importParams;
    private boolean success = false;

    ImportTask(ActivityDXFImportParams activity, LayerData.Command importParams, String token) {
        super();
        this.activity = activity;
        this.importParams = importParams;
        this.token = token;
    }

    /**
     * On failure only a toast is shown and the screen stays open, so the user can change settings
     * or cancel.
     */
    @Override
    public void onComplete() {
        // Reports the result of the import
        if (success) {
            activity.showToastResource(R.string.toast_data_imported, Toast.LENGTH_SHORT, false);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else
            activity.showToastResource(R.string.toast_input_file_failed, Toast.LENGTH_SHORT, false);
    }

    @Override
    public void onStart() {
        // The command carries this callback into the import code.
        importParams.progressCallback = this;
    }

    @Override
    public void onError() {

    }

    @Override
    public void run() {

        DrawingLayer aux = null;

        try {
            aux = new DrawingLayer();
            // A load failure or exception leaves success false and skips the import, so there is
            // nothing to roll back.
            success = aux.load(activity.filePath, null);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (success) {
            try {
                aux.getImporter().importFrom(importParams);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // Roll back what was already imported under this operation
            if (!success)
                activity.project.deleteByOpUuid(token);
        }
    }
}
