/*
 * Snap modes backed by bit flags: each constant after eNone maps to one bit by ordinal, so a set
 * of modes fits in an int mask.
 */
package cad.model;

public enum SnapType {
    eNone, ePoint, eEndPoint, eMidPoint, eNearest, eIntersection, eCircleCenter,
    eTangent, ePerpendicular, eProjection, eIntersProjected, eNearLine, eDeleteVertex,
    eMoveVertex, eVertex;

    public static boolean matchesAny(final int aValue, final SnapType... aType) {
        for (final SnapType item : aType) {
            if (item.matches(aValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * eNone gets 0 and never matches. ePoint gets 1, eEndPoint 2, and eVertex 1 << 13.
     */
    public int getBit() {
        return (ordinal() > 0) ? (1 << (ordinal() - 1)) : 0;
    }

    public boolean matches(final int aValue) {
        return (aValue & getBit()) > 0;
    }
}
