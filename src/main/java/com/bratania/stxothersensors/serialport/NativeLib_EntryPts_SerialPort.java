package com.bratania.stxothersensors.serialport;

import java.io.FileDescriptor;

/**
 * JNI entry points for the serial port; the library loads when this class is first used.
 */
public class NativeLib_EntryPts_SerialPort {
	static {
		try {

			System.loadLibrary("stxothersensors-lib"); // N.B.: qui omettere lib iniziale e .so
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the serial device.
	 * 
	 * @param path
	 *            The device path
	 * @param baudrate
	 *            The baud rate
	 * @param flags
	 *            The port flags
	 * @return file descriptor pointing to the device
	 */
	public static native FileDescriptor open(String path, int baudrate, int flags);
	/**
	 * SerialPort drops its stream references before calling this and clears its descriptor
	 * afterwards.
	 */
	public static native void close(FileDescriptor descriptor);
}
