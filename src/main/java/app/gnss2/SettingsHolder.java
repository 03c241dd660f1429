package app.gnss2;

import network.ApnInfo;

public class SettingsHolder {
    public ConnectionType quality;
    public ApnInfo pair;
    public Options options;
    public Stats store;

    static {
        new SettingsHolder();
    }

    /**
     * Every field starts non-null; quality starts as ConnectionType.None_0.
     */
    public SettingsHolder() {
        this.quality = ConnectionType.None_0;
        // pair: the extended source's NTRIP mount point, address (sum = host, count = port) and
        // account (user, password), laid out as ConnectionSettings.clientInfo.
        this.pair = new ApnInfo(2);
        this.pair.first = "";
        this.pair.second = new CentroidAccumulator(2);
        this.pair.third = new DualSlot(0);
        this.store = new Stats();
        this.options = new Options();
    }
}
