/*
 * Wraps a native pointer returned by `ShapefileHandle`. The pointer is either shapefile file info
 * (kind 0), which provides the entity count, bounds and shape type, or a shape object (other
 * kinds), which provides parts, vertices and object type. Part info and vertices are read by
 * allocating a wrapper and having native code fill it. The pointer is freed on finalize with the
 * call that matches its kind.
 */
package com.bratania.shpfileio;

public class ShapefileObject {
    
    // 0 = file info, otherwise shape object
    public final int kind;
    private long handle;
    
    /**
     * Every branch stores the same pointer; `kind` affects only the free call.
     */
    public ShapefileObject(long arg, int kind) {
        this.kind = kind;
        switch (kind) {
        case 0: handle = arg; break;
        case 1: handle = arg; break;
        default: handle = arg; break;
        }
    }
    
    public int getEntityCount() {
        return ShapefileIO.ShapefileInfoGetEntityCount(handle);
    }
    public double getMaxX() {
        return ShapefileIO.ShapefileInfoGetMaxX(handle);
    }
    public double getMaxY() {
        return ShapefileIO.ShapefileInfoGetMaxY(handle);
    }
    public double getMinX() {
        return ShapefileIO.ShapefileInfoGetMinX(handle);
    }
    public double getMinY() {
        return ShapefileIO.ShapefileInfoGetMinY(handle);
    }
    public int getPartCount() {
        return ShapefileIO.ShapefileObjGetPartCount(handle);
    }
    /**
     * Kind 0 is freed as file info and every other kind as a shape object. Zeroing the handle
     * prevents a double free.
     */
    @Override
    protected void finalize() throws Throwable {
        switch (kind) {
        case 0:
            if (handle != 0) {
                ShapefileIO.FreeShapefileFileInfo(handle);
                handle = 0;
            }
            break;
        default:
            if (handle != 0) {
                ShapefileIO.FreeShapefileObject(handle);
                handle = 0;
            }
            break;
        }
        super.finalize();
    }
    /**
     * Returns the part info even if the native fill fails, because its status is ignored.
     */
    public ObjectPartInfo getPartInfo(int iPart) {
        ObjectPartInfo result = new ObjectPartInfo();
        ShapefileIO.ShapefileObjGetPartInfo(handle, iPart, result.getHandle());
        return result;
    }
    /**
     * Uses the file-info call, so it suits kind 0, while `getObjectType` reads a shape object.
     */
    public ShapeType getShapeType() {
        return ShapeType.fromCode(ShapefileIO.ShapefileInfoGetShapeType(handle));
    }
    public ShapeType getObjectType() {
        return ShapeType.fromCode(ShapefileIO.ShapefileObjGetType(handle));
    }
    /**
     * Returns a kind-3 handle filled by native code, to be read with
     * `getVertexX`/`getVertexY`/`getVertexZ`. The native status is ignored.
     */
    public ShapefileHandle getVertex(int iVertexIndex) {
        ShapefileHandle result = new ShapefileHandle(3);
        ShapefileIO.ShapefileObjGetVertex(handle, iVertexIndex, result.getHandle());
        return result;
    }
    public int getVertexCount() {
        return ShapefileIO.ShapefileObjGetVertexCount(handle);
    }
    public long getHandle() {
        return handle;
    }
    
}
