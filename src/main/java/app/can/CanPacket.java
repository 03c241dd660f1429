package app.can;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * One framed message: type byte, length byte, ID of 2 or 4 bytes, data length byte, payload, and a
 * little-endian CRC32.
 */
public class CanPacket implements beltabex.CanPacket {
    protected short msgType;
    /**
     * 1 selects a 2-byte ID; any other value selects a 4-byte ID.
     */
    protected int idWidth;
    protected long packetId;
    protected short payloadLength;
    protected ByteBuffer payload;
    protected long crc;
    /**
     * Creation time in milliseconds; isAfter measures age from this.
     */
    protected long timestamp;

    // packet with an explicit message type
    public CanPacket(final int width, final short pType, final long pID) {
        msgType = pType;
        idWidth = width;
        packetId = pID;
        payloadLength = 0;
        payload = ByteBuffer.allocate(0);
        payload.order(ByteOrder.LITTLE_ENDIAN);
        crc = 0;
        timestamp = System.currentTimeMillis();
    }

    // packet with the default message type
    public CanPacket(final int width, final long pID) {
        msgType = 0x12;
        idWidth = width;
        packetId = pID;
        payloadLength = 0;
        payload = ByteBuffer.allocate(0);
        payload.order(ByteOrder.LITTLE_ENDIAN);
        crc = 0;
        timestamp = System.currentTimeMillis();
    }

    // copy constructor
    public CanPacket(final CanPacket pkt) {
        // Builds the copy through matches, which gives it its own payload buffer instead of
        // sharing the source's bytes.
        this.matches(pkt);
    }

    @Override
    public beltabex.CanPacket copy() {
        return new CanPacket(this);
    }

    /*
     * Clone packet parameters
     */
    @Override
    public boolean matches(final beltabex.CanPacket pkt) {
        final boolean res = (pkt instanceof CanPacket);
        if (res) {
            final CanPacket fp = (CanPacket) pkt;
            msgType = fp.msgType;
            idWidth = fp.idWidth;
            packetId = fp.packetId;
            payloadLength = fp.payloadLength;
            payload = ByteBuffer.allocate(payloadLength);
            payload.order(ByteOrder.LITTLE_ENDIAN);
            payload.put(fp.payload.array());
            crc = fp.crc;
            timestamp = fp.timestamp;
        }
        return res;
    }

    /*
     * Textual description
     */
    @Override
    public String describe() {
        final StringBuilder sb = new StringBuilder();

        // The ID is shown masked to 16 bits for width 1 and to 24 bits otherwise.
        sb.append(String.format(Locale.ENGLISH, "{time %08d [%06d ms ago]}", timestamp, System.currentTimeMillis() - timestamp));
        sb.append(String.format(Locale.ENGLISH, "{msgType %02X}", msgType));
        if (idWidth == 1)
            sb.append(String.format(Locale.ENGLISH, "{ID %04X}", packetId & 0x0000ffff));
        else
            sb.append(String.format(Locale.ENGLISH, "{ID %06X}", packetId & 0x00ffffff));
        sb.append(String.format(Locale.ENGLISH, "{len %02X}", payloadLength));
        // data payload
        if (payloadLength <= 0)
            sb.append("<noPayload>");
        else {
            for (int i = 0; i < payloadLength; i++)
                sb.append(String.format(Locale.ENGLISH, "{%02X}", payload.get(i)));
        }
        return sb.toString();
    }

    @Override
    public int getLength() {
        return payloadLength;
    }

    @Override
    public long getTimestamp() {
        return packetId;
    }

    /**
     * Check if the packet is fresh enough.
     *
     * @param threshold time in milliseconds
     * @return `true` if the packet is not older than the specified threshold
     */
    @Override
    public boolean isAfter(final long threshold) {
        return ((System.currentTimeMillis() - timestamp) <= threshold) ? true : false;
    }

    /*
     * Get packet as binary data
     */
    @Override
    public byte[] getBytes() {
        final int headerSize = 2; // 1st and 2nd bytes are header elements (major packet type ID and length)
        final int crcSize = 4; // the 4 bytes are for CRC32 block

        // The ID block also counts the data length byte: 2+1 or 4+1.
        final int idBlockSize = ((idWidth == 1) ? 3 : 5);
        // For example, an 8-byte payload with width 1 gives 8+2+4+3 = 17 bytes, and the length
        // byte is 13. This is the same arithmetic parseFrame reverses.
        final int totalSize = payloadLength + headerSize + crcSize + idBlockSize;
        // value of the length byte: payload, header and ID block
        final int payloadPrefixSize = payloadLength + headerSize + idBlockSize;

        byte[] packetBin = new byte[totalSize];

        // write header (major packet type and length)
        packetBin[0] = (byte) (msgType & 0xff);
        packetBin[1] = (byte) payloadPrefixSize;

        // write packet ID
        int k = 2;
        if (idWidth == 1) {
            packetBin[k++] = (byte) (packetId & 0x000000ff);
            packetBin[k++] = (byte) ((packetId & 0x0000ff00) >> 8);
        } else {
            packetBin[k++] = (byte) (packetId & 0x000000ff);
            packetBin[k++] = (byte) ((packetId & 0x0000ff00) >> 8);
            packetBin[k++] = (byte) ((packetId & 0x00ff0000) >> 16);
            packetBin[k++] = (byte) ((packetId & 0xff000000) >> 24);
        }

        // write payload length
        packetBin[k++] = (byte) (payloadLength);

        // copy payload data
        int start = k;
        System.arraycopy(payload.array(), 0, packetBin, start, payloadLength);
        k += payloadLength;

        // compute CRC32
        final CRC32 crc32 = new CRC32();
        // Covers every byte before the CRC, including the header.
        crc32.update(packetBin, 0, k);

        // now we may insert CRC32 value
        crc = crc32.getValue();

        packetBin[k++] = (byte) (crc & 0xff);
        packetBin[k++] = (byte) ((crc & 0x0000ff00) >> 8);
        packetBin[k++] = (byte) ((crc & 0x00ff0000) >> 16);
        packetBin[k++] = (byte) ((crc & 0xff000000) >> 24);

        // should not happen
        if (k != totalSize)
            Log.d(CanPacket.class.getSimpleName(), "Packet size mismatch!");

        return packetBin;
    }

    /**
     * Get a payload byte as an unsigned value.
     *
     * @param index target ordinal number in the buffer
     * @return the byte value in the range 0 to 255
     */
    @Override
    public short getWordAt(final int index) {
        // Absolute get, so the result does not depend on the buffer position.
        final short b = (short) (int) payload.get(index);
        return ((b < 0) ? (short) (b & 0xFF) : b);
    }

    /**
     * Sets an 8-byte payload.
     *
     * @param p0 payload byte 0
     * @param p1 payload byte 1
     * @param p2 payload byte 2
     * @param p3 payload byte 3
     * @param p4 payload byte 4
     * @param p5 payload byte 5
     * @param p6 payload byte 6
     * @param p7 payload byte 7
     */
    public void setPayload(byte p0, byte p1, byte p2, byte p3, byte p4, byte p5, byte p6, byte p7) {
        // Always replaces the payload with exactly 8 bytes, whatever its earlier length.
        payloadLength = 8;
        payload = ByteBuffer.allocate(payloadLength);

        payload.put(p0);
        payload.put(p1);
        payload.put(p2);
        payload.put(p3);

        payload.put(p4);
        payload.put(p5);
        payload.put(p6);
        payload.put(p7);
    }
}
