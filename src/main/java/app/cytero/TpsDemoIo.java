package app.cytero;

import java.util.ArrayList;

import device.SurveyDeviceManager;
import app.instrument.InstrumentModel;
import app.instrument.TotalStationDriver;
import app.io.DisconnectReason;
import app.store.ConnectionType;
import app.text.CircularBuffer;
import device.protocol2.RecordingDevice;
import unnamed.AntennaCodes;

/**
 * Simulated total-station link. sendBytes decodes raw bytes into lines, the driver parses them,
 * and the results are queued. ReaderThread then hands those lines back one at a time.
 */
public class TpsDemoIo extends RecordingDevice {
	private final InstrumentModel model;
	
	/**
	 * Queue of parsed lines, guarded by its own monitor. sendBytes drops the oldest entry once the
	 * queue holds more than 256.
	 */
	private final ArrayList<String> pendingLines = new ArrayList<String>();
	private final long[] startTime = new long[] {System.currentTimeMillis()};
	private ReaderThread ioThread = null;
	private final CircularBuffer decoder = new CircularBuffer(32*1024);
	/**
	 * Holds one decoded line of at most 2048 bytes, and also serves as the lock that serialises
	 * sendBytes.
	 */
	private final byte[] buffer = new byte[2048];

	public TpsDemoIo(InstrumentModel model) {
		super("TPSDemoIO");
		this.model = model;
	}
	
	/**
	 * The reader thread that delivers the pending simulated lines
	 */
	class ReaderThread extends Thread {
		public ReaderThread() {
			super("TPSDemoIO-RT");
		}
		
		@Override
		public void run() {
			final byte[] buffer = new byte[1024];
			while (!isInterrupted()) {
				final int nread = readPending(TpsDemoIo.this, buffer);
				// -1 means send() has already cleared ioThread and handler, so this repeated
				// send() notifies nobody again.
				if (nread < 0) {
					send(DisconnectReason.DatalinkLost);
					break;
				}
				else if (nread > 0 && nread <= buffer.length) {
					dispatchBytes(nread, buffer);
				}

				// Runs on every pass, whether or not a line was delivered.
				updateTimestamp(TpsDemoIo.this);
			}
		}
	}

	/**
	 * Checks if there are any pending (simulated) data to be read, and, if 
	 * so, returns it in the provided buffer.
	 * 
	 * @return the number of read bytes (0 if no data is available, -1 when the reader thread is not running).
	 *  The data is only returned if it is at most 1000 bytes long.
	 */
	static int readPending(TpsDemoIo demoIo, byte[] buffer) {
		int nread = 0;
		if (demoIo.ioThread == null) {
			nread = -1;
		}
		else {
			synchronized (demoIo.pendingLines) {
				if (demoIo.pendingLines.size() > 0) {
					final String s = demoIo.pendingLines.get(0);
					demoIo.pendingLines.remove(0);
					final byte[] b = s.getBytes();
					// A longer line has already been removed from the queue, so it is dropped and
					// 0 is returned.
					if (b.length <= 1000) {
						System.arraycopy(b, 0, buffer, 0, b.length);
						nread = b.length;
					}
				}
			}
		}
		return nread;
	}
	
	/**
	 * Update the internal (simulated) timestamp used by the TPS.
	 */
	static void updateTimestamp(TpsDemoIo demoIo) {
		// Uses the same monitor as the synchronized send(), so a timestamp update never overlaps a
		// disconnect.
		synchronized (demoIo) {
			final TotalStationDriver driver = SurveyDeviceManager.getInstance().getDriver();
			if (driver != null) {
				driver.sendCommand(System.currentTimeMillis(), demoIo.startTime);
			}
		}
	}
	
	@Override
	public void start3() {
		// A second call while the thread is running does nothing.
		if (ioThread != null) {
			return;
		}
		
		ioThread = new ReaderThread();
		ioThread.start();
		
		if (handler != null) {
			handler.onStatus(true);
		}
	}
	
	@Override
	public synchronized void send(DisconnectReason why) {
    	if (handler != null) {
    		handler.onRecord(why);
    	}
		// Cleared after notifying, so a later send() reports nothing again.
		handler = null;
		if (ioThread != null) {
			ioThread.interrupt();
			ioThread = null;
		}
	}
	    
	@Override
	public boolean sendBytes(int nread, byte[] rawBytes)
	{	
		if (ioThread == null) {
			return false;
		}

		decoder.write(rawBytes, nread);

		synchronized (buffer) {
			final ArrayList<String> temp = new ArrayList<>(1);
			boolean readDone = false;
			final int[] icode = new int[] { 2 };
			while (!readDone) {
				final int nbytes = decoder.readLine(buffer, buffer.length, icode);
				// Status 0 carries a line, 1 ends the reading, 2 skips the returned byte count
				switch (AntennaCodes.decodeStatus(icode[0])) {
				case 0:
					if (nbytes > 0) {
						final TotalStationDriver driver = SurveyDeviceManager.getInstance().getDriver();
						if (driver != null) {
							temp.clear();
							driver.parseResponse(new String(buffer, 0, nbytes), temp);
							synchronized (pendingLines) {
								// Drops only one oldest line per call: with 257 queued and 3
								// parsed, the queue ends at 259.
								if (pendingLines.size() > (256)) {
									pendingLines.remove(0);
								}
								pendingLines.addAll(temp);
							}
						}
					}
					break;
				case 1:
					readDone = true;
					break;
				case 2:
					decoder.skip(nbytes);
					break;
				}
			}
	    	return true;
		}
	}
	
	@Override
	public ConnectionType getSettings() {
		return ConnectionType.DEMO;
	}

	@Override
	public InstrumentModel getModel() {
		return model;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public boolean validate(String message) {
		return false;
	}	
}
