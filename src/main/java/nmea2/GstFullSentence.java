/*
 * Decodes one GST sentence, given as char arrays that each end with a 0 char, into time parts, a
 * position error from field 2 and an altitude error from index 7 when the array has one.
 * fromFields requires a field count of 7 and returns null, after logging, only when the count is
 * wrong. Empty, unterminated or unparseable values are logged and become 0. The object is tagged
 * TYPE_GST, the same type GstSentence uses.
 */
package nmea2;

import com.welrelio.stonexbluetooth.utils.BrataniaLog;

/**
 * Decoder for GST sentences, including the altitude error.
 *
 */
public class GstFullSentence extends NmeaSentence {

    private static final BrataniaLog logger = new BrataniaLog("MsgGST");

    //hhmmss.ss
    private int hour;
    private int minute;
    private int second;

    private double latLonError;
    private double altError;
    private GstFullSentence(int hour, int minute, int second, double latLonError, double altError) {
        super(TYPE_GST);
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.latLonError = latLonError;
        this.altError = altError;
    }

    /**
     * fieldsNumber must be exactly 7. The array itself may be longer, which is what lets index 7
     * be read below.
     */
    public static GstFullSentence fromFields(char[][] fields, int fieldsNumber) {

        GstFullSentence result = null;
        if (fieldsNumber != 7) {
            logger.logError("invalid number of fields GST sentences");

        } else {
            int hour = 0;
            int minute = 0;
            int second = 0;
            // Time is read only when the first six chars are all non-zero, as hh, mm and ss. A
            // failure in any part resets all three to 0.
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
            // Only field 2 feeds latLonError; fields 1 and 3 to 6 are not read. The scan from
            // index 1 yields the text length, so "0.025" followed by 0 gives end 5 and a value of
            // 0.025.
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

            double altError = 0;
            // The length checks keep an array of exactly seven slots from raising an index error.
            // In that case, or when the slot is empty, altError stays 0.
            if (fields.length > 7 && fields[7].length > 0 && fields[7][0] != 0) {
                int end = 1;
                while (fields[7][end] != 0) {
                    end++;
                    if (fields[7].length == end) {
                        logger.logError("Error altError out of border");
                        end = 0;
                        break;
                    }
                }
                if (end > 0) {
                    try {
                        altError = parseDoubleField(fields[7], 0, end);
                    } catch (NumberFormatException exception) {
                        logger.logError("Error altError: " + exception.getMessage());
                    }
                }
            }

            result = new GstFullSentence(hour, minute, second,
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
