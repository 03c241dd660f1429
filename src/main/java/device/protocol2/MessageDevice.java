/*
 * Abstract base for devices that send byte messages and report to two optional callbacks: a
 * DataHandler2 for status and disconnect records, and a DataListener that subclasses feed with
 * stream events. Text is sent by encoding it with the default charset and passing the bytes to
 * sendBytes.
 */
package device.protocol2;

import app.io.DisconnectReason;
import base.BaseExtraData;
import encoding.Charsets;

public abstract class MessageDevice extends BaseExtraData {

	protected MessageDevice(String logname) {
		super(logname);
	}

	public abstract boolean sendBytes(int count, byte[] b);

	public abstract void send(DisconnectReason rd);

	public abstract void start3();

	public DataHandler2 handler = null;
	protected DataListener eventListener = null;

	public void setHandler(DataHandler2 hf) {
		handler = hf;
	}

	public void notifyStatus(boolean b) {
		// A null handler drops the notification silently.
		if (handler != null) handler.onStatus(b);
	}

	public void notifyRecord(DisconnectReason record) {
		if (handler != null) handler.onRecord(record);
	}

	public void setEventListener(DataListener ev) {
		eventListener = ev;
	}

	public boolean sendText(String s) {
		try {
			byte[] b = s.getBytes(Charsets.DEFAULT);
			// Returns sendBytes' own result, or false when encoding or sending throws.
			if (b != null) return sendBytes(b.length, b);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}



}
