/*
 * Two-valued precision setting; fromCode scans the cached constants and falls back to Normal, so
 * code 7 gives Normal.
 */
package app.gnss2;

import app.files.CodedEnum;

public enum PrecisionMode implements CodedEnum { Normal(0), Precise(1);
        private static final PrecisionMode[] VALUES = values();
        private final int code;
        PrecisionMode(int c) { this.code = c; }
        @Override public int getCode(){ return code; }

        public static PrecisionMode fromCode(int code) {
            for (PrecisionMode m : VALUES) if (m.code == code) return m;
            return Normal;
        }
    }
