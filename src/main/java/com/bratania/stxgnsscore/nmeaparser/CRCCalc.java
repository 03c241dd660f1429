/*
 * Wraps a native CRC engine. The constructor allocates it from width, polynomial, reflection,
 * initial-value and output-XOR settings, calc runs it over a byte array, and finalization frees
 * it.
 */
package com.bratania.stxgnsscore.nmeaparser;

public class CRCCalc {
    /**
     * Native handle. Zero means freed, and finalize clears it after freeing so the engine is never
     * freed twice.
     */
    private long handle;

    public CRCCalc(int width, int poly, boolean inputReflection, boolean outputReflection, int bitMaskInitialValue, int XOROutputValue) {
        handle = NativeAllocCRCCalc(width, poly, inputReflection, outputReflection, bitMaskInitialValue, XOROutputValue);
    }

    @Override
    protected void finalize() throws Throwable {
        long nativeHandle = handle;
        if (nativeHandle != 0) {
            NativeFreeCRCCalc(nativeHandle);
            handle = 0;
        }
        super.finalize();
    }

    public int calc(byte[] data) {
        return NativeCalcCRC(handle, data);
    }

    static {
        // Loads the native library when the class initialises, before any of the native methods
        // below can be called.
        try {
            System.loadLibrary("stxgnsscore-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    native long NativeAllocCRCCalc(int width, int poly, boolean inputReflection, boolean outputReflection, int bitMaskInitialValue, int XOROutputValue);

    native int NativeCalcCRC(long nativeHandle, byte[] data);

    native void NativeFreeCRCCalc(long nativeHandle);
}
