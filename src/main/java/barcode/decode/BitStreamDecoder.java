/*
 * Decodes a bit sequence into text by switching between three encodings: numeric digit pairs in 7
 * bits, alphanumeric characters in 5 or 6 bits, and ISO text characters in 5, 7 or 8 bits. decode
 * calls decodeSegment repeatedly and passes each chunk's text through TextTable.parse, appending
 * the non-null results. A chunk's leftover digit is carried into the next segment's starting text,
 * and decoding continues until a segment ends where it began. decodeSegment keeps its position and
 * current encoding in the shared DecodeState and its text in a reused StringBuilder, so calls on
 * one instance must not overlap. readBits reads fields most significant bit first.
 */
package barcode.decode;

import bits.BitBuffer;

import com.google.zxing.FormatException;

final class BitStreamDecoder {
    /**
     * The bits being decoded; every look-ahead checks getSize() before reading.
     */
    private final BitBuffer matrix;
    /**
     * Text of the segment being decoded; cleared at the start of each decodeSegment call and
     * reused.
     */
    private final StringBuilder buffer = new StringBuilder();
    /**
     * Holds the read position and the active encoding; decodeSegment sets the position at the
     * start but does not set the encoding there, so each call starts in whatever encoding the
     * state already holds.
     */
    private final DecodeState bitSource = new DecodeState();

    BitStreamDecoder(BitBuffer matrix) {
        this.matrix = matrix;
    }

    /**
     * True when the next bits read 0, 0, 1, 0, 0, the marker the alphanumeric and ISO text
     * handlers use to switch to each other; if the buffer ends first, the bits present only need
     * to match, so two trailing zeros count. False when position is at or past the end.
     */
    private boolean isPatternStart(int position) {
        if (position + 1 > matrix.getSize()) return false;
        int count = 0;
        while (count < 5) {
            if (count + position < matrix.getSize()) {
                if (count == 2) {
                    if (!matrix.get(position + count)) return false;
                } else if (matrix.get(count + position)) {
                    return false;
                }
                count++;
                continue;
            }
            return true;
        }
        return true;
    }

    /**
     * Reads length bits from start as an unsigned number, first bit most significant: bits 1, 0, 1
     * give 5. The shift binds looser than subtraction, so each set bit lands at position length -
     * index - 1; length must stay below 32 for an int to hold the value.
     */
    static int readBits(BitBuffer matrix, int start, int length) {
        int result = 0;
        int index = 0;
        while (index < length) {
            if (matrix.get(start + index)) {
                result |= 1 << length - index - 1;
            }
            index++;
        }
        return result;
    }

    /**
     * True only when at least three bits remain and the next three are all zero; the handlers then
     * skip them and return to numeric mode.
     */
    private boolean isTerminator(int position) {
        if (position + 3 > matrix.getSize()) return false;
        for (int index = position; index < position + 3; index++) {
            if (matrix.get(index)) return false;
        }
        return true;
    }

    /**
     * Appends the parsed text of each segment to resultBuilder and returns its whole content; the
     * loop ends when a segment's end position equals its start, so a segment that reads no bits
     * stops decoding. A chunk's remainder becomes a string placed at the front of the next
     * segment's buffer.
     */
    String decode(StringBuilder resultBuilder, int startIndex) {
        String remainder = null;
        while (true) {
            DecodedChunk chunk = this.decodeSegment(startIndex, remainder);
            String parsed = TextTable.parse(chunk.getText());
            if (parsed != null) {
                resultBuilder.append(parsed);
            }
            remainder = chunk.hasRemainder() ? String.valueOf(chunk.getRemainder()) : null;
            if (startIndex == chunk.getEndPosition()) {
                return resultBuilder.toString();
            }
            startIndex = chunk.getEndPosition();
        }
    }

    /**
     * Runs the handler for the current encoding over and over until a pass leaves the position
     * where it was or yields a finished chunk. Each handler reads characters while its look-ahead
     * accepts the next bits; on a miss it may consume a terminator or a switch marker and change
     * encoding, and otherwise leaves the position alone, which ends the outer loop.
     */
    DecodedChunk decodeSegment(int startIndex, String initialBuffer) {
        try {
            this.buffer.setLength(0);
            if (initialBuffer != null) {
                this.buffer.append(initialBuffer);
            }
            this.bitSource.setPosition(startIndex);
            boolean positionChanged;
            boolean finished;
            StepResult step;
            do {
                int startPosition = this.bitSource.getPosition();
                if (this.bitSource.isAlphanumeric()) {
                    while (true) {
                        int position = this.bitSource.getPosition();
                        // 5-bit digits or 6-bit letters and punctuation follow
                        boolean alphanumeric;
                        // The look-ahead accepts a 5-bit code from 5 to 15 or a 6-bit code from 16
                        // to 62; when the first five bits are not from 5 to 15, the 6-bit value is
                        // either at most 9 or at least 32, so in effect only 32 to 62 pass.
                        if (position + 5 <= matrix.getSize()) {
                            int shortCode = readBits(matrix, position, 5);
                            if (shortCode >= 5 && shortCode < 16) {
                                alphanumeric = true;
                            } else if (position + 6 > matrix.getSize()) {
                                alphanumeric = false;
                            } else {
                                int longCode = readBits(matrix, position, 6);
                                alphanumeric = longCode >= 16 && longCode < 63;
                            }
                        } else {
                            alphanumeric = false;
                        }
                        if (!alphanumeric) {
                            // On a rejected code, three zero bits mean a return to numeric mode
                            // and the 00100 marker means a switch to ISO text; if the marker would
                            // reach or pass the end, the position is set to the buffer size
                            // instead. Anything else leaves the position unchanged.
                            if (isTerminator(this.bitSource.getPosition())) {
                                this.bitSource.incrementPosition(3);
                                this.bitSource.setNumeric();
                            } else if (isPatternStart(this.bitSource.getPosition())) {
                                if (this.bitSource.getPosition() + 5 < matrix.getSize()) {
                                    this.bitSource.incrementPosition(5);
                                } else {
                                    this.bitSource.setPosition(matrix.getSize());
                                }
                                this.bitSource.setIsoText();
                            }
                            step = new StepResult(null, false);
                            break;
                        }
                        int charStart = this.bitSource.getPosition();
                        int fiveBits = readBits(matrix, charStart, 5);
                        CharResult decoded;
                        // Code 15 is '$' and codes 5 to 14 become '0' to '9', since adding 48 - 5
                        // maps 5 to 48; all of these take five bits.
                        if (fiveBits == 15) {
                            decoded = new CharResult(charStart + 5, '$');
                        } else if (fiveBits >= 5 && fiveBits < 15) {
                            decoded = new CharResult(charStart + 5, (char) (fiveBits + 48 - 5));
                        } else {
                            int sixBits = readBits(matrix, charStart, 6);
                            // Six-bit codes 32 to 57 become chars 65 to 90, 'A' to 'Z'; 58 to 62
                            // map to single chars through the switch, and any other value throws
                            // IllegalStateException.
                            if (sixBits >= 32 && sixBits < 58) {
                                decoded = new CharResult(charStart + 6, (char) (sixBits + 33));
                            } else {
                                int code;
                                switch (sixBits) {
                                    case 58:
                                        code = 42;
                                        break;
                                    case 59:
                                        code = 44;
                                        break;
                                    case 60:
                                        code = 45;
                                        break;
                                    case 61:
                                        code = 46;
                                        break;
                                    case 62:
                                        code = 47;
                                        break;
                                    default:
                                        throw new IllegalStateException("Decoding invalid alphanumeric value: "
                                                + String.valueOf(sixBits));
                                }
                                decoded = new CharResult(charStart + 6, (char) code);
                            }
                        }
                        this.bitSource.setPosition(decoded.getNextPosition());
                        // Stops with the text gathered so far when the CharResult reports isEnd;
                        // otherwise its char is appended and reading continues in this encoding.
                        if (decoded.isEnd()) {
                            DecodedChunk chunk = new DecodedChunk(this.bitSource.getPosition(), this.buffer.toString());
                            step = new StepResult(chunk, true);
                            break;
                        }
                        this.buffer.append(decoded.getCharacter());
                    }
                    finished = step.isFinished();
                } else if (this.bitSource.isIsoText()) {
                    while (true) {
                        int position = this.bitSource.getPosition();
                        // 5-bit digits, 7-bit letters or 8-bit punctuation follow
                        boolean isoText;
                        // The look-ahead accepts a 5-bit code 5 to 15, a 7-bit code 64 to 115 or
                        // an 8-bit code 232 to 252, each only when that many bits remain.
                        if (position + 5 <= matrix.getSize()) {
                            int shortCode = readBits(matrix, position, 5);
                            if (shortCode >= 5 && shortCode < 16) {
                                isoText = true;
                            } else if (position + 7 > matrix.getSize()) {
                                isoText = false;
                            } else {
                                int mediumCode = readBits(matrix, position, 7);
                                if (mediumCode >= 64 && mediumCode < 116) {
                                    isoText = true;
                                } else if (position + 8 > matrix.getSize()) {
                                    isoText = false;
                                } else {
                                    int longCode = readBits(matrix, position, 8);
                                    isoText = longCode >= 232 && longCode < 253;
                                }
                            }
                        } else {
                            isoText = false;
                        }
                        if (!isoText) {
                            // Same exits as the alphanumeric handler, except that the 00100 marker
                            // switches back to alphanumeric.
                            if (isTerminator(this.bitSource.getPosition())) {
                                this.bitSource.incrementPosition(3);
                                this.bitSource.setNumeric();
                            } else if (isPatternStart(this.bitSource.getPosition())) {
                                if (this.bitSource.getPosition() + 5 < matrix.getSize()) {
                                    this.bitSource.incrementPosition(5);
                                } else {
                                    this.bitSource.setPosition(matrix.getSize());
                                }
                                this.bitSource.setAlphanumeric();
                            }
                            step = new StepResult(null, false);
                            break;
                        }
                        int charStart = this.bitSource.getPosition();
                        int fiveBits = readBits(matrix, charStart, 5);
                        CharResult decoded;
                        if (fiveBits == 15) {
                            decoded = new CharResult(charStart + 5, '$');
                        } else if (fiveBits >= 5 && fiveBits < 15) {
                            decoded = new CharResult(charStart + 5, (char) (fiveBits + 48 - 5));
                        } else {
                            int sevenBits = readBits(matrix, charStart, 7);
                            // Seven-bit codes 64 to 89 add 1 to give chars 65 to 90, and codes 90
                            // to 115 add 7 to give chars 97 to 122, so upper and lower case
                            // letters.
                            if (sevenBits >= 64 && sevenBits < 90) {
                                decoded = new CharResult(charStart + 7, (char) (sevenBits + 1));
                            } else if (sevenBits >= 90 && sevenBits < 116) {
                                decoded = new CharResult(charStart + 7, (char) (sevenBits + 7));
                            } else {
                                int code;
                                // Eight-bit codes 232 to 252 map one to one to the chars in this
                                // switch; any other value throws the checked FormatException,
                                // which the catch below passes on unchanged.
                                switch (readBits(matrix, charStart, 8)) {
                                    case 232:
                                        code = 33;
                                        break;
                                    case 233:
                                        code = 34;
                                        break;
                                    case 234:
                                        code = 37;
                                        break;
                                    case 235:
                                        code = 38;
                                        break;
                                    case 236:
                                        code = 39;
                                        break;
                                    case 237:
                                        code = 40;
                                        break;
                                    case 238:
                                        code = 41;
                                        break;
                                    case 239:
                                        code = 42;
                                        break;
                                    case 240:
                                        code = 43;
                                        break;
                                    case 241:
                                        code = 44;
                                        break;
                                    case 242:
                                        code = 45;
                                        break;
                                    case 243:
                                        code = 46;
                                        break;
                                    case 244:
                                        code = 47;
                                        break;
                                    case 245:
                                        code = 58;
                                        break;
                                    case 246:
                                        code = 59;
                                        break;
                                    case 247:
                                        code = 60;
                                        break;
                                    case 248:
                                        code = 61;
                                        break;
                                    case 249:
                                        code = 62;
                                        break;
                                    case 250:
                                        code = 63;
                                        break;
                                    case 251:
                                        code = 95;
                                        break;
                                    case 252:
                                        code = 32;
                                        break;
                                    default:
                                        throw FormatException.getFormatInstance();
                                }
                                decoded = new CharResult(charStart + 8, (char) code);
                            }
                        }
                        this.bitSource.setPosition(decoded.getNextPosition());
                        if (decoded.isEnd()) {
                            DecodedChunk chunk = new DecodedChunk(this.bitSource.getPosition(), this.buffer.toString());
                            step = new StepResult(chunk, true);
                            break;
                        }
                        this.buffer.append(decoded.getCharacter());
                    }
                    finished = step.isFinished();
                } else {
                    while (true) {
                        int position = this.bitSource.getPosition();
                        // A full 7-bit pair needs one of its first four bits set
                        boolean numeric;
                        // With seven or more bits left, a pair is present only if one of the first
                        // four bits is set; with four to six bits left a single 4-bit digit is
                        // read; with fewer than four, control goes to the latch check.
                        if (position + 7 <= matrix.getSize()) {
                            numeric = false;
                            for (int index = position; index < position + 4; index++) {
                                if (matrix.get(index)) {
                                    numeric = true;
                                    break;
                                }
                            }
                        } else {
                            numeric = position + 4 <= matrix.getSize();
                        }
                        if (numeric) {
                            int blockStart = this.bitSource.getPosition();
                            int blockEnd = blockStart + 7;
                            BlockInfo block;
                            // Near the end a 4-bit value encodes one digit: 0 gives
                            // BlockInfo(size, 10, 10), and any other n gives digit n - 1 followed
                            // by 10; either way the position moves to the buffer's end.
                            if (blockEnd > matrix.getSize()) {
                                int digit = readBits(matrix, blockStart, 4);
                                if (digit == 0) {
                                    block = new BlockInfo(matrix.getSize(), 10, 10);
                                } else {
                                    block = new BlockInfo(matrix.getSize(), digit - 1, 10);
                                }
                            } else {
                                // A full 7-bit value minus 8 holds two digits in base 11: bits
                                // 0011111 give 31, then 23, so the first digit is 2 and the second
                                // 1.
                                int pair = readBits(matrix, blockStart, 7) - 8;
                                block = new BlockInfo(blockEnd, pair / 11, pair % 11);
                            }
                            this.bitSource.setPosition(block.getPositionAfter());
                            // If BlockInfo reports the first digit as an end, the chunk finishes,
                            // and the second digit, unless it too is an end, becomes its remainder
                            // for decode to carry into the next segment. Otherwise the first digit
                            // is appended; the second is appended and reading continues unless it
                            // is an end, which finishes the chunk.
                            if (block.isFirstEnd()) {
                                DecodedChunk chunk = block.isSecondEnd()
                                        ? new DecodedChunk(this.bitSource.getPosition(), this.buffer.toString())
                                        : new DecodedChunk(this.bitSource.getPosition(), this.buffer.toString(),
                                                block.getSecondDigit());
                                step = new StepResult(chunk, true);
                            } else {
                                this.buffer.append(block.getFirstDigit());
                                if (!block.isSecondEnd()) {
                                    this.buffer.append(block.getSecondDigit());
                                    continue;
                                }
                                DecodedChunk chunk = new DecodedChunk(this.bitSource.getPosition(), this.buffer.toString());
                                step = new StepResult(chunk, true);
                            }
                        } else {
                            int latchStart = this.bitSource.getPosition();
                            // Up to four zero bits switch to alphanumeric mode
                            boolean latch;
                            // When no pair starts here, the next four bits, or all that remain if
                            // fewer, must be zero to switch to alphanumeric and skip four bits;
                            // any set bit, or no bits at all, leaves the position unchanged so the
                            // segment ends.
                            if (latchStart + 1 <= matrix.getSize()) {
                                latch = true;
                                for (int offset = 0; offset < 4 && offset + latchStart < matrix.getSize(); offset++) {
                                    if (matrix.get(offset + latchStart)) {
                                        latch = false;
                                        break;
                                    }
                                }
                            } else {
                                latch = false;
                            }
                            if (latch) {
                                this.bitSource.setAlphanumeric();
                                this.bitSource.incrementPosition(4);
                            }
                            step = new StepResult(null, false);
                        }
                        finished = step.isFinished();
                        break;
                    }
                }
                // A pass that moved the position without finishing, such as one that read
                // characters and then switched encoding, starts another pass in the encoding now
                // set.
                positionChanged = startPosition != this.bitSource.getPosition();
            } while (positionChanged && !finished);
            // A finished chunk's remainder is kept in the returned chunk; in every case the
            // returned text is the whole buffer and the position is where reading stopped.
            DecodedChunk last = step.getChunk();
            if (last != null && last.hasRemainder()) {
                return new DecodedChunk(this.bitSource.getPosition(), this.buffer.toString(), last.getRemainder());
            }
            return new DecodedChunk(this.bitSource.getPosition(), this.buffer.toString());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads from this decoder's own buffer with the same most-significant-bit-first rule as
     * readBits.
     */
    int extractBits(int start, int length) {
        return readBits(matrix, start, length);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
