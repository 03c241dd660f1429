/*
 * Derives and checks 20-character registration codes from a 20-character key string, drawing every
 * encoded symbol from a 32-symbol sequence. transform first expands the key into twenty long
 * seeds, using one scheme for plain keys and another for keys marked with a leading '*'. It then
 * seeds a NoiseGenerator per position, either to write symbols into a CodeBuffer or to compare a
 * supplied buffer against them. Encode actions write prefixes, body symbols, packed flags and, for
 * time-limited codes, month, year and weeks. Actions with the high bit set read these back into
 * StatusFlags and ValidityDate.
 */
package com.bratania.software.register;

import app.files.NoiseGenerator;

public class LicenseCodec {

    /**
     * Symbols are picked by index with a value reduced modulo 32; indexOfChar searches the same
     * sequence, so each written symbol maps back to the index it came from.
     */
    private static final char[] alphabetAlt = "A1%2C3D4E5F6G7H8J9KLMNPR0TUVWXYZ".toCharArray();
    /**
     * Read only through symbolAt, which RegistrationChecker uses to build key strings.
     */
    private static final char[] alphabet = "A1%2C3D4E5F6G7H8J9KLMNPR0TUVWXYZ".toCharArray();

    /**
     * Transforms the key string.
     * @param keyString the key string to be used
     * @param action type of transformation; with the high bit set the code is checked instead of encoded
     * @param code the code to encode/decode
     * @param flags the status flags
     * @param validityDate the validity date for the time limited actions. Can be null for other actions
     * @return true if the transformation is successfully done
     */
    public static boolean transform(final KeyString keyString, final int action, final CodeBuffer code, final StatusFlags flags, final ValidityDate validityDate) {

        // One seed per code position; every later branch seeds the generator from these.
        final long[] binKeyString = new long[20];
        boolean ok = true;
        int v1 = 0, v2 = 0;
        NoiseGenerator r = new NoiseGenerator();
        // The caller's coding type is saved before the buffer reset and restored below, so it
        // still feeds the seed formulas and versionYear.
        final int type = code.type;

        // Encode actions (high bit clear) start from a fresh blank buffer. Check actions keep the
        // caller's characters and instead zero the flags, which the checks rebuild.
        if ((action & 0x80000000) == 0) {
            code.type = 0;
            code.code = new char[20];
        } else {
            flags.type = 0;
        }
        code.type = type;

        // An invalid key skips all coding and returns false, leaving only the reset above applied.
        if (keyString.isValid()) {

            if (keyString.isNormal()) {

                // New coding
                for (int i = 0; i < 20; i++) {
                    // Each seed sums ten mirrored character pairs (offset k with 19-k), adds type
                    // to every other pair, and shifts pairs by i%4 or i%3. For example, i=0 and
                    // i=12 get zero shifts throughout, so their seeds are equal until the mixing
                    // pass.
                    int t = ((int) keyString.charAtOffset(0)) + ((int) keyString.charAtOffset(19)) + type;
                    t = t << (i % 4);
                    t += (((int) keyString.charAtOffset(2)) + ((int) keyString.charAtOffset(17))) << (i % 3);
                    t += (((int) keyString.charAtOffset(4)) + ((int) keyString.charAtOffset(15)) + type) << (i % 4);
                    t += (((int) keyString.charAtOffset(6)) + ((int) keyString.charAtOffset(13))) << (i % 3);
                    t += (((int) keyString.charAtOffset(8)) + ((int) keyString.charAtOffset(11)) + type) << (i % 4);
                    t += (((int) keyString.charAtOffset(10)) + ((int) keyString.charAtOffset(9))) << (i % 3);
                    t += (((int) keyString.charAtOffset(12)) + ((int) keyString.charAtOffset(7)) + type) << (i % 4);
                    t += (((int) keyString.charAtOffset(14)) + ((int) keyString.charAtOffset(5))) << (i % 3);
                    t += (((int) keyString.charAtOffset(16)) + ((int) keyString.charAtOffset(3)) + type) << (i % 4);
                    t += (((int) keyString.charAtOffset(18)) + ((int) keyString.charAtOffset(1))) << (i % 3);
                    binKeyString[i] = t;
                }
                // Seed i plus i seeds the generator, which then XORs every later seed with a mix
                // of key character i. Seed j has therefore been altered by all earlier positions
                // before it seeds anything, so the loop order matters.
                for (int i = 0; i < 20; i++) {
                    r.setSeed(binKeyString[i] + i);
                    for (int j = i + 1; j < 20; j++) {
                        binKeyString[j] ^= (r.mix(((int) keyString.charAtOffset(i)) << 4) + type);
                    }
                }

            } else {

                // Old coding
                int t = 0;
                for (int i = 0; i < 20; i++) {
                    // Old coding uses only the plain sum of the twenty key characters after the
                    // '*'.
                    t += (int) keyString.charAtOffset(i);
                }
                for (int i = 0; i < 20; i++) {
                    // With type 0 the XOR term is zero, so all twenty seeds equal the same reduced
                    // sum.
                    binKeyString[i] = (t ^ ((i + 17) * type)) % 22695477L;
                }

            }

            // Only these exact action values have branches. Any other value, such as 0x80000001,
            // returns ok still true with only the reset applied.
            if (action == 0x80000000) {

                if (keyString.isNormal()) {

                    // New check one time flag
                    boolean oneTime = true;
                    // Every one of the twenty characters must equal the symbol that encode action
                    // 0 would write from the same seed.
                    for (int i = 0; i < 20; i++) {
                        r.setSeed(binKeyString[i] + i);
                        if (code.code[i] != alphabetAlt[r.value() % 32]) {
                            oneTime = false;
                            break;
                        }
                    }
                    // ok stays true in this branch, so the outcome is carried by flags.type: zero
                    // unless every symbol matched, then valid with online and trial cleared.
                    flags.type = 0;
                    if (oneTime) {
                        ok = true;
                        flags.setValid(true);
                        flags.setOnline(false);
                        flags.setTrial(false);
                    }

                } else {

                    // Old check one time flag
                    boolean oneTime = true;
                    // Old codes keep a prefix in positions 0-1 and packed flags in 18-19, so only
                    // 2 to 17 are compared.
                    for (int i = 2; i < 18; i++) {
                        r.setSeed(binKeyString[i] + i);
                        if (code.code[i] != alphabetAlt[r.value() % 32]) {
                            oneTime = false;
                            break;
                        }
                    }
                    ok = oneTime;
                    if (ok) {
                        r.setSeed((binKeyString[18] + binKeyString[0]) ^ 18);
                        // Undoes the encode offset: symbol index minus generator value, mod 32,
                        // lifted into 0..31 because Java % keeps the dividend's sign. For example,
                        // index 3 with value 10 gives -7, then 25.
                        v1 = indexOfChar(code.code[18]);
                        if (v1 >= 0) {
                            v1 = (v1 - r.value()) % 32;
                            if (v1 < 0) {
                                v1 += 32;
                            }
                        } else {
                            ok = false;
                        }
                        if (ok) {
                            r.setSeed((binKeyString[19] + binKeyString[3]) ^ 19);
                            // Position 19 carries the high three flag bits, so it must decode to
                            // 0..7.
                            v2 = indexOfChar(code.code[19]);
                            if (v2 >= 0) {
                                v2 = (v2 - r.value()) % 32;
                                if (v2 < 0) {
                                    v2 += 32;
                                }
                            } else {
                                ok = false;
                            }
                        }
                        if (ok) {
                            if ((v2 < 0) || (v2 > 7)) {
                                ok = false;
                            } else {
                                // Puts v2 in bits 5-7 and v1 in bits 0-4; for example, v2=2 and
                                // v1=5 give 0x45.
                                flags.type = (byte) (((v2 << 5) | v1) & 0xFF);
                            }
                        }
                    }

                }

            } else if (action == 0x00000000) {  // Encode key

                // Old keys get a two-character prefix, so their body loop starts at position 2.
                if (! keyString.isNormal()) {
                    code.code[0] = "NO".charAt(0);
                    code.code[1] = "NO".charAt(1);
                }
                for (int i = (keyString.isNormal() ? 0 : 2); i < 20; i++) {
                    r.setSeed(binKeyString[i] + i);
                    // The symbol for position i comes from seed i plus i; the action 0x80000000
                    // checks compare against this same value.
                    code.code[i] = alphabetAlt[r.value() % 32];
                }

                if (! keyString.isNormal()) {
                    // Packs the caller's flag byte into positions 18 and 19, overwriting loop
                    // output. The low five bits and the high three are each offset by a generator
                    // value mod 32, the inverse of the old-key check.
                    final int oldFlags = flags.type;
                        r.setSeed((binKeyString[18] + binKeyString[0]) ^ 18);
                        code.code[18] = alphabetAlt[((oldFlags & 0x0000001F) + r.value()) % 32];
                        r.setSeed((binKeyString[19] + binKeyString[3]) ^ 19);
                        code.code[19] = alphabetAlt[(((oldFlags & 0x000000E0) >> 5) + r.value()) % 32];
                }

            } else if (action == 0x00000001) {  // Encode key (new code)

                // New keys take a four-character prefix and old keys a two-character one; the
                // checker picks the coding type from these prefixes.
                if (keyString.isNormal()) {
                    code.code[0] = "LMTO".charAt(0);
                    code.code[1] = "LMTO".charAt(1);
                    code.code[2] = "LMTO".charAt(2);
                    code.code[3] = "LMTO".charAt(3);
                } else {
                    code.code[0] = "LO".charAt(0);
                    code.code[1] = "LO".charAt(1);
                }
                // New keys fill 4..19 and old keys 2..17. Each seed adds one of the first four
                // seeds (i%4) and XORs with i; for example, i=6 uses seeds 6 and 2 XOR 6.
                for (int i = (keyString.isNormal() ? 4 : 2); i < (keyString.isNormal() ? 20 : 18); i++) {
                    r.setSeed((binKeyString[i] + binKeyString[i % 4]) ^ i);
                    code.code[i] = alphabetAlt[r.value() % 32];
                }

                if (! keyString.isNormal()) {
                    // Same flag packing into positions 18 and 19 as the plain encode.
                    final int oldFlags = flags.type;
                    r.setSeed((binKeyString[18] + binKeyString[0]) ^ 18);
                    code.code[18] = alphabetAlt[((oldFlags & 0x0000001F) + r.value()) % 32];
                    r.setSeed((binKeyString[19] + binKeyString[3]) ^ 19);
                    code.code[19] = alphabetAlt[(((oldFlags & 0x000000E0) >> 5) + r.value()) % 32];
                }

            } else if ((action == 0x00000002) || (action == 0x00000003)) {  // Encode key (time limited)

                // Time-limited codes need a date to encode; without one, false is returned before
                // anything past the reset is written.
                if (validityDate == null) {
                    return false;
                }
                // Actions 2 and 3 differ only in the prefix, which the check branch and the
                // checker use to tell them apart.
                if (keyString.isNormal()) {
                    if (action == 0x00000002) {
                        code.code[0] = "TMDO".charAt(0);
                        code.code[1] = "TMDO".charAt(1);
                        code.code[2] = "TMDO".charAt(2);
                        code.code[3] = "TMDO".charAt(3);
                    } else {
                        code.code[0] = "DLRO".charAt(0);
                        code.code[1] = "DLRO".charAt(1);
                        code.code[2] = "DLRO".charAt(2);
                        code.code[3] = "DLRO".charAt(3);
                    }
                } else {
                    if (action == 0x00000002) {
                        code.code[0] = "TO".charAt(0);
                        code.code[1] = "TO".charAt(1);
                    } else {
                        code.code[0] = "DO".charAt(0);
                        code.code[1] = "DO".charAt(1);
                    }
                }
                // Body spans 4..16 for new keys and 2..14 for old keys, pairing seed i with seed
                // i%5, so 17 to 19 stay free for the date.
                for (int i = (keyString.isNormal() ? 4 : 2); i < (keyString.isNormal() ? 17 : 15); i++) {
                    r.setSeed((binKeyString[i] + binKeyString[i % 5]) ^ i);
                    code.code[i] = alphabetAlt[r.value() % 32];
                }
                r.setSeed((binKeyString[2] + binKeyString[17]) ^ 17);
                // Month is offset by a generator value; the check subtracts the same value and
                // requires 1..12.
                code.code[17] = alphabetAlt[(validityDate.month + r.value()) % 32];  // Month
                r.setSeed((binKeyString[2] + binKeyString[18]) ^ 18);
                // Year is stored as an unscrambled offset from versionYear(type), and earlier
                // years get a plain generator symbol. For example, type 10 with year 2019 gives
                // index 2; offsets of 32 or more wrap modulo 32.
                if (validityDate.year < versionYear(type)) {
                    code.code[18] = alphabetAlt[r.value() % 32];
                } else {
                    code.code[18] = alphabetAlt[(validityDate.year - versionYear(type)) % 32];  // Year
                }
                r.setSeed((binKeyString[4] + binKeyString[19]) ^ 19);
                // Weeks are offset like the month; the check accepts 1..31.
                code.code[19] = alphabetAlt[(validityDate.weeks + r.value()) % 32];  // Weeks

                if (! keyString.isNormal()) {
                    // Old keys place their flags in 15 and 16, since 17 to 19 now hold the date.
                    final int oldFlags = flags.type;
                    r.setSeed((binKeyString[0] + binKeyString[15]) ^ 15);
                    code.code[15] = alphabetAlt[((oldFlags & 0x0000001F) + r.value()) % 32];
                    r.setSeed((binKeyString[0] + binKeyString[16]) ^ 16);
                    code.code[16] = alphabetAlt[(((oldFlags & 0x000000E0) >> 5) + r.value()) % 32];
                }

                // Scramble the code body
                r.setSeed(code.code[4] * 777 + code.code[19]);
                // Positions 5..18 are shifted by successive generator values seeded from the
                // character codes at 4 and 19. Those two stay unshifted so the check can rebuild
                // the same seed.
                for (int i = 5; i < 19; i++) {
                    v1 = indexOfChar(code.code[i]);
                    code.code[i] = alphabetAlt[(v1 + r.value()) % 32];
                }

            } else if ((action == 0x80000002) || (action == 0x80000003)) {  // Check one time flag (time limited)

                // The check needs a date object to return the decoded month, year and weeks.
                if (validityDate == null) {
                    return false;
                }
                // Only new keys must carry the exact prefix of the requested action; old-key
                // prefixes are not compared here.
                if (keyString.isNormal()) {
                    if (action == 0x80000002) {
                        if ((code.code[0] != "TMDO".charAt(0)) || (code.code[1] != "TMDO".charAt(1)) || (code.code[2] != "TMDO".charAt(2)) || (code.code[3] != "TMDO".charAt(3))) {
                            return false;  // Code out of time limited coding
                        }
                    } else {
                        if ((code.code[0] != "DLRO".charAt(0)) || (code.code[1] != "DLRO".charAt(1)) || (code.code[2] != "DLRO".charAt(2)) || (code.code[3] != "DLRO".charAt(3))) {
                            return false;  // Code out of time limited coding
                        }
                    }
                }

                // Unscramble the code body
                final int first = (keyString.isNormal() ? 4 : 2);
                // Reverses the body shift in place on the caller's buffer; a symbol outside the
                // sequence stops with failure. The checker passes a copy for this reason.
                r.setSeed(code.code[first] * 777 + code.code[19]);
                ok = true;
                for (int i = first + 1; i < 19; i++) {
                    v1 = indexOfChar(code.code[i]);
                    if (v1 < 0) {
                        ok = false;
                        break;
                    }
                    v1 = (v1 - r.value()) % 32;
                    if (v1 < 0) {
                        v1 += 32;
                    }
                    code.code[i] = alphabetAlt[v1];
                }

                if (ok) {
                    // After unscrambling, the body must match the symbols the time-limited encode
                    // writes from the same seeds.
                    for (int i = (keyString.isNormal() ? 4 : 2); i < (keyString.isNormal() ? 17 : 15); i++) {
                        r.setSeed((binKeyString[i] + binKeyString[i % 5]) ^ i);
                        if (code.code[i] != alphabetAlt[r.value() % 32]) {
                            ok = false;
                            break;
                        }
                    }
                }

                if (ok) {
                    r.setSeed((binKeyString[2] + binKeyString[17]) ^ 17);
                    // The month must decode to 1..12, or the check fails and the date is left
                    // untouched.
                    v1 = indexOfChar(code.code[17]);
                    if (v1 >= 0) {
                        v1 = (v1 - r.value()) % 32;
                        if (v1 < 0) {
                            v1 += 32;
                        }
                    } else {
                        ok = false;
                    }
                    if (ok) {
                        if ((v1 < 1) || (v1 > 12)) {
                            ok = false;
                        } else {
                            validityDate.month = (short) v1;
                            r.setSeed((binKeyString[2] + binKeyString[18]) ^ 18);
                            // The year index is added to versionYear(type) with no generator
                            // subtraction, mirroring the unscrambled encode.
                            v2 = indexOfChar(code.code[18]);
                            if (v2 >= 0) {
                                validityDate.year = (short) (v2 + versionYear(type));
                                r.setSeed((binKeyString[4] + binKeyString[19]) ^ 19);
                                v1 = indexOfChar(code.code[19]);
                                if (v1 >= 0) {
                                    // Weeks decode like the month and must fall in 1..31.
                                    v1 = (v1 - r.value()) % 32;
                                    if (v1 < 0) {
                                        v1 += 32;
                                    }
                                    if ((v1 < 1) || (v1 > 31)) {
                                        ok = false;
                                    } else {
                                        validityDate.weeks = (short) v1;
                                        // New keys only set the valid bit; old keys restore the
                                        // flag byte packed in positions 15 and 16.
                                        if (keyString.isNormal()) {
                                            flags.type = 0;
                                            flags.setValid(true);
                                            flags.setOnline(false);
                                            flags.setTrial(false);
                                        } else {
                                            r.setSeed((binKeyString[0] + binKeyString[15]) ^ 15);
                                            v1 = indexOfChar(code.code[15]);
                                            if (v1 >= 0) {
                                                v1 = (v1 - r.value()) % 32;
                                                if (v1 < 0) {
                                                    v1 += 32;
                                                }
                                                r.setSeed((binKeyString[0] + binKeyString[16]) ^ 16);
                                                v2 = indexOfChar(code.code[16]);
                                                if (v2 >= 0) {
                                                    v2 = (v2 - r.value()) % 32;
                                                    if (v2 < 0) {
                                                        v2 += 32;
                                                    }
                                                    if ((v2 < 0) || (v2 > 7)) {
                                                        ok = false;
                                                    } else {
                                                        flags.type = 0;
                                                        // Same bit layout as the plain old-key check: v2 in
                                                        // bits 5-7 and v1 in 0-4.
                                                        flags.type = (byte) (((v2 << 5) | v1) & 0xFF);
                                                    }
                                                } else {
                                                    ok = false;
                                                }
                                            } else {
                                                ok = false;
                                            }
                                        }
                                    }
                                } else {
                                    ok = false;
                                }
                            } else {
                                ok = false;
                            }
                        }
                    }
                }

            }

        } else {  // Key invalid
            // Reached when isValid rejects the key's length or characters.
            ok = false;
        }

        return ok;

    }

    private static int indexOfChar(char ch) {
        // Returns the position in the 32-symbol sequence, or -1; every caller treats a negative
        // result as an undecodable symbol.
        int i = "A1%2C3D4E5F6G7H8J9KLMNPR0TUVWXYZ".indexOf(ch);
        if (i < 0) {
            i = -1;
        }
        return i;
    }

    /**
     * A one-byte bit set filled by transform and the checker. Each setter changes only its own
     * bit, except setVerified(true).
     */
    public static class StatusFlags {

        // Bit 0: code valid
        // Bit 1: online check mode
        // Bit 2: trial
        // Bit 3: was checked from server
        public byte type;

        public void setTrial(boolean trial) {
            if (trial) {
                type |= 0x04;
            } else {
                type = (byte) (((type & ~0x04) & 0xFF));
            }
        }

        public void setValid(boolean valid) {
            if (valid) {
                type |= 0x01;
            } else {
                type = (byte) (((type & ~0x01) & 0xFF));
            }
        }

        public void setVerified(boolean verified) {
            if (verified) {
                // Replaces the whole byte with bits 3 and 0, dropping online and trial; passing
                // false clears only bit 3.
                type = 0x08 | 0x01;
            } else {
                type = (byte) (((type & ~0x08) & 0xFF));
            }
        }

        public boolean isServerChecked() {
            return ((type & 0x08) == 0x08);
        }

        public void setOnline(boolean online) {
            if (online) {
                type |= 0x02;
            } else {
                type = (byte) (((type & ~0x02) & 0xFF));
            }
        }
    }

    /**
     * Filled by the time-limited checks, or read by the time-limited encodes. Year is absolute,
     * while month and weeks are the decoded 1..12 and 1..31.
     */
    public static final class ValidityDate {
        public short month = 0;
        public short year = 0;
        public short weeks = 0;
    }

    public static final class CodeBuffer implements Cloneable {

        public int type = 0;
        public char[] code = new char[20];

        public CodeBuffer copy() {
            try {
                CodeBuffer clone = (CodeBuffer) super.clone();
                // The character array is cloned too, so unscrambling the copy in place leaves the
                // original's characters unchanged.
                clone.code = clone.code.clone();
                return clone;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public String asString() {
            return new String(code);
        }
    }

    public static char symbolAt(int value) {
        // value must be in 0..31, or the array access throws.
        return alphabet[value];
    }

    public static final class KeyString {

        // 20 characters used for key; a leading '*' character marks the old coding
        private String keyString = "";

        public KeyString() {
        }

        /**
         * Old keys skip the leading '*', so offsets 0..19 always address the twenty key
         * characters.
         */
        public char charAtOffset(int offset) {
            if (isNormal()) {
                return keyString.charAt(offset);
            } else {
                return keyString.charAt(offset + 1);  // The first character is skipped
            }
        }

        public boolean isNormal() {
            // Any string not starting with '*' counts as new coding, including the empty default.
            return (! keyString.startsWith("*"));  // First character for old
        }

        /**
         * Requires exactly 20 characters for new keys or 21 for starred ones, and every key
         * character must be in the 32-symbol sequence.
         */
        public boolean isValid() {
            if (keyString == null) {
                return false;
            }
            if (keyString.length() < 20) {
                return false;
            }
            if (isNormal()) {
                if (keyString.length() != 20) {
                    return false;
                }
            } else {
                if (keyString.length() != 20 + 1) {
                    return false;
                }
            }
            for (int i = 0; i < 20; i++) {
                if (indexOfChar(charAtOffset(i)) < 0) {
                    return false;
                }
            }
            return true;
        }

        public void setText(String text) {
            keyString = text;
        }
    }

    public static int versionYear(int type) {  // For old codes
        // Base year for the time-limited year offset: 2017 for types 10, 20 and 21, and 2021 for
        // all others.
        return (((type == 10) || (type == 20) || (type == 21)) ? 2017 : 2021);
    }
}
