/*
 * Mutable container for a pose solution: attitude angles, geographic position, velocity, error
 * estimates, pole tilt and offsets, and raw IMU readings, exposed mostly through plain getters and
 * setters. Values arrive through the setters, through copySensorData from a SensorInfo, or through
 * copyFrom from another GeoPose. computeAzimuthFromPitchAndRoll then derives azimuth from the
 * stored pitch and roll. copyFrom, copySensorData and the azimuth computation each wrap their work
 * in begin and end calls on a lazily created Logger2, with end in a finally block so it runs even
 * if a step throws. The constructor calls reset to set every value to its default.
 */
package gnss.data;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

import geo.GeoMath;
import app.log.Logger2;
import sensor.SensorInfo;

public class GeoPose implements Cursor2 {
	protected double pitch, roll, yaw;
	protected double latitude, longitude, altitude;
	protected double northSpeed, eastSpeed, upSpeed;
	protected double courseRate;
	protected double northError, eastError, upError, speedError, headingError;
	protected double pitchError, rollError;
	protected double headingOffset, azimuth, declination;
	protected double sigmaX, sigmaY, sigmaZ;
	protected double ageSeconds;
	protected double offsetX, offsetY, offsetH;
	protected double tiltAngle, poleAzimuth, yaw2, yawY;
	protected boolean tracking, stationary, magneticInterference;
	/** Raw IMU readings of the pose (rotation, gyro, accelerometer, first and second magnetometer). */
	protected double rot, gyroX, gyroY, gyroZ, accX, accY, accZ, magX, magY, magZ, magX2, magY2, magZ2;
	protected boolean locked, ready;
	protected boolean valid;
	/**
	 * timestamp is -1 after reset and is carried over by copyFrom; in this class only setTimestamp
	 * gives it another value.
	 */
	protected long timestamp;
	/**
	 * Not part of the copied state: each instance creates its own Logger2 on first use, and reset
	 * leaves it in place.
	 */
	protected Logger2 profiler;
	
	public GeoPose() {
		reset();
	}
	
	public double getHeadingError() { return headingError; }

	public double getPitch() { return pitch; }
	public double getRoll() { return roll; }
	public double getYaw() { return yaw; }

	public double getPitchError() { return pitchError; }
	public double getRollError() { return rollError; }
	public double getSigmaX() { return sigmaX; }
	
	public boolean isValid() { return valid; }
	public boolean isReady() { return ready; }
	public boolean isLocked() { return locked; }
	
	public double getNorthSpeed() { return northSpeed; }
	public double getEastSpeed() { return eastSpeed; }
	public double getUpSpeed() { return upSpeed; }
	
	public double getAzimuth() { return azimuth; }
	
	public double getAgeSeconds() { return ageSeconds; }
	
	public double getSigmaY() { return sigmaY; }
	public double getSigmaZ() { return sigmaZ; }
	
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public double getAltitude() { return altitude; }
	
	public double getHeadingOffset() { return headingOffset; }
	
	public double getCourseRate() { return courseRate; }
	
	public double getUpError() { return upError; }
	public double getNorthError() { return northError; }
	
	public double getSpeedError() { return speedError; }
	
	public double getEastError() { return eastError; }

	/** Eccentric offsets of the tilted pole (set by InclinePoseHelper while tracking). */
	public double getOffsetX() { return offsetX; }
	public double getOffsetY() { return offsetY; }
	public double getOffsetH() { return offsetH; }
	public void setOffsetX(double newVal) { offsetX = newVal; }
	public void setOffsetY(double newVal) { offsetY = newVal; }
	public void setOffsetH(double newVal) { offsetH = newVal; }

	/** Tilt state of the pole, set by InclinePoseHelper. */
	public double getTiltAngle() { return tiltAngle; }
	public double getPoleAzimuth() { return poleAzimuth; }
	public double getYaw2() { return yaw2; }
	public double getYawY() { return yawY; }
	public double getRot() { return rot; }
	public double getGyroX() { return gyroX; }
	public double getGyroY() { return gyroY; }
	public double getGyroZ() { return gyroZ; }
	public double getAccX() { return accX; }
	public double getAccY() { return accY; }
	public double getAccZ() { return accZ; }
	public double getMagX() { return magX; }
	public double getMagY() { return magY; }
	public double getMagZ() { return magZ; }
	public double getMagX2() { return magX2; }
	public double getMagY2() { return magY2; }
	public double getMagZ2() { return magZ2; }
	public boolean isTracking() { return tracking; }
	public boolean isStationary() { return stationary; }
	public boolean isMagneticInterference() { return magneticInterference; }
	public void setRot(double newVal) { rot = newVal; }
	public void setGyroX(double newVal) { gyroX = newVal; }
	public void setGyroY(double newVal) { gyroY = newVal; }
	public void setGyroZ(double newVal) { gyroZ = newVal; }
	public void setMagX(double newVal) { magX = newVal; }
	public void setMagY(double newVal) { magY = newVal; }
	public void setMagZ(double newVal) { magZ = newVal; }
	public void setMagX2(double newVal) { magX2 = newVal; }
	public void setMagY2(double newVal) { magY2 = newVal; }
	public void setMagZ2(double newVal) { magZ2 = newVal; }
	public void setTiltAngle(double newVal) { tiltAngle = newVal; }
	public void setPoleAzimuth(double newVal) { poleAzimuth = newVal; }
	public void setYaw2(double newVal) { yaw2 = newVal; }
	public void setYawY(double newVal) { yawY = newVal; }
	public void setTracking(boolean newVal) { tracking = newVal; }
	public void setStationary(boolean newVal) { stationary = newVal; }
	public void setMagneticInterference(boolean newVal) { magneticInterference = newVal; }

	/** Horizontal and vertical error of the pose solution, copied into the record's limits. */
	public double getHorizontalLimit() { return Math.hypot(northError, eastError); }
	/**
	 * Pairs with getHorizontalLimit, which combines north and east errors as a hypotenuse (3 and 4
	 * give 5). The vertical limit is upError unchanged.
	 */
	public double getVerticalLimit() { return upError; }

	public void setValid(boolean newVal) { valid = newVal; }
	public void setReady(boolean newVal) { ready = newVal; }
	public void setLocked(boolean newVal) { locked = newVal; }
	
	public void setNorthSpeed(double newVal) { northSpeed = newVal; }
	public void setEastSpeed(double newVal) { eastSpeed = newVal; }
	public void setUpSpeed(double newVal) { upSpeed = newVal; }
	
	public void setAzimuth(double newVal) { azimuth = newVal; }
	
	public void setAgeSeconds(double newVal) { ageSeconds = newVal; }
	
	public void setSigmaY(double newVal) { sigmaY = newVal; }
	public void setSigmaZ(double newVal) { sigmaZ = newVal; }
	
	public void setLatitude(double newVal) { latitude = newVal; }
	public void setLongitude(double newVal) { longitude = newVal; }
	public void setAltitude(double newVal) { altitude = newVal; }
	
	public void setHeadingOffset(double newVal) { headingOffset = newVal; }
	
	public void setCourseRate(double newVal) { courseRate = newVal; }
	
	public void setUpError(double newVal) { upError = newVal; }
	public void setNorthError(double newVal) { northError = newVal; }
	
	public void setSpeedError(double newVal) { speedError = newVal; }
	
	public void setEastError(double newVal) { eastError = newVal; }

	public void setHeadingError(double newVal) { headingError = newVal; }
	
	public void setPitch(double newVal) { pitch = newVal; }
	public void setRoll(double newVal) { roll = newVal; }
	public void setYaw(double newVal) { yaw = newVal; }
	
	public void setDeclination(double newVal) { declination = newVal; }

	public void setPitchError(double newVal) {
		pitchError = newVal;
	}
	
	public void setRollError(double newVal) {
		rollError = newVal;
	}
	
	public void setSigmaX(double newVal) {
		sigmaX = newVal;
	}
	
	public void setTimestamp(long newVal) {
		timestamp = newVal;
	}
	
	@Override
	public void reset() {
		// timestamp and declination reset to -1 rather than 0. Every other number and flag returns
		// to 0 or false, and the profiler is kept.
		timestamp = -1;
		valid = false;
		pitch = roll = yaw = 0;
		latitude = longitude = altitude = 0;
		northSpeed = eastSpeed = upSpeed = 0;
		courseRate = 0;
		northError = eastError = upError = speedError = headingError = 0;
		pitchError = rollError = sigmaX = 0;
		sigmaY = sigmaZ = ageSeconds = 0;
		locked = false;
		ready = false;
		headingOffset = azimuth = 0;
		offsetX = offsetY = offsetH = 0;
		tiltAngle = poleAzimuth = yaw2 = yawY = 0;
		tracking = stationary = magneticInterference = false;
		rot = gyroX = gyroY = gyroZ = accX = accY = accZ = 0;
		magX = magY = magZ = magX2 = magY2 = magZ2 = 0;
		declination = -1;
	}

	@Override
	public Cursor2 copy() {
		GeoPose result = new GeoPose();
		result.copyFrom(this);
		return result;
	}

	@Override
	public boolean copyFrom(Cursor2 srcobj) {
		// Throws ClassCastException for a source that is not a GeoPose. The profiler used is the
		// source's own, created on demand by getProfiler, so copying also allocates a Logger2 on a
		// source that had none.
		GeoPose src = (GeoPose)srcobj;
		try {
			src.getProfiler().begin("AtGEPOSE.CopyFrom");
			valid = src.valid;
			ready = src.ready;
			locked = src.locked;
			northSpeed = src.northSpeed;
			eastSpeed = src.eastSpeed;
			upSpeed = src.upSpeed;
			azimuth = src.azimuth;
			sigmaY = src.sigmaY;
			sigmaZ = src.sigmaZ;
			ageSeconds = src.ageSeconds;
			latitude = src.latitude;
			longitude = src.longitude;
			altitude = src.altitude;
			headingOffset = src.headingOffset;
			// Every field that reset initializes is copied here, including the tilt, offset and
			// IMU values; only the profiler is left alone, so each instance keeps its own.
			offsetX = src.offsetX; offsetY = src.offsetY; offsetH = src.offsetH;
			tiltAngle = src.tiltAngle; poleAzimuth = src.poleAzimuth; yaw2 = src.yaw2; yawY = src.yawY;
			tracking = src.tracking; stationary = src.stationary; magneticInterference = src.magneticInterference;
			rot = src.rot; gyroX = src.gyroX; gyroY = src.gyroY; gyroZ = src.gyroZ; accX = src.accX; accY = src.accY; accZ = src.accZ;
			magX = src.magX; magY = src.magY; magZ = src.magZ; magX2 = src.magX2; magY2 = src.magY2; magZ2 = src.magZ2;
			courseRate = src.courseRate;
			northError = src.northError;
			eastError = src.eastError;
			upError = src.upError;
			speedError = src.speedError;
			headingError = src.headingError;
			pitch = src.pitch;
			yaw = src.yaw;
			roll = src.roll;
			pitchError = src.pitchError;
			rollError = src.rollError;
			sigmaX = src.sigmaX;
			declination = src.declination;
			timestamp = src.timestamp;
		} finally {
			// end sits in finally so the profiler section is closed even if the copy is cut short
			// by an exception.
			src.getProfiler().end("AtGEPOSE.CopyFrom");
		}
		return true;
	}

	public boolean isCopyable() {
		return false;
	}

	public void computeAzimuthFromPitchAndRoll() {
		try {
			getProfiler().begin("CalculateAzimuthFromPitchAndRoll");
			// Only valid poses are updated: an invalid pose keeps its previous azimuth, though the
			// profiler section is still opened and closed.
			if (valid) {
				double azimuth;
				double pitch = this.pitch;
				double roll = this.roll;
				// Example: roll 30 and pitch 0 give dX 0.5 and dY 0, while pitch 30 and roll 0
				// give dX 0 and dY -0.5. GeoMath.bearing receives the origin and this point, and
				// its result is passed through toDegrees.
				double dX = Math.sin(Math.toRadians(roll));
				double dY = -Math.sin(Math.toRadians(pitch));
				azimuth = Math.toDegrees(GeoMath.bearing(0, 0, dX, dY));
				this.azimuth = azimuth;
			}
		} finally {
			getProfiler().end("CalculateAzimuthFromPitchAndRoll");
		}
	}

	public void copySensorData(SensorInfo sensors) {
		// A SensorInfo without present set leaves the pose unchanged and skips the profiler
		// entirely.
		if (!sensors.present) {
			return;
		}
		try {
			getProfiler().begin("AtGEPOSE.CopySensorData");
			// Copies only position, velocity, course rate and the error estimates. valid, the
			// attitude angles, azimuth, sigmaY, sigmaZ, ageSeconds and timestamp keep their
			// current values, so a caller must set those separately.
			latitude = sensors.latitude;
			longitude = sensors.longitude;
			altitude = sensors.altitude;
			northSpeed = sensors.northSpeed;
			eastSpeed = sensors.eastSpeed;
			upSpeed = sensors.upSpeed;
			courseRate = sensors.courseRate;
			northError = sensors.northError;
			eastError = sensors.eastError;
			upError = sensors.upError;
			speedError = sensors.speedError;
			headingError = sensors.headingError;
			pitchError = sensors.pitchError;
			rollError = sensors.rollError;
			sigmaX = sensors.sigmaX;
		} finally {
			getProfiler().end("AtGEPOSE.CopySensorData");
		}
	}


	/**
	 * Synchronized so that two threads calling at once cannot each create a Logger2; the instance
	 * is created once with a fixed tag and then reused.
	 */
	public synchronized Logger2 getProfiler() {
		if (profiler == null) {
			profiler = new Logger2("AtGEPOSE");
		}
		return profiler;
	}

}
