/*
 * JNI bindings to a native byte buffer library. nAlloc and nClone return a long handle, and every
 * other method takes such a handle as its first argument to fill, write, read, search, compare or
 * replace bytes; nFree takes one to release the buffer. The library is loaded in the static
 * initializer when the class is first initialized, before any native method is bound.
 */
package com.bratania.nativestrmgr;

public class NativeByteBufferCalls {
	
	public static native long nAlloc(int size);
	public static native void nFill(long UID, byte b);
	public static native long nGetUID(long UID);
	
	public static native void nWriteBytes(long UID, int len, byte[] src, int src_start);
	public static native void nWriteAt(long UID, int at, byte val);
	
	public static native byte[] nAsByteArray(long UID);
	public static native int nLengthBytes(long UID);
	public static native byte nReadAt(long UID, int at);
	public static native int nReadPart(long UID, int at, byte[] dest, int dest_start, int dest_size);

	public static native void nFree(long UID);
	public static native long nClone(long UID);
	
	public static native int nReplace(long UID, int val, int skip, byte oldchar, byte newchar);
	public static native void nMoveBack( long buff_id, int bytes, byte val );
	
	public static native boolean nComparePart(long buff_id, int at, byte[] target, int offset, int len );
	
	public static native int nIndexOf(long buff_id, byte target, int offset);
	
	public static native void nInitFromBinaryPacket(long buff_id, byte[] bytes, int off, int len, byte delim);
    
	static {
        try {
        	// Runs once, during class initialization, before any native method in this class can
        	// be called.
        	System.loadLibrary("nativestrmgr-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
