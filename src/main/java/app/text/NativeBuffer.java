/*
 * Allocates a native byte block of the given capacity through NativeByteBufferCalls and holds its
 * handle. The finalizer frees the block at most once and sets the handle to 0, which several
 * CircularBuffer methods check before making native calls.
 */
package app.text;

import com.bratania.nativestrmgr.NativeByteBufferCalls;

import java.nio.charset.Charset;

public class NativeBuffer {
    public static final Charset ASCII = Charset.forName("ASCII");
    protected long handle;
    protected boolean released;

    static {
        // The lookups' results are discarded; an unsupported name would make class initialization
        // fail here.
        Charset.forName("Windows-1252");
        Charset.forName("US-ASCII");
    }

    public NativeBuffer(int capacity) {
        this.handle = NativeByteBufferCalls.nAlloc(capacity);
        this.released = false;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            released = true;
            synchronized (this) {
                if (this.handle != 0) {
                    NativeByteBufferCalls.nFree(this.handle);
                    this.handle = 0;
                }
            }
        }
        super.finalize();
    }

    @Override
    public String toString() {
        byte[] a = NativeByteBufferCalls.nAsByteArray(handle);
        // The bytes are decoded as ASCII.
        return new String(a, ASCII);
    }
}
