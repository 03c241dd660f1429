/*
 * Wraps one of four native object kinds, chosen by `kind`: a DBF table, a shapefile, simple-object
 * parameters or a vertex. The class allocates the matching native object and frees it with the
 * matching call on finalize. Each method forwards `handle` to a `ShapefileIO` function and is
 * meaningful only for the kind that function expects. Methods that return `boolean` turn a native
 * status of 0 into `true`, while `close`, `create` and `writeObject` return the raw status. Shape
 * objects are built with `createSimpleObj`, which takes a DBF handle, and they are written with
 * `writeObject`.
 */
package com.bratania.shpfileio;

public class ShapefileHandle {
    
    // 0 = DBF, 1 = shapefile, 2 = simple object params, 3 = vertex
    public final int kind;
    /**
     * A native pointer. `close` and `closeDbf` do not zero it; only `finalize` does.
     */
    private long handle;
    
    /**
     * Any `kind` other than 0–3 allocates a DBF.
     */
    public ShapefileHandle(int kind) {
        this.kind = kind;
        switch (kind) {
        case 0: handle = ShapefileIO.AllocDBF(); break;
        case 1: handle = ShapefileIO.AllocShapefile(); break;
        case 2: handle = ShapefileIO.AllocSimpleObjParams(); break;
        case 3: handle = ShapefileIO.AllocShapefileObjectVertex(); break;
        default: handle = ShapefileIO.AllocDBF(); break;
        }
    }
    
    /**
     * Every branch returns the same handle.
     */
    public long getHandle() {
        switch (kind) {
        case 0: return handle;
        case 1: return handle;
        case 2: return handle;
        case 3: return handle;
        default: return handle;
        }
    }
    
    public int addField(String name, int fieldType, int width, int decimals) {
        return ShapefileIO.DBFAddField(handle, name, fieldType, width, decimals);
    }
    public int close() {
        return ShapefileIO.ShapefileClose(handle);
    }
    /**
     * Returns true only when the native close returns 0.
     */
    public boolean closeDbf() {
        return (ShapefileIO.DBFClose(handle) == 0);
    }
    public int create(String path, ShapeType eShapeType) {
        return ShapefileIO.ShapefileCreate(handle, path, eShapeType.getCode());
    }
    public boolean createDbf(String path) {
        return (ShapefileIO.DBFCreate(handle, path) == 0);
    }
    /**
     * Returns null when the native call returns 0. Otherwise the result is wrapped as a shape
     * object, so it is later freed with `FreeShapefileObject`.
     */
    public ShapefileObject createSimpleObj(ShapefileHandle dbfHandle) {
        long pData = ShapefileIO.ShapefileCreateSimpleObj(handle, dbfHandle.getHandle());
        if (pData == 0) return null;
        return new ShapefileObject(pData, 1);
    }
    /**
     * Picks the free call by `kind`. Zeroing the handle keeps a second finalize from freeing it
     * again.
     */
    @Override
    protected void finalize() throws Throwable {
        switch (kind) {
        case 0:
            if (handle != 0) {
                ShapefileIO.FreeDBF(handle);
                handle = 0;
            }
            break;
        case 1:
            if (handle != 0) {
                ShapefileIO.FreeShapefile(handle);
                handle = 0;
            }
            break;
        case 2:
            if (handle != 0) {
                ShapefileIO.FreeSimpleObjParams(handle);
                handle = 0;
            }
            break;
        case 3:
            if (handle != 0) {
                ShapefileIO.FreeShapefileObjectVertex(handle);
                handle = 0;
            }
            break;
        default:
            if (handle != 0) {
                ShapefileIO.FreeShapefileObjectVertex(handle);
                handle = 0;
            }
            break;
        }
        super.finalize();
    }
    public int getFieldCount() {
        return ShapefileIO.DBFGetFieldCount(handle);
    }
    /**
     * Returns null for index lookups the native side rejects with 0. The wrapper frees the
     * descriptor it receives.
     */
    public DbfField getFieldDescriptor(int index) {
        long pData = ShapefileIO.DBFGetFieldDescriptor(handle, index);
        if (pData == 0) return null;
        return new DbfField(pData);
    }
    /**
     * Wrapped as file info (kind 0), so it is freed with `FreeShapefileFileInfo`.
     */
    public ShapefileObject getInfo() {
        long pData = ShapefileIO.ShapefileGetInfo(handle);
        if (pData == 0) return null;
        return new ShapefileObject(pData, 0);
    }
    public int getRecordCount() {
        return ShapefileIO.DBFGetRecordCount(handle);
    }
    /**
     * The vertex getters read a kind-3 handle, such as one filled by `ShapefileObject.getVertex`.
     */
    public double getVertexX() {
        return ShapefileIO.ShapefileVertexGetX(handle);
    }
    public double getVertexY() {
        return ShapefileIO.ShapefileVertexGetY(handle);
    }
    public double getVertexZ() {
        return ShapefileIO.ShapefileVertexGetZ(handle);
    }
    /**
     * Kind 0 opens a DBF, and every other kind opens a shapefile. Returns true on status 0.
     */
    public boolean open(String path, boolean updatable) {
        switch (kind) {
        case 0: return (ShapefileIO.DBFOpen(handle, path, updatable) == 0);
        default: return (ShapefileIO.ShapefileOpen(handle, path, updatable) == 0);
        }
    }
    public double readDoubleAttribute(int nRecord, int iField) {
        return ShapefileIO.DBFReadDoubleAttribute(handle, nRecord, iField);
    }
    public int readIntegerAttribute(int nRecord, int iField) {
        return ShapefileIO.DBFReadIntegerAttribute(handle, nRecord, iField);
    }
    /**
     * Returns null when the native read returns 0.
     */
    public ShapefileObject readObject(int nObjectIndex) {
        long objHandle = ShapefileIO.ShapefileReadObject(handle, nObjectIndex);
        if (objHandle == 0) return null;
        return new ShapefileObject(objHandle, 1);
    }
    public String readStringAttribute(int nRecord, int iField) {
        return ShapefileIO.DBFReadStringAttribute(handle, nRecord, iField);
    }
    /**
     * Returns the native result directly, as the vertex setters below do.
     */
    public boolean setShapeTypeAndAllocVertices(ShapeType eShp, int aCount) {
        return ShapefileIO.SimpleObjParamsSetShapeTypeAndAllocVertices(handle, eShp.getCode(), aCount);
    }
    public boolean setVertexX(int vIndex, double x) {
        return ShapefileIO.SimpleObjParamsSetVertexX(handle, vIndex, x);
    }
    public boolean setVertexY(int vIndex, double y) {
        return ShapefileIO.SimpleObjParamsSetVertexY(handle, vIndex, y);
    }
    public boolean setVertexZ(int vIndex, double z) {
        return ShapefileIO.SimpleObjParamsSetVertexZ(handle, vIndex, z);
    }
    public boolean writeDoubleAttribute(int nRecord, int nField, double newValue) {
        return (ShapefileIO.DBFWriteDoubleAttribute(handle, nRecord, nField, newValue) == 0);
    }
    public boolean writeIntegerAttribute(int nRecord, int nField, int newValue) {
        return (ShapefileIO.DBFWriteIntegerAttribute(handle, nRecord, nField, newValue) == 0);
    }
    /**
     * Returns -1 for a null object without calling native code.
     */
    public int writeObject(int iShape, ShapefileObject shpObj) {
        if (shpObj == null) return -1;
        return ShapefileIO.ShapefileWriteObject(handle, iShape, shpObj.getHandle());
    }
    public boolean writeStringAttribute(int nRecord, int nField, String pszString) {
        return (ShapefileIO.DBFWriteStringAttribute(handle, nRecord, nField, pszString) == 0);
    }
    
}
