/*
 * Base for UBX commands built around one UbxMessage: subclass constructors fill in the message
 * class, id and payload, and toBytes serialises it through buildBytes.
 */
package app.gnss.ubx;

public class UbxCommand extends UbxPacket {

    /**
     * Object constructor. Initialize object
     * @param version config version
     */
    public UbxCommand(int version, int type, String message) {
        super(version, type, message);
        this.message = new UbxMessage();
    }

    protected UbxMessage message;

    @Override
    public byte[] toBytes() { return buildBytes(); }

    protected byte[] buildBytes() {
        return message.toBytes();
    }

    @Override
    public boolean hasChecksum() {
        // Every command reports a checksum except instances of BaudDetect.
        return !(this instanceof BaudDetect);
    }

}
