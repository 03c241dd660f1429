/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and passes the
 * heading and the magnetometer accuracy to registered CompassListener objects. start registers
 * this object with the SensorManager for both sensors. Readings then arrive in onSensorChanged,
 * which smooths each vector, derives the azimuth and notifies listeners. The heading goes out on
 * every reading that yields a rotation matrix; the accuracy goes out only after it changes,
 * tracked by notifyPending. The listener list and the filter arrays are guarded by this object's
 * monitor.
 */
package com.bratania.survey.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class CompassSensor implements SensorEventListener {

	private final SensorManager sensorManager;
	private final Sensor accelerometer;
	private final Sensor magnetometer;
	private final List<CompassListener> listeners;
	private final float[] accelerometerValues = new float[3];
	private final float[] magneticValues = new float[3];
	private final float[] rotationMatrix = new float[9];
	private final float[] inclinationMatrix = new float[9];

	private int accuracy = 0;
	/**
	 * Starts true, so the first usable reading with a listener present delivers the accuracy once;
	 * volatile lets the unlocked check in notifyListeners see writes made on other threads.
	 */
	private volatile boolean notifyPending = true;
	private double azimuth;

	public CompassSensor(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		listeners = new ArrayList<CompassListener>(4);
		azimuth = 0;
	}

	/**
	 * The flag is cleared only when a listener exists, so a change seen with none registered
	 * reaches the first listener added, on a later reading. An exception stops the loop for the
	 * remaining listeners, and they are not retried.
	 */
	private void notifyListeners() {
		if (notifyPending) {
			synchronized (CompassSensor.this) {
				if (listeners.size() > 0) {
					notifyPending = false;
					try {
						for (CompassListener listener : listeners) {
							listener.onAccuracyChanged(accuracy);
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * With notifyLast, the current accuracy and heading are pushed to this listener on the
	 * caller's thread, outside the lock.
	 */
	public void addListener(CompassListener listener, boolean notifyLast) {
		synchronized (this) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		if (notifyLast) {
			listener.onAccuracyChanged(accuracy);
			listener.onHeadingChanged(CompassListener.Source.Device, azimuth);
		}
	}

	public double getAzimuthRadians() {
		return Math.toRadians(azimuth);
	}

	public void removeListener(CompassListener listener) {
		synchronized (this) {
			listeners.remove(listener);
		}
	}

	public void start() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Only the magnetometer's accuracy is tracked, since it decides whether the compass needs calibration.
		if (sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
			return;
		}
		// Only a changed value raises the flag, so repeated reports of the same accuracy produce
		// no callbacks.
		if (accuracy != this.accuracy) {
			this.accuracy = accuracy;
			notifyPending = true;
			notifyListeners();
		}
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		synchronized (CompassSensor.this) {
			/**
			 * low-pass filter
			 **/
			final float alpha = 0.97f;
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Each sample adds 3% to the stored value, which starts at 0: a steady 9.8 gives
				// 0.294 after one sample and comes close to 9.8 only after many.
				accelerometerValues[0] = alpha * accelerometerValues[0] + (1 - alpha) * event.values[0];
				accelerometerValues[1] = alpha * accelerometerValues[1] + (1 - alpha) * event.values[1];
				accelerometerValues[2] = alpha * accelerometerValues[2] + (1 - alpha) * event.values[2];
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticValues[0] = alpha * magneticValues[0] + (1 - alpha) * event.values[0];
				magneticValues[1] = alpha * magneticValues[1] + (1 - alpha) * event.values[1];
				magneticValues[2] = alpha * magneticValues[2] + (1 - alpha) * event.values[2];
			}

			if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magneticValues)) {
				float[] orientation = new float[3];
				SensorManager.getOrientation(rotationMatrix, orientation);
				azimuth = Math.toDegrees(orientation[0]) * -1.0;

				// orientation[0] is in radians from -π to π; it is converted, negated and wrapped,
				// so π/2 gives 90, then -90, then (-90 + 360) % 360 = 270.
				azimuth = (azimuth + 0 + 360) % 360;
				synchronized (CompassSensor.this) {
					try {
						for (CompassListener listener : listeners) {
							listener.onHeadingChanged(CompassListener.Source.Device, azimuth);
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				notifyListeners();
			}
		}
	}
}
