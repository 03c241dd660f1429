package unnamed;

/**
 * The data-source codes of a point symbol (1 unassigned, 2 own symbol file, 3, 4, 5, 6 disabled) in
 * their order, as a bundle stores them by ordinal.
 */
public final class SourceType {
    private static final int[] VALUES = {1, 2, 3, 4, 5, 6};

    private SourceType() {
    }

    /** The codes in order (a copy). */
    public static int[] values() {
        return VALUES.clone();
    }

    /** The position of a code among values(); -1 for an unknown code. */
    public static int ordinal(int code) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i] == code) return i;
        }
        return -1;
    }
}
