package connection;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fixed-size byte queue between an instrument link and its protocol parser: bytes written to the
 * output stream are read back, in order, from the input stream. The input stream supports mark,
 * reset and skip, so a parser can look ahead and consume a reply only once it is complete.
 */
public class DeviceConnection {
    private final byte[] data;
    private int start = 0;
    private int end = 0;
    private int mark = -1;

    private final InputStream input = new InputStream() {
        @Override
        public int read() {
            synchronized (DeviceConnection.this) {
                return start < end ? (data[start++] & 0xff) : -1;
            }
        }

        @Override
        public int read(byte[] b, int off, int len) {
            synchronized (DeviceConnection.this) {
                if (len == 0) {
                    return 0;
                }
                int n = Math.min(len, end - start);
                if (n <= 0) {
                    return -1;
                }
                System.arraycopy(data, start, b, off, n);
                start += n;
                return n;
            }
        }

        @Override
        public long skip(long n) {
            synchronized (DeviceConnection.this) {
                int k = (int) Math.max(0, Math.min(n, end - start));
                start += k;
                return k;
            }
        }

        @Override
        public int available() {
            return getAvailable();
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public void mark(int readlimit) {
            synchronized (DeviceConnection.this) {
                mark = start;
            }
        }

        @Override
        public void reset() {
            synchronized (DeviceConnection.this) {
                if (mark >= 0) {
                    start = mark;
                }
            }
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (DeviceConnection.this) {
                if (end + len > data.length) {
                    // move the unread bytes (from the mark, if one is set) to the front
                    int from = mark >= 0 ? Math.min(mark, start) : start;
                    System.arraycopy(data, from, data, 0, end - from);
                    end -= from;
                    start -= from;
                    if (mark >= 0) {
                        mark -= from;
                    }
                }
                int n = Math.min(len, data.length - end);
                System.arraycopy(b, off, data, end, n);
                end += n;
            }
        }
    };

    public DeviceConnection(int capacity) {
        data = new byte[capacity];
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    /** Bytes written and not read yet. */
    public synchronized int getAvailable() {
        return end - start;
    }

    /** Bytes that can still be written. */
    public synchronized int getRemaining() {
        return data.length - (end - start);
    }

    public synchronized void clear() {
        start = 0;
        end = 0;
        mark = -1;
    }

    /** Drops what was received after a link failure. */
    public void disconnect() {
        clear();
    }
}
