/*
 * Handles the OK button of the admin password dialog: the typed text is compared with the password
 * stored in AdminConfig, and either AdminActivity starts or the password error toast shows.
 */
package com.bratania.cube;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.config.AdminConfig;
import com.bratania.cube.v5.R;

/**
 * Opens the admin screen when the typed password is the admin password.
 */
class AdminPasswordClickListener implements DialogInterface.OnClickListener {
    final EditText passwordEdit;
    final GeoBaseActivity activity;

    AdminPasswordClickListener(EditText passwordEdit, GeoBaseActivity activity) {
        this.passwordEdit = passwordEdit;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The comparison is exact and case-sensitive, and the typed text is not trimmed, so a
        // trailing space does not match.
        if (AdminConfig.getInstance().getPassword().equals(passwordEdit.getText().toString()))
            activity.startActivity(new Intent(activity, AdminActivity.class));
        else
            activity.showToastResource(R.string.string_password_error, 0, false);
    }
}
