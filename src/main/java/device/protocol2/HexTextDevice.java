package device.protocol2;

import app.text.NativeString;
import com.bratania.device.GpsDeviceType;
import datalog.NmeaLogger;
import encoding.Charsets;
import gnss.receiver.ConnectionType;

// derivative of a message device working on plain text (however possibly with hex values in it)
public abstract class HexTextDevice extends MessageDevice {

	public HexTextDevice(String logname) {
		super(logname);
	}

	public abstract boolean validate(String txt);

	public abstract ConnectionType getDecoder();

	public abstract GpsDeviceType getDevice();

	public HexTextDevice getSelf() { return this; }

	/**
	 * Returns the input unchanged unless it has the spaced hex layout, and null if that layout is
	 * malformed. For example, "0A 1B 2C 3D\r\n" gives {0x0A, 0x1B, 0x2C, 0x3D}.
	 */
	private byte[] parseHex(byte[] b) {
		if (b == null) {
			return null;
		}
		// syntax is "XX YY ZZ ..." with an optional trailing line end
		int length = b.length;

		// The input needs at least 10 bytes with spaces at indexes 2, 5 and 8; anything else is
		// sent as plain text.
		if (length < 10 || b[2] != 0x20 || b[5] != 0x20 || b[8] != 0x20) {
			return b;
		}

		// remove eol
		while (true) {
			byte d = b[length - 1];
			if (!((d == 10) || (d == 13) || (d == 32))) {
				break;
			}
			length--;
			if (length < 8) {
				return null;
			}
		}

		String s = new String(b, 0, length);
		String[] ss = s.split(" ");
		int len = ss.length;
		byte[] ret = new byte[len];

		for (int j = 0; j < len; j++) {
			String k = ss[j];
			// Every token must be exactly two characters, so a doubled space yields an empty token
			// and rejects the whole text.
			if (k.length() != 2) {
				return null;
			}
			try {
				int v = Integer.parseInt(k, 16);
				ret[j] = (byte)v;
			}
			catch (Exception number_format) {
				return null;
			}
		}
		return ret;
	}

	/**
	 * Text with the hex layout is sent as decoded bytes and other text as encoded bytes; malformed
	 * hex sends nothing and returns false.
	 */
	@Override
	public boolean sendText(String s) {
		try {
			byte[] b = parseHex(s.getBytes(Charsets.DEFAULT));
			if (b != null) return sendBytes(b.length, b);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// forward event to the callback object, if present
	protected void dispatchBytes(int len, byte[] b) {
		// notify user and also the logger (if present)
		try {
			// The listener runs first, so an exception from it also skips the NmeaLogger for this
			// chunk.
			if (eventListener != null) eventListener.onBytes(len, b);

			// dump records in an external recorder subsystem
			NmeaLogger l = NmeaLogger.getInstance();
			if (l != null) l.append(len, b);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same order as dispatchBytes: a listener exception means the record is not written to the
	 * logger.
	 */
	protected void dispatchRecord(NativeString record) {
		// notify user and also the logger (if present)
		try {
			if (eventListener != null)
				eventListener.onRecord(record);
			// dump records in an external recorder subsystem
			NmeaLogger l = NmeaLogger.getInstance();
			if (l != null)
				l.writeBuffer(record);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
