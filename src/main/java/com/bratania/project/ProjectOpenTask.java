/*
 * Opens the selected project on a long-operation dialog. run asks the project manager to switch to
 * the selected project and then takes one of three paths on the main thread. An error code is
 * shown as a project error. An encrypted coordinate system leads to a password prompt. Otherwise
 * the job keys are set and the activity finishes after loading.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.activity.AppHelper;
import app.crashreport.CrashlyticsHelper;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

/** Handles project opening in background. */
class ProjectOpenTask extends LongOpDialog.ProgressCallback {
    final ProjectManageActivity_v5 activity;

    ProjectOpenTask(ProjectManageActivity_v5 activity) { this.activity = activity; }

    @Override public void run() {
        ProjectManager pm = ProjectManager.getInstance();
        // A return value of 1 means success, and any other value is passed to showProjectError.
        final int errCode = pm.switchProject(activity, activity.selectedProjectName, this);

        if (errCode != 1) {
            AppHelper.runOnMainThread(new Runnable() {
                @Override public void run() { AppHelper.showProjectError(errCode); }
            });
        } else if (ProjectManager.getInstance().getCoordinateSystemParEncrypt()) {
            AppHelper.runOnMainThread(new Runnable() {
                @Override public void run() {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View editTextLayout = inflater.inflate(R.layout.layout_dialog_password_input, null);
                    final EditText editText = (EditText) editTextLayout.findViewById(R.id.edit_coordinate_password);
                    // OK hands the text field to PasswordCheckListener, and Cancel finishes the
                    // activity through ExitClickListener.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.string_input_password)
                            .setView(editTextLayout)
                            .setPositiveButton(activity.getString(R.string.button_ok), new PasswordCheckListener(activity, editText))
                            .setNegativeButton(activity.getString(R.string.button_cancel), new ExitClickListener(activity))
                            .show();
                }
            });
        } else {
            // This task is passed to runAfterLoad, so the activity closes only after loading
            // driven by this task.
            ProjectManageActivity_v5.runAfterLoad(activity,this, new Runnable() {
                @Override public void run() {
                    CrashlyticsHelper.setJobKeys(activity.getApplicationContext());
                    activity.finish();
                }
            });
        }
    }

    @Override public void onComplete() {}
    @Override public void onError() {}
    public void onFailed() {}
}
