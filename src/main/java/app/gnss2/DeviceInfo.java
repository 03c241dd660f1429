package app.gnss2;

public class DeviceInfo {
    public boolean enabled;
    public String primaryId;
    public String secondaryId;

    public DeviceInfo() {
        super();
        this.enabled = true;
        this.primaryId = "129";
        this.secondaryId = "137";
    }

    /**
     * meta must not be null. Fields start at the defaults and are then overwritten from meta.
     */
    public DeviceInfo(final DeviceInfo meta) {
        super();
        this.enabled = true;
        this.primaryId = "129";
        this.secondaryId = "137";
        if (this != meta) {
            this.enabled = meta.enabled;
            this.primaryId = meta.primaryId;
            this.secondaryId = meta.secondaryId;
        }
    }
}
