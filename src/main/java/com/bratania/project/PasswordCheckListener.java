/*
 * Dialog OK handler that passes the typed text to ProjectManager.setProjectName as a password
 * check. On success it hands a task to runAfterLoad that shows an alert with the coordinate system
 * manager's description; on failure it shows a password error toast.
 */
package com.bratania.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bratania.cube.v5.R;

import text.StringFormat;

class PasswordCheckListener implements DialogInterface.OnClickListener {
	
	final ProjectManageActivity_v5 activity;
	final EditText passwordField;
	
	PasswordCheckListener(ProjectManageActivity_v5 activity, EditText passwordField) {
		super();
		this.activity = activity;
		this.passwordField = passwordField;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final String password = passwordField.getText().toString();
		final boolean success = ProjectManager.getInstance().setProjectName(activity, password);
		if (success) {
			// The alert is built inside the Runnable given to runAfterLoad, so when it appears
			// depends on that helper rather than on this click.
			ProjectManageActivity_v5.runAfterLoad(activity, null, new Runnable() {
				@Override
				public void run() {
					final String limitDate = CoordinateSystemManager.getInstance().getDescription();
					// The message is the localized label, a colon and the description, run
					// together with no space, e.g. "label:description".
					final String message = StringFormat.format("%s:%s", activity.getString(R.string.string_coordsystem_par_limit_date), limitDate);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(R.drawable.menu_icon_3_pressed);
					builder.setTitle(R.string.dialog_prompt);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.button_ok, new DismissClickListener2(activity));
					builder.create().show();
				}
			});
		} else {
			activity.showToastText(activity.getString(R.string.string_password_error), false);
		}
	}
};
