/*
 * Shows a password dialog over the controller's activity. On OK the typed text goes to
 * ProjectManager.setProjectName; a true result opens EditCoordinateSystemActivity for a result,
 * and otherwise a password error toast appears.
 */
package com.bratania.cube;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;

/**
 * Asks for the password of a locked coordinate system. The right password unlocks it and opens
 * the coordinate system editor; a wrong one shows the password error.
 */
class CoordSystemPasswordTask implements Runnable {
    final MainMenuController controller;

    CoordSystemPasswordTask(MainMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Declared final so that the OK lambda below can capture it.
        final GeoBaseActivity activity = controller.activity;
        // The layout is inflated with no parent because AlertDialog supplies its own container for
        // the view.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_password_input, null);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.edit_coordinate_password);
        new AlertDialog.Builder(activity).setTitle(R.string.string_input_password).setView(view)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // This shares request code 2000 with GpsBaseStationLaunchTask. Cancel only
                    // dismisses, through the shared DismissClickListener.
                    if (ProjectManager.getInstance().setProjectName(activity, passwordEdit.getText().toString()))
                        activity.startActivityForResult(new Intent(activity, EditCoordinateSystemActivity.class), 2000);
                    else
                        activity.showToastResource(R.string.string_password_error, 0, false);
                })
                .setNegativeButton(R.string.button_cancel, DismissClickListener.INSTANCE).show();
    }
}
