/*
 * Carries CAN packets over a Bluetooth RFCOMM link with the SPP service UUID, either connecting
 * out to a target address (mode 2) or listening for one incoming connection (any other mode).
 * parseParams must set an address containing ':' before open, which does all blocking socket work
 * on a new thread. Once streams exist, open starts a reader that hands raw bytes to the data
 * listener and the CAN logger, and a writer that drains a bounded send queue. State is reported to
 * the listener's owning CommConnection through its state field, handler messages and EventBus
 * events; closeWithReason tears everything down and detaches the listener.
 */
package beltabex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Message;
import android.util.Log;

import app.io.DisconnectReason;
import bluetooth.BluetoothUuids;
import canbus.CanFrame;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.LinkedList;

public class BluetoothConnection extends Connection {
    /**
     * Fetched once at construction and used for device lookup, cancelling discovery and server
     * listening.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothSocket socket = null;
    private String targetAddress = "";
    private ReadThread readThread = null;
    private BluetoothConnection.WriteThread writeThread = null;
    /**
     * volatile so the reader and writer threads see streams set or cleared by the connecting
     * thread and by closeWithReason; each worker exits when its stream becomes null.
     */
    private volatile InputStream input = null;
    private volatile OutputStream output = null;
    private boolean connected = false;
    private DeviceType deviceType;
    /**
     * 2 selects client mode in open; every other value selects server mode.
     */
    private int mode;

    public BluetoothConnection(DeviceType deviceType,int mode) {
        this.deviceType = deviceType;
        this.mode=mode;
    }

    /**
     * The listener, when set, must be a CommConnection.ServiceHandler or the cast fails. Drops the
     * packets queued in the outer CommConnection under that queue's own lock. It then posts a
     * ConnectionEvent and reports state 2 with the reason's ordinal in arg1.
     */
    private void notifyConnectionFailed() {
        this.connected = false;
        if (this.listener != null) {
            CommConnection.ServiceHandler serviceHandler =  (CommConnection.ServiceHandler)this.listener;
            synchronized (serviceHandler.outer.packetQueue) {
                serviceHandler.outer.packetQueue.clear();
            }
            ConnectionEvent event=new ConnectionEvent(false);
            EventBus.getDefault().post(event);

            Message msg = new Message();
            // state 2: not connected
            serviceHandler.outer.state = 2;
            msg.what = 2;
            DisconnectReason reason= DisconnectReason.ConnectionFailed;
            msg.arg1=reason.ordinal();
            serviceHandler.outer.handler.sendMessage(msg);
        }

    }

    /**
     * Static counterpart of the failure path with the same cast requirement and queue clearing,
     * but it reports state 1 and sends no reason argument.
     */
    static void notifyConnected(BluetoothConnection conn) {
        conn.connected = true;
        if (conn.listener != null) {
            CommConnection.ServiceHandler serviceHandler =  (CommConnection.ServiceHandler)conn.listener;
            synchronized (serviceHandler.outer.packetQueue) {
                serviceHandler.outer.packetQueue.clear();
            }
            ConnectionEvent event=new ConnectionEvent(true);
            EventBus.getDefault().post(event);

            Message msg = new Message();
            // state 1: connected
            serviceHandler.outer.state = 1;
            msg.what = 1;
            serviceHandler.outer.handler.sendMessage(msg);
        }

    }

    public void open() {
        // An address without ':' fails at once without starting a thread; the check also applies
        // in server mode, which never uses the address.
        if (this.targetAddress.length() != 0 && this.targetAddress.contains(":")) {
            try {
                // Runs on the caller's thread, so an address that getRemoteDevice rejects reaches
                // the outer catch and is reported as a failure.
                final  BluetoothDevice device = this.adapter.getRemoteDevice(this.targetAddress);
                (new Thread(new Runnable() {
                    public void run() {
                        try {
                            BluetoothConnection.this.input = null;
                            BluetoothConnection.this.output = null;
                            // mode 2 connects as client, any other mode listens as server
                            if (mode==2) {
                                try {

                                    // create an RFCOMM socket to the remote device
                                    BluetoothConnection.this.socket = device.createRfcommSocketToServiceRecord(BluetoothUuids.SPP_UUID);
                                } catch (IOException e) {
                                    BluetoothConnection.this.socket=null;
                                }
                                if (socket==null){
                                    BluetoothConnection.this.notifyConnectionFailed();
                                    return;
                                }
                                long startTime = System.currentTimeMillis();
                                try {
                                    BluetoothConnection.this.adapter.cancelDiscovery();
                                    BluetoothConnection.this.socket.connect();
                                } catch (IOException e) {
                                    try {
                                        BluetoothConnection.this.socket.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    BluetoothConnection.this.socket = null;
                                    BluetoothConnection.this.input = null;
                                    BluetoothConnection.this.output = null;
                                    try {
                                        long difference = System.currentTimeMillis() - startTime;
                                        // When connect fails within 6 s, the thread waits until 7
                                        // s after the attempt began. For example, a failure after
                                        // 1500 ms sleeps 5500 ms, so the failure is reported no
                                        // sooner than about 7 s after starting.
                                        if (difference < 6000L) {
                                            Thread.sleep(7000L - difference);
                                        }
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // socket is null here only when connect failed above, so this is
                                // the failure exit after the delay.
                                if (socket==null){
                                    BluetoothConnection.this.notifyConnectionFailed();
                                    return;
                                }
                            }
                            else{
                                BluetoothServerSocket tmp = null;
                                try {
                                    // same service UUID as used in client mode
                                    tmp = adapter.listenUsingRfcommWithServiceRecord("Cube_beltabex_server", BluetoothUuids.SPP_UUID);
                                } catch (IOException e) {
                                    Log.e("CAN2BluetoothIO", "Socket's listen() method failed", e);
                                }
                                BluetoothServerSocket mmServerSocket=tmp;
                                if (mmServerSocket==null){
                                    BluetoothConnection.this.notifyConnectionFailed();
                                    return;
                                }
                                // Loops until accept returns a socket. An accept error closes the
                                // server socket and reports failure. A returned socket also closes
                                // the server socket, so no further client is accepted.
                                while (true) {
                                    try {
                                        socket = mmServerSocket.accept();
                                    } catch (IOException e) {
                                        Log.e("CAN2BluetoothIO", "Socket's accept() method failed", e);

                                        try {
                                            mmServerSocket.close();
                                        } catch (Exception closeError) {
                                            closeError.printStackTrace();
                                        }

                                        BluetoothConnection.this.notifyConnectionFailed();
                                        return;
                                    }
                                    if (BluetoothConnection.this.socket != null) {
                                        try {
                                            mmServerSocket.close();
                                        } catch (Exception closeError) {
                                            closeError.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                            }
                            // Streams are set before the threads start, because each thread stops
                            // as soon as it reads a null stream. notifyConnected comes last, so
                            // listeners hear of the link only once sending is possible.
                            try {
                                BluetoothConnection.this.input = BluetoothConnection.this.socket.getInputStream();
                                BluetoothConnection.this.output = BluetoothConnection.this.socket.getOutputStream();
                                BluetoothConnection.this.readThread = new BluetoothConnection.ReadThread();
                                BluetoothConnection.this.readThread.setPriority(7);
                                BluetoothConnection.this.readThread.start();
                                BluetoothConnection.this.writeThread = new BluetoothConnection.WriteThread();
                                BluetoothConnection.this.writeThread.setPriority(7);
                                BluetoothConnection.this.writeThread.start();
                                BluetoothConnection.notifyConnected(BluetoothConnection.this);
                            } catch (IOException e) {
                                // A stream error closes whatever was opened and reports failure
                                // instead of connecting.
                                try {
                                    if (BluetoothConnection.this.socket != null) {
                                        BluetoothConnection.this.socket.close();
                                    }

                                    if (BluetoothConnection.this.input != null) {
                                        BluetoothConnection.this.input.close();
                                    }
                                    if (BluetoothConnection.this.output != null) {
                                        BluetoothConnection.this.output.close();
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }

                                BluetoothConnection.this.socket = null;
                                BluetoothConnection.this.input = null;
                                BluetoothConnection.this.output = null;
                                e.printStackTrace();
                                BluetoothConnection.this.notifyConnectionFailed();
                            }

                        } catch (Exception e) {
                            BluetoothConnection.this.closeWithReason(DisconnectReason.Unknown);
                            BluetoothConnection.this.notifyConnectionFailed();
                        }

                    }
                })).start();
            } catch (Exception e) {
                e.printStackTrace();
                this.notifyConnectionFailed();
            }
        } else {
            this.notifyConnectionFailed();
        }

    }

    /**
     * Marks the link disconnected, drops the outer queued packets, reports state 2 with the reason
     * ordinal and posts a ConnectionClosedEvent. It then detaches the listener so later calls send
     * no further reports. Closing the socket and clearing the streams makes both worker threads
     * leave their loops.
     */
    public void closeWithReason(DisconnectReason reason) {
        this.connected = false;
        if (listener != null) {
            CommConnection.ServiceHandler serviceHandler =  (CommConnection.ServiceHandler)listener;
            synchronized (serviceHandler.outer.packetQueue) {
                serviceHandler.outer.packetQueue.clear();
            }
            serviceHandler.outer.state = 2;
            Message msg = new Message();
            msg.what = 2;
            msg.arg1=reason.ordinal();
            serviceHandler.outer.handler.sendMessage(msg);

            ConnectionClosedEvent event=new ConnectionClosedEvent(false);
            EventBus.getDefault().post(event);
        }
        listener=null;

        // The reader calls this method itself with DatalinkLost or Unknown and then returns, so it
        // is not interrupted for those reasons or for ConnectionFailed; any other reason
        // interrupts it.
        if (reason != DisconnectReason.DatalinkLost && reason != DisconnectReason.Unknown && reason != DisconnectReason.ConnectionFailed) {
            if (this.readThread != null) {
                this.readThread.interrupt();
                this.readThread = null;
            }
        }
        // The writer is interrupted for every reason; after its own write error it calls this
        // method and returns right away.
        if (this.writeThread != null) {
            this.writeThread.interrupt();
            this.writeThread = null;
        }
        if (this.socket != null) {
            try {
                this.socket.close();
                if (this.input!=null){
                    this.input.close();
                }
                if (this.output != null) {
                    this.output.close();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (Exception e) {
            }
        }
        input=null;
        output=null;
        socket=null;
    }

    public int getMode() {
        return mode;
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Appends to the writer's queue. Returns false without queueing while no writer thread exists,
     * that is, before connecting or after close.
     */
    public boolean enqueueLast(boolean dropIfFull,CanPacket packet) {
        boolean result = false;
        if (this.writeThread != null) {
            try {
                this.writeThread.offerTail(dropIfFull,packet);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                this.closeWithReason(DisconnectReason.Unknown);
            }
        }

        return result;
    }

    /**
     * Puts the packet at the head of the queue so it goes out before waiting packets. If offerHead
     * refuses it, the bytes are written directly under the stream's lock, the same lock the writer
     * takes, so the two writes never interleave. In that case the packet must be a CanFrame for
     * the cast to succeed.
     */
    public boolean enqueueFirst(boolean dropIfFull,CanPacket packet) {
        boolean result = false;
        if (this.output != null) {
            try {
                if (!this.writeThread.offerHead(dropIfFull,packet)) {
                    byte[] bytes = ((CanFrame)packet).getBytes();
                    OutputStream out = this.output;
                    synchronized (out) {
                        out.write(bytes, 0, bytes.length);
                    }
                }

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                this.closeWithReason(DisconnectReason.Unknown);
            }
        }

        return result;
    }

    /**
     * Needs exactly two '|'-separated fields and keeps only the second as the Bluetooth address.
     * For example, "a|b" sets the address to b, while input with no '|' or with three fields
     * returns false and leaves the old address.
     */
    public boolean parseParams(String param) {
        String[] parts = param.split("\\|");
        if (parts.length == 2) {
            String ipNotUsed = parts[0];
            this.targetAddress = parts[1];
            return true;
        } else {
            return false;
        }
    }

    /**
     * offerTail and offerHead run on other threads, while run holds the same queue lock only while
     * taking one packet, so socket writes happen outside that lock.
     */
    private class WriteThread extends Thread {
        /**
         * More than 8 entries counts as long and may drop a packet; more than 32 makes the next
         * offer discard the whole queue.
         */
        private final int queueSizeShortLimit=8;
        private final int queueSizeLongLimit=32;
        private final LinkedList<TimedPayload> queue=new LinkedList<TimedPayload>();

        public WriteThread() {
            super("CAN2NTIO-WT");
        }

        /**
         * With 8 queued, adding a ninth makes 9 > 8, so skipIfQueueLong removes the head, which is
         * the oldest packet, leaving 8. Without that flag the queue grows to 33, and the next
         * offer clears it and keeps only the new packet.
         */
        public void offerTail(boolean skipIfQueueLong, TimedPayload packet) {
            synchronized(queue) {
                if (queue.size() > queueSizeLongLimit) {
                    Log.e("CAN2BluetoothIO", "BELTABEX tx packet queue full! Dropping " + queue.size() + " packets!");
                    queue.clear();
                    queue.addLast(packet);
                } else {
                    queue.addLast(packet);
                    if (queue.size() > queueSizeShortLimit) {
                        if (skipIfQueueLong) {
                            queue.removeFirst();
                            Log.w("CAN2BluetoothIO", "BELTABEX tx packet queue is long. Oldest packet dropped!");
                        } else {
                            Log.w("CAN2BluetoothIO","BELTABEX tx packet queue is long!");
                        }
                    }
                }
            }
        }

        /**
         * With up to 8 queued, the packet simply goes first. With 9 to 32 queued, it either
         * replaces the tail entry (skipIfQueueLong) or is refused with false so the caller sends
         * it another way. Above 32, the queue is cleared first.
         */
        public boolean offerHead(boolean skipIfQueueLong, TimedPayload packet) {
            synchronized(queue) {
                boolean result = true;
                if (queue.size() > queueSizeLongLimit) {
                    Log.e("CAN2BluetoothIO", "BELTABEX tx packet queue full! Dropping " + queue.size() + " packets!");
                    queue.clear();
                    queue.addFirst(packet);
                } else if (queue.size() < queueSizeShortLimit + 1) {
                    queue.addFirst(packet);
                } else if (skipIfQueueLong) {
                    queue.removeLast();
                    queue.addFirst(packet);
                    Log.w("CAN2BluetoothIO", "BELTABEX tx packet queue is long. Oldest packet dropped!");
                } else {
                    result = false;
                    Log.w("CAN2BluetoothIO", "BELTABEX tx packet queue is long!");
                }
                return result;
            }
        }

        /**
         * Sends at most one packet per pass and then sleeps briefly. The loop ends on interrupt,
         * when the output stream is cleared, or after a write error that closes the link.
         */
        public void run() {
            // Records, for each timestamp value from 0 to 511, when a packet carrying it was last
            // written; -1 marks never written.
            long[] lastTx = new long[512];

            int avg_time;
            for(avg_time = 0; avg_time < 512; ++avg_time) {
                lastTx[avg_time] = -1L;
            }

            avg_time = 10;

            while (!this.isInterrupted()) {
                OutputStream stream = BluetoothConnection.this.output;
                if (stream == null) {
                    break;
                }
                long packetTime = -1L;
                byte[] bytes = null;
                int length = 0;
                synchronized(queue) {
                    if (queue.size() > 0) {
                        TimedPayload packet = queue.removeFirst();
                        if (packet != null) {
                            bytes = packet.getBytes();
                            length = bytes.length;
                            packetTime = packet.getTimestamp();
                        }
                    }
                }
                if (bytes != null && length > 0) {
                    try {
                        long beginTime = System.currentTimeMillis();
                        synchronized (stream) {
                            stream.write(bytes, 0, length);
                            stream.flush();
                        }
                        long endTime = System.currentTimeMillis();
                        if (endTime >= beginTime) {
                            // Running estimate of write time computed as (elapsed + previous + 3)
                            // / 3. For example, a 4 ms write after a previous value of 10 gives (4
                            // + 13) / 3 = 5. The other branch uses the absolute difference if the
                            // clock moved backwards.
                            avg_time = (int)((endTime - beginTime + (long)(avg_time + 3)) / 3L);
                        } else {
                             avg_time = (int)((beginTime - endTime + (long)(avg_time + 3)) / 3L);
                        }
                        if (packetTime >= 0L && packetTime < 512) {
                            int index = (int)packetTime;
                            long last = lastTx[index];
                            lastTx[index] = beginTime;
                            if (last >= 0L) {

                            } else if (last != 0){
                            }
                        }
                    } catch (IOException e) {
                        // A write error closes the link and ends this thread.
                        e.printStackTrace();
                        BluetoothConnection.this.closeWithReason(DisconnectReason.DatalinkLost);
                        return;
                    }
                }
                try {
                    // Faster writes give longer pauses: avg_time 5 sleeps max(1, 5 / 2) = 2 ms,
                    // and 10 or more sleeps 1 ms.
                    if (avg_time < 10) {
                        Thread.sleep(Math.max(1L, (long)(10 - avg_time) / 2L));
                    } else {
                        Thread.sleep(1L);
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                }
            }

        }
    }

    private class ReadThread extends Thread {
        public ReadThread() {
            super("CAN2BTIO-RT");
        }

        public void run() {
            // A single 128-byte buffer is reused for every read, so dataListener and CanLogger
            // must copy any bytes they keep before the next read overwrites them.
            byte[] bytes = new byte[128];
            while (!this.isInterrupted()) {
                InputStream stream = BluetoothConnection.this.input;
                if (stream == null) {
                    break;
                }
                try {
                    int len = stream.read(bytes);
                    // End of stream (-1) or a zero-length read is treated as a lost link.
                    if (len <= 0 || len > 128) {
                        BluetoothConnection.this.closeWithReason(DisconnectReason.DatalinkLost);
                        return;
                    }
                    try {
                        if (dataListener!=null){
                            dataListener.onData(len,bytes);
                        }
                        CanLogger logger = CanLogger.getLogger();
                        if (logger != null) {
                            logger.writeFrame(len,bytes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedIOException ignored) {
                    break;
                } catch (IOException e) {
                    BluetoothConnection.this.closeWithReason(DisconnectReason.Unknown);
                    break;
                }
            }
        }
    }
}
