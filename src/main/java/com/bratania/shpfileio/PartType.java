/*
 * Maps native shape-part codes to enum constants. Any code with no match becomes `INVALID`.
 */
package com.bratania.shpfileio;

import app.files.CodedEnum;

public enum PartType implements CodedEnum {
    
    INVALID(-1),
    TRISTRIP(0),
    TRIFAN(1),
    OUTERRING(2),
    INNERRING(3),
    FIRSTRING(4),
    RING(5);
    
    private static final PartType[] all = values();
    private final int code;
    PartType(int code) { this.code = code; }
    
    public static PartType fromCode(int code) {
        for (PartType t : all)
            if (t.code == code) return t;
        return INVALID;
    }
    
    @Override public int getCode() { return code; }
    
}
