/*
 * Deletes the code library selected in the activity's list when the dialog button is clicked. The
 * library file is renamed to a ".del" file, its entry is removed from CodeLibraryManager and the
 * config is saved. A RefreshEvent is then posted, and the activity's selection, label and names
 * are refreshed.
 */
package com.bratania.project;

import android.content.DialogInterface;

import com.bratania.cube.v5.R;
import app.activity.AppHelper;
import events.RefreshEvent;

import java.io.File;

class ProjectCodeDeleteListener implements DialogInterface.OnClickListener {
	final ProjectCodeActivity activity;
	
	ProjectCodeDeleteListener(ProjectCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String libraryName = activity.libraryNames[activity.listAdapter.getSelectedPosition()];
		// Deleting the library shown as in use first clears the selection to "".
		if ( libraryName.equals(activity.readText(R.id.TextView_DataFile)) ) {
			CodeLibraryManager.getInstance().selectLibrary("");
		}
		CodeLibraryManager manager = CodeLibraryManager.getInstance();
		// Holding the manager's lock keeps the index lookup and the removal on the same list
		// state.
		synchronized ( manager ) {
			int libIndex = manager.indexOfLibrary(libraryName);
			if ( libIndex >= 0 ) {
				String libPath = manager.libraries.get(libIndex).path;
				File file = new File(libPath);
				if ( file.exists() ) {
					// The library file is kept renamed with a ".del" extension
					File fileDel = new File(file.getAbsolutePath().replace(".fcl", ".del"));
					// An older ".del" file is deleted first so the rename has a free target.
					if ( fileDel.exists() ) {
						fileDel.delete();
					}
					file.renameTo(fileDel);
					AppHelper.copyDatabase(libPath);
					AppHelper.copyDatabase(fileDel.getAbsolutePath());
				}
				manager.libraries.remove(libIndex);
				manager.saveConfig();
				RefreshEvent eventPost = new RefreshEvent();
				org.greenrobot.eventbus.EventBus.getDefault().post(eventPost);
			}
		}
		activity.listAdapter.setSelectedPosition(-1);
		activity.setTextOrButtonText(R.id.TextView_DataFile, CodeLibraryManager.getInstance().usedLibraryName);
		activity.libraryNames = CodeLibraryManager.getInstance().getLibraryNames();
		activity.listAdapter.setItems(activity.getLibraryNameList());
	}
}
