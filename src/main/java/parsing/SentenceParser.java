/*
 * Splits a text record into at most twelve fields, each opened by a two-digit code, and turns each
 * field's digits into either a scaled number or a trimmed text. parseSentence fills a caller-owned
 * ParseState in place. It sends distance codes through convertMetric and angle codes through
 * convertValue, passing a unit character taken from the field header. findField then looks up a
 * parsed field by its code. Every parse resets the ParseState first, so one instance can be reused
 * but earlier results are lost. With type 1000 the header has one more character, values are
 * always eight digits long and unit characters are remapped.
 */
package parsing;

import app.files.GeoMath;

/**
 * Parser for records of two-digit coded, fixed-width fields, producing typed field values.
 */
public final class SentenceParser {

    /**
     * Converts an angle field using code as the unit. Text that does not parse becomes 1.0E50, and
     * any value above 1.0E49 marks state invalid and returns with that raw value left in field.
     * The sign is applied before scaling. For example, code '3' with text 09000000 passes 90 to
     * GeoMath.degreesToRadians, and code '9' with 12345678 gives 123.45678 unconverted.
     */
    public static void convertValue(int sign, char code, String text, ParsedField field, ParseState state) {
        try {
            field.value = Double.valueOf(text).doubleValue();
        } catch (Exception e) {
            field.value = 1.0E50d;
        }
        if (field.value > 1.0E49d) {
            state.valid = false;
            return;
        }
        field.value *= (double) sign;
        boolean supported = true;
        // Held in a one-element array so that fractionalPart can hand back the whole part through
        // it while returning the fraction.
        double[] workingValue = {field.value};
        switch (code) {
            case '.':
                workingValue[0] = GeoMath.gradsToRadians(workingValue[0] / 100000.0d);
                break;
            case '2':
                workingValue[0] = GeoMath.gradsToRadians(workingValue[0] / 100000.0d);
                break;
            case '3':
                workingValue[0] = GeoMath.degreesToRadians(workingValue[0] / 100000.0d);
                break;
            // Example: text 4515305 splits into 5 tenths of a second, 30 seconds, 15 minutes and
            // 45 degrees, about 45.258472 degrees before the multiply by pi/180. Java evaluates
            // the operands left to right, and each fractionalPart call narrows workingValue for
            // the next term, so this order must be kept.
            case '4':
                // sexagesimal value: tenths of seconds, seconds and minutes are split off in turn,
                // the whole degrees remain in workingValue[0]
                workingValue[0] = (fractionalPart(workingValue[0] / 10.0d, workingValue) * 10.0d / 36000.0d
                        + (fractionalPart(workingValue[0] / 100.0d, workingValue) * 100.0d / 3600.0d
                        + (fractionalPart(workingValue[0] / 100.0d, workingValue) * 100.0d / 60.0d + workingValue[0])))
                        * 0.017453292519943295d;
                break;
            case '5':
                workingValue[0] = workingValue[0] / 10000.0d * 0.0009817477042468104d;
                break;
            case '9':
                workingValue[0] /= 100000.0d;
                break;
            // An unknown unit code marks state invalid but still stores the signed, unscaled value
            // in field.
            default:
                supported = false;
                break;
        }
        state.valid = supported;
        field.value = workingValue[0];
    }

    /**
     * Converts a distance field using code as the unit, with the same parse-failure and 1.0E49
     * rule as convertValue. Codes '.' and '0' divide by 1000, '6' by 10000 and '8' by 100000, so
     * text 00012345 with code '0' yields 12.345. Codes '1' and '7' also divide the scaled value by
     * 3.280833.
     */
    private static void convertMetric(int sign, char code, String text, ParsedField field, ParseState state) {
        try {
            field.value = Double.valueOf(text).doubleValue();
        } catch (Exception e) {
            field.value = 1.0E50d;
        }
        if (field.value > 1.0E49d) {
            state.valid = false;
            return;
        }
        field.value *= (double) sign;
        boolean supported = true;
        double workingValue = field.value;
        switch (code) {
            case '.':
                workingValue /= 1000.0d;
                break;
            case '0':
                workingValue /= 1000.0d;
                break;
            case '1':
                workingValue = (workingValue / 1000.0d) / 3.280833d;
                break;
            case '6':
                workingValue /= 10000.0d;
                break;
            case '7':
                workingValue = (workingValue / 10000.0d) / 3.280833d;
                break;
            case '8':
                workingValue /= 100000.0d;
                break;
            default:
                supported = false;
                break;
        }
        state.valid = supported;
        field.value = workingValue;
    }

    /**
     * Returns false only for an empty sentence. For any other input it returns true and reports
     * success in state.valid, with state.fieldCount fields filled. A leading '@' is accepted at
     * once with no fields, and a leading '*' is skipped and selects 16-digit values. Parsing stops
     * at the end of the text, at CR or LF, at a code that is not two digits, at a value that fails
     * to convert, or after the twelfth field.
     */
    public static boolean parseSentence(int type, String sentence, ParseState state) {
        char c;
        char c2;
        int fieldLength;
        String rawValue;
        state.valid = false;
        // Stays 0 for an empty sentence. Any other input starts from -1, which means no identifier
        // has been read yet.
        state.talkerId = 0;
        state.fieldCount = 0;
        for (int i = 0; i < 12; i++) {
            ParsedField field = state.fields[i];
            field.code = 0;
            field.text = "";
            field.value = 0.0d;
        }
        int len = sentence.length();
        if (len == 0) {
            return false;
        }
        int pos2 = 0;
        state.talkerId = -1;
        int shortForm = 1;
        char unit = 0;
        switch (sentence.charAt(0)) {
            case '@':
                state.valid = true;
                return true;
            case '*':
                pos2 = 1;
                shortForm = 0;
                break;
        }
        // Type 1000 always uses 8-digit values, even after a leading '*'.
        if (type == 1000) {
            shortForm = 1;
        }
        state.valid = true;
        int pos3 = pos2;
        while (true) {
            if (pos3 >= len || (c2 = sentence.charAt(pos3)) == '\r' || c2 == '\n') {
                break;
            }
            ParsedField field2 = state.fields[state.fieldCount];
            int pos4 = pos3 + 1;
            if (pos4 >= len) {
                break;
            }
            int ch2 = sentence.charAt(pos4);
            if (c2 < 48 || c2 > 57 || ch2 < 48 || ch2 > 57) {
                state.valid = false;
                break;
            }
            field2.code = ((c2 - '0') * 10) + (ch2 - '0');
            // Code 58 has a variable length: 4 plus one for each character from the twelfth
            // character of the field up to the next space or the end of the text.
            if (field2.code == 58) {
                int textLen = 4;
                for (int pos5 = pos3 + 4 + 7; pos5 < len; pos5++) {
                    if (sentence.charAt(pos5) == ' ') {
                        break;
                    }
                    textLen++;
                }
                fieldLength = textLen;
            } else if (field2.code == 59) {
                fieldLength = 4;
            } else if (shortForm != 0) {
                fieldLength = 8;
            } else {
                fieldLength = 16;
            }
            // 7 header characters (8 for type 1000) precede the value; a field too short for them
            // and its digits ends parsing silently, with state.valid still true.
            if (len - pos3 < fieldLength + (type == 1000 ? 8 : 7)) {
                break;
            }
            // For types other than 1000 the header is the code, then four characters with the unit
            // in the last, then the sign. Type 1000 adds one character before the unit.
            int pos7 = pos3 + 2;
            // Codes 11 and 41 carry a 4-character identifier (5 for type 1000) in place of a unit.
            // Only the first such field sets talkerId, and the placeholder '....' or non-numeric
            // text leaves it at -1.
            if (field2.code == 11 || field2.code == 41) {
                int talkerLen = type == 1000 ? 5 : 4;
                if (state.talkerId == -1) {
                    try {
                        String talker = sentence.substring(pos7, pos7 + talkerLen);
                        if (!talker.equals("....")) {
                            state.talkerId = Integer.parseInt(talker);
                        }
                    } catch (Exception e) {
                        state.talkerId = -1;
                    }
                }
                pos7 += talkerLen;
                c = sentence.charAt(pos7);
            } else {
                if (type != 1000) {
                    pos7++;
                } else {
                    pos7 += 2;
                }
                // the unit code is the last character before the sign
                unit = sentence.charAt(pos7 + 2);
                pos7 += 3;
                c = sentence.charAt(pos7);
            }
            // Any character other than '-' counts as a positive sign.
            int sign2 = c == '-' ? -1 : 1;
            int pos9 = pos7 + 1;
            char nextChar = sentence.charAt(pos9);
            // A space right after the sign means an empty value. Numeric codes then reject it as
            // unparsable, while text codes store an empty string.
            if (nextChar == ' ') {
                rawValue = "";
            } else {
                int end = pos9 + fieldLength;
                rawValue = sentence.substring(pos9, end);
                nextChar = end < len ? sentence.charAt(end) : ' ';
                pos9 = end;
            }
            // One space or tab after the value is treated as a separator and skipped, so the next
            // field starts just after it.
            if (pos9 < len) {
                if (nextChar == ' ' || nextChar == '\t') {
                    pos9++;
                }
            }
            switch (field2.code) {
                case 31:
                case 32:
                case 33:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                case 88:
                    // In type 1000 records, distance unit '0' becomes '6' and both '1' and '2'
                    // become '7', so these values are divided by 10000 instead of 1000.
                    if (type == 1000) {
                        switch (unit) {
                            case '0':
                                unit = '6';
                                break;
                            case '1':
                                unit = '7';
                                break;
                            case '2':
                                unit = '7';
                                break;
                        }
                    }
                    convertMetric(sign2, unit, rawValue, field2, state);
                    break;
                case 21:
                case 22:
                    // In type 1000 records, angle unit '0' becomes sexagesimal '4', '1' becomes
                    // '2' and '3' stays as it is. Other units pass through unchanged.
                    if (type == 1000) {
                        switch (unit) {
                            case '0':
                                unit = '4';
                                break;
                            case '1':
                                unit = '2';
                                break;
                            case '3':
                                unit = '3';
                                break;
                        }
                    }
                    convertValue(sign2, unit, rawValue, field2, state);
                    break;
                // Code 59 is a signed 4-digit value scaled by 1/10000, so 0250 gives 0.025.
                case 59:
                    try {
                        field2.value = Double.parseDouble(rawValue);
                    } catch (Exception e2) {
                        field2.value = 1.0E50d;
                    }
                    if (field2.value > 1.0E49d) {
                        state.valid = false;
                        break;
                    } else {
                        field2.value *= (double) sign2;
                        field2.value /= 10000.0d;
                        state.valid = true;
                        break;
                    }
                // Code 58 keeps the signed number without scaling.
                case 58:
                    try {
                        field2.value = Double.parseDouble(rawValue);
                    } catch (Exception e3) {
                        field2.value = 1.0E50d;
                    }
                    if (field2.value > 1.0E49d) {
                        state.valid = false;
                        break;
                    } else {
                        field2.value *= (double) sign2;
                        state.valid = true;
                        break;
                    }
                case 11:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                    // text field: leading zeros are dropped, at least one character is kept
                    int textLength = rawValue.length();
                    // Example: 00001234 yields 1234 and 00000000 yields 0, because the scan stops
                    // before the last character.
                    int start = 0;
                    while (true) {
                        start++;
                        if (start >= textLength || rawValue.charAt(start - 1) != '0') {
                            break;
                        }
                    }
                    field2.text = rawValue.substring(start - 1);
                    break;
                // Any other code is still counted, with only its code set, value 0 and empty text.
                default:
                    break;
            }
            // A rejected field is not counted, so findField can never return it.
            if (!state.valid) {
                break;
            }
            state.fieldCount++;
            // ParseState has only twelve slots, so any further fields are ignored.
            if (state.fieldCount >= 12) {
                break;
            }
            pos3 = pos9;
        }
        // A sentence whose first field fails or is too short ends invalid, even though the method
        // still returns true.
        if (state.fieldCount == 0) {
            state.valid = false;
        }
        return true;
    }

    /**
     * Searches only the counted fields, in order. Returns the first field with the given code, or
     * null when none matches or nothing was parsed.
     */
    public static ParsedField findField(int fieldCode, ParseState state) {
        boolean found = false;
        int[] fieldIndex = {-1};
        if (state.fieldCount > 0) {
            int i = 0;
            while (true) {
                if (i >= state.fieldCount) {
                    break;
                } else if (state.fields[i].code == fieldCode) {
                    fieldIndex[0] = i;
                    break;
                } else {
                    i++;
                }
            }
        }
        if (fieldIndex[0] >= 0) {
            found = true;
        }
        if (found) {
            return state.fields[fieldIndex[0]];
        }
        return null;
    }

    /**
     * Stores the whole part of value, truncated toward zero, in fraction[0] and returns the
     * remaining fraction with the sign of value; for example 451530.5 gives 451530 and 0.5. Adding
     * 2^52 rounds the magnitude to an integer, because doubles that large have no fraction bits.
     * The loop then steps back by one whenever that rounding went up.
     */
    private static double fractionalPart(double value, double[] fraction) {
        double whole;
        double sign = Math.abs(value);
        if (sign >= 4.503599627370496E15d) {
            whole = value;
        } else {
            whole = sign + 4.503599627370496E15d;
        }
        fraction[0] = whole - 4.503599627370496E15d;
        while (fraction[0] > sign) {
            fraction[0] = fraction[0] - 1.0d;
        }
        if (value < 0.0d) {
            fraction[0] = -fraction[0];
        }
        return value - fraction[0];
    }

    /**
     * One parsed field: its two-digit code, the text for text codes, and the converted number for
     * numeric codes.
     */
    public static final class ParsedField {
        public int code = 0;
        public String text = "";
        public double value = 0.0d;
    }

    /**
     * Reusable parse result with twelve preallocated fields. parseSentence resets all of them on
     * every call, and only the first fieldCount entries hold data from the latest parse.
     */
    public static final class ParseState {
        public ParsedField[] fields = new ParsedField[12];
        public boolean valid = false;
        public int talkerId = 0;
        public int fieldCount = 0;

        public ParseState() {
            for (int i = 0; i < 12; i++) {
                this.fields[i] = new ParsedField();
            }
        }
    }
}
