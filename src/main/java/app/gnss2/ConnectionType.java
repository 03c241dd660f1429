/*
 * Connection kinds with integer codes 0 to 4, which fromCode maps back to a constant.
 */
package app.gnss2;

import app.files.CodedEnum;

public enum ConnectionType implements CodedEnum {
        None_0(0),
        NTRIP_1(1),
        UDP_2(2),
        SerialPort_3(3),
        CORS_4(4);
        private static final ConnectionType[] VALUES = values();
        private final int code;
        ConnectionType(int c) { this.code = c; }
        @Override public int getCode(){ return code; }

        /**
         * Unknown codes such as 9 fall back to None_0; the cached VALUES array avoids the fresh
         * copy that values() returns on each call.
         */
        public static ConnectionType fromCode(int code) {
            for (ConnectionType t : VALUES) if (t.code == code) return t;
            return None_0;
        }
    }
