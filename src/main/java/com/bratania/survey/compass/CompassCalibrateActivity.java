/*
 * Shows an animated calibration image loaded from the assets together with the current
 * magnetometer accuracy, using the same shared CompassSensor as the compass screen. The listener
 * ignores headings and only rewrites the accuracy label. It is attached in onStart and onResume
 * and detached in onPause and onStop, with the current accuracy pushed to it each time it is
 * attached.
 */
package com.bratania.survey.compass;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.AppHelper;
import app.ui.AssetImageLoader;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.CubeApplication;
import com.bratania.cube.v5.R;

public class CompassCalibrateActivity extends GeoBaseActivity {

	public static final int DEFAULT_ZERO = 0;

	private CompassSensor compassSensor;

	private CompassListener listener = new CompassListener() {

		@Override
		public void onHeadingChanged(Source source, double value) {
		}

		@Override
		public void onAccuracyChanged(int value) {

			TextView sensorAccuracry = (TextView) findViewById(R.id.sensoraccuracy);
			if (sensorAccuracry != null) {
				switch (value) {
				case SensorManager.SENSOR_STATUS_UNRELIABLE:
					// Unlike the compass screen, no tap-to-calibrate line is added here; an
					// unknown value empties the label.
					sensorAccuracry.setText(getString(R.string.compass_accuracy_unreliable));
					break;
				case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
					sensorAccuracry.setText(getString(R.string.compass_accuracy_low));
					break;
				case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
					sensorAccuracry.setText(getString(R.string.compass_accuracy_medium));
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
		if (view.getId() == R.id.button_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_compass_calibrate);

		int color = AppHelper.BRAND_COLOR;

		compassSensor = CubeApplication.getInstance().getCompassManager();

		this.findViewById(R.id.button_back).setOnClickListener(this);

		AssetImageLoader imageLoader = new AssetImageLoader(this);
		// The loader is given the asset file name and the id of the view that should show it.
		imageLoader.loadAssetImage("compasscalibration.gif", R.id.imageView);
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
			// Calling addListener again after onStart adds no duplicate, since it checks contains,
			// but it does push the current accuracy again.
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
			// Removing a listener that onPause already removed leaves the list unchanged.
			compassSensor.removeListener(listener);
		}
	}
}
