/*
 * Handles OK on the .EP password prompt. It sets the entered text as the reader's password, checks
 * the file, and on success builds CoordSystemSettings for the load callback. An encrypted file is
 * first re-saved as a .EP copy without the advanced password, may open the given project, and
 * shows its limit date. An unencrypted file is marked with state 1 before conversion. A wrong
 * password shows a toast and reports onFailed.
 */
package com.bratania.setting.coordsystem;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.CoordinateSystemManager;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;

import app.files.FileUtils;
import app.pelvebex.CoordSystemSettings;
import text.StringFormat;

// 定义一个专门的类来处理确认按钮点击
class PasswordClickListener implements DialogInterface.OnClickListener {
    final EditText_new pwField;
    final CoordinateSystemManager fileReader;
    final String origFilename;
    final ProjectManager project;
    final GeoBaseActivity activity;
    final CoordSystemFileLoader.LoadCallback listener;

    PasswordClickListener(EditText_new pwField, CoordinateSystemManager fileReader, String fileName, ProjectManager dataProject, GeoBaseActivity dataActivity, CoordSystemFileLoader.LoadCallback aListener) {
        super();
        this.pwField = pwField;
        this.fileReader = fileReader;
        this.origFilename = fileName;
        this.project = dataProject;
        this.activity = dataActivity;
        this.listener = aListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = this.pwField.getTextString();

        // The same text fills both password slots. isFileValid below is the only check of whether
        // it was correct.
        this.fileReader.setPassword(password);
        this.fileReader.setAdvancedPassword(password);

        if (this.fileReader.isFileValid()) {
            if (this.fileReader.isEncrypted()) {
                // Unlock coordinate system file if necessary
                final String newFilename = FileUtils.changeExtension(this.origFilename, ".EP");
                this.fileReader.setFileName(newFilename);                                              // save as new filename
                this.fileReader.setAdvancedPassword(""); // clear previous password
                // The copy is written under origFilename with a .EP extension. That name comes
                // from the caller's filePath, not from the path that was read.
                this.fileReader.saveFile();

                // Open / Rename project
                if (this.project != null) {
                    this.project.openProject(this.activity, true, true);
                    this.project.setProjectName(this.activity, password);
                }

                // Confirmations
                final String limitDate = this.fileReader.getLimitDateText();
                final String tempString = this.activity.getString(R.string.string_coordsystem_par_limit_date);
                final String string = StringFormat.format("%s:%s", tempString, limitDate);

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
                dialogBuilder.setIcon(R.drawable.menu_icon_3_pressed);
                dialogBuilder.setTitle(R.string.dialog_prompt);
                dialogBuilder.setMessage(string);
                dialogBuilder.setPositiveButton(R.string.button_ok, new DismissClickListener());
                // show() does not block, so onLoaded below runs while the limit-date prompt is
                // still on screen.
                dialogBuilder.show();

                CoordSystemSettings coordSystem = new CoordSystemSettings();
                // Unlike the unencrypted branch, this path never calls setState(1). Neither branch
                // calls ensureKey before onLoaded.
                coordSystem.loadFromCoordSystem(this.fileReader.buildCoordinateSystem());

                this.listener.onLoaded(coordSystem);

            } else {
                ProjectSettings settings = this.fileReader.buildCoordinateSystem();
                settings.setState(1);

                CoordSystemSettings coordSystem = new CoordSystemSettings();
                coordSystem.loadFromCoordSystem(settings);

                this.listener.onLoaded(coordSystem);
            }

        } else {
            final String string = this.activity.getString(R.string.string_password_error);
            this.activity.showToastText(string, false);
            // A wrong password ends the load here, and the prompt is not shown again.
            this.listener.onFailed();
        }

    }

}
