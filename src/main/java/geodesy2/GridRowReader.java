/*
 * Serves grid rows on demand from a binary file. getRow maps the requested row to its stored
 * position, seeks to it, reads one row into a little-endian buffer, decodes it as floats and
 * caches the array under the stored index. A short read or any exception yields a zero-filled
 * array of cols values; that array is not cached, so the next call retries the read.
 */
package geodesy2;

import java.nio.Buffer;
import java.util.LinkedHashMap;
import java.util.Map;

class GridRowReader extends GeoidGrid.RowProvider {
   private GridRowReader.RowSource source;
   private LittleEndianBuffer rowBuffer;
   private Map<Integer, float[]> rowCache;

   public GridRowReader(GridRowReader.RowSource source) {
      this.source = source;
      this.rowBuffer = new LittleEndianBuffer(source.cols);
      this.rowCache = new LinkedHashMap<>();
   }

   @Override
   public float[] getRow(int row) {
      try {
         // Rows are stored last row first, after a 146-byte header
         int rowIndex = this.source.rows - row - 1;
         Integer key = rowIndex;
         // Cached arrays are returned as is, so a caller that writes into one changes what later
         // calls see.
         if (this.rowCache.containsKey(key)) {
            return this.rowCache.get(key);
         }

         GeoidGrid.GeoidFileRef fileRef = this.source;
         // Each row takes 4 bytes per column. With rows 50 and cols 100, row 0 maps to stored
         // index 49 at offset 49*4*100+146 = 19746.
         long offset = (long) rowIndex * 4 * fileRef.cols + 146;
         fileRef.file.seek(offset);
         int read = this.source.file.read(this.rowBuffer.data);
         LittleEndianBuffer buffer = this.rowBuffer;
         if (read == buffer.data.length) {
            ((Buffer) buffer.buffer).position(0);
            float[] values = new float[buffer.data.length / 4];
            buffer.buffer.asFloatBuffer().get(values);
            this.rowCache.put(rowIndex, values);
            return values;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return new float[this.source.cols];
   }

   public static class RowSource extends GeoidGrid.GeoidFileRef {
   }
}
