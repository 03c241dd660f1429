/*
 * Loads the tiff and tiffdecoder native libraries when the class initialises, and exposes static
 * native calls that open a file by name, report its length, an int array, height and width, and
 * close it.
 */
package com.bratania.tiffdecoder;

public class TIFFDecoder
{
	static
	{
		try
		{
			System.loadLibrary("tiff");
			System.loadLibrary("tiffdecoder");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public native static int nativeTiffOpen(String fileName);
	
	public native static void nativeTiffClose();
	
	public native static int nativeTiffGetLength();
	
	public native static int[] nativeTiffGetBytes();
	
	public native static int nativeTiffGetHeight();
	
	public native static int nativeTiffGetWidth();
}
