/*
 * Connects a GNSS receiver through a serial device file and feeds its bytes to the base class via
 * dispatchBytes. validate reads a "device|baud" string, start3 opens the port and starts a reader
 * thread, and send tears everything down and reports the reason to the handler. For one device
 * type, the reader first runs baud-rate detection, which drives this object through readBytes,
 * writeBytes and setBaudRate. If detection fails, the configured rate is put back. All public
 * methods lock on the instance. input and output are volatile because the reader thread reassigns
 * them.
 */
package app.serial;

import app.gnss.ubx.BaudRateDetector;
import com.bratania.device.GpsDeviceType;
import com.bratania.stxothersensors.serialport.SerialPort;
import app.io.DisconnectReason;
import gnss.receiver.ConnectionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import device.protocol2.HexTextDevice;

public class GpsSerialIO extends HexTextDevice implements BaudRateDetector.Port {
	private final SerialPort serialPort;
	private GpsReadThread readThread;
	private volatile InputStream input;
	private volatile OutputStream output;
	private String device;
	private int baudRate;
	/**
	 * probing is true while detection runs. probeFailed is set when detection returns a negative
	 * rate or throws; both flags are cleared by start3.
	 */
	private volatile boolean probing;
	private volatile boolean probeFailed;
	private final GpsDeviceType device2;

	/**
	 * Uses the device and rate set by validate. On success, streams are taken from the port, the
	 * reader starts and the handler gets onStatus(true). On failure, the streams are nulled and
	 * the handler gets onStatus(false).
	 */
	@Override
	public void start3() {
		synchronized (this) {
			this.probing = false;
			this.probeFailed = false;
			this.serialPort.setDevice(this.device, this.baudRate, 0);
			if (this.serialPort.connect()) {
				this.input = this.serialPort.getInputStream();
				this.output = this.serialPort.getOutputStream();
				this.readThread = new GpsReadThread();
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
	 * Nulling readThread makes the reader's identity check stop it even if it misses the
	 * interrupt. Streams are closed and the port disconnected before the handler hears _Reason.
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

	public GpsSerialIO(GpsDeviceType _Device) {
		super("GPSComIO");
		this.serialPort = new SerialPort();
		this.readThread = null;
		this.input = null;
		this.output = null;
		this.device = "";
		// Default rate, used until validate supplies one.
		this.baudRate = 57600;
		this.probing = false;
		this.probeFailed = false;
		this.device2 = _Device;
	}

	@Override
	public GpsDeviceType getDevice() {
		return this.device2;
	}

	@Override
	public ConnectionType getDecoder() {
		return ConnectionType.COM;
	}

	/**
	 * Examples: "ttyS1|115200" sets /dev/ttyS1 at 115200, and "/dev/ttyS1|9600" keeps the path as
	 * given. "ttyS1" or "|9600" returns false. A non-numeric rate throws NumberFormatException.
	 */
	@Override
	public boolean validate(String _str) {
		synchronized (this) {
			String[] tokens = _str.split("\\|");
			if (tokens.length == 2 && tokens[0].length() > 0 && tokens[1].length() > 0) {
				if (!tokens[0].startsWith("/dev/")) {
					this.device = "/dev/" + tokens[0];
				} else {
					this.device = tokens[0];
				}

				this.baudRate = Integer.parseInt(tokens[1]);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns true without reconnecting if the rate is unchanged. Otherwise it reconnects the port
	 * at the new rate and returns whether that worked. The reader thread is not restarted.
	 */
	public boolean setBaudRate(int _BaudRate) {
		synchronized (this) {
			if (this.baudRate == _BaudRate) {
				return true;
			}
			this.baudRate = _BaudRate;
			if(serialPort!=null){
				serialPort.disconnect();
				this.input = null;
				this.output = null;
			}
			this.serialPort.setDevice(this.device, this.baudRate, 0);
			boolean connectedOk;
			if (this.serialPort.connect()) {
				this.input = this.serialPort.getInputStream();
				this.output = this.serialPort.getOutputStream();
				connectedOk = true;
			} else {
				this.input = null;
				this.output = null;
				connectedOk = false;
			}

			return connectedOk;
		}
	}

	public int getBaudRate() {
		synchronized (this) {
			return this.baudRate;
		}
	}

	public boolean isProbeFailed() {
		synchronized (this) {
			return this.probeFailed;
		}
	}

	public boolean isProbing() {
		synchronized (this) {
			return this.probing;
		}
	}

	/**
	 * Returns the number of bytes stored, from 0 up to _Len; _Data must hold _Len bytes. Eleven
	 * empty 10 ms waits in a row end the read. The lock is held throughout, so send and
	 * setBaudRate wait until it returns.
	 */
	public int readBytes(int _Len, byte[] _Data) {
		synchronized (this) {
			int rLen = 0;
			int cnt = 0;

			try {
				// Only received bytes count towards _Len; idle waits are limited by the count below.
				while (this.input != null && rLen < _Len) {
					if (this.input.available() < 1) {
						if (cnt++ > 10) {
							break;
						}

						Thread.sleep(10L);
					} else {
						int b = this.input.read();
						if (b < 0) {
							break;
						}
						_Data[rLen++] = (byte) b;
						cnt = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return rLen;
		}
	}

	/**
	 * Returns _Len after a write and 0 when there is no stream. A caught exception is printed and
	 * _Len is still returned.
	 */
	public int writeBytes(int _Len, byte[] _Data) {
		synchronized (this) {
			int len;
			try {
				if (this.output != null) {
					this.output.write(_Data, 0, _Len);
					len = _Len;
				} else {
					len = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				len = _Len;
			}

			return len;
		}
	}

	/**
	 * Unlike writeBytes, a failed write here returns false.
	 */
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

	private class GpsReadThread extends Thread {
		public GpsReadThread() {
			super("GPSComIO-RT");
		}

		@Override
		public void run() {
			// Only the device type at ordinal 14 detects the baud rate before reading.
			if (!this.isInterrupted() && GpsSerialIO.this.getDevice().ordinal() == 14) {
				try {
					GpsSerialIO.this.probing = true;
					GpsSerialIO.this.probeFailed = false;
					// The configured rate is kept so it can be restored when detection reports a
					// negative result.
					int baudRate = GpsSerialIO.this.baudRate;
					BaudRateDetector detector = new BaudRateDetector(GpsSerialIO.this);
					int baudRateDetected = detector.detectBaudrate();
					if (baudRateDetected < 0) {
						GpsSerialIO.this.setBaudRate(baudRate);
						GpsSerialIO.this.probeFailed = true;
					}

					GpsSerialIO.this.probing = false;
				} catch (Exception e) {
					GpsSerialIO.this.probing = false;
					GpsSerialIO.this.probeFailed = true;
					e.printStackTrace();
				}
			}

			byte[] data = new byte[1024];

			while (!this.isInterrupted()) {
				synchronized (GpsSerialIO.this) {
					// The thread stops once send or a later start3 has replaced readThread.
					if (GpsSerialIO.this.readThread != this) {
						return;
					}
					// The streams are re-read from the port on every pass, so they follow any
					// reconnect made by setBaudRate.
					GpsSerialIO.this.input = GpsSerialIO.this.serialPort.getInputStream();
					GpsSerialIO.this.output = GpsSerialIO.this.serialPort.getOutputStream();
				}
				if (GpsSerialIO.this.input == null) {
					return;
				}

				int available;
				try {
					available = GpsSerialIO.this.input.available();
					if (available <= 0) {
						// When idle, the port is polled every 200 ms. An interrupt during the
						// sleep ends the thread, and an IOException from available() reports
						// DatalinkLost and ends the thread.
						Thread.sleep(200L);
						continue;
					}
				} catch (InterruptedException e) {
					return;
				} catch (IOException e) {
					if (GpsSerialIO.this.handler != null) {
						GpsSerialIO.this.handler.onRecord(DisconnectReason.DatalinkLost);
					}
					return;
				}

				try {
					// Each read is capped at the 1024-byte buffer, even when more is available.
					int lenToRead = Math.min(available, data.length);
					int lenRead = GpsSerialIO.this.input.read(data, 0, lenToRead);
					// A read returning 0 or -1 is treated like an IOException: the handler gets
					// DatalinkLost and the thread ends.
					if (lenRead > 0 && lenRead <= data.length) {
						GpsSerialIO.this.dispatchBytes(lenRead, data);
					} else {
						if (GpsSerialIO.this.handler != null) {
							GpsSerialIO.this.handler.onRecord(DisconnectReason.DatalinkLost);
						}
						return;
					}
				} catch (IOException e) {
					if (GpsSerialIO.this.handler != null) {
						GpsSerialIO.this.handler.onRecord(DisconnectReason.DatalinkLost);
					}
					return;
				}
			}

		}
	}
}
