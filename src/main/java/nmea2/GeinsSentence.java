/*
 * Decodes one GEINS sentence into time, position, velocity, attitude, acceleration and altitude
 * values. The sentence arrives already split into char arrays, each ending with a 0 char.
 * fromFields checks the field count and reads each value by a fixed index through one shared
 * scan-then-parse routine. Any empty, unterminated or unparseable field is logged and becomes 0,
 * and only then is the private constructor called. The result is either an object or null, and the
 * error and quality getters return fixed zeros.
 */
package nmea2;

import com.welrelio.stonexbluetooth.utils.BrataniaLog;

/**
 * Decoder for GEINS sentences.
 *
 */
public class GeinsSentence extends NmeaSentence {

    /**
     * Shared by all instances and by the static helpers; bad or unterminated fields are reported
     * here instead of being thrown.
     */
    private static final BrataniaLog log = new BrataniaLog("MsgGEINS");

    //hhmmss.ss
    private int hours;
    private int minutes;
    private int seconds;

    /**
     * Each value is stored exactly as parsed from its field, with no unit conversion. Unlike
     * GgaSentence, latitude and longitude are not converted from degree-and-minute form.
     */
    private double latitude;
    private double roll;
    private double pitch;
    private double heading;
    private double longitude;
    private double northSpeed;
    private double eastSpeed;
    private double downSpeed;
    private double accelX;
    private double accelY;
    private double accelZ;
    /**
     * Parsed with Integer.parseInt, so text with a fraction such as 12.5 fails and leaves 0.
     */
    private int altitude;

    /**
     * Parameters follow the order fromFields passes them (eastSpeed, then roll, pitch, heading,
     * then downSpeed), not the order the fields are declared in. Swapping two doubles here would
     * still compile and would mix up the values.
     */
    private GeinsSentence(int hours, int minutes, int seconds,
                          double latitude, double longitude, double northSpeed,
                          double eastSpeed, double roll, double pitch,
                          double heading, double downSpeed, double accelX,
                          double accelY,
                          double accelZ, int altitude) {
        super(TYPE_INS);
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.latitude = latitude;
        this.roll = roll;
        this.pitch = pitch;
        this.heading = heading;
        this.longitude = longitude;
        this.northSpeed = northSpeed;
        this.eastSpeed = eastSpeed;
        this.downSpeed = downSpeed;
        this.accelX = accelX;
        this.accelY = accelY;
        this.accelZ = accelZ;
        this.altitude = altitude;
    }

    /**
     * Returns null, after logging, unless fieldsNumber is exactly 20. The check uses fieldsNumber,
     * not fields.length, so the array may hold more slots. A 0 char at index 0 of a field means
     * the field is empty.
     */
    public static GeinsSentence fromFields(char[][] fields, int fieldsNumber) {
        GeinsSentence result = null;
        if (fieldsNumber == 20) {

            int hours = 0;
            int minutes = 0;
            int seconds = 0;
            // All six leading chars must be non-zero before hhmmss is read. For example,
            // "123456.00" gives 12, 34 and 56, and the fraction is ignored. Short-circuiting stops
            // at the first 0, so shorter text leaves the time at 0.
            if (fields[0][0] != 0 && fields[0][1] != 0 && fields[0][2] != 0 &&
                    fields[0][3] != 0 && fields[0][4] != 0 && fields[0][5] != 0) {
                try {
                    hours = parseIntField(fields[0], 0, 2);
                    minutes = parseIntField(fields[0], 2, 2);
                    seconds = parseIntField(fields[0], 4, 2);
                } catch (NumberFormatException exception) {
                    // One bad pair zeroes all three parts, so the time is never partly set.
                    log.logError("Error time: " + exception.getMessage());
                    hours = 0;
                    minutes = 0;
                    seconds = 0;
                }
            }

            // fields 1 and 2 are parsed (errors are logged), but their values are not kept
            if (fields[1][0] != 0) {
                getValueFromChars(fields[1]);
            }

            if (fields[2][0] != 0) {
                getValueFromChars(fields[2]);
            }

            // Indexes 4 to 6 and 13 to 15 are never read. The mapping from index to value lives
            // only in these literals.
            double latitude = 0;
            if (fields[3][0] != 0) {
                latitude = getValueFromChars(fields[3]);
            }

            double longitude = 0;
            if (fields[7][0] != 0) {
                longitude = getValueFromChars(fields[7]);
            }

            double northSpeed = 0;
            if (fields[8][0] != 0) {
                northSpeed = getValueFromChars(fields[8]);
            }

            double eastSpeed = 0;
            if (fields[9][0] != 0) {
                eastSpeed = getValueFromChars(fields[9]);
            }

            double roll = 0;
            if (fields[10][0] != 0) {
                roll = getValueFromChars(fields[10]);
            }

            double pitch = 0;
            if (fields[11][0] != 0) {
                pitch = getValueFromChars(fields[11]);
            }

            double heading = 0;
            if (fields[12][0] != 0) {
                heading = getValueFromChars(fields[12]);
            }

            double downSpeed = 0;
            if (fields[16][0] != 0) {
                downSpeed = getValueFromChars(fields[16]);
            }

            double accelX = 0;
            if (fields[17][0] != 0) {
                accelX = getValueFromChars(fields[17]);
            }

            double accelY = 0;
            if (fields[18][0] != 0) {
                accelY = getValueFromChars(fields[18]);
            }

            double accelZ = 0;
            // Read only when the array has a slot at index 20 whose first char is non-zero.
            // Otherwise accelZ stays 0 and no index error is raised.
            if (fields.length > 20 && fields[20].length > 0 && fields[20][0] != 0) {
                accelZ = getValueFromChars(fields[20]);
            }

            int altitude = 0;
            if (fields[19][0] != 0) {
                // The scan starts at 1 because index 0 is already known to be non-zero. end ends
                // as the text length, so "123" followed by 0 gives end 3 and altitude 123.
                // Reaching the array end without a 0 sets end to 0, which skips parsing.
                int end = 1;
                while (fields[19][end] != 0) {
                    end++;
                    if (fields[19].length == end) {
                        log.logError("altitude field out of border");
                        end = 0;
                        break;
                    }
                }

                if (end > 0) {
                    try {
                        altitude = parseIntField(fields[19], 0, end);
                    } catch (NumberFormatException exception) {
                        log.logError("Error alt: " + exception.getMessage());
                    }
                }
            }

            result = new GeinsSentence(hours, minutes, seconds,
                    latitude, longitude, northSpeed, eastSpeed, roll, pitch,
                    heading, downSpeed, accelX, accelY, accelZ, altitude);

        } else {
            log.logError("invalid number of fields GEINS sentences");
        }

        return result;
    }

    /**
     * Returns the field text parsed as a double, or 0 when no terminator appears before the array
     * ends or the text is not a number. Both failures are logged. Callers check that chars[0] is
     * non-zero first.
     */
    private static double getValueFromChars(char[] chars) {
        double value = 0;
        int end = 1;
        while (chars[end] != 0) {
            end++;
            if (chars.length == end) {
                log.logError("altitude field out of border");
                end = 0;
                break;
            }
        }
        if (end > 0) {
            try {
                value = parseDoubleField(chars, 0, end);
            } catch (NumberFormatException exception) {
                log.logError("Error alt: " + exception.getMessage());
            }
        }
        return value;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getRoll() {
        return roll;
    }

    public double getPitch() {
        return pitch;
    }

    public double getHeading() {
        return heading;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getNorthSpeed() {
        return northSpeed;
    }

    public double getEastSpeed() {
        return eastSpeed;
    }

    public double getDownSpeed() {
        return downSpeed;
    }

    public double getAccelY() {
        return accelY;
    }

    public double getAccelZ() {
        return accelZ;
    }

    public double getAccelX() {
        return accelX;
    }

    public int getAltitude() {
        return altitude;
    }

    // The GEINS layout decoded here carries no fix quality, position or attitude error estimates
    // and no L1 offset (GpsClient reads them): they are 0.
    public int getFixQuality() {
        return 0;
    }

    public double getErrLatitude() {
        return 0;
    }

    public double getErrLongitude() {
        return 0;
    }

    public double getErrAltitude() {
        return 0;
    }

    public double getErrPitch() {
        return 0;
    }

    public double getErrRoll() {
        return 0;
    }

    public double getErrYaw() {
        return 0;
    }

    public double getL1mm() {
        return 0;
    }
}
