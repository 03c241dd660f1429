package app.files;

/**
 * An enum whose constants carry a fixed number, stored in files and settings. The implementers
 * name the number getCode, getValue or code; each of these three answers the one an enum defines.
 */
public interface CodedEnum {

    default int getCode() {
        return getValue();
    }

    default int getValue() {
        return code();
    }

    default int code() {
        return getCode();
    }
}
