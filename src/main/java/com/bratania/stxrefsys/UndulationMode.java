/*
 * Undulation interpolation modes, each exposing a fixed integer through getValue.
 */
package com.bratania.stxrefsys;

public enum UndulationMode {
	INT_UNDU_MODE_BILINEAR(0),
	INT_UNDU_MODE_BILINEAR_IGM(1),
	INT_UNDU_MODE_BIQUADRATIC(2);

	private final int value;

	UndulationMode(int value){ this.value =value;}

	public int getValue(){return value;}

}
