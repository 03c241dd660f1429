/*
 * Correction protocols keyed by an integer code, with NONE at -1 and the others at 0 to 10, each
 * with a display name.
 */
package app.gnss2;

import app.files.CodedEnum;

public enum CorrectionProtocol2 implements CodedEnum {
        NONE(-1),
        RTCM3(0),
        CMR(1),
        RTCM_RTK(2),
        RTCM_RTD(3),
        RTCA(4),
        NOVATELX(5),
        RTCM32(6),
        SBAS(7),
        ROX(8),
        sCMRx(9),
        CMRPlus(10);

        private static final CorrectionProtocol2[] VALUES = values();
        private final int code;
        CorrectionProtocol2(int c) { this.code = c; }
        @Override public int getCode(){ return code; }

        /**
         * Scans the constants in declaration order and returns the first whose code matches; an
         * unknown code such as 42 returns NONE, and so does -1.
         */
        public static CorrectionProtocol2 fromCode(int code) {
            for (CorrectionProtocol2 p : VALUES) if (p.code == code) return p;
            return NONE;
        }

        /**
         * Maps each constant to its display text, for example RTCM32 gives "RTCM 3.2" and CMRPlus
         * gives "CMR+"; the default branch only serves a constant that has no case and builds
         * "PROTOCOL-" followed by its code.
         */
        public String getName() {
            switch (this) {
                case NONE: return "NONE";
                case RTCM3: return "RTCM 3.0";
                case CMR: return "CMR";
                case RTCM_RTK: return "RTCM-RTK";
                case RTCM_RTD: return "RTCM-RTD";
                case RTCA: return "RTCA";
                case NOVATELX: return "NOVATEL-X";
                case RTCM32: return "RTCM 3.2";
                case SBAS: return "SBAS";
                case ROX: return "ROX";
                case sCMRx: return "sCMRx";
                case CMRPlus: return "CMR+";
                default: return "PROTOCOL-" + code;
            }
        }
    }
