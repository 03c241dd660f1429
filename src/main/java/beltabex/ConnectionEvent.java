/*
 * Event telling whether a link has just connected or failed to connect.
 */
package beltabex;

public class ConnectionEvent {
    boolean connected;
    public ConnectionEvent(boolean connected) {
        this.connected=connected;
    }
    public boolean getConnected(){return connected;}
}
