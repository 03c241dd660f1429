package unnamed;

/**
 * Maps an NMEA GGA quality indicator to the fix type the solution code uses (the
 * GnssSolutionStatus codes: 0 invalid, 1 single, 2 differential, 4 RTK fixed, 5 RTK float,
 * 7 fixed position).
 */
public final class QualityCodes {

    private QualityCodes() {
    }

    /**
     * The GGA numbers of those kinds are the same codes. Any other positive quality (3 PPS,
     * 6 estimated, 8 simulated) is a plain single fix; zero or less is invalid.
     */
    public static int toFixType(int quality) {
        switch (quality) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
                return quality;
            default:
                return quality > 0 ? 1 : 0;
        }
    }
}
