package app.geoid;

import android.content.Context;

import com.bratania.base.LongOpDialog;

import app.files.FileUtils;
import download.DownloadRequestFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to targetPath and reports progress scaled into the range from startProgress to
 * endProgress.
 */
public class FileDownloader {
	public static enum DownloadError {
		LocalDstIsFolder,
		LocalIOError,
		IOError
	};
	
	public static abstract class DownloadCallback extends LongOpDialog.ProgressCallback {
		public abstract boolean isCancelled2();
		public abstract void onError(DownloadError error);
		public abstract void onFinished(boolean cancelled);
	};
	
	private final Context context;
	private final DownloadCallback callback;
	
	private final DownloadRequestFactory.DownloadRequest source;
	private final String targetPath;
	private final int startProgress;
	private final int endProgress;

	public FileDownloader(
			Context context,
			DownloadRequestFactory.DownloadRequest source,
			String targetPath,
			DownloadCallback callback,
			int startProgress,
			int endProgress) {
		this.context = context;
		this.source = source;
		this.targetPath = targetPath;
		this.callback = callback;
		this.startProgress = startProgress;
		this.endProgress = endProgress;
	}
	
	/**
	 * The task runs synchronously on the calling thread.
	 */
	public void start() {
		new DownloadTask().run();
	}
	
	private final class DownloadTask implements Runnable {
		public DownloadTask() {
		}
		
		@Override
		public void run() {
			DownloadError error = DownloadError.LocalIOError;
			
			File targetFile = new File(targetPath);
			// An existing folder is rejected. An existing file is deleted before writing.
			// Otherwise, missing parent folders are created.
			if (targetFile.exists()) {
				if (targetFile.isDirectory()) {
					callback.onError(DownloadError.LocalDstIsFolder);
					return;
				}
				if (!targetFile.delete()) {
					callback.onError(error);
					return;
				}
			}
			else {
				File parentFolder = targetFile.getParentFile();
				if (parentFolder != null) {
					parentFolder.mkdirs();
				}
			}
			
			int progress = startProgress;
			callback.reportProgress(progress);
			
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			boolean cancelled = false;
			// A failed download leaves no partial file behind
			boolean failed = false;
			try { 
				URL url = new URL(source.getUrl()); 
			      
				conn = (HttpURLConnection)url.openConnection();
				conn.connect();
			      
				int contentLength = conn.getContentLength();
			    int totalRead = 0;
			    is = conn.getInputStream();
			    os = new FileOutputStream(targetFile);
			    
			    byte[] buffer = new byte[32768];
				
			    for (;;) {
			    	int lengthRead = is.read(buffer);
			    	// read returns -1 at end of stream; 0 is also treated as the end.
			    	if (lengthRead <= 0) {
			    		FileUtils.closeQuietly(is);
			    		break;
			    	}
			    	
			    	// Cancellation is checked after each read, and the chunk just read is not
			    	// written.
			    	if (callback.isCancelled()) {
			    		cancelled = true;
			    		FileUtils.closeQuietly(is);
			    		break;
			    	}
			    	
			    	os.write(buffer, 0, lengthRead);
			    	totalRead += lengthRead;
			    	// With start 10, end 90 and 16384 of 65536 bytes read: 10 + floor(80 * 0.25) =
			    	// 30.
			    	int newProgress =
			    			startProgress +
					    	(int)Math.floor(
					    			(endProgress - startProgress) * (double)totalRead / contentLength);
			    	if (contentLength > 0 && newProgress != progress) {
			    		progress = newProgress;
		    			callback.reportProgress(progress);
					}
				}
			    FileUtils.closeQuietly(os);
			    // Set to null so the finally block does not close it again.
			    os = null;
			    
				// Also called on cancel, before the finally block deletes the partial file.
				callback.onFinished(cancelled);
			}
			catch (FileNotFoundException err) {
				failed = true;
				err.printStackTrace();
				
				// Method should be called to handle this error
				callback.onError(is == null ? DownloadError.IOError : error);
			}
			catch (Exception err) {
				failed = true;
				err.printStackTrace();
				
				// Method should be called to handle this error
				callback.onError(DownloadError.IOError);
			}
			finally {
				FileUtils.closeQuietly(is);
				FileUtils.closeQuietly(os);
				if (conn != null) {
					try {
						conn.disconnect();
					}
					catch (Exception err) {
					}
				}
				
				// A cancelled or failed download leaves no file behind.
				if (cancelled || failed) {
					FileUtils.deleteFile(targetPath);
				}
			}
		}
	}	
}
