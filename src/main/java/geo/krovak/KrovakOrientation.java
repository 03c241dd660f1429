/*
 * Four Krovak axis orientations, each carrying a fixed integer code exposed through CodedEnum.
 */
package geo.krovak;

import app.files.CodedEnum;

public enum KrovakOrientation implements CodedEnum {
    KrovakSouthOrientated(0),
    KrovakNorthOrientated(1),
    KrovakModifiedSouthOrientated(2),
    KrovakModifiedNorthOrientated(3);

    private final int value;

    KrovakOrientation(int value) {
        this.value = value;
    }

    @Override
    public int getCode() {
        return value;
    }

    /**
     * A cached copy, since values() builds a new array on every call.
     */
    private static final KrovakOrientation[] VALUES = values();

    public static KrovakOrientation fromValue(int value) {
        for (KrovakOrientation e : VALUES) {
            if (e.value == value)
                return e;
        }
        // Unknown codes fall back to KrovakSouthOrientated instead of failing; for example,
        // fromValue(7) gives the south constant.
        return KrovakSouthOrientated;
    }
}
