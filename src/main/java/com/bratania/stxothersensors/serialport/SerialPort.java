package com.bratania.stxothersensors.serialport;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class SerialPort {

	private static final String TAG = "SerPrt";
	private FileDescriptor mFd;
	private String mDevPath = "";
	private int mBaudRate = 0;
	private int mFlags = 0;
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	public SerialPort() {
		mFd = null;
		mFlags = 0;
	}

	/**
	 * Open the serial port with the current configuration established with
	 * {@link #setDevice(String, int, int)}
	 * 
	 * @return true if the open operation was successful
	 */
	public synchronized boolean connect() {
		// Any exception leaves the port closed, with descriptor and streams null, and returns
		// false.
		try {
			// check for already-open port
			if (mFd != null) {
				Log.i(TAG, "Opening an already open port");
				// Connecting twice closes the old descriptor first, so the old one is not left
				// open.
				disconnect();
			}

			// open the port
			mFd = NativeLib_EntryPts_SerialPort.open(mDevPath, mBaudRate, mFlags);
			if (mFd == null) {
				// A null descriptor from the native side means the open failed; no streams are
				// created.
				return false;
			}

			// Both streams wrap the same descriptor, so input and output go to the one device.
			mFileInputStream = new FileInputStream(mFd);
			mFileOutputStream = new FileOutputStream(mFd);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			mFd = null;
			mFileInputStream = null;
			mFileOutputStream = null;
			return false;
		}
	}

	/**
	 * Disconnect an open port.
	 * <p>
	 * This method does not reset configuration settings: they remain as they
	 * are when the disconnect method is terminated. Also, in any event the
	 * function returns a successful result status.
	 * 
	 * @return Always true
	 */
	public synchronized boolean disconnect() {
		// Only closes a port that is open; on a closed port the call does nothing and returns
		// true.
		if (mFd != null) {
			try {
				mFileInputStream = null;
				mFileOutputStream = null;
				NativeLib_EntryPts_SerialPort.close(mFd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when close throws, so a later connect() opens the port again.
			mFd = null;
		}
		return true;
	}

	/**
	 * Null until connect() succeeds and again after disconnect().
	 */
	public synchronized InputStream getInputStream() {
		return mFileInputStream;
	}

	public synchronized OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	/**
	 * Configure the serial port for connection.
	 * <p>
	 * This method does not immediately apply the configuration. It is saved
	 * instead so that it can be applied in the next {@link #connect()}
	 * operation.
	 * 
	 * @param devName
	 *            Path of the device file
	 * @param speed
	 *            Baud rate
	 * @param flags
	 *            Connection flags
	 */
	public synchronized void setDevice(String devName, int speed, int flags) {
		// A new path applies only on the next connect(), so an open port is closed here.
		if (mFd != null) {
			Log.i(TAG, "Changing the device name of an already open port");
			disconnect();
		}
		mFd = null;
		mDevPath = devName;
		mBaudRate = speed;
		mFlags = flags;
	}
}
