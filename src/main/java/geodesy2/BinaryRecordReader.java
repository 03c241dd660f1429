/*
 * Reads values from the ByteBuffer that callers must assign to data before any read. Doubles are
 * read in the buffer's own byte order and position, and strings are read as fixed-length fields.
 */
package geodesy2;

import java.nio.ByteBuffer;
import java.util.Arrays;

import encoding.Charsets;

public final class BinaryRecordReader {
	public byte[] buffer = new byte[146];
	public ByteBuffer data = null;

	protected BinaryRecordReader() {
	}

	public double readDouble() {
		return data.getDouble();
	}

	// reads a fixed-length string and strips trailing zero bytes
	public String readString(int length) {
		byte[] buff;
		String str;
		int len;

		// A negative length, too few remaining bytes or an unset buffer throws inside this block,
		// and the method then returns an empty string instead of propagating.
		try {
			len = length;
			buff = new byte[length];
			data.get(buff, 0, len);
			while ((len > 0) && (buff[len - 1] == 0)) len--;

			buff = Arrays.copyOf(buff, len);
			str = new String(buff, Charsets.DEFAULT);
		} catch (Exception ex) {
			ex.printStackTrace();
			str = "";
		}

		return str;
	}
}
