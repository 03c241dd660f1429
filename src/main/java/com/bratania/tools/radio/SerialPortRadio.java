/*
 * Opens a serial device described as "name:baud", passes everything it receives to a data listener
 * from a background thread, and writes raw bytes out. configure sets the device path and baud rate
 * that connect uses. connect opens the port, takes its two streams, starts the reader and tells
 * the connection listener whether opening worked. The reader polls every 200 ms, hands each chunk
 * on, and ends on interrupt, on a null stream, or on an empty or failed read, reporting a
 * disconnect in the last two cases. disconnect stops the reader, closes both streams and the port,
 * and reports a disconnect.
 */
package com.bratania.tools.radio;

import com.bratania.stxothersensors.serialport.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.command.Command;

import listeners.ConnectionListener;
import listeners.ReceivedDataListener;

public class SerialPortRadio extends Command{
	SerialPort serialPort = new SerialPort();

	/**
	 * Volatile because the reader thread reads it on every pass; once disconnect sets it to null,
	 * the reader returns at its next check.
	 */
	private volatile InputStream inputStream = null;
	private OutputStream outputStream = null;

	private String devicePath = "";
	private int baudRate = 57600;

	ReadThread readThread = null;

	ConnectionListener listener = null;
	ReceivedDataListener dataListener = null;

	public SerialPortRadio() {
		super(2);
	}

	public void connect() {
		serialPort.setDevice(devicePath, baudRate, 0);
		if (serialPort.connect()) {
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
			readThread = new ReadThread();
			readThread.start();

			if (listener != null) listener.onConnect(true);
		} else {
			if (listener != null)
				listener.onConnect(false);
		}
	}

	public void disconnect() {
		if (readThread != null) {
			// Interrupting wakes the reader from its 200 ms sleep or stops it at the next loop
			// check; the streams are closed only after this.
			readThread.interrupt();
			readThread = null;
		}

		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		serialPort.disconnect();

		if (listener != null)
			listener.onDisconnect();
	}

	/**
	 * Returns false when there is no open stream or the write throws; length must not exceed
	 * buffer.length, because OutputStream.write throws an unchecked IndexOutOfBoundsException that
	 * is not caught here.
	 */
	public boolean write  (int length,byte[] buffer) {
		if (outputStream != null) {
			try {
				outputStream.write(buffer,0,length);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For example, "ttyS1:115200" gives devicePath "/dev/ttyS1" and baudRate 115200, while "ttyS1"
	 * or "a:b:c" returns false and changes nothing; a baud part that is not a number makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public boolean configure(String params) {
		String[] values = params.split(":");
		if ((values.length == 2) && (values[0].length() > 0) && (values[1].length() > 0)) {
			devicePath = "/dev/"+values[0];
			baudRate = Integer.valueOf(values[1]);
			return true;
		}
		return false;
	}
	
	public boolean isOpen(){
		// Asks the port itself instead of the inputStream field, so the result does not depend on
		// disconnect having cleared that field.
		return (serialPort.getInputStream() != null);
	}

	private class ReadThread extends Thread {

		public ReadThread() {
			super("SerPrtIO-ReadThread");
		}
		

		@Override
		public void run() {
			byte[] buf = new byte[1024];
			while (!this.isInterrupted()) {
				InputStream in = inputStream;
				if (in == null)
					return;
				try {
					// Checking available first keeps the thread out of a blocking read, so an
					// interrupt is seen within about 200 ms.
					if (in.available() <= 0)
					{
						Thread.sleep(200);
						continue;
					}
				} catch (InterruptedException e) {
					return;
				} catch (IOException e) {
					// a failed availability check ends the link, as a failed read does
					if (listener != null) {
						listener.onDisconnect();
					}
					return;
				}

				try {
					int size = in.read(buf);
					// A size of 0 or -1 (end of stream) counts as a lost link; the upper bound
					// equals the buffer length.
					if (size > 0 && size <= 1024) {
						if(dataListener!=null)
						{
							// The same buffer is overwritten by the next read, so a listener that
							// keeps the bytes must copy the first size bytes.
							dataListener.onDataReceived(buf,size);

						}
						
					} else {
						if (listener != null) {
							listener.onDisconnect();
						}
						return;
					}
				} catch (IOException e) {
					if (listener != null) {
						listener.onDisconnect();
					}
					return;
				}
			}
		}
	}

}
