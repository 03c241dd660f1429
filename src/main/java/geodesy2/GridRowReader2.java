/*
 * Reads single rows of float grid values from the header's file on demand and caches each fully
 * read row by its index. getRow seeks to the row's byte offset, fills the shared byte buffer,
 * reads it as floats in the header's byte order and replaces the no-data marker with zero. Short
 * reads and exceptions yield a zero array of cols length that is not cached.
 */
package geodesy2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

class GridRowReader2 extends GeoidGrid.RowProvider {
    private Map<Integer, float[]> rowCache;
    private GridRowReader2.GridHeader header;
    private ByteBufferWrapper rowBuffer;

    public GridRowReader2(GridRowReader2.GridHeader header) {
        this.header = header;
        this.rowBuffer = new ByteBufferWrapper(header.cols, header.byteOrder);
        this.rowCache = new LinkedHashMap<>();
    }

    /**
     * A cached row is returned without touching the file.
     */
    @Override
    public float[] getRow(int row) {
        try {
            Integer key = row;
            if (this.rowCache.containsKey(key)) {
                return this.rowCache.get(key);
            }

            int stride = this.header.cols + 1;
            // Each row takes (cols+1)*4 bytes, and row 0 starts one stride plus 4 bytes in; with
            // cols 9, row 2 starts at 10*8 + 40 + 4 = 124.
            this.header.file.seek((long) stride * (row * 4) + stride * 4 + 4);
            // A short read returns zeros and caches nothing, so the same row is read from the file
            // again on the next call.
            if (this.header.file.read(this.rowBuffer.data) != this.rowBuffer.data.length) {
                return new float[this.header.cols];
            }

            // 这里先把 buffer 索引指到开始
            ByteBufferWrapper wrapper = this.rowBuffer;
            byte[] bytes = wrapper.data;
            ByteBuffer buffer = wrapper.buffer;
            ((Buffer) buffer).position(0);
            float[] values = new float[bytes.length >>> 2];// 除以四，将一个连续的 [bytes.length] 大的 byte 转换为 [bytes.length/4] 大的 float
            // asFloatBuffer starts at the buffer's position, reset above, and takes the buffer's
            // byte order.
            buffer.asFloatBuffer().get(values);

            for (int index = 0; index < values.length; ++index) {
                if (values[index] == this.header.noDataValue) {
                    values[index] = 0.0F;
                }
            }

            // Later calls return this same array, so a caller that changes it changes every later
            // read of that row.
            this.rowCache.put(row, values);
            return values;
        } catch (Exception e) {
            // Any exception is printed and answered like a short read, with nothing cached.
            e.printStackTrace();
            return new float[this.header.cols];
        }
    }

    /**
     * Adds the byte order and no-data marker to the file reference and column count the reader
     * uses.
     */
    public static class GridHeader extends GeoidGrid.GeoidFileRef {
        public ByteOrder byteOrder;
        public float noDataValue;
    }
}
