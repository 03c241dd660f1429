/*
 * Connects a survey instrument through a serial device file and feeds received bytes to the
 * RecordingDevice base via dispatchBytes. Configuration follows the same path as the GNSS variant:
 * validate parses "device|baud", start3 opens the port and starts a reader thread, and send
 * interrupts the thread, closes the streams, disconnects and reports the reason. No baud-rate
 * detection is done. isConnected reports true whatever the port state.
 */
package app.serial;

import app.instrument.InstrumentModel;
import app.io.DisconnectReason;
import app.store.ConnectionType;
import com.bratania.stxothersensors.serialport.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import device.protocol2.RecordingDevice;

public class TpsSerialIO extends RecordingDevice {
	private final SerialPort serialPort;
	private TpsReadThread readThread;
	private volatile InputStream input;
	private volatile OutputStream output;
	private String device;
	private int baudRate;
	private final InstrumentModel device2;

	/**
	 * Depends on validate having set device; until then device is the empty string. On success the
	 * reader starts and the handler gets onStatus(true); otherwise the streams are nulled and it
	 * gets onStatus(false).
	 */
	@Override
	public void start3() {
		synchronized (this) {
			this.serialPort.setDevice(this.device, this.baudRate, 0);
			if (this.serialPort.connect()) {
				this.input = this.serialPort.getInputStream();
				this.output = this.serialPort.getOutputStream();
				this.readThread = new TpsReadThread();
				this.readThread.start();
				if (this.handler != null) {
					this.handler.onStatus(true);
				}
			} else {
				this.input = null;
				this.output = null;
				if (this.handler != null) {
					this.handler.onStatus(false);
				}
			}

		}
	}

	/**
	 * The thread is interrupted and its reference dropped before the streams close, so the reader
	 * exits at its next check.
	 */
	@Override
	public void send(DisconnectReason _Reason) {
		synchronized (this) {
			if (this.readThread != null) {
				this.readThread.interrupt();
				this.readThread = null;
			}

			try {
				if (this.input != null) {
					this.input.close();
					this.input = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (this.output != null) {
					this.output.close();
					this.output = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (this.serialPort != null) {
				try {
					this.serialPort.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (this.handler != null) {
				this.handler.onRecord(_Reason);
			}

		}
	}

	public TpsSerialIO(InstrumentModel _Device) {
		super("TPSComIO");
		this.serialPort = new SerialPort();
		this.readThread = null;
		this.input = null;
		this.output = null;
		this.device = "";
		// Default rate, used until validate supplies one.
		this.baudRate = 57600;
		this.device2 = _Device;
	}

	@Override
	public InstrumentModel getModel() {
		return this.device2;
	}

	@Override
	public ConnectionType getSettings() {
		return ConnectionType.COM;
	}

	/**
	 * tokens[0] always gets a "/dev/" prefix, so "ttyUSB0|9600" becomes /dev/ttyUSB0 at 9600.
	 * Missing parts return false, and a non-numeric rate throws NumberFormatException.
	 */
	@Override
	public boolean validate(String _str) {
		synchronized (this) {
			String[] tokens = _str.split("\\|");
			if (tokens.length == 2 && tokens[0].length() > 0 && tokens[1].length() > 0) {
				this.device = "/dev/" + tokens[0];
				this.baudRate = Integer.parseInt(tokens[1]);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean sendBytes(int _Len, byte[] _Data) {
		synchronized (this) {
			if (this.output != null) {
				try {
					this.output.write(_Data, 0, _Len);
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns true without checking the port or streams.
	 */
	@Override
	public boolean isConnected() {
		return true;
	}

	private class TpsReadThread extends Thread {
		public TpsReadThread() {
			super("TPSComIO-RT");
		}

		@Override
		public void run() {
			byte[] data = new byte[1024];

			while (!this.isInterrupted()) {
				synchronized (TpsSerialIO.this) {
					// This reader checks only its own interrupt flag, not whether readThread still
					// points to it.
					if (this.isInterrupted()) {
						return;
					}
					// The streams are re-read from the port each pass under the instance lock.
					TpsSerialIO.this.input = TpsSerialIO.this.serialPort.getInputStream();
					TpsSerialIO.this.output = TpsSerialIO.this.serialPort.getOutputStream();
				}
				if (TpsSerialIO.this.input == null) {
					return;
				}

				int available;
				try {
					available = TpsSerialIO.this.input.available();
					if (available <= 0) {
						// An idle port is polled every 200 ms. An interrupt during the sleep ends
						// the thread quietly, without a handler call.
						Thread.sleep(200L);
						continue;
					}
				} catch (InterruptedException e) {
					return;
				} catch (IOException e) {
					if (TpsSerialIO.this.handler != null) {
						TpsSerialIO.this.handler.onRecord(DisconnectReason.DatalinkLost);
					}
					return;
				}

				try {
					int lenToRead = Math.min(available, data.length);
					int lenRead = TpsSerialIO.this.input.read(data, 0, lenToRead);
					// A read of 0 or -1 bytes reports DatalinkLost and ends the thread, as an
					// IOException does.
					if (lenRead > 0 && lenRead <= data.length) {
						TpsSerialIO.this.dispatchBytes(lenRead, data);
					} else {
						if (TpsSerialIO.this.handler != null) {
							TpsSerialIO.this.handler.onRecord(DisconnectReason.DatalinkLost);
						}
						return;
					}
				} catch (IOException e) {
					if (TpsSerialIO.this.handler != null) {
						TpsSerialIO.this.handler.onRecord(DisconnectReason.DatalinkLost);
					}
					return;
				}
			}

		}
	}
}
