/*
 * Streams a queued list of files into one zip archive when run is called, optionally writing a
 * single text entry first. All setup (files, entry, base path, listener) must happen before run,
 * which reads that state. run then picks or creates the output file, reports progress per file,
 * and ends by storing a ZipStatus and passing it with the archive path to onFinished.
 */
package app.archive;

import android.os.Environment;

import app.files.FileUtils;
import encoding.Charsets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipArchiver implements Runnable {
	public interface ZipListener {
		/**
		 * Called before each file is written; returning false stops archiving and the status
		 * becomes AbortedByUser.
		 */
		boolean onProgress(int percent);
		void onFinished(ZipStatus status, String zipname);
	}
	
	public enum ZipStatus {
		AbortedByUser,
		IOError,
		Succeeded
	}
	
	private ZipListener listener;
	
	private String folder;
	private String fileName;
	
	private String entryName;
	private String entryContent;
		
	private ArrayList<String> files;
	
	private String basePath;
	private boolean keepLeadingSlash;
	
	private ZipStatus status;

	private File target;
	
	/**
	 * A null target makes run place the archive in subfolder under external storage, named after
	 * filename with its extension replaced by .zip.
	 */
	public ZipArchiver(String subfolder, String filename, File target, boolean keepLeadingSlash) {
		folder = subfolder;
		
		files = new ArrayList<String>();
		listener = null;
		
		basePath = "";
		
		fileName = FileUtils.changeExtension(filename, ".zip");
		entryName = "";
		entryContent = "";
		
		this.target = target;
		this.keepLeadingSlash = keepLeadingSlash;
	}
	
	public void addFile(String fullPath) {
		File file = new File(fullPath);
		
		files.add(fullPath);
	}
	
	public void addDirectory(String fullPath, boolean recursive) {
		File folder = new File(fullPath);
		
		java.util.List<File> list = FileUtils.listFilesFlat(folder, recursive);
		
		for(File file : list) {
			files.add(file.getAbsolutePath());
		}
	}
	
	public void setEntry(String name, String content) {
		entryName = name;
		entryContent = content;
	}
	
	public void setListener(ZipListener value) {
		listener = value;
	}
	
	public void setBasePath(String value) {
		basePath = value;
	}
	
	public boolean isSucceeded() {
		return status != null && status == ZipStatus.Succeeded;
	}
	
	@Override
	public void run() {
		ZipStatus result = ZipStatus.IOError;
		
		if (target == null) {
			String name = fileName;
			
			File externalStorage = Environment.getExternalStorageDirectory();
			
			File root = new File(externalStorage.getAbsolutePath(), folder);
			
			// If the folder neither exists nor can be created, target stays null and the status
			// recorded is IOError.
			if (root.exists() || root.mkdirs()) {
				target = new File(root.getAbsolutePath() + File.separator + name); 
			}
		}
		
		if (target != null) {
			String zipname = target.getAbsolutePath();
			
			int len = files.size();
			
			// With no files queued nothing is written, not even the setEntry entry, and status is
			// left as it was before onFinished receives it.
			if (len > 0) {
				ZipOutputStream output = null;
				FileOutputStream stream = null;
				
				ZipStatus outcome = ZipStatus.Succeeded;
				
				try {
					stream = new FileOutputStream(zipname);
					
					output = new ZipOutputStream(new BufferedOutputStream(stream));
					
					if (!entryName.isEmpty()) {
						ZipEntry entry = new ZipEntry(entryName);
						
						output.putNextEntry(entry);
						
						output.write(entryContent.getBytes(Charsets.UTF_8));
					}
					
					byte data[] = new byte[2048];
					
					String filename, file;
					int progress, count;
					
					for(int i = 0; i < len; i++) {
						if (listener != null) {
							// Percent counts the file about to be written, so three files report
							// 33, 66, then 100.
							progress = (i + 1) * 100 / len;
							
							if (!listener.onProgress(progress)) {
								outcome = ZipStatus.AbortedByUser;
								break;
							}
						}
						
						filename = files.get(i);
						file = filename;
						
						// Example: basePath "/data/app" turns "/data/app/logs/a.txt" into
						// "logs/a.txt", or "/logs/a.txt" with keepLeadingSlash; the default empty
						// basePath only strips the leading slash.
						if (file.startsWith(basePath)) {
							file = file.substring(basePath.length());
							
							if (file.startsWith("/") && !keepLeadingSlash) {
								file = file.substring(1);
							}
						}
						
						FileInputStream fin = new FileInputStream(filename);
						BufferedInputStream in = new BufferedInputStream(fin, 2048);
						
						try {
							ZipEntry entry = new ZipEntry(file);
							
							output.putNextEntry(entry);
							
							while((count = in.read(data, 0, 2048)) != -1) {
								output.write(data, 0, count);
							}
						} finally {
							in.close();
						}
					}
					
					output.close();
					
					// Reached only if every entry was written; any exception skips it, leaving
					// IOError. An abort still closes the archive with the entries written so far.
					result = outcome;
					
				} catch(Exception e) { e.printStackTrace(); } finally {
					try {
						// Closing the zip stream also closes the file stream, which is closed on
						// its own only if the zip stream was never built.
						if (output != null) {
							output.close();
						} else if (stream != null) {
							stream.close();
						}
					} catch(Exception e) { e.printStackTrace(); }
				}
				
				this.status = result;
			}
		} else {
			this.status = result;
		}
		
		if (listener != null) {
			if (target != null) {
				listener.onFinished(status, target.getAbsolutePath());
				
			} else {
				listener.onFinished(status, null);
			}
		}
	}
}
