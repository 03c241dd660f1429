package app.store;

import app.files.CodedEnum;
import text.StringFormat;

public enum ConnectionType implements CodedEnum {
	/**
	 * The codes are what files store, so they must not change. The gap at 2 is part of the
	 * mapping.
	 */
	UNKNOWN (-1), BLUETOOTH (0), unused_WIFI(1), unused_NETWORK (3), DEMO(4), COM (5), BLUETOOTH_LE (6);

	/**
	 * Cached once because values() returns a new array on every call.
	 */
	private static final ConnectionType[] VALUES=ConnectionType.values();

	private final int code;
	
	ConnectionType (int code) {
		this.code=code;
	}
	
	/**
	 * Returns a reference to an enum field using the code associated with it
	 * @param code	The code found in a file
	 * @return An enum value, BLUETOOTH if the code is not known
	 */
	static public ConnectionType fromCode (int code) {
				
		for (ConnectionType v : VALUES) {
			if (code==v.code) {
				return v;
			}
		}
		// Any unknown code falls back to BLUETOOTH rather than UNKNOWN. -1 still maps to UNKNOWN.
		return BLUETOOTH;
	}

	/**
	 * Returns the enum field specified by a string code
	 * @param tag  The string containing the code
	 * @return  The corresponding enum field, BLUETOOTH if the tag is not known
	 */
	static public ConnectionType fromTag (String tag) {
		for (ConnectionType v : VALUES) {
			// The tag must not be null. Only strings exactly as produced by getTag match.
			if (tag.equals(v.getTag()))  {
				return v;
			}
		}		
		return BLUETOOTH;
	}
	
	@Override
	public int getCode() {
		return code;
	}
	
	public String getTag () {
		// The tag is built from the numeric code, so changing a code also changes its tag.
		return StringFormat.format("TDCT%d", code);
	}
	
}
