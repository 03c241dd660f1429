/*
 * Work states coded 0 and 600 to 605, which fromCode maps back to a constant.
 */
package app.gnss2;

import app.files.CodedEnum;

public enum WorkState implements CodedEnum {
        None(0),
        Initialization(600),
        BasePending(601),
        BaseTransmit(602),
        BaseStop(603),
        RoverSingle(604),
        RoverFix(605);
        private static final WorkState[] VALUES = values();
        private final int code;
        WorkState(int c) { this.code = c; }
        @Override public int getCode() { return code; }
        /**
         * A linear scan over the cached constants; any unlisted code, such as 606, maps to None.
         */
        public static WorkState fromCode(int code) {
            for (WorkState s : VALUES) if (s.code == code) return s;
            return None;
        }
    }
