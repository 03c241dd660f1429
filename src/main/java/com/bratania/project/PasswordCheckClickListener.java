/*
 * Dialog button handler that checks a password typed into an EditText and, on success, loads the
 * project and then shows an information dialog.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bratania.cube.v5.R;

import text.StringFormat;

class PasswordCheckClickListener implements DialogInterface.OnClickListener{
        final ProjectManageActivity_v4 activity;
        final EditText input;
        PasswordCheckClickListener(ProjectManageActivity_v4 activity, EditText input){
            this.activity = activity;
            this.input = input;
        }

        /**
         * Checks the entered password. If it is accepted, the project data is loaded and a dialog
         * shows the coordinate system's limit date; otherwise a password error is shown.
         *
         * @param dialog
         * @param which
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String pwd = input.getText().toString();

            // The typed text goes to setProjectName, and its boolean result chooses between
            // loading the project and the error toast.
            if (ProjectManager.getInstance().setProjectName(activity, pwd)) {
                // The dialog is built inside the Runnable given to loadProjectData, so it appears
                // only when that Runnable is run after loading.
                ProjectManageActivity_v4.loadProjectData(activity, null, new Runnable() {
                    @Override
                    public void run() {
                        String info = CoordinateSystemManager.getInstance().getDescription();
                        int icon = ProjectManageActivity_v4.defaultFlag;
                        // The message is the label text, a colon, then the manager's description,
                        // with no space after the colon.
                        String message = StringFormat.format("%s:%s", activity.getString(R.string.string_coordsystem_par_limit_date), info);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setIcon(R.drawable.menu_icon_3_pressed);
                        builder.setTitle(R.string.dialog_prompt);
                        builder.setMessage(message);
                        // The OK button only dismisses this information dialog.
                        builder.setPositiveButton(R.string.button_ok, new DismissClickListener(activity));
                        builder.create().show();
                    }
                });
            } else {
                activity.showToastText(activity.getString(R.string.string_password_error), false);
            }
        }
}
