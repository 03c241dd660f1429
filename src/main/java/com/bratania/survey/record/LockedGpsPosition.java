/*
 * Wraps one GpsPosData as named extra data; reading it logs a debug warning whenever isHeld()
 * reports that the lock is not held.
 */
package com.bratania.survey.record;

import android.util.Log;

import base.BaseExtraData;

public class LockedGpsPosition extends BaseExtraData {
	protected GpsPosData posData;
	public LockedGpsPosition (GpsPosData pos)
	{
		super("GPSPositionDataWithLock");
		posData = pos;
	}

	public GpsPosData getPosData ()
	{
		if (!isHeld())
			Log.d("GPSPosDataWithLock", "GetPosData() called without lock!");
		return posData;
	}
}
