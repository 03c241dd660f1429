/*
 * Static entry points into a native library, which is loaded once when the class is initialised;
 * both methods run entirely in native code.
 */
package com.bratania.usageoid;

public final class USAGeoid {
	static {
		try {
			System.loadLibrary("usageoid-lib");  // Load native library at runtime
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	public static native void setGeoidsRootFolder(String geoidsRootFolder);

	public static native double getUndulation(int modelIndex, double lat, double lon);
}
