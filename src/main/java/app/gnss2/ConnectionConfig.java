/*
 * Mutable holder of connection preferences with public fields and these defaults: five retries,
 * RTCM3 protocol, 1000 intervalMs, Normal precision, no proxy and no auto-reconnect.
 */
package app.gnss2;

public class ConnectionConfig {

        public int retries = 5;
        public CorrectionProtocol2 protocol = CorrectionProtocol2.RTCM3;
        public boolean useProxy = false;
        public int intervalMs = 1000;
        public String version = "1";
        public String apiKey = "";
        public String status = "";
        public PrecisionMode precision = PrecisionMode.Normal;
        public boolean autoReconnect = false;

        static {
            new ConnectionConfig();
        }
    }
