/*
 * Maps the lock and prism-search status codes 0 to 8 to constants. StationSettings stores these
 * codes under int.lockstatus. fromCode scans the cached values and yields Unknown for any code
 * outside that range.
 */
package app.instrument;

import app.files.CodedEnum;

public enum LockStatus implements CodedEnum {
    Unknown(0),
    LockedIn(1),
    LockedOut(2),
    Prediction(3),
    LockStop(4),
    SearchBeginning(5),
    SearchSuccess(6),
    SearchFailed(7),
    SearchEnded(8);

    private static final LockStatus[] statuses = values();

    private final int code;

    LockStatus(int code) {
        this.code = code;
    }

    public static LockStatus fromCode(int code) {
        for (LockStatus value : statuses) {
            if (value.code == code) return value;
        }
        return Unknown;
    }

    @Override
    public int getCode() {
        return code;
    }
}
