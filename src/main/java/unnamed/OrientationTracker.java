/*
 * Turns accelerometer, magnetometer and gyroscope events into orientation angles and hands them to
 * a fragment on the main thread. With a gyroscope registered, gyro rates are integrated into
 * fusedMatrix. Once all three sensors have reported, a reference orientation from accelerometer
 * and magnetometer is blended in by runFusion on a separate thread. Without a gyroscope the angles
 * come from accelerometer and magnetometer alone. Both paths remap with axisX and axisY and end in
 * publishOrientation, and onSensorChanged and the fusion thread lock the same tracker instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welrelio.ar.Fragment.WelrelioArFragment;
import app.activity.AppHelper;
import com.bratania.survey.record.Point3f;
import callbacks.ArFragmentRef;

public class OrientationTracker extends Object implements SensorEventListener
{
	// axes passed to SensorManager.remapCoordinateSystem
	public int axisX = SensorManager.AXIS_Y;
	public int axisY = SensorManager.AXIS_X;
	
	public Point3f orientationData = new Point3f(1);
	public boolean gyroRegistered;
	
	public interface OrientationListener
	{
		
	}
	public OrientationListener listener;

	/**
	 * Copies orientation into orientationData on the calling thread, with index 1 as north, 0 as
	 * height and 2 as east, then posts the handoff. The same Point3f instance goes out every time,
	 * so later calls overwrite the fields the fragment already holds.
	 */
	public void publishOrientation()
	{
		orientationData.north = orientation[1];
		orientationData.height = orientation[0];
		orientationData.east = orientation[2];
		AppHelper.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				// listener is read when the runnable runs, not when it is posted, so a listener
				// cleared in between gets nothing.
				OrientationListener currentListener = listener;
				if (currentListener != null)
				{
					Point3f data = orientationData;
					// The listener must be an ArFragmentRef or this cast throws; while the
					// fragment's orientationLocked is set, updates are dropped.
					WelrelioArFragment fragment = ((ArFragmentRef)currentListener).fragment;
					if (!fragment.orientationLocked)
					{
						fragment.arView.deviceOrientation = data;
					}
				}
			}
		});
	}
	
	public boolean registered = false;
	
	public float lastTimestamp = 0;
	
	/**
	 * The registered flag keeps repeated calls from adding the listener twice.
	 */
	public void registerSensors(Activity activity)
	{
		if (!registered)
		{
			sensorManager = (SensorManager)activity.getSystemService(
				Context.SENSOR_SERVICE);
		
			sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			// This result decides in onSensorChanged between the gyro fusion path and the path
			// that uses only accelerometer and magnetometer.
			gyroRegistered = sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
			registered = true;
		}
	}
	
	public Thread updateThread;
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public Context context;
	
	public OrientationTracker(Context context)
	{
		float[] I = {
			1.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f,
			0.0f, 0.0f, 1.0f
		};
		fusedMatrix = I;
		
		float[] eulers = {0, 0, 0};
		fusedAngles = eulers;
		
		this.context = context;
	}
	
	public SensorManager sensorManager;
	
	public static int getDisplayRotation(Activity activity)
	{
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}
	
	public float[] accelerometer = new float[3];
	public float[] magnetometer = new float[3];
	public float[] orientation = new float[3];
	public float[] rotationMatrix = new float[9];
	public float[] remappedMatrix = new float[9];
	public float[] fusedAngles;
	public float[] filteredAngles = new float[3];

	public float[] fusedMatrix;
	
	/**
	 * Builds row-major rotations rotX from euler[1], rotY from euler[2] and rotZ from euler[0],
	 * and returns rotZ·(rotX·rotY); all-zero angles give the identity.
	 */
	private float[] eulerToMatrix(float[] euler)
	{
		float[] rotX = new float[9];
		float[] rotY = new float[9];
		float[] rotZ = new float[9];
		//convert to matrices and multiply
		float yCos = (float)Math.sin(euler[1]);
		float yNos = (float)Math.cos(euler[1]);
		float rCos = (float)Math.sin(euler[2]);
		float rNos = (float)Math.cos(euler[2]);
		float hCos = (float)Math.sin(euler[0]);
		float hNos = (float)Math.cos(euler[0]);
		rotX[0] = 1;
		rotX[1] = 0;
		rotX[2] = 0;
		rotX[3] = 0;
		rotX[4] = yNos;
		rotX[5] = yCos;
		rotX[6] = 0;
		rotX[7] = -yCos;
		rotX[8] = yNos;
		
		rotY[0] = rNos;
		rotY[1] = 0;
		rotY[2] = rCos;
		rotY[3] = 0;
		rotY[4] = 1;
		rotY[5] = 0;
		rotY[6] = -rCos;
		rotY[7] = 0;
		rotY[8] = rNos;
		
		rotZ[0] = hNos;
		rotZ[1] = hCos;
		rotZ[2] = 0;
		rotZ[3] = -hCos;
		rotZ[4] = hNos;
		rotZ[5] = 0;
		rotZ[6] = 0;
		rotZ[7] = 0;
		rotZ[8] = 1;
		float[] rotXY = multiplyMatrices(rotX, rotY);
		return multiplyMatrices(rotZ, rotXY);
	}
	
	/**
	 * The row-major 3x3 product l·r goes into a new array, so fusedMatrix can be an operand and
	 * also receive the result.
	 */
	private float[] multiplyMatrices(float[] l, float[] r)
	{
		float[] m = new float[9];
		m[0] = (l[0] * r[0] + l[1] * r[3] + l[2] * r[6]);
		m[1] = (l[0] * r[1] + l[1] * r[4] + l[2] * r[7]);
		m[2] = (l[0] * r[2] + l[1] * r[5] + l[2] * r[8]);
		m[3] = (l[3] * r[0] + l[4] * r[3] + l[5] * r[6]);
		m[4] = (l[3] * r[1] + l[4] * r[4] + l[5] * r[7]);
		m[5] = (l[3] * r[2] + l[4] * r[5] + l[5] * r[8]);
		m[6] = (l[6] * r[0] + l[7] * r[3] + l[8] * r[6]);
		m[7] = (l[6] * r[1] + l[7] * r[4] + l[8] * r[7]);
		m[8] = (l[6] * r[2] + l[7] * r[5] + l[8] * r[8]);
		return m;
	}
	public boolean accelReady = false;
	public boolean magReady = false;
	public boolean gyroReady = false;
	public boolean hasOrientation = false;
	public boolean firstGyroFrame = true;
	public float[] gyroValues = new float[3];
	public float[] referenceOrientation = new float[3];
	private static final float NS2S = 1.0f / 1000000000.0f;
	
	@Override
	public synchronized void onSensorChanged(SensorEvent event)
	{
		// Each case stores its sample and sets its ready flag; other sensor types return at once
		// and skip the fusion step below.
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_MAGNETIC_FIELD:
				magReady = true;
				int i;
				for (i = 0; i != 3; ++i)
				{
					magnetometer[i] = event.values[i];
				}
				break;
			case Sensor.TYPE_ACCELEROMETER:
				System.arraycopy(event.values, 0, accelerometer, 0, 3);
				accelReady = true;
				break;
			case Sensor.TYPE_ORIENTATION:
				break;
			case Sensor.TYPE_GYROSCOPE:
				gyroReady = true;
				if (referenceOrientation == null)
					break;
				// Runs once: fusedMatrix is multiplied by the matrix that eulerToMatrix builds
				// from referenceOrientation.
				if (firstGyroFrame)
				{
					firstGyroFrame = false;
					float[] mGyro = eulerToMatrix(referenceOrientation);
					float[] angtest = new float[3];
					SensorManager.getOrientation(mGyro, angtest);
					
					fusedMatrix = multiplyMatrices(fusedMatrix, mGyro);
				}
				float timeFactor = 1.0f / 2.0f;
				// This timestep's delta rotation to be multiplied by the current rotation
				// after computing it from the gyro sample data.
				float[] deltaRotationVector = new float[4];
				// On the first integrated event lastTimestamp is 0, so deltaRotationVector stays
				// all zero, which getRotationMatrixFromVector turns into the identity; that event
				// only records its timestamp.
				if (lastTimestamp != 0)
				{
					// For samples 20 ms apart, dT is 0.02 s and timeFactor 0.01; a rate of 1 rad/s
					// then gives thetaOverTwo 0.01 and a quaternion of about (0.01·axis, 0.99995).
					final float dT = (event.timestamp - lastTimestamp) * NS2S;
					// Axis of the rotation sample, not normalized yet.
					System.arraycopy(event.values, 0, gyroValues, 0, 3);
					timeFactor = dT / 2.0f;

					// Normalize the rotation vector if it's big enough to get the axis
					float[] axis = new float[3];
					float EPSILON = 1e-9f;
					float omegaMagnitude = (float) Math.sqrt(gyroValues[0]
						* gyroValues[0] + gyroValues[1] * gyroValues[1]
						+ gyroValues[2] * gyroValues[2]);
					float thetaOverTwo = omegaMagnitude * timeFactor;

					// Below EPSILON the axis stays zero, so the step adds no rotation and avoids
					// dividing by a near-zero magnitude.
					if (omegaMagnitude > EPSILON)
					{
						axis[0] = gyroValues[0] / omegaMagnitude;
						axis[1] = gyroValues[1] / omegaMagnitude;
						axis[2] = gyroValues[2] / omegaMagnitude;
					}
					//Create the delta rotation vector
					float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
					float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
					deltaRotationVector[0] = sinThetaOverTwo * axis[0];
					deltaRotationVector[1] = sinThetaOverTwo * axis[1];
					deltaRotationVector[2] = sinThetaOverTwo * axis[2];
					deltaRotationVector[3] = cosThetaOverTwo;
				}
				lastTimestamp = event.timestamp;
				float[] deltaRotationMatrix = new float[9];
				SensorManager.getRotationMatrixFromVector(deltaRotationMatrix,
					deltaRotationVector);
				// Concatenate the delta rotation with the current rotation
				// in order to get the updated rotation.
				fusedMatrix = multiplyMatrices(fusedMatrix, deltaRotationMatrix);
				
				SensorManager.getOrientation(fusedMatrix, fusedAngles);
				// Tells the readiness check below that fusedAngles holds gyro-integrated angles
				// for runFusion to blend.
				fusedReady = true;
				break;
			default:
				return;
		}
		if (gyroRegistered)
		{
			if ((accelReady) &&
				(magReady) &&
				(gyroReady))
			{
				// Clearing all three flags makes the next fusion step wait until every sensor has
				// delivered a fresh sample.
				gyroReady = false;
				accelReady = false;
				magReady = false;
				
				// When getRotationMatrix returns false, referenceOrientation keeps its previous
				// angles, and once set hasOrientation stays true.
				if (SensorManager.getRotationMatrix(rotationMatrix, null, accelerometer, magnetometer))
				{
					SensorManager.getOrientation(rotationMatrix, referenceOrientation);
					hasOrientation = true;
				}
				if (hasOrientation)
				{
					if (fusedReady)
					{
						// A new thread is started for each fusion step; it holds the tracker's
						// monitor, the same lock as the synchronized onSensorChanged, so fusion
						// cannot interleave with sensor updates.
						updateThread = new Thread()
						{
							@Override
							public void run()
							{
								synchronized (OrientationTracker.this)
								{
									runFusion(OrientationTracker.this);
								}
							}
						};
						updateThread.start();
					}
				}
			}
		}
		else
		{
			// On this path the ready flags are never cleared, so once both sensors have reported,
			// every later accelerometer or magnetometer event recomputes and publishes the
			// orientation.
			if ((accelReady) &&
				(magReady) &&
				SensorManager.getRotationMatrix(rotationMatrix, null, accelerometer, magnetometer))
			{
				SensorManager.remapCoordinateSystem(rotationMatrix, axisX,
					axisY, remappedMatrix);
				SensorManager.getOrientation(remappedMatrix, orientation);
				publishOrientation();
				hasOrientation = true;
			}
		}
	}
	
	public boolean fusedReady = false; 

	// Complementary filter between the gyro-integrated angles and the
	// accelerometer/magnetometer reference angles, handling the wrap at +/-PI.
	public static void runFusion(OrientationTracker AT)
	{
		// Each angle becomes 0.98 of the gyro-integrated value plus about 0.02 of the reference,
		// since the two weights sum to almost 1.
		final double TWOPI = 2 * Math.PI;
		final float gyroWeight = 0.98F;
		final float referenceWeight = 0.01999998F;

		// When the two angles lie on opposite sides of the ±PI wrap, the negative one is shifted
		// by 2PI before blending and the result is brought back into range. For example, fused
		// −3.1 and reference 3.1 give 3.1832·0.98 + 3.1·0.02 ≈ 3.1815, minus 2PI ≈ −3.1017, where
		// a plain blend would give about −2.976.
		if ((AT.fusedAngles[0] < -Math.PI / 2) && (AT.referenceOrientation[0] > 0))
		{
			AT.filteredAngles[0] = (float)((AT.fusedAngles[0] + TWOPI) * gyroWeight + AT.referenceOrientation[0] * referenceWeight);
			AT.filteredAngles[0] = (float)(AT.filteredAngles[0] - ((AT.filteredAngles[0] > Math.PI) ? (TWOPI) : 0));
		}
		else if ((AT.referenceOrientation[0] < -Math.PI / 2) && (AT.fusedAngles[0] > 0))
		{
			AT.filteredAngles[0] = (float)((AT.referenceOrientation[0] + TWOPI) * referenceWeight + AT.fusedAngles[0] * gyroWeight);
			AT.filteredAngles[0] = (float)(AT.filteredAngles[0] - ((AT.filteredAngles[0] > Math.PI) ? (TWOPI) : 0));
		}
		else
			AT.filteredAngles[0] = (AT.referenceOrientation[0] * referenceWeight) + (AT.fusedAngles[0] * gyroWeight);

		// The same wrap handling is applied to index 1 here and to index 2 below.
		if ((AT.fusedAngles[1] < -Math.PI / 2) && (AT.referenceOrientation[1] > 0))
		{
			AT.filteredAngles[1] = (float)((AT.fusedAngles[1] + TWOPI) * gyroWeight + AT.referenceOrientation[1] * referenceWeight);
			AT.filteredAngles[1] = (float)(AT.filteredAngles[1] - ((AT.filteredAngles[1] > Math.PI) ? (TWOPI) : 0));
		}
		else if ((AT.referenceOrientation[1] < -Math.PI / 2) && (AT.fusedAngles[1] > 0))
		{
			AT.filteredAngles[1] = (float)((AT.referenceOrientation[1] + TWOPI) * referenceWeight + AT.fusedAngles[1] * gyroWeight);
			AT.filteredAngles[1] = (float)(AT.filteredAngles[1] - ((AT.filteredAngles[1] > Math.PI) ? (TWOPI) : 0));
		}
		else
			AT.filteredAngles[1] = (AT.referenceOrientation[1] * referenceWeight) + (AT.fusedAngles[1] * gyroWeight);

		if ((AT.fusedAngles[2] < -Math.PI / 2) && (AT.referenceOrientation[2] > 0))
		{
			AT.filteredAngles[2] = (float)((AT.fusedAngles[2] + TWOPI) * gyroWeight + AT.referenceOrientation[2] * referenceWeight);
			AT.filteredAngles[2] = (float)(AT.filteredAngles[2] - ((AT.filteredAngles[2] > Math.PI) ? (TWOPI) : 0));
		}
		else if ((AT.referenceOrientation[2] < -Math.PI / 2) && (AT.fusedAngles[2] > 0))
		{
			AT.filteredAngles[2] = (float)((AT.referenceOrientation[2] + TWOPI) * referenceWeight + AT.fusedAngles[2] * gyroWeight);
			AT.filteredAngles[2] = (float)(AT.filteredAngles[2] - ((AT.filteredAngles[2] > Math.PI) ? (TWOPI) : 0));
		}
		else
			AT.filteredAngles[2] = (AT.referenceOrientation[2] * referenceWeight) + (AT.fusedAngles[2] * gyroWeight);

		// fusedMatrix is rebuilt from the blended angles and fusedAngles is overwritten with them,
		// so the next gyro integration continues from the corrected state.
		AT.fusedMatrix = AT.eulerToMatrix(AT.filteredAngles);
		System.arraycopy(AT.filteredAngles, 0, AT.fusedAngles, 0, 3);
		SensorManager.remapCoordinateSystem(AT.fusedMatrix, AT.axisX,
			AT.axisY, AT.remappedMatrix);

		SensorManager.getOrientation(AT.remappedMatrix, AT.orientation);
		AT.publishOrientation();
	}
}
