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
        this.pair = new ApnInfo(2);
        this.store = new Stats();
        this.options = new Options();
    }
}
