/*
 * Stores one peer link: role, host, port, user, mount point, password and an enable flag, with the
 * role defaulting to MASTER|CLIENT.
 */
package app.gnss2;

public class PeerConfig {
    public String role;
    public String host;
    public String port;
    public String user;
    public boolean enabled;
    public String mountPoint;
    public String password;

    public PeerConfig() {
        super();
        this.role = "MASTER|CLIENT";
        this.host = "";
        this.port = "";
        this.user = "";
        this.enabled = false;
        this.mountPoint = "";
        this.password = "";
    }

    /**
     * Overwrites every field from other, which must be non-null.
     */
    public void copyFrom(final PeerConfig other) {
        this.role = other.role;
        this.host = other.host;
        this.port = other.port;
        this.user = other.user;
        this.enabled = other.enabled;
        this.mountPoint = other.mountPoint;
        this.password = other.password;
    }

    /**
     * The defaults set first are all replaced by copyFrom, so the result matches other field for
     * field.
     */
    public PeerConfig(final PeerConfig other) {
        super();
        this.role = "MASTER|CLIENT";
        this.host = "";
        this.port = "";
        this.user = "";
        this.enabled = false;
        this.mountPoint = "";
        this.password = "";
        this.copyFrom(other);
    }
}
