/*
 * Runs at startup to collect runtime permissions before the app proceeds. On Android M and later,
 * onCreate requests a fixed permission set and waits; on older versions it proceeds at once. When
 * every permission is granted, onRequestPermissionsResult may start the mock GPS and open location
 * settings, then proceedToApp launches the initializing activity and finishes with RESULT_OK,
 * echoing the caller's extras. Any denial shows a dialog that either opens this app's settings
 * page or finishes with RESULT_CANCELED. isMockLocationEnabled is a static check of whether this
 * app may supply mock locations.
 */
package com.bratania.software;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bratania.base.GeoBaseActivity;
import com.bratania.cube.InitializingAppWaitActivity;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;

import app.activity.AppHelper;
import gps.MockGps;

public final class PermissionsQueryActivity extends GeoBaseActivity {
	/**
	 * Requested together under request code 1, which onRequestPermissionsResult relies on to
	 * recognise the answer.
	 */
	@SuppressLint("InlinedApi")
	final static String[] permissions = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
		Manifest.permission.GET_ACCOUNTS,
	};

	/**
	 * On M and later, asks AppOpsManager whether the mock-location op is allowed for this process
	 * uid under a fixed package name. Earlier versions read the legacy secure setting, where any
	 * non-null value other than "0" counts as enabled. Any exception is printed and the result
	 * stays false.
	 */
	public static boolean isMockLocationEnabled(Context context) {
		boolean enabled = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				AppOpsManager opsmgr = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
				enabled = (opsmgr.checkOpNoThrow(
					AppOpsManager.OPSTR_MOCK_LOCATION,
					android.os.Process.myUid(),
					"com.bratania.cube.v5") == AppOpsManager.MODE_ALLOWED);
			} else {
				String mockval = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
				enabled = ((mockval != null) && !mockval.equals("0"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enabled;
	}

	/**
	 * The caller's own extras are copied back unchanged so it can match the result to its request.
	 */
	private void proceedToApp() {
		// Enable Crashlytics collection
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		// Proceed to application
		startActivity(new Intent(this, InitializingAppWaitActivity.class));
		Intent intent = new Intent();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Called when the activity is first created. */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_generic_layout);
		boolean granted = true;
		// Before M, permissions are granted at install time, so granted stays true and the app
		// proceeds immediately.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			granted = false;
			// The code 1 here must match the case handled in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, permissions, 1);
		}
		if (granted) {
			proceedToApp();
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
				// With empty arrays nothing happens, and the activity stays open without setting a
				// result.
				if (permissions.length > 0) {
					// If request is cancelled, the result arrays are empty.
					boolean denied = false;
					// A single non-granted entry is enough: with six results and one denied, the
					// dialog is shown.
					for (int i = 0; i < grantResults.length; i++) {
						denied |= (grantResults[i] != PackageManager.PERMISSION_GRANTED);
					}
					if (!denied) {
						// permissions granted; the system options' mock-locations setting starts the mock GPS
						if (AppHelper.isMockLocationEnabled(this, GpsConfig.getInstance().getDeviceModel())) MockGps.start(getApplicationContext());
						// Settings open only when the device-based helper wants mock locations,
						// the app op is not allowed, and MockGps can mock. proceedToApp runs
						// straight afterwards without waiting for request code 0.
						if (AppHelper.isMockLocationEnabled(this, GpsConfig.getInstance().getDeviceModel()) &&
								!isMockLocationEnabled(getApplicationContext()) && MockGps.canMock()) {
							// take user to location settings
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						}
						proceedToApp();
					} else {
						AlertDialog.Builder adb = new AlertDialog.Builder(this);
						adb.setTitle(R.string.activity_splash_permission_dialog_title);
						adb.setMessage(R.string.activity_splash_permission_dialog_message);
						// Opens this package's app details page; the activity stays open and sets
						// no result.
						adb.setPositiveButton(R.string.activity_splash_permission_dialog_pos,
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Goto App Settings
								Uri packageUri = Uri.parse("package:" + getPackageName());
								Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
								startActivity(intent);
							}
						});
						// Exits with RESULT_CANCELED, again passing the caller's extras back.
						adb.setNegativeButton(R.string.activity_splash_permission_dialog_neg,
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// exit
								Activity activity = PermissionsQueryActivity.this;
								Intent intent = new Intent();
								Bundle extras = activity.getIntent().getExtras();
								if (extras != null) {
									intent.putExtras(extras);
								}
								activity.setResult(RESULT_CANCELED, intent);
								activity.finish();
							}
						});
						adb.show();
					}
				}
			}
		}
	}
}
