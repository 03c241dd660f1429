package com.bratania.project;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.activity.AppHelper;
import app.activity.FileUtils;
import app.files.FileShare;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.FolderRescanActivity;
import com.bratania.cube.v5.R;
import paths.PathKey;
import paths.PathManager;
import unnamed.AntennaCodes;

/**
 * Starts a folder rescan in the background or opens the rescan screen.
 */
public class FolderRescanHelper {

	private static volatile boolean rescanning;

	/** Returns {@code true} if an async folder rescan is currently in progress. */
	public static boolean isRescanning() {
		return rescanning;
	}

	/**
	 * Options 1 and 2 clear the folder and rescan it in the background; option 2
	 * also shows toasts when the scan starts and finishes. Option 3 opens the
	 * rescan screen.
	 *
	 * @param path   folder to rescan; null or empty for the app data folder
	 * @param option rescan option
	 */
	public static void startFolderRescan(String path, final int option) {
		ProjectManager.getInstance();
		if (path == null || path.isEmpty()) {
			path = PathManager.getInstance().getFolderPath(PathKey.Folder_AppData);
		}
		// Returns without doing anything if the app data folder path is also null or empty.
		if (path == null || path.isEmpty()) {
			return;
		}

		// Options 1 and 2 scan, option 3 opens the screen, and any other value is only logged.
		if (option != 2 && option != 1) {
			if (option == 3) {
				GeoBaseActivity activity = AppHelper.getMainActivity();
				if (activity != null) {
					Intent intent = new Intent(activity, FolderRescanActivity.class);
					intent.putExtra("RootPath", path);
					activity.startActivity(intent);
				}
			} else {
				Log.d(FolderRescanHelper.class.getSimpleName(), "Unhandled option " + AntennaCodes.nameOf(option));
			}
		} else {
			Thread scanThread = null;
			// Check and set the flag atomically so only one scan thread is created.
			synchronized (FolderRescanHelper.class) {
				if (!rescanning) {
					FileUtils.isCubeAFolder(path);
					// The folder is deleted inside the lock, so only the caller that wins the flag
					// does it.
					FileUtils.deleteRecursively(AppHelper.getAppContext(), path, true);
					scanThread = new Thread(new Runnable() {
						@Override public void run() {
							try {
								int processed = FileShare.startScan();
								// Polls every 100 ms until no files are pending. An interrupted
								// sleep just polls again.
								while (processed > 0) {
									try { Thread.sleep(100); processed = FileShare.getPendingCount(); }
									catch (Exception exc) {}
								}
								// The flag is cleared on both success and exception, so a failed
								// scan never blocks later ones. Option 1 finishes without a toast.
								rescanning = false;
								if (option != 1) {
									final GeoBaseActivity activity = AppHelper.getMainActivity();
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											@Override public void run() {
												activity.showToastResource(R.string.toast_folderrescanfinished, Toast.LENGTH_SHORT, false);
											}
										});
									}
								}
							} catch (Exception exc) {
								rescanning = false;
								exc.printStackTrace();
							}
						}
					});
					// Set before the lock is released, so a concurrent caller sees it and creates
					// no second thread.
					rescanning = true;
				}
			}
			// scanThread is null when a scan was already running, and then this call does nothing.
			if (scanThread != null) {
				if (option != 1) {
					GeoBaseActivity activity = AppHelper.getMainActivity();
					if (activity != null) {
						activity.showToastResource(R.string.toast_folderrescanstarted, Toast.LENGTH_SHORT, false);
					}
				}
				scanThread.start();
			}
		}
	}

}
