/*
 * Handles selections in the login fragment's language drop-down. The first selection event only
 * sets languageTouched and passes silently. Each later one shows a yes/no dialog: yes leads to the
 * restart prompt, no just closes.
 */
package com.bratania.project.cubesp.sfs;

import android.app.AlertDialog;
import android.view.View;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

class LanguageChangeListener implements GeoDropDownSpinner.ValueSelectionListener
{
    final CubeSP_SFS_LoginFragment loginFragment;

    LanguageChangeListener(CubeSP_SFS_LoginFragment outer)
    {
        loginFragment = outer;
    }

    @Override
    public void onItemSelectedWithTag(
            View parent,
            String value,
            String displayValue,
            Object tag
    ) {
        if (!loginFragment.languageTouched) {
            loginFragment.languageTouched = true;
        } else {
            // Shown for every selection event after the first, even one that picks the current
            // language.
            new AlertDialog.Builder(loginFragment.getContext())
                    .setTitle(R.string.cubesp_sfs_login_title_changelang)
                    .setMessage(R.string.cubesp_sfs_login_msg_changelang)
                    .setIcon(R.drawable.icon_confirm)
                    .setPositiveButton(R.string.button_yes,
                            new RestartPromptListener(loginFragment)
                            )
                    .setNegativeButton(R.string.button_no,
                            new DismissClickListener(loginFragment)
                            )
                    .show();
        }
    }
}
