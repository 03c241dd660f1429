package com.bratania.survey.compass;

/**
 * Callbacks sent by CompassSensor to its registered listeners.
 */
public interface CompassListener {

	/**
	 * Where the reported heading comes from.
	 */
	public enum Source {
		Device, RalveLixGPS
	}

	// @param value -- in degrees [0 ... 360]
	abstract void onHeadingChanged(Source source, double value);

	// @param value -- one of int SensorManager.SENSOR_STATUS_*
	abstract void onAccuracyChanged(int value);
}
