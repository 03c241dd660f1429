/*
 * Allocates count*4 bytes for count floats and wraps that same array in a ByteBuffer set to the
 * given byte order.
 */
package geodesy2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FloatBlock {
    public final ByteBuffer buffer;
    public final byte[] data;

    public FloatBlock(int count, ByteOrder order) {
        byte[] bytes = new byte[count * 4];
        this.data = bytes;
        ByteBuffer wrapped = ByteBuffer.wrap(bytes);
        this.buffer = wrapped.order(order);
    }
}
