/*
 * Declares static native bindings to the "shpfileio-lib" library, which is loaded when the class
 * is initialised. Native objects cross the boundary as `long` pointers, and all state lives on the
 * native side. Each `Alloc*` function here has a matching `Free*` function. The wrapper classes in
 * this package pair them, calling `Alloc*` in their constructors and `Free*` in `finalize`. Most
 * other functions take such a pointer as their first argument and return an `int` status, a value
 * or another pointer.
 */
package com.bratania.shpfileio;

class ShapefileIO {
    
    static {
        // Runs once, when the class is first initialised, before any native method here can be
        // called.
        try {
            System.loadLibrary("shpfileio-lib");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
    /**
     * Each allocator returns a fresh native pointer that must later go to its matching `Free*`
     * function.
     */
    public static native long AllocDBF();
    public static native long AllocDBFFieldDescriptor();
    public static native long AllocDBFFieldStruct();
    public static native long AllocDBFRecordStruct();
    public static native long AllocShapefile();
    public static native long AllocShapefileFileInfo();
    public static native long AllocShapefileObject();
    public static native long AllocShapefileObjectPartInfo();
    public static native long AllocShapefileObjectVertex();
    public static native long AllocSimpleObjParams();
    
    /**
     * The DBF functions take the table pointer first. The wrappers treat a status of 0 from close,
     * create, open and attribute writes as success.
     */
    public static native int DBFAddField(long pf, String name, int eFldType, int nWidth, int nDecs);
    public static native long DBFCloneEmpty(long pf, String path);
    public static native int DBFClose(long pf);
    public static native int DBFCreate(long pf, String path);
    
    public static native int DBFDescriptorGetNDecs(long pDes);
    /**
     * The name comes back as raw bytes, so the Java side chooses the charset for decoding.
     */
    public static native byte[] DBFDescriptorGetName(long pDes);
    public static native int DBFDescriptorGetType(long pDes);
    public static native int DBFDescriptorGetWidth(long pDes);
    
    public static native long DBFDumpRecordAsStructure(long pf, int nRecord);
    
    public static native int DBFFieldStructureGetNDecs(long pFldStruc);
    public static native String DBFFieldStructureGetName(long pFldStruc);
    public static native int DBFFieldStructureGetType(long pFldStruc);
    public static native double DBFFieldStructureGetValueAsDouble(long pFldStruc);
    public static native int DBFFieldStructureGetValueAsInteger(long pFldStruc);
    public static native String DBFFieldStructureGetValueAsString(long pFldStruc);
    public static native int DBFFieldStructureGetWidth(long pFldStruc);
    
    public static native int DBFGetFieldCount(long pf);
    /**
     * A return of 0 is treated as "no descriptor" by `ShapefileHandle.getFieldDescriptor`.
     */
    public static native long DBFGetFieldDescriptor(long pf, int index);
    public static native int DBFGetHeaderSize(long pf);
    public static native int DBFGetRecordCount(long pf);
    public static native int DBFGetRecordSize(long pf);
    public static native int DBFIsOpen(long pf);
    public static native int DBFOpen(long pf, String path, boolean updatable);
    
    /**
     * Attribute access is indexed by record number and then field index.
     */
    public static native double DBFReadDoubleAttribute(long pf, int nRecord, int iField);
    public static native int DBFReadIntegerAttribute(long pf, int nRecord, int iField);
    public static native String DBFReadStringAttribute(long pf, int nRecord, int iField);
    public static native String DBFReadTuple(long pf, int nRecord);
    
    public static native int DBFRecordStructureGetFieldCount(long pRecStruc);
    public static native long DBFRecordStructureGetFieldStructure(long pRecStruc, int index);
    public static native int DBFRecordStructureGetRecordIndex(long pRecStruc);
    
    public static native int DBFWriteDoubleAttribute(long pf, int nRecord, int nField, double newValue);
    public static native int DBFWriteIntegerAttribute(long pf, int nRecord, int nField, int newValue);
    public static native int DBFWriteStringAttribute(long pf, int nRecord, int nField, String pszString);
    public static native int DBFWriteTuple(long pf, int hEntity, String pszTuple);
    
    /**
     * The DBF free functions return `int`, while the shapefile ones return nothing.
     */
    public static native int FreeDBF(long pf);
    public static native int FreeDBFFieldDescriptor(long pfd);
    public static native int FreeDBFFieldStruct(long pfld);
    public static native int FreeDBFRecordStruct(long prec);
    
    public static native void FreeShapefile(long psf);
    public static native int FreeShapefileFileInfo(long fi);
    public static native void FreeShapefileObject(long pobj);
    public static native void FreeShapefileObjectPartInfo(long ppi);
    public static native void FreeShapefileObjectVertex(long pov);
    public static native void FreeSimpleObjParams(long pobj);
    
    public static native String GetShpPartName(int eShpPartType);
    public static native String GetShpTypeName(int eShpType);
    
    public static native int ShapefileClose(long psf);
    public static native int ShapefileCreate(long psf, String path, int eShpType);
    public static native long ShapefileCreateComplexObj(long pso, long phDbf);
    /**
     * A return of 0 is treated as failure by `createSimpleObj`.
     */
    public static native long ShapefileCreateSimpleObj(long pso, long phDbf);
    public static native int ShapefileDestroyObj(long psf, long psObj);
    public static native long ShapefileGetInfo(long psf);
    public static native int ShapefileInfoGetEntityCount(long fi);
    public static native double ShapefileInfoGetMaxM(long fi);
    public static native double ShapefileInfoGetMaxX(long fi);
    public static native double ShapefileInfoGetMaxY(long fi);
    public static native double ShapefileInfoGetMaxZ(long fi);
    public static native double ShapefileInfoGetMinM(long fi);
    public static native double ShapefileInfoGetMinX(long fi);
    public static native double ShapefileInfoGetMinY(long fi);
    public static native double ShapefileInfoGetMinZ(long fi);
    public static native int ShapefileInfoGetShapeType(long fi);
    public static native int ShapefileInitComplex(long pso, long pCp);
    public static native int ShapefileInitSimple(long psph, long pvs);
    public static native boolean ShapefileIsOpen(long psf);
    public static native int ShapefileObjGetPartCount(long psph);
    /**
     * These two write into a pointer the caller has already allocated, rather than allocating one.
     * `ShapefileObject` allocates the target first.
     */
    public static native int ShapefileObjGetPartInfo(long psph, int iPart, long ppi);
    public static native int ShapefileObjGetType(long psph);
    public static native int ShapefileObjGetVertex(long psph, int iVertexIndex, long pvs);
    public static native int ShapefileObjGetVertexCount(long psph);
    public static native int ShapefileObjPartInfoGetPartType(long psph);
    public static native int ShapefileObjPartInfoGetStartVertex(long pPp);
    public static native int ShapefileObjPartInfoGetVertexCount(long pPp);
    public static native int ShapefileOpen(long psf, String path, boolean updateable);
    /**
     * A return of 0 is treated as "no object" by `readObject`.
     */
    public static native long ShapefileReadObject(long psf, int nObjectIndex);
    public static native double ShapefileVertexGetM(long pvs);
    public static native double ShapefileVertexGetX(long pvs);
    public static native double ShapefileVertexGetY(long pvs);
    public static native double ShapefileVertexGetZ(long pvs);
    public static native int ShapefileVertexSetM(long pvs, double m);
    public static native int ShapefileVertexSetX(long pvs, double x);
    public static native int ShapefileVertexSetY(long pvs, double y);
    public static native int ShapefileVertexSetZ(long pvs, double z);
    public static native int ShapefileWriteObject(long psf, int iShape, long psph);
    
    /**
     * These setters report their result as a `boolean`, not a status code.
     */
    public static native boolean SimpleObjParamsSetShapeTypeAndAllocVertices(long psph, int eShp, int aCount);
    public static native boolean SimpleObjParamsSetVertexX(long psph, int vIndex, double x);
    public static native boolean SimpleObjParamsSetVertexY(long psph, int vIndex, double y);
    public static native boolean SimpleObjParamsSetVertexZ(long psph, int vIndex, double z);
    
}
