package app.gnss.ubx;

import app.files.CodedEnum;

/**
 * The enumeration listing all possible TX-Ready ports available on GNSS units
 */
public enum PortId implements CodedEnum {

	/* NOTE: Do not change the order without changing the values */
	Invalid (-1),
	/**
	 * Ids 0 to 4 must stay contiguous, because Z9ConfigGroup walks them with a modulo-5 rotation.
	 */
	I2C     ( 0),
	Serial1 ( 1),
	Serial2 ( 2),
	USB     ( 3),
	SPI     ( 4);

	private final int id;
	
	/**
	 * Private constructor allowing listing the actual data only here
	 * @param id The id to remember
	 */
	private PortId(int id) {
		this.id = id;
	}
	
	/** Return the id as used by the unit itself */
	@Override
	public int code() {
		return this.id;
	}

	/**
	 * Translate a numeric value to a local enum item
	 * @param id
	 * @return the matchin item or {@link #Invalid} as a default value
	 */
	public static PortId fromId(int id) {
		
		// values() returns a new array on each call, so the cached copy is searched instead. Any
		// id without a match, -1 included, yields Invalid.
		for (PortId portId : allPorts) {
			if (portId.id == id) {
				return portId;
			}
		}
		
		return Invalid;
	}
	
	/**
	 * Add an offset to the ID of this port and return the resulting code;
	 * Example: withOffset(0x1000) will return 0x1001 for Serial1
	 * @param offset The amount to add to the value of the port ID
	 * @return the resulting int
	 */
	public int withOffset(int offset) {
		// No range check: Invalid yields offset - 1.
		return offset + this.id;
	}
	
	/** The capsulated list of ports returned by {@link #values()} */
	private static final PortId[] allPorts = PortId.values();
}
