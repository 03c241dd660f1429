/*
 * Runs a background Android service that connects to a Bluetooth GNSS receiver through GpsClient,
 * republishes each position, and reports connection changes. Activities start or stop it with
 * intents built by the static helpers, and onStartCommand turns those intents into notification
 * builders and a new client. Client callbacks update the shared status, last fix and a two-minute
 * watchdog timer, then post a system-tray notification and forward to the registered callbacks.
 * Bound clients get the service instance through the binder and register callbacks, which onUnbind
 * and onTaskRemoved clear again. The synchronized accessors guard fields read from the client
 * callbacks and from the watchdog's timer thread.
 */
package com.welrelio.stonexbluetooth.components.services;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;

import com.welrelio.stonexbluetooth.client.GpsClient;
import com.welrelio.stonexbluetooth.client.GpsData;
import com.welrelio.stonexbluetooth.utils.BrataniaLog;
import com.bratania.cube.v5.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

@Keep
public class BrataniaService extends Service {

    /**
     * Values stored in currentBrataniaStatus and returned by getCurrentBrataniaStatus: DISCONNECT
     * at creation and on device loss, CONNECT on connection, ERROR on a connection failure.
     */
    @Keep
    public static final int DISCONNECT = 0;
    @Keep
    public static final int CONNECT = 1;
    @Keep
    public static final int ERROR = -1;

    /**
     * Intent extra keys read by onStartCommand; the notification builders copy them into the
     * reconnect intent so a tap on "CONNETTI" restarts with the same settings.
     */
    @Keep
    public static final String EXTRA_ENABLE_NOTIFICATION = "extra_enable_not";
    @Keep
    public static final String EXTRA_ENABLE_STATUS_NOTIFICATION = "extra_enable_status_not";
    @Keep
    public static final String EXTRA_TITLE_NOTIFICATION = "extra_title_not";
    @Keep
    public static final String EXTRA_Z_CORRECTION = "extra_bratania_z_correction";
    @Keep
    public static final String EXTRA_DEVICE = "BT_DEVICE";


    /**
     * The one id used for every notification, so positive and negative notifications replace each
     * other rather than stacking.
     */
    private static final int NOTIFY_ID = 10;
    /**
     * Actions onStartCommand dispatches on; any other action, or none, stops the service.
     */
    private static final String BRATANIA_START_SERVICE_ACTION = "com.netnav.bratania.START_SERVICE";
    private static final String BRATANIA_STOP_SERVICE_ACTION = "com.netnav.bratania.STOP_SERVICE";


    /**
     * Channel id shared by both builders; the channel is created only on API 26 and later.
     */
    private static final String ID_CHANNEL = "bratania_channel_id";
    private static final String NAME_CHANNEL = "Bratania Service";


    private static final BrataniaLog mLog = new BrataniaLog(BrataniaService.class.getSimpleName());

    /**
     * Returned from every onBind call, so all bound clients share one binder for this instance.
     */
    private final BrataniaServiceBinder binder = new BrataniaServiceBinder();


    /**
     * Replaced on each accepted start request; set to null only when stopBrataniaClient finds it
     * connected.
     */
    private GpsClient gpsClient;
    private NotificationManager notifyManager;

    /**
     * Single listeners, not lists: a later setter call replaces the earlier listener, and null
     * means no forwarding.
     */
    private OnAvailableBrataniaDataCallback dataCallback;
    private OnChangeBrataniaStatusCallback statusCallback;

    /**
     * Positive carries the disconnect action and is used for data and status messages; negative
     * carries the reconnect action and is used for errors. Both are null when notifications are
     * off.
     */
    private NotificationCompat.Builder notificationPositive;
    private NotificationCompat.Builder notificationNegative;

    /**
     * Every notification path checks this flag, and status notifications also need
     * isNotificationStatusEnable, so clearing it silences all notifications.
     */
    private boolean isNotificationEnable;

    private boolean isNotificationStatusEnable;
    private String title;

    /**
     * Passed to GpsClient when the client is built; a change only takes effect on the next start
     * request.
     */
    private double zCorrection;
    private BluetoothDevice device;
    private GpsData lastGpsData;

    private int currentBrataniaStatus;

    /**
     * Rearmed on each position; if no position arrives for 120000 ms (two minutes), its task posts
     * a "no message" status.
     */
    private Timer mWatchdog;


    /**
     * DF keeps up to eight fraction digits for coordinates, e.g. 45.123456789 gives 45.12345679;
     * DFALT keeps two for altitudes, e.g. 12.345 gives 12.35.
     */
    private static final DecimalFormat DF = new DecimalFormat("#.########");
    private static final DecimalFormat DFALT = new DecimalFormat("#.##");

    /**
     * Restituisce l'ultima correzione Z utilizzata.
     *
     * @param context Contesto.
     * @return Ritorna il valore dell'ultima correzione utilizzata.
     */
    @Keep
    public static String getLastZCorrection(Context context) {

        // Stays null when no correction has ever been stored, so callers must handle a null
        // result.
        String zCorrInMeters = null;

        // Same file and key that startBrataniaService writes, so this returns the correction last
        // sent to the service as text.
        SharedPreferences sharedPref = context.getSharedPreferences(
                "bratania_preferences", Context.MODE_PRIVATE);

        if (sharedPref != null)
            zCorrInMeters = sharedPref.getString("z_correnction", null);

        return zCorrInMeters;
    }

    /**
     * Avvia il servizio GPS/GNSS.
     *
     * @param activity           Activity richiedente.
     * @param device             Device bluetooth.
     * @param zCorrInMeters      Correzione Z in m.
     * @param enableNotification Indica se si vuole abilitare la notifica degli eventi.
     */
    @Keep
    public static void startBrataniaService(Activity activity, BluetoothDevice device, double zCorrInMeters, boolean enableNotification) {
        // Only the device, notification flag and correction are sent; the status-notification flag
        // then defaults to true and the title to "GPS ESTERNO" in onStartCommand.
        Intent startIntetn = new Intent(activity, BrataniaService.class);
        startIntetn.setAction(BRATANIA_START_SERVICE_ACTION);
        startIntetn.putExtra(EXTRA_DEVICE, device);
        startIntetn.putExtra(EXTRA_ENABLE_NOTIFICATION, enableNotification);
        startIntetn.putExtra(EXTRA_Z_CORRECTION, zCorrInMeters);
        activity.startService(startIntetn);

        // Stored as text, e.g. 1.5 is saved as "1.5" and getLastZCorrection returns that string.
        String zCorr = String.valueOf(zCorrInMeters);

        SharedPreferences sharedPref = activity.getSharedPreferences(
                "bratania_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        if (zCorr == null)
            editor.remove("z_correnction");
        else
            editor.putString("z_correnction", zCorr);

        // commit writes synchronously, so getLastZCorrection sees the value as soon as this method
        // returns.
        editor.commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logs whether a client exists and whether it is connected, before the intent is handled.
        Log.d("CheckFLowService", gpsClient == null ? "null gps client" : gpsClient.isConnected() ? "gps client is connected" : "gps client disconnected");
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(BRATANIA_START_SERVICE_ACTION)) {
                // A start request only reconfigures and reconnects when there is no client or it
                // has dropped; otherwise the request is ignored and the settings already in use
                // are kept.
                if (gpsClient == null || !gpsClient.isConnected()) {
                    // Missing extras default to true for both flags and to 0 for the correction;
                    // the device is null if the intent carried none.
                    setNotificationEnable(intent.getBooleanExtra(EXTRA_ENABLE_NOTIFICATION, true));
                    setNotificationStatusEnable(intent.getBooleanExtra(EXTRA_ENABLE_STATUS_NOTIFICATION, true));
                    setTitle(intent.getStringExtra(EXTRA_TITLE_NOTIFICATION));
                    setzCorrection(intent.getDoubleExtra(EXTRA_Z_CORRECTION, 0));
                    setDevice((BluetoothDevice) intent.getParcelableExtra(EXTRA_DEVICE));

                    if (getTitle() == null)
                        setTitle("GPS ESTERNO");

                    // Builders are made when either flag is on, which covers every notify call
                    // since each one needs isNotificationEnable.
                    if (isNotificationEnable() || isNotificationStatusEnable()) {
                        if (notifyManager == null) {
                            notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        }

                        // NotificationChannel exists only from API 26; creating a channel again
                        // with the same id on later starts is allowed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel mChannel = new NotificationChannel(ID_CHANNEL, NAME_CHANNEL,
                                    NotificationManager.IMPORTANCE_LOW);
                            notifyManager.createNotificationChannel(mChannel);
                        }

                        // Auto-cancel lets a tap on the error notification dismiss it, while the
                        // positive one below stays.
                        notificationNegative = new NotificationCompat.Builder(this, ID_CHANNEL);
                        notificationNegative.setPriority(-1);
                        notificationNegative.setContentTitle(title);
                        notificationNegative.setAutoCancel(true);
                        // Rebuilds the start request with the current settings and device, so the
                        // "CONNETTI" action reconnects as if the original start were sent again.
                        Intent startIntetn = new Intent(this, BrataniaService.class);
                        startIntetn.setAction(BRATANIA_START_SERVICE_ACTION);
                        startIntetn.putExtra(EXTRA_ENABLE_NOTIFICATION, isNotificationEnable());
                        startIntetn.putExtra(EXTRA_ENABLE_STATUS_NOTIFICATION, isNotificationStatusEnable());
                        startIntetn.putExtra(EXTRA_TITLE_NOTIFICATION, getTitle());
                        startIntetn.putExtra(EXTRA_Z_CORRECTION, getzCorrection());
                        startIntetn.putExtra(EXTRA_DEVICE, getDevice());
                        // Both PendingIntents use request code 0, but their intents have different
                        // actions, so they do not overwrite each other; FLAG_UPDATE_CURRENT
                        // refreshes the extras on each start.
                        PendingIntent startActivityIntent = PendingIntent.getService(this, 0, startIntetn, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Action connectAction = new NotificationCompat.Action(R.drawable.ic_bratania_link, "CONNETTI", startActivityIntent);
                        notificationNegative.addAction(connectAction);

                        notificationPositive = new NotificationCompat.Builder(this, ID_CHANNEL);
                        notificationPositive.setPriority(-1);
                        notificationPositive.setContentTitle(title);
                        notificationPositive.setAutoCancel(false);
                        Intent stopIntent = new Intent(this, BrataniaService.class);
                        stopIntent.setAction(BRATANIA_STOP_SERVICE_ACTION);
                        // The "DISCONNETTI" action sends the stop action, which drops the client
                        // but leaves the service running.
                        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Action disconnectAction = new NotificationCompat.Action(R.drawable.ic_bratania_unlink, "DISCONNETTI", stopPendingIntent);
                        notificationPositive.addAction(disconnectAction);

                    } else {
                        // With both flags off no builder exists; the notify methods are never
                        // reached because every call site checks the flags first.
                        notifyManager = null;
                        notificationPositive = null;
                        notificationNegative = null;
                    }

                    BluetoothAdapter adapter = null;

                    // BluetoothManager exists from API 18; older devices fall back to the static
                    // default adapter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        BluetoothManager bluetoothManager =
                                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                        adapter = bluetoothManager.getAdapter();
                    } else {
                        adapter = BluetoothAdapter.getDefaultAdapter();
                    }

                    // A device without Bluetooth has no adapter, so this start request is ended
                    // rather than left running with no client.
                    if (adapter != null)
                        startBrataniaClient(adapter);
                    else
                        stopSelf(startId);
                } else
                    Log.d("CheckFLowService", "gps client already connected");
            } else if (intent.getAction().equals(BRATANIA_STOP_SERVICE_ACTION)) {
                // Stops only the client; the service itself keeps running until the system or
                // another call stops it.
                stopBrataniaClient();
            } else
                stopSelf(startId);
        } else
            stopSelf(startId);

        // Keeps Service's default start mode; if the system later restarts with a null intent, the
        // null branch above stops the service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Keep
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets all shared state, so a new instance reports DISCONNECT and no fix until the
        // client calls back.
        dataCallback = null;
        statusCallback = null;
        lastGpsData = null;
        currentBrataniaStatus = DISCONNECT;
        mWatchdog = null;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer keeps a pending watchdog task from posting a notification after the
        // service is gone.
        if (mWatchdog != null) {
            mWatchdog.cancel();
        }
        stopBrataniaClient();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clearing this flag first means the watchdog and any later client callback can no longer
        // post a notification after the task is removed.
        isNotificationEnable = false;
        stopBrataniaClient();

        if (notifyManager == null) {
            notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        // Removes whichever notification is showing, since positive and negative share NOTIFY_ID.
        notifyManager.cancel(NOTIFY_ID);
        setOnAvailableBrataniaDataCallback(null);
        setChangeBrataniaStatusCallback(null);
    }

    @Override
    @Keep
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Dropping the callbacks keeps the service from calling into a client that is no longer
        // bound.
        setChangeBrataniaStatusCallback(null);
        setOnAvailableBrataniaDataCallback(null);

        // Returning false means onRebind is not called when a client binds again; onBind runs
        // instead.
        return false;
    }

    @Keep
    private void startBrataniaClient(BluetoothAdapter adapter) {
        // The client gets the adapter, the device and the correction as set by onStartCommand,
        // plus two listeners whose methods update this service.
        gpsClient = new GpsClient(adapter,
                getDevice(),
                getzCorrection(),
                new GpsClient.OnAvailableData() {
                    @Override
                    public void onAvailablePosition(GpsData gpsData) {
                        // Each position restarts the watchdog: e.g. fixes 10 s apart keep pushing
                        // the timeout out, and it fires only after a full two-minute gap.
                        if (mWatchdog != null) {
                            mWatchdog.cancel();
                        }

                        mWatchdog = new Timer();
                        mWatchdog.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread, which is why the flags are read
                                // through the synchronized getters.
                                mLog.logInfo("Timeout available position");

                                if (isNotificationStatusEnable() && isNotificationEnable())
                                    notifyStatus(getString(R.string.bratania_notify_no_msg));

                            }
                        }, 120000L);

                        // Stored before notifying, so a callback that calls getLastGpsData() gets
                        // this fix.
                        setLastGpsData(gpsData);
                        // Fix quality 0 means no position: only a status message is shown and
                        // notifyData is skipped, but the data callback below still receives the
                        // fix.
                        if (getLastGpsData().getFixQuality() == 0) {
                            if (isNotificationStatusEnable() && isNotificationEnable())
                                notifyStatus(getString(R.string.bratania_notify_no_gps));
                        } else {
                            if (isNotificationEnable())
                                notifyData(
                                        gpsData.getHour(),
                                        gpsData.getMin(),
                                        gpsData.getSec(),
                                        gpsData.getLatitude(),
                                        gpsData.getLongitude(),
                                        gpsData.getAltitude(),
                                        gpsData.getAltitudeElli(),
                                        gpsData.getLatLonError(),
                                        gpsData.getAltError(),
                                        gpsData.getFixQualityGeins(),
                                        gpsData.getFixQuality(),
                                        gpsData.getGeinsUsage()
                                );
                        }

                        // The getter is called twice, so a callback set to null between the check
                        // and the call would lead to a null dereference.
                        if (getOnAvailableBrataniaDataCallback() != null)
                            getOnAvailableBrataniaDataCallback().onDataAvailable(getLastGpsData());
                    }
                },
                new GpsClient.OnStatusListener() {
                    @Override
                    public void onConnectionError(String intent) {
                        // A failed connection sends no more positions, so the pending watchdog is
                        // cancelled instead of letting it report a timeout.
                        if (mWatchdog != null) {
                            mWatchdog.cancel();
                        }

                        if (isNotificationStatusEnable() && isNotificationEnable())
                            notifyStatusError(getString(R.string.bratania_notify_err_conn));

                        // The status is set before the callback so a listener reading
                        // getCurrentBrataniaStatus() sees the new value.
                        setCurrentBrataniaStatus(ERROR);

                        if (getChangeBrataniaStatusCallback() != null) {
                            getChangeBrataniaStatusCallback().onBrataniaError(intent);
                        }
                    }

                    @Override
                    public void onDeviceDisconnect() {
                        if (mWatchdog != null) {
                            mWatchdog.cancel();
                        }

                        if (isNotificationStatusEnable() && isNotificationEnable())
                            notifyStatusError(getString(R.string.bratania_notify_no_conn));

                        // Set before the callback, like the error path, so listeners read the new
                        // status.
                        setCurrentBrataniaStatus(DISCONNECT);

                        Log.d("CheckFLowService", "Disconnect device");

                        if (getChangeBrataniaStatusCallback() != null) {
                            getChangeBrataniaStatusCallback().onBrataniaDisconnected();
                        }
                    }

                    @Override
                    public void onDeviceConnect() {
                        Log.d("CheckFLowService", "Connect device");
                        // Connecting does not touch the watchdog; it is armed only by the first
                        // position.
                        if (isNotificationStatusEnable() && isNotificationEnable())
                            notifyStatus(getString(R.string.bratania_notify_connesso));

                        setCurrentBrataniaStatus(CONNECT);

                        if (getChangeBrataniaStatusCallback() != null) {
                            getChangeBrataniaStatusCallback().onBrataniaConnected();
                        }

                    }
                });
        gpsClient.connect();
    }

    @Keep
    private void stopBrataniaClient() {
        // Does nothing when the client exists but is not connected; the reference is then kept,
        // and the next start request replaces it.
        if (gpsClient != null && gpsClient.isConnected()) {
            gpsClient.requestStop();
            // Cleared so onStartCommand sees a null client and builds a new one on the next start.
            gpsClient = null;
        }
    }

    private void notifyData(
            int h,
            int m,
            int s,
            double latitudeDecDeg,
            double longitudeDecDeg,
            double altOrto,
            double altElli,
            double prec,
            double altPre,
            int fixQualityGeins,
            int fixQuality,
            boolean geinsUsage
    ) {
        // Fields are not zero-padded, e.g. 9, 5, 3 gives "time: 9:5:3".
        String msg = "time: " + h + ":" + m + ":" + s + "\n";
        msg += "Lat: " + DF.format(latitudeDecDeg) + " Lon: " + DF.format(longitudeDecDeg) + " Altorto: " + DFALT.format(altOrto) + " Altelli: " + DFALT.format(altElli) + " s.l.m";

        // When geinsUsage is true, the fix-quality pair replaces both accuracy lines.
        if (!geinsUsage) {
            // Zero means the accuracy is not known and shows the "nd" string; a positive value
            // below 1 is shown in centimetres, e.g. 0.25 becomes "25.0cm", while 1.5 stays "1.5m".
            if (prec != 0) {
                String u = "m";
                if (prec > 0 && prec < 1) {
                    prec *= 100;
                    u = "cm";
                }
                msg += "\n" + this.getString(R.string.accuratezza, String.valueOf(prec) + u);
            } else
                msg += "\n" + this.getString(R.string.accuratezza_nd);

            // Same rule for the height accuracy: 0 is shown as not known, and 0.4 becomes
            // "40.0cm".
            if (altPre != 0) {
                String u = "m";
                if (altPre > 0 && altPre < 1) {
                    altPre *= 100;
                    u = "cm";
                }
                msg += "\n" + this.getString(R.string.accuratezza_height, String.valueOf(altPre) + u);
            } else
                msg += "\n" + this.getString(R.string.accuratezza_height_nd);
        } else {
            msg += "\nQuality GGA: " + fixQuality + " Quality Geins(Max prec.2): " + fixQualityGeins;
        }

        // The fixed-position icon tells a data notification apart from a status one, which uses
        // the without-fix icon on the same builder.
        notificationPositive.setSmallIcon(R.drawable.ic_bratania_connected_fixed);
        notificationPositive.setContentText(msg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        notificationPositive.setStyle(style);
        notifyManager.notify(NOTIFY_ID, notificationPositive.build());
    }

    /**
     * Reuses the positive builder, so the disconnect action stays on connected, no-fix and timeout
     * messages.
     */
    private void notifyStatus(String msg) {
        notificationPositive.setSmallIcon(R.drawable.ic_bratania_connected_without_fix);
        notificationPositive.setContentText(msg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        notificationPositive.setStyle(style);
        notifyManager.notify(NOTIFY_ID, notificationPositive.build());
    }

    /**
     * Uses the negative builder so error messages offer the reconnect action; posting under
     * NOTIFY_ID replaces any positive notification.
     */
    private void notifyStatusError(String msg) {
        notificationNegative.setSmallIcon(R.drawable.ic_bratania_not_connected);
        notificationNegative.setContentText(msg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        notificationNegative.setStyle(style);
        notifyManager.notify(NOTIFY_ID, notificationNegative.build());
    }


    /**
     * Restituisce lo stato corrente del servizio.
     *
     * @return Stato del servizio.
     */
    @Keep
    public synchronized int getCurrentBrataniaStatus() {
        // Synchronized with the setter because the client callbacks write this value while bound
        // clients read it.
        return currentBrataniaStatus;
    }

    /**
     * Imposta lo stato corrente per il servizio.
     *
     * @param currentBrataniaStatus Stato del servizio.
     */
    @Keep
    private synchronized void setCurrentBrataniaStatus(int currentBrataniaStatus) {
        this.currentBrataniaStatus = currentBrataniaStatus;
    }

    /**
     * Restituisce il dispositivo remoto Bratania.
     *
     * @return Device bluetooth.
     */
    @Keep
    public synchronized BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Imposta il dispositivo da utilizzare.
     *
     * @param device Device bluetooth.
     */
    @Keep
    private synchronized void setDevice(BluetoothDevice device) {
        // Read back by startBrataniaClient and by the reconnect intent built in onStartCommand.
        this.device = device;
    }

    /**
     * Restituisce l'ultima posa misurata dal GNSS.
     *
     * @return Posa misurata.
     */
    @Keep
    public synchronized GpsData getLastGpsData() {
        return lastGpsData;
    }

    /**
     * Imposta l'ultima posa misurata dal GNSS.
     *
     * @param lastGpsData Posa misurata.
     */
    @Keep
    private synchronized void setLastGpsData(GpsData lastGpsData) {
        this.lastGpsData = lastGpsData;
    }

    @Keep
    private synchronized OnChangeBrataniaStatusCallback getChangeBrataniaStatusCallback() {
        return statusCallback;
    }

    @Keep
    private synchronized OnAvailableBrataniaDataCallback getOnAvailableBrataniaDataCallback() {
        return dataCallback;
    }

    /**
     * Shortcut per impostare il callback per l'aggiornamento della posizione dal GNSS.
     *
     * @param dataCallback Riferimento al callback.
     */
    @Keep
    public synchronized void setOnAvailableBrataniaDataCallback(OnAvailableBrataniaDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Shortcut per impostare il callback per la notifica del cambiamento di stato al GPS/GNSS.
     *
     * @param statusCallback Riferimento al callback.
     */
    @Keep
    public synchronized void setChangeBrataniaStatusCallback(OnChangeBrataniaStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * Restituisce se la notifica è abilitata per il GPS/GNSS.
     *
     * @return {@code true} se abilita.
     */
    @Keep
    public synchronized boolean isNotificationEnable() {
        // Gates data notifications alone, and status and error notifications together with
        // isNotificationStatusEnable.
        return isNotificationEnable;
    }

    /**
     * Imposta la notifica da mostrare all'interno del system tray.
     *
     * @param notificationEnable Stato della notifica.
     */
    @Keep
    private synchronized void setNotificationEnable(boolean notificationEnable) {
        isNotificationEnable = notificationEnable;
    }

    /**
     * Restituisce se la notifica dello stato è abilitata per il GPS/GNSS.
     *
     * @return {@code true} se abilita.
     */
    @Keep
    public synchronized boolean isNotificationStatusEnable() {
        return isNotificationStatusEnable;
    }

    /***
     * Imposta la notifica dello stato del GPS/GNSS da mostrare all'interno del system tray.
     * @param notificationEnable Stato della notifica.
     */
    @Keep
    private synchronized void setNotificationStatusEnable(boolean notificationEnable) {
        isNotificationStatusEnable = notificationEnable;
    }

    /**
     * Restituisce il titolo della notifica da visualizzare.
     *
     * @return Titolo della notifica.
     */
    @Keep
    public synchronized String getTitle() {
        return title;
    }

    /**
     * Imposta il titolo da visualizzare per la notifica
     *
     * @param title Titolo.
     */
    @Keep
    private synchronized void setTitle(String title) {
        this.title = title;
    }

    /**
     * Restituisce l'attuale correzione sull'altimetria della lettura del GPS.
     *
     * @return Valore di correzione.
     */
    @Keep
    public synchronized double getzCorrection() {
        return zCorrection;
    }

    /**
     * Imposta una nuova correzione sull'altimetria del GPS/GNSS.
     *
     * @param zCorrection Valore di correzione.
     */
    @Keep
    private synchronized void setzCorrection(double zCorrection) {
        this.zCorrection = zCorrection;
    }

    /**
     * Arresta il servizio GPS/GNSS.
     */
    @Keep
    public static void stopBrataniaService(Activity activity) {
        // Goes through startService rather than stopService, so onStartCommand only drops the
        // client and the service stays alive.
        Intent stopIntent = new Intent(activity, BrataniaService.class);
        stopIntent.setAction(BRATANIA_STOP_SERVICE_ACTION);
        activity.startService(stopIntent);
    }


    /**
     * <p>
     * Callback relativo al cambiamento de stato del GPS/GNSS.
     * </p>
     */
    @Keep
    public interface OnChangeBrataniaStatusCallback {
        /**
         * Called after currentBrataniaStatus is updated, for connect, disconnect and error events;
         * onBrataniaError receives the message given by the client.
         */
        @Keep
        void onBrataniaConnected();

        @Keep
        void onBrataniaDisconnected();

        @Keep
        void onBrataniaError(String msg);
    }

    /**
     * <p>
     * Callback relativo all'aggiornamento della posa misurata dal GPS/GNSS.
     * </p>
     */
    @Keep
    public interface OnAvailableBrataniaDataCallback {
        /**
         * Called after each position, even one with fix quality 0, with the value just stored as
         * the last fix.
         */
        void onDataAvailable(GpsData gpsData);
    }

    /**
     * <p>
     * Binder del servizio GPS/GNSS.
     *
     */
    @Keep
    public class BrataniaServiceBinder extends Binder {
        /**
         * Returns the running instance itself, so bound clients call its public methods directly
         * in the same process.
         */
        public BrataniaService getService() {
            return BrataniaService.this;
        }
    }

}
