/*
 * Decodes one GGA sentence, given as char arrays that each end with a 0 char, into time parts,
 * signed decimal-degree latitude and longitude, altitude and fix quality. fromFields checks the
 * field count and parses each needed field by a fixed index. Any empty, unterminated or
 * unparseable value is logged and replaced with 0, and then the object is built through the
 * private constructor. Position text in degree-and-minute form is converted to decimal degrees and
 * signed by its hemisphere letter.
 */
package nmea2;

import com.welrelio.stonexbluetooth.utils.BrataniaLog;

/**
 * Decoder for GGA sentences.
 *
 */
public class GgaSentence extends NmeaSentence {

    private static final BrataniaLog logger = new BrataniaLog("MsgGGA");

    //hhmmss.ss
    private int hour;
    private int minute;
    private int second;

    //signed degrees format
    private double latitude;
    private double longitude;

    //altitude
    private double altitude;

    //fix quality
    private int fixQuality;

    private GgaSentence(int hour, int minute, int second,
                        double latitude, double longitude, double altitude,
                        int fixQuality) {
        super(TYPE_GGA);
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.fixQuality = fixQuality;

    }

    /**
     * Returns null, after logging, unless fieldsNumber is exactly 13.
     */
    public static GgaSentence fromFields(char[][] fields, int fieldsNumber) {

        GgaSentence result = null;
        if (fieldsNumber != 13) {
            logger.logError("invalid number of fields GGA sentences");

        } else {
            int hour = 0;
            int minute = 0;
            int second = 0;
            // Needs six non-zero leading chars. For example, "123456.00" gives 12, 34 and 56 and
            // ignores the fraction. A parse failure zeroes all three parts.
            if (fields[0][0] != 0 && fields[0][1] != 0 && fields[0][2] != 0 &&
                    fields[0][3] != 0 && fields[0][4] != 0 && fields[0][5] != 0) {
                try {
                    hour = parseIntField(fields[0], 0, 2);
                    minute = parseIntField(fields[0], 2, 2);
                    second = parseIntField(fields[0], 4, 2);
                } catch (NumberFormatException exception) {
                    logger.logError("Error time: " + exception.getMessage());
                    hour = 0;
                    minute = 0;
                    second = 0;
                }
            }

            double latitude = 0;
            // Needs non-empty text in field 1 and N or S in field 2; any other letter leaves 0.
            // The loop leaves dotIndex at the text length and sets end to the position of the last
            // '.' minus 2, which is the count of degree digits before the two whole-minute digits.
            if (fields[1][0] != 0 && (fields[2][0] == 'N' || fields[2][0] == 'S')) {
                int dotIndex = 0;
                int end = -1;
                while (fields[1][dotIndex] != 0) {
                    if (fields[1][dotIndex] == '.') {
                        end = dotIndex - 2;

                    }
                    dotIndex++;
                    if (fields[1].length == dotIndex) {
                        logger.logError("latitude field out of border");
                        end = -1;
                        break;
                    }
                }
                // For example, "4807.038" has its dot at 4, so end is 2 and degrees are 48. The
                // minutes are "07.038", read from index 2 for 6 chars, so latitude is 48 +
                // 7.038/60 ≈ 48.1173, negated for S. With no dot, a dot before index 3 or no
                // terminator, end stays at 0 or below and latitude stays 0.
                if (end > 0) {
                    try {
                        int degrees = parseIntField(fields[1], 0, end);
                        double minutes = parseDoubleField(fields[1], end, dotIndex - end);
                        latitude = degrees + minutes / 60;
                        if (fields[2][0] == 'S') latitude *= -1;

                    } catch (NumberFormatException exception) {
                        logger.logError("Error lat: " + exception.getMessage());
                    }
                }
            }

            double longitude = 0;
            if (fields[3][0] != 0 && (fields[4][0] == 'E' || fields[4][0] == 'W')) {
                // Starts end at 0 rather than -1, which has the same effect: without a dot the end
                // > 0 test still fails.
                int end = 0;
                int dotIndex = 0;
                while (fields[3][dotIndex] != 0) {
                    if (fields[3][dotIndex] == '.') {
                        end = dotIndex - 2;

                    }
                    dotIndex++;
                    if (fields[3].length == dotIndex) {
                        logger.logError("longitude field out of border");
                        end = -1;
                        break;
                    }
                }
                // For example, "01131.000" with E has its dot at 5, so end is 3, degrees are 11,
                // minutes are 31.000 and longitude is ≈ 11.5167. W negates it.
                if (end > 0) {
                    try {
                        int degrees = parseIntField(fields[3], 0, end);
                        double minutes = parseDoubleField(fields[3], end, dotIndex - end);
                        longitude = degrees + minutes / 60;
                        if (fields[4][0] == 'W') longitude *= -1;

                    } catch (NumberFormatException exception) {
                        logger.logError("Error lon: " + exception.getMessage());
                    }
                }
            }

            double altitude = 0;
            // Field 8 is parsed whole as a double, with no conversion. Fields 6, 7 and 9 onwards
            // are not read.
            if (fields[8][0] != 0) {
                int end = 1;
                while (fields[8][end] != 0) {
                    end++;
                    if (fields[8].length == end) {
                        logger.logError("altitude field out of border");
                        end = 0;
                        break;
                    }
                }

                if (end > 0) {
                    try {
                        altitude = parseDoubleField(fields[8], 0, end);
                    } catch (NumberFormatException exception) {
                        logger.logError("Error alt: " + exception.getMessage());
                    }
                }
            }

            //fix quality
            int fixQuality = 0;
            // Fix quality must be whole-number text: "1" gives 1, while non-numeric text is logged
            // and leaves 0.
            if (fields[5][0] != 0) {
                int end = 1;
                while (fields[5][end] != 0) {
                    end++;
                    if (fields[5].length == end) {
                        logger.logError("fixQ field out of border");
                        end = 0;
                        break;
                    }
                }
                if (end > 0) {
                    try {
                        fixQuality = parseIntField(fields[5], 0, end);
                    } catch (NumberFormatException exception) {
                        logger.logError("Error fixQ: " + exception.getMessage());
                    }
                }
            }

            result = new GgaSentence(hour, minute, second,
                    latitude, longitude, altitude, fixQuality);
        }

        return result;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getFixQuality() {
        return fixQuality;
    }
}
