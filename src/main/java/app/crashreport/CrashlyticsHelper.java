package app.crashreport;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import com.bratania.project.data.SyncPointList;
import com.bratania.software.register.LicenseCodec;
import com.bratania.software.register.RegistrationChecker;

import app.activity.License;

import java.util.Date;
import java.util.Map;

/**
 * Attaches license and open-job details to Crashlytics as custom keys, so that crash reports carry
 * them.
 */
public final class CrashlyticsHelper {
	/**
	 * Local Firebase options: this build has no google-services file and no Firebase project. The
	 * ids only have the formats the libraries check; no project answers to them.
	 */
	private static final String LOCAL_APP_ID = "1:000000000000:android:0000000000000000";
	private static final String LOCAL_API_KEY = "AIza-local-only-no-firebase-project-000";
	private static final String LOCAL_PROJECT_ID = "cube-local";

	/**
	 * Initialises the default Firebase app from the local options, with automatic data collection
	 * and Crashlytics collection off (the manifest also turns sessions off), so that
	 * FirebaseCrashlytics.getInstance() works and nothing is sent. A failure is only logged:
	 * crash reporting never stops the start.
	 */
	public static void initFirebase(Context context) {
		try {
			if (FirebaseApp.getApps(context).isEmpty()) {
				FirebaseOptions options = new FirebaseOptions.Builder()
						.setApplicationId(LOCAL_APP_ID)
						.setApiKey(LOCAL_API_KEY)
						.setProjectId(LOCAL_PROJECT_ID)
						.build();
				FirebaseApp.initializeApp(context, options).setDataCollectionDefaultEnabled(false);
			}
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------------------------
	// setCrashKeys
	//-----------------------------------------------------------------------------------------------
	public static void setCrashKeys(Context context) {
		
		// Any failure while reading the license is only logged, so setJobKeys below still runs.
		try {
			// Set global values
			FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

			Map<String,String> licenseInfo = License.loadInfo(context);
			if (licenseInfo != null) {
				String serial = getMapValue(licenseInfo, "SERIAL", false);
				
				// There are up to three device and activation pairs. The first uses the bare keys
				// "PC" and "ac", the others "PC2"/"ac2" and "PC3"/"ac3".
				for (int i = 1; i<=3; i++) {
					String deviceKey = (i == 1) ? "PC" : "PC" + i;
					String activationKey = (i == 1) ? "ac" : "ac" + i;
					
					String deviceId = getMapValue(licenseInfo, deviceKey, true);
					String activationCode = getMapValue(licenseInfo, activationKey, false);

					// This runs on every pass, so the user ID left set is the third pair's device
					// ID, even when that is empty.
					firebaseCrashlytics.setUserId(deviceId);
					// Keys are written even for missing entries, because getMapValue returns ""
					// instead of null.
					firebaseCrashlytics.setCustomKey("PC" + i, deviceId);
					firebaseCrashlytics.setCustomKey("AC" + i, activationCode);

					if (!deviceId.isEmpty() && !activationCode.isEmpty()) {
						String activationInfo = "AI" + i + ":";
						
						int l = License.getLicenseCode();
						
						LicenseCodec.StatusFlags statusFlags = new LicenseCodec.StatusFlags();
						Date[] expirationDate = new Date[1];
						RegistrationChecker.checkRegistration(l, serial, deviceId, activationCode, statusFlags, expirationDate);
						
						// Each set bit appends one module label and a "/". For example, flags 5
						// gives the gps label, "/", then the gis label.
						if ((statusFlags.type & 1) == 1) {
							activationInfo += context.getString(R.string.reginfo_gps) + "/";
						}
						if ((statusFlags.type & 2) == 2) {
							activationInfo += context.getString(R.string.reginfo_ts) + "/";
						}
						if ((statusFlags.type & 4) == 4) {
							activationInfo += context.getString(R.string.reginfo_gis) + "/";
						}
						if ((statusFlags.type & 8) == 8) {
							activationInfo += context.getString(R.string.reginfo_sp) + "/";
						}

						// Drop the trailing separator. With no bits set, the value stays "AI1:"
						// (or "AI2:", "AI3:").
						if (activationInfo.endsWith("/")) {
							activationInfo = activationInfo.substring(0, activationInfo.length()-1);
						}
						// All pairs write the same "AInfo" key, so the last decoded pair wins.
						firebaseCrashlytics.setCustomKey("AInfo", activationInfo);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		setJobKeys(context);
	}
	
	//---------------------------------------------------------------------------------------------
	// getMapValue
	//---------------------------------------------------------------------------------------------
	private static String getMapValue(Map<String,String> map, String key, boolean removeBlanks) {
		// A missing key gives "". removeBlanks strips spaces only, not other whitespace.
		String value = map.get(key);
		value = ((value != null) ? value : "");
		return ((removeBlanks) ? value.replaceAll(" ", "") : value);
	}
	
	//---------------------------------------------------------------------------------------------
	// setJobKeys
	//---------------------------------------------------------------------------------------------
	public static void setJobKeys(Context context) {
		
		try {
			if (context instanceof Activity) {
				context.getApplicationContext();
			}
			FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

			ProjectManager projectManager = ProjectManager.getInstance();
			
			// "Job" is always set, so a report never keeps a stale job name.
			if (!projectManager.isOpened()) {
				firebaseCrashlytics.setCustomKey("Job", "no job open");
			}
			else {
				firebaseCrashlytics.setCustomKey("Job", projectManager.getName());
				
				PointLayer pl = PointLayer.getInstance();
				SyncPointList points = pl.snapshot();
				try {
					// The point list is locked while its size is read, and the finally block
					// releases it with the same "UpdCL" tag.
					points.lock("UpdCL");
					firebaseCrashlytics.setCustomKey("Points", points.size());
				}
				finally {
					points.unlock("UpdCL");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
