package app.gnss.ubx;

import com.bratania.cube.LocalizedFormat;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * A class which is used to handle UBX messages; it can create messages and/or
 * parse from a byte array.
 */
public class UbxMessage {

	/**
	 * The structure returned by
	 * {@linkplain #parse(int, int, byte[], ParseResult)}
	 */
	public static class ParseResult {

		/** Status; one of the {@code PARSE_xxx} constants */
		public int status;
		/** The next message, if known */
		public int index;
		/** Amount of processed data which isn't part of that message */
		public int length;
		/** An {@link UbxMessage} object ready to be used, or {@code null} */
		public UbxMessage message;
	}

	/**
	 * Processed data contained the 0xB5 0x62 header (at the correct spot) and a
	 * valid checksum.
	 * 
	 * The "consumed" value includes this message too, so any remaining data
	 * belongs to the following message.
	 */
	public final static int PARSE_MESSAGE = 1;

	/**
	 * No data had to be processed. This can for example mean, that no data is
	 * present at all.
	 */
	public final static int PARSE_EMPTY = 2;

	/**
	 * Didnt contain the UBX header at the current location. Processed length is
	 * probably not 0, unless there is no UBX header ahead.
	 */
	public final static int PARSE_INVALID = 3;

	/**
	 * The message is incomplete; more data is required to fill up the message,
	 * so it cant be parsed yet. The "consumed" value will be equal to the given
	 * maximum length and the next message index points to the next possible
	 * header, if there is one.
	 */
	public final static int PARSE_MISSING = 4;

	/**
	 * The message was complete, but the checksum yielded wrong results.
	 */
	public final static int PARSE_CHECKSUM = 5;

	/** First start char; always 0xB5 */
	protected byte syncChar1 = (byte) 0xB5;
	/** Second start char; always 0x62 */
	protected byte syncChar2 = (byte) 0x62;
	/** UBX message class byte */
	protected byte msgClass = 0;
	/** UBX message ID as an additional byte */
	protected byte msgId = 0;
	/** UBX message payload length; 0 for empty paylod */
	protected int payloadLength = 0;
	/** UBX message payload; empty = no payload */
	protected ByteBuffer payload = ByteBuffer.allocate(0);
	/** UBX message checksum */
	protected byte checksumA = 0;
	/** UBX message checksum */
	protected byte checksumB = 0;

	/**
	 * Create a new, empty UBX message with a message class and ID
	 * @param clazz
	 * @param id
	 */
	public UbxMessage(byte clazz, byte id) {
		// The payload starts empty and little-endian. The checksum stays zero until
		// computeChecksum runs, which toBytes and dump always call first.
		this.msgClass = clazz;
		this.msgId = id;

		payloadLength = 0;
		payload = ByteBuffer.allocate(payloadLength);
		payload.order(ByteOrder.LITTLE_ENDIAN);

		checksumA = 0;
		checksumB = 0;
	}

	/**
	 * Create a new UBX message from data in an existing one
	 * @param message
	 */
	public UbxMessage(UbxMessage message) {
		// Copy elements from the original message
		syncChar1 = message.syncChar1;
		syncChar2 = message.syncChar2;
		msgClass = message.msgClass;
		msgId = message.msgId;
		payloadLength = message.payloadLength;
		// A fresh buffer is allocated so the copy never shares the payload array with the source.
		// This relies on the source's backing array holding exactly payloadLength bytes, which
		// setPayload and appendPayload keep.
		payload = ByteBuffer.allocate(payloadLength);
		payload.order(ByteOrder.LITTLE_ENDIAN);
		payload.put(message.payload.array());
		checksumA = message.checksumA;
		checksumB = message.checksumB;
	}

	/**
	 * Tries to parse a sequence of bytes as an UBX message.
	 * 
	 * @param offset      the index of the first characer to look at; Additional data
	 *                    before is allowed
	 * @param limit       the maximum amount of data to consume
	 * @param bytes       the byte array holding the source data
	 * @param parseResult a preexisting result instance used as temporary cache;
	 *                    whatever it contains doesn't matter but will be
	 *                    reinitialized; may be {@code null}
	 * @return the given or a new {@link ParseResult} describing the outcome; if no
	 *         message was found, its length tells the amount of data that can be
	 *         thrown away.
	 */
	public static ParseResult parse(int offset, int limit, byte[] bytes, ParseResult parseResult) {

		// The caller's instance is reused when given; every field is reset before use.
		ParseResult result = parseResult;

		if (result == null) {
			result = new ParseResult();
		} else {
			// Initialize with default values so we dont forget it later
			result.status = PARSE_EMPTY;
			result.length = 0;
			result.index = -1;
			result.message = null;
		}

		// Initialize index, to make sure we do not report the wrong index when
		// we had a message parsed previously
		// and now have to report a certain required length for the next message
		result.index = -1;

		// limit counts bytes from offset, not an end index. With fewer than two bytes the sync
		// pair can't be checked, so nothing is consumed.
		if (limit < 2) {
			// the sync chars are missing
			result.status = PARSE_EMPTY;
			result.length = 0;
			return result;
		}

		// check the first two characters
		if ((bytes[offset] != (byte) 0xB5) || (bytes[offset + 1] != (byte) 0x62)) {
			// does not start with the UBX header
			result.status = PARSE_INVALID;
			// The byte at offset is always dropped, and so is each following byte up to the next
			// 0xB5. Example: 00 11 B5 62 gives length 2 and index offset + 2. With no other 0xB5
			// in the window, length equals limit and index stays -1.
			result.length = 1;

			// Look for the next valid sync char in the input
			// to minimize the amount of skipped data (only those values that
			// still could match the header)
			for (int i = 1; i < limit; i++) {
				// Only the first sync byte is looked for, since the second one may not have
				// arrived yet.
				if (bytes[offset + i] == (byte) 0xB5) {
					// found a potential header; tell the user too skip the data
					result.index = offset + i;
					break;
				} else {
					result.length++;
				}
			}

			return result;
		}

		// the length field has not arrived yet
		if (limit < 6) {
			result.status = PARSE_MISSING;
			result.length = limit;

			for (int i = 1; i < limit; i++) {
				if (bytes[offset + i] == (byte) 0xB5) {
					result.index = offset + i;
					break;
				}
			}

			return result;
		}

		// retrieve the payload length
		ByteBuffer b = ByteBuffer.allocate(2);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.put(bytes[offset + 4]);
		b.put(bytes[offset + 5]);
		// getShort is signed, so lengths of 0x8000 and above come back negative. Example: bytes 00
		// 80 give -32768, which the mask turns into 32768.
		int payloadLength = b.getShort(0);
		if (payloadLength < 0) {
			// convert negative numbers to their actual values
			payloadLength = payloadLength & 0xffff;
		}

		// valid UBX message so far
		int fullLength = payloadLength + 8;

		// do we have enough data for the full message?
		if (limit < fullLength) {
			// This message is actually missing the payload and checksum parts
			result.status = PARSE_MISSING;
			// The whole window is reported so the caller can keep it and retry once more bytes
			// arrive. index points at the next 0xB5 after offset, if any.
			result.length = limit;

			for (int i = 1; i < limit; i++) {
				if (bytes[offset + i] == (byte) 0xB5) {
					// found a potential header; tell the user too skip the data
					result.index = offset + i;
					break;
				}
			}

			return result;
		}

		// compute the checksum and verify it
		int cka = 0;
		int ckb = 0;
		// The checksum covers class, ID, both length bytes and the payload, skipping the sync pair
		// and the checksum pair. Example: 05 01 02 00 06 00 gives CK_A 0x0E and CK_B 0x37.
		for (int i = 2; i < (fullLength - 2); i++) {
			// NOTE: Compute and limit value to 8 bits!
			cka = (cka + ((int) bytes[offset + i] & 0x00ff)) & 0xff;
			ckb = (ckb + cka) & 0xff;
		}

		// Compare the calculated checksum with the value in the message
		if ((cka != ((int) bytes[offset + fullLength - 2] & 0x00ff))
				|| (ckb != ((int) bytes[offset + fullLength - 1] & 0x00ff))) {

			// Checksum wrong
			result.status = PARSE_CHECKSUM;
			// A frame with a bad checksum still counts as consumed in full.
			result.length = fullLength;

			// See if there's another header anywhere
			for (int i = 1; i < limit; i++) {
				if (bytes[offset + i] == (byte) 0xB5) {
					// found a potential header; tell the user too skip the data
					result.index = offset + i;
					break;
				}
			}

			return result;
		}

		// The message is valid now, create an instance we can actually use
		UbxMessage ubxMessage = new UbxMessage(bytes[offset + 2], bytes[offset + 3]);
		// The payload starts after the six header bytes. The checksum is recomputed from the
		// copied fields and, having just been verified, equals the received pair.
		ubxMessage.appendPayload(bytes, offset + 6, payloadLength);
		ubxMessage.computeChecksum();

		// index stays -1 on success; the next message starts at offset + length.
		result.status = PARSE_MESSAGE;
		result.length = fullLength;
		result.message = ubxMessage;

		return result;
	}

	/***********************************************************************
	 * Instance methods
	 ***********************************************************************/
	/**
	 * Set the message payload data from a byte array
	 * 
	 * @param payload
	 */
	public void setPayload(byte[] payload) {
		// payloadLength must equal the backing array length, because appendPayload and the copy
		// constructor copy payload.array() whole. The new buffer has ByteBuffer's default
		// big-endian order.
		this.payloadLength = payload.length;
		this.payload = ByteBuffer.allocate(this.payloadLength);
		this.payload.put(payload);
	}

	/**
	 * Append some amount of bytes to the payload data of the package
	 * 
	 * @param bytes        the byte array holding the data to append
	 * @param offset       the offset within the byte array from where to start
	 * @param bytesToWrite the amount of bytes to append
	 */
	public void appendPayload(byte[] bytes, int offset, int bytesToWrite) {
		// allocate a temporary buffer large enough to hold the old and new data
		ByteBuffer tmpPayload = ByteBuffer.allocate(this.payloadLength + bytesToWrite);

		// copy the current payload into the enlarged buffer (which is still empty)
		tmpPayload.put(this.payload.array());
		// append the new bytes
		tmpPayload.put(bytes, offset, bytesToWrite);

		// switch buffers
		payload = tmpPayload;
		// Keeps payloadLength equal to the new buffer's capacity.
		payloadLength += bytesToWrite;
	}

	/**
	 * Refresh the checksum of this package; we assume that the class, ID and length
	 * header is always correct, so we can safely start from there.
	 */
	protected void computeChecksum() {
		// initialize temporary variable for the 2 checksum bytes
		checksumA = 0;
		checksumB = 0;

		// each byte has to be in the valid range and is added on top of the last
		// one
		checksumA = (byte) (checksumA + msgClass);
		// The byte casts wrap every sum to 8 bits, matching the & 0xff in parse. Signed payload
		// bytes add up to the same low byte as their unsigned values.
		checksumB = (byte) ((checksumB + checksumA) & 0xff);
		checksumA = (byte) (checksumA + msgId);
		checksumB = (byte) ((checksumB + checksumA) & 0xff);
		// The length goes in wire order, low byte first.
		checksumA = (byte) (checksumA + (payloadLength % 256));
		checksumB = (byte) ((checksumB + checksumA) & 0xff);
		checksumA = (byte) (checksumA + (payloadLength / 256));
		checksumB = (byte) ((checksumB + checksumA) & 0xff);

		for (int i = 0; i < payloadLength; i++) {
			checksumA = (byte) (checksumA + payload.get(i));
			checksumB = (byte) ((checksumB + checksumA) & 0xff);
		}
	}

	/**
	 * Retrieve the total length of this message in bytes
	 * @return
	 */
	public int getTotalLength() {
		// Sync pair, class and ID, length field, payload and checksum pair: payloadLength + 8.
		// This is the same size as fullLength in parse and the array built by toBytes.
		return 2 + 2 + payloadLength + 2 + 2;
	}

	/**
	 * Create a new UBX message
	 * 
	 * @return a preconfigured UBX acknowledgement message / confirmation
	 */
	public static UbxMessage createAck(boolean ack, byte behalfClass, byte behalfId) {
		// Class 0x05 with ID 0x01 or 0x00 is the pair toResponse maps to AckResponse. The checksum
		// stays zero until toBytes or dump recomputes it.
		UbxMessage message = new UbxMessage();

		if (ack) {
			// actual ACK
			message.msgClass = 0x05;
			message.msgId = 0x01;
		} else {
			// NAK
			message.msgClass = 0x05;
			message.msgId = 0x00;
		}

		// 2 byte payload
		message.payloadLength = 2;
		// The payload names the class and ID of the message being acknowledged.
		message.payload = ByteBuffer.allocate(2);
		message.payload.put(behalfClass);
		message.payload.put(behalfId);

		return message;
	}

	/**
	 * Check if this is a message with a certain header
	 * 
	 * @param classes the message class we expect for this message; use {@code null}
	 *                to ignore that parameter
	 * @param ids     the message ids we expect for this message; use {@code null} to
	 *                ignore that parameter
	 * @return
	 */
	public boolean matchesHeader(byte[] classes, byte[] ids) {
		// A null array matches anything; an empty array matches nothing. When both arrays are
		// given, both class and ID must match.
		boolean any = true;

		if (classes != null) {
			any = false;

			for (byte b : classes) {
				if (msgClass == b) {
					any = true;
					break;
				}
			}
		}

		if (any && (ids != null)) {
			any = false;

			for (byte b : ids) {
				if (msgId == b) {
					any = true;
					break;
				}
			}
		}

		return any;
	}

	/**
	 * Create an array of bytes representing this message
	 * 
	 * @return
	 */
	public byte[] toBytes() {
		// Refreshed here because class, ID or payload may have changed since construction or
		// parsing.
		this.computeChecksum();

		int arrayLength = 2 + 2 + 2 + this.payloadLength + 2;
		byte[] buffer = new byte[arrayLength];

		// construct the byte array to make output easier
		buffer[0] = this.syncChar1;
		buffer[1] = this.syncChar2;
		buffer[2] = this.msgClass;
		buffer[3] = this.msgId;
		// The length is little-endian. Example: a 260-byte payload gives 04 01.
		buffer[4] = (byte) (this.payloadLength % 256);
		buffer[5] = (byte) (this.payloadLength / 256);

		// Only payloadLength bytes are copied, starting at offset 6.
		System.arraycopy(this.payload.array(), 0, buffer, 6, this.payloadLength);

		buffer[arrayLength - 2] = this.checksumA;
		buffer[arrayLength - 1] = this.checksumB;

		return buffer;
	}

	public byte getMsgClass() {
		return msgClass;
	}

	/**
	 * Return a descendant of {@link UbxResponse} which represents this message. If
	 * the type cannot be identified, {@code null} will be returned. Always check
	 * for that!
	 * 
	 * @param copy {@code true} to let the response work on a copy of this message,
	 *             {@code false} to reuse this instance.
	 * @return an object representing the response; this may be null if the
	 *         message type is unsupported
	 */
	public UbxResponse toResponse(boolean copy) {
		// Returns null for any class/ID pair not listed below; copy is passed straight to the
		// response.
		UbxResponse response = null;

		// Try to identify the message type and create the suitable descendant for it.
		switch (msgClass) {
		// Case labels are cast to byte because msgClass is a signed byte.
		case (byte) 0x01:
			if (msgId == 0x36) {
				response = new NavResponse(this, copy);
			}
			break;

		case (byte) 0x05:
			if ((msgId == 0x00) || (msgId == 0x01)) {
				response = new AckResponse(this, copy);
			}
			break;

		case (byte) 0x06:
			if (msgId == 0x00) {
				// port configuration
				response = new CfgPrtResponse(this, copy);
			}
			break;

		case (byte) 0x0a:
			if (msgId == 0x04) {
				// version information
				response = new VersionResponse(this, copy);
			}
			break;

		default:
			break;
		}

		return response;
	}

	/**
	 * Return the 1-byte numeric identififier part of this message
	 */
	public byte getMsgId() {
		return msgId;
	}

	/**
	 * Extract a string from this message payload data
	 * 
	 * @param since The position (in bytes) from the start of the payload at which
	 *              the string begins
	 * @param limit The maximum length of the string in bytes, without any null
	 *              termination bytes etc, serving as a safety limit
	 * @return The string represented by the data; An empty string is returned if
	 *         the string could not be read
	 */
	public String readString(int since, int limit) {
		// An empty string comes back on any failure, such as since + limit running past the
		// payload end; the exception is printed.
		String returned = "";

		// Exactly limit bytes are decoded. trim then drops leading and trailing characters up to
		// 0x20, NUL padding included.
		try {
			// The string is read as ASCII
			returned = new String(payload.array(), since, limit, Charsets.ASCII);

			// Strip padding such as null bytes
			returned = returned.trim();

		} catch (Exception exc) {
			exc.printStackTrace();
			returned = "";
		}

		return returned;
	}

	/**
	 * Create a complete text line which can be used for debugging
	 * 
	 * @return a string containing the full debug data
	 */
	public String dump() {
		// refresh the checksum before we use it again
		computeChecksum();

		StringBuilder sb = new StringBuilder();

		// %02X on a negative byte prints its unsigned value; 0xB5 prints B5.
		sb.append(String.format(Locale.ENGLISH, "%02X ", syncChar1));
		sb.append(String.format(Locale.ENGLISH, "%02X ", syncChar2));

		sb.append(String.format(Locale.ENGLISH, "%02X ", msgClass));
		sb.append(String.format(Locale.ENGLISH, "%02X ", msgId));

		sb.append(String.format(Locale.ENGLISH, "%02X ", payloadLength % 256));
		sb.append(String.format(Locale.ENGLISH, "%02X ", payloadLength / 256));

		// There is only data with a payload
		if (payloadLength == 0) {
			sb.append("<noPayload>");
		} else {
			// Starts at 6 so the six header bytes count towards the first line. That line holds 19
			// payload bytes, and each later line holds 25.
			int linePosition = 6;
			for (int i = 0; i < payloadLength; i++) {
				sb.append(String.format(Locale.ENGLISH, "%02X ", payload.get(i)));
				linePosition++;
				if (linePosition == 25) {
					sb.append("\r\n");
					linePosition = 0;
				}
			}
		}

		return LocalizedFormat.appendFormatted(Locale.ENGLISH, "CK(%02X %02X)", new Object[] { checksumA, checksumB }, sb);
	}

	/**
	 * Create a new empty UBX message
	 */
	public UbxMessage() {
		// The field initializer already gives an empty payload; only its byte order is set here,
		// matching the other constructors.
		this.payload.order(ByteOrder.LITTLE_ENDIAN);
	}
}
