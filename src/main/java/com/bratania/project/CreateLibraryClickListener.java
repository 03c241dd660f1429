/*
 * Handles the OK button of the new-library dialog. It rejects an empty name and rejects a name
 * whose .fcl path under the Config folder already exists. If the path is not writable it shows a
 * toast. Otherwise it adds the library to the manager, saves the config, refreshes the list and
 * opens the library screen.
 */
package com.bratania.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.files.FileUtils;
import com.bratania.cube.v5.R;
import paths.PathKey;
import paths.PathManager;
import text.StringFormat;

/** Creates a code library from the entered name and opens it. */
class CreateLibraryClickListener implements DialogInterface.OnClickListener {
    final ProjectCodeActivity activity;

    CreateLibraryClickListener(ProjectCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is trimmed first, so input made only of spaces counts as empty.
        String newFileName = activity.nameEditText.getTextString().trim();
        if (newFileName.isEmpty()) {
            activity.showToastResource(R.string.toast_enter_name, Toast.LENGTH_SHORT, false);
            return;
        }
        // The name gets the .fcl extension and is placed in the Config folder, so "Roads" becomes
        // a path ending in "Roads.fcl".
        String nfl = PathManager.getInstance().getFilePath(PathKey.Folder_Config, FileUtils.changeExtension(newFileName, ".fcl"));
        // An existing directory or file at that path blocks creation, so an existing library is
        // never overwritten.
        if (FileUtils.isExistingDirectory(nfl) || FileUtils.isExistingFile(nfl)) {
            String msg = StringFormat.format(activity.getString(R.string.dialog_error_library_exist), newFileName);
            activity.showToastText(msg, false);
            return;
        } else if (!FileUtils.isPathWritable(nfl)) {
            activity.showToastResource(R.string.toast_create_data_file_failed, Toast.LENGTH_SHORT, false);
        } else {
            CodeLibrary lib = new CodeLibrary();
            lib.name = newFileName;
            lib.path = nfl;
            CodeLibraryManager manager = CodeLibraryManager.getInstance();
            // Adding and saving under the manager's lock keeps another thread that locks the
            // manager from seeing the list changed but not yet saved.
            synchronized (manager) {
                manager.libraries.add(lib);
                manager.saveConfig();
            }
            activity.libraryNames = CodeLibraryManager.getInstance().getLibraryNames();
            activity.listAdapter.setItems(activity.getLibraryNameList());
            // The new library's name goes in the "LibraryName" extra of the intent that opens the
            // library screen.
            activity.startActivity(new Intent().setClass(activity, ProjectCodeManageActivity.class).putExtra("LibraryName", newFileName));
        }
    }
}
