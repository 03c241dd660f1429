/*
 * Maps the point-label choices to fixed integer codes, with -1 for PTLABEL_SHOWNOTHING. fromCode()
 * scans the cached values and returns PTLABEL_SHOWNAME for an unknown code, which is also
 * DisplayConfig's default.
 */
package com.bratania.cube.config;

import app.files.CodedEnum;

public enum PtLabelMode implements CodedEnum {
    PTLABEL_SHOWNOTHING(-1),
    PTLABEL_SHOWNAME(0),
    PTLABEL_SHOWCODE(1),
    PTLABEL_SHOWHEIGHT(2),
    PTLABEL_SHOWIDX(3);

    private static final PtLabelMode[] ALL_VALUES = values();
    private final int code;

    private PtLabelMode(int code) {
        this.code = code;
    }

    public static PtLabelMode fromCode(int i) {
        for (PtLabelMode ptLabelMode : ALL_VALUES) {
            if (ptLabelMode.code == i) {
                return ptLabelMode;
            }
        }
        return PTLABEL_SHOWNAME;
    }

    @Override
    public int getCode() {
        return this.code;
    }
}
