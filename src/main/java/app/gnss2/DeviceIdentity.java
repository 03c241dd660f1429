package app.gnss2;

/**
 * Identity of the GNSS board inside the receiver, as its GPS.INFO replies report it.
 */
public class DeviceIdentity {
    public String model = "";
    public String serial = "";
    public String firmware = "";
    public String availableModel = "";
    public String functionality = "";
}
