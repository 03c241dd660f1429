/*
 * Exchanges bytes with a local process over UDP on the loopback address while GPS location and
 * NMEA listeners stay registered. start3 checks the permission and the GPS provider and registers
 * the listeners. A helper thread then creates two threads: a receive thread that binds receivePort
 * and passes each datagram to dispatchRecord, and a send thread that drains a queue filled by
 * sendBytes, writing to sendPort in chunks of up to 16 bytes. send(DisconnectReason) tears the
 * link down: it removes the listeners, interrupts and clears both threads, and reports the reason
 * through handler.onRecord. threadLock guards the thread fields and startCount, which lets a
 * teardown cancel a start that is still pending.
 */
package qualatro;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.activity.AppHelper;
import app.io.DisconnectReason;
import app.text.NativeString;
import app.text.NativeStringPool;
import com.bratania.device.GpsDeviceType;
import device.protocol2.HexTextDevice;
import gnss.receiver.ConnectionType;

public class QualaTroSocket extends HexTextDevice {

	private final LocationManager locationManager;
	private final GpsDeviceType device;
	private final int receivePort;
	private final int sendPort;
	/**
	 * volatile because sendBytes and isConnected read these fields without taking threadLock.
	 */
	private volatile UdpReceiveThread receiveThread = null;
	private volatile UdpSendThread sendThread = null;
	private final Object threadLock = new Object();
	/**
	 * Generation counter: send increments it, and a pending start proceeds only if the value it
	 * captured still matches.
	 */
	private int startCount = 0;
	private GpsLocationListener locationListener = null;
	private NmeaListener nmeaListener;

	public QualaTroSocket(GpsDeviceType device, Context context) {
		super("QUALATROSocketIO");
		this.device = device;
		// įrenginio tipas su eilės numeriu 17 naudoja kitus prievadus
		if (device.ordinal() != 17) {
			receivePort = 46434;
			sendPort = 46435;
		} else {
			receivePort = 36446;
			sendPort = 36447;
		}
		this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		this.locationListener = new GpsLocationListener();
	}

	@Override
	public void start3() {
		// Unless the permission request returns 2, nothing starts and the handler gets no status.
		if (AppHelper.requestLocationPermission(true) != 2) {
			return;
		}
		// An existing link is torn down first. This increments startCount before the value is
		// captured below, so the new attempt is not cancelled by its own teardown.
		if (isConnected()) {
			send(DisconnectReason.Programmatic);
		}
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Android's arguments here mean at most one update per 1000 ms or per 0.05 m of
			// movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.05f, locationListener);
			if(Build.VERSION.SDK_INT >= 24) {
				// The NMEA listener is created once and reused by later starts; send removes it on
				// the same SDK condition.
				if(nmeaListener == null)
					nmeaListener = new NmeaListener();
				locationManager.addNmeaListener(nmeaListener);
			}
			// Both threads are created on a helper thread, and status is reported only after both
			// attempts. A failed attempt leaves that thread null, so isConnected reports false.
			// A disconnect before the helper thread creates them cancels the attempt.
			final int started;
			synchronized (threadLock) {
				started = startCount;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						begin("run");
						synchronized (threadLock) {
							// Example: start captures 3, and a send runs before this block,
							// raising startCount to 4. The check 3 == 4 fails, no threads are
							// created, and the status reported below is false.
							if (started == startCount) {
								try {
									receiveThread = new UdpReceiveThread(receivePort);
									receiveThread.start();
								} catch (Exception e) {
									receiveThread = null;
									e.printStackTrace();
								}
								try {
									sendThread = new UdpSendThread(sendPort);
									sendThread.start();
								} catch (Exception e) {
									sendThread = null;
									e.printStackTrace();
								}
							}
						}
					} finally {
						end("run");
					}
					// Status is reported outside the lock, even for a cancelled attempt.
					if (handler != null) {
						handler.onStatus(isConnected());
					}
				}
			}).start();
		} else if (handler != null) {
			handler.onStatus(false);
		}
	}

	@Override
	public void send(DisconnectReason reason) {
			try{
				begin("disconnect");
				// Listeners are removed whether or not the GPS provider is enabled at this moment.
				{
					if(Build.VERSION.SDK_INT >= 24)
						if(nmeaListener != null)
							locationManager.removeNmeaListener(nmeaListener);
					locationManager.removeUpdates(locationListener);
				}
				// Interrupting the receive thread also closes its socket, so a blocked receive ends.
				synchronized (threadLock) {
					// Incrementing here, under the lock, cancels any start whose helper thread has
					// not yet entered its synchronized block.
					startCount++;
					if (receiveThread != null) {
						receiveThread.interrupt();
						receiveThread = null;
					}
					if (sendThread != null) {
						sendThread.interrupt();
						sendThread = null;
					}
				}
				if (handler != null) {
					// onRecord is called on every call, even when no link existed.
					handler.onRecord(reason);
				}
			} finally {
				end("disconnect");
			}
	}

	@Override
	public boolean sendBytes(int length, byte[] data) {
		try {
			// Returns false when there is no send thread or it has been interrupted. Otherwise the
			// bytes are queued, not sent yet.
			if (sendThread != null && !sendThread.isInterrupted()) {
				return sendThread.enqueue(length, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ConnectionType getDecoder() {
		return ConnectionType.LocalHostUDP;
	}

	@Override
	public boolean validate(String timeout) {
		return true;
	}

	public boolean isConnected() {
		try {
			begin("isConnected");
			// True once both threads were created and started. It does not check that they are
			// still running or that the receive socket has bound yet.
			return receiveThread != null && sendThread != null;
		} finally {
			end("isConnected");
		}
	}

	private final class UdpReceiveThread extends Thread {

		private final int port;
		private volatile DatagramSocket socket = null;

		public UdpReceiveThread(int socketPort) {
			super("GPSUPDSckIO-RT");
			this.port = socketPort;
		}

		@Override
		public void interrupt() {
			super.interrupt();
			// The volatile field is read into a local once, so the null check and close act on the
			// same socket. Closing it makes a blocked receive throw, which ends the receive loop.
			DatagramSocket s = socket;
			if (s != null)
				s.close();
		}

		@Override
		public void run() {
			try {
				NativeString buffer = NativeStringPool.getInstance().obtain();
				NativeString result = NativeStringPool.getInstance().obtain();
				// The 128-byte array bounds how much of a single datagram is read.
				byte receiveData[] = new byte[128];
				InetAddress receiveAddress = InetAddress.getByName("localhost");
				DatagramSocket server = null;
				boolean interruptedWhileBinding = false;
				// Binding is retried every 50 ms while the port is taken, for example while a
				// previous receive thread's socket is still open. Any other exception here reaches
				// the outer catch.
				while (true) {
					if (interruptedWhileBinding || isInterrupted()) {
						break;
					}
					try {
						server = new DatagramSocket(port, receiveAddress);
						socket = server;
						break;
					} catch (BindException e) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException x) {
							// A thrown InterruptedException clears the interrupt status, so this
							// flag is what stops further bind attempts.
							interruptedWhileBinding = true;
						} catch (Exception x) {
							x.printStackTrace();
						}
					}
				}
				if (server != null && !interruptedWhileBinding && !isInterrupted()) {
					DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
					try {
						while (!isInterrupted()) {
							server.receive(packet);
							int length = packet.getLength();
							if (length > 0) {
								int off = packet.getOffset();
								// Copies exactly the received bytes, from the packet offset to
								// offset plus length.
								byte[] data = Arrays.copyOfRange(packet.getData(), off, length + off);
								buffer.setBytes(data, 0, data.length);
								result.appendString(buffer);
								dispatchRecord(result);
								// Clearing after each dispatch makes every datagram a separate
								// record.
								result.clear();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached after interruption, a receive error or a cancelled bind. The pooled
				// strings are recycled afterwards.
				if (server != null) {
					server.disconnect();
					server.close();
				}
				result.recycle();
				buffer.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static final class UdpSendThread extends Thread {

		private final List<NativeString> sendbuffer = new ArrayList<NativeString>();
		private final Object sendLock = new Object();

		private final int port;

		public UdpSendThread(int port) {
			super("SendThread");
			this.port = port;
		}

		/**
		 * Null data or a zero count is accepted without queuing anything. Before adding, the
		 * oldest entries are recycled and dropped down to 64. For example, 66 queued entries are
		 * trimmed to 64, and this add makes 65.
		 */
		boolean enqueue(int count, byte[] data) {
			if (data == null || count == 0)
				return true;
			synchronized (sendLock) {
				while (sendbuffer.size() > 64)
					sendbuffer.remove(0).recycle();
			}
			NativeString text = NativeStringPool.getInstance().obtainFromBytes(data, 0, count, "QUALATROSocketIO.sendData()");
			synchronized (sendLock) {
				sendbuffer.add(text);
			}
			return true;
		}


		@Override
		public void run() {
			try {
				InetAddress address = InetAddress.getByName("localhost");
				// Unbound client socket; the system picks its local port.
				DatagramSocket client = new DatagramSocket();
				DatagramPacket packet = null;
				while (!isInterrupted()) {
					NativeString message = null;
					synchronized (sendLock) {
						if (sendbuffer.size() > 0) {
							message = sendbuffer.get(0);
							sendbuffer.remove(0);
						}
					}
					if (message != null) {
						try {
							byte data[] = message.toBytes();
							// Data shorter than 16 bytes goes out in one datagram. Longer data is
							// split into datagrams of 16 bytes, so 40 bytes are sent as 16, 16 and
							// 8. One packet object is reused through setData.
							if (data.length < 16) {
								if (packet == null)
									packet = new DatagramPacket(data, data.length, address, port);
								else
									packet.setData(data, 0, data.length);
								client.send(packet);
							} else {
								int sent = 0;
								int left = data.length;
								while (left > 0) {
									int n = Math.min(left, 16);
									if (packet == null)
										packet = new DatagramPacket(data, n, address, port);
									else
										packet.setData(data, sent, n);
									client.send(packet);
									sent += n;
									left -= n;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The message is recycled even when sending fails.
							message.recycle();
						}
					} else {
						try {
							// Polls every 100 ms while the queue is empty. An interrupt during the
							// sleep ends the loop.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							break;
						} catch (Exception e) {
						}
					}
				}
				client.disconnect();
				client.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public GpsDeviceType getDevice() {
		return device;
	}

	/**
	 * Every callback has an empty body, so fixes and provider changes delivered here cause no
	 * action.
	 */
	private static final class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	@TargetApi(24)
	private final class NmeaListener implements OnNmeaMessageListener {
		@Override
		public void onNmeaMessage(String message, long timestamp) {
		}
	}

}
