package com.bratania.CAD;

/**
 * Drawing mode; {@link #next()} cycles through the values.
 */

public enum DrawMode {
	eDrawNone,
	eDrawCircles,
	eDrawIcons;
	
	public DrawMode next() {
		// Wraps around: eDrawIcons.next() gives eDrawNone.
		return ALL_MODES[(ordinal() + 1) % ALL_MODES.length];
	}
	
	/**
	 * Cached because values() returns a new array on every call.
	 */
	private static final DrawMode[] ALL_MODES = values();
}
