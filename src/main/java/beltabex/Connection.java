/*
 * Abstract link that opens, queues CAN packets at its tail or head, reports its state and closes
 * with a reason; subclasses report through listener and pass received bytes to dataListener.
 */
package beltabex;

import app.io.DisconnectReason;

public abstract class Connection {
    protected ConnectionListener listener=null;
    protected DataListener dataListener=null;

    public abstract void open();
    public abstract void closeWithReason(DisconnectReason reason);
    public abstract int getMode();
    public abstract DeviceType getDeviceType();
    public abstract boolean isConnected();
    public abstract boolean enqueueLast(boolean dropIfFull,CanPacket packet);
    public abstract boolean enqueueFirst(boolean dropIfFull,CanPacket packet);
    public abstract boolean parseParams(String params);

}
