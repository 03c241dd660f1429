/*
 * Reads one row of 4-byte floats at a time from a grid file that starts with a 54-byte header, and
 * keeps every row it has read in a map for repeat calls.
 */
package geodesy2;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

class RasterRowReader extends GeoidGrid.RowProvider {
  private final RowReaderOptions options;
  private final FloatBlock buffer;
  /**
   * Rows are never evicted, so memory grows with the number of distinct rows read.
   */
  private final Map<Integer, float[]> rowCache;

  public RasterRowReader(RowReaderOptions props) {
    this.options = props;
    this.buffer = new FloatBlock(props.cols, props.byteOrder);
    this.rowCache = new LinkedHashMap<Integer, float[]>();
  }

  @Override
  public float[] getRow(int rowNum) {
    try {
      Integer index = rowNum;
      if (rowCache.containsKey(index)) {
        return rowCache.get(index);
      } else {
        // Offset is a 54-byte header plus 4 bytes per column per row, computed in long. With 100
        // columns, row 2 starts at 854.
        options.file.seek((long) rowNum * 4 * options.cols + 54);
        int count = options.file.read(buffer.data);
        // A short read is not cached. The caller then gets a zero-filled row, as it does after any
        // exception.
        if (count == buffer.data.length) {
          ((Buffer) buffer.buffer).position(0);
          // Shifting right by 2 turns the byte count into the number of floats.
          float[] temp = new float[buffer.data.length >>> 2];
          buffer.buffer.asFloatBuffer().get(temp);
          for (int i = 0; i < temp.length; i++) {
            // No-data cells become 0, the same treatment the text grid loader gives them.
            if (temp[i] == options.noDataValue) {
              temp[i] = 0.0f;
            }
          }
          rowCache.put(rowNum, temp);
          return temp;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new float[options.cols];
  }

  public static class RowReaderOptions extends GeoidGrid.GeoidFileRef {
    public ByteOrder byteOrder;
    public float noDataValue;
  }
}
