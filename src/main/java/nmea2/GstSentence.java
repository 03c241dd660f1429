/*
 * Decodes one GST sentence, given as char arrays that each end with a 0 char, into time parts and
 * the position error in field 2, logging any bad value and replacing it with 0. fromFields returns
 * null when the field count is not 7; otherwise it builds an object tagged TYPE_GST. Unlike
 * GstFullSentence it reads no altitude error.
 */
package nmea2;

import com.welrelio.stonexbluetooth.utils.BrataniaLog;

/**
 * Decoder for GST sentences.
 *
 */
public class GstSentence extends NmeaSentence {

    private static final BrataniaLog logger = new BrataniaLog("MsgGST");

    //hhmmss.ss
    private int hour;
    private int minute;
    private int second;

    private double latLonError;
    private double altError;
    private GstSentence(int hour, int minute, int second, double latLonError, double altError) {
        super(TYPE_GST);
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.latLonError = latLonError;
        this.altError = altError;
    }

    /**
     * Fields 1 and 3 to 6 are never read; only the time in field 0 and the error in field 2 are
     * used.
     */
    public static GstSentence fromFields(char[][] fields, int fieldsNumber) {

        GstSentence result = null;
        if (fieldsNumber != 7) {
            logger.logError("invalid number of fields GST sentences");

        } else {
            int hour = 0;
            int minute = 0;
            int second = 0;
            // All six leading chars must be non-zero before hhmmss is split into three two-digit
            // numbers, so "091530" gives 9, 15 and 30.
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

            double latLonError = 0;
            if (fields[2][0] != 0) {
                int end = 1;
                while (fields[2][end] != 0) {
                    end++;
                    if (fields[2].length == end) {
                        logger.logError("Error latLonError out of border");
                        end = 0;
                        break;
                    }
                }
                if (end > 0) {
                    try {
                        latLonError = parseDoubleField(fields[2], 0, end);
                    } catch (NumberFormatException exception) {
                        logger.logError("Error latLonError: " + exception.getMessage());
                    }
                }
            }
            // No field is read for this value, so getAltError returns 0 for every sentence.
            double altError = 0;

            result = new GstSentence(hour, minute, second,
                    latLonError, altError);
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

    public double getLatLonError() {
        return latLonError;
    }

    public double getAltError() {
        return altError;
    }

}
