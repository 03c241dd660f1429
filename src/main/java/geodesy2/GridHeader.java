/*
 * Reads the fixed-layout header of a grid file from a ByteReader's raw bytes into public fields.
 * It needs at least 96 bytes, picks byte order from the first byte, consumes fields strictly in
 * file order, and drops the temporary buffer when done.
 */
package geodesy2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class GridHeader {
    public char format;
    public float gridSpacing;
    public int gsCount;
    public int recordSize;
    public float semiMajorAxis;
    public float semiMinorAxis;
    public int subgridCount;
    public float originLat;
    public float originLon;

    /**
     * The placeholder argument is ignored; fields stay at defaults until read succeeds.
     */
    GridHeader(Placeholder placeholder) {
    }

    public boolean read(ByteReader reader) {
        if (reader.header == null) {
            return false;
        }
        if (reader.header.length < 96) {
            return false;
        }
        // A first byte of 'L' selects little-endian, any other value big-endian.
        reader.byteBuffer = ByteBuffer.wrap(reader.header).order((char) reader.header[0] == 'L' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        this.format = (char) reader.readBytes(1)[0];
        // Skipped fields are still read so each later read starts at its own offset; reordering
        // these calls would shift every field after them.
        reader.readString(29);
        reader.byteBuffer.getDouble();
        reader.byteBuffer.getDouble();
        byte correctionSign = reader.readBytes(1)[0];
        reader.readBytes(9);
        reader.readString(8);
        this.gsCount = reader.readInt();
        this.subgridCount = reader.readInt();
        this.recordSize = reader.readInt();
        this.semiMajorAxis = reader.readFloat();
        this.semiMinorAxis = reader.readFloat();
        this.originLat = reader.readFloat();
        this.originLon = reader.readFloat();
        this.gridSpacing = reader.readFloat();
        reader.byteBuffer = null;
        return true;
    }
}
