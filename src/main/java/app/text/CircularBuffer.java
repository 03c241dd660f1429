/*
 * Stores bytes in a native block of fixed capacity, clamped to 1..32768. writePos marks the end of
 * stored data and readPos the next unread byte. write compacts first, then appends only if the
 * whole chunk fits; read, skip and readLine consume from readPos, while indexOf and byteAt look
 * without consuming. Every method takes the instance lock, so readLine's nested calls to indexOf
 * and read run under the same lock.
 */
package app.text;

import android.util.Log;

import com.bratania.nativestrmgr.NativeByteBufferCalls;

public class CircularBuffer {
    private final int capacity;
    private final NativeBuffer buffer;
    private int writePos;
    private int readPos;

    public CircularBuffer(int capacity) {
        // For example, 0 becomes 1 and 100000 becomes 32768.
        if (capacity < 1) {
            capacity = 1;
        } else if (capacity > 32768) {
            capacity = 32768;
        }
        this.capacity = capacity;
        this.buffer = new NativeBuffer(this.capacity);
        this.writePos = 0;
        this.readPos = 0;
    }

    // Moves the unread bytes to the start of the native buffer.
    private synchronized void compact() {
        if (readPos == 0) {
            return;
        }
        if (buffer.handle != 0 && readPos > 0) {
            NativeByteBufferCalls.nMoveBack(buffer.handle, readPos, (byte) 0);
        }
        // Both positions shift down by readPos; readPos 3 and writePos 10 become 0 and 7.
        int available = writePos - readPos;
        readPos = 0;
        writePos = available;
    }

    public synchronized boolean write(byte[] data, int len) {
        // Compacting first means the fit check below counts only unread bytes, not the consumed
        // ones in front.
        if (readPos != 0) {
            compact();
        }
        // All or nothing: with capacity 16, writePos 10 and len 8, the total 18 exceeds 16 and
        // nothing is written.
        if (writePos + len > capacity) {
            return false;
        }
        NativeByteBufferCalls.nWriteBytes(buffer.handle, writePos, data, len);
        writePos += len;
        return true;
    }

    public synchronized void setReadPosition(int pos) {
        // A nonzero pos is compacted at once, so the bytes before it are dropped and
        // getReadPosition then reports 0; a pos at or past writePos empties the buffer.
        if (pos < writePos) {
            readPos = pos;
            if (pos != 0 && buffer != null) {
                compact();
            }
            return;
        }
        reset();
    }

    public synchronized void reset() {
        readPos = 0;
        writePos = 0;
    }

    public synchronized int skip(int skipBytes) {
        // Asking for more than is available discards everything and returns 0; skipping exactly
        // the available count leaves the buffer empty.
        if (skipBytes > available()) {
            readPos = 0;
            writePos = 0;
            return 0;
        }
        readPos += skipBytes;
        return skipBytes;
    }

    /**
     * Searches from readPos and returns an absolute index into the native block, not an offset
     * from readPos. A hit at or past writePos lies beyond the stored data and counts as not found.
     */
    public int indexOf(byte ch) {
        int result = -1;
        synchronized (this) {
            NativeBuffer nativeBuffer = buffer;
            int i = 0 + readPos;
            if (nativeBuffer.handle != 0) {
                result = NativeByteBufferCalls.nIndexOf(nativeBuffer.handle, ch, i);
                if (result >= writePos) {
                    result = -1;
                }
            }
        }
        return result;
    }

    public synchronized byte byteAt(int index) {
        // index is absolute, so consumed bytes before readPos can still be read; out of range
        // gives 0, the same as a stored zero byte.
        if (index >= 0 && index < writePos) {
            return NativeByteBufferCalls.nReadAt(buffer.handle, index);
        }
        return (byte) 0;
    }

    public synchronized byte[] toByteArray() {
        return buffer.handle == 0 ? new byte[0] : NativeByteBufferCalls.nAsByteArray(buffer.handle);
    }

    public synchronized int getReadPosition() {
        return readPos;
    }

    public synchronized int available() {
        if (readPos > writePos) {
            Log.d("CBufferData", "Read position ahead of write position!");
            return 0;
        }
        return writePos - readPos;
    }

    public synchronized int read(byte[] dest, int len) {
        // With 5 bytes available and len 8, 5 bytes are copied to dest[0..4].
        int actual = Math.min(len, available());
        if (actual > 0) {
            NativeByteBufferCalls.nReadPart(buffer.handle, readPos, dest, 0, actual);
            readPos += actual;
        }
        return actual;
    }

    /**
     * stat[0] is 1 when a line was read, 2 when no terminator is present and 3 when the line does
     * not fit in len. In the last two cases nothing is consumed.
     */
    public synchronized int readLine(byte[] dest, int len, int[] stat) {
        int llen = available();
        int bytesRead = -1;
        if (llen < 0) {
            stat[0] = 2;
        } else {
            // CR is searched for only when no LF exists anywhere in the unread data.
            int eol = indexOf((byte) 0x0A);
            if (eol == -1) {
                eol = indexOf((byte) 0x0D);
            }
            if (eol != -1) {
                eol -= readPos;
            }
            if (eol != -1) {
                if (eol < len - 1) {
                    read(dest, eol + 1);
                    if (eol > 0) {
                        // For "AB\r\n", eol is 3 and four bytes are copied. dest[2] is CR, so the
                        // result is 2 and "AB" ends with a 0 byte.
                        if (dest[eol - 1] == 0x0D) {
                            dest[eol] = 0;
                            bytesRead = eol - 1;
                        } else {
                            bytesRead = eol;
                        }
                    } else {
                        bytesRead = eol;
                    }
                    dest[bytesRead] = 0;
                    stat[0] = 1;
                    return bytesRead;
                } else {
                    stat[0] = 3;
                }
            } else {
                stat[0] = 2;
            }
            // Status 2 returns -1, while status 3 returns the terminator's offset from readPos.
            bytesRead = eol;
        }
        return bytesRead;
    }
}
