/*
 * Builds a zip backup of the configuration and projects folders at a given path, after replacing
 * any file already there. createBackupArchive prepares the target file, adds a text entry stamped
 * with the creation time, adds both folders, and attaches a ZipCompletionListener. It then calls
 * run() and reports the archiver's isSucceeded result. The listener reads sharingEnabled to decide
 * whether the finished zip is shared.
 */
package app.export;

import android.os.Environment;

import com.bratania.project.dataexport.ExportFormatType;

import paths.PathKey;
import paths.PathManager;

import app.archive.ZipArchiver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BackupExporter {
 	/**
 	 * Read by ZipCompletionListener after a successful archive; when true, the finished zip is
 	 * handed to the share flow.
 	 */
 	public static boolean sharingEnabled = false;
	/**
	 * SimpleDateFormat is not thread-safe, so this shared static instance must not be used by two
	 * threads at once.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
	
	public static boolean createBackupArchive(ExportFormatType format, String path1, String arg) {
 		boolean succeeded = false;
		final File exportFile = new File(path1);
		// A directory at the path fails at once. Each later step runs only while succeeded is
		// still true, so the first failure stops the chain.
		succeeded = !exportFile.isDirectory();

		// Delete the old file if it exists and create a new one
		if (succeeded) {
			if (exportFile.exists()) {
				succeeded = exportFile.delete();
			}
			if (succeeded) {
				try {
				succeeded = exportFile.createNewFile();
				}
				catch (IOException ex) {
					ex.printStackTrace();
					succeeded = false;
				}
			}
		}
		
		if (succeeded) {
			// Only this one format ordinal is archived; any other format leaves the freshly
			// created empty file in place and returns false.
			if (format.ordinal() != 28) {
				succeeded = false;
			}
			else {
				exportFile.getParent();
				final String empty="";
				final ZipArchiver archiver = new ZipArchiver(empty, exportFile.getName(), exportFile, false);
				final String verText = "Cube-SP Backup Configuration created on " + timestampFormat.format(Calendar.getInstance().getTime());
				archiver.setEntry("Contents.id", verText);
				archiver.setBasePath(Environment.getExternalStorageDirectory().getAbsolutePath());
				final String configFolder = PathManager.getInstance().getFolder(PathKey.Folder_Config);
				archiver.addDirectory(configFolder, true);
				final String archiveFolder = PathManager.getInstance().getFolder(PathKey.Folder_Projects);
				archiver.addDirectory(archiveFolder, true);
				archiver.setListener(new ZipCompletionListener());
				archiver.run();
				succeeded = archiver.isSucceeded();
			}
		}
  		return succeeded;	
	}
}
