// Stand-in for the Leica DISTO SDK (not served): the link types of a device.
package ch.leica.sdk;

public final class Types {
    public enum ConnectionType {
        ble,
        wifiAP,
        wifiHotspot
    }

    private Types() {
    }
}
