package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bratania.tiffdecoder.TIFFDecoder;

import app.activity.AppHelper;
import app.files.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import raster.RasterReader;

public final class BitmapLoader {
	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadBitmap(Context context, String filepath) {
		File file = new File(filepath);	
		Bitmap bitmap = null;
		if (file.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public static Bitmap loadBitmapOrTiff(Context context, String filepath) {
		File file = new File(filepath);	
		Bitmap bitmap = null;
		try {
			if (file.exists()) {
				String fileLowerCase = file.getAbsolutePath().toLowerCase();
				// TIFF files are decoded natively, other formats by the raster reader
				if (!fileLowerCase.endsWith(".tif")) {
					try {
						bitmap = RasterReader.read(file.getAbsolutePath()).toBitmap();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					int nRet = TIFFDecoder.nativeTiffOpen(file.getAbsolutePath());
					
					// The decoder works through static calls on the open file, so the width and
					// height are read only after a zero (success) result.
					if(nRet==0) {
						Log.i("ContentValues", "width = " + 
								TIFFDecoder.nativeTiffGetWidth() + 
								" height = " + 
								TIFFDecoder.nativeTiffGetHeight());
						
						try {
						long t0=System.currentTimeMillis();
						
						int[] pixels = TIFFDecoder.nativeTiffGetBytes();
						
						long t1=System.currentTimeMillis();
						
						if(pixels!=null) {
							Log.i("ContentValues", "the cost time is " + (t1 - t0));
							try {
								bitmap = Bitmap.createBitmap(pixels,TIFFDecoder.nativeTiffGetWidth(), TIFFDecoder.nativeTiffGetHeight(), Bitmap.Config.ARGB_8888);
							}
							catch (Exception e2) {
								e2.printStackTrace();
							}
						}
						
						}
						finally {
							TIFFDecoder.nativeTiffClose();
						}
					}
				}
			}
		}
		catch (OutOfMemoryError e3) {
			System.gc();
			e3.printStackTrace();
		}
		catch (Exception e4) {
			e4.printStackTrace();
		}
		return bitmap;
	}
	
	public static boolean saveJpeg(Bitmap bitmap, String filepath) {
		// The extension is always replaced with ".jpg". If an existing file cannot be deleted, the
		// method returns false before writing.
		File jpgFile = new File(FileUtils.changeExtension(filepath, ".jpg"));
		if (jpgFile.exists()) {
			if (!jpgFile.delete()) {
				return false;
			}
		}
		
		try {
			FileOutputStream jpgFos = new FileOutputStream(jpgFile);         
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpgFos);
			}
			finally {
				jpgFos.close();
			}
			
			AppHelper.copyDatabase(jpgFile.getAbsolutePath());
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
