/*
 * Maps native DBF field-type codes to enum constants. A code with no matching constant becomes
 * `Invalid`.
 */
package com.bratania.shpfileio;

import app.files.CodedEnum;

public enum DbfFieldType implements CodedEnum {
    
    Invalid(99),
    String(0),
    Integer(1),
    Double(2);
    
    /**
     * The array is cached because `values()` builds a new array on every call.
     */
    private static final DbfFieldType[] all = values();
    private final int code;
    DbfFieldType(int code) { this.code = code; }
    
    public static DbfFieldType fromCode(int code) {
        for (DbfFieldType t : all)
            if (t.code == code) return t;
        return Invalid;
    }
    
    @Override public int getCode() { return code; }
    
}
