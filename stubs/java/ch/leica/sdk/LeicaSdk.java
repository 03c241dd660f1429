// Stand-in for the Leica DISTO SDK (a device SDK that is not served): only the scan settings the app
// sets. No radio is driven; no device is ever found on this host.
package ch.leica.sdk;

public final class LeicaSdk {
    public static final ScanConfig scanConfig = new ScanConfig();

    public static final class ScanConfig {
        private boolean wifiAdapterOn;
        private boolean bleAdapterOn;

        public void setWifiAdapterOn(boolean on) {
            wifiAdapterOn = on;
        }

        public void setBleAdapterOn(boolean on) {
            bleAdapterOn = on;
        }

        public boolean isWifiAdapterOn() {
            return wifiAdapterOn;
        }

        public boolean isBleAdapterOn() {
            return bleAdapterOn;
        }
    }

    private LeicaSdk() {
    }
}
