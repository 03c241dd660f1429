/*
 * Runs one NTRIP or plain TCP correction-stream session over a SocketClient and routes the stream
 * to the receiver. After connect opens the caster connection, StateListener sends the request from
 * buildRequest in NTRIP mode. Once the caster accepts it, or at once in TCP mode, it starts
 * reconnectTask, a one-second tick on the main looper that uploads a GGA sentence and drops the
 * link when data stops. connectRaw instead fetches the caster's source table into
 * SourceTableManager. Incoming bytes reset the silence counter and go to onDataReceived, while
 * status changes are posted through EventPoster and DataHub.
 */
package app.ntrip;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.activity.AppHelper;
import app.io.DisconnectReason;
import encoding.Charsets;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.v5.R;
import events.EventPoster;
import hub.DataHub;
import gnss.receiver.DeviceManager;
import text.StringFormat;
import unnamed.AntennaCodes;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class NtripClient extends StreamDataReceiver
{
    static NtripClient instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a source-table fetch from connectRaw is running; it changes the request path, how
     * incoming data is consumed and the silence timeout.
     */
    private boolean rawMode = false;
    /**
     * Set once the first reply chunk has been examined, so only that chunk is searched for a
     * caster status line.
     */
    private boolean headerReceived = false;
    private boolean enabled = true;
    /**
     * Exposed through getReconnectInterval; StateListener sets it to 2 after a good login and
     * raises it after failures.
     */
    private int reconnectInterval = 2;
    private CorsConnectMode mode = CorsConnectMode.CORS_CONNECT_MODE_NTRIP;
    private String mountPoint = "";
    private int port = 0;
    private String user = "";
    private String password = "";
    private String sourceName = "";

    /**
     * Counts one-second ticks since data last arrived; onData sets it to 0, and reconnectTask
     * disconnects once it passes its limit.
     */
    private final AtomicInteger retryCounter = new AtomicInteger();
    private String latestGga = "";
    /**
     * Seconds since the last GGA upload, advanced once per tick.
     */
    private int idleSeconds = 0;
    private boolean fixedPosition = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    private int ggaInterval = 3;

    /**
     * This does not reconnect. It is a one-second heartbeat that reposts itself at the end of
     * every run until StateListener removes it on status cases 2 or 3.
     */
    private final Runnable reconnectTask = new Runnable()
    {
        @Override
        public void run()
        {
            if(!NtripClient.this.rawMode)
            {
                // With a fixed position the sentence is rebuilt on every tick so its UTC time
                // stays current; otherwise latestGga holds whatever setGga last stored.
                if(NtripClient.this.fixedPosition)
                {
                    NtripClient.refreshGga(NtripClient.this);
                }
                else
                {
                    AppHelper. ensureDevice();
                }
                // With ggaInterval 3, a send sets idleSeconds to 0 and the increment below makes
                // it 1. The next send comes when it reaches 4, so sentences go out every 4
                // seconds. Starting at 10 after login makes the first send immediate.
                if(NtripClient.this.latestGga.length() > 0 && NtripClient.this.idleSeconds > NtripClient.this.ggaInterval)
                {
                    NtripClient.this.idleSeconds = 0;
                    NtripClient.this.connection.sendMessage(NtripClient.this.latestGga);
                }
            }

            ++NtripClient.this.idleSeconds;
            // Raw source-table fetches give up after 5 silent ticks, streaming sessions after 31;
            // the counter is cleared before disconnecting so a new session starts from 0.
            int retryValue = NtripClient.this.retryCounter.incrementAndGet();

            if(NtripClient.this.rawMode && retryValue > 4)
            {
                NtripClient.this.retryCounter.set(0);
                NtripClient.this.connection.disconnect(DisconnectReason.Programmatic);
            }
            else if(retryValue > 30)
            {
                NtripClient.this.retryCounter.set(0);
                NtripClient.this.connection.disconnect(DisconnectReason.Programmatic);
            }

            NtripClient.this.handler.postDelayed(NtripClient.this.reconnectTask, 1000L);
        }
    };

    private final SocketClient connection = new SocketClient();

    private NtripClient()
    {
        connection.setListener(new StateListener());
    }

    /**
     * Rebuilds the sentence from the coordinates stored by setFixedPosition.
     */
    static void refreshGga(NtripClient client)
    {
        client.latestGga = buildGgaSentence(client.latitude, client.longitude);
    }

    /**
     * XORs every character after an optional leading '$' and appends the result as two uppercase
     * hex digits, adding the '$' if it was absent. For "AB": 0x41 ^ 0x42 = 0x03, giving "$AB*03".
     */
    private static String wrapWithChecksum(String body)
    {
        int start = body.charAt(0) == '$' ? 1 : 0;
        int checksum = 0;

        for(int i = start; i < body.length(); ++i)
        {
            checksum ^= body.charAt(i);
        }

        checksum &= 0xFF;
        return body.charAt(0) == '$'
                ? StringFormat.formatWithLocale(Locale.ENGLISH, "%s*%02X", body, checksum)
                : StringFormat.formatWithLocale(Locale.ENGLISH, "$%s*%02X", body, checksum);
    }

    public static synchronized NtripClient getInstance()
    {
        if(NtripClient.instance == null)
        {
            NtripClient.instance = new NtripClient();
        }
        return NtripClient.instance;
    }

    /**
     * Builds an NMEA GGA sentence for the current UTC time and the given position with constant
     * quality fields, since no receiver data is involved; any exception leaves the empty result.
     */
    public static String buildGgaSentence(double latitude, double longitude)
    {
        String result = "";

        try
        {
            Date currentDate = new Date();
            // shift local time to UTC
            Date adjustedDate = new Date(currentDate.getTime() + currentDate.getTimezoneOffset() * 60 * 1000L);
            int hours = adjustedDate.getHours();
            int minutes = adjustedDate.getMinutes();
            // Only whole seconds are kept, as hundredths: 7 s becomes 700, printed as 07.00.
            // Values of 60 or 61, which Date.getSeconds allows, are capped to 59.00.
            int hundredths = adjustedDate.getSeconds() * 100;

            if(hundredths >= 6000)
            {
                hundredths = 5900;
            }

            String latitudeDirection = latitude >= 0.0D ? "N" : "S";
            double absoluteLatitude = Math.abs(latitude);
            // Splits into degrees and decimal minutes: 31.5 gives 31 and 30.0, printed as
            // 3130.00000000 with N; -121.25 gives 121 and 15.0, printed as 12115.00000000 with W.
            int latitudeDegrees = (int)Math.floor(absoluteLatitude);
            double latitudeMinutes = (absoluteLatitude - latitudeDegrees) * 60.0D;

            // Keeps minutes from printing as 60.00000000 when the fraction rounds up to it.
            if(latitudeMinutes + 1.0E-8D >= 60.0D)
            {
                latitudeMinutes = 59.99999999D;
            }

            String longitudeDirection = longitude >= 0.0D ? "E" : "W";
            double absoluteLongitude = Math.abs(longitude);
            int longitudeDegrees = (int)Math.floor(absoluteLongitude);
            double longitudeMinutes = (absoluteLongitude - longitudeDegrees) * 60.0D;

            if(longitudeMinutes + 1.0E-8D >= 60.0D)
            {
                longitudeMinutes = 59.99999999D;
            }

            String body = "GPGGA,"
                    + StringFormat.formatWithLocale(Locale.ENGLISH, "%02d%02d%05.2f,", hours, minutes, (double)hundredths / 100.0D)
                    + StringFormat.formatWithLocale(Locale.ENGLISH,
                    "%02d%011.8f,%s,%03d%011.8f,%s,",
                    latitudeDegrees,
                    latitudeMinutes,
                    latitudeDirection,
                    longitudeDegrees,
                    longitudeMinutes,
                    longitudeDirection);

            // The constant tail reports fix quality 1, 12 satellites, HDOP 1.0, zero altitude and
            // geoid separation in M, and empty differential age and station fields.
            body = body + "1,12,1.0,0.000,M,0.000,M,,";
            result = wrapWithChecksum(body);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public double getLatitude()
    {
        return this.latitude;
    }

    public double getLongitude()
    {
        return this.longitude;
    }

    /**
     * Credentials use Base64 flag 2 (NO_WRAP) so no line break lands inside the header. Raw mode
     * asks for the root path, which an NTRIP caster answers with its source table; otherwise the
     * path is sourceName. The final blank line ends the request.
     */
    public String buildRequest()
    {
        String credentials = Base64.encodeToString((this.user + ":" + this.password).getBytes(), 2);

        String request;

        if(this.rawMode)
        {
            request = "GET / HTTP/1.0\r\n";
        }
        else
        {
            request = "GET /";
            request = request + this.sourceName;
            request = request + " HTTP/1.0\r\n";
        }

        request = request + String.format("User-Agent: NTRIP ExampleRoverA/%s\r\n", AppHelper.VERSION_NAME);
        request = request + "Accept: */*\r\n";
        request = request + "Connection: close\r\n";
        request = request + "Authorization: Basic ";
        request = request + credentials;
        request = request + "\r\n\r\n";

        return request;
    }

    public int getReconnectInterval()
    {
        return this.reconnectInterval;
    }

    /**
     * Needs a non-empty sourceName, a non-empty mountPoint (used as the host) and a positive port;
     * otherwise nothing follows the dump-file close. Any open connection is dropped first, and the
     * blocking connect runs on a new thread so the caller is not held.
     */
    public void connect()
    {
        this.closeDumpFile();

        if(this.connection != null && this.sourceName.length() != 0)
        {
            if(this.connection.isConnected())
            {
                this.connection.disconnect(DisconnectReason.Programmatic);
            }

            if(!this.mountPoint.isEmpty() && this.port > 0)
            {
                this.rawMode = false;
                this.connection.host = this.mountPoint;
                this.connection.port = this.port;
                this.headerReceived = false;
                (new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            NtripClient.this.connection.connect();
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }

                    }
                })).start();
            }
        }

    }

    /**
     * Works only in NTRIP mode and needs no sourceName, since the path is root. The old source
     * table is cleared first so this fetch is not mixed with earlier entries.
     */
    public void connectRaw()
    {
        if(this.connection != null && this.mode == CorsConnectMode.CORS_CONNECT_MODE_NTRIP)
        {
            if(this.connection.isConnected())
            {
                this.connection.disconnect(DisconnectReason.Programmatic);
            }

            if(!this.mountPoint.isEmpty() && this.port > 0)
            {
                this.rawMode = true;
                this.connection.host = this.mountPoint;
                this.connection.port = this.port;
                SourceTableManager.getInstance().clear();
                (new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        NtripClient.this.connection.connect();
                    }
                })).start();
            }
        }

    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setFixedPosition(boolean fixedPosition, double latitude, double longitude)
    {
        this.fixedPosition = fixedPosition;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setServer(CorsConnectMode connectMode, String mountPoint, int port)
    {
        this.mode = connectMode;
        this.mountPoint = mountPoint;
        this.port = port;
    }

    /**
     * Also resets the fixed position to 0,0 and clears dumpEnabled. A ggaInterval of -1 keeps the
     * current value; any other is raised to at least 1, so 0 becomes 1.
     */
    public void configure(CorsConnectMode connectMode, String mountPoint, int port, String user, String password, String sourceName, int ggaInterval)
    {
        this.mode = connectMode;
        this.mountPoint = mountPoint;
        this.port = port;
        this.user = user;
        this.password = password;
        this.sourceName = sourceName;
        this.dumpEnabled = false;
        this.fixedPosition = false;
        this.latitude = 0.0D;
        this.longitude = 0.0D;

        if(ggaInterval != -1)
        {
            this.ggaInterval = Math.max(1, ggaInterval);
        }

    }

    public void setAutoGga(boolean enabled)
    {
        this.dumpEnabled = enabled;
    }

    @Override
    protected String getDeviceName()
    {
        // Falls back to a constant name when sourceName is null or empty.
        return this.sourceName != null && !this.sourceName.isEmpty() ? this.sourceName : "UNKMNTPT";
    }

    public void disconnect(DisconnectReason reason)
    {
        this.closeDumpFile();

        if(this.connection == null)
        {
            return;
        }

        this.connection.disconnect(reason);
    }

    public boolean isConnected()
    {
        return this.connection == null ? false : this.connection.isConnected();
    }

    /**
     * Ignored while a fixed position is set, because reconnectTask rebuilds latestGga from the
     * fixed coordinates on every tick.
     */
    public void setGga(String sentence)
    {
        if(!this.fixedPosition)
        {
            this.latestGga = sentence;
        }
    }

    /**
     * Turns SocketClient status codes and data chunks into client state changes, user messages and
     * DataHub updates.
     */
    class StateListener implements ConnectionListener
    {
        StateListener()
        {
        }

        public void onStatus(int status)
        {
            // SocketClient's codes 2 connected, 3 disconnected, 4 lost, 5 failed give cases 1 to 4
            // (code - 1); 8 waiting, 9 data and 10 sent fall to default. GUESS: the order of 2-4.
            switch(AntennaCodes.indexOf(status))
            {
            default:
                break;
            // A failure adds 2 to reconnectInterval while it is below 10: from 2 it goes 4, 6, 8,
            // 10 and stops; from 5 it goes 7, 9, 11.
            case 4:
                if(NtripClient.this.dumpEnabled)
                {
                    NtripClient.this.closeDumpFile();
                }

                if(NtripClient.this.reconnectInterval < 10)
                {
                    NtripClient.this.reconnectInterval += 2;
                }

                if(NtripClient.this.rawMode)
                {
                    EventPoster.postFlagEvent(false);
                }
                else
                {
                    EventPoster.postStringEvent(AppHelper.getString(R.string.toast_connect_failed));
                }

                DataHub.getInstance().setBusy(false);
                DataHub.getInstance().notifyStateChanged(NtripClient.this);
                break;
            // The heartbeat is removed so no further ticks send on or disconnect a closed link.
            // Raw mode reports success only if the source table gained entries before the close.
            case 3:
                if(NtripClient.this.dumpEnabled)
                {
                    NtripClient.this.closeDumpFile();
                }

                NtripClient.this.handler.removeCallbacks(NtripClient.this.reconnectTask);
                if(NtripClient.this.rawMode && SourceTableManager.getInstance().getSourceCount() != 0)
                {
                    EventPoster.postFlagEvent(true);
                }
                else if(NtripClient.this.rawMode)
                {
                    EventPoster.postFlagEvent(false);
                }
                else
                {
                    NtripClient.this.reconnectInterval = 5;
                    EventPoster.postStringEvent(AppHelper.getString(R.string.command_function_set_disconnect_network));
                }

                // The restart depends on the configured device model alone, whatever the mode.
                if(GpsConfig.getInstance().getDeviceModel().isDeviceRestartEnabled())
                {
                    DeviceManager.getInstance().restart();
                }

                DataHub.getInstance().setBusy(false);
                DataHub.getInstance().notifyStateChanged(NtripClient.this);
                break;
            case 2:
                if(NtripClient.this.dumpEnabled)
                {
                    NtripClient.this.closeDumpFile();
                }

                NtripClient.this.handler.removeCallbacks(NtripClient.this.reconnectTask);
                if(!NtripClient.this.rawMode)
                {
                    EventPoster.postStringEvent(AppHelper.getString(R.string.command_function_set_disconnect_network));
                }

                DataHub.getInstance().setBusy(false);
                DataHub.getInstance().notifyStateChanged(NtripClient.this);
                break;
            case 1:
                if(NtripClient.this.dumpEnabled)
                {
                    NtripClient.this.closeDumpFile();
                }

                // Only NTRIP sends a request, then falls through to the break. Plain TCP gets no
                // login reply, so the state that "ICY 200 OK" would set is set here and the
                // heartbeat starts at once.
                switch(NtripClient.this.mode)
                {
                case CORS_CONNECT_MODE_NTRIP:
                    NtripClient.this.connection.sendMessage(NtripClient.this.buildRequest());
                case CORS_CONNECT_MODE_ZHD:
                case CORS_CONNECT_MODE_HUACE:
                default:
                    break;
                case CORS_CONNECT_MODE_TCP:
                    NtripClient.this.reconnectInterval = 2;
                    NtripClient.this.handler.post(NtripClient.this.reconnectTask);
                    NtripClient.this.idleSeconds = 10;
                    NtripClient.this.headerReceived = true;
                }

                // The corrections go to the connected receiver, as RadioController hands them
                // on for the Bluetooth radio.
                NtripClient.this.setListener(DeviceManager.getInstance().getTextDevice());
                DataHub.getInstance().setBusy(false);
                DataHub.getInstance().notifyStateChanged(NtripClient.this);
                DataHub.getInstance().addReceiver(NtripClient.this);
            }

        }

        /**
         * Every chunk clears retryCounter, which is what keeps the heartbeat from disconnecting a
         * live stream.
         */
        public void onData(int length, byte[] data)
        {
            NtripClient.this.retryCounter.set(0);
            if(NtripClient.this.rawMode)
            {
                String sourceText = new String(data, 0, length, Charsets.DEFAULT);
                SourceTableManager.getInstance().appendText(sourceText, false);
            }
            else
            {
                // Only the first chunk is inspected, and every branch sets headerReceived, so a
                // reply split across chunks is judged by its first part. The header chunk still
                // goes to onDataReceived along with all later data.
                if(!NtripClient.this.headerReceived)
                {
                    String responseText = new String(data, 0, length, Charsets.DEFAULT);
                    // A successful login: the interval is reset and the heartbeat starts with
                    // idleSeconds at 10, so the first GGA goes out on its first tick.
                    if(responseText.contains("ICY 200 OK"))
                    {
                        NtripClient.this.reconnectInterval = 2;
                        NtripClient.this.handler.post(NtripClient.this.reconnectTask);
                        NtripClient.this.idleSeconds = 10;
                        NtripClient.this.headerReceived = true;
                        EventPoster.postStringEvent(AppHelper.getString(R.string.string_login_succeed));
                    }
                    else if(responseText.contains("401 Unauthorized"))
                    {
                        NtripClient.this.reconnectInterval = 10;
                        NtripClient.this.headerReceived = true;
                        EventPoster.postStringEvent(AppHelper.getString(R.string.string_login_failed));
                    }
                    else if(responseText.contains("SOURCETABLE 200 OK"))
                    {
                        NtripClient.this.reconnectInterval = 5;
                        NtripClient.this.headerReceived = true;
                        EventPoster.postStringEvent(AppHelper.getString(R.string.toast_mount_point_not_exist));
                    }
                    else
                    {
                        // Any other reply text is shown to the user unless the connection uses a
                        // local socket.
                        if(!NtripClient.this.connection.isUsingLocalSocket())
                        {
                            try
                            {
                                EventPoster.postStringEvent(new String(data, 0, length, Charsets.DEFAULT));
                            }
                            catch(Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }

                        NtripClient.this.headerReceived = true;
                    }
                }

                NtripClient.this.onDataReceived(length, data);
            }

        }
    }
}
