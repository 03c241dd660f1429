/*
 * Receives the backup archiver's completion. On success with a path, and with sharing enabled, it
 * shares the zip; on any other outcome it shows an error message.
 */
package app.export;

import android.os.Handler;
import android.os.Looper;

import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import app.archive.ZipArchiver;
import share.ShareFiles;

class ZipCompletionListener implements ZipArchiver.ZipListener {

	@Override
	public boolean onProgress(int progress) {
		// Ignores the progress value and returns true every time.
		return true;
	}

	@Override
	public void onFinished(ZipArchiver.ZipStatus status, String arg) {
		// A success with a null path also takes the error branch.
		if (status == ZipArchiver.ZipStatus.Succeeded && arg != null) {
			if (BackupExporter.sharingEnabled) {
				final ShareFiles.ShareParams p = new ShareFiles.ShareParams(AppHelper.getAppContext(), "com.bratania.cube.v5.provider",
					AppHelper.getAppContext().getString(R.string.subject_sharingacubeajob, new java.io.File(arg).getName()),
					arg, 
					false);
				ShareFiles.share(p);
			}	
		}
		else {
			// Posted to the main looper so the message is shown on the UI thread whichever thread
			// calls onFinished.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AppHelper.showMessage(R.string.err_couldnotcreatezip, false);
				}
			});
		}
	}
}
