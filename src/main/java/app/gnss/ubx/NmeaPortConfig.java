package app.gnss.ubx;

/**
 * Port configuration for NMEA (UBX CFG-PRT on the DDC/I2C port the app listens to): UBX and NMEA
 * in, UBX and NMEA out.
 */
public class NmeaPortConfig extends UbxCommand {

	public NmeaPortConfig(int groupId) {
		super(groupId, 7, "Config Ports/NMEA");
		message.msgClass = (byte) 0x06;
		message.msgId = (byte) 0x00;
		message.setPayload(new byte[] {
				(byte) PortId.I2C.code(), 0x00, // port, reserved
				0x00, 0x00,                     // tx ready
				(byte) 0x84, 0x00, 0x00, 0x00,  // mode: slave address 0x42
				0x00, 0x00, 0x00, 0x00,         // reserved
				0x03, 0x00,                     // inProtoMask: UBX + NMEA
				0x03, 0x00,                     // outProtoMask: UBX + NMEA
				0x00, 0x00,                     // flags
				0x00, 0x00                      // reserved
		});
	}
}
