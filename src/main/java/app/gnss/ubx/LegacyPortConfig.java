package app.gnss.ubx;

/**
 * Port configuration message for legacy firmware; its purpose is to select the baud rate
 * of the UART port
 */
public class LegacyPortConfig extends UbxCommand implements ConfigListener {
	
	private int baudRate = 0;
	private int currentBaud = 0;
	
	/**
	 * Create a new command object for setting the baud rate of the target port
	 * @param groupId The group that created this object
	 * @param baud The baud rate to be set
	 */
	public LegacyPortConfig(int groupId, int baud) {
		super(groupId, 8, "Config Ports/Legacy");
		
		this.baudRate = baud;
		// Until a detection reports otherwise, the current rate is taken to be the requested one.
		this.currentBaud = baud;
		
		this.message.msgClass = 0x06;
		this.message.msgId = 0x00;
		
		// The baud rate sits at payload offsets 8 to 11, little-endian, and onBaudDetected
		// overwrites those same four bytes. Example: 115200 (0x1C200) is stored as 00 C2 01 00.
		this.message.setPayload(new byte[] {
				(byte)PortId.Serial1.code(), // portID (UART 1)
				(byte) 0x00, // reserved (should be 0)
				(byte) 0x00, (byte)0x00, // tx ready flag
				(byte) 0xC0, (byte) 0x08, (byte) 0x00, (byte)0x00,
				(byte)(this.baudRate & (0xff)),                (byte)((this.baudRate & (0xff00)) >> 8),
				(byte)((this.baudRate & (0xff0000)) >> 16),(byte)((this.baudRate & (0xff000000)) >> 24),
				(byte) 0x27, (byte) 0x00, // inProtoMask
				(byte) 0x03, (byte) 0x00, // outProtoMask
				(byte) 0x00, (byte) 0x00, // additional flags
				(byte) 0x00, (byte) 0x00 // padding
				});
	}

	@Override
	public void onBaudDetected(int detectedBaudRate) {
		
		// Only a detected rate at or above the requested one replaces the payload baud. A lower
		// one leaves the payload as built and sets cmdCode to 3.
		if (detectedBaudRate >= this.baudRate) {
			// write the detected baud rate into the payload
			byte[] bytes = {(byte)(detectedBaudRate & (0xff)),                (byte)((detectedBaudRate & (0xff00)) >> 8),
					(byte)((detectedBaudRate & (0xff0000)) >> 16),(byte)((detectedBaudRate & (0xff000000)) >> 24)};
			
			for (int i = 0; i < 4; i++) {
				// Absolute puts leave the buffer position alone.
				this.message.payload.put(8 + i, bytes[i]);
			}
		} else {
			// detected rate is below the desired one
			this.cmdCode = 3;
		}
		
		// Recorded whichever branch ran.
		this.currentBaud = detectedBaudRate;
	}

	/** Return the current baud rate */
	public int getCurrentBaud() {
		return currentBaud;
	}

	/** Return the desired baud rate */
	public int getBaudRate() {
		return baudRate;
	}
	
	/** Remember the new baud rate */
	public void setCurrentBaud(int currentBaud) {
		this.currentBaud = currentBaud;
	}
}
