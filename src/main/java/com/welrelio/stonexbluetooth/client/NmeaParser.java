/*
 * Assembles one sentence at a time from characters pushed by GpsClient: start() on '$' or '@',
 * feed() for each body character, startChecksum() on '*' and parseSentence() at the line end. The
 * body's first two characters form the talker, the next three the type, and the rest is split at
 * commas into at most 30 fields of at most 30 characters. Any overflow, or a type other than GGA,
 * GST or INS, clears the ready flag and drops the sentence. parseSentence() verifies an XOR
 * checksum, or a CRC-8 for INS, before building the matching sentence object.
 */
package com.welrelio.stonexbluetooth.client;

import com.welrelio.stonexbluetooth.utils.Crc8;

import java.util.ArrayList;
import java.util.List;

import crc.CrcCalculator;
import nmea2.GeinsSentence;
import nmea2.GgaSentence;
import nmea2.GstFullSentence;
import nmea2.GstSentence;
import nmea2.NmeaSentence;

public class NmeaParser {
    /**
     * Bounds both the number of fields and the characters per field.
     */
    private static final int MAX_FIELD_COUNT = 30;

    private boolean ready;
    private char[][] fields;
    private int fieldIndex;
    private int fieldPos;
    /**
     * XOR of every body byte fed before '*', which is the usual checksum over the NMEA text
     * between the start character and '*'.
     */
    private byte checksum;
    private char[] sentenceType;
    private char[] talkerId;
    private char[] checksumChars;
    private int talkerLen;
    private int headerLen;
    private int checksumLen;
    private boolean inChecksum;

    /**
     * Body bytes prefixed by '@'; this is the input to the CRC-8 check.
     */
    private List<Byte> binaryBytes;
    private Byte[] binaryBuffer;

    public NmeaParser() {
        fields = new char[MAX_FIELD_COUNT][MAX_FIELD_COUNT];
        sentenceType = new char[3];
        talkerId = new char[2];
        checksumChars = new char[2];

        reset();
    }

    public void feed(char ch) {
        if (inChecksum) {
            // Only two checksum characters fit; a third one before the line end drops the
            // sentence.
            if (checksumLen < checksumChars.length) {
                checksumChars[checksumLen++] = ch;
            } else
                ready = false;
        } else {
            checksum ^= (byte) ch;

            binaryBytes.add((byte) ch);

            // Example: the body "GPGGA,123519,..." gives talker "GP", type "GGA" and fields[0]
            // "123519"; a body "GEINS,..." gives talker "GE" and type "INS".
            if (talkerLen < talkerId.length)
                talkerId[talkerLen++] = ch;
            else if (headerLen < sentenceType.length) {
                sentenceType[headerLen++] = ch;

                if (headerLen == sentenceType.length
                        && !((sentenceType[0] == 'G' && sentenceType[1] == 'G' && sentenceType[2] == 'A')
                        || (sentenceType[0] == 'G' && sentenceType[1] == 'S' && sentenceType[2] == 'T')
                        || (sentenceType[0] == 'I' && sentenceType[1] == 'N' && sentenceType[2] == 'S')))
                    ready = false;
            } else {
                // The first comma after the header moves fieldIndex from -1 to 0. Each comma
                // terminates the current field with '\0' when there is room and opens the next
                // one; a 31st field drops the sentence.
                if (ch == ',') {
                    if (fieldIndex >= 0 && fieldIndex < MAX_FIELD_COUNT
                            && fieldPos < fields[fieldIndex].length) {
                        fields[fieldIndex][fieldPos] = '\0';
                    }
                    ++fieldIndex;
                    fieldPos = 0;

                    if (fieldIndex >= MAX_FIELD_COUNT)
                        ready = false;
                } else if (fieldIndex < MAX_FIELD_COUNT && fieldPos < fields[fieldIndex].length)
                    fields[fieldIndex][fieldPos++] = ch;
                else
                    ready = false;
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Resets all state and arms the parser; GpsClient feeds characters only while it is armed.
     */
    public void start() {
        reset();
        ready = true;
        inChecksum = false;
    }

    /**
     * Terminates the last field, so after ",a,b*" fieldIndex is 1 and two fields are passed on.
     */
    public void startChecksum() {
        if (fieldIndex >= 0 && fieldIndex < MAX_FIELD_COUNT && fieldPos < fields[fieldIndex].length)
            fields[fieldIndex][fieldPos] = '\0';
        inChecksum = true;
    }

    /**
     * Only the first character of each field is cleared; the rest keep old content behind the
     * terminators.
     */
    public void reset() {
        binaryBytes = new ArrayList<Byte>();

        // always add @ sign
        binaryBytes.add((byte) '@');

        talkerLen = 0;
        headerLen = 0;
        fieldIndex = -1;
        fieldPos = 0;

        // reset first field
        for (int i = 0; i < MAX_FIELD_COUNT; ++i)
            fields[i][0] = '\0';

        checksum = 0;
        checksumLen = 0;
        inChecksum = false;

        ready = false;
    }

    public NmeaSentence parseSentence() {
        if (!ready)
            return null;

        // Clearing ready first means the rest of the line end is ignored until the next start().
        ready = false;


        // if is GEINS
        if (sentenceType[0] == 'I' && sentenceType[1] == 'N' && sentenceType[2] == 'S') {
            // CRC-8 over '@' plus the body, compared as two uppercase hex digits: a CRC
            // of 0x3C must match "3C".
            binaryBuffer = binaryBytes.toArray(new Byte[binaryBytes.size()]);
            byte[] binaryArray = new byte[binaryBytes.size()];

            int index = 0;
            for (byte b : binaryBuffer)
                binaryArray[index++] = b;

            // get result
            Long resultL = new CrcCalculator(Crc8.Params).compute(binaryArray, 0, binaryArray.length);

            if (!String.format("%02X", resultL).equals(new String(checksumChars))) {
                return null;
            }

            return GeinsSentence.fromFields(fields, fieldIndex);
        } else if (checksum == (byte) ((Character.digit(checksumChars[0], 16) << 4)
                + Character.digit(checksumChars[1], 16))) {
            if (sentenceType[0] == 'G') {
                if (sentenceType[1] == 'G' && sentenceType[2] == 'A')
                    return GgaSentence.fromFields(fields, fieldIndex);
                else if (sentenceType[1] == 'S' && sentenceType[2] == 'T')
                    return GstFullSentence.fromFields(fields, fieldIndex);
                else if (sentenceType[1] == 'G' && sentenceType[2] == 'Q')
                    return GstSentence.fromFields(fields, fieldIndex);
            }
        }


        // Null for a failed checksum or for a type that has no sentence class here.
        return null;
    }
}
