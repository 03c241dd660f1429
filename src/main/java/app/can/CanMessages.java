/*
 * Builds outgoing CAN command packets, reads the latest received replies for given IDs from the
 * CommConnection singleton, and decodes raw framed bytes into CanPacket objects. Each query or
 * read method clears its result flag first. It then looks up a packet by ID, checks its age and
 * payload length, copies unsigned payload bytes into the caller's object and only then sets the
 * flag, so a false return always leaves the flag false. parseFrame reads the same layout that
 * CanPacket.getBytes writes: type byte, length byte, little-endian ID, data-length byte, data,
 * then a little-endian CRC32.
 */
package app.can;

import beltabex.CommConnection;
import beltabex.CommandSet;
import beltabex.PacketHolder;

import android.util.Log;

import app.gnss.cube.DumpMode;
import app.gnss.cube.Flag;
import app.gnss.cube.LateralOffset;
import app.gnss.cube.SensorState;
import app.gnss.cube.StatusFlags;

import app.text.CircularBuffer;

import survey.network.MatrixHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.zip.CRC32;

import numeric.SignProduct;
import p1.GeoMath;
import text.StringFormat;
import w0.ByteMath;

/**
 * Holds no fields, so instances carry no state; every call fetches the connection singleton
 * afresh.
 */
public class CanMessages implements CommandSet {
    @Override
    public beltabex.CanPacket buildLocationPacket(final LateralOffset reading) {
        // Lateral goes to payload bytes 0-1 and longitudinal to bytes 3-4, low byte first, with
        // bytes 2 and 5 left zero; only the low 16 bits of each scaled value are sent, so a scaled
        // -1 becomes FF FF.
        final int x = ByteMath.scaleSigned(reading.lateral, 1000.0);
        final int x0 = x & 0xff;
        final int x1 = (x >> 8) & 0xff;
        final int y = ByteMath.scaleSigned(reading.longitudinal, 1000.0);
        final int y0 = y & 0xff;
        final int y1 = (y >> 8) & 0xff;
        // The heading is multiplied by 1000 and divided by 3600 before scaling, so 180 becomes
        // 50.0; Math.abs drops the sign, so -180 encodes the same as 180.
        final int h = ByteMath.scaleUnsigned(Math.abs((reading.heading * 1000.0f) / 3600.0f), 1000.0);
        final int h0 = h & 0xff;
        final int h1 = (h >> 8) & 0xff;

        // Width 1 makes getBytes write a two-byte ID; the constructor also stamps the packet with
        // the current time.
        final CanPacket packet = new CanPacket(1, (short) 0x12, 0x7d);
        packet.setPayload((byte) x0, (byte) x1, (byte) 0, (byte) y0, (byte) y1, (byte) 0, (byte) h0, (byte) h1);
        Log.d("CANTX", StringFormat.formatWithLocale(Locale.ENGLISH,
                "T = %.5f (%06d > %04X > %02X:%02X) L = %.5f (%06d > %04X > %02X:%02X)",
                reading.lateral, x, x, x1, x0,
                reading.longitudinal, y, y, y1, y0));
        // getWordAt returns each byte unsigned, 0 to 255, so the log shows exactly what setPayload
        // stored.
        Log.d("CANTX", StringFormat.formatWithLocale(Locale.ENGLISH,
                "Packet ID = %04X, payload = %02X %02X %02X %02X %02X %02X %02X %02X",
                packet.packetId,
                packet.getWordAt(0), packet.getWordAt(1), packet.getWordAt(2), packet.getWordAt(3),
                packet.getWordAt(4), packet.getWordAt(5), packet.getWordAt(6), packet.getWordAt(7)));

        return packet;
    }

    @Override
    public beltabex.CanPacket buildModePacket(final MatrixHolder modeItem) {
        // The cast throws ClassCastException if modeItem.data holds anything other than a
        // DumpMode.
        DumpMode mode = (DumpMode) modeItem.data;
        // Only ordinal 1 sends 1; every other ordinal sends 0.
        byte modeValue = (byte) (mode.ordinal() == 1 ? 1 : 0);

        final CanPacket packet = new CanPacket(1, (short) 0x12, 0x93);
        // Sets the fields directly because setPayload always builds an 8-byte payload; getBytes
        // copies from the backing array, so the buffer position left after put does not matter.
        packet.payloadLength = 1;
        packet.payload = ByteBuffer.allocate(1);
        packet.payload.put(modeValue);

        return packet;
    }

    /**
     * The reply's first four payload bytes go to fieldB..fourthValue. Returns false and leaves valid
     * false when there is no reply, the reply is older than 1000 ms, or it is not exactly 8 bytes.
     */
    @Override
    public boolean queryStatusA(final StatusFlags status, final int bus) {
        // Cleared before the lookup so any early exit reports invalid.
        status.valid = false;

        // prepare query
        final CommConnection comm = CommConnection.getInstance();
        // The filter value depends on bus: 0x00 for bus 1 and 0x01 for any other bus number.
        final beltabex.CanPacket question = comm.findPacket(
            (long) 0x8e, true,
            new short[]{0x06}, new short[]{(bus == 1) ? (short) 0x00 : (short) 0x01});
        // The cast to the concrete type is needed to read payloadLength.
        if (question != null && question instanceof CanPacket) {
            final CanPacket answer = (CanPacket) question;
            status.valid = false;

            // parse answer
            if (answer.isAfter(1000) && answer.payloadLength == 8) {
                // Each byte comes back unsigned, so a raw 0xF0 becomes 240.
                final short b = answer.getWordAt(0);
                final short c = answer.getWordAt(1);
                final short d = answer.getWordAt(2);
                final short e = answer.getWordAt(3);
                final short f = answer.getWordAt(4);
                final short g = answer.getWordAt(5);
                final short h = answer.getWordAt(6);
                final short i = answer.getWordAt(7);

                status.firstValue = b;
                status.secondValue = c;
                status.thirdValue = d;
                status.fourthValue = e;
                status.valid = true;
            }
        }
        return status.valid;
    }

    /**
     * Same steps as queryStatusA, but the lookup uses ID 0x8a.
     */
    @Override
    public boolean queryStatusB(final StatusFlags status, final int bus) {
        status.valid = false;

        // prepare query
        final CommConnection comm = CommConnection.getInstance();
        final beltabex.CanPacket question = comm.findPacket(
            (long) 0x8a, true,
            new short[]{0x06}, new short[]{(bus == 1) ? (short) 0x00 : (short) 0x01});
        if (question != null && question instanceof CanPacket) {
            final CanPacket answer = (CanPacket) question;
            status.valid = false;

            // parse answer
            if (answer.isAfter(1000) && answer.payloadLength == 8) {
                final short b = answer.getWordAt(0);
                final short c = answer.getWordAt(1);
                final short d = answer.getWordAt(2);
                final short e = answer.getWordAt(3);
                final short f = answer.getWordAt(4);
                final short g = answer.getWordAt(5);
                final short h = answer.getWordAt(6);
                final short i = answer.getWordAt(7);

                status.firstValue = b;
                status.secondValue = c;
                status.thirdValue = d;
                status.fourthValue = e;
                status.valid = true;
            }
        }
        return status.valid;
    }

    /**
     * Same steps as queryStatusA, with ID 0x94.
     */
    @Override
    public boolean queryStatusC(final StatusFlags status, final int bus) {
        status.valid = false;

        // prepare query
        final CommConnection comm = CommConnection.getInstance();
        final beltabex.CanPacket question = comm.findPacket(
            (long) 0x94, true,
            new short[]{0x06}, new short[]{(bus == 1) ? (short) 0x00 : (short) 0x01});
        if (question != null && question instanceof CanPacket) {
            final CanPacket answer = (CanPacket) question;
            status.valid = false;

            // parse answer
            if (answer.isAfter(1000) && answer.payloadLength == 8) {
                final short b = answer.getWordAt(0);
                final short c = answer.getWordAt(1);
                final short d = answer.getWordAt(2);
                final short e = answer.getWordAt(3);
                final short f = answer.getWordAt(4);
                final short g = answer.getWordAt(5);
                final short h = answer.getWordAt(6);
                final short i = answer.getWordAt(7);

                status.firstValue = b;
                status.secondValue = c;
                status.thirdValue = d;
                status.fourthValue = e;
                status.valid = true;
            }
        }
        return status.valid;
    }

    /**
     * Same steps as queryStatusA, with ID 0x85.
     */
    @Override
    public boolean queryStatusD(final StatusFlags status, final int bus) {
        status.valid = false;

        // prepare query
        final CommConnection comm = CommConnection.getInstance();
        final beltabex.CanPacket question = comm.findPacket(
            (long) 0x85, true,
            new short[]{0x06}, new short[]{(bus == 1) ? (short) 0x00 : (short) 0x01});
        if (question != null && question instanceof CanPacket) {
            final CanPacket answer = (CanPacket) question;
            status.valid = false;

            // parse answer
            if (answer.isAfter(1000) && answer.payloadLength == 8) {
                final short b = answer.getWordAt(0);
                final short c = answer.getWordAt(1);
                final short d = answer.getWordAt(2);
                final short e = answer.getWordAt(3);
                final short f = answer.getWordAt(4);
                final short g = answer.getWordAt(5);
                final short h = answer.getWordAt(6);
                final short i = answer.getWordAt(7);

                status.firstValue = b;
                status.secondValue = c;
                status.thirdValue = d;
                status.fourthValue = e;
                status.valid = true;
            }
        }
        return status.valid;
    }

    /**
     * Same steps as queryStatusA, with ID 0x87.
     */
    @Override
    public boolean queryStatusE(final StatusFlags status, final int bus) {
        status.valid = false;

        // prepare query
        final CommConnection comm = CommConnection.getInstance();
        final beltabex.CanPacket question = comm.findPacket(
            (long) 0x87, true,
            new short[]{0x06}, new short[]{(bus == 1) ? (short) 0x00 : (short) 0x01});
        if (question != null && question instanceof CanPacket) {
            final CanPacket answer = (CanPacket) question;
            status.valid = false;

            // parse answer
            if (answer.isAfter(1000) && answer.payloadLength == 8) {
                final short b = answer.getWordAt(0);
                final short c = answer.getWordAt(1);
                final short d = answer.getWordAt(2);
                final short e = answer.getWordAt(3);
                final short f = answer.getWordAt(4);
                final short g = answer.getWordAt(5);
                final short h = answer.getWordAt(6);
                final short i = answer.getWordAt(7);

                status.firstValue = b;
                status.secondValue = c;
                status.thirdValue = d;
                status.fourthValue = e;
                status.valid = true;
            }
        }
        return status.valid;
    }

    /**
     * Decodes two coordinates from the latest 0x81 packet in one of three layouts chosen by
     * formatPacked and dual; a negative maxTimestampAge skips the age check.
     */
    @Override
    public boolean readPosition(
            final boolean formatPacked, final boolean dual,
            final SensorState location, final int maxTimestampAge) {
        location.ready = false;

        // prepare query
        final CommConnection comm = CommConnection.getInstance();
        // No filter arrays are passed, so this lookup is by ID alone.
        final beltabex.CanPacket question = comm.findPacket((long) 0x81, true, null, null);

        if (question != null && (maxTimestampAge < 0 || question.isAfter(maxTimestampAge)) && question instanceof CanPacket) {
            final CanPacket answer = (CanPacket) question;
            location.ready = false;

            double lat = 0, lon = 0;

            // parse answer
            if (answer.payloadLength == 8) {
                if (!formatPacked) {
                    if (!dual) {
                        // Bytes 0-1 and 3-4 form the two values; bytes 2 and 5 are not read in
                        // this layout.
                        final short a0 = answer.getWordAt(0);
                        final short a1 = answer.getWordAt(1);
                        final short a3 = answer.getWordAt(3);
                        final short a4 = answer.getWordAt(4);

                        // LATITUDE, in hundredths of a degree
                        lat = ByteMath.fromBytes(a0, a1);
                        // A combined value of 4512 becomes 45.12.
                        lat = lat / 100.0d;

                        // LONGITUDE, in hundredths of a degree
                        lon = ByteMath.fromBytes(a3, a4);
                        lon = lon / 100.0d;
                    } else {
                        // Each coordinate here takes three bytes: whole degrees, tenths and a sign
                        // flag.
                        double mainSplitDegrees = answer.getWordAt(0);
                        double tenthsOfMainSplitDegrees = answer.getWordAt(1);
                        double mainSplitSign = (answer.getWordAt(2) == 0) ? 1 : -1; // 0 - positive, otherwise negative

                        double synchroSplitDegrees = answer.getWordAt(3);
                        double tenthsOfSynchroSplitDegrees = answer.getWordAt(4);
                        double synchroSplitSign = (answer.getWordAt(5) == 0) ? 1 : -1; // 0 - positive, otherwise negative

                        // degrees plus tenths, capped at 90
                        mainSplitDegrees = Math.min(mainSplitDegrees + (tenthsOfMainSplitDegrees / 10.0), 90.0);
                        lat = SignProduct.apply(mainSplitSign, mainSplitSign, mainSplitSign, mainSplitDegrees, mainSplitSign);
                        synchroSplitDegrees = Math.min(synchroSplitDegrees + (tenthsOfSynchroSplitDegrees / 10.0), 90.0);
                        lon = SignProduct.apply(synchroSplitSign, synchroSplitSign, synchroSplitSign, synchroSplitDegrees, synchroSplitSign);
                    }
                } else {
                    // packed working mode
                    final short a0 = answer.getWordAt(0);
                    final short a1 = answer.getWordAt(1);
                    final short a3 = answer.getWordAt(3);
                    final short a4 = answer.getWordAt(4);

                    // LATITUDE
                    lat = ByteMath.fromBytes(a0, a1);
                    // Maps the combined value onto degrees by the ratio to 32768, so 16384 becomes
                    // 90.0.
                    lat = (lat / 32768.0d) * 180.0d;

                    // LONGITUDE
                    lon = ByteMath.fromBytes(a3, a4);
                    lon = (lon / 32768.0d) * 180.0d;
                }

                // Bytes 6 and 7 are kept unchanged as the two counts.
                final short b = answer.getWordAt(6);
                final short c = answer.getWordAt(7);

                if (b == 0x02) {
                    location.firstValue = lon;
                    location.secondValue = lat;
                } else {
                    location.firstValue = lon;
                    location.secondValue = lat;
                }
                location.thirdValue = GeoMath.powSum(lon, 2.0d, Math.pow(lat, 2.0d));
                // These counts are unsigned bytes, 0 to 255.
                location.firstCount = b;
                location.secondCount = c;
                location.ready = true;
            }
        }
        return location.ready;
    }

    /**
     * Reports whether a fresh, well-formed 0x74 reply whose first byte is 0x40 exists; a negative
     * maxTimestampAge skips the age check.
     */
    @Override
    public boolean readFlags(final Flag data, final int maxTimestampAge) {
        data.enabled = false;

        final CommConnection comm = CommConnection.getInstance();
        final beltabex.CanPacket question = comm.findPacket((long) 0x74, true,
                new short[]{0}, new short[]{0x40});
        if (question != null && (maxTimestampAge < 0 || question.isAfter(maxTimestampAge))
                && question instanceof CanPacket) {
            final CanPacket answer = (CanPacket) question;
            data.enabled = false;

            // parse answer
            if (answer.payloadLength == 8 && answer.getWordAt(0) == 0x40) {
                final boolean mode = (answer.getWordAt(7) == 0x01) ? true : false;

                if (mode) {
                    final short b = answer.getWordAt(1);
                    final short c = answer.getWordAt(2);
                }
                // enabled depends only on the length and byte-0 checks, not on byte 7.
                data.enabled = true;
            }
        }
        return data.enabled;
    }

    /**
     * Returns a status in holder.index with a byte count in holder.count. The codes are 2 for too
     * little data, 3 for a bad length (count 1) or an incomplete frame (count 0), 4 for a CRC
     * mismatch (count 1), and 5 for an unknown type (count is the whole frame). Code 1 means
     * success, with count equal to the frame's size from offset.
     */
    @Override
    public PacketHolder parseFrame(
            final int offset, final int availableLength, final CircularBuffer buffer) {
        final PacketHolder holder = new PacketHolder();
        // check for the presence of a minimum-sized packet chunk
        if (availableLength < 9) {
            // need more data
            holder.index = 2;
            holder.count = 0;
        } else {
            int pivot = offset;

            // --- major packet type ID ---
            short messageType = (short) buffer.byteAt(pivot++);
            if (messageType < 0)
                messageType = (short) (messageType & 0xff);

            // --- target payload packet length ---

            short l = buffer.byteAt(pivot++);
            if (l < 0) l = (short) (l & 0xff);
            // Removes the two header bytes, leaving the ID block, data-length byte and data. A
            // two-byte-ID frame with 8 data bytes has a length byte of 13, which gives 11 here.
            l -= 2;
            final short payloadLength = l;

            // Only a length byte of 0 or 1 makes this negative.
            if (payloadLength < 0) {
                // malformed packet layout
                holder.index = 3;
                holder.count = 1;
            } else {
                // full packet length
                final int packetLength = 2 + payloadLength + 4;
                // check if enough data available to build packet object
                if (availableLength < packetLength) {
                    // need more data
                    holder.index = 3;
                    holder.count = 0;
                } else {
                    // check CRC32; calculate it for packet content (except the CRC bytes)
                    final CRC32 crc32 = new CRC32();

                    // Holding the buffer's monitor keeps other code that synchronizes on the same
                    // buffer from interleaving with these reads.
                    synchronized (buffer) {
                        // The CRC covers every frame byte except the last four, matching what
                        // getBytes hashes.
                        for (int i = 0, n = packetLength - 4; i < n; i++) {
                            crc32.update(buffer.byteAt(i + offset));
                        }
                    }
                    // ...and get the result
                    final long crc = crc32.getValue();

                    // --- read CRC32 as signed 4-byte number ---
                    final ByteBuffer bb = ByteBuffer.allocate(4);
                    // Little-endian matches getBytes, which writes the CRC low byte first.
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    bb.put(buffer.byteAt(offset + packetLength - 4));
                    bb.put(buffer.byteAt(offset + packetLength - 3));
                    bb.put(buffer.byteAt(offset + packetLength - 2));
                    bb.put(buffer.byteAt(offset + packetLength - 1));
                    // getInt is signed, so a stored 0xFFFFFFFE reads as -2 and becomes 4294967294
                    // below, which can then be compared with CRC32.getValue, whose range is 0 to
                    // 2^32-1.
                    long msgCRC = bb.getInt(0);

                    // take care of unsigned CRC32 value
                    if (msgCRC < 0)
                        msgCRC += 0x100000000L;

                    if (crc != msgCRC) {
                        // malformed packet payload
                        holder.index = 4;
                        holder.count = 1;
                    } else {
                        // parse packet ID
                        int packetID = 0;
                        // detect ID width using major packet type
                        int packetTypeCut = 2;
                        // Types 0x12 and 0x21 carry a two-byte ID and build width-1 packets; 0x13
                        // and 0x31 carry a four-byte ID and keep width 2.
                        switch (messageType) {
                            case (short) 0x12:
                            case (short) 0x21:
                                // read CAN ID as 2-byte long
                                bb.rewind();
                                bb.put(buffer.byteAt(pivot++));
                                bb.put(buffer.byteAt(pivot++));
                                packetID = bb.getShort(0);

                                packetTypeCut = 1;
                                break;
                            case (short) 0x13:
                            case (short) 0x31:
                                // read CAN ID as 4-byte long
                                bb.rewind();
                                bb.put(buffer.byteAt(pivot++));
                                bb.put(buffer.byteAt(pivot++));
                                bb.put(buffer.byteAt(pivot++));
                                bb.put(buffer.byteAt(pivot++));
                                // wrap-up ID
                                packetID = bb.getInt(0);
                                break;
                            default:
                                // unknown packet type
                                holder.index = 5;
                                holder.count = packetLength;
                                return holder;
                        }

                        // data length byte follows the CAN ID, precedes payload
                        short dataLength = (short) buffer.byteAt(pivot++);
                        if (dataLength < 0)
                            dataLength = (short) (dataLength & 0xff);

                        // --- read payload data bytes ---
                        final int length = pivot + dataLength;
                        // The packet's timestamp is taken now, so isAfter measures age since
                        // parsing.
                        final CanPacket packet = new CanPacket(packetTypeCut, messageType, packetID);

                        // integrate extra data
                        final ByteBuffer payload = ByteBuffer.allocate(packet.payloadLength + dataLength);
                        // The fresh packet's payload is empty, so this copies nothing and the loop
                        // fills the whole buffer.
                        payload.put(packet.payload.array());

                        for (int i = pivot; i < length; i++)
                            payload.put(buffer.byteAt(i));

                        packet.payload = payload;
                        packet.payloadLength += dataLength;
                        packet.crc = msgCRC;

                        // ready for processing
                        holder.index = 1;
                        // length is the absolute index just past the data. With offset 10, a
                        // two-byte ID and 8 data bytes, length is 23, giving 23 + 4 - 10 = 17, the
                        // full frame size.
                        holder.count = length + 4 - offset;
                        holder.packet = packet;
                    }
                }
            }
        }
        return holder;
    }
}
