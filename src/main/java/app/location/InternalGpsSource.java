/*
 * Presents the phone's own GPS receiver as a HexTextDevice. start3 subscribes to the platform GPS
 * provider and feeds every NMEA sentence into dispatchBytes, while location fixes only update the
 * accuracy figures. Registration uses OnNmeaMessageListener from API 24 on, and before that the
 * older GpsStatus.NmeaListener through reflection. send removes these subscriptions and passes the
 * disconnect reason to the handler, and provider enable and disable events become handler status
 * calls and DatalinkLost records.
 */
package app.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;

import app.activity.AppHelper;
import app.io.DisconnectReason;
import com.bratania.device.GpsDeviceType;
import device.protocol2.HexTextDevice;
import gnss.receiver.ConnectionType;
import gnss.receiver.ReceiverBase;

import java.lang.reflect.Method;

public class InternalGpsSource extends HexTextDevice {
	private final GpsDeviceType device;

	/**
	 * -1 marks no fix yet; otherwise it holds the fix time in milliseconds since the epoch,
	 * compared against System.currentTimeMillis.
	 */
	private long lastFixTime = -1L;
	private float horizontalAccuracy = 0.0f;
	private float verticalAccuracy = 0.0f;
	private final LocationManager locationManager;
	private Object nmeaListener;
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Fixes are kept only while the internal GPS is the selected receiver; otherwise
				// the stored values are reset to no fix.
				if (isInternalGpsSelected()) {
					float hacc = location.getAccuracy();
					// Before API 26 there is no vertical accuracy, so it is estimated as 1.7 times
					// the horizontal one, e.g. 5 m gives 8.5 m.
					float vacc = (android.os.Build.VERSION.SDK_INT >= 26)
						? location.getVerticalAccuracyMeters()
						: hacc * 1.7f;

					horizontalAccuracy = hacc;
					verticalAccuracy = vacc;

					lastFixTime = location.getTime();

				} else {
					horizontalAccuracy = 0.0f;
					verticalAccuracy = 0.0f;
					lastFixTime = -1L;
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (locationManager.isProviderEnabled("gps")) {
				handler.onStatus(true);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (!locationManager.isProviderEnabled("gps")) {
				handler.onRecord(DisconnectReason.DatalinkLost);
			}
		}
	};

	public InternalGpsSource(GpsDeviceType gpsDevice, Context context) {
		super("LocalIoGPS");

		device = gpsDevice;

		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	private boolean isInternalGpsSelected() {
		return ReceiverBase.ensureInstance().getDevice() == GpsDeviceType.DeviceInternalGPS;
	}

	public float getHorizontalAccuracy() {
		if (!isInternalGpsSelected()) return 0.0f;

		long now = System.currentTimeMillis();

		// A fix older than 10 seconds reads as 0, e.g. a fix at t read at t + 12000 ms.
		if (lastFixTime >= 0L && now - lastFixTime <= 10000L) {
			return horizontalAccuracy;
		}

		return 0.0f;
	}

	public float getVerticalAccuracy() {
		if (!isInternalGpsSelected()) return 0.0f;

		long now = System.currentTimeMillis();

		if (lastFixTime >= 0L && now - lastFixTime <= 10000L) {
			return verticalAccuracy;
		}

		return 0.0f;
	}

	@Override
	public HexTextDevice getSelf() {
		return null;
	}

	@Override
	public ConnectionType getDecoder() {
		return ConnectionType.INTERNALGPS;
	}

	@Override
	public GpsDeviceType getDevice() {
		return device;
	}

	@Override
	public boolean validate(String input) {
		return false;
	}

	@Override
	public boolean sendBytes(int len, byte[] data) {
		return false;
	}

	@Override
	public void start3() {
		// Proceeds only when the permission request returns 2; otherwise it returns without
		// notifying the handler.
		if (AppHelper.requestLocationPermission(true) != 2) {
			return;
		}

		if (locationManager.isProviderEnabled("gps")) {
			// Zero minimum time and distance ask for every fix the provider produces.
			locationManager.requestLocationUpdates("gps", 0L, 0.0f, locationListener);

			int version = (android.os.Build.VERSION.SDK_INT >= 24) ? 2 : 1;

			if (version == 2) {
				try {
					// The listener is held as Object because its type depends on the API level,
					// and the same instance must be passed to the removal in send.
					if (nmeaListener == null) {
						nmeaListener = new NmeaV24Listener();
					}

					locationManager.addNmeaListener((OnNmeaMessageListener) nmeaListener);

				} catch (SecurityException e) {
					e.printStackTrace();
				}

			} else {
				if (nmeaListener == null) {
					nmeaListener = new NmeaLegacyListener();
				}

				// Older platforms: register the legacy NMEA listener via reflection
				try {
					Method method = LocationManager.class.getMethod("addNmeaListener", GpsStatus.NmeaListener.class);

					method.invoke(locationManager, (GpsStatus.NmeaListener) nmeaListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (handler != null) {
				handler.onStatus(true);
			}

		} else if (handler != null) {
			handler.onStatus(false);
		}
	}

	@Override
	public void send(DisconnectReason disposing) {
		if (nmeaListener != null) {
			// This is the same API test as in start3, so removal takes the same path that
			// registration did.
			int version = (android.os.Build.VERSION.SDK_INT >= 24) ? 2 : 1;

			if (version == 2) {
				if (nmeaListener != null) {
					locationManager.removeNmeaListener((OnNmeaMessageListener) nmeaListener);
				}

			} else if (nmeaListener != null) {
				try {
					Method method = LocationManager.class.getMethod(
						"removeNmeaListener", GpsStatus.NmeaListener.class);

					method.invoke(locationManager, (GpsStatus.NmeaListener) nmeaListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Listeners are removed once start3 has registered them, whether or not the provider is
			// still enabled. handler.onRecord is still called either way.
			locationManager.removeUpdates(locationListener);
		}

		if (handler != null) {
			handler.onRecord(disposing);
		}
	}

	@TargetApi(24)
	private final class NmeaV24Listener implements OnNmeaMessageListener {
		@Override
		public void onNmeaMessage(String message, long timestamp) {
			// Uses the platform default charset; NMEA sentences are ASCII, so each character
			// becomes one byte.
			byte[] data = message.getBytes();

			dispatchBytes(data.length, data);
		}
	}

	@TargetApi(14)
	private final class NmeaLegacyListener implements GpsStatus.NmeaListener {
		@Override
		public void onNmeaReceived(long timestamp, String message) {
			byte[] data = message.getBytes();

			dispatchBytes(data.length, data);
		}
	}
}
