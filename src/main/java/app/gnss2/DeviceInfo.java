/*
 * Holds the auto-tracking flag and two satellite PRN strings, defaulting to tracking on.
 */
package app.gnss2;

public class DeviceInfo {
    public boolean autoTracking;
    public String sat1Prn;
    public String sat2Prn;

    public DeviceInfo() {
        super();
        this.autoTracking = true;
        this.sat1Prn = "129";
        this.sat2Prn = "137";
    }

    /**
     * Starts from the defaults and then takes all three values from meta, which must be non-null.
     */
    public DeviceInfo(final DeviceInfo meta) {
        super();
        this.autoTracking = true;
        this.sat1Prn = "129";
        this.sat2Prn = "137";
        if (this != meta) {
            this.autoTracking = meta.autoTracking;
            this.sat1Prn = meta.sat1Prn;
            this.sat2Prn = meta.sat2Prn;
        }
    }
}
