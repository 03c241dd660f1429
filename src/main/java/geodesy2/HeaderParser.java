/*
 * Pulls a grid width, a height and four angles out of a binary header by reading every field in
 * sequence through ByteReader2 and discarding the rest. The reads must stay in this order because
 * each one moves the reader's shared position.
 */
package geodesy2;

final class HeaderParser {
    int width;
    int height;
    double latitude;
    double longitude;

    double azimuth;

    double rotation;

    // Reads a fixed-layout header; only the grid size and four angles are kept.
    public boolean parse(ByteReader2 reader) {

        if (reader.bytes == null) return false;

        try {
            reader.readString(7);
            reader.readInt();
            reader.readInt();
            reader.readInt();

            reader.readString(6);

            reader.readString(13);
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();

            reader.readString(4);

            reader.readInt();
            reader.readInt();
            reader.readInt();

            // Width sits 70 bytes in: 7 + 12 + 6 + 13 + 16 + 4 + 12.
            this.width = reader.readInt();

            reader.readString(4);


            reader.readInt();
            reader.readInt();
            reader.readInt();

            // Height follows at byte 90, after 4 more string bytes and three ints.
            this.height = reader.readInt();
            reader.readString(14);

            reader.readInt();
            reader.readInt();
            reader.readInt();

            reader.readString(10);
            reader.readString(8);

            reader.readInt();
            reader.readInt();
            reader.readInt();

            // The header holds these angles in radians and they are kept in degrees; the doubles
            // start at byte 150, so the whole header ends at byte 200 after the final short.
            this.latitude = Math.toDegrees(reader.readDouble());
            Math.toDegrees(reader.readDouble());

            this.longitude = Math.toDegrees(reader.readDouble());
            Math.toDegrees(reader.readDouble());

            this.azimuth = Math.toDegrees(reader.readDouble());

            this.rotation = Math.toDegrees(reader.readDouble());

            reader.buffer.getShort();


        } catch (Exception e) {
            // Fields assigned before the failure keep their new values even though false is
            // returned.
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
