package app.gnss.ubx;

import app.files.CodedEnum;

/**
 * The dynamic platform model of the u-blox navigation engine (dynModel of UBX CFG-NAV5); the code
 * is the value the receiver takes.
 */
public enum DynamicModel implements CodedEnum {
	Portable       (0),
	Pedestrian     (3),
	WristWornWatch (9);

	private final int code;

	DynamicModel(int code) {
		this.code = code;
	}

	/** The dynModel value sent to the receiver */
	@Override
	public int code() {
		return code;
	}
}
