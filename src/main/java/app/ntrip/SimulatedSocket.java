/*
 * Stands in for a network socket without touching the network. Connecting only marks it open,
 * every write is discarded, and reads return pseudorandom bytes from a NoiseGenerator seeded with
 * a fixed value. One closed flag, true until connect or connectWithTimeout runs, is shared with
 * the input stream. After close, reads, available and skip throw IOException, while the streams'
 * own close methods do nothing.
 */
package app.ntrip;

import app.files.NoiseGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SimulatedSocket implements ConnectableSocket
{
    private final NoiseGenerator random = new NoiseGenerator(777L);
    private final InputStream inputStream = new RandomInputStream();
    private final OutputStream outputStream = new NullOutputStream();
    private boolean closed = true;

    @Override
    public void connect(InetSocketAddress address)
    {
        this.closed = false;
    }

    @Override
    public void close()
    {
        this.closed = true;
    }

    public void connectWithTimeout(InetSocketAddress address, int timeout)
    {
        this.closed = false;
    }

    @Override
    public InputStream getInputStream()
    {
        return this.inputStream;
    }

    @Override
    public OutputStream getOutputStream()
    {
        return this.outputStream;
    }

    @Override
    public boolean isClosed()
    {
        return this.closed;
    }

    @Override
    public boolean isConnected()
    {
        return !this.closed;
    }

    private class NullOutputStream extends OutputStream
    {
        private NullOutputStream()
        {
        }

        @Override
        public void close()
        {
        }

        @Override
        public void flush()
        {
        }

        @Override
        public void write(int value)
        {
        }

        @Override
        public void write(byte[] buffer)
        {
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
        {
        }
    }

    private class RandomInputStream extends InputStream
    {
        private RandomInputStream()
        {
        }

        /**
         * Reports one byte ready whenever open, so a reader that polls available always proceeds
         * to read.
         */
        @Override
        public int available() throws IOException
        {
            if(SimulatedSocket.this.closed)
            {
                throw new IOException("Reading from a closed stream!");
            }
            else
            {
                return 1;
            }
        }

        @Override
        public synchronized void mark(int readLimit)
        {
        }

        @Override
        public int read() throws IOException
        {
            if(SimulatedSocket.this.closed)
            {
                throw new IOException("Reading from a closed stream!");
            }
            else
            {
                // Masking to 0 to 255 means the result is never -1, so the stream never signals
                // end of data.
                return SimulatedSocket.this.random.next() & 255;
            }
        }

        @Override
        public int read(byte[] buffer) throws IOException
        {
            if(SimulatedSocket.this.closed)
            {
                throw new IOException("Reading from a closed stream!");
            }
            else if(buffer.length == 0)
            {
                return 0;
            }
            else
            {
                // The chunk size is a random remainder clamped to 1 through the buffer length. For
                // an 8-byte buffer a draw of 20 gives 20 % 9 = 2 bytes, and a zero or negative
                // remainder becomes 1. Bytes past the count are left untouched.
                int count = Math.max(1, Math.min(buffer.length, SimulatedSocket.this.random.next() % (buffer.length + 1)));

                for(int i = 0; i < count; ++i)
                {
                    buffer[i] = (byte)(SimulatedSocket.this.random.next() & 255);
                }

                return count;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            if(SimulatedSocket.this.closed)
            {
                throw new IOException("Reading from a closed stream!");
            }
            else if(length == 0)
            {
                return length;
            }
            else
            {
                // Clamps the chunk size the same way as read(byte[]) but writes from offset; a
                // zero length returns 0 without drawing a random value.
                length = Math.max(1, Math.min(length, SimulatedSocket.this.random.next() % (length + 1)));

                for(int i = 0; i < length; ++i)
                {
                    buffer[i + offset] = (byte)(SimulatedSocket.this.random.next() & 255);
                }

                return length;
            }
        }

        @Override
        public synchronized void reset()
        {
        }

        /**
         * Never skips anything, returning 0 while open.
         */
        @Override
        public long skip(long count) throws IOException
        {
            if(SimulatedSocket.this.closed)
            {
                throw new IOException("Reading from a closed stream!");
            }
            else
            {
                return 0L;
            }
        }

        @Override
        public void close()
        {
        }

        /**
         * mark and reset are no-ops, in line with this false result.
         */
        @Override
        public boolean markSupported()
        {
            return false;
        }
    }
}
