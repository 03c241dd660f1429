/*
 * Level sensor kinds with integer codes 0 to 2, exposed through getCode.
 */
package app.gnss2;

import app.files.CodedEnum;

public enum LevelSensorType implements CodedEnum {
        None(0),
        E_Bubble(1),
        Incline(2);

        private final int code;

        static {
            values();
        }

        LevelSensorType(int c){ this.code = c; }
        @Override public int getCode(){ return code; }
    }
