package beltabex;

/**
 * The owner of a Connection. BluetoothConnection reports its link state to the CommConnection
 * that owns it through this listener (see CommConnection.ServiceHandler).
 */
public interface ConnectionListener {
}
