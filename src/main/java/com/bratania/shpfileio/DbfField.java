/*
 * Wraps a native DBF field descriptor, held as a `long` pointer, and reads its name, decimals,
 * type and width through `ShapefileIO`. The pointer is freed when the object is finalized.
 */
package com.bratania.shpfileio;

import encoding.Charsets;

public class DbfField {
    
    /**
     * A native pointer; 0 means it has already been freed.
     */
    private long handle;
    
    public DbfField() {
        handle = ShapefileIO.AllocDBFFieldDescriptor();
    }
    /**
     * Takes ownership of the given descriptor, so `finalize` frees it as well.
     */
    public DbfField(long fieldDescriptor) {
        handle = fieldDescriptor;
    }
    
    /**
     * Returns "" for a null or empty name. Otherwise it decodes with the preferred charset, then
     * the fallback, and returns "" if both throw.
     */
    public String getName() {
        byte[] name = ShapefileIO.DBFDescriptorGetName(handle);
        if (name == null || name.length == 0) return "";
        String result = null;
        try {
            result = new String(name, Charsets.PREFERRED);
        } catch (Exception exc) {}
        if (result != null) return result;
        try {
            return new String(name, Charsets.FALLBACK);
        } catch (Exception exc) {}
        return "";
    }
    public int getDecimals() {
        return ShapefileIO.DBFDescriptorGetNDecs(handle);
    }
    public DbfFieldType getType() {
        return DbfFieldType.fromCode(ShapefileIO.DBFDescriptorGetType(handle));
    }
    public int getWidth() {
        return ShapefileIO.DBFDescriptorGetWidth(handle);
    }
    
    /**
     * Frees the descriptor once, then zeroes the handle so a second free cannot happen.
     */
    @Override
    protected void finalize() throws Throwable {
        if (handle != 0) {
            ShapefileIO.FreeDBFFieldDescriptor(handle);
            handle = 0;
        }
        super.finalize();
    }
    
}
