package app.gnss2;

import network.ApnInfo;
import survey.network.MatrixHolder;

/**
 * Correction-link settings. Defaults are NTRIP, 5 retries, a timeout of 0, TLS and reconnect off,
 * and empty strings elsewhere.
 */
public class ConnectionSettings {
    public CorrectionProtocol type;
    public String host;
    public String port;
    public ApnInfo userInfo;
    public PeerConfig masterConfig;
    public ApnInfo clientInfo;
    public MatrixHolder auth;
    public String mountPoint;
    public String password;
    public int timeout;
    public String userAgent;
    public int retryCount;
    public boolean useTls;
    public String proxy;
    public boolean autoReconnect;
    public boolean sendNmea;

    public ConnectionSettings() {
        super();
        this.type = CorrectionProtocol.NTRIP_3;
        this.host = "";
        this.port = "";
        this.userInfo = new ApnInfo(3);
        this.masterConfig = new PeerConfig();
        this.clientInfo = new ApnInfo(2);
        this.auth = new MatrixHolder(2, null);
        this.mountPoint = "";
        this.password = "";
        this.timeout = 0;
        this.userAgent = "";
        this.retryCount = 5;
        this.useTls = false;
        this.proxy = "";
        this.autoReconnect = false;
        this.sendNmea = false;
    }

    /**
     * meta must not be null. A self-copy does nothing. Nested credentials and peer settings are
     * copied into this object's own holders and not re-pointed at meta's. After copying, both
     * sides can change on their own. Returns this.
     */
    public ConnectionSettings copyFrom(final ConnectionSettings meta) {
        if (this != meta) {
            this.type = meta.type;
            this.host = meta.host;
            this.port = meta.port;
            this.userInfo.first = meta.userInfo.first;
            this.userInfo.second = meta.userInfo.second;
            this.userInfo.third = meta.userInfo.third;
            this.masterConfig.copyFrom(meta.masterConfig);
            this.clientInfo.copyFrom(meta.clientInfo);
            this.auth.data = meta.auth.data;
            this.mountPoint = meta.mountPoint;
            this.password = meta.password;
            this.timeout = meta.timeout;
            this.userAgent = meta.userAgent;
            this.retryCount = meta.retryCount;
            this.useTls = meta.useTls;
            this.proxy = meta.proxy;
            this.autoReconnect = meta.autoReconnect;
            this.sendNmea = meta.sendNmea;
        }
        return this;
    }

    static {
        new ConnectionSettings();
    }
}
