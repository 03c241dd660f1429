/*
 * Handles the password dialog's button by passing the typed text and the activity to
 * ProjectManager.setProjectName. A true result shows a confirmation built from the
 * string_coordsystem_par_limit_date text and the current coordinate system description, with a
 * do-nothing callback. A false result shows the password error message.
 */
package com.bratania.cube;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import text.StringFormat;

class PasswordDialogClickListener implements DialogInterface.OnClickListener {
	final AppMainActivityBase base;
	final EditText passwordInput;
	
	PasswordDialogClickListener(final AppMainActivityBase activity,
								final EditText input) {
		base = activity;
		passwordInput = input;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		String projectPwd = passwordInput.getText().toString();
		if(ProjectManager.getInstance().setProjectName(base, projectPwd)) {
			String label = CoordinateSystemManager.getInstance().getDescription();
			// No space follows the colon, so texts "A" and "B" give "A:B".
			String message = StringFormat.format("%s:%s",
					base.getString(R.string.string_coordsystem_par_limit_date),
					label);
			DialogHelper.showConfirmText(base, message, new NoOpRunnable(base));
		} else {
			base.showMessage(base.getString(R.string.string_password_error), true);
		}
	}
}
