package com.geo.coordconvert;

/**
 * Stand-in: the handle shared by the records of the Java replacement of the missing native library
 * com.geo.coordconvert. The "pointer" is a key into coordconvertlibJNI's table; a wrapper that does not
 * own its record views it, so the record stays until that view is deleted.
 */
abstract class NativeRecord {
    transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    NativeRecord(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
        if (!cMemoryOwn) coordconvertlibJNI.view(cPtr);
    }

    /** Frees the records that an owned record holds, just before the record itself is freed. */
    void freeContents() {
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                freeContents();
                coordconvertlibJNI.free(swigCPtr);
            } else {
                coordconvertlibJNI.unview(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    Object data() {
        return coordconvertlibJNI.at(swigCPtr);
    }
}
