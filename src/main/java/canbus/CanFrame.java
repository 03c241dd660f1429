package canbus;

import beltabex.CanPacket;

import java.util.Locale;

/**
 * One CAN message to or from the machine bridge: its CAN id (0 to 511, the "timestamp" of
 * TimedPayload that the write thread and CanPayloadDecoder key on) and its payload words. On the
 * link a frame is the id as two bytes, the word count as one byte, then each word as two bytes,
 * all big-endian.
 */
public class CanFrame implements CanPacket {
    private final long id;
    private final short[] words;
    private final long receivedAt;

    public CanFrame(long id, short[] words) {
        this(id, words, System.currentTimeMillis());
    }

    private CanFrame(long id, short[] words, long receivedAt) {
        this.id = id;
        this.words = words.clone();
        this.receivedAt = receivedAt;
    }

    @Override
    public long getTimestamp() {
        return id;
    }

    @Override
    public byte[] getBytes() {
        byte[] b = new byte[3 + 2 * words.length];
        b[0] = (byte) (id >> 8);
        b[1] = (byte) id;
        b[2] = (byte) words.length;
        for (int i = 0; i < words.length; i++) {
            b[3 + 2 * i] = (byte) (words[i] >> 8);
            b[4 + 2 * i] = (byte) words[i];
        }
        return b;
    }

    @Override
    public CanPacket copy() {
        return new CanFrame(id, words, receivedAt);
    }

    /** True when the frame came in within the last millis milliseconds. */
    @Override
    public boolean isAfter(long millis) {
        return System.currentTimeMillis() - receivedAt <= millis;
    }

    /** Same id, and the same first word (the selector) when both have one. */
    @Override
    public boolean matches(CanPacket packet) {
        return packet != null && packet.getTimestamp() == id
                && (words.length == 0 || packet.getLength() == 0 || packet.getWordAt(0) == words[0]);
    }

    @Override
    public String describe() {
        StringBuilder s = new StringBuilder(String.format(Locale.ENGLISH, "%03X", id));
        for (short w : words) {
            s.append(String.format(Locale.ENGLISH, " %04X", w & 0xffff));
        }
        return s.toString();
    }

    @Override
    public int getLength() {
        return words.length;
    }

    @Override
    public short getWordAt(int i) {
        return words[i];
    }
}
