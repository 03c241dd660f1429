/*
 * Event posted when a link closes; its constructor argument is not stored.
 */
package beltabex;

public class ConnectionClosedEvent {
    public ConnectionClosedEvent(boolean connected) {

    }
}
