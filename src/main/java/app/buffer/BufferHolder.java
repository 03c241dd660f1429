/*
 * Base holder for a ByteBuffer plus protected layout fields; getBuffer rewinds the buffer to
 * position zero on every call before returning it.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferHolder {

    /** raw binary buffer */
    protected ByteBuffer buffer;

    protected int offset;

    protected int limit;

    protected int size;

    protected int count;

    protected int type;

    public ByteBuffer getBuffer()
    {
        // reset current read position
        ((Buffer)buffer).rewind();

        return buffer;
    }

}
