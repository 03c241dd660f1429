/*
 * Declares native functions of stxrtklib-lib for a satellite information record: allocate and free
 * it by handle, check its validity, read a time, and query satellite counts, satellite lists and
 * signal-to-noise values, which are filled into int arrays the caller supplies.
 */
package com.bratania.rtklib;

public class NativeLib_EntryPts_RTKNaviSatInfos
{
    static {
        try {
            System.loadLibrary("stxrtklib-lib");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static native long n_alloc_rtknavisatinfos();
    
    public static native void n_free_rtknavisatinfos(long p0);
    
    public static native boolean n_rtknavisatinfos_isvalid(long p0);
    
    public static native double n_rtknavisatinfos_gettime(long p0);
    
    public static native int n_rtknavisatinfos_getsatcount(long p0, int p1);
    
    public static native boolean n_rtknavisatinfos_getsats(long p0, int p1, int[] p2, int[] p3);
    
    public static native boolean n_rtknavisatinfos_getsnr(long p0, int p1, int p2, int[] p3);
    
    public NativeLib_EntryPts_RTKNaviSatInfos() {
        super();
    }
}
