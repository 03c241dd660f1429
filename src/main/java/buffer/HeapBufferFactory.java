/*
 * Allocates heap or direct byte buffers, and wraps a buffer as a segment that exposes its backing
 * array, offset and buffer to SegmentBase code.
 */
package buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HeapBufferFactory implements BufferFactory {
    public ByteBuffer allocate(int size, boolean direct) {
        return direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
    }

    class ByteBufferSegment extends SegmentBase {
        private ByteBuffer buffer;

        protected ByteBufferSegment(ByteBuffer buffer) {
            super(HeapBufferFactory.this, buffer.capacity());
            this.buffer = buffer;
            // Big-endian order is applied only to the buffer given here; a buffer passed to
            // replaceBuffer keeps whatever order it already has.
            buffer.order(ByteOrder.BIG_ENDIAN);
        }

        @Override
        protected void replaceBuffer(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public void invalidate() {
        }

        @Override
        public byte[] array() {
            // A direct buffer has no accessible array, so callers should check hasArray first; on
            // a direct buffer array() throws UnsupportedOperationException.
            return this.buffer.array();
        }

        @Override
        public int arrayOffset() {
            return this.buffer.arrayOffset();
        }

        @Override
        public ByteBuffer getBuffer() {
            return this.buffer;
        }

        @Override
        public boolean hasArray() {
            return buffer.hasArray();
        }
    }
}
