/*
 * Builds a command described as "GNSS Config/Legacy", with class 0x06 and id 0x3E, whose payload
 * turns each of five constellations on or off from a GnssSystems set. The constructor derives an
 * enable byte and two flag bytes per system and lays them into a fixed 44-byte payload on the
 * inherited UbxMessage. UbxCommand.toBytes later serialises that message.
 */
package app.gnss.ubx;

public class GnssConfigMessage extends UbxCommand {

    /**
     * Input flags. Each one sets both the enable byte and the flag bytes of its own system's
     * block.
     */
    public static final class GnssSystems {
        public boolean gpsEnabled;
        public boolean glonassEnabled;
        public boolean galileoEnabled;
        public boolean beidouEnabled;
        public boolean qzssEnabled;
    }

    public GnssConfigMessage(int cmd_type, GnssSystems systems) {
        super(cmd_type, 9, "GNSS Config/Legacy");
        boolean gpsEnabled = systems.gpsEnabled;
        boolean glonassEnabled = systems.glonassEnabled;
        boolean galileoEnabled = systems.galileoEnabled;
        boolean beidouEnabled = systems.beidouEnabled;
        boolean qzssEnabled = systems.qzssEnabled;
        retries = 5; // max attempt count
        byte gpsEnabledByte     = (byte)(gpsEnabled ? 0x01 : 0);
        byte glonassEnabledByte = (byte)(glonassEnabled ? 0x01 : 0);
        byte galileoEnabledByte = (byte)(galileoEnabled ? 0x01 : 0);
        byte beidouEnabledByte  = (byte)(beidouEnabled ? 0x01 : 0);
        byte qzssEnabledByte    = (byte)(qzssEnabled ? 0x01 : 0);
        // A disabled system gets zero in both flag bytes. An enabled one gets 0x04 in the first,
        // and 0x10 in the second for GPS or 0x08 for GLONASS, Galileo and BeiDou.
        byte gpsEnabledFlagsByte1 = (byte)(gpsEnabled ? 0x04 : 0);
        byte gpsEnabledFlagsByte2 = (byte)(gpsEnabled ? 0x10 : 0);
        byte glonassEnabledFlagsByte1 = (byte)(glonassEnabled ? 0x04 : 0);
        byte glonassEnabledFlagsByte2 = (byte)(glonassEnabled ? 0x08 : 0);
        byte galileoEnabledFlagsByte1 = (byte)(galileoEnabled ? 0x04 : 0);
        byte galileoEnabledFlagsByte2 = (byte)(galileoEnabled ? 0x08 : 0);
        byte beidouEnabledFlagsByte1 = (byte)(beidouEnabled ? 0x04 : 0);
        byte beidouEnabledFlagsByte2 = (byte)(beidouEnabled ? 0x08 : 0);
        message.msgClass = (byte)0x06;
        message.msgId = (byte)0x3E;
        // Four leading bytes, then five 8-byte blocks in the order GPS, GLONASS, Galileo, BeiDou,
        // QZSS. Each block holds a first byte, two flag bytes, a zero, the enable byte, then 0x00
        // 0x01 0x00. Example: with only GPS enabled, block one is 00 04 10 00 01 00 01 00, and the
        // other blocks have zeros in their flag and enable slots.
        byte[] pkt = {
            0x00
            ,0x00
            ,(byte)-1
            ,0x05
            ,0x00
            ,gpsEnabledFlagsByte1
            ,gpsEnabledFlagsByte2
            ,0x00
            ,gpsEnabledByte/*Enabling GPS*/
            ,0x00
            ,0x01
            ,0x00
            ,0x06
            ,glonassEnabledFlagsByte1
            ,glonassEnabledFlagsByte2
            ,0x00
            ,glonassEnabledByte/*Enabling GLONASS*/
            ,0x00
            ,0x01
            ,0x00
            ,0x02
            ,galileoEnabledFlagsByte1
            ,galileoEnabledFlagsByte2
            ,0x00
            ,galileoEnabledByte/*Enabling Galileo*/
            ,0x00
            ,0x01
            ,0x00
            ,0x03
            ,beidouEnabledFlagsByte1
            ,beidouEnabledFlagsByte2
            ,0x00
            ,beidouEnabledByte/*Enabling BeiDou*/
            ,0x00
            ,0x01
            ,0x00
            ,0x05
            ,qzssEnabledByte
            ,qzssEnabledByte
            ,0x00
            ,qzssEnabledByte/*Enabling QZSS*/
            ,0x00
            ,0x01
            ,0x00
        };
        message.setPayload(pkt);
    }
}
