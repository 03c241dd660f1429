/*
 * Shows a compass dial that turns to the device heading and a label with the magnetometer
 * accuracy. Tapping the label or the info view opens the calibration screen. One listener is
 * attached to the application's shared CompassSensor in onStart and onResume and detached in
 * onPause and onStop. Because it is added with the notify flag set, the current accuracy and
 * heading are pushed to it at once. Each heading goes to animateDial, which keeps the last angle
 * as the start of the next rotation.
 */
package com.bratania.survey.compass;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.AppHelper;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.v5.R;

public class CompassActivity extends GeoBaseActivity {

	public static final int DEFAULT_ZERO = 0;

	private ImageView dialImage;
	/**
	 * Angle in degrees the dial was last rotated to, and the start angle of the next animation; it
	 * starts at 0.
	 */
	private float currentAngle;

	private CompassSensor compassSensor;

	private CompassListener listener = new CompassListener() {

		@Override
		public void onHeadingChanged(Source source, double value) {
			animateDial(CompassActivity.this, (float) value);
		}

		@Override
		public void onAccuracyChanged(int value) {

			TextView sensorAccuracry = (TextView) findViewById(R.id.sensoraccuracy);
			if (sensorAccuracry != null) {
				switch (value) {
				case SensorManager.SENSOR_STATUS_UNRELIABLE:
					// The three lower accuracy levels add a second line asking the user to tap for
					// calibration; high shows only the level, and any other value empties the
					// label.
					sensorAccuracry.setText(getString(R.string.compass_accuracy_unreliable) + "\r\n" + getString(R.string.compass_clicktocalibrate));
					break;
				case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
					sensorAccuracry.setText(getString(R.string.compass_accuracy_low) + "\r\n" + getString(R.string.compass_clicktocalibrate));
					break;
				case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
					sensorAccuracry.setText(getString(R.string.compass_accuracy_medium) + "\r\n" + getString(R.string.compass_clicktocalibrate));
					break;
				case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
					sensorAccuracry.setText(getString(R.string.compass_accuracy_high));
					break;
				default:
					sensorAccuracry.setText("");
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.button_back) {
			finish();
		} else if (id == R.id.sensoraccuracy || id == R.id.compassinfo) {
			this.startActivity(new Intent(this, CompassCalibrateActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_compass);

		dialImage = (ImageView) this.findViewById(R.id.main_image_dial);

		ImageView handImage = (ImageView) this.findViewById(R.id.main_image_hands);
		int color = AppHelper.BRAND_COLOR;

		// Every lifecycle method below checks this for null before attaching or detaching the
		// listener.
		compassSensor = CubeApplication.getInstance().getCompassManager();

		this.findViewById(R.id.button_back).setOnClickListener(this);
		this.findViewById(R.id.sensoraccuracy).setOnClickListener(this);
		this.findViewById(R.id.compassinfo).setOnClickListener(this);
	}

	static void animateDial(CompassActivity view, float angle) {
		// Rotates about the image's own centre, from the last stored angle to the new one, e.g.
		// from 30 to 45 degrees.
		Animation an = new RotateAnimation(view.currentAngle, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Stored before the animation runs, so a heading that arrives mid-animation starts its
		// rotation from this target, e.g. 45 to 50 after 30 to 45.
		view.currentAngle = angle;

		an.setDuration(500);
		an.setRepeatCount(DEFAULT_ZERO);
		// Keeps the dial at the end angle once the 500 ms run ends; without it the image would go
		// back to its unrotated drawable.
		an.setFillAfter(true);

		view.dialImage.startAnimation(an);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (compassSensor != null) {
			compassSensor.removeListener(listener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (compassSensor != null) {
			// Runs after onStart has already added the listener; addListener checks contains, so
			// no duplicate is added, but the current values are pushed again.
			compassSensor.addListener(listener, true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (compassSensor != null) {
			compassSensor.addListener(listener, true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (compassSensor != null) {
			compassSensor.removeListener(listener);
		}
	}
}
