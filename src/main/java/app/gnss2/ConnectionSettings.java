/*
 * Holds the settings of one correction data link: protocol, host and port, APN and caster account
 * details, a peer link, authentication, timing and retry options, plus fields the receiver reports
 * back about its network module. copyFrom copies the link settings into this instance's own
 * holders and leaves the reported status fields and the frequency-hopping report untouched.
 */
package app.gnss2;

import network.ApnInfo;
import survey.network.MatrixHolder;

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
    // What the receiver reports about its network module (ReceiverBase, DeviceCommandParser).
    public String availableNetModes;
    public int baud;
    public String localIp;
    public String status;
    public String errorText;
    public String signalLevel;
    public String operatorName;
    public String statusRaw;
    /** The receiver's frequency-hopping report (South receivers, network.allpara fields 12-14). */
    public final FrequencyHopping frequencyHopping = new FrequencyHopping();

    /**
     * Three strings filled from the receiver's hopping report; each starts empty, and the holder
     * field is final, so it is updated in place rather than replaced.
     */
    public static class FrequencyHopping {
        public String system = "";
        public String protocol = "";
        public String id = "";
    }

    /**
     * New settings start as an NTRIP link with five retries, no timeout, every flag off and every
     * string empty.
     */
    public ConnectionSettings() {
        super();
        this.type = CorrectionProtocol.NTRIP_3;
        this.host = "";
        this.port = "";
        // userInfo: APN name, user, password. clientInfo: caster mount point, address (sum = host,
        // count = port) and account (user, password), as the command builders read them.
        this.userInfo = new ApnInfo(3);
        this.userInfo.first = "";
        this.userInfo.second = "";
        this.userInfo.third = "";
        this.masterConfig = new PeerConfig();
        this.clientInfo = new ApnInfo(2);
        this.clientInfo.first = "";
        // Built with mode 2, so the holder starts with the default address string and port in
        // place of a coordinate sum.
        this.clientInfo.second = new CentroidAccumulator(2);
        this.clientInfo.third = new DualSlot(0);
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
        this.availableNetModes = "";
        this.baud = 0;
        this.localIp = "";
        this.status = "";
        this.errorText = "";
        this.signalLevel = "";
        this.operatorName = "";
        this.statusRaw = "";
    }

    /**
     * The source must be non-null; copying onto itself does nothing. Returns this so calls can be
     * chained.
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
            // ApnInfo.copyFrom shares the address and account holders: give this copy its own.
            final CentroidAccumulator address = new CentroidAccumulator(2);
            // The casts rely on the source's clientInfo holding a CentroidAccumulator and a
            // DualSlot, as the constructor sets up.
            address.sum = ((CentroidAccumulator) meta.clientInfo.second).sum;
            address.count = ((CentroidAccumulator) meta.clientInfo.second).count;
            this.clientInfo.second = address;
            final DualSlot account = new DualSlot(0);
            account.first = ((DualSlot) meta.clientInfo.third).first;
            account.second = ((DualSlot) meta.clientInfo.third).second;
            this.clientInfo.third = account;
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
