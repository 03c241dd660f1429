/*
 * Keeps one TCP connection to host:port, or a SimulatedSocket when the host is $RANDOM$, and
 * reports progress as integer status codes through listener.onStatus. connect closes any earlier
 * socket and opens a new one with a 10 second timeout. On success it starts a ReadThread, which
 * passes received bytes to listener.onData, and a SendThread, which writes strings that
 * sendMessage has queued. If that connect fails with an IOException, reconnectTask runs on a new
 * thread, waits up to 3 seconds for NetworkHelper to supply a Network, and calls connectOnNetwork
 * to bind and connect on it. The caller, both worker threads and the reconnect thread all share
 * socket, the two streams and the volatile state field.
 */
package app.ntrip;

import android.net.Network;
import android.os.Build;

import app.io.DisconnectReason;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import base.BaseExtraData;

public class SocketClient extends BaseExtraData {
    /**
     * Status codes sent to listener.onStatus. Only these two are named; the codes 1, 2, 3, 4, 9
     * and 10 appear as literals in the methods below.
     */
    private static final int STAT_Connection_Failure = 5;
    private static final int STAT_WaitingReconnect = 8;
    /**
     * Target read by connect and connectOnNetwork. The host string $RANDOM$, in any case, makes
     * connect use a SimulatedSocket on a fixed local address, so port is ignored.
     */
    protected String host = "";
    protected int port = 0;
    /**
     * Replaced on every connect attempt: a SocketWrapper for real hosts and for connectOnNetwork,
     * or a SimulatedSocket for $RANDOM$. The worker threads read this field directly.
     */
    private ConnectableSocket socket = null;
    /**
     * Streams of the current socket. Worker threads and disconnect set them to null after closing
     * them, and both threads check for null before each use.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Volatile because the caller, ReadThread, SendThread and the reconnect thread all write it;
     * starts at 1.
     */
    private volatile int state = 1;
    private ConnectionListener listener = null;
    private ReadThread readThread = null;
    private SendThread sendThread = null;

    /**
     * Started on its own thread when connect fails with an IOException, while state is
     * STAT_WaitingReconnect; it waits for a Network from NetworkHelper and connects on it.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            try {
                long timestamp = System.currentTimeMillis();
                // Polls every 200 ms for at most 3000 ms, which is about 15 tries. As soon as a
                // Network exists it connects on it once and stops, with no retry if that connect
                // fails.
                while (true) {
                    if (System.currentTimeMillis() - timestamp >= 3000) {
                        break;
                    }
                    if (NetworkHelper.getInstance().getNetwork() != null) {
                        SocketClient.connectOnNetwork(SocketClient.this, NetworkHelper.getInstance().getNetwork());
                        break;
                    }
                    NetworkHelper.getInstance().requestCellularNetwork();//reconnect更新cellular network
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException unused2) {
                        break;
                    } catch (Exception unused) {
                    }
                }
                // Still waiting means no Network appeared in time, or connectOnNetwork did not
                // connect and left state unchanged. On success connectOnNetwork has already set
                // and reported 2, so nothing is reported here.
                if (SocketClient.this.state == STAT_WaitingReconnect) {
                    SocketClient.this.state = STAT_Connection_Failure;//reconnect没有缓存network情况 更新失败状态
                    if (SocketClient.this.listener != null) {
                        SocketClient.this.listener.onStatus(SocketClient.this.state);
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };

    public SocketClient() {
        super("SocketClientManage");
    }

    /**
     * Reads until end of stream, a read error, an interrupt or a disconnected socket, and hands
     * each chunk to listener.onData.
     */
    private class ReadThread extends Thread {
        public ReadThread() {
            super("SckCMRT");
        }

        @Override
        public void run() {
            int length;
            // One 1024-byte buffer is reused for every read, so onData must use or copy the bytes
            // before it returns; the next read overwrites them.
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    if (isInterrupted() || !SocketClient.this.socket.isConnected()) {
                        return;
                    }
                    length = 0;
                    // Read errors are swallowed and leave length at 0. A failed read is therefore
                    // handled like end of stream (-1), and the connection is closed below.
                    try {
                        if (SocketClient.this.inputStream != null) {
                            length = SocketClient.this.inputStream.read(buffer);
                        }
                    } catch (Exception unused1) {
                    }
                    // Checked again after the blocking read. disconnect closes the streams to wake
                    // the read, and returning here keeps its status 3 from being replaced by 4.
                    if (isInterrupted()) {
                        return;
                    }
                    try {
                        if (length > 0) {
                            // Status 9 is reported before every chunk, so each successful read
                            // produces one onStatus call.
                            SocketClient.this.state = 9;
                            SocketClient.this.listener.onStatus(SocketClient.this.state);
                            try {
                                SocketClient.this.listener.onData(length, buffer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!SocketClient.this.socket.isClosed()) {
                            SocketClient.this.socket.close();
                            if (SocketClient.this.inputStream != null) {
                                SocketClient.this.inputStream.close();
                                SocketClient.this.inputStream = null;
                            }
                            if (SocketClient.this.outputStream != null) {
                                SocketClient.this.outputStream.close();
                                SocketClient.this.outputStream = null;
                            }
                            SocketClient.this.state = 4;
                            break;
                        } else {
                            return;
                        }
                    } catch (IOException e2) {
                        if (SocketClient.this.socket != null && !SocketClient.this.socket.isClosed()) {
                            try {
                                SocketClient.this.socket.close();
                                if (SocketClient.this.inputStream != null) {
                                    SocketClient.this.inputStream.close();
                                    SocketClient.this.inputStream = null;
                                }
                                if (SocketClient.this.outputStream != null) {
                                    SocketClient.this.outputStream.close();
                                    SocketClient.this.outputStream = null;
                                }
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                            SocketClient.this.state = 4;
                            try {
                                SocketClient.this.listener.onStatus(SocketClient.this.state);
                            } catch (Exception e22) {
                                e22.printStackTrace();
                            }
                        }
                        e2.printStackTrace();
                        return;
                    }
                }
                SocketClient.this.listener.onStatus(SocketClient.this.state);
            } catch (Exception e222) {
                e222.printStackTrace();
            }
        }
    }

    private class SendThread extends Thread {
        private final Object queueLock = new Object();
        /**
         * Pending messages in first-in, first-out order, guarded by queueLock for enqueue on the
         * caller's thread and run on this thread. The list belongs to this thread object, so
         * messages still queued when the thread is replaced are dropped with it.
         */
        private final List<String> sendQueue = new ArrayList();

        void enqueue(String sendMessage) {
            // 对发送消息进行入队操作
            synchronized (queueLock) {
                sendQueue.add(sendMessage);
            }
        }

        public SendThread() {
            super("SckCMSndStrT");
        }

        @Override
        public void run() {
            // Example: after enqueue("a") and enqueue("b"), the first pass writes a and the second
            // writes b. The third pass finds the queue empty and sleeps 200 ms.
            while (SocketClient.this.isConnected() && !isInterrupted()) {
                if (SocketClient.this.socket != null && sendQueue.size() > 0) {
                    String sendMess;
                    synchronized (queueLock) {
                        sendMess = sendQueue.get(0);
                        sendQueue.remove(0);
                    }
                    try {
                        if (!SocketClient.this.socket.isClosed()) {
                            if (SocketClient.this.outputStream != null) {
                                // Encoded with the platform default charset and flushed
                                // immediately.
                                byte[] log = sendMess.getBytes();
                                SocketClient.this.outputStream.write(log);
                                SocketClient.this.outputStream.flush();
                            }
                            // Status 10 is set after each message taken while the socket is open,
                            // including when outputStream is null.
                            SocketClient.this.state = 10;
                            SocketClient.this.listener.onStatus(SocketClient.this.state);
                        } else {
                            SocketClient.this.state = 1;
                            SocketClient.this.listener.onStatus(SocketClient.this.state);
                        }
                    } catch (Exception e) {
                        if (!SocketClient.this.socket.isClosed()) {
                            try {
                                SocketClient.this.socket.close();
                                if (SocketClient.this.inputStream != null) {
                                    SocketClient.this.inputStream.close();
                                    SocketClient.this.inputStream = null;
                                }
                                if (SocketClient.this.outputStream != null) {
                                    SocketClient.this.outputStream.close();
                                    SocketClient.this.outputStream = null;
                                }
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                            SocketClient.this.state = 4;
                            try {
                                SocketClient.this.listener.onStatus(SocketClient.this.state);
                            } catch (Exception e22) {
                                e22.printStackTrace();
                            }
                        }
                        e.printStackTrace();
                    }
                } else {
                    // Idle: wait 200 ms before checking the queue again. An interrupt during the
                    // sleep ends the thread.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException unused1) {
                        return;
                    } catch (Exception unused) {
                    }
                }
            }
        }
    }

    /**
     * Reports status 3 first, then interrupts and drops both threads and closes the streams and
     * socket. Closing the streams makes a blocked ReadThread read return, and the interrupt flag
     * makes that thread exit without reporting 4.
     */
    public void disconnect(DisconnectReason reason) {
        try {
            this.state = 3;
            ConnectionListener connectionListener = this.listener;
            if (connectionListener != null) {
                try {
                    connectionListener.onStatus(this.state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Thread thread = this.readThread;
            if (thread != null) {
                thread.interrupt();
                // With these fields cleared, sendMessage returns false until the next successful
                // connect.
                this.readThread = null;
            }
            Thread thread2 = this.sendThread;
            if (thread2 != null) {
                thread2.interrupt();
                this.sendThread = null;
            }
            try {
                InputStream inputStream2 = this.inputStream;
                if (inputStream2 != null) {
                    inputStream2.close();
                    this.inputStream = null;
                }
                OutputStream outputStream2 = this.outputStream;
                if (outputStream2 != null) {
                    outputStream2.close();
                    this.outputStream = null;
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            ConnectableSocket connectableSocket = this.socket;
            if (connectableSocket != null && !connectableSocket.isClosed()) {
                try {
                    this.socket.close();
                } catch (IOException unused) {
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Replaces any current connection with a new one to host:port. On success it reports status 2
     * and starts fresh read and send threads.
     */
    public void connect() {
        try {
            // Ignores calls while a connect or a reconnect is pending, because both run with state
            // STAT_WaitingReconnect.
            if (this.state == STAT_WaitingReconnect) {
                return;
            }
            this.state = STAT_WaitingReconnect;
            if (this.listener != null) {
                try {
                    this.listener.onStatus(this.state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The old reader is interrupted before its socket and streams are closed, so it exits
            // without reporting 4; these fields are overwritten below.
            if (this.readThread != null) {
                this.readThread.interrupt();
            }
            if (this.socket != null && !this.socket.isClosed()) {
                try {
                    this.socket.close();
                    if (this.inputStream != null) {
                        this.inputStream.close();
                    }
                    if (this.outputStream != null) {
                        this.outputStream.close();
                    }
                } catch (Exception unused) {
                }
            }
            if (this.host.equalsIgnoreCase("$RANDOM$")) {
                try {
                    SimulatedSocket simulatedSocket = new SimulatedSocket();
                    socket = simulatedSocket;
                    // A failure here is ignored and leaves state at STAT_WaitingReconnect, which
                    // the final check reports.
                    simulatedSocket.connectWithTimeout(new InetSocketAddress("127.0.0.1", 666), 10000);
                    this.inputStream = this.socket.getInputStream();
                    this.outputStream = this.socket.getOutputStream();
                    this.state = 2;
                } catch (Exception e) {
                }
            } else {
                try {
                    SocketWrapper socketWrapper = new SocketWrapper(new Socket());
                    socket = socketWrapper;
                    // Waits at most 10000 ms for the connection.
                    socketWrapper.connectWithTimeout(new InetSocketAddress(host, port), 10000);
                    this.inputStream = socket.getInputStream();
                    this.outputStream = socket.getOutputStream();
                    this.state = 2;
                } catch (UnknownHostException unused1) {
                    this.state = STAT_Connection_Failure;
                    unused1.printStackTrace();
                } catch (IOException unused2) {
                    this.state = STAT_WaitingReconnect;
                    unused2.printStackTrace();
                    new Thread(reconnectTask).start();
                    return;
                } catch (Exception unused3) {
                    this.state = STAT_Connection_Failure;
                    unused3.printStackTrace();
                }
            }
            // Status 2 is reported before the threads start. Replacing the old send thread drops
            // any messages still queued in it.
            if (socket.isConnected()) {
                if (this.readThread != null) {
                    this.readThread.interrupt();
                    this.readThread = null;
                }
                this.readThread = new ReadThread();
                if (this.sendThread != null) {
                    this.sendThread.interrupt();
                    this.sendThread = null;
                }
                this.sendThread = new SendThread();
                if (this.listener != null) {
                    try {
                        this.listener.onStatus(this.state);
                    } catch (Exception unused4) {
                        unused4.printStackTrace();
                    }
                }
                this.readThread.start();
                this.sendThread.start();
            } else if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException unused6) {
                }
            }
            // Reports every outcome other than 2, which was already reported above.
            if (this.listener != null && this.state != 2) {
                try {
                    this.listener.onStatus(this.state);
                } catch (Exception unused) {
                    unused.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by reconnectTask. Binds a fresh socket to the given Network and connects with no
     * timeout. On success it starts new threads and sets 2; otherwise it leaves state unchanged
     * and still reports it.
     */
    static void connectOnNetwork(SocketClient socketClient, Network network) {
        try {
            socketClient.socket = new SocketWrapper(new Socket());
            try {
                // Binding to a Network needs API 21 or later; on older versions the socket
                // connects without being bound.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    network.bindSocket(((SocketWrapper) socketClient.socket).getSocket());
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    socketClient.socket.close();
                } catch (IOException unused) {
                }
                //链接failed，释放资源并回收使用的network
                NetworkHelper.getInstance().reset();
                return;
            }
            try {
               socketClient.socket.connect(new InetSocketAddress(socketClient.host, socketClient.port));
                socketClient.inputStream = socketClient.socket.getInputStream();
                socketClient.outputStream = socketClient.socket.getOutputStream();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (socketClient.socket.isConnected()) {
                if (socketClient.readThread != null) {
                    socketClient.readThread.interrupt();
                    socketClient.readThread = null;
                }
                socketClient.readThread = socketClient.new ReadThread();
                socketClient.readThread.start();
                if (socketClient.sendThread != null) {
                    socketClient.sendThread.interrupt();
                    socketClient.sendThread = null;
                }
                socketClient.sendThread = socketClient.new SendThread();
                socketClient.sendThread.start();
                // Unlike connect, state becomes 2 only after both threads have started.
                socketClient.state = 2;
            } else {
                if (!socketClient.socket.isClosed()) {
                    try {
                        socketClient.socket.close();
                    } catch (IOException unused2) {
                    }
                }
            }
            if (socketClient.listener != null) {
                try {
                    socketClient.listener.onStatus(socketClient.state);
                } catch (Exception e22) {
                    e22.printStackTrace();
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * True only when a socket exists, is not closed and has connected; SendThread keeps looping
     * only while this holds.
     */
    public boolean isConnected() {
        try {
            if (socket != null) {
                return (!socket.isClosed() && socket.isConnected());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setListener(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    /**
     * Queues the string on the current send thread. True means queued, not yet written. False
     * means there is no send thread, as before the first successful connect or after disconnect.
     */
    public boolean sendMessage(String logString) {
        try {
            if (sendThread != null && !sendThread.isInterrupted()) {
                sendThread.enqueue(logString);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the last connect took the $RANDOM$ path. connectOnNetwork installs a
     * SocketWrapper, so this is false after a reconnect.
     */
    public boolean isUsingLocalSocket() {
        return socket instanceof SimulatedSocket;
    }
}
