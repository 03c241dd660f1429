/*
 * Maps a holder name, serial and registration code to a registration mode. It hashes the name, the
 * serial's parsed number and the coding type into a seed, draws a twenty-symbol key string from
 * it, and passes that key with the upper-cased code to LicenseCodec.transform. The code's prefix
 * selects the plain, prefixed or time-limited path. New keys regenerate the code and compare it,
 * while starred keys run the check actions and read flags back. Mode 1 means failure, 2 a plain
 * code, 3 a prefixed code, 4 a time-limited code within its dates, and 5 a date failure.
 */
package com.bratania.software.register;

import android.support.v4.media.e_2;

import app.files.NoiseGenerator;

import app.activity.License;

import app.serial2.SerialCodes;

import java.util.Calendar;
import java.util.Date;

import text.CharAppender;

public class RegistrationChecker {

    /**
     * Checks for registration codes.
     * @param type type of coding
     * @param name holder name
     * @param serial serial number
     * @param code registration code
     * @param flags flags (returned)
     * @param verificationDate verification date or null (returned)
     * @return registration mode
     */
    public static int checkRegistration(int type, String name, String serial, String code, LicenseCodec.StatusFlags flags, Date[] verificationDate) {
        // The ten-character prefix is stripped, and its presence selects the starred key and the
        // modular hash.
        boolean gpsRegistration = name.startsWith("newcoding:");
        if (gpsRegistration) {
            name = name.substring(10);
        }
        int mode = 1;  // Other error
        // Single-element arrays serve as out parameters for parseCode; only the number in s0 feeds
        // the hash.
        String[] f = new String[1];
        long[] s0 = new long[1];
        int[] dl = new int[1];
        boolean ok = false;
        NoiseGenerator ng;
        int hashCode = 0;
        if (! gpsRegistration) {
            SerialCodes.parseCode(serial, f, s0, dl, false);
            String s3 = e_2.a(name) + String.valueOf(s0[0]) + String.valueOf(type * 17);
            for (int i = 0; i < s3.length(); i++) {
                // Adds each character times 32, masking to keep the sum non-negative.
                hashCode = (int) ((hashCode + ((int) s3.charAt(i)) * 32) & 0x7fffffff);  // Positive only
            }
        } else {
            SerialCodes.parseCode(serial, f, s0, dl, true);
            String s3 = e_2.a(name) + String.valueOf(s0[0]) + String.valueOf(type * 17);
            for (int i = 0; i < s3.length(); i++) {
                // This path adds plain character codes reduced modulo 22695477 instead.
                hashCode = (int) ((hashCode + s3.charAt(i)) % 22695477L);
            }
        }
        // Each key symbol is the generator value mod 32, and the generator is then reseeded with
        // that value XOR type. The key therefore depends on name, serial and type together.
        ng = new NoiseGenerator(hashCode);
        LicenseCodec.KeyString keyString = new LicenseCodec.KeyString();
        StringBuilder f1 = new StringBuilder(20 + (gpsRegistration ? 1 : 0));
        if (gpsRegistration) {
            // The star makes KeyString.isNormal false, so transform uses the old coding.
            f1.append("*");
        }
        for (int i = 0; i < 20; i++) {
            f1.append(LicenseCodec.symbolAt(ng.value() % 32));
            ng.setSeed(ng.value() ^ type);
        }
        keyString.setText(f1.toString());
        // Upper-casing lets lower-case input match the sequence; anything other than 20 characters
        // yields mode 1.
        code = code.toUpperCase();
        boolean lengthOk = code.length() == 20;
        LicenseCodec.CodeBuffer code2 = new LicenseCodec.CodeBuffer();
        code2.type = type;
        if (lengthOk) {
            boolean isNew = keyString.isNormal();
            // The prefix picks the coding type; for example, "LO..." gives 1. A new key with no
            // known prefix defaults to 0, while an old key with an unknown prefix is rejected.
            int codeType = -1; if (code.startsWith("LMTO") || code.startsWith("LO")) { codeType = 1; } else if (code.startsWith("TMDO") || code.startsWith("TO")) { codeType = 2; } else if (code.startsWith("DLRO") || code.startsWith("DO")) { codeType = 3; } else if (code.startsWith("NO") || isNew) { codeType = 0; } else { lengthOk = false; }
            if (lengthOk) {
                boolean dateOk = false;
                switch (codeType) {
                    case 1:
                        if (isNew) {
                            flags.type = 0;
                            // New keys regenerate the code with the encode action and require the
                            // whole string to match.
                            ok = LicenseCodec.transform(keyString, codeType, code2, flags, null);
                            if (ok) {
                                ok = code.equals(code2.asString());
                                flags.type = 0;
                                if (ok) {
                                    flags.setValid(true);
                                }
                            }
                        } else {
                            flags.type = 0;
                            // Old keys load the supplied characters and run a check action that
                            // reads flags back.
                            code2.code = code.toCharArray();
                            ok = LicenseCodec.transform(keyString, codeType | 0x80000000, code2, flags, null);
                            if (ok) {
                                // While License.isExpired() is true, only a server-checked flag is
                                // accepted. Otherwise bit 3 is cleared and any remaining bit
                                // accepts.
                                if (License.isExpired()) {
                                    ok = flags.isServerChecked();
                                } else {
                                    flags.setVerified(false);
                                    ok = flags.type != 0;
                                }
                            }
                        }
                        break;
                    case 2:
                    case 3:
                        LicenseCodec.ValidityDate validityDate = new LicenseCodec.ValidityDate();
                        dateOk = true;
                        code2.code = code.toCharArray();
                        // A copy is passed because the time-limited check unscrambles its buffer
                        // in place.
                        LicenseCodec.CodeBuffer code3 = code2.copy();
                        if (isNew) {
                            flags.type = 0;
                            ok = LicenseCodec.transform(keyString, 0x80000000 | codeType, code3, flags, validityDate);
                            if (ok) {
                                flags.type = 0;
                                Date today = new Date();
                                // The deprecated Date constructor takes the year minus 1900 and a
                                // zero-based month, giving the first of the month, which must not
                                // be in the future. For example, March 2022 with 4 weeks ends on
                                // 29 March 2022, which must not be before today.
                                Date codeDate = new Date(validityDate.year - 1900, validityDate.month - 1, 1);
                                dateOk = codeDate.compareTo(today) <= 0;
                                if (dateOk) {
                                    codeDate = new Date(validityDate.year - 1900, validityDate.month - 1, 1);
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(codeDate);
                                    c.add(Calendar.DAY_OF_MONTH, 7 * validityDate.weeks);
                                    codeDate = c.getTime();
                                    dateOk = ! codeDate.before(today);
                                    if (dateOk) {
                                        // The caller must pass an array of at least one element,
                                        // which receives the end date.
                                        verificationDate[0] = codeDate;
                                        flags.setValid(true);
                                    }
                                }
                                if (! dateOk) {
                                    ok = false;
                                }
                            }
                        } else {
                            flags.type = 0;
                            ok = LicenseCodec.transform(keyString, 0x80000000 | codeType, code3, flags, validityDate);  // Check one time flag
                            if (ok) {
                                Date today = new Date();
                                Date codeDate = new Date(validityDate.year - 1900, validityDate.month - 1, 1);
                                dateOk = codeDate.compareTo(today) <= 0;
                                if (dateOk) {
                                    codeDate = new Date(validityDate.year - 1900, validityDate.month - 1, 1);
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(codeDate);
                                    c.add(Calendar.DAY_OF_MONTH, 7 * validityDate.weeks);
                                    codeDate = c.getTime();
                                    dateOk = ! codeDate.before(today);
                                    if (dateOk) {
                                        // Same expiry rule as the plain old-key path, applied only
                                        // once the date window passes.
                                        if (License.isExpired()) {
                                            ok = flags.isServerChecked();
                                        } else {
                                            flags.setVerified(false);
                                            ok = flags.type != 0;
                                        }
                                        verificationDate[0] = codeDate;
                                    }
                                }
                                if (! dateOk) {
                                    ok = false;
                                }
                            }
                        }
                        break;
                    case 0:
                    default:
                        // Reached for coding type 0 with the same regenerate-or-check split as
                        // type 1.
                        if (isNew) {
                            flags.type = 0;
                            ok = LicenseCodec.transform(keyString, codeType, code2, flags, null);
                            if (ok) {
                                ok = code.equals(code2.asString());
                                flags.type = 0;
                                if (ok) {
                                    flags.setValid(true);
                                }
                            }
                        } else {
                            flags.type = 0;
                            code2.code = code.toCharArray();
                            ok = LicenseCodec.transform(keyString, codeType | 0x80000000, code2, flags, null);  // Check one time flag
                            if (ok) {
                                if (License.isExpired()) {
                                    ok = flags.isServerChecked();
                                } else {
                                    flags.setVerified(false);
                                    ok = flags.type != 0;
                                }
                            }
                        }
                }
                // Cases 2 and 3 fall through when not ok and the date was fine, ending at case 0,
                // where ok is false and the mode stays 1.
                switch (codeType) {
                    case 1:
                        if (ok) {
                            mode = 3;  // Ok
                            break;
                        } else {
                            // Try the fixed fallback key string
                            LicenseCodec.KeyString origKeyString = keyString;
                            keyString = new LicenseCodec.KeyString();
                            keyString.setText(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append(CharAppender.append("000",
                                    '0'), '0'), '0'), '0'), '0'), '0'), '0'), '0'), '0'), '0'), '0'), '0'), '0'), '2'), '0'),
                                    '1') + "7");
                            // The return value is ignored; only the string comparison below
                            // decides.
                            LicenseCodec.transform(keyString, codeType, code2, flags, null);
                            keyString = origKeyString;
                            if (code.equals(code2.asString())) {
                                // A match sets bits 3 and 0 when expired, or valid, online and
                                // trial otherwise.
                                if (License.isExpired()) {
                                    flags.setVerified(true);
                                } else {
                                    flags.setValid(true);
                                    flags.setOnline(true);
                                    flags.setTrial(true);
                                }
                                mode = 3;  // Found for other version
                            }
                            break;
                        }
                    case 2:
                        if (ok) {
                            mode = 4;  // Ok
                            break;
                        } else if (! dateOk) {
                            // A time-limited code whose window does not include today.
                            mode = 5;  // Date error
                            break;
                        }
                    case 3:
                        if (ok) {
                            mode = 4;  // Ok
                            break;
                        } else if (! dateOk) {
                            mode = 5;  // Date error
                            break;
                        }
                    case 0:
                        // Plain type 0 codes report mode 2.
                        if (ok) {
                            mode = 2;  // Ok
                            break;
                        }
                }
            }
        }
        return mode;
    }
}
