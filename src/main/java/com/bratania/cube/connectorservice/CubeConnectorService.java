/*
 * Runs as a foreground Android service that shows an ongoing notification. Tapping the
 * notification opens MainNavigationActivityConnector. Clients that bind get a LocalBinder holding
 * the service itself. onStartCommand creates the notification channel on Android O and later,
 * builds the notification and calls startForeground. onDestroy cancels the notification under the
 * same id.
 */
package com.bratania.cube.connectorservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bratania.cube.MainNavigationActivityConnector;
import com.bratania.cube.v5.R;

public class CubeConnectorService extends Service
{
	/**
	 * Returns the outer service object so clients in the same process can call it directly.
	 */
	public class LocalBinder extends Binder {
		public CubeConnectorService getService() {
			return CubeConnectorService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();        
	}

	/**
	 * The service is starting, due to a call to startService()
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("CuCoSrv","Received start id " + startId + ", flags " + flags + ", intent: " + intent);

		// A sticky restart by the system delivers a null intent; here the service stops instead of
		// going back to the foreground.
		if(intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		String sChannelId = "";
		// On O and later a channel is needed for Notification.Builder(context, channelId). When no
		// NotificationManager is available, stopSelf is requested, but the notification is still
		// built and posted below.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			synchronized (this) {
				Log.i("CuCoSrv","createNotificationChannel()");
				NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				sChannelId = "CubeConnectorForegroundServiceChannel";
				if(mgr != null){
					String sChannelName = "Cube-connector";
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel notificationChannel = new NotificationChannel(sChannelId, sChannelName, importance);
					notificationChannel.enableLights(true);
					notificationChannel.setLightColor(Color.BLUE);
					mgr.createNotificationChannel(notificationChannel);
				} else {
					stopSelf();
				}
			}
		}

		// Display a notification about us starting.  We put an icon in the status bar.
		int STATUS_BAR_NOTIFICATION_ID = R.string.cubeconnector_local_service_started;
		CharSequence text1 = getText(STATUS_BAR_NOTIFICATION_ID);

		Intent launchIntent = new Intent(this, MainNavigationActivityConnector.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent;
		// FLAG_IMMUTABLE is only added from M, the API level where it exists. FLAG_UPDATE_CURRENT
		// refreshes an existing pending intent with request code 0.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Set the info for the views that show in the notification panel.
		Notification notification;
		Notification.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			builder = new Notification.Builder(this, sChannelId);
		} else {
			builder = new Notification.Builder(this);
		}

		builder.setSmallIcon(R.mipmap.icona_cubea_illustrato);
		builder.setTicker(text1);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(getText(R.string.cubeconnector_local_service_label));
		builder.setContentText(text1);
		builder.setContentIntent(contentIntent);
		builder.setOngoing(true);
		notification = builder.build();

		// The notification id is the value of a string resource, and onDestroy cancels it with
		// that same id.
		startForeground(R.string.cubeconnector_service_uin, notification);

		// START_STICKY asks the system to recreate the service after it is killed, which leads to
		// the null-intent branch above.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		Log.i("CuCoSrv","Received onDestroy()");
		// Cancel the persistent notification.
		NotificationManager mNM;
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// The manager is null-checked before cancelling; the stop toast is shown either way.
		if(mNM != null)
			mNM.cancel(R.string.cubeconnector_service_uin);

		Toast.makeText(this, R.string.cubeconnector_local_service_stopped, Toast.LENGTH_SHORT).show();
		super.onDestroy();
	}
}
