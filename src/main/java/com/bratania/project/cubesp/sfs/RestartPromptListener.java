/*
 * Yes-button handler of the language prompt; it shows a second dialog announcing a restart. When
 * its OK is pressed, the selected language is saved as a language tag under "currentlanguage" and
 * the settings are persisted. The main activity is then started as a new task.
 */
package com.bratania.project.cubesp.sfs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.bratania.cube.v5.R;
import app.survey2.ServiceSettings;

class RestartPromptListener implements DialogInterface.OnClickListener
{
    final CubeSP_SFS_LoginFragment loginFragment;

    RestartPromptListener(CubeSP_SFS_LoginFragment outer)
    {
        loginFragment = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new AlertDialog.Builder(loginFragment.getContext())
                .setTitle(R.string.cubesp_sfs_login_title_toolrestart)
                .setMessage(R.string.cubesp_sfs_login_msg_toolrestart)
                .setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int langIdx = loginFragment.cbLanguage.getSelectedIndex();
                                // toLanguageTag needs Lollipop or later. An index of -1 or one
                                // past the list skips saving, but the restart still happens.
                                if ((langIdx >= 0) && (langIdx < loginFragment.languages.length) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                                    ServiceSettings.getInstance().putString(
                                            "currentlanguage",
                                            loginFragment.languages[loginFragment.cbLanguage.getSelectedIndex()].toLanguageTag()
                                    );
                                    // Saved before the restart so the newly started activity sees
                                    // the new language.
                                    ServiceSettings.getInstance().save();
                                }
                                Intent retIntent = new Intent(loginFragment.getActivity(), CubeSP_SFS_MainActivity.class);
                                // CLEAR_TASK with NEW_TASK clears the existing task, leaving a
                                // fresh main activity.
                                retIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                loginFragment.startActivity(retIntent);
                            }
                        }
                ).show();
    }
}
