/*
 * Enumerates the modes a point selection screen can run in, each tied to a fixed integer code that
 * fromCode maps back to its constant.
 */
package com.bratania.project.points_ui;

import app.files.CodedEnum;

public enum PointSelectMode implements CodedEnum {
    Invalid(-9),
    ChangeStkPt(-1),
    SelectStkPt(0),
    SelectPtRetENZAndLLH(1),
    SelectPtRetWGS84LLH(2),
    SelectStkRefPt(3),
    SelectPtRetENZAndLLHAutoCvt(4);

    private final int code;
    private static final PointSelectMode[] VALUES = values();

    private PointSelectMode(int code) {
        this.code = code;
    }

    @Override
    public int getCode() { return code; }

    /**
     * Linear scan over the cached values; an unknown code such as 7 yields Invalid rather than
     * null.
     */
    public static PointSelectMode fromCode(int code) {
        for (PointSelectMode v: VALUES) if (v.code == code) return v;
        return Invalid;
    }

}
