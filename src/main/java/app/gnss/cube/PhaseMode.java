/*
 * Phase modes, any phase or Teltanex, with codes 0 and 1 exposed through CodedEnum.
 */
package app.gnss.cube;

import app.files.CodedEnum;

public enum PhaseMode implements CodedEnum {
    AnyPhase(0),
    Teltanex(1);

    private final int code;

    private PhaseMode(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
