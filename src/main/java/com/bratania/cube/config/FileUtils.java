/*
 * Static helpers for copying, creating and deleting files, and for cutting a path down to its bare
 * name. Copy and delete failures are swallowed rather than thrown. Each file copied or deleted is
 * also passed to AppHelper.copyDatabase. copyDirectory walks a tree by calling copyFile for files
 * and itself for subfolders.
 */
package com.bratania.cube.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.activity.AppHelper;

public class FileUtils {
	public static final int defaultMode = 0;
	/**
	 * Filled from the file.separator system property in the static block.
	 */
	private static final String fileSeparator;

	public static void copyFile(String sourcePath, String targetPath, boolean overwrite) {
		byte[] buffer = new byte[1024];
		try {
			File target = new File(targetPath);
			// An existing target is left untouched unless overwrite is set. Any exception, such as
			// a missing source, ends the copy silently.
			if (!target.exists() || overwrite) {
				if (!target.exists()) {
					target.createNewFile();
				}

				try (FileInputStream fis = new FileInputStream(sourcePath);
				     FileOutputStream fos = new FileOutputStream(targetPath)) {

				int bytesRead;
				while ((bytesRead = fis.read(buffer)) > -1) {
					fos.write(buffer, 0, bytesRead);
					buffer = new byte[1024];
				}

				fis.close();
				fos.close();
				}

				AppHelper.copyDatabase(target.getAbsolutePath());
			}
		} catch (Exception ignored) {
		}
	}

	public static void copyDirectory(String sourcePath, String targetPath, boolean overwrite) {
		try {
			File targetDir = new File(targetPath);
			if (!targetDir.exists()) {
				try {
					targetDir = new File(targetPath);
					if (!targetDir.exists()) {
						targetDir.mkdirs();
					}
				} catch (Exception ignored) {
				}
			}

			File sourceDir = new File(sourcePath);
			// listFiles returns null when sourcePath is not a readable folder, and then nothing is
			// copied.
			File[] files = sourceDir.listFiles();

			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						String targetFilePath = targetPath + fileSeparator + file.getName();
						copyFile(file.getAbsolutePath(), targetFilePath, overwrite);
					} else if (file.isDirectory()) {
						String newSourcePath = sourcePath + fileSeparator + file.getName();
						String newTargetPath = targetPath + fileSeparator + file.getName();
						copyDirectory(newSourcePath, newTargetPath, overwrite);
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	public static File createFile(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				// A failure here is only printed. The File object is still returned, so callers
				// must check exists() themselves.
				file.createNewFile();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return file;
	}

	public static boolean deleteFile(String filePath) {
		boolean success = false;
		try {
			File file = new File(filePath);
			// Folders are never deleted; the result is true only when a regular file was actually
			// removed.
			if (file.exists() && file.isFile()) {
				success = file.delete();
				if (success) {
					AppHelper.copyDatabase(file.getAbsolutePath());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return success;
	}

	public static String getFileNameWithoutExtension(String filePath) {
		String fileName = filePath == null ? "" : filePath;

		if (!fileName.isEmpty()) {
			int lastSeparator = fileName.lastIndexOf(File.separator);
			if (lastSeparator >= 0) {
				fileName = fileName.substring(lastSeparator + 1);
			}
		}

		// The dot is searched for after directories are stripped. So "/data/v1.2/Antenna.cfg"
		// gives "Antenna", "backup.tar.gz" gives "backup.tar", and null gives an empty string.
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex >= 0) {
			fileName = fileName.substring(0, dotIndex);
		}

		return fileName;
	}

	static {
		fileSeparator = System.getProperty("file.separator");
	}
}
