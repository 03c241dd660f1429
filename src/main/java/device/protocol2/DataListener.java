package device.protocol2;

import app.text.NativeString;

// callback implemented by external entities to receive stream events
public abstract class DataListener {

	// stream or record dump
	public abstract void onBytes(int count, byte[] b);

	// each packet
	public abstract void onRecord(NativeString record);

}
