/*
 * Imports the drawing into the preview, copies the source file into the project folder, and then
 * moves the wizard to the intro prologue. onStart registers this task as the progress callback of
 * the import command. run does the import and the copy and records the outcome in success.
 * onComplete removes all layers before changing the wizard state.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;

import java.io.File;

import com.bratania.base.LongOpDialog;
import com.bratania.project.ProjectFile;
import com.bratania.project.ProjectManager;

import app.activity.AppHelper;
import app.survey.db.PointQueries;
import app.files.FileUtils;
import app.project.MainController;
import app.dxf.shapes.LayerConfigManager;
import app.dxf.shapes.LayerData;

class IntroPrepareTask extends LongOpDialog.ProgressCallback {

    public boolean success = true;
    final CubeSP_SFS_DXFPreview preview;
    final LayerData.Command pollTarget;

    IntroPrepareTask(final CubeSP_SFS_DXFPreview preview, LayerData.Command pollResult) {
        this.preview = preview;
        this.pollTarget = pollResult;
    }

    @Override
    public void onComplete() {
        // removeLayer(0) is called until it returns false, so the layers are removed from the
        // front one at a time.
        while (LayerConfigManager.getInstance().removeLayer(0)) {
        }

        preview.activityHost.setState(WizardStepBuilder.WizardStep.FR_PREPARE_INTRO_PROLOGUE);
    }

    @Override
    public void onStart() {
        pollTarget.progressCallback = this;
    }

    @Override
    public void onError() {
    }

    @Override
    public void run() {

        // Starts false, so a non-empty point database, a failed import or a failed copy all leave
        // success false.
        success = false;

        // Only load the drawing when the database holds no points.
        if (PointQueries.countPointIds(MainController.getInstance().getDatabase()) <= 0) {
            try {
                preview.drawing.getImporter().importFrom(this.pollTarget);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (success) {
            ProjectFile currentPrj = ProjectManager.getInstance();
            Context context = AppHelper.getAppContext();
            String srcfileName = preview.drawing.getFileName();
            // The copy takes its name from the description of layer 0.
            String dstFileName = LayerConfigManager.getInstance().getLayer(0).description;
            // With an empty project name, nothing is copied and success ends false.
            boolean mightSave = !currentPrj.getName().isEmpty();
            if (mightSave) {
                try {
                    FileUtils.copyFile(context, srcfileName, ProjectManager.getInstance().getProjectPath() + File.separator + dstFileName, false);
                } catch (Exception e) {
                    mightSave = false;
                }
            }
            success = mightSave;
        }
    }
}
