package nmea2;

/**
 * Base class for NMEA sentences.
 *
 */
public class NmeaSentence {

    /**
     * Type constants are distinct powers of two: 1, 2 and 4.
     */
    public static final int TYPE_GGA = 1;
    public static final int TYPE_GST = 2;
    public static final int TYPE_INS = 4;

    private int type;

    protected NmeaSentence(int type) {
        this.type = type;
    }

    /**
     * Parses an integer field from an NMEA sentence.
     *
     * @param buffer buffer where the field resides
     * @param start  start of the field (inclusive)
     * @param end    number of characters of the field
     * @return the value of the field
     * @throws NumberFormatException if the field is invalid
     */
    public static int parseIntField(char[] buffer, int start, int end)
            throws NumberFormatException {
        // The third argument is a character count, not an end index: start 2 with end 2 reads
        // characters 2 and 3. A range past the buffer throws from the String constructor, not
        // NumberFormatException.
        return Integer.parseInt(new String(buffer, start, end));

    }

    /**
     * Parses a double field from an NMEA sentence.
     *
     * @param buffer buffer where the field resides
     * @param start  start of the field (inclusive)
     * @param end    number of characters of the field
     * @return the value of the field
     * @throws NumberFormatException if the field is invalid
     */
    public static double parseDoubleField(char[] buffer, int start, int end)
            throws NumberFormatException {
        // Same start and count convention as parseIntField.
        return Double.parseDouble(new String(buffer, start, end));

    }

    /**
     * Gets the type of this message as a constant defined in this class.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }
}
