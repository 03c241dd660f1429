/*
 * Owns a native part-info buffer, allocated when the object is built.
 * `ShapefileObject.getPartInfo` passes `getHandle()` to native code, which fills the buffer; the
 * getters then read the part type, start vertex and vertex count. The buffer is freed on finalize.
 */
package com.bratania.shpfileio;

public class ObjectPartInfo {
    
    private long handle;
    
    ObjectPartInfo() {
        handle = ShapefileIO.AllocShapefileObjectPartInfo();
    }
    
    public PartType getPartType() {
        return PartType.fromCode(ShapefileIO.ShapefileObjPartInfoGetPartType(handle));
    }
    public int getStartVertex() {
        return ShapefileIO.ShapefileObjPartInfoGetStartVertex(handle);
    }
    public int getVertexCount() {
        return ShapefileIO.ShapefileObjPartInfoGetVertexCount(handle);
    }
    /**
     * Exposed so that native code can write into this buffer.
     */
    public long getHandle() {
        return handle;
    }
    @Override
    protected void finalize() throws Throwable {
        if (handle != 0) {
            ShapefileIO.FreeShapefileObjectPartInfo(handle);
            handle = 0;
        }
        super.finalize();
    }
    
}
